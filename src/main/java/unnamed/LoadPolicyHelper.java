/*
 * Static holder for one method that takes a LoadErrorHandlingPolicy and a delay in milliseconds.
 */
package unnamed;

import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

public abstract class LoadPolicyHelper {

   public static void applyRetryDelay(LoadErrorHandlingPolicy policy, long delayMs) {
   }
}
