/*
 * Shows the subscription purchase screen, offering a Play billing subscription alongside manual
 * payment routes: copying deposit details to the clipboard, opening a bank link or web payment
 * page, or sending a receipt by form or WhatsApp. onCreate wires every button and creates a
 * BillingHelper with this activity as its listener. The helper's callbacks fill the price and
 * trial texts and pass purchase lists to applySubscriptionState, which records through
 * FinanceQueries whether the "assinatura_365" purchase is in state 1. refreshPurchaseViews then
 * shows or hides the Pro and Google Play layouts from AppConfig.current(). It runs after each
 * purchase callback, on resume, and on every local LICENCE_UPDATE broadcast received while the
 * activity is resumed.
 */
package com.lannotro.vendas;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannotro.helpcenter.EnviarPagamentoActivity;
import com.lannotro.registro.Login2Activity;
import com.lannotro.vendas.global.R;

import app.sales.billing.BillingHelper;
import app.sales.billing.ProductDetails;
import com.android.billingclient.api.Purchase;
import app.ui2.LoginRedirectListener;
import app.sales.db.AppConfig;
import app.sales.db.RegistryStore;
import app.util.AppUtils;
import app.util.FinanceQueries;
import app.sms.ApiClient;

import java.net.URLDecoder;
import java.util.List;

public class ComprarGlobalActivity extends AppCompatActivity implements
        BillingHelper.BillingListener {

    /**
     * The view fields are null until onCreate binds them; priceText is bound early, the
     * subscription and trial texts later.
     */
    public TextView priceText;
    public TextView subsDetailText;
    public TextView subsDetailBrasilText;
    public TextView trialText;
    /**
     * Bound only at the end of onCreate, which is why refreshPurchaseViews checks both for null.
     */
    public View proLayout;
    public View googlePlayLayout;

    /**
     * Created in onCreate with this activity as both context and listener, so its callbacks land
     * in onProductDetails, onPurchaseHistory and onPurchasesUpdated.
     */
    public BillingHelper billing;
    /** Starts the subscription purchase once billing is ready. */
    public View.OnClickListener googlePlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks do nothing until billing reports ready, and also when the product details are
            // not found. The product id must match the one applySubscriptionState looks for.
            if (billing != null && billing.ready) {
                ProductDetails newProd = billing.findProductDetails("assinatura_365");
                if (newProd != null) {
                    billing.purchase(newProd);
                }
            }
        }
    };

    /**
     * Opens the bundled benefits page by passing the asset URL to WebViewActivity in the "URL"
     * extra.
     */
    public View.OnClickListener benefitsClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Intent showBenefitsIntent = new Intent(view.getContext(), WebViewActivity.class);
            showBenefitsIntent.putExtra("URL", "file:///android_asset/beneficios.html");
            startActivity(showBenefitsIntent);
        }
    };

    /** update fields on listener calls */
    @Override
    public void onProductDetails(List<ProductDetails> skuDetails) {
        // Only the first product's details are used; an empty list leaves every view as it was.
        if (skuDetails.size() > 0) {

            String price_intro = skuDetails.get(0).details.getFreeTrialPeriod();

            String price = skuDetails.get(0).details.getPrice();

            // For a trial period such as "P7D", substring(1, 2) takes the single character at
            // index 1, here "7". A null or too-short value throws, and the catch leaves the trial
            // text and its visibility unchanged.
            try {
                trialText.setText(VMApp.getFormattedString(R.string.experimente_gratis_por_s, price_intro.substring(1, 2)));
                trialText.setVisibility(price_intro.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            } catch (Exception ignored) {
            }

            priceText.setText(price);
            subsDetailText.setText(VMApp.getFormattedString(R.string.detail_app_subscription, price));
            // The Brazil detail view always mirrors the main detail text.
            subsDetailBrasilText.setText(subsDetailText.getText());

        }
    }

    /**
     * Takes the first purchase whose sku equals "assinatura_365". The licence is true only if that
     * purchase exists and its state is 1, which the billing library uses for PURCHASED. An empty
     * list or no matching sku stores false.
     */
    public static void applySubscriptionState(List<Purchase> purchasesList) {

        Purchase currentPurchase = null;
        for (Purchase obj : purchasesList) {
            String.valueOf(obj.getPurchaseState());
            final int nuevostr = AppUtils.highlightColor;
            String purchase_sku = obj.getSku();
            boolean assinatura = purchase_sku.equals("assinatura_365");
            if (assinatura) {
                currentPurchase = obj;
                break;
            }
        }

        boolean answer = currentPurchase != null ? currentPurchase.getPurchaseState() == 1 : false;
        
        FinanceQueries.updateLicenseState(answer);
    }

    /**
     * Returns early while the layouts are unbound or no AppConfig exists. Otherwise the Pro layout
     * shows for pro users and the Google Play layout for free or trial users; if neither flag
     * holds, both are gone.
     */
    public void refreshPurchaseViews() {
        if (proLayout == null || googlePlayLayout == null) { 
            return;
        }
        AppConfig current = AppConfig.current();
        if (current == null) {
            return;
        }
        proLayout.setVisibility(current.isPro() ? View.VISIBLE : View.GONE);
        googlePlayLayout.setVisibility(current.isFreeOrTrial() ? View.VISIBLE : View.GONE);
    }

    /**
     * History and live updates are handled the same way: the licence state is stored first, then
     * the layouts are re-read from AppConfig.
     */
    @Override
    public void onPurchaseHistory(List<Purchase> purchasesList) {
        applySubscriptionState(purchasesList);
        refreshPurchaseViews();
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchasesList) {
        applySubscriptionState(purchasesList);
        refreshPurchaseViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_comprar_global);

        priceText = (TextView) findViewById(R.id.txt_preco);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnEnviarComprovante).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent form = new Intent(ComprarGlobalActivity.this, EnviarPagamentoActivity.class);
                startActivity(form);
            }
        });

        findViewById(R.id.btnEnviarComprovanteWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = VMApp.getResString(R.string.comprovante_pagamento);
                String menu = VMApp.getResString(R.string.anexe_comprovante);
                SuporteWhatsAppActivity.sendWhatsAppMessage(ComprarGlobalActivity.this, message, menu);
            }
        });

        // Copies the deposit e-mail string resource to the clipboard, labelled with the email
        // string.
        findViewById(R.id.btnPix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) VMApp.instance
                        .getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.email), VMApp.getResString(R.string.email_deposito));
                // With no clipboard service the click returns before copying and shows no toast.
                if (clipboard == null) {
                    return;
                }
                clipboard.setPrimaryClip(clip);
                Toast.makeText(VMApp.instance.getApplicationContext(),
                        getString(R.string.e_mail_copiado_para_a_area_de_transferencia),
                        Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.btnNuBank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens whatever link AppConfig.nubankLink() returns, in any app that handles
                // ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.nubankLink())));
            }
        });

        findViewById(R.id.btnItau).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) VMApp.instance
                        .getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies a fixed agency and account string under the label "ag/cc".
                ClipData clip = ClipData.newPlainText("ag/cc", "1234/56789-0");
                if (clipboard == null) {
                    return;
                }
                clipboard.setPrimaryClip(clip);
                Toast.makeText(VMApp.instance.getApplicationContext(),
                        VMApp.getResString(R.string.agencia_e_conta_copiado_para_a_area_de_transferencia),
                        Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.btnBitcoin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) VMApp.instance
                        .getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the token_bitcoin string resource under the label "BTC".
                ClipData clip = ClipData.newPlainText("BTC", ComprarGlobalActivity.this.getString(R.string.token_bitcoin));
                if (clipboard == null) {
                    return;
                }
                clipboard.setPrimaryClip(clip);
                Toast.makeText(VMApp.instance.getApplicationContext(),
                        VMApp.getResString(R.string.endereco_publico_copiado_para_a_area_de_transferencia),
                        Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.btnCartao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComprarGlobalActivity activity = ComprarGlobalActivity.this;
                AppConfig current = AppConfig.current();
                // A stored phone is needed to build the payment URL. It carries the phone as uid,
                // the stored GCM token (empty string if none) and the config reference as instaid.
                if (!TextUtils.isEmpty(current.phone)) {
                    String linkURL = ApiClient.baseUri()
                            .appendEncodedPath("home/vmpix.php")
                            .appendQueryParameter("uid", current.phone)
                            .appendQueryParameter("gcm_regid",
                                    RegistryStore.readString(RegistryStore.RegistryKey.GCM_TOKEN, ""))
                            .appendQueryParameter("instaid", current.reference)
                            .build().toString();
                    try {
                        // The built URL is decoded as UTF-8 before parsing. Any failure is only
                        // printed, and no page opens.
                        String urlStr = URLDecoder.decode(linkURL, "UTF-8");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(urlStr));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!Login2Activity.isLoggedIn()) {
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.login_titulo_entrar))
                            .setMessage(activity.getString(R.string.acessar_conta))
                            .setPositiveButton(activity.getString(R.string.continuar),
                                    new LoginRedirectListener(activity, activity))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                }
            }
        });

        View googlePlayButton = findViewById(R.id.btnGooglePlay);

        // Billing is created before the Play button gets its listener, and the listener checks
        // readiness on each click.
        billing = new BillingHelper(this, this);

        VMApp.isTestMode();
        googlePlayButton.setOnClickListener(googlePlayClickListener);
        findViewById(R.id.btnGooglePlayBr).setVisibility(View.GONE);

        // INVISIBLE, unlike GONE, keeps the Brazil block's space in the layout.
        findViewById(R.id.llbr).setVisibility(View.INVISIBLE);
        
        findViewById(R.id.txt_beneficios).setOnClickListener(benefitsClickListener);

        // These are the views onProductDetails writes to; both texts are forced visible before any
        // product details arrive.
        subsDetailText = (TextView) findViewById(R.id.txt_subs_detail);
        subsDetailBrasilText = (TextView) findViewById(R.id.txt_subs_detail_brasil);
        trialText = (TextView) findViewById(R.id.txt_trial);
        VMApp.isTestMode();
        subsDetailText.setVisibility(View.VISIBLE);
        VMApp.isTestMode();
        trialText.setVisibility(View.VISIBLE);

        // Until these two are bound, refreshPurchaseViews returns without doing anything.
        proLayout = findViewById(R.id.llPro);
        googlePlayLayout = findViewById(R.id.llGooglePlay);
        
    }

    /**
     * Only receives broadcasts between onResume and onPause, so changes made while paused are
     * picked up by the refresh in onResume.
     */
    public final BroadcastReceiver licenseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshPurchaseViews();
        }
    };

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(licenseReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here pairs with the unregister call in onPause. The immediate refresh
        // covers licence changes made while the receiver was off.
        LocalBroadcastManager.getInstance(this).registerReceiver(licenseReceiver , new IntentFilter("com.lannotro.vendas.widget.LICENCE_UPDATE"));
        refreshPurchaseViews();
    }
}
