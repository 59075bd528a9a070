/*
 * Wraps a player state snapshot and an event number as a media3 ListenerSet.Event, so the event
 * can be queued and later replayed to each Player.Listener. eventId picks which static
 * SimpleBasePlayer helper receives the state and the listener. The object holds nothing else, and
 * invoke does no work beyond that single call.
 */
package unnamed;

import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;

public final class PlayerStateEvent implements ListenerSet.Event<Player.Listener> {
  public final SimpleBasePlayer.State state;
  /**
   * Numbers 0 through 25 each select their own helper. Any other value, including 26 and negative
   * numbers, goes to the default case.
   */
  public final int eventId;

  public PlayerStateEvent(SimpleBasePlayer.State state, int eventId) {
    this.eventId = eventId;
    this.state = state;
  }

  @Override
  public void invoke(Player.Listener listener) {
    // ListenerSet calls invoke once for each registered listener with this same object, so every
    // listener is handed the identical state snapshot.
    switch (eventId) {
      case 0:
        SimpleBasePlayer.J(state, listener);
        return;
      case 1:
        SimpleBasePlayer.E(state, listener);
        return;
      case 2:
        SimpleBasePlayer.j(state, listener);
        return;
      case 3:
        SimpleBasePlayer.b(state, listener);
        return;
      case 4:
        SimpleBasePlayer.U(state, listener);
        return;
      case 5:
        SimpleBasePlayer.e0(state, listener);
        return;
      case 6:
        SimpleBasePlayer.O(state, listener);
        return;
      case 7:
        SimpleBasePlayer.v(state, listener);
        return;
      case 8:
        SimpleBasePlayer.W(state, listener);
        return;
      case 9:
        SimpleBasePlayer.i(state, listener);
        return;
      case 10:
        SimpleBasePlayer.X(state, listener);
        return;
      case 11:
        SimpleBasePlayer.R(state, listener);
        return;
      case 12:
        SimpleBasePlayer.f0(state, listener);
        return;
      case 13:
        SimpleBasePlayer.d(state, listener);
        return;
      case 14:
        SimpleBasePlayer.x(state, listener);
        return;
      case 15:
        SimpleBasePlayer.k0(state, listener);
        return;
      case 16:
        SimpleBasePlayer.C(state, listener);
        return;
      case 17:
        SimpleBasePlayer.g0(state, listener);
        return;
      case 18:
        SimpleBasePlayer.T(state, listener);
        return;
      case 19:
        SimpleBasePlayer.B(state, listener);
        return;
      case 20:
        SimpleBasePlayer.d0(state, listener);
        return;
      case 21:
        SimpleBasePlayer.h0(state, listener);
        return;
      case 22:
        SimpleBasePlayer.P(state, listener);
        return;
      case 23:
        SimpleBasePlayer.h(state, listener);
        return;
      case 24:
        SimpleBasePlayer.k(state, listener);
        return;
      case 25:
        SimpleBasePlayer.q(state, listener);
        return;
      default:
        SimpleBasePlayer.N(state, listener);
        return;
    }
  }
}
