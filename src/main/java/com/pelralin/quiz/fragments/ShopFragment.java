/*
 * Shows the player's crown balance and power-up counts, and sells both. Power-ups are bought
 * locally with crowns, while crown packs and ad removal go through Google Play in-app billing via
 * IabHelper. prepareView binds the views, shows the stored PlayerScore, then starts billing setup;
 * a successful setup registers a purchases-updated receiver and queries the inventory. Crown
 * purchases are passed to consumeAsync, and only the consume callback credits crowns. Every
 * billing callback returns early once onDestroyView has nulled mHelper, and the wait dialog covers
 * each billing flow until a callback dismisses it.
 */
package com.pelralin.quiz.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralin.quiz.KvizApplication;
import com.pelralin.quiz.R;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.inapp.IabBroadcastReceiver;
import com.pelralin.quiz.inapp.IabHelper;
import com.pelralin.quiz.inapp.IabResult;
import com.pelralin.quiz.inapp.Inventory;
import com.pelralin.quiz.inapp.Purchase;
import com.pelralin.quiz.social.LoggedUser;
import com.pelralin.quiz.utils.PreferenceUtils;

public class ShopFragment extends BaseDrawerFragment implements View.OnClickListener {
    static final String TAG = ShopFragment.class.getSimpleName();
    /**
     * Number of a power-up granted per shop purchase, passed to each PlayerScore buy method
     * together with the crown price.
     */
    public static final int POWERUP_QUANTITY_BUY = 5;
    /**
     * Crowns credited when a SKU_CROWNS_100 purchase is consumed; INAPP_PURCHASE_CROWN500 does the
     * same for SKU_CROWNS_500.
     */
    public static final int INAPP_PURCHASE_CROWN100 = 100;
    public static final int INAPP_PURCHASE_CROWN500 = 500;

    private TextView totalStars;
    private TextView fiftyPowerups;
    private TextView doubleAnswerPowerups;
    private TextView doubleTimePowerups;
    /**
     * Created once in prepareView and shown or dismissed only through setWaitScreen, which
     * tolerates it being null before then.
     */
    private ProgressDialog progressDialog;

    private LinearLayout buyFifty;
    private LinearLayout buyDoubleAnswer;
    private LinearLayout buyDoubleTime;
    private Button buyCrowns100;
    private Button buyCrowns500;
    private Button buyRemoveAds;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop;
    }

    @Override
    protected void prepareView(View view) {
        totalStars = (TextView)view.findViewById(R.id.text_total_crowns);
        fiftyPowerups = (TextView)view.findViewById(R.id.text_powerup_fifty);
        doubleAnswerPowerups = (TextView)view.findViewById(R.id.text_powerup_two_answers);
        doubleTimePowerups = (TextView)view.findViewById(R.id.text_powerup_doubletime);

        buyFifty = (LinearLayout)view.findViewById(R.id.button_buy_fifty);
        buyDoubleAnswer = (LinearLayout)view.findViewById(R.id.button_buy_two_answers);
        buyDoubleTime = (LinearLayout)view.findViewById(R.id.button_buy_doubletime);
        buyCrowns100 = (Button)view.findViewById(R.id.button_buy_crowns100);
        buyCrowns500 = (Button)view.findViewById(R.id.button_buy_crowns500);
        buyRemoveAds = (Button)view.findViewById(R.id.button_buy_remove_ads);

        // Fills the labels from the stored score before any billing work, so the balance shows
        // even if billing setup fails.
        PlayerScore ps = activity.getHelper().getScore();
        updateValues (ps);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.buy_progress_title));
        progressDialog.setMessage(getString(R.string.buy_progress_text));
        progressDialog.setIndeterminate(false);

        buyFifty.setOnClickListener(this);
        buyDoubleAnswer.setOnClickListener(this);
        buyDoubleTime.setOnClickListener(this);
        buyCrowns100.setOnClickListener(this);
        buyCrowns500.setOnClickListener(this);
        buyRemoveAds.setOnClickListener(this);

        // The public key comes from the application object and is given to IabHelper at
        // construction, before startSetup.
        String base64EncodedPublicKey = ((KvizApplication)getActivity().getApplication()).getPublicKeyB64();
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);

        Log.d(TAG, "Starting setup.");
        // Setup completes asynchronously, so receiver registration and the inventory query are
        // chained inside its callback and only run once setup has succeeded.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases.
                mBroadcastReceiver = new IabBroadcastReceiver(mBroadcastListener);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // mBroadcastListener, set in onAttach, receives these notifications through the
                // receiver, which onDestroyView unregisters.
                getActivity().registerReceiver(mBroadcastReceiver, broadcastFilter);

                Log.d(TAG, "Setup successful. Querying inventory.");
                // Restores ad removal and consumes any unconsumed crown pack left from an earlier
                // purchase.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The hosting activity must be an IabBroadcastListener.
        try {
            // The activity field, not the context argument, is cast; a host that cannot receive
            // purchase broadcasts fails here at attach time.
            mBroadcastListener = (IabBroadcastReceiver.IabBroadcastListener)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement IabBroadcastReceiver.IabBroadcastListener");
        }
    }

    @Override
    public void onConnectedCalled() {

    }

    @Override
    public void userLoaded(LoggedUser user) {

    }

    @Override
    public void scoreSaved(PlayerScore score) {

    }

    @Override
    public void scoreLoaded(PlayerScore score) {
        // Refreshes the labels when a score arrives after the view was built.
        updateValues(score);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Asks the host to persist the score, so crowns and power-ups changed on this screen are
        // saved when it leaves the foreground.
        activity.requestSaveGame();
    }

    public static ShopFragment newInstance() {
        return new ShopFragment();
    }

    @Override
    public void onClick(View view) {
        // Power-up ids complete synchronously with crowns. The three billing ids show the wait
        // dialog first and leave its dismissal to the billing callbacks or to the exception path
        // in launchPurchaseFlow.
        int id = view.getId();
        if (id == R.id.button_buy_fifty){
            buyFiftyPowerup();
        } else if (id == R.id.button_buy_two_answers){
            buyDoubleAnswerPowerup();
        } else if (id == R.id.button_buy_doubletime){
            buyDoubleTimePowerup();
        } else if (id == R.id.button_buy_crowns100){
            setWaitScreen(true);
            Log.d(TAG, "Launching purchase 100 crowns.");
            launchPurchaseFlow(SKU_CROWNS_100);
        } else if (id == R.id.button_buy_crowns500){
            setWaitScreen(true);
            Log.d(TAG, "Launching purchase 500 crowns.");
            launchPurchaseFlow(SKU_CROWNS_500);
        } else if (id == R.id.button_buy_remove_ads){
            setWaitScreen(true);
            launchPurchaseFlow(SKU_REMOVEADS);
        }
    }

    private void launchPurchaseFlow(String strSkuId){
        // An empty developer payload is sent with every purchase launched from this screen.
        String payload = "";
        try {
            mHelper.launchPurchaseFlow(getActivity(), strSkuId, RC_REQUEST,
                    mPurchaseFinishedListener, payload);
        } catch (IllegalStateException e) {
            setWaitScreen(false);
            alert(e.getMessage());
        }
    }

    /**
     * Buys POWERUP_QUANTITY_BUY fifty-fifty power-ups at the fifty_powerup_price resource. With a
     * price of 30, a balance of 40 passes the check, and the score is saved and redrawn; with a
     * balance of 20 nothing happens and no message is shown. The two methods below follow the same
     * pattern with their own price and PlayerScore method.
     */
    private void buyFiftyPowerup(){
        PlayerScore ps = activity.getHelper().getScore();
        int cost = activity.getResources().getInteger(R.integer.fifty_powerup_price);

        if (ps.getCrowns()>=cost) {
            ps.buyPowerupFifty(POWERUP_QUANTITY_BUY, cost);
            // Persists the changed score; updateValues below only redraws the labels.
            activity.getHelper().update(ps);
            updateValues(ps);
        }
    }

    private void buyDoubleAnswerPowerup(){
        PlayerScore ps = activity.getHelper().getScore();
        int cost = activity.getResources().getInteger(R.integer.double_answer_powerup_price);

        if (ps.getCrowns()>=cost) {
            ps.buyPowerupDoubleAnswers(POWERUP_QUANTITY_BUY, cost);
            activity.getHelper().update(ps);
            updateValues(ps);
        }
    }

    private void buyDoubleTimePowerup(){
        PlayerScore ps = activity.getHelper().getScore();
        int cost = activity.getResources().getInteger(R.integer.double_time_powerup_price);

        if (ps.getCrowns()>=cost) {
            ps.buyPowerupDoubleTime(POWERUP_QUANTITY_BUY, cost);
            activity.getHelper().update(ps);
            updateValues(ps);
        }
    }

    private void updateValues (PlayerScore score) {
        // String.format without a locale uses the default one, so the digits follow the device
        // locale.
        totalStars.setText(String.format("%d", score.getCrowns()));
        fiftyPowerups.setText(String.format("%d", score.getPowerupFifty()));
        doubleAnswerPowerups.setText(String.format("%d", score.getPowerupDoubleAnswers()));
        doubleTimePowerups.setText(String.format("%d", score.getPowerupDoubleTime()));
    }

    /**
     * Credits quantity crowns with no price check. It is only called from the consume callback,
     * after Play confirms a crown pack was consumed.
     */
    private void buyCrowns(int quantity){
        PlayerScore ps = activity.getHelper().getScore();

        ps.buyCrowns(quantity);
        activity.getHelper().update(ps);
        updateValues(ps);
    }

    //----------------------------------------------------------------------------------------
    //------------------------------IN_APP BILLING--------------------------------------------
    //----------------------------------------------------------------------------------------

    // Request code for the purchase flow
    public static final int RC_REQUEST = 10001;

    // Has the user removed the ads?
    boolean mIsRemoveAds = false;

    // In-app product skus
    protected static final String SKU_CROWNS_100 = "crowns100";
    /**
     * The two crown packs are consumed so they can be bought again; SKU_REMOVEADS is never
     * consumed, so it stays in the inventory and each query restores ad removal.
     */
    protected static final String SKU_CROWNS_500 = "crowns500";
    protected static final String SKU_REMOVEADS = "removeads";

    // The helper object
    private IabHelper mHelper;

    // Provides purchase notification while this app is running
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Set to the host activity in onAttach and handed to the receiver created after setup
     * succeeds.
     */
    IabBroadcastReceiver.IabBroadcastListener mBroadcastListener;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after setup and after each receivedBroadcast. It restores ad removal if owned, then
        // starts at most one consume per query. The 100 pack takes priority, so if both packs are
        // owned, the 500 pack waits for a later query.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            /*
             * Check for items we own. For each purchase the developer payload
             * is checked, see verifyDeveloperPayload().
             */

            // Do we have a Remove Ads purchase?
            Purchase premiumPurchase = inventory.getPurchase(SKU_REMOVEADS);
            // A purchase counts as owned when it exists and verifyDeveloperPayload accepts it.
            mIsRemoveAds = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
            Log.d(TAG, "User has " + (mIsRemoveAds ? "Ads removed" : "Ads not removed"));
            if (mIsRemoveAds) {
                // Runs on every successful query while ad removal is owned, so the preference is
                // rewritten and the toast appears each time.
                PreferenceUtils.buyAds(ShopFragment.this.getActivity());
                buyRemoveAds.setVisibility(View.INVISIBLE);
                Toast.makeText(ShopFragment.this.getActivity(),
                        R.string.buy_other_completed, Toast.LENGTH_LONG).show();
            }

            // Check for crowns purchase. We have this data in the inventory.
            Purchase crowns100Purchase = inventory.getPurchase(SKU_CROWNS_100);
            if (crowns100Purchase != null && verifyDeveloperPayload(crowns100Purchase)) {
                Log.d(TAG, "We have CROWNS 100. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase(SKU_CROWNS_100), mConsumeFinishedListener);
                // Returning skips the dismissal below; mConsumeFinishedListener dismisses the
                // dialog when the consume ends.
                return;
            } else {
                // Do we have another type of purchase?
                Purchase crowns500Purchase = inventory.getPurchase(SKU_CROWNS_500);
                if (crowns500Purchase != null && verifyDeveloperPayload(crowns500Purchase)) {
                    Log.d(TAG, "We have CROWNS 500. Consuming it.");
                    mHelper.consumeAsync(inventory.getPurchase(SKU_CROWNS_500),
                            mConsumeFinishedListener);
                    return;
                }
            }

            // Reached only when no crown pack needed consuming, so the dialog is dismissed here.
            setWaitScreen(false);
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Handles each consume started by the inventory or purchase listener. Only a successful
        // consume credits crowns, chosen by SKU: consuming crowns500 adds INAPP_PURCHASE_CROWN500,
        // that is 500 crowns. A failed consume credits nothing.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                if (purchase.getSku().equals(SKU_CROWNS_100)) {
                    Log.d(TAG, "Consumption successful. Crowns 100");
                    buyCrowns(INAPP_PURCHASE_CROWN100);
                    Toast.makeText(ShopFragment.this.getActivity(),
                            R.string.buy_crowns100_completed, Toast.LENGTH_LONG).show();
                }
                else if (purchase.getSku().equals(SKU_CROWNS_500)) {
                    Log.d(TAG, "Consumption successful. Crowns 500");
                    buyCrowns(INAPP_PURCHASE_CROWN500);
                    Toast.makeText(ShopFragment.this.getActivity(),
                            R.string.buy_crowns500_completed, Toast.LENGTH_LONG).show();
                }
                else {
                    Log.e(TAG,"Unknown crown purchase. SKU:"+purchase.getSku());
                }
            }
            else {
                complain("Error while consuming: " + result);
            }
            // Dismissed on every path past the disposal check, whether or not the consume
            // succeeded.
            setWaitScreen(false);
            Log.d(TAG, "End consumption flow.");
        }
    };

    // Unregisters the receiver and disposes of the helper.
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The receiver exists only if setup succeeded, hence the null check before unregistering.
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }

        Log.d(TAG, "Destroying helper.");
        // Nulling mHelper is the signal that every pending billing callback checks before touching
        // the UI.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * Re-runs the inventory query, so a crown pack bought outside the app is consumed and credited
     * through mGotInventoryListener.
     */
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        mHelper.queryInventoryAsync(mGotInventoryListener);
    }

    // Enables or disables the "please wait" screen.
    void setWaitScreen(boolean set) {
        if (progressDialog != null){
            if (set){
                progressDialog.show();
            } else {
                Log.d(TAG, "dismiss progress dialog");
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Handles the result of a flow started by launchPurchaseFlow. Failures and rejected payloads
     * show an alert and dismiss the dialog. Crown packs go to consumeAsync and are credited later
     * in mConsumeFinishedListener. Ad removal takes effect at once because it is not consumed.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                setWaitScreen(false);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                setWaitScreen(false);
                return;
            }

            Log.d(TAG, "Purchase successful.");

            if (purchase.getSku().equals(SKU_CROWNS_100)) {
                Log.d(TAG, "Purchase crowns 100.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                // The dialog closes as soon as the consume starts, so the new crown balance can
                // appear a moment later.
                setWaitScreen(false);
            }else if (purchase.getSku().equals(SKU_CROWNS_500)) {
                Log.d(TAG, "Purchase crowns 500.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                setWaitScreen(false);
            } else if (purchase.getSku().equals(SKU_REMOVEADS)) {
                Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
                alert(getString(R.string.buy_thanks));
                mIsRemoveAds = true;
                // Applies the same preference and button change as the inventory listener, so a
                // later query finds the state already in place.
                PreferenceUtils.buyAds(ShopFragment.this.getActivity());
                buyRemoveAds.setVisibility(View.INVISIBLE);
                Toast.makeText(ShopFragment.this.getActivity(),
                        R.string.buy_other_completed, Toast.LENGTH_LONG).show();
                setWaitScreen(false);
            }
        }
    };

    /**
     * Forwards an activity result to the helper. It returns true only when the helper exists and
     * did not handle the result. It returns false both when the helper handled it and when the
     * helper is already disposed.
     */
    public boolean activityResult(int requestCode, int resultCode, Intent data) {
        boolean toReturn = false;
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper != null) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                toReturn = true;
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
        return toReturn;
    }

    void complain(String message) {
        // Logs the message, then shows it in a dialog after the buy_error string.
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert(getString(R.string.buy_error) + message);
    }

    void alert(String message) {
        // The builder uses getActivity(), so this needs the fragment to be attached when it is
        // called.
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Both listeners call this before honouring a purchase. A false result makes the purchase
     * listener show an authenticity error and makes the inventory listener ignore that purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }
}
