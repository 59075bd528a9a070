/*
 * Mode 0 matches .tmp anywhere in the name, so a.tmp.1 passes; other modes need the name to end in
 * .json.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

// 0 = nomes com ".tmp"; qualquer outro = arquivos ".json".
public final class SuffixFilter implements FilenameFilter {
    public final int mode;
    public SuffixFilter(int mode) { this.mode = mode; }
    @Override public final boolean accept(File d, String n) {
        if (mode == 0) return n.contains(".tmp");
        return n.endsWith(".json");
    }
}
