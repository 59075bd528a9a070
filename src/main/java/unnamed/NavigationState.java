/*
 * State of the activation window (ActivationView): the access verdict it was built for, whether
 * lists exist (subscribed) or are still awaited (pending), the tab shown (server login, partner
 * code, this TV's code) and the focus inside it (-1 is the tab row). isPreview shows only the
 * validity, isEnded only the update button.
 */
package unnamed;

public final class NavigationState {
    public static final String[] labels = {"Meu servidor", "C\u00f3digo de parceria", "C\u00f3digo da TV"};
    /** Focusable items of each tab: three fields and the button, or the one button. */
    public static final int[] limits = {4, 4, 1};

    public final AccessState access;
    public final boolean subscribed;
    public boolean pending;
    public final boolean isPreview;
    public final boolean isEnded;
    /** A session (saved lists) exists, so an unchanged server login is reused. */
    public final boolean hasSession;
    public int selectedIndex;
    public int focusIndex;
    /** The lists were already seen while this window was open. */
    public boolean listSeen;
    /** Lists arriving while the window is open may be offered through the promo panel. */
    public boolean promoPending;

    public NavigationState(AccessState access, boolean subscribed, boolean pending) {
        this.access = access;
        this.subscribed = subscribed;
        this.pending = pending;
        this.isEnded = access.status == 8;
        this.isPreview = !isEnded && subscribed && access.isActiveStatus();
        this.hasSession = subscribed;
        this.listSeen = subscribed;
        // A device without access opens on its code; the others on the server login.
        this.selectedIndex = isPreview || isEnded || access.isInactive() ? 2 : 0;
        this.focusIndex = isPreview || isEnded ? 0 : -1;
    }

    /** The code tab is always there; the login tabs only while the window asks for a login. */
    public final boolean canSelect(int index) {
        return index == 2 || (index >= 0 && index < 2 && !isPreview && !isEnded);
    }

    public final void setFocusedIndex(int index) {
        focusIndex = index;
    }

    /** Moves the focus: 1 up, 2 down, 3 left, 4 right, 5 next field. True when something moved. */
    public final boolean moveFocus(int move) {
        int limit = limits[selectedIndex];
        if (focusIndex < 0) {
            if (move == 3 || move == 4) {
                for (int i = selectedIndex + (move == 3 ? -1 : 1); i >= 0 && i < 3; i += move == 3 ? -1 : 1) {
                    if (canSelect(i)) {
                        selectedIndex = i;
                        return true;
                    }
                }
                return false;
            }
            if (move == 2 || move == 5) {
                focusIndex = 0;
                return true;
            }
            return false;
        }
        if (move == 1) {
            // The tab row is out of reach when only one tab can be shown.
            if (focusIndex == 0 && (isPreview || isEnded)) return false;
            focusIndex--;
            return true;
        }
        if ((move == 2 || move == 5) && focusIndex < limit - 1) {
            focusIndex++;
            return true;
        }
        return false;
    }

    /**
     * Whether the window is needed: the app must be updated, or there is no list to open (the
     * lists in memory once the catalogue is loaded, else the saved ones).
     */
    public static boolean isActionable(AccessState access, boolean hasCatalog, boolean hasLists, boolean hasSavedList) {
        if (access.status == 8) return true;
        return hasCatalog ? !hasLists : !hasSavedList;
    }

    /**
     * Text for a change of access seen with the window open, or null when nothing changed. With
     * opening set, the text says the contents are opening.
     */
    public static String buildStatusMessage(AccessState before, AccessState now, boolean opening) {
        if (before != null && before.status == now.status && before.since == now.since) return null;
        String text;
        switch (now.status) {
            case 1:
                text = now.since > 0 ? "Aparelho ativo at\u00e9 " + AccessState.formatDate(now.since, java.util.TimeZone.getDefault()) + "."
                        : "Aparelho ativo.";
                break;
            case 2:
                text = "Teste gr\u00e1tis liberado.";
                break;
            case 3:
                text = "Sem resposta do servidor: o app segue liberado por enquanto.";
                break;
            case 9:
                text = "Demonstra\u00e7\u00e3o liberada.";
                break;
            default:
                return null;
        }
        return opening ? text + " Abrindo seus conte\u00fados\u2026" : text;
    }
}
