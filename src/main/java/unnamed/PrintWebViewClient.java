package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.welvelia.calctape.activities.main.CalcTapeActivity;

/**
 * Client of the WebView that renders the tape for printing: the page is shown as loaded, links in
 * it are not followed.
 */
public final class PrintWebViewClient extends WebViewClient {
    public final CalcTapeActivity activity;

    public PrintWebViewClient(CalcTapeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return true;
    }
}
