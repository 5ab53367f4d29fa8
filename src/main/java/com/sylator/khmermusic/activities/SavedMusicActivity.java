/*
 * Shows the songs saved on the device as a list and starts the player from it. onCreate opens the
 * data source, fills both static lists through setSavedSongs, closes the source, and then binds
 * the adapter to dummyObjectArraySong. A tap starts AudioPlayerActivity with the row index and
 * playlist id 5, the same id setSavedSongs gives each MediaItem. A missing-file flag in the
 * activity's private preferences is shown once as a toast and then removed.
 */
package com.sylator.khmermusic.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sylator.khmermusic.R;
import com.sylator.khmermusic.UtilsSQLiteHelper.SavedMusicDataSource;
import com.sylator.khmermusic.adatpers.SavedSongListCursorAdapter;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.constant.AndroidConstants;
import com.sylator.khmermusic.modals.DummySong;
import com.sylator.khmermusic.modals.MediaItem;
import com.sylator.khmermusic.utils.AudioItems;
import com.sylator.khmermusic.utils.DividerItemDecoration;
import com.sylator.khmermusic.utils.ItemClickSupport;
import com.sylator.khmermusic.utils.KHBattambangTextView;
import com.sylator.khmermusic.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

/**
 * Lists the downloaded songs whose files still exist. Tapping one plays the saved songs as
 * playlist 5; each row's menu deletes its song.
 */
public class SavedMusicActivity extends AppCompatActivity {

    /**
     * The adapter holds this same list object, so setSavedSongs refills it in place with clear and
     * addAll and never swaps in a new list. Being public and static, it can be refilled without an
     * instance of this activity.
     */
    public static ArrayList<DummySong> dummyObjectArraySong = new ArrayList<>();
    /**
     * Runs parallel to dummyObjectArraySong: the item at index n wraps the song at index n and has
     * id n.
     */
    public static ArrayList<MediaItem> dummyObjectArrayPlayList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private SavedSongListCursorAdapter savedSongListCursorAdapter;
    private KHBattambangTextView khBattambangTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_music);
        setSupportActionBar((Toolbar) findViewById(R.id.search_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.saved_music));
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        AdRequest.Builder adRequest = new AdRequest.Builder();
        if (App.mLocation != null) {
            adRequest.setLocation(App.mLocation);
        }
        ((AdView) findViewById(R.id.search_adViewActivity)).loadAd(adRequest.build());

        // Reading the songs drops those whose files are gone, and flags that in the preferences.
        SavedMusicDataSource savedMusicDataSource = new SavedMusicDataSource(this);
        // open has to come before setSavedSongs reads from the source, and close after it. The
        // list is read once for each onCreate.
        savedMusicDataSource.open();
        setSavedSongs(savedMusicDataSource, this);
        savedMusicDataSource.close();

        khBattambangTextView = (KHBattambangTextView) findViewById(R.id.noSaveMusic);
        khBattambangTextView.setText(getString(R.string.no_saved_music));
        // The "no saved music" text is visible only when no song is left after reading, and the
        // list is hidden behind nothing: both views stay in the layout.
        khBattambangTextView.setVisibility(dummyObjectArraySong.isEmpty() ? View.VISIBLE : View.GONE);

        mRecyclerView = (RecyclerView) findViewById(R.id.savedMusic_recyclerview);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        savedSongListCursorAdapter = new SavedSongListCursorAdapter(this, dummyObjectArraySong, R.layout.recyclerview_song_item);
        mRecyclerView.setAdapter(savedSongListCursorAdapter);
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Ignores a tap whose position lies outside the current list, so the player is
                // never started with an index that has no song.
                if (position < dummyObjectArraySong.size()) {
                    Intent intent = new Intent(SavedMusicActivity.this, AudioPlayerActivity.class);
                    intent.putExtra(AudioPlayerActivity.EXTRA_INDEX, position);
                    // Matches the playlist id that setSavedSongs stamps on every MediaItem in
                    // dummyObjectArrayPlayList.
                    intent.putExtra(AudioPlayerActivity.EXTRA_PLAYLISTID, 5);
                    startActivity(intent);
                }
            }
        });

        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        // The flag is removed right after the toast, so the message appears once per missing-file
        // event and not on each later visit.
        if (preferences.getBoolean(AndroidConstants.fileWasMissing, false)) {
            Toast.makeText(this, getString(R.string.file_missing_removed), Toast.LENGTH_LONG).show();
            preferences.edit().remove(AndroidConstants.fileWasMissing).apply();
        }
    }

    /**
     * Refills the saved songs from the open data source, and their playlist with ids renumbered
     * from 0 in list order, so that each MediaItem id equals its index. For example, after
     * deleting the 2nd of 4 songs, the rest get ids 0, 1, 2. Every item gets playlist id 5.
     */
    public static void setSavedSongs(SavedMusicDataSource savedMusicDataSource, Context context) {
        dummyObjectArraySong.clear();
        dummyObjectArraySong.addAll(savedMusicDataSource.getAllMusics(context));
        dummyObjectArrayPlayList.clear();
        int id = 0;
        for (DummySong song : dummyObjectArraySong) {
            MediaItem mediaItem = new MediaItem(song);
            mediaItem.setPlayListID(5);
            mediaItem.setId(id++);
            dummyObjectArrayPlayList.add(mediaItem);
        }
        // AudioItems takes its own copy here. Clearing dummyObjectArraySong on the next refill
        // therefore leaves the copy as it was.
        AudioItems.setItems(dummyObjectArraySong);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // App.trackScreenView only writes the screen name to the log.
        App.getInstance().trackScreenView(getString(R.string.saved_music));
    }
}
