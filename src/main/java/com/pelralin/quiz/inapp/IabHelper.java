/*
 * Binds the store's billing service, then uses it to check support, list owned items page by page,
 * open the buy screen and consume purchases. startSetup must report success before
 * launchPurchaseFlow. The inventory and consume calls use mService as it stands when they are
 * called. Those two run on new threads and post their listener calls through mMainHandler. A
 * purchase started by launchPurchaseFlow is closed by handleActivityResult, matched by request
 * code. dispose unbinds the service and stops a connection that arrives late from finishing setup.
 */
package com.pelralin.quiz.inapp;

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
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (API version 3, in-app items). Each purchase the
 * store reports is checked against the app's public key; one that doesn't verify is refused.
 * Listeners are called on the main thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * Store response codes used here. They are package-visible so IabResult can compare against
     * OK.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /**
     * Sent with every service call.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Bundle keys read from service replies and from the purchase screen's result intent.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mPublicKey;
    /**
     * Bound to the main looper, so runnables posted from worker threads run listeners there.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * True only after isBillingSupported answered OK. launchPurchaseFlow throws while it is false.
     */
    private boolean mSetupDone;
    /**
     * Set by dispose so that a connection arriving afterwards is ignored.
     */
    private boolean mDisposed;
    private ServiceConnection mServiceConn;
    private IInAppBillingService mService;
    /**
     * Recorded by launchPurchaseFlow. A non-null mPurchaseListener marks a flow waiting for its
     * result.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // Binding and unbinding both go through this same application context.
        mContext = context.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the store's billing service and asks it whether in-app billing is supported. Finishes
     * at once with a failure when no billing service is there.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup finishes asynchronously when the system delivers the binder to this connection.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // After dispose, a late connection neither stores the service nor calls the
                // listener.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    int response = mService.isBillingSupported(API_VERSION,
                            mContext.getPackageName(), ITEM_TYPE_INAPP);
                    // Any other response leaves setup not done. For example, 3 yields "In-app
                    // billing not supported".
                    mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                    result = new IabResult(response, mSetupDone ? "Setup successful"
                            : "In-app billing not supported");
                } catch (RemoteException e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR,
                            "Remote exception during setup");
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A disconnect drops the service, but mSetupDone keeps its value.
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        // If no service answers the intent, or binding is refused, the listener is called at once
        // with code 3 and onServiceConnected never runs. The connection is cleared so that dispose
        // skips the unbind.
        if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable"));
        }
    }

    /**
     * Lists the owned purchases on a background thread. Fails when a signature doesn't verify.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Captured at call time, so the worker uses this reference even if dispose clears the
        // field later.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener gets this inventory even on failure, holding whatever was added
                // before the error.
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(service, inventory);
                } catch (RemoteException | JSONException e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR,
                            "Error querying owned items: " + e);
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    private IabResult queryPurchases(IInAppBillingService service, Inventory inventory)
            throws RemoteException, JSONException {
        // A null token asks for the first page. Each reply may carry a continuation token for the
        // next page, and the loop stops when the token is null or empty. For example, two pages
        // mean a token after the first reply, none after the second, and two service calls.
        String token = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(),
                    ITEM_TYPE_INAPP, token);
            int response = owned.getInt(RESPONSE_CODE);
            // A non-OK page ends the query with the store's own code. Items from earlier pages
            // stay in the inventory.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error querying owned items");
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are parallel, so item i is checked with signature i.
            for (int i = 0; i < data.size(); i++) {
                // One item that fails verification fails the whole query. Items added before it
                // remain.
                if (!verifyPurchase(data.get(i), signatures.get(i))) {
                    return new IabResult(BILLING_RESPONSE_RESULT_ERROR,
                            "Signature verification failed for an owned item");
                }
                inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
            }
            token = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(token));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed");
    }

    /**
     * Asks the store for the buy intent and starts its purchase screen for result. A non-OK answer
     * finishes the flow at once with a failure.
     *
     * @throws IllegalStateException when setup has not finished successfully
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String payload) {
        if (!mSetupDone) throw new IllegalStateException("In-app billing setup has not finished.");
        try {
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, payload);
            int response = buy.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku),
                        null);
                return;
            }
            // The pending intent opens the store's purchase screen. Its result comes back to the
            // activity, which must pass it to handleActivityResult.
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // Stored before starting the screen so that the returning result can be matched.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // Cleared so that a later result with the same request code is not taken for this
            // failed flow.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR,
                    "Failed to start the purchase: " + e), null);
        }
    }

    /**
     * Finishes the running purchase flow with the purchase screen's result. Returns false for
     * another request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for another request code or when no flow is waiting, leaving the result to
        // the activity.
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so each flow finishes only once.
        mPurchaseListener = null;
        // A missing intent counts as an error, while a missing RESPONSE_CODE extra counts as OK.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR
                : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // A cancelled screen gives 1. Otherwise the store's non-OK code is passed on. If the
            // screen result is not OK but the response is, 6 is used. For example, RESULT_OK with
            // a response of 6 reports 6.
            int code = resultCode == Activity.RESULT_CANCELED
                    ? BILLING_RESPONSE_RESULT_USER_CANCELED
                    : response != BILLING_RESPONSE_RESULT_OK ? response
                    : BILLING_RESPONSE_RESULT_ERROR;
            listener.onIabPurchaseFinished(new IabResult(code, "Purchase not completed"), null);
            return true;
        }
        String json = data.getStringExtra(PURCHASE_DATA);
        String signature = data.getStringExtra(DATA_SIGNATURE);
        Purchase purchase = null;
        // Starts as a failure. Only a purchase that verifies and parses becomes OK, so in every
        // other case the listener gets a null purchase.
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_ERROR,
                "Signature verification failed");
        if (verifyPurchase(json, signature)) {
            try {
                purchase = new Purchase(json, signature);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful");
            } catch (JSONException e) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Bad purchase data");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Asks the store to consume the purchase on a background thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Captured at call time, as in queryInventoryAsync.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    int response = service.consumePurchase(API_VERSION,
                            mContext.getPackageName(), purchase.getToken());
                    // Passes the store's code through, so 0 means the purchase was consumed.
                    result = new IabResult(response, "Consume of " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR,
                            "Remote exception while consuming");
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Unbinds the billing service. The helper is not used afterwards.
     */
    public void dispose() {
        // Set first, so a connection that arrives after this point is ignored.
        mDisposed = true;
        mSetupDone = false;
        mPurchaseListener = null;
        // mServiceConn is non-null only when startSetup's bind went through, so a failed bind is
        // never unbound.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
    }

    /**
     * True only when the data's SHA1withRSA signature verifies with the app's public key (X.509,
     * base64). A key or signature that can't be decoded or checked means not verified.
     */
    private boolean verifyPurchase(String data, String signature) {
        try {
            // The key is decoded from the base64 X.509 string on every check.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            // The signature covers the purchase JSON's UTF-8 bytes exactly as the store sent them.
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any failure, such as null data, bad base64 or an invalid key, returns false. It is
            // logged only when debug logging is on.
            if (mDebugLog) Log.d(TAG, "Purchase signature not verified: " + e);
            return false;
        }
    }
}
