/*
 * One of two paired callbacks that share a flags array. Each marks its own slot as done, then
 * hands the ContentSummary to HomeView.onDetailsLoaded along with whether its partner has already
 * finished.
 */
package unnamed;

public final class BooleanFlagCallback implements ResultCallback {

  public final int kind;
  public final HomeView host;
  public final boolean[] flags;
  public final FilterState target;

  public BooleanFlagCallback(HomeView host, boolean[] flags, FilterState target, int kind) {
    this.kind = kind;
    this.host = host;
    this.flags = flags;
    this.target = target;
  }

  @Override
  public final void accept(Object value) {
    // Kind 0 owns flags[0] and passes false; other kinds own flags[1] and pass true. The last
    // argument reads the partner's slot at the moment of the call.
    switch (kind) {
      case 0:
        flags[0] = true;
        host.onDetailsLoaded(target, (ContentSummary) value, false, flags[1]);
        break;
      default:
        flags[1] = true;
        host.onDetailsLoaded(target, (ContentSummary) value, true, flags[0]);
        break;
    }
  }
}
