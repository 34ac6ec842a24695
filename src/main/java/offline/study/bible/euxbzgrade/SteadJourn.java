/*
 * Runs the subscription screen over one Play Billing connection. onCreate first shows the no-ads
 * flag already stored, then connects; once connected it asks the store both for existing purchases
 * and for the product's offer. Purchase replies go through handlePurchases, which stores the flag
 * and marks the screen subscribed, while the product reply fills productDetails and offerToken.
 * showState works out the button's state from those fields, the subscribed flag and the
 * connection's readiness, so it runs after each of them changes; onDestroy ends the connection.
 */
package offline.study.bible.euxbzgrade;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.appbar.AppBarLayout;

import java.util.Collections;
import java.util.List;

import app.base.BaseActivity;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.StringIds;

/**
 * The subscription ("remove ads") screen. It offers the subscription product named by
 * StringIds.subscriptionId through Play Billing and records the no-ads flag "bproudNohw" (the key
 * app.ads.AppUtils.initBilling writes and the screens read) only for a purchase the billing client
 * reports as purchased.
 */
public class SteadJourn extends BaseActivity implements PurchasesUpdatedListener {

    /**
     * This class only ever writes true under this key; it never clears it.
     */
    private static final String SUBSCRIBED_KEY = "bproudNohw";

    private BillingClient billingClient;
    /**
     * Set together with offerToken from the product reply, and cleared together with it when the
     * service disconnects.
     */
    private ProductDetails productDetails;
    private String offerToken;
    private String productId;
    /**
     * Starts from the stored flag and becomes true on a purchased result; nothing here sets it
     * back to false.
     */
    private boolean subscribed;

    private TextView messageView;
    private Button subscribeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class already finished the activity during its onCreate, none of the screen
        // is built.
        if (isFinishing()) return;

        setContentView(LayoutIds.activitySubscription);

        Toolbar toolbar = findViewById(IdIds.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        TextView titleView = findViewById(IdIds.toolbar_title);
        if (titleView != null) {
            titleView.setText(getResources().getString(StringIds.subscribeTitle));
        }

        AppBarLayout appBarLayout = findViewById(IdIds.app_bar);
        if (appBarLayout != null) {
            // The app bar gets a gradient between two theme colours that prefsHelper reads.
            prefsHelper.setGradientBackground(appBarLayout,
                    prefsHelper.getThemeColor(this, "oeatethWmnv"),
                    prefsHelper.getThemeColor(this, "gmeaneZmtp"));
        }
        View root = findViewById(IdIds.coordinator);
        if (root != null) {
            // The window draws edge to edge (BaseActivity), so the system bars become padding.
            ViewCompat.setOnApplyWindowInsetsListener(root, (view, insetsCompat) -> {
                Insets bars = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()
                        | WindowInsetsCompat.Type.displayCutout());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                // Returning CONSUMED keeps the child views from being padded a second time.
                return WindowInsetsCompat.CONSUMED;
            });
        }

        if (appHelper != null) {
            appHelper.trackScreen(this, "Suscription");
        }

        messageView = findViewById(IdIds.subscriptionText);
        subscribeButton = findViewById(IdIds.subscribeButton);
        View closeView = findViewById(IdIds.closeButton);

        productId = getResources().getString(StringIds.subscriptionId);
        // The base class may leave prefs unset, so it is loaded here before the stored flag is
        // read.
        if (prefs == null) prefs = getPrefs(this);
        subscribed = prefs != null && prefs.getBoolean(SUBSCRIBED_KEY, false);

        if (subscribeButton != null) {
            // The button stays disabled until showState sees an offer and a ready connection.
            subscribeButton.setEnabled(false);
            subscribeButton.setOnClickListener(v -> launchPurchase());
        }
        if (closeView != null) {
            closeView.setOnClickListener(v -> finish());
        }
        // Runs before billing answers, so an earlier purchase shows as active at once, even
        // offline.
        showState();

        // With no product id no billing client is created: billingClient stays null, so
        // launchPurchase returns early, showState keeps the button disabled and onDestroy skips
        // endConnection.
        if (productId.isEmpty()) {
            showMessage(StringIds.subscriptionUnavailable);
            return;
        }

        // Pending purchases are enabled so a purchase can arrive in the PENDING state that
        // handlePurchases reports.
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Both queries are asynchronous and their replies may come in either order;
                    // each reply ends in showState, so the final state does not depend on that
                    // order.
                    queryPurchases();
                    queryProductDetails();
                } else {
                    // The callback is not assumed to run on the main thread, so the view change is
                    // posted to it.
                    runOnUiThread(() -> showMessage(StringIds.subscriptionUnavailable));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                runOnUiThread(() -> {
                    productDetails = null;
                    offerToken = null;
                    showState();
                    // A subscribed user keeps the active message; anyone else is told the offer is
                    // unavailable.
                    if (!subscribed) showMessage(StringIds.subscriptionUnavailable);
                });
            }
        });
    }

    /** Purchases the store already knows of, for example one made on another device. */
    private void queryPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (billingResult, purchases) -> {
                    // A failed query changes nothing, so the stored flag and the current state
                    // stand.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        handlePurchases(purchases);
                    }
                });
    }

    private void queryProductDetails() {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build(),
                (billingResult, detailsList) -> runOnUiThread(() -> {
                    // The reply can arrive after the screen has closed; its views are then left
                    // alone.
                    if (isFinishing() || isDestroyed()) return;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && detailsList != null) {
                        for (ProductDetails details : detailsList) {
                            List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
                            // Only a detail for this product with at least one offer is taken, and
                            // the first offer's token is the one bought.
                            if (productId.equals(details.getProductId()) && offers != null && !offers.isEmpty()) {
                                productDetails = details;
                                offerToken = offers.get(0).getOfferToken();
                            }
                        }
                    }
                    // Example: an empty list with subscribed false shows the unavailable text, and
                    // showState then keeps the button disabled because productDetails is still
                    // null.
                    if (productDetails == null && !subscribed) {
                        showMessage(StringIds.subscriptionUnavailable);
                    }
                    showState();
                }));
    }

    private void launchPurchase() {
        // Repeats the conditions showState uses to enable the button, so a click that gets through
        // anyway does nothing.
        if (billingClient == null || productDetails == null || offerToken == null || subscribed) return;
        if (appHelper != null) {
            appHelper.logEvent("Subscription", "Click", "Subscribe");
        }
        BillingFlowParams.ProductDetailsParams item = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build();
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(item))
                .build();
        // An OK result only means the store's purchase sheet opened; the purchase itself arrives
        // in onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(this, flowParams);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            showMessage(StringIds.subscriptionUnavailable);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        // Example: OK with a null list fails this test and the next, and, not being USER_CANCELED,
        // shows the unavailable text; a user cancel shows nothing.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The store holds the purchase: ask it for the purchase itself instead of trusting
            // the answer code.
            queryPurchases();
        } else if (code != BillingClient.BillingResponseCode.USER_CANCELED) {
            runOnUiThread(() -> showMessage(StringIds.subscriptionUnavailable));
        }
    }

    /**
     * Only a purchase of this product in the PURCHASED state is recorded; a pending one is shown
     * as pending and grants nothing.
     */
    private void handlePurchases(List<Purchase> purchases) {
        if (purchases == null) return;
        boolean purchased = false;
        boolean pending = false;
        for (Purchase purchase : purchases) {
            // Purchases of other products are skipped, so they neither grant the flag nor count as
            // pending.
            if (!purchase.getProducts().contains(productId)) continue;
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                purchased = true;
                if (!purchase.isAcknowledged()) {
                    // An unacknowledged subscription is refunded by the store after three days.
                    billingClient.acknowledgePurchase(
                            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                            ackResult -> {
                            });
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                pending = true;
            }
        }
        // The preference is written before the UI update is posted, so the flag is stored even if
        // the screen closes in between.
        if (purchased) {
            SharedPreferences subsPrefs = prefs != null ? prefs : getPrefs(this);
            if (subsPrefs != null) {
                subsPrefs.edit().putBoolean(SUBSCRIBED_KEY, true).apply();
            }
        }
        // Copied into final locals so the posted lambda can read them.
        final boolean nowPurchased = purchased;
        final boolean nowPending = pending;
        runOnUiThread(() -> {
            if (nowPurchased) {
                subscribed = true;
            } else if (nowPending && !subscribed) {
                showMessage(StringIds.subscriptionPending);
            }
            showState();
        });
    }

    /** The button is usable only when the product is on offer and nothing is bought yet. */
    private void showState() {
        // When not subscribed the message is left as it is, so an unavailable or pending text
        // stays visible.
        if (subscribed) {
            showMessage(StringIds.subscriptionActive);
        }
        if (subscribeButton != null) {
            subscribeButton.setVisibility(subscribed ? View.GONE : View.VISIBLE);
            // Example: with an offer loaded but the connection dropped, isReady is false and the
            // button stays disabled.
            subscribeButton.setEnabled(!subscribed && productDetails != null && offerToken != null
                    && billingClient != null && billingClient.isReady());
        }
    }

    private void showMessage(int stringId) {
        if (messageView != null) {
            messageView.setText(getResources().getString(stringId));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, as the close button does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (billingClient != null) {
            // Releases the billing connection before the base class tears the activity down.
            billingClient.endConnection();
        }
        super.onDestroy();
    }
}
