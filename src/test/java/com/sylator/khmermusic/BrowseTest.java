/*
 * Robolectric tests that walk the browse screens against the local songs API. They go from the
 * production or singer tab, through its filter and the album list, to a song list whose tapped row
 * starts the audio player. Each test builds the next real activity from the intent the previous
 * screen started, and waits on Host.until for Volley answers. The third test holds requests open
 * on a silent socket to check that stopping a screen cancels only its own tagged requests, and
 * that resuming asks again.
 */
package com.sylator.khmermusic;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.android.volley.Request;
import com.sylator.khmermusic.activities.AudioPlayerActivity;
import com.sylator.khmermusic.activities.ListStandardActivity;
import com.sylator.khmermusic.activities.MainActivity;
import com.sylator.khmermusic.activities.SubListActivity;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.fragment.ProductionTab;
import com.sylator.khmermusic.fragment.SingerTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private static Intent tapRow(RecyclerView list, int row, android.app.Activity from) throws Exception {
        // Rows exist only after the adapter has data and the list has laid them out, so the wait
        // is on child views and not on the item count.
        Host.until(() -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        // The click's intent is recorded on the starting activity's shadow instead of being
        // launched, so the caller builds the next activity from it.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Productions and their filter, a production's albums, an album's songs, the player. */
    @Test
    public void productionAlbumsSongsPlayer() throws Exception {
        Host.api();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProductionTab productions = ChartsTest.tab(main, ProductionTab.class, 3);
        RecyclerView list = ChartsTest.list(productions);
        Host.until(() -> list.getAdapter().getItemCount() == 3);
        ((EditText) productions.getView().findViewById(R.id.search)).setText("sunrise");
        assertEquals(1, list.getAdapter().getItemCount());

        Intent albumsIntent = tapRow(list, 0, main);
        assertEquals("2", albumsIntent.getStringExtra(ListStandardActivity.EXTRA_INDEX));
        ListStandardActivity albums = Robolectric.buildActivity(ListStandardActivity.class, albumsIntent).setup().get();
        RecyclerView albumList = albums.findViewById(R.id.savedMusic_recyclerview);
        Host.until(() -> albumList.getAdapter().getItemCount() == 2);
        // Reads the screen's static album list, filled from the response, to check the first
        // album's Khmer title field.
        assertEquals("Sunrise Hits", ListStandardActivity.dummyObjectArraySong.get(0).getTitle_kh());

        SubListActivity songs = Robolectric.buildActivity(SubListActivity.class, tapRow(albumList, 0, albums)).setup().get();
        assertEquals("Album songs", songs.getSupportActionBar().getTitle().toString());
        RecyclerView songList = songs.findViewById(R.id.savedMusic_recyclerview);
        Intent player = tapRow(songList, 1, songs);
        // The count is checked after the tap because tapRow has already waited for row 1 to be
        // laid out.
        assertEquals(6, songList.getAdapter().getItemCount());
        assertEquals(AudioPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player's intent carries the playlist id and the tapped row's position, which is 1
        // for the second row.
        assertEquals(6, player.getIntExtra(AudioPlayerActivity.EXTRA_PLAYLISTID, 0));
        assertEquals(1, player.getIntExtra(AudioPlayerActivity.EXTRA_INDEX, -1));
    }

    /** Singers and their filter, a singer's songs, the player. */
    @Test
    public void singerSongsPlayer() throws Exception {
        Host.api();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SingerTab singers = ChartsTest.tab(main, SingerTab.class, 4);
        RecyclerView list = ChartsTest.list(singers);
        Host.until(() -> list.getAdapter().getItemCount() == 4);
        ((EditText) singers.getView().findViewById(R.id.search)).setText("keo");
        // The lower-case query "keo" narrows four singers to one.
        assertEquals(1, list.getAdapter().getItemCount());

        SubListActivity songs = Robolectric.buildActivity(SubListActivity.class, tapRow(list, 0, main)).setup().get();
        assertEquals("Singer songs", songs.getSupportActionBar().getTitle().toString());
        RecyclerView songList = songs.findViewById(R.id.savedMusic_recyclerview);
        Intent player = tapRow(songList, 0, songs);
        assertEquals(9, songList.getAdapter().getItemCount());
        // The singer's first song is read from SubListActivity's static list.
        assertEquals("Last Ferry Home", SubListActivity.dummyObjectArrayPlayList.get(0).getTitle());
        assertEquals(AudioPlayerActivity.class.getName(), player.getComponent().getClassName());
    }

    /** Leaving a list while it loads cancels its own request, not another screen's; coming back asks again. */
    @Test
    public void leavingAListWhileLoadingCancelsItsOwnRequestAndReturnAsksAgain() throws Exception {
        ActivityController<SubListActivity> songs;
        ActivityController<ListStandardActivity> albums;
        // Port 0 lets the system pick a free port. The socket is bound but never accepts or
        // answers, so every request sent to it stays pending until it is cancelled.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty(App.API_DOMAIN_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
            Intent intent = new Intent().putExtra(SubListActivity.EXTRA_INDEX, "11")
                    .putExtra(SubListActivity.EXTRA_TITLE, "Album").putExtra(SubListActivity.EXTRA_FROM, "ListStandardActivity");
            songs = Robolectric.buildActivity(SubListActivity.class, intent).setup();
            albums = Robolectric.buildActivity(ListStandardActivity.class, new Intent().putExtra(ListStandardActivity.EXTRA_INDEX, "2")
                    .putExtra(ListStandardActivity.EXTRA_TITLE, "Albums")).setup();
            // MainActivity starts its own request, tagged "tagOne", which must not be cancelled
            // when the other two screens stop.
            Robolectric.buildActivity(MainActivity.class).setup();
            songs.pause().stop();
            albums.pause().stop();
            Map<String, Boolean> cancelled = new HashMap<>();
            // Reads Volley's set of current requests by reflection from App's static queue. The
            // assertions rely on the cancelled requests still being in this set while the socket
            // stays silent.
            Set<Request<?>> pending = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(App.class, "requestQueue"), "mCurrentRequests");
            for (Request<?> request : pending) {
                // Tags are cast to String, and when a tag repeats only the last request's state is
                // kept.
                cancelled.put((String) request.getTag(), request.isCanceled());
            }
            assertEquals(true, cancelled.get("tagGetSongsByAlbum"));
            assertEquals(true, cancelled.get("getAlbumById"));
            assertEquals(false, cancelled.get("tagOne"));
        } finally {
            // The socket is already closed when this runs, and the app is pointed back at the
            // local API before the screens restart.
            Host.api();
        }
        songs.restart().resume();
        albums.restart().resume();
        RecyclerView songList = songs.get().findViewById(R.id.savedMusic_recyclerview);
        RecyclerView albumList = albums.get().findViewById(R.id.savedMusic_recyclerview);
        // Both lists filling after the restart shows that the stopped screens requested their data
        // again.
        Host.until(() -> songList.getAdapter().getItemCount() == 6 && albumList.getAdapter().getItemCount() == 2);
    }
}
