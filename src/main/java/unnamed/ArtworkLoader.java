/*
 * Picks the artwork source for media metadata and returns the bitmap loader's future for it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.util.BitmapLoader;

import com.google.common.util.concurrent.ListenableFuture;

public abstract class ArtworkLoader {

  /**
   * Loads artwork for {@link MediaMetadata} using a given {@link BitmapLoader}.
   *
   * <p>If {@link MediaMetadata#artworkData} is not null, it is decoded using the
   * {@code bitmapLoader}.
   *
   * <p>If {@link MediaMetadata#artworkUri} is not null, the artwork is loaded using
   * {@link BitmapLoader#loadBitmap}.
   *
   * <p>If neither {@link MediaMetadata#artworkData} nor {@link MediaMetadata#artworkUri} are set,
   * null is returned.
   */
  public static ListenableFuture<Bitmap> loadArtwork(
      BitmapLoader bitmapLoader, MediaMetadata mediaMetadata) {
    byte[] artworkData = mediaMetadata.artworkData;
    // Embedded bytes take priority, so when both bytes and a URI are set the URI is never used.
    if (artworkData != null) {
      return bitmapLoader.decodeBitmap(artworkData);
    }
    Uri artworkUri = mediaMetadata.artworkUri;
    if (artworkUri != null) {
      return bitmapLoader.loadBitmap(artworkUri);
    }
    // Callers get null instead of a future here and must check for it before attaching callbacks.
    return null;
  }
}
