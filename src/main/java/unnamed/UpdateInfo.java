/*
 * One published version as read from the signed update manifest by UpdateVerifier: its number and
 * name, where its APK is and how to check it, the release notes, whether it is mandatory or
 * urgent, its channel, the new manifest address it may announce and the manifest's serial.
 */
package unnamed;

public final class UpdateInfo {
    public final int versionCode;
    public final String versionName;
    public final String apkUrl;
    /** Lower-case hex SHA-256 of the APK. */
    public final String sha256;
    public final long size;
    public final String notes;
    public final boolean mandatory;
    public final String channel;
    /** New manifest address, or "" when the manifest keeps the current one. */
    public final String address;
    /** Set when the version carries an important security fix. */
    public boolean urgent;
    /** Serial of the manifest; it may never go back (UpdateTask keeps the highest seen). */
    public long serial;

    public UpdateInfo(int versionCode, String versionName, String apkUrl, String sha256, long size,
                      String notes, boolean mandatory, String channel, String address) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.sha256 = sha256;
        this.size = size;
        this.notes = notes;
        this.mandatory = mandatory;
        this.channel = channel;
        this.address = address;
    }
}
