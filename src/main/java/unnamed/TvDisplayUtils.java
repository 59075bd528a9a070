/*
 * Adapts the app's display to TV or handheld devices and manages marquee text and system bars.
 * isTelevision decides the device class once and caches it in a shared volatile field.
 * applyScreenOverride, applyImmersiveMode and computeScreenLayout all branch on that answer, so
 * the first call fixes their behaviour for the rest of the process. applyScreenOverride recomputes
 * density and caps font scale before the activity's resources are used, and computeScreenLayout
 * trims the shared overscanInsets from the screen size when not on TV. enableTrackedMarquee
 * registers views in a weak set so that setMarqueeSelected can later switch only those between
 * scrolling and ellipsized text.
 */
package unnamed;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import app.nortavo.filmes.GeneratedKeyReader;

public abstract class TvDisplayUtils {
    /**
     * Null until the first isTelevision call; after that it holds the result for the life of the
     * process, including a forced false from the test override.
     */
    public static volatile Boolean cachedTelevision;
    /**
     * Left, top, right and bottom insets in pixels. computeScreenLayout uses them only when the
     * array is non-null with at least four entries; null means no trimming.
     */
    public static volatile int[] overscanInsets;
    /**
     * Backed by a WeakHashMap, so registering a TextView here does not keep it alive once the view
     * is otherwise unreachable.
     */
    public static final Set marqueeViews;

    /**
     * Builds two candidate overrides: configuration1 is a full copy of the current configuration
     * and is used on TV, while configuration2 starts empty and carries only the changed fields on
     * handhelds. Only one of them is applied, and only when something changed.
     * Activity.applyOverrideConfiguration throws IllegalStateException once the activity's
     * resources exist, so this has to run early. That failure, like any other runtime failure, is
     * logged and the system configuration stays in force.
     */
    public static void applyScreenOverride(Activity activity, Context context) {
        try {
            Configuration config = context.getResources().getConfiguration();
            Configuration configuration1 = new Configuration(config);
            Configuration configuration2 = new Configuration();
            // 0 leaves the font scale of the override unset
            configuration2.fontScale = 0.0f;
            boolean isTelevision = isTelevision(context);
            StringBuilder builder = new StringBuilder();
            boolean changed = false;
            if (isTelevision) {
                WindowManager windowManager = (WindowManager) context.getSystemService("window");
                if (windowManager != null) {
                    android.util.DisplayMetrics realDisplayInfo = new android.util.DisplayMetrics();

                    windowManager.getDefaultDisplay().getRealMetrics(realDisplayInfo);
                    int w_tv = realDisplayInfo.widthPixels;
                    int h_tv = realDisplayInfo.heightPixels;
                    int density = config.densityDpi;
                    if (w_tv > 0 && h_tv > 0 && density > 0) {
                        // Target density from real pixels against a 960×540 base at 160 dpi,
                        // taking the tighter axis. For example, 1920×1080 gives min(2, 2) × 160 =
                        // 320, 3840×2160 gives 640, and 1280×720 gives 213.
                        int base_or_qhd = Math.round(Math.min(Math.max(w_tv, h_tv) / 960.0f, ((float) Math.min(w_tv, h_tv)) / 540.0f) * 160.0f);

                        if (base_or_qhd > 0) {
                            // Differences within 1% of the reported density are ignored. With a
                            // reported 318 and a target of 320, 2 ≤ 3.18, so 318 is kept and
                            // nothing changes below.
                            if (Math.abs(base_or_qhd - density) > ((float) density) * 0.01f) {
                                density = base_or_qhd;
                            }
                        } else {
                            // Zero marks "no override", so the check below skips density.
                            density = 0;
                        }
                    } else {
                        density = 0;
                    }
                    if (density > 0 && density != config.densityDpi) {
                        configuration1.densityDpi = density;
                        float f3 = ((float) density) / 160.0f;
                        // The dp sizes are rederived from the new density so layouts match it:
                        // 1920×1080 at 320 dpi becomes 960×540 dp with a smallest width of 540.
                        configuration1.screenWidthDp = Math.round(realDisplayInfo.widthPixels / f3);
                        configuration1.screenHeightDp = Math.round(realDisplayInfo.heightPixels / f3);
                        configuration1.smallestScreenWidthDp = Math.min(configuration1.screenWidthDp, configuration1.screenHeightDp);
                        builder.append("tela real (F89): ");
                        builder.append(realDisplayInfo.widthPixels);
                        builder.append('×');
                        builder.append(realDisplayInfo.heightPixels);
                        builder.append(" · ");
                        builder.append(config.densityDpi);
                        builder.append(" → ");
                        builder.append(density);
                        builder.append(" dpi");
                        changed = true;
                    }
                }
            }
            else {
                int w_phone = config.screenWidthDp;
                if (w_phone > 0) {
                    int h_phone = config.screenHeightDp;
                    if (h_phone > 0) {
                        int density2 = config.densityDpi;
                        int smallest = Math.min(w_phone, h_phone);
                        int h_screen = Math.max(w_phone, h_phone);
                        // Only screens whose smaller side exceeds 600 dp are scaled up, by the
                        // smaller of smallest/600 and longest/800. For example, 800×1280 dp at 320
                        // dpi gives min(1.333, 1.6) = 1.333 and floor(320 × 1.333) = 426 dpi.
                        // Density is never lowered here.
                        if (smallest > 600 && density2 > 0) {
                            float b_phone = Math.min(((float) smallest) / 600.0f, ((float) h_screen) / 800.0f);
                            if (b_phone > 1.0f) {
                                density2 = (int) Math.floor((float) (density2 * b_phone));
                            }
                        }
                        if (density2 > config.densityDpi) {
                            configuration2.densityDpi = density2;
                            builder.append("tela alta (F104): ");
                            builder.append(config.screenWidthDp);
                            builder.append('×');
                            builder.append(config.screenHeightDp);
                            builder.append(" dp · ");
                            builder.append(config.densityDpi);
                            builder.append(" → ");
                            builder.append(density2);
                            builder.append(" dpi");
                            changed = true;
                        }
                    }
                }
            }
            // Font scale is capped at 1.3, so 1.5 becomes 1.3 and anything at or below 1.3 is left
            // alone. It is set on both overrides because either one may be applied.
            float fontScale = config.fontScale > 1.3f ? 1.3f : config.fontScale;
            if (fontScale != config.fontScale) {
                configuration2.fontScale = fontScale;
                configuration1.fontScale = fontScale;
                builder.append(builder.length() > 0 ? " · " : "");
                builder.append("letra (F104): ");
                builder.append(config.fontScale);
                builder.append(" → ");
                builder.append(fontScale);
                changed = true;
            }
            if (changed) {
                // On TV the whole configuration is replaced by the adjusted copy; on handhelds
                // only the sparse fields set on configuration2 are applied.
                activity.applyOverrideConfiguration(isTelevision ? configuration1 : configuration2);
                AppUtil.logInfo(builder.toString());
            }
        }
        catch (RuntimeException e) {
            Strings.logException(e, new StringBuilder("tela (F89/F104): não deu para ajustar ("), ") — segue a do sistema");
        }
    }

    /**
     * A marquee scrolls only on a single-line view that is selected, and a repeat limit of -1
     * keeps it scrolling indefinitely.
     */
    public static void enableMarquee(TextView textView) {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setHorizontallyScrolling(true);
        textView.setSelected(true);
    }

    /**
     * Starts ellipsized rather than scrolling. Membership in marqueeViews is what lets
     * setMarqueeSelected switch it to a marquee later.
     */
    public static void enableTrackedMarquee(TextView textview) {
        textview.setSingleLine(true);
        textview.setEllipsize(TextUtils.TruncateAt.END);
        textview.setMarqueeRepeatLimit(-1);
        marqueeViews.add(textview);
    }

    public static void setClickListenerNotFocusable(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
        // Focusability is cleared after the listener is attached, so the view still handles clicks
        // but focus navigation passes over it.
        view.setFocusable(false);
    }

    /**
     * z selects the fixed fullscreen flag value or 0, and the cutout mode follows the same choice
     * (1 or 0). Each setting is written only when it differs, so repeated calls with the same z
     * change nothing. A null activity is ignored.
     */
    public static void setFullscreen(Activity activity, boolean z) {
        int i;
        if (activity != null) {
            i = 0;
            final Window window = activity.getWindow();
            if (z) {
                i = 5894;
            }
            final View decor = window.getDecorView();
            if (decor.getSystemUiVisibility() != i) {
                decor.setSystemUiVisibility(i);
            }
            // layoutInDisplayCutoutMode exists only from API 28, so older devices get just the
            // system UI flags.
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams attrs = window.getAttributes();
                if (attrs.layoutInDisplayCutoutMode != (z ? 1 : 0)) {
                    DisplayCutoutHelper.setLayoutInDisplayCutoutMode(attrs, z ? 1 : 0);
                    // Changes to the attributes object take effect only when passed back through
                    // setAttributes.
                    window.setAttributes(attrs);
                }
            }
        }
    }

    public static void applyImmersiveMode(Activity activity) {
        // Window.getInsetsController needs API 30, and TVs are left untouched. The contrast of
        // both bars is turned off before the controller is configured, and a null controller ends
        // the call.
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }
        if (isTelevision(activity)) {
            return;
        }
        Window window = activity.getWindow();
        MediaUtils.disableNavBarContrast(window);
        MediaUtils.disableStatusBarContrast(window);
        WindowInsetsController insetsController = window.getInsetsController();
        if (insetsController == null) {
            return;
        }
        InsetsUtil.clearSystemBarsAppearance(insetsController);
    }

    public static void limitLines(TextView textView, int n) {
        // Counts of 1 or less, including 0 and negatives, all yield a single ellipsized line.
        if (n <= 1) {
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            textView.setSingleLine(false);
            textView.setMaxLines(n);
            // Below API 23, multi-line text is clipped without an ellipsis.
            textView.setEllipsize(Build.VERSION.SDK_INT >= 23 ? TextUtils.TruncateAt.END : null);
        }
    }

    /**
     * Walks the view tree depth-first. Only TextViews registered through enableTrackedMarquee are
     * touched, and only when their selected state differs from z, so the ellipsize mode is not
     * reset needlessly.
     */
    public static void setMarqueeSelected(View view, boolean z) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (marqueeViews.contains(textView) && textView.isSelected() != z) {
                textView.setEllipsize(z ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
                textView.setSelected(z);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                TvDisplayUtils.setMarqueeSelected(viewGroup.getChildAt(i), z);
            }
        }
    }

    public static ScreenLayout computeScreenLayout(Context context) {
        // The shared array is read once into a local, so one call works on a single consistent
        // array even if the field is replaced meanwhile.
        int[] ints = TvDisplayUtils.overscanInsets;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        boolean telev = TvDisplayUtils.isTelevision(context);

        int realW = displayMetrics.widthPixels;
        int realH = displayMetrics.heightPixels;

        // Se overscan está disponível e não é TV, usa adjusted
        int adjW, adjH;

        if (telev || ints == null || ints.length < 4) {
            adjW = realW;
            adjH = realH;
        } else {
            // Each inset is passed through MediaUtils2.limitToQuarter with the matching dimension
            // before it is subtracted. The result is floored at 1 pixel, so width and height stay
            // positive.
            int l = MediaUtils2.limitToQuarter(ints[0], realW);
            int t = MediaUtils2.limitToQuarter(ints[1], realH);
            int r = MediaUtils2.limitToQuarter(ints[2], realW);
            int b = MediaUtils2.limitToQuarter(ints[3], realH);
            adjW = Math.max(1, realW - l - r);
            adjH = Math.max(1, realH - t - b);
        }

        float density = displayMetrics.density;
        // A zero or negative density is replaced by 1, so callers dividing by it get pixels back
        // unchanged.
        if (density <= 0) density = 1f;
        return new ScreenLayout(
                density,
                adjW,
                adjH,
                telev
        );
    }

    /**
     * The first call decides and caches the answer; later calls return the cache and ignore
     * context.
     */
    public static boolean isTelevision(Context context) {
        boolean simulatingMobile;
        Boolean bol = TvDisplayUtils.cachedTelevision;
        if (bol != null) {
            return bol;
        }
        // The debug override is consulted only when GeneratedKeyReader.readKey() returns a
        // non-empty value. SystemProperties is a hidden platform class, hence the reflective
        // lookup, and any failure counts as no override. Only the exact value "1" forces a non-TV
        // answer.
        if (!GeneratedKeyReader.readKey().isEmpty()) {
            try {
                Class sysPropClass = Class.forName("android.os.SystemProperties");
                Method getMethod = sysPropClass.getMethod("get", String.class);

                simulatingMobile = "1".equals(getMethod.invoke(null, "debug.nortavo.celular"));
            } catch (Throwable th) {
                simulatingMobile = false;
            }
        } else {
            simulatingMobile = false;
        }
        if (simulatingMobile) {
            AppUtil.logInfo("aparelho: APK de teste se passando por celular/tablet (F104)");
            TvDisplayUtils.cachedTelevision = Boolean.FALSE;
            return false;
        }
        UiModeManager modeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        boolean androidSaysTV = modeManager != null && modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        PackageManager pkgMgr = context.getPackageManager();
        boolean androidSaysPhone;
        try {
            // Registering a null receiver for the sticky battery broadcast returns its last intent
            // without subscribing. A missing intent, a missing extra or a failure all count as a
            // battery being present.
            Intent i = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            androidSaysPhone = i == null || i.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
        } catch (RuntimeException e) {
            androidSaysPhone = true;
        }
        boolean leanBackFeature = pkgMgr.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        boolean amazonTVFeature = pkgMgr.hasSystemFeature("amazon.hardware.fire_tv");
        boolean normalTVFeature = pkgMgr.hasSystemFeature("android.hardware.type.television");
        boolean iptvFeature = pkgMgr.hasSystemFeature(PackageManager.FEATURE_LIVE_TV);
        boolean touchFeature = pkgMgr.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        boolean telephonyFeature = pkgMgr.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        // The device counts as TV if the UI mode says so, any TV-related feature is present, there
        // is no touchscreen, or there is neither a battery nor telephony. For example, a
        // touchscreen box without telephony whose battery extra is false counts as TV.
        boolean telev = androidSaysTV || leanBackFeature || amazonTVFeature || normalTVFeature || iptvFeature || !touchFeature || !(androidSaysPhone || telephonyFeature);
        if (telev && !androidSaysTV) {
            AppUtil.logInfo("aparelho: tratado como TV (F89/F97) — modo do Android não é TV" + (androidSaysPhone ? "" : "; sem bateria"));
        }
        TvDisplayUtils.cachedTelevision = telev;

        return telev;
    }

    static {
        cachedTelevision = null;
        overscanInsets = null;
        marqueeViews = Collections.newSetFromMap(new WeakHashMap());
    }
}
