/*
 * Mutable holder for one boolean, letting a single flag be shared by reference between objects.
 */
package unnamed;

public final class FlagHolder {
   public boolean enabled;
}
