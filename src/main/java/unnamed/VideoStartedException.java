/*
 * IOException subtype whose only content is a fixed message.
 */
package unnamed;

import java.io.IOException;

public final class VideoStartedException extends IOException { public VideoStartedException() { super("um vídeo começou"); } }
