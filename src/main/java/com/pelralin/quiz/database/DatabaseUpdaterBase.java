package com.pelralin.quiz.database;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

/**
 * To update the database. Updating changing the version in the code and returning the
 * database check for the new tables that were added
 */
public interface DatabaseUpdaterBase {

    /**
     * Called when the database needs an update. See {@link com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#onUpgrade(SQLiteDatabase, ConnectionSource, int, int)}
     * describes this function.
     */
    void onUpgrade(SQLiteHelper helper, SQLiteDatabase database, ConnectionSource source, int from, int to);
}
