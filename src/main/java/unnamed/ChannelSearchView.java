/*
 * Builds a full-screen channel search panel. The constructor indexes every channel once, storing
 * its normalised title compacted without spaces and split into words. It then builds either a TV
 * layout, with an on-screen key grid and a fixed set of result rows, or a touch layout, with an
 * EditText over a ListView. applyFilter turns query into ranked results capped at 300, sets the
 * status label and refreshes the active layout. On TV, mode, focusIndex, highlight and
 * scrollOffset hold the focus state that updateTvView renders.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class ChannelSearchView extends FrameLayout {
    // On-screen TV keyboard: letters, digits, then space, delete and clear.
    public static final String[] KEYBOARD_KEYS = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "espaço", "apagar", "limpar"};
    public final List channels;
    public TextView tvQuery;
    /**
     * When this is false, applyFilter leaves out channels whose isSelected is true.
     */
    public final boolean includeHidden;
    /**
     * This is an index into results. updateTvView clamps it to the result range.
     */
    public int highlight;
    public final boolean isTv;
    /**
     * 0 means the key grid has focus and 1 means the result list has focus. It picks which one
     * gets the focused look.
     */
    public int mode;
    /**
     * appendText keeps this at 40 characters or less when it starts appending, and the touch
     * field's LengthFilter uses the same limit.
     */
    public String query;
    public final TaskWrapper listener;

    public final CoverCache catalog;
    public final ScreenLayout settings;

    /**
     * items, compactNames and wordLists are parallel lists: the same position describes the same
     * channel.
     */
    public final EpisodeIndexes index;
    /**
     * Each applyFilter call replaces this list with a new one instead of changing it in place.
     */
    public ArrayList results;
    public EditText searchField;
    public final TextView statusText;
    /**
     * These are in KEYBOARD_KEYS order, so focusIndex addresses both.
     */
    public final ArrayList letterButtons;
    /**
     * These rows are reused. Row i shows results[scrollOffset + i], and rows past the end are
     * hidden.
     */
    public final ArrayList resultRows;
    public int focusIndex;
    public int scrollOffset;
    public ItemListAdapter adapter;

    public ChannelSearchView(Context context, final ScreenLayout settings, final CoverCache catalog, List channels, boolean includeHidden, final TaskWrapper listener) {
        super(context);
        this.query = "";
        this.results = new ArrayList();
        this.letterButtons = new ArrayList();
        this.resultRows = new ArrayList();
        this.mode = 0;
        this.settings = settings;
        this.catalog = catalog;
        this.channels = channels;
        // This start time is used for the build-time log line below.
        long savedTime = SystemClock.uptimeMillis();
        char[] asciiTable = SearchNormalizer.asciiTable;
        EpisodeIndexes channelIndex = new EpisodeIndexes(0);
        if (channels != null) {
            for (Object channelObj : channels) {
                CategoryFilter channel = (CategoryFilter) channelObj;
                // Null entries are skipped before anything is added, so the three parallel lists
                // stay aligned.
                if (channel == null) {
                    continue;
                }
                String normalized = SearchNormalizer.normalizeForSearch(channel.title);
                List items = (ArrayList) channelIndex.items;
                items.add(channel);
                List compactNames = (ArrayList) channelIndex.compactNames;
                // For example, a normalised title of "canal um" stores "canalum" here and
                // ["canal", "um"] below.
                compactNames.add(normalized.replace(" ", ""));
                List wordLists = (ArrayList) channelIndex.wordLists;
                // "".split(" ") returns [""], so an empty title is given an explicit empty word
                // array.
                wordLists.add((normalized.isEmpty() ? new String[0] : normalized.split(" ")));
            }
        }
        index = channelIndex;
        Strings.logAppended(new StringBuilder("ao vivo: busca pronta (").append(channels.size()).append(" canais em ")
                .append(SystemClock.uptimeMillis() - savedTime), " ms)");
        this.includeHidden = includeHidden;
        this.listener = listener;
        // This is decided once. It chooses which layout is built and what applyFilter refreshes.
        boolean z7 = settings.isTv();
        this.isTv = z7;
        setBackgroundColor(-15855597);
        setClickable(true);
        // TV padding is 5% of screen width, so a 1920px wide screen gets 96px.
        int bodyPad = z7 ? Math.round(settings.screenWidth * 0.050f) : settings.dp(16);
        int titleTop = settings.dp(z7 ? 26 : 12);
        LinearLayout header = new LinearLayout(context);
        // Gravity 16 is CENTER_VERTICAL.
        header.setGravity(16);
        if (!z7) {
            TextView backButton = createLabel(28, -1117450, true);
            backButton.setText("‹");
            backButton.setGravity(17);
            backButton.setPadding(0, 0, 0, settings.dp(4));
            backButton.setBackground(roundedBackground(-1442840576, settings.dp(21)));
            backButton.setOnClickListener(new TaskClickListener(listener, 5));
            backButton.setFocusable(false);
            LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(settings.dp(42), settings.dp(42));
            backParams.rightMargin = settings.dp(12);
            header.addView(backButton, backParams);
        }
        TextView title = createLabel(z7 ? 24 : 20, -1117450, true);
        title.setText(IconText.withIcon(context, "ic_busca", "Buscar canal"));
        header.addView(title, new LinearLayout.LayoutParams(0, -2, 1.0f));
        statusText = createLabel(z7 ? 15 : 14, -4933440, false);
        header.addView(statusText);
        // -1 is MATCH_PARENT, -2 is WRAP_CONTENT and 48 is Gravity.TOP.
        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(-1, -2, 48);
        headerParams.setMargins(z7 ? bodyPad : settings.dp(10), titleTop, bodyPad, 0);
        addView(header, headerParams);
        // Body content starts below the header: a fixed height plus the title's top margin.
        int top = settings.dp(z7 ? 56 : 54) + titleTop;
        if (z7) {
            LinearLayout left = new LinearLayout(context);
            left.setOrientation(1);

            tvQuery = createLabel(18, -1117450, true);
            tvQuery.setSingleLine(true);
            // Ellipsizing at the start keeps the most recently typed characters visible when the
            // query is too long.
            tvQuery.setEllipsize(TextUtils.TruncateAt.START);
            tvQuery.setPadding(settings.dp(14), settings.dp(10), settings.dp(14), settings.dp(10));
            tvQuery.setBackground(roundedBackground(-15263201, settings.dp(10)));
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(settings.dp(296), -2);
            tvParams.bottomMargin = settings.dp(12);
            left.addView(tvQuery, tvParams);
            LinearLayout row = null;
            for (int i = 0; i < KEYBOARD_KEYS.length; i++) {
                // A new row starts every 6 keys among the first 36, which makes six rows of
                // letters and digits. One more row starts at index 36 for the three action keys.
                if (i < 36 && i % 6 == 0 || i == 36) {
                    row = new LinearLayout(context);
                    left.addView(row);
                }
                TextView keyButton = createLabel(16, -1117450, true);
                keyButton.setText(KEYBOARD_KEYS[i]);
                keyButton.setGravity(17);
                // Action keys are 96dp wide and letters and digits are 46dp.
                LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(settings.dp(i >= 36 ? 96 : 46), settings.dp(40));
                keyParams.setMargins(0, 0, settings.dp(4), settings.dp(4));
                row.addView(keyButton, keyParams);
                letterButtons.add(keyButton);
            }
            FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(-2, -1);
            leftParams.leftMargin = bodyPad;
            leftParams.topMargin = top;
            addView(left, leftParams);

            LinearLayout right = new LinearLayout(context);
            right.setOrientation(1);

            int rowH = settings.dp(60);
            // This fills the height below top, leaving 24dp spare, with at least 3 rows. At a
            // scale where dp(n) is n pixels, a 1080px screen with top 82 gives (1080-82-24)/60 =
            // 16 rows.
            int visible = Math.max(3, (settings.screenHeight - top - settings.dp(24)) / rowH);
            for (int i = 0; i < visible; i++) {
                MediaRowItem row2 = new MediaRowItem(this, context);
                right.addView(row2, new LinearLayout.LayoutParams(-1, rowH));
                resultRows.add(row2);
            }
            FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(-1, -1);
            // The result column starts 332dp past the body padding, clear of the 296dp query box
            // and key grid.
            rightParams.leftMargin = settings.dp(332) + bodyPad;
            rightParams.rightMargin = bodyPad;
            rightParams.topMargin = top;
            addView(right, rightParams);
        } else {
            searchField = new EditText(context);
            searchField.setTextSize(17.0f);
            searchField.setTextColor(-1117450);
            searchField.setHintTextColor(-4933440);
            searchField.setHint("Digite o nome do canal");
            searchField.setSingleLine(true);
            // 524289 is TYPE_CLASS_TEXT combined with TYPE_TEXT_FLAG_NO_SUGGESTIONS.
            searchField.setInputType(524289);
            // 301989891 is IME_ACTION_SEARCH with IME_FLAG_NO_EXTRACT_UI and
            // IME_FLAG_NO_FULLSCREEN.
            searchField.setImeOptions(301989891);
            // This uses the same 40-character limit that appendText applies to the TV query.
            searchField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
            searchField.setPadding(settings.dp(14), settings.dp(10), settings.dp(14), settings.dp(10));
            searchField.setBackground(roundedBackground(-15263201, settings.dp(10)));
            searchField.addTextChangedListener(new SwitchingTextWatcher(this, 2));
            searchField.setOnEditorActionListener(new SearchActionListener(this, 4));
            FrameLayout.LayoutParams fieldParams = new FrameLayout.LayoutParams(-1, -2, 48);
            fieldParams.setMargins(bodyPad, top, bodyPad, 0);
            addView(searchField, fieldParams);

            ListView list = new ListView(context);
            list.setDivider(null);
            // A transparent selector stops list taps from showing the default highlight.
            list.setSelector(new ColorDrawable(0));
            list.setCacheColorHint(0);
            list.setVerticalScrollBarEnabled(false);
            adapter = new ItemListAdapter(this, 1);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new ResultsClickListener(this, 2));
            list.setOnScrollListener(new ScrollListener(this, 1));
            FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(-1, -1);
            // The list starts 58dp below the field's top edge, under the search field.
            listParams.setMargins(bodyPad, settings.dp(58) + top, bodyPad, 0);
            addView(list, listParams);
            searchField.requestFocus();
            searchField.post(new UiTask(this, 16));
        }
        // With the query still empty, this first run sets the prompt status and hides every TV
        // result row.
        applyFilter();
    }

    public static GradientDrawable roundedBackground(int color, int radius) {
        GradientDrawable drawable = Strings.createColorDrawable(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public final void applyFilter() {
        long start = SystemClock.uptimeMillis();
        String denormalized = SearchNormalizer.normalizeForSearch(query);
        ArrayList results = new ArrayList();
        // An empty normalised query gives no results, and the index is not scanned.
        if (!denormalized.isEmpty()) {
            EpisodeIndexes index = this.index;
            if (index != null) {
                String[] words = denormalized.split(" ");
                // This compact form is compared against compactNames, so spacing in the query does
                // not affect the rank-0 test.
                String cQuery = denormalized.replace(" ", "");
                // Ranking: 0 = name starts with the query, 1 = every word is a word prefix, 2 = substring match.
                List<List<CategoryFilter>> buckets = new ArrayList();
                for (int i = 0; i < 3; i++) {
                    buckets.add(new ArrayList());
                }
                int i4 = 0;
                while (i4 < ((ArrayList) index.items).size()) {
                    CategoryFilter item = (CategoryFilter) ((ArrayList) index.items).get(i4);
                    if (item.isSelected && !includeHidden) {
                    } else {
                        String cName = (String) ((ArrayList) index.compactNames).get(i4);
                        String[] cWords = (String[]) ((ArrayList) index.wordLists).get(i4);
                        boolean fullMatch = true;
                        boolean prefixMatch = true;
                        // Each query word must either prefix some title word or appear in the
                        // compact name, and one miss rejects the channel. prefixMatch stays true
                        // only if every word matched as a prefix.
                        for (String word : words) {
                            boolean matchWord = false;
                            for (String cWord : cWords) {
                                if (cWord.startsWith(word)) {
                                    matchWord = true;
                                    break;
                                }
                            }

                            prefixMatch &= matchWord;
                            if (!matchWord && !cName.contains(word)) {
                                fullMatch = false;
                                break;
                            }
                        }
                        if (fullMatch) {
                            int score;
                            // For channel "tv globo" (compact "tvglobo"): query "tv g" becomes
                            // "tvg", a prefix of the compact name, so it scores 0. "glo" prefixes
                            // "globo", so it scores 1. "obo" only occurs inside "tvglobo", so it
                            // scores 2.
                            if (cName.startsWith(cQuery)) {
                                score = 0;
                            } else if (prefixMatch) {
                                score = 1;
                            } else {
                                score = 2;
                            }

                            buckets.get(score).add(item);
                        }
                    }
                    ++i4;
                }
                // Buckets are drained in score order and keep channel order inside each bucket.
                // The break leaves only the inner loop, so later buckets are still visited but add
                // nothing once 300 are held.
                for (List<CategoryFilter> bucket : buckets) {
                    for (CategoryFilter item : bucket) {
                        if (results.size() >= 300) {
                            break;
                        }
                        results.add(item);
                    }
                }
            }
        }
        this.results = results;
        long delta = SystemClock.uptimeMillis() - start;
        // Only searches taking 30ms or more are logged.
        if (delta >= 30L) {
            AppUtil.logInfo("ao vivo: busca levou " + delta + " ms (" + channels.size() + " canais)");
        }
        // A new result list always starts at the top with the first result highlighted.
        highlight = 0;
        scrollOffset = 0;
        String trimmedQuery = query.trim();
        // Results stop at 300, so exactly 300 cannot be told apart from more and both show "Mais
        // de 300 canais".
        String status = trimmedQuery.isEmpty() ? "Digite o nome do canal"
                : results.isEmpty() ? Strings.concatThree("Nenhum canal com “", trimmedQuery, "”")
                : results.size() >= 300 ? "Mais de 300 canais"
                : results.size() == 1 ? "1 canal" : results.size() + " canais";
        statusText.setText(status);
        if (isTv) {
            updateTvView();
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Input is dropped once the query reaches 40 characters. Otherwise the text is appended and
     * the results are rebuilt right away.
     */
    public final void appendText(String text) {
        if (query.length() >= 40) {
            return;
        }
        query = Strings.appendTwoAndString(new StringBuilder(), query, text);
        applyFilter();
    }

    /**
     * This has an effect only in the touch layout, where searchField exists.
     */
    public final void hideKeyboard() {
        if (searchField != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService("input_method");
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            }
        }
    }

    public final void updateTvView() {
        if (isTv) {
            // A bar glyph is appended as a visible cursor, and the placeholder text shows when the
            // query is empty.
            tvQuery.setText(query.isEmpty() ? "Digite o nome do canal" : Strings.appendTwoAndString(new StringBuilder(), query, "▏"));
            tvQuery.setTextColor(query.isEmpty() ? -4933440 : -1117450);
            for (int i = 0; i < letterButtons.size(); i++) {
                // A key is drawn as focused only while the key grid has focus.
                boolean focused = (mode == 0 && i == focusIndex) ? true : false;
                TextView button = (TextView) letterButtons.get(i);
                button.setBackground(focused ? MediaUtils2.makeTheme(getContext(), settings.dp(8)) : roundedBackground(-14736599, settings.dp(8)));
            }
            // With no results the inner min gives -1, and max raises it to 0.
            highlight = Math.max(0, Math.min(highlight, results.size() - 1));
            int rows = resultRows.size();
            // Keep the highlighted result inside the visible rows.
            if (highlight < scrollOffset) {
                scrollOffset = highlight;
            }
            // If the highlight falls below the last visible row, scrolling makes it the last row.
            // For example, with 5 rows and highlight 7, scrollOffset becomes 3 and rows show
            // results 3 to 7.
            if (highlight >= scrollOffset + rows) {
                scrollOffset = highlight - rows + 1;
            }
            // The final clamp never scrolls past the last full page. For example, 10 results and 5
            // rows allow at most 5.
            scrollOffset = Math.max(0, Math.min(scrollOffset, Math.max(0, results.size() - rows)));
            for (int i = 0; i < rows; i++) {
                int resultIndex = scrollOffset + i;
                MediaRowItem row = (MediaRowItem) resultRows.get(i);
                if (resultIndex >= results.size()) {
                    // INVISIBLE rather than GONE keeps each row's space, so the rows above do not
                    // move.
                    row.setVisibility(View.INVISIBLE);
                } else {
                    row.setVisibility(View.VISIBLE);
                    row.bind((CategoryFilter) results.get(resultIndex), mode == 1 && resultIndex == highlight);
                }
            }
            // The highlighted channel's title is announced only while the list has focus. The size
            // check covers empty results, where highlight is 0.
            if (mode == 1 && highlight < results.size()) {
                PlaylistUtils2.announceAccessibility(this, ((CategoryFilter) results.get(highlight)).title);
            }
        }
    }

    /**
     * setTextSize with a plain number uses scaled sp units.
     */
    public final TextView createLabel(int size, int color, boolean bold) {
        TextView textView = new TextView(this.getContext());
        textView.setTextSize(size);
        textView.setTextColor(color);
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return textView;
    }

    /**
     * The TV remote: arrows move over the key grid (mode 0, six keys a row, the three action keys
     * last) or the results (mode 1); OK types the key or plays the highlighted channel, as a tap on
     * it does (ItemClickDispatcher). Letter and digit keys type directly; back is left to the host.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (!isTv || code == KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event);
        boolean ok = code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER;
        if (code >= KeyEvent.KEYCODE_A && code <= KeyEvent.KEYCODE_Z) appendText(String.valueOf((char) ('a' + code - KeyEvent.KEYCODE_A)));
        else if (code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9) appendText(String.valueOf(code - KeyEvent.KEYCODE_0));
        else if (mode == 1) {
            if (code == KeyEvent.KEYCODE_DPAD_LEFT) mode = 0;
            else if (code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_DPAD_DOWN) highlight += code == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1;
            else if (ok) { new ItemClickDispatcher(this, 2).onItemClick(null, null, highlight, 0L); return true; }
        } else if (ok) {
            String key = KEYBOARD_KEYS[focusIndex];
            if (focusIndex < 36) appendText(key);
            else if (key.equals("espaço")) appendText(" ");
            else { query = key.equals("limpar") || query.isEmpty() ? "" : query.substring(0, query.length() - 1); applyFilter(); }
        } else if (code == KeyEvent.KEYCODE_DPAD_RIGHT && (focusIndex % 6 == 5 || focusIndex == KEYBOARD_KEYS.length - 1)) {
            if (!results.isEmpty()) mode = 1;
        } else if (code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_DPAD_RIGHT) {
            focusIndex = Math.max(0, Math.min(KEYBOARD_KEYS.length - 1, focusIndex + (code == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1)));
        } else if (code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_DPAD_DOWN) {
            int row = focusIndex < 36 ? focusIndex / 6 : 6, column = focusIndex < 36 ? focusIndex % 6 : (focusIndex - 36) * 2;
            row = Math.max(0, Math.min(6, row + (code == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1)));
            focusIndex = row < 6 ? row * 6 + column : 36 + Math.min(2, column / 2);
        } else return super.dispatchKeyEvent(event);
        updateTvView();
        return true;
    }

    @Override
    public final void onDetachedFromWindow() {
        // The soft keyboard is hidden before detaching, so it does not stay open after the panel
        // is removed.
        hideKeyboard();
        super.onDetachedFromWindow();
    }
}
