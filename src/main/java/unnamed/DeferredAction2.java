/*
 * Runs one deferred SeasonPickerView step chosen by action: 0 scrolls the episode into view, 1
 * scrolls the season into view, and any other value rebuilds the episodes, then updates focus,
 * then loads the visible images.
 */
package unnamed;

public final class DeferredAction2
    implements Runnable {
  public final int action;
  public final SeasonPickerView sheet;

  public DeferredAction2(SeasonPickerView sheet, int action) {
    this.action = action;
    this.sheet = sheet;
  }

  @Override
  public final void run() {
    switch (action) {
      default: {
        SeasonPickerView sheet = this.sheet;
        // The list is rebuilt first so that the focus update and the image loading act on the new
        // episode views.
        sheet.rebuildEpisodes();
        sheet.updateEpisodeFocus();
        sheet.loadVisibleImages();
        return;
      }
      case 1: {
        this.sheet.scrollSeasonIntoView(false, true);
        return;
      }
      case 0: 
    }
    // Case 0 falls through to here and uses the same (false, true) arguments as the season scroll.
    this.sheet.scrollEpisodeIntoView(false, true);
  }
}
