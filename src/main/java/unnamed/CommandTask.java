/*
 * Bundles a label, a position and three references, and when used as a StatusCallback hands them
 * to LiveTvView.onSourceChoice together with the first OptionsDialogView in the array. onProgress
 * reports true only for a progress value of 0, while onComplete always reports false.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

// Serves two roles: an immutable holder built from collections, and a callback that forwards a source choice.
public final class CommandTask implements StatusCallback {
    public final Object owner;
    public final Object items;
    public final Object details;
    public final String label;
    public final int position;

    /**
     * Wraps the list and both sets in unmodifiable views, with the second set becoming owner and
     * the first becoming details. An object built this way cannot act as a callback, because the
     * callback methods cast owner, items and details to LiveTvView, OptionsDialogView[] and
     * ListEntry.
     */
    public CommandTask(String str, ArrayList arrayList, LinkedHashSet linkedHashSet, LinkedHashSet linkedHashSet2, int i) {
        this.label = str;
        this.items = Collections.unmodifiableList(arrayList);
        this.details = Collections.unmodifiableSet(linkedHashSet);
        this.owner = Collections.unmodifiableSet(linkedHashSet2);
        this.position = i;
    }

    @Override
    public void onProgress(int i) {
        OptionsDialogView optionsDialogView = ((OptionsDialogView[]) this.items)[0];
        // Example: onProgress(0) passes true, while onProgress(50) passes false.
        boolean z = i == 0;
        ((LiveTvView) this.owner).onSourceChoice(optionsDialogView, (ListEntry) this.details, this.label, z, this.position);
    }

    @Override
    public void onComplete() {
        OptionsDialogView optionsDialogView = ((OptionsDialogView[]) this.items)[0];
        ((LiveTvView) this.owner).onSourceChoice(optionsDialogView, (ListEntry) this.details, this.label, false, this.position);
    }

    public CommandTask(LiveTvView liveTvView, OptionsDialogView[] optionsDialogViews, ListEntry listEntry, String str, int i) {
        this.owner = liveTvView;
        this.items = optionsDialogViews;
        this.details = listEntry;
        this.label = str;
        this.position = i;
    }
}
