/*
 * Binds the ExoMedia playlist manager to MediaItem entries. The application context comes from
 * App, and AudioService is named as the service class the manager works with.
 */
package com.sylator.khmermusic.manager;

import android.app.Application;
import android.app.Service;

import com.devbrackets.android.exomedia.manager.EMPlaylistManager;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.modals.MediaItem;
import com.sylator.khmermusic.service.AudioService;

public class PlaylistManager extends EMPlaylistManager<MediaItem> {

    @Override
    protected Application getApplication() {
        return App.getApplication();
    }

    @Override
    public Class<? extends Service> getMediaServiceClass() {
        return AudioService.class;
    }
}
