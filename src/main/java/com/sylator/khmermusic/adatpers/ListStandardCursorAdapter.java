/*
 * Shows a list of AlbumModal entries in a RecyclerView, with each row inflated from a layout
 * chosen by the caller and filled with the Khmer title and an image loaded through Volley. The
 * adapter keeps the caller's list by reference, so setItems, getItems and clearData all work on
 * that same list. getItemCount treats a null list as empty.
 */
package com.sylator.khmermusic.adatpers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.sylator.khmermusic.R;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.modals.AlbumModal;
import com.sylator.khmermusic.utils.KHBattambangTextView;

import java.util.List;

public class ListStandardCursorAdapter extends RecyclerView.Adapter<ListStandardCursorAdapter.ViewHolder>{

    private List<AlbumModal> items;
    private int itemLayout;
    Context context;

    /**
     * items must not be null here, because its size is logged straight away.
     */
    public ListStandardCursorAdapter(Context mContext,List<AlbumModal> items, int itemLayout) {
        this.items = items;
        this.context = mContext;
        Log.e("SavedSongList",""+items.size());
        this.itemLayout = itemLayout;

    }

    /**
     * Only swaps the reference and sends no change notification, so the caller has to refresh the
     * RecyclerView afterwards.
     */
    public void setItems(List<AlbumModal> items){
        this.items = items;
    }

    public List<AlbumModal> getItems(){
        return this.items;
    }

    /**
     * The size is read before clear() so the removal range still covers the old rows; with 8 items
     * this reports positions 0 to 7 as removed. No copy is held, so this also empties the caller's
     * own list.
     */
    public void clearData() {
        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        AlbumModal albumModal = items.get(position);
        // A null entry is skipped and nothing is bound for it.
        if (albumModal != null) {
            Log.i("SingerObject", albumModal.getTitle_kh());
            viewHolder.mName.setTextWithRenderedText(albumModal.getTitle_kh());
            viewHolder.album_image.setImageUrl(albumModal.getImage(), App.getInstance().getVolleyImageLoader());
            viewHolder.album_image.setDefaultImageResId(R.drawable.cover_album);
            // Both the default image and the error image fall back to the album cover drawable.
            viewHolder.album_image.setErrorImageResId(R.drawable.cover_album);
        }
    }



    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public KHBattambangTextView mName;
        public NetworkImageView album_image;

        public ViewHolder(View itemView) {
            super(itemView);
            mName = (KHBattambangTextView) itemView.findViewById(R.id.production_title_kh);
            album_image = (NetworkImageView) itemView.findViewById(R.id.production_image);
        }

    }


}
