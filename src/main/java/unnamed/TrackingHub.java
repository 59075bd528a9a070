/*
 * The shared marker HostValidator hands out (HostValidator.helper, Tracker.hub): a connection
 * opened with it present has every hop checked against the TV's own network.
 */
package unnamed;

public final class TrackingHub {
}
