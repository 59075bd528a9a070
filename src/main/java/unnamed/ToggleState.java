/*
 * A flag that an options menu entry carries: whether its follow-up is enabled.
 */
package unnamed;

public final class ToggleState {
    public boolean enabled;
}
