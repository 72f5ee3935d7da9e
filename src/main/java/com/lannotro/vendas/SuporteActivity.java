/*
 * Support screen that loads the FAQ page from the API base address into a WebView. The progress
 * bar shows while each page loads and hides when it finishes. clickSuporte starts a
 * SupportLinkTask for this activity.
 */
package com.lannotro.vendas;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

import app.sms.ApiClient;
import app.ui2.DefaultValues;
import app.ui2.SupportLinkTask;

public class SuporteActivity extends AppCompatActivity {

    /**
     * Takes a View so it can serve as a click handler. The activity is passed as both task
     * arguments.
     */
    public void clickSuporte(View view) {
        final VMApp app = VMApp.instance;
        final int flavor = DefaultValues.NONE;
        new SupportLinkTask(this, this).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_suporte);

        final WebView webview = findViewById(R.id.webViewSuporte);
        final ProgressBar progressBar = findViewById(R.id.progress_bar);
        webview.setWebViewClient(new WebViewClient() {
            // Overrides WebViewClient.onPageFinished even without the annotation, since the
            // signature matches.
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
        Uri.Builder builder = ApiClient.baseUriBuilder();
        builder.appendEncodedPath("webapp/faq/app-faq.html");
        webview.loadUrl(builder.build().toString());
    }
}
