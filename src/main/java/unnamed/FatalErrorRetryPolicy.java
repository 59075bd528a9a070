/*
 * Builds on ExoPlayer's default load error policy and turns any error caused by ResponseException
 * into a no-retry decision.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

/**
 * Não repete a carga quando alguma causa do erro (até 32 níveis) é uma
 * {@link ResponseException}; os demais erros seguem a política padrão do ExoPlayer.
 */
public final class FatalErrorRetryPolicy extends DefaultLoadErrorHandlingPolicy {

    @Override
    public final long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrors) {
        if (loadErrors != null) {
            Throwable cause = loadErrors.exception;
            // The walk stops after 32 causes, so a cause chain that loops back on itself cannot
            // spin forever.
            for (int depth = 0; cause != null && depth < 32; depth++, cause = cause.getCause()) {
                if (cause instanceof ResponseException) {
                    // Returning C.TIME_UNSET from getRetryDelayMsFor tells ExoPlayer not to retry
                    // this load.
                    return C.TIME_UNSET;
                }
            }
        }
        return super.getRetryDelayMsFor(loadErrors);
    }
}
