/*
 * Result callback that takes a key string and asks InicioActivity to show a cleared message for
 * history or favorites, chosen by clearHistory. It hands over a UiUpdateTask of kind 1 carrying
 * the key and the flag.
 */
package unnamed;

import app.nortavo.filmes.InicioActivity;

public final class ConfirmClearListener implements ResultCallback {
    public final InicioActivity activity;
    public final boolean clearHistory;

    public ConfirmClearListener(InicioActivity activity, boolean clearHistory) {
        this.activity = activity;
        this.clearHistory = clearHistory;
    }

    @Override
    public final void accept(Object item) {
        String key = (String) item;
        String[] ns = InicioActivity.SECTION_NAMES;
        InicioActivity activity = this.activity;
        activity.getClass();
        boolean historyAction = this.clearHistory;
        activity.showMessage(historyAction ? "Hist\u00f3rico limpo." : "Favoritos limpos.",
            new UiUpdateTask(activity, 1, key, historyAction));
    }
}
