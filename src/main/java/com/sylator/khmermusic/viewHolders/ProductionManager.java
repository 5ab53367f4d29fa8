/*
 * Row holder for a production entry. It looks up the Khmer title view and the network image view
 * once, when the holder is created, so binding can reuse them.
 */
package com.sylator.khmermusic.viewHolders;

import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.sylator.khmermusic.R;
import com.sylator.khmermusic.utils.KHBattambangTextView;

public class ProductionManager extends MainViewHolder {

    public KHBattambangTextView production_title_kh;
    public NetworkImageView production_image;
    public ProductionManager(View itemView) {
        super(itemView);
        // The layout must declare this id as a KHBattambangTextView, or the cast fails.
        production_title_kh = (KHBattambangTextView) itemView.findViewById(R.id.production_title_kh);
        production_image = (NetworkImageView) itemView.findViewById(R.id.production_image);


    }
}
