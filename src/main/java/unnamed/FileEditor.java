/*
 * An edit of a stored text file: given the current text, returns the text to write (the same text
 * when nothing changes). PlaylistUtils2.updateLockedFile runs it under a file lock.
 */
package unnamed;

public interface FileEditor {
    String edit(String text);
}
