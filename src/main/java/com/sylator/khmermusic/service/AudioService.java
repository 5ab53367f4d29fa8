/*
 * Drives playlist playback through ExoMedia's EMPlaylistService and supplies its notification and
 * lock-screen details: the notification id, icons, the ducked volume, and a click intent that
 * reopens the player at the current index and playlist id. Artwork loads asynchronously with
 * Picasso into two inner targets. Each target stores the bitmap in a field, which the getters then
 * return, and tells the base service to refresh. Static flags shared with other code decide what
 * follows the end of a track. When shuffle is on, performShuffle reorders
 * AudioPlayerActivity.currentPlayList and hands the new order back to the playlist manager.
 */
package com.sylator.khmermusic.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.Log;

import com.devbrackets.android.exomedia.listener.EMAudioFocusCallback;
import com.devbrackets.android.exomedia.service.EMPlaylistService;
import com.sylator.khmermusic.R;
import com.sylator.khmermusic.activities.AudioPlayerActivity;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.manager.PlaylistManager;
import com.sylator.khmermusic.modals.MediaItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class AudioService extends EMPlaylistService<MediaItem, PlaylistManager> implements EMAudioFocusCallback {
    private static final int NOTIFICATION_ID = 1564;
    private static final int FOREGROUND_REQUEST_CODE = 332;
    /**
     * Returned by getAudioDuckVolume, so ducked playback runs at a tenth of full volume.
     */
    private static final float AUDIO_DUCK_VOLUME = 0.1f;

    /**
     * Set only by NotificationTarget; null until a load succeeds, and again after a failed one.
     */
    private Bitmap largeNotificationImage;
    private Bitmap defaultLargeNotificationImage;
    /**
     * Picasso holds Target instances weakly, so this field keeps the target reachable until its
     * load completes.
     */
    private NotificationTarget notificationImageTarget = new NotificationTarget();
    /**
     * Set only by LockScreenTarget, with the same null rules as largeNotificationImage.
     */
    private Bitmap lockScreenArtwork;
    private LockScreenTarget lockScreenImageTarget = new LockScreenTarget();

    private Picasso picasso;

    /**
     * Static, so every instance and outside code share these flags; performShuffle reorders only
     * while shuffle is true.
     */
    public static boolean shuffle = false;
    public static boolean shuffle_clicked = false;
    /**
     * Flipped by performRepeat. performMediaCompletion checks repeatPlaylistOne first, so
     * single-track repeat wins when both are set.
     */
    public static boolean repeatPlaylist = false;
    public static boolean repeatPlaylistOne = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Used for thumbnail URL loads; created after super.onCreate so the application context is
        // ready.
        picasso = Picasso.with(getApplicationContext());
    }

    @Override
    protected int getNotificationId() {
        return NOTIFICATION_ID;
    }

    @Override
    protected float getAudioDuckVolume() {
        return AUDIO_DUCK_VOLUME;
    }

    @Override
    protected PlaylistManager getMediaPlaylistManager() {
        return App.getPlaylistManager();
    }

    @Override
    protected PendingIntent getNotificationClickPendingIntent() {

        Log.e("AuoSeice geNotiClkP= ",getMediaPlaylistManager().getPlayListId()+"");
        Intent contentIntent = new Intent(getApplicationContext(), AudioPlayerActivity.class);
        contentIntent.putExtra("EXTRA_INDEX", getMediaPlaylistManager().getCurrentIndex());
        // The playlist id is sent as an int extra, so the activity must read it with getIntExtra.
        contentIntent.putExtra("EXTRA_PLAYLISTID", (int)getMediaPlaylistManager().getPlayListId());

        // With a fixed request code and FLAG_UPDATE_CURRENT, the existing PendingIntent is reused
        // and its extras are replaced, so a tap opens the latest index.
        return PendingIntent.getActivity(getApplicationContext(), FOREGROUND_REQUEST_CODE, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    @Override
    protected Bitmap getDefaultLargeNotificationImage() {
        // Decoded on first call and cached; later calls return the same bitmap.
        if (defaultLargeNotificationImage == null)
            defaultLargeNotificationImage = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        return defaultLargeNotificationImage;
    }

    @Nullable
    @Override
    protected Bitmap getDefaultLargeNotificationSecondaryImage() {
        // No secondary image is offered.
        return null;
    }

    @Override
    protected int getNotificationIconRes() {
        return R.mipmap.ic_launcher;
    }

    @Override
    protected int getLockScreenIconRes() {
        return R.mipmap.ic_launcher;
    }

    @Override
    protected void updateLargeNotificationImage(int largeNotificationImageSize, MediaItem item) {
        if (notificationImageTarget == null)
            return;

     // A null item or an empty thumbnail URL falls back to the bundled cover_album drawable, so
     // the target still receives a bitmap. getThumbnailUrl must not return null here.
     if (item != null && !item.getThumbnailUrl().equals("")){
         picasso.load(item.getThumbnailUrl())
                 .placeholder(getResources().getDrawable(R.drawable.cover_album))
                 .error(getResources().getDrawable(R.drawable.cover_album))
                 .into(notificationImageTarget);}
     else{
         Picasso.with(getApplicationContext()).load(R.drawable.cover_album).into(notificationImageTarget);
     }
    }

    @Override
    protected void updateLockScreenArtwork(MediaItem item) {
        if (lockScreenImageTarget == null)
            return;


    // Same fallback as the notification image: the bundled cover when there is no item or URL.
    if (item != null && !item.getThumbnailUrl().equals("")){
        picasso.load(item.getThumbnailUrl())
                .placeholder(getResources().getDrawable(R.drawable.cover_album))
                .error(getResources().getDrawable(R.drawable.cover_album))
                .into(lockScreenImageTarget);}
    else{
        Picasso.with(getApplicationContext()).load(R.drawable.cover_album).into(lockScreenImageTarget);
    }

    }

    @Nullable
    @Override
    protected Bitmap getLockScreenArtwork() {
        // Returns the last bitmap LockScreenTarget delivered, or null.
        return lockScreenArtwork;
    }

    @Nullable
    @Override
    protected Bitmap getLargeNotificationImage() {
        return largeNotificationImage;
    }

    /**
     * On success it stores the bitmap and calls onLargeNotificationImageUpdated so the base
     * service redraws. On failure it only clears the field, without asking for a redraw.
     */
    private class NotificationTarget implements Target {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            largeNotificationImage = bitmap;
            onLargeNotificationImageUpdated();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            largeNotificationImage = null;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) { }

    }

    /**
     * Mirrors NotificationTarget for lock-screen artwork, calling onLockScreenArtworkUpdated after
     * a successful load.
     */
    private class LockScreenTarget implements Target {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            lockScreenArtwork = bitmap;
            onLockScreenArtworkUpdated();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            lockScreenArtwork = null;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) { }

    }


    @Override
    protected void performRepeat() {
        super.performRepeat();
        // Each call flips the flag after the base handling, e.g. false, then true, then false.
        repeatPlaylist = !repeatPlaylist;
    }

    @Override
    protected void performMediaCompletion() {
        super.performMediaCompletion();

        // Single-track repeat keeps the same index, rewinds to 0 and starts the item again.
        if (repeatPlaylistOne) {
            getMediaPlaylistManager().setCurrentIndex(getMediaPlaylistManager().getCurrentIndex());
            seekToPosition = 0;
            startItemPlayback();
        }else{
            // Otherwise it advances when a next item exists and clears immediatelyPause so the new
            // track plays. At the end of the list, repeatPlaylist wraps to index 0; with neither,
            // playback stops.
            if (getMediaPlaylistManager().isNextAvailable()) {
                performNext();
                immediatelyPause = false;
            } else if (repeatPlaylist) {
                //Starts the playlist over
                getMediaPlaylistManager().setCurrentIndex(0);
                seekToPosition = 0;
                startItemPlayback();
            }
        }
    }

    @Override
    protected void performShuffle() {
        super.performShuffle();
        Log.i("AudioService","performShuffle triggered ");
        // Turning shuffle off does nothing here, so the shuffled order stays in place.
        if (shuffle){
            Log.i("AudioService","size "+AudioPlayerActivity.currentPlayList.size());
            Log.i("AudioService","id "+getMediaPlaylistManager().getPlayListId());
            long seed = System.nanoTime();
            // Captured before reordering so indexOf can find the playing item's new position.
            // indexOf gives -1 if the item is not in the list.
            MediaItem playing = getMediaPlaylistManager().getCurrentItem();
            // A copy is reordered, so the source list (e.g. a tab's playlist) keeps the order of
            // its rows; the current index follows the playing song to its new place.
            AudioPlayerActivity.currentPlayList = new ArrayList<>(AudioPlayerActivity.currentPlayList);
            Collections.shuffle(AudioPlayerActivity.currentPlayList, new Random(seed));
            getMediaPlaylistManager().setParameters(AudioPlayerActivity.currentPlayList,AudioPlayerActivity.currentPlayList.indexOf(playing));
            // Runs after setParameters, so the playlist id becomes previousPlayListId once the new
            // list is in place.
            getMediaPlaylistManager().setPlaylistId(AudioPlayerActivity.previousPlayListId);
        }

    }

}
