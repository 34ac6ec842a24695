/*
 * Stand-in for Google Play Billing (com.android.billingclient, not served by any registry reachable
 * here): only the members the app calls, under their real names. There is no store behind it.
 * It answers "unpaid": queries return no purchases unless a test has added one with
 * addTestPurchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    /** Purchases a test has set up; empty unless a test adds one. */
    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Stand-in only: lets a test make the store report a purchase. */
    public static void addTestPurchase(Purchase purchase) {
        synchronized (testPurchases) {
            testPurchases.add(purchase);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Unlike Play Billing, which binds to the Play Store service and can fail or later call
     * onBillingServiceDisconnected, this stub is ready at once and never reports a failure or a
     * disconnect. The OK result is still delivered later on the main looper.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        BillingResult result = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
        post(() -> stateListener.onBillingSetupFinished(result));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Play Billing returns what the signed-in user owns. Here the result is only the purchases
     * added with addTestPurchase whose product type equals the queried one.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!ready) {
            BillingResult result = BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED).build();
            post(() -> responseListener.onQueryPurchasesResponse(result, new ArrayList<>()));
            return;
        }
        List<Purchase> found = new ArrayList<>();
        synchronized (testPurchases) {
            for (Purchase purchase : testPurchases) {
                if (params.getProductType().equals(purchase.getProductType())) {
                    found.add(purchase);
                }
            }
        }
        BillingResult result = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
        post(() -> responseListener.onQueryPurchasesResponse(result, found));
    }

    /**
     * The stand-in store lists every product it is asked about (a subscription has one base-plan
     * offer); it knows no prices and asks no network.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!ready) {
            BillingResult result = BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED).build();
            post(() -> responseListener.onProductDetailsResponse(result, new ArrayList<>()));
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(new ProductDetails(product.getProductId(), product.getProductType()));
        }
        BillingResult result = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
        post(() -> responseListener.onProductDetailsResponse(result, details));
    }

    /**
     * No purchase screen is shown: the flow ends at once and reports, through the client's
     * PurchasesUpdatedListener, the purchases a test has added for the product, or USER_CANCELED
     * when there are none.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResult.newBuilder().setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED).build();
        }
        if (activity == null) {
            return BillingResult.newBuilder().setResponseCode(BillingResponseCode.DEVELOPER_ERROR).build();
        }
        List<Purchase> bought = new ArrayList<>();
        synchronized (testPurchases) {
            for (BillingFlowParams.ProductDetailsParams item : params.getProductDetailsParamsList()) {
                String productId = item.getProductDetails().getProductId();
                for (Purchase purchase : testPurchases) {
                    if (purchase.getProducts().contains(productId) && !bought.contains(purchase)) {
                        bought.add(purchase);
                    }
                }
            }
        }
        if (bought.isEmpty()) {
            BillingResult cancelled = BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.USER_CANCELED).build();
            post(() -> listener.onPurchasesUpdated(cancelled, null));
        } else {
            BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
            post(() -> listener.onPurchasesUpdated(ok, bought));
        }
        return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
    }

    /**
     * Play Billing records the acknowledgement with the store. Here each test purchase carrying
     * the token is only marked acknowledged in memory, and any other token gets ITEM_NOT_OWNED.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        if (!ready) {
            BillingResult result = BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED).build();
            post(() -> responseListener.onAcknowledgePurchaseResponse(result));
            return;
        }
        boolean owned = false;
        synchronized (testPurchases) {
            for (Purchase purchase : testPurchases) {
                if (params.getPurchaseToken().equals(purchase.getPurchaseToken())) {
                    purchase.markAcknowledged();
                    owned = true;
                }
            }
        }
        BillingResult result = BillingResult.newBuilder()
                .setResponseCode(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED).build();
        post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            this.pendingPurchasesParams = params;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchasesParams == null) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new BillingClient(context, listener);
        }
    }
}
