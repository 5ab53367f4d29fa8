/*
 * Stand-in for ExoMedia 2's EMPlaylistItemChangedEvent (not served by any registry): the item that
 * became current and whether it has neighbours.
 */
package com.devbrackets.android.exomedia.event;

import com.devbrackets.android.exomedia.manager.EMPlaylistManager;

public class EMPlaylistItemChangedEvent<I extends EMPlaylistManager.PlaylistItem> {
    private final I currentItem;
    private final boolean hasNext;
    private final boolean hasPrevious;

    public EMPlaylistItemChangedEvent(I currentItem, boolean hasNext, boolean hasPrevious) {
        this.currentItem = currentItem;
        this.hasNext = hasNext;
        this.hasPrevious = hasPrevious;
    }

    public I getCurrentItem() {
        return currentItem;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public boolean hasPrevious() {
        return hasPrevious;
    }
}
