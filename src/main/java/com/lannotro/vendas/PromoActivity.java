/*
 * Shows the subscription offer screen. It wires buttons for several payment routes: copying
 * account data to the clipboard, opening links, and sending a receipt in the app or by WhatsApp.
 * It also starts an in-app purchase through BillingHelper. The activity is the helper's listener,
 * so purchase and product callbacks come back here. Purchases pass through applyAnnualPurchase
 * into FinanceQueries, and product details fill the price and trial texts. refreshPlanViews
 * switches between the two plan panels using AppConfig. It runs on every resume, after each
 * purchase callback, and whenever the license-update broadcast arrives, which is only received
 * between onResume and onPause.
 */
package com.lannotro.vendas;

import android.app.Activity;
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
import com.lannotro.vendas.global.R;

import app.sms.ApiClient;
import app.sales.billing.BillingHelper;
import app.sales.billing.ProductDetails;
import app.ui2.DefaultValues;
import app.sales.db.AppConfig;
import app.sales.db.RegistryStore;
import app.util.AppUtils;
import app.util.FinanceQueries;
import app.dialogs.CountdownView;
import com.android.billingclient.api.Purchase;

import java.net.URLDecoder;
import java.util.List;

public class PromoActivity extends AppCompatActivity implements BillingHelper.BillingListener {

	public TextView priceText;
	public TextView subsDetailText;
	public TextView trialText;
	public BillingHelper billing;
	public View proPlanView;
	public View googlePlayPlanView;

	/**
	 * Takes the first purchase whose SKU equals "assinatura_365" and passes true to
	 * FinanceQueries.updateLicenseState only when that purchase has state 1. An empty list or no
	 * match passes false, so every callback overwrites the license state. The list must not be
	 * null, since the for-each would throw.
	 */
	public static void applyAnnualPurchase(List<Purchase> purchases) {
		Purchase annual = null;
		for (Purchase purchase : purchases) {
			final String sku = purchase.getSku();
			if (sku.equals("assinatura_365")) {
				annual = purchase;
				break;
			}
		}
		boolean newAnnualPurchase = annual != null && annual.getPurchaseState() == 1;
		FinanceQueries.updateLicenseState(newAnnualPurchase);
	}

	/**
	 * Does nothing until the helper exists and reports ready, and also when details for
	 * "assinatura_365" have not been loaded. Early taps are dropped silently, not queued.
	 */
	public View.OnClickListener googlePlayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final BillingHelper billingHelper = billing;
			if (billingHelper == null || !billingHelper.ready) {
				return;
			}
			final ProductDetails productDetails = billingHelper.findProductDetails("assinatura_365");
			if (productDetails != null) {
				billingHelper.purchase(productDetails);
			}
		}
	};

	/**
	 * Opens the bundled benefits page in WebViewActivity. The "URL" extra key must match the key
	 * WebViewActivity reads, or it loads an empty address.
	 */
	public View.OnClickListener benefitsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final VMApp app = VMApp.instance;
			final int flavor = DefaultValues.NONE;
			final Context context = view.getContext();
			final String urlKey = "URL";
			final String url = "file:///android_asset/beneficios.html";
			final Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra(urlKey, url);
			startActivity(intent);
		}
	};

	/**
	 * Free or trial users see the Google Play plan panel and the pro panel is hidden; any other
	 * state shows the reverse. Returns early while either panel is unset, because a broadcast or
	 * billing callback can arrive before onCreate assigns them, and also when AppConfig has no
	 * current config.
	 */
	public void refreshPlanViews() {
		if (proPlanView == null || googlePlayPlanView == null) {
			return;
		}
		final AppConfig appConfig = AppConfig.current();
		if (appConfig == null) {
			return;
		}
		final boolean isFreeOrTrial = appConfig.isFreeOrTrial();
		if (!isFreeOrTrial) {
			final int flavor = DefaultValues.NONE;
		}
		proPlanView.setVisibility(isFreeOrTrial ? View.GONE : View.VISIBLE);
		googlePlayPlanView.setVisibility(isFreeOrTrial ? View.VISIBLE : View.GONE);
	}

	/**
	 * Kept as a final field so the same instance registered in onResume is the one unregistered in
	 * onPause.
	 */
	public final BroadcastReceiver licenseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshPlanViews();
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promo);

		priceText = findViewById(R.id.txt_preco);
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btnEnviarComprovante).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PromoActivity.this, EnviarPagamentoActivity .class);
				startActivity(intent);
			}
		});

		findViewById(R.id.btnEnviarComprovanteWhatsapp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Subject and body come from string resources. sendWhatsAppMessage uses the body
				// as a format string and fills in plan, license, version and backup details.
				SuporteWhatsAppActivity.sendWhatsAppMessage(PromoActivity.this, VMApp.getResourceString(R.string.comprovante_pagamento), VMApp.getResourceString(R.string.anexe_comprovante));
			}
		});

		findViewById(R.id.btnPix).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Copies the deposit e-mail string to the clipboard. When the clipboard service is
				// unavailable, the tap is ignored and no toast is shown.
				final Context context = VMApp.instance.getApplicationContext();
				final String label = getString(R.string.email);
				final String content = VMApp.getResourceString(R.string.email_deposito);
				final ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				final ClipData clip = ClipData.newPlainText(label, content);

				if (manager == null) {
					return;
				}
				manager.setPrimaryClip(clip);
				Toast.makeText(context, getString(R.string.e_mail_copiado_para_a_area_de_transferencia),
						Toast.LENGTH_SHORT).show();
			}
		});

		findViewById(R.id.btnNuBank).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The link comes from AppConfig and opens in whatever app handles ACTION_VIEW for
				// it.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.nubankLink()));
				startActivity(browserIntent);
			}
		});

		findViewById(R.id.btnItau).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same clipboard pattern as the e-mail button, copying a fixed agency/account
				// text.
				final Context context = VMApp.instance.getApplicationContext();
				final String label = "ag/cc";
				final String content = "0000/00000-0";
				final ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				final ClipData clip = ClipData.newPlainText(label, content);

				if (manager == null) {
					return;
				}
				manager.setPrimaryClip(clip);
				Toast.makeText(context, VMApp.getResourceString(R.string.agencia_e_conta_copiado_para_a_area_de_transferencia),
						Toast.LENGTH_SHORT).show();
			}
		});

		findViewById(R.id.btnBitcoin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same clipboard pattern, copying the token_bitcoin string resource.
				final Context context = VMApp.instance.getApplicationContext();
				final String label = "BTC";
				final String content = getString(R.string.token_bitcoin);
				final ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				final ClipData clip = ClipData.newPlainText(label, content);

				if (manager == null) {
					return;
				}
				manager.setPrimaryClip(clip);
				Toast.makeText(context, VMApp.getResourceString(R.string.endereco_publico_copiado_para_a_area_de_transferencia),
						Toast.LENGTH_SHORT).show();
			}
		});

		findViewById(R.id.btnCartao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Activity activity = PromoActivity.this;
				final AppConfig appConfig = AppConfig.current();
				// Without a stored phone there is no uid to send, so an error message is shown and
				// no page opens.
				if (TextUtils.isEmpty(appConfig.phone)) {
					final String errorMessage = VMApp.getResourceString(R.string.erro_ao_identificar_o_usuario_tente_novamente_mais_tarde);
					AppUtils.showMessage(activity, errorMessage);
					return;
				}
				// Builds the page URL on the API base address. It adds the phone as uid, the
				// stored push token, and the config reference as instaid. The token is empty until
				// VMApp has written it.
				Uri.Builder builder = ApiClient.baseUriBuilder();
			    builder.appendEncodedPath("home/vmpix.php").appendQueryParameter("uid", appConfig.phone);
				builder.appendQueryParameter("gcm_regid", RegistryStore.readString(RegistryStore.RegistryKey.GCM_TOKEN, ""));
				builder.appendQueryParameter("instaid", appConfig.reference);

				String urlString = builder.build().toString();
				try {
					// The whole URL is percent-decoded before parsing, so values that
					// appendQueryParameter encoded reach the intent in raw form. Any exception
					// here is printed and no page opens.
					String decodedUrl = URLDecoder.decode(urlString, "UTF-8");
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(decodedUrl));
					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		final Context context = this;
		final View googlePlay = findViewById(R.id.btnGooglePlay);

		// The activity passes itself as listener, so onPurchasesUpdated, onPurchaseHistory and
		// onProductDetails below are driven by this helper.
		billing = new BillingHelper(context, this);
		VMApp.isTestMode();
		googlePlay.setOnClickListener(googlePlayClickListener);

		// Hides the Brazil-specific Play button. Its container is made INVISIBLE, not GONE, so it
		// still takes up layout space.
		findViewById(R.id.btnGooglePlayBr).setVisibility(View.GONE);
		final View brazilView = findViewById(R.id.llbr);
		final int flavor = DefaultValues.NONE;
		brazilView.setVisibility(View.INVISIBLE);

		findViewById(R.id.txt_beneficios).setOnClickListener(benefitsClickListener);

		// onProductDetails writes the price and trial texts into these views.
		subsDetailText = findViewById(R.id.txt_subs_detail);
		trialText = findViewById(R.id.txt_trial);
		subsDetailText.setVisibility(VMApp.isTestMode() ? View.VISIBLE : View.VISIBLE);
		trialText.setVisibility(VMApp.isTestMode() ? View.VISIBLE : View.VISIBLE);

		// Assigned last in onCreate; refreshPlanViews returns early until both panels are set.
		proPlanView = findViewById(R.id.llPro);
		googlePlayPlanView = findViewById(R.id.llGooglePlay);
		// Binds the countdown to its container; no reference is kept here.
		final CountdownView countdownView = new CountdownView(findViewById(R.id.llcountdown));
	}

	@Override
	public void onPause() {
		// Pairs with the registration in onResume, so license broadcasts only reach this screen
		// while it is in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(licenseReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// refreshPlanViews runs right after registering, so a change broadcast while the screen
		// was paused is still picked up.
		LocalBroadcastManager.getInstance(this).registerReceiver(licenseReceiver,
				new IntentFilter("com.lannotro.vendas.widget.LICENCE_UPDATE"));
		refreshPlanViews();
	}

	@Override
	public void onPurchasesUpdated(List<Purchase> purchases) {
		applyAnnualPurchase(purchases);
		refreshPlanViews();
	}

	@Override
	public void onPurchaseHistory(List<Purchase> purchases) {
		applyAnnualPurchase(purchases);
		refreshPlanViews();
	}

	@Override
	public void onProductDetails(List<ProductDetails> products) {
		if (products.size() <= 0) {
			return;
		}
		final String period = products.get(0).details.getFreeTrialPeriod();
		final String price = products.get(0).details.getPrice();
		try {
			trialText.setText(VMApp.getFormattedString(R.string.experimente_gratis_por_s, period.substring(1, 2)));
			trialText.setVisibility(period.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		} catch (Exception ignored) {
		}
		priceText.setText(price);

		subsDetailText.setText(VMApp.getFormattedString(R.string.detail_app_subscription, price));
	}
}
