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
package app.nortavo.filmes;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import unnamed.AccessState;
import unnamed.AccessibleFrameLayout;
import unnamed.ActivationView;
import unnamed.ActivityActionTask;
import unnamed.ActivityCallbacks;
import unnamed.AppUtil;
import unnamed.CatalogManager;
import unnamed.Channel;
import unnamed.ContinueWatchingRow;
import unnamed.DetailPageView;
import unnamed.DiscoverView;
import unnamed.EpisodeOverlay;
import unnamed.Fader;
import unnamed.FilterState;
import unnamed.FocusEngine;
import unnamed.HomeStateHandler;
import unnamed.HomeView;
import unnamed.InicioActionHandler;
import unnamed.KeyOverlay;
import unnamed.LiveTvView;
import unnamed.MainMenuView;
import unnamed.MatchesView;
import unnamed.MessageBanner;
import unnamed.NavigationState;
import unnamed.OptionsDialogView;
import unnamed.PopupView;
import unnamed.RowItem;
import unnamed.ScreenLayout;
import unnamed.SearchPanelView;
import unnamed.Strings;
import unnamed.TimedLog;
import unnamed.UiTask;
import unnamed.WatchEntry;

/**
 * Holds the screen layers as public fields. dispatchKeyEvent treats a non-null view field as a
 * layer that is on screen and checks the fields in a fixed order, so the order of those checks
 * decides which layer wins a key.
 */
public class InicioActivity extends Activity implements ActivityCallbacks {
    public static final String[] SECTION_NAMES = {"Este aparelho", "Minhas listas", "Reprodução", "Controle dos pais",
            "Dados e histórico"};
    public static final Locale PT_BR_LOCALE = new Locale("pt", "BR");
    /**
     * When non-null and no search panel or detail page is open, this view gets keys through
     * onKeyCommand before the platform dispatch.
     */
    public LiveTvView catalogView;
    /**
     * dispatchKeyEvent sets this to true on every key-down, repeats included, and does not clear
     * it.
     */
    public boolean detailShown;
    public boolean adultsLocked;
    /**
     * Gets keys only while no detail page is open; keys it does not take fall back to the platform
     * dispatch.
     */
    public SearchPanelView searchPanel;
    /**
     * Gets every key while isShown() is true, ahead of the detail page and the search panel.
     */
    public PopupView focusedPopup;
    public ScreenLayout screenLayout;
    public LinearLayout actionRow;
    public TextView infoText;
    /**
     * Its key is passed to openPlaylist when the info prompt is confirmed; the prompt only reacts
     * to keys while this is non-null.
     */
    public TimedLog bannerState;
    public LinearLayout centerPanel;
    public OptionsDialogView optionsDialog;
    public FilterState filterState;
    /**
     * While attached to a parent, this overlay consumes every key, whatever its handleKey does
     * with it.
     */
    public KeyOverlay overlayView;
    public AccessState accessState;
    /**
     * When non-null, this overlay takes keys before every other layer, and it also turns off the
     * confirm-key debounce in dispatchKeyEvent.
     */
    public ActivationView activeOverlay;
    public boolean busy;
    public long lastClickTime;
    public boolean dirty;
    public boolean animating;
    public boolean connected;
    public boolean built;
    public AlertDialog confirmDialog;
    /**
     * When reached, its onKeyEvent result is returned as it is, with no fallback to the platform
     * dispatch.
     */
    public MatchesView dialogs;
    public boolean autoRefreshEnabled;
    public CatalogManager catalog;
    public NavigationState navigationState;
    /**
     * The info prompt only takes keys while infoText is the last child of this container.
     */
    public AccessibleFrameLayout container;
    public boolean building;
    /**
     * Together with contentPanel, this is the lowest layer. It is asked only while VISIBLE and
     * only when scrollView, header and overlayFrame are all hidden.
     */
    public HomeView homeView;
    /**
     * While non-null, every key that reaches this page is consumed: key-ups are dropped and
     * nothing falls through to the platform dispatch.
     */
    public DetailPageView detailView;
    public DiscoverView extraView;
    public String pendingTitle;
    public ScrollView scrollView;
    public long lastActionTime;
    public long[] timestamps;
    /**
     * Continue-watching row; while non-null it consumes every key that reaches it, including
     * key-ups.
     */
    public ContinueWatchingRow bannerView;
    public LinearLayout header;
    /**
     * Reference time for the confirm-key debounce, in SystemClock.uptimeMillis units; a value of 0
     * or less turns the debounce off.
     */
    public long lastFrameTime;
    public LinearLayout contentLayout;
    /**
     * Back presses whose getDownTime is earlier than this value are swallowed. It is compared with
     * KeyEvent down times, so it is in SystemClock.uptimeMillis units.
     */
    public long keyDownThreshold;
    public FrameLayout overlayFrame;
    public long holdStartTime;
    public View anchorView;
    public Fader fader;
    public Fader overlayFader;
    /**
     * Uptime of the most recent key-down, recorded before any layer handles the key.
     */
    public long lastPressUptime;
    public TextView titleText;
    public int pageIndex;
    public TextView countText;
    public LinearLayout gridLayout;
    public TextView hintText;
    public TextView statusText;
    public String lastQuery;
    public TextView noticeText;
    public TextView infoText2;
    public long lastRefreshTime;
    public boolean dpadActive;
    public int cooldownSteps;
    /**
     * Asked before homeView, and only while VISIBLE, when the lower layers get a key.
     */
    public MainMenuView contentPanel;
    public LinearLayout sidePanel;
    public final HashMap cache = new HashMap<>();
    /**
     * Each handler and task below is built with this activity. dispatchKeyEvent reaches an
     * activity back through a handler's activity field, for example
     * detail.listener.activity.closeDetail().
     */
    public final InicioActionHandler itemHandler = new InicioActionHandler(this);
    public final InicioActionHandler dismissHandler = new InicioActionHandler(this);
    public final InicioActionHandler detailCallback = new InicioActionHandler(this);
    public final InicioActionHandler backHandler = new InicioActionHandler(this);
    public final InicioActionHandler filterClicker = new InicioActionHandler(this);
    public final ActivityActionTask cancelAction = new ActivityActionTask(this, 4);
    public final ActivityActionTask closeRunner = new ActivityActionTask(this, 7);
    /**
     * Run when the info prompt is confirmed or backed out of, before openPlaylist is called.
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
        markActivity();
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
            // stopFrameWatch before any layer sees the key.
            if (event.getAction() == 0) {
                detailShown = true;
                lastPressUptime = SystemClock.uptimeMillis();
                stopFrameWatch();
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
                                // Up from the top of the form, where the FocusEngine's focusIndex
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
                                // It advances the FocusEngine with moveFocus(5) and restores focus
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
                                            FocusEngine state = activation.state;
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
                DetailPageView detail = this.detailView;
                if (detail != null) {
                    // Key-ups are consumed without any action; everything below reacts only to
                    // key-downs.
                    if (event.getAction() != 0) {
                        return true;
                    }
                    // Every key-down clears pendingTask.
                    detail.pendingTask = null;
                    int detailKey = event.getKeyCode();
                    boolean tvMode = detail.tvMode;
                    View strip = detail.episodeStrip;
                    // The first key other than back or volume leaves tvMode: the layout is
                    // restored and the strip offset reset. The same key is then still handled
                    // below.
                    if (tvMode && detailKey != 4 && detailKey != 24 && detailKey != 25) {
                        detail.tvMode = false;
                        detail.restoreLayout();
                        strip.setTranslationX(0.0F);
                        detail.showControls();
                        detail.updateSelection();
                    }
                    EpisodeOverlay episodeOverlay = detail.episodeOverlay;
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
                                    detail.menuIndex = DetailPageView.clampIndex(detail.menuIndex + 1, labels.size());
                                } else {
                                    detail.menuIndex = DetailPageView.clampIndex(detail.menuIndex - 1, labels.size());
                                }
                                detail.updateMenu();
                                return true;
                            }
                            // menuActions is read with the same menuIndex that is bounded by
                            // menuLabelList's size, so the two lists are expected to line up. The
                            // size check stops a shorter action list from being read past its end.
                            int menuIndex = detail.menuIndex;
                            ArrayList menuActions = detail.menuActions;
                            if (menuIndex < menuActions.size()) {
                                ((Runnable) menuActions.get(detail.menuIndex)).run();
                                return true;
                            }
                            return true;
                        }
                        detail.removeMenu();
                        return true;
                    }
                    LinearLayout episodePanel = detail.episodePanel;
                    // In the episode panel, back closes the panel only while pendingTabName is
                    // set, and only on the first key-down; repeats are swallowed.
                    if (episodePanel != null && detailKey == 4 && detail.pendingTabName != null) {
                        if (event.getRepeatCount() == 0) {
                            detail.closeEpisodePanel();
                            return true;
                        }
                        return true;
                    }
                    // selectedTabType picks the focused strip. The left/right code below shows the
                    // mapping: 0 moves actionIndex over actionViews, 1 moves selectedTabPos over
                    // tabs, 2 moves seasonIndex over seasons, and 3 moves episodeIndex.
                    ArrayList rows = detail.seasonRows;
                    // Inside the episode panel, up/down only switch between the tab row and that
                    // row's items. Down from 0 or 2 enters 3 when the row has items, taking the
                    // row's selectedIndex; up from 3 writes episodeIndex back into the row and
                    // returns to 0.
                    if (episodePanel != null && (detailKey == 19 || detailKey == 20)) {
                        boolean down = detailKey == 20;
                        // A selectedTabPos past the end of seasonRows swallows the key instead of
                        // reading outside the list.
                        if (detail.selectedTabPos >= rows.size()) {
                            return true;
                        }
                        RowItem row = (RowItem) rows.get(detail.selectedTabPos);
                        row.title.equals("Episódios");
                        // The item count comes from tabItemCount called with the row's title.
                        boolean hasItems = detail.tabItemCount(row.title) > 0;
                        if (down) {
                            int tabType = detail.selectedTabType;
                            if (tabType != 0 && tabType != 2 || !hasItems) {
                                return true;
                            }
                            detail.selectedTabType = 3;
                            detail.episodeIndex = row.selectedIndex;
                        } else {
                            int tabType = detail.selectedTabType;
                            if (tabType == 3) {
                                row.selectedIndex = detail.episodeIndex;
                                detail.selectedTabType = 0;
                            } else {
                                if (tabType != 2) {
                                    return true;
                                }
                                detail.selectedTabType = 0;
                            }
                        }
                        detail.updateSeasonSelection();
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
                                        int tabType = detail.selectedTabType;
                                        // Up from episodes goes to the season strip only for the
                                        // "Episódios" tab with more than one season, and otherwise
                                        // to the tabs. Up from 0 stays at 0.
                                        if (tabType == 3) {
                                            detail.selectedTabType = seasons.size() > 1
                                                    && detail.currentTabName().equals("Episódios") ? 2 : 1;
                                        } else if (tabType == 2) {
                                            detail.selectedTabType = 1;
                                        } else if (tabType == 1) {
                                            detail.selectedTabType = 0;
                                        }
                                        detail.updateSelection();
                                        return true;
                                    }
                                case 20:
                                    {
                                        int tabType = detail.selectedTabType;
                                        // Down mirrors up. From tabs it goes to seasons when the
                                        // "Episódios" tab has more than one season, and otherwise
                                        // to episodes only while the strip is VISIBLE. From 3
                                        // nothing changes.
                                        if (tabType == 0) {
                                            detail.selectedTabType = 1;
                                        } else if (tabType == 1) {
                                            if (detail.currentTabName().equals("Episódios") && seasons.size() > 1) {
                                                detail.selectedTabType = 2;
                                            } else if (strip.getVisibility() == 0) {
                                                detail.selectedTabType = 3;
                                            }
                                        } else if (tabType == 2 && strip.getVisibility() == 0) {
                                            detail.selectedTabType = 3;
                                        }
                                        detail.updateSelection();
                                        return true;
                                    }
                                case 21:
                                case 22:
                                    {
                                        if (detailKey == 22) {
                                            direction = 1;
                                        }
                                        int tabType = detail.selectedTabType;
                                        // Each strip is stepped through DetailPageView.clampIndex
                                        // with its own list size. Changing the tab or the season
                                        // resets episodeIndex to 0.
                                        if (tabType == 0) {
                                            detail.actionIndex = DetailPageView.clampIndex(detail.actionIndex + direction,
                                                    detail.actionViews.size());
                                        } else if (tabType == 1) {
                                            int next = DetailPageView.clampIndex(detail.selectedTabPos + direction,
                                                    detail.tabs.size());
                                            if (next != detail.selectedTabPos) {
                                                detail.selectedTabPos = next;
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
                                                detail.selectSeason(0);
                                                detail.scrollPending = true;
                                                detail.rebuildEpisodes();
                                            }
                                        } else {
                                            // scrollPending is set for the "Episódios" tab
                                            // whenever it has episodes, even if the index does not
                                            // change.
                                            if (detail.currentTabName().equals("Episódios") && detail.episodeCount() > 0) {
                                                detail.scrollPending = true;
                                            }
                                            int count = detail.episodeCount();
                                            int next = DetailPageView.clampIndex(detail.episodeIndex + direction, count);
                                            if (next != detail.episodeIndex) {
                                                detail.episodeIndex = next;
                                                // In the panel, the animated strip and the cell
                                                // width come from the selected row instead of the
                                                // page's own strip and episodeCells.
                                                if (episodePanel != null && detail.selectedTabPos < rows.size()) {
                                                    strip = ((RowItem) rows.get(detail.selectedTabPos)).contentView;
                                                }
                                                int width = (episodePanel != null && detail.selectedTabPos < rows.size()
                                                        ? ((RowItem) rows.get(detail.selectedTabPos)).cells[0]
                                                        : detail.episodeCells[0]).getWidth();
                                                // Slide the episode strip in from the side it was moved to.
                                                strip.animate().cancel();
                                                // Example: with cells 200 px wide and dp(14)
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
                                                detail.updateSeasonSelection();
                                                return true;
                                            }
                                        }
                                        detail.updateSelection();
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
                        if (detail.selectedTabType == 0) {
                            int actionIndex = detail.actionIndex;
                            ArrayList actions = detail.actions;
                            if (actionIndex < actions.size()) {
                                ((Runnable) actions.get(detail.actionIndex)).run();
                                return true;
                            }
                        }
                        if (detail.selectedTabType == 3) {
                            detail.playEpisode(detail.episodeIndex);
                            return true;
                        }
                        return true;
                    }
                    // Back closes the page once: closing is set and closeDetail is called through
                    // the page's listener. Repeats are swallowed.
                    if (event.getRepeatCount() > 0) {
                        return true;
                    }
                    detail.closing = true;
                    InicioActionHandler listener = detail.listener;
                    listener.activity.closeDetail();
                    return true;
                }
                // The search panel is reached only while no detail page is open.
                SearchPanelView panel = searchPanel;
                if (panel != null) {
                    int panelKey = event.getKeyCode();
                    ScreenLayout layout = panel.screenLayout;
                    boolean isTv = layout.isTv();
                    View gridContainer = panel.gridContainer;
                    View inputField = panel.inputField;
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
                                                    panel.relayout();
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
                                                                    panel.query = Strings.substringPrefix(1, 0, panel.query);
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
                                                                panel.query = Strings.substringPrefix(1, 0, panel.query);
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
                                                                            panel.highlightedSection = panel.activeSection;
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
                                                                Channel item = (Channel) panel.visibleItems.get(focusedIndex);
                                                                listener.activity.openChannel(item, false);
                                                            }
                                                            break searchDone;
                                                        }
                                                        // Section chips
                                                        if (key == 23 || key == 66) {
                                                            // Confirm makes the highlighted chip the active one
                                                            // and reapplies the filter, provided the index is in
                                                            // range.
                                                            int highlighted = panel.highlightedSection;
                                                            if (highlighted >= 0 && highlighted < sections.size()) {
                                                                panel.activeSection = highlighted;
                                                                panel.highlightedSection = highlighted;
                                                                panel.applyFilter();
                                                            }
                                                            break searchDone;
                                                        }
                                                        // Left/right keep the highlight within 0 to
                                                        // sections.size() - 1. Up returns to the search
                                                        // field; down enters the grid, keeping focusedIndex
                                                        // but capping it at the last result.
                                                        if (key == 21 && panel.highlightedSection > 0) {
                                                            panel.highlightedSection--;
                                                        } else if (key == 22 && panel.highlightedSection < sections.size() - 1) {
                                                            panel.highlightedSection++;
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
                                                            panel.highlightedSection = panel.activeSection;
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
                                                            panel.highlightedSection = panel.activeSection;
                                                        } else if (key == 20 && size > 0) {
                                                            panel.focusMode = panel.searchVisible && layout.isTv() ? 1 : 2;
                                                        } else if (key == 22) {
                                                            panel.focusMode = 3;
                                                        }
                                                    } else {
                                                        panel.searchVisible = true;
                                                        panel.focusMode = 1;
                                                        panel.focusedKey = 0;
                                                        panel.relayout();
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
                                    activity.closeContinueRow();
                                    activity.restoreHomeFocus();
                                    return true;
                                }
                                return true;
                            }
                            // While the hint is showing, the first key only hides it, unless it is
                            // a confirm key, which then goes on to pick the entry.
                            if (row.hintVisible) {
                                row.hintVisible = false;
                                row.refresh();
                                if (rowKey != 23 && rowKey != 66) {
                                    return true;
                                }
                            }
                            ArrayList entries = row.entries;
                            if (rowKey != 66) {
                                switch (rowKey) {
                                    case 21:
                                        // Left/right clamp selectedIndex to 0 to entries.size() -
                                        // 1, and fastScroll is true while the key is held (repeat
                                        // count above 0). Other keys are swallowed.
                                        row.selectedIndex = Math.max(0, row.selectedIndex - 1);
                                        row.fastScroll = event.getRepeatCount() > 0;
                                        row.refresh();
                                        return true;
                                    case 22:
                                        row.selectedIndex = Math.min(Math.max(0, entries.size() - 1), row.selectedIndex + 1);
                                        row.fastScroll = event.getRepeatCount() > 0;
                                        row.refresh();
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
                            listener.onEntryChosen((WatchEntry) entries.get(row.selectedIndex));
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
}
