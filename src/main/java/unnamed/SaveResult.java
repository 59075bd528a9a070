/*
 * Outcome of saving or renaming a list in PlaylistStore: whether it worked, the message for the
 * user, the form field to highlight (dns, usuario, senha, nome or ""), the list saved, and whether
 * the address only became a backup of an existing list.
 */
package unnamed;

public final class SaveResult {
    public final boolean ok;
    public final String message;
    public final String field;
    public final ChannelEntry2 list;
    public boolean addedAsBackup;

    public SaveResult(boolean ok, String message, String field, ChannelEntry2 list) {
        this.ok = ok;
        this.message = message;
        this.field = field;
        this.list = list;
    }
}
