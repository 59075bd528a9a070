/*
 * Static helpers that return a RowSortedTable's row key set and row map through its rowKeySet_2
 * and rowMap_2 methods.
 */
package unnamed;

import com.google.common.collect.RowSortedTable;

import java.util.Map;
import java.util.Set;

public abstract class TableKeys {

    public static Set rowKeys(RowSortedTable table) {
        return table.rowKeySet_2();
    }

    public static Map rowMap(RowSortedTable table) {
        return table.rowMap_2();
    }
}
