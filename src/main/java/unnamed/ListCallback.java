/*
 * Receives a ContentSummary, writes its title into the first slot of values, and asks the HomeView
 * to update the section; a null summary or title becomes an empty string. The two modes differ
 * only in argument order: mode 0 passes labels before values, and any other mode passes values
 * before labels.
 */
package unnamed;

public final class ListCallback implements ResultCallback {
    public final int mode;
    public final HomeView owner;
    public final String[] values;
    public final MediaSection list;
    public final String[] labels;
    public final boolean[] flags;
    @Override
    public final void accept(Object obj) {
        int i = mode;
        ContentSummary contentSummary = (ContentSummary) obj;
        switch (i) {
            case 0: {
                String title;
                if (contentSummary == null || (title = contentSummary.title) == null) {
                    title = "";
                }
                // The array is shared with whoever built this callback, so the new title is
                // visible to them after this call.
                values[0] = title;
                owner.onRowPosterCandidate(list, labels, values, flags, false);
                return;
            }
            default: {
                String title;
                if (contentSummary == null || (title = contentSummary.title) == null) {
                    title = "";
                }
                values[0] = title;
                owner.onRowPosterCandidate(list, values, labels, flags, false);
                return;
            }
        }
    }

    public ListCallback(HomeView he, String[] ss, MediaSection nb, String[] ss2, boolean[] zs, int i) {
        this.mode = i;
        this.owner = he;
        this.values = ss;
        this.list = nb;
        this.labels = ss2;
        this.flags = zs;
    }
}
