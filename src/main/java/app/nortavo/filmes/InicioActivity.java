/*
 * Runs the app's main screen: one root layout onto which views for a title page, list pages, live
 * TV, the channel guide, search, the player, overlay panels, notices and an account form are added
 * and later removed, with most of the screen state kept in public fields. Links are handled by
 * holding a pending channel or title id until openPendingChannel or openPendingTitle can resolve
 * it, closing other views first and refusing anything in the Adultos category. Closed list pages
 * are saved as PageSnapshot entries in pageStack and popped back when a title page closes.
 * checkAccess reads the access status first: a blocked status tears everything down through
 * lockContent, otherwise startup continues.
 */
package app.nortavo.filmes;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import unnamed.AccessManager;
import unnamed.AccessStatus;
import unnamed.AccountFormView;
import unnamed.ActivityAction;
import unnamed.ActivityCallbacks;
import unnamed.ActivityListener;
import unnamed.ActivityTask;
import unnamed.ActivityWatcher;
import unnamed.AppLog;
import unnamed.CallbackRunnable;
import unnamed.CatalogRepository;
import unnamed.Channel;
import unnamed.ChannelGuideView;
import unnamed.DeviceInfo;
import unnamed.ExternalTitle;
import unnamed.FocusRow;
import unnamed.FormEditText;
import unnamed.HomeScreen;
import unnamed.ListEditor;
import unnamed.ListPage;
import unnamed.ListSearchCallback;
import unnamed.ListSearchTask;
import unnamed.LiveTvView;
import unnamed.LoginState;
import unnamed.MaskedEditText;
import unnamed.Notice;
import unnamed.NoticeView;
import unnamed.OverlayPanel;
import unnamed.PageSnapshot;
import unnamed.PreviewPlayer;
import unnamed.RootLayout;
import unnamed.SearchScreen;
import unnamed.SelectedTabDrawable;
import unnamed.SessionState;
import unnamed.SignupTask;
import unnamed.Title;
import unnamed.TitlePage;
import unnamed.TopBar;
import unnamed.UiUtils;
import unnamed.VideoPlayerView;

public class InicioActivity extends Activity implements ActivityCallbacks {
    public static final String[] SETTINGS_SECTIONS = {"Este aparelho", "Minhas listas", "Reprodu\u00e7\u00e3o",
            "Controle dos pais", "Dados e hist\u00f3rico"};
    /**
     * Used by formatCount so counts are grouped the Brazilian way, with a period as the thousands
     * separator.
     */
    public static final Locale LOCALE_PT_BR = new Locale("pt", "BR");
    public LiveTvView liveTvView;
    /**
     * This and the next list-page fields are overwritten from a PageSnapshot by restoreListPage,
     * so they describe whichever list page is current.
     */
    public int listPageScroll;
    public View preferredFocusView;
    public boolean openedFromLink;
    public TextView settingsTitle;
    public boolean homeBuilt;
    public SessionState sessionState;
    public ListPage listPage;
    public OverlayPanel overlayPanel;
    public String listPageTitle;
    public List listPageItems;
    public TextView footerText;
    public DeviceInfo deviceInfo;
    public boolean listPageFlag;
    public ScrollView settingsScroll;
    public long lastBackTime;
    public LinearLayout deviceSection;
    public LinearLayout listsSection;
    public LinearLayout playbackSection;
    public TextView versionText;
    public LinearLayout parentalSection;
    public Notice currentNotice;
    public LinearLayout historySection;
    public TextView passwordNoteText;
    public TextView checkNoteText;
    public LoginState loginState;
    public AccessManager accessManager;
    public NoticeView noticeView;
    public AccessStatus accessStatus;
    public Object pendingResult;
    public AccountFormView accountForm;
    public long lastSyncTime;
    public boolean loading;
    public long lastPlayTime;
    /**
     * Cleared by lockContent after it unregisters this activity from the repository, so it is
     * never removed twice.
     */
    public boolean listeningRepository;
    public boolean paused;
    public boolean noticeShowing;
    public boolean homeShown;
    public AlertDialog dialog;
    public boolean firstLoad;
    public boolean resetPending;
    public long lastKeyTime;
    public SearchScreen searchScreen;
    public boolean adultPromptShown;
    public CatalogRepository repository;
    public ListEditor listEditor;
    public boolean exiting;
    public RootLayout root;
    public boolean editingList;
    public long lastLinkTime;
    public HomeScreen homeScreen;
    public TitlePage titlePage;
    public VideoPlayerView playerView;
    public String accountFormMode;
    public ScrollView contentScroll;
    public long lastScrollTime;
    public long[] tapTimes;
    public ChannelGuideView guideView;
    public HashSet seenTitles;
    public LinearLayout menuColumn;
    /**
     * Set from SystemClock.uptimeMillis in closeAccountForm, so it is measured on the uptime
     * clock, not wall time.
     */
    public long accountFormClosedAt;
    public LinearLayout leftColumn;
    public LinearLayout rightColumn;
    public FormEditText serverInput;
    public long lastUpdateCheck;
    public FrameLayout sideFrame;
    public FormEditText userInput;
    public long lastListLoad;
    public View defaultFocusView;
    public FormEditText passwordInput;
    public PreviewPlayer previewPlayer;
    public boolean adultSectionShown;
    public FormEditText nameInput;
    public long previewStart;
    public boolean settingsShown;
    public TextView serverError;
    public int focusedRow;
    public TextView userError;
    public boolean previewMuted;
    public LinearLayout tabBar;
    public TextView passwordError;
    public TextView tabTitle;
    public TextView nameError;
    /**
     * Link target held until openPendingTitle finds the title; it stays set while the catalog is
     * still empty.
     */
    public String pendingTitleId;
    public TextView channelCountText;
    public TextView signupStatus;
    /**
     * Link target held until openPendingChannel finds the channel; it stays set while no channels
     * are loaded yet.
     */
    public String pendingChannelId;
    public TextView movieCountText;
    public Button signupButton;
    public boolean autoPlay;
    public TextView seriesCountText;
    public Button cancelButton;
    public long lastFocusTime;
    public TextView listCountText;
    public Button demoButton;
    public long lastSelectTime;
    public int selectedTab;
    /**
     * Re-entry guard for submitSignup; while true, further submit calls return at once.
     */
    public boolean submitting;
    public int selectedIndex;
    public boolean menuOpen;
    public LinearLayout searchResults;
    public boolean initialized;
    public Title selectedTitle;
    public Button searchButton;
    public TopBar topBar;
    public String selectedTitleId;
    public LinearLayout settingsColumn;
    public final Handler handler = new Handler();
    public String lastMessage = "";
    public final HashMap posterCache = new HashMap<>();
    public final HashMap logoCache = new HashMap<>();
    public final ActivityListener tabFocusListener = new ActivityListener(this);
    public final ActivityListener rowFocusListener = new ActivityListener(this);
    public final ActivityListener itemFocusListener = new ActivityListener(this);
    public final ActivityListener menuFocusListener = new ActivityListener(this);
    public final ActivityListener listFocusListener = new ActivityListener(this);
    public final ActivityListener buttonFocusListener = new ActivityListener(this);
    public final ActivityTask refreshTask = new ActivityTask(this, 4);
    public final ActivityAction keyAction = new ActivityAction(this, 2);
    public final ActivityListener titleFocusListener = new ActivityListener(this);
    /**
     * Starts at -1, and restoreListPage copies a snapshot's saved focus index into it.
     */
    public int listPageFocus = -1;
    /**
     * Stack of PageSnapshot entries, one per saved list page: restoreListPage pops the top,
     * clearPageStack empties it and removes each page view, and lockAdultContent drops adult
     * entries.
     */
    public final ArrayDeque pageStack = new ArrayDeque<>();
    public final ActivityTask clockTask = new ActivityTask(this, 5);
    public final ActivityTask previewTask = new ActivityTask(this, 7);
    /**
     * Notices waiting to be shown; hideNotice posts showNextNotice 1.5 s after a notice goes away
     * while this is non-empty.
     */
    public final ArrayDeque noticeQueue = new ArrayDeque<>();
    public final ActivityTask showNextNotice = new ActivityTask(this, 8);
    public final ActivityTask hideNoticeTask = new ActivityTask(this, 9);
    public final ActivityAction clickAction = new ActivityAction(this, 0);
    public final ActivityAction longClickAction = new ActivityAction(this, 1);
    public final ActivityTask loadTask = new ActivityTask(this, 10);
    /**
     * Posted on the root view and cancelled there by closeAccountForm, so closing the form stops
     * any pending timeout.
     */
    public final ActivityTask accountFormTimeout = new ActivityTask(this, 11);
    public final ActivityWatcher textWatcher = new ActivityWatcher(this);
    public final ActivityListener settingsFocusListener = new ActivityListener(this);
    /**
     * Buttons of the tab bar, indexed by tab number; updateTabButton reads the button at the given
     * index.
     */
    public final ArrayList tabButtons = new ArrayList<>();
    public String searchQuery = "";
    public final ActivityTask settingsTask = new ActivityTask(this, 12);

    /**
     * Visibility 0 is View.VISIBLE, so a null, INVISIBLE or GONE view counts as not visible.
     */
    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == 0;
    }

    /**
     * The radius is doubled and used as pixels, not converted from dp: a radius of 12 gives a 24
     * px corner. The stroke is added only for a width above zero, so passing 0 yields a plain
     * filled box.
     */
    public static GradientDrawable roundedBox(int color, int strokeWidth, int strokeColor, int radius) {
        GradientDrawable drawable = UiUtils.solidBackground(color);
        drawable.setCornerRadius(radius * 2);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    /**
     * Formats with grouping in the pt-BR locale, for example 1234567 becomes "1.234.567".
     */
    public static String formatCount(int count) {
        Object[] args = {count};
        return String.format(LOCALE_PT_BR, "%,d", args);
    }

    /**
     * Shows a status message, then asks the repository to find the external title in the user's
     * lists. With no remote id (zero or below), no search runs and the callback is posted to the
     * main thread right away with code 0. Otherwise a ListSearchTask runs on the repository
     * executor against the active list id, and the result goes to the same callback.
     */
    public static void findInLists(InicioActivity activity, ExternalTitle externalTitle, Title title) {
        activity.showStatus("Procurando " + externalTitle.name + " nas suas listas\u2026");
        CatalogRepository repository = activity.repository;
        ListSearchCallback callback = new ListSearchCallback(activity, 0, title, externalTitle);
        repository.prepare();
        if (externalTitle.remoteId <= 0) {
            repository.mainHandler.post(new CallbackRunnable(callback, 0));
            return;
        }
        String listId = repository.activeListId;
        repository.executor.execute(new ListSearchTask(repository, externalTitle, listId, callback, title));
    }

    // Keeps focus from leaving the group to the right of its last visible focusable child.
    public static void lockFocusRight(ViewGroup group) {
        View view = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            View childAt = group.getChildAt(i);
            if (childAt.isFocusable() && childAt.getVisibility() == 0) {
                view = childAt;
            }
        }
        if (view != null) {
            // setNextFocusRightId needs a real id, so a view still without one (NO_ID, -1) gets a
            // generated id first; pointing the view at itself keeps the focus in place on a right
            // key press.
            if (view.getId() == -1) {
                view.setId(View.generateViewId());
            }
            view.setNextFocusRightId(view.getId());
            if (group instanceof FocusRow) {
                ((FocusRow) group).lockRight = true;
            }
        }
    }

    // Returns 1 when nothing is loaded, 2 with no lists, otherwise 3 to 5 depending on what can be shown.
    public final int computeHomeMode() {
        boolean loaded = repository.isLoaded();
        int listCount = repository.lists().size();
        boolean hasChannels = repository.hasChannels();
        boolean allowsTitles = accessStatus.allowsTitles();
        // Becomes 1 when channels are not allowed for this access status or the repository has
        // none.
        int noChannels = 0;
        int hasTitles = allowsTitles && !repository.titles().isEmpty() ? 1 : 0;
        boolean catalog = canShowCatalog();
        if (!accessStatus.allowsChannels() || repository.channelsEmpty()) {
            noChannels = 1;
        }
        if (!loaded) {
            return 1;
        }
        if (listCount <= 0) {
            return 2;
        }
        // Worked cases with lists present: titles allowed and present and canShowCatalog true
        // gives 3. No titles, with channels and no catalog, gives 4 only when noChannels is set.
        // Channels plus catalog without titles gives 5. Everything else falls back to 3.
        int mode = 3;
        if (hasTitles != 0 && catalog) {
            return 3;
        }
        if (hasChannels && (catalog || noChannels != 0)) {
            if (catalog) {
                return 5;
            }
            mode = 4;
        }
        return mode;
    }

    /**
     * Bold 16 sp header with extra top padding in dp, so it separates sections in the settings
     * column.
     */
    public final TextView sectionHeader(String s) {
        TextView view = makeText(true, s, 16, -4933440);
        view.setPadding(dp(2), dp(10), 0, dp(4));
        return view;
    }

    /**
     * Starts empty and GONE (8), so it takes no space until a caller sets text and shows it.
     */
    public final TextView errorLabel() {
        TextView view = makeText(false, "", 15, -19296);
        view.setPadding(dp(2), dp(4), 0, 0);
        view.setVisibility(8);
        return view;
    }

    /**
     * The submitting flag makes a second press while a check is running do nothing. Old errors are
     * hidden and the four inputs are disabled before the check starts. The texts are read here on
     * the UI thread, and only the plain strings are handed to a SignupTask on a new thread named
     * "cadastro". The result is handled by that task and is not read here.
     */
    public final void submitSignup() {
        if (submitting) {
            return;
        }
        submitting = true;
        hideKeyboard();
        TextView[] views = {nameError, serverError, userError, passwordError};
        for (int i = 0; i < 4; i++) {
            views[i].setVisibility(8);
        }
        setInputEnabled(nameInput, false);
        setInputEnabled(serverInput, false);
        setInputEnabled(userInput, false);
        setInputEnabled(passwordInput, false);
        this.signupStatus.setTextColor(-670614);
        this.signupStatus.setText("Conferindo a lista no servidor\u2026");
        this.signupStatus.setVisibility(0);
        signupButton.setText("Conferindo\u2026");
        String name = nameInput.getText().toString();
        String server = serverInput.getText().toString();
        String user = userInput.getText().toString();
        String password = passwordInput.getText().toString();
        new Thread(new SignupTask(this, name, server, user, password, 0), "cadastro").start();
    }

    public final void hideKeyboard() {
        // "input_method" is the INPUT_METHOD_SERVICE name; the root view's window token is used so
        // the keyboard is hidden whatever field holds focus.
        InputMethodManager systemService = (InputMethodManager) getSystemService("input_method");
        if (systemService != null) {
            systemService.hideSoftInputFromWindow(root.getWindowToken(), 0);
        }
    }

    /**
     * With a pending id, three outcomes are possible. If channels are outside the access status,
     * the id is dropped. If the channel is found, the id is cleared before the adult check, so a
     * link is tried only once either way. If it is not found while channels are loaded, the link
     * is stale and dropped; with no channels yet, the id is kept for a later call.
     */
    public final void openPendingChannel() {
        if (this.pendingChannelId != null) {
            if (!accessStatus.allowsChannels()) {
                this.pendingChannelId = null;
                AppLog.info("link: canal fora do pacote do cliente");
                return;
            }
            Channel channel = repository.findChannel(this.pendingChannelId);
            if (channel != null) {
                String channelId = this.pendingChannelId;
                this.pendingChannelId = null;
                if (channel.adult) {
                    AppLog.info("link: canal da se\u00e7\u00e3o Adultos \u2014 n\u00e3o abre sem a senha");
                    Toast.makeText(this, "Este canal est\u00e1 na se\u00e7\u00e3o Adultos: abra pelo app, com a senha.",
                            1).show();
                    return;
                }
                // Every other screen is closed before the channel opens, so the channel view is
                // the only one on top of the root.
                closeOverlayPanel();
                hideKeyboard();
                if (titlePage != null) {
                    closeTitlePage();
                }
                closeListPage();
                closeGuide();
                closeSearch();
                closePlayer();
                menuColumn.setVisibility(8);
                contentScroll.setVisibility(8);
                View sideFrame = this.sideFrame;
                if (sideFrame != null) {
                    sideFrame.setVisibility(8);
                }
                openedFromLink = true;
                // An open live TV view only switches to the channel and hides the top bar and
                // home; otherwise a new channel view is opened through openChannel.
                if (liveTvView != null) {
                    topBar.setVisibility(8);
                    homeScreen.setVisibility(8);
                    liveTvView.openChannel(channelId);
                } else {
                    openChannel(channelId, true, true);
                }
                AppLog.info("link: canal aberto pela tela inicial");
                return;
            }
            if (!repository.channels.isEmpty()) {
                AppLog.info("link: canal n\u00e3o est\u00e1 mais nas listas");
                this.pendingChannelId = null;
            }
        }
    }

    public final void hideMainViews() {
        // The side frame is built only in some layouts, so it may be null and is checked before
        // hiding.
        closeOverlayPanel();
        menuColumn.setVisibility(8);
        contentScroll.setVisibility(8);
        View sideFrame = this.sideFrame;
        if (sideFrame != null) {
            sideFrame.setVisibility(8);
        }
    }

    /**
     * Runs only once the repository reports it is loaded. A title not found in an empty catalog
     * keeps the id for a later call, while a title missing from a non-empty catalog drops it.
     * Unlike channels, an Adultos title opens from a link once the home screen has been unlocked.
     */
    public final void openPendingTitle() {
        if (pendingTitleId != null && repository.isLoaded()) {
            if (!accessStatus.allowsTitles()) {
                pendingTitleId = null;
                AppLog.info("link: t\u00edtulo fora do pacote do cliente");
                return;
            }
            closeOverlayPanel();
            Title title = repository.findTitle(pendingTitleId);
            if (title == null) {
                if (!repository.titles().isEmpty()) {
                    AppLog.info("link: t\u00edtulo n\u00e3o est\u00e1 mais no cat\u00e1logo");
                    pendingTitleId = null;
                    return;
                }
            } else {
                pendingTitleId = null;
                if (!homeScreen.adultUnlocked && title.categories.contains("Adultos")) {
                    AppLog.info("link: t\u00edtulo da se\u00e7\u00e3o Adultos \u2014 n\u00e3o abre sem a senha");
                    Toast.makeText(this,
                            "Este t\u00edtulo est\u00e1 na se\u00e7\u00e3o Adultos: abra pelo app, com a senha.", 1)
                            .show();
                    return;
                }
                hideKeyboard();
                closeListPage();
                closeLiveTv();
                closeGuide();
                closeSearch();
                closePlayer();
                menuColumn.setVisibility(8);
                contentScroll.setVisibility(8);
                View sideFrame = this.sideFrame;
                if (sideFrame != null) {
                    sideFrame.setVisibility(8);
                }
                topBar.setVisibility(8);
                openedFromLink = true;
                // The home screen is made visible while the top bar and menu stay hidden, so the
                // title page opens over a bare home screen.
                homeScreen.setVisibility(0);
                openTitle(title, false);
                AppLog.info("link: p\u00e1gina aberta pela tela inicial");
            }
        }
    }

    /**
     * Each popped snapshot's page view is also taken off the root, so no saved page stays attached
     * once the stack is empty.
     */
    public final void clearPageStack() {
        while (true) {
            ArrayDeque deque = pageStack;
            if (deque.isEmpty()) {
                return;
            }
            root.removeView(((PageSnapshot) deque.pop()).page);
        }
    }

    /**
     * The size is passed to setTextSize(int), so it is in sp; the colour is a packed ARGB int,
     * which is why callers pass negative numbers.
     */
    public final TextView makeText(boolean bold, String s, int size, int color) {
        TextView view = new TextView(this);
        view.setText(s);
        view.setTextSize(size);
        view.setTextColor(color);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        view.setPadding(0, dp(2), 0, dp(2));
        return view;
    }

    /**
     * The view is released before it is removed, and the field is nulled before computeHomeMode
     * runs. Mode 4 goes back to the channel home and every other mode to the regular home.
     */
    public final void closeLiveTv() {
        LiveTvView tv = liveTvView;
        if (tv == null) {
            return;
        }
        tv.release();
        root.removeView(liveTvView);
        liveTvView = null;
        if (computeHomeMode() == 4) {
            showChannelHome();
            return;
        }
        showHome();
    }

    /**
     * Both note views exist only while the login form is built, so each is checked for null; the
     * text depends on what deviceInfo reports about password storage and whether the device is a
     * TV.
     */
    public final void updateLoginNotes() {
        TextView view = passwordNoteText;
        if (view != null) {
            view.setText("A senha fica guardada cifrada, s\u00f3 " + deviceInfo.passwordStorage() + ".");
        }
        TextView view1 = checkNoteText;
        if (view1 != null) {
            view1.setText((deviceInfo.isTv() ? "A TV" : "O app")
                    .concat(" confere a lista no servidor e j\u00e1 come\u00e7a a carregar os filmes e s\u00e9ries."));
        }
    }

    /**
     * showNext marks the current notice finished. Any earlier scheduled show is removed first, so
     * at most one showNextNotice is pending, and it is posted 1500 ms later only if the queue
     * still holds notices.
     */
    public final void hideNotice(boolean showNext) {
        NoticeView view = noticeView;
        if (view != null) {
            this.root.removeView(view);
            noticeView = null;
        }
        if (showNext) {
            currentNotice = null;
            View root = this.root;
            ActivityTask task = showNextNotice;
            root.removeCallbacks(task);
            if (!noticeQueue.isEmpty()) {
                this.root.postDelayed(task, 1500L);
            }
        }
    }

    /**
     * Relocks every place adult content can appear. Live TV reloads its channels and stops an
     * adult channel after leaving fullscreen. Adult title and list pages close, and an adult
     * selected title is forgotten. Saved snapshots whose page is adult or whose selected title is
     * adult are removed through the iterator, so the stack can be changed while it is walked. Only
     * then, if the home screen was unlocked, it leaves section 4, selects section 0 and rebuilds.
     */
    public final void lockAdultContent() {
        LiveTvView tv = liveTvView;
        if (tv != null && tv.adultUnlocked) {
            tv.adultUnlocked = false;
            tv.reloadChannels();
            Channel channel = tv.channel;
            if (channel != null && channel.adult) {
                if (tv.fullscreen) {
                    tv.setFullscreen(false);
                }
                tv.stopPlayback();
            }
            tv.refresh();
        }
        TitlePage titlePage = this.titlePage;
        if (titlePage != null && titlePage.title.categories.contains("Adultos")) {
            closeTitlePage();
        }
        ListPage page = listPage;
        if (page != null && page.adult) {
            closeListPage();
            this.homeScreen.restoreFocus();
        }
        Title selectedTitle = this.selectedTitle;
        if (selectedTitle != null && selectedTitle.categories.contains("Adultos")) {
            this.selectedTitle = null;
            selectedTitleId = null;
        }
        Iterator iterator = pageStack.iterator();
        while (iterator.hasNext()) {
            PageSnapshot snapshot = (PageSnapshot) iterator.next();
            if (!snapshot.page.adult) {
                Title title = snapshot.selectedTitle;
                if (title == null || !title.categories.contains("Adultos")) {
                    continue;
                }
            }
            root.removeView(snapshot.page);
            iterator.remove();
        }
        HomeScreen homeScreen = this.homeScreen;
        if (!homeScreen.adultUnlocked) {
            return;
        }
        homeScreen.adultUnlocked = false;
        if (homeScreen.section == 4) {
            homeScreen.closeAdultSection();
        }
        homeScreen.selectSection(0);
        homeScreen.rebuild();
    }

    public final void closeGuide() {
        ChannelGuideView guide = guideView;
        if (guide == null) {
            return;
        }
        root.removeView(guide);
        guideView = null;
    }

    /**
     * Returns true without reading a status while the access manager is not ready. Otherwise it
     * stores the current status in accessStatus, so later checks such as allowsTitles use it, and
     * either continues startup with that result or locks content.
     */
    public final boolean checkAccess() {
        if (!accessManager.isReady()) {
            return true;
        }
        if (!(accessStatus = accessManager.currentStatus()).isBlocked()) {
            return continueStartup();
        }
        lockContent();
        return true;
    }

    public final void closePlayer() {
        // The player is released before it is detached, and the field is nulled so a second call
        // is a no-op.
        VideoPlayerView playerView = this.playerView;
        if (playerView == null) {
            return;
        }
        playerView.release();
        root.removeView(this.playerView);
        this.playerView = null;
    }

    /**
     * Views are torn down only if some screen or the home is showing. The repository listener is
     * removed whatever happens, so no data keeps arriving, and the start screen is shown with the
     * block reason logged.
     */
    public final void lockContent() {
        if (homeShown || titlePage != null || listPage != null || liveTvView != null || guideView != null
                || searchScreen != null || playerView != null) {
            dismissDialogs();
            closeOverlayPanel();
            if (titlePage != null) {
                closeTitlePage();
            }
            closeListPage();
            closeLiveTv();
            closeGuide();
            closeSearch();
            closePlayer();
            hideMainViews();
        }
        if (listeningRepository) {
            repository.removeListener(this);
            listeningRepository = false;
        }
        showStartScreen(false, false);
        AppLog.info("entrada: travado pela situa\u00e7\u00e3o (" + UiUtils.describe(accessStatus.reason)
                + "): nada carrega");
    }

    public final void closeListPage() {
        ListPage page = listPage;
        if (page == null) {
            return;
        }
        // The header is refreshed after the field is nulled, so it reflects that no list page is
        // open.
        root.removeView(page);
        listPage = null;
        refreshHeader();
    }

    public final void closeAccountForm() {
        if (accountForm == null) {
            return;
        }
        // The close time is recorded first. All six fields, including code and PIN entries, are
        // emptied before the form is detached, the timeout is cancelled, and the access manager is
        // told the form is closed.
        accountFormClosedAt = SystemClock.uptimeMillis();
        AccountFormView form = accountForm;
        MaskedEditText codeInput = form.codeInput;
        MaskedEditText pinInput = form.pinInput;
        MaskedEditText pinConfirmInput = form.pinConfirmInput;
        EditText[] texts = {codeInput, form.nameInput, form.userInput, form.emailInput, pinInput, pinConfirmInput};
        for (int i = 0; i < 6; i++) {
            texts[i].setText("");
        }
        root.removeView(accountForm);
        accountForm = null;
        accountFormMode = null;
        root.removeCallbacks(accountFormTimeout);
        accessManager.setFormOpen(false);
        hideKeyboard();
    }

    /**
     * Restores the newest saved list page only when neither a list page nor a title page is open.
     * It copies the snapshot's title, items, flag, selection, scroll and focus back into the
     * fields, shows the page and refreshes the header. Returns true only when a page was restored.
     */
    public final boolean restoreListPage() {
        if (listPage == null && titlePage == null) {
            ArrayDeque deque = pageStack;
            if (!deque.isEmpty()) {
                PageSnapshot snapshot = (PageSnapshot) deque.pop();
                ListPage page = listPage = snapshot.page;
                listPageTitle = snapshot.title;
                listPageItems = snapshot.items;
                listPageFlag = snapshot.flag;
                selectedTitle = snapshot.selectedTitle;
                selectedTitleId = snapshot.selectedTitleId;
                listPageScroll = snapshot.scroll;
                listPageFocus = snapshot.focus;
                page.setVisibility(0);
                listPage.onShown();
                refreshHeader();
                return true;
            }
        }
        return false;
    }

    public final void closeSearch() {
        SearchScreen searchScreen = this.searchScreen;
        if (searchScreen == null) {
            return;
        }
        root.removeView(searchScreen);
        this.searchScreen = null;
    }

    /**
     * After releasing and removing the page, focus goes back to the home screen. An open list page
     * is told it is shown again; otherwise the top saved list page, if any, is restored, so the
     * user lands where they came from.
     */
    public final void closeTitlePage() {
        TitlePage titlePage = this.titlePage;
        if (titlePage == null) {
            return;
        }
        titlePage.release();
        root.removeView(this.titlePage);
        this.titlePage = null;
        refreshHeader();
        homeScreen.restoreFocus();
        ListPage page = listPage;
        if (page != null) {
            page.onShown();
            return;
        }
        restoreListPage();
    }

    public final void closeOverlayPanel() {
        OverlayPanel panel = overlayPanel;
        if (panel == null) {
            return;
        }
        root.removeView(panel);
        overlayPanel = null;
    }

    /**
     * The preferred view wins only while it is actually on screen (isShown checks the whole parent
     * chain); otherwise the default focus view, when set, gets focus.
     */
    public final void focusPreferred() {
        View view = preferredFocusView;
        if (view != null && view.isShown()) {
            preferredFocusView.requestFocus();
            return;
        }
        View defaultFocusView = this.defaultFocusView;
        if (defaultFocusView != null) {
            defaultFocusView.requestFocus();
        }
    }

    /**
     * The index must be valid in tabButtons. The selected tab gets a SelectedTabDrawable sized
     * with screen density, a 12 dp radius and its current focus state, so it must be redrawn when
     * focus changes. Other tabs get a plain box whose corner is 24 px, since roundedBox doubles
     * 12. The label is updated after the background.
     */
    public final void updateTabButton(int i) {
        View view = (Button) tabButtons.get(i);
        Drawable drawable;
        if (i == selectedTab) {
            float radius = dp(12);
            boolean focused = view.isFocused();
            drawable = new SelectedTabDrawable(getResources().getDisplayMetrics().density, radius, focused);
        } else {
            drawable = roundedBox(-14736599, 0, 0, 12);
        }
        view.setBackground(drawable);
        updateTabLabel(i);
    }
}
