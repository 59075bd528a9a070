/*
 * Answers isAvailable for one FilterState against the HomeView's channel fields, with the test
 * chosen by id. Comparisons use ==, so only the same instance matches, not an equal one. Ids 0 and
 * 1 run the same three-field test. Every id except the default also requires suppressDraw to be
 * false.
 */
package unnamed;

/**
 * Condição composta avaliada por Availability, pré-ligada ao View externo.
 */
public final class StateCondition implements Availability {
    public final int id;
    public final HomeView outer;
    public final FilterState cachedValue;

    public StateCondition(HomeView outer, FilterState cachedValue, int id) {
        this.id = id;
        this.outer = outer;
        this.cachedValue = cachedValue;
    }

    @Override
    public final boolean isAvailable() {
        switch (id) {
            case 0: {
                HomeView view = outer;
                return (view.focusedMovie == cachedValue || view.focusedMovie == cachedValue
                        || view.focusedMovie == cachedValue) && !view.suppressDraw;
            }
            case 1: {
                HomeView view = outer;
                return (view.focusedMovie == cachedValue || view.focusedMovie == cachedValue
                        || view.focusedMovie == cachedValue) && !view.suppressDraw;
            }
            case 2: {
                HomeView view = outer;
                // Id 2 matches only the focused channel.
                return view.focusedMovie == cachedValue && !view.suppressDraw;
            }
            case 3: {
                HomeView view = outer;
                // Id 3 matches the last or the focused channel, not the current or pending one.
                return (view.pendingCover == cachedValue || view.focusedMovie == cachedValue)
                        && !view.suppressDraw;
            }
            default: {
                HomeView view = outer;
                // The default ignores suppressDraw and stays true while drawing is suppressed.
                return view.focusedMovie == cachedValue;
            }
        }
    }
}
