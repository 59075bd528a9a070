/*
 * One stacked TV section of a detail page: a header line with the section title (the page adds a
 * back label to it), a row of poster slots, a text shown when the section is empty, and the item
 * position the section keeps across rebuilds.
 */
package unnamed;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SectionHolder {
    public final String name;
    public int position;
    public final LinearLayout root;
    public final LinearLayout header;
    public final TextView title;
    public TextView backLabel;
    public final LinearLayout row;
    public final TextView emptyLabel;
    public final PosterItemView[] posters;

    public SectionHolder(DetailPageView page, Context context, String name) {
        this.name = name;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setClipChildren(false);
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(android.view.Gravity.CENTER_VERTICAL);
        title = page.makeTextView(18, -1, true);
        title.setText(name);
        header.addView(title, new LinearLayout.LayoutParams(-2, -2));
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, -2);
        headerParams.bottomMargin = page.dp(8);
        root.addView(header, headerParams);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setClipChildren(false);
        // As many slots as the page's own poster row.
        posters = new PosterItemView[page.seasonItems.length];
        for (int i = 0; i < posters.length; i++) {
            posters[i] = new PosterItemView(page, context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.rightMargin = page.dp(14);
            row.addView(posters[i], params);
        }
        root.addView(row, new LinearLayout.LayoutParams(-1, -2));
        emptyLabel = page.makeTextView(15, -4933440, false);
        emptyLabel.setVisibility(8);
        root.addView(emptyLabel, new LinearLayout.LayoutParams(-2, -2));
    }
}
