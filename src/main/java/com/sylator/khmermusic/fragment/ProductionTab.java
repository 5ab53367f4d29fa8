/*
 * Shows a list of productions fetched from the server in a RecyclerView, with pull-to-refresh and
 * a live text search. onCreateView wires the views, empties the shared static list, binds it to a
 * ProductionAdapter and calls loadMore. The Volley callback in loadMore stores the response in
 * that static list and appends it to the adapter through setData. The search watcher filters the
 * static list by Khmer title and rebuilds the adapter contents through setData, while isSearching
 * and the search text decide whether the scroll listener lets pull-to-refresh run. A refresh
 * empties the adapter and calls loadMore again, and onStop cancels queued requests under the tag
 * that loadMore uses.
 */
package com.sylator.khmermusic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.sylator.khmermusic.activities.ListStandardActivity;
import com.sylator.khmermusic.adatpers.ProductionAdapter;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.constant.AndroidConstants;
import com.sylator.khmermusic.modals.ProductionModal;
import com.sylator.khmermusic.network.ApiRequests;
import com.sylator.khmermusic.network.GsonGetRequest;
import com.sylator.khmermusic.utils.AudioItems;
import com.sylator.khmermusic.utils.DividerItemDecoration;
import com.sylator.khmermusic.utils.ItemClickSupport;
import com.sylator.khmermusic.utils.KHBattambangTextView;
import com.sylator.khmermusic.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ProductionTab extends Fragment {
    /**
     * Static, so it outlives any one fragment instance. It is emptied in onCreateView before being
     * handed to the adapter, replaced by each server response, and read as the source for every
     * search pass.
     */
    public static ArrayList<ProductionModal> dummyObjectArraySong = new ArrayList<>();
    private LinearLayout mErrorView;
    RecyclerView grid;
    private ProgressBar mProgressBar;
    private LinearLayout mContent;
    private String productionEndPoint = AndroidConstants.production;
    private KHBattambangTextView txtErrorNoInternet;
    private KHBattambangTextView tryAgainNoInternet;
    public EditText search;
    /**
     * True while the search box holds text. The text watcher sets it, and the scroll listener
     * reads it to keep pull-to-refresh off during a search.
     */
    boolean isSearching = false;
    private KHBattambangTextView mBody;
    private KHBattambangTextView mSecondBody;
    private KHBattambangTextView mSecondTitle;

    private Handler mHandler;
    WrapContentLinearLayoutManager llm2;
    private LinearLayout search_content;
    ProductionAdapter sgAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Static tag string. onRefresh and onStop reset it to tagProduction, the same literal that
     * loadMore queues requests under.
     */
    private static String sTag = "tagProduction";
    private int id = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.production, container, false);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        mContent = (LinearLayout) v.findViewById(R.id.contentClassicSong);
        mErrorView = (LinearLayout) v.findViewById(R.id.error_view);
        txtErrorNoInternet = (KHBattambangTextView) mErrorView.findViewById(R.id.listSongNoInternetError);
        tryAgainNoInternet = (KHBattambangTextView) mErrorView.findViewById(R.id.tryAgainNoInternet);
        txtErrorNoInternet.setText(getString(R.string.error_text));
        tryAgainNoInternet.setText(getString(R.string.error_text_retry));

        search = (EditText) v.findViewById(R.id.search);

        grid = (RecyclerView) v.findViewById(R.id.recyclerview_classicsong);

        mSwipeRefreshLayout = (SwipeRefreshLayout) v
                .findViewById(R.id.swipeRefreshLayoutModernSong);

        llm2 = new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        grid.setLayoutManager(llm2);
        grid.setHasFixedSize(true);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL);
        grid.addItemDecoration(itemDecoration);

        // Emptying the shared list first means a recreated view starts with an empty adapter until
        // the response from loadMore arrives, rather than showing a previous instance's items.
        dummyObjectArraySong.clear();
        sgAdapter = new ProductionAdapter(getActivity(), dummyObjectArraySong, grid);
        grid.setAdapter(sgAdapter);

        grid.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    int firstPos = llm2
                            .findFirstCompletelyVisibleItemPosition();
                    // Pull-to-refresh is only allowed when the first item is fully visible and no
                    // search is active. For example, a firstPos of 3, or any position while
                    // searching, turns it off.
                    if (firstPos > 0 || isSearching) {
                        mSwipeRefreshLayout.setEnabled(false);
                        Log.i("LatestSongTab", isSearching + "1");

                    } else if (firstPos == 0 && isSearching) {

                    } else {
                        mSwipeRefreshLayout.setEnabled(true);
                        // If the user starts dragging while a refresh is already running, the
                        // scroll is stopped so the list does not move under the refresh spinner.
                        if (grid.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING
                                && mSwipeRefreshLayout.isRefreshing()) {
                            grid.stopScroll();
                        }
                    }
                } catch (Exception e) {
                    Log.e("LatestSongTab", "Scroll Error : " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the list moved toward later items. The keyboard is hidden
                // then, and while the search box holds text, refresh is also kept off.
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


        loadMore(sTag);

        SpannableString search_hint = new SpannableString(getString(R.string.search_production));
        search_hint.setSpan(App.getFont(), 0, search_hint.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        search.setHint(search_hint);
        // The text is set before the watcher is added below, so this empty value does not trigger
        // a filter pass.
        search.setText("");

        addTextListener();


        return v;
    }


    /**
     * Registers the refresh handler. It resets id and the tag, empties the adapter's list so the
     * response is not appended to old rows, and fetches again; onResponse later stops the spinner.
     */
    public void setOnSwipe() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                id = 0;
                Log.e("mSwipeRefreshLayout=", "" + id);
                sTag = "tagProduction";

                if (sgAdapter != null) {
                    sgAdapter.getSongs().clear();
                }

                loadMore(sTag);
            }
        });
    }


    /**
     * Builds a Volley GET for the production endpoint and queues it. The sTag parameter only gates
     * whether the request is queued, because the request is always added under the literal
     * tagProduction, which is also what onStop cancels.
     */
    public void loadMore(String sTag) {
        // Sets the shared static endpoint on ApiRequests before the request is built.
        ApiRequests.endPoint = productionEndPoint;

        GsonGetRequest<ArrayList<ProductionModal>> gsonGetRequest = ApiRequests.getProduction(new Response.Listener<ArrayList<ProductionModal>>() {
            @Override
            public void onResponse(ArrayList<ProductionModal> dummyObjectArrayList) {
                Log.d("Tab2 download", "onResponse");
                mProgressBar.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
                // Replaces the shared static list with the server result. The search filter
                // reads from this list, so filtering always runs over the last full response and
                // never over an already-filtered view.
                dummyObjectArraySong = dummyObjectArrayList;
                mErrorView.setVisibility(View.GONE);
                setData(dummyObjectArrayList);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Tab2 download", error.toString());
                mProgressBar.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // The first timeout is 200000 ms, that is 200 seconds, with Volley's default retry count
        // and backoff multiplier.
        gsonGetRequest.setRetryPolicy(new DefaultRetryPolicy(
                200000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Log.d("Before TagOne", "LatestSong");
        // If the app instance is missing or sTag is null, nothing is queued and the progress bar
        // stays visible, because only the callbacks hide it.
        if (gsonGetRequest != null && sTag != null &&
                App.getInstance() != null) {
            Log.d("In TagOne", "LatestSong");
            App.addRequest(gsonGetRequest, "tagProduction");
        }

    }


    /**
     * Appends the given rows to the adapter's current list and redraws it, so callers that want a
     * replacement clear the adapter list first, as onRefresh and the search watcher do. It then
     * installs the item click handler, whose positions index into songList.
     */
    private void setData(@NonNull ArrayList<ProductionModal> songList) {
        Log.d("Tab2 download", songList.toString());
        if (sgAdapter == null) {

            sgAdapter.setSongs(songList);
            grid.setAdapter(sgAdapter);

        } else {
            for (ProductionModal dS : songList) {
                sgAdapter.getSongs().add(dS);
            }
            sgAdapter.notifyDataSetChanged();

            mHandler = null;
        }
        // Clicks open ListStandardActivity with the album title and the id of the row at that
        // position in songList. The size checks drop clicks whose position is past the end of
        // either the adapter list or songList; for example, with 5 rows in songList, a click at
        // position 7 does nothing.
        ItemClickSupport.addTo(grid).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                Log.d("id music clicked", "" + position);
                List<ProductionModal> song = sgAdapter.getSongs();
                if (song != null && song.size() > 0 && song.size() > position &&
                        position < songList.size()) {
                    Intent intent = new Intent(getActivity(), ListStandardActivity.class);
                    Log.d("ListStandardActivity", songList.get(position).getId());
                    Log.d("ListStandardActivity", getString(R.string.title_album));
                    intent.putExtra("EXTRA_INDEX", songList.get(position).getId());
                    intent.putExtra("EXTRA_TITLE", getString(R.string.title_album));
                    startActivity(intent);

                }
            }
        });
    }

    /**
     * Hides the soft keyboard using the window token of the given view, so that view must be
     * attached; callers pass getView().
     */
    public void hideKeyBoard(View v) {
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isVisible is only true while the fragment is added, shown and attached, so this reacts
        // only when a visible tab is swiped away. Clearing the search text fires the text watcher
        // with an empty query, which restores the full list and clears isSearching.
        if (this.isVisible()) {
            // the fragment is being hidden
            if (!isVisibleToUser) {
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
    }

    /**
     * Cancels any request still queued under tagProduction, so a pending load is dropped when the
     * fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (App.getInstance() != null && sTag != null) {
            sTag = "tagProduction";
            App.cancelAllRequests(sTag);
        }
        Log.d("modern", "OnStop");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Hides the keyboard on each return, then records a screen view named by the production string
     * through App, when an App instance exists.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getView() != null) {
            Log.i("LatestSong", "onResume");
            hideKeyBoard(getView());
        }
        if (App.getInstance() != null)
            App.getInstance().trackScreenView(getString(R.string.production));

        Log.d("modern", "onResume");

        Log.d("Playlist ID", "" + App.getPlaylistManager().getPlayListId());

    }

    /**
     * Hides the keyboard once the host activity is created; the view already exists here because
     * onCreateView runs first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideKeyBoard(getView());
    }

    /**
     * Attaches the live filter; onTextChanged does all the work on each edit, and the other two
     * callbacks are empty.
     */
    public void addTextListener() {
        // Add Text Change Listener to EditText
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence query, int start, int before,
                                      int count) {
                // A fresh list on each call, so results from an earlier keystroke never carry
                // over.
                ArrayList<ProductionModal> filteredListdummyObjectArrayList = new ArrayList<>();
                query = query.toString().toLowerCase();
                Log.i("SingerTab", query.toString());
                filteredListdummyObjectArrayList.clear();

                // query was reassigned to a String above, so equals("") compares text rather than
                // identity. Matching is a lower-cased substring test on getTitle_kh.
                if (!query.equals("")) {
                    Log.i("product", "not null");
                    isSearching = true;
                    mSwipeRefreshLayout.setEnabled(false);

                    // Null entries are skipped. For example, typing AB lowers the query to ab; a
                    // title Abc lowers to abc, contains ab and is kept, while Xyz is dropped.
                    for (int i = 0; i < dummyObjectArraySong.size(); i++) {
                        if (dummyObjectArraySong.get(i) != null) {
                            final String text = dummyObjectArraySong.get(i)
                                    .getTitle_kh();
                            Log.i("SingerTab", text);

                            if (text.toLowerCase().contains(query.toString())) {
                                filteredListdummyObjectArrayList.add(dummyObjectArraySong.get(i));

                            }
                        }
                    }

                } else {
                    Log.i("product", "null");
                    isSearching = false;
                    // With an empty query, the filter source itself becomes the result, so the
                    // full last response is shown again and the scroll listener may re-enable
                    // refresh.
                    filteredListdummyObjectArrayList = dummyObjectArraySong;
                }

                // Both branches do the same thing: empty the adapter's list and, when it exists,
                // the shared AudioItems list, then fill the adapter through setData, which appends
                // to the now empty list.
                if (isSearching) {
                    sgAdapter.getSongs().clear();
                    if (AudioItems.getItems() != null) {
                        AudioItems.getItems().clear();
                    }
                    setData(filteredListdummyObjectArrayList);
                } else if (!isSearching) {
                    sgAdapter.getSongs().clear();
                    if (AudioItems.getItems() != null) {
                        AudioItems.getItems().clear();
                    }
                    setData(filteredListdummyObjectArrayList);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }


}
