package com.soldelin.appvpn.bill;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it (its purchase data JSON).
 */
public class Purchase {

    private final String itemType;
    private final String sku;
    private final long purchaseTime;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        sku = json.getString("productId");
        purchaseTime = json.getLong("purchaseTime");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
