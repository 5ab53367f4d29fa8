/*
 * Stand-in for ExoMedia 2's EMPlaylistServiceCallback (not served by any registry): the listener
 * that EMPlaylistManager tells about item and media state changes.
 */
package com.devbrackets.android.exomedia.listener;

import com.devbrackets.android.exomedia.manager.EMPlaylistManager;
import com.devbrackets.android.exomedia.service.EMPlaylistService;

public interface EMPlaylistServiceCallback {
    boolean onPlaylistItemChanged(EMPlaylistManager.PlaylistItem currentItem, boolean hasNext, boolean hasPrevious);

    boolean onMediaStateChanged(EMPlaylistService.MediaState mediaState);
}
