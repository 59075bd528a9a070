/*
 * Derives cursor position checks and relative moves from getCount, getPosition and moveToPosition
 * alone.
 */
package unnamed;

import androidx.media3.exoplayer.offline.DownloadCursor;

/**
 * This class provides static helper methods for the {@link DownloadCursor} interface.
 */
public abstract class CursorHelper {
  public static boolean isAtEnd(DownloadCursor cursor) {
    // Position equal to count means the cursor is past the last row. An empty cursor counts as
    // both at the end and before the start.
    return cursor.getCount() == 0 || cursor.getPosition() == cursor.getCount();
  }

  public static boolean isBeforeStart(DownloadCursor cursor) {
    return cursor.getCount() == 0 || cursor.getPosition() == -1;
  }

  public static boolean isAtFirst(DownloadCursor cursor) {
    // The count check keeps position 0 on an empty cursor from counting as first.
    return cursor.getPosition() == 0 && cursor.getCount() != 0;
  }

  public static boolean isAtLast(DownloadCursor cursor) {
    int count = cursor.getCount();
    return cursor.getPosition() == count - 1 && count != 0;
  }

  public static boolean moveToFirst(DownloadCursor cursor) {
    return cursor.moveToPosition(0);
  }

  public static boolean moveToLast(DownloadCursor cursor) {
    // On an empty cursor this asks for position -1.
    return cursor.moveToPosition(cursor.getCount() - 1);
  }

  public static boolean moveToNext(DownloadCursor cursor) {
    // The return value is simply whatever moveToPosition reports for position ± 1, with no bounds
    // check here.
    return cursor.moveToPosition(cursor.getPosition() + 1);
  }

  public static boolean moveToPrevious(DownloadCursor cursor) {
    return cursor.moveToPosition(cursor.getPosition() - 1);
  }
}
