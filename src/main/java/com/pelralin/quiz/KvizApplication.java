/*
 * Holds app-wide state that activities share: one score save task, one score load task and an
 * analytics tracker. saveScore and loadScore start a new task only when none exists or the last
 * one has finished, and they return whether they started one. subscribeToProgress attaches a
 * callback to whichever task is still pending or running, checking saving before loading.
 * Analytics names are prefixed with a value read from a LocalSettings class that is found by
 * reflection in the app's package.
 */
package com.pelralin.quiz;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import com.pelralin.quiz.async.ScoreLoadTask;
import com.pelralin.quiz.async.ScoreSaveTask;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.fragments.OnConnectedCallback;
import com.pelralin.quiz.utils.LocalSettingsBase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;

public class KvizApplication extends Application {
    private static final String TAG = KvizApplication.class.getSimpleName();
    private Tracker mTracker;

    private ScoreSaveTask saveTask;
    private ScoreLoadTask loadTask;

    /**
     * Example: the first call, with saveTask null, starts a task and returns true; a second call
     * while it is pending or running only logs and returns false; after it finishes, the next call
     * replaces it and returns true.
     */
    public boolean saveScore(BaseToolbarActivity activity, PlayerScore score, GoogleApiClient client) {
        boolean saving = false;
        if (saveTask != null) {
            if (saveTask.getStatus() != AsyncTask.Status.FINISHED) {
                // Already saving
                Log.d(TAG,"Trying to save score while saving is still in process");
            } else {
                saving = true;
                Log.d(TAG,"Saving progress");
                saveTask = new ScoreSaveTask(activity,score,client);
                saveTask.execute();
            }
        } else {
            saving = true;
            Log.d(TAG,"Saving progress");
            saveTask = new ScoreSaveTask(activity,score,client);
            saveTask.execute();
        }
        return saving;
    }

    /**
     * Same rules as saveScore, applied to loadTask.
     */
    public boolean loadScore(BaseToolbarActivity activity, PlayerScore score, GoogleApiClient client) {
        boolean loading = false;
        if (loadTask != null) {
            if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                // Already loading
                Log.d(TAG,"Trying to load score while loading is still in process");
            } else {
                loading = true;
                Log.d(TAG,"Loading progress");
                loadTask = new ScoreLoadTask(activity,score,client);
                loadTask.execute();
            }
        } else {
            loading = true;
            Log.d(TAG,"Loading progress");
            loadTask = new ScoreLoadTask(activity,score,client);
            loadTask.execute();
        }
        return loading;
    }

    /**
     * A task counts as active while PENDING or RUNNING; a FINISHED task or no task gives false.
     */
    public boolean isSaving() {
        return (
                saveTask != null
                        && (saveTask.getStatus() == AsyncTask.Status.RUNNING
                        || saveTask.getStatus() == AsyncTask.Status.PENDING)
        );
    }

    public boolean isLoading() {
        return (
                loadTask != null
                        && (loadTask.getStatus() == AsyncTask.Status.RUNNING
                        || loadTask.getStatus() == AsyncTask.Status.PENDING)
        );
    }

    /**
     * Returns false when neither task is active, so the caller gets no progress callbacks; when
     * both are active, only the save task receives the callback.
     */
    public boolean subscribeToProgress(OnConnectedCallback onConnectedCallback) {
        boolean subscribed = true;
        if (isSaving()) {
            saveTask.setCallback(onConnectedCallback);
        } else if (isLoading()) {
            loadTask.setCallback(onConnectedCallback);
        } else {
            subscribed = false;
        }
        return subscribed;
    }

    /**
     * Loads the class named LocalSettings in the app's own package at run time and creates it with
     * its no-argument constructor, building a new instance on each call. If the class is missing
     * or cannot be instantiated or accessed, the error is logged and null is returned.
     */
    private LocalSettingsBase getLocalSettings() {
        Class requestClass;
        try {
            requestClass = Class.forName(getPackageName()+".LocalSettings");
            LocalSettingsBase verifier = (LocalSettingsBase)requestClass.newInstance();

            return verifier;

        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Module doesn't extend LocalSettingsBase with the name Local Settings " +
                    "in package "+ getPackageName()+"\n" + "caused by " + e.getMessage());
            return null;
        } catch (InstantiationException e) {
            Log.e(TAG, "Module doesn't extend LocalSettingsBase with the name Local Settings " +
                    "in package "+ getPackageName()+"\n" + "caused by " + e.getMessage());
            return null;
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Module doesn't extend LocalSettingsBase with the name Local Settings " +
                    "in package "+ getPackageName()+"\n" + "caused by " + e.getMessage());
            return null;
        }
    }

    private String getAnalyticsPrefix() {
        // "err-" marks analytics names when no LocalSettings could be loaded.
        String strPrefix = "err-";
        LocalSettingsBase ls = getLocalSettings();
        if (ls != null) {
            strPrefix = ls.getAnalyticsPrefix();
        }
        return strPrefix;
    }

    public String getPublicKeyB64() {
        // Returns "?" instead of null when LocalSettings cannot be loaded.
        String strKey = "?";
        LocalSettingsBase ls = getLocalSettings();
        if (ls != null) {
            strKey = ls.getPublicKeyB64();
        }
        return strKey;
    }

    /**
     * Synchronized so that concurrent first calls create a single tracker; later calls reuse it.
     */
    synchronized private Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    public void trackScreen(String screenName) {
        Tracker tracker = getDefaultTracker();
        if (tracker != null) {
            // Example: with prefix "err-" and screen "Home", the name becomes err-Screen~Home.
            tracker.setScreenName(getAnalyticsPrefix() + "Screen~" + screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public void trackEvent(String eventType,String eventName) {
        Tracker tracker = getDefaultTracker();
        if (tracker != null) {
            // The category is the prefix joined directly to the event type, with the event name as
            // the action.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getAnalyticsPrefix() +eventType)
                    .setAction(eventName)
                    .build());
        }
    }
}
