/*
 * Music variant's settings: the analytics event prefix and the Base64 public key handed to
 * LocalSettingsBase callers.
 */
package com.pelralin.quiz.music;

import com.pelralin.quiz.utils.LocalSettingsBase;

public class LocalSettings extends LocalSettingsBase {

    @Override
    public String getAnalyticsPrefix() {
        return "ClsclMusic~";
    }

    @Override
    public String getPublicKeyB64() {
        return "YOUR_BASE64_PUBLIC_KEY";
    }
}
