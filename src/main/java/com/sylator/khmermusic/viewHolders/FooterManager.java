/*
 * Row holder for a list footer; exposes its ProgressBar so the adapter can show or hide loading.
 */
package com.sylator.khmermusic.viewHolders;

import android.view.View;
import android.widget.ProgressBar;

import com.sylator.khmermusic.R;

public class FooterManager extends MainViewHolder {

    public ProgressBar pg;

    public FooterManager(View itemView){
        super(itemView);
        pg = (ProgressBar) itemView.findViewById(R.id.pg_item);
    }
}
