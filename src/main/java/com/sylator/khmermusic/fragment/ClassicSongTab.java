/*
 * Shows the top classic songs in a paged list with pull-to-refresh, load-more on scroll and a
 * title filter. onCreateView wires the views and asks for the first page, and loadMore sends a
 * Volley request for one page. Its response adds the page to the accumulated song list and hands
 * it to setData, which extends the adapter list and the MediaItem playlist, while offSetParam
 * moves on by the limit. The load-more listener adds a placeholder row and, after a delay, asks
 * for the next page, while typing in the search box rebuilds the adapter from the accumulated list
 * filtered by title and turns off paging and pull-to-refresh as long as it holds text.
 */
package com.sylator.khmermusic.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sylator.khmermusic.R;
import com.sylator.khmermusic.activities.AudioPlayerActivity;
import com.sylator.khmermusic.adatpers.MainAdapter;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.constant.AndroidConstants;
import com.sylator.khmermusic.modals.DummySong;
import com.sylator.khmermusic.modals.MediaItem;
import com.sylator.khmermusic.network.ApiRequests;
import com.sylator.khmermusic.network.GsonGetRequest;
import com.sylator.khmermusic.utils.AudioItems;
import com.sylator.khmermusic.utils.DividerItemDecoration;
import com.sylator.khmermusic.utils.ItemClickSupport;
import com.sylator.khmermusic.utils.KHBattambangTextView;
import com.sylator.khmermusic.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ClassicSongTab extends Fragment {

    /**
     * Static, so every instance of this tab shares them, and onCreateView clears both before the
     * adapter is built; the playlist holds one MediaItem per song added through setData, in the
     * same order as the adapter list.
     */
    public static ArrayList<MediaItem> dummyObjectArrayPlayList = new ArrayList<>();
    public static ArrayList<DummySong> dummyObjectArraySong = new ArrayList<>();
    /**
     * Request tag; requests are queued and cancelled under the literal "tagThree", and refresh and
     * onStop set this back to it.
     */
    private static String sTag = "tagThree";
    public EditText search;
    RecyclerView grid;
    WrapContentLinearLayoutManager llm2;
    MainAdapter sgAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean shouldSetDuration;
    private ProgressBar mProgressBar;
    private LinearLayout mContent;
    private LinearLayout mErrorView;
    private KHBattambangTextView txtErrorNoInternet;
    private KHBattambangTextView tryAgainNoInternet;
    private KHBattambangTextView mBody;
    private KHBattambangTextView mSecondTitle;
    private KHBattambangTextView mSecondBody;
    private String classicSongsEndPoint = AndroidConstants.classic;
    /**
     * Paging state: offSetParam is the offset of the next page and grows by limit after each page
     * received, so with the limit of 30 pages go 0, 30, 60; id is the next MediaItem id handed out
     * in setData.
     */
    private int offSetParam = 0;
    private int limit = 30;
    private int id = 0;
    /**
     * Non-null while a delayed load-more is pending; setData and a failed request set it back to
     * null so the next load-more can post again.
     */
    private Handler mHandler;
    /**
     * True while the search box holds text; it keeps pull-to-refresh and load-more off.
     */
    boolean isSearching = false;
    private LinearLayout search_content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.classic_song, container, false);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        mContent = (LinearLayout) v.findViewById(R.id.contentClassicSong);
        mErrorView = (LinearLayout) v.findViewById(R.id.error_view);
        txtErrorNoInternet = (KHBattambangTextView) mErrorView.findViewById(R.id.listSongNoInternetError);
        tryAgainNoInternet = (KHBattambangTextView) mErrorView.findViewById(R.id.tryAgainNoInternet);
        txtErrorNoInternet.setText(getString(R.string.error_text));
        tryAgainNoInternet.setText(getString(R.string.error_text_retry));
        search_content = (LinearLayout) v.findViewById(R.id.search_content);
        // Search bar
        search = (EditText) v.findViewById(R.id.search);
        // Get a reference to the RecyclerView
        grid = (RecyclerView) v.findViewById(R.id.recyclerview_classicsong);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayoutClassicSong);

        llm2 = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        grid.setLayoutManager(llm2);
        grid.setHasFixedSize(true);
        // Initialize the RecyclerView
        RecyclerView.ItemDecoration itemDecoration = new
                DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        grid.addItemDecoration(itemDecoration);
        // Both shared lists are emptied before the adapter is created over the song list, so rows
        // kept from an earlier view of this tab are not shown again.
        dummyObjectArrayPlayList.clear();
        dummyObjectArraySong.clear();
        sgAdapter = new MainAdapter(getActivity(), dummyObjectArraySong, grid);
        grid.setAdapter(sgAdapter);
        setOnLoadMoreRecyclerView();

        grid.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Log.i("LatestSongTab", "" + isSearching);
                try {
                    // findFirstCompletelyVisibleItemPosition gives -1 when no row is fully visible
                    // and 0 when the top row is; either case, outside a search, allows
                    // pull-to-refresh, while any lower position turns it off so the swipe cannot
                    // start mid-list.
                    int firstPos = llm2.findFirstCompletelyVisibleItemPosition();
                    if (firstPos <= 0 && !isSearching) {
                        if (firstPos == 0 || !isSearching) {
                            mSwipeRefreshLayout.setEnabled(true);
                            // State 1 is SCROLL_STATE_DRAGGING: a drag during a refresh is stopped
                            // so the list does not move while the first page reloads.
                            if (grid.getScrollState() == 1 && mSwipeRefreshLayout.isRefreshing())
                                grid.stopScroll();

                            Log.i("LatestSongTab", isSearching + "2");
                        }
                    } else {
                        mSwipeRefreshLayout.setEnabled(false);
                        Log.i("LatestSongTab", isSearching + "1");
                    }
                } catch (Exception e) {
                    Log.e("LatestSongTab", "Scroll Error : " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the content moves toward the end of the list; the keyboard
                // is hidden then, and with text in the search box pull-to-refresh stays off.
                if (dy > 0) {
                    hideKeyBoard(getView());
                    if (search != null && search.getText().length() > 0) {
                        Log.i("LatestSong", "onScrolled");
                        mSwipeRefreshLayout.setEnabled(false);
                    }
                } else {
                    Log.i("LatestSong", "scroll down");
                }
            }
        });
        setOnSwipe();
        // Requests the first page with the field values, offset 0 and limit 30 on a new fragment.
        loadMore(offSetParam, limit, sTag);
        addTextListener();
        // The hint is wrapped in a span over its whole length that carries the font from
        // App.getFont().
        SpannableString search_hint=new SpannableString(getString(R.string.search_song));
        search_hint.setSpan(App.getFont(),0,search_hint.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        search.setHint(search_hint);
        search.setText("");
        return v;
    }

    public void setOnSwipe() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over with ids from 0, offset 0 and an empty playlist and
                // adapter list; the accumulated song list is replaced when the page at offset 0
                // arrives.
                id=0;
                Log.e("mSwipeRefreshLayout=", "" + id);
                offSetParam = 0;
                sTag = "tagThree";
                dummyObjectArrayPlayList.clear();//playlist clear
                if (sgAdapter != null) {
                    sgAdapter.getSongs().clear();//songlist clear
                }
                loadMore(offSetParam, limit, sTag);
            }
        });
    }

    public void setOnLoadMoreRecyclerView() {
        sgAdapter.setOnLoadMoreListener(new MainAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.i("LatestSongTab", "loadMore");
                if (search_content != null) {
                    search_content.setVisibility(View.GONE);
                }
                // A null entry is appended as the placeholder row at the end of the adapter list
                // and reported as inserted.
                sgAdapter.getSongs().add(null);
                sgAdapter.notifyItemInserted(sgAdapter.getSongs().size() - 1);

                // Using Handler
                if (mHandler == null) {
                    // Only one delayed load is posted at a time: while mHandler is set, further
                    // load-more calls only add placeholders, and the page is requested 2000 ms
                    // after the first.
                    mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("Remove Progress", "" + sgAdapter.getSongs().size());
                            // Only when that trailing null is still the last entry: the search
                            // box or a refresh may have rebuilt the list meanwhile.
                            if (sgAdapter.getSongs() != null && sgAdapter.getSongs().size() > 0 && !isSearching
                                    && sgAdapter.getSongs().get(sgAdapter.getSongs().size() - 1) == null) {
                                sgAdapter.getSongs().remove(sgAdapter.getSongs().size() - 1);
                                // Worked case: 30 songs plus the placeholder make 31 entries;
                                // index 30 is removed, the size becomes 30, and
                                // notifyItemRemoved(30) reports that same index.
                                sgAdapter.notifyItemRemoved(sgAdapter.getSongs().size());
                                // Asks for the next page at the current offSetParam; when that
                                // page arrives, setData clears mHandler again.
                                loadMore(offSetParam, limit, sTag);
                            }
                        }

                    }, 2000);
                }
            }
        });

    }

    public void loadMore(int offSetParam, int limit, String sTag) {

        // Example: offset 30 and limit 30 give "/apiv4/getTopClassic/30/30", stored in the shared
        // ApiRequests.endPoint field before getLatestSongs is called.
        ApiRequests.endPoint = classicSongsEndPoint
                + Integer.toString(offSetParam) + "/" + Integer.toString(limit);
        GsonGetRequest<ArrayList<DummySong>> gsonGetRequest = ApiRequests.getLatestSongs(
                new Response.Listener<ArrayList<DummySong>>() {
                    @Override
                    public void onResponse(ArrayList<DummySong> dummyObjectArrayList) {
                        Log.d("Tab2 download", "onResponse");
                        // On success the progress bar and the error view are hidden and the list
                        // is shown.
                        mProgressBar.setVisibility(View.GONE);
                        mContent.setVisibility(View.VISIBLE);
                        mErrorView.setVisibility(View.GONE);
                        // The field gathers every page since the tab loaded or was refreshed (a
                        // new list at offset 0), apart from the adapter's list. The search filter
                        // reads from this field.
                        if (offSetParam == 0) dummyObjectArraySong = new ArrayList<>();
                        dummyObjectArraySong.addAll(dummyObjectArrayList);
                        // setData receives only this page, so the adapter list and the playlist
                        // get just the new songs appended.
                        setData(dummyObjectArrayList);
                        // Pages from the server move the offset on; filtering does not.
                        ClassicSongTab.this.offSetParam += limit;
                        // Ends the refresh spinner whether this page came from a swipe or from
                        // load-more.
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (search_content != null) {
                            search_content.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Tab2 download", error.toString());
                        mProgressBar.setVisibility(View.GONE);
                        // The error view shows the retry texts set in onCreateView, while the rows
                        // already loaded stay as they were.
                        mErrorView.setVisibility(View.VISIBLE);
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A failed page lets load-more ask again, as a received page does.
                        mHandler = null;
                        sgAdapter.setLoaded();
                        if (search_content != null) {
                            search_content.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // Volley retry policy: 200000 ms initial timeout, one retry, backoff multiplier 1.0.
        gsonGetRequest.setRetryPolicy(new DefaultRetryPolicy(200000, 1, 1.0f));
        Log.d("Before TagOne", "LatestSong");
        if (gsonGetRequest != null && sTag != null && App.getInstance() != null) {
            Log.d("In TagOne", "LatestSong");
            // Queued under "tagThree", the same tag onStop cancels.
            App.addRequest(gsonGetRequest, "tagThree");
        }
    }

    private void setData(@NonNull final ArrayList<DummySong> songs) {
        Log.d("Tab2 download", songs.toString());
        // AudioItems gets only the songs passed in, which is either the new page or the filtered
        // list.
        AudioItems.setItems(songs);
        Log.e("Before setData=", "" + id);
        for (DummySong dummyObject : songs) {
            // Each MediaItem wraps one song and gets playlist id 1 and the next running id; after
            // a first page of 30 the ids are 0 to 29, and a second page continues at 30.
            MediaItem mediaItem = new MediaItem(dummyObject);
            mediaItem.setPlayListID(1);
            mediaItem.setId(id);
            dummyObjectArrayPlayList.add(mediaItem);// add datas on dummyObjectArrayPlayList arrayList
            Log.e("during setData=", "" + id);
            id++;
        }
        Log.e("After setData=", "" + id);
        if (sgAdapter == null) {
            Log.i("LatestSong", "sgAdapter == null");
            sgAdapter.setSongs(songs);
            grid.setAdapter(sgAdapter);
        } else {
            Log.i("LatestSong", "sgAdapter != null");
            //Add the Original Songs List
            for (DummySong dS :
                    songs) {
                // Songs are appended to the adapter's own list, so earlier pages stay in place.
                sgAdapter.getSongs().add(dS);
            }
            sgAdapter.notifyDataSetChanged();
            // Clearing mHandler here lets the next load-more post a new delayed request.
            mHandler = null;
        }

        // The click listener is set again on each call through ItemClickSupport.addTo(grid).
        ItemClickSupport.addTo(grid).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        Log.d("id music clicked", position + "");
                        List<DummySong> song = sgAdapter.getSongs();
                        // A position beyond the adapter list starts nothing; otherwise
                        // AudioPlayerActivity opens with that index and playlist id 3.
                        if (song != null && song.size() > 0 && song.size() > position) {
                            Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
                            intent.putExtra("EXTRA_INDEX", position);
                            intent.putExtra("EXTRA_PLAYLISTID", 3);
                            startActivity(intent);
                        }
                    }
                }
        );

        Log.d("offset=", "" + offSetParam);
        Log.d("limit=", "" + limit);
        // Inform RecyclerView that load songs has completed
        sgAdapter.setLoaded();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels queued page requests under "tagThree" when the fragment stops, so Volley does
        // not deliver their responses to the stopped view.
        if (App.getInstance() != null && sTag != null) {
            sTag = "tagThree";
            App.cancelAllRequests(sTag);
        }
        Log.d("classic", "OnStop");
    }

    /**
     * Hides the soft keyboard for the window holding v; v must not be null, since its window token
     * is read.
     */
    public void hideKeyBoard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs when a tab that is shown is being hidden, such as when paging to another tab: a
        // non-empty search text is emptied, which through the text watcher brings back the full
        // list and load-more, and the keyboard is hidden.
        if (isVisible() && !isVisibleToUser) {
            if (getView() != null) {
                Log.i("LatestSong", "visible");
                if (search != null) {
                    search.setText("");
                }
                hideKeyBoard(getView());
            }
            Log.d("MyFragment", "Not visible anymore.  Stopping audio.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            Log.i("LatestSong", "onResume");
            hideKeyBoard(getView());
        }
        if (App.getInstance() != null) {
            // Reports a screen view named by the top_classic string each time the tab resumes.
            App.getInstance().trackScreenView(getString(R.string.top_classic));
        }
        Log.d("classic", "onResume");
        Log.d("Playlist ID", "" + App.getPlaylistManager().getPlayListId());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideKeyBoard(getView());
    }

    public void addTextListener() {
        //listen the text change of filtering
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence query, int start, int before, int
                    count) {
                ArrayList<DummySong> filteredListdummyObjectArrayList = new ArrayList<>();
                // The query is lowercased here and each title before the contains check, so
                // matching ignores case: "LOVE" matches the title "My love song".
                query = query.toString().toLowerCase();
                filteredListdummyObjectArrayList.clear();
                if (!query.equals("")) {
                    isSearching = true;
                    mSwipeRefreshLayout.setEnabled(false);
                    // Removing the load-more listener stops paging while filtered rows are shown;
                    // the empty-query branch sets it again.
                    sgAdapter.setOnLoadMoreListener(null);
                    for (int i = 0; i < dummyObjectArraySong.size(); i++) {
                        // Null entries in the accumulated list are skipped.
                        if (dummyObjectArraySong.get(i) != null) {
                            final String text = dummyObjectArraySong.get(i)
                                    .getTitle();
                            if (text.toLowerCase().contains(query)) {
                                filteredListdummyObjectArrayList.add(dummyObjectArraySong.get(i));
                            }
                        }
                    }

                } else {
                    isSearching = false;
                    setOnLoadMoreRecyclerView();
                    // An empty box shows the whole accumulated list again, passed to setData as
                    // one batch.
                    filteredListdummyObjectArrayList = dummyObjectArraySong;

                }

                // Both branches reset the adapter list, the AudioItems list and the playlist, and
                // the ids to 0, before setData. This way the ids and the playlist follow the list
                // being shown.
                id = 0;
                if (isSearching) {
                    sgAdapter.getSongs().clear();
                    if (AudioItems.getItems() != null) {
                        AudioItems.getItems().clear();
                    }
                    dummyObjectArrayPlayList.clear();

                    setData(filteredListdummyObjectArrayList);
                } else if (!isSearching) {
                    sgAdapter.getSongs().clear();
                    if (AudioItems.getItems() != null) {
                        AudioItems.getItems().clear();
                    }
                    dummyObjectArrayPlayList.clear();

                    setData(filteredListdummyObjectArrayList);
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

}
