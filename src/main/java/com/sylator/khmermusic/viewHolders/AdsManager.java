/*
 * RecyclerView row holder for an ad row, giving the adapter direct access to its AdView.
 */
package com.sylator.khmermusic.viewHolders;

import android.view.View;

import com.google.android.gms.ads.AdView;
import com.sylator.khmermusic.R;

public class AdsManager extends MainViewHolder {

    public AdView adsView;

    public AdsManager(View itemView) {
        super(itemView);

        adsView = (AdView)itemView.findViewById(R.id.adView);

    }
}
