/*
 * Stand-in for Google Play Billing (com.android.billingclient, not served by any registry reachable
 * here): only the members the app calls, under their real names. There is no store behind it.
 * A purchase is built from the store's JSON; the stand-in reads the product type from the
 * "productType" field of that JSON (a test sets it).
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject parsedJson;
    private volatile boolean acknowledgedHere;

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    String getProductType() {
        return parsedJson.optString("productType", BillingClient.ProductType.INAPP);
    }

    /** The product ids bought: the JSON's "productIds" array, or its single "productId". */
    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = parsedJson.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (parsedJson.has("productId")) {
            products.add(parsedJson.optString("productId"));
        }
        return products;
    }

    public String getPurchaseToken() {
        return parsedJson.optString("token", parsedJson.optString("purchaseToken"));
    }

    /** As the real library: JSON state 4 is pending, any other (or none) is purchased. */
    public int getPurchaseState() {
        return parsedJson.optInt("purchaseState", PurchaseState.PURCHASED) == 4
                ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        // The real Purchase keeps only its JSON value. This one turns true in place once
        // acknowledgePurchase has named its token.
        return acknowledgedHere || parsedJson.optBoolean("acknowledged", true);
    }

    /** Stand-in only: the store records an acknowledgement made through acknowledgePurchase. */
    void markAcknowledged() {
        acknowledgedHere = true;
    }
}
