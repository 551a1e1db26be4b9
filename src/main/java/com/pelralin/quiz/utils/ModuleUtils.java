package com.pelralin.quiz.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import com.pelralin.quiz.database.DatabaseUpdaterBase;

/**
 * Helpers for the module (this quiz app) and the maker's other quiz apps.
 */
public class ModuleUtils {

    private static final String TAG = ModuleUtils.class.getSimpleName();

    /**
     * Loads "<package>.DatabaseUpdater" by name, as KvizApplication loads LocalSettings. Returns
     * null when the class is missing or cannot be instantiated.
     */
    public static DatabaseUpdaterBase getDatabaseUpdater(Context context) {
        try {
            return (DatabaseUpdaterBase) Class.forName(context.getPackageName() + ".DatabaseUpdater").newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            Log.e(TAG, "Module doesn't implement DatabaseUpdaterBase with the name DatabaseUpdater " +
                    "in package " + context.getPackageName() + "\n" + "caused by " + e.getMessage());
            return null;
        }
    }

    public static void launchOrInstall(Context context, String packageName) {
        launchOrInstallWithParcelable(context, packageName, null, null);
    }

    /**
     * Starts the app's launch intent, with the parcelable under the key when one is given. An app
     * that is not installed gets its store page instead.
     */
    public static void launchOrInstallWithParcelable(Context context, String packageName,
                                                     Parcelable parcelable, String key) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        } else if (parcelable != null) {
            intent.putExtra(key, parcelable);
        }
        context.startActivity(intent);
    }
}
