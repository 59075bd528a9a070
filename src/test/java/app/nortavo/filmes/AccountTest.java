package app.nortavo.filmes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import unnamed.AccessState;
import unnamed.ActivationView;
import unnamed.AppUtils;
import unnamed.DeviceManager;

/** Activation, challenge sign-in against the stand-in, the form's messages, the refused status (grace, then lock) and the demo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    static InicioActivity start() throws Exception {
        StartTest.pointAtStubs();
        InicioActivity activity = Robolectric.buildActivity(InicioActivity.class).setup().get();
        assertTrue("no entry window", Screens.runUntil(30000, () -> activity.activeOverlay != null && activity.activeOverlay.isShown()));
        return activity;
    }

    static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void signInThroughTheChallengeShowsTheIssuedCode() throws Exception {
        InicioActivity activity = start();
        DeviceManager device = DeviceManager.getInstance(activity);
        // desafio -> registrar (the code) -> entrar (the token); estado is refused, so the grace window holds.
        assertTrue("no sign-in", Screens.runUntil(30000, () -> device.serverClient != null && device.serverClient.token != null));
        String token = device.serverClient.token;
        assertTrue(token, token.matches("tvapp1\\.[A-Za-z0-9_-]{59}"));
        String code = device.getConversionCode();
        assertTrue(code, code.matches("[A-HJ-NP-Z2-9]{6}"));
        assertEquals(device.keyStore.publicKeyText, device.prefs.getString("conv_chave_registrada", ""));
        // The refused status: the app's own grace window (status 3), started on the first online opening.
        assertEquals(3, device.current().status);
        assertTrue(device.prefs.getLong("primeira_abertura", 0) > 0);
        ActivationView form = activity.activeOverlay;
        form.tabs[2].performClick();
        Screens.runUntil(1000, () -> text(activity.activeOverlay.codeText).equals(code.substring(0, 3) + " " + code.substring(3)));
        Screens.shot(activity, "account-code");
        assertEquals(code.substring(0, 3) + " " + code.substring(3), text(activity.activeOverlay.codeText));
        assertEquals("Sem resposta do servidor: liberado por enquanto", text(activity.activeOverlay.statusText));
    }

    @Test
    public void formMessagesAndTheRefusedDemo() throws Exception {
        InicioActivity activity = start();
        ActivationView form = activity.activeOverlay;
        form.enterButton.performClick();
        assertEquals("Preencha o endere\u00e7o, o usu\u00e1rio e a senha.", text(form.errorText));
        form.tabs[1].performClick();
        form.partnerEnterButton.performClick();
        assertEquals("Preencha o c\u00f3digo, o usu\u00e1rio e a senha.", text(form.partnerErrorText));
        form.partnerCodeField.setText("AB1");
        form.partnerUserField.setText("ana");
        form.partnerPasswordField.setText("1234");
        form.partnerEnterButton.performClick();
        assertEquals("O c\u00f3digo da parceria tem 6 letras ou n\u00fameros.", text(form.partnerErrorText));
        // A well-formed code the reseller never issued.
        form.partnerCodeField.setText("ABC234");
        form.partnerEnterButton.performClick();
        assertTrue(Screens.runUntil(3000, () -> text(form.partnerErrorText).equals("C\u00f3digo n\u00e3o encontrado.")));
        // DEMO asks the licence server, which refuses: no demonstration, the form stays.
        form.partnerCodeField.setText("demo");
        form.partnerEnterButton.performClick();
        boolean refused = Screens.runUntil(30000, () -> !form.loginPending && !text(form.partnerErrorText).startsWith("C\u00f3digo"));
        Screens.shot(activity, "account-demo");
        assertTrue("demo not answered", refused);
        // The refusal is no signed answer: the code's message for a demo that did not come through.
        assertEquals("N\u00e3o consegui falar com o servidor. Confira a internet da TV e tente de novo.", text(form.partnerErrorText));
        assertTrue(activity.activeOverlay.isShown());
        assertTrue(DeviceManager.getInstance(activity).current().status != 9);
    }

    @Test
    public void graceWindowEndsInTheLockedScreen() throws Exception {
        InicioActivity activity = start();
        assertEquals(3, DeviceManager.getInstance(activity).current().status);
        lapse(activity);
        Screens.shot(activity, "account-locked");
        assertTrue(activity.accessState.isExpired());
    }

    /** Ends the grace window: the next situation report is refused and the entry window locks the app (status 7). */
    static void lapse(InicioActivity activity) throws Exception {
        DeviceManager device = DeviceManager.getInstance(activity);
        // 49 hours later, as the clock would have it: the grace window the app stored has passed.
        SharedPreferences prefs = device.prefs;
        prefs.edit().putLong("primeira_abertura", prefs.getLong("primeira_abertura", 0) - 49 * 3_600_000L).commit();
        // The next situation report (the periodic tick) is refused again and the access is computed anew.
        activity.sendBroadcast(new android.content.Intent().setClass(activity, SimularReceiver.class).putExtra("avisarAgora", true));
        boolean locked = Screens.runUntil(30000, () -> device.current().status == 7 && activity.activeOverlay != null
                && text(activity.activeOverlay.statusText).startsWith("Vencido"));
        assertTrue("not locked after the grace window", locked);
    }

    @Test
    public void alreadyActivatedOnTheLapsedWindowAsksAgainAndKeepsTheLock() throws Exception {
        // A user with a list and its catalogue; then the grace window ends.
        InicioActivity activity = InicioTest.hub();
        lapse(activity);
        DeviceManager device = DeviceManager.getInstance(activity);
        assertTrue(Screens.runUntil(30000, () -> !device.refreshing));
        activity.activeOverlay.tabs[2].performClick();
        Screens.runUntil(500, () -> false);
        ActivationView form = activity.activeOverlay;
        assertEquals("J\u00e1 ativei \u203a", text(form.codeButton.label));
        form.codeButton.performClick();
        // The button asks for the status again; the licence stub refuses it and the lock window stays.
        assertTrue("no status request", device.refreshing);
        boolean answered = Screens.runUntil(30000, () -> !device.refreshing);
        Screens.runUntil(1500, () -> false);
        Screens.shot(activity, "account-already-activated");
        assertTrue("the status request was not answered", answered);
        assertEquals(7, device.current().status);
        assertTrue("the lock window went", activity.activeOverlay != null && activity.activeOverlay.isShown()
                && !activity.activeOverlay.loading && text(activity.activeOverlay.statusText).startsWith("Vencido"));
        // No films screen by keys: left, right and OK ("Filmes e s\u00e9ries" on the hub) open nothing.
        InicioTest.key(activity, android.view.KeyEvent.KEYCODE_DPAD_LEFT);
        InicioTest.key(activity, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        InicioTest.key(activity, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        Screens.runUntil(1000, () -> false);
        assertTrue("a films screen opened", activity.activeOverlay != null && activity.activeOverlay.isShown()
                && !activity.homeView.isShown() && activity.catalogView == null && activity.activeRequest == null);
    }

    @Test
    public void accessRulesWithoutAVerifiedAnswerAndTheCodesShape() {
        long now = 1_800_000_000_000L, h = 3_600_000L;
        // Online and never opened: the grace window starts now and lasts 48 h.
        AccessState first = AccessState.resolve(null, now, 0, false, 0, true, false, false);
        assertEquals(3, first.status);
        assertEquals(now + 48 * h, first.since);
        // Inside the stored window it holds; once past it, the term has lapsed (7) and the app locks.
        assertEquals(3, AccessState.resolve(null, now, 0, false, now - 47 * h, true, false, false).status);
        AccessState lapsed = AccessState.resolve(null, now, now + 2 * h, true, now - 47 * h, true, false, false);
        assertEquals(7, lapsed.status);
        assertTrue(lapsed.isInactive() && lapsed.isExpired());
        // Offline with no window yet: no confirmation (6); a device the backend blocked gets no window (hard block).
        assertEquals(6, AccessState.resolve(null, now, 0, false, 0, false, false, false).status);
        AccessState blocked = AccessState.resolve(null, now, 0, false, 0, true, false, true);
        assertTrue(blocked.status == 4 && blocked.hardBlock);
        // The codes the reseller issues: 6 characters of the alphabet without 0, 1, I and O.
        assertTrue(AppUtils.isValidActivationCode("ABC234"));
        for (String bad : new String[] {"ABC23", "ABC2345", "abc234", "ABC10O", "ABCI23", null}) assertTrue(!AppUtils.isValidActivationCode(bad));
        assertEquals("ABC 234", AppUtils.formatGroupedCode("ABC234"));
        assertEquals("\u2014", AppUtils.formatGroupedCode("ABC2345"));
    }
}
