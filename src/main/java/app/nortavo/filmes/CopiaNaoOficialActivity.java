/*
 * An activity that shows only a full-screen notice saying this copy is unofficial and will not
 * open, with no other controls.
 */
package app.nortavo.filmes;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CopiaNaoOficialActivity extends Activity {
    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView aviso = new TextView(this);
        aviso.setText("Esta cópia do NortaVo não é oficial.\n\nPor segurança ela não abre. Instale o NortaVo oficial com quem te passou o app.");
        // White 22sp text on black, centered (gravity 17), with 60px padding on every side.
        aviso.setTextColor(-1);
        aviso.setBackgroundColor(-16777216);
        aviso.setTextSize(22.0f);
        aviso.setGravity(17);
        aviso.setPadding(60, 60, 60, 60);
        setContentView(aviso);
    }
}
