/*
 * Opens the app's SQLite database of saved songs and builds its single table: an autoincrement
 * integer key plus TEXT columns named by MusicContract.MusicEntry. On a version change, onUpgrade
 * drops the table and recreates it empty, so saved rows do not carry over.
 */
package com.sylator.khmermusic.UtilsSQLiteHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylator.khmermusic.contracts.MusicContract.MusicEntry;

/**
 * Creates the table of saved songs with MusicContract's columns.
 */
public class MusicDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "music.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
     * deletes every saved song.
     */
    private static final int DATABASE_VERSION = 1;

    public MusicDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + MusicEntry.TABLE_NAME + " ("
                + MusicEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MusicEntry.COLUMN_NAME_ENTRY_ID + " TEXT, "
                + MusicEntry.COLUMN_NAME_TITLE + " TEXT, "
                + MusicEntry.COLUMN_NAME_MP3URL + " TEXT, "
                + MusicEntry.COLUMN_NAME_ARTWORK_URL + " TEXT, "
                + MusicEntry.COLUMN_NAME_DURATION + " TEXT, "
                + MusicEntry.COLUMN_NAME_ALBUM + " TEXT, "
                + MusicEntry.COLUMN_NAME_SINGER_TITLE + " TEXT, "
                + MusicEntry.COLUMN_NAME_SINGER_IMAGE + " TEXT, "
                + MusicEntry.COLUMN_NAME_PLAYCOUNT + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + MusicEntry.TABLE_NAME);
        // The table is rebuilt with the current schema right after the drop, so later queries
        // still find it.
        onCreate(db);
    }
}
