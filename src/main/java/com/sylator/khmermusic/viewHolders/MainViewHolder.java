/*
 * Shared holder base, letting one adapter bind several row kinds through a single type.
 */
package com.sylator.khmermusic.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MainViewHolder extends RecyclerView.ViewHolder {
    public MainViewHolder(View v) {
        super(v);
    }
}
