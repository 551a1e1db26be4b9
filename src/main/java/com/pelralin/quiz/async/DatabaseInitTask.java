/*
 * Opens the database in the background and reloads the questions when the stored language differs
 * from the device language. Progress string ids that the helper reports through updateProgress are
 * relayed to the DatabaseSyncCallback on the main thread. loaded is called when the work ends.
 */
package com.pelralin.quiz.async;

import android.os.AsyncTask;

import com.pelralin.quiz.database.SQLiteHelper;
import com.pelralin.quiz.database.entities.LocalConfig;

import java.util.Locale;

public class DatabaseInitTask extends AsyncTask<Void, Integer, Void> implements DatabaseInitCallback {
    DatabaseSyncCallback syncCallback;
    SQLiteHelper helper;

    public DatabaseInitTask(DatabaseSyncCallback syncCallback, SQLiteHelper helper) {
        this.syncCallback = syncCallback;
        this.helper = helper;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The callback is set before the database opens, so progress during creation or upgrade is
        // reported too.
        helper.setProgressCallback(this);

        helper.getWritableDatabase(); //open!

        LocalConfig config = helper.getLocalConfig();

        if (!config.getLanguage().equals(Locale.getDefault().getLanguage())) {
            helper.reloadQuestions();
        }
        return null;
    }

    @Override
    public void updateProgress(int text) {
        // publishProgress moves the id from the worker thread to onProgressUpdate on the main
        // thread.
        publishProgress(text);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first published value is passed on.
        if (values != null && syncCallback != null) {
            syncCallback.updateProgressText(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        syncCallback.loaded();
    }
}
