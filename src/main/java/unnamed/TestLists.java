/*
 * Test lists InicioActivity registers once, in the background, when the app has no list yet:
 * text with one list a line (four tab-separated fields, as WorkTask kind 9 reads them). A test
 * run sets text before the screen opens; empty text means no test lists. running is checked and
 * set under the class lock, so only one registration starts.
 */
package unnamed;

public final class TestLists {
    public static volatile String text = "";
    public static boolean running;

    public static String source() {
        String value = text;
        return value == null ? "" : value;
    }
}
