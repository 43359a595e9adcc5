/*
 * Stores albums in one SQLite table, table_album, in the database named albumManager at version 1.
 * onCreate builds the table. onUpgrade drops the table and rebuilds it, so any version change
 * discards every saved row. albumExists looks an album up by exact name through a parameterised
 * query.
 */
package com.brivorio.withsong;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AlbumDatabaseHelper extends SQLiteOpenHelper {

    public AlbumDatabaseHelper(Context context) {
        super(context, "albumManager", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE table_album("
                + "albumId INTEGER PRIMARY KEY," + "albumName TEXT,"
                + "translatorName INTEGER," + "audioPath TEXT,"
                + "isBrowsedAudio INTEGER)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqliteDatabase,
                                int oldDbVersion, int newDbVersion) {
        sqliteDatabase.execSQL("DROP TABLE IF EXISTS " + "table_album");
        onCreate(sqliteDatabase);
    }

    public final boolean albumExists(String albumName) {
        SQLiteDatabase db = getReadableDatabase();
        String CHECK_ALBUMDATA_QUERY = "SELECT albumName FROM table_album WHERE albumName=?";
        Cursor cursor = db.rawQuery(CHECK_ALBUMDATA_QUERY,
                new String[]{albumName});
        // True only when the query returned at least one row, meaning a stored album has exactly
        // this name; a null cursor counts as not found.
        boolean exists = (cursor != null && cursor.moveToFirst());
        if (exists) {
            cursor.close();
            db.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return exists;
    }
}
