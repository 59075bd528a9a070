/*
 * Immutable result record that carries a kind code, a success flag, an optional raw body and
 * display text; title and message are never null.
 */
package unnamed;

import androidx.annotation.Nullable;

public final class MessageResult {
    public final int kind;
    public final boolean ok;
    @Nullable public final byte[] body;
    public final String title;
    public final String message;
    public final int code;

    public MessageResult(int kind, boolean ok, @Nullable byte[] body, @Nullable String title, @Nullable String message, int code) {
        this.kind = kind;
        this.ok = ok;
        this.body = body;
        this.title = title == null ? "" : title;
        this.message = message == null ? "" : message;
        this.code = code;
    }

    /**
     * Failure shortcut: kind 2, not ok, no body and an empty title.
     */
    public static MessageResult error(int code, @Nullable String message) {
        return new MessageResult(2, false, null, "", message, code);
    }
}
