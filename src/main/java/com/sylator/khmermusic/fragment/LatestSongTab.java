/*
 * Fragment tab that fetches the latest songs from a server endpoint one page at a time, shows them
 * in a RecyclerView and lets the user filter them by title. onCreateView builds the views and
 * adapter and asks for the page at offset 0. Each response adds the page to the static accumulated
 * song list and passes it to setData, which appends playlist entries and adapter rows. The
 * adapter's load-more callback shows a placeholder row and fetches the next page two seconds
 * later. Typing in the search box disables refresh and load-more and rebuilds the rows, the
 * playlist and AudioItems from the accumulated list; clearing the box restores everything.
 */
package com.sylator.khmermusic.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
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

public class LatestSongTab extends Fragment {
    private LinearLayout mErrorView;
    public EditText search;
    private LinearLayout mContent;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout search_content;
    private KHBattambangTextView txtErrorNoInternet;
    private KHBattambangTextView tryAgainNoInternet;
    /**
     * Static tag that onRefresh and onStop set back to "tagOne". loadMore only checks it for null
     * and always queues under the literal "tagOne", which is the tag onStop cancels.
     */
    private static String sTag = "tagOne";
    private KHBattambangTextView mBody;
    private KHBattambangTextView mSecondBody;
    private KHBattambangTextView mSecondTitle;
    WrapContentLinearLayoutManager llm2;
    RecyclerView grid;
    /**
     * Base path of the page request. loadMore appends the offset, a slash and the limit, so offset
     * 30 with limit 30 gives base + "30/30".
     */
    private String latestSongsEndPoint = AndroidConstants.lastest;
    /**
     * Offset of the next page to request; it grows by limit after each page from the server.
     */
    private int offSetParam = 0;
    /**
     * Page size, sent to the server and added to offSetParam after each page arrives.
     */
    private int limit = 30;
    /**
     * Next id to give a MediaItem; reset to 0 on swipe-to-refresh and when the search box rebuilds
     * the playlist, so that ids match playlist positions.
     */
    private int id = 0;
    /**
     * Null when no delayed page fetch is pending; see onLoadMore.
     */
    private Handler mHandler;

    /**
     * Static, so its contents outlive this fragment instance; each entry gets playlist id 1 and an
     * id equal to its row position, which the click handler relies on.
     */
    public static ArrayList<MediaItem> dummyObjectArrayPlayList = new ArrayList<>();
    /**
     * Every song fetched since the last load at offset 0, also static; the search filter reads it
     * and restores it.
     */
    public static ArrayList<DummySong> dummyObjectArraySong = new ArrayList<>();
    /**
     * True while the search box holds text. The scroll listener and the delayed load-more runnable
     * read it to stay out of the way of a filtered list.
     */
    boolean isSearching = false;

    MainAdapter sgAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.latest_song, container, false);

        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        mContent = (LinearLayout) v.findViewById(R.id.contentClassicSong);
        mErrorView = (LinearLayout) v.findViewById(R.id.error_view);

        txtErrorNoInternet = (KHBattambangTextView) mErrorView
                .findViewById(R.id.listSongNoInternetError);
        tryAgainNoInternet = (KHBattambangTextView) mErrorView.findViewById(R.id.tryAgainNoInternet);

        txtErrorNoInternet.setText(getString(R.string.error_text));
        tryAgainNoInternet.setText(getString(R.string.error_text_retry));
        search_content = (LinearLayout) v.findViewById(R.id.search_content);
        search = (EditText) v.findViewById(R.id.search);

        grid = (RecyclerView) v.findViewById(R.id.recyclerview_classicsong);

        llm2 = new WrapContentLinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayoutLatestSong);
        grid.setLayoutManager(llm2);
        grid.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        grid.addItemDecoration(itemDecoration);

        // Both static lists may still hold rows from an earlier instance, so they are emptied
        // before the adapter and the first load use them.
        LatestSongTab.dummyObjectArrayPlayList.clear();
        LatestSongTab.dummyObjectArraySong.clear();
        sgAdapter = new MainAdapter(getActivity(), dummyObjectArraySong, grid);
        grid.setAdapter(sgAdapter);

        // The load-more listener is registered before the first page is requested.
        setOnLoadMoreRecyclerView();

        grid.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView grid, int dx, int dy) {
                super.onScrolled(grid, dx, dy);

                // A positive dy means the list is scrolling toward later rows. That hides the
                // keyboard, and while the search box has text it also disables swipe-to-refresh.
                if (dy > 0) {
                    hideKeyBoard(getView());
                    if(search != null && search.getText().length() > 0) {
                        Log.i("LatestSong", "onScrolled");
                        mSwipeRefreshLayout.setEnabled(false);
                    }
                } else {
                    Log.i("LatestSong", "scroll down");
                }

            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Log.i("LatestSongTab", "" + isSearching);
                try{
                    // This is -1 when no row is fully visible, which is not above 0. When not
                    // searching, the else branch still runs and enables refresh.
                    int topRowVerticalPosition = llm2.findFirstCompletelyVisibleItemPosition();
                    // For example, a top row at position 5 or an active search disables refresh.
                    // Top row 0 with an empty search box enables it.
                    if (topRowVerticalPosition > 0 || isSearching) {
                        mSwipeRefreshLayout.setEnabled(false); // Disable swipe to refresh
                        Log.i("LatestSongTab", isSearching + "1");
                    } else if (topRowVerticalPosition == 0 || !isSearching) {
                        mSwipeRefreshLayout.setEnabled(true);
                        // A drag while a refresh is running is stopped, so the list does not move
                        // under the spinner.
                        if (grid.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING && mSwipeRefreshLayout.isRefreshing()) {
                            grid.stopScroll();
                        }
                        Log.i("LatestSongTab", isSearching + "2");
                    }
                }catch (Exception ex){
                    Log.e("LatestSongTab", "Scroll Error : " + ex.getLocalizedMessage());
                }

            }

        });

        setOnSwipe();

        // First page: offset 0, 30 songs, tag "tagOne".
        loadMore(offSetParam, limit, sTag);
        addTextListener();
        SpannableString search_hint = new SpannableString(getString(R.string.search_song));
        // The app font span covers the whole hint, from index 0 to its length.
        search_hint.setSpan(App.getFont(), 0, search_hint.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        search.setHint(search_hint);
        // The watcher is already attached, so this runs onTextChanged with an empty query and
        // takes its non-search branch.
        search.setText("");

        return v;
    }

    public void setOnSwipe(){
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Resetting id and offset makes the refetched page start again at playlist
                        // id 0 and server offset 0. The response at offset 0 then replaces the
                        // accumulated song list.
                        id = 0;
                        Log.e("mSwipeRefreshLayout=", id + "");
                        offSetParam = 0;
                        sTag = "tagOne";

                        LatestSongTab.dummyObjectArrayPlayList.clear();
                        if(sgAdapter != null)
                            sgAdapter.getSongs().clear();
                        loadMore(offSetParam, limit, sTag);
                    }
                });
    }

    public void setOnLoadMoreRecyclerView(){

        // Registered at creation and again whenever the search box is emptied. The search branch
        // sets the listener to null.
        sgAdapter.setOnLoadMoreListener(new MainAdapter.OnLoadMoreListener() {


            @Override
            public void onLoadMore() {
                Log.i("LatestSongTab", "loadMore");
                if(search_content != null)
                    search_content.setVisibility(View.GONE);
                //add null , so the adapter will check view_type and show progress bar at bottom
                sgAdapter.getSongs().add(null);
                // The placeholder is the last row, at index size - 1.
                sgAdapter.notifyItemInserted(sgAdapter.getSongs().size() - 1);

                // mHandler works as a busy flag: while a page is pending, further onLoadMore calls
                // add a placeholder but schedule no second fetch. setData clears it once a page
                // has been appended, and a failed page clears it too.
                if (mHandler == null) {
                    // new Handler() binds to the looper of the calling thread. Its delayed
                    // runnable waits 2000 ms before fetching.
                    mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("Remove Progress", sgAdapter.getSongs().size() + "");
                            // Removes the progress item, unless the search box or a refresh has
                            // rebuilt the list meanwhile and it is no longer the last entry.
                            if (sgAdapter.getSongs() != null && sgAdapter.getSongs().size() > 0 && !isSearching
                                    && sgAdapter.getSongs().get(sgAdapter.getSongs().size() - 1) == null) {
                                // Example: 31 rows with the placeholder at index 30. After removal
                                // the size is 30, so notifyItemRemoved(30) names the old
                                // placeholder index, and the next page is then requested at the
                                // current offset.
                                sgAdapter.getSongs().remove(sgAdapter.getSongs().size() - 1);
                                sgAdapter.notifyItemRemoved(sgAdapter.getSongs().size());
                                loadMore(offSetParam, limit, sTag);
                            }

                        }
                    }, 2000);
                }
            }

        });
    }

    /**
     * The parameters shadow the fields of the same name. The response adds the limit parameter to
     * the field offSetParam, not to this copy.
     */
    public void loadMore(final int offSetParam, final int limit, final String sTag){
        // ApiRequests.endPoint is assigned before getLatestSongs is called, so the request is
        // built with this page's path. For example, offset 60 and limit 30 give base + "60/30".
        ApiRequests.endPoint = latestSongsEndPoint + Integer.toString(offSetParam)
                + "/" + Integer.toString(limit);

        final GsonGetRequest<ArrayList<DummySong>> gsonGetRequest
                = ApiRequests.getLatestSongs(new Response.Listener<ArrayList<DummySong>>() {
            @Override
            public void onResponse(ArrayList<DummySong> dummyObjectArrayList) {
                Log.d("Tab2 download", "onResponse");
                mProgressBar.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.GONE);
                // Every page since the tab loaded or was refreshed (a new list at offset 0), kept
                // apart from the adapter's rows; search filters and restores this list.
                if (offSetParam == 0) LatestSongTab.dummyObjectArraySong = new ArrayList<>();
                LatestSongTab.dummyObjectArraySong.addAll(dummyObjectArrayList);
                setData(dummyObjectArrayList);
                // Pages from the server move the offset on; filtering does not.
                LatestSongTab.this.offSetParam += limit;
                mSwipeRefreshLayout.setRefreshing(false);
                if(search_content != null)
                    search_content.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Tab2 download", error.toString());
                mProgressBar.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
                // A failed page lets load-more ask again, as a received page does in setData.
                mHandler = null;
                sgAdapter.setLoaded();
                if(search_content != null)
                    search_content.setVisibility(View.VISIBLE);
            }
        });


    // Timeout of 200000 ms, with Volley's default retry count and backoff multiplier.
    gsonGetRequest.setRetryPolicy(new DefaultRetryPolicy(200000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Log.d("Before TagOne", "LatestSong");
        if (gsonGetRequest != null && sTag != null && App.getInstance() != null) {
            Log.d("In TagOne", "LatestSong");
            App.addRequest(gsonGetRequest, "tagOne");
        }
    }

    /**
     * Builds one MediaItem per song, with ids counting up from the field id. For example, with id
     * at 30, a 30-song page gets ids 30 to 59 and leaves id at 60. It then appends the songs to
     * the adapter rows, clears the load-more busy flag, sets the click listener and marks the
     * adapter loaded.
     */
    private void setData(@NonNull ArrayList<DummySong> songs) {
        Log.d("Tab2 download", songs.toString());
        AudioItems.setItems(songs);
        Log.e("Before setData=", id + "");
        for(DummySong item : songs){
            MediaItem mediaItem = new MediaItem(item);
            mediaItem.setPlayListID(1L);
            mediaItem.setId(id);
            LatestSongTab.dummyObjectArrayPlayList.add(mediaItem);
            Log.e("during setData=", id + "");
            id += 1;
        }
        Log.e("After setData=", id + "");

        if(sgAdapter == null){
            Log.i("LatestSong", "sgAdapter == null");
            sgAdapter.setSongs(songs);
            grid.setAdapter(sgAdapter);
        }else{
            Log.i("LatestSong", "sgAdapter != null");
            for(DummySong dS : songs)
                sgAdapter.getSongs().add(dS);
            sgAdapter.notifyDataSetChanged();
            mHandler = null;
        }

        // A click passes the row position as EXTRA_INDEX and playlist id 1. These match the ids
        // and the playlist id set above, as long as the playlist and the rows were rebuilt
        // together.
        ItemClickSupport.addTo(grid).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        List<DummySong> song = sgAdapter.getSongs();
                        // Ignores a click whose position is not within the current rows.
                        if (song != null && song.size() > 0 && song.size() > position) {
                            Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
                            intent.putExtra("EXTRA_INDEX", position);
                            intent.putExtra("EXTRA_PLAYLISTID", 1);
                            startActivity(intent);
                        }
                    }
                }
        );

        Log.d("offset=",offSetParam+"");
        Log.d("limit=",limit+"");
        // Called after every batch, as in the error path of loadMore.
        sgAdapter.setLoaded();
    }

    @Override
    public void onStop(){
        super.onStop();
        if (App.getInstance()!= null && sTag != null) {
            sTag = "tagOne";
            App.cancelAllRequests(sTag);
        }

        Log.d("LastestSong", "OnStop");
    }

    /**
     * Needs an attached activity and a non-null view, because the window token is read from the
     * view.
     */
    public void hideKeyBoard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only when the tab is visible and is being hidden. Emptying the search box fires the
        // watcher, which restores the full list before the keyboard is hidden.
        if (isVisible() && !isVisibleToUser) {
            if(getView() != null) {
                Log.i("close", "visible");
                Log.i("LatestSongTab", "setUserVisibleHint");
                if(search != null) search.setText("");
                hideKeyBoard(getView());
            }
            Log.d("MyFragment", "Not visible anymore.  Stopping audio.");
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(getView() != null) {
            Log.i("LatestSong", "onResume getView not null");
            hideKeyBoard(getView());
        }
        // Reports a screen view under the last_song string whenever the tab resumes.
        if(App.getInstance() != null)
            App.getInstance().trackScreenView(getString(R.string.last_song));

        Log.d("LastestSong", "onResume");

    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        Log.i("close", "onActivityCreated");
        // Hides the keyboard once the view exists and the activity is created.
        hideKeyBoard(getView());
    }

    public void addTextListener() {

        // Only onTextChanged does work; it runs on each edit with the whole current text as query.
        search.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence query, int start,
                                      int before, int count) {
                ArrayList<DummySong> filteredListdummyObjectArrayList = new ArrayList<>();
                // Lower-casing both the query and the titles makes the match case-insensitive. For
                // example, query "lo" matches the title "Love Song" but not "Rain".
                query = query.toString().toLowerCase();
                filteredListdummyObjectArrayList.clear();
                if (!query.equals("")) {
                    isSearching = true;
                    mSwipeRefreshLayout.setEnabled(false);
                    // Load-more is switched off while filtering, so no server pages are appended
                    // to the filtered rows.
                    sgAdapter.setOnLoadMoreListener(null);
                    // Null entries are skipped, and the offset is not changed by filtering.
                    for (int i = 0; i < dummyObjectArraySong.size(); i++) {
                        if(dummyObjectArraySong.get(i) != null) {
                            final String text = dummyObjectArraySong.get(i).getTitle();
                            // the query is lower-cased, so compare against the lower-cased title
                            if (text.toLowerCase().contains(query)) {
                                filteredListdummyObjectArrayList.add(dummyObjectArraySong.get(i));
                            }
                        }
                    }

                } else {
                    isSearching = false;
                    // Re-registers the load-more listener that the search branch removed.
                    setOnLoadMoreRecyclerView();
                    // An empty query shows the whole accumulated list again.
                    filteredListdummyObjectArrayList = dummyObjectArraySong;
                }


                // Both branches clear the adapter rows, AudioItems and the playlist before setData
                // refills them, so none of them keeps stale rows; ids start again at 0.
                id = 0;
                if (isSearching == true) {
                    sgAdapter.getSongs().clear();
                    if(AudioItems.getItems() !=null)
                        AudioItems.getItems().clear();
                    LatestSongTab.dummyObjectArrayPlayList.clear();
                    setData(filteredListdummyObjectArrayList);
                } else if (!isSearching) {
                    sgAdapter.getSongs().clear();
                    if(AudioItems.getItems() !=null)
                        AudioItems.getItems().clear();
                    LatestSongTab.dummyObjectArrayPlayList.clear();
                    setData(filteredListdummyObjectArrayList);
                }
            }
        });
    }
}
