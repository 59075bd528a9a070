/*
 * Returns one of the player's position or buffer values, chosen by positionType; the value is read
 * live from the player on every get.
 */
package unnamed;

import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;

public final class PlayerPositionSupplier implements SimpleBasePlayer.PositionSupplier
{
	public final int positionType;
	public final Player player;

	public PlayerPositionSupplier(Player player, int n) {
		this.positionType = n;
		this.player = player;
	}

	@Override
	public final long get() {
		// Types 0 to 3 return the current position, buffered position, content position and
		// content buffered position; any other value returns the total buffered duration. Case 0
		// falls out of the switch to the final return.
		switch (this.positionType) {
			default: {
				return this.player.getTotalBufferedDuration();
			}
			case 3: {
				return this.player.getContentBufferedPosition();
			}
			case 2: {
				return this.player.getContentPosition();
			}
			case 1: {
				return this.player.getBufferedPosition();
			}
			case 0: 
		}
		return this.player.getCurrentPosition();
	}
}
