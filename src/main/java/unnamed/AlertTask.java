/*
 * Runnable whose kind picks one of two actions on a MovieDetailView. Kind 0 passes the view's
 * entry, detail and the season to the listener's onSeasonSelected. Any other kind calls
 * toggleReminder with a confirmation text and a text for when the alert is switched off.
 */
package unnamed;

import java.util.Locale;

public final class AlertTask implements Runnable {
	public final int kind;
	public final MovieDetailView presenter;
	public final int season;

	@Override
	public final void run() {
		switch (this.kind) { case 0: 
			final MovieDetailView view = this.presenter;
			final ChannelSource entry = view.entry;
			final PairHolder detail = view.detail;
			view.backListener.onSeasonSelected(entry, detail, this.season);
			return;
		default:
			final MovieDetailView target = this.presenter;
			final int season = this.season;
			// Makes sure TagTranslations is initialized
			final Locale locale = TagTranslations.locale;
			// A season above 0 is named in the message; 0 or less speaks of new episodes in
			// general.
			target.toggleReminder(new StringBuilder().append("Pronto! Vamos avisar quando ").append((season > 0) ? Strings.joinWithInt("a Temporada ", season, " chegar") : "chegarem episódios novos").append(" nas suas listas.").toString(), "Aviso desligado. Não vamos mais avisar sobre esta série.");
			return;
		}
	}

	public AlertTask(final MovieDetailView presenter, final int season, final int kind) {
		this.kind = kind;
		this.presenter = presenter;
		this.season = season;
	}
}
