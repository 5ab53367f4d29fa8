/*
 * Binds a list of DummySong entries into a RecyclerView as song, ad-slot or footer rows, chosen
 * from the list contents. Each row gets a spinner whose non-blank entry downloads that song. The
 * three-argument constructor adds a scroll listener that calls the OnLoadMoreListener when the
 * last visible row comes within two of the end, then sets the loading flag. The flag stays set
 * until setLoaded clears it, so the owner should append songs and then call setLoaded. Every row's
 * spinner reads one shared list of entries built in the constructor, through its own CustomAdapter
 * and a MusicOptions listener that remembers the row position.
 */
package com.sylator.khmermusic.adatpers;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylator.khmermusic.R;
import com.sylator.khmermusic.activities.MainActivity;
import com.sylator.khmermusic.activities.SubListActivity;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.modals.DummySong;
import com.sylator.khmermusic.utils.Utils;
import com.sylator.khmermusic.viewHolders.FooterManager;
import com.sylator.khmermusic.viewHolders.MainViewHolder;
import com.sylator.khmermusic.viewHolders.SongManager;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<MainViewHolder> {

    Context context;
    List<DummySong> songs;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Stops repeated load requests; the scroll listener sets it, and setLoaded or
     * setLoading(false) clears it.
     */
    private boolean loading;
    /**
     * How close, in rows, the last visible row may come to the end before more songs are
     * requested.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    private static final int TYPE_SONGS = 1;
    private static final int TYPE_ADS = 2;
    private static final int TYPE_FOOTER = 3;
    /**
     * Spinner entries shared by every row: index 0 is an empty placeholder and index 1 is the
     * download label.
     */
    List<String> list = new ArrayList<>();

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }


    /**
     * Index hidden in the spinner drop-down; 0 hides the empty placeholder, so only the download
     * entry is offered.
     */
    int hidingItemIndex=0;

    public MainAdapter(Context context, List<DummySong> songs, RecyclerView recyclerView) {
        this.context = context;
        this.songs = songs;
        // The spinner shows this empty entry at rest, and MusicOptions ignores it when selected.
        list.add("");
        // Before Lollipop the label goes through renderKhmer before it is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            list.add("ទាញយកបទចំរៀង");
        }else{
            list.add(App.getKr().renderKhmer("ទាញយកបទចំរៀង"));
        }
        // Load-more detection is set up only for a LinearLayoutManager; with any other layout
        // manager no scroll listener is added.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    Log.i("LatestSongTab", "onScrolled Main Adapter");
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 rows and the last visible row at position 18, 20 <= 18 + 2,
                    // so a load is requested. The flag is set even when no listener is registered,
                    // so nothing more fires until setLoaded.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            Log.i("LatestSongTab", "onLoadMoreListener != null");
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * Sets no context, no spinner entries and no scroll listener.
     */
    public MainAdapter(List<DummySong> songs) {
        this.songs = songs;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the footer, a non-null entry at a nonzero multiple of 15 is an ad slot,
        // and anything else is a song. For example, positions 0 and 14 are songs, and position 15
        // is an ad slot if it holds a song or the footer if it is null.
        return getSongs().get(position) != null &&
                (position == 0 || position % 15 != 0) ? TYPE_SONGS : getSongs().get(position)==null ? TYPE_FOOTER : TYPE_ADS;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MainViewHolder vh;
        // Ad slots inflate the same song layout and holder as songs; only the footer has its own
        // layout.
        switch (viewType) {
            case TYPE_SONGS:
                vh = new SongManager(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_song_item, parent, false));
                return vh;
            case TYPE_ADS:
                Log.i("MainAdapter","2");
                vh = new SongManager(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_song_item, parent, false));
                return vh;
            case TYPE_FOOTER:
                Log.i("MainAdapter","3");
                vh = new FooterManager(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_footer_pg, parent, false));
                return vh;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, int position) {
        // Ad slots are bound exactly like songs, so those rows still show song data.
        if (holder.getItemViewType() == TYPE_SONGS) {
            SongManager mholder = (SongManager) holder;
            setUpProfileView(mholder, position);
        } else if (holder.getItemViewType() == TYPE_FOOTER){
            FooterManager fm = (FooterManager) holder;
            // The footer only shows an indeterminate progress indicator.
            fm.pg.setIndeterminate(true);
        } else {
            SongManager mholder = (SongManager) holder;
            setUpProfileView(mholder, position);
        }
    }


    /**
     * Spinner listener for one row; the position is fixed when the row is bound and picks the song
     * to download.
     */
    public class MusicOptions implements AdapterView.OnItemSelectedListener
    {
        private Spinner spinner;
        private int position;
        public MusicOptions(Spinner spinner,int position){
            this.position = position;
            this.spinner = spinner;
        }

        @Override
        public void onItemSelected(AdapterView<?> spinner, View container, int spnPosition, long id) {
            Log.e("MainAdapter=", list.get(spnPosition));
            // Picking the empty placeholder does nothing, and that includes the reset to 0 below.
            if (!list.get(spnPosition).equals("")) {
                boolean canDownload = false;
                // The permission check runs only when the context is one of these two activities;
                // any other context leaves canDownload false and no download starts.
                if(context instanceof MainActivity){
                    Log.i("MainAdapter", "MainActivity");
                    canDownload = ((MainActivity)context).checkStoragePermission(context);
                }else if(context instanceof SubListActivity){
                    Log.i("MainAdapter", "SubListActivity");
                    canDownload = ((SubListActivity)context).checkStoragePermission(context);
                }
                if(canDownload){
                    Log.i("MainActivity", "SubListActivity");
                    try {
                        Utils.file_download(context,getSongs().get(position));
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
                // Returns the spinner to the placeholder so that choosing download again calls
                // onItemSelected again.
                spinner.setSelection(0);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private void setUpProfileView(SongManager viewHolder, final int position) {
        viewHolder.mName.setTextWithRenderedText(getSongs().get(position).getTitle());
        // A new CustomAdapter is built on every bind, over the shared entry list, hiding
        // hidingItemIndex.
        CustomAdapter dataAdapter = new CustomAdapter(context, android.R.layout.simple_spinner_item, list,hidingItemIndex);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        viewHolder.moreImage.setAdapter(dataAdapter);
        // Selecting index 0 without animation before the new listener is attached puts a recycled
        // row's spinner back on the placeholder.
        viewHolder.moreImage.setSelection(0,false);
        viewHolder.moreImage.setOnItemSelectedListener(new MusicOptions(viewHolder.moreImage,position));
        viewHolder.artWorkURL.setImageUrl(getSongs().get(position).getArt_network_url(), App.getInstance().getVolleyImageLoader());
        viewHolder.artWorkURL.setDefaultImageResId(R.drawable.cover_album);
        viewHolder.artWorkURL.setErrorImageResId(R.drawable.cover_album);
        viewHolder.singerImage.setImageUrl(getSongs().get(position).getSinger_image(), App.getInstance().getVolleyImageLoader());
        viewHolder.singerImage.setDefaultImageResId(R.drawable.cover_album);
        viewHolder.singerImage.setErrorImageResId(R.drawable.cover_album);
        viewHolder.duration.setText(getSongs().get(position).getDuration());
        viewHolder.album.setText(getSongs().get(position).getAlbum());
        viewHolder.playCount.setText(Utils.formatValue(Double.valueOf(getSongs().get(position).getPlayCount())));
    }

    public List<DummySong> getSongs() {
        return songs;
    }

    public void setSongs(List<DummySong> songs) {
        this.songs = songs;
    }

    @Override
    public int getItemCount() {
        return getSongs() == null ? 0 : getSongs().size();
    }

    /**
     * The owner calls this after appending loaded songs, so the scroll listener can request
     * another load.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Array adapter that hides one drop-down entry and applies the app font to the others.
     */
    public class CustomAdapter extends ArrayAdapter<String> {
        private int hidingItemIndex;

        public CustomAdapter(Context context, int textViewResourceId,List<String> objects,int hidingItemIndex) {
            super(context, textViewResourceId, objects);
            this.hidingItemIndex = hidingItemIndex;
        }


        @Override
        public View getDropDownView(int position, View convertView,ViewGroup parent)
        {
            View v = null;
            // The hidden entry is replaced by a new TextView set to GONE, so it takes up no space
            // in the drop-down.
            if (position == hidingItemIndex)
            {
                TextView tv = new TextView(getContext());
                tv.setVisibility(View.GONE);
                v = tv;
            }
            else {
                // Passing null as convertView makes the superclass inflate a new view, so a
                // recycled hidden view is never reused for a visible entry.
                TextView tv = (TextView) super.getDropDownView(position, null, parent);
                tv.setTypeface(App.getFont());
                v = tv;
            }
            return v;
        }
    }


}
