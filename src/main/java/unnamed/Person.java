/*
 * A collection as MediaParser2.parsePerson reads it: its name and its titles (credits).
 */
package unnamed;

import java.util.ArrayList;

public final class Person {
    public String name = "";
    public final ArrayList credits = new ArrayList();
}
