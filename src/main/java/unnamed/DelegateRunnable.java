/*
 * Defers one DeviceManager fetch, with arg and the ApiSession callback, until it is run. Kinds 0
 * and 3 call fetchTimes, kinds 2 and 4 call fetchTables, and kind 1 or any value outside 0 to 4
 * calls fetchGames.
 */
package unnamed;

public final class DelegateRunnable implements Runnable {

    public final int kind;
    public final DeviceManager owner;
    public final String arg;
    public final ApiSession callback;

    public DelegateRunnable(DeviceManager owner, String arg, ApiSession callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.fetchTimes(arg, callback);
                break;
            case 1:
                owner.fetchGames(arg, callback);
                break;
            case 2:
                owner.fetchTables(arg, callback);
                break;
            case 3:
                owner.fetchTimes(arg, callback);
                break;
            case 4:
                owner.fetchTables(arg, callback);
                break;
            default:
                owner.fetchGames(arg, callback);
                break;
        }
    }
}
