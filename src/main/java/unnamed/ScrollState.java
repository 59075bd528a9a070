/*
 * Loading-strip state of MainMenuView: sticky keeps the "Carregando" title while a refresh
 * follows a load, and idleSince is when loading was last seen to end (-1 while active).
 */
package unnamed;

public final class ScrollState {
    public boolean sticky;
    public long idleSince;
}
