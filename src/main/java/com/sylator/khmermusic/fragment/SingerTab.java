/*
 * Downloads the singer list over Volley, shows it in a RecyclerView with pull-to-refresh, filters
 * it as the user types, and opens SubListActivity for a tapped singer. onCreateView wires the
 * views, binds the adapter to the static list, registers the scroll, swipe and text listeners, and
 * starts the first loadMore. A successful response replaces the static list and goes through
 * setData, which appends rows to the adapter and re-registers the click handler. The text watcher
 * filters that static list and feeds the result back through setData, and onStop cancels pending
 * requests queued under "tagSinger".
 */
package com.sylator.khmermusic.fragment;

import android.app.Activity;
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
import com.sylator.khmermusic.activities.SubListActivity;
import com.sylator.khmermusic.adatpers.SingerAdapter;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.constant.AndroidConstants;
import com.sylator.khmermusic.modals.SingerModal;
import com.sylator.khmermusic.network.ApiRequests;
import com.sylator.khmermusic.network.GsonGetRequest;
import com.sylator.khmermusic.utils.AudioItems;
import com.sylator.khmermusic.utils.DividerItemDecoration;
import com.sylator.khmermusic.utils.ItemClickSupport;
import com.sylator.khmermusic.utils.KHBattambangTextView;
import com.sylator.khmermusic.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SingerTab extends Fragment {
    /**
     * Static, so it outlives any single fragment instance; it holds the latest full download and
     * is the source that the search filter scans.
     */
    public static ArrayList<SingerModal> dummyObjectArraySong = new ArrayList<>();
    private static String sTag = "tagSinger";
    RecyclerView grid;
    WrapContentLinearLayoutManager llm2;
    private KHBattambangTextView mBody;
    private KHBattambangTextView mSecondBody;
    private KHBattambangTextView mSecondTitle;
    private ProgressBar mProgressBar;
    private LinearLayout mContent;
    private LinearLayout mErrorView;
    private LinearLayout search_content;
    private Handler mHandler;
    private KHBattambangTextView txtErrorNoInternet;
    private KHBattambangTextView tryAgainNoInternet;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String singerEndPoint = AndroidConstants.singer;
    public EditText search;
    SingerAdapter sgAdapter;
    /**
     * Set by the text watcher; the scroll listener reads it to keep pull-to-refresh disabled while
     * a filter is active.
     */
    boolean isSearching = false;
    private int id = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.singer, container, false);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        mContent = (LinearLayout) v.findViewById(R.id.contentClassicSong);
        mErrorView = (LinearLayout) v.findViewById(R.id.error_view);
        txtErrorNoInternet = (KHBattambangTextView) mErrorView.findViewById(R.id.listSongNoInternetError);
        tryAgainNoInternet = (KHBattambangTextView) mErrorView.findViewById(R.id.tryAgainNoInternet);
        txtErrorNoInternet.setText(getString(R.string.error_text));
        tryAgainNoInternet.setText(getString(R.string.error_text_retry));
        search = (EditText) v.findViewById(R.id.search);
        grid = (RecyclerView) v.findViewById(R.id.recyclerview_classicsong);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayoutModernSong);
        llm2 = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        grid.setLayoutManager(llm2);
        grid.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        grid.addItemDecoration(itemDecoration);
        // Cleared because the static list may still hold rows from an earlier instance, which
        // would otherwise appear before the new download arrives.
        dummyObjectArraySong.clear();
        sgAdapter = new SingerAdapter(getActivity(), dummyObjectArraySong, grid);
        grid.setAdapter(sgAdapter);
        grid.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    // Pull-to-refresh is only allowed at the top of the list and while not searching
                    int firstPos = llm2.findFirstCompletelyVisibleItemPosition();
                    // If any item above the first fully visible one is scrolled off, or a search
                    // is active, refresh is switched off.
                    if (firstPos > 0 || isSearching == true) {
                        mSwipeRefreshLayout.setEnabled(false);
                        Log.i("LatestSongTab", isSearching + "1");
                    } else if (firstPos == 0 || isSearching == false) {
                        mSwipeRefreshLayout.setEnabled(true);
                        // Stopping a drag while a refresh is running keeps the list from moving
                        // under the refresh indicator.
                        if (grid.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                            if (mSwipeRefreshLayout.isRefreshing()) {
                                grid.stopScroll();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("LatestSongTab", "Scroll Error : " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A positive dy means the list moved toward later items; the keyboard is hidden
                // then, and refresh stays off while the search box has text.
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
        // The swipe listener is registered before the first load so that a pull during the initial
        // request also triggers a reload.
        setOnSwipe();
        loadMore(sTag);
        //EditText
        SpannableString search_hint = new SpannableString(getString(R.string.search_singer));
        // The font span covers the whole hint, index 0 to its length, so the hint renders in the
        // app font rather than the default one.
        search_hint.setSpan(App.getFont(), 0, search_hint.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        search.setHint(search_hint);
        // The text is cleared before addTextListener runs, so this reset does not fire the filter
        // during creation.
        search.setText("");
        //For Search
        addTextListener();
        return v;
    }

    public void setOnSwipe() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets id and the static tag to their starting values before the reload.
                id = 0;
                Log.e("mSwipeRefreshLayout=", "" + id);
                sTag = "tagSinger";
                // The adapter rows are cleared first because setData appends, so reloading without
                // this would show every singer twice.
                if (sgAdapter != null) {
                    sgAdapter.getSongs().clear();
                }
                loadMore(sTag);
            }
        });
    }

    /**
     * The sTag parameter is only checked for null; the request is always queued under the fixed
     * tag "tagSinger", which onStop cancels.
     */
    public void loadMore(String sTag) {
        // The static endpoint is set before getSinger builds the request, so the singer URL is the
        // one used.
        ApiRequests.endPoint = singerEndPoint;
        GsonGetRequest<ArrayList<SingerModal>> gsonGetRequest = ApiRequests.getSinger(new Response.Listener<ArrayList<SingerModal>>() {
            @Override
            public void onResponse(ArrayList<SingerModal> dummyObjectArrayList) {
                Log.d("Tab2 download", "onResponse");
                mProgressBar.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.GONE);
                // The static list now holds this response, so later searches scan the newest data.
                dummyObjectArraySong = dummyObjectArrayList;
                setData(dummyObjectArrayList);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Tab2 download", error.toString());
                mProgressBar.setVisibility(View.GONE);
                // Only the progress bar and error view change here; the content layout keeps
                // whatever visibility it had before.
                mErrorView.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        // The timeout is 200000 ms, with Volley's default retry count and backoff multiplier.
        gsonGetRequest.setRetryPolicy(new DefaultRetryPolicy(
                200000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Log.d("Before TagOne", "LatestSong");
        if (gsonGetRequest != null && sTag != null && App.getInstance() != null) {
            Log.d("In TagOne", "LatestSong");
            App.addRequest(gsonGetRequest, "tagSinger");
        }

    }

    /**
     * Rows are appended to the adapter's current list, so callers clear it first when they want a
     * replacement rather than an extension.
     */
    private void setData(@NonNull final ArrayList<SingerModal> dummyObjectArrayList) {
        Log.d("Tab2 download", dummyObjectArrayList.toString());
        if (sgAdapter == null) {
            sgAdapter.setSongs(dummyObjectArrayList);
            grid.setAdapter(sgAdapter);
        } else {
            for (SingerModal dS : dummyObjectArrayList) {
                sgAdapter.getSongs().add(dS);
            }
            sgAdapter.notifyDataSetChanged();
            mHandler = null;
        }
        // The click handler captures the list passed to this call, so after filtering a position
        // refers to the filtered list: with three matches, tapping position 2 opens the third
        // match's id.
        ItemClickSupport.addTo(grid).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                Log.d("id music clicked", "" + position);
                List<SingerModal> song = sgAdapter.getSongs();
                // A position is used only if it is within both the adapter's list and the captured
                // list, so a click arriving after the data has shrunk does nothing.
                if (song != null && song.size() > 0) {
                    if (song.size() > position) {
                        if (position < dummyObjectArrayList.size()) {
                            Intent intent = new Intent(getActivity(), SubListActivity.class);
                            Log.d("ListStandardActivity", dummyObjectArrayList.get(position).getId());
                            intent.putExtra("EXTRA_INDEX", dummyObjectArrayList.get(position).getId());
                            intent.putExtra("EXTRA_TITLE", getString(R.string.title_album_song_signer));
                            intent.putExtra("EXTRA_FROM", "SingerTab");
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    public void hideKeyBoard(View v) {
        // This needs an attached activity and a view that has a window token; the flag 0 hides the
        // keyboard with no extra conditions.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This runs only when a fragment that is currently shown is being hidden, for example when
        // a pager moves to another tab.
        if (isVisible() && !isVisibleToUser) {
            if (getView() != null) {
                Log.i("LatestSong", "visible");
                if (search != null) {
                    // Clearing the box fires the text watcher with an empty query, which restores
                    // the full list before the user returns.
                    search.setText("");
                }
                hideKeyBoard(getView());
            }
            Log.d("MyFragment", "Not visible anymore.  Stopping audio.");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending singer requests are cancelled so that no response touches this fragment's views
        // after it stops.
        if (App.getInstance() != null && sTag != null) {
            sTag = "tagSinger";
            App.cancelAllRequests(sTag);
        }
        Log.d("modern", "OnStop");

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            Log.i("LatestSong", "onResume");
            hideKeyBoard(getView());
        }
        if (App.getInstance() != null) {
            // Records a screen view under the production string each time the fragment resumes.
            App.getInstance().trackScreenView(getString(R.string.production));
        }
        Log.d("modern", "onResume");
        Log.d("Playlist ID", "" + App.getPlaylistManager().getPlayListId());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view already exists here because onCreateView has returned it, so its window token
        // can be used to hide the keyboard.
        hideKeyBoard(getView());
    }

    public void addTextListener() {

        // Filters the singer list by Khmer title as the user types
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is case-insensitive on the Khmer title: for the query "So", both the
                // query and the title "Sokha" are lowercased, and "sokha" contains "so", so that
                // singer is kept.
                ArrayList<SingerModal> filteredListdummyObjectArrayList = new ArrayList<SingerModal>();
                CharSequence query = s.toString().toLowerCase();

                Log.i("SingerTab", query.toString());
                filteredListdummyObjectArrayList.clear();
                if (!query.equals("")) {
                    Log.i("product", "not null");
                    isSearching = true;
                    mSwipeRefreshLayout.setEnabled(false);
                    for (int i = 0; i < dummyObjectArraySong.size(); i++) {
                        // Null entries in the downloaded list are skipped rather than matched.
                        if (!(dummyObjectArraySong.get(i) == null)) {
                            String text = dummyObjectArraySong.get(i).getTitle_kh();
                            Log.i("SingerTab", text);
                            if (text.toLowerCase().contains(query.toString())) {
                                filteredListdummyObjectArrayList.add(dummyObjectArraySong.get(i));
                            }
                        }

                    }
                } else {
                    Log.i("product", "null");
                    isSearching = false;
                    // An empty query uses the whole static list, so deleting the last character
                    // shows every singer again.
                    filteredListdummyObjectArrayList = dummyObjectArraySong;
                }
                // Both branches clear the adapter rows and the shared AudioItems list before
                // setData appends the chosen list, so the rows shown always match the current
                // query.
                if (isSearching) {
                    sgAdapter.getSongs().clear();
                    if (AudioItems.getItems() != null) {
                        AudioItems.getItems().clear();
                    }
                    setData(filteredListdummyObjectArrayList);
                } else if (isSearching == false) {
                    sgAdapter.getSongs().clear();
                    if (AudioItems.getItems() != null) {
                        AudioItems.getItems().clear();
                    }
                    setData(filteredListdummyObjectArrayList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }

}
