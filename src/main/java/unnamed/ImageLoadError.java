/*
 * Runs when a Discover backdrop could not be loaded: if that image is still the one the screen
 * wants, the backdrop is cleared instead of keeping the previous title's picture.
 */
package unnamed;

public final class ImageLoadError implements Runnable {
    public final DiscoverView view;
    public final String url;
    public final int kind;

    public ImageLoadError(DiscoverView view, String url, int kind) {
        this.view = view;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!view.destroyed && url.equals(view.lastBackdropUrl)) view.clearBackdrop();
    }
}
