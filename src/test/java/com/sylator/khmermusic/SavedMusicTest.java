/*
 * Covers the saved-music screen, using the shadow DownloadManager. Utils.file_download enqueues
 * songs, and downloaded() writes empty files at the local URIs of the downloads queued so far.
 * SavedMusicActivity, opened from MainActivity's drawer, must list only the saved songs whose
 * files exist. Play and delete are then checked from the list, and SavedMusicDataSource's add,
 * update and delete by song id are checked directly; DownloadTest.savedTitles reads back what is
 * stored.
 */
package com.sylator.khmermusic;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.sylator.khmermusic.UtilsSQLiteHelper.SavedMusicDataSource;
import com.sylator.khmermusic.activities.AudioPlayerActivity;
import com.sylator.khmermusic.activities.MainActivity;
import com.sylator.khmermusic.activities.SavedMusicActivity;
import com.sylator.khmermusic.modals.DummySong;
import com.sylator.khmermusic.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedMusicTest {

    /**
     * Builds a song whose id, title and mp3 URL carry id; for example id 2 gives the title Song 2.
     */
    private static DummySong song(String id) {
        return new DummySong(id, "Song " + id, "http://127.0.0.1:1/a.png", "03:00", "http://127.0.0.1:1/s.png",
                "Album", "1200", "http://127.0.0.1:1/mp3/Song%20" + id + ".mp3", "Singer");
    }

    private static DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The host's part: the DownloadManager finishes the songs' downloads, writing their files. */
    private static List<File> downloaded() throws Exception {
        List<File> files = new ArrayList<>();
        // An empty Query matches every download, so this covers all songs enqueued so far;
        // createNewFile must return true, so a file that already exists fails the test.
        Cursor cursor = downloads().query(new DownloadManager.Query());
        while (cursor.moveToNext()) {
            File file = new File(Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
            assertTrue(file.createNewFile());
            files.add(file);
        }
        cursor.close();
        return files;
    }

    /**
     * Opens the screen as the user does: the drawer item makes MainActivity start an intent, which
     * then builds SavedMusicActivity.
     */
    private static SavedMusicActivity openFromDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.savedMusic));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SavedMusicActivity.class, intent).setup().get();
    }

    /** Saved songs with files are listed, missing ones dropped with a word; play; delete. */
    @Test
    public void savedSongsListPlayAndDelete() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Utils.file_download(app, song("1"));
        Utils.file_download(app, song("2"));
        List<File> files = downloaded();
        // Files exist for songs 1 and 2 only. Song 3 is enqueued afterwards, so it has a saved
        // entry but no file, and opening the screen must drop it with the file_missing_removed
        // toast, leaving 2 rows and 2 downloads.
        Utils.file_download(app, song("3"));
        Host.api();

        SavedMusicActivity saved = openFromDrawer();
        assertEquals(app.getString(R.string.file_missing_removed), ShadowToast.getTextOfLatestToast());
        RecyclerView list = saved.findViewById(R.id.savedMusic_recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, downloads().query(new DownloadManager.Query()).getCount());
        assertEquals(View.GONE, saved.findViewById(R.id.noSaveMusic).getVisibility());

        // Row 1 is Song 2; tapping it starts the player with playlist id 5, and index 1 of the
        // activity's static playlist must be Song 2.
        list.getChildAt(1).performClick();
        Intent player = shadowOf(saved).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(5, player.getIntExtra(AudioPlayerActivity.EXTRA_PLAYLISTID, 0));
        assertEquals("Song 2", SavedMusicActivity.dummyObjectArrayPlayList.get(1).getTitle());

        ((Spinner) list.getChildAt(0).findViewById(R.id.more_img)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.saved_music_deleted), ShadowToast.getTextOfLatestToast());
        // Deleting row 0 must remove Song 1's file, its list row, its DownloadManager entry and
        // its stored entry, leaving only Song 2.
        assertFalse(files.get(0).exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Song 2", SavedMusicActivity.dummyObjectArraySong.get(0).getTitle());
        assertEquals(1, downloads().query(new DownloadManager.Query()).getCount());
        assertEquals(1, DownloadTest.savedTitles().size());
    }

    /** With nothing saved the screen says so. */
    @Test
    public void noSavedSongs() {
        SavedMusicActivity saved = openFromDrawer();
        assertEquals(View.VISIBLE, saved.findViewById(R.id.noSaveMusic).getVisibility());
        assertEquals(0, SavedMusicActivity.dummyObjectArraySong.size());
    }

    /** The data source adds, updates and deletes rows by their song id. */
    @Test
    public void dataSourceAddsUpdatesAndDeletes() {
        SavedMusicDataSource source = new SavedMusicDataSource(RuntimeEnvironment.getApplication());
        source.open();
        source.addMusic("7", "Old", "art", "03:00", "img", "Album", "5", "http://127.0.0.1:1/7.mp3", "Singer");
        // updateMusic on the same id 7 replaces the row rather than adding one: the first stored
        // title is New, and one delete later nothing is stored.
        source.updateMusic("7", "New", "art", "04:00", "img", "Album", "6", "http://127.0.0.1:1/7.mp3", "Singer");
        assertEquals("New", DownloadTest.savedTitles().get(0));
        // deleteMusic returns the number of rows removed: 0 for id 8, which was never added, and 1
        // for id 7.
        assertEquals(0, source.deleteMusic(song("8")));
        assertEquals(1, source.deleteMusic(song("7")));
        assertTrue(DownloadTest.savedTitles().isEmpty());
    }
}
