/*
 * Generic in-app browser that loads the address from the "URL" extra into a WebView, as
 * PromoActivity does for the benefits page. The progress bar shows while a page loads and hides
 * when it finishes.
 */
package com.lannotro.vendas;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

public class WebViewActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        final Bundle extras = getIntent().getExtras();
        final String keyUrl = "URL";
        // A missing extras bundle or key gives an empty string, which is still passed to loadUrl.
        final String url =
                extras != null && extras.containsKey(keyUrl) ? extras.getString(keyUrl, "") : "";
        final WebView webview = findViewById(R.id.webView);
        final ProgressBar progressBar = findViewById(R.id.progress_bar);
        webview.setWebViewClient(new WebViewClient() {
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        webview.loadUrl(url);
    }
}
