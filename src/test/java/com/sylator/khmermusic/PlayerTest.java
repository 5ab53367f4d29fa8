/*
 * Drives the audio player in Robolectric. ShadowMediaPlayer supplies the songs, with a length set
 * by songsLast. The player is opened either from a tapped row of MainActivity's latest tab or from
 * a PlaylistManager filled directly by playing(). run() advances the main looper's clock so that
 * preparation, playback progress and song ends can happen. Tests read the visible texts, the
 * private mediaPlayer field reached through Host.services(), and the static AudioService flags,
 * which reset() clears after each test. songsLast is called at the start of every test, before
 * anything plays.
 */
package com.sylator.khmermusic;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.devbrackets.android.exomedia.service.EMPlaylistService;
import com.sylator.khmermusic.activities.AudioPlayerActivity;
import com.sylator.khmermusic.activities.MainActivity;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.fragment.LatestSongTab;
import com.sylator.khmermusic.manager.PlaylistManager;
import com.sylator.khmermusic.modals.DummySong;
import com.sylator.khmermusic.modals.MediaItem;
import com.sylator.khmermusic.service.AudioService;
import com.sylator.khmermusic.utils.SharedPreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** The host's part: every song URL the player is given is a playable song of this length. */
    private static void songsLast(int millis) {
        // MediaInfo takes a duration and a preparation delay, so every source reports millis as
        // its length and finishes preparing 10 ms after it is asked to; the provider answers for
        // any source, so made-up URLs still play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 10));
    }

    /**
     * Advances the main looper's clock by time, running the tasks that fall due within it;
     * Host.services() is called first on each use.
     */
    private static void run(Duration time) {
        Host.services();
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static String text(AudioPlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Reads the private field named mediaPlayer, by reflection, from the object Host.services()
     * returns; the tests check isPlaying and positions on it.
     */
    private static MediaPlayer mediaPlayer() {
        return ReflectionHelpers.getField(Host.services(), "mediaPlayer");
    }

    /**
     * The repeat flags are static on AudioService, so they are cleared after every test; otherwise
     * a repeat mode set in one test would change how song ends play out in the next.
     */
    @After
    public void reset() {
        AudioService.repeatPlaylist = false;
        AudioService.repeatPlaylistOne = false;
    }

    /** Opens the player on a tapped song of the latest tab. */
    private static AudioPlayerActivity playLatest(int row) throws Exception {
        Host.api();
        return tap(Robolectric.buildActivity(MainActivity.class).setup().get(), row);
    }

    /**
     * Waits until the list holds more than row children, clicks that row, and builds
     * AudioPlayerActivity from the intent MainActivity started. Two seconds of looper time then
     * let the song prepare (10 ms) and start, so callers can check that it plays.
     */
    private static AudioPlayerActivity tap(MainActivity main, int row) throws Exception {
        RecyclerView list = main.findViewById(R.id.recyclerview_classicsong);
        Host.until(() -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        Intent tapped = shadowOf(main).getNextStartedActivity();
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, tapped).setup().get();
        run(Duration.ofSeconds(2));
        return player;
    }

    /** The tapped song plays with its details; seek, pause, next, previous; the notification. */
    @Test
    public void tappedSongPlaysAndControlsWork() throws Exception {
        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s, which the duration view must show as
        // 1:02:05.
        songsLast(3725000);
        AudioPlayerActivity player = playLatest(1);
        // Row 1 is the second of the tab's 30 songs, so the toolbar reads 2/30.
        assertEquals("2/30", text(player, R.id.toolbar_title));
        assertEquals(LatestSongTab.dummyObjectArrayPlayList.get(1).getTitle(), text(player, R.id.title_playing));
        assertEquals(LatestSongTab.dummyObjectArrayPlayList.get(1).getSinger_title(), text(player, R.id.album_playing));
        assertEquals("1:02:05", text(player, R.id.audio_player_duration));
        assertTrue(mediaPlayer().isPlaying());
        NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        SeekBar seekBar = player.findViewById(R.id.audio_player_seek);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The seek is driven through the bar's own listener in the order a drag gives it: start, a
        // user change to 65000 ms, stop.
        seek.onStartTrackingTouch(seekBar);
        seek.onProgressChanged(seekBar, 65000, true);
        seek.onStopTrackingTouch(seekBar);
        // After the seek to 65 s, one more second of play puts the position at 66000 ms, within
        // 100 ms, shown as 01:06.
        run(Duration.ofMillis(1000));
        assertEquals(66000, mediaPlayer().getCurrentPosition(), 100);
        assertEquals("01:06", text(player, R.id.audio_player_position));

        player.findViewById(R.id.audio_player_play_pause).performClick();
        run(Duration.ofSeconds(1));
        assertFalse(mediaPlayer().isPlaying());
        assertEquals(EMPlaylistService.MediaState.PAUSED, App.getPlaylistManager().getCurrentMediaState());

        // The first click resumes, so next is pressed from a playing state; next moves to index 2
        // (3/30) and previous back to index 1 (2/30).
        player.findViewById(R.id.audio_player_play_pause).performClick();
        player.findViewById(R.id.audio_player_next).performClick();
        run(Duration.ofSeconds(1));
        assertEquals("3/30", text(player, R.id.toolbar_title));
        assertTrue(mediaPlayer().isPlaying());
        player.findViewById(R.id.audio_player_previous).performClick();
        run(Duration.ofSeconds(1));
        assertEquals("2/30", text(player, R.id.toolbar_title));
        assertEquals(1, App.getPlaylistManager().getCurrentIndex());
    }

    /** Repeat cycles off, all, one, off; shuffle on and off; the service flags follow. */
    @Test
    public void repeatAndShuffleCycle() throws Exception {
        songsLast(5000);
        AudioPlayerActivity player = playLatest(0);
        // Each row is the {repeatPlaylist, repeatPlaylistOne} pair expected after one more click:
        // off goes to all, all to one, one back to off.
        boolean[][] cycle = {{true, false}, {false, true}, {false, false}};
        for (boolean[] flags : cycle) {
            player.findViewById(R.id.repeat_img).performClick();
            assertEquals(flags[0], AudioService.repeatPlaylist);
            assertEquals(flags[1], AudioService.repeatPlaylistOne);
        }
        player.findViewById(R.id.shuffle_img).performClick();
        assertTrue(AudioService.shuffle);
        player.findViewById(R.id.shuffle_img).performClick();
        assertFalse(AudioService.shuffle);

        // A new player starts with the repeat image off, and so does repeat.
        player.findViewById(R.id.repeat_img).performClick();
        // The rebuilt player gets the same intent while repeat all is on from the click above; its
        // repeat image tag must name R.mipmap.repeat and both flags must be false again.
        player = Robolectric.buildActivity(AudioPlayerActivity.class, player.getIntent()).setup().get();
        assertEquals(player.getResources().getResourceName(R.mipmap.repeat), player.findViewById(R.id.repeat_img).getTag());
        assertFalse(AudioService.repeatPlaylist);
        assertFalse(AudioService.repeatPlaylistOne);
    }

    /** Rows that the search box leaves play on in their order: at a song's end the player names the next. */
    @Test
    public void filteredRowsPlayOnInOrder() throws Exception {
        songsLast(5000);
        Host.api();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LatestSongTab latest = ChartsTest.tab(main, LatestSongTab.class, 0);
        Host.until(() -> ChartsTest.list(latest).getAdapter().getItemCount() == 30);
        ((EditText) latest.getView().findViewById(R.id.search)).setText("mo");
        AudioPlayerActivity player = tap(main, 0);
        assertEquals("Blue Mountains", text(player, R.id.title_playing));
        // tap already ran 2 s, so 5 more pass the 5 s end of Blue Mountains; the player must then
        // show Morning Market as 2 of the 2 filtered songs.
        run(Duration.ofSeconds(5));
        assertEquals("Morning Market", App.getPlaylistManager().getCurrentItem().getTitle());
        assertEquals("2/2", text(player, R.id.toolbar_title));
        assertEquals("Morning Market", text(player, R.id.title_playing));
    }

    /** Shuffle reorders a copy: the player then names the song playing, and each row plays its own. */
    @Test
    public void shuffleLeavesTabPlaylistInRowOrder() throws Exception {
        songsLast(200000);
        Host.api();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AudioPlayerActivity player = tap(main, 0);
        // The first pass turns shuffle on and skips, the second turns it off and skips, so the
        // title shown must still match the manager's current item.
        for (int i = 0; i < 2; i++) {
            player.findViewById(R.id.shuffle_img).performClick();
            player.findViewById(R.id.audio_player_next).performClick();
            run(Duration.ofSeconds(1));
        }
        assertEquals(App.getPlaylistManager().getCurrentItem().getTitle(), text(player, R.id.title_playing));

        // The third row's title is read before the tap, so the tab's row order is compared with
        // what the new player plays.
        String row = ChartsTest.text(((RecyclerView) main.findViewById(R.id.recyclerview_classicsong)).getChildAt(2), R.id.title);
        player = tap(main, 2);
        assertEquals(row, App.getPlaylistManager().getCurrentItem().getTitle());
        assertEquals(row, text(player, R.id.title_playing));
    }

    /** Shuffling keeps the playing song current, so the player's download saves that song. */
    @Test
    public void shuffleKeepsPlayingSongForDownload() throws Exception {
        songsLast(200000);
        AudioPlayerActivity player = playLatest(2);
        String playing = text(player, R.id.title_playing);
        player.findViewById(R.id.shuffle_img).performClick();
        Host.services();
        assertEquals(playing, App.getPlaylistManager().getCurrentItem().getTitle());

        // Storage read permission is granted before the download menu item is chosen;
        // DownloadTest.savedTitles then gives the stored title.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        player.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_download_audio));
        assertEquals(playing, DownloadTest.savedTitles().get(0));
    }

    /**
     * Fills the app's PlaylistManager with count songs named s0, s1 and so on, with ids 0 to
     * count-1, and plays the one at index. The URLs point at port 1 of the local host, and only
     * the provider from songsLast gives them a length, so songsLast comes first.
     */
    private static PlaylistManager playing(int count, int index) {
        ArrayList<MediaItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            MediaItem item = new MediaItem(new DummySong("s" + i, "art", "03:00", "img", "album", "1", "http://127.0.0.1:1/" + i + ".mp3", "singer", 1));
            item.setId(i);
            items.add(item);
        }
        PlaylistManager manager = App.getPlaylistManager();
        manager.setParameters(items, index);
        manager.play(index, false);
        return manager;
    }

    /** At a song's end: repeat one plays it again, else the next one plays, else repeat all starts over. */
    @Test
    public void songEndGoesOnAsRepeatDecides() {
        songsLast(5000);
        PlaylistManager manager = playing(3, 1);
        AudioService.repeatPlaylistOne = true;
        // Timeline with 5 s songs: the 6 s run passes the first end of index 1, and repeat one
        // starts it again; the next 5 s pass the replay's end without repeat, so index 2 plays;
        // the last 5 s pass its end, and repeat all wraps to index 0.
        run(Duration.ofSeconds(6));
        assertEquals(1, manager.getCurrentIndex());
        assertTrue(mediaPlayer().isPlaying());

        AudioService.repeatPlaylistOne = false;
        run(Duration.ofSeconds(5));
        assertEquals(2, manager.getCurrentIndex());
        assertTrue(mediaPlayer().isPlaying());

        AudioService.repeatPlaylist = true;
        run(Duration.ofSeconds(5));
        assertEquals(0, manager.getCurrentIndex());
        assertTrue(mediaPlayer().isPlaying());
    }

    /** Without repeat the last song's end halts playback, paused rather than stopped. */
    @Test
    public void lastSongEndWithoutRepeatPauses() {
        songsLast(5000);
        // Index 1 is the last of two songs; 6 s pass its 5 s end with both repeat flags off, as
        // reset() left them.
        PlaylistManager manager = playing(2, 1);
        run(Duration.ofSeconds(6));
        assertEquals(1, manager.getCurrentIndex());
        assertFalse(mediaPlayer().isPlaying());
        assertEquals(EMPlaylistService.MediaState.PAUSED, manager.getCurrentMediaState());
    }

    /** The fifth play brings an interstitial, which resets the count; the fourth does not. */
    @Test
    public void interstitialAfterFifthPlay() throws Exception {
        songsLast(5000);
        Context app = RuntimeEnvironment.getApplication();
        // The play count starts at 3. The first player raises it to 4 and shows no ad; the second
        // makes the fifth play, shows the interstitial and sets the count back to 0.
        SharedPreferenceHelper.setSharedPreferenceInt(app, "NUM_MUSIC_PLAYED_KEY", 3);
        AudioPlayerActivity player = playLatest(0);
        assertFalse(ReflectionHelpers.<Boolean>getField(player.mInterstitialAd, "shown"));
        assertEquals(4, SharedPreferenceHelper.getSharedPreferenceInt(app, "NUM_MUSIC_PLAYED_KEY", -1));

        player = Robolectric.buildActivity(AudioPlayerActivity.class, player.getIntent()).setup().get();
        run(Duration.ofSeconds(1));
        assertTrue(ReflectionHelpers.<Boolean>getField(player.mInterstitialAd, "shown"));
        assertEquals(0, SharedPreferenceHelper.getSharedPreferenceInt(app, "NUM_MUSIC_PLAYED_KEY", -1));
    }
}
