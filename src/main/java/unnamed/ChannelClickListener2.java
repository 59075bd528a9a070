/*
 * Routes a tap on a row, chip or menu item of the live TV screen to the matching LiveTvView
 * action, using kind to pick the branch and position as the tapped slot. Each branch reads or sets
 * the owner's shared fields, such as touchMode, viewMode, groupIndex, channelIndex and
 * listScrollOffset, before it calls the owner's refresh or open methods.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

public final class ChannelClickListener2 implements View.OnClickListener {
   /**
    * Branches 0 to 5 are listed below; any other value opens the program at miniListTop plus
    * position.
    */
   public final int kind;
   public final LiveTvView owner;
   public final int position;

   public ChannelClickListener2(LiveTvView owner, int position, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.position = position;
   }

   @Override
   public final void onClick(View view) {
      LiveTvView tv;
      int index;
      int pos;
      switch(this.kind) {
      case 0:
         tv = this.owner;
         int[] indices = tv.miniListRowIndex;
         int length = indices.length;
         pos = this.position;
         // A position past the end of miniListRowIndex gives -1, which the range check below
         // rejects, so the tap does nothing.
         if (pos < length) {
            index = indices[pos];
         } else {
            index = -1;
         }

         if (index >= 0 && index < tv.reminders.size()) {
            tv.reminderIndex = index;
            tv.handleReminderKey();
         }
         break;
      case 1:
         tv = this.owner;
         tv.touchMode = true;
         // Adds the scroll offset divided by row height to the slot, so offset 240, height 60 and
         // slot 2 select channel 6.
         index = MediaUtils2.safeDivide(tv.listScrollOffset, tv.rowHeight) + this.position;
         if ("Buscar canal".equals(tv.currentGroup())) {
            tv.openSearch();
         } else if (tv.isAdultLocked()) {
            tv.showOverlay(new DelayedAction(tv, 16));
         } else if (index < tv.currentChannels().size()) {
            tv.channelIndex = index;
            tv.viewMode = 1;
            tv.onOkKey();
         }
         break;
      case 2:
         tv = this.owner;
         // chipFocus is assigned the position first, and that same value is passed on.
         tv.onInfoAction(tv.chipFocus = this.position);
         break;
      case 3:
         tv = this.owner;
         tv.touchMode = true;
         ArrayList names = tv.groupNames;
         pos = this.position;
         if ("Buscar canal".equals(names.get(pos))) {
            tv.openSearch();
         } else if ("Grupos escondidos".equals(names.get(pos))) {
            tv.groupIndex = pos;
            tv.viewMode = 0;
            tv.refreshUi();
            tv.showGroupMenu();
         } else {
            String group = (String)names.get(pos);
            // Taken before the group is loaded, so channel and scroll are reset only when a
            // different group is chosen.
            boolean same = group.equals(tv.currentGroup());
            tv.viewMode = 0;
            tv.ensureGroupLoaded();
            // Looks the group up again by name, and -1 becomes 0.
            int max = Math.max(0, names.indexOf(group));
            tv.viewMode = 1;
            tv.groupIndex = max;
            if (!same) {
               tv.channelIndex = 0;
               tv.listScrollOffset = 0;
            }

            if (tv.isAdultLocked()) {
               tv.showOverlay(new DelayedAction(tv, 16));
            } else {
               tv.refreshUi();
            }
         }
         break;
      case 4:
         this.owner.selectSource(this.position);
         break;
      case 5:
         tv = this.owner;
         // The callback is read before the popup closes and then gets the tapped position.
         IndexCallback callback = tv.popupCallback;
         tv.closePopupMenu();
         if (callback != null) {
            callback.onIndex(this.position);
         }
         break;
      default:
         tv = this.owner;
         tv.openProgramAt(tv.miniListTop + this.position);
      }

   }
}
