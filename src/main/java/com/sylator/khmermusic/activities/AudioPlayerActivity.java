/*
 * Plays one of several song lists through the app-wide playlist manager and shows the current
 * song's title, singer or album, artwork, position and duration, with play/pause, next, previous,
 * repeat and shuffle controls. onCreate reads the start index and playlist number from the intent.
 * It then builds the views and listeners, hands the matching static song list to the manager and
 * starts playback at that index. While resumed, the activity is registered as the manager's
 * service and progress callback, so onPlaylistItemChanged, onMediaStateChanged and
 * onProgressUpdated keep the screen current; onPause unregisters it. A play count kept in shared
 * preferences under NUM_MUSIC_PLAYED_KEY is written on resume and on play/pause and next, and once
 * it reaches 5 an interstitial ad is requested, whose display resets the count to 0.
 */
package com.sylator.khmermusic.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.devbrackets.android.exomedia.event.EMMediaProgressEvent;
import com.devbrackets.android.exomedia.event.EMPlaylistItemChangedEvent;
import com.devbrackets.android.exomedia.listener.EMPlaylistServiceCallback;
import com.devbrackets.android.exomedia.listener.EMProgressCallback;
import com.devbrackets.android.exomedia.manager.EMPlaylistManager;
import com.devbrackets.android.exomedia.service.EMPlaylistService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sylator.khmermusic.R;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.constant.AndroidConstants;
import com.sylator.khmermusic.fragment.ClassicSongTab;
import com.sylator.khmermusic.fragment.LatestSongTab;
import com.sylator.khmermusic.fragment.ModernSongTab;
import com.sylator.khmermusic.manager.PlaylistManager;
import com.sylator.khmermusic.modals.DummySong;
import com.sylator.khmermusic.modals.MediaItem;
import com.sylator.khmermusic.service.AudioService;
import com.sylator.khmermusic.utils.KHBattambangTextView;
import com.sylator.khmermusic.utils.SharedPreferenceHelper;
import com.sylator.khmermusic.utils.Utils;
import com.squareup.picasso.Picasso;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

/**
 * Implements both callback interfaces so that the playlist manager can push item changes, media
 * state changes and progress events straight into this activity.
 */
public class AudioPlayerActivity extends AppCompatActivity implements EMPlaylistServiceCallback, EMProgressCallback {
    /*
     * An Intent extra containing the index for the item that should be started
     */
    public static final String EXTRA_INDEX = "EXTRA_INDEX";

    /*
     * An Intent extra containing the id of the playlist that should be played
     */
    public static final String EXTRA_PLAYLISTID = "EXTRA_PLAYLISTID";

    /**
     * Selects the static list that feeds the manager: 1 latest, 2 modern, 3 classic, 4 search
     * results, 5 saved songs, 6 sub list. It is static, so it is shared by every instance, and
     * retrieveExtras overwrites it from EXTRA_PLAYLISTID.
     */
    public static int PLAYLIST_ID = 4;

    //RelativeLayout
    private RelativeLayout mContent;

    //LinearLayout
    private LinearLayout mContent_player;

    //bottom ads
    private AdView adsViewBottom;

    //the interstitial ads
    public InterstitialAd mInterstitialAd;

    //number of songs played
    private int currentNumberSongPlayed = 0;

    /**
     * Obtained in init from the application context and used for every artwork load in
     * onPlaylistItemChanged.
     */
    private Picasso picasso;
    /**
     * Set on each item change so that the first later progress event with a positive duration sets
     * the seek bar maximum and the duration text exactly once for that song.
     */
    private boolean shouldSetDuration;
    /**
     * True while the user drags the seek bar, so that progress events do not move the thumb or
     * overwrite the previewed position text during the drag.
     */
    private boolean userInteracting;

    private SeekBar seekBar;
    private KHBattambangTextView currentPositionView;
    private KHBattambangTextView durationView;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private ImageButton playPauseButton;
    private ImageView repeat_img;
    private ImageView shuffle_img;
    private ProgressBar loadingBar;

    private ImageView artworkView;
    /**
     * Backing buffer for formatter; formatTime empties it before each call, otherwise each result
     * would be appended to the previous one.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;

    //audio title
    public KHBattambangTextView mTitle;
    public KHBattambangTextView title_playing;
    public KHBattambangTextView album_playing;

    private Toolbar toolbar;

    /**
     * The manager shared through App; setupPlaylistManager and onResume both fetch it again, and
     * every control listener sends its command through it.
     */
    private PlaylistManager playlistManagerAudioActivity;

    /**
     * Index from EXTRA_INDEX. Next raises it, previous lowers it but never below 0, and it is the
     * fallback position in onPlaylistItemChanged when an item id falls outside the list.
     */
    private int selectedIndex = 0; //select the correct index

    /**
     * Refers to the same list object that was handed to the manager, not a copy; in shuffle mode
     * its size is the second number of the "n/m" toolbar counter.
     */
    public static ArrayList<MediaItem> currentPlayList = new ArrayList<>();

    /**
     * Static values that outlive this activity instance; setupPlaylistManager stores the playlist
     * number here, and shuffle mode stores the id of the item being played.
     */
    public static long previousPlayListId = 0;
    public static int previousCurrentPlayingIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.audio_player_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The custom title view inside the toolbar that shows the "position/size" counter; the
        // action bar's own title is set to empty below so that only this text appears.
        mTitle = (KHBattambangTextView) toolbar.findViewById(R.id.toolbar_title);

        adsViewBottom = (AdView) findViewById(R.id.adViewBottomActivity);
        mContent = ((RelativeLayout) findViewById(R.id.mContent));
        mContent_player = (LinearLayout) findViewById(R.id.audio_player_controls_container);

        // The home arrow enabled here is handled in onOptionsItemSelected as a back press.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        //init the interstitial ads
        mInterstitialAd = new InterstitialAd(this);
        // The interstitial is only configured here; it is loaded and shown later by
        // requestNewInterstitial once the play count reaches 5.
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        title_playing = (KHBattambangTextView) findViewById(R.id.title_playing);
        album_playing = (KHBattambangTextView) findViewById(R.id.album_playing);

        // Must run before init, because setupPlaylistManager and startPlayback read selectedIndex
        // and PLAYLIST_ID, which are filled in here.
        retrieveExtras();
        init();

        //adsView
        AdRequest requestAds;

        // The bottom banner request carries the device location when App.mLocation is known;
        // otherwise the same request is built without a location.
        if (App.mLocation != null) {
            requestAds = new AdRequest.Builder()
                    .setLocation(App.mLocation)
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("B9E8F1876851A72C0D6D99F3B6244853")
                    .build();
        } else {
            requestAds = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("B9E8F1876851A72C0D6D99F3B6244853")
                    .build();
        }

        // The banner loads once per create; its slot stays in the layout regardless of whether an
        // ad arrives.
        adsViewBottom.loadAd(requestAds);

        // Shuffle and both repeat flags are cleared on each create, to match the shuffle and
        // repeat images, which start with the inactive tags.
        AudioService.shuffle = false;
        AudioService.repeatPlaylist = false;
        AudioService.repeatPlaylistOne = false;
    }

    /**
     * Builds the same kind of request as the banner and loads the interstitial. The listener shows
     * the ad as soon as it has loaded and resets the play count to 0, both in the field and in
     * preferences, so five more counts are needed before the next request.
     */
    public void requestNewInterstitial() {

        AdRequest adRequest;
        if (App.mLocation != null) {
            adRequest = new AdRequest.Builder()
                    .setLocation(App.mLocation)
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("B9E8F1876851A72C0D6D99F3B6244853")
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("B9E8F1876851A72C0D6D99F3B6244853")
                    .build();
        }

        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is shown immediately on load; the count is reset only here, so while no
                // ad loads, each later loadAds call with a count of 5 or more requests again.
                mInterstitialAd.show();

                currentNumberSongPlayed = 0;

                //set the value of num = 0
                SharedPreferenceHelper.setSharedPreferenceInt(AudioPlayerActivity.this,
                        "NUM_MUSIC_PLAYED_KEY", currentNumberSongPlayed);
            }
        });
    }

    /**
     * Unregisters the callbacks so that item, state and progress events stop updating this screen
     * while it is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (playlistManagerAudioActivity != null) {
            playlistManagerAudioActivity.unRegisterServiceCallbacks(this);
            App.activityPaused();    //call when activity paused
        }

    }

    /**
     * Registers for callbacks again and then replays the manager's current item, state and
     * progress, because any events sent while paused were missed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (App.getPlaylistManager() != null) {
            App.activityResumed(this);

            playlistManagerAudioActivity = App.getPlaylistManager();
            retrieveExtras();
            playlistManagerAudioActivity.registerServiceCallbacks(this);
            updateCurrentPlaybackInformation();
        }

        // Reads the stored count and writes it back one higher; for example, a stored 4 becomes 5,
        // and the loadAds call below then reads 5 and requests an interstitial.
        currentNumberSongPlayed = SharedPreferenceHelper.getSharedPreferenceInt(this,
                "NUM_MUSIC_PLAYED_KEY", 0);
        SharedPreferenceHelper.setSharedPreferenceInt(this,
                "NUM_MUSIC_PLAYED_KEY", currentNumberSongPlayed + 1);

        loadAds();

    }

    /**
     * Re-reads the count from preferences rather than trusting the field, since the button
     * listeners write the stored value without updating the field.
     */
    private void loadAds() {
        currentNumberSongPlayed = SharedPreferenceHelper.getSharedPreferenceInt(this,
                "NUM_MUSIC_PLAYED_KEY", 0);

        // A count of 5 or more triggers a request; for example, 3 does nothing and 5 requests an
        // ad.
        if (currentNumberSongPlayed >= 5) {
            requestNewInterstitial();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /*
     * This is the method which we use to grab the information from the service.  Currently
     * we update the Picasso artwork image and set the interaction buttons to the appropriate
     * enabled state.
     */
    @Override
    public boolean onPlaylistItemChanged(EMPlaylistManager.PlaylistItem currentItem, boolean hasNext, boolean hasPrevious) {
        // Arms onProgressUpdated to apply the new song's duration on its first event that reports
        // a positive length.
        shouldSetDuration = true;

        // The buttons are enabled or disabled from the manager's hasNext and hasPrevious values,
        // so they cannot step past the ends of the list.
        if (nextButton != null)
            nextButton.setEnabled(hasNext);

        if (previousButton != null)
            previousButton.setEnabled(hasPrevious);

        //load the artwork only when connected, otherwise show the default cover
        if (currentItem != null && currentItem.getArtworkUrl() != null && currentItem.getArtworkUrl().length() > 0
                && Utils.isInternetConnected(this)) {
            // The URL is loaded only when it is non-empty and the device is online; the cover
            // drawable covers both the wait and a failed load.
            picasso.load(currentItem.getArtworkUrl())
                    .placeholder(R.drawable.cover_album)
                    .error(R.drawable.cover_album)
                    .into(artworkView);
        } else {
            // With no URL, no connection or no item, the default album cover is shown instead.
            picasso.load(R.drawable.cover_album)
                    .into(artworkView);
        }

        // Uses the same numbering as PLAYLIST_ID to find which static list holds the title and
        // singer for the current item.
        long id = this.playlistManagerAudioActivity.getPlayListId();
        //update the title of the album art

        //check for selected shuffle
        if (currentItem != null) {
            //set title for every current item change

            int currentId = (int) currentItem.getId();

            // In shuffle mode the item's own title and album are shown, with its id plus one as
            // the position. For example, id 3 in a list of 10 shows "4/10"; if the id is not below
            // the list size, the second number becomes selectedIndex instead.
            if (AudioService.shuffle) {
                //check the shuffle
                if (currentId < currentPlayList.size()) {
                    setTitleAndProductionForShuffle(currentItem.getTitle(), currentItem.getAlbum(),
                            currentId, currentPlayList.size());
                } else {
                    setTitleAndProductionForShuffle(currentItem.getTitle(), currentItem.getAlbum(),
                            currentId, selectedIndex);
                }
                previousCurrentPlayingIndex = currentId;
            } else {
                // Without shuffle, the item id is used as an index into the static list for this
                // playlist; for example, id 2 in a list of 5 shows "3/5" with element 2's title
                // and singer. An id that is not below the size falls back to selectedIndex.
                if (id == 1L) {

                    if (currentId < LatestSongTab.dummyObjectArrayPlayList.size()) {
                        setTitleAndProduction(LatestSongTab.dummyObjectArrayPlayList, currentId);
                    } else {
                        setTitleAndProduction(LatestSongTab.dummyObjectArrayPlayList, selectedIndex);
                    }
                } else if (id == 2L) {

                    if (currentId < ModernSongTab.dummyObjectArrayPlayList.size()) {
                        setTitleAndProduction(ModernSongTab.dummyObjectArrayPlayList, currentId);
                    } else {
                        setTitleAndProduction(ModernSongTab.dummyObjectArrayPlayList, selectedIndex);
                    }
                } else if (id == 3L) {

                    if (currentId < ClassicSongTab.dummyObjectArrayPlayList.size()) {
                        setTitleAndProduction(ClassicSongTab.dummyObjectArrayPlayList, currentId);
                    } else {
                        setTitleAndProduction(ClassicSongTab.dummyObjectArrayPlayList, selectedIndex);
                    }
                } else if (id == 4L) {

                    if (currentId < SearchActivity.searchModalsArrayListMediaItem.size()) {
                        setTitleAndProduction(SearchActivity.searchModalsArrayListMediaItem, currentId);
                    } else {
                        setTitleAndProduction(SearchActivity.searchModalsArrayListMediaItem, selectedIndex);
                    }
                } else if (id == 5L) {

                    if (currentId < SavedMusicActivity.dummyObjectArrayPlayList.size()) {
                        setTitleAndProduction(SavedMusicActivity.dummyObjectArrayPlayList, currentId);
                    } else {
                        setTitleAndProduction(SavedMusicActivity.dummyObjectArrayPlayList, selectedIndex);
                    }
                } else if (id == 6L) {

                    if (currentId < SubListActivity.dummyObjectArrayPlayList.size()) {
                        setTitleAndProduction(SubListActivity.dummyObjectArrayPlayList, currentId);
                    } else {
                        setTitleAndProduction(SubListActivity.dummyObjectArrayPlayList, selectedIndex);
                    }
                }
            }
        }

        // Reports whether an item was present.
        return currentItem != null;
    }

    @Override
    public boolean onMediaStateChanged(EMPlaylistService.MediaState state) {
        // STOPPED closes the activity, RETRIEVING and PREPARING hide the controls behind the
        // loading bar, and PLAYING and PAUSED bring the controls back with the matching button
        // image. Every state returns true.
        switch (state) {
            case STOPPED:
                //The SERVICE has stopped
                finish();
                break;

            // No break here, so RETRIEVING falls through into PREPARING and both show the loading
            // bar.
            case RETRIEVING:
                //Grab a spinner or buffering wheel
            case PREPARING:
                //Hide the play/pause button if it is visible
                restartLoading();
                break;

            case PLAYING:
                //// Show the pause button
                //// Hide the Progress bar

                doneLoading(true);
                break;

            case PAUSED:
                //// Show the play button
                //// Hide the Progress bar

                doneLoading(false);
                break;

            default:
                //Do Nothing
                break;
        }

        return true;
    }

    @Override
    public boolean onProgressUpdated(EMMediaProgressEvent event) {
        // The duration is applied once per item and only when positive, because events before the
        // media is prepared can report 0, which would set a seek bar maximum of 0.
        if (shouldSetDuration && event.getDuration() > 0) {
            shouldSetDuration = false;
            setDuration(event.getDuration());
        }

        if (!userInteracting) {
            // The seek bar maximum is the duration in milliseconds, so the position and the
            // buffered amount (the duration scaled by the buffer value) are set in the same units.
            seekBar.setSecondaryProgress((int) (event.getDuration() * event.getBufferPercentFloat()));
            seekBar.setProgress((int) event.getPosition());
            currentPositionView.setText(formatTime(event.getPosition()));
        }

        return true;
    }


    /*
     * Applies various information from the service
     */
    private void updateCurrentPlaybackInformation() {
        // Pulls the manager's last known item, state and progress and feeds them through the
        // normal callbacks so the screen matches playback after a resume.
        EMPlaylistItemChangedEvent changedEvent = playlistManagerAudioActivity.getCurrentItemChangedEvent();

        if (changedEvent != null) {
            onPlaylistItemChanged(changedEvent.getCurrentItem(), changedEvent.hasNext(), changedEvent.hasPrevious());
        }

        EMPlaylistService.MediaState currentState = playlistManagerAudioActivity.getCurrentMediaState();

        // STOPPED is skipped because passing it on would make onMediaStateChanged finish this
        // activity during onResume.
        if (currentState != EMPlaylistService.MediaState.STOPPED) {
            onMediaStateChanged(currentState);
        }

        EMMediaProgressEvent progressEvent = playlistManagerAudioActivity.getCurrentProgress();
        if (progressEvent != null) {
            onProgressUpdated(progressEvent);
        }
    }

    /*
     * Loads the extras from the passed in Intent
     */
    private void retrieveExtras() {
        // Bundle.getInt returns 0 for a missing key, and PLAYLIST_ID 0 matches no branch in
        // setupPlaylistManager, so no list is handed to the manager.
        Bundle extras = getIntent().getExtras();
        selectedIndex = extras.getInt(EXTRA_INDEX);
        PLAYLIST_ID = extras.getInt(EXTRA_PLAYLISTID);
    }

    /*
     * Handles setting up the views, getting the Picasso and StringBuilder instances
     * and obtaining or starting the appropriate playlist
     */
    private void init() {
        // Views must be looked up before the listeners are attached to them, and the formatter
        // must exist before any callback calls formatTime.
        retrieveViews();
        setupListeners();
        picasso = Picasso.with(getApplicationContext());
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // setupPlaylistManager returns true unconditionally, so startPlayback always plays
        // selectedIndex when called from here.
        boolean shouldStartPlayback = setupPlaylistManager();
        startPlayback(shouldStartPlayback);
    }

    /*
     * Updates the playPauseButton to reflect the isPlaying state and hides the
     * progressBar so the playPauseButton is visible.
     */
    private void doneLoading(boolean isPlaying) {
        loadCompleted();
        updatePlayPauseImage(isPlaying);
    }

    /*
     * Updates the playPauseButton with a new image to reflect what action occurs next (play/pause)
     */
    private void updatePlayPauseImage(boolean isPlaying) {
        // The image shows the next action: the pause icon while playing and the play icon while
        // paused.
        int imageId = (isPlaying) ? R.drawable.exomedia_ic_pause_black : R.drawable.exomedia_ic_play_arrow_black;
        playPauseButton.setImageResource(imageId);
    }

    public void loadCompleted() {
        // Visibility is switched rather than removing the controls; INVISIBLE keeps their layout
        // space, so the controls do not shift while the loading bar is shown.
        playPauseButton.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        repeat_img.setVisibility(View.VISIBLE);
        shuffle_img.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
    }

    public void restartLoading() {
        playPauseButton.setVisibility(View.INVISIBLE);
        previousButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        repeat_img.setVisibility(View.INVISIBLE);
        shuffle_img.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void setDuration(long duration) {
        // The maximum is the duration in milliseconds cast to int, matching the positions set in
        // onProgressUpdated and the seek target sent on release.
        seekBar.setMax((int) duration);
        durationView.setText(formatTime(duration));
    }

    /*
     * Sets up the PlaylistManager instance with the playlist selected by PLAYLIST_ID
     * and the selected index, then stores the playlist id.
     */
    private boolean setupPlaylistManager() {
        // Each branch hands the manager a list only when selectedIndex is inside it; otherwise the
        // manager, the title and currentPlayList are left as they were. The playlist id below is
        // stored in every case, including an unknown PLAYLIST_ID.
        playlistManagerAudioActivity = App.getPlaylistManager();
        //set the parameter for playlistManager:: things like default playlist, current index of playlist
        if (PLAYLIST_ID == 1) {
            //latest song
            if (selectedIndex >= 0 && LatestSongTab.dummyObjectArrayPlayList.size() > selectedIndex) {
                playlistManagerAudioActivity.setParameters(LatestSongTab.dummyObjectArrayPlayList, selectedIndex);
                setTitleAndProduction(LatestSongTab.dummyObjectArrayPlayList, selectedIndex);
                currentPlayList = LatestSongTab.dummyObjectArrayPlayList;
            }

        } else if (PLAYLIST_ID == 2) {
            //modern song
            if (selectedIndex >= 0 && ModernSongTab.dummyObjectArrayPlayList.size() > selectedIndex) {
                playlistManagerAudioActivity.setParameters(ModernSongTab.dummyObjectArrayPlayList, selectedIndex);
                setTitleAndProduction(ModernSongTab.dummyObjectArrayPlayList, selectedIndex);
                currentPlayList = ModernSongTab.dummyObjectArrayPlayList;
            }

        } else if (PLAYLIST_ID == 3) {
            //classic song
            if (selectedIndex >= 0 && ClassicSongTab.dummyObjectArrayPlayList.size() > selectedIndex) {
                playlistManagerAudioActivity.setParameters(ClassicSongTab.dummyObjectArrayPlayList, selectedIndex);
                setTitleAndProduction(ClassicSongTab.dummyObjectArrayPlayList, selectedIndex);
                currentPlayList = ClassicSongTab.dummyObjectArrayPlayList;
            }

        } else if (PLAYLIST_ID == 4) {
            //search
            if (selectedIndex >= 0 && SearchActivity.searchModalsArrayListMediaItem.size() > selectedIndex) {
                playlistManagerAudioActivity.setParameters(SearchActivity.searchModalsArrayListMediaItem, selectedIndex);
                setTitleAndProduction(SearchActivity.searchModalsArrayListMediaItem, selectedIndex);
                currentPlayList = SearchActivity.searchModalsArrayListMediaItem;
            }
        } else if (PLAYLIST_ID == 5) {
            //saved song
            if (selectedIndex >= 0 && SavedMusicActivity.dummyObjectArrayPlayList.size() > selectedIndex) {
                playlistManagerAudioActivity.setParameters(SavedMusicActivity.dummyObjectArrayPlayList, selectedIndex);
                setTitleAndProduction(SavedMusicActivity.dummyObjectArrayPlayList, selectedIndex);
                currentPlayList = SavedMusicActivity.dummyObjectArrayPlayList;
            }
        } else if (PLAYLIST_ID == 6) {
            //sub category
            if (selectedIndex >= 0 && SubListActivity.dummyObjectArrayPlayList.size() > selectedIndex) {
                playlistManagerAudioActivity.setParameters(SubListActivity.dummyObjectArrayPlayList, selectedIndex);
                setTitleAndProduction(SubListActivity.dummyObjectArrayPlayList, selectedIndex);
                currentPlayList = SubListActivity.dummyObjectArrayPlayList;
            }
        }

        // Recorded before the manager is told the playlist id, so it always equals the id this
        // activity last set up.
        previousPlayListId = PLAYLIST_ID;

        playlistManagerAudioActivity.setPlaylistId(PLAYLIST_ID);

        return true;
    }

    public void setTitleAndProductionForShuffle(String title, String production, int selectedIndex, int size) {
        // Shows the zero-based index as a one-based position; for example, index 0 of 12 gives
        // "1/12".
        mTitle.setText((selectedIndex + 1) + "/" + size);
        title_playing.setText(title);
        album_playing.setText(production);
    }

    /**
     * Does nothing for a null or empty list or an index that is not below the size. The second
     * line shows the singer's name, whereas the shuffle variant receives the album.
     */
    public void setTitleAndProduction(ArrayList<MediaItem> mMediaItems, int selectedIndex) {
        if (mMediaItems != null && mMediaItems.size() > 0) {
            if (selectedIndex < mMediaItems.size()) {
                mTitle.setText((selectedIndex + 1) + "/" + (mMediaItems.size()));
                title_playing.setText(mMediaItems.get(selectedIndex).getTitle());
                album_playing.setText(mMediaItems.get(selectedIndex).getSinger_title());
            }
        }
    }

    private void retrieveViews() {
        loadingBar = (ProgressBar) findViewById(R.id.audio_player_loading);
        artworkView = (ImageView) findViewById(R.id.audio_player_image);
        currentPositionView = (KHBattambangTextView) findViewById(R.id.audio_player_position);
        durationView = (KHBattambangTextView) findViewById(R.id.audio_player_duration);
        seekBar = (SeekBar) findViewById(R.id.audio_player_seek);
        previousButton = (ImageButton) findViewById(R.id.audio_player_previous);
        playPauseButton = (ImageButton) findViewById(R.id.audio_player_play_pause);
        nextButton = (ImageButton) findViewById(R.id.audio_player_next);

        //repeat
        repeat_img = (ImageView) findViewById(R.id.repeat_img);
        // Each tag holds the resource name of the icon currently shown, and the click handler
        // compares the tag with these names to find the current repeat mode.
        repeat_img.setTag(getResources().getResourceName(R.mipmap.repeat));

        final String repeat = getResources().getResourceName(R.mipmap.repeat);
        final String repeat_one = getResources().getResourceName(R.mipmap.repeat_active_one);
        final String repeat_active = getResources().getResourceName(R.mipmap.repeat_active);

        repeat_img.setTag(repeat);

        // Each tap cycles the modes: off to repeat-all, to repeat-one, back to off. Both
        // AudioService flags are set together so that at most one of them is true.
        repeat_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (repeat_img.getTag().equals(repeat)) {
                    //repeat all the playlist
                    repeat_img.setImageResource(R.mipmap.repeat_active);
                    repeat_img.setTag(repeat_active);

                    //update repeat one and playlist
                    AudioService.repeatPlaylist = true;
                    AudioService.repeatPlaylistOne = false;

                    showSelectedAction(getString(R.string.select_repeat_active));

                } else if (repeat_img.getTag().equals(repeat_active)) {
                    //repeat the current playlist song
                    repeat_img.setImageResource(R.mipmap.repeat_active_one);
                    repeat_img.setTag(repeat_one);

                    AudioService.repeatPlaylist = false;
                    AudioService.repeatPlaylistOne = true;

                    showSelectedAction(getString(R.string.select_repeat_one));
                } else if (repeat_img.getTag().equals(repeat_one)) {
                    repeat_img.setImageResource(R.mipmap.repeat);
                    repeat_img.setTag(repeat);

                    //no repeat
                    AudioService.repeatPlaylist = false;
                    AudioService.repeatPlaylistOne = false;

                    showSelectedAction(getString(R.string.select_repeat));

                }
            }

        });

        //shuffle all the playlist
        shuffle_img = (ImageView) findViewById(R.id.shuffle_img);

        // The tag follows the icon in the same way as for repeat, switching between the inactive
        // and active shuffle names.
        final String shuffle = getResources().getResourceName(R.mipmap.shuffle);
        final String shuffle_active_img = getResources().getResourceName(R.mipmap.shuffle_active);
        shuffle_img.setTag(shuffle);

        shuffle_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning shuffle on also sets shuffle_clicked and asks the manager to shuffle;
                // turning it off only clears the shuffle flag.
                if (shuffle_img.getTag().equals(shuffle)) {
                    shuffle_img.setImageResource(R.mipmap.shuffle_active);
                    shuffle_img.setTag(shuffle_active_img);

                    //update shuffle
                    AudioService.shuffle = true;
                    AudioService.shuffle_clicked = true;
                    playlistManagerAudioActivity.invokeShuffle();

                    showSelectedAction(getString(R.string.select_shuffle_active));

                } else if (shuffle_img.getTag().equals(shuffle_active_img)) {
                    shuffle_img.setImageResource(R.mipmap.shuffle);
                    shuffle_img.setTag(shuffle);

                    AudioService.shuffle = false;

                    showSelectedAction(getString(R.string.select_shuffle));
                }
            }

        });
    }

    private void setupListeners() {
        // The seek bar listener keeps its own drag position and sends a single seek when the touch
        // ends.
        seekBar.setOnSeekBarChangeListener(new SeekBarChanged());

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager moves to the previous song itself; selectedIndex is lowered only as
                // a fallback for title lookup, and never below 0.
                playlistManagerAudioActivity.invokePrevious();

                //decrease the current selected index
                if (selectedIndex > 0) {
                    selectedIndex = selectedIndex - 1;
                }

                // Checks the stored count after each skip back; this button does not write the
                // count itself.
                loadAds();

            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //update the value of current selected playing song to increase
                SharedPreferenceHelper.setSharedPreferenceInt(AudioPlayerActivity.this, "NUM_MUSIC_PLAYED_KEY",
                        currentNumberSongPlayed + 1);

                playlistManagerAudioActivity.invokePausePlay();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //update the value of current selected playing song to increase
                SharedPreferenceHelper.setSharedPreferenceInt(AudioPlayerActivity.this, "NUM_MUSIC_PLAYED_KEY",
                        currentNumberSongPlayed + 1);

                // The manager advances the song itself; selectedIndex is raised by one alongside
                // it, with no upper bound.
                playlistManagerAudioActivity.invokeNext();

                //increase the current selected index
                selectedIndex = selectedIndex + 1;

                // Reads the value just written, so a field holding 4 writes 5 and this call then
                // requests an interstitial.
                loadAds();

            }
        });
    }

    private void startPlayback(boolean ignorePrevious) {
        // Playback starts when the caller asks to ignore the previous state, or when the manager
        // is on a different index than selectedIndex.
        if (ignorePrevious || playlistManagerAudioActivity.getCurrentIndex() != selectedIndex) {
            playlistManagerAudioActivity.play(selectedIndex, false);
        }
    }

    /*
     * Converts the time to a String representing the positionView and/or duration in milliseconds.
     */
    private String formatTime(long millis) {
        // Hours wrap at a day. For example, 3725000 ms gives 1 hour, 2 minutes and 5 seconds,
        // shown as "1:02:05", while 65000 ms gives "01:05" because the hour part is dropped when
        // it is 0.
        long seconds = (millis % 60000) / 1000;
        long minutes = (millis % 3600000) / 60000;
        long hours = (millis % 86400000) / 3600000;

        // Clear the last formatting values
        formatBuilder.setLength(0);

        // Update the formatter to reflect the potentially new time
        return ((hours > 0) ?
                formatter.format("%d:%02d:%02d", hours, minutes, seconds) :
                formatter.format("%02d:%02d", minutes, seconds)
        ).toString();
    }

    /*
     * Handles monitoring when the user is interacting with the SeekBar.  Once the user
     * has released the SeekBar we will move forward or backward depending on the location
     * they chose.
     */
    private class SeekBarChanged implements SeekBar.OnSeekBarChangeListener {
        /**
         * -1 while no drag is in progress; otherwise the last position in milliseconds reached by
         * the user's drag.
         */
        private int seekPosition = -1;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are recorded, so programmatic updates from onProgressUpdated never
            // become a seek target; the position text previews the drag.
            if (fromUser) {
                seekPosition = progress;
                currentPositionView.setText(formatTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Starts from the current progress, so a touch released without moving seeks to where
            // playback already was.
            userInteracting = true;
            seekPosition = seekBar.getProgress();
            playlistManagerAudioActivity.invokeSeekStarted();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            userInteracting = false;
            // Sends the final drag position to the manager, then resets the marker to -1 for the
            // next drag.
            playlistManagerAudioActivity.invokeSeekEnded(seekPosition);
            seekPosition = -1;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that provides the download action handled below.
        getMenuInflater().inflate(R.menu.menu_download, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean b;
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                b = true;
                break;

            case R.id.action_download_audio:
                // The download runs only if read permission is already granted; otherwise a
                // permission request is started and the user must choose the action again after
                // granting it.
                if (checkStoragePermission(this)) {
                    //Download the file
                    MediaItem modals = playlistManagerAudioActivity.getCurrentItem();
                    if (modals != null) {
                        // Copies the current item's fields into a DummySong, with the numeric id
                        // converted to a string, for the download helper.
                        DummySong dummySong = new DummySong(Long.toString(modals.getId()),
                                modals.getTitle(),
                                modals.getArtwork_url(),
                                modals.getDuration(),
                                modals.getSinger_image(),
                                modals.getAlbum(),
                                modals.getPlayCount(),
                                modals.getMp3_url(),
                                modals.getSinger_title());

                        try {
                            Utils.file_download(AudioPlayerActivity.this, dummySong);
                        } catch (NoSuchAlgorithmException e) {
                            // A NoSuchAlgorithmException from the helper is only printed and the
                            // menu item is still reported as handled.
                            e.printStackTrace();
                        }
                    }
                }
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }

        return b;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkStoragePermission(Context context) {
        // Returns true only when READ_EXTERNAL_STORAGE is already granted; otherwise it starts a
        // request whose result arrives in onRequestPermissionsResult and returns false.
        int readPer = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

        // Both branches send the same request with REQUEST_CODE_READ_STORAGE, the code that
        // onRequestPermissionsResult handles.
        if (readPer != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(((Activity) context),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(((Activity) context),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        AndroidConstants.REQUEST_CODE_READ_STORAGE);
                return false;

            } else {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        AndroidConstants.REQUEST_CODE_READ_STORAGE);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {

        // A grant needs no further step here; a denial that still allows a rationale opens the
        // explanation dialog, and other request codes go to the superclass.
        switch (requestCode) {
            case AndroidConstants.REQUEST_CODE_READ_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showStoragePermissionRationale();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void showStoragePermissionRationale() {

        // Builds a dialog from a custom layout. The positive button re-runs the permission check,
        // which issues a new request, and the negative button only closes the dialog.
        final AlertDialog.Builder dialog_permission = new AlertDialog.Builder(this);

        //Get the layout Inflater
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_permission_dialog, null);

        //set dialogView
        dialog_permission.setView(dialogView);

        //init view
        KHBattambangTextView msg = (KHBattambangTextView) dialogView.findViewById(R.id.permission_msg);
        KHBattambangTextView title = (KHBattambangTextView) dialogView.findViewById(R.id.permission_title);
        KHBattambangTextView positive = (KHBattambangTextView) dialogView.findViewById(R.id.permission_btn_positive);
        KHBattambangTextView negative = (KHBattambangTextView) dialogView.findViewById(R.id.permission_btn_negative);

        //set string
        msg.setText(getResources().getString(R.string.permission_msg));
        title.setText(getResources().getString(R.string.permission_title));
        positive.setText(getResources().getString(R.string.permission_positive));
        negative.setText(getResources().getString(R.string.permission_negative));

        // The dialog is created before the listeners are attached so that both buttons can dismiss
        // it.
        final AlertDialog b = dialog_permission.create();

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStoragePermission(AudioPlayerActivity.this);
                b.dismiss();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.dismiss();
            }
        });
        b.show();
    }

    public void showSelectedAction(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        // The casts require the toast's default view to be a LinearLayout whose first child is its
        // TextView.
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setTypeface(App.getFont());
        // On Lollipop and later the text is set as given; on older versions it is first passed
        // through App.getKr().renderKhmer, and on all versions it uses the App font.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toastTV.setText(msg);
        } else {
            toastTV.setText(App.getKr().renderKhmer(msg));
        }
        toast.show();
    }
}
