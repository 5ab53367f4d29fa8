/*
 * Binds a list of ProductionModal entries into a RecyclerView, with each row showing the Khmer
 * title and an image loaded through Volley. Rows at nonzero multiples of 15 get a separate view
 * type. Both types inflate the same layout and are bound by the same setUpProfileView, so the two
 * kinds of row look the same.
 */
package com.sylator.khmermusic.adatpers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sylator.khmermusic.R;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.modals.ProductionModal;
import com.sylator.khmermusic.viewHolders.MainViewHolder;
import com.sylator.khmermusic.viewHolders.ProductionManager;

import java.util.List;

public class ProductionAdapter extends RecyclerView.Adapter<MainViewHolder>{

    Context context;
    List<ProductionModal> songs;

    private static final int TYPE_SONGS = 1;
    private static final int TYPE_ADS = 2;

    /**
     * Sets no context; binding does not need one, because inflation takes its context from the
     * parent view.
     */
    public ProductionAdapter( List<ProductionModal> songs) {
        this.songs = songs;
    }

    /**
     * The context is stored, but the RecyclerView argument is not used.
     */
    public ProductionAdapter(Context context, List<ProductionModal> songs, RecyclerView recyclerView) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a non-null entry at position 15 or 30 gives TYPE_ADS, while position 0,
        // position 14 or any null entry gives TYPE_SONGS.
        return getSongs().get(position) != null &&
                position != 0 && position % 15 == 0 ? TYPE_ADS : TYPE_SONGS;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MainViewHolder vh;
        switch (viewType) {
            case TYPE_SONGS:
                vh = new ProductionManager(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_production_item, parent, false));
                return vh;
            case TYPE_ADS:
                vh = new ProductionManager(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_production_item, parent, false));
                return vh;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, int position) {
        // Both branches do the same work; the view type only keeps the two kinds of row in
        // separate recycling pools.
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
        // The default image and the error image both fall back to the album cover drawable.
        viewHolder.production_image.setImageUrl(getSongs().get(position).getImage(), App.getInstance().getVolleyImageLoader());
        viewHolder.production_image.setDefaultImageResId(R.drawable.cover_album);
        viewHolder.production_image.setErrorImageResId(R.drawable.cover_album);
    }

    public List<ProductionModal> getSongs() {
        return songs;
    }

    public void setSongs(List<ProductionModal> songs) {
        this.songs = songs;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return getSongs() == null ? 0 : getSongs().size();
    }
}
