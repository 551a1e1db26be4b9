/*
 * Downloads a profile image from the URL in params[0] and pairs it with the name in params[1] as a
 * LoggedUser for activity.userLoaded. On an IOException the picture is null, but the user is still
 * delivered.
 */
package com.pelralin.quiz.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.pelralin.quiz.BaseToolbarActivity;
import com.pelralin.quiz.social.LoggedUser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class LoadProfilePictureTask extends AsyncTask<String, Void, LoggedUser> {
    BaseToolbarActivity activity;

    public LoadProfilePictureTask(BaseToolbarActivity activity) {
        this.activity = activity;
    }

    @Override
    protected LoggedUser doInBackground(String... params) {
        // Both params are needed, because params[1] is read even when the download fails.
        String url = params[0];
        Bitmap result = null;

        try {
            InputStream input = new URL(url).openStream();
            // decodeStream returns null for data it cannot decode, which also leaves the picture
            // null.
            result = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new LoggedUser(params[1], result);
    }

    @Override
    protected void onPostExecute(LoggedUser user) {
        super.onPostExecute(user);
        activity.userLoaded(user);
    }
}
