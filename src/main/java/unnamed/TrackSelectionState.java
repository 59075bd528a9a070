/*
 * Records which candidate indices have been tried when switching alternatives for a track
 * described by PlayerFlags. chooseTrack marks the current index used, then picks the lowest
 * untried index below retryCount and moves currentIndex there. When none remain, it may add the
 * track's label to pendingKeys.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;

public final class TrackSelectionState {
   public final HashSet usedIndices;
   public int chosenIndex;
   public boolean enabled;
   public boolean fallbackUsed;
   public int previousIndex;
   public int currentIndex;
   public int count;
   public boolean selected;
   public final HashSet pendingKeys;
   public final HashMap cache;
   public boolean waiting;
   public long lastTime;
   public boolean active = true;

   public TrackSelectionState() {
      this.usedIndices = new HashSet();
      // -1 means no index has been chosen yet.
      this.chosenIndex = -1;
      this.pendingKeys = new HashSet();
      this.cache = new HashMap();
   }

   public final boolean chooseTrack(PlayerFlags track, boolean allowFallback) {
      if (!allowFallback) {
         // One call without fallback sets fallbackUsed for good, so later calls never add labels
         // to pendingKeys.
         this.fallbackUsed = true;
      }

      HashSet used = this.usedIndices;
      used.add(this.currentIndex);
      // retryCount acts as the number of candidate indices; for example, with 3 candidates,
      // current 0 and index 1 already used, the loop picks 2.
      int trackCount = track.retryCount;
      int current = this.currentIndex;
      int candidate = 0;
      // Find the first index that is neither the current one nor already tried
      while (true) {
         if (candidate >= trackCount) {
            candidate = -1;
            break;
         }
         if (candidate != current && !used.contains(candidate)) break;
         ++candidate;
      }

      if (candidate < 0) {
         // A label is recorded only if fallback is allowed, was never turned off, the track
         // reports an error, and it has more than one candidate.
         if (allowFallback && !this.fallbackUsed && track.hasError && track.retryCount > 1) {
            String label = track.label;
            if (label != null && !label.isEmpty()) {
               this.pendingKeys.add(label);
            }
         }
         return false;
      } else {
         used.add(candidate);
         this.chosenIndex = candidate;
         // The index from before the switch is kept in previousIndex.
         this.previousIndex = this.currentIndex;
         this.currentIndex = candidate;
         this.selected = true;
         return true;
      }
   }
}
