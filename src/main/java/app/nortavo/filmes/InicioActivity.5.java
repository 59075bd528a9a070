/*
 * Hosts the home screen. It switches between full-screen panels by changing their visibility: the
 * account form scroll view, the lists header, the content panel and the home view. Over them sits
 * an ActivationView, which is rebuilt or updated from the catalog, the access state and the device
 * identity. Touches reset the interaction tracking. Status text goes to the activation overlay, to
 * an in-frame message box or to a toast, depending on what is showing. Delayed actions are always
 * removed from their view before being posted again, so at most one of each is pending.
 */
package app.nortavo.filmes;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import unnamed.UpdateInfo;
import unnamed.FocusFieldTask;
import unnamed.ActivityCallbacks;
import unnamed.UpdateManager;
import unnamed.ContinueWatchingRow;
import unnamed.UiUpdateTask;
import unnamed.ScreenLayout;
import unnamed.CatalogManager;
import unnamed.InstallSourcesClickListener;
import unnamed.ChannelDialogClickListener;
import unnamed.DiscoverView;
import unnamed.InicioActionHandler;
import unnamed.HomeStateHandler;
import unnamed.AccessibleFrameLayout;
import unnamed.DeviceManager;
import unnamed.Fader;
import unnamed.ChannelEntry2;
import unnamed.DetailPageView;
import unnamed.HomeView;
import unnamed.NavigationState;
import unnamed.Strings;
import unnamed.AccessState;
import unnamed.PlaylistUtils;
import unnamed.MainMenuView;
import unnamed.PlaylistUtils2;
import unnamed.ActivityActionTask;
import unnamed.ActivityRef;
import unnamed.FilterState;
import unnamed.ActivationView;

public class InicioActivity extends Activity implements ActivityCallbacks {

    public CatalogManager repository;
    public DeviceManager navigator;

    public boolean built, passwordVisible;

    public ScreenLayout account;

    public TextView infoText;
    public ActivationView activeOverlay;
    public AccessibleFrameLayout container;
    public DiscoverView extraView;
    public FrameLayout overlayFrame;
    public HomeView homeView;

    public HashSet hiddenKeys;

    public AccessState accessState;
    public boolean active, adultsLocked, connected;
    public MainMenuView contentPanel;

    public String lastQuery;

    public DetailPageView activeRequest;
    public FilterState currentPage;
    public TextView dnsHintView;

    public TextView headerText;
    public View focusedView, focusView;

    public LinearLayout header, actionRow, actionBox;
    /**
     * Index of the settings section last shown by showSettingsSection; it is the same index used
     * for SECTION_NAMES and the buttons list.
     */
    public int focusIndex;
    public Button actionButton, buttonTwo, addButton;
    public Fader emailField, passwordField;
    public ContinueWatchingRow bannerView;
    public LinearLayout gridLayout, innerLayout;

    public TextView titleText;
    public TextView titleText2;
    public ScrollView scrollView;

    public long[] timestamps;

    public final InicioActionHandler filterClicker = new InicioActionHandler(this);
    public final InicioActionHandler itemHandler = new InicioActionHandler(this);
    public final InicioActionHandler dismissHandler = new InicioActionHandler(this);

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
    public TextView noticeText;
    public final ActivityActionTask cancelAction = new ActivityActionTask(this, 4);

    public boolean detailShown;

    /**
     * Posted 400 ms after openInputFromPanel; it is removed first on every call, so repeated calls
     * leave one timer counting from the last call.
     */
    public final ActivityActionTask closePinAction = new ActivityActionTask(this, 11);

    public boolean dpadActive;

    /**
     * Uptime in ms at which openInputFromPanel started a loading state; it is left unchanged when
     * the overlay was already loading.
     */
    public long inputShownAt;

    /**
     * elapsedRealtime of the last warm-up attempt in warmUpPlayer; 0 means none yet, which
     * disables the 20 s throttle.
     */
    public long lastActionTime;

    public long keyDownThreshold;

    /**
     * Uptime of the most recent ACTION_DOWN seen by dispatchTouchEvent.
     */
    public long lastPressUptime;

    public final HomeStateHandler choreoListener = new HomeStateHandler(this);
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
            stopFrameWatch();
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
        Strings.logEvent(new StringBuilder("entrada: ativado pelo painel com o app aberto — '")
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

    /**
     * Sidebar buttons of the settings screen, in SECTION_NAMES order; showSettingsSection reads
     * the id of button i as the left-focus target for that section's items.
     */
    public final ArrayList buttons = new ArrayList<>();
    public TextView countText, countText2, countText3;
    public TextView categoryLabelA, categoryLabelB, categoryLabelC;

    /**
     * Shows only the account form, hiding the overlay frame, home view, content panel and header.
     * The add button appears only when the catalog holds at least one list. Focus jumps to the
     * email field only while it is blank.
     */
    public final void showAccountForm() {
        removeLoadingView();
        if (overlayFrame != null) overlayFrame.setVisibility(View.GONE);
        addButton.setVisibility(
                repository.getLists().isEmpty() ? View.GONE : View.VISIBLE);
        homeView.setVisibility(View.GONE);
        contentPanel.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        if (emailField.getText().length() == 0) {
            emailField.requestFocus();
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
                desc = Strings.concat(sb, act.deviceType == 1 ? "desta TV" : "deste ".concat(act.deviceName()), ".");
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
        ArrayList items = buildMenuItems(index);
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
            styleButton(i);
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
            Strings.logError(e, new StringBuilder("assistir: não aqueci o player ("), ")");
        }
    }

    /**
     * Shows the content panel alone and asks it to refresh. The keyboard is hidden because the
     * account form's fields may have had focus.
     */
    public final void showUpdatePanel() {
        removeLoadingView();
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
        if (!UpdateManager.canInstallPackages(this)) {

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
        boolean hasSaved = hasSavedList();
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
                accessState, repository.hasCatalog(), !repository.getLists().isEmpty(), hasSavedList()));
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
                checkLoadReady();
            } else if (banner) {
                activeOverlay.showPromo();
            }
            Strings.logStep(new StringBuilder("entrada: janela de entrada (")
                            .append(Strings.describe(accessState.status)).append(", "),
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
            activeRequest.onLoadStep(status);
        } else {
            homeView.showToast(status);
        }
    }

    public final void showListsSection() {
        removeLoadingView();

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
        rebuildLists();
        // Focus starts on the header view tagged "adicionar" when rebuildLists produced one.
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
        removeLoadingView();
        hideKeyboard();
        if (overlayFrame != null) overlayFrame.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
        contentPanel.setVisibility(View.GONE);
        homeView.setVisibility(View.VISIBLE);
        homeView.refreshContent();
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

}
