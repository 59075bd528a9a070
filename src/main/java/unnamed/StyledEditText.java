/*
 * Single-line EditText with the screen's text colors and padding scaled through ActivationView,
 * whose rounded background is redrawn by updateBackground.
 */
package unnamed;

import android.util.TypedValue;
import android.widget.EditText;

import app.nortavo.filmes.InicioActivity;

/** EditText de linha única com as cores e o fundo arredondado da tela. */
public final class StyledEditText extends EditText {
    /** Quando ligado, a borda usa a cor de destaque, qualquer que seja o parâmetro de updateBackground. */
    public boolean focused;
    /**
     * Supplies the scale, the dp conversion and the background factory used here.
     */
    public final ActivationView style;

    public StyledEditText(ActivationView ui, InicioActivity context) {
        super(context);
        style = ui;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, 30f * ui.scale);
        setTextColor(0xFFF3F5F8);
        setHintTextColor(0xFF6B6F77);
        setSingleLine(true);
        setPadding(ui.dp(24f), ui.dp(20f), ui.dp(24f), ui.dp(20f));
        setIncludeFontPadding(false);
        // Draws the idle border before any focus change happens.
        updateBackground(false);
        setOnFocusChangeListener(new FocusScaleListener(this, 1));
    }

    /** Fundo arredondado; a cor da borda vem de focused e, fora dele, do parâmetro. */
    public void updateBackground(boolean hover) {
        // Border priority: the focused accent first, then hover, then the idle gray. The stroke
        // width is never below 1 px, even when dp(2f) rounds to 0.
        int stroke = focused ? 0xFFF26D6D : hover ? 0xFFF3F5F8 : 0xFF3A3D43;
        setBackground(ActivationView.roundedBackground(
                0xFF24272E, style.dp(16f), Math.max(1, style.dp(2f)), stroke));
    }
}
