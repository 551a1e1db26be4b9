package com.pelralin.quiz;

/**
 * Implemented by screens that can show an ad.
 */
public interface AdShower {

    /**
     * Shows an ad.
     */
    public void showAd();

}
