/*
 * Status of a game at a time, for the standings screens: 2 finished or called off, 1 live, 0 not
 * started yet.
 */
package unnamed;

public abstract class GameRepository {
    public static int statusAt(Game game, long now) {
        switch (game.status) {
            case "LIVE":
            case "HT":
                return 1;
            case "FT":
            case "CANC":
            case "ABD":
                return 2;
            default:
                // A game whose end time passed counts as over even before its status is updated.
                return game.endTime > 0 && now >= game.endTime ? 2 : 0;
        }
    }
}
