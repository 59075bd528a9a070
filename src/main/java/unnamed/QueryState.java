/*
 * Mutable holder for a query string, starting empty, and its results list.
 */
package unnamed;

import java.util.ArrayList;

public final class QueryState {
    public String query = "";
    public final ArrayList results = new ArrayList<>();
}
