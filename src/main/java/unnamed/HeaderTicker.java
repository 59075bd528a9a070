/*
 * Runs one of three self-rescheduling loops on a MainMenuView, chosen by kind. Kind 0 writes the
 * weekday, date and time into the header every 20 seconds. Kind 1 refreshes the "hoje" guide every
 * three minutes, but only while games are shown and the view is visible. Any other kind turns the
 * spinner and shimmers the live and movie rows every 100 ms while loading or a row is expanded,
 * and clears scrollActive once it stops.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public final class HeaderTicker implements Runnable {
   public final int kind;
   public final MainMenuView view;

   public HeaderTicker(MainMenuView view, int kind) {
      this.kind = kind;
      this.view = view;
   }

   @Override
   public final void run() {
      MainMenuView view = this.view;
      switch (this.kind) {
         case 0: {
            TextView headerText = view.headerLabel;
            long currentTimeMillis = System.currentTimeMillis();
            TimeZone zone = TimeZone.getDefault();
            if (zone == null) {
               String[] names = BrazilTime.WEEKDAY_SHORT;
               zone = TimeZone.getDefault();
            }

            // For zone IDs in BRAZIL_ZONE_IDS, a SimpleTimeZone with only the raw offset is used, so
            // no daylight saving shift applies.
            Calendar instance = Calendar.getInstance(BrazilTime.BRAZIL_ZONE_IDS.contains(zone.getID()) ? new SimpleTimeZone(zone.getRawOffset(), zone.getID()) : zone);
            instance.setTimeInMillis(currentTimeMillis);
            // Uses DAY_OF_WEEK (1 for Sunday, hence -1), DAY_OF_MONTH, MONTH (0-based, hence +1),
            // HOUR_OF_DAY and MINUTE, so Monday 5 March at 14:07 gives WEEKDAY_SHORT[1] with 05/03
            // and 14:07.
            headerText.setText(String.format(Locale.ROOT, "%s, %02d/%02d  ·  %02d:%02d", new Object[]{BrazilTime.WEEKDAY_SHORT[instance.get(7) - 1], instance.get(5), instance.get(2) + 1, instance.get(11), instance.get(12)}));
            // Removing first keeps only one tick pending even if run is posted twice.
            view.removeCallbacks(this);
            view.postDelayed(this, 20000L);
            break;
         }
         case 1:
            view.removeCallbacks(this);
            // If any check fails nothing is posted again, so the loop stays stopped until it is
            // posted anew.
            if (view.gamesShown && view.isAttachedToWindow() && view.isShown() && view.getWindowVisibility() == 0) {
               DeviceManager.getInstance(view.getContext()).refreshGuide("hoje");
               view.updateDateText();
               view.postDelayed(this, 180000L);
            }
            break;
         default: {
            boolean visibleNow = view.isShown() && view.getWindowVisibility() == 0 && view.isAttachedToWindow();
            View loadingView = view.loadingBar;
            boolean animating = loadingView.getVisibility() == 0 || view.liveRow.expanded || view.moviesRow.expanded;
            if (visibleNow && animating) {
               long uptime = SystemClock.uptimeMillis();
               boolean light = PlaylistUtils2.isLightMode(view.getContext());
               if (loadingView.getVisibility() == 0) {
                  View spinner = view.spinner;
                  // 36 degrees every 100 ms turns the spinner once a second.
                  spinner.setRotation((spinner.getRotation() + 36.0F) % 360.0F);
               }

               view.liveRow.animateShimmer(uptime, light);
               view.moviesRow.animateShimmer(uptime, light);
               view.postDelayed(this, 100L);
            } else {
               view.scrollActive = false;
            }
         }
      }

   }
}
