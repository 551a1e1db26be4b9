/*
 * Database upgrade hook for the music variant; onUpgrade does nothing, so this hook changes no
 * table on any version change.
 */
package com.pelralin.quiz.music;

import android.database.sqlite.SQLiteDatabase;

import com.pelralin.quiz.database.DatabaseUpdaterBase;
import com.pelralin.quiz.database.SQLiteHelper;
import com.j256.ormlite.support.ConnectionSource;

public class DatabaseUpdater implements DatabaseUpdaterBase {
    @Override
    public void onUpgrade(SQLiteHelper sqLiteHelper, SQLiteDatabase db, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {

    }
}
