/*
 * Shows singers in a RecyclerView, each row binding a SingerModal's Khmer title and image into a
 * ProductionManager holder. getItemViewType marks every fifteenth non-null position as TYPE_ADS.
 * Both types inflate recyclerview_production_item and go through setUpProfileView, so they look
 * the same.
 */
package com.sylator.khmermusic.adatpers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sylator.khmermusic.R;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.modals.SingerModal;
import com.sylator.khmermusic.viewHolders.MainViewHolder;
import com.sylator.khmermusic.viewHolders.ProductionManager;

import java.util.List;

/***
 * Adapter to manage records in RecyclerView.
 */
public class SingerAdapter extends RecyclerView.Adapter<MainViewHolder> {
    Context context;
    List<SingerModal> songs;
    private static final int TYPE_SONGS = 1;
    private static final int TYPE_ADS = 2;

    public SingerAdapter(List<SingerModal> songs) {
        this.songs = songs;
    }

    public SingerAdapter(Context context, List<SingerModal> songs, RecyclerView recyclerView) {
        this.context = context;
        this.songs = songs;

    }

    @Override
    public int getItemViewType(int position) {
        // Null entries and position 0 give TYPE_SONGS. For example, positions 15 and 30 give
        // TYPE_ADS, while 14 and 16 do not.
        if (getSongs().get(position) == null) {
            return TYPE_SONGS;

        } else {
            if (position != 0 && position % 15 == 0)
                return TYPE_ADS;
            else
                return TYPE_SONGS;
        }
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MainViewHolder vh;
        switch (viewType) {
            case TYPE_SONGS:
                vh = new ProductionManager(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_production_item, parent, false));
                break;
            case TYPE_ADS:
                vh = new ProductionManager(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_production_item, parent, false));
                break;
            default:
                vh = null;
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        // Both branches bind the same way; the view type only decides which pool of holders the
        // row is recycled from.
        if (holder.getItemViewType() == TYPE_ADS) {
            ProductionManager mholder = (ProductionManager) holder;
            setUpProfileView(mholder, position);
        } else {
            ProductionManager mholder = (ProductionManager) holder;
            setUpProfileView(mholder, position);
        }
    }

    private void setUpProfileView(ProductionManager viewHolder, final int position) {

        viewHolder.production_title_kh.setTextWithRenderedText(getSongs().get(position).getTitle_kh());
        viewHolder.production_image.setImageUrl(getSongs().get(position).getImage(),
                App.getInstance().getVolleyImageLoader());
        // The cover_album image shows while the singer image loads and when loading fails.
        viewHolder.production_image.setDefaultImageResId(R.drawable.cover_album);
        viewHolder.production_image.setErrorImageResId(R.drawable.cover_album);

    }


    public List<SingerModal> getSongs() {
        return songs;
    }


    /**
     * Replaces the reference only; the caller must notify the adapter for rows to update.
     */
    public void setSongs(List<SingerModal> songs) {
        this.songs = songs;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return null == getSongs() ? 0 : getSongs().size();
    }

}
