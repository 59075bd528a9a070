/*
 * Deferred update of a LabeledIconView: kind 0 makes it visible with animation, while any other
 * kind sets shown and invalidates only the icon so that it is redrawn.
 */
package unnamed;

public final class ViewRefreshTask
        implements Runnable
{
    public final int kind;

    public final LabeledIconView target;

    public ViewRefreshTask(LabeledIconView labeledIconView, int i)
    {
        kind = i;
        target = labeledIconView;
    }

    public final void run()
    {
        int i = kind;
        LabeledIconView labeledIconView = target;
        switch(i)
        {
            case 0: // '\0'
                labeledIconView.setVisibleAnimated(true);
                return;

            default:
                labeledIconView.shown = true;
                labeledIconView.icon.invalidate();
                break;
        }
    }
}
