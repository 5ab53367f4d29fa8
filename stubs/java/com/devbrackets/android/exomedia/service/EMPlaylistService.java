/*
 * Stand-in for ExoMedia 2's EMPlaylistService (not served by any registry), written from the app's
 * AudioService. It plays the manager's current item with android.media.MediaPlayer, reports item
 * changes, media states and progress through the manager, posts a notification built from the
 * subclass's overrides, and calls the hooks that the subclass may override. At the end of an item
 * it does not move on: performMediaCompletion leaves that to the subclass.
 */
package com.devbrackets.android.exomedia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.devbrackets.android.exomedia.event.EMMediaProgressEvent;
import com.devbrackets.android.exomedia.manager.EMPlaylistManager;

public abstract class EMPlaylistService<I extends EMPlaylistManager.PlaylistItem, M extends EMPlaylistManager<I>> extends Service {

    public enum MediaState {
        RETRIEVING, PREPARING, PLAYING, PAUSED, STOPPED, ERROR
    }

    public static final String ACTION_PLAY = "exomedia.PLAY";
    public static final String ACTION_PLAY_PAUSE = "exomedia.PLAY_PAUSE";
    public static final String ACTION_NEXT = "exomedia.NEXT";
    public static final String ACTION_PREVIOUS = "exomedia.PREVIOUS";
    public static final String ACTION_SHUFFLE = "exomedia.SHUFFLE";
    public static final String ACTION_REPEAT = "exomedia.REPEAT";
    public static final String ACTION_SEEK_STARTED = "exomedia.SEEK_STARTED";
    public static final String ACTION_SEEK_ENDED = "exomedia.SEEK_ENDED";
    public static final String EXTRA_START_PAUSED = "exomedia.START_PAUSED";
    public static final String EXTRA_POSITION = "exomedia.POSITION";
    private static final String CHANNEL_ID = "playback";
    private static final long PROGRESS_INTERVAL = 1000;

    /** Where the next prepared item starts, in milliseconds. */
    protected long seekToPosition;
    /** Whether the next prepared item stays paused instead of starting. */
    protected boolean immediatelyPause;

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private int bufferPercent;
    private I currentItem;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            getMediaPlaylistManager().onProgressUpdated(new EMMediaProgressEvent(
                    mediaPlayer.getCurrentPosition(), bufferPercent, mediaPlayer.getDuration()));
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    protected abstract int getNotificationId();

    /**
     * This stub never asks for audio focus, so this volume is never read. ExoMedia's service
     * lowers playback to it while another app holds focus with ducking allowed.
     */
    protected abstract float getAudioDuckVolume();

    protected abstract M getMediaPlaylistManager();

    protected abstract PendingIntent getNotificationClickPendingIntent();

    protected abstract Bitmap getDefaultLargeNotificationImage();

    protected abstract Bitmap getDefaultLargeNotificationSecondaryImage();

    protected abstract int getNotificationIconRes();

    protected abstract int getLockScreenIconRes();

    protected abstract void updateLargeNotificationImage(int largeNotificationImageSize, I item);

    protected abstract void updateLockScreenArtwork(I item);

    protected abstract Bitmap getLockScreenArtwork();

    protected abstract Bitmap getLargeNotificationImage();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? "" : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            seekToPosition = 0;
            immediatelyPause = intent.getBooleanExtra(EXTRA_START_PAUSED, false);
            startItemPlayback();
        } else if (ACTION_PLAY_PAUSE.equals(action)) {
            performPlayPause();
        } else if (ACTION_NEXT.equals(action)) {
            performNext();
        } else if (ACTION_PREVIOUS.equals(action)) {
            performPrevious();
        } else if (ACTION_SHUFFLE.equals(action)) {
            performShuffle();
        } else if (ACTION_REPEAT.equals(action)) {
            performRepeat();
        } else if (ACTION_SEEK_STARTED.equals(action)) {
            handler.removeCallbacks(progressUpdate);
        } else if (ACTION_SEEK_ENDED.equals(action)) {
            performSeek(intent.getLongExtra(EXTRA_POSITION, 0));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        setMediaState(MediaState.STOPPED);
        super.onDestroy();
    }

    /** Prepares and plays the manager's current item; nothing left to play stops the service. */
    protected void startItemPlayback() {
        M manager = getMediaPlaylistManager();
        currentItem = manager.getCurrentItem();
        manager.onPlaylistItemChanged(currentItem, manager.isNextAvailable(), manager.isPreviousAvailable());
        releasePlayer();
        if (currentItem == null) {
            stopSelf();
            return;
        }
        updateLargeNotificationImage(getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width), currentItem);
        updateLockScreenArtwork(currentItem);
        setMediaState(MediaState.RETRIEVING);
        // Playback goes through the platform MediaPlayer, whereas ExoMedia's service plays through
        // the library's own EMAudioPlayer.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (seekToPosition > 0) {
                    mp.seekTo((int) seekToPosition);
                }
                if (immediatelyPause) {
                    setMediaState(MediaState.PAUSED);
                } else {
                    mp.start();
                    setMediaState(MediaState.PLAYING);
                }
                progressUpdate.run();
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                performMediaCompletion();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(progressUpdate);
                setMediaState(MediaState.ERROR);
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(currentItem.getMediaUrl());
            mediaPlayer.prepareAsync();
            setMediaState(MediaState.PREPARING);
        } catch (Exception e) {
            Log.e("EMPlaylistService", "cannot play " + currentItem.getMediaUrl(), e);
            setMediaState(MediaState.ERROR);
        }
    }

    /** The item has played to its end: playback halts, and the subclass decides what follows. */
    protected void performMediaCompletion() {
        handler.removeCallbacks(progressUpdate);
        setMediaState(MediaState.PAUSED);
    }

    protected void performNext() {
        M manager = getMediaPlaylistManager();
        if (manager.isNextAvailable()) {
            manager.setCurrentIndex(manager.getCurrentIndex() + 1);
            playFromStart();
        }
    }

    protected void performPrevious() {
        M manager = getMediaPlaylistManager();
        if (manager.isPreviousAvailable()) {
            manager.setCurrentIndex(manager.getCurrentIndex() - 1);
            playFromStart();
        }
    }

    private void playFromStart() {
        seekToPosition = 0;
        immediatelyPause = !isPlaying();
        startItemPlayback();
    }

    /** Hook for reordering the playlist; the manager's items are the subclass's to change. */
    protected void performShuffle() {
    }

    /** Hook for the repeat mode, which the subclass keeps. */
    protected void performRepeat() {
    }

    protected void performPlayPause() {
        if (mediaPlayer == null) {
            startItemPlayback();
        } else if (!prepared) {
            immediatelyPause = !immediatelyPause;
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressUpdate);
            setMediaState(MediaState.PAUSED);
        } else {
            mediaPlayer.start();
            setMediaState(MediaState.PLAYING);
            progressUpdate.run();
        }
    }

    protected void performSeek(long position) {
        if (!prepared) {
            seekToPosition = position;
            return;
        }
        mediaPlayer.seekTo((int) position);
        handler.removeCallbacks(progressUpdate);
        if (mediaPlayer.isPlaying()) {
            handler.postDelayed(progressUpdate, PROGRESS_INTERVAL);
        }
    }

    private boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressUpdate);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        bufferPercent = 0;
    }

    private void setMediaState(MediaState state) {
        getMediaPlaylistManager().onMediaStateChanged(state);
        updateNotification(state);
    }

    /** The subclass has a new large image: the notification is posted again with it. */
    protected void onLargeNotificationImageUpdated() {
        updateNotification(getMediaPlaylistManager().getCurrentMediaState());
    }

    /** There is no lock screen in this stand-in; the artwork stays with the subclass. */
    protected void onLockScreenArtworkUpdated() {
    }

    private void updateNotification(MediaState state) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (currentItem == null || state == MediaState.STOPPED) {
            manager.cancel(getNotificationId());
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW));
        }
        Bitmap image = getLargeNotificationImage() != null ? getLargeNotificationImage() : getDefaultLargeNotificationImage();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getNotificationIconRes())
                .setLargeIcon(image)
                .setContentTitle(currentItem.getTitle())
                .setContentText(currentItem.getArtist())
                .setContentIntent(getNotificationClickPendingIntent())
                .setOngoing(state == MediaState.PLAYING)
                .build();
        manager.notify(getNotificationId(), notification);
    }
}
