/*
 * Reads and writes the user's settings in one private SharedPreferences file: sound and
 * auto-advance flags, the ad purchase flag and the font style. Writes use apply, which saves
 * asynchronously.
 */
package com.pelralin.quiz.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    /**
     * Sound and auto-next both read as true until a false value has been saved.
     */
    public static boolean playSounds(final Context context) {
        SharedPreferences sharedPreferences = open(context);
        //noinspection UnnecessaryLocalVariable
        final boolean playSound = sharedPreferences.getBoolean(Constants.PREFERENCES_SOUND, true);
        return playSound;
    }

    public static boolean autoNext(final Context context) {
        SharedPreferences sharedPreferences = open(context);
        //noinspection UnnecessaryLocalVariable
        final boolean autoNext = sharedPreferences.getBoolean(Constants.PREFERENCES_AUTO_NEXT, true);
        return autoNext;
    }

    /**
     * Ads show until buyAds has stored true; nothing here clears that flag.
     */
    public static boolean showAd(final Context context) {
        return !open(context).getBoolean(Constants.PREFERENCES_ADS_BOUGHT, false);
    }

    public static void buyAds(final Context context) {
        SharedPreferences sharedPreferences = open(context);
        sharedPreferences.edit().putBoolean(Constants.PREFERENCES_ADS_BOUGHT, true).apply();
    }

    public static FontStyle getFontStyle(final Context context) {
        SharedPreferences sharedPreferences = open(context);
        // Defaults to Medium; a stored string that names no FontStyle constant makes valueOf throw
        // IllegalArgumentException.
        FontStyle style = FontStyle.valueOf(sharedPreferences.getString(Constants.PREFERENCES_FONT_STYLE,
                FontStyle.Medium.name()));
        return style;
    }

    private static SharedPreferences open(final Context context) {
        return context.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves the constant name, the form getFontStyle expects.
     */
    public static void setFontStyle(Context context, FontStyle fontStyle) {
        SharedPreferences sharedPreferences = open(context);
        sharedPreferences.edit().putString(Constants.PREFERENCES_FONT_STYLE, fontStyle.name()).apply();
    }
}
