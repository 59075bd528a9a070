package app.nortavo.filmes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import java.util.HashSet;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import unnamed.ActivationView;
import unnamed.CatalogManager;
import unnamed.CategoryFilter;
import unnamed.ChannelEntry2;
import unnamed.FilterState;
import unnamed.MediaType2;

/** The catalogue engine as the app joins it: lists added on the TV's forms, the catalogue, a restart, refresh, rename, remove. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogTest {
    @Before
    public void tvKeyStore() {
        // The vault of the lists lives in the TV's key store, which Robolectric lacks.
        DiscoverTest.TvKeyStore.install();
        android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(16));
    }

    @Test
    public void panelAndM3uListsFromTheFormsMakeOneCatalogueThatSurvivesARestart() throws Exception {
        StartTest.pointAtStubs();
        InicioActivity a = Robolectric.buildActivity(InicioActivity.class).setup().get();
        assertTrue("no entry form", Screens.runUntil(15000, () -> a.activeOverlay != null && a.activeOverlay.isShown()));
        // The entry form ("Meu servidor"): a wrong password is refused with the panel's answer.
        ActivationView form = a.activeOverlay;
        form.dnsField.setText(Stubs.base());
        form.userField.setText("bruno");
        form.passwordField.setText("errada");
        form.enterButton.performClick();
        assertTrue(Screens.runUntil(8000, () -> form.errorText.isShown()));
        assertEquals("O servidor não aceitou esse usuário e senha. Confira letra por letra (maiúsculas e minúsculas contam).",
                form.errorText.getText().toString());
        form.passwordField.setText("abcd");
        form.enterButton.performClick();
        assertTrue("the panel list was not saved", Screens.runUntil(10000, () -> a.repository.getLists().size() == 1 && a.activeOverlay == null));
        // As a TV user does, wait for the hub that ends the start before pressing the gear (else the hub replaces Ajustes).
        assertTrue("no hub", Screens.runUntil(15000, () -> a.splash == null && a.startupDone && a.contentPanel.isShown()));
        // Ajustes > Minhas listas > + Adicionar lista: an empty link is refused, an M3U link is added.
        a.contentPanel.settingsButton.performClick();
        Screens.runUntil(300, () -> false);
        ((View) a.buttons.get(1)).performClick();
        Screens.runUntil(300, () -> false);
        click(a, "+ Adicionar lista");
        a.userInput.setText("ana");
        a.passwordInput.setText("1234");
        a.signupButton.performClick();
        assertTrue(Screens.runUntil(5000, () -> a.serverError.isShown()));
        assertEquals("Falta o endereço (DNS).", a.serverError.getText().toString());
        a.nameInput.setText("Sala");
        a.serverInput.setText(Stubs.base() + "/lista.m3u?username=ana&password=1234");
        a.userInput.setText("");
        a.passwordInput.setText("");
        Screens.shot(a, "catalog-add-m3u");
        a.signupButton.performClick();
        CatalogManager m = a.repository;
        assertTrue("the M3U list was not loaded", Screens.runUntil(15000, () -> m.getLists().size() == 2 && m.itemCounts.size() == 2 && m.isIdle()
                && m.mergeResult != null && m.mergeResult.mergedIds.size() == 2));
        assertTrue(m.getLists().get(1).isM3u());
        assertEquals("Sala", m.getLists().get(1).name);
        assertCatalogue(m);
        Screens.shot(a, "catalog-hub");

        // The TV restarts: a new process reads the vault, the catalogue and the channel copies before any download.
        a.finish();
        StartTest.restart();
        InicioActivity b = Robolectric.buildActivity(InicioActivity.class).setup().get();
        assertTrue("no catalogue after the restart",
                Screens.runUntil(8000, () -> b.repository.getLists().size() == 2 && b.repository.hasCatalog() && b.repository.hasChannels()));
        assertEquals(0, b.repository.attemptCount.get());
        assertCatalogue(b.repository);
    }

    @Test
    public void aListIsRefreshedRenamedAndRemovedOnTheListsScreen() throws Exception {
        InicioActivity a = StartTest.startWithList(null);
        CatalogManager m = a.repository;
        assertTrue(Screens.runUntil(10000, () -> m.hasChannels() && m.isIdle()));
        ChannelEntry2 list = m.getLists().get(0);
        a.contentPanel.settingsButton.performClick();
        Screens.runUntil(300, () -> false);
        ((View) a.buttons.get(1)).performClick();
        Screens.runUntil(300, () -> false);
        click(a, "Ver e tirar listas");
        // "Atualizar agora" downloads the list again.
        int attempts = m.attemptCount.get();
        a.listsScreen.findViewWithTag("atualizar").performClick();
        assertTrue("no refresh", Screens.runUntil(10000, () -> m.attemptCount.get() > attempts && m.isIdle() && m.lastRefreshAt > 0));
        assertTrue(m.listStatus.get(list.key).startsWith("ok"));
        // "Renomear": the dialog's name is saved in the vault.
        a.listsScreen.findViewWithTag("renomear:" + list.key).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = editText(dialog.getWindow().getDecorView());
        name.setText("Quarto");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("not renamed", Screens.runUntil(5000, () -> "Quarto".equals(m.getLists().get(0).name)));
        Screens.runUntil(300, () -> false);
        Screens.shot(a, "catalog-lists");
        // "Tirar" twice within 10 s: the list, its copies and its titles go.
        a.listsScreen.findViewWithTag("remover:" + list.key).performClick();
        a.listsScreen.findViewWithTag("remover:" + list.key).performClick();
        assertTrue("not removed", Screens.runUntil(8000, () -> m.getLists().isEmpty() && m.allTitles().isEmpty() && !m.hasChannels()));
        assertFalse(m.cacheFile(list.key).exists());
        assertFalse(m.getLiveFile(list.key).exists());
        assertTrue(DiscoverTest.screen(a).contains("Quarto foi tirada."));
    }

    /** With the lists screen open, the list's address goes down and "Atualizar agora": the open screen shows it down. */
    @Test
    public void theOpenListsScreenFollowsAListGoingDown() throws Exception {
        InicioActivity a = StartTest.startWithList(null);
        CatalogManager m = a.repository;
        assertTrue(Screens.runUntil(10000, () -> m.hasChannels() && m.isIdle()));
        ChannelEntry2 list = m.getLists().get(0);
        InicioTest.settings(a, 1);
        click(a, "Ver e tirar listas");
        assertTrue(DiscoverTest.screen(a), DiscoverTest.screen(a).contains("ok · "));
        a.sendBroadcast(new android.content.Intent().setClass(a, SimularReceiver.class).putExtra("principalFora", 1));
        Screens.runUntil(1000, () -> false);
        a.listsScreen.findViewWithTag("atualizar").performClick();
        boolean shown = Screens.runUntil(15000, () -> m.listStatus.get(list.key).startsWith("não respondeu")
                && DiscoverTest.screen(a).contains("Nenhuma lista responde agora"));
        Screens.shot(a, "catalog-list-down-open");
        assertTrue(DiscoverTest.screen(a), shown);
    }

    /** A list that answered and then stops (its address down, the app's test broadcast "principalFora"): none answers, the lists screen says so. */
    @Test
    public void aListThatStopsAnsweringIsShownDownOnTheListsScreen() throws Exception {
        InicioActivity a = StartTest.startWithList(null);
        CatalogManager m = a.repository;
        assertTrue(Screens.runUntil(10000, () -> m.hasChannels() && m.isIdle()));
        ChannelEntry2 list = m.getLists().get(0);
        a.sendBroadcast(new android.content.Intent().setClass(a, SimularReceiver.class).putExtra("principalFora", 1));
        assertTrue("still answers", Screens.runUntil(10000, () -> m.listStatus.get(list.key).startsWith("não respondeu")));
        InicioTest.settings(a, 1);
        click(a, "Ver e tirar listas");
        Screens.shot(a, "catalog-list-down");
        assertTrue(DiscoverTest.screen(a), DiscoverTest.screen(a).contains("Nenhuma lista responde agora"));
    }

    /**
     * A user with two panels on two stubs: the stub panel's list from the entry form, and a second panel (its own
     * stub on a copy of the data, so the titles overlap) through its M3U link in Ajustes > Minhas listas.
     */
    static InicioActivity twoPanels() throws Exception {
        java.nio.file.Path dir = java.nio.file.Files.createDirectories(java.nio.file.Path.of("target", "segundo-painel"));
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(java.nio.file.Path.of("stubs", "data"))) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files.filter(java.nio.file.Files::isRegularFile)::iterator)
                java.nio.file.Files.copy(f, dir.resolve(f.getFileName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        Stubs.data = dir.toString();
        String second;
        try {
            second = Stubs.base();
        } finally {
            Stubs.data = "stubs/data";
        }
        InicioActivity a = StartTest.startWithList(null);
        assertTrue("no hub", Screens.runUntil(15000, () -> a.splash == null && a.startupDone && a.contentPanel.isShown()));
        InicioTest.settings(a, 1);
        click(a, "+ Adicionar lista");
        a.nameInput.setText("Sala");
        a.serverInput.setText(second + "/get.php?username=bruno&password=abcd&type=m3u_plus");
        a.signupButton.performClick();
        CatalogManager m = a.repository;
        assertTrue("the M3U list was not loaded", Screens.runUntil(15000, () -> m.getLists().size() == 2 && m.itemCounts.size() == 2
                && m.isIdle()));
        return a;
    }

    @Test
    public void eachListShowsItsOutcomeInAjustesAndOnTheListsScreen() throws Exception {
        InicioActivity a = twoPanels();
        CatalogManager m = a.repository;
        InicioTest.settings(a, 1);
        Screens.shot(a, "catalog-outcome-ajustes");
        String ajustes = DiscoverTest.screen(a);
        click(a, "Ver e tirar listas");
        Screens.shot(a, "catalog-outcome-lists");
        String lists = DiscoverTest.screen(a);
        for (ChannelEntry2 list : m.getLists()) {
            String outcome = "ok \u00b7 " + m.itemCounts.get(list.key) + " itens";
            assertTrue(list.name + " in Ajustes: " + ajustes, ajustes.contains(outcome));
            assertTrue(list.name + " on the lists screen: " + lists, lists.contains(outcome));
        }
    }

    @Test
    public void keysReachEveryListsButtonsOnTheListsScreen() throws Exception {
        // A TV's window is not in touch mode: buttons take the focus.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        InicioActivity a = twoPanels();
        CatalogManager m = a.repository;
        // The window has the focus, as the TV's front window does: keys reach it.
        ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(a.getWindow().getDecorView().getViewRootImpl()))
                .callWindowFocusChanged(true);
        InicioTest.settings(a, 1);
        click(a, "Ver e tirar listas");
        // Focus starts on "+ Adicionar lista"; right, up, right, up, left reach every button, each brought on screen.
        int[] keys = {android.view.KeyEvent.KEYCODE_DPAD_RIGHT, android.view.KeyEvent.KEYCODE_DPAD_UP, android.view.KeyEvent.KEYCODE_DPAD_RIGHT,
                android.view.KeyEvent.KEYCODE_DPAD_UP, android.view.KeyEvent.KEYCODE_DPAD_LEFT, 0};
        HashSet<Object> reached = new HashSet<>();
        android.graphics.Rect shown = new android.graphics.Rect();
        for (int code : keys) {
            View focused = a.getWindow().getDecorView().findFocus();
            assertTrue("focus off the screen: " + (focused == null ? null : focused.getTag()),
                    focused != null && focused.getGlobalVisibleRect(shown) && shown.height() == focused.getHeight());
            reached.add(focused.getTag());
            if (code == 0) break;
            // Through the window, as the system delivers a key: what the screen leaves unhandled moves the focus.
            long now = android.os.SystemClock.uptimeMillis();
            a.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_DOWN, code, 0));
            a.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_UP, code, 0));
            Screens.runUntil(300, () -> false);
        }
        Screens.shot(a, "catalog-lists-keys");
        for (ChannelEntry2 list : m.getLists()) {
            assertTrue(list.name + " rename not reached: " + reached, reached.contains("renomear:" + list.key));
            assertTrue(list.name + " remove not reached: " + reached, reached.contains("remover:" + list.key));
        }
        assertTrue(reached.contains("adicionar") && reached.contains("atualizar"));
    }

    /** Films, series and live channels of the stub panel, in their categories, with each title's variants from both lists. */
    static void assertCatalogue(CatalogManager m) {
        assertEquals(5, m.movieCount);
        assertEquals(2, m.seriesCount);
        FilterState film = m.findTitle(MediaType2.FILME, "Corrida Mortal", 2019);
        assertEquals(2019, film.count);
        assertEquals(2, film.items.size());
        assertTrue(m.categoryMap.get("Ação e Crime").contains(film));
        assertTrue(m.categoryMap.get("Comédia").contains(m.findTitle(MediaType2.FILME, "Férias Trocadas", 2020)));
        assertTrue(m.categoryMap.get("Drama").contains(m.findTitle(MediaType2.SERIE, "Cidade Sombria", 0)));
        HashSet<String> categories = new HashSet<>();
        for (Object o : (List) m.aoVivoList) categories.add(((CategoryFilter) o).category);
        assertEquals(6, m.aoVivoList.size());
        assertEquals(new HashSet<>(java.util.Arrays.asList("Notícias", "Esportes", "Filmes 24h")), categories);
    }

    static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    static void click(InicioActivity activity, String text) throws Exception {
        Screens.runUntil(3000, () -> DiscoverTest.find(activity.getWindow().getDecorView(), text) != null);
        View v = DiscoverTest.find(activity.getWindow().getDecorView(), text);
        while (v != null && !v.isClickable()) v = (View) v.getParent();
        assertTrue("no " + text + " on screen", v != null);
        v.performClick();
        Screens.runUntil(300, () -> false);
    }
}
