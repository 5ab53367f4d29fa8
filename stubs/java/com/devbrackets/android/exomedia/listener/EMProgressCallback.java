/*
 * Stand-in for ExoMedia 2's EMProgressCallback (not served by any registry): told of the playback
 * progress while an item plays.
 */
package com.devbrackets.android.exomedia.listener;

import com.devbrackets.android.exomedia.event.EMMediaProgressEvent;

public interface EMProgressCallback {
    boolean onProgressUpdated(EMMediaProgressEvent event);
}
