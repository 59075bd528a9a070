/*
 * Click listener that casts the owner's target to MainMenuView and closes its overlay; kind does
 * not change the result.
 */
package unnamed;

import android.view.View;

public final class ClickAction implements View.OnClickListener {
    // Os dois tipos fecham o painel do dono.
    public final TaskWrapper o;
    public final int kind;
    public ClickAction(TaskWrapper owner, int kind) { o = owner; this.kind = kind; }
    @Override public final void onClick(View v) { ((MainMenuView) o.target).closeOverlay(); }
}
