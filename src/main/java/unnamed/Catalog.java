/*
 * The joined catalogue as saved in catalogo.bin: the name of its source, the names of the lists
 * it was built from and its titles (films and series with their variants).
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class Catalog {
    public String name = "";
    public List<String> sourceNames = new ArrayList<>();
    public List<FilterState> channels = new ArrayList<>();
}
