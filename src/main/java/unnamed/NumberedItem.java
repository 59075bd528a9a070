/*
 * One source of a catalogue title: the list it comes from (name), the stream id and container
 * extension in that list, and the list's number, which orders the sources.
 */
package unnamed;

public final class NumberedItem {
    public String name = "";
    public String id = "";
    public String extension = "";
    public int number;

    public final String streamId() {
        return id;
    }
}
