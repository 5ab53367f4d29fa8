/*
 * Stores downloaded songs as rows of the music table, keyed by musicid, with every column held as
 * a string. The database handle comes from MusicDbHelper, so open must be called before any
 * insert, update, delete or read, and close releases it through the helper. getAllMusics reads
 * every row and turns each into a DummySong through cursorToDummySong. It keeps only songs whose
 * files still exist; the rest are deleted from the table and from the download manager list, and a
 * flag is written to the calling activity's preferences.
 */
package com.sylator.khmermusic.UtilsSQLiteHelper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sylator.khmermusic.activities.SavedMusicActivity;
import com.sylator.khmermusic.constant.AndroidConstants;
import com.sylator.khmermusic.modals.DummySong;
import com.sylator.khmermusic.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SavedMusicDataSource
{
    // Database fields
    private SQLiteDatabase database;
    /**
     * Owns the connection; the database field is only the handle it returns when open runs.
     */
    private MusicDbHelper dbHelper;

    // table fields
    private String[] allColumns = {"musicid", //0
            "title", // 1
            "artwork_url", // 2
            "duration", // 3
            "singer_image", // 4
            "album", // 5
            "playCount", // 6
            "mp3_url", // 7
            "singer_title" // 8
    };

    public SavedMusicDataSource(Context context)
    {
        // Only builds the helper; the database field stays null until open is called.
        dbHelper = new MusicDbHelper(context);
    }

    /**
     * Open database
     * @throws SQLException
     */
    public void open() throws SQLException
    {
        // Every method except close uses this handle, so calling any of them before open fails on
        // a null database.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Close database
     */
    public void close()
    {
        // Closes through the helper rather than the handle; the database field still points at the
        // closed database afterwards, so open must run again before the object is reused.
        dbHelper.close();
    }

    /**
     * No check is made for an existing row with the same musicid; whether a duplicate is refused
     * depends on the table's schema.
     */
    public void addMusic(String id, String title, String art_network_url, String duration, String singer_image, String album,
                         String playCount, String mp3_url, String singer_title)
    {
        ContentValues values = new ContentValues();
        values.put("musicid", id);
        values.put("title", title);
        values.put("artwork_url", art_network_url);
        values.put("duration", duration);
        values.put("singer_image", singer_image);
        values.put("album", album);
        values.put("playCount", playCount);
        values.put("mp3_url", mp3_url);
        values.put("singer_title", singer_title);
        // insert returns the new row id, or -1 when the row could not be inserted; the value is
        // only logged.
        long insertId = database.insert("music", null, values);
        Log.e("SaveDMusicDAO insertID=", ""+insertId);
    }

    /**
     * Rewrites every column except musicid in the rows whose musicid equals id; id selects the
     * rows and is not itself changed.
     */
    public void updateMusic(String id, String title, String art_network_url, String duration, String singer_image, String album,
                            String playCount, String mp3_url, String singer_title)
    {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artwork_url", art_network_url);
        values.put("duration", duration);
        values.put("singer_image", singer_image);
        values.put("album", album);
        values.put("playCount", playCount);
        values.put("mp3_url", mp3_url);
        values.put("singer_title", singer_title);
        // update returns the number of rows changed, so 0 means no saved song has this id; despite
        // its name, updateID holds that count.
        long updateID = database.update("music", values, "musicid=?", new String[]{id});
        Log.e("SaveDMusicDAO updateID=", ""+updateID);
    }

    /**
     * Deletes by the song's id and returns how many rows were removed, 0 when none matched.
     */
    public int deleteMusic(DummySong dummySong)
    {
        String id = dummySong.getId();
        Log.e("SavedMusicDAO", "Comment deleted with id: " + id);
        return database.delete("music", "musicid = ?", new String[]{id});
    }

    /**
     * context must be a SavedMusicActivity whenever any file is missing, because the flag is
     * written through that activity's preferences after a cast.
     */
    public List<DummySong> getAllMusics(Context context)
    {
        boolean fileMissing = false;
        List<DummySong> listSong = new ArrayList<>();

        String selectQuery = "SELECT * FROM music";

        Cursor cursor = database.rawQuery(selectQuery, null);

        Log.e("DAO-getAllMusicsCount=", ""+cursor.getCount());

        // An empty table leaves the cursor already after the last row, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DummySong song = cursorToDummySong(cursor);
            // Example: with three rows where only the second song's file is gone, the list holds
            // the first and third songs, the second row is deleted, and fileMissing becomes true.
            if(Utils.checkIfFilesExist(song)){
                listSong.add(song);
            }else{
                deleteMusic(song);
                fileMissing = true;
                //remove from download manager list
                Utils.removeSongFromDownloadManagerList(context, song);
            }

            cursor.moveToNext();
        }

        Log.e("DAO-getAllMusics", ""+fileMissing);
        if(fileMissing) {
            // getPreferences gives a file private to the activity, so the flag has to be read back
            // through that same activity's preferences.
            SharedPreferences sharedpreferences = ((SavedMusicActivity) context).getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean(AndroidConstants.fileWasMissing, true).apply();
        }

        cursor.close();
        Log.e("DAO-getAllMusics", ""+listSong.size());
        return listSong;
    }

    private DummySong cursorToDummySong(Cursor cursor) {
        DummySong song = new DummySong();

        // Inside getAllMusics the loop only runs when the cursor has rows, so there this branch
        // always builds a song.
        if (cursor.getCount() > 0)
        {
            // Columns are looked up by name, so the order of allColumns or of the table's columns
            // does not matter.
            int indexID = cursor.getColumnIndex("musicid");
            int indexTitle = cursor.getColumnIndex("title");
            int indexArtworkURL = cursor.getColumnIndex("artwork_url");
            int indexDuration = cursor.getColumnIndex("duration");
            int indexSingerImage = cursor.getColumnIndex("singer_image");
            int indexAlbum = cursor.getColumnIndex("album");
            int indexPlaycount = cursor.getColumnIndex("playCount");
            int indexMp3 = cursor.getColumnIndex("mp3_url");
            int indexSingerTitle = cursor.getColumnIndex("singer_title");

            Log.e("DAO-cursorToDummySong", "cursor not null");
            song.setId(cursor.getString(indexID));
            song.setTitle(cursor.getString(indexTitle));
            song.setArt_network_url(cursor.getString(indexArtworkURL));
            song.setDuration(cursor.getString(indexDuration));
            song.setSinger_image(cursor.getString(indexSingerImage));
            song.setAlbum(cursor.getString(indexAlbum));
            song.setMp3_url(cursor.getString(indexMp3));
            song.setSinger_title(cursor.getString(indexSingerTitle));
            song.setPlayCount(cursor.getString(indexPlaycount));
        }else{
            song = null;
        }

        return song;
    }



}
