/*
 * Row holder for a song entry. The constructor looks up the title, artwork, singer image, menu
 * spinner, duration, album and play-count views once, so the adapter can fill them on each bind
 * without searching again.
 */
package com.sylator.khmermusic.viewHolders;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sylator.khmermusic.R;
import com.sylator.khmermusic.utils.KHBattambangTextView;

public class SongManager extends MainViewHolder {


    public KHBattambangTextView mName;
    public NetworkImageView artWorkURL;
    public NetworkImageView singerImage;
    /**
     * Despite its name, this field holds a Spinner; the layout view with id more_img must be a
     * Spinner for the cast to succeed.
     */
    public Spinner moreImage;
    public TextView duration;
    public TextView album;
    public TextView playCount;

    public SongManager(View itemView) {
        super(itemView);
        // The title view must be a KHBattambangTextView in the layout so its Khmer text handling
        // applies.
        mName = (KHBattambangTextView) itemView.findViewById(R.id.title);
        artWorkURL = (NetworkImageView) itemView.findViewById(R.id.img_artwork);
        singerImage = (NetworkImageView) itemView.findViewById(R.id.singer_img);
        moreImage = (Spinner) itemView.findViewById(R.id.more_img);
        duration = (TextView) itemView.findViewById(R.id.duration);
        album = (TextView) itemView.findViewById(R.id.album);
        playCount = (TextView) itemView.findViewById(R.id.play_count);

    }
}
