/*
 * Shows the albums of one production in a list: the production id and screen title arrive as
 * intent extras, load requests the albums from the server through a Volley request queued in App,
 * and setData puts the response into the adapter. dummyObjectArraySong is a static list given to
 * the adapter and emptied in onCreate before each load. The request is tagged getAlbumById; onStop
 * cancels requests with that tag, and onRestart sends it again while the progress bar is still
 * showing. Tapping an album opens SubListActivity with that album's id.
 */
package com.sylator.khmermusic.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sylator.khmermusic.R;
import com.sylator.khmermusic.adatpers.ListStandardCursorAdapter;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.constant.AndroidConstants;
import com.sylator.khmermusic.modals.AlbumModal;
import com.sylator.khmermusic.network.ApiRequests;
import com.sylator.khmermusic.network.GsonGetRequest;
import com.sylator.khmermusic.utils.DividerItemDecoration;
import com.sylator.khmermusic.utils.ItemClickSupport;
import com.sylator.khmermusic.utils.KHBattambangTextView;
import com.sylator.khmermusic.utils.WrapContentLinearLayoutManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ListStandardActivity extends AppCompatActivity
{
    /**
     * Key under which the production id arrives here and the album id is passed on to
     * SubListActivity.
     */
    public static final String EXTRA_INDEX = "EXTRA_INDEX";
    /**
     * Key for the screen title, read here and set to the album-song title for SubListActivity.
     */
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    /**
     * Matches the tag load attaches to its request, so onStop can cancel it.
     */
    private static String sTag = "getAlbumById";
    /**
     * Static, so one list outlives and is shared by every instance of this activity; onCreate
     * clears it before the adapter is built on it.
     */
    public static ArrayList<AlbumModal> dummyObjectArraySong = new ArrayList<>();
    private WrapContentLinearLayoutManager llm2;
    private RecyclerView mRecyclerView;
    /**
     * Default production id used when no extras arrive; retrieveExtras replaces it.
     */
    private String selectedIndex = "0";
    private String title_album = "";
    /**
     * Base path; load appends the production id and two numbers to it.
     */
    private String albumByProductionID = AndroidConstants.getAlbumByProductionID;
    private ListStandardCursorAdapter listStandardCursorAdapter;
    private Toolbar toolbar;
    private ProgressBar mProgressBar;
    private LinearLayout mErrorView;
    private LinearLayout mContent;
    private AdView adsView;
    private AdRequest adRequest;
    KHBattambangTextView khBattambangTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_music);
        toolbar = (Toolbar) findViewById(R.id.search_toolbar);
        mContent = (LinearLayout) findViewById(R.id.contentSavedSong);
        mErrorView = (LinearLayout) findViewById(R.id.error_view);
        // Set before retrieveExtras so an intent without extras keeps this default title; with
        // extras but no EXTRA_TITLE, it becomes null.
        title_album = getString(R.string.title_album);

        retrieveExtras();

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Also styles the toolbar's own title view with the app font and white text, and
            // returns null if that view cannot be reached.
            TextView toolbarTitle = getToolBarTextView();
            // Without the toolbar's private title view the title is set as plain text.
            getSupportActionBar().setTitle(toolbarTitle != null ? toolbarTitle.getText() : title_album);
        }

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        khBattambangTextView = (KHBattambangTextView) findViewById(R.id.noSaveMusic);

        // Content shows and the error view hides before the request is sent; the response
        // callbacks switch them later.
        mContent.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);

        //Ads
        adsView = (AdView) findViewById(R.id.search_adViewActivity);
        // Both builders add the same two test devices; a location is added only when App has one.
        if(App.mLocation != null){
            adRequest = new AdRequest.Builder()
                    .setLocation(App.mLocation)
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("B9E8F1876851A72C0D6D99F3B6244853")
                    .build();
        }else{
            adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("B9E8F1876851A72C0D6D99F3B6244853")
                    .build();
        }
        adsView.loadAd(adRequest);
        dummyObjectArraySong.clear();

        mRecyclerView = (RecyclerView) findViewById(R.id.savedMusic_recyclerview);
        llm2 = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(llm2);
        mRecyclerView.setHasFixedSize(true);

        // Add item decoration
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);

        // The adapter starts on the static list, which was just emptied, so nothing is shown until
        // setData fills the adapter's items.
        listStandardCursorAdapter = new ListStandardCursorAdapter(this, dummyObjectArraySong, R.layout.recyclerview_production_item);
        mRecyclerView.setAdapter(listStandardCursorAdapter);

        // With the arguments 0 and 99999 the endpoint ends in the production id followed by
        // /0/99999.
        load(selectedIndex, 0, 99999, sTag);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop cancelled the album request if it had not been answered yet, so it is sent again.
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            load(selectedIndex, 0, 99999, sTag);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){}

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * limit and offSetParam are only placed into the URL path in that order; sTag is checked for
     * null, but the request is queued under the literal tag getAlbumById.
     */
    public void load( String productionID, int limit, int offSetParam, final String sTag)
    {
        // Example: production id 7 gives albumByProductionID + 7/0/99999. The endpoint is a shared
        // static field, set before ApiRequests.getAlbum builds the request.
        ApiRequests.endPoint = albumByProductionID+productionID+"/"+Integer.toString(limit)+"/"+Integer.toString(offSetParam);
        final GsonGetRequest<ArrayList<AlbumModal>> getAlbum = ApiRequests.getAlbum(
                new Response.Listener<ArrayList<AlbumModal>>() {
                    @Override
                    public void onResponse(ArrayList<AlbumModal> dummyObjectArrayList) {
                        // Hiding the progress bar here is also what tells onRestart that the
                        // request no longer needs resending.
                        mProgressBar.setVisibility(View.GONE);
                        mContent.setVisibility(View.VISIBLE);
                        mErrorView.setVisibility(View.GONE);

                        setData(dummyObjectArrayList);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the progress bar also hides, so onRestart will not resend;
                        // the error view is shown, and the content view is not hidden.
                        mProgressBar.setVisibility(View.GONE);
                        mErrorView.setVisibility(View.VISIBLE);
                    }
                });

        // Volley retry policy: 200000 ms initial timeout, one retry, backoff multiplier 1.0.
        getAlbum.setRetryPolicy(new DefaultRetryPolicy(
                200000,
                1,
                1.0F));
        // The request is queued only while the App instance exists.
        if(getAlbum != null && sTag != null && App.getInstance() != null) {
            App.addRequest(getAlbum, "getAlbumById");
        }
    }

    /**
     * Replaces the adapter's items with the response in the same order, notifies the adapter, then
     * attaches the click handler.
     */
    private void setData(@NonNull final ArrayList<AlbumModal> dummyObjectArrayList)
    {
        listStandardCursorAdapter.getItems().clear();
        if(listStandardCursorAdapter == null)
        {
            listStandardCursorAdapter.setItems(dummyObjectArrayList);
            mRecyclerView.setAdapter(listStandardCursorAdapter);
        }else
        {
            // Items are added one by one to the adapter's own list in response order, which the
            // click handler relies on.
            for (AlbumModal dS : dummyObjectArrayList) {
                listStandardCursorAdapter.getItems().add(dS);
            }
            listStandardCursorAdapter.notifyDataSetChanged();
        }

        // The listener indexes the response list by the clicked position, which lines up with the
        // adapter because both hold the same items in the same order.
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        //open the song list of the selected album
                        if( dummyObjectArrayList != null && dummyObjectArrayList.size() > 0 && dummyObjectArrayList.get(position) != null)
                        {
                            Intent intent = new Intent(ListStandardActivity.this, SubListActivity.class);
                            // Passes the album id under EXTRA_INDEX, so SubListActivity receives
                            // an album id where this activity received a production id.
                            intent.putExtra(EXTRA_INDEX, dummyObjectArrayList.get(position).getId());
                            intent.putExtra(EXTRA_TITLE, getString(R.string.title_album_song));
                            // Tells SubListActivity which screen opened it.
                            intent.putExtra("EXTRA_FROM", "ListStandardActivity");
                            startActivity(intent);
                        }
                    }
                }
        );
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Cancellation runs on every stop, so a request still unanswered is dropped when the
        // activity leaves the screen.
        if(App.getInstance() != null && sTag != null) {
            // Resets the static tag to the literal used by load, so the cancel reaches the queued
            // album request.
            sTag = "getAlbumById";
            App.cancelAllRequests(sTag);
        }
    }

    private void retrieveExtras()
    {
        // Bundle.getString returns null for a missing key, so an intent with extras but without
        // one of these keys leaves that field null.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            selectedIndex = extras.getString(EXTRA_INDEX);
            title_album = extras.getString(EXTRA_TITLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reaches the toolbar's private title view by reflection and sets its font, title text and
     * white colour; returns null when the field does not exist on the toolbar's exact class or
     * cannot be read.
     */
    private TextView getToolBarTextView()
    {
        try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses, so a
            // Toolbar subclass would end in NoSuchFieldException and a null result.
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            TextView toolbarTextView = (TextView) f.get(toolbar);
            toolbarTextView.setTypeface(App.getFont());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbarTextView.setText(title_album);
            }else{
                // Before Lollipop the title passes through App.getKr().renderKhmer before being
                // set.
                toolbarTextView.setText(App.getKr().renderKhmer(title_album));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getColor with a theme argument exists from Android M; older versions use the
                // single-argument form.
                toolbarTextView.setTextColor(getResources().getColor(android.R.color.white,null));
            }else{
                toolbarTextView.setTextColor(getResources().getColor(android.R.color.white));
            }
            return toolbarTextView;
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
        return null;
    }
}
