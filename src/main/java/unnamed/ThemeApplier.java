/*
 * Its accept only casts the argument to PairHolder; an argument of another type throws
 * ClassCastException.
 */
package unnamed;

public final class ThemeApplier implements ResultCallback {
    @Override
    public final void accept(Object pair) {
        PairHolder p = (PairHolder) pair;
        String[] keyboardKeys = DiscoverView.keyboardKeys;
    }
}
