/*
 * Static wrappers over platform builder and registration calls, each passing its arguments
 * straight through. They cover notification channels, audio-focus requests, ACL entries, receiver
 * registration and job storage constraints. None keeps state, so they can be called in any order.
 */
package unnamed;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;

import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryType;

public abstract class NotificationUtil {
    /**
     * Parameter order differs from the constructor: importance comes second here but third in the
     * NotificationChannel call.
     */
    public static NotificationChannel createNotificationChannel(String id, int importance, String name) {
        return new NotificationChannel(id, name, importance);
    }

    public static AudioFocusRequest.Builder createAudioFocusRequestBuilder(int i) {
        return new AudioFocusRequest.Builder(i);
    }

    public static AclEntry.Builder setAllowType(AclEntry.Builder builder) {
        return builder.setType(AclEntryType.ALLOW);
    }

    public static void doNothing() {
    }

    public static void registerReceiverCompat(Activity activity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // Uses the registerReceiver overload that takes flags, always passing the fixed value 4.
        activity.registerReceiver(broadcastReceiver, intentFilter, 4);
    }

    public static void requireStorageNotLow(JobInfo.Builder builder) {
        builder.setRequiresStorageNotLow(true);
    }
}
