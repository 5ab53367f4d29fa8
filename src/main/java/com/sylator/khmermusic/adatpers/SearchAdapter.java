/*
 * Lists search-result songs and asks for more when the user scrolls near the end. A null entry in
 * the song list stands for the loading footer: getItemViewType maps it to TYPE_FOOTER, which
 * inflates a progress row, while non-null entries get song rows. The two-argument constructor adds
 * a scroll listener that calls onLoadMore once and then sets loading. Further calls wait until the
 * caller clears the flag with setLoaded or setLoading(false).
 */
package com.sylator.khmermusic.adatpers;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sylator.khmermusic.R;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.modals.DummySong;
import com.sylator.khmermusic.utils.Utils;
import com.sylator.khmermusic.viewHolders.FooterManager;
import com.sylator.khmermusic.viewHolders.MainViewHolder;
import com.sylator.khmermusic.viewHolders.SongManager;

import java.util.List;

/***
 * Adapter to manage search results in a recycler view.
 */
public class SearchAdapter extends RecyclerView.Adapter<MainViewHolder> {
    List<DummySong> songs;
    private boolean loading;
    /**
     * Number of rows before the end at which the next page is requested.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    private OnLoadMoreListener onLoadMoreListener;
    private static final int TYPE_SONGS = 1;
    private static final int TYPE_FOOTER = 2;
    Context context;


    public SearchAdapter(List<DummySong> songs) {
        this.songs = songs;
    }

    public SearchAdapter(List<DummySong> songs, RecyclerView recyclerView) {
        this.songs = songs;
        // The listener is attached only for a LinearLayoutManager, which supplies
        // findLastVisibleItemPosition. With any other layout manager, or with the one-argument
        // constructor, onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // Example: with 20 items and the last visible position at 18, 20 <= 18
                            // + 2, so a load starts; at position 17 it does not.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // End has been reached
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is registered, so later scrolls do
                                // nothing until loading is cleared.
                                loading = true;
                            }
                        }
                    });
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int getItemViewType(int position) {
        Log.e("getItemViewType", position + "");
        // A null entry is the footer placeholder; position 0 and every other non-null position
        // give TYPE_SONGS.
        if (getSongs().get(position) != null) {
            if (position == 0) {
                Log.e("getItemViewType", "HEAD");
                return TYPE_SONGS;
            } else {
                return TYPE_SONGS;
            }
        } else {
            Log.e("getItemViewType", "FOOTER");
            return TYPE_FOOTER;
        }
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MainViewHolder vh;
        switch (viewType) {
            case TYPE_SONGS:
                Log.e("SearchAdapter:", "TYPE_SONG");

                vh = new SongManager(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_song_item, parent, false));
                break;
            case TYPE_FOOTER:
                Log.e("SearchAdapter:", "TYPE_FOOTER");

                vh = new FooterManager(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_footer_pg, parent, false));
                break;

            // Returns null for any view type other than the two this adapter produces.
            default:
                vh = null;
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_SONGS) {
            SongManager mholder = (SongManager) holder;
            setUpProfileView(mholder, position);
        } else if (holder.getItemViewType() == TYPE_FOOTER) {
            FooterManager footerHolder = (FooterManager) holder;
            // The footer only shows an indeterminate progress bar and carries no song data.
            footerHolder.pg.setIndeterminate(true);
        }
    }

    private void setUpProfileView(SongManager viewHolder, final int position) {
        viewHolder.mName.setTextWithRenderedText(getSongs().get(position).getTitle());
        viewHolder.artWorkURL.setImageUrl(getSongs().get(position).getArt_network_url(),
                App.getInstance().getVolleyImageLoader());
        viewHolder.artWorkURL.setDefaultImageResId(R.drawable.cover_album);
        viewHolder.artWorkURL.setErrorImageResId(R.drawable.cover_album);


        viewHolder.singerImage.setImageUrl(getSongs().get(position).getSinger_image(),
                App.getInstance().getVolleyImageLoader());
        viewHolder.singerImage.setDefaultImageResId(R.drawable.cover_album);
        viewHolder.singerImage.setErrorImageResId(R.drawable.cover_album);


        viewHolder.duration.setText(getSongs().get(position).getDuration());
        viewHolder.album.setText(getSongs().get(position).getAlbum());
        // An empty string is shown when there is no play count; otherwise the value goes through
        // Double.valueOf and Utils.formatValue.
        if (getSongs()==null || getSongs().get(position)==null || getSongs().get(position).getPlayCount()==null){
            viewHolder.playCount.setText("");
        }else {
            viewHolder.playCount.setText(Utils.formatValue(Double.valueOf(getSongs().get(position).getPlayCount())));
        }
    }


    public List<DummySong> getSongs() {
        return songs;
    }


    /**
     * Only swaps the reference; the caller must notify the adapter for the list to redraw.
     */
    public void setSongs(List<DummySong> songs) {
        this.songs = songs;
    }

    @Override
    public int getItemCount() {
        return getSongs() == null ? 0 : getSongs().size();
    }

    /**
     * Call this after new results are added so the next scroll near the end can request another
     * page.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
