/*
 * Text with a small icon drawn inline (IconSpan), for buttons, labels and menus. Icons are the
 * app's "ic_*" drawables; when one is missing the text is shown alone. Helpers take the icon name
 * and the text in either order: the argument that starts with "ic_" is the icon.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public final class IconText {
    private IconText() {
    }

    /** The drawable named name, or null when the app has none by that name. */
    public static Drawable getDrawable(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) return null;
        Drawable d = context.getDrawable(id);
        if (d != null) d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }

    /** Appends the icon (nothing when it is missing) followed by a space. */
    public static void appendIcon(Context context, SpannableStringBuilder builder, String name) {
        Drawable d = getDrawable(context, name);
        if (d == null) return;
        int at = builder.length();
        builder.append('\u2060');
        builder.setSpan(new IconSpan(d, Math.round(6 * context.getResources().getDisplayMetrics().density)),
                at, at + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Icon, then text. */
    public static CharSequence withIcon(Context context, String a, String b) {
        boolean iconFirst = a.startsWith("ic_");
        String icon = iconFirst ? a : b;
        String text = iconFirst ? b : a;
        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendIcon(context, sb, icon);
        return sb.append(text);
    }

    /** Text, then icon. */
    public static CharSequence withTrailingIcon(Context context, String a, String b) {
        boolean iconFirst = a.startsWith("ic_");
        String icon = iconFirst ? a : b;
        String text = iconFirst ? b : a;
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        if (!text.isEmpty()) sb.append(' ');
        appendIcon(context, sb, icon);
        return sb;
    }

    /** A menu option: a check icon before the chosen one, the same room left blank before the others. */
    public static CharSequence withCheck(Context context, String text, boolean checked) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int at = sb.length();
        appendIcon(context, sb, "ic_check");
        if (!checked && sb.length() > at) {
            for (IconSpan span : sb.getSpans(at, sb.length(), IconSpan.class)) span.disabled = true;
        }
        return sb.append(text);
    }
}
