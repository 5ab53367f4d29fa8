/*
 * Album variant of SingerModal that logs each Khmer title through Log as it is set, then stores it
 * through the parent.
 */
package com.sylator.khmermusic.modals;

import android.util.Log;

public class AlbumModal extends SingerModal {
    @Override
    public void setTitle_kh(String title_kh) {
        Log.i("Album Modal", title_kh);
        super.setTitle_kh(title_kh);
    }

    @Override
    public String getTitle_kh() {
        return super.getTitle_kh();
    }
}
