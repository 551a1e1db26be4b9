/*
 * Holds a signed-in user's name and icon bitmap in public final fields set once at construction.
 */
package com.pelralin.quiz.social;

import android.graphics.Bitmap;

public class LoggedUser {

    public final String userName;
    public final Bitmap userIcon;

    public LoggedUser(String userName, Bitmap userIcon) {
        this.userName = userName;
        this.userIcon = userIcon;
    }

}
