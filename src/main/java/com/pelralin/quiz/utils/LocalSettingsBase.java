/*
 * Per-variant settings contract: an analytics prefix and a Base64 public key.
 */
package com.pelralin.quiz.utils;

public abstract class LocalSettingsBase {
    public abstract String getAnalyticsPrefix();
    public abstract String getPublicKeyB64();

}
