/*
 * Backs a list of ChannelRow views with the owner's current channel list. A row is marked checked
 * when its name is in the repository's merged keys, and playing when its name equals
 * owner.currentChannel's name.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.LinkedHashSet;
import java.util.List;

public final class ItemAdapter extends BaseAdapter {
    public final LiveTvView owner;
    /**
     * Snapshot of owner.repo.mergedKeys(), taken in the constructor and again on every
     * notifyDataSetChanged so that checked marks follow the repository.
     */
    public LinkedHashSet checkedKeys;

    public ItemAdapter(LiveTvView owner) {
        this.owner = owner;
        checkedKeys = owner.repo.mergedKeys();
    }

    @Override public final int getCount() { return owner.currentChannels().size(); }
    @Override public final Object getItem(int pos) { return owner.currentChannels().get(pos); }
    @Override public final long getItemId(int pos) { return pos; }

    @Override
    public final View getView(int pos, View cv, ViewGroup parent) {
        ChannelRow row;
        // Reuses the convert view only if it is already a ChannelRow; new rows fill the parent's
        // width at owner.rowHeight.
        if (cv instanceof ChannelRow) {
            row = (ChannelRow) cv;
        } else {
            row = new ChannelRow(owner, owner.getContext());
            row.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, owner.rowHeight));
        }
        List items = owner.currentChannels();
        // Handles a list that shrank after getCount was read: the row is returned without binding.
        if (pos >= items.size()) return row;
        CategoryFilter item = (CategoryFilter) items.get(pos);
        boolean checked = checkedKeys.contains(item.name);
        CategoryFilter current = owner.currentChannel;
        boolean playing = current != null && current.name.equals(item.name);
        row.bind(item, pos, checked, playing, false);
        return row;
    }

    @Override
    public final void notifyDataSetChanged() {
        checkedKeys = owner.repo.mergedKeys();
        super.notifyDataSetChanged();
    }
}
