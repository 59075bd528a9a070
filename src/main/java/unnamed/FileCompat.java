/*
 * Static helpers for receiver registration and temporary files. The receiver is registered with
 * RECEIVER_NOT_EXPORTED, so other apps cannot send it broadcasts. The permission sets give only
 * the owner access.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;

public abstract class FileCompat {
  public static Intent registerReceiverCompat(Context c, BroadcastReceiver r, IntentFilter f) {
    return c.registerReceiver(r, f, Context.RECEIVER_NOT_EXPORTED); }
  public static Path createTempFileIn(Path dir, String prefix, FileAttribute[] attrs) throws IOException {
    // Passing a null suffix makes Files.createTempFile use .tmp, and the name starts with the
    // given prefix.
    return Files.createTempFile(dir, prefix, null, attrs); }
  public static Path createTempDirIn(Path dir, FileAttribute[] attrs) throws IOException {
    // With a null prefix the directory name is fully generated.
    return Files.createTempDirectory(dir, null, attrs); }
  public static Set ownerAllPermissions() {
    return PosixFilePermissions.fromString("rwx------"); }
  public static Set ownerReadWritePermissions() {
    return PosixFilePermissions.fromString("rw-------"); }
}
