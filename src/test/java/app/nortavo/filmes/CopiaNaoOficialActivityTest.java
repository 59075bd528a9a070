/*
 * Robolectric test that starts CopiaNaoOficialActivity and checks that its first content view
 * shows text containing "não é oficial".
 */
package app.nortavo.filmes;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CopiaNaoOficialActivityTest {
    @Test
    public void showsTheUnofficialCopyNotice() {
        CopiaNaoOficialActivity activity = Robolectric.buildActivity(CopiaNaoOficialActivity.class).setup().get();
        // Casts the content root's first child to TextView; any other first view makes the test
        // fail with a ClassCastException.
        TextView aviso = (TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(aviso.getText().toString().contains("não é oficial"));
    }
}
