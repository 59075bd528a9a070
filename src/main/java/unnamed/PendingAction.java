/*
 * Runnable tagged with a token so queued work can be skipped once it is stale. Kind 0 applies a
 * computed games-shortcut choice to MainMenuView. Kind 1 continues opening a source in
 * PlayerAntigoActivity, where showGames holds the unreachable flag and titles holds the URL. Each
 * branch acts only while its token still equals the owner's current id.
 */
package unnamed;

import android.os.SystemClock;
import android.view.KeyEvent;

import app.nortavo.filmes.PlayerAntigoActivity;

import java.util.List;

// kind 0 = aplica o atalho de jogos do menu; 1 = segue a abertura de uma fonte no player.
public final class PendingAction implements Runnable {
    public final int kind;
    public final KeyEvent.Callback o;
    public final int token;
    public final boolean showGames;
    public final Object titles;

    public PendingAction(MainMenuView target, int token, List titles, boolean games, Boolean flag) {
        kind = 0;
        o = target;
        this.token = token;
        this.titles = titles;
        showGames = games;
    }

    public PendingAction(PlayerAntigoActivity target, int token, boolean unreachable, String url) {
        kind = 1;
        o = target;
        this.token = token;
        showGames = unreachable;
        titles = url;
    }

    @Override public final void run() {
        if (kind == 0) {
            MainMenuView menu = (MainMenuView) o;
            List list = (List) titles;
            boolean games = showGames;
            // The list check uses ==, so it needs the same list instance; a rebuilt list with
            // equal contents still counts as stale.
            if (token == menu.refreshId && menu.dataStore.aoVivoList == list) {
                // Grava a preferência só se mudou; o card do painel é aplicado logo abaixo.
                CatalogManager dc = menu.dataStore;
                Boolean stored = dc.getGamesShortcut();
                // A null stored value means nothing has been saved yet, so the choice is written.
                if (stored == null || stored.booleanValue() != games) {
                    dc.prefs().edit().putBoolean("atalho_jogos_j13", games).apply();
                }
                // Comparing gamesShown before and after means only real changes are logged. Focus
                // is redrawn only when it is visible and on index 3.
                boolean before = menu.gamesShown;
                menu.setGamesCard(games);
                // Registra quando o atalho muda com o painel aberto.
                if (before != menu.gamesShown) {
                    Strings.logAppendedTwo(new StringBuilder("entrada: o atalho do meio virou ")
                            .append(menu.gamesShown ? "Jogos do Dia" : "Favoritos")
                            .append(" (canais de jogos nas listas: "),
                            games ? "sim" : "não", ")");
                    if (!menu.focusHidden && menu.focusIndex == 3) menu.updateFocus();
                }
            }
            return;
        }
        PlayerAntigoActivity activity = (PlayerAntigoActivity) o;
        // A released player, or a newer playToken, makes this callback do nothing.
        if (!activity.released) {
            int current = activity.playToken;
            if (token == current) {
                // An unreachable address skips straight to the next source, with the given reason.
                if (showGames) {
                    AppUtil.logInfo("player: o endere\u00e7o desta lista do painel cai numa rede de dentro \u2014 pr\u00f3xima fonte");
                    activity.switchToNextSource("n\u00e3o respondeu");
                } else {
                    String url = (String) titles;
                    // While openCount is above 0, playback goes through playFrom with the current
                    // elapsedRealtime; otherwise through play.
                    if (PlayerAntigoActivity.openCount.get() > 0) {
                        activity.playFrom(SystemClock.elapsedRealtime(), url);
                    } else {
                        activity.play(url);
                    }
                }
            }
        }
    }
}
