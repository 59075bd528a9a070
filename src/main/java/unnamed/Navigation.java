/*
 * One status request of DeviceManager to /v1/app/estado: the activation code to log in with, the
 * device situation sent to the server, the device signals and the day's diagnostic summary that
 * DeferredTask2 fills in just before sending.
 */
package unnamed;

public final class Navigation {
    /** Activation code; "" lets ApiSession use the last one it saw. */
    public String code = "";
    public String state = "";
    public String playing = "";
    public String dnsHost = "";
    /** Device signals, sent as "sinais". */
    public String deviceReport = "";
    /** JSON list of the panel hosts, sent raw as "dns" when it is one. */
    public String dns = "";
    /** aovivo, filme or serie while something plays. */
    public String type = "";
    /** The day's diagnostic summary (one JSON object), sent as "diag". */
    public String summary = "";
    public boolean opened;
    /** Day (yyyy-mm-dd) whose summary is sent. */
    public String day = "";
}
