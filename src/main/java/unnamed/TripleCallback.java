/*
 * Callback receiving a media type, app config and view state together.
 */
package unnamed;

public interface TripleCallback {
    void onResult(MediaType2 type, AppConfig config, ViewState state);
}
