/*
 * Holds one ContentSummary and one ExtraFields together in a fixed pair whose two references are
 * final.
 */
package unnamed;

public final class PairHolder {
   public final ContentSummary first;
   public final ExtraFields second;

   public PairHolder(ContentSummary first, ExtraFields second) {
      this.first = first;
      this.second = second;
   }
}
