/*
 * Field checks of the activation form: blank text, and whether the typed server login differs from
 * the one already saved (addresses compared through PlaylistUtils.normalizeUrl).
 */
package unnamed;

public final class LoginValidator {

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * True when the typed address, user or password is not the saved one. Without a saved login
     * (saved false) any typed field counts as a change.
     */
    public static boolean credentialsChanged(String savedServer, String savedUser, String savedPassword,
                                             boolean saved, String server, String user, String password) {
        if (!saved) {
            return !isBlank(server) || !isBlank(user) || !isBlank(password);
        }
        return !PlaylistUtils.normalizeUrl(savedServer == null ? "" : savedServer)
                .equals(PlaylistUtils.normalizeUrl(server == null ? "" : server))
                || !(savedUser == null ? "" : savedUser).equals(user == null ? "" : user.trim())
                || !(savedPassword == null ? "" : savedPassword).equals(password == null ? "" : password);
    }
}
