/*
 * Handler callback that forwards each Message to a static method on one of four media3 types
 * chosen by kind: 0 ConcatenatingMediaSource, 1 ConcatenatingMediaSource2, 2 DownloadManager, any
 * other value ListenerSet. target must be an instance of the type kind selects or the cast throws
 * ClassCastException. The forwarded call's boolean is returned as is.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.source.ConcatenatingMediaSource;
import androidx.media3.exoplayer.source.ConcatenatingMediaSource2;

public final class MessageRouter implements Handler.Callback {
    public final int kind;
    public final Object target;

    public MessageRouter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (kind) {
            case 0:
                return ConcatenatingMediaSource.b((ConcatenatingMediaSource)target, message);
            case 1:
                return ConcatenatingMediaSource2.b((ConcatenatingMediaSource2) target, message);
            case 2:
                return DownloadManager.b((DownloadManager) target, message);
            default:
                return ListenerSet.b((ListenerSet) target, message);
        }
    }
}
