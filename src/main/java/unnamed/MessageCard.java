/*
 * Discover's person page: loads a person of the metadata service with combined credits and shows
 * photo line (department, birth, death, birthplace), biography and the person's titles, newest
 * first; choosing a title opens its movie overlay. While loading, and when loading failed, a line
 * says so.
 */
package unnamed;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Person page that rebuilds itself from person and loadFailed, so changing either and calling
 * render again redraws it; the constructor draws it once before the fetch starts.
 */
public final class MessageCard extends FocusMenuView {
    public final int personId;
    public final String name;
    public final PlayerUiListener listener;
    /**
     * Null until details arrive; while null, render shows only the header and either the loading
     * or the failure line.
     */
    public PersonDetails person;
    public boolean loadFailed;

    public MessageCard(Context context, CatalogManager repository, PlayerUiListener listener, int personId, String name) {
        super(context, repository, listener);
        this.personId = personId;
        // A null name becomes "" so the header fallback below never gets null.
        this.name = name == null ? "" : name;
        this.listener = listener;
        // Rendering before the fetch shows the header and "Carregando…" right away.
        render();
        repository.fetchCached(MediaParser2.buildPersonUrl(personId), new ErrorCode(18), new ResultHandler(3, this, listener));
    }

    // Rebuilds the page from the current state.
    public final void render() {
        // Both the views and the focus pages are cleared, so a second render does not duplicate
        // rows or leave stale focus targets.
        content.removeAllViews();
        pages.clear();
        PersonDetails p = person;
        // Uses the constructor's name when details are missing or came with an empty name.
        addBackHeader("Voltar", p == null || p.name.isEmpty() ? name : p.name);
        if (p == null) {
            addLine(loadFailed ? "N\u00e3o foi poss\u00edvel carregar esta pessoa agora." : "Carregando\u2026", 17, 0xFFB4B8C0);
            return;
        }
        ArrayList<String> facts = new ArrayList<>();
        if (!p.department.isEmpty()) facts.add(p.department);
        if (!p.birthday.isEmpty()) facts.add("Nascimento: " + MovieFormatter.formatDate(p.birthday));
        if (!p.deathday.isEmpty()) facts.add("Morte: " + MovieFormatter.formatDate(p.deathday));
        if (!p.placeOfBirth.isEmpty()) facts.add(p.placeOfBirth);
        // Only non-empty facts are joined, e.g. department "Acting" plus a birthday gives "Acting
        // ·  Nascimento: <date>"; with none, no line is added.
        if (!facts.isEmpty()) addLine(android.text.TextUtils.join("  \u00b7  ", facts), 16, 0xFFB4B8C0);
        if (!p.biography.isEmpty()) addLine(p.biography, 16, 0xFFEEF2F6);
        // Returning here skips the titles header, the column and scheduleRefresh.
        if (p.credits.isEmpty()) {
            addLine("Nenhum t\u00edtulo conhecido.", 16, 0xFFB4B8C0);
            return;
        }
        addHeader("Filmes e s\u00e9ries", String.valueOf(p.credits.size()));
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(horizontalPadding, 0, horizontalPadding, dpToPx(24));
        content.addView(column, new LinearLayout.LayoutParams(-1, -2));
        SlotHolder page = addPage(column, null);
        page.label = "titulos";
        for (Object o : p.credits) {
            final ChannelSource title = (ChannelSource) o;
            int year = title.year();
            // Year appears only when positive: title "X", year 2010, a series, role "Y" gives "X
            // (2010)  ·  Série  ·  Y".
            String text = title.title + (year > 0 ? " (" + year + ")" : "") + (title.series ? "  \u00b7  S\u00e9rie" : "")
                    + (title.role.isEmpty() ? "" : "  \u00b7  " + title.role);
            TextView row = createTextView(16, 0xFFEEF2F6, false);
            row.setText(text);
            row.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
            column.addView(row, new LinearLayout.LayoutParams(-1, -2));
            // Each row is its own item whose action hands that row's title to the listener; title
            // is final per iteration so each lambda keeps its own.
            addItem(page, row, 1, text, () -> listener.onSessionEnded(title));
        }
        scheduleRefresh();
    }

    // One selectable text block of the page.
    public final void addLine(String text, float size, int color) {
        TextView view = createTextView(size, color, false);
        view.setText(text);
        // The wrapper box carries the side margins, and each line becomes its own page with a
        // kind-3 item and no action.
        LinearLayout box = new LinearLayout(getContext());
        box.addView(view, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(horizontalPadding, dpToPx(8), horizontalPadding, 0);
        content.addView(box, params);
        SlotHolder page = addPage(box, null);
        addItem(page, box, 3, text, null);
    }
}
