/*
 * Builds a dark card overlay that holds a message, an optional title, a close pill and, with a
 * title, an optional "Não mostrar mais" button, then closes itself after a timeout. show removes
 * any banners already in the frame, adds a new title-less one filling the frame, and calls
 * startCountdown. startCountdown posts dismissTask and runs an animator from 1 to 0 over the
 * timeout. dismiss and onDetachedFromWindow cancel both and set dismissed, so teardown happens
 * once. handleKey takes D-pad, enter and back events routed to it, moves focus between the two
 * buttons and acts when the key is released.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class MessageBanner extends FrameLayout {
  public static final int DEFAULT_INDEX = 0;

  /**
   * Bound to the main looper, so dismissTask runs on the UI thread whatever thread built the
   * banner.
   */
  public final Handler handler;
  /**
   * Posted with timeoutMillis and removed on dismiss or detach, so it cannot fire for a banner
   * that is already gone.
   */
  public final UiTask dismissTask;
  /**
   * Stays null when startCountdown has not run or returned early on a negative duration, which is
   * why every cancel checks it first.
   */
  public ValueAnimator animator;
  /**
   * Swapped with notNowBackground in handleKey, so the focused button always wears this
   * background; the close pill starts with it.
   */
  public final ProgressPillDrawable closeBackground;
  public GradientDrawable notNowBackground;
  public TextView notNowButton;
  public final TextView closeButton;
  public Runnable notNowAction;
  public final View divider;
  public final long timeoutMillis;
  public boolean dismissed;
  /**
   * Key whose first ACTION_DOWN the banner saw; an ACTION_UP acts only when it matches, and -1
   * means none.
   */
  public int pendingKeyCode = -1;
  /**
   * True while "Não mostrar mais" is focused; it starts false, so select closes the banner by
   * default.
   */
  public boolean leftFocused;

  public MessageBanner(Context context, ScreenLayout p, String title, String message, Runnable notNowAction) {
    super(context);
    this.handler = new Handler(Looper.getMainLooper());
    this.dismissTask = new UiTask(this, 12);
    boolean tv = p.isTv();

    LinearLayout cardContent = new LinearLayout(context);
    cardContent.setOrientation(LinearLayout.VERTICAL);

    GradientDrawable cardBackground = Strings.createColorDrawable(0xFF171A1F);
    cardBackground.setCornerRadius(p.dp(16));
    // The stroke is at least 1 px wide, so it stays visible when p.dp(1) returns 0.
    cardBackground.setStroke(Math.max(1, p.dp(1)), 0x3DFFFFFF);
    cardContent.setBackground(cardBackground);
    cardContent.setElevation(p.dp(12));
    // A clickable card consumes touches on itself instead of passing them to views behind it.
    cardContent.setClickable(true);

    int padH = p.dp(20);
    int padV = p.dp(14);
    cardContent.setPadding(padH, padV, padH, p.dp(12));

    TextView titleView = null;
    boolean hasTitle = title != null;
    if (hasTitle) {
      titleView = new TextView(context);
      titleView.setTextSize(tv ? 20f : 17f);
      titleView.setTextColor(0xFFEEF2F6);
      titleView.setTypeface(Typeface.DEFAULT_BOLD);
      titleView.setText(title);

      // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
      LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(-1, -2);
      titleLp.bottomMargin = p.dp(8);
      cardContent.addView(titleView, titleLp);
    }

    LinearLayout body = new LinearLayout(context);
    body.setGravity(Gravity.CENTER_VERTICAL);

    TextView bodyView = new TextView(context);
    bodyView.setTextSize(tv ? 17f : 15f);
    bodyView.setTextColor(0xFFEEF2F6);
    bodyView.setText(message);
    bodyView.setLineSpacing(0, hasTitle ? 1.25f : 1.1f);

    // Zero width with weight 1 gives the message all the space left beside the close pill in the
    // title-less layout.
    LinearLayout.LayoutParams bodyLp = new LinearLayout.LayoutParams(0, -2, 1);
    body.addView(bodyView, bodyLp);

    TextView closeBtn = new TextView(context);
    closeBtn.setTextSize(tv ? 15f : 14f);
    closeBtn.setTextColor(0xFFEEF2F6);
    closeBtn.setTypeface(Typeface.DEFAULT_BOLD);
    closeBtn.setText(hasTitle ? "\u2715  Fechar" : "Fechar");
    closeBtn.setGravity(Gravity.CENTER);
    int pillH = p.dp(8);
    closeBtn.setPadding(p.dp(16), pillH, p.dp(16), pillH);
    this.closeBackground = MediaUtils2.makeTheme(context, p.dp(18));
    closeBtn.setBackground(this.closeBackground);
    closeBtn.setOnClickListener(new ClickTask(this, 0));
    // Neither button takes focus; focus lives in leftFocused and is shown by swapping backgrounds
    // in handleKey.
    closeBtn.setFocusable(false);
    this.closeButton = closeBtn;

    LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(-2, -2);
    closeLp.leftMargin = p.dp(16);
    int displayWidth = p.screenWidth;

    // Without a title the close pill sits at the end of the message row; with a title it moves to
    // its own actions row below the message.
    if (!hasTitle) {
      body.addView(closeButton, closeLp);
      cardContent.addView(body);
    } else {
      cardContent.addView(body);
      
      LinearLayout actionsRow = new LinearLayout(context);
      actionsRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
      // TELAS EXTREMAMENTE PEQUENAS (largura menor que 480dp): Empilha botões na coluna
      if (displayWidth / p.density < 480) {
        // Example: a 1000 px screen at density 2.5 measures 400 dp, which is below 480, so the row
        // turns vertical.
        actionsRow.setOrientation(LinearLayout.VERTICAL);
      }
      
      // show always passes a null action and no title, so only a titled banner built directly can
      // have this button, and handleKey checks it.
      if (notNowAction != null) {
        this.notNowAction = notNowAction;
        this.notNowButton = new TextView(context);
        this.notNowButton.setTextSize(tv ? 15f : 14f);
        this.notNowButton.setTextColor(0xFFEEF2F6);
        this.notNowButton.setText("Não mostrar mais");
        this.notNowButton.setGravity(Gravity.CENTER);
        this.notNowButton.setPadding(p.dp(16), p.dp(8), p.dp(16), p.dp(8));
        this.notNowBackground = new GradientDrawable();
        this.notNowBackground.setColor(0x1FFFFFFF);
        this.notNowBackground.setCornerRadius(p.dp(18));
        this.notNowButton.setBackground(this.notNowBackground);
        this.notNowButton.setOnClickListener(new ClickTask(this, 1));
        this.notNowButton.setFocusable(false);
        LinearLayout.LayoutParams nnLp = new LinearLayout.LayoutParams(-2, -2);
        actionsRow.addView(this.notNowButton, nnLp);
      }

      // In a vertical stack the close pill gets a top gap in place of the left one.
      if (actionsRow.getOrientation() == LinearLayout.VERTICAL) {
        closeLp.leftMargin = 0;
        closeLp.topMargin = p.dp(8);
      }
      actionsRow.addView(closeButton, closeLp);
      
      LinearLayout.LayoutParams arLp = new LinearLayout.LayoutParams(-1, -2);
      arLp.topMargin = p.dp(12);
      cardContent.addView(actionsRow, arLp);
    }

    this.divider = new View(context);
    this.divider.setBackgroundColor(0xFFF5C46A);
    // With the pivot on the left edge, any scaling on X collapses the bar toward its start.
    this.divider.setPivotX(0f);
    
    // The bar is at least 2 px tall even when p.dp(3) comes out smaller.
    int dividerH = Math.max(2, p.dp(3));
    LinearLayout.LayoutParams divLp = new LinearLayout.LayoutParams(-1, dividerH);
    divLp.topMargin = p.dp(12);
    cardContent.addView(this.divider, divLp);

    // Com título fica centralizado; sem título, fica mais estreito e ancorado no rodapé.
    int baseDp = hasTitle ? 720 : 620;
    // Card width is the smaller of the dp cap and 92% of the screen width; a 1000 px screen allows
    // at most 920 px.
    int frameWidth = Math.min(p.dp(baseDp), Math.round(displayWidth * 0.92f));
    int gravity = hasTitle ? Gravity.CENTER : Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(frameWidth, -2, gravity);
    if (!hasTitle) {
      frameParams.bottomMargin = p.dp(tv ? 36 : 24);
    }
    this.addView(cardContent, frameParams);
    
    // Com título o aviso fica ao menos 20 s; sem título, o tempo segue o tamanho do texto.
    this.timeoutMillis = hasTitle ? Math.max(20000L, estimateDuration(message)) : estimateDuration(message);
    // Announces the message for accessibility as soon as the banner is built, before it is shown.
    PlaylistUtils2.announceAccessibility(bodyView, message);
  }

  /** Banners shown since the process started. */
  public static int shownCount;

  public static MessageBanner show(FrameLayout frame, ScreenLayout p, String message) {
    shownCount++;
    // Um aviso de cada vez: o novo substitui o que já estiver na tela.
    for (int i = frame.getChildCount() - 1; i >= 0; i--) {
      if (frame.getChildAt(i) instanceof MessageBanner) {
        ((MessageBanner) frame.getChildAt(i)).dismiss();
      }
    }
    MessageBanner banner = new MessageBanner(frame.getContext(), p, null, message, null);
    // The banner fills the frame; the card inside it sets its own width and gravity.
    frame.addView(banner, new FrameLayout.LayoutParams(-1, -1));
    banner.startCountdown();
    return banner;
  }
  
  // 6 s de base e mais 1 s a cada 40 caracteres além dos primeiros 60.
  public static long estimateDuration(String s) {
    int drop = 60;
    int length = s == null ? 0 : s.length();
    // Integer division drops partial steps: 139 characters gives 79 / 40 = 1, so 7000 ms, while
    // null or short text gives 6000 ms.
    return Math.max(0, length - drop) / 40 * 1000L + 6000L;
  }

  public final void startCountdown() {
    // The timeout is posted first, so the banner still closes when no animation runs.
    this.handler.postDelayed(this.dismissTask, this.timeoutMillis);
    float scale = 1.0F;
    // The system animator duration scale is passed to durationMillis; if reading it throws, the
    // scale stays 1.0.
    try {
      scale = Settings.Global.getFloat(this.getContext().getContentResolver(), "animator_duration_scale", 1.0F);
    } catch (RuntimeException e) {
      // ignore
    }
    long animationDuration = MediaUtils2.durationMillis(this.timeoutMillis, scale);
    // A negative duration means no animation, and dismissal then relies only on the posted task.
    if (animationDuration < 0) {
      return;
    }

    this.animator = ValueAnimator.ofFloat(1.0F, 0.0F);
    this.animator.setDuration(animationDuration);
    this.animator.setInterpolator(new LinearInterpolator());
    this.animator.addUpdateListener(new ViewAnimatorUpdateListener(this, 1));
    this.animator.start();
  }

  public final void dismiss() {
    // Repeat calls return at once, so show, the buttons and the timeout can all call this.
    if (this.dismissed) {
      return;
    }

    this.dismissed = true;
    this.handler.removeCallbacks(this.dismissTask);
    if (this.animator != null) {
      this.animator.cancel();
    }

    // Removing the banner from its parent also triggers onDetachedFromWindow when it was attached.
    if (this.getParent() instanceof ViewGroup) {
      ((ViewGroup) this.getParent()).removeView(this);
    }
  }

  /**
   * Trata as teclas enquanto o aviso está na tela.
   * Retorna true quando o evento foi consumido.
   */
  public final boolean handleKey(KeyEvent event) {
    // Once dismissed or detached, the banner consumes no keys and the caller handles them.
    if (this.dismissed || getParent() == null) {
      return false;
    }

    int keyCode = event.getKeyCode();
    boolean select = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
        || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
    
    // While both buttons exist, left and right are consumed on down and up alike; only an
    // ACTION_DOWN that changes direction swaps the highlight and announces the newly focused
    // label.
    if (this.notNowButton != null && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        boolean newLeft = keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
        if (this.leftFocused != newLeft) {
          this.leftFocused = newLeft;
          this.notNowButton.setBackground(this.leftFocused ? this.closeBackground : this.notNowBackground);
          this.closeButton.setBackground(this.leftFocused ? this.notNowBackground : this.closeBackground);
          PlaylistUtils2.announceAccessibility(this, this.leftFocused ? "Não mostrar mais" : "Fechar");
        }
        return true;
      }
      return true;
    }
    
    // Up and down are consumed without effect while both buttons exist.
    if (this.notNowButton != null && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
      return true;
    }
    
    // Every other key is left unconsumed for the screen behind.
    if (!select && keyCode != KeyEvent.KEYCODE_BACK) {
      return false;
    }
    
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      // Auto-repeat downs do not change the pending key.
      if (event.getRepeatCount() == 0) {
        this.pendingKeyCode = keyCode;
      }
    } else if (event.getAction() == KeyEvent.ACTION_UP
        && this.pendingKeyCode == keyCode) {
      this.pendingKeyCode = -1;
      // Select with the left button focused runs the not-now action before dismissing; back, or
      // select on the close pill, only dismisses.
      if (select && this.leftFocused && this.notNowAction != null) {
        this.notNowAction.run();
        this.dismiss();
      } else {
        this.dismiss();
      }
    }

    // Select and back are consumed on every action, including ones that change nothing here.
    return true;
  }

  @Override
  public final void onDetachedFromWindow() {
    // A detach without dismiss, such as the parent being removed, still stops the timer and
    // animator and marks the banner dismissed.
    this.dismissed = true;
    this.handler.removeCallbacks(this.dismissTask);
    if (this.animator != null) {
      this.animator.cancel();
    }

    super.onDetachedFromWindow();
  }
}
