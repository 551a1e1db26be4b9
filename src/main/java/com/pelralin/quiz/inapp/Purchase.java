package com.pelralin.quiz.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase read from the store's purchase data JSON. The helper checks the signature before it
 * builds one.
 */
public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    /**
     * The token the store consumes the purchase by.
     */
    String getToken() {
        return mToken;
    }
}
