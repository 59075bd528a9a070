/*
 * The switch a FilteringDataSource reads before it checks and tracks a media request: true while
 * the current source (for live TV, an HD or better one) must go through the checks.
 */
package unnamed;

public interface TransferListener2 {
    boolean isSourceHd();
}
