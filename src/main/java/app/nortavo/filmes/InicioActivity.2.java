/*
 * Builds and switches the full-screen views of the app inside one RootContainer, which holds the
 * catalog, home, detail, add-list and settings screens at child indexes 0 to 4, beneath any dialog
 * or overlay layer. buildOtherScreens creates every screen except the first one in a single pass,
 * hides each with visibility 8 (GONE), and then runs a load that was requested before the screens
 * existed. firstOverlayIndex finds where a new screen can go without covering the top layers.
 * openPlaylist and onPlaylistSaved move between screens. buildSettingsSection produces the rows
 * for each settings section, and hadPlaylist reads a saved flag.
 */
package app.nortavo.filmes;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import unnamed.AccountSession;
import unnamed.AppLog;
import unnamed.AppState;
import unnamed.CatalogManager;
import unnamed.DeviceRegistry;
import unnamed.DialogLayer;
import unnamed.FieldWatcher;
import unnamed.Formats;
import unnamed.HomeView;
import unnamed.IndexedClickListener;
import unnamed.InicioAction;
import unnamed.InicioClickListener;
import unnamed.InicioEditorListener;
import unnamed.InicioTask;
import unnamed.InputField;
import unnamed.License;
import unnamed.LiveFormats;
import unnamed.LiveTvView;
import unnamed.Logo;
import unnamed.MenuFocusListener;
import unnamed.OverlayView;
import unnamed.Playlist;
import unnamed.PlaylistText;
import unnamed.RootContainer;
import unnamed.ScreenCallback;
import unnamed.ScreenHost;
import unnamed.ScreenInfo;
import unnamed.SourceScreen;
import unnamed.StatusIndex;
import unnamed.SyncState;
import unnamed.TaskQueue;

public class InicioActivity extends Activity implements ScreenHost {

    public SourceScreen sourceScreen;
    /**
     * Section of the settings screen that is currently chosen; the sections are numbered 0 to 4,
     * as in buildSettingsSection.
     */
    public int currentSection;
    public boolean hasPlaylist;
    public TextView undoText;
    public DialogLayer dialogLayer;
    public String pendingListId;
    public List cachedItems;
    public TextView footerText;
    public ScreenInfo screen;
    public LinearLayout addListRoot;
    public LinearLayout stepsColumn;
    public LinearLayout addListHeader;
    public LinearLayout addListForm;
    public TextView passwordNote;
    public TextView addListFooter;
    public AppState appState;
    public DeviceRegistry device;
    public License license;
    public TaskQueue taskQueue;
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
    public CatalogManager repository;
    public boolean catalogReady;
    public RootContainer container;
    public LiveTvView catalogView;
    public OverlayView overlay;
    public ScrollView addListScroll;
    public long[] times;
    public SyncState syncState;
    public LinearLayout detailScreen;
    public LinearLayout listLayout;
    public InputField addressField;
    public FrameLayout settingsScreen;
    public InputField userField;
    public long lastBackAt;
    public View focusView;
    public InputField passwordField;
    public InputField nameField;
    public long lastCheckedAt;
    public boolean inRegistration;
    public TextView addressError;
    public TextView userError;
    public boolean promptShown;
    public LinearLayout settingsContent;
    public TextView passwordError;
    public TextView settingsTitle;
    public TextView nameError;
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
    public HomeView homeView;
    public LinearLayout undoBar;
    /**
     * Each screen gets its own ScreenCallback instance: catalogCallback goes to the LiveTvView and
     * homeCallback goes to the HomeView.
     */
    public final ScreenCallback catalogCallback = new ScreenCallback(this);
    public final ScreenCallback homeCallback = new ScreenCallback(this);
    public final ScreenCallback sourceCallback = new ScreenCallback(this);
    public final ScreenCallback dialogCallback = new ScreenCallback(this);
    /**
     * -1 is the starting value, before any slot has been chosen.
     */
    public int pendingSlot = -1;
    public final InicioTask refreshTask = new InicioTask(this);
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
            // Reuses a catalog view that already exists. Inserting at fixed low indexes pushes
            // existing children such as an overlay or dialog to higher indexes, and a FrameLayout
            // draws higher indexes on top, so those layers stay visible above these screens.
            if (catalogView == null)
            {
                (catalogView = new LiveTvView(this, repository, catalogCallback, null)).setVisibility(8);
                // -1, -1 is MATCH_PARENT in both directions, so every screen fills the container.
                container.addView(catalogView, 0, new FrameLayout.LayoutParams(-1, -1));
            }
            if (homeView == null)
            {
                (homeView = new HomeView(this, repository, homeCallback)).setVisibility(8);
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
            header.addView(Logo.create(this, dpToPx(40)));
            // Title size is 32 on TV and 26 on other screens; createTextView gets the text first,
            // then the size, then the color.
            header.addView(createTextView(true, "Adicionar lista", screen.isTv() ? 32 : 26, -1117450));
            TextView intro = createTextView(false,
                    "Digite os 3 dados que quem vendeu a lista mandou para voc\u00ea \u2014 ou cole o link M3U no campo do endere\u00e7o. O nome \u00e9 opcional.",
                    17, -4933440);
            // Extra bottom padding of 18dp separates the intro from the numbered steps.
            intro.setPadding(0, dpToPx(4), 0, dpToPx(18));
            header.addView(intro);
            steps.addView(createStep("1", "Endere\u00e7o (DNS)",
                    "Come\u00e7a com http:// e quase sempre termina com dois-pontos e um n\u00famero (a porta). Exemplo: http://servidor.com:8080. Recebeu um link inteiro (com username= e password=)? Pode p\u00f4r o link aqui: o usu\u00e1rio e a senha saem dele."));
            steps.addView(createStep("2", "Usu\u00e1rio e senha",
                    "Iguais aos da mensagem: letras mai\u00fasculas e min\u00fasculas fazem diferen\u00e7a."));
            steps.addView(createStep("3", "Salvar",
                    "A TV confere a lista no servidor e j\u00e1 come\u00e7a a carregar os filmes e s\u00e9ries."));
            addListFooter = footerText;
            TextView note = createTextView(false, "A senha fica guardada cifrada, s\u00f3 nesta TV.", 14, -4933440);
            note.setPadding(0, dpToPx(14), 0, 0);
            steps.addView(note);
            passwordNote = note;
            LinearLayout form = new LinearLayout(this);
            form.setOrientation(1);
            form.setPadding(dpToPx(26), dpToPx(22), dpToPx(26), dpToPx(22));
            // The form panel has rounded corners of 16, like the settings panel further down.
            form.setBackground(roundedBackground(-15263201, 0, 0, 16));
            nameField = createInput(8193, 5, "ex.: Casa, Sala (em branco: Lista N)");
            nameError = createErrorText();
            form.addView(createLabel("Nome da lista (opcional)"));
            form.addView(nameField);
            form.addView(nameError);
            addressField = createInput(17, 5, "http://servidor.com:8080");
            addressError = createErrorText();
            form.addView(createLabel("Endere\u00e7o (DNS) ou link M3U"));
            form.addView(addressField);
            form.addView(addressError);
            userField = createInput(524433, 5, "como veio na mensagem");
            userError = createErrorText();
            form.addView(createLabel("Usu\u00e1rio"));
            form.addView(userField);
            form.addView(userError);
            passwordField = createInput(129, 6, "como veio");
            passwordError = createErrorText();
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
            (formError = createTextView(false, "", 16, -670614)).setVisibility(8);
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
            refreshAddListTexts();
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
            passwordField.setOnEditorActionListener(new InicioEditorListener(this, 1));
            // Each watcher is given the field it watches together with the error text below that
            // field, so every field has its own error view.
            nameField.addTextChangedListener(new FieldWatcher(this, nameError, nameField));
            addressField.addTextChangedListener(new FieldWatcher(this, addressError, addressField));
            userField.addTextChangedListener(new FieldWatcher(this, userError, userField));
            passwordField.addTextChangedListener(new FieldWatcher(this, passwordError, passwordField));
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
            boolean portrait = screen.portrait;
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
            titleRow.addView(Logo.create(this, dpToPx(screen.isTv() ? 44 : 36)));
            TextView title = createTextView(true, "Ajustes", screen.isTv() ? 30 : 26, -1117450);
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
                // passes its index to IndexedClickListener, and the labels start empty.
                for (int index = 0; index < 5; index++)
                {
                    Button button = createButton("", false, new IndexedClickListener(this, index, 1));
                    button.setId(View.generateViewId());
                    // 8388627 is Gravity.START | CENTER_VERTICAL, so the labels sit at the start
                    // of the button, centered vertically.
                    button.setGravity(8388627);
                    button.setPadding(dpToPx(18), dpToPx(10), dpToPx(18), dpToPx(10));
                    // Any focus listener the button already has is handed to MenuFocusListener, so
                    // it is wrapped rather than dropped.
                    View.OnFocusChangeListener previousListener = button.getOnFocusChangeListener();
                    button.setOnFocusChangeListener(new MenuFocusListener(this, previousListener, index, 0));
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, -2);
                    buttonParams.bottomMargin = dpToPx(10);
                    menu.addView(button, buttonParams);
                    buttons.add(button);
                }
                group.addView(menu,
                        new LinearLayout.LayoutParams(screen.isTv() ? dpToPx(300) : Math.min(dpToPx(260), Math.round(screen.width * 0.38F)), -2));
                LinearLayout panel = new LinearLayout(this);
                panel.setOrientation(1);
                panel.setPadding(dpToPx(24), dpToPx(20), dpToPx(24), dpToPx(20));
                panel.setBackground(roundedBackground(-15000287, 0, 0, 16));
                settingsTitle = createTextView(true, "", 24, -1117450);
                (settingsSubtitle = createTextView(false, "", 15, -4933440)).setPadding(0, dpToPx(4), 0, dpToPx(14));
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
                selectSettingsSection(0);
            }
            else
            {
                (settingsList = new LinearLayout(this)).setOrientation(1);
                settingsRoot.addView(settingsList, new LinearLayout.LayoutParams(-1, -2));
                buildSettingsList();
            }
            // Barra de "Desfazer" no pé da tela
            undoText = createTextView(true, "", 15, -15265270);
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
            AppLog.info("abertura: as outras telas montadas em " + (SystemClock.uptimeMillis() - startUptime)
                    + " ms, depois da 1\u00aa");
            // The flag is cleared before the load runs, so the pending load runs only once.
            if (pendingLoad)
            {
                pendingLoad = false;
                runPendingLoad();
            }
        }
    }

    /** Posição da primeira camada de cima (diálogo ou overlay), ou o total de filhos. */
    public final int firstOverlayIndex()
    {
        // Starts with the child count, which is used when neither top layer is attached; that
        // makes the result an append position.
        int childCount = container.getChildCount();
        DialogLayer dialog = dialogLayer;
        // indexOfChild returns -1 for a view that is not a child, so the >= 0 test skips a layer
        // that exists but is not attached. For example, with children [catalog, home, detail,
        // addList, settings, overlay, dialog], the dialog gives 6 and the overlay gives 5, so the
        // result is 5.
        if (dialog != null && container.indexOfChild(dialog) >= 0)
        {
            childCount = Math.min(childCount, container.indexOfChild(dialogLayer));
        }
        OverlayView overlayView = this.overlay;
        return overlayView != null && container.indexOfChild(overlayView) >= 0
                ? Math.min(childCount, container.indexOfChild(this.overlay)) : childCount;
    }

    public final void openPlaylist(String playlistId)
    {
        // An id that the repository cannot find leaves every screen as it is.
        if (repository.findPlaylist(playlistId) == null)
        {
            return;
        }
        // Settings, then any overlay, then the add-list screen are closed before the playlist
        // opens.
        closeSettings();
        if (overlay != null)
        {
            closeOverlay();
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
        showCatalog(playlistId, true, true);
    }

    public final void onPlaylistSaved(String playlistId)
    {
        // Registration mode ends and the playlist flag is set before switching, and the new list
        // is selected after home is shown.
        hasPlaylist = true;
        inRegistration = false;
        showHome();
        homeView.selectPlaylist(playlistId);
        AppLog.info("cadastro: lista salva \u2192 tela inicial");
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
                        list.add(createSettingRow("Limpar o hist\u00f3rico de assistidos",
                                "Some o \"Continuar assistindo\" e os \"J\u00e1 assistidos\"", "Limpar", 0,
                                new InicioAction(this, 0)));
                        list.add(createSettingRow("Limpar os favoritos", "Filmes e s\u00e9ries marcados com Favoritar", "Limpar", 0,
                                new InicioAction(this, 1)));
                        return list;
                    }
                    list.add(createSettingRow("Senha dos adultos", "4 n\u00fameros (a de f\u00e1brica \u00e9 0000)", "Trocar", 0,
                            new InicioAction(this, 24)));
                    return list;
                }
                View formatRow = createSettingRow("Formato do ao vivo", "O jeito de abrir os canais (o app troca sozinho se travar)",
                        LiveFormats.label(repository.liveFormat()), 0, new InicioAction(this, 21));
                // The row's tag is read back as the TextView that shows the value, and it is kept
                // in a field; lightModeValue and scoreValue are kept the same way.
                liveFormatValue = (TextView) formatRow.getTag();
                list.add(formatRow);
                View lightRow = createSettingRow("Modo leve (aparelho fraco)",
                        "Imagens menores e menos mem\u00f3ria: para TV ou box com pouca mem\u00f3ria", lightModeLabel(), 0,
                        new InicioAction(this, 22));
                lightModeValue = (TextView) lightRow.getTag();
                list.add(lightRow);
                View scoreRow = createSettingRow("Mostrar placar",
                        "O placar dos jogos em \"Jogos do Dia\" (desligue para n\u00e3o ver o resultado)",
                        repository.prefs().getBoolean("jogos_placar_190b", true) ? "Ligado" : "Desligado", 0,
                        new InicioAction(this, 23));
                scoreValue = (TextView) scoreRow.getTag();
                list.add(scoreRow);
                return list;
            }
            CatalogManager manager = repository;
            AccountSession session = manager.session;
            // With no session there are no playlists, so only "+ Adicionar lista" and "Atualizar
            // as listas agora" appear; "Ver e tirar listas" is added only when at least one
            // playlist exists.
            List playlists = session == null ? Collections.EMPTY_LIST : manager.playlistsOf(session);
            Pattern pattern = PlaylistText.PATTERN;
            for (Playlist playlist : (List<Playlist>) playlists)
            {
                // A playlist that has no stored summary uses an empty string.
                String summary = (String) repository.playlistSummaries.get(playlist.id);
                if (summary == null)
                {
                    summary = "";
                }
                boolean fromReseller = playlist.isFromReseller();
                // Status ordinal 1 is described as ATIVA, 2 as SEM_RESPOSTA and 3 as RECUSADA;
                // every other value, 0 included, becomes CONFERINDO. The row color at 474 follows
                // the same mapping.
                int ordinal = repository.statusOf(playlist).ordinal();
                String description = PlaylistText.describe(summary,
                        ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? "CONFERINDO" : "RECUSADA" : "SEM_RESPOSTA"
                        : "ATIVA", repository.detailsOf(playlist), fromReseller);
                // A match replaces the described text. The reseller prefix below is added after
                // that, so it goes in front of either text.
                if (PlaylistText.matchesAny(playlist, playlists))
                {
                    description = "Igual a uma do seu revendedor";
                }
                if (playlist.isFromReseller())
                {
                    description = "Do seu revendedor \u00b7 ".concat(description);
                }
                String name = playlist.name;
                int statusOrdinal = repository.statusOf(playlist).ordinal();
                list.add(createSettingRow(name, description, null,
                        statusOrdinal != 1 ? statusOrdinal != 2 ? statusOrdinal != 3 ? -9539207 : -30080 : -15770 : -11743094,
                        new InicioAction(this, 13)));
            }
            list.add(createSettingRow("+ Adicionar lista", null, null, 0, new InicioAction(this, 17)));
            if (!playlists.isEmpty())
            {
                list.add(createSettingRow("Ver e tirar listas", "Todas as listas, com o que cada uma tem", null, 0,
                        new InicioAction(this, 13)));
            }
            list.add(createSettingRow("Atualizar as listas agora", "Busca de novo os canais, filmes e s\u00e9ries", null, 0,
                    new InicioAction(this, 19)));
            return list;
        }
        // The section 0 rows show the license status, the device MAC and code, a hint, the app
        // version and a check for updates.
        long now = device.currentTime();
        String[] statusLabels = {"Situa\u00e7\u00e3o"};
        License currentLicense = license;
        TimeZone zone = TimeZone.getDefault();
        int statusIndex = StatusIndex.of(currentLicense.status);
        long expiresAt = currentLicense.expiresAt;
        String statusText;
        // Cases 0 to 5, 7 and 8 each have their own text; 6 and any other index fall through to
        // the no-confirmation message.
        switch (statusIndex)
        {
            case 0:
                // An expiry of 0 or less means no due date is shown.
                statusText = expiresAt > 0L ? "Ativo at\u00e9 ".concat(License.formatDate(expiresAt, zone)) : "Ativo (sem data de vencimento)";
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
                    long expiryDay = Formats.epochDay(expiry.get(1), expiry.get(2) + 1, expiry.get(5));
                    Calendar today = Calendar.getInstance(zone, locale);
                    today.setTimeInMillis(now);
                    int daysLeft = (int) (expiryDay - Formats.epochDay(today.get(1), today.get(2) + 1, today.get(5)));
                    // Zero or a negative count shows the last-day text, with the expiry date.
                    statusText = daysLeft <= 0 ? "Teste gr\u00e1tis \u00b7 \u00faltimo dia (at\u00e9 " + License.formatDate(expiresAt, zone) + ")"
                            : "Teste gr\u00e1tis \u00b7 " + License.formatDays(daysLeft) + " (at\u00e9 " + License.formatDate(expiresAt, zone) + ")";
                    break;
                }
            case 3:
                // A denied trial takes priority over the expired date.
                statusText = currentLicense.trialDenied ? "Sem teste gr\u00e1tis: ative com o seu revendedor"
                        : expiresAt > 0L ? "Vencido em ".concat(License.formatDate(expiresAt, zone)) : "Vencido";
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
        list.add(createInfoRow(statusLabels, new String[]{statusText}, false));
        String[] deviceLabels = {"MAC", "C\u00f3digo"};
        DeviceRegistry registry = device;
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
            DeviceRegistry registryAgain = device;
            registryAgain.loadMac();
            macText = registryAgain.mac != null ? registryAgain.mac : empty;
        }
        // Passing true marks this info row differently from the status and version rows, which
        // pass false.
        list.add(createInfoRow(deviceLabels, new String[]{macText, Formats.formatCode(device.deviceCode())}, true));
        TextView hint = createTextView(false,
                device.registrationFailed
                ? "Este aparelho n\u00e3o p\u00f4de ser registrado no servidor. Fale com o seu revendedor e informe o MAC."
                : "Para ativar ou renovar, informe o MAC e o c\u00f3digo ao seu revendedor.", 17, -670398);
        LinearLayout hintBox = new LinearLayout(this);
        hintBox.setPadding(dpToPx(18), dpToPx(16), dpToPx(18), dpToPx(16));
        hintBox.setBackground(roundedBackground(-15263201, 0, 0, 12));
        hintBox.addView(hint);
        list.add(hintBox);
        list.add(createInfoRow(new String[]{"Vers\u00e3o do app"}, new String[]{appVersion}, false));
        list.add(createSettingRow("Procurar atualiza\u00e7\u00e3o", "O app procura sozinho e avisa quando houver vers\u00e3o nova",
                "Procurar", 0, new InicioAction(this, 14)));
        return list;
    }

    public final boolean hadPlaylist()
    {
        // Mode 0 is Context.MODE_PRIVATE; if "tinha_lista" has never been written, the result is
        // false.
        return getSharedPreferences("entrada", 0).getBoolean("tinha_lista", false);
    }
}
