/*
 * Describes another app by its package name, display name and icon name, and builds the intent
 * that launches it.
 */
package com.pelralin.quiz.game;

import android.content.Context;
import android.content.Intent;

public class OtherQuiz {

    String packageName;

    String name;

    String iconName;


    public OtherQuiz(String packageName, String name, String iconName) {
        this.packageName = packageName;
        this.name = name;
        this.iconName = iconName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Asks the package manager for the app's launch intent, which is null when no such package is
     * installed.
     */
    public Intent getLaunchIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public String getName() {
        return name;
    }

    public String getDrawable() {
        return iconName;
    }
}
