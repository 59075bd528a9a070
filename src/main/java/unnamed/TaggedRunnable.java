/*
 * Detail page action carrying one value: kind 3 plays the episode from the start, kind 4 opens the
 * section with that name, kind 5 shows the loaded backdrop bitmap and fades it back in.
 */
package unnamed;

import android.graphics.Bitmap;

public final class TaggedRunnable implements Runnable {
    public final int kind;
    public final DetailPageView page;
    public final Object value;

    public TaggedRunnable(int kind, DetailPageView page, Object value) {
        this.kind = kind;
        this.page = page;
        this.value = value;
    }

    @Override
    public final void run() {
        DetailPageView page = this.page;
        switch (kind) {
            case 3:
                page.navigator.openPlayer(page.item, page.version, (EpisodeItem) value, 0L);
                return;
            case 4:
                page.openSection((String) value);
                return;
            default:
                if (page.destroyed) return;
                page.backdropView.setImageBitmap((Bitmap) value);
                page.backdropView.animate().alpha(1.0F).setDuration(350L).start();
        }
    }
}
