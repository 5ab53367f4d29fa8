/*
 * Stand-in for ExoMedia 2's EMPlaylistManager (not served by any registry), written from the app's
 * calls. It holds the playlist, the current index and the playlist id, sends the controls to the
 * service class that getMediaServiceClass() names, and passes the service's reports on to the
 * registered callbacks, keeping the latest of each.
 */
package com.devbrackets.android.exomedia.manager;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.devbrackets.android.exomedia.event.EMMediaProgressEvent;
import com.devbrackets.android.exomedia.event.EMPlaylistItemChangedEvent;
import com.devbrackets.android.exomedia.listener.EMPlaylistServiceCallback;
import com.devbrackets.android.exomedia.listener.EMProgressCallback;
import com.devbrackets.android.exomedia.service.EMPlaylistService;

import java.util.ArrayList;
import java.util.List;

public abstract class EMPlaylistManager<I extends EMPlaylistManager.PlaylistItem> {

    public enum MediaType {
        AUDIO, VIDEO
    }

    public interface PlaylistItem {
        long getId();

        long getPlaylistId();

        MediaType getMediaType();

        String getMediaUrl();

        String getDownloadedMediaUri();

        String getThumbnailUrl();

        String getArtworkUrl();

        String getTitle();

        String getAlbum();

        String getArtist();
    }

    private List<I> items = new ArrayList<>();
    private int currentIndex;
    private long playlistId;
    private final List<EMPlaylistServiceCallback> serviceCallbacks = new ArrayList<>();
    private final List<EMProgressCallback> progressCallbacks = new ArrayList<>();
    private EMPlaylistItemChangedEvent<I> currentItemChangedEvent;
    private EMPlaylistService.MediaState currentMediaState = EMPlaylistService.MediaState.STOPPED;
    private EMMediaProgressEvent currentProgress;

    protected abstract Application getApplication();

    public abstract Class<? extends Service> getMediaServiceClass();

    public void setParameters(List<I> items, int startIndex) {
        this.items = items;
        setCurrentIndex(startIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = Math.max(0, Math.min(index, items.size()));
    }

    public I getCurrentItem() {
        return currentIndex < items.size() ? items.get(currentIndex) : null;
    }

    public boolean isNextAvailable() {
        return currentIndex + 1 < items.size();
    }

    public boolean isPreviousAvailable() {
        return currentIndex > 0;
    }

    public long getPlayListId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    /** Plays the item at index from its start, or leaves it paused there. */
    public void play(int index, boolean startPaused) {
        setCurrentIndex(index);
        // ExoMedia's manager takes play's first argument as the position in milliseconds at which
        // to start the current item. This stub instead moves to that playlist index, and the
        // service always starts that item at 0.
        start(intent(EMPlaylistService.ACTION_PLAY).putExtra(EMPlaylistService.EXTRA_START_PAUSED, startPaused));
    }

    public void invokePausePlay() {
        start(intent(EMPlaylistService.ACTION_PLAY_PAUSE));
    }

    public void invokeNext() {
        start(intent(EMPlaylistService.ACTION_NEXT));
    }

    public void invokePrevious() {
        start(intent(EMPlaylistService.ACTION_PREVIOUS));
    }

    public void invokeShuffle() {
        start(intent(EMPlaylistService.ACTION_SHUFFLE));
    }

    public void invokeSeekStarted() {
        start(intent(EMPlaylistService.ACTION_SEEK_STARTED));
    }

    public void invokeSeekEnded(long seekPosition) {
        start(intent(EMPlaylistService.ACTION_SEEK_ENDED).putExtra(EMPlaylistService.EXTRA_POSITION, seekPosition));
    }

    private Intent intent(String action) {
        return new Intent(getApplication(), getMediaServiceClass()).setAction(action);
    }

    private void start(Intent intent) {
        getApplication().startService(intent);
    }

    /** Also registers the callback for progress when it is an EMProgressCallback. */
    public void registerServiceCallbacks(EMPlaylistServiceCallback callback) {
        serviceCallbacks.add(callback);
        if (callback instanceof EMProgressCallback) {
            progressCallbacks.add((EMProgressCallback) callback);
        }
    }

    public void unRegisterServiceCallbacks(EMPlaylistServiceCallback callback) {
        serviceCallbacks.remove(callback);
        progressCallbacks.remove(callback);
    }

    public EMPlaylistItemChangedEvent<I> getCurrentItemChangedEvent() {
        return currentItemChangedEvent;
    }

    public EMPlaylistService.MediaState getCurrentMediaState() {
        return currentMediaState;
    }

    public EMMediaProgressEvent getCurrentProgress() {
        return currentProgress;
    }

    /** Called by the service when another item becomes current. */
    public void onPlaylistItemChanged(I item, boolean hasNext, boolean hasPrevious) {
        currentItemChangedEvent = new EMPlaylistItemChangedEvent<>(item, hasNext, hasPrevious);
        for (EMPlaylistServiceCallback callback : new ArrayList<>(serviceCallbacks)) {
            callback.onPlaylistItemChanged(item, hasNext, hasPrevious);
        }
    }

    /** Called by the service when its media state changes. */
    public void onMediaStateChanged(EMPlaylistService.MediaState state) {
        currentMediaState = state;
        for (EMPlaylistServiceCallback callback : new ArrayList<>(serviceCallbacks)) {
            callback.onMediaStateChanged(state);
        }
    }

    /** Called by the service while it plays. */
    public void onProgressUpdated(EMMediaProgressEvent event) {
        currentProgress = event;
        for (EMProgressCallback callback : new ArrayList<>(progressCallbacks)) {
            callback.onProgressUpdated(event);
        }
    }
}
