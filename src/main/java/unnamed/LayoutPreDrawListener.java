/*
 * Runs before each frame is drawn and either logs view-tree dumps of an InicioActivity during a
 * probe window (mode 0) or fits the details header of a DiscoverView (mode 1) or a HomeView (any
 * other mode) into the space above it. The target must match its mode, or the cast throws
 * ClassCastException. The fitting modes make one change per call and return false, which cancels
 * that frame so the next pre-draw pass measures the new layout and can take the next step.
 * Returning true lets drawing go ahead.
 */
package unnamed;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.nortavo.filmes.InicioActivity;

public final class LayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
   public final int mode;
   public final KeyEvent.Callback target;

   public LayoutPreDrawListener(KeyEvent.Callback target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final boolean onPreDraw() {
      switch (this.mode) {
         case 0: {
            String[] sectionNames = InicioActivity.SECTION_NAMES;
            InicioActivity activity = (InicioActivity) this.target;
            if (SystemClock.uptimeMillis() < PlaylistUtils2.timestampCache) {
               AccessibleFrameLayout container = activity.container;
               // Dumps the view tree for the first few frames while the probe window is open
               if (SystemClock.uptimeMillis() < PlaylistUtils2.timestampCache && ++PlaylistUtils2.counter <= 6) {
                  // PlaylistUtils2.counter is static and shared, so only counts 1 through 6
                  // produce a log line while the window lasts.
                  StringBuilder builder = new StringBuilder("sonda: quadro ");
                  builder.append(PlaylistUtils2.counter);
                  builder.append(':');
                  PlaylistUtils2.dumpViewTree(container, builder, new int[]{0}, 0);
                  AppUtil.logInfo(builder.toString());
               }
            }
            return true;
         }
         case 1: {
            DiscoverView discover = (DiscoverView) this.target;
            View header = discover.headerColumn;
            // A gone header, or one not measured yet (height 0), is left alone and the frame
            // draws.
            if (header.getVisibility() == 0 && header.getHeight() != 0) {
               int topMargin = ((FrameLayout.LayoutParams) header.getLayoutParams()).topMargin;
               // The budget is the top inset minus the header's top margin and an 8-unit gap from
               // toPx: inset 300, margin 40 and a 16 px gap give 244.
               int available = discover.topInset - topMargin - discover.toPx(8);
               int height = header.getHeight();
               View cast = discover.castView;
               boolean castVisible = cast.getVisibility() == 0;
               TextView title = discover.titleView;
               int titleLines = title.getMaxLines();
               TextView subtitle = discover.subtitleView;
               int subtitleLines = subtitle.getMaxLines();
               View details = discover.infoView;
               boolean detailsVisible = details.getVisibility() == 0;
               // Shrinks the header one step per frame until it fits
               int step;
               // Trimming only happens when the header overflows a positive budget. The first
               // applicable step wins, in the order cast, title lines, subtitle lines, details; a
               // 260 px header against 244 with the cast visible hides the cast first.
               if (height > available && available > 0) {
                  if (castVisible) {
                     step = 1;
                  } else if (titleLines > 1) {
                     step = 3;
                  } else if (subtitleLines > 1) {
                     step = 4;
                  } else if (detailsVisible) {
                     step = 5;
                  } else {
                     step = 0;
                  }
               } else {
                  step = 0;
               }

               if (step == 1) {
                  cast.setVisibility(8);
               } else if (step == 3) {
                  TvDisplayUtils.limitLines(title, 1);
               } else if (step == 4) {
                  TvDisplayUtils.limitLines(subtitle, 1);
               } else if (step == 5) {
                  details.setVisibility(8);
               } else {
                  return true;
               }
               // False cancels this frame, so the trimmed header is measured again on the next
               // pass.
               return false;
            }
            return true;
         }
         default: {
            HomeView home = (HomeView) this.target;
            View panel = home.detailsPanel;
            if (panel.getVisibility() == 0 && panel.getHeight() != 0) {
               ScreenLayout layoutConfig = home.layoutConfig;
               int detailsTop = layoutConfig.detailsTop;
               int headerHeight = layoutConfig.headerHeight;
               // The budget runs from layoutConfig.detailsTop up past headerHeight and the same
               // kind of 8-unit gap.
               int available = detailsTop - headerHeight - home.dp(8);
               int height = panel.getHeight();
               View hint = home.hintView;
               boolean hintVisible = hint.getVisibility() == 0;
               // The panel's footer is its details button (null on TV), not the tab footer bar.
               View footer = home.detailsButton;
               boolean footerVisible = footer != null && footer.getVisibility() == 0;
               TextView title = home.titleView;
               int titleLines = title.getMaxLines();
               TextView meta = home.metaView;
               int metaLines = meta.getMaxLines();
               View extra = home.extraInfoRow;
               boolean extraVisible = extra.getVisibility() == 0;
               // Shrinks the panel one step per frame; when nothing is left to hide, grows the panel instead
               int step;
               // The trimming order here is hint, footer, title lines, meta lines, extra row.
               if (height > available && available > 0) {
                  if (hintVisible) {
                     step = 1;
                  } else if (footerVisible) {
                     step = 2;
                  } else if (titleLines > 1) {
                     step = 3;
                  } else if (metaLines > 1) {
                     step = 4;
                  } else if (extraVisible) {
                     step = 5;
                  } else {
                     step = 0;
                  }
               } else {
                  step = 0;
               }

               if (step == 1) {
                  hint.setVisibility(8);
               } else if (step == 2) {
                  footer.setVisibility(8);
               } else if (step == 3) {
                  TvDisplayUtils.limitLines(title, 1);
               } else if (step == 4) {
                  TvDisplayUtils.limitLines(meta, 1);
               } else if (step == 5) {
                  extra.setVisibility(8);
               } else {
                  // Reached when the panel fits or nothing is left to trim. On TV the height stays
                  // as it is, so this returns true there. Elsewhere it grows to cover the header,
                  // the measured panel and the gap: rowsTopOffset 500, header 120, panel 400 and a
                  // 16 px gap give max(500, 536) = 536.
                  int newHeight;
                  if (layoutConfig.isTv()) {
                     newHeight = home.rowsTopOffset;
                  } else {
                     newHeight = Math.max(home.rowsTopOffset, headerHeight + panel.getHeight() + home.dp(8));
                  }
                  // No change, or a panel that already fits, ends the loop without a relayout.
                  if (newHeight == home.rowsTopOffset || panel.getHeight() <= available) {
                     return true;
                  }
                  home.rowsTopOffset = newHeight;
                  home.updateRowsMargins();
                  home.layoutRows(0);
               }
               return false;
            }
            return true;
         }
      }
   }
}
