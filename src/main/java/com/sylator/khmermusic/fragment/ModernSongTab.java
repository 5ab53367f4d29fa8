/*
 * Shows a paged list of modern songs fetched with Volley, with pull-to-refresh, more pages loaded
 * while scrolling, and a title filter over the songs already loaded. onCreateView wires the list,
 * scroll, refresh and search listeners and asks for the first page. loadMore builds the
 * offset/limit address and passes each page to setData, which turns the songs into MediaItems for
 * the static playlist, appends them to the adapter and re-arms load-more. Refresh, paging and the
 * search watcher all share the static song and playlist lists, the running id and the offset, and
 * each resets or extends them. Tapping a row opens the audio player at that position.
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

public class ModernSongTab extends Fragment {

    /**
     * Base address that loadMore extends with offset and limit: offset 30 with limit 30 gives the
     * base followed by 30/30.
     */
    private String modernSongsEndPoint = AndroidConstants.modern;

    /**
     * Static, so every instance shares it; refresh and onStop set it back to tagTwo, and loadMore
     * only checks that it is non-null.
     */
    private static String sTag = "tagTwo";

    MainAdapter sgAdapter;

    private ProgressBar mProgressBar;

    private LinearLayout mContent,search_content;

    private LinearLayout mErrorView;

    private KHBattambangTextView txtErrorNoInternet, tryAgainNoInternet;

    private KHBattambangTextView mBody, mSecondTitle, mSecondBody;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private Handler mHandler;

    private boolean shouldSetDuration;

    /**
     * Static MediaItem list rebuilt by setData. It is cleared on view creation, on refresh and
     * before each search rebuild, so ids count up from 0 alongside the adapter rows.
     */
    public static ArrayList<MediaItem> dummyObjectArrayPlayList = new ArrayList<>();

    /**
     * Static, so a new instance of the tab clears it in onCreateView before the adapter is built
     * over it.
     */
    public static ArrayList<DummySong> dummyObjectArraySong = new ArrayList<>();

    /**
     * Offset of the next page to request; only a successful response moves it on, by limit.
     */
    private int offSetParam = 0;

    private int limit = 30;

    /**
     * Next MediaItem id that setData hands out.
     */
    private int id = 0;

    RecyclerView grid;

    public EditText search;

    WrapContentLinearLayoutManager llm2;

    /**
     * True while the search box holds text; it keeps pull-to-refresh off and stops the delayed
     * page load from running.
     */
    boolean isSearching = false;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.modern_song, container, false);

        this.mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        this.mContent = (LinearLayout) v.findViewById(R.id.contentClassicSong);

        this.mErrorView = (LinearLayout) v.findViewById(R.id.error_view);

        this.txtErrorNoInternet = (KHBattambangTextView) this.mErrorView.findViewById(R.id.listSongNoInternetError);

        this.tryAgainNoInternet = (KHBattambangTextView) this.mErrorView.findViewById(R.id.tryAgainNoInternet);


        this.txtErrorNoInternet.setText(getString(R.string.error_text));

        this.tryAgainNoInternet.setText(getString(R.string.error_text_retry));

        this.search_content = (LinearLayout) v.findViewById(R.id.search_content);

        this.search = (EditText) v.findViewById(R.id.search);

        this.grid = (RecyclerView) v.findViewById(R.id.recyclerview_classicsong);

        mSwipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipeRefreshLayoutModernSong);


        llm2 = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        this.grid.setLayoutManager(llm2);

        this.grid.setHasFixedSize(true);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);

        grid.addItemDecoration(itemDecoration);

        // Both lists are static, so entries left by an earlier instance of this tab are dropped
        // before the adapter is built.
        dummyObjectArrayPlayList.clear();

        dummyObjectArraySong.clear();

        sgAdapter = new MainAdapter(getActivity(), dummyObjectArraySong, grid);

        grid.setAdapter(sgAdapter);

        setOnLoadMoreRecyclerView();

        this.grid.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                Log.i("LatestSongTab",""+isSearching);
                try {

                    // findFirstCompletelyVisibleItemPosition gives -1 when no row is fully
                    // visible, so an empty list also counts as the top.
                    int firstPos = llm2.findFirstCompletelyVisibleItemPosition();

                    // pull-to-refresh is only allowed at the top of the list and while not searching
                    if(firstPos <= 0 && !isSearching){

                        if (firstPos == 0 || !isSearching){

                            mSwipeRefreshLayout.setEnabled(true);

                            // A drag that starts while a refresh is still running is stopped, so
                            // the list does not scroll under the refresh spinner.
                            if (grid.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING
                                    && mSwipeRefreshLayout.isRefreshing()) {

                                grid.stopScroll();
                            }

                            Log.i("LatestSongTab", isSearching + "2");

                        }

                    }else {

                        mSwipeRefreshLayout.setEnabled(false);

                        Log.i("LatestSongTab",isSearching+"1");
                    }

                }catch (Exception e){
                    Log.e("LatestSongTab","Scroll Error : " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A positive dy means the user is moving toward later rows. The keyboard is hidden
                // then, and with a query typed, refresh stays off.
                if (dy > 0){

                    hideKeyBoard(getView());

                    if (search != null && search.getText().length() > 0){

                        Log.i("LatestSong","onScrolled");

                        mSwipeRefreshLayout.setEnabled(false);
                    }
                } else {
                    Log.i("LatestSong","scroll down");
                }
            }
        });

        setOnSwipe();

        // First page: offset 0 and limit 30, under tagTwo.
        loadMore(offSetParam, limit, sTag);

        addTextListener();

        SpannableString search_hint = new SpannableString(getString(R.string.search_song));

        // The app font covers the whole hint, from index 0 to its length.
        search_hint.setSpan(App.getFont(), 0, search_hint.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        search.setHint(search_hint);

        // Setting the text runs the search watcher, whose empty-query branch restores the
        // load-more listener and rebuilds the rows from the song list.
        search.setText("");

        return v;
    }

    /**
     * Registers the refresh handler. It puts paging back at the start (id and offset 0, playlist
     * and adapter rows emptied) and requests page 0. Because the offset is 0, the response
     * replaces the gathered song list.
     */
    public void setOnSwipe(){
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        id = 0;

                        Log.e("mSwipeRefreshLayout=", "" + id);

                        offSetParam = 0;

                        sTag = "tagTwo";

                        dummyObjectArrayPlayList.clear();

                        if (sgAdapter != null) {

                            sgAdapter.getSongs().clear();
                        }

                        loadMore(offSetParam, limit, sTag);
                    }
                }
        );
    }

    public void setOnLoadMoreRecyclerView(){

        sgAdapter.setOnLoadMoreListener(new MainAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.i("LatestSongTab","loadMore");

                // The search box is hidden while a page loads; either response handler shows it
                // again.
                if (search_content != null){
                    search_content.setVisibility(View.GONE);
                }

                // A null entry is appended as the loading row. The title filter skips nulls, and
                // the delayed task removes the last entry only if it is still null.
                sgAdapter.getSongs().add(null);

                sgAdapter.notifyItemInserted(sgAdapter.getSongs().size() - 1);

                // mHandler doubles as a guard: while it is non-null only one delayed page load can
                // be pending, and setData sets it back to null once a page has been applied, as
                // does a failed page.
                if (mHandler == null) {

                    mHandler = new Handler();

                    // After 2000 ms the placeholder is removed and the next page is requested. If
                    // a search is active by then, or the search box or a refresh has rebuilt the
                    // list so that the placeholder is no longer the last entry, nothing happens.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Log.d("Remove Progress",""+sgAdapter.getSongs().size());

                            if (sgAdapter.getSongs() != null && sgAdapter.getSongs().size() > 0 && !isSearching
                                    && sgAdapter.getSongs().get(sgAdapter.getSongs().size() - 1) == null){
                                sgAdapter.getSongs().remove(sgAdapter.getSongs().size() - 1);

                                // The removed index equals the new size: with 31 entries, the null
                                // at 30 is removed, 30 entries remain and position 30 is notified.
                                sgAdapter.notifyItemRemoved(sgAdapter.getSongs().size());

                                loadMore(offSetParam, limit, sTag);
                            }
                        }
                    }, 2000L);
                }
            }
        });
    }

    /**
     * The parameters shadow the fields of the same name, and the handlers read the parameters.
     * Only the field offset moves: from 0, a success sets it to 30, so the next call asks for
     * 30/30 and then 60/30.
     */
    public void loadMore(int offSetParam , int limit, String sTag) {

        // The static ApiRequests.endPoint is assigned just before getLatestSongs is called.
        ApiRequests.endPoint = modernSongsEndPoint + Integer.toString(offSetParam) + "/" + Integer.toString(limit);

        GsonGetRequest<ArrayList<DummySong>> gsonGetRequest = ApiRequests.getLatestSongs(
                // success listener
                new Response.Listener<ArrayList<DummySong>>() {
                    @Override
                    public void onResponse(final ArrayList<DummySong> dummyObjectArrayList) {

                        Log.d("Tab2 download", "onResponse");

                        // Success hides the spinner and the error view and shows the list.
                        mProgressBar.setVisibility(View.GONE);

                        mContent.setVisibility(View.VISIBLE);

                        mErrorView.setVisibility(View.GONE);

                        // The field gathers every page since the tab loaded or was refreshed (a
                        // new list at offset 0). That is the list the title filter searches and
                        // restores when the query is emptied.
                        if (offSetParam == 0) dummyObjectArraySong = new ArrayList<>();
                        dummyObjectArraySong.addAll(dummyObjectArrayList);

                        setData(dummyObjectArrayList);
                        // Pages from the server move the offset on; filtering does not.
                        ModernSongTab.this.offSetParam += limit;

                        mSwipeRefreshLayout.setRefreshing(false);

                        if (search_content != null){
                            search_content.setVisibility(View.VISIBLE);
                        }

                    }
                },
                // error listener
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error view is shown, but the rows and the offset stay as they were,
                        // so the next load-more asks for the same page again.
                        Log.d("Tab2 download", error.toString());

                        mProgressBar.setVisibility(View.GONE);

                        mErrorView.setVisibility(View.VISIBLE);

                        mSwipeRefreshLayout.setRefreshing(false);

                        // A failed page lets load-more ask again, as a received page does.
                        mHandler = null;

                        // setLoaded is called here as at the end of setData, so both outcomes
                        // close a load the same way.
                        sgAdapter.setLoaded();

                        if (search_content != null){
                            search_content.setVisibility(View.VISIBLE);
                        }

                    }
                }
        );

        // set retry policy
        gsonGetRequest.setRetryPolicy(new DefaultRetryPolicy(200000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Log.d("Before TagOne", "LatestSong");

        // add request to queue
        if (gsonGetRequest != null && sTag != null && App.getInstance() != null) {

            Log.d("In TagOne", "LatestSong");

            // The request is queued under the literal tagTwo, the same tag onStop cancels,
            // whatever sTag was passed in.
            App.addRequest(gsonGetRequest, "tagTwo");
        }
    }

    /**
     * Appends a page to the playlist and the adapter, numbering items by the running id.
     */
    private void setData(@NonNull final ArrayList<DummySong> dummyObjectArrayList_param) {

        Log.d("Tab2 download", dummyObjectArrayList_param.toString());

        // AudioItems receives only the list passed in, either one page or a search result, not the
        // gathered song list.
        AudioItems.setItems(dummyObjectArrayList_param);

        Log.e("Before setData=", "" + id);

        for (DummySong item : dummyObjectArrayList_param) {

            MediaItem mediaItem = new MediaItem(item);

            // Every MediaItem gets playlist id 1, while the click handler passes playlist id 2 to
            // the player.
            mediaItem.setPlayListID(1L);

            // Ids continue across pages: with limit 30 the second page gets ids 30 to 59. They
            // restart at 0 on refresh and when the search box rebuilds the list.
            mediaItem.setId(id);

            dummyObjectArrayPlayList.add(mediaItem);

            Log.e("during setData=", "" + id);

            id++;

        }

        Log.e("Ater setData=", "" + id);

        if (sgAdapter == null){

            Log.i("LatestSong","sgAdapter == null");

            sgAdapter.setSongs(dummyObjectArrayList_param);

            grid.setAdapter(sgAdapter);

        }else{

            Log.i("LatestSong","sgAdapter != null");

            // Rows are appended to whatever the adapter already holds, which is why refresh and
            // the search watcher clear it before calling here.
            for (DummySong dS : dummyObjectArrayList_param){

                sgAdapter.getSongs().add(dS);
            }

            sgAdapter.notifyDataSetChanged();

            // Clearing mHandler lets the next onLoadMore schedule another delayed page.
            mHandler = null;
        }

        // The click listener is set on every call. The position is checked against the adapter's
        // row count, so a tap past the end opens nothing.
        ItemClickSupport.addTo(grid).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                        Log.d("id music clicked",""+position);

                        List<DummySong> song = sgAdapter.getSongs();

                        if (song != null && song.size() > 0 && song.size() > position){

                            Intent intent = new Intent(getActivity(),AudioPlayerActivity.class);

                            // The player receives the tapped adapter position and playlist id 2 as
                            // extras.
                            intent.putExtra("EXTRA_INDEX",position);

                            intent.putExtra("EXTRA_PLAYLISTID",2);

                            startActivity(intent);
                        }
                    }
                }
        );

        Log.d("offset=", "" + offSetParam);

        Log.d("limit=", "" + limit);

        sgAdapter.setLoaded();

    }

    @Override
    public void onStop() {
        super.onStop();

        // Requests queued under tagTwo are cancelled when the fragment stops, so responses
        // arriving after that are not delivered to this view.
        if (App.getInstance() != null && sTag != null){
            sTag = "tagTwo";
            App.cancelAllRequests(sTag);
        }

        Log.d("LastestSong","OnStop");
    }

    /**
     * Needs an attached activity and a non-null view, whose window token identifies the keyboard
     * to hide.
     */
    public void hideKeyBoard(View v) {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // Runs when the fragment is shown but is no longer the user's page. Clearing the query
        // makes the search watcher bring back the full list, and the keyboard is hidden.
        if (isVisible() && !isVisibleToUser) {

            if (getView() != null){

                Log.i("LatestSong","visible");

                if (search != null){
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

            Log.i("LatestSong","onResume");

            hideKeyBoard(getView());
        }

        if (App.getInstance() != null){
            // Each resume reports a screen view under the text of the top_modern string.
            App.getInstance().trackScreenView(getString(R.string.top_modern));
        }

        Log.d("modern","onResume");

        Log.d("Playlist ID",""+App.getPlaylistManager().getPlayListId());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        hideKeyBoard(getView());

    }

    /**
     * Filters on every text change rather than after it, so the full rebuild through setData runs
     * once per keystroke.
     */
    public void addTextListener(){
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence query, int start, int before, int count) {

                // filter your list from your input
                ArrayList<DummySong> filteredListdummyObjectArrayList = new ArrayList<>();

                // Matching ignores case: the query Love becomes love, which the title My LOVE song
                // also contains once lowered.
                String s = query.toString().toLowerCase();

                filteredListdummyObjectArrayList.clear();

                if (!s.equals("")){

                    isSearching = true;

                    mSwipeRefreshLayout.setEnabled(false);

                    // Dropping the load-more listener stops paging while a filtered list is shown,
                    // because a filter result is not a server page.
                    sgAdapter.setOnLoadMoreListener(null);

                    for (int i = 0; i < dummyObjectArraySong.size(); i++) {

                        // Null entries are skipped before their title is read.
                        if (null != dummyObjectArraySong.get(i)){

                            String text = dummyObjectArraySong.get(i).getTitle();

                            if (text.toLowerCase().contains(s)) {
                                filteredListdummyObjectArrayList.add(dummyObjectArraySong.get(i));
                            }
                        }
                    }
                }else {

                    isSearching = false;

                    setOnLoadMoreRecyclerView();

                    // An empty query reuses the gathered list itself. The rows are rebuilt from
                    // every page loaded so far, and paging resumes from the current offset, which
                    // filtering never changed.
                    filteredListdummyObjectArrayList = dummyObjectArraySong;

                }

                // Both paths clear the adapter rows, AudioItems and the playlist first, so setData
                // rebuilds them only from the chosen list, with ids from 0 again.
                id = 0;

                if (isSearching){

                    sgAdapter.getSongs().clear();

                    if (AudioItems.getItems() != null){
                        AudioItems.getItems().clear();
                    }

                    dummyObjectArrayPlayList.clear();

                    setData(filteredListdummyObjectArrayList);

                }else if (!isSearching){

                    sgAdapter.getSongs().clear();

                    if (AudioItems.getItems() != null){
                        AudioItems.getItems().clear();
                    }

                    dummyObjectArrayPlayList.clear();

                    setData(filteredListdummyObjectArrayList);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
