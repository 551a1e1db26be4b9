package com.pelralin.quiz.inapp;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases the store lists as owned, by sku.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<>();

    /**
     * The owned purchase of the sku, or null.
     */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }
}
