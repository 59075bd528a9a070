/*
 * Buffered character reader over an InputStreamReader that refills a char array whenever the read
 * index reaches the stored length; a read giving 0 or -1 returns -1.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public final class CharStreamReader {

    public int length;
    /**
     * Typed as Object: readChar expects reader to be an InputStreamReader and buffer a char[],
     * while getGroups expects reader to be a ContentItem and uses length as an item index.
     */
    public Object reader;
    public Object buffer;
    public int index;
    /** As a team location: the team's table row and its position in the group. */
    public Object team;
    public int position;

    public CharStreamReader(
            int length, CommandTask task, String text, int index) {
        this.length = length;
        reader = task;
        buffer = text;
        this.index = index;
    }

    public int readChar() throws IOException {
        int i = length;
        int done = index;
        char[] array = (char[])buffer;
        if (done >= i) {
            i = ((InputStreamReader)reader).read(array, 0, array.length);
            length = i;
            index = 0;
            if (i > 0) {
            } else {
                return -1;
            }
        }
        int step = index;
        index = step + 1;
        return array[step];
    }

    public List getGroups() {
        return ((NamedGroup)((ContentItem)reader)
                .items.get(length)).items;
    }

    public CharStreamReader() {
    }
}
