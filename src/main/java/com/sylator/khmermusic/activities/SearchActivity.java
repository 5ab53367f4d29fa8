/*
 * Searches the server's songs by the typed text and lists the results with paging. A search action
 * resets the state and calls loadMore. loadMore builds the endpoint from the query, offset and
 * limit and queues a Volley request under this screen's tag. setData appends each page to songs
 * and to the static MediaItem list, moves the offset forward, and re-enables loading only after a
 * full page. The adapter's load-more callback adds a null footer row and calls loadMore again, and
 * onStop cancels any requests still pending.
 */
package com.sylator.khmermusic.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sylator.khmermusic.R;
import com.sylator.khmermusic.adatpers.SearchAdapter;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.modals.DummySong;
import com.sylator.khmermusic.modals.MediaItem;
import com.sylator.khmermusic.network.ApiRequests;
import com.sylator.khmermusic.network.GsonGetRequest;
import com.sylator.khmermusic.utils.DividerItemDecoration;
import com.sylator.khmermusic.utils.ItemClickSupport;
import com.sylator.khmermusic.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

/**
 * Sends the typed query to the server's song search and lists the results page by page. Tapping
 * one plays the results as playlist 4.
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * Grows in step with songs. Each item's id is its index in this list and its playlist id is 4,
     * the id sent to the player on a tap.
     */
    public static ArrayList<MediaItem> searchModalsArrayListMediaItem = new ArrayList<>();
    /**
     * Every request this screen queues carries this tag, so both search and onStop can cancel them
     * all in one call.
     */
    private static final String sTag = "tagSearch";
    /**
     * Backs the adapter. While a page is loading it may end with a null footer row.
     */
    private final ArrayList<DummySong> songs = new ArrayList<>();
    private SearchAdapter searchAdapter;
    private ProgressBar mProgressBar;
    private View mErrorView;
    private String query = "";
    /**
     * Offset of the next page to ask for. It starts at 0 and rises by limit for each page
     * received.
     */
    private int offSetParam = 0;
    private final int limit = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar((Toolbar) findViewById(R.id.search_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.search));
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);
        mErrorView = findViewById(R.id.error_view);

        AdRequest.Builder adRequest = new AdRequest.Builder();
        if (App.mLocation != null) {
            adRequest.setLocation(App.mLocation);
        }
        ((AdView) findViewById(R.id.search_adViewActivity)).loadAd(adRequest.build());

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.savedMusic_recyclerview);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        searchAdapter = new SearchAdapter(songs, mRecyclerView);
        mRecyclerView.setAdapter(searchAdapter);
        searchAdapter.setOnLoadMoreListener(new SearchAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null row shows the footer while the next page loads.
                songs.add(null);
                // The footer is the last row, so its position is size minus one after the add.
                searchAdapter.notifyItemInserted(songs.size() - 1);
                loadMore();
            }
        });
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The second check skips the null footer row.
                if (position < songs.size() && songs.get(position) != null) {
                    Intent intent = new Intent(SearchActivity.this, AudioPlayerActivity.class);
                    intent.putExtra(AudioPlayerActivity.EXTRA_INDEX, position);
                    intent.putExtra(AudioPlayerActivity.EXTRA_PLAYLISTID, 4);
                    startActivity(intent);
                }
            }
        });

        ((EditText) findViewById(R.id.search_query)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search. Returning false lets other
                // actions keep their default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                search(v.getText().toString().trim());
                return true;
            }
        });
    }

    /** Starts a new search; an empty query sends nothing. */
    private void search(String text) {
        if (text.isEmpty()) {
            return;
        }
        // Cancels pending pages of the previous query so they are not appended to the new results.
        App.cancelAllRequests(sTag);
        query = text;
        offSetParam = 0;
        songs.clear();
        searchModalsArrayListMediaItem.clear();
        searchAdapter.notifyDataSetChanged();
        // No further page is asked for until the first one has come back full.
        searchAdapter.setLoading(true);
        mErrorView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        loadMore();
    }

    private void loadMore() {
        // Example: query "abc" gives "abc/0/10" for the first page, "abc/10/10" for the second and
        // "abc/20/10" for the third.
        ApiRequests.endPoint = query + "/" + offSetParam + "/" + limit;
        GsonGetRequest<ArrayList<DummySong>> gsonGetRequest = ApiRequests.getSearchSong(
                new Response.Listener<ArrayList<DummySong>>() {
                    @Override
                    public void onResponse(ArrayList<DummySong> dummyObjectArrayList) {
                        mProgressBar.setVisibility(View.GONE);
                        setData(dummyObjectArrayList);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Removes the footer row that onLoadMore added, if there is one, before
                        // the error view is shown.
                        songs.remove(null);
                        searchAdapter.notifyDataSetChanged();
                        mProgressBar.setVisibility(View.GONE);
                        mErrorView.setVisibility(View.VISIBLE);
                    }
                });
        App.addRequest(gsonGetRequest, sTag);
    }

    private void setData(ArrayList<DummySong> page) {
        // The footer comes out before the page is appended, so it never ends up between two pages.
        songs.remove(null);
        for (DummySong song : page) {
            MediaItem mediaItem = new MediaItem(song);
            mediaItem.setPlayListID(4);
            // The id is the list size before the add, so ids run on across pages: the first item
            // of the second page gets 10.
            mediaItem.setId(searchModalsArrayListMediaItem.size());
            searchModalsArrayListMediaItem.add(mediaItem);
        }
        songs.addAll(page);
        searchAdapter.notifyDataSetChanged();
        // The offset advances by limit whatever the page size, e.g. from 0 to 10 after the first
        // page.
        offSetParam += limit;
        // A page shorter than the limit was the last one.
        if (page.size() == limit) {
            // Clears the adapter's loading state so scrolling can ask for the next page. A short
            // page, e.g. 7 items, leaves the state set, and no further page is requested.
            searchAdapter.setLoaded();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending pages are cancelled when the screen stops, so no response arrives for a screen
        // that is not visible.
        App.cancelAllRequests(sTag);
    }
}
