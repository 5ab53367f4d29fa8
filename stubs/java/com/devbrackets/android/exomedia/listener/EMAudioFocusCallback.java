/*
 * Stand-in for ExoMedia 2's EMAudioFocusCallback (not served by any registry). The app's service
 * only declares it, so it has no members here.
 */
package com.devbrackets.android.exomedia.listener;

public interface EMAudioFocusCallback {
}
