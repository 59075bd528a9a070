/*
 * An IOException with a fixed message, so any IOException handler also catches it.
 */
package unnamed;

import java.io.IOException;

public final class RequestRefusedException extends IOException {
   public RequestRefusedException() {
      super("tmdb: pedido recusado");
   }
}
