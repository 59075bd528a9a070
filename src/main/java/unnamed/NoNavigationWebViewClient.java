/*
 * Refuses every navigation the WebView attempts, so the page that was loaded stays shown.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class NoNavigationWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return true;
    }
}
