/*
 * The channel guide: one row per live channel (adult ones only once unlocked in the live screen)
 * with the programme on now and the next one, read from the guide database that GuideRefreshTask
 * fills from the lists' XMLTV and short EPG. OK or a tap on a row marks or clears the reminder of
 * that channel's next programme; back closes the guide (InicioActivity.closeGuide).
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.nortavo.filmes.InicioActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class ChannelGuideView extends FrameLayout {
    public final InicioActivity activity;
    public final CatalogManager repo;
    public final ScreenLayout settings;
    public final LinearLayout rows;
    public final TextView status;
    public final ArrayList<CategoryFilter> channels = new ArrayList<>();
    /** Now and next of each channel by name, as MediaUtils2.findCurrentAndNext gives them. */
    public HashMap<String, TimeSpan[]> programs = new HashMap<>();

    public ChannelGuideView(InicioActivity activity, CatalogManager repo) {
        super(activity);
        this.activity = activity;
        this.repo = repo;
        this.settings = TvDisplayUtils.computeScreenLayout(activity);
        setBackgroundColor(-15855597);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = settings.dp(settings.isTv() ? 32 : 12);
        column.setPadding(pad, pad, pad, pad);
        TextView title = label(settings.isTv() ? 24 : 20, -1117450, true);
        title.setText("Guia de programação");
        column.addView(title);
        status = label(14, -4933440, false);
        status.setText("Carregando a programação…");
        column.addView(status);
        ScrollView scroll = new ScrollView(activity);
        rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, 0, 1f);
        scrollParams.topMargin = settings.dp(12);
        column.addView(scroll, scrollParams);
        addView(column, new LayoutParams(-1, -1));
        boolean adult = activity.catalogView != null && activity.catalogView.adultUnlocked;
        for (Object o : repo.aoVivoList) {
            CategoryFilter c = (CategoryFilter) o;
            if (!c.hidden && (adult || !c.isSelected)) channels.add(c);
        }
        load();
    }

    public final TextView label(int sp, int color, boolean bold) {
        TextView view = new TextView(getContext());
        view.setTextSize(sp);
        view.setTextColor(color);
        if (bold) view.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        view.setSingleLine(true);
        return view;
    }

    /** Reads now and next of every channel off the main thread, then draws the rows. */
    public final void load() {
        ArrayList<CategoryFilter> list = new ArrayList<>(channels);
        repo.ioExecutor.execute(() -> {
            long now = repo.nowMillis() / 1000L;
            HashMap<String, TimeSpan[]> map = new HashMap<>();
            for (CategoryFilter c : list) map.put(c.name, MediaUtils2.findCurrentAndNext(repo.findPrograms(c, 2), now));
            repo.mainHandler.post(() -> {
                programs = map;
                showRows();
            });
        });
    }

    public final String clock(long seconds) {
        return new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date(seconds * 1000L));
    }

    public final void showRows() {
        rows.removeAllViews();
        status.setText(channels.isEmpty() ? "Suas listas não têm canais ao vivo." : "OK num canal marca o lembrete do próximo programa.");
        List alerts = repo.getReminderCache().copyItems();
        for (int i = 0; i < channels.size(); i++) {
            CategoryFilter c = channels.get(i);
            TimeSpan[] p = programs.get(c.name);
            TimeSpan now = p != null && p.length > 0 ? p[0] : null;
            TimeSpan next = p != null && p.length > 1 ? p[1] : null;
            boolean marked = false;
            for (Object o : alerts) {
                PendingItem item = (PendingItem) o;
                marked |= next != null && item.timestamp == next.start && c.name.equals(item.key);
            }
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(settings.dp(14), settings.dp(8), settings.dp(14), settings.dp(8));
            row.setFocusable(true);
            row.setFocusableInTouchMode(settings.isTv());
            row.setOnFocusChangeListener((v, focused) -> v.setBackground(focused ? LiveTvView.roundedBox(ColorPalettes.HIGHLIGHT_COLOR, settings.dp(8)) : null));
            TextView name = label(17, -1117450, true);
            name.setText((i + 1) + "  " + c.title);
            TextView nowText = label(15, -1644308, false);
            nowText.setText(now == null ? "Sem programação" : "Agora  " + clock(now.start) + "–" + clock(now.end) + "  " + now.label);
            TextView nextText = label(14, -4933440, false);
            nextText.setText(next == null ? "" : (marked ? "🔔 " : "") + "Depois  " + clock(next.start) + "  " + next.label);
            row.addView(name);
            row.addView(nowText);
            row.addView(nextText);
            final int index = i;
            row.setOnClickListener(v -> toggleReminder(index));
            rows.addView(row, new LinearLayout.LayoutParams(-1, -2));
        }
        if (rows.getChildCount() > 0) rows.getChildAt(0).requestFocus();
    }

    /** Marks or clears the reminder of the channel's next programme, as the live screen does. */
    public final void toggleReminder(int index) {
        CategoryFilter c = channels.get(index);
        TimeSpan[] p = programs.get(c.name);
        TimeSpan next = p != null && p.length > 1 ? p[1] : null;
        if (next == null) {
            MessageBanner.show(this, settings, "Sem próximo programa para lembrar.");
            return;
        }
        int result = repo.getReminderCache().addOrRemove(c.name, c.title, next.label, next.start, repo.nowMillis() / 1000L, repo.createIndexView());
        repo.saveReminders(repo.getReminderCache());
        MessageBanner.show(this, settings, result == 1 ? "Pronto! Às " + clock(next.start) + " o app avisa na tela."
                : result == 0 ? "Lembrete tirado."
                : result == 3 ? "Muitos lembretes marcados. Tire algum no sino." : "O programa já começou.");
        View focused = findFocus();
        showRows();
        if (focused != null && index < rows.getChildCount()) rows.getChildAt(index).requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) activity.closeGuide();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
