/*
 * Guava Function whose kind picks one conversion: kinds 0, 2 and 4 turn a media3 TrackGroup,
 * TrackSelectionOverride or Tracks.Group into a Bundle, kinds 1, 3 and 5 rebuild each from a
 * Bundle, and any other kind passes a Map to TreeBasedTable.a.
 */
package unnamed;

import android.os.Bundle;

import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;

import com.google.common.base.Function;
import com.google.common.collect.TreeBasedTable;

import java.util.Map;

public final class BundleFunction implements Function {
    public final int kind;

    public BundleFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        // The argument must be of the type its kind expects, or the cast throws
        // ClassCastException.
        switch (kind) {
            case 0:
                return ((TrackGroup) obj).toBundle();
            case 1:
                return TrackGroup.fromBundle((Bundle) obj);
            case 2:
                return ((TrackSelectionOverride) obj).toBundle();
            case 3:
                return TrackSelectionOverride.fromBundle((Bundle) obj);
            case 4:
                return ((Tracks.Group) obj).toBundle();
            case 5:
                return Tracks.Group.fromBundle((Bundle) obj);
            default:
                return TreeBasedTable.a((Map<?, ?>) obj);
        }
    }
}
