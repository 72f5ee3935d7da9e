/*
 * Shows a FAQ page in a WebView and offers a WhatsApp support chat. While each page loads, a
 * progress bar is visible. clickSuporte reads the stored phone and email from AppConfig: if either
 * is empty it shows a contact dialog, otherwise it calls sendWhatsAppMessage. That method fills a
 * format string with plan, license, version and backup data, then opens a WhatsApp send URL
 * through an ACTION_VIEW intent.
 */
package com.lannotro.vendas;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.common.CommonUtils;
import com.lannotro.vendas.global.R;

import app.sms.ApiClient;
import app.sales.db.AppConfig;
import app.util.AppUtils;
import app.util.FileConstants;
import app.dialogs.SupportContactDialog;

public class SuporteWhatsAppActivity extends AppCompatActivity {

    public static void sendWhatsAppMessage(Context context, String defaultMessage, String supportMessage) {
        final AppConfig appConfig = AppConfig.current();
        final StringBuilder messageBuilder = new StringBuilder().append(defaultMessage);
        // Positional arguments for supportMessage, in order: separator, plan, license type,
        // version name, last backup, separator, separator; a format string with more specifiers
        // than these seven makes String.format throw.
        Object[] supportMessageArgs
                = {FileConstants.LINE_SEPARATOR, appConfig.plan, appConfig.licenseType, AppUtils.getAppVersionName(),
                appConfig.lastBackup, FileConstants.LINE_SEPARATOR, FileConstants.LINE_SEPARATOR};
        supportMessage = String.format(supportMessage, supportMessageArgs);
        final String message = messageBuilder.append(supportMessage).toString();

        final String urlAnnotation = "https://api.whatsapp.com/send";
        final String phoneNumber = "+550000000000";
        // The Uri builder encodes each query value, so line separators and spaces in the message
        // survive inside the URL.
        final Uri uri = Uri.parse(urlAnnotation).buildUpon().appendQueryParameter("1", "pt_BR")
                .appendQueryParameter("phone", phoneNumber)
                .appendQueryParameter("text", message)
                .build();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // Tries the WhatsApp package first, then the Business one; any exception from these checks
        // or launches is swallowed and falls through to the unpackaged launch below.
        try {
            if (CommonUtils.isWhatsAppInstalled()) {
                intent.setPackage("com.whatsapp");
                context.startActivity(intent);
                return;
            }
            if (CommonUtils.isWhatsAppBusinessInstalled()) {
                intent.setPackage("com.whatsapp.w4b");
                context.startActivity(intent);
                return;
            }
        } catch (Exception ignored) {
        }
        // Reached when neither app is installed or a packaged launch threw, so any app that
        // handles the URL may open it.
        context.startActivity(intent);
    }

    public void clickSuporte(View view) {
        final AppConfig appConfig = AppConfig.current();
        // Both contact fields must be filled before a chat starts; missing either one sends the
        // user to the contact dialog instead.
        if ((TextUtils.isEmpty(appConfig.phone) || TextUtils.isEmpty(appConfig.email))) {
            final SupportContactDialog supportContactDialog = new SupportContactDialog(this);
            supportContactDialog.builder.show();
        } else {
            sendWhatsAppMessage(this, VMApp.getResourceString(R.string.contato_de_suporte), VMApp.getResourceString(R.string.minha_duvida_e));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_suporte_whatsapp);
        final WebView webview = findViewById(R.id.webViewSuporte);
        final ProgressBar progressBar = findViewById(R.id.progress_bar);
        // The bar reappears on every page start, including link navigation, and hides when that
        // page finishes.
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
        Uri.Builder builder = ApiClient.baseUriBuilder();
        // appendEncodedPath adds the path without re-encoding, onto the base URI from ApiClient.
        builder.appendEncodedPath("webapp/faq/app-faq.html");
        webview.loadUrl(builder.build().toString());
    }
}
