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
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;
import androidx.media3.exoplayer.ExoPlayer;
import unnamed.ApiSession;
import unnamed.ChannelSearchView;
import unnamed.PlaylistStore;
import unnamed.ProfileData;
import unnamed.QueuedJob;
import unnamed.ResultHandler2;
import unnamed.ListCallbackRunnable;
import unnamed.AccessState;
import unnamed.AccessibleFrameLayout;
import unnamed.ActivationView;
import unnamed.ActivityActionTask;
import unnamed.ActivityClickListener;
import unnamed.ActivityListener;
import unnamed.ActivityRef;
import unnamed.ActivityWatcher;
import unnamed.AppUtil;
import unnamed.AppUtils;
import unnamed.AuthStatus;
import unnamed.LogoHelper;
import unnamed.CallbackRunnable3;
import unnamed.CallbackRunnable;
import unnamed.CancelListener;
import unnamed.CatalogListener;
import unnamed.CatalogManager;
import unnamed.CategoryFilter;
import unnamed.ChannelDialogClickListener;
import unnamed.ChannelEntry2;
import unnamed.ChannelGuideView;
import unnamed.ClickHandler;
import unnamed.ColorPalettes;
import unnamed.ContentListHelper;
import unnamed.ContinueWatchingRow;
import unnamed.DeepLinks;
import unnamed.DetailPageView;
import unnamed.DeviceKeyStore;
import unnamed.DeviceManager;
import unnamed.DiscoverView;
import unnamed.EditorActionHandler;
import unnamed.SeasonPickerView;
import unnamed.Fader;
import unnamed.FilterState;
import unnamed.FlowLayout;
import unnamed.FocusBackgroundListener;
import unnamed.FocusFieldTask;
import unnamed.FocusForwarder;
import unnamed.FocusRow;
import unnamed.FocusStyleListener;
import unnamed.FrameRateProbe;
import unnamed.HomeActivityTask;
import unnamed.HomeResultCallback;
import unnamed.HomeStateHandler;
import unnamed.HomeView;
import unnamed.HostCache;
import unnamed.InicioActionHandler;
import unnamed.InicioClickListener;
import unnamed.InicioFocusListener;
import unnamed.InicioTask;
import unnamed.InstallSourcesClickListener;
import unnamed.ItemClickListener2;
import unnamed.ListEntry;
import unnamed.LiveSources;
import unnamed.LiveTvView;
import unnamed.MainMenuView;
import unnamed.MatchesView;
import unnamed.MediaUtils2;
import unnamed.MergeResult;
import unnamed.MessageBanner;
import unnamed.NavigationState;
import unnamed.Notice;
import unnamed.NoticeView;
import unnamed.OptionsDialogView;
import unnamed.PageSnapshot;
import unnamed.PendingItem;
import unnamed.PeriodicListRefresher;
import unnamed.PinPadView;
import unnamed.PlaybackSessionTracker;
import unnamed.PlayerCallback;
import unnamed.PlaylistUtils2;
import unnamed.PlaylistUtils;
import unnamed.ProgressBarView;
import unnamed.ProgressStore;
import unnamed.RefreshDialogListener;
import unnamed.SectionHolder;
import unnamed.RunnableClickListener;
import unnamed.ScreenLayout;
import unnamed.ScreenMeasureListener;
import unnamed.SearchPanelView;
import unnamed.SelectedTabDrawable;
import unnamed.LoaderTask;
import unnamed.Spacers;
import unnamed.SplashScreen;
import unnamed.SplashTask;
import unnamed.Strings;
import unnamed.SyncTask;
import unnamed.WorkTask;
import unnamed.TaskWrapper;
import unnamed.TestLists;
import unnamed.TextAutoSizer;
import unnamed.TextClearWatcher;
import unnamed.TimedLog;
import unnamed.TvDisplayUtils;
import unnamed.TwoPartLayout;
import unnamed.UiTask;
import unnamed.UiUpdateTask;
import unnamed.UpdateInfo;
import unnamed.UpdateManager;
import unnamed.UpdateVerifier;
import unnamed.PlaylistSourcePair;

public class InicioActivity extends Activity implements CatalogListener {
    public static final String[] SETTINGS_SECTIONS = {"Este aparelho", "Minhas listas", "Reprodu\u00e7\u00e3o",
            "Controle dos pais", "Dados e hist\u00f3rico"};
    /**
     * Used by formatCount so counts are grouped the Brazilian way, with a period as the thousands
     * separator.
     */
    public static final Locale LOCALE_PT_BR = new Locale("pt", "BR");
    /**
     * This and the next list-page fields are overwritten from a PageSnapshot by restoreListPage,
     * so they describe whichever list page is current.
     */
    public int listPageScroll;
    public View preferredFocusView;
    public boolean openedFromLink;
    public TextView settingsTitle;
    public boolean homeBuilt;
    public PlaybackSessionTracker sessionState;
    public String listPageTitle;
    public List listPageItems;
    public TextView footerText;
    public ScreenLayout deviceInfo;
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
    public ApiSession loginState;
    public DeviceManager accessManager;
    public NoticeView noticeView;
    public AccessState accessStatus;
    public Object pendingResult;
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
    public ChannelSearchView searchScreen;
    public boolean adultPromptShown;
    public CatalogManager repository;
    public PlaylistStore listEditor;
    public boolean exiting;
    public AccessibleFrameLayout root;
    public boolean editingList;
    public long lastLinkTime;
    public LiveTvView playerView;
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
    public Fader serverInput;
    public long lastUpdateCheck;
    public FrameLayout sideFrame;
    public Fader userInput;
    public long lastListLoad;
    public View defaultFocusView;
    public Fader passwordInput;
    public ExoPlayer previewPlayer;
    public boolean adultSectionShown;
    public Fader nameInput;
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
    /**
     * -1 stands for no selection.
     */
    public int selectedIndex = -1;
    public boolean menuOpen;
    public LinearLayout searchResults;
    public boolean initialized;
    public FilterState selectedTitle;
    public Button searchButton;
    public String selectedTitleId;
    public LinearLayout settingsColumn;
    public final Handler handler = new Handler();
    /**
     * Holds the reason, items and showAll flag from the last showList call, next to the two fields
     * below.
     */
    public String lastMessage = "";
    public final HashMap posterCache = new HashMap<>();
    public final HashMap logoCache = new HashMap<>();
    public final ActivityListener tabFocusListener = new ActivityListener(this);
    public final ActivityListener rowFocusListener = new ActivityListener(this);
    public final ActivityListener itemFocusListener = new ActivityListener(this);
    public final ActivityListener menuFocusListener = new ActivityListener(this);
    public final ActivityListener listFocusListener = new ActivityListener(this);
    public final ActivityListener buttonFocusListener = new ActivityListener(this);
    public final ActivityActionTask refreshTask = new ActivityActionTask(this, 4);
    public final ActivityActionTask keyAction = new ActivityActionTask(this, 2);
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
    public final ActivityActionTask clockTask = new ActivityActionTask(this, 5);
    public final ActivityActionTask previewTask = new ActivityActionTask(this, 7);
    /**
     * Notices waiting to be shown; hideNotice posts showNextNotice 1.5 s after a notice goes away
     * while this is non-empty.
     */
    public final ArrayDeque noticeQueue = new ArrayDeque<>();
    public final ActivityActionTask showNextNotice = new ActivityActionTask(this, 8);
    public final ActivityActionTask hideNoticeTask = new ActivityActionTask(this, 9);
    public final ActivityActionTask clickAction = new ActivityActionTask(this, 0);
    public final ActivityActionTask longClickAction = new ActivityActionTask(this, 1);
    public final ActivityActionTask loadTask = new ActivityActionTask(this, 10);
    /**
     * Posted on the root view and cancelled there by closeAccountForm, so closing the form stops
     * any pending timeout.
     */
    public final ActivityActionTask accountFormTimeout = new ActivityActionTask(this, 11);
    public final ActivityWatcher textWatcher = new ActivityWatcher(this);
    public final ActivityListener settingsFocusListener = new ActivityListener(this);
    /**
     * Buttons of the tab bar, indexed by tab number; updateTabButton reads the button at the given
     * index.
     */
    public final ArrayList tabButtons = new ArrayList<>();
    public String searchQuery = "";
    public final ActivityActionTask settingsTask = new ActivityActionTask(this, 12);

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
        GradientDrawable drawable = Strings.createColorDrawable(color);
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
     * main thread right away with code 0. Otherwise a QueuedJob runs on the repository
     * executor against the active list id, and the result goes to the same callback.
     */
    public static void findInLists(InicioActivity activity, ProfileData externalTitle, FilterState title) {
        activity.showStatus("Procurando " + externalTitle.title + " nas suas listas\u2026");
        CatalogManager repository = activity.repository;
        ResultHandler2 callback = new ResultHandler2(activity, 0, title, externalTitle);
        repository.prepare();
        if (externalTitle.count <= 0) {
            repository.mainHandler.post(new ListCallbackRunnable(callback, 0));
            return;
        }
        String listId = repository.activeListId;
        repository.executor.execute(new QueuedJob(repository, externalTitle, listId, callback, title));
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
        int listCount = repository.getLists().size();
        boolean hasChannels = repository.hasChannels();
        boolean allowsTitles = accessState.isNotLivePlan();
        // Becomes 1 when channels are not allowed for this access status or the repository has
        // none.
        int noChannels = 0;
        int hasTitles = allowsTitles && !repository.allTitles().isEmpty() ? 1 : 0;
        boolean catalog = canShowCatalog();
        if (!accessState.isNotSeriesPlan() || repository.channelsEmpty()) {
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
        view.setPadding(dpToPx(2), dpToPx(10), 0, dpToPx(4));
        return view;
    }

    /**
     * Starts empty and GONE (8), so it takes no space until a caller sets text and shows it.
     */
    public final TextView errorLabel() {
        TextView view = makeText(false, "", 15, -19296);
        view.setPadding(dpToPx(2), dpToPx(4), 0, 0);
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
        new Thread(new LoaderTask(this, name, server, user, password, 0), "cadastro").start();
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
            if (!accessState.isNotSeriesPlan()) {
                this.pendingChannelId = null;
                AppUtil.logInfo("link: canal fora do pacote do cliente");
                return;
            }
            CategoryFilter channel = repository.findChannel(this.pendingChannelId);
            if (channel != null) {
                String channelId = this.pendingChannelId;
                this.pendingChannelId = null;
                if (channel.isSelected) {
                    AppUtil.logInfo("link: canal da se\u00e7\u00e3o Adultos \u2014 n\u00e3o abre sem a senha");
                    Toast.makeText(this, "Este canal est\u00e1 na se\u00e7\u00e3o Adultos: abra pelo app, com a senha.",
                            1).show();
                    return;
                }
                // Every other screen is closed before the channel opens, so the channel view is
                // the only one on top of the root.
                closeOverlayPanel();
                hideKeyboard();
                if (activeRequest != null) {
                    closeTitlePage();
                }
                closeListPage();
                closeGuide();
                closeSearch();
                closePlayer();
                hideMainViews();
                openedFromLink = true;
                // An open live TV view only switches to the channel and hides the top bar and
                // home; otherwise a new channel view is opened through openChannel.
                if (catalogView != null) {
                    homeView.setVisibility(8);
                    catalogView.openChannel(channelId);
                } else {
                    showSearch(channelId, true, true);
                }
                AppUtil.logInfo("link: canal aberto pela tela inicial");
                return;
            }
            if (!repository.aoVivoList.isEmpty()) {
                AppUtil.logInfo("link: canal n\u00e3o est\u00e1 mais nas listas");
                this.pendingChannelId = null;
            }
        }
    }

    public final void hideMainViews() {
        // The hub (with its top bar) and the lists, add-list and settings screens; the last two
        // exist only once buildOtherScreens has run, so each is checked before hiding.
        closeOverlayPanel();
        contentPanel.setVisibility(8);
        View[] screens = {header, scrollView, overlayFrame};
        for (View screen : screens) {
            if (screen != null) {
                screen.setVisibility(8);
            }
        }
    }

    /**
     * Runs only once the repository reports it is loaded. A title not found in an empty catalog
     * keeps the id for a later call, while a title missing from a non-empty catalog drops it.
     * Unlike channels, an Adultos title opens from a link once the home screen has been unlocked.
     */
    public final void openPendingTitle() {
        if (pendingTitleId != null && repository.isLoaded()) {
            if (!accessState.isNotLivePlan()) {
                pendingTitleId = null;
                AppUtil.logInfo("link: t\u00edtulo fora do pacote do cliente");
                return;
            }
            closeOverlayPanel();
            FilterState title = repository.findTitle(pendingTitleId);
            if (title == null) {
                if (!repository.allTitles().isEmpty()) {
                    AppUtil.logInfo("link: t\u00edtulo n\u00e3o est\u00e1 mais no cat\u00e1logo");
                    pendingTitleId = null;
                    return;
                }
            } else {
                pendingTitleId = null;
                if (!homeView.adultsUnlocked && title.adult) {
                    AppUtil.logInfo("link: t\u00edtulo da se\u00e7\u00e3o Adultos \u2014 n\u00e3o abre sem a senha");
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
                hideMainViews();
                openedFromLink = true;
                // The home screen is made visible while the top bar and menu stay hidden, so the
                // title page opens over a bare home screen.
                homeView.setVisibility(0);
                showPage(title, false);
                AppUtil.logInfo("link: p\u00e1gina aberta pela tela inicial");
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
        view.setPadding(0, dpToPx(2), 0, dpToPx(2));
        return view;
    }

    /**
     * The view is released before it is removed, and the field is nulled before computeHomeMode
     * runs. Mode 4 goes back to the channel home and every other mode to the regular home.
     */
    public final void closeLiveTv() {
        LiveTvView tv = catalogView;
        if (tv == null) {
            return;
        }
        tv.release();
        root.removeView(catalogView);
        catalogView = null;
        if (computeHomeMode() == 4) {
            showChannelHome();
            return;
        }
        showUpdatePanel();
    }

    /**
     * Both note views exist only while the login form is built, so each is checked for null; the
     * text depends on what deviceInfo reports about password storage and whether the device is a
     * TV.
     */
    public final void updateLoginNotes() {
        TextView view = passwordNoteText;
        if (view != null) {
            view.setText("A senha fica guardada cifrada, s\u00f3 " + deviceInfo.deviceDescription() + ".");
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
            ActivityActionTask task = showNextNotice;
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
        LiveTvView tv = catalogView;
        if (tv != null && tv.adultUnlocked) {
            tv.adultUnlocked = false;
            tv.reloadChannels();
            CategoryFilter channel = tv.currentChannel;
            if (channel != null && channel.isSelected) {
                if (tv.fullscreen) {
                    tv.setFullscreen(false);
                }
                tv.stopPlayback();
            }
            tv.refresh();
        }
        DetailPageView activeRequest = this.activeRequest;
        if (activeRequest != null && activeRequest.item.adult) {
            closeTitlePage();
        }
        SearchPanelView page = dialogHelper;
        if (page != null && page.adultSection) {
            closeListPage();
            this.homeView.updateHeader();
        }
        FilterState selectedTitle = this.selectedTitle;
        if (selectedTitle != null && selectedTitle.adult) {
            this.selectedTitle = null;
            selectedTitleId = null;
        }
        Iterator iterator = pageStack.iterator();
        while (iterator.hasNext()) {
            PageSnapshot snapshot = (PageSnapshot) iterator.next();
            if (!snapshot.page.adultSection) {
                FilterState title = snapshot.selectedTitle;
                if (title == null || !title.adult) {
                    continue;
                }
            }
            root.removeView(snapshot.page);
            iterator.remove();
        }
        HomeView homeView = this.homeView;
        if (!homeView.adultsUnlocked) {
            return;
        }
        homeView.adultsUnlocked = false;
        if (homeView.tab == 4) {
            homeView.runSearch();
        }
        homeView.setTab(0);
        homeView.reloadRows(false);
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
     * Returns true without reading a status while the access manager is not ready, and runs
     * again 300 ms later (accessCheckTask). Otherwise it stores the current status in accessState,
     * so later checks such as isNotLivePlan use it, and either continues startup with that result
     * or locks content.
     */
    public final boolean checkAccess() {
        if (!accessManager.isReady()) {
            // The stored state is still being read: look again shortly, while the splash waits.
            container.removeCallbacks(accessCheckTask);
            container.postDelayed(accessCheckTask, 300L);
            return true;
        }
        if (!(accessState = accessManager.current()).isInactive()) {
            return continueStartup();
        }
        lockContent();
        return true;
    }

    public final void closePlayer() {
        // The player is released before it is detached, and the field is nulled so a second call
        // is a no-op.
        LiveTvView playerView = this.playerView;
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
        if (homeShown || activeRequest != null || dialogHelper != null || catalogView != null || guideView != null
                || searchScreen != null || playerView != null) {
            dismissDialogs();
            closeOverlayPanel();
            if (activeRequest != null) {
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
        showInputWindow(false, false);
        AppUtil.logInfo("entrada: travado pela situa\u00e7\u00e3o (" + Strings.accessStatusName(accessState.status)
                + "): nada carrega");
    }

    public final void closeListPage() {
        SearchPanelView page = dialogHelper;
        if (page == null) {
            return;
        }
        // The header is refreshed after the field is nulled, so it reflects that no list page is
        // open.
        root.removeView(page);
        dialogHelper = null;
        refreshViewState();
    }

    public final void closeAccountForm() {
        if (activeOverlay == null) {
            return;
        }
        // The close time is recorded first. All six fields of the entry window (the activation
        // view), including the partner code and password, are emptied before the window is
        // detached, the pending check is cancelled, and the access manager is told the form is
        // closed.
        accountFormClosedAt = SystemClock.uptimeMillis();
        ActivationView form = activeOverlay;
        EditText[] texts = {form.dnsField, form.userField, form.passwordField, form.partnerCodeField,
                form.partnerUserField, form.partnerPasswordField};
        for (int i = 0; i < 6; i++) {
            texts[i].setText("");
        }
        form.hideKeyboard();
        root.removeView(form);
        activeOverlay = null;
        accountFormMode = null;
        root.removeCallbacks(closePinAction);
        accessManager.setFormOpen(false);
        hideKeyboard();
        // A start that was locked at the access gate (no catalogue loading, splash still under
        // the window) goes on now: checkAccess continues it, or locks again while access is
        // still blocked.
        if (!listeningRepository && splash != null && !isDestroyed()) {
            checkAccess();
        }
    }

    /**
     * Restores the newest saved list page only when neither a list page nor a title page is open.
     * It copies the snapshot's title, items, flag, selection, scroll and focus back into the
     * fields, shows the page and refreshes the header. Returns true only when a page was restored.
     */
    public final boolean restoreListPage() {
        if (dialogHelper == null && activeRequest == null) {
            ArrayDeque deque = pageStack;
            if (!deque.isEmpty()) {
                PageSnapshot snapshot = (PageSnapshot) deque.pop();
                SearchPanelView page = dialogHelper = snapshot.page;
                listPageTitle = lastMessage = snapshot.title;
                listPageItems = items = snapshot.items;
                listPageFlag = listShowAll = snapshot.flag;
                selectedTitle = snapshot.selectedTitle;
                selectedTitleId = snapshot.selectedTitleId;
                listPageScroll = snapshot.scroll;
                listPageFocus = snapshot.focus;
                page.setVisibility(0);
                dialogHelper.updateViews();
                refreshViewState();
                return true;
            }
        }
        return false;
    }

    public final void closeSearch() {
        ChannelSearchView searchScreen = this.searchScreen;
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
        DetailPageView activeRequest = this.activeRequest;
        if (activeRequest == null) {
            return;
        }
        activeRequest.release();
        root.removeView(this.activeRequest);
        this.activeRequest = null;
        refreshViewState();
        homeView.updateHeader();
        SearchPanelView page = dialogHelper;
        if (page != null) {
            page.updateViews();
            return;
        }
        restoreListPage();
    }

    public final void closeOverlayPanel() {
        OptionsDialogView panel = overlayView;
        if (panel == null) {
            return;
        }
        root.removeView(panel);
        overlayView = null;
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
            float radius = dpToPx(12);
            boolean focused = view.isFocused();
            drawable = new SelectedTabDrawable(getResources().getDisplayMetrics().density, radius, focused);
        } else {
            drawable = roundedBox(-14736599, 0, 0, 12);
        }
        view.setBackground(drawable);
        updateTabLabel(i);
    }

    /**
     * Set by InicioActionHandler.openPlayer while the player opens over this screen (it guards
     * against a second tap and stops warm-ups and probes); onResume clears it on the way back.
     */
    public boolean dismissed;
    /**
     * The three jobs HomeActivityTask runs while the screen is resumed: due reminders every 20 s
     * (mode 0), the automatic refresh check (mode 1) and the frame-rate probe (any other mode).
     */
    public final HomeActivityTask reminderTask = new HomeActivityTask(this, 0);
    public final HomeActivityTask autoRefreshTask = new HomeActivityTask(this, 1);
    public final HomeActivityTask probeTask = new HomeActivityTask(this, 2);

    /**
     * The start: the catalogue and device managers, the screen metrics, the root frame with the
     * hub (which also reports the load states the splash waits for), the catalogue home and the
     * lists screen, and the splash on top. checkAccess then continues the start or locks content,
     * and the launching intent is read as a deep link. The other screens follow the first frame.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startupLog = cacheTracker;
        repository = catalog = repo = CatalogManager.getInstance(this);
        accessManager = maintainer = navigator = deviceManager = device = DeviceManager.getInstance(this);
        account = screen = deviceInfo = TvDisplayUtils.computeScreenLayout(this);
        accessState = accessManager.current();
        // The access manager tells this screen when the access state changes (notifyStatus).
        accessManager.statusObservers.add(choreoListener);
        root = container = new AccessibleFrameLayout(this);
        container.setBackgroundColor(-15855597);
        progress = contentPanel = new MainMenuView(this, repository, backHandler);
        container.addView(contentPanel, new FrameLayout.LayoutParams(-1, -1));
        homeView = new HomeView(this, repository, bannerClicker, null);
        homeView.setVisibility(8);
        container.addView(homeView, new FrameLayout.LayoutParams(-1, -1));
        // The lists screen ("Minhas listas") is the screen buildOtherScreens expects to find built;
        // showListsSection shows it as header and buildListsScreen fills its two parts.
        (listsHeader = new LinearLayout(this)).setOrientation(1);
        (listsContainer = new LinearLayout(this)).setOrientation(1);
        LinearLayout lists = new LinearLayout(this);
        lists.setOrientation(1);
        int side = dpToPx(account.isTv() ? 48 : 20);
        lists.setPadding(side, 0, side, dpToPx(24));
        lists.addView(listsHeader, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(-1, -2);
        listParams.topMargin = dpToPx(16);
        lists.addView(listsContainer, listParams);
        // The screen scrolls, as the add-list form beside it does (addListScroll): focus moving
        // along the cards brings each one into view.
        ScrollView listsScroll = new ScrollView(this);
        listsScroll.addView(lists);
        LinearLayout listsFrame = new LinearLayout(this);
        listsFrame.addView(listsScroll, new LinearLayout.LayoutParams(-1, -1));
        listsFrame.setVisibility(8);
        listsScreen = header = detailScreen = listsFrame;
        splash = new SplashScreen(this);
        container.addView(splash, new FrameLayout.LayoutParams(-1, -1));
        splashShownAt = SystemClock.uptimeMillis();
        setContentView(container);
        container.getViewTreeObserver().addOnPreDrawListener(new ScreenMeasureListener(this));
        traceMark("telas");
        // The first situation after this start's check opens the entry window when one is due
        // (HomeStateHandler reads and clears it).
        busy2 = true;
        checkAccess();
        handleIntent(getIntent());
    }

    /**
     * Access allows the app: the catalogue's listeners get this screen, loading starts and the
     * splash polls until the catalogue and channel steps are done.
     */
    public final boolean continueStartup() {
        listeningRepository = true;
        startCatalogLoad();
        checkSplash();
        return true;
    }

    /**
     * After the first frame (UiTask 10) the screens not needed at the opening are built. The add
     * list form and the settings frame are then handed to the fields the other screens show and
     * fill them through (scrollView, overlayFrame, the settings grid and the form's fields).
     */
    public final void onFirstFrame() {
        buildOtherScreens();
        scrollView = addListScroll;
        overlayFrame = settingsScreen;
        emailField = addressField;
        buttonTwo = showPasswordButton;
        addButton = backButton;
        gridLayout = settingsContent;
        countText2 = settingsTitle;
        noticeText = settingsSubtitle;
        // The undo bar at the foot of the settings is the message box showMessage writes to.
        headerText = undoText;
        actionBox = undoBar;
        actionButton = undoButton;
        // The add-list form under the names submitSignup and its result (UiUpdateTask2) use.
        nameInput = nameField;
        serverInput = addressField;
        userInput = userField;
        passwordInput = passwordField;
        serverError = countText = addressError;
        hintText = userError;
        titleText2 = nameError;
        signupStatus = countText3 = formError;
        signupButton = saveButton;
        if (buttons.isEmpty()) {
            buttons.addAll(menuButtons);
        }
        if (!buttons.isEmpty()) {
            showSettingsSection(focusIndex);
        }
        // Every screen is handed over: a refresh asked for before (a resume, a catalogue change) runs now.
        built = true;
        if (pendingLoad) {
            pendingLoad = false;
            refreshOnResume();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        paused = false;
        resumed = true;
        inForeground = true;
        dismissed = false;
        autoRefreshEnabled = true;
        resumedAt = SystemClock.elapsedRealtime();
        // A start that waited for the access manager in onCreate passes the gate now. Otherwise a
        // status that changed while the screen was away goes through HomeStateHandler, and a
        // change to expired tears the open screens down instead of refreshing them.
        if (accessManager.isReady() && !listeningRepository && splash != null) {
            checkAccess();
        } else if (accessManager.isReady()) {
            AccessState now = accessManager.current();
            if (accessState == null) {
                accessState = now;
            } else if (now != accessState) {
                choreoListener.handleState(now);
            }
            if (checkAccessChange()) {
                return;
            }
        }
        // Back on screen, what floated over it goes; a catalogue change (refreshHome) leaves it.
        if (built) clearPendingViews();
        // A resume that brings a link keeps the link's screen; the saved start screen waits for the next one.
        startScreenDue = !openedFromLink && !searchOpen;
        openedFromLink = searchOpen = false;
        refreshOnResume();
        container.removeCallbacks(reminderTask);
        container.post(reminderTask);
        container.removeCallbacks(autoRefreshTask);
        container.postDelayed(autoRefreshTask, 20000L);
        container.removeCallbacks(probeTask);
        container.postDelayed(probeTask, 6000L);
        syncSubscription();
    }

    @Override
    public final void onPause() {
        super.onPause();
        paused = true;
        resumed = false;
        inForeground = false;
        autoRefreshEnabled = false;
        pausedAt = SystemClock.elapsedRealtime();
        stopFrameProbe();
        container.removeCallbacks(reminderTask);
        container.removeCallbacks(autoRefreshTask);
        container.removeCallbacks(probeTask);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final void onDestroy() {
        container.removeCallbacks(splashCheckTask);
        container.removeCallbacks(reminderTask);
        container.removeCallbacks(autoRefreshTask);
        container.removeCallbacks(probeTask);
        handler.removeCallbacksAndMessages(null);
        container.removeCallbacks(accessCheckTask);
        accessManager.statusObservers.remove(choreoListener);
        if (listeningRepository) {
            repository.removeListener(this);
            listeningRepository = false;
        }
        // The live screen's player goes with the activity, as closeLiveTv releases it before it leaves.
        if (catalogView != null) catalogView.release();
        super.onDestroy();
    }

    /** Takes the continue-watching row off the container. */
    public final void removeBannerView() {
        ContinueWatchingRow row = bannerView;
        if (row == null) {
            return;
        }
        container.removeView(row);
        bannerView = null;
    }

    /** Takes the matches screen (kept in dialogs) off the container. */
    public final void removeOverlayPanel() {
        MatchesView view = dialogs;
        if (view == null) {
            return;
        }
        container.removeView(view);
        dialogs = null;
    }

    /** Releases the discover screen (extraView) and takes it off the container. */
    public final void removeFiltersView() {
        DiscoverView view = extraView;
        if (view == null) {
            return;
        }
        view.releaseResources();
        container.removeView(view);
        extraView = null;
    }

    /** Takes the list panel that showList opened (dialogHelper) off the container. */
    public final void removeTitleView() {
        SearchPanelView panel = dialogHelper;
        if (panel == null) {
            return;
        }
        container.removeView(panel);
        dialogHelper = null;
    }

    /** Releases the open detail page (activeRequest) and takes it off the container. */
    public final void removeSeriesView() {
        DetailPageView page = activeRequest;
        if (page == null) {
            return;
        }
        page.release();
        container.removeView(page);
        activeRequest = null;
    }

    /** Releases the live TV screen (catalogView) and takes it off the container. */
    public final void removeDetailView() {
        LiveTvView view = catalogView;
        if (view == null) {
            return;
        }
        view.release();
        container.removeView(view);
        catalogView = null;
    }

    /**
     * Closes the two-option reminder prompt. showNext marks the reminder finished: the banner
     * item is cleared and, while reminders are still queued, the next one is shown 1.5 s later.
     */
    public final void dismissOverlay(boolean showNext) {
        OptionsDialogView view = overlayView;
        if (view != null) {
            container.removeView(view);
            overlayView = null;
        }
        if (showNext) {
            bannerState = null;
            container.removeCallbacks(showNextNotice);
            if (!actionStack.isEmpty()) {
                container.postDelayed(showNextNotice, 1500L);
            }
        }
    }

    /** Closes whatever floats over the screens: the reminder prompt, the PIN pad and dialogs. */
    public final void dismissOverlays() {
        dismissOverlay(false);
        PinPadView pad = focusedPopup;
        if (pad != null) {
            container.removeView(pad);
            focusedPopup = null;
        }
        dismissDialogs();
    }

    public final void dismissDialogs() {
        AlertDialog[] dialogs = {dialog, confirmDialog};
        for (AlertDialog shown : dialogs) {
            if (shown != null && shown.isShowing()) {
                shown.dismiss();
            }
        }
        dialog = null;
        confirmDialog = null;
    }

    /*
     * Builds and switches the full-screen views of the app inside one AccessibleFrameLayout, which holds the
     * catalog, home, detail, add-list and settings screens at child indexes 0 to 4, beneath any dialog
     * or overlay layer. buildOtherScreens creates every screen except the first one in a single pass,
     * hides each with visibility 8 (GONE), and then runs a load that was requested before the screens
     * existed. firstOverlayIndex finds where a new screen can go without covering the top layers.
     * openPlaylist and onPlaylistSaved move between screens. buildSettingsSection produces the rows
     * for each settings section, and hadPlaylist reads a saved flag.
     */

    public LiveTvView sourceScreen;
    /**
     * Section of the settings screen that is currently chosen; the sections are numbered 0 to 4,
     * as in buildSettingsSection.
     */
    public int currentSection;
    public boolean hasPlaylist;
    public TextView undoText;
    public ActivationView dialogLayer;
    public String pendingListId;
    public List cachedItems;
    public ScreenLayout screen;
    public LinearLayout addListRoot;
    public LinearLayout stepsColumn;
    public LinearLayout addListHeader;
    public LinearLayout addListForm;
    public TextView passwordNote;
    public TextView addListFooter;
    public MediaUtils2 appState;
    public DeviceManager device;
    public AccessState license;
    public ExecutorService taskQueue;
    public long screensBuiltAt;
    public boolean started;
    public boolean resumedOnce;
    public boolean closing;
    /**
     * Set on the first successful run of buildOtherScreens, and never reset anywhere in this
     * class.
     */
    public boolean screensBuilt;
    /**
     * Marks a load that was asked for before the screens were built; buildOtherScreens clears it
     * and runs the load at its end.
     */
    public boolean pendingLoad;
    public boolean adultsUnlocked;
    public boolean catalogReady;
    /**
     * The info prompt only takes keys while infoText is the last child of this container.
     */
    public AccessibleFrameLayout container;
    /**
     * When non-null and no search panel or detail page is open, this view gets keys through
     * onKeyCommand before the platform dispatch.
     */
    public LiveTvView catalogView;
    public ScrollView addListScroll;
    public long[] times;
    public LinearLayout detailScreen;
    public LinearLayout listLayout;
    public Fader addressField;
    public FrameLayout settingsScreen;
    public Fader userField;
    public long lastBackAt;
    public View focusView;
    public Fader passwordField;
    public Fader nameField;
    public long lastCheckedAt;
    public boolean inRegistration;
    public TextView addressError;
    public boolean promptShown;
    public LinearLayout settingsContent;
    public TextView settingsSubtitle;
    public TextView formError;
    public TextView liveFormatValue;
    public Button saveButton;
    public boolean trialChecked;
    public TextView lightModeValue;
    public Button showPasswordButton;
    public TextView scoreValue;
    public Button backButton;
    public LinearLayout settingsList;
    public boolean backHandled;
    public Button undoButton;
    /**
     * Together with contentPanel, this is the lowest layer. It is asked only while VISIBLE and
     * only when scrollView, header and overlayFrame are all hidden.
     */
    public HomeView homeView;
    public LinearLayout undoBar;
    /**
     * Each screen gets its own InicioActionHandler instance: catalogCallback goes to the LiveTvView and
     * homeCallback goes to the HomeView.
     */
    public final InicioActionHandler catalogCallback = new InicioActionHandler(this);
    public final InicioActionHandler homeCallback = new InicioActionHandler(this);
    public final InicioActionHandler sourceCallback = new InicioActionHandler(this);
    public final InicioActionHandler dialogCallback = new InicioActionHandler(this);
    /**
     * -1 is the starting value, before any slot has been chosen.
     */
    public int pendingSlot = -1;
    /**
     * Holds the five left-hand menu buttons of the landscape settings screen, in section order; it
     * stays empty in portrait.
     */
    public final ArrayList menuButtons = new ArrayList<>();
    /**
     * Stays blank when the package version cannot be read in buildOtherScreens.
     */
    public String appVersion = "";

    /** Monta as telas que não aparecem na abertura: catálogo, casa, cadastro
     *  de lista e ajustes. Roda uma vez só. */
    public final void buildOtherScreens()
    {
        // Does nothing when the screens are already built or the container does not exist yet; in
        // the second case the flag stays false, so a later call can still build them.
        if (!screensBuilt && container != null)
        {
            // The flag is set before any building, so a nested call made during the build,
            // including one from runPendingLoad, returns at once.
            screensBuilt = true;
            screensBuiltAt = SystemClock.elapsedRealtime();
            // Uptime at the start, used only to log how many milliseconds the build took.
            long startUptime = SystemClock.uptimeMillis();
            // The hub (index 0) and the catalogue home (index 1) come from onCreate. The live TV
            // view is not built here: showSearch creates it when live TV opens, since a non-null
            // catalogView is read everywhere as "live TV is open". Inserting at fixed low indexes
            // pushes existing children such as an overlay or dialog to higher indexes, and a
            // FrameLayout draws higher indexes on top, so those layers stay visible above these
            // screens.
            if (homeView == null)
            {
                (homeView = new HomeView(this, repository, homeCallback, null)).setVisibility(8);
                container.addView(homeView, 1, new FrameLayout.LayoutParams(-1, -1));
            }
            // Tela de cadastro de lista
            LinearLayout root = new LinearLayout(this);
            addListRoot = root;
            LinearLayout steps = new LinearLayout(this);
            steps.setOrientation(1);
            stepsColumn = steps;
            LinearLayout header = new LinearLayout(this);
            header.setOrientation(1);
            addListHeader = header;
            header.addView(LogoHelper.createLogoView(this, dpToPx(40)));
            // Title size is 32 on TV and 26 on other screens; makeText gets the text first,
            // then the size, then the color.
            header.addView(makeText(true, "Adicionar lista", screen.isTv() ? 32 : 26, -1117450));
            TextView intro = makeText(false,
                    "Digite os 3 dados que quem vendeu a lista mandou para voc\u00ea \u2014 ou cole o link M3U no campo do endere\u00e7o. O nome \u00e9 opcional.",
                    17, -4933440);
            // Extra bottom padding of 18dp separates the intro from the numbered steps.
            intro.setPadding(0, dpToPx(4), 0, dpToPx(18));
            header.addView(intro);
            steps.addView(createStepRow("1", "Endere\u00e7o (DNS)",
                    "Come\u00e7a com http:// e quase sempre termina com dois-pontos e um n\u00famero (a porta). Exemplo: http://servidor.com:8080. Recebeu um link inteiro (com username= e password=)? Pode p\u00f4r o link aqui: o usu\u00e1rio e a senha saem dele."));
            steps.addView(createStepRow("2", "Usu\u00e1rio e senha",
                    "Iguais aos da mensagem: letras mai\u00fasculas e min\u00fasculas fazem diferen\u00e7a."));
            steps.addView(createStepRow("3", "Salvar",
                    "A TV confere a lista no servidor e j\u00e1 come\u00e7a a carregar os filmes e s\u00e9ries."));
            addListFooter = footerText;
            TextView note = makeText(false, "A senha fica guardada cifrada, s\u00f3 nesta TV.", 14, -4933440);
            note.setPadding(0, dpToPx(14), 0, 0);
            steps.addView(note);
            passwordNote = passwordNoteText = note;
            checkNoteText = stepDetailText;
            LinearLayout form = new LinearLayout(this);
            form.setOrientation(1);
            form.setPadding(dpToPx(26), dpToPx(22), dpToPx(26), dpToPx(22));
            // The form panel has rounded corners of 16, like the settings panel further down.
            form.setBackground(roundedBox(-15263201, 0, 0, 16));
            nameField = createEditField(8193, 5, "ex.: Casa, Sala (em branco: Lista N)");
            nameError = errorLabel();
            form.addView(createLabel("Nome da lista (opcional)"));
            form.addView(nameField);
            form.addView(nameError);
            addressField = createEditField(17, 5, "http://servidor.com:8080");
            addressError = errorLabel();
            form.addView(createLabel("Endere\u00e7o (DNS) ou link M3U"));
            form.addView(addressField);
            form.addView(addressError);
            userField = createEditField(524433, 5, "como veio na mensagem");
            userError = errorLabel();
            form.addView(createLabel("Usu\u00e1rio"));
            form.addView(userField);
            form.addView(userError);
            passwordField = createEditField(129, 6, "como veio");
            passwordError = errorLabel();
            // Every button on this form shares the InicioClickListener class, and the integer code
            // picks which action runs (4, 5 and 6 here).
            showPasswordButton = createButton("Mostrar", false, new InicioClickListener(this, 4));
            LinearLayout passwordRow = new LinearLayout(this);
            // 16 is Gravity.CENTER_VERTICAL, so the field and the Mostrar button line up
            // vertically.
            passwordRow.setGravity(16);
            // Width 0 with weight 1 lets the password field take all the width the button leaves.
            passwordRow.addView(passwordField, new LinearLayout.LayoutParams(0, -2, 1.0F));
            LinearLayout.LayoutParams showParams = new LinearLayout.LayoutParams(-2, -2);
            showParams.leftMargin = dpToPx(10);
            passwordRow.addView(showPasswordButton, showParams);
            form.addView(createLabel("Senha"));
            form.addView(passwordRow);
            form.addView(passwordError);
            (formError = makeText(false, "", 16, -670614)).setVisibility(8);
            form.addView(formError);
            LinearLayout buttonRow = new LinearLayout(this);
            buttonRow.setPadding(0, dpToPx(12), 0, 0);
            saveButton = createButton("Salvar lista", true, new InicioClickListener(this, 5));
            backButton = createButton("Voltar", false, new InicioClickListener(this, 6));
            buttonRow.addView(saveButton);
            LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(-2, -2);
            backParams.leftMargin = dpToPx(12);
            buttonRow.addView(backButton, backParams);
            form.addView(buttonRow);
            addListForm = form;
            // The root, steps, header and form are passed to arrangeAddList only after all of them
            // are filled.
            arrangeAddList(root, steps, header, form);
            updateLoginNotes();
            // IDs are generated before the focus links below, because setNextFocusDownId needs the
            // save button's id to exist; both the password field and the Mostrar button send
            // downward focus straight to Salvar.
            nameField.setId(View.generateViewId());
            addressField.setId(View.generateViewId());
            userField.setId(View.generateViewId());
            passwordField.setId(View.generateViewId());
            saveButton.setId(View.generateViewId());
            passwordField.setNextFocusDownId(saveButton.getId());
            showPasswordButton.setNextFocusDownId(saveButton.getId());
            passwordField.setOnEditorActionListener(new EditorActionHandler(this, 1));
            // Each watcher is given the field it watches together with the error text below that
            // field, so every field has its own error view.
            nameField.addTextChangedListener(new TextClearWatcher(this, nameError, nameField));
            addressField.addTextChangedListener(new TextClearWatcher(this, addressError, addressField));
            userField.addTextChangedListener(new TextClearWatcher(this, userError, userField));
            passwordField.addTextChangedListener(new TextClearWatcher(this, passwordError, passwordField));
            ScrollView scroll = new ScrollView(this);
            scroll.setFillViewport(true);
            scroll.addView(root);
            addListScroll = scroll;
            // The detailScreen must already exist at this point, because ViewGroup.addView rejects
            // a null child; the detail screen goes at index 2 and the add-list scroll at index 3.
            container.addView(detailScreen, 2, new FrameLayout.LayoutParams(-1, -1));
            container.addView(addListScroll, 3, new FrameLayout.LayoutParams(-1, -1));
            detailScreen.setVisibility(8);
            addListScroll.setVisibility(8);
            try
            {
                // Any exception while reading the version is caught, and appVersion then stays
                // blank.
                appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            }
            catch (Exception e)
            {
                // sem versão: fica em branco
            }
            // Tela de ajustes
            boolean portrait = screen.landscape;
            LinearLayout settingsRoot = new LinearLayout(this);
            settingsRoot.setOrientation(1);
            int horizontal;
            // Side padding is 48dp on TV and 20dp on other screens; the top padding is 30dp or
            // 20dp, and the bottom padding is always 24dp.
            if (screen.isTv())
            {
                horizontal = dpToPx(48);
            }
            else
            {
                horizontal = dpToPx(20);
            }
            settingsRoot.setPadding(horizontal, dpToPx(screen.isTv() ? 30 : 20), horizontal, dpToPx(24));
            LinearLayout titleRow = new LinearLayout(this);
            titleRow.setGravity(16);
            titleRow.addView(LogoHelper.createLogoView(this, dpToPx(screen.isTv() ? 44 : 36)));
            TextView title = makeText(true, "Ajustes", screen.isTv() ? 30 : 26, -1117450);
            title.setPadding(dpToPx(16), 0, 0, 0);
            titleRow.addView(title);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
            titleParams.bottomMargin = dpToPx(20);
            settingsRoot.addView(titleRow, titleParams);
            ArrayList buttons = this.menuButtons;
            // The list is cleared before it is filled, so it holds only the buttons of this build.
            buttons.clear();
            // In landscape the section menu sits on the left and its content on the right; in
            // portrait, buildSettingsList fills one long settingsList instead.
            if (!portrait)
            {
                // Menu à esquerda e conteúdo da seção à direita
                ViewGroup group = new LinearLayout(this);
                LinearLayout menu = new LinearLayout(this);
                menu.setOrientation(1);
                // Five buttons, one for each of sections 0 to 4 of buildSettingsSection. Each
                // passes its index to ItemClickListener2, and the labels start empty.
                for (int index = 0; index < 5; index++)
                {
                    Button button = createButton("", false, new ItemClickListener2(this, index, 1));
                    button.setId(View.generateViewId());
                    // 8388627 is Gravity.START | CENTER_VERTICAL, so the labels sit at the start
                    // of the button, centered vertically.
                    button.setGravity(8388627);
                    button.setPadding(dpToPx(18), dpToPx(10), dpToPx(18), dpToPx(10));
                    // Any focus listener the button already has is handed to FocusForwarder, so
                    // it is wrapped rather than dropped.
                    View.OnFocusChangeListener previousListener = button.getOnFocusChangeListener();
                    button.setOnFocusChangeListener(new FocusForwarder(this, previousListener, index, 0));
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, -2);
                    buttonParams.bottomMargin = dpToPx(10);
                    menu.addView(button, buttonParams);
                    buttons.add(button);
                }
                group.addView(menu,
                        new LinearLayout.LayoutParams(screen.isTv() ? dpToPx(300) : Math.min(dpToPx(260), Math.round(screen.screenWidth * 0.38F)), -2));
                LinearLayout panel = new LinearLayout(this);
                panel.setOrientation(1);
                panel.setPadding(dpToPx(24), dpToPx(20), dpToPx(24), dpToPx(20));
                panel.setBackground(roundedBox(-15000287, 0, 0, 16));
                settingsTitle = makeText(true, "", 24, -1117450);
                (settingsSubtitle = makeText(false, "", 15, -4933440)).setPadding(0, dpToPx(4), 0, dpToPx(14));
                panel.addView(settingsTitle);
                panel.addView(settingsSubtitle);
                (settingsContent = new LinearLayout(this)).setOrientation(1);
                panel.addView(settingsContent, new LinearLayout.LayoutParams(-1, -2));
                // The panel takes the rest of the row through weight 1, with a 28dp gap from the
                // menu.
                LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
                panelParams.leftMargin = dpToPx(28);
                group.addView(panel, panelParams);
                settingsRoot.addView(group, new LinearLayout.LayoutParams(-1, -2));
                // The first menu button becomes focusView. Section 0 is selected only after
                // settingsTitle, settingsSubtitle and settingsContent have all been assigned.
                focusView = (View) buttons.get(0);
                showSettingsSection(0);
            }
            else
            {
                (settingsList = accountList = new LinearLayout(this)).setOrientation(1);
                settingsRoot.addView(settingsList, new LinearLayout.LayoutParams(-1, -2));
                rebuildSidebar();
            }
            // Barra de "Desfazer" no pé da tela
            undoText = makeText(true, "", 15, -15265270);
            (undoButton = createButton("Desfazer", true, new InicioClickListener(this, 0))).setVisibility(8);
            (undoBar = new LinearLayout(this)).setGravity(16);
            undoBar.setPadding(dpToPx(18), dpToPx(8), dpToPx(8), dpToPx(8));
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(-1529542);
            drawable.setCornerRadius(dpToPx(22));
            undoBar.setBackground(drawable);
            undoBar.addView(undoText);
            LinearLayout.LayoutParams undoParams = new LinearLayout.LayoutParams(-2, -2);
            undoParams.leftMargin = dpToPx(12);
            undoBar.addView(undoButton, undoParams);
            undoBar.setVisibility(8);
            ScrollView settingsScroll = new ScrollView(this);
            settingsScroll.setFillViewport(true);
            settingsScroll.addView(settingsRoot);
            FrameLayout frame = new FrameLayout(this);
            // With three colors, GradientDrawable spaces them at the top, the middle and the
            // bottom; the last two are equal, so the fade covers only the upper half and the lower
            // half is solid.
            frame.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{-15000287, -15855597, -15855597}));
            frame.addView(settingsScroll, new FrameLayout.LayoutParams(-1, -1));
            // 81 is Gravity.BOTTOM | CENTER_HORIZONTAL, so the undo bar floats centered near the
            // bottom edge, above the scrolling content.
            FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(-2, -2, 81);
            barParams.bottomMargin = dpToPx(screen.isTv() ? 36 : 20);
            frame.addView(undoBar, barParams);
            // A clickable frame takes touches that land on its empty areas, so they don't reach
            // the screens below; leaving the frame unfocusable keeps D-pad focus on its children.
            frame.setClickable(true);
            frame.setFocusable(false);
            settingsScreen = frame;
            container.addView(frame, 4, new FrameLayout.LayoutParams(-1, -1));
            settingsScreen.setVisibility(8);
            AppUtil.logInfo("abertura: as outras telas montadas em " + (SystemClock.uptimeMillis() - startUptime)
                    + " ms, depois da 1\u00aa");
            // The flag is cleared before the load runs, so the pending load runs only once.
            if (pendingLoad)
            {
                pendingLoad = false;
                refreshOnResume();
            }
        }
    }

    /** Posição da primeira camada de cima (diálogo ou overlay), ou o total de filhos. */
    public final int firstOverlayIndex()
    {
        // Starts with the child count, which is used when neither top layer is attached; that
        // makes the result an append position.
        int childCount = container.getChildCount();
        ActivationView dialog = dialogLayer;
        // indexOfChild returns -1 for a view that is not a child, so the >= 0 test skips a layer
        // that exists but is not attached. For example, with children [catalog, home, detail,
        // addList, settings, overlay, dialog], the dialog gives 6 and the overlay gives 5, so the
        // result is 5.
        if (dialog != null && container.indexOfChild(dialog) >= 0)
        {
            childCount = Math.min(childCount, container.indexOfChild(dialogLayer));
        }
        OptionsDialogView overlayView = this.overlayView;
        return overlayView != null && container.indexOfChild(overlayView) >= 0
                ? Math.min(childCount, container.indexOfChild(overlayView)) : childCount;
    }

    public final void openPlaylist(String playlistId)
    {
        // An id that the repository cannot find leaves every screen as it is.
        if (repository.findPlaylist(playlistId) == null)
        {
            // A live reminder's banner hands its key, the channel's name (LiveTvView, ChannelGuideView): that channel plays full screen below.
            if (repository.findChannel(playlistId) == null)
                return;
        }
        // Settings, then any overlay, then the add-list screen are closed before the playlist
        // opens.
        closeSettings();
        if (overlayView != null)
        {
            dismissOverlay(false);
        }
        closeAddList();
        // This path uses homeView and catalogView directly, so it relies on buildOtherScreens
        // having created them already.
        if (sourceScreen != null)
        {
            homeView.setVisibility(8);
            catalogView.setVisibility(8);
            sourceScreen.openSource(playlistId);
            return;
        }
        // Used only when there is no sourceScreen.
        showSearch(playlistId, true, true);
    }

    public final void onPlaylistSaved(String playlistId)
    {
        // Registration mode ends and the playlist flag is set before switching, and the new list
        // is selected after home is shown.
        hasPlaylist = true;
        inRegistration = false;
        showPlaybackSection();
        homeView.refreshIfChanged();
        AppUtil.logInfo("cadastro: lista salva \u2192 tela inicial");
    }

    /** Linhas de uma seção dos ajustes: 0 conta, 1 listas, 2 aparelho,
     *  3 senha dos adultos, 4 limpeza. */
    public final ArrayList buildSettingsSection(int section)
    {
        ArrayList list = new ArrayList<>();
        String empty = "";
        // Sections are checked as nested tests: 4 and 3 first, then 2, then 1, and 0 comes last at
        // the bottom. Any number outside 0 to 4 returns an empty list.
        if (section != 0)
        {
            if (section != 1)
            {
                if (section != 2)
                {
                    if (section != 3)
                    {
                        if (section != 4)
                        {
                            return list;
                        }
                        list.add(createMenuRow("Limpar o hist\u00f3rico de assistidos",
                                "Some o \"Continuar assistindo\" e os \"J\u00e1 assistidos\"", "Limpar", 0,
                                new ActivityActionTask(this, 0)));
                        list.add(createMenuRow("Limpar os favoritos", "Filmes e s\u00e9ries marcados com Favoritar", "Limpar", 0,
                                new ActivityActionTask(this, 1)));
                        return list;
                    }
                    list.add(createMenuRow("Senha dos adultos", "4 n\u00fameros (a de f\u00e1brica \u00e9 0000)", "Trocar", 0,
                            new ActivityActionTask(this, 24)));
                    return list;
                }
                View formatRow = createMenuRow("Formato do ao vivo", "O jeito de abrir os canais (o app troca sozinho se travar)",
                        PlaylistUtils2.describeStreamType(repository.getLiveFormat()), 0, new ActivityActionTask(this, 21));
                // The row's tag is read back as the TextView that shows the value, and it is kept
                // in a field; lightModeValue and scoreValue are kept the same way.
                liveFormatValue = (TextView) formatRow.getTag();
                list.add(formatRow);
                View lightRow = createMenuRow("Modo leve (aparelho fraco)",
                        "Imagens menores e menos mem\u00f3ria: para TV ou box com pouca mem\u00f3ria", liveModeLabel(), 0,
                        new ActivityActionTask(this, 22));
                lightModeValue = (TextView) lightRow.getTag();
                list.add(lightRow);
                View scoreRow = createMenuRow("Mostrar placar",
                        "O placar dos jogos em \"Jogos do Dia\" (desligue para n\u00e3o ver o resultado)",
                        repository.prefs().getBoolean("jogos_placar_190b", true) ? "Ligado" : "Desligado", 0,
                        new ActivityActionTask(this, 23));
                scoreValue = (TextView) scoreRow.getTag();
                list.add(scoreRow);
                return list;
            }
            CatalogManager manager = repository;
            PlaylistStore session = manager.catalogLoader;
            // With no session there are no playlists, so only "+ Adicionar lista" and "Atualizar
            // as listas agora" appear; "Ver e tirar listas" is added only when at least one
            // playlist exists.
            List playlists = session == null ? Collections.EMPTY_LIST : manager.listsOf(session);
            Pattern pattern = PlaylistUtils.URL_PATTERN;
            for (ChannelEntry2 playlist : (List<ChannelEntry2>) playlists)
            {
                // A playlist that has no stored summary uses an empty string.
                String summary = (String) repository.playlistSummaries.get(playlist.key);
                if (summary == null)
                {
                    summary = "";
                }
                boolean fromReseller = playlist.isFromPanel();
                // Status ordinal 1 is described as ATIVA, 2 as SEM_RESPOSTA and 3 as RECUSADA;
                // every other value, 0 included, becomes CONFERINDO. The row color at 474 follows
                // the same mapping.
                int ordinal = repository.statusOf(playlist).ordinal();
                String description = PlaylistUtils.statusText(summary,
                        ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? "CONFERINDO" : "RECUSADA" : "SEM_RESPOSTA"
                        : "ATIVA", repository.detailsOf(playlist), fromReseller);
                // A match replaces the described text. The reseller prefix below is added after
                // that, so it goes in front of either text.
                if (PlaylistUtils.isDuplicate(playlist, playlists))
                {
                    description = "Igual a uma do seu revendedor";
                }
                if (playlist.isFromPanel())
                {
                    description = "Do seu revendedor \u00b7 ".concat(description);
                }
                String name = playlist.name;
                int statusOrdinal = repository.statusOf(playlist).ordinal();
                list.add(createMenuRow(name, description, null,
                        statusOrdinal != 1 ? statusOrdinal != 2 ? statusOrdinal != 3 ? -9539207 : -30080 : -15770 : -11743094,
                        new ActivityActionTask(this, 13)));
            }
            list.add(createMenuRow("+ Adicionar lista", null, null, 0, new ActivityActionTask(this, 17)));
            if (!playlists.isEmpty())
            {
                list.add(createMenuRow("Ver e tirar listas", "Todas as listas, com o que cada uma tem", null, 0,
                        new ActivityActionTask(this, 13)));
            }
            list.add(createMenuRow("Atualizar as listas agora", "Busca de novo os canais, filmes e s\u00e9ries", null, 0,
                    new ActivityActionTask(this, 19)));
            return list;
        }
        // The section 0 rows show the license status, the device MAC and code, a hint, the app
        // version and a check for updates.
        long now = device.nowMillis();
        String[] statusLabels = {"Situa\u00e7\u00e3o"};
        AccessState currentLicense = accessState;
        TimeZone zone = TimeZone.getDefault();
        int statusIndex = Strings.toZeroBased(currentLicense.status);
        long expiresAt = currentLicense.since;
        String statusText;
        // Cases 0 to 5, 7 and 8 each have their own text; 6 and any other index fall through to
        // the no-confirmation message.
        switch (statusIndex)
        {
            case 0:
                // An expiry of 0 or less means no due date is shown.
                statusText = expiresAt > 0L ? "Ativo at\u00e9 ".concat(AccessState.formatDate(expiresAt, zone)) : "Ativo (sem data de vencimento)";
                break;
            case 1:
            case 2:
                {
                    // A trial with no expiry date shows only "Teste grátis".
                    if (expiresAt <= 0L)
                    {
                        statusText = "Teste gr\u00e1tis";
                        break;
                    }
                    // Dias que faltam, contados por data do calendário
                    Locale locale = Locale.ROOT;
                    Calendar expiry = Calendar.getInstance(zone, locale);
                    expiry.setTimeInMillis(expiresAt);
                    long expiryDay = AppUtils.daysFromCivil(expiry.get(1), expiry.get(2) + 1, expiry.get(5));
                    Calendar today = Calendar.getInstance(zone, locale);
                    today.setTimeInMillis(now);
                    int daysLeft = (int) (expiryDay - AppUtils.daysFromCivil(today.get(1), today.get(2) + 1, today.get(5)));
                    // Zero or a negative count shows the last-day text, with the expiry date.
                    statusText = daysLeft <= 0 ? "Teste gr\u00e1tis \u00b7 \u00faltimo dia (at\u00e9 " + AccessState.formatDate(expiresAt, zone) + ")"
                            : "Teste gr\u00e1tis \u00b7 " + AccessState.daysLeftText(daysLeft) + " (at\u00e9 " + AccessState.formatDate(expiresAt, zone) + ")";
                    break;
                }
            case 3:
                // A denied trial takes priority over the expired date.
                statusText = currentLicense.hardBlock ? "Sem teste gr\u00e1tis: ative com o seu revendedor"
                        : expiresAt > 0L ? "Vencido em ".concat(AccessState.formatDate(expiresAt, zone)) : "Vencido";
                break;
            case 4:
                statusText = "Bloqueado pelo revendedor";
                break;
            case 5:
                statusText = "Sem internet: conecte a TV para come\u00e7ar";
                break;
            case 7:
                statusText = "Atualize o app para continuar";
                break;
            case 8:
                statusText = "Demonstra\u00e7\u00e3o";
                break;
            default:
                statusText = "Sem confirma\u00e7\u00e3o do servidor: confira a internet";
                break;
        }
        list.add(buildColumns(statusLabels, new String[]{statusText}, false));
        String[] deviceLabels = {"MAC", "C\u00f3digo"};
        DeviceManager registry = device;
        registry.loadMac();
        String macText;
        // A MAC that is null or empty shows an em dash. Otherwise loadMac runs a second time, and
        // the MAC is read again, falling back to an empty string.
        if ((registry.mac == null ? "" : registry.mac).isEmpty())
        {
            macText = "\u2014";
        }
        else
        {
            DeviceManager registryAgain = device;
            registryAgain.loadMac();
            macText = registryAgain.mac != null ? registryAgain.mac : empty;
        }
        // Passing true marks this info row differently from the status and version rows, which
        // pass false.
        list.add(buildColumns(deviceLabels, new String[]{macText, AppUtils.formatGroupedCode(device.deviceCode())}, true));
        TextView hint = makeText(false,
                device.registrationFailed
                ? "Este aparelho n\u00e3o p\u00f4de ser registrado no servidor. Fale com o seu revendedor e informe o MAC."
                : "Para ativar ou renovar, informe o MAC e o c\u00f3digo ao seu revendedor.", 17, -670398);
        LinearLayout hintBox = new LinearLayout(this);
        hintBox.setPadding(dpToPx(18), dpToPx(16), dpToPx(18), dpToPx(16));
        hintBox.setBackground(roundedBox(-15263201, 0, 0, 12));
        hintBox.addView(hint);
        list.add(hintBox);
        list.add(buildColumns(new String[]{"Vers\u00e3o do app"}, new String[]{appVersion}, false));
        list.add(createMenuRow("Procurar atualiza\u00e7\u00e3o", "O app procura sozinho e avisa quando houver vers\u00e3o nova",
                "Procurar", 0, new ActivityActionTask(this, 14)));
        return list;
    }

    public final boolean hadPlaylist()
    {
        // Mode 0 is Context.MODE_PRIVATE; if "tinha_lista" has never been written, the result is
        // false.
        return getSharedPreferences("entrada", 0).getBoolean("tinha_lista", false);
    }

    /*
     * Runs the catalog's main screen. It starts the CatalogManager's loading and timers, opens deep
     * links for search, titles and categories, and stacks full-screen views (list panel, matches,
     * detail page, live TV) into the shared container frame. Which screen shows depends on the
     * visibility of header, scrollView, contentPanel, homeView and overlayFrame, which most methods
     * toggle. Many public fields hold views and state that these methods share. The
     * InicioActionHandler fields and other callbacks link the child views back to this activity.
     */
    /**
     * Set to true when the search link opens the home view in search mode.
     */
    public boolean searchOpen;
    /**
     * dispatchKeyEvent sets this to true on every key-down, repeats included, and does not clear
     * it.
     */
    public boolean detailShown;
    public SearchPanelView dialogHelper;
    public List items;
    public boolean listShowAll;
    public long lastKeyAt;
    public LinearLayout contentLayout;
    public LinearLayout mainView;
    public LinearLayout mediaLayout;
    public LinearLayout statsLayout;
    public TimedLog cacheTracker;
    public AccessState accessState;
    public boolean animating;
    public boolean updateRequested;
    public boolean screenReady;
    /**
     * When reached, its onKeyEvent result is returned as it is, with no fallback to the platform
     * dispatch.
     */
    public MatchesView dialogs;
    public boolean adultsLocked;
    public boolean dirty;
    /** The games screen's callback while a channel opened from it plays; back reopens that screen with it. */
    public PlayerCallback catalogAdapter;
    public DetailPageView activeRequest;
    public String pendingTitle;
    public ScrollView scrollView;
    public long[] keyTimes;
    /**
     * Continue-watching row; while non-null it consumes every key that reaches it, including
     * key-ups.
     */
    public ContinueWatchingRow bannerView;
    public LinearLayout header;
    public FrameLayout overlayFrame;
    public long autoRefreshScheduledAt;
    public Fader pinInput;
    public FrameRateProbe frameRateProbe;
    public boolean hasHero;
    public boolean settingsChanged;
    public TextView serverHint;
    public TextView userHint;
    public LinearLayout gridLayout;
    public TextView passwordHint;
    public TextView formMessage;
    public String categoryKey;
    public TextView pinHint;
    public TextView titleText;
    /**
     * Index of the settings section last shown by showSettingsSection; it is the same index used
     * for SECTION_NAMES and the buttons list.
     */
    public int focusIndex;
    /**
     * While true, clearForm leaves the fields and hints untouched.
     */
    public boolean formLocked;
    public int cooldownSteps;
    public boolean formExpanded;
    public FilterState currentPage;
    /**
     * Asked before homeView, and only while VISIBLE, when the lower layers get a key.
     */
    public MainMenuView contentPanel;
    public final HashMap viewCache = new HashMap<>();
    /**
     * Each handler is bound to this activity. detailCallback goes to MatchesView, dismissHandler
     * to LiveTvView and heroListener to DetailPageView.
     */
    public final InicioActionHandler bannerClicker = new InicioActionHandler(this);
    public final InicioActionHandler menuHandler = new InicioActionHandler(this);
    public final InicioActionHandler detailCallback = new InicioActionHandler(this);
    public final InicioActionHandler dismissHandler = new InicioActionHandler(this);
    public final InicioActionHandler heroListener = new InicioActionHandler(this);
    public final ArrayDeque backStack = new ArrayDeque<>();
    /**
     * Posted 1500 ms after each showPage. It is removed first, so only one run is pending.
     */
    public final ActivityActionTask hideRunnable = new ActivityActionTask(this, 5);

    /**
     * Sidebar buttons of the settings screen, in SECTION_NAMES order; showSettingsSection reads
     * the id of button i as the left-focus target for that section's items.
     */
    public final ArrayList buttons = new ArrayList<>();

    /**
     * Registra a atividade no catálogo, arma as checagens periódicas e decide,
     * na abertura ou na volta ao app, se as listas precisam ser recarregadas.
     */
    public final void startCatalogLoad() {
        // animating is set before any other work and is never cleared here, so later calls return
        // at once and the registration and timers run only once.
        if (animating) {
            return;
        }
        // Used as a flag. It starts at 1 and the first-start branch sets it to 0 unless the
        // tracker shows the session still inside a movie.
        int closedDuringMovie = 1;
        animating = true;
        CatalogManager manager = this.repository;
        manager.listeners.add(this);
        Handler handler = manager.mainHandler;
        PeriodicListRefresher periodicRefresh = manager.periodicRefresh;
        // Each runnable is removed before it is posted, so repeated scheduling never stacks.
        // periodicRefresh fires in 900000 ms (15 min) and startupCheck in 5000 ms (5 s).
        handler.removeCallbacks(periodicRefresh);
        handler.postDelayed(periodicRefresh, 900000L);
        PeriodicListRefresher startupCheck = manager.startupCheck;
        handler.removeCallbacks(startupCheck);
        handler.postDelayed(startupCheck, 5000L);
        CatalogManager repository = this.repository;
        boolean started = repository.started;
        long zero = 0L;
        // started tells a return to an already running manager apart from the first opening in
        // this process.
        if (started) {
            // compareAndSet lets only one caller queue SyncTask 14, even if several arrive
            // together.
            if (repository.catalogLoader == null && repository.autoLoadAllowed
                    && repository.loadStarted.compareAndSet(false, true)) {
                repository.executor.execute(new SyncTask(repository, 14));
            } else {
                // A non-null preparingReason means work was already under way before the screen
                // opened. The log prints its age in whole seconds and then clears the reason, so
                // it is logged once.
                if (repository.preparingReason != null) {
                    repository.executor.execute(new SyncTask(repository, 15));
                    Locale locale = Locale.ROOT;
                    AppUtil.logInfo("abertura: o app j\u00e1 vinha preparando havia "
                            + (SystemClock.elapsedRealtime() - repository.preparingSince) / 1000L + " s ("
                            + repository.preparingReason + "); canais "
                            + (repository.aoVivoList.isEmpty() ? "ainda n\u00e3o" : "prontos") + ", cat\u00e1logo "
                            + (repository.catalog == null ? "ainda n\u00e3o" : "pronto"));
                    repository.preparingReason = null;
                }
                // The time away uses both the wall clock and elapsed realtime. The last movie
                // timestamp is passed only when the session was in a movie, and 0 otherwise.
                long offlineMs = repository.sessionTracker.elapsedSince(System.currentTimeMillis(),
                        SystemClock.elapsedRealtime(),
                        repository.sessionTracker.wasInMovie()
                                ? repository.appContext.getSharedPreferences("player_ajustes", 4)
                                        .getLong("filme_visto_em", 0L)
                                : zero);
                // Stale data or a pending reload schedules staleRefresh 2 s later and stamps
                // lastRefreshAt. Otherwise a refresh starts directly when nothing is loading and
                // at least 900000 ms have passed. Example: last refresh 16 min ago leads to
                // startRefresh(false); 10 min ago does nothing.
                if (!repository.refreshBlocked
                        && (repository.isStale(offlineMs) || repository.sessionTracker.isReloadPending())) {
                    repository.lastRefreshAt = System.currentTimeMillis();
                    repository.mainHandler.removeCallbacks(repository.staleRefresh);
                    repository.mainHandler.postDelayed(repository.staleRefresh, 2000L);
                } else if (!repository.loading && System.currentTimeMillis() - repository.lastRefreshAt >= 900000L) {
                    repository.lastRefreshAt = System.currentTimeMillis();
                    repository.startRefresh(false);
                }
            }
        } else {
            // Marked first, so any later call takes the return branch above.
            repository.started = true;
            boolean wasInMovie = repository.sessionTracker.wasInMovie();
            PlaybackSessionTracker tracker = repository.sessionTracker;
            // Read under the tracker's lock. The flag is cleared if the session finished, is away,
            // has a positive fora_desde, or has a no_filme_desde that is not positive.
            synchronized (tracker) {
                // Só conta como "fechou durante um filme" se a sessão ainda estava no filme
                if (tracker.stopped || tracker.outside || tracker.store.getTimestamp("fora_desde") > 0L
                        || tracker.store.getTimestamp("no_filme_desde") <= 0L) {
                    closedDuringMovie = 0;
                }
            }
            long watchedAt;
            if (!repository.sessionTracker.wasInMovie()) {
                watchedAt = 0L;
            } else {
                watchedAt = repository.appContext.getSharedPreferences("player_ajustes", 4)
                        .getLong("filme_visto_em", 0L);
            }
            long currentTimeMillis = System.currentTimeMillis();
            long offlineMs = repository.sessionTracker.elapsedSince(currentTimeMillis,
                    SystemClock.elapsedRealtime(), watchedAt);
            // The seconds figure shows only when watchedAt is positive and not in the future.
            // Example: a gap of 90000 ms prints "há 90 s". A negative offlineMs prints an unknown
            // time, and otherwise whole minutes print, for example 150000 ms as 2 min.
            if (closedDuringMovie != 0) {
                Strings.logAppended(new StringBuilder("abertura: o app tinha fechado durante um filme; o player viu o filme na tela pela \u00faltima vez ")
                        .append(watchedAt > 0L && currentTimeMillis >= watchedAt
                                ? Strings.appendLongAndString(new StringBuilder("h\u00e1 "), (currentTimeMillis - watchedAt) / 1000L, " s")
                                : "(sem marca)")
                        .append(" \u21d2 "),
                        offlineMs < 0L ? "tempo fora desconhecido"
                                : Strings.appendLongAndString(new StringBuilder(), offlineMs / 60000L, " min fora"));
            }
            // Here staleness only decides whether the resumed pending reload is logged; the work
            // itself is queued as SyncTask 16.
            boolean stale = repository.isStale(offlineMs);
            if (wasInMovie && !stale && repository.sessionTracker.isReloadPending()) {
                AppUtil.logInfo("abertura: havia um pedido de recarga das listas sem atender (de antes de o app fechar): retomado");
            }
            repository.executor.execute(new SyncTask(repository, 16));
        }
        // The lock is lifted once: the flag is cleared and the manager set inactive before the
        // layout refresh.
        if (adultsLocked) {
            adultsLocked = false;
            this.repository.setActive(false);
        }
        // Runs on both branches, after the manager state is set.
        refreshLayout();
    }

    /** Limpa os campos do formulário e esconde as mensagens dele. */
    public final void clearForm() {
        if (formLocked) {
            return;
        }
        serverInput.setText("");
        userInput.setText("");
        passwordInput.setText("");
        pinInput.setText("");
        // Collapses only when expanded, so a collapsed form is not touched.
        if (formExpanded) {
            collapseForm();
        }
        // Hides the form message and the four field hints; the loop bound 5 matches this array.
        TextView[] views = {formMessage, serverHint, userHint, passwordHint, pinHint};
        for (int i = 0; i < 5; i++) {
            views[i].setVisibility(View.GONE);
        }
        // setFieldError also stores false in each field's tag, so later reads see no error.
        setFieldError(serverInput, false);
        setFieldError(userInput, false);
        setFieldError(passwordInput, false);
        setFieldError(pinInput, false);
    }

    /** Linha de menu com título, selo opcional, ponto colorido opcional e subtítulo. */
    public final LinearLayout createMenuRow(String title, String subtitle, String badge, int dotColor,
            Runnable action) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(dpToPx(18), dpToPx(12), dpToPx(14), dpToPx(12));
        // FocusStyleListener swaps between this background and the focused one when focus changes.
        GradientDrawable normal = roundedBox(-15263201, 0, 0, 12);
        GradientDrawable focused = MediaUtils2.makeRoundedBackground(this, dpToPx(12), -14276304);
        row.setBackground(normal);
        row.setFocusable(true);
        row.setClickable(true);
        row.setOnClickListener(new RunnableClickListener(0, action));
        LinearLayout line = new LinearLayout(this);
        line.setGravity(Gravity.CENTER_VERTICAL);
        // A dotColor of 0 means no dot, so the value 0 can never be drawn as a dot colour.
        if (dotColor != 0) {
            View dot = new View(this);
            dot.setBackground(roundedBox(dotColor, 0, 0, 6));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(10), dpToPx(10));
            params.rightMargin = dpToPx(12);
            line.addView(dot, params);
        }
        TextView badgeView;
        // A null badge means no badge. When one is present it is stored as the row's tag, so code
        // holding the row can reach it.
        if (badge == null) {
            badgeView = null;
        } else {
            badgeView = makeText(true, badge, 15, -1117450);
        }
        GradientDrawable badgeNormal = roundedBox(ColorPalettes.HIGHLIGHT_COLOR, 0, 0, 16);
        GradientDrawable badgeFocused = roundedBox(-789000, 0, 0, 16);
        if (badgeView != null) {
            badgeView.setPadding(dpToPx(14), dpToPx(5), dpToPx(14), dpToPx(5));
            badgeView.setBackground(badgeNormal);
            row.setTag(badgeView);
        }
        // Zero width with weight 1 gives the title/badge pair all width left over beside the dot.
        line.addView(new TwoPartLayout(this, makeText(false, title, 18, -1117450), badgeView, dpToPx(12), dpToPx(6)),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        row.addView(line, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView subtitleView;
        // An empty subtitle is treated like null, and no subtitle view is added.
        if (subtitle != null && !subtitle.isEmpty()) {
            subtitleView = makeText(false, subtitle, 14, -7367524);
        } else {
            subtitleView = null;
        }
        if (subtitleView != null) {
            // The 22 dp indent lines the subtitle up with the title: a 10 dp dot plus its 12 dp
            // margin.
            subtitleView.setPadding(dotColor != 0 ? dpToPx(22) : 0, dpToPx(3), 0, 0);
            row.addView(subtitleView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // subtitleView and badgeView may be null here when they were not created.
        row.setOnFocusChangeListener(new FocusStyleListener(row, focused, normal, subtitleView, badgeView,
                badgeFocused, badgeNormal));
        return row;
    }

    /** Atende um link recebido: abre a busca ou a página/categoria indicada. */
    public final void handleIntent(Intent intent) {
        // Runs for every call, even with a null intent or a link that is not recognized.
        dismissOverlays();
        if (intent != null) {
            String dataString = intent.getDataString();
            List links = DeepLinks.knownLinks;
            // Only an exact match opens search, and checkPackageAllowed(true) may still stop it.
            if ("telatvfilmes://buscar".equals(dataString)) {
                if (checkPackageAllowed(true)) {
                    return;
                }
                // The detail page closes only if one is open; the other panels and views are
                // always closed.
                if (activeRequest != null) {
                    removeSeriesView();
                }
                removeOverlayPanel();
                removeTitleView();
                removeBannerView();
                removeFiltersView();
                removeTitleView();
                hideKeyboard();
                // Everything but the home view is hidden, so search is the only visible screen. The
                // add-list and settings screens are built after the first frame, so a link that
                // arrives with the launch finds them null.
                resetPanels();
                contentPanel.setVisibility(View.GONE);
                searchOpen = true;
                this.homeView.setVisibility(View.VISIBLE);
                HomeView home = this.homeView;
                // The query and results are reset only when the search tab is not already open, so
                // a search in progress keeps its state.
                if (home.tab != 4) {
                    home.query = "";
                    TextView queryView = home.queryView;
                    if (queryView != null) {
                        queryView.setText("");
                    }
                    home.selectedRow = 0;
                    home.searchMode = true;
                    // Both the highlighted tab and setTab get 4.
                    home.tabIndex = 4;
                    home.setTab(4);
                    home.runSearch();
                    home.setSearchMode(true);
                }
                AppUtil.logInfo("link: busca aberta pela tela inicial");
                return;
            }
        }
        // Title links are tried before category links, so a link that parses as a title is never
        // read as a category. A null intent falls through and nothing opens.
        String category = null;
        String title;
        if (intent == null) {
            title = null;
        } else {
            title = ContentListHelper.parseTitleId(intent.getDataString());
        }
        if (title != null) {
            pendingTitleId = title;
            openPendingTitle();
            return;
        }
        if (intent != null) {
            category = DeepLinks.parseCategoryLink(intent.getDataString());
        }
        if (category != null) {
            categoryKey = category;
            openLinkedCategory();
            return;
        }
        String channel = intent == null ? null : MediaUtils2.parseChannelUrl(intent.getDataString());
        if (channel != null) {
            pendingChannelId = channel;
            openPendingChannel();
        }
    }

    /** Pinta a borda do campo conforme foco e erro; o erro fica guardado na tag. */
    public final void setFieldError(EditText field, boolean error) {
        // The tag keeps the error state so it can be read later without repainting.
        field.setTag(Boolean.valueOf(error));
        boolean hasFocus = field.hasFocus();
        // The border is 2 dp with focus and 1 dp without. The error colour overrides the focus
        // colour on the border, while the fill depends on focus only. Focus is read at call time,
        // so the field must be repainted when focus changes.
        field.setBackground(roundedBox(hasFocus ? -14868441 : -15592423, dpToPx(hasFocus ? 2 : 1),
                error ? -19296 : hasFocus ? -789000 : -13617859, 10));
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so this uptime stamp is taken at the earliest
        // point of the activity's life.
        cacheTracker = new TimedLog(SystemClock.uptimeMillis());
        TvDisplayUtils.applyScreenOverride(this, base);
    }

    public final void showList(String reason, List items, boolean showAll) {
        if (checkPackageAllowed(true)) return;
        currentPage = null;
        // The list-page fields are the ones a PageSnapshot saves and restoreListPage puts back.
        listPageTitle = lastMessage = reason;
        listPageItems = this.items = items;
        listPageFlag = listShowAll = showAll;
        SearchPanelView previous = dialogHelper;
        // The previous panel is removed first, so at most one list panel is in the container.
        if (previous != null) container.removeView(previous);
        dialogHelper = new SearchPanelView(this, reason, items, showAll, new InicioActionHandler(this));
        DetailPageView page = activeRequest;
        // With a detail page open, the panel goes in at the page's index, beneath it, so the page
        // stays on top. Example: children [a, b, page] put the panel at 2, and the page moves to
        // 3.
        int index = page == null ? container.getChildCount()
                : container.indexOfChild(page);
        container.addView(dialogHelper, index, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        SearchPanelView panel = dialogHelper;
        // The panel is handed to CallbackRunnable3 260 ms after it is added.
        container.postDelayed(new CallbackRunnable3(13, this, panel), 260L);
    }

    public final void showPanel(PlayerCallback callback) {
        // When handleBack returns true, nothing is shown.
        if (checkAccessLock(true)) return;
        removeFiltersView();
        removeTitleView();
        // The new view is kept in dialogs. Its plan flag comes from accessState.isNotSeriesPlan.
        MatchesView view = dialogs = new MatchesView(this, repository,
                accessState.isNotSeriesPlan(), detailCallback, callback);
        container.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentPanel.setVisibility(View.GONE);
    }

    public final void showLoadingView() {
        hideKeyboard();
        // Lembra de qual tela se veio, para voltar a ela depois
        if (contentPanel.getVisibility() == View.VISIBLE) {
            // If neither view is visible, hasHero keeps its previous value.
            hasHero = true;
        } else if (homeView.getVisibility() == View.VISIBLE) {
            hasHero = false;
        }
        // Reset each time this screen opens.
        settingsChanged = false;
        homeView.setVisibility(View.GONE);
        contentPanel.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
        overlayFrame.setVisibility(View.VISIBLE);
        // An existing grid reopens the section at focusIndex; otherwise the sidebar is built.
        if (gridLayout != null) {
            showSettingsSection(focusIndex);
        } else {
            rebuildSidebar();
        }
        refreshSettingsValues();
        // Example: focusIndex 3 with two buttons falls back to focusView, if it is set.
        if (gridLayout != null && focusIndex < buttons.size()) {
            ((Button) buttons.get(focusIndex)).requestFocus();
            return;
        }
        if (focusView != null) {
            focusView.requestFocus();
        }
    }

    public final void showPage(FilterState item, boolean fromRemote) {
        if (checkPackageAllowed(true)) return;
        // The old page releases its resources and leaves the container before it is replaced.
        if (activeRequest != null) {
            activeRequest.release();
            container.removeView(activeRequest);
        }
        // The page shows the resolved channel, but the backdrop lookup below uses the original
        // item's cache key.
        FilterState fresh = repository.resolveChannel(item);
        activeRequest = new DetailPageView(this, repository, fresh, heroListener, fromRemote);
        // The home hero's backdrop is reused only when home is visible.
        if (homeView.getVisibility() == View.VISIBLE) {
            DetailPageView page = activeRequest;
            HomeView self = homeView;
            String url = item == null ? null : (String) self.posterCache.get(ProgressStore.cacheKey(item));
            // The page must not be destroyed, the URL must be non-empty and the page must have no
            // source yet. loadStepRunnable is cancelled first so its scheduled load does not
            // replace this backdrop.
            if (!page.destroyed && url != null && !url.isEmpty()
                    && page.savedBackdropSource.isEmpty()) {
                AppUtil.logInfo("p\u00e1gina: o fundo do destaque, na hora");
                page.removeCallbacks(page.loadStepRunnable);
                page.savedBackdropSource = url;
                page.loadBackdrop(url, true);
                page.scheduleBackdrop();
            } else {
                // The "already had one" text prints whenever the URL is non-empty, which covers a
                // destroyed page as well as a page that already had a backdrop.
                Strings.logAppendedTwo(new StringBuilder("p\u00e1gina: sem o fundo do destaque ("),
                        url != null && !url.isEmpty() ? "j\u00e1 tinha um" : "n\u00e3o havia", ")");
            }
        }
        container.addView(activeRequest, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The view state refreshes before hideRunnable is rescheduled to fire 1500 ms later.
        refreshViewState();
        container.removeCallbacks(hideRunnable);
        container.postDelayed(hideRunnable, 1500L);
    }

    public final void showSearch(String channelId, boolean autoPlay, boolean startFullscreen) {
        // Unlike the other screens, this one calls checkPackageAllowed with false.
        if (checkPackageAllowed(false)) return;
        dirty = false;
        removeFiltersView();
        removeTitleView();
        hideKeyboard();
        // The live TV view is created once and reused on later calls.
        if (catalogView == null) {
            LiveTvView view = catalogView = new LiveTvView(this, repository, dismissHandler);
            container.addView(view, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        contentPanel.setVisibility(View.GONE);
        homeView.setVisibility(View.GONE);
        removeBannerView();
        resetPanels();
        // The live TV screen is already shown at this point, so a null or unknown channelId just
        // leaves it open with no channel.
        if (channelId == null || repository.findChannel(channelId) == null) return;
        // Full screen plays the channel directly. Otherwise the view switches to mode 1, refreshes
        // and shows the program info, unless the channel is already selected.
        if (startFullscreen) {
            catalogView.openChannel(channelId);
        } else {
            LiveTvView view = catalogView;
            CategoryFilter channel = view.findChannel(channelId);
            if (channel == null) return;
            view.viewMode = 1;
            view.refreshUi();
            if (!channel.isSelected) view.showProgramInfo(channel);
        }
    }

    /*
     * Routes every key event of the activity to whichever screen layer is currently on top, so a
     * remote or keyboard press is handled by the first layer present, with some layers falling back to
     * the platform dispatch. dispatchKeyEvent first filters input: confirm keys arriving within 400 ms
     * of lastFrameTime are dropped, volume keys go straight to the platform, and a back press that
     * began before keyDownThreshold is swallowed. It then walks a fixed priority chain of nullable or
     * visible fields: activation overlay, topmost message banner, key overlay, info prompt, popup,
     * detail page, search panel, catalog, continue-watching row, dialogs, discover view, and finally
     * the menu and home views. Several layers keep their focus state in plain public fields such as
     * selectedTabType, focusMode, focusedKey and focusedIndex. This method changes those fields
     * directly and then asks the view to redraw, so the field values and the redraw call must stay in
     * step.
     */
    /**
     * Holds the screen layers as public fields. dispatchKeyEvent treats a non-null view field as a
     * layer that is on screen and checks the fields in a fixed order, so the order of those checks
     * decides which layer wins a key.
     */

    /**
     * Indexed together with the buttons list and the description switch in showSettingsSection, so
     * entry i, sidebar button i and case i all describe the same section.
     */
    public static final String[] SECTION_NAMES = {
            "Este aparelho",
            "Minhas listas",
            "Reprodução",
            "Controle dos pais",
            "Dados e histórico"};
    public static final Locale PT_BR_LOCALE = new Locale("pt", "BR");
    /**
     * Gets keys only while no detail page is open; keys it does not take fall back to the platform
     * dispatch.
     */
    public SearchPanelView searchPanel;
    /**
     * Gets every key while isShown() is true, ahead of the detail page and the search panel.
     */
    public PinPadView focusedPopup;
    public ScreenLayout screenLayout;
    public LinearLayout actionRow;
    public TextView infoText;
    /**
     * Its key is passed to openPlaylist when the info prompt is confirmed; the prompt only reacts
     * to keys while this is non-null.
     */
    public PendingItem bannerState;
    public LinearLayout centerPanel;
    public OptionsDialogView optionsDialog;
    public FilterState filterState;
    /**
     * While attached to a parent, this overlay consumes every key, whatever its handleKey does
     * with it.
     */
    public OptionsDialogView overlayView;
    /**
     * When non-null, this overlay takes keys before every other layer, and it also turns off the
     * confirm-key debounce in dispatchKeyEvent.
     */
    public ActivationView activeOverlay;
    public boolean busy;
    public long lastClickTime;
    public boolean connected;
    public boolean built;
    /** Set by each resume: the refresh it asks for applies the saved start screen (refreshOnResume). */
    public boolean startScreenDue;
    public AlertDialog confirmDialog;
    public boolean autoRefreshEnabled;
    public CatalogManager catalog;
    public NavigationState navigationState;
    public boolean building;
    /**
     * While non-null, every key that reaches this page is consumed: key-ups are dropped and
     * nothing falls through to the platform dispatch.
     */
    public DetailPageView detailView;
    public DiscoverView extraView;

    /**
     * elapsedRealtime of the last warm-up attempt in warmUpPlayer; 0 means none yet, which
     * disables the 20 s throttle.
     */
    public long lastActionTime;
    public long[] timestamps;
    /**
     * Reference time for the confirm-key debounce, in SystemClock.uptimeMillis units; a value of 0
     * or less turns the debounce off.
     */
    public long lastFrameTime;
    /**
     * Back presses whose getDownTime is earlier than this value are swallowed. It is compared with
     * KeyEvent down times, so it is in SystemClock.uptimeMillis units.
     */
    public long keyDownThreshold;
    public long holdStartTime;
    public View anchorView;
    public Fader fader;
    public Fader overlayFader;
    /**
     * Uptime of the most recent key-down, recorded before any layer handles the key.
     */
    public long lastPressUptime;
    public int pageIndex;
    public TextView countText;
    public TextView hintText;
    public TextView statusText;
    public String lastQuery;
    public TextView noticeText;
    public TextView infoText2;
    public long lastRefreshTime;
    public boolean dpadActive;
    public LinearLayout sidePanel;
    public final HashMap cache = new HashMap<>();
    /**
     * Each handler and task below is built with this activity. dispatchKeyEvent reaches an
     * activity back through a handler's activity field, for example
     * detail.listener.activity.closeDetail().
     */
    public final InicioActionHandler itemHandler = new InicioActionHandler(this);
    public final InicioActionHandler backHandler = new InicioActionHandler(this);
    public final InicioActionHandler filterClicker = new InicioActionHandler(this);
    public final ActivityActionTask cancelAction = new ActivityActionTask(this, 4);
    public final ActivityActionTask closeRunner = new ActivityActionTask(this, 7);

    /**
     * Posted on container 45 seconds after a reminder banner appears; reposting first removes the
     * pending copy so the delay restarts.
     */
    public final ActivityActionTask clearRunner = new ActivityActionTask(this, 9);
    public final HomeStateHandler choreoListener = new HomeStateHandler(this);

    /**
     * Returns true when the key is consumed. False is returned only when a layer declines the key
     * and super.dispatchKeyEvent then also returns false.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // markActivity runs first for every key event, including volume keys and presses that are
        // swallowed next.
        noteUserInteraction();
        int keyCode = event.getKeyCode();
        boolean consumed = true;
        // Keys 23, 66 and 160 are KEYCODE_DPAD_CENTER, KEYCODE_ENTER and KEYCODE_NUMPAD_ENTER. The
        // debounce is skipped whenever activeOverlay is set.
        if ((keyCode == 23 || keyCode == 66 || keyCode == 160) && activeOverlay == null) {
            long lastFrameTime = this.lastFrameTime;
            long uptimeMillis = SystemClock.uptimeMillis();
            // Confirm keys arriving shortly after lastFrameTime are swallowed.
            if (lastFrameTime > 0L && uptimeMillis >= lastFrameTime && uptimeMillis - lastFrameTime < 400L) {
                // Example: lastFrameTime 10000 and a press at 10250 give 250 < 400, so the press
                // is dropped; a press at 10450 passes. The uptime >= lastFrameTime check stops a
                // lastFrameTime in the future from blocking keys.
                return true;
            }
        }
        // Volume up, volume down and mute (24, 25, 164) bypass every layer and the back-press
        // check.
        if (keyCode == 24 || keyCode == 25 || keyCode == 164) {
            return super.dispatchKeyEvent(event);
        }
        // A back press that started before keyDownThreshold is swallowed.
        if (keyCode != 4 || event.getDownTime() >= this.keyDownThreshold) {
            // Every ACTION_DOWN, repeats included, records lastPressUptime and calls
            // stopFrameProbe before any layer sees the key.
            if (event.getAction() == 0) {
                detailShown = true;
                lastPressUptime = SystemClock.uptimeMillis();
                stopFrameProbe();
            }
            // The activation overlay has top priority; keys it leaves unconsumed go to
            // super.dispatchKeyEvent.
            ActivationView activation = activeOverlay;
            if (activation != null) {
                int overlayKey = event.getKeyCode();
                overlayDone: {
                    // Back is not consumed in this branch, so it always reaches
                    // super.dispatchKeyEvent.
                    if (overlayKey != 4) {
                        // While loading, consumed stays true, so every non-back key is swallowed.
                        if (!activation.loading) {
                            View focused = activation.findFocus();
                            // With the promo panel VISIBLE (0), arrows start out consumed and
                            // other keys do not; the two cases below may override that.
                            if (activation.promoPanel.getVisibility() == 0) {
                                consumed = overlayKey == 19 || overlayKey == 20 || overlayKey == 21 || overlayKey == 22;
                                View promoButton = activation.promoButton;
                                // On the promo button only down leaves it, on key-down, through
                                // restoreFocus. The other arrows are swallowed, and confirm keys
                                // fall through to the platform dispatch, which delivers them to
                                // the focused button.
                                if (focused == promoButton) {
                                    if (overlayKey == 20 && event.getAction() == 0) {
                                        activation.restoreFocus();
                                    }
                                    break overlayDone;
                                }
                                // Up from the top of the form, where the NavigationState's focusIndex
                                // is -1, moves focus to the promo button, except when a text field
                                // has focus.
                                if (overlayKey == 19 && activation.state.focusIndex == -1
                                        && !(focused instanceof EditText)) {
                                    if (event.getAction() == 0) {
                                        promoButton.requestFocus();
                                    }
                                    consumed = true;
                                    break overlayDone;
                                }
                            }
                            // When nothing is focused, a confirm key only restores focus and does
                            // not activate anything.
                            if (focused == null && (overlayKey == 23 || overlayKey == 66)) {
                                if (event.getAction() == 0) {
                                    activation.restoreFocus();
                                }
                                consumed = true;
                            } else {
                                boolean editFocused = focused instanceof EditText;
                                // 1..4: up, down, left, right
                                int move;
                                if (overlayKey == 19) {
                                    move = 1;
                                } else if (overlayKey == 20) {
                                    move = 2;
                                } else if (overlayKey == 21) {
                                    move = 3;
                                } else if (overlayKey == 22) {
                                    move = 4;
                                } else {
                                    move = 0;
                                }
                                // Among non-arrow keys, only Enter inside a text field is taken.
                                // It advances the NavigationState with moveFocus(5) and restores focus
                                // if that succeeded; every other key goes to the platform
                                // dispatch.
                                if (move == 0) {
                                    if (overlayKey != 66 || !editFocused) {
                                        consumed = false;
                                    } else {
                                        if (event.getAction() == 0 && activation.state.moveFocus(5)) {
                                            activation.restoreFocus();
                                        }
                                        consumed = true;
                                    }
                                } else if (!activation.loginPending) {
                                    if (editFocused && (move == 3 || move == 4)) {
                                        // Left/right stay in the text field until the cursor reaches its edge.
                                        EditText edit = (EditText) focused;
                                        int selectionStart = edit.getSelectionStart();
                                        // Example with the text "abc": with the cursor at 1, left
                                        // gives 1 > 0, so consumed is false and the field moves
                                        // its own cursor. With the cursor at 3, right gives 3 < 3
                                        // false, so the key is swallowed and focus does not move.
                                        consumed = !(move == 3 ? selectionStart > 0 : selectionStart < edit.length());
                                    } else {
                                        // Focus moves only on key-down, but the matching key-up is
                                        // consumed too. If selectedIndex changed, that step is
                                        // shown through showStep(after, true, true); if it did
                                        // not, focus is only restored.
                                        if (event.getAction() == 0) {
                                            NavigationState state = activation.state;
                                            int before = state.selectedIndex;
                                            if (state.moveFocus(move)) {
                                                int after = activation.state.selectedIndex;
                                                if (after != before) {
                                                    activation.showStep(after, true, true);
                                                } else {
                                                    activation.restoreFocus();
                                                }
                                            }
                                        }
                                        consumed = true;
                                    }
                                } else {
                                    consumed = true;
                                }
                            }
                        }
                    } else {
                        consumed = false;
                    }
                }
                // The overlay's verdict comes first; only unconsumed keys, including back, reach
                // the platform dispatch.
                if (consumed || super.dispatchKeyEvent(event)) {
                    return true;
                }
            } else {
                // With no activation overlay, the remaining layers are tried in order and the
                // first one present handles the key.
                ViewGroup content = (FrameLayout) findViewById(android.R.id.content);
                int bannerCount = MessageBanner.shownCount;
                // The topmost banner that is still attached gets the key first.
                MessageBanner banner = null;
                if (content != null) {
                    // Children are scanned from the last, which a FrameLayout draws on top, to the
                    // first. Banners that are already dismissed or detached are skipped.
                    for (int index = content.getChildCount() - 1; index >= 0; index--) {
                        View childAt = content.getChildAt(index);
                        if (childAt instanceof MessageBanner) {
                            MessageBanner candidate = (MessageBanner) childAt;
                            if (!candidate.dismissed && candidate.getParent() != null) {
                                banner = candidate;
                                break;
                            }
                        }
                    }
                }
                // direction starts at left (-1) and is switched to 1 only for right in the detail
                // page's left/right handling.
                int direction = -1;
                // A banner that does not handle the key lets it fall through to the next layer.
                if (banner != null && banner.handleKey(event)) {
                    return true;
                }
                View overlay = overlayView;
                // An attached key overlay swallows every key, whatever its handleKey does.
                if (overlay != null && overlay.getParent() != null) {
                    overlayView.handleKey(event);
                    return true;
                }
                View infoView = infoText;
                // The info prompt takes keys only when it is VISIBLE, bannerState is set and
                // infoText is the top child of container. It then claims confirm and back keys,
                // both down and up events.
                if (infoView != null && infoView.getVisibility() == 0 && bannerState != null) {
                    ViewGroup container = this.container;
                    if (container.getChildAt(container.getChildCount() - 1) == infoText
                            && (keyCode == 23 || keyCode == 66 || keyCode == 4)) {
                        // Only the first key-down acts; repeats and the key-up are swallowed, so
                        // one press opens or dismisses the prompt once.
                        if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                            // The key is read before clearRunner runs. A confirm key then passes
                            // it to openPlaylist, while back only dismisses the prompt.
                            String url = bannerState.key;
                            clearRunner.run();
                            if (keyCode != 4) {
                                openPlaylist(url);
                                return true;
                            }
                        }
                        return true;
                    }
                }
                View popup = focusedPopup;
                // isShown needs the popup and all its ancestors to be visible and attached, so a
                // hidden popup does not capture keys.
                if (popup != null && popup.isShown()) {
                    focusedPopup.handleKey(event);
                    return true;
                }
                DetailPageView detail = this.activeRequest;
                if (detail != null) {
                    // Key-ups are consumed without any action; everything below reacts only to
                    // key-downs.
                    if (event.getAction() != 0) {
                        return true;
                    }
                    // Every key-down clears focusRestore.
                    detail.focusRestore = null;
                    int detailKey = event.getKeyCode();
                    boolean tvMode = detail.leftShadeDefault;
                    View strip = detail.posterRow;
                    // The first key other than back or volume leaves tvMode: the layout is
                    // restored and the strip offset reset. The same key is then still handled
                    // below.
                    if (tvMode && detailKey != 4 && detailKey != 24 && detailKey != 25) {
                        detail.leftShadeDefault = false;
                        detail.stopFling();
                        strip.setTranslationX(0.0F);
                        detail.renderItems();
                        detail.renderItems();
                    }
                    SeasonPickerView episodeOverlay = detail.episodesOverlay;
                    // With an episode overlay open and no menu, the overlay gets the key and the
                    // page's own navigation is skipped.
                    if (episodeOverlay != null && detail.menuLayout == null) {
                        episodeOverlay.handleKeyEvent(event);
                        return true;
                    }
                    if (detail.menuLayout != null) {
                        // Repeated confirm and back presses are dropped, so a held key does not
                        // run a menu action or close the menu more than once.
                        if (event.getRepeatCount() > 0 && (detailKey == 23 || detailKey == 66 || detailKey == 4)) {
                            return true;
                        }
                        // Back removes the menu and up/down move menuIndex through
                        // DetailPageView.clampIndex with the label count. A confirm key runs the
                        // Runnable in menuActions at menuIndex; any other key is swallowed.
                        if (detailKey != 4) {
                            if (detailKey != 23 && detailKey != 66) {
                                ArrayList labels = detail.menuLabelList;
                                if (detailKey != 19) {
                                    if (detailKey != 20) {
                                        return true;
                                    }
                                    detail.menuFocus = DetailPageView.clampIndex(detail.menuFocus + 1, labels.size());
                                } else {
                                    detail.menuFocus = DetailPageView.clampIndex(detail.menuFocus - 1, labels.size());
                                }
                                detail.updateMenuItems();
                                return true;
                            }
                            // menuActions is read with the same menuIndex that is bounded by
                            // menuLabelList's size, so the two lists are expected to line up. The
                            // size check stops a shorter action list from being read past its end.
                            int menuIndex = detail.menuFocus;
                            ArrayList menuActions = detail.menuActions;
                            if (menuIndex < menuActions.size()) {
                                ((Runnable) menuActions.get(detail.menuFocus)).run();
                                return true;
                            }
                            return true;
                        }
                        detail.dismissMenu();
                        return true;
                    }
                    LinearLayout episodePanel = detail.episodePanel;
                    // In the episode panel, back closes the opened section only while one is
                    // open, and only on the first key-down; repeats are swallowed.
                    if (episodePanel != null && detailKey == 4 && detail.openedSection != null) {
                        if (event.getRepeatCount() == 0) {
                            detail.closeSection();
                            return true;
                        }
                        return true;
                    }
                    // selectedTabType picks the focused strip. The left/right code below shows the
                    // mapping: 0 moves actionIndex over actionViews, 1 moves selectedTabPos over
                    // tabs, 2 moves seasonIndex over seasons, and 3 moves episodeIndex.
                    ArrayList rows = detail.episodeTabState;
                    // Inside the episode panel, up/down only switch between the tab row and that
                    // row's items. Down from 0 or 2 enters 3 when the row has items, taking the
                    // row's selectedIndex; up from 3 writes episodeIndex back into the row and
                    // returns to 0.
                    if (episodePanel != null && (detailKey == 19 || detailKey == 20)) {
                        boolean down = detailKey == 20;
                        // A selectedTabPos past the end of seasonRows swallows the key instead of
                        // reading outside the list.
                        if (detail.selectedTabIndex >= rows.size()) {
                            return true;
                        }
                        SectionHolder row = (SectionHolder) rows.get(detail.selectedTabIndex);
                        row.name.equals("Episódios");
                        // The item count comes from tabItemCount called with the row's title.
                        boolean hasItems = detail.countFor(row.name) > 0;
                        if (down) {
                            int tabType = detail.focusArea;
                            if (tabType != 0 && tabType != 2 || !hasItems) {
                                return true;
                            }
                            detail.focusArea = 3;
                            detail.episodeIndex = row.position;
                        } else {
                            int tabType = detail.focusArea;
                            if (tabType == 3) {
                                row.position = detail.episodeIndex;
                                detail.focusArea = 0;
                            } else {
                                if (tabType != 2) {
                                    return true;
                                }
                                detail.focusArea = 0;
                            }
                        }
                        detail.renderSections();
                        return true;
                    }
                    // Outside the panel, up/down step between strips, left/right move within the
                    // current strip, 23 and 66 confirm, and other keys are swallowed. Back is
                    // handled after this block.
                    if (detailKey != 4) {
                        if (detailKey != 66) {
                            ArrayList seasons = detail.seasons;
                            switch (detailKey) {
                                case 19:
                                    {
                                        int tabType = detail.focusArea;
                                        // Up from episodes goes to the season strip only for the
                                        // "Episódios" tab with more than one season, and otherwise
                                        // to the tabs. Up from 0 stays at 0.
                                        if (tabType == 3) {
                                            detail.focusArea = seasons.size() > 1
                                                    && detail.currentTab().equals("Episódios") ? 2 : 1;
                                        } else if (tabType == 2) {
                                            detail.focusArea = 1;
                                        } else if (tabType == 1) {
                                            detail.focusArea = 0;
                                        }
                                        detail.renderItems();
                                        return true;
                                    }
                                case 20:
                                    {
                                        int tabType = detail.focusArea;
                                        // Down mirrors up. From tabs it goes to seasons when the
                                        // "Episódios" tab has more than one season, and otherwise
                                        // to episodes only while the strip is VISIBLE. From 3
                                        // nothing changes.
                                        if (tabType == 0) {
                                            detail.focusArea = 1;
                                        } else if (tabType == 1) {
                                            if (detail.currentTab().equals("Episódios") && seasons.size() > 1) {
                                                detail.focusArea = 2;
                                            } else if (strip.getVisibility() == 0) {
                                                detail.focusArea = 3;
                                            }
                                        } else if (tabType == 2 && strip.getVisibility() == 0) {
                                            detail.focusArea = 3;
                                        }
                                        detail.renderItems();
                                        return true;
                                    }
                                case 21:
                                case 22:
                                    {
                                        if (detailKey == 22) {
                                            direction = 1;
                                        }
                                        int tabType = detail.focusArea;
                                        // Each strip is stepped through DetailPageView.clampIndex
                                        // with its own list size. Changing the tab or the season
                                        // resets episodeIndex to 0.
                                        if (tabType == 0) {
                                            detail.actionIndex = DetailPageView.clampIndex(detail.actionIndex + direction,
                                                    detail.seasonTabViews.size());
                                        } else if (tabType == 1) {
                                            int next = DetailPageView.clampIndex(detail.selectedTabIndex + direction,
                                                    detail.tabNames.size());
                                            if (next != detail.selectedTabIndex) {
                                                detail.selectedTabIndex = next;
                                                detail.episodeIndex = 0;
                                            }
                                        } else if (tabType == 2) {
                                            int next = DetailPageView.clampIndex(detail.seasonIndex + direction,
                                                    seasons.size());
                                            // A new season also calls selectSeason(0), sets
                                            // scrollPending and rebuilds the episode list.
                                            if (next != detail.seasonIndex) {
                                                detail.seasonIndex = next;
                                                detail.episodeIndex = 0;
                                                detail.setEpisodePosition(0);
                                                detail.seasonSelected = true;
                                                detail.scheduleSeasonInfo();
                                            }
                                        } else {
                                            // scrollPending is set for the "Episódios" tab
                                            // whenever it has episodes, even if the index does not
                                            // change.
                                            if (detail.currentTab().equals("Episódios") && detail.currentCount() > 0) {
                                                detail.seasonSelected = true;
                                            }
                                            int count = detail.currentCount();
                                            int next = DetailPageView.clampIndex(detail.episodeIndex + direction, count);
                                            if (next != detail.episodeIndex) {
                                                detail.episodeIndex = next;
                                                // In the panel, the animated strip and the cell
                                                // width come from the selected row instead of the
                                                // page's own strip and episodeCells.
                                                if (episodePanel != null && detail.selectedTabIndex < rows.size()) {
                                                    strip = ((SectionHolder) rows.get(detail.selectedTabIndex)).row;
                                                }
                                                int width = (episodePanel != null && detail.selectedTabIndex < rows.size()
                                                        ? ((SectionHolder) rows.get(detail.selectedTabIndex)).posters[0]
                                                        : detail.seasonItems[0]).getWidth();
                                                // Slide the episode strip in from the side it was moved to.
                                                strip.animate().cancel();
                                                // Example: with cells 200 px wide and dpToPx(14)
                                                // returning 28, right (direction 1) starts the strip
                                                // at 228 px and left at -228 px, and it then eases
                                                // to 0 over 140 ms. The earlier cancel stops a
                                                // running slide from finishing over the new one.
                                                strip.setTranslationX((detail.dp(14) + width) * direction);
                                                strip.animate().translationX(0.0F).setDuration(140L)
                                                        .setInterpolator(new DecelerateInterpolator()).start();
                                            }
                                            // In the panel, the selection is redrawn with
                                            // updateSeasonSelection instead of updateSelection.
                                            if (episodePanel != null) {
                                                detail.renderSections();
                                                return true;
                                            }
                                        }
                                        detail.renderItems();
                                        return true;
                                    }
                                // Key 23 leaves the switch and joins Enter (66), which skipped the
                                // switch, in the confirm handling below.
                                case 23:
                                    break;
                                default:
                                    return true;
                            }
                        }
                        // Held confirm keys act once; repeats are dropped.
                        if (event.getRepeatCount() > 0) {
                            return true;
                        }
                        // Confirm on the action strip runs the Runnable in actions at actionIndex,
                        // if it is in range. On the episode strip it plays episodeIndex; on tabs
                        // or seasons it does nothing.
                        if (detail.focusArea == 0) {
                            int actionIndex = detail.actionIndex;
                            ArrayList actions = detail.pendingActions;
                            if (actionIndex < actions.size()) {
                                ((Runnable) actions.get(detail.actionIndex)).run();
                                return true;
                            }
                        }
                        if (detail.focusArea == 3) {
                            detail.openItem(detail.episodeIndex);
                            return true;
                        }
                        return true;
                    }
                    // Back closes the page once: closing is set and closeDetail is called through
                    // the page's listener. Repeats are swallowed.
                    if (event.getRepeatCount() > 0) {
                        return true;
                    }
                    detail.destroyed = true;
                    InicioActionHandler listener = detail.navigator;
                    listener.activity.closeTitlePage();
                    return true;
                }
                // The search panel is reached only while no detail page is open.
                SearchPanelView panel = dialogHelper;
                if (panel != null) {
                    int panelKey = event.getKeyCode();
                    ScreenLayout layout = panel.metrics;
                    boolean isTv = layout.isTv();
                    View gridContainer = panel.gridContainer;
                    View inputField = panel.queryField;
                    boolean searchHandled;
                    searchNotHandled: {
                        searchDone: {
                            // On non-TV layouts with the text field focused, keys belong to the
                            // field. Only a down key with results leaves it: this hides the
                            // keyboard, stops any fling, scrolls the grid to the top and focuses
                            // item pageIndex * columns, capped at the last item. Example:
                            // pageIndex 2, 5 columns and 7 results give min(6, 10) = 6.
                            if (!isTv && inputField.hasFocus() && panelKey != 4) {
                                if (panelKey != 20 || event.getAction() != 0 || panel.visibleItems.isEmpty()) {
                                    // This is the only path that leaves searchHandled false, so
                                    // the text field receives the key through
                                    // super.dispatchKeyEvent.
                                    searchHandled = false;
                                    break searchNotHandled;
                                }
                                panel.hideKeyboard();
                                panel.stopFling();
                                panel.scrollEnabled = false;
                                gridContainer.setScrollY(0);
                                panel.focusMode = 2;
                                panel.focusedIndex = Math.min(panel.visibleItems.size() - 1, panel.pageIndex * panel.columns);
                                panel.updateViews();
                            } else if (event.getAction() == 0) {
                                int key = event.getKeyCode();
                                // While the grid scrolls freely (scrollEnabled), the first arrow
                                // or confirm key only stops and resets the scroll and focuses the
                                // grid item at pageIndex * columns. Math.max(0, ...) keeps the cap
                                // at 0 when the list is empty.
                                if (panel.scrollEnabled && (key == 19 || key == 20 || key == 21 || key == 22
                                        || key == 23 || key == 66)) {
                                    panel.stopFling();
                                    panel.scrollEnabled = false;
                                    gridContainer.setScrollY(0);
                                    panel.focusMode = 2;
                                    panel.focusedIndex = Math.min(Math.max(0, panel.visibleItems.size() - 1),
                                            panel.pageIndex * panel.columns);
                                    panel.updateViews();
                                } else if (event.getRepeatCount() <= 0 || key != 23 && key != 66) {
                                    // Letter and digit keys type into the query only while
                                    // searchVisible is set.
                                    if (key >= 29 && key <= 54 && panel.searchVisible) {
                                        // A..Z key codes to lower-case letters
                                        key += 68;
                                        // Example: KEYCODE_A is 29, and 29 + 68 = 97 is 'a';
                                        // KEYCODE_Z is 54, which gives 122, 'z'.
                                        panel.appendQuery(String.valueOf((char) key));
                                    } else if (key >= 7 && key <= 16 && panel.searchVisible) {
                                        // KEYCODE_0 to KEYCODE_9 (7 to 16) append the digits 0 to
                                        // 9, as key - 7.
                                        panel.appendQuery(String.valueOf(key - 7));
                                    } else {
                                        InicioActionHandler listener = panel.listener;
                                        // On a TV layout with the on-screen keyboard shown, back
                                        // only hides the keyboard and returns focus to the search
                                        // field. Otherwise it hides the soft keyboard and closes
                                        // the panel through its listener. A held back key is
                                        // ignored.
                                        if (key == 4) {
                                            if (event.getRepeatCount() <= 0) {
                                                if (panel.searchVisible && layout.isTv()) {
                                                    panel.searchVisible = false;
                                                    panel.focusMode = 0;
                                                    panel.layoutPosters();
                                                    panel.updateViews();
                                                } else {
                                                    panel.hideKeyboard();
                                                    listener.closeOverlay();
                                                }
                                            }
                                        } else {
                                            int size = panel.visibleItems.size();
                                            int mode = panel.focusMode;
                                            List sections = panel.sections;
                                            searchMoved: {
                                                // focusMode 0 is the search field and 1 the
                                                // on-screen keyboard. The flag set to true here also
                                                // stays true on later exits through
                                                // searchNotHandled.
                                                if (mode != 0) {
                                                    searchHandled = true;
                                                    if (mode == 1) {
                                                        // On-screen keyboard: 6 columns of keys, then 3 wide keys from 36.
                                                        if (key != 66) {
                                                            // Key 67 is KEYCODE_DEL. The query goes through
                                                            // Strings.substringPrefix(1, 0, ...) only when it is
                                                            // non-empty, and the filter is reapplied in either
                                                            // case.
                                                            if (key == 67) {
                                                                if (!panel.query.isEmpty()) {
                                                                    panel.query = Strings.trimEnds(1, 0, panel.query);
                                                                }
                                                                panel.applyFilter();
                                                                break searchDone;
                                                            }
                                                            switch (key) {
                                                                case 19:
                                                                    {
                                                                        // Up from the first row (keys 0 to 5) returns focus
                                                                        // to the search field. From a wide key it goes to
                                                                        // the grid key above, so 36 goes to 30, 37 to 32 and
                                                                        // 38 to 34; any other key moves one row up.
                                                                        int focusedKey = panel.focusedKey;
                                                                        if (focusedKey < 6) {
                                                                            panel.focusMode = 0;
                                                                            break searchMoved;
                                                                        }
                                                                        if (focusedKey >= 36) {
                                                                            panel.focusedKey = (focusedKey - 36) * 2 + 30;
                                                                            break searchMoved;
                                                                        }
                                                                        panel.focusedKey = focusedKey - 6;
                                                                        break searchMoved;
                                                                    }
                                                                case 20:
                                                                    {
                                                                        // Down moves one row while staying inside keys 0 to
                                                                        // 35. From the last row (30 to 35) it goes to the
                                                                        // wide key below, focusedKey % 6 / 2 + 36: 30 and 31
                                                                        // go to 36, 32 and 33 to 37, 34 and 35 to 38. From a
                                                                        // wide key nothing changes.
                                                                        int focusedKey = panel.focusedKey;
                                                                        int below = focusedKey + 6;
                                                                        if (below < 36) {
                                                                            panel.focusedKey = below;
                                                                            break searchMoved;
                                                                        }
                                                                        if (focusedKey < 36) {
                                                                            panel.focusedKey = focusedKey % 6 / 2 + 36;
                                                                        }
                                                                        break searchMoved;
                                                                    }
                                                                case 21:
                                                                    {
                                                                        // Left stops at the first column of the grid keys;
                                                                        // among the wide keys it steps left until 36.
                                                                        int focusedKey = panel.focusedKey;
                                                                        if (focusedKey < 36 ? focusedKey % 6 > 0 : focusedKey > 36) {
                                                                            focusedKey--;
                                                                            panel.focusedKey = focusedKey;
                                                                        }
                                                                        break searchMoved;
                                                                    }
                                                                case 22:
                                                                    {
                                                                        // Right moves within a grid row up to column 5 and
                                                                        // across the wide keys up to 38. Past that edge it
                                                                        // enters the result grid at pageIndex * columns, if
                                                                        // there are results.
                                                                        int focusedKey = panel.focusedKey;
                                                                        if (focusedKey < 36 ? focusedKey % 6 < 5 : focusedKey < 38) {
                                                                            focusedKey++;
                                                                            panel.focusedKey = focusedKey;
                                                                            break searchMoved;
                                                                        }
                                                                        if (size > 0) {
                                                                            panel.focusMode = 2;
                                                                            panel.focusedIndex = panel.pageIndex * panel.columns;
                                                                        }
                                                                        break searchMoved;
                                                                    }
                                                                // Center (23) and Enter (66) press the focused key;
                                                                // other keys are consumed and nothing changes.
                                                                case 23:
                                                                    break;
                                                                default:
                                                                    break searchDone;
                                                            }
                                                        }
                                                        // KEYS[focusedKey] gives the label. "espaço",
                                                        // "apagar" and "limpar" act on the query; every
                                                        // other label is appended to the query as it is.
                                                        String keyLabel = SearchPanelView.KEYS[panel.focusedKey];
                                                        if (keyLabel.equals("espaço")) {
                                                            panel.appendQuery(" ");
                                                            break searchDone;
                                                        }
                                                        if (keyLabel.equals("apagar")) {
                                                            if (!panel.query.isEmpty()) {
                                                                panel.query = Strings.trimEnds(1, 0, panel.query);
                                                            }
                                                            panel.applyFilter();
                                                            break searchDone;
                                                        }
                                                        if (keyLabel.equals("limpar")) {
                                                            panel.query = "";
                                                            panel.applyFilter();
                                                            break searchDone;
                                                        }
                                                        panel.appendQuery(keyLabel);
                                                        break searchDone;
                                                    }
                                                    // Modes 3 and 4 are handled separately below; any
                                                    // other mode value is treated as the result grid.
                                                    if (mode != 3) {
                                                        if (mode != 4) {
                                                            // Result grid
                                                            int focusedIndex = panel.focusedIndex;
                                                            int columns = panel.columns;
                                                            int column = focusedIndex % columns;
                                                            if (key != 66) {
                                                                switch (key) {
                                                                    case 19:
                                                                        // Up from the top row goes to the section chips,
                                                                        // starting on the active section, when there are
                                                                        // sections and the TV keyboard is not shown.
                                                                        // Otherwise it goes to the search field.
                                                                        if (focusedIndex >= columns) {
                                                                            panel.focusedIndex = focusedIndex - columns;
                                                                            break searchMoved;
                                                                        }
                                                                        if (!sections.isEmpty() && (!panel.searchVisible || !layout.isTv())) {
                                                                            panel.focusMode = 4;
                                                                            panel.focusedCategoryIndex = panel.selectedSectionIndex;
                                                                            break searchMoved;
                                                                        }
                                                                        panel.focusMode = 0;
                                                                        break searchMoved;
                                                                    case 20:
                                                                        {
                                                                            // Example with 4 columns and 10 results (rows 0 to
                                                                            // 2): from 5, 9 < 10, so focus moves to 9. From 7,
                                                                            // 11 is out of range, but row 1 is above the last
                                                                            // row 9 / 4 = 2, so focus jumps to the last item, 9.
                                                                            // From 9 nothing changes.
                                                                            int below = focusedIndex + columns;
                                                                            if (below < size) {
                                                                                panel.focusedIndex = below;
                                                                                break searchMoved;
                                                                            }
                                                                            int row = columns <= 0 ? 0 : focusedIndex / columns;
                                                                            size--;
                                                                            if (row < (columns <= 0 ? 0 : size / columns)) {
                                                                                panel.focusedIndex = size;
                                                                            }
                                                                            break searchMoved;
                                                                        }
                                                                    case 21:
                                                                        // Left from the first column goes to the keyboard
                                                                        // only when it is shown on TV; otherwise focus
                                                                        // stays.
                                                                        if (column > 0) {
                                                                            panel.focusedIndex = focusedIndex - 1;
                                                                            break searchMoved;
                                                                        }
                                                                        if (panel.searchVisible && layout.isTv()) {
                                                                            panel.focusMode = 1;
                                                                        }
                                                                        break searchMoved;
                                                                    case 22:
                                                                        // Right stops at the last column and at the last
                                                                        // result.
                                                                        if (column < columns - 1) {
                                                                            int right = focusedIndex + 1;
                                                                            if (right < size) {
                                                                                panel.focusedIndex = right;
                                                                            }
                                                                        }
                                                                        break searchMoved;
                                                                    case 23:
                                                                        break;
                                                                    default:
                                                                        // Other keys leave the grid unchanged. searchHandled
                                                                        // was already set to true on entering this mode, so
                                                                        // these keys are still consumed.
                                                                        break searchNotHandled;
                                                                }
                                                            }
                                                            // Confirm opens the focused result with
                                                            // openChannel(item, false) on the activity behind
                                                            // the panel's listener. An index at or past the end
                                                            // of the list is ignored.
                                                            if (focusedIndex < size) {
                                                                FilterState item = (FilterState) panel.visibleItems.get(focusedIndex);
                                                                listener.activity.showPage(item, false);
                                                            }
                                                            break searchDone;
                                                        }
                                                        // Section chips
                                                        if (key == 23 || key == 66) {
                                                            // Confirm makes the highlighted chip the active one
                                                            // and reapplies the filter, provided the index is in
                                                            // range.
                                                            int highlighted = panel.focusedCategoryIndex;
                                                            if (highlighted >= 0 && highlighted < sections.size()) {
                                                                panel.selectedSectionIndex = highlighted;
                                                                panel.focusedCategoryIndex = highlighted;
                                                                panel.applyFilter();
                                                            }
                                                            break searchDone;
                                                        }
                                                        // Left/right keep the highlight within 0 to
                                                        // sections.size() - 1. Up returns to the search
                                                        // field; down enters the grid, keeping focusedIndex
                                                        // but capping it at the last result.
                                                        if (key == 21 && panel.focusedCategoryIndex > 0) {
                                                            panel.focusedCategoryIndex--;
                                                        } else if (key == 22 && panel.focusedCategoryIndex < sections.size() - 1) {
                                                            panel.focusedCategoryIndex++;
                                                        } else if (key == 19) {
                                                            panel.focusMode = 0;
                                                        } else if (key == 20 && size > 0) {
                                                            panel.focusMode = 2;
                                                            int focusedIndex = panel.focusedIndex;
                                                            size--;
                                                            panel.focusedIndex = Math.min(focusedIndex, size);
                                                        }
                                                    } else {
                                                        // Sort button
                                                        if (key == 23 || key == 66) {
                                                            // sortOrder is static, so every SearchPanelView
                                                            // shares it. Each press cycles it through 0, 1, 2, 3
                                                            // and back to 0.
                                                            SearchPanelView.sortOrder = (SearchPanelView.sortOrder + 1) % 4;
                                                            panel.applyFilter();
                                                            break searchDone;
                                                        }
                                                        // From the sort button, left goes back to the search
                                                        // field. Down goes to the chips when they are shown,
                                                        // and otherwise, if there are results, to the
                                                        // keyboard (TV with search open) or to the grid.
                                                        if (key == 21) {
                                                            panel.focusMode = 0;
                                                        } else if (key == 20
                                                                && (!sections.isEmpty() && (!panel.searchVisible || !layout.isTv()))) {
                                                            panel.focusMode = 4;
                                                            panel.focusedCategoryIndex = panel.selectedSectionIndex;
                                                        } else if (key == 20 && size > 0) {
                                                            panel.focusMode = panel.searchVisible && layout.isTv() ? 1 : 2;
                                                        }
                                                    }
                                                } else {
                                                    // Search field
                                                    if ((key == 23 || key == 66) && !layout.isTv()) {
                                                        panel.searchVisible = true;
                                                        panel.updateViews();
                                                        inputField.requestFocus();
                                                        inputField.post(new UiTask(panel, 6));
                                                        break searchDone;
                                                    }
                                                    if (key != 23 && key != 66) {
                                                        // Down from the field goes to the chips when they
                                                        // are shown, and otherwise, if there are results, to
                                                        // the keyboard or the grid. Right goes to the sort
                                                        // button.
                                                        if (key == 20 && (!sections.isEmpty() && (!panel.searchVisible || !layout.isTv()))) {
                                                            panel.focusMode = 4;
                                                            panel.focusedCategoryIndex = panel.selectedSectionIndex;
                                                        } else if (key == 20 && size > 0) {
                                                            panel.focusMode = panel.searchVisible && layout.isTv() ? 1 : 2;
                                                        } else if (key == 22) {
                                                            panel.focusMode = 3;
                                                        }
                                                    } else {
                                                        panel.searchVisible = true;
                                                        panel.focusMode = 1;
                                                        panel.focusedKey = 0;
                                                        panel.layoutPosters();
                                                    }
                                                }
                                            }
                                            // Every move that leaves through searchMoved redraws
                                            // once here. Actions that exit through searchDone skip
                                            // this updateViews call.
                                            panel.updateViews();
                                        }
                                    }
                                }
                            }
                        }
                        // Reached by every path except the text-field pass-through, key-ups
                        // included.
                        searchHandled = true;
                    }
                    if (searchHandled || super.dispatchKeyEvent(event)) {
                        return true;
                    }
                } else {
                    // Keys the catalog's onKeyCommand rejects go to the platform dispatch.
                    LiveTvView catalog = catalogView;
                    if (catalog != null) {
                        if (catalog.onKeyCommand(event) || super.dispatchKeyEvent(event)) {
                            return true;
                        }
                    } else {
                        ContinueWatchingRow row = bannerView;
                        if (row != null) {
                            int rowKey = event.getKeyCode();
                            // Key-ups are swallowed; the row acts only on key-down.
                            if (event.getAction() != 0) {
                                return true;
                            }
                            InicioActionHandler listener = row.listener;
                            // Back closes the row and returns focus to the home screen, on the
                            // first press only.
                            if (rowKey == 4) {
                                if (event.getRepeatCount() == 0) {
                                    InicioActivity activity = listener.activity;
                                    activity.removeBannerView();
                                    activity.showUpdatePanel();
                                    return true;
                                }
                                return true;
                            }
                            // While the hint is showing, the first key only hides it, unless it is
                            // a confirm key, which then goes on to pick the entry.
                            if (row.touched) {
                                row.touched = false;
                                row.updateSelection();
                                if (rowKey != 23 && rowKey != 66) {
                                    return true;
                                }
                            }
                            ArrayList entries = row.items;
                            if (rowKey != 66) {
                                switch (rowKey) {
                                    case 21:
                                        // Left/right clamp selectedIndex to 0 to entries.size() -
                                        // 1, and smoothScroll is true for a single press only, so
                                        // a held key jumps. Other keys are swallowed.
                                        row.selectedIndex = Math.max(0, row.selectedIndex - 1);
                                        row.smoothScroll = event.getRepeatCount() == 0;
                                        row.updateSelection();
                                        return true;
                                    case 22:
                                        row.selectedIndex = Math.min(Math.max(0, entries.size() - 1), row.selectedIndex + 1);
                                        row.smoothScroll = event.getRepeatCount() == 0;
                                        row.updateSelection();
                                        return true;
                                    case 23:
                                        break;
                                    default:
                                        return true;
                                }
                            }
                            // Confirm picks the entry at selectedIndex once per press, and only if
                            // the index is in range.
                            if (event.getRepeatCount() > 0 || row.selectedIndex >= entries.size()) {
                                return true;
                            }
                            listener.continueWatching((PlaylistSourcePair) entries.get(row.selectedIndex));
                            return true;
                        }
                        MatchesView dialogs = this.dialogs;
                        if (dialogs != null) {
                            // The dialogs view alone decides whether the key is consumed.
                            return dialogs.onKeyEvent(event);
                        }
                        DiscoverView extraView = this.extraView;
                        if (extraView == null) {
                            // While scrollView, header or overlayFrame is visible, keys go
                            // straight to the platform dispatch and the menu and home views are
                            // skipped.
                            if (AppUtil.anyTrue(isVisible(this.scrollView), isVisible(this.header), isVisible(overlayFrame))) {
                                return super.dispatchKeyEvent(event);
                            }
                            // contentPanel is asked first. homeView is asked only if contentPanel
                            // is not VISIBLE or returns false.
                            if (this.contentPanel.getVisibility() == 0 && this.contentPanel.handleKeyEvent(event)
                                    || this.homeView.getVisibility() == 0 && this.homeView.handleKey(event)) {
                                return true;
                            }
                            return super.dispatchKeyEvent(event);
                        }
                        // The discover view gets keys before the platform dispatch.
                        if (extraView.handleKey(event) || super.dispatchKeyEvent(event)) {
                            return true;
                        }
                    }
                }
            }
            // Reached only when a layer declined the key and super.dispatchKeyEvent also returned
            // false.
            return false;
        }
        // Reached only for a back key whose down time is earlier than keyDownThreshold. Example:
        // with a threshold of 5000 and a down time of 4900, both the down and up events of that
        // press end here.
        return true;
    }

    /*
     * Hosts the home screen. It switches between full-screen panels by changing their visibility: the
     * account form scroll view, the lists header, the content panel and the home view. Over them sits
     * an ActivationView, which is rebuilt or updated from the catalog, the access state and the device
     * identity. Touches reset the interaction tracking. Status text goes to the activation overlay, to
     * an in-frame message box or to a toast, depending on what is showing. Delayed actions are always
     * removed from their view before being posted again, so at most one of each is pending.
     */
    public DeviceManager navigator;

    public boolean passwordVisible;

    public ScreenLayout account;
    /**
     * Keys of the lists for the active selection as seen on the previous refresh with a catalog.
     * It is null until the first such pass, so that pass never counts lists as newly arrived.
     */
    public HashSet hiddenKeys;
    public boolean active;
    public TextView dnsHintView;

    public TextView headerText;
    public View focusedView;

    public LinearLayout actionBox;
    public Button actionButton, buttonTwo, addButton;
    public Fader emailField;
    public LinearLayout innerLayout;
    public TextView titleText2;

    /**
     * Posted 400 ms after openInputFromPanel; it is removed first on every call, so repeated calls
     * leave one timer counting from the last call.
     */
    public final ActivityActionTask closePinAction = new ActivityActionTask(this, 11);

    /**
     * Uptime in ms at which openInputFromPanel started a loading state; it is left unchanged when
     * the overlay was already loading.
     */
    public long inputShownAt;
    public final InicioActionHandler backClickListener = new InicioActionHandler(this);

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch event counts as interaction, but only ACTION_DOWN (start of a gesture) sets
        // detailShown, stamps lastPressUptime and stops the frame watch. The event is still passed
        // to super, so normal view dispatch is unaffected.
        noteUserInteraction();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            detailShown = true;
            lastPressUptime = SystemClock.uptimeMillis();
            stopFrameProbe();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Does nothing when no activation overlay exists. Because the overlay is non-null and retrying
     * is false, the showInputWindow call below takes its update path, applying fresh state to the
     * existing overlay instead of rebuilding it.
     */
    public final void openInputFromPanel(String kind) {
        if (activeOverlay == null) return;
        if (!activeOverlay.loading) {
            inputShownAt = SystemClock.uptimeMillis();
            activeOverlay.showLoading(kind, "Carregando seus conteúdos…", true);
        }
        showInputWindow(false, false);
        Strings.logAppended(new StringBuilder("entrada: ativado pelo painel com o app aberto — '")
                .append(kind), "' até o conteúdo abrir");
        container.removeCallbacks(closePinAction);
        container.postDelayed(closePinAction, 400);
    }

    public final void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        // Changing the transformation method can move the caret, so the selection end is saved
        // first. It is then clamped to 0..length: an end of -1 (no selection) becomes 0, and 8 on
        // a 5-character text becomes 5.
        int caret = passwordField.getSelectionEnd();
        passwordField.setTransformationMethod(
                passwordVisible ? null : PasswordTransformationMethod.getInstance());
        EditText field = passwordField;
        field.setSelection(Math.max(0, Math.min(caret, field.getText().length())));
        buttonTwo.setText(passwordVisible ? "Esconder" : "Mostrar");
    }
    public TextView countText2, countText3;
    public TextView categoryLabelA, categoryLabelB, categoryLabelC;

    /**
     * Shows only the account form, hiding the overlay frame, home view, content panel and header.
     * The add button appears only when the catalog holds at least one list. Focus jumps to the
     * email field only while it is blank.
     */
    public final void showAccountForm() {
        clearPanels();
        if (overlayFrame != null) overlayFrame.setVisibility(View.GONE);
        addButton.setVisibility(
                repository.getLists().isEmpty() ? View.GONE : View.VISIBLE);
        homeView.setVisibility(View.GONE);
        contentPanel.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        if (addressField.getText().length() == 0) {
            addressField.requestFocus();
        }
    }

    /**
     * True only when isNotSeriesPlan holds and some list whose key is not in excludedKeys has a
     * positive stored "aovivo_<key>" count. A missing preference reads as 0 and counts as none; an
     * empty list set gives false.
     */
    public final boolean hasLiveChannelPlaying() {
        if (accessState.isNotSeriesPlan()) {
            CatalogManager cache = repository;
            SharedPreferences prefs = cache.prefs();
            for (ChannelEntry2 entry : (List<ChannelEntry2>) cache.getLists()) {
                String key = entry.key;
                if (!cache.excludedKeys.contains(key)
                        && prefs.getInt("aovivo_" + entry.key, 0) > 0) return true;
            }
        }
        return false;
    }

    /**
     * Returns early when the grid has not been built yet. The index must fall within SECTION_NAMES
     * and buttons, because it is used directly on both; the default case only covers the
     * description text.
     */
    public final void showSettingsSection(int index) {
        if (gridLayout == null) return;
        focusIndex = index;
        countText2.setText(SECTION_NAMES[index]);
        String desc;
        switch (index) {
            case 0:
                desc = "O que o seu revendedor pede para ativar ou renovar.";
                break;
            case 1:
                StringBuilder sb = new StringBuilder();
                sb.append("As listas de canais, filmes e séries ");
                ScreenLayout act = account;
                // Device type 1 gets the fixed "desta TV" wording; any other type gets "deste "
                // followed by the device name.
                desc = Strings.appendTwoAndString(sb, act.deviceType == 1 ? "desta TV" : "deste ".concat(act.deviceName()), ".");
                break;
            case 2:
                desc = "Como os vídeos e os canais tocam "
                        + account.deviceDescription() + ".";
                break;
            case 3:
                desc = "Quem pode ver a seção Adultos.";
                break;
            case 4:
                desc = "O que o app guarda "
                        + account.deviceDescription() + ".";
                break;
            default:
                desc = "";
        }
        noticeText.setText(desc);
        // The previous section's views are dropped and the three category label references cleared
        // with them, so they never point at views no longer in the grid.
        gridLayout.removeAllViews();
        categoryLabelC = categoryLabelB = categoryLabelA = null;
        ArrayList buttons = this.buttons;
        int sidebarId = ((Button) buttons.get(index)).getId();
        ArrayList items = buildSettingsSection(index);
        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            View child = (View) items.get(i);
            // D-pad left from any focusable item returns to the sidebar button of the section
            // being shown, not to whichever button was focused before.
            if (child.isFocusable()) {
                child.setNextFocusLeftId(sidebarId);
            }
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLp.bottomMargin = dpToPx(10);
            gridLayout.addView(child, itemLp);
        }
        // Every sidebar button is restyled after focusIndex changes, so the previously selected
        // one loses its selected look as well.
        for (int i = 0; i < buttons.size(); i++) {
            refreshTab(i);
        }
    }

    public final void warmUpPlayer() {

        long now = SystemClock.elapsedRealtime();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (am != null) am.getMemoryInfo(mi);
        // A null ActivityManager or a low-RAM device disables warming; MemoryInfo then stays
        // unfilled, but the check short-circuits before its values matter.
        boolean canWarm = am != null && !PlaylistUtils2.lowRamDevice;
        // Needs 250 MB free and at most one warm-up every 20 s
        if (!canWarm || mi.lowMemory
                || mi.availMem < 250000000L
                || (lastActionTime > 0L && now >= lastActionTime
                && now - lastActionTime < 20000L)) {
            return;
        }
        // The stamp is set before the broadcast, so an attempt that throws still counts against
        // the 20 s window.
        lastActionTime = now;
        try {
            sendBroadcast(new Intent(this, AquecerReceiver.class));
        } catch (RuntimeException e) {
            Strings.logException(e, new StringBuilder("assistir: não aqueci o player ("), ")");
        }
    }

    /**
     * Shows the content panel alone and asks it to refresh. The keyboard is hidden because the
     * account form's fields may have had focus.
     */
    public final void showUpdatePanel() {
        clearPanels();
        hideKeyboard();
        if (overlayFrame != null) overlayFrame.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
        homeView.setVisibility(View.GONE);
        contentPanel.setVisibility(View.VISIBLE);
        contentPanel.refreshContent();
    }

    public final void startUpdate(UpdateInfo info) {
        // Without install permission a dialog asks the user to grant it, and nothing is installed
        // on this call. The negative button receives the update info through its listener.
        if (!UpdateManager.instalavel(this)) {

            Button positive = new AlertDialog.Builder(this, 4)
                    .setTitle("Liberar a atualização (só 1 vez)")
                    .setMessage("O Android pede para liberar \"Instalar apps desconhecidos\""
                            + " para o NortaVo. Na próxima tela, ligue o NortaVo e aperte Voltar:"
                            + " a atualização continua sozinha.")
                    .setPositiveButton("Abrir a liberação",
                            new InstallSourcesClickListener(this, 0))
                    .setNegativeButton("Depois",
                            new ChannelDialogClickListener(this, info, 0))
                    .show().getButton(DialogInterface.BUTTON_POSITIVE);
            // The positive button takes focus so a remote's D-pad lands on it; the null check
            // covers a dialog that returns no button.
            if (positive != null) positive.requestFocus();
            return;
        }
        showStatus("Preparando a atualização…");
        UpdateManager.startInstall(this, info,
                new ActivityRef(this, 5));
    }

    public final void showInputWindow(boolean retrying, boolean repick) {
        // The seed list is the first list that is not hidden, or null when all are hidden or there
        // are none.
        List lists = repository.getLists();
        Pattern p = PlaylistUtils.HASH_PATTERN;
        ChannelEntry2 list = null;
        Iterator iter = lists.iterator();
        while (true) {
            if (!iter.hasNext()) break;
            ChannelEntry2 entry = (ChannelEntry2) iter.next();
            if (!entry.isHidden()) {
                list = entry;
                break;
            }
        }
        Object labels = NavigationState.labels;
        AccessState state = accessState;
        boolean hasCache = repository.hasCatalog();
        boolean hasLists = !repository.getLists().isEmpty();
        boolean hasSaved = hadPlaylist();
        // With no catalog loaded, whether lists exist is judged from hasSavedList instead of the
        // in-memory lists.
        if (!hasCache) {
            hasLists = hasSaved;
        }
        boolean living = repository.hasCatalog() && repository.getLists().isEmpty();
        NavigationState nav = new NavigationState(state, hasLists, living);
        // The player is marked active whenever access is inactive, otherwise only when
        // NavigationState.isActionable accepts the current catalog and list state.
        navigator.setPlayerActive(accessState.isInactive() || NavigationState.isActionable(
                accessState, repository.hasCatalog(), !repository.getLists().isEmpty(), hadPlaylist()));
        // Full rebuild when no overlay exists or a retry is requested; otherwise the existing
        // overlay just receives new state below.
        if (activeOverlay == null || retrying) {
            boolean z2 = nav.isPreview;
            boolean z3 = nav.isEnded;
            if (repick && activeOverlay != null) {
                NavigationState old = activeOverlay.state;
                if (old != null) {
                    // The old tab is kept only when neither the old nor the new state is preview
                    // or ended, and the new state can select it. The old focus index is reset to
                    // -1 if it is outside 0..limits[keep]-1; for example, with a limit of 3, focus
                    // 3 becomes -1.
                    if ((z2 || z3 || old.isPreview || old.isEnded || !nav.canSelect(old.selectedIndex)) == false) {
                        int keep = old.selectedIndex;
                        nav.selectedIndex = keep;
                        int fi = old.focusIndex;
                        if (fi < 0 || fi >= NavigationState.limits[keep]) fi = -1;
                        nav.focusIndex = fi;
                    }
                }
            }
            int focusEditIdx = -1;
            // Records which of the six input fields held focus so it can be refocused after
            // rebuilding; -1 means none, and then the keyboard is hidden.
            if (repick && activeOverlay != null) {
                View view = activeOverlay.findFocus();
                EditText[] edits = new EditText[]{
                        activeOverlay.dnsField, activeOverlay.userField,
                        activeOverlay.passwordField, activeOverlay.partnerCodeField,
                        activeOverlay.partnerUserField, activeOverlay.partnerPasswordField
                };
                for (int i = 0; i < 6; i++) {
                    if (edits[i] == view) {
                        focusEditIdx = i;
                        break;
                    }
                }
            }
            String[] typed = null;
            // Typed values are read only from a non-preview overlay. Loading flags, promo
            // visibility and loading texts are captured below before the old overlay is removed
            // from the container.
            if (activeOverlay != null && !activeOverlay.state.isPreview) {
                typed = activeOverlay.getInputValues();
            }
            boolean sending = activeOverlay != null && activeOverlay.loading;
            boolean banner = (activeOverlay != null)
                    && activeOverlay.promoPanel.getVisibility() == View.VISIBLE;
            String[] loading = null;
            if (activeOverlay != null) {
                loading = new String[]{
                        activeOverlay.loadingTitleText,
                        activeOverlay.loadingSubtitleText
                };
            }
            if (activeOverlay != null) {
                container.removeView(activeOverlay);
            }
            if (focusEditIdx < 0) hideKeyboard();
            ScreenLayout identity = account;
            DeviceManager nav2 = navigator;
            nav2.resolveIdentity();
            // A null identity key is passed on as an empty string.
            String deviceId = nav2.identityKey == null ? "" : nav2.identityKey;
            String partnerKey = navigator.getConversionCode();
            boolean lightDevice = PlaylistUtils2.isLightMode(this);
            ChannelEntry2 seed = list;
            boolean resumed = z3;
            activeOverlay = new ActivationView(
                    this, identity, nav, deviceId, partnerKey, seed, lightDevice,
                    backClickListener);
            // Carry the typed fields over, unless a list exists and every field is blank
            boolean prefill = typed != null;
            if (prefill && seed != null) {
                boolean anyTyped = false;
                for (String value : typed) {
                    if (value != null && !value.isEmpty()) {
                        anyTyped = true;
                        break;
                    }
                }
                prefill = anyTyped;
            }
            // The six values are copied back in the same field order they were read in; the length
            // check guards that order.
            if (prefill && typed.length == 6) {
                ActivationView fresh = activeOverlay;
                EditText[] fields = {
                        fresh.dnsField, fresh.userField,
                        fresh.passwordField, fresh.partnerCodeField,
                        fresh.partnerUserField, fresh.partnerPasswordField
                };
                for (int i = 0; i < 6; i++) {
                    fields[i].setText(typed[i]);
                }
            }
            container.addView(activeOverlay,
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
            if (focusEditIdx >= 0) {
                ActivationView ov = activeOverlay;
                // Focus is posted rather than requested directly, so it runs after the new overlay
                // has been attached and laid out.
                ov.post(new FocusFieldTask(this, ov, focusEditIdx, 0));
            }
            // A loading state is restored, and readiness rechecked, only when access is not
            // inactive. Otherwise the promo panel is restored if it had been visible; loading
            // takes precedence over the promo.
            if (sending && !accessState.isInactive()) {
                activeOverlay.showLoading(loading[0], loading[1], true);
                dismissReload();
            } else if (banner) {
                activeOverlay.showPromo();
            }
            Strings.logAppendedTwo(new StringBuilder("entrada: janela de entrada (")
                            .append(Strings.accessStatusName(accessState.status)).append(", "),
                    z2 ? "só a validade"
                            : (resumed ? "atualize o app"
                            : "aba " + NavigationState.labels[nav.selectedIndex]),
                    ")");
            // An ended state also triggers a subscription sync; both branches return here.
            if (resumed) {
                syncSubscription();
                return;
            }
            return;
        }
        NavigationState previous = activeOverlay.state;
        boolean subscribed = previous.subscribed;
        // When the list presence differs from the overlay's recorded subscribed flag, the state is
        // rebuilt with the previous subscribed and pending flags. Otherwise a pending flag is kept
        // for as long as no lists exist.
        if (hasLists != subscribed) {
            AccessState state2 = accessState;
            boolean pendingNow = activeOverlay.state.pending;
            nav = new NavigationState(state2, subscribed, pendingNow);
        } else if (previous.pending && !hasLists) {
            nav.pending = true;
        }
        activeOverlay.applyState(nav);
        if (nav.isEnded) syncSubscription();
        return;
    }

    /**
     * Status goes to the open detail page when there is one; otherwise it shows as a toast on the
     * home view.
     */
    public final void forwardToRemote(String status) {
        if (activeRequest != null) {
            activeRequest.showToast(status);
        } else {
            homeView.showToast(status);
        }
    }

    public final void showListsSection() {
        clearPanels();

        new Thread(new ActivityActionTask(this, 6),
                "medir-uso").start();
        hideKeyboard();
        // The choice is read before the panels are hidden: true if the content panel was showing,
        // false if the home view was, and unchanged if neither was.
        if (contentPanel.getVisibility() == View.VISIBLE) dpadActive = true;
        else if (homeView.getVisibility() == View.VISIBLE) dpadActive = false;
        homeView.setVisibility(View.GONE);
        contentPanel.setVisibility(View.GONE);
        if (overlayFrame != null) overlayFrame.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        header.setVisibility(View.VISIBLE);
        buildListsScreen();
        // Focus starts on the header view tagged "adicionar" when buildListsScreen produced one.
        View addView = header.findViewWithTag("adicionar");
        if (addView != null) {
            addView.requestFocus();
        }
    }

    /**
     * Keeps the current focus, unless it is the action button, as the view to return to later.
     * With no action, focus is moved away from the action button before the button is hidden.
     */
    public final void showMessage(String text, UiUpdateTask action) {
        messageAction = action;
        View focus = getCurrentFocus();
        if (focus != null && focus != actionButton) focusedView = focus;
        headerText.setText(text);
        actionBox.setVisibility(View.VISIBLE);
        if (action == null && actionButton.hasFocus()) requestInitialFocus();
        actionButton.setVisibility(action == null ? View.GONE : View.VISIBLE);
        if (action != null) actionButton.requestFocus();
        headerText.removeCallbacks(showDetailsAction);
        // Only the latest message's timer is kept. It runs showDetailsAction after 10 s when there
        // is an action button and after 4 s when there is not.
        headerText.postDelayed(showDetailsAction, action != null ? 10000 : 4000);
    }

    public final void showPlaybackSection() {
        // When isNotLivePlan is false, the content panel is shown in place of the home view.
        if (!accessState.isNotLivePlan()) {
            showUpdatePanel();
            return;
        }
        clearPanels();
        hideKeyboard();
        if (overlayFrame != null) overlayFrame.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
        contentPanel.setVisibility(View.GONE);
        homeView.setVisibility(View.VISIBLE);
        homeView.refreshIfChanged();
    }

    public final void showStatus(String text) {
        // An ended overlay gets the text rewritten for its own "Atualizar agora" button. Null
        // becomes empty, any text starting with the failed-start phrase becomes a fixed sentence,
        // and otherwise only the Ajustes hint suffix is swapped. Without that overlay, the text
        // goes to the message box while the overlay frame is visible, and to a long toast
        // otherwise.
        if (activeOverlay != null && activeOverlay.state.isEnded) {
            String ui;
            if (text == null) {
                ui = "";
            } else if (text.startsWith("Não consegui começar a atualização")) {

                ui = "Não consegui começar a atualização."
                        + " Aperte \"Atualizar agora\" de novo.";
            } else {
                ui = text.replace(
                        " Tente de novo em Ajustes › Sobre o app."
                        ,
                        " Aperte \"Atualizar agora\" de novo.");
            }
            activeOverlay.setMessage(ui);
        } else if (overlayFrame != null && overlayFrame.getVisibility() == View.VISIBLE) {
            showMessage(text, null);
        } else {
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Action bound to the message box button; showMessage hides the button when it is null.
     */
    public UiUpdateTask messageAction;
    /**
     * Timer task posted on headerText by showMessage.
     */
    public final ActivityActionTask showDetailsAction = new ActivityActionTask(this, 12);

    /*
     * Keeps the home screen of a TV media app in step with its catalog, access status and live player,
     * and offers update prompts. refreshOnResume is the central pass, run in a fixed order. It records
     * whether lists exist and starts a one-time background fetch of test lists. It then picks one
     * action for the entry overlay, announces reseller lists that newly arrived, and drops or applies
     * a remembered start section. Finally it opens a section the user picked while it was loading, and
     * re-syncs the live player with the current channel list. The builder helpers make styled buttons,
     * edit fields and column rows, and showUpdateDialog decides from access state and saved
     * postponement data whether an update card may appear.
     */
    /**
     * Most state lives in public mutable fields shared with the helper classes that receive this
     * activity. repo, accessState, activeOverlay and hiddenKeys feed every refresh pass.
     */
    public String pendingCode;
    public long resumedAt;
    public LinearLayout footer;
    public TestLists testLists;
    public DeviceManager maintainer;
    public boolean inForeground;
    public boolean updatePostponed;
    public long postponedAt;
    public boolean firstFocus;
    public CatalogManager repo;
    public boolean backPressed;
    public LinearLayout body;
    public long loadStartedAt;
    public long loadFinishedAt;
    public long lastClickAt;
    public int retryCount;
    public TextView subtitleText;
    public Button loginButton;
    public boolean perfilOpen;
    public boolean loggedIn;
    public LinearLayout overlayLayer;
    public final InicioActionHandler controllerApi = new InicioActionHandler(this);
    public final InicioActionHandler homeOpener = new InicioActionHandler(this);
    public final InicioActionHandler menuOpener = new InicioActionHandler(this);
    public final InicioActionHandler searchOpener = new InicioActionHandler(this);
    public final ArrayDeque history = new ArrayDeque<>();
    public final ActivityActionTask hideTask = new ActivityActionTask(this, 5);
    public final ActivityWatcher listWatcher = new ActivityWatcher(this);

    /**
     * Later steps read the overlay, panel and player state left by earlier ones, so the order of
     * steps matters. Several branches return early, and those skip every step after them on that
     * pass.
     */
    public final void refreshOnResume() {
        if (this.repo.hasCatalog()) {
            boolean temLista = !this.repo.getLists().isEmpty();
            // The flag is written only when it differs from the stored value, which avoids an
            // apply() on every resume.
            SharedPreferences prefs = getSharedPreferences("entrada", Context.MODE_PRIVATE);
            if (prefs.getBoolean("tinha_lista", false) != temLista) {
                prefs.edit().putBoolean("tinha_lista", temLista).apply();
            }
        }
        // The preference update above still runs before the layout exists, but nothing that
        // touches views does.
        if (!built) {
            pendingLoad = true;
            return;
        }
        updateHeader();
        DetailPageView pageView = this.activeRequest;
        // A closed request is left alone; only an open one is reloaded and laid out again.
        if (pageView != null && !pageView.destroyed) {
            pageView.buildActions();
            pageView.requestLayout();
        }
        // Without any list, the test lists are fetched once in the background.
        if (!this.active && this.repo.hasCatalog()) {
            // active is set before the fetch is tried, so later passes never try it again, even if
            // this one finds no source.
            this.active = true;
            if (this.repo.getLists().isEmpty()) {
                CatalogManager catalog = this.repo;
                ActivityActionTask onLoaded = new ActivityActionTask(this, 2);
                // Checking and setting TestLists.running under the class lock lets only one thread
                // start, even if two refreshes race. An empty source skips the fetch and the
                // refresh goes on as usual.
                synchronized (TestLists.class) {
                    String source = TestLists.source();
                    if (!source.isEmpty()) {
                        if (TestLists.running) {
                            // A fetch already in flight ends this pass here, like the branch that
                            // starts one.
                            return;
                        }
                        TestLists.running = true;
                        new Thread(new WorkTask(source, 9, catalog, onLoaded), "listas-teste").start();
                        return;
                    }
                }
            }
        }
        ActivationView entryOverlay = this.activeOverlay;
        // An overlay that is still loading is only dismissed, and the action table below is
        // skipped for it.
        if (entryOverlay != null && entryOverlay.loading) {
            dismissReload();
        } else if (entryOverlay != null) {
            if (this.repo.hasCatalog()) {
                NavigationState overlayState = this.activeOverlay.state;
                if (this.repo.getLists().isEmpty()) {
                    if (!overlayState.listSeen) {
                        // promoPending marks that, once lists show up while the overlay is open,
                        // the promo may be offered.
                        overlayState.promoPending = true;
                    }
                }
            }
            Set keys;
            if (this.repo.hasCatalog()) {
                CatalogManager catalog = this.repo;
                PlaylistStore selection = catalog.catalogLoader;
                // With no active selection the key set is built from an empty list, so every key
                // test below finds nothing new.
                keys = PlaylistUtils.collectIds(selection == null ? Collections.EMPTY_LIST : catalog.listsOf(selection));
            } else {
                keys = null;
            }
            HashSet known = this.hiddenKeys;
            Pattern keyPattern = PlaylistUtils.HASH_PATTERN;
            boolean changedHidden = false;
            // The scan stops at the first current key absent from hiddenKeys. A null hiddenKeys or
            // null keys leaves changedHidden false.
            if (known != null && keys != null) {
                for (Object key : keys) {
                    if (!known.contains((String) key)) {
                        changedHidden = true;
                        break;
                    }
                }
            }
            if (!changedHidden) {
                // A promo panel already on screen also counts as a change, so its state is carried
                // into the action choice.
                changedHidden = this.activeOverlay.promoPanel.getVisibility() == View.VISIBLE;
            }
            NavigationState state = this.activeOverlay.state;
            boolean hasCatalog = this.repo.hasCatalog();
            boolean empty = this.repo.getLists().isEmpty();
            ActivationView overlay = this.activeOverlay;
            // The form counts as empty only while it was not submitted and all six fields are blank.
            boolean formEmpty = false;
            if (!overlay.submitted) {
                formEmpty = true;
                String[] values = overlay.getInputValues();
                // The loop reads exactly six slots, so getInputValues() must return at least six
                // entries.
                for (int k = 0; k < 6; k++) {
                    String value = values[k];
                    if (value != null && !value.isEmpty()) {
                        formEmpty = false;
                        break;
                    }
                }
            }
            // Action codes: 0 does nothing, 1 shows the entry screen, 2 switches to the
            // validity-only state, 3 shows the promo, 4 shows a notice without clearing the form,
            // and 5 closes the PIN form. Example: a catalog with lists, access not active, list
            // not yet seen, a new key, promoPending set, access ready and all fields blank gives
            // 3. The same case with something typed gives 4.
            int action;
            if (hasCatalog) {
                if (empty || !state.access.isActiveStatus()) {
                    if (!empty && !state.listSeen) {
                        AccessState access = state.access;
                        if (changedHidden && state.promoPending && access.isReady()) {
                            action = formEmpty ? 3 : 4;
                        } else if (!formEmpty) {
                            action = 0;
                        } else if (new NavigationState(state.access, true, false).isPreview) {
                            action = 2;
                        } else if (access.status == 1) {
                            action = 5;
                        } else {
                            action = 1;
                        }
                    } else if (!empty || !state.listSeen || !state.access.isReady()) {
                        action = 0;
                    } else {
                        action = 1;
                    }
                } else {
                    // Active access with lists closes the PIN form outright.
                    action = 5;
                }
            } else {
                action = 0;
            }
            if (action == 1) {
                showInputWindow(true, false);
            } else if (action == 2) {
                ActivationView current = this.activeOverlay;
                current.applyState(new NavigationState(current.state.access, true, false));
                AppUtil.logInfo("entrada: a lista chegou com a janela à vista — só a validade");
            } else if (action == 3) {
                this.activeOverlay.showPromo();
            } else if (action == 4) {
                if (this.activeOverlay.promoPanel.getVisibility() != View.VISIBLE) {
                    AppUtil.logInfo("entrada: chegou a lista do revendedor com a pessoa digitando — aviso 'Ver agora' (nada se apaga)");
                }
                this.activeOverlay.showNotice();
            } else if (action == 5) {
                closeAccountForm();
                AppUtil.logInfo("entrada: o cofre abriu com lista (ativo): a janela fecha");
            }
            // Checked again after the action, which catches an overlay that the chosen action left
            // loading.
            if (this.activeOverlay != null && this.activeOverlay.loading) {
                dismissReload();
            }
        }
        stillLoading();
        if (repo.hasCatalog()) {
            CatalogManager catalog = this.repo;
            PlaylistStore selection = catalog.catalogLoader;
            HashSet agora = PlaylistUtils.collectIds(selection == null ? Collections.EMPTY_LIST : catalog.listsOf(selection));
            HashSet antes = this.hiddenKeys;
            boolean mudou = false;
            if (antes != null) {
                // This is the same new-key test as above, but hiddenKeys is replaced afterwards.
                // Each newly arrived key is therefore announced at most once.
                for (Object key : agora) {
                    if (!antes.contains((String) key)) {
                        mudou = true;
                        break;
                    }
                }
            }
            hiddenKeys = agora;
            // The notice appears only with no entry overlay and the app in the foreground. It goes
            // on whichever panel is visible, or a system toast when neither is.
            if (mudou && activeOverlay == null && inForeground) {
                if (contentPanel != null && contentPanel.getVisibility() == View.VISIBLE) {
                    contentPanel.showToast("Atualizando conteúdo… Chegou a lista do seu revendedor.");
                } else if (homeView != null && homeView.getVisibility() == View.VISIBLE) {
                    homeView.showToast("Atualizando conteúdo… Chegou a lista do seu revendedor.");
                } else {
                    Toast.makeText(this, "Atualizando conteúdo… Chegou a lista do seu revendedor.", Toast.LENGTH_SHORT).show();
                }
                AppUtil.logInfo("entrada: chegou uma lista do revendedor com o app aberto — aviso 'Atualizando conteúdo…'");
            }
        }
        // The saved start screen is applied by the refresh a resume asked for, not under a user browsing the catalogue.
        if (startScreenDue) {
            startScreenDue = false;
            int lembrada = repo.getSavedEntryIndex();
            boolean comCatalogo = repo.hasCatalog();
            boolean semCanais = !(accessState.isNotSeriesPlan() && !repo.channelsFailing());
            // Only a saved value of 4 can map to something else: with a catalog and working live
            // channels it becomes 3, and the mismatch clears the saved entry. Example: saved 4, live
            // included and channels not failing, gives 3 ≠ 4, so the key is removed. Any other saved
            // value maps to itself and nothing happens.
            if ((lembrada == 4 && comCatalogo && !semCanais ? 3 : lembrada) != lembrada) {
                repo.prefs().edit().remove("entrada").apply();
                AppUtil.logInfo("entrada: a lembrança 'Filmes' veio de uma falha dos canais — esquecida");
                // The section is switched only when no detail, title, request or series view sits on
                // top and the home view is visible.
                if (!detailShown && pendingTitleId == null && activeRequest == null && extraView == null
                        && homeView.getVisibility() == View.VISIBLE) {
                    clearPanels();
                    showUpdatePanel();
                }
            }
            int entrada = computeHomeMode();
            // Entries 1 and 2 are never stored or opened from here.
            if (entrada != 1 && entrada != 2) {
                boolean pendente = repo.hasPendingWork();
                boolean tocando = hasLiveChannelPlaying();
                boolean canaisIndisponiveis = !(accessState.isNotSeriesPlan() && !repo.channelsFailing());
                // The entry is applied only with pending work and either a live channel already
                // playing or live channels unavailable. The stored name is rewritten only when it
                // differs from the saved index.
                if (pendente && (tocando || canaisIndisponiveis)) {
                    CatalogManager catalog = this.repo;
                    if (entrada != 1 && entrada != 2 && entrada != catalog.getSavedEntryIndex()) {
                        catalog.prefs().edit().putString("entrada", Strings.screenName(entrada)).apply();
                    }
                    if (!detailShown && pendingTitleId == null && activeRequest == null && extraView == null) {
                        if (entrada == 5) {
                            // Entry 5 opens the search with the last live channel, looked up from
                            // "aovivo_ultimo", which may be null. This happens only when no player
                            // exists and live channels are present.
                            if (catalogView == null && !this.repo.aoVivoList.isEmpty()) {
                                CatalogManager live = this.repo;
                                String ultimo = live.prefs().getString("aovivo_ultimo", null);
                                showSearch(live.channelIndex.resolve(ultimo), false, false);
                            }
                        } else if (entrada == 3 && homeView.getVisibility() == View.VISIBLE) {
                            showUpdatePanel();
                        } else if (entrada == 4 && contentPanel.getVisibility() == View.VISIBLE) {
                            showPlaybackSection();
                        }
                    }
                }
            }
        }
        if (contentPanel.getVisibility() == View.VISIBLE) {
            MainMenuView panel = this.contentPanel;
            int escolha = panel.entryState;
            // A negative entryState means no pick is waiting. Choice 0 reads the load state and
            // the other choices read the home state. State 2 keeps the pick waiting, states 3 and
            // 4 cancel it with a message, and any other state cancels it and opens the section.
            if (escolha >= 0) {
                int estado = escolha == 0 ? panel.getLoadState() : panel.getHomeState();
                if (estado != 2) {
                    contentPanel.cancelEntryState();
                    if (estado != 3 && estado != 4) {
                        AppUtil.logInfo("entrada: o que a pessoa escolheu ficou pronto: abrindo");
                        InicioActionHandler opener = controllerApi;
                        // Choice 0 opens live, 2 opens movies, and 3 opens the playlist or, in
                        // list mode, a direct entry. Every other choice opens general content.
                        if (escolha == 0) {
                            opener.openLiveTv();
                        } else if (escolha == 2) {
                            opener.openMovies();
                        } else if (escolha == 3) {
                            if (contentPanel.gamesShown) {
                                opener.activity.showListsSection();
                            } else {
                                opener.openSavedLists();
                            }
                        } else {
                            opener.openCatalog();
                        }
                    } else {
                        contentPanel.showToast(estado == 4 ? "Canais fora do ar agora. Tente mais tarde."
                                : escolha == 0 ? "Suas listas não têm canais ao vivo."
                                : "Nada nas suas listas ainda.");
                    }
                }
            }
        }
        LiveTvView player = catalogView;
        if (player != null) {
            List canais = player.repo.aoVivoList;
            String filtro = player.repo.filterKey().toString();
            // A changed sort order is ignored while the user is filtering, so typing a filter does
            // not trigger a rebuild.
            boolean ordemMudou = !player.repo.sortKey().toString().equals(player.shownSort) && player.searchView == null;
            // The channel list is compared by reference, so only a new list object counts as
            // changed. Matching list, filter and order get a light refresh instead of a rebuild.
            if (canais == player.shownChannels && filtro.equals(player.shownFilter) && !ordemMudou) {
                player.refresh();
            } else {
                boolean listaMudou = canais != player.shownChannels;
                player.shownChannels = canais;
                player.shownFilter = filtro;
                player.shownSort = player.repo.sortKey().toString();
                player.reloadChannels();
                if (player.viewMode == 2) {
                    player.updateReminderList();
                }
                CategoryFilter tocando = player.currentChannel;
                if (tocando != null) {
                    CategoryFilter encontrado = player.repo.findChannel(tocando.id);
                    boolean mantido;
                    if (encontrado == null) {
                        // A channel that left the index is kept while any of its streams still
                        // points at a list that looks up non-empty. The loop has no break, but the
                        // result is the same.
                        ArrayList fontes = player.currentChannel.items;
                        int total = fontes.size();
                        mantido = false;
                        int k = 0;
                        while (k < total) {
                            Object item = fontes.get(k);
                            k++;
                            ListEntry fonte = (ListEntry) item;
                            if (player.repo.findPlaylist(fonte.key) != null) {
                                mantido = true;
                            }
                        }
                    } else {
                        mantido = false;
                    }
                    if (encontrado == null && !mantido) {
                        player.stopPlayback();
                        player.showMessage("Este canal saiu das suas listas.");
                    } else if (encontrado == null) {
                        AppUtil.logInfo("ao vivo: o canal que toca saiu da relação porque a lista dele caiu — fica, e volta com ela");
                    } else {
                        // The key of the stream now playing is kept so the same variant can be
                        // found again in the recomputed variants.
                        ListEntry atual = player.currentSource();
                        String chaveAtual;
                        if (atual == null) {
                            chaveAtual = null;
                        } else {
                            chaveAtual = LiveSources.key(atual);
                        }
                        player.currentChannel = encontrado;
                        // The variants are recomputed for the current time and playback
                        // sources, and they replace player.channels.
                        ArrayList lista = (ArrayList) (player.channels = player.repo.getStreamRanker()
                                .rankStreams(encontrado, System.currentTimeMillis(), player.repo.getActiveHosts()));
                        ListEntry mesma = null;
                        int total = lista.size();
                        int k = 0;
                        while (k < total) {
                            Object item = lista.get(k);
                            k++;
                            ListEntry fonte = (ListEntry) item;
                            // If more than one variant has the same key, the last one wins.
                            if (LiveSources.key(fonte).equals(chaveAtual)) {
                                mesma = fonte;
                            }
                        }
                        // The same stream moves to the front with index 0, so playback goes on
                        // without a restart.
                        if (mesma != null) {
                            player.channels = LiveTvView.moveToFront(player.channels, mesma);
                            player.sourceIndex = 0;
                        } else if (chaveAtual != null) {
                            player.sourceIndex = 0;
                            player.startPlayback(0);
                        } else {
                            // With nothing playing, the index is set one past the end. A retry is
                            // reposted at once only if the list object changed, a retry count is
                            // positive and retryAt is negative. removeCallbacks first keeps a
                            // single retry queued.
                            player.sourceIndex = player.channels.size();
                            if (listaMudou && player.retryCount > 0 && player.retryAt < 0L) {
                                AppUtil.logInfo("ao vivo: os canais mudaram (uma lista voltou) com o canal esperando — nova tentativa agora");
                                player.removeCallbacks(player.retryTask);
                                player.post(player.retryTask);
                            }
                        }
                        player.updateMiniInfo();
                    }
                }
                player.updateChannelStrip();
                // In mode 1 the programme refresh is re-queued, with any earlier copy removed first.
                if (player.viewMode == 1) {
                    player.removeCallbacks(player.epgTicker);
                    player.post(player.epgTicker);
                }
            }
        }
        if (this.dialogs != null) this.dialogs.refresh();
        if (extraView != null) extraView.refreshCards();
        // Links that arrived before the catalogue or the channels were loaded open now.
        openPendingTitle();
        openLinkedCategory();
        openPendingChannel();
        // Only the first visible of home, content panel and header is refreshed.
        if (homeView.getVisibility() == View.VISIBLE) homeView.refreshIfChanged();
        else if (contentPanel.getVisibility() == View.VISIBLE) contentPanel.refreshContent();
        else if (header.getVisibility() == View.VISIBLE) buildListsScreen();
    }

    /**
     * Primary and secondary buttons differ only in shade. The highlighter swaps in the lighter
     * focused background, and the zeroed minimum heights let padding alone set the height.
     */
    public final Button createButton(String text, boolean primary, View.OnClickListener listener) { Button b = new Button(this); b.setText(text); b.setAllCaps(false); b.setTextSize(18f); b.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(8)); b.setMinHeight(0); b.setMinimumHeight(0); GradientDrawable unfocused = InicioActivity.roundedBox(primary ? 0xff30343b : 0xff1f2329, 0, 0, 12); GradientDrawable focused = MediaUtils2.makeRoundedBackground(this, dpToPx(12), primary ? 0xff3d424b : 0xff262930); b.setBackground(unfocused); b.setTextColor(0xffeef2f6); b.setOnFocusChangeListener(new FocusBackgroundListener(b, focused, unfocused)); b.setOnClickListener(listener); return b; }

    /**
     * Returns false only when checkAccessLock reports no lock and the access state includes the
     * requested kind. Otherwise it returns true, and for an excluded kind it first shows a message
     * and logs it, so callers open nothing on true.
     */
    public final boolean checkPackageAllowed(boolean isMovies) { if (!checkAccessLock(true)) { AccessState access = accessState; if (isMovies ? access.isNotLivePlan() : access.isNotSeriesPlan()) return false; String what = isMovies ? "O seu pacote não tem filmes e séries." : "O seu pacote não tem os canais ao vivo."; if (contentPanel != null && contentPanel.getVisibility() == View.VISIBLE) contentPanel.showToast(what); else Toast.makeText(this, what, Toast.LENGTH_LONG).show(); Strings.logAppendedTwo(new StringBuilder("pacote: "), isMovies ? "filmes e séries" : "canais ao vivo", " fora do pacote do cliente — não abre"); } return true; }

    /**
     * headers and values are parallel arrays, and values needs at least headers.length entries.
     * Each column gets width 0 and weight 1, so all share the row equally. Monospaced values stay
     * on one line, with an auto-sizer given the starting text size and a shared one-slot flag.
     */
    public final LinearLayout buildColumns(String[] headers, String[] values, boolean mono) { LinearLayout row = new LinearLayout(this); row.setPadding(dpToPx(18), dpToPx(12), dpToPx(18), dpToPx(14)); row.setBackground(InicioActivity.roundedBox(0xff171a1f, 0, 0, 12)); for (int i = 0; i < headers.length; i++) { LinearLayout col = new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL); TextView h = makeText(false, headers[i], 15, 0xffb4b8c0); col.addView(h); TextView v = makeText(mono, values[i], mono ? 22 : 18, 0xffeef2f6); v.setPadding(0, dpToPx(4), 0, 0); if (mono) { v.setSingleLine(true); float base = v.getTextSize(); boolean[] pending = {false}; v.addOnLayoutChangeListener(new TextAutoSizer(v, base, pending)); } col.addView(v); row.addView(col, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)); } return row; }

    /**
     * "modo_leve" set to 1 forces light mode on and 2 forces it off. Any other value, 0 by
     * default, means automatic, and the label then reports what isLightMode detects on this
     * device.
     */
    public final String liveModeLabel() {
        int modo = PlaylistUtils2.getPlayerPrefs(this).getInt("modo_leve", 0);
        boolean leve = PlaylistUtils2.isLightMode(this);
        if (modo == 1) return "Ligado";
        if (modo == 2) return "Desligado";
        if (leve) return "Automático (ligado nesta TV)";
        return "Automático (desligado nesta TV)";
    }

    /**
     * Only the variation bits are compared. For example, TYPE_CLASS_TEXT |
     * TYPE_TEXT_VARIATION_PASSWORD gets masked characters, while a plain text class does not.
     * setSaveEnabled(false) keeps the system from restoring typed text after recreation. The IME
     * flags keep the keyboard from taking over the full screen.
     */
    public final Fader createEditField(int type, int ime, String hint) { Fader e = new Fader(this); e.setSingleLine(true); e.setInputType(type); if ((type & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD) { e.setTransformationMethod(PasswordTransformationMethod.getInstance()); } e.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | ime); e.setHint(hint); e.setHintTextColor(0xff6e7179); e.setTextColor(0xffeef2f6); e.setTextSize(20f); e.setTypeface(Typeface.MONOSPACE); e.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10)); e.setSaveEnabled(false); setFieldError(e, false); e.setOnFocusChangeListener(new InicioFocusListener(this, e)); return e; }

    /**
     * Refreshing accessState is a side effect of every call that gets past the first guard, even
     * when no dialog is shown.
     */
    public final void showUpdateDialog(UpdateInfo info, boolean force) {
        if (!inForeground || isFinishing() || perfilOpen) return;
        // Status 8 brings up the expired screen unless an overlay is already pending.
        if ((accessState = accessManager.current()).status == 8) {
            ActivationView overlay = activeOverlay;
            if (overlay == null || !overlay.state.pending) showInputWindow(false, false);
        }
        ActivationView overlay = activeOverlay;
        // A pending overlay gets a toast pointing at its own update button instead of a second
        // dialog.
        if (overlay != null && overlay.state.pending) {
            overlay.showToast("A versão nova " + info.versionName + " está pronta: aperte \"Atualizar agora\".");
            return;
        }
        boolean liberado = accessState.isAccessible();
        boolean obrigatoria = false;
        boolean podeMostrar;
        // With access granted, the card is held back only by a postponement made earlier, kept in
        // updatePostponed.
        if (liberado) {
            boolean jaAdiado = updatePostponed;
            char[] table = UpdateVerifier.HEX_DIGITS;
            podeMostrar = !jaAdiado;
        } else {
            TaskWrapper atualizador = UpdateManager.checkState;
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("atualizacao", 0);
            int adiada = prefs.getInt("adiada", 0);
            long adiadaEm = prefs.getLong("adiada_em", 0L);
            long agora = System.currentTimeMillis();
            char[] table = UpdateVerifier.HEX_DIGITS;
            // Postponed updates come back after a day, or at once when mandatory or newer.
            podeMostrar = info != null && (info.mandatory || adiada != info.versionCode || adiadaEm > agora || agora - adiadaEm >= 86400000L);
        }
        // force skips both the open-player check and the postponement rule.
        if (!force && (catalogView != null || !podeMostrar)) return;
        Dialog shown = dialog;
        // Only one update dialog is shown at a time.
        if (shown != null && shown.isShowing()) return;
        // A mandatory update blocks dismissal only while "falhou" does not hold this version code.
        // After a recorded failed install for it, the user can dismiss the card again.
        if (!liberado && info.mandatory) {
            TaskWrapper atualizador = UpdateManager.checkState;
            if (getApplicationContext().getSharedPreferences("atualizacao", 0).getInt("falhou", 0) != info.versionCode) {
                obrigatoria = true;
            }
        }
        StringBuilder sb = new StringBuilder();
        String instalada = UpdateManager.installedVersionName(this);
        sb.append("Versão nova: ").append(info.versionName).append("\n\n");
        if (!info.notes.isEmpty()) sb.append(info.notes).append("\n\n");
        sb.append("Você está com a ").append(instalada).append('.');
        if (info.mandatory) sb.append(" Esta atualização é obrigatória.");
        if (info.urgent) sb.append(" Ela traz uma correção importante de segurança.");
        // The access deadline is appended only when access is granted.
        sb.append(liberado ? "\n\n" + accessState.describeDeadline(TimeZone.getDefault()) : "");
        String mensagem = sb.toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle("Atualização do NortaVo").setMessage(mensagem).setPositiveButton("Atualizar agora", new ChannelDialogClickListener(this, info, 1)).setCancelable(!obrigatoria);
        // A blocking update gets no "Depois" button and no cancel listener, so the dialog can only
        // be answered with "Atualizar agora".
        if (!obrigatoria) {
            builder.setNegativeButton("Depois", new ActivityClickListener(this, info, liberado));
            builder.setOnCancelListener(new CancelListener(this, info, liberado));
        }
        dialog = builder.show();
        View btnPrimary = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Focus is moved to "Atualizar agora" so navigation starts on it.
        if (btnPrimary != null) btnPrimary.requestFocus();
        Strings.logAppended(new StringBuilder("atualização: cartão da ").append(info.versionName).append(" na tela"), obrigatoria ? " (obrigatória)" : "");
    }

    /*
     * Drives the app's main Android screen: the splash that waits for the catalog, the reaction when
     * access expires or no list exists, the periodic background catalog refresh, and the "Minhas
     * listas" screen with its per-list cards. The splash check and the frame probe re-post themselves
     * on the root view. Each first removes any pending copy of itself, so only one waits in the queue.
     * Access checks keep the previous expiry in wasExpired, so open screens are torn down once, on the
     * change to expired. Removal and confirmation times live in two maps keyed by list id and are
     * compared with SystemClock.elapsedRealtime each time the lists screen is rebuilt.
     */
    public boolean startupDone;
    public String pendingQuery;
    /**
     * Overwritten by every createStepRow call, so it points at the detail text of the most
     * recently built step row.
     */
    public TextView stepDetailText;
    public LinearLayout sectionRow;
    public LinearLayout menuRow;
    public LinearLayout contentColumn;
    public LinearLayout footerRow;
    /**
     * Optional; traceMark does nothing while this is null.
     */
    public TimedLog startupLog;
    /**
     * Catalog snapshot in use at the last automatic refresh; maybeAutoRefresh compares it by
     * reference, not with equals.
     */
    public Object lastRefreshSnapshot;
    public SplashScreen splash;
    /**
     * Uses the SystemClock.elapsedRealtime base; zero or less means not ready, which blocks
     * automatic refresh entirely.
     */
    public long catalogReadyAt;
    /**
     * Same elapsedRealtime base; zero or less lets the next automatic refresh run without waiting
     * out the 30 minute window.
     */
    public long lastAutoRefreshAt;
    /**
     * Expiry seen on the previous checkAccessChange call; comparing against it turns the expired
     * level into a one-time transition.
     */
    public boolean wasExpired;
    public boolean resumed;
    public boolean firstFocusDone;
    public SearchPanelView categoryScreen;
    public boolean categoryOpen;
    /**
     * SystemClock.uptimeMillis base, the same clock checkSplash reads; a value ahead of the clock
     * skips the close test and only re-polls.
     */
    public long splashShownAt;
    /**
     * Read as bytes: indices 0 to 2 are summed as stored data (lists, details, covers) and index 3
     * is free space; null hides the whole storage block.
     */
    public long[] storageStats;
    public LinearLayout listsScreen;
    public LinearLayout listsHeader;
    public LinearLayout listsContainer;
    public View lastFocused;
    public FrameRateProbe frameProbe;
    /**
     * Counts rescheduled probes; stopFrameProbe increments it only when a retry is still wanted.
     */
    public int probeRetries;
    public boolean probeDone;
    public TextView clockText;
    public String currentCategory;
    public Button retryButton;
    public boolean refreshing;
    public Button closeButton;
    public long pausedAt;
    public long startedAt;
    public boolean finishing;
    public MainMenuView progress;
    /**
     * Shown in the lists header while non-empty; buildListsScreen sets it on a failed removal but
     * never clears it.
     */
    public String listsMessage = "";
    /**
     * List id to the elapsedRealtime of the first remove press; an entry younger than 10 s turns
     * the remove button into the confirm label.
     */
    public final HashMap removeConfirmations = new HashMap<>();
    /**
     * List id to the elapsedRealtime at which a removal began; rebuilds drop ids that left the
     * list or that the catalog reports as failed.
     */
    public final HashMap pendingRemovals = new HashMap<>();
    public final InicioTask focusTask = new InicioTask(this, 0);
    public final InicioTask probeRetryTask = new InicioTask(this, 2);
    /**
     * Posted by checkSplash to run the check again; checkSplash removes it before each re-post.
     */
    public final InicioTask splashCheckTask = new InicioTask(this, 11);
    /**
     * Posted by checkAccess while the access manager is not ready yet; runs checkAccess again
     * until the start passes the gate.
     */
    public final InicioTask accessCheckTask = new InicioTask(this, 12);

    /**
     * Polls the splash every 700 ms until the catalog and channel steps finish or 45 s pass, then
     * plays the closing animation and posts the task that opens the app.
     */
    public final void checkSplash() {
        View root = this.root;
        InicioTask splashCheckTask = this.splashCheckTask;
        // Clear any queued check first; each pass below re-posts at most once.
        root.removeCallbacks(splashCheckTask);
        SplashScreen splash = this.splash;
        // A gone, hidden or destroyed splash ends the polling, because nothing is re-posted.
        if (splash != null && splash.showing && !isDestroyed()) {
            // A loaded catalog with no lists shows a waiting message, and this pass goes on to
            // the close check below.
            if (catalog.hasCatalog() && catalog.getLists().isEmpty()) {
                this.splash.showMessage("Atualizando conte\u00fado\u2026", "Chegou a lista do seu revendedor.", false);
            }
            dismissOverlays();
            int catalogState = this.progress.getHomeState();
            int channelsState = this.progress.getLoadState();
            // Each step is marked done when its state is anything other than 2.
            this.splash.markSteps(catalogState != 2, channelsState != 2);
            long splashShownAt = this.splashShownAt;
            long uptimeMillis = SystemClock.uptimeMillis();
            if (uptimeMillis >= splashShownAt) {
                // Example: shown at 10000 and checked at 11600 gives 1600 ms, which closes only if
                // neither state is 2; with one still at 2 it re-polls every 700 ms until 45000 ms
                // forces the close.
                long shownFor = uptimeMillis - splashShownAt;
                // Close after 45 s at most, or after 1.5 s once both steps are done
                if (shownFor >= 45000L || shownFor >= 1500L && catalogState != 2 && channelsState != 2) {
                    SplashScreen closingSplash = this.splash;
                    InicioTask openTask = new InicioTask(this, 18);
                    // The closing flag stops a later pass from restarting the fade or posting
                    // openTask a second time; an already-closing splash returns without
                    // re-polling.
                    if (closingSplash.showing && !closingSplash.closing) {
                        closingSplash.closing = true;
                        closingSplash.markSteps(true, true);
                        ProgressBarView progressBar = closingSplash.progressBar;
                        progressBar.setAnimating(false);
                        // 4 is View.INVISIBLE, which keeps the bar's space in the layout.
                        progressBar.setVisibility(4);
                        boolean fast = closingSplash.isFast();
                        TextView statusText = closingSplash.statusText;
                        if (fast) {
                            statusText.setText("\u2713 Pronto! Abrindo o app\u2026");
                        } else {
                            // Slow path fades the status text out over 180 ms while moving it 8 dp
                            // up, then runs the splash's end action.
                            statusText.animate().alpha(0.0F).translationY(-closingSplash.dp(8.0F)).setDuration(180L)
                                    .withEndAction(new SplashTask(closingSplash, 4)).start();
                        }
                        // openTask runs after 300 ms on the fast path and 800 ms otherwise, which
                        // leaves time for the text change or fade to be seen.
                        closingSplash.handlerView.postDelayed(openTask, closingSplash.isFast() ? 300L : 800L);
                        return;
                    }
                    return;
                }
            }
            // Still waiting: look again in 700 ms.
            this.root.postDelayed(splashCheckTask, 700L);
        }
    }

    /**
     * Stops the running frame-rate probe and, while the activity is resumed and probing is not
     * done, schedules another one 8 s later.
     */
    public final void stopFrameProbe() {
        FrameRateProbe frameProbe = this.frameProbe;
        if (frameProbe != null) {
            frameProbe.finished = true;
            Choreographer.getInstance().removeFrameCallback(frameProbe);
            this.frameProbe = null;
            // Try another probe later, up to 8 times
            if (!probeDone && resumed && ++probeRetries < 8) {
                View root = this.root;
                InicioTask probeRetryTask = this.probeRetryTask;
                // Removing first keeps a single pending retry even if stop is called twice in a
                // row.
                root.removeCallbacks(probeRetryTask);
                this.root.postDelayed(probeRetryTask, 8000L);
            }
        }
    }

    /**
     * Detects the change to expired and tears down every open screen on that change. While expiry
     * lasts it shows the blocked screen whenever the splash is off screen. Returns true only on
     * the call that sees the change.
     */
    public final boolean checkAccessChange() {
        boolean expiredNow;
        // Example: previous false and now true gives true; previous true and now true gives false,
        // so the teardown below runs once per expiry.
        if (accessState.isExpired() && !wasExpired) {
            expiredNow = true;
        } else {
            expiredNow = false;
        }
        wasExpired = accessState.isExpired();
        if (expiredNow && (homeBuilt || playerView != null || detailScreen != null || isVisible(scrollView)
                || dialogs != null || searchScreen != null || catalogView != null)) {
            // Overlays and search close first and settings and category last; checkEmptyEntry
            // repeats the same order.
            dismissOverlays();
            closeSearch();
            if (playerView != null) {
                closePlayer();
            }
            removeDetailView();
            removeOverlayPanel();
            closeHome();
            closeLists();
            closeSettings();
            closeCategory();
            if (this.progress != null) {
                stopProgress();
            }
        }
        if (wasExpired) {
            SplashScreen splash = this.splash;
            // A null splash skips the blocked screen, as does access that isAccessHandled(false)
            // counts as handled.
            if (splash != null && !splash.showing && !isAccessHandled(false)) {
                showInputWindow(false, false);
            }
        }
        return expiredNow;
    }

    /**
     * Shows the three-option entry dialog once startup is over (no splash), access is loaded and
     * active, the catalog exists and NavigationState reports the state actionable; any open screen
     * is closed first.
     */
    public final void checkEmptyEntry() {
        if (splash == null && accessManager.isLoaded() && !accessState.isInactive() && catalog.hasCatalog()
                && NavigationState.isActionable(accessState, true, !catalog.getLists().isEmpty(), hadPlaylist())) {
            if (homeBuilt || playerView != null || detailScreen != null || isVisible(scrollView)
                    || dialogs != null || searchScreen != null || catalogView != null) {
                dismissOverlays();
                closeSearch();
                if (playerView != null) {
                    closePlayer();
                }
                removeDetailView();
                removeOverlayPanel();
                closeHome();
                closeLists();
                closeSettings();
                closeCategory();
                if (progress != null) {
                    stopProgress();
                }
            }
            showInputWindow(false, false);
            AppUtil.logInfo("entrada: sem nenhuma lista \u2014 a janela das 3 op\u00e7\u00f5es ("
                    + Strings.accessStatusName(accessState.status) + ")");
        }
    }

    /**
     * Builds one numbered instruction row: a 28 dp badge holding the number, then a column with
     * the title above a smaller detail line.
     */
    public final LinearLayout createStepRow(String number, String title, String detail) {
        LinearLayout layout = new LinearLayout(this);
        layout.setPadding(0, dpToPx(6), 0, dpToPx(6));
        TextView view = makeText(true, number, 16, -1117450);
        // 17 is Gravity.CENTER; with padding zeroed, the number sits centred in the small badge.
        view.setGravity(17);
        view.setPadding(0, 0, 0, 0);
        view.setBackground(roundedBox(-13618117, 0, 0, 14));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(28), dpToPx(28));
        params.rightMargin = dpToPx(14);
        layout.addView(view, params);
        LinearLayout texts = new LinearLayout(this);
        texts.setOrientation(1);
        texts.addView(makeText(true, title, 18, -1117450));
        texts.addView(stepDetailText = makeText(false, detail, 15, -4933440));
        // Width 0 with weight 1 lets the text column fill whatever the badge and its 14 dp margin
        // leave.
        layout.addView(texts, new LinearLayout.LayoutParams(0, -2, 1.0F));
        return layout;
    }

    /**
     * Starts a background catalog refresh when the catalog is loaded and idle, the screen is
     * resumed with no refresh, wizard or splash in the way, and access is active, verified and not
     * expired.
     */
    public final void maybeAutoRefresh() {
        if (catalog.hasCatalog() && catalog.isIdle()) {
            // Read before the other checks and compared by reference below, so a replaced catalog
            // object counts as new.
            Object snapshot = catalog.snapshot;
            if (resumed && !refreshing && !isVisible(scrollView) && splash == null && accessManager.isLoaded()) {
                AccessState state = accessManager.current();
                if (!state.isInactive() && state.isVerified() && !state.isExpired()) {
                    // Example: ready at 100000 and now 170000 passes the one-minute gate. A
                    // refresh at 170000 on the same snapshot blocks repeats until 1970000. A new
                    // snapshot, no earlier refresh, or a stored time ahead of now lets a refresh
                    // run at once.
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    long readyAt = catalogReadyAt;
                    Object lastSnapshot = lastRefreshSnapshot;
                    long lastRefreshAt = lastAutoRefreshAt;
                    // One minute after the catalog is ready; the same catalog at most every 30 minutes
                    if (readyAt > 0L && elapsedRealtime - readyAt >= 60000L && (lastSnapshot == null
                            || snapshot != lastSnapshot || lastRefreshAt <= 0L
                            || elapsedRealtime - lastRefreshAt >= 1800000L || elapsedRealtime < lastRefreshAt)) {
                        // Recorded before the refresh starts, so later calls on the same snapshot
                        // wait out the 30 minute window.
                        lastRefreshSnapshot = snapshot;
                        lastAutoRefreshAt = elapsedRealtime;
                        catalog.startRefresh(false);
                    }
                }
            }
        }
    }

    /**
     * Records a labelled uptime mark in the startup log; a no-op while the log is null.
     */
    public final void traceMark(String label) {
        TimedLog log = startupLog;
        if (log != null) {
            log.append(SystemClock.uptimeMillis(), label);
        }
    }

    /**
     * Asks before clearing either the watch history (true) or the favourites (false);
     * RefreshDialogListener gets the same flag and is attached only to the positive button.
     */
    public final void confirmClear(boolean history) {
        View button = new AlertDialog.Builder(this, 4)
                .setTitle(history ? "Limpar o hist\u00f3rico de assistidos?" : "Limpar os favoritos?")
                .setMessage(history ? "O \"Continuar assistindo\" e os \"J\u00e1 assistidos\" ficam vazios."
                : "A lista de Favoritos fica vazia.").setPositiveButton("Sim, limpar", new RefreshDialogListener(this, history))
                .setNegativeButton("Cancelar", null).show().getButton(-2);
        // getButton(-2) is the negative Cancel button; focusing it means an immediate select press
        // on a remote dismisses instead of clearing.
        if (button != null) {
            button.requestFocus();
        }
    }

    /**
     * Returns true when the account is inactive or NavigationState finds the state actionable;
     * otherwise false, except in strict mode, where any status other than 1 or 9 also counts as
     * handled. Example: active, not actionable, status 5 gives false normally and true when
     * strict; status 9 gives false either way.
     */
    public final boolean isAccessHandled(boolean strict) {
        AccessState state = accessState;
        boolean hasContent = catalog.hasCatalog();
        boolean hasLists = !catalog.getLists().isEmpty();
        boolean hasSavedList = hadPlaylist();
        if (!state.isInactive() && !NavigationState.isActionable(state, hasContent, hasLists, hasSavedList)) {
            if (strict) {
                int status = state.status;
                if (status != 1 && status != 9) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Choosing later only sets updatePostponed and logs it; any other choice installs the update
     * immediately.
     */
    public final void onUpdateChoice(UpdateInfo info, boolean later) {
        if (later) {
            updatePostponed = true;
            AppUtil.logInfo("atualiza\u00e7\u00e3o: \"Depois\" no aviso com prazo (volta na pr\u00f3xima abertura)");
            return;
        }
        startUpdate(info);
    }

    /**
     * Rewrites the settings value labels from the current settings; any label still null (its
     * section not built) is skipped. The labels are the ones buildSettingsSection keeps: the live
     * format, light mode and score rows. The sidebar tabs are redrawn too, since their status
     * lines show the same values.
     */
    public final void refreshSettingsValues() {
        TextView liveFormatValue = this.liveFormatValue;
        if (liveFormatValue != null) {
            liveFormatValue.setText(PlaylistUtils2.describeStreamType(catalog.getLiveFormat()));
        }
        TextView lightModeValue = this.lightModeValue;
        if (lightModeValue != null) {
            lightModeValue.setText(liveModeLabel());
        }
        TextView scoreValue = this.scoreValue;
        if (scoreValue != null) {
            // The score toggle reads a boolean preference that defaults to true, so an unset value
            // shows as on.
            scoreValue.setText(catalog.prefs().getBoolean("jogos_placar_190b", true) ? "Ligado" : "Desligado");
        }
        for (int i = 0; i < buttons.size(); i++) {
            refreshTab(i);
        }
    }

    /**
     * Rebuilds the lists screen from scratch: a header with catalog totals, warnings and storage,
     * one card per list with its status and actions, then the add and update buttons, restoring
     * focus by view tag at the end.
     */
    public final void buildListsScreen() {
        View currentFocus = getCurrentFocus();
        // Ids that the catalog reports as failed are dropped from both sets; remove returning true
        // is the signal, and one failure is enough to set the retry message.
        Iterator iterator = pendingRemovals.keySet().iterator();
        while (iterator.hasNext()) {
            CatalogManager catalog = this.catalog;
            String id = (String) iterator.next();
            if (catalog.failedRemovals.remove(id)) {
                iterator.remove();
                listsMessage = "N\u00e3o consegui tirar a lista. Tente de novo.";
            }
        }
        Object focusTag;
        // The focused view's tag is saved before removeAllViews discards the views, so the rebuilt
        // view with the same tag can take focus again.
        if (currentFocus == null) {
            focusTag = null;
        } else {
            focusTag = currentFocus.getTag();
        }
        this.listsHeader.removeAllViews();
        listsContainer.removeAllViews();
        this.listsHeader.addView(Spacers.vertical(this, dpToPx(40)));
        this.listsHeader.addView(makeText(true, "Minhas listas", 32, -1117450));
        LinearLayout summary = new LinearLayout(this);
        summary.setOrientation(1);
        summary.setPadding(dpToPx(22), dpToPx(18), dpToPx(22), dpToPx(18));
        summary.setBackground(roundedBox(-15263201, 0, 0, 16));
        int size = this.catalog.allTitles().size();
        MergeResult merge = this.catalog.mergeResult;
        // A missing merge result counts as zero merged lists.
        int mergedCount = (merge == null ? Collections.EMPTY_LIST : merge.mergedIds).size();
        // Three summary states: catalog still opening, loaded but empty (with a loading or an
        // empty message), or the totals.
        if (!this.catalog.hasCatalog()) {
            summary.addView(makeText(false, "Abrindo\u2026", 18, -4933440));
        } else if (size == 0) {
            summary.addView(makeText(false,
                    this.catalog.loading ? "Carregando os filmes e s\u00e9ries\u2026" : "Nenhum filme ou s\u00e9rie ainda.", 18,
                    -4933440));
        } else {
            summary.addView(makeText(true, formatCount(size), 40, -1117450));
            summary.addView(makeText(false, "filmes e s\u00e9ries", 17, -4933440));
            TextView view = makeText(false, formatCount(this.catalog.movieCount) + " filmes \u00b7 "
                    + formatCount(this.catalog.seriesCount) + " s\u00e9ries", 16, -4933440);
            view.setPadding(0, dpToPx(8), 0, dpToPx(2));
            summary.addView(view);
            // Example: 3 merged lists gives "de 3 listas, sem repetir"; exactly 1 uses the
            // singular.
            summary.addView(makeText(false,
                    Strings.appendTwoAndString(new StringBuilder("de ").append(mergedCount), mergedCount == 1 ? " lista" : " listas",
                    ", sem repetir"), 16, -4933440));
        }
        if (this.catalog.loading && !this.catalog.loadingStatus.isEmpty()) {
            TextView view = makeText(false, "\u23f3 " + this.catalog.loadingStatus, 15, -670614);
            view.setPadding(0, dpToPx(10), 0, 0);
            summary.addView(view);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dpToPx(16);
        this.listsHeader.addView(summary, params);
        // True only when there are lists and none of them answers
        boolean noneAnswering = !this.catalog.getLists().isEmpty();
        for (ChannelEntry2 entry : (List<ChannelEntry2>) this.catalog.getLists()) {
            // &= keeps the flag false once any list has another status.
            noneAnswering &= this.catalog.getListStatus(entry) == AuthStatus.SEM_RESPOSTA;
        }
        if (noneAnswering) {
            TextView view = makeText(true,
                    Strings.appendTwoAndString(new StringBuilder("Nenhuma lista responde agora: confira a internet "),
                    screen.isTv() ? "da TV" : "do ".concat(screen.deviceName()), ". Nada foi escondido."), 16, -15770);
            view.setPadding(0, dpToPx(12), 0, 0);
            this.listsHeader.addView(view);
        }
        if (!listsMessage.isEmpty()) {
            TextView view = makeText(true, listsMessage, 16, -670614);
            view.setPadding(0, dpToPx(12), 0, 0);
            this.listsHeader.addView(view);
        }
        TextView view = makeText(false,
                "Os filmes e s\u00e9ries de todas as listas aparecem juntos, sem repetir. Se uma lista sair do ar, o que s\u00f3 ela tem fica escondido at\u00e9 ela voltar.",
                14, -4933440);
        view.setPadding(0, dpToPx(14), 0, 0);
        this.listsHeader.addView(view);
        if (this.storageStats != null) {
            // The pt-BR locale formats the decimals with a comma.
            Locale locale = new Locale("pt", "BR");
            long[] stats = this.storageStats;
            TextView storageText = makeText(false,
                    String.format(locale,
                    "Espa\u00e7o: o app guarda %.0f MB (listas %.0f \u00b7 detalhes %.0f \u00b7 capas %.0f) e se limpa sozinho \u00b7 %s com %.1f GB livres",
                    Double.valueOf((stats[0] + stats[1] + stats[2]) / 1.048576E06),
                    Double.valueOf(this.storageStats[0] / 1.048576E06),
                    Double.valueOf(this.storageStats[1] / 1.048576E06),
                    Double.valueOf(this.storageStats[2] / 1.048576E06),
                    screen.isTv() ? "TV" : screen.deviceName(), Double.valueOf(this.storageStats[3] / 1.073741824E09)),
                    14, -4933440);
            storageText.setPadding(0, dpToPx(10), 0, 0);
            this.listsHeader.addView(storageText);
            // Less than 500 MB free
            if (this.storageStats[3] < 524288000L) {
                TextView lowSpaceText = makeText(true,
                        "Pouco espa\u00e7o " + screen.deviceDescription()
                        + ": o app guarda s\u00f3 o essencial e limpa mais vezes (detalhes e capas v\u00eam da internet na hora).",
                        14, -15770);
                lowSpaceText.setPadding(0, dpToPx(4), 0, 0);
                this.listsHeader.addView(lowSpaceText);
            }
            // Buttons get string tags so the focus restore at the end can find them after a
            // rebuild.
            View freeButton = createButton("Liberar espa\u00e7o", false, new InicioClickListener(this, 1));
            freeButton.setTag("liberar");
            LinearLayout.LayoutParams freeParams = new LinearLayout.LayoutParams(-2, -2);
            freeParams.topMargin = dpToPx(8);
            this.listsHeader.addView(freeButton, freeParams);
        }
        CatalogManager catalog = this.catalog;
        PlaylistStore source = catalog.catalogLoader;
        List list;
        // No list source means no cards, but the add and update buttons are still built.
        if (source == null) {
            list = Collections.EMPTY_LIST;
        } else {
            list = catalog.listsOf(source);
        }
        Pattern urlPattern = PlaylistUtils.URL_PATTERN;
        // The empty hint appears only once the catalog exists, so it stays hidden while the
        // catalog is opening.
        if (list.isEmpty() && this.catalog.hasCatalog()) {
            TextView emptyText = makeText(false, "Nenhuma lista ainda. Use \"Adicionar lista\".", 18, -4933440);
            emptyText.setPadding(0, dpToPx(8), 0, dpToPx(8));
            listsContainer.addView(emptyText);
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        HashSet ids = new HashSet<>();
        for (ChannelEntry2 entry : (List<ChannelEntry2>) list) {
            ids.add(entry.key);
        }
        // Ids no longer in the list are forgotten, which ends their pending state.
        pendingRemovals.keySet().retainAll(ids);
        // Narrow screens put the buttons below the list name
        int narrow;
        if (!screen.isTv()) {
            ScreenLayout deviceScreen = screen;
            float density = deviceScreen.density;
            float widthDp = deviceScreen.screenWidth / density;
            float marginDp = deviceScreen.horizontalPadding / density;
            boolean fullWidth = deviceScreen.contentWidth == deviceScreen.screenWidth;
            // Example: 411 dp wide with no margin and not full width gives (411 - 32) x 0.575 ≈
            // 218 dp, below 420, so the layout is narrow; TVs are never narrow.
            float contentDp = widthDp - marginDp * 2.0F;
            if ((!fullWidth ? (contentDp - 32.0F) * 0.575F : contentDp) < 420.0F) {
                narrow = 1;
            } else {
                narrow = 0;
            }
        } else {
            narrow = 0;
        }
        for (ChannelEntry2 entry : (List<ChannelEntry2>) list) {
            LinearLayout card = new LinearLayout(this);
            card.setGravity(16);
            card.setPadding(dpToPx(18), dpToPx(12), dpToPx(12), dpToPx(12));
            card.setBackground(roundedBox(-15263201, 0, 0, 14));
            LinearLayout infoRow;
            LinearLayout buttonRow;
            // Narrow cards stack a name row over an indented button row; wide cards use the card
            // itself for both, putting the dot, text and buttons in one horizontal line.
            if (narrow != 0) {
                card.setOrientation(1);
                // 8388611 is Gravity.START.
                card.setGravity(8388611);
                infoRow = new LinearLayout(this);
                infoRow.setGravity(16);
                card.addView(infoRow, new LinearLayout.LayoutParams(-1, -2));
                buttonRow = new LinearLayout(this);
                buttonRow.setPadding(dpToPx(26), dpToPx(10), 0, 0);
                card.addView(buttonRow, new LinearLayout.LayoutParams(-1, -2));
            } else {
                infoRow = card;
                buttonRow = infoRow;
            }
            View statusDot = new View(this);
            int ordinal = this.catalog.getListStatus(entry).ordinal();
            // Ordinals 1, 2 and 3 each get their own colour; any other ordinal uses the fourth.
            statusDot.setBackground(roundedBox(ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? -9539207 : -30080 : -15770 : -11743094,
                    0, 0, 6));
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dpToPx(12), dpToPx(12));
            dotParams.rightMargin = dpToPx(14);
            infoRow.addView(statusDot, dotParams);
            LinearLayout texts = new LinearLayout(this);
            texts.setOrientation(1);
            texts.addView(makeText(true, entry.name, 20, -1117450));
            String label = (String) this.catalog.listLabels.get(entry.key);
            if (label == null) {
                label = "";
            }
            boolean reseller = entry.isFromPanel();
            int statusOrdinal = this.catalog.getListStatus(entry).ordinal();
            String statusName;
            // Ordinal to name: 1 ATIVA, 2 SEM_RESPOSTA, 3 RECUSADA, anything else CONFERINDO; this
            // must stay aligned with the AuthStatus order.
            if (statusOrdinal != 1) {
                statusName = statusOrdinal != 2 ? statusOrdinal != 3 ? "CONFERINDO" : "RECUSADA" : "SEM_RESPOSTA";
            } else {
                statusName = "ATIVA";
            }
            String description = PlaylistUtils.statusText(label, statusName, this.catalog.listDetail(entry), reseller);
            // A copy of a reseller list gets its description replaced and its own explanation
            // line.
            boolean duplicate = PlaylistUtils.isDuplicate(entry, list);
            if (duplicate) {
                description = "Igual a uma do seu revendedor";
            }
            texts.addView(makeText(false, description, 15, duplicate ? -15770 : -4933440));
            // Only the first matching note is shown: duplicate, then overflow from memory, then
            // hidden because cached but not merged, then the item count.
            if (duplicate) {
                texts.addView(makeText(false, "Fica guardada sem repetir o que a do revendedor j\u00e1 traz. Pode tirar.",
                        14, -4933440));
            } else {
                MergeResult mergeResult = this.catalog.mergeResult;
                if (mergeResult != null && mergeResult.overflowIds.contains(entry.key)) {
                    texts.addView(makeText(false,
                            Strings.appendTwoAndString(new StringBuilder("N\u00e3o coube na mem\u00f3ria "),
                            screen.isTv() ? "desta TV" : "deste ".concat(screen.deviceName()),
                            " junto com as outras: o que s\u00f3 ela tem n\u00e3o aparece. Tire uma lista para ela entrar."),
                            14, -15770));
                } else {
                    CatalogManager currentCatalog = this.catalog;
                    MergeResult currentMerge = currentCatalog.mergeResult;
                    if (currentMerge != null && currentCatalog.cacheFile(entry.key).exists()
                            && !currentMerge.mergedIds.contains(entry.key)) {
                        texts.addView(makeText(false, "O que s\u00f3 ela tem est\u00e1 escondido at\u00e9 ela voltar.", 14,
                                -15770));
                    } else {
                        Integer count = (Integer) this.catalog.itemCounts.get(entry.key);
                        Integer shownCount;
                        // A positive count is shown; zero is shown only when the list is not
                        // loading; a missing count (read as -1) or a negative one shows nothing.
                        if ((count == null ? -1 : count.intValue()) <= 0) {
                            Integer zeroCount = (Integer) this.catalog.itemCounts.get(entry.key);
                            if ((zeroCount == null ? -1 : zeroCount.intValue()) == 0 && !entry.isLoading()) {
                                shownCount = (Integer) this.catalog.itemCounts.get(entry.key);
                                texts.addView(makeText(false,
                                        formatCount(shownCount == null ? -1 : shownCount.intValue())
                                        .concat(" itens no cat\u00e1logo (com as vers\u00f5es dublada, legendada e 4K)"),
                                        14, -4933440));
                            }
                        } else {
                            shownCount = (Integer) this.catalog.itemCounts.get(entry.key);
                            texts.addView(makeText(false,
                                    formatCount(shownCount == null ? -1 : shownCount.intValue())
                                    .concat(" itens no cat\u00e1logo (com as vers\u00f5es dublada, legendada e 4K)"),
                                    14, -4933440));
                        }
                    }
                }
            }
            infoRow.addView(texts, new LinearLayout.LayoutParams(0, -2, 1.0F));
            // Reseller lists get no rename or remove buttons; the card is added and the loop moves
            // on.
            if (entry.isFromPanel()) {
                texts.addView(makeText(false, "Do seu revendedor \u00b7 muda pelo painel dele", 14, -4933440));
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                cardParams.bottomMargin = dpToPx(10);
                listsContainer.addView(card, cardParams);
                continue;
            }
            Long removingSince = (Long) pendingRemovals.get(entry.key);
            // For 120 s after a removal starts, the card shows "Tirando…" without buttons; after
            // that the buttons come back even if the id is still pending.
            if (removingSince != null && elapsedRealtime - removingSince < 120000L) {
                texts.addView(makeText(false, "Tirando\u2026", 15, -15770));
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                cardParams.bottomMargin = dpToPx(10);
                listsContainer.addView(card, cardParams);
            } else {
                // Example: a first press at 50000 and a rebuild at 58000 shows "Confirmar: tirar";
                // at 61000 the 10 s window is over and the button reads "Tirar" again.
                Long confirmAskedAt = (Long) removeConfirmations.get(entry.key);
                // The second press within 10 s confirms the removal
                int confirming = confirmAskedAt != null && elapsedRealtime - confirmAskedAt.longValue() < 10000L ? 1 : 0;
                View renameButton = createButton("Renomear", false, new ClickHandler(this, entry, 0));
                // Tags include the list id, so each card's buttons stay distinct for the focus
                // restore.
                renameButton.setTag("renomear:" + entry.key);
                LinearLayout.LayoutParams renameParams = new LinearLayout.LayoutParams(-2, -2);
                renameParams.rightMargin = dpToPx(10);
                buttonRow.addView(renameButton, renameParams);
                View removeButton = createButton(confirming != 0 ? "Confirmar: tirar" : "Tirar", false,
                        new ClickHandler(this, entry, 1));
                removeButton.setTag("remover:" + entry.key);
                buttonRow.addView(removeButton);
                linkFocus(buttonRow);
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                cardParams.bottomMargin = dpToPx(10);
                listsContainer.addView(card, cardParams);
            }
        }
        // FlowLayout is built with a spacing of 12 dp, and the add and update buttons go into it.
        FlowLayout actions = new FlowLayout(this, dpToPx(12));
        actions.setPadding(0, dpToPx(4), 0, 0);
        View addButton = createButton("+ Adicionar lista", true, new InicioClickListener(this, 2));
        addButton.setTag("adicionar");
        actions.addView(addButton);
        View updateButton = createButton("Atualizar agora", false, new InicioClickListener(this, 3));
        updateButton.setTag("atualizar");
        actions.addView(updateButton);
        linkFocus(actions);
        listsContainer.addView(actions, new LinearLayout.LayoutParams(-1, -2));
        View previousFocus;
        if (focusTag == null) {
            previousFocus = null;
        } else {
            previousFocus = listsScreen.findViewWithTag(focusTag);
        }
        // Restoring the earlier focus ends the method; otherwise the add button takes focus, but
        // only while the lists screen is VISIBLE (0), so a rebuild while hidden does not take
        // focus.
        if (previousFocus != null) {
            previousFocus.requestFocus();
            return;
        }
        if (listsScreen.getVisibility() == 0) {
            addButton.requestFocus();
        }
    }

    /*
     * Builds the home screen's settings side: each of five tab buttons gets its section name plus a
     * small status line, and the sidebar lists every section with a heading and its menu items. Tab
     * statuses come from the catalog repository, the server clock and the current access state.
     * Subscription checks are throttled to one every two minutes of uptime. Due reminders are taken
     * from actionStack in order; a reminder that is not scheduled shows as a top banner that is hidden
     * after a delay, and a scheduled one opens a full-screen two-option prompt with a countdown.
     */
    /**
     * Uptime in milliseconds of the last subscription check; zero means no check has run yet, so
     * the first call to syncSubscription always goes through.
     */
    public long lastInteraction;
    public HomeStateHandler homeState;
    public TextView detailText;
    public LinearLayout accountList;
    public DeviceKeyStore keyStore;
    public DeviceManager deviceManager;
    public String lastMessage2;

    public final ArrayDeque alertQueue = new ArrayDeque<>();

    /**
     * Pending reminders, consumed from the head by showNextReminder; an item is removed when
     * looked at, whether or not it is shown.
     */
    public final ArrayDeque<PendingItem> actionStack = new ArrayDeque<>();

    public final ActivityListener focusListener = new ActivityListener(this);

    /**
     * The label is two lines, the section name and then a status line. Only the selected tab
     * (index equal to focusIndex) is bold; the others get a muted colour instead.
     */
    public final void refreshTab(int index) {
        Button button = (Button) buttons.get(index);
        boolean selected = (index == focusIndex);
        SpannableStringBuilder text = new SpannableStringBuilder(SECTION_NAMES[index]);
        if (selected) {
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
        } else {
            text.setSpan(new ForegroundColorSpan(-3881011), 0, text.length(), 0);
        }
        // The status span starts before the newline, so the 0.74 scale and the status colour also
        // cover the line break.
        int status_start = text.length();
        text.append('\n');
        String status = "";
        switch (index) {
            case 1:
                int n = repository.getLists().size();
                // Singular and plural are handled by hand: 0 gives "Nenhuma lista", 1 gives "1
                // lista", and 3 goes through countLabel with " listas".
                status = n == 0 ? "Nenhuma lista" : (n == 1 ? "1 lista" : Strings.concatIntAndString(n, " listas"));
                break;
            case 2:
                // The recommendation suffix is removed so that only the stream type name fits on
                // the short status line.
                status = "Ao vivo: " + PlaylistUtils2.describeStreamType(repository.getLiveFormat()).replace(" (recomendado)", "");
                break;
            case 3:
                status = "Senha dos adultos";
                break;
            case 4:
                status = "Assistidos e favoritos";
                break;
            case 0:
                AccessState state = accessState;
                // Server time is used instead of the device clock, so a wrong local clock does not
                // change the trial day count.
                long now = navigator.nowMillis();
                TimeZone tz = TimeZone.getDefault();
                int statusCode = Strings.toZeroBased(state.status);
                long expiresAt = state.since;
                switch (statusCode) {
                    case 0:
                        status = expiresAt <= 0 ? "Ativo" : "Ativo até " + AccessState.formatDate(expiresAt, tz);
                        break;
                    case 1:
                    case 2:
                        if (expiresAt <= 0) {
                            status = "Teste grátis";
                        } else {
                            // whole calendar days between today and the trial's end
                            Calendar calendar = Calendar.getInstance(tz, Locale.ROOT);
                            calendar.setTimeInMillis(expiresAt);
                            // Calendar field 1 is the year, field 2 the zero-based month (hence
                            // +1), and field 5 the day of month. Both dates are turned into day
                            // numbers in the default time zone, so the result counts calendar
                            // days, not 24-hour spans.
                            long expires_at = AppUtils.daysFromCivil(calendar.get(1), calendar.get(2) + 1, calendar.get(5));
                            calendar = Calendar.getInstance(tz, Locale.ROOT);
                            calendar.setTimeInMillis(now);
                            // Example: a trial ending on the 12th seen on the 10th gives left = 2
                            // and daysLeftText(2). Ending today, or a date already past, gives
                            // zero or less and the "último dia" text.
                            int left = (int) (expires_at - AppUtils.daysFromCivil(calendar.get(1), calendar.get(2) + 1, calendar.get(5)));
                            if (left <= 0) {
                                status = "Teste grátis · último dia";
                            } else {
                                status = "Teste grátis · " + AccessState.daysLeftText(left);
                            }
                        }
                        break;
                    case 3:
                        // An expired account reads "Sem teste grátis" when its trial was already
                        // used, otherwise "Vencido".
                        status = state.hardBlock ? "Sem teste grátis" : "Vencido";
                        break;
                    case 4:
                        status = "Bloqueado";
                        break;
					case 7:
                        status = "App desatualizado";
                        break;
					case 8:
                        status = "Demonstração";
                        break;
                    case 5:
                        status = "Sem internet";
                        break;
                    // Status codes 6 and above 8, and any code not listed, fall here.
                    default:
                        status = "Sem confirmação";
                        break;
                }
                break;
        }
        text.append(status);
        text.setSpan(new RelativeSizeSpan(0.74F), status_start, text.length(), 0);
        int l_color = selected ? -4933440 : -7367524;
        text.setSpan(new ForegroundColorSpan(l_color), status_start, text.length(), 0);
        button.setText(text);
    }

    /**
     * Rounds the scaled value. With a display density of 2.0, 18 dp gives 36 px, and 0 dp gives 0.
     */
    public final int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public final void syncSubscription() {
        long now = SystemClock.uptimeMillis();
        // Throttles calls to one per 120 000 ms of uptime. The timestamp is stored before the
        // check starts, so a check that fails still blocks retries for two minutes.
        if (lastInteraction > 0 && now - lastInteraction < 120000) {
            return;
        }
        lastInteraction = now;
        UpdateManager.checkForUpdate(this, true, new ActivityRef(this, 2));
    }

	/**
	 * Does nothing until accountList exists. Otherwise it clears every child and the cached view
	 * references, then rebuilds headings and items for all five sections in order.
	 */
	public final void rebuildSidebar() {
        if (accountList == null) {
            return;
        }
        accountList.removeAllViews();
        statusText = null;
        detailText = null;
        countText = null;
        focusView = null;
        for (int i = 0; i < 5; i++) {
            TextView title = makeText(true, SECTION_NAMES[i], 18, -1117450);
            // The first heading has no top padding; each later one gets 18 dp to separate it from
            // the previous section's items.
            title.setPadding(dpToPx(4), i == 0 ? 0 : dpToPx(18), 0, dpToPx(8));
            accountList.addView(title);
            Iterator<View> it = buildSettingsSection(i).iterator();
            while (it.hasNext()) {
                View item = it.next();
                // Items fill the width (-1) and wrap their height (-2), with an 8 dp gap below
                // each.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
                lp.bottomMargin = dpToPx(8);
                accountList.addView(item, lp);
                // focusView ends up as the first focusable item across all sections, or null if
                // none is focusable.
                if (focusView == null && item.isFocusable()) {
                    focusView = item;
                }
            }
        }
    }

    public final void showNextReminder() {
		PendingItem reminderItem;
		// Converted to seconds to match the reminder timestamp, which is compared in seconds below.
		long now = repository.nowMillis() / 1000;
		// skip reminders whose start is already too far in the past
		while (true){
		    if (actionStack.isEmpty()) {
		        return;
		    }
		    PendingItem candidate = actionStack.poll();
		    // A reminder is dropped once it started more than 600 s ago, or 6300 s for a scheduled
		    // one. Example: 700 s late drops an unscheduled item but keeps a scheduled one. The
		    // loop returns when the queue runs out.
		    if (now - candidate.timestamp > (candidate.longLived ? 6300 : 600)) {
		        continue;
		    }
		    reminderItem = candidate;
			break;
		}
	   
	    // The reminder has already been removed from the queue, so while an overlay is active it
	    // is lost, not deferred.
	    if (activeOverlay != null) {
	        return;
	    }
		
		if (!reminderItem.longLived) {
	        // The banner view is created lazily, once, and reused for later reminders. Gravity 49
	        // is top plus horizontal centre.
	        if (infoText == null) {
	            infoText = new TextView(this);
	            infoText.setTextSize(18);
	            infoText.setTextColor(-15265270);
	            infoText.setTypeface(Typeface.DEFAULT_BOLD);
	            GradientDrawable background = new GradientDrawable();
	            background.setColor(-1529542);
	            background.setCornerRadius(dpToPx(22));
	            infoText.setBackground(background);
	            infoText.setPadding(dpToPx(22), dpToPx(12), dpToPx(22), dpToPx(12));
	            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 49);
	            params.topMargin = dpToPx(18);
	            container.addView(infoText, params);
				TvDisplayUtils.setClickListenerNotFocusable(infoText, new InicioClickListener(this, 7));
	        }
	        bannerState = reminderItem;
	        // The hint tells TV users to press OK and touch users to tap.
	        infoText.setText(new StringBuilder("🔔 Começou: ").append(reminderItem.label).append(" — ").append(reminderItem.value).append(account.isTv() ? "   ·   OK para assistir" : "   ·   toque para assistir").toString());
	        infoText.setVisibility(0);
	        infoText.bringToFront();
	        PlaylistUtils2.announceAccessibility(infoText, "Começou " + reminderItem.label + " no canal " + reminderItem.value + ". OK para assistir");
	        container.removeCallbacks(clearRunner);
	        container.postDelayed(clearRunner, 45000);
	        return;
	    } else { 
			// Any current overlay is dismissed first, so only one prompt is shown over the
			// container at a time.
			dismissOverlay(false);
	    	bannerState = reminderItem;
			// With no channel name, the message falls back to a generic line about the scheduled
			// game.
			DeviceKeyStore prompt = new DeviceKeyStore("Começou: " + reminderItem.label, reminderItem.value.isEmpty() ? "O jogo que você agendou." : Strings.appendTwoAndString(new StringBuilder("No "), reminderItem.value, "."), Arrays.asList("Ir para o jogo", "Continuar aqui"), false);

			overlayView = new OptionsDialogView(this, account, prompt, account.isTv(), new HostCache(this, 3, reminderItem, false));
			InicioActivity inicioActivity = this;
			inicioActivity.container.addView(overlayView, new FrameLayout.LayoutParams(-1, -1));
			// The prompt runs its own 45 000 ms countdown with a separate task, apart from the
			// banner's clearRunner.
			overlayView.startCountdown(new ActivityActionTask(inicioActivity, 20), 45000);
			// readyTime is set 600 ms past the current uptime.
			overlayView.readyTime = SystemClock.uptimeMillis() + 600;
			Strings.logAppendedTwo(new StringBuilder("jogos: lembrete na hora ("), reminderItem.key.isEmpty() ? "sem canal: abre os Jogos" : "com canal", ")");
		}

    }

    /*
     * Screen switching and the small steps of the start: the names the rest of the class
     * and its helpers call for the hub (contentPanel), the catalogue home (homeView), the lists
     * screen (header), the add-list form (scrollView), the settings (overlayFrame) and the screens
     * stacked over them.
     */
    public int pendingMode;
    public String currentTitle;
    public long lastTapAt;
    public int lastTmdbId;
    /**
     * Set by whoever confirms an access check; HomeStateHandler reads and clears it, so only the
     * first state after the check opens the entry window.
     */
    public boolean busy2;
    public final InicioActionHandler posterClicker = new InicioActionHandler(this);

    /** Films and series can be shown: the plan has them and the catalogue holds titles. */
    public final boolean canShowCatalog() {
        return accessState.isNotLivePlan() && repository.hasCatalog();
    }

    /** The hub with the live TV card in focus, for lists that only bring channels. */
    public final void showChannelHome() {
        showUpdatePanel();
        contentPanel.setFocusIndex(0);
    }

    /** The hub after the catalogue state changed: its cards and the loading mark. */
    public final void refreshLayout() {
        contentPanel.refreshContent();
        stillLoading();
    }

    /** The hub shows its loading mark while lists are downloaded or the catalogue is built. */
    public final void stillLoading() {
        contentPanel.setLoadingVisible(!repository.isIdle());
    }

    /** Refreshes the hub's header (clock and bell) when the screen comes back. */
    public final void updateHeader() {
        contentPanel.updateDateText();
        contentPanel.updateBadge();
    }

    /**
     * Gives the focus to the screen now on top, so the remote never keeps the focus on a screen
     * that another one covers.
     */
    public final void refreshViewState() {
        View[] layers = {activeRequest, dialogHelper, extraView, dialogs, bannerView, catalogView};
        for (View layer : layers) {
            if (layer != null && layer.getParent() == container && layer.getVisibility() == 0) {
                if (!layer.hasFocus()) {
                    layer.requestFocus();
                }
                return;
            }
        }
        focusPreferred();
    }

    /** Takes off every screen stacked over the panels, so the panel shown next is alone. */
    public final void clearPanels() {
        removeSeriesView();
        removeTitleView();
        removeBannerView();
        removeFiltersView();
        removeOverlayPanel();
        removeDetailView();
    }

    /** Hides the lists screen, the add-list form and the settings. */
    public final void resetPanels() {
        View[] panels = {header, scrollView, overlayFrame};
        for (View panel : panels) {
            if (panel != null) {
                panel.setVisibility(8);
            }
        }
    }

    /** Takes off the transient layers (reminder prompt, PIN pad, message box) before a list opens. */
    public final void clearPendingViews() {
        dismissOverlay(false);
        PinPadView pad = focusedPopup;
        if (pad != null) {
            container.removeView(pad);
            focusedPopup = null;
        }
        if (actionBox != null) {
            actionBox.setVisibility(8);
        }
        messageAction = null;
    }

    /** The catalogue home and what is stacked on it are closed (teardown when access ends). */
    public final void closeHome() {
        removeSeriesView();
        removeFiltersView();
        removeBannerView();
        homeView.setVisibility(8);
    }

    /** The lists screen and the add-list form are closed. */
    public final void closeLists() {
        if (isVisible(scrollView)) {
            hideKeyboard();
        }
        header.setVisibility(8);
        if (scrollView != null) {
            scrollView.setVisibility(8);
        }
    }

    /** The settings close; the screen they were opened from (hub or catalogue home) shows again. */
    public final void closeSettings() {
        if (!isVisible(overlayFrame)) {
            return;
        }
        overlayFrame.setVisibility(8);
        if (hasHero) {
            showUpdatePanel();
        } else {
            showPlaybackSection();
        }
    }

    /** The category list panel that showList opened is closed. */
    public final void closeCategory() {
        removeTitleView();
    }

    /** Stops the hub's loading mark. */
    public final void stopProgress() {
        progress.setLoadingVisible(false);
    }

    /** The add-list form is closed. */
    public final void closeAddList() {
        if (!isVisible(scrollView)) {
            return;
        }
        hideKeyboard();
        scrollView.setVisibility(8);
    }

    /** The category and action menus of the catalogue home and the hub's overlay are closed. */
    public final void closeMenus() {
        homeView.closeCategoryMenu();
        homeView.closeActionPanel();
        contentPanel.closeOverlay();
    }

    public final void clearSelection() {
        selectedTitle = null;
        selectedTitleId = null;
    }

    /** Every key and touch counts as use of the screen. */
    public final void noteUserInteraction() {
        lastKeyTime = SystemClock.uptimeMillis();
    }

    /** Focus goes back to where the current screen starts: the settings section or the first item. */
    public final void requestInitialFocus() {
        if (isVisible(overlayFrame) && focusIndex < buttons.size()) {
            ((View) buttons.get(focusIndex)).requestFocus();
            return;
        }
        View view = focusView;
        if (view != null && view.isShown()) {
            view.requestFocus();
            return;
        }
        focusPreferred();
    }

    /**
     * While the entry window shows its loading state (after an activation), closes it and opens
     * the hub once the catalogue and channel steps are done; until then it looks again every
     * 700 ms.
     */
    public final void dismissReload() {
        ActivationView overlay = activeOverlay;
        if (overlay == null || !overlay.loading || isDestroyed()) {
            return;
        }
        container.removeCallbacks(closePinAction);
        // The access lock: while access stays blocked the window comes back at once, without its
        // loading state, and nothing opens.
        if (checkAccessLock(false)) {
            showInputWindow(true, true);
            return;
        }
        if (contentPanel.getHomeState() == 2 || contentPanel.getLoadState() == 2) {
            container.postDelayed(closePinAction, 700L);
            return;
        }
        closeAccountForm();
        showUpdatePanel();
        AppUtil.logInfo("entrada: conte\u00fado pronto depois da ativa\u00e7\u00e3o \u2014 tela inicial");
    }

    /**
     * A list was saved (by hand, or the test lists): the hub opens and says so.
     */
    public final void onListSaved(String message) {
        hasPlaylist = true;
        inRegistration = false;
        showUpdatePanel();
        contentPanel.showToast(message);
        AppUtil.logInfo("cadastro: lista salva \u2192 tela inicial");
    }

    /** Empties the add-list form and hides its messages. */
    public final void clearFields() {
        EditText[] fields = {nameField, addressField, userField, passwordField};
        for (EditText field : fields) {
            field.setText("");
            setFieldError(field, false);
        }
        TextView[] errors = {nameError, addressError, userError, passwordError, formError};
        for (TextView error : errors) {
            error.setVisibility(8);
        }
    }

    /**
     * Opens the category a link named: its titles as a list page. The key is kept while the
     * catalogue is not loaded yet and dropped when the loaded catalogue has no such category.
     */
    public final void openLinkedCategory() {
        String key = categoryKey;
        if (key == null || !repository.isLoaded()) {
            return;
        }
        categoryKey = null;
        if (checkPackageAllowed(true)) {
            return;
        }
        List items = (List) repository.categoryMap.get(key);
        if (items == null || items.isEmpty()) {
            AppUtil.logInfo("link: categoria n\u00e3o est\u00e1 no cat\u00e1logo");
            return;
        }
        if ("Adultos".equals(key) && !homeView.adultsUnlocked) {
            Toast.makeText(this, "Esta categoria est\u00e1 na se\u00e7\u00e3o Adultos: abra pelo app, com a senha.", 1).show();
            return;
        }
        hideKeyboard();
        removeSeriesView();
        removeDetailView();
        hideMainViews();
        homeView.setVisibility(0);
        openedFromLink = true;
        showList(key, items, false);
        AppUtil.logInfo("link: categoria aberta pela tela inicial");
    }

    /** A label over a form field. */
    public final TextView createLabel(String text) {
        TextView label = makeText(true, text, 16, -4933440);
        label.setPadding(0, dpToPx(10), 0, dpToPx(4));
        return label;
    }

    /**
     * Lays out the add-list screen: on a wide screen the header and the steps on the left and the
     * form on the right; on a narrow one the header, the form and then the steps, one under the
     * other.
     */
    public final void arrangeAddList(LinearLayout root, LinearLayout steps, LinearLayout header, LinearLayout form) {
        ViewGroup[] parts = {steps, header, form};
        for (ViewGroup part : parts) {
            if (part.getParent() != null) {
                ((ViewGroup) part.getParent()).removeView(part);
            }
        }
        root.removeAllViews();
        int side = dpToPx(screen.isTv() ? 48 : 20);
        root.setPadding(side, dpToPx(screen.isTv() ? 30 : 20), side, dpToPx(24));
        if (screen.isTv() || screen.screenWidth >= dpToPx(720)) {
            root.setOrientation(0);
            LinearLayout left = new LinearLayout(this);
            left.setOrientation(1);
            left.addView(header);
            left.addView(steps);
            root.addView(left, new LinearLayout.LayoutParams(0, -2, 1.0F));
            LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
            formParams.leftMargin = dpToPx(28);
            root.addView(form, formParams);
        } else {
            root.setOrientation(1);
            root.addView(header);
            LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(-1, -2);
            formParams.bottomMargin = dpToPx(18);
            root.addView(form, formParams);
            root.addView(steps);
        }
    }

    /**
     * The settings laid out again after the screen size changed: the open section, or the single
     * list of the portrait layout.
     */
    public final void applyLayout() {
        if (gridLayout != null) {
            showSettingsSection(focusIndex);
        } else {
            rebuildSidebar();
        }
    }

    /**
     * Links the focusable buttons of a row to each other for left and right, and keeps right on
     * the last one, so the remote moves along the row only.
     */
    public final void linkFocus(ViewGroup row) {
        View previous = null;
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (!child.isFocusable() || child.getVisibility() != 0) {
                continue;
            }
            if (child.getId() == -1) {
                child.setId(View.generateViewId());
            }
            if (previous != null) {
                previous.setNextFocusRightId(child.getId());
                child.setNextFocusLeftId(previous.getId());
            }
            previous = child;
        }
        if (previous != null) {
            previous.setNextFocusRightId(previous.getId());
        }
    }

    /** Label colour of a tab of the tab bar: the selected one bright, the others muted. */
    public final void updateTabLabel(int index) {
        Button button = (Button) tabButtons.get(index);
        button.setTextColor(index == selectedTab ? -1117450 : -7367524);
        button.setTypeface(index == selectedTab ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    /** Collapses the extra part of the form (the PIN field and its hint). */
    public final void collapseForm() {
        formExpanded = false;
        View[] extra = {pinInput, pinHint};
        for (View view : extra) {
            if (view != null) {
                view.setVisibility(8);
            }
        }
    }

    /** Due reminders, earliest first, so showNextReminder takes them in the order they start. */
    public final void processActions() {
        ArrayList<PendingItem> items = new ArrayList<>(actionStack);
        Collections.sort(items, (a, b) -> Long.compare(a.timestamp, b.timestamp));
        actionStack.clear();
        actionStack.addAll(items);
    }

    /**
     * The catalogue changed (CatalogManager.notifyChanged): the screens follow it (refreshOnResume).
     * The start screen is chosen again only on resume (startScreenDue), not under a user browsing
     * the catalogue.
     */
    @Override
    public final void refreshHome() {
        if (isDestroyed()) {
            return;
        }
        refreshLayout();
        refreshOnResume();
        // Titles marked in Discover that reached the lists go to the bell (HomeResultCallback 0).
        repository.checkDiscoverReminders(new HomeResultCallback(this, 0));
    }

    /**
     * The access lock: while access is blocked (an inactive status), the entry window is shown
     * (when asked) and true is returned, so the caller opens nothing.
     */
    public final boolean checkAccessLock(boolean showWindow) {
        AccessState state = accessState;
        if (state == null || !state.isInactive()) {
            return false;
        }
        if (showWindow) {
            showInputWindow(false, false);
        }
        return true;
    }

    /**
     * After a sign-in from the entry window: the window shows its loading state and dismissReload
     * opens the content once it is ready.
     */
    public final void showLoadingMessage() {
        ActivationView overlay = activeOverlay;
        if (!overlay.loading) {
            inputShownAt = SystemClock.uptimeMillis();
            overlay.showLoading("Tudo certo", "Carregando seus conte\u00fados\u2026", true);
        }
        // The device's status is asked for again; dismissReload opens nothing while it stays locked.
        navigator.refresh();
        container.removeCallbacks(closePinAction);
        container.postDelayed(closePinAction, 400);
    }

    /** A form field taking input or not (grey while the list is checked). */
    public final void setInputEnabled(EditText field, boolean enabled) {
        field.setEnabled(enabled);
        field.setFocusable(enabled);
        field.setFocusableInTouchMode(enabled);
        field.setAlpha(enabled ? 1.0F : 0.6F);
    }

    /**
     * Back on the screens that leave keys to the platform (dispatchKeyEvent): the add-list form
     * goes back to the lists, as its "Voltar" button does; the lists screen and the settings go
     * back to the screen they were opened from (dpadActive and hasHero: the hub or the catalogue
     * home); live TV and the catalogue home go back to the hub; on the hub the app closes.
     */
    @Override
    public final void onBackPressed() {
        if (isVisible(scrollView)) {
            clearFields();
            showListsSection();
        } else if (isVisible(header)) {
            if (dpadActive) {
                showUpdatePanel();
            } else {
                showPlaybackSection();
            }
        } else if (isVisible(overlayFrame)) {
            closeSettings();
        } else if (catalogView != null) {
            closeLiveTv();
        } else if (isVisible(homeView) && !isVisible(contentPanel)) {
            showUpdatePanel();
        } else {
            super.onBackPressed();
        }
    }
}
