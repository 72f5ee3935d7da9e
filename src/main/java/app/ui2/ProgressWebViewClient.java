/*
 * Shows the given progress bar when a page starts loading and hides it when loading finishes. The
 * super calls run first in both callbacks.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * A {@link WebViewClient} which displays a progress bar while pages are loaded.
 */
public final class ProgressWebViewClient extends WebViewClient
{
    public final ProgressBar progressBar;

    public ProgressWebViewClient(ProgressBar progressBar)
    {
        this.progressBar = progressBar;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);

        // GONE rather than INVISIBLE, so the bar frees its space once the page is done.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);

        progressBar.setVisibility(View.VISIBLE);
    }
}
