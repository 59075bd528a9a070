/*
 * "Continuar" action of a film's detail page: plays the title in the chosen version from the saved
 * position.
 */
package unnamed;

public final class ResumeAction implements Runnable {
    public final DetailPageView page;
    public final long position;
    public final int kind;

    public ResumeAction(DetailPageView page, long position, int kind) {
        this.page = page;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public final void run() {
        page.navigator.openPlayer(page.item, page.version, null, position);
    }
}
