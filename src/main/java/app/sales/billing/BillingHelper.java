/*
 * Connects to Google Play Billing as soon as it is built and, once setup succeeds, runs a fixed
 * chain: the details of the annual subscription, then the purchase history, then the owned
 * purchases. Each answer goes to the BillingListener. Owned purchases and finished purchase flows
 * both pass through deliverPurchases, which acknowledges new purchases before reporting the list.
 * The ready flag is set by the connection callbacks and cleared by endConnection, and it gates
 * purchase(). The products list is refilled by each details response and read by
 * findProductDetails.
 */
package app.sales.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Talks to Google Play Billing for the annual subscription. Connecting starts on construction;
 * once connected the helper loads the product details, the purchase history and the purchases the
 * account owns, and reports each through the listener. Purchases only ever come from the billing
 * client: the owned purchases at start-up and the result of a purchase flow both reach
 * onPurchasesUpdated, and nothing else reports a purchase.
 */
public class BillingHelper implements PurchasesUpdatedListener {
    public static final String TAG = "BillingHelper";
    /** The subscription sold in the app. */
    public static final String SKU_ANNUAL = "assinatura_365";

    /** Receives what the billing client answers; every call runs on the main thread. */
    public interface BillingListener {
        /** The products on sale, once loaded; not called when the store lists none. */
        void onProductDetails(List<ProductDetails> products);

        /** The account's past subscription purchases, as the store keeps them. */
        void onPurchaseHistory(List<Purchase> purchases);

        /** The purchases the account owns now, after connecting and after each purchase flow. */
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public final Context context;
    public final BillingListener listener;
    public final BillingClient billingClient;
    /** True while connected to the billing service. */
    public boolean ready;
    /**
     * Filled only by queryProductDetails, so it stays empty until the first successful details
     * response; findProductDetails returns null before then.
     */
    public final List<ProductDetails> products = new ArrayList<>();

    public BillingHelper(Context context, BillingListener listener) {
        this.context = context;
        this.listener = listener;
        // setListener(this) routes every purchase-flow result to onPurchasesUpdated below.
        this.billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        // Connecting starts here, so the listener must be ready to receive calls as soon as the
        // constructor returns.
        startConnection();
    }

    public void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // On failure nothing is queried and nothing here retries; startConnection must be
                // called again to reconnect.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.w(TAG, "Billing setup failed: " + result.getDebugMessage());
                    ready = false;
                    return;
                }
                ready = true;
                // The details and history queries are issued back to back and answer
                // asynchronously, so the listener may receive them in either order.
                queryProductDetails();
                queryPurchaseHistory();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Purchase() refuses from here on until a later startConnection succeeds; this
                // callback does not reconnect.
                ready = false;
            }
        });
    }

    public void queryProductDetails() {
        // Only the subscription SKU_ANNUAL is asked for, so products holds at most what the store
        // returns for that one SKU.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(SKU_ANNUAL))
                .setType(BillingClient.SkuType.SUBS)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                // A failed or empty answer keeps any products loaded earlier and does not call the
                // listener.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null || details.isEmpty()) {
                    Log.w(TAG, "No product details: " + result.getDebugMessage());
                    return;
                }
                // Cleared before refilling, so a second successful connection replaces the entries
                // instead of duplicating them.
                products.clear();
                for (SkuDetails d : details) {
                    products.add(new ProductDetails(d));
                }
                // The listener gets a copy, so changes it makes to the list do not alter products.
                listener.onProductDetails(new ArrayList<>(products));
            }
        });
    }

    /**
     * Reports the purchase history, then the owned purchases, so the owned purchases always give
     * the final licence state.
     */
    public void queryPurchaseHistory() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> records) {
                // When the history query fails, the listener hears nothing about history, but
                // queryPurchases still runs at the end.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && records != null) {
                    List<Purchase> history = new ArrayList<>();
                    for (PurchaseHistoryRecord record : records) {
                        try {
                            // Each record's JSON is turned into a Purchase with an empty
                            // signature; a record that fails to parse is logged and skipped, so
                            // the history list can be shorter than records.
                            history.add(new Purchase(record.getOriginalJson(), ""));
                        } catch (JSONException e) {
                            Log.w(TAG, "Unreadable purchase history record", e);
                        }
                    }
                    listener.onPurchaseHistory(history);
                }
                queryPurchases();
            }
        });
    }

    public void queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                // On failure the listener is not called, so the licence state stays as last
                // reported.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.w(TAG, "Purchase query failed: " + result.getDebugMessage());
                    return;
                }
                deliverPurchases(purchases);
            }
        });
    }

    /**
     * Linear search by exact SKU; returns null while products is empty or when the SKU was not
     * listed.
     */
    public ProductDetails findProductDetails(String sku) {
        for (ProductDetails p : products) {
            if (p.getSku().equals(sku)) {
                return p;
            }
        }
        return null;
    }

    /** Opens the Play purchase screen; the result arrives in onPurchasesUpdated. */
    public void purchase(ProductDetails product) {
        // Returns silently when disconnected or when the helper was built with a non-Activity
        // context, because launchBillingFlow needs an Activity.
        if (!ready || !(context instanceof Activity)) {
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(product.details).build();
        BillingResult result = billingClient.launchBillingFlow((Activity) context, params);
        // This code only tells whether the purchase screen opened; the outcome of the purchase
        // arrives later in onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Purchase flow not started: " + result.getDebugMessage());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancelled or failed flow leaves the licence as it is.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            // A user cancellation also ends up here, with its own non-OK response code.
            Log.w(TAG, "Purchase flow ended: " + result.getResponseCode() + " " + result.getDebugMessage());
            return;
        }
        deliverPurchases(purchases);
    }

    /** Acknowledges new purchases (Play refunds unacknowledged ones) and reports the list. */
    public void deliverPurchases(List<Purchase> purchases) {
        // A null list becomes an empty one, so the listener always gets a list, and an empty list
        // reports that no subscription is owned.
        List<Purchase> list = purchases != null ? purchases : new ArrayList<Purchase>();
        for (Purchase purchase : list) {
            // Only purchases that are PURCHASED and not yet acknowledged are acknowledged; pending
            // ones are reported but left alone.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // The acknowledgement runs asynchronously and is not awaited, so the listener gets
                // the list before it completes. A failure is only logged, and the purchase stays
                // unacknowledged for the next delivery to try again.
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult ack) {
                        if (ack.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.w(TAG, "Acknowledge failed: " + ack.getDebugMessage());
                        }
                    }
                });
            }
        }
        listener.onPurchasesUpdated(list);
    }

    public void endConnection() {
        ready = false;
        billingClient.endConnection();
    }
}
