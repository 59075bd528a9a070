/*
 * Groups media3 PlaybackException codes into the outcomes PlayerEventListener3 acts on, and
 * shortens error descriptions for the log. 4: the decoder or audio output could not start (busy),
 * retried on the same source; 1: a format this player cannot decode, retried once right after
 * the player was rebuilt, else handed to the old player; 3: the server refused the address, where
 * another address of the list may answer; 0: everything else.
 */
package unnamed;

import androidx.media3.common.PlaybackException;

public final class PlayerErrors {
    public static int category(int errorCode) {
        switch (errorCode) {
            case PlaybackException.ERROR_CODE_DECODER_INIT_FAILED:
            case PlaybackException.ERROR_CODE_DECODING_RESOURCES_RECLAIMED:
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED:
                return 4;
            case PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED:
            case PlaybackException.ERROR_CODE_DECODING_FAILED:
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES:
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED:
                return 1;
            case PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE:
            case PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS:
            case PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND:
            case PlaybackException.ERROR_CODE_IO_NO_PERMISSION:
            case PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED:
                return 3;
            default:
                return 0;
        }
    }

    /** At most 120 characters of the description, trimmed; null gives "". */
    public static String shorten(String description) {
        String text = description == null ? "" : description.trim();
        return text.length() <= 120 ? text : text.substring(0, 119) + "\u2026";
    }
}
