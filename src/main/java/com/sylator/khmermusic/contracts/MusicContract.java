/*
 * Keeps the music table name and its column names in one place, so SQL and cursor code can share
 * the same strings.
 */
package com.sylator.khmermusic.contracts;

import android.provider.BaseColumns;

public class MusicContract {

    /**
     * Inner class that defines the table contents
     */
    public static abstract class MusicEntry implements BaseColumns {
        /**
         * Implementing BaseColumns adds the _ID and _COUNT names alongside these, and musicid is a
         * column apart from _ID.
         */
        public static final String TABLE_NAME = "music";
        public static final String COLUMN_NAME_ENTRY_ID = "musicid";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_MP3URL = "mp3_url";
        public static final String COLUMN_NAME_ARTWORK_URL = "artwork_url";
        public static final String COLUMN_NAME_DURATION = "duration";
        public static final String COLUMN_NAME_ALBUM = "album";
        public static final String COLUMN_NAME_SINGER_TITLE = "singer_title";
        public static final String COLUMN_NAME_SINGER_IMAGE = "singer_image";
        public static final String COLUMN_NAME_PLAYCOUNT = "playCount";

    }
}
