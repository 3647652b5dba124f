/*
 * Binds to the store's billing service and wraps its version 3 calls: setup, reading owned
 * purchases, and the buy flow. startSetup keeps the service only when isBillingSupported answers
 * 0, and queryInventoryAsync and launchPurchaseFlow report response 3 until it does. A purchase
 * spans two calls: launchPurchaseFlow saves the request code, item type and listener, and
 * handleActivityResult, given the activity's result, consumes them once. dispose unbinds and drops
 * the service and any pending listener.
 */
package com.soldelin.appvpn.bill;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service: setup, the owned purchases, and the purchase flow.
 * Setup fails when no billing service answers.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_ERROR = -1000;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    private static final int API_VERSION = 3;
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Context context;
    private boolean debugLog;
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    private int purchaseRequestCode;
    private String purchaseItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * Keeps the application context, so binding and unbinding use one context whichever activity
     * built the helper.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // Stays 3 when the binder yields no interface or isBillingSupported throws.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    logDebug("isBillingSupported: " + e);
                }
                // A refused check drops the service, so later queries and purchases fail with 3
                // instead of calling it.
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    service = null;
                }
                // The listener gets the raw code, 0 on success.
                listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, queries and purchases report 3 until setup runs again.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When binding is refused the listener runs synchronously inside startSetup, while on
        // success it runs later from onServiceConnected; serviceConnection is nulled so dispose
        // does not unbind.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device"));
        }
    }

    /**
     * Reports the purchases owned (in-app items and subscriptions) to the listener on the main
     * thread.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Posted even when called from the main thread, so the listener runs on the main thread
        // and never inside this call, and the getPurchases calls run on the main thread too.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed");
                try {
                    // In-app first: if it throws, subscriptions are not read and the inventory
                    // stays empty; if subscriptions throw, the listener gets the error alongside
                    // the in-app purchases already added.
                    queryPurchases(inventory, ITEM_TYPE_INAPP);
                    queryPurchases(inventory, ITEM_TYPE_SUBS);
                } catch (IabException e) {
                    result = e.result;
                }
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    private void queryPurchases(Inventory inventory, String itemType) throws IabException {
        try {
            if (service == null) {
                throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up");
            }
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, null);
            // Bundle.getInt returns 0 for a missing key, so a reply without RESPONSE_CODE counts
            // as success.
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory");
            }
            ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            for (String data : purchaseData) {
                inventory.addPurchase(new Purchase(itemType, data));
            }
        } catch (RemoteException | JSONException e) {
            // Binder and JSON failures both map to -1000 with the cause in the message.
            throw new IabException(IABHELPER_ERROR, "Error refreshing inventory: " + e);
        }
    }

    /**
     * Asks the billing service to buy sku; the result comes to listener, at once on a refusal,
     * else through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        try {
            if (service == null) {
                throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up");
            }
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, "");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Unable to buy item");
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Saved before the intent is sent so the result can be matched; a second launch before
            // the first result replaces the listener, and the first is never called.
            purchaseRequestCode = requestCode;
            purchaseItemType = itemType;
            purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // Failures before the buy screen appears reach the listener synchronously with a null
            // purchase.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Unable to buy item: " + e), null);
        } catch (IabException e) {
            listener.onIabPurchaseFinished(e.result, null);
        }
    }

    /**
     * Hands the result of the purchase activity to the purchase listener; false when the request
     * code is not the purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False lets the caller handle other request codes, and also any result after the listener
        // was consumed.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the call, so a repeated result with the same code returns false.
        purchaseListener = null;
        // No data gives -1000, while data without a RESPONSE_CODE extra counts as 0. For example,
        // RESULT_CANCELED with no code extra reaches the listener as response 0 with a null
        // purchase, so callers must check the purchase, not only the response.
        int response = data == null ? IABHELPER_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed"), null);
            return true;
        }
        try {
            // Uses the item type saved at launch.
            Purchase purchase = new Purchase(purchaseItemType, purchaseData);
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase successful"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Failed to parse purchase data"), null);
        }
        return true;
    }

    /**
     * A second call, or one after a refused bind, finds serviceConnection null and skips
     * unbindService.
     */
    public void dispose() {
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * Logs only after enableDebugLogging(true).
     */
    private void logDebug(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }

    /**
     * Carries a ready IabResult so catch blocks pass it straight to listeners.
     */
    private static class IabException extends Exception {
        final IabResult result;

        IabException(int response, String message) {
            super(message);
            result = new IabResult(response, message);
        }
    }
}
