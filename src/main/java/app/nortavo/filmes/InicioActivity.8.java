/*
 * Builds the home screen's settings side: each of five tab buttons gets its section name plus a
 * small status line, and the sidebar lists every section with a heading and its menu items. Tab
 * statuses come from the catalog repository, the server clock and the current access state.
 * Subscription checks are throttled to one every two minutes of uptime. Due reminders are taken
 * from actionStack in order; a reminder that is not scheduled shows as a top banner that is hidden
 * after a delay, and a scheduled one opens a full-screen two-option prompt with a countdown.
 */
package app.nortavo.filmes;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.AccessState;
import unnamed.AccessibleFrameLayout;
import unnamed.ActivityActionTask;
import unnamed.ActivityCallbacks;
import unnamed.ActivityRef;
import unnamed.AppUtils;
import unnamed.CatalogManager;
import unnamed.ChoiceDialogView;
import unnamed.DetailPageView;
import unnamed.DeviceKeyStore;
import unnamed.DeviceManager;
import unnamed.FilterState;
import unnamed.HomeStateHandler;
import unnamed.HostCache;
import unnamed.InicioActionHandler;
import unnamed.InicioClickListener;
import unnamed.InicioFocusHandler;
import unnamed.OptionsDialogView;
import unnamed.PendingItem;
import unnamed.PlaylistUtils2;
import unnamed.ScreenLayout;
import unnamed.ServerClock;
import unnamed.Strings;
import unnamed.TvDisplayUtils;
import unnamed.UpdateManager;

public class InicioActivity extends Activity implements ActivityCallbacks {

    /**
     * Index-aligned with buttons and with the switch in refreshTab; rebuildSidebar loops over
     * exactly five sections, so changing this array means changing those too.
     */
    public static final String[] SECTION_NAMES = {"Este aparelho", "Minhas listas", "Reprodução",
            "Controle dos pais", "Dados e histórico"};

    public String lastMessage;
    public ScreenLayout account;
    public TextView infoText;
    public PendingItem bannerState;
    public ServerClock navigator;
    public OptionsDialogView overlayView;
    public AccessState accessState;
    public DetailPageView activeOverlay;
    public boolean active;
    /**
     * Uptime in milliseconds of the last subscription check; zero means no check has run yet, so
     * the first call to syncSubscription always goes through.
     */
    public long lastInteraction;
    public CatalogManager repository;
    public AccessibleFrameLayout container;
    public HomeStateHandler homeState;
    public long[] timestamps;
    public FilterState filterState;
    public HashSet hiddenKeys;
    public LinearLayout actionRow;
    public View focusView;
    public TextView titleText;
    public TextView countText;
    public TextView detailText;
    public TextView statusText;
    public int focusIndex;
    public boolean connected;
    public LinearLayout accountList;
    public boolean closing;
    public DeviceKeyStore keyStore;
    public DeviceManager deviceManager;
    public String lastMessage2;

    public final InicioActionHandler heroListener = new InicioActionHandler(this);

    public final ArrayDeque alertQueue = new ArrayDeque<>();

    /**
     * Pending reminders, consumed from the head by showNextReminder; an item is removed when
     * looked at, whether or not it is shown.
     */
    public final ArrayDeque<PendingItem> actionStack = new ArrayDeque<>();

    /**
     * Posted on container 45 seconds after a reminder banner appears; reposting first removes the
     * pending copy so the delay restarts.
     */
    public final ActivityActionTask clearRunner = new ActivityActionTask(this, 9);

    public final ActivityActionTask closePinAction = new ActivityActionTask(this, 11);

    public final InicioFocusHandler focusListener = new InicioFocusHandler(this);

    public final ArrayList<Button> buttons = new ArrayList<Button>();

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
                status = n == 0 ? "Nenhuma lista" : (n == 1 ? "1 lista" : Strings.countLabel(n, " listas"));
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
                long now = navigator.serverTime();
                TimeZone tz = TimeZone.getDefault();
                int statusCode = Strings.statusCode(state.status);
                long expiresAt = state.expiresAt;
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
                        status = state.trialUsed ? "Sem teste grátis" : "Vencido";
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
            TextView title = createTextView(true, SECTION_NAMES[i], 18, -1117450);
            // The first heading has no top padding; each later one gets 18 dp to separate it from
            // the previous section's items.
            title.setPadding(dpToPx(4), i == 0 ? 0 : dpToPx(18), 0, dpToPx(8));
            accountList.addView(title);
            Iterator<View> it = buildMenuItems(i).iterator();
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
		// Converted to seconds to match startTime, which is compared in seconds below.
		long now = repository.currentTimeMillis() / 1000;
		// skip reminders whose start is already too far in the past
		while (true){
		    if (actionStack.isEmpty()) {
		        return;
		    }
		    PendingItem candidate = actionStack.poll();
		    // A reminder is dropped once it started more than 600 s ago, or 6300 s for a scheduled
		    // one. Example: 700 s late drops an unscheduled item but keeps a scheduled one. The
		    // loop returns when the queue runs out.
		    if (now - candidate.startTime > (candidate.scheduled ? 6300 : 600)) {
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
		
		if (!reminderItem.scheduled) {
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
	        infoText.setText(new StringBuilder("🔔 Começou: ").append(reminderItem.title).append(" — ").append(reminderItem.channelName).append(account.isTv() ? "   ·   OK para assistir" : "   ·   toque para assistir").toString());
	        infoText.setVisibility(0);
	        infoText.bringToFront();
	        PlaylistUtils2.announceAccessibility(infoText, "Começou " + reminderItem.title + " no canal " + reminderItem.channelName + ". OK para assistir");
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
			ChoiceDialogView prompt = new ChoiceDialogView("Começou: " + reminderItem.title, reminderItem.channelName.isEmpty() ? "O jogo que você agendou." : Strings.concat(new StringBuilder("No "), reminderItem.channelName, "."), Arrays.asList("Ir para o jogo", "Continuar aqui"), false);

			overlayView = new OptionsDialogView(this, account, prompt, account.isTv(), new HostCache(this, 3, reminderItem, false));
			InicioActivity inicioActivity = this;
			inicioActivity.container.addView(overlayView, new FrameLayout.LayoutParams(-1, -1));
			// The prompt runs its own 45 000 ms countdown with a separate task, apart from the
			// banner's clearRunner.
			overlayView.startCountdown(new ActivityActionTask(inicioActivity, 20), 45000);
			// readyTime is set 600 ms past the current uptime.
			overlayView.readyTime = SystemClock.uptimeMillis() + 600;
			Strings.logDebug(new StringBuilder("jogos: lembrete na hora ("), reminderItem.channelId.isEmpty() ? "sem canal: abre os Jogos" : "com canal", ")");
		}

    }
}
