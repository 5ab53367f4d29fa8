/*
 * Robolectric tests of song downloads: picking the download entry in a row's menu, the storage
 * permission flow around it, and the receiver that reports a finished download. Rows come from the
 * latest songs tab loaded from the local API. Results are read back from the DownloadManager
 * shadow and from the music table through MusicDbHelper.
 */
package com.sylator.khmermusic;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylator.khmermusic.UtilsSQLiteHelper.MusicDbHelper;
import com.sylator.khmermusic.activities.MainActivity;
import com.sylator.khmermusic.fragment.LatestSongTab;
import com.sylator.khmermusic.receivers.DownloadMusicReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    static List<String> savedTitles() {
        List<String> titles = new ArrayList<>();
        MusicDbHelper helper = new MusicDbHelper(RuntimeEnvironment.getApplication());
        // Titles come back in the table's row order, and rowMenuDownloadsAndSavesSong reads index
        // 0, so that test depends on its song being the first row.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT title FROM music", null);
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(0));
        }
        cursor.close();
        // Closing both the cursor and the helper releases the database handle that was opened only
        // for this read.
        helper.close();
        return titles;
    }

    private static DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private static MainActivity mainWithSongs() throws Exception {
        Host.api();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerview_classicsong);
        // More than two rows must be laid out because the tests open menus on rows 0 and 2.
        Host.until(() -> list.getChildCount() > 2);
        return main;
    }

    /** Picks "download" in a song row's menu. */
    private static void download(MainActivity main, int row) {
        // findViewById on the activity returns the first list with this id, which these tests
        // treat as the latest songs tab.
        RecyclerView list = main.findViewById(R.id.recyclerview_classicsong);
        Spinner menu = list.getChildAt(row).findViewById(R.id.more_img);
        // Entry 1 of the row's menu is the download choice, and idling lets the selection reach
        // the spinner's listener.
        menu.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** With storage permission, a row's menu asks for the mp3 and saves the song. */
    @Test
    public void rowMenuDownloadsAndSavesSong() throws Exception {
        // Only READ_EXTERNAL_STORAGE is granted, and that is enough for the download to go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = mainWithSongs();
        download(main, 2);
        String title = LatestSongTab.dummyObjectArraySong.get(2).getTitle();
        assertEquals(1, shadowOf(downloads()).getRequestCount());
        Cursor request = downloads().query(new DownloadManager.Query());
        request.moveToFirst();
        assertEquals(LatestSongTab.dummyObjectArraySong.get(2).getMp3_url(), request.getString(request.getColumnIndex(DownloadManager.COLUMN_URI)));
        // The song is already in the database right after the request is queued, with no
        // completion broadcast.
        assertEquals(title, savedTitles().get(0));
        // The menu goes back to entry 0 after handling, so the same choice can be picked again on
        // that row.
        assertEquals(0, ((Spinner) ((RecyclerView) main.findViewById(R.id.recyclerview_classicsong)).getChildAt(2).findViewById(R.id.more_img)).getSelectedItemPosition());
    }

    /** Without the permission it is asked for and nothing downloads; a flagged denial brings the rationale. */
    @Test
    public void missingPermissionIsAskedForWithRationaleAfterDenial() throws Exception {
        MainActivity main = mainWithSongs();
        download(main, 0);
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        // With no grant, the choice asks for READ_EXTERNAL_STORAGE instead of downloading.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // Result -1 is PackageManager.PERMISSION_DENIED. With no rationale flags set yet, this
        // denial shows no dialog.
        main.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertNull(ShadowDialog.getLatestDialog());

        // After a denial the host flags the rationale as Android does: for the denied permission,
        // and for the whole storage group where the app targets SDK 25 or lower.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                main.getApplicationInfo().targetSdkVersion <= 25);
        main.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        // The second denial, now with rationale flags set, shows the app's permission dialog.
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        assertEquals(main.getString(R.string.permission_title), ((TextView) rationale.findViewById(R.id.permission_title)).getText());
        // The last request is kept so the test can show that the button click starts a new one.
        Object asked = shadowOf(main).getLastRequestedPermission();
        rationale.findViewById(R.id.permission_btn_positive).performClick();
        assertFalse(rationale.isShowing());
        // assertNotSame compares identity, so a new request object proves the positive button
        // asked again.
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    /** The receiver tells the user when a download completes or fails. */
    @Test
    public void receiverToastsSuccessAndFailure() {
        Application app = RuntimeEnvironment.getApplication();
        // A bare request queued directly on the DownloadManager gives an id that the completion
        // intent can carry.
        long id = downloads().enqueue(new DownloadManager.Request(android.net.Uri.parse("http://127.0.0.1:1/a.mp3")));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads()).getRequest(id));
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Sent through the application, the broadcast reaches the app's registered receiver, and
        // idling the looper delivers it before the toast is read.
        app.sendBroadcast(complete);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.saved_music_success), ShadowToast.getTextOfLatestToast());

        request.setStatus(DownloadManager.STATUS_FAILED);
        // Calling onReceive directly checks the failure branch without going through broadcast
        // delivery.
        new DownloadMusicReceiver().onReceive(app, complete);
        assertEquals(app.getString(R.string.saved_music_failed), ShadowToast.getTextOfLatestToast());
    }
}
