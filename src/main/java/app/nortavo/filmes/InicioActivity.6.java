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
package app.nortavo.filmes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;
import unnamed.AccessMaintainer;
import unnamed.AccessState;
import unnamed.ActivityCallbacks;
import unnamed.ActivityClickListener;
import unnamed.ActivityTask;
import unnamed.AppUtil;
import unnamed.ButtonFocusHighlighter;
import unnamed.CancelListener;
import unnamed.CatalogRepository;
import unnamed.Channel;
import unnamed.ChannelDialogClickListener;
import unnamed.Codes;
import unnamed.ContentPanel;
import unnamed.DialogPanel;
import unnamed.ExtraView;
import unnamed.Fader;
import unnamed.HomeView;
import unnamed.InicioFocusListener;
import unnamed.ListUtils;
import unnamed.ListWatcher;
import unnamed.LivePlayerView;
import unnamed.MediaUtils2;
import unnamed.OverlayState;
import unnamed.PageView;
import unnamed.PlaylistUtils2;
import unnamed.ProfileView;
import unnamed.SectionOpener;
import unnamed.Selection;
import unnamed.SeriesView;
import unnamed.Stream;
import unnamed.StreamKeys;
import unnamed.Strings;
import unnamed.TaskRunnable;
import unnamed.TaskWrapper;
import unnamed.TestLists;
import unnamed.TextAutoSizer;
import unnamed.UpdateInfo;
import unnamed.UpdateManager;
import unnamed.VerticalOverlayView;

/**
 * Most state lives in public mutable fields shared with the helper classes that receive this
 * activity. repo, accessState, activeOverlay and hiddenKeys feed every refresh pass.
 */
public class InicioActivity extends Activity implements ActivityCallbacks {
    public LivePlayerView catalogView;
    public boolean detailShown;
    public boolean started;
    public SeriesView seriesView;
    public String pendingCode;
    public long resumedAt;
    public LinearLayout footer;
    public TestLists testLists;
    public AccessMaintainer maintainer;
    public AccessState accessState;
    public VerticalOverlayView activeOverlay;
    public boolean inForeground;
    public boolean built;
    public AlertDialog dialog;
    /**
     * Set when a refresh arrives before the layout is built, so the view-dependent part of the
     * refresh can run later.
     */
    public boolean pendingLoad;
    public boolean updatePostponed;
    public long postponedAt;
    public DialogPanel dialogs;
    public boolean firstFocus;
    public CatalogRepository repo;
    public boolean backPressed;
    public HomeView homeView;
    public PageView activeRequest;
    public ExtraView extraView;
    public long[] timestamps;
    /**
     * Keys of the lists for the active selection as seen on the previous refresh with a catalog.
     * It is null until the first such pass, so that pass never counts lists as newly arrived.
     */
    public HashSet hiddenKeys;
    public LinearLayout header;
    public LinearLayout body;
    public long loadStartedAt;
    public long loadFinishedAt;
    public View focusedView;
    public Fader userField;
    public ProfileView profileView;
    public Fader passwordField;
    public long lastClickAt;
    public TextView statusText;
    public int retryCount;
    public TextView titleText;
    public TextView subtitleText;
    public String pendingTitle;
    public TextView infoText;
    public TextView versionText;
    public Button loginButton;
    public boolean perfilOpen;
    public Button cancelButton;
    public boolean loggedIn;
    public boolean active;
    public ContentPanel contentPanel;
    public LinearLayout overlayLayer;
    public final HashMap cache = new HashMap<>();
    public final SectionOpener controllerApi = new SectionOpener(this);
    public final SectionOpener homeOpener = new SectionOpener(this);
    public final SectionOpener menuOpener = new SectionOpener(this);
    public final SectionOpener searchOpener = new SectionOpener(this);
    /**
     * -1 stands for no selection.
     */
    public int selectedIndex = -1;
    public final ArrayDeque history = new ArrayDeque<>();
    public final ActivityTask hideTask = new ActivityTask(this, 5);
    public final ListWatcher listWatcher = new ListWatcher(this);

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
        clearPendingViews();
        updateHeader();
        PageView pageView = this.activeRequest;
        // A closed request is left alone; only an open one is reloaded and laid out again.
        if (pageView != null && !pageView.closed) {
            pageView.reload();
            pageView.relayout();
        }
        // Without any list, the test lists are fetched once in the background.
        if (!this.active && this.repo.hasCatalog()) {
            // active is set before the fetch is tried, so later passes never try it again, even if
            // this one finds no source.
            this.active = true;
            if (this.repo.getLists().isEmpty()) {
                CatalogRepository catalog = this.repo;
                ActivityTask onLoaded = new ActivityTask(this, 2);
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
                        new Thread(new TaskRunnable(source, 9, catalog, onLoaded), "listas-teste").start();
                        return;
                    }
                }
            }
        }
        VerticalOverlayView entryOverlay = this.activeOverlay;
        // An overlay that is still loading is only dismissed, and the action table below is
        // skipped for it.
        if (entryOverlay != null && entryOverlay.loading) {
            dismissReload();
        } else if (entryOverlay != null) {
            if (this.repo.hasCatalog()) {
                OverlayState overlayState = this.activeOverlay.state;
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
                CatalogRepository catalog = this.repo;
                Selection selection = catalog.activeSelection;
                // With no active selection the key set is built from an empty list, so every key
                // test below finds nothing new.
                keys = ListUtils.keysOf(selection == null ? Collections.EMPTY_LIST : catalog.listsFor(selection));
            } else {
                keys = null;
            }
            HashSet known = this.hiddenKeys;
            Pattern keyPattern = ListUtils.KEY_PATTERN;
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
            OverlayState state = this.activeOverlay.state;
            boolean hasCatalog = this.repo.hasCatalog();
            boolean empty = this.repo.getLists().isEmpty();
            VerticalOverlayView overlay = this.activeOverlay;
            // The form counts as empty only while it was not submitted and all six fields are blank.
            boolean formEmpty = false;
            if (!overlay.submitted) {
                formEmpty = true;
                String[] values = overlay.fieldValues();
                // The loop reads exactly six slots, so fieldValues() must return at least six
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
                if (empty || !state.access.isActive()) {
                    if (!empty && !state.listSeen) {
                        AccessState access = state.access;
                        if (changedHidden && state.promoPending && access.isReady()) {
                            action = formEmpty ? 3 : 4;
                        } else if (!formEmpty) {
                            action = 0;
                        } else if (new OverlayState(state.access, true, false).validityOnly) {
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
                showEntry(true, false);
            } else if (action == 2) {
                VerticalOverlayView current = this.activeOverlay;
                current.setState(new OverlayState(current.state.access, true, false));
                AppUtil.logInfo("entrada: a lista chegou com a janela à vista — só a validade");
            } else if (action == 3) {
                showPromo();
            } else if (action == 4) {
                if (this.activeOverlay.promoPanel.getVisibility() != View.VISIBLE) {
                    AppUtil.logInfo("entrada: chegou a lista do revendedor com a pessoa digitando — aviso 'Ver agora' (nada se apaga)");
                }
                this.activeOverlay.showNotice();
            } else if (action == 5) {
                closePinForm();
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
            CatalogRepository catalog = this.repo;
            Selection selection = catalog.activeSelection;
            HashSet agora = ListUtils.keysOf(selection == null ? Collections.EMPTY_LIST : catalog.listsFor(selection));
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
        int lembrada = repo.getSavedEntryIndex();
        boolean comCatalogo = repo.hasCatalog();
        boolean semCanais = !(accessState.includesLive() && !repo.channelsFailing());
        // Only a saved value of 4 can map to something else: with a catalog and working live
        // channels it becomes 3, and the mismatch clears the saved entry. Example: saved 4, live
        // included and channels not failing, gives 3 ≠ 4, so the key is removed. Any other saved
        // value maps to itself and nothing happens.
        if ((lembrada == 4 && comCatalogo && !semCanais ? 3 : lembrada) != lembrada) {
            repo.prefs().edit().remove("entrada").apply();
            AppUtil.logInfo("entrada: a lembrança 'Filmes' veio de uma falha dos canais — esquecida");
            // The section is switched only when no detail, title, request or series view sits on
            // top and the home view is visible.
            if (!detailShown && pendingTitle == null && activeRequest == null && seriesView == null
                    && homeView.getVisibility() == View.VISIBLE) {
                clearPanels();
                showUpdatePanel();
            }
        }
        int entrada = pendingEntry();
        // Entries 1 and 2 are never stored or opened from here.
        if (entrada != 1 && entrada != 2) {
            boolean pendente = repo.hasPendingWork();
            boolean tocando = hasLiveChannelPlaying();
            boolean canaisIndisponiveis = !(accessState.includesLive() && !repo.channelsFailing());
            // The entry is applied only with pending work and either a live channel already
            // playing or live channels unavailable. The stored name is rewritten only when it
            // differs from the saved index.
            if (pendente && (tocando || canaisIndisponiveis)) {
                CatalogRepository catalog = this.repo;
                if (entrada != 1 && entrada != 2 && entrada != catalog.getSavedEntryIndex()) {
                    catalog.prefs().edit().putString("entrada", Strings.entryName(entrada)).apply();
                }
                if (!detailShown && pendingTitle == null && activeRequest == null && seriesView == null) {
                    if (entrada == 5) {
                        // Entry 5 opens the search with the last live channel, looked up from
                        // "aovivo_ultimo", which may be null. This happens only when no player
                        // exists and live channels are present.
                        if (catalogView == null && !this.repo.aoVivoList.isEmpty()) {
                            CatalogRepository live = this.repo;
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
        if (contentPanel.getVisibility() == View.VISIBLE) {
            ContentPanel panel = this.contentPanel;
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
                        SectionOpener opener = controllerApi;
                        // Choice 0 opens live, 2 opens movies, and 3 opens the playlist or, in
                        // list mode, a direct entry. Every other choice opens general content.
                        if (escolha == 0) {
                            opener.openLive();
                        } else if (escolha == 2) {
                            opener.openMovies();
                        } else if (escolha == 3) {
                            if (contentPanel.listMode) {
                                opener.host.openDirect(null);
                            } else {
                                opener.openPlaylist();
                            }
                        } else {
                            opener.openContent();
                        }
                    } else {
                        contentPanel.showToast(estado == 4 ? "Canais fora do ar agora. Tente mais tarde."
                                : escolha == 0 ? "Suas listas não têm canais ao vivo."
                                : "Nada nas suas listas ainda.");
                    }
                }
            }
        }
        LivePlayerView player = catalogView;
        if (player != null) {
            List canais = player.repo.aoVivoList;
            String filtro = player.repo.filterKey().toString();
            // A changed sort order is ignored while the user is filtering, so typing a filter does
            // not trigger a rebuild.
            boolean ordemMudou = !player.repo.sortKey().toString().equals(player.shownSort) && !player.isFiltering();
            // The channel list is compared by reference, so only a new list object counts as
            // changed. Matching list, filter and order get a light refresh instead of a rebuild.
            if (canais == player.shownChannels && filtro.equals(player.shownFilter) && !ordemMudou) {
                player.refresh();
            } else {
                boolean listaMudou = canais != player.shownChannels;
                player.shownChannels = canais;
                player.shownFilter = filtro;
                player.rebuild();
                if (player.guidePanel != null) {
                    player.refreshGuide();
                }
                Channel tocando = player.currentChannel;
                if (tocando != null) {
                    Channel encontrado = player.repo.findChannel(tocando.id);
                    boolean mantido;
                    if (encontrado == null) {
                        // A channel that left the index is kept while any of its streams still
                        // points at a list that looks up non-empty. The loop has no break, but the
                        // result is the same.
                        ArrayList fontes = player.currentChannel.streams;
                        int total = fontes.size();
                        mantido = false;
                        int k = 0;
                        while (k < total) {
                            Object item = fontes.get(k);
                            k++;
                            Stream fonte = (Stream) item;
                            if (!player.repo.lookupList(fonte.listId).isEmpty()) {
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
                        Stream atual = player.currentStream();
                        String chaveAtual;
                        if (atual == null) {
                            chaveAtual = null;
                        } else {
                            chaveAtual = StreamKeys.keyOf(atual);
                        }
                        player.currentChannel = encontrado;
                        // The variants are recomputed for the current time and playback
                        // preferences, and they replace player.streams.
                        ArrayList lista = (ArrayList) (player.streams = player.repo.epg()
                                .variantsFor(encontrado, System.currentTimeMillis(), player.repo.playbackPrefs()));
                        Stream mesma = null;
                        int total = lista.size();
                        int k = 0;
                        while (k < total) {
                            Object item = lista.get(k);
                            k++;
                            Stream fonte = (Stream) item;
                            // If more than one variant has the same key, the last one wins.
                            if (StreamKeys.keyOf(fonte).equals(chaveAtual)) {
                                mesma = fonte;
                            }
                        }
                        // The same stream moves to the front with index 0, so playback goes on
                        // without a restart.
                        if (mesma != null) {
                            player.streams = LivePlayerView.moveToFront(player.streams, mesma);
                            player.streamIndex = 0;
                        } else if (chaveAtual != null) {
                            player.streamIndex = 0;
                            player.playStream(0);
                        } else {
                            // With nothing playing, the index is set one past the end. A retry is
                            // reposted at once only if the list object changed, a retry count is
                            // positive and retryAt is negative. removeCallbacks first keeps a
                            // single retry queued.
                            player.streamIndex = player.streams.size();
                            if (listaMudou && player.retryCount > 0 && player.retryAt < 0L) {
                                AppUtil.logInfo("ao vivo: os canais mudaram (uma lista voltou) com o canal esperando — nova tentativa agora");
                                player.removeCallbacks(player.retryTask);
                                player.post(player.retryTask);
                            }
                        }
                        player.updateInfo();
                    }
                }
                player.updateList();
                // In mode 1 the refresh task is re-queued, with any earlier copy removed first.
                if (player.mode == 1) {
                    player.removeCallbacks(player.refreshTask);
                    player.post(player.refreshTask);
                }
            }
        }
        if (this.dialogs != null) this.dialogs.refresh();
        if (extraView != null) extraView.refresh();
        openLinkedTitle();
        // Only the first visible of home, content panel and header is refreshed.
        if (homeView.getVisibility() == View.VISIBLE) homeView.refresh();
        else if (contentPanel.getVisibility() == View.VISIBLE) contentPanel.refresh();
        else if (header.getVisibility() == View.VISIBLE) rebuildLists();
    }

    /**
     * Primary and secondary buttons differ only in shade. The highlighter swaps in the lighter
     * focused background, and the zeroed minimum heights let padding alone set the height.
     */
    public final Button createButton(String text, boolean primary, View.OnClickListener listener) { Button b = new Button(this); b.setText(text); b.setAllCaps(false); b.setTextSize(18f); b.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(8)); b.setMinHeight(0); b.setMinimumHeight(0); GradientDrawable unfocused = InicioActivity.roundedBackground(primary ? 0xff30343b : 0xff1f2329, 0, 0, 12); GradientDrawable focused = MediaUtils2.makeRoundedBackground(this, dpToPx(12), primary ? 0xff3d424b : 0xff262930); b.setBackground(unfocused); b.setTextColor(0xffeef2f6); b.setOnFocusChangeListener(new ButtonFocusHighlighter(b, focused, unfocused)); b.setOnClickListener(listener); return b; }

    /**
     * Returns false only when handleBack() reports false and the access state includes the
     * requested kind. Otherwise it returns true, and for an excluded kind it first shows a message
     * and logs it, so callers open nothing on true.
     */
    public final boolean checkPackageAllowed(boolean isMovies) { if (!handleBack()) { AccessState access = accessState; if (isMovies ? access.includesMovies() : access.includesLive()) return false; String what = isMovies ? "O seu pacote não tem filmes e séries." : "O seu pacote não tem os canais ao vivo."; if (contentPanel != null && contentPanel.getVisibility() == View.VISIBLE) contentPanel.showToast(what); else Toast.makeText(this, what, Toast.LENGTH_LONG).show(); Strings.logWithParts(new StringBuilder("pacote: "), isMovies ? "filmes e séries" : "canais ao vivo", " fora do pacote do cliente — não abre"); } return true; }

    /**
     * headers and values are parallel arrays, and values needs at least headers.length entries.
     * Each column gets width 0 and weight 1, so all share the row equally. Monospaced values stay
     * on one line, with an auto-sizer given the starting text size and a shared one-slot flag.
     */
    public final LinearLayout buildColumns(String[] headers, String[] values, boolean mono) { LinearLayout row = new LinearLayout(this); row.setPadding(dpToPx(18), dpToPx(12), dpToPx(18), dpToPx(14)); row.setBackground(InicioActivity.roundedBackground(0xff171a1f, 0, 0, 12)); for (int i = 0; i < headers.length; i++) { LinearLayout col = new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL); TextView h = createTextView(false, headers[i], 15, 0xffb4b8c0); col.addView(h); TextView v = createTextView(mono, values[i], mono ? 22 : 18, 0xffeef2f6); v.setPadding(0, dpToPx(4), 0, 0); if (mono) { v.setSingleLine(true); float base = v.getTextSize(); boolean[] pending = {false}; v.addOnLayoutChangeListener(new TextAutoSizer(v, base, pending)); } col.addView(v); row.addView(col, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)); } return row; }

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
    public final Fader createEditField(int type, int ime, String hint) { Fader e = new Fader(this); e.setSingleLine(true); e.setInputType(type); if ((type & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD) { e.setTransformationMethod(PasswordTransformationMethod.getInstance()); } e.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | ime); e.setHint(hint); e.setHintTextColor(0xff6e7179); e.setTextColor(0xffeef2f6); e.setTextSize(20f); e.setTypeface(Typeface.MONOSPACE); e.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10)); e.setSaveEnabled(false); fillField(e, false); e.setOnFocusChangeListener(new InicioFocusListener(this, e)); return e; }

    /**
     * Refreshing accessState is a side effect of every call that gets past the first guard, even
     * when no dialog is shown.
     */
    public final void showUpdateDialog(UpdateInfo info, boolean force) {
        if (!inForeground || isFinishing() || perfilOpen) return;
        // Status 8 brings up the expired screen unless an overlay is already pending.
        if ((accessState = maintainer.computeStatus()).status == 8) {
            VerticalOverlayView overlay = activeOverlay;
            if (overlay == null || !overlay.state.pending) showExpiredScreen();
        }
        VerticalOverlayView overlay = activeOverlay;
        // A pending overlay gets a toast pointing at its own update button instead of a second
        // dialog.
        if (overlay != null && overlay.state.pending) {
            overlay.showToast("A versão nova " + info.versionName + " está pronta: aperte \"Atualizar agora\".");
            return;
        }
        boolean liberado = accessState.accessGranted();
        boolean obrigatoria = false;
        boolean podeMostrar;
        // With access granted, the card is held back only by a postponement made earlier, kept in
        // updatePostponed.
        if (liberado) {
            boolean jaAdiado = updatePostponed;
            char[] table = Codes.TABLE;
            podeMostrar = !jaAdiado;
        } else {
            TaskWrapper atualizador = UpdateManager.checkState;
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("atualizacao", 0);
            int adiada = prefs.getInt("adiada", 0);
            long adiadaEm = prefs.getLong("adiada_em", 0L);
            long agora = System.currentTimeMillis();
            char[] table = Codes.TABLE;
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
        if (info.security) sb.append(" Ela traz uma correção importante de segurança.");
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
        Strings.logWithSuffix(new StringBuilder("atualização: cartão da ").append(info.versionName).append(" na tela"), obrigatoria ? " (obrigatória)" : "");
    }

}
