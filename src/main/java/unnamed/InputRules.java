/*
 * Rules for what the user types in the app's own forms; the parental PIN is exactly four digits.
 */
package unnamed;

public final class InputRules {
    public static boolean isValidPin(String pin) {
        if (pin == null || pin.length() != 4) return false;
        for (int i = 0; i < 4; i++) {
            char c = pin.charAt(i);
            if (c < '0' || c > '9') return false;
        }
        return true;
    }
}
