/*
 * Receives the poster loaded for a seasons page and shows it behind the season picker, unless the
 * page was closed or its picker replaced meanwhile.
 */
package unnamed;

import android.graphics.Bitmap;

public final class CancelSignal implements BitmapCallback {
    public final int kind;
    public final SeasonsView view;
    public final SeasonPickerView picker;

    public CancelSignal(int kind, SeasonsView view, SeasonPickerView picker) {
        this.kind = kind;
        this.view = view;
        this.picker = picker;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null && !view.pending && view.seasonList == picker) picker.setBackdrop(bitmap);
    }
}
