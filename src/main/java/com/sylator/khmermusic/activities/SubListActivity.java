/*
 * Shows the songs of one album or singer, fetched page by page from a remote API, under a styled
 * toolbar title and a banner ad. onCreate reads the intent extras, which set the id and the
 * endpoint prefix. It then clears the shared static lists, attaches a MainAdapter over
 * dummyObjectArraySong and calls loadMore for the first page. loadMore writes the URL into
 * ApiRequests.endPoint and queues a tagged Volley request. Its response reaches setData, which
 * appends songs to the adapter, adds numbered MediaItems to dummyObjectArrayPlayList and sets the
 * click handler that opens AudioPlayerActivity. onStop cancels the tagged request, and onRestart
 * sends it again while the progress bar still shows.
 */
package com.sylator.khmermusic.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import com.sylator.khmermusic.UtilsSQLiteHelper.SavedMusicDataSource;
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

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SubListActivity extends AppCompatActivity {
    public static final String EXTRA_INDEX = "EXTRA_INDEX";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_FROM = "EXTRA_FROM";

    /**
     * Static, so it outlives this activity and is reachable from other classes; onCreate clears it
     * and setData appends one MediaItem per fetched song.
     */
    public static ArrayList<MediaItem> dummyObjectArrayPlayList = new ArrayList();

    /**
     * The list handed to MainAdapter in onCreate; static and cleared on every onCreate before the
     * adapter is built.
     */
    public static ArrayList<DummySong> dummyObjectArraySong = new ArrayList<>();

    /**
     * Volley tag that onStop cancels by; loadMore only checks it for null and queues under the
     * same literal string.
     */
    private static String sTag = "tagGetSongsByAlbum";
    public SharedPreferences.Editor editor;
    public SharedPreferences sharedpreferences;
    public static SavedMusicDataSource savedMusicDataSource;
    private AdView adsView;
    private AdRequest adRequest;
    private String title_album;
    KHBattambangTextView khBattambangTextView;
    private RecyclerView mRecyclerView;
    private WrapContentLinearLayoutManager llm2;
    private ProgressBar mProgressBar;
    private LinearLayout mContent;
    private LinearLayout mErrorView;
    private Toolbar toolbar;
    private MainAdapter sgAdapter;
    /**
     * Endpoint prefix chosen by retrieveExtras; if EXTRA_FROM matches neither known value it stays
     * empty and loadMore builds the URL from id, offset and limit alone.
     */
    private String getDataAPI = "";
    /**
     * Running id for MediaItems built in setData; it carries on across calls, so after a first
     * batch of 50 the next batch starts at 50.
     */
    int id = 0;
    /**
     * Album or singer id; retrieveExtras replaces this default with EXTRA_INDEX.
     */
    private String selectedIndex = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_music);
        toolbar = (Toolbar) findViewById(R.id.search_toolbar);
        mContent = findViewById(R.id.contentSavedSong);
        mErrorView = findViewById(R.id.error_view);
        mProgressBar = findViewById(R.id.progressBar);
        // Fallback title only until retrieveExtras overwrites title_album with EXTRA_TITLE.
        title_album = getString(R.string.title_album_song);

        // Must run before the toolbar title is set and before loadMore, since both read the values
        // it fills in.
        this.retrieveExtras();

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Besides returning the view, this call sets the font, text and colour on it.
            TextView toolbarTitle = getToolBarTextView();
            // Without the toolbar's private title view the title is set as plain text.
            getSupportActionBar().setTitle(toolbarTitle != null ? toolbarTitle.getText() : title_album);
        }
        khBattambangTextView = (KHBattambangTextView) findViewById(R.id.noSaveMusic);

        mContent.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);

        adsView = findViewById(R.id.search_adViewActivity);
        // The ad request carries App.mLocation when one is known; otherwise an identical request
        // is built without a location.
        if (App.mLocation != null) {
            Log.e("MainAdapter", "mLocation App not null");
            adRequest = new AdRequest.Builder()
                    .setLocation(App.mLocation)
                    .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                    .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                    .build();
        } else {
            Log.e("MainAdapter", "mLocation App null");
            adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                    .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                    .build();
        }
        adsView.loadAd(adRequest);

        // Clearing here keeps items from an earlier instance out of the shared lists, so list
        // positions and the ids from id line up from zero.
        dummyObjectArrayPlayList.clear();
        dummyObjectArraySong.clear();
        mRecyclerView = (RecyclerView) findViewById(R.id.savedMusic_recyclerview);
        llm2 = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(llm2);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);
        // Opened here and closed in onDestroy.
        savedMusicDataSource = new SavedMusicDataSource(this);
        savedMusicDataSource.open();

        sgAdapter = new MainAdapter(this, dummyObjectArraySong, mRecyclerView);
        mRecyclerView.setAdapter(sgAdapter);

        // First page: offset 0, at most 50 songs.
        loadMore(selectedIndex, 0, 50, sTag);
    }

    /**
     * EXTRA_FROM is compared case-insensitively: "ListStandardActivity" selects the by-album
     * endpoint and "SingerTab" the by-singer endpoint.
     */
    private void retrieveExtras() {
        final Bundle extras = getIntent().getExtras();
        this.selectedIndex = extras.getString(EXTRA_INDEX);
        this.title_album = extras.getString(EXTRA_TITLE);
        if(extras.getString(EXTRA_FROM).equalsIgnoreCase("ListStandardActivity")) {
            this.getDataAPI = AndroidConstants.getSongsByAlbum;
        } else if(extras.getString(EXTRA_FROM).equalsIgnoreCase("SingerTab")) {
            this.getDataAPI = AndroidConstants.getSongsBySinger;
        }
        Log.d("AudioPlayer", "retrieveExtras");
        Log.d("ListStandardActivity", "" + this.selectedIndex);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Rejects codes that use the upper 16 bits, except -1; for example 0x10000 throws while
        // 0xFFFF passes.
        if (requestCode != -1 && (requestCode & 0xffff0000) != 0)
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        super.startActivityForResult(intent, requestCode);
    }

  /**
   * Returns true only if READ_EXTERNAL_STORAGE is already granted. Otherwise it starts a request
   * with REQUEST_CODE_READ_STORAGE, whose outcome arrives in onRequestPermissionsResult.
   */
  @TargetApi(Build.VERSION_CODES.M)
    public boolean checkStoragePermission(final Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, AndroidConstants.REQUEST_CODE_READ_STORAGE);
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, AndroidConstants.REQUEST_CODE_READ_STORAGE);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case AndroidConstants.REQUEST_CODE_READ_STORAGE:
                // An empty grantResults array is treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("MainActivity", "onRequestPermissionsResult granted");
                } else {
                    Log.d("MainActivity", "onRequestPermissionsResult not granted");
                    // The rationale dialog appears only when the system reports a rationale should
                    // be shown for READ_EXTERNAL_STORAGE, the permission that was requested.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showStoragePermissionRationale();
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    public void showStoragePermissionRationale() {
        AlertDialog.Builder dialog_permission = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.custom_permission_dialog, null);
        dialog_permission.setView(dialogView);

        KHBattambangTextView msg = (KHBattambangTextView) dialogView.findViewById(R.id.permission_msg);
        KHBattambangTextView title = (KHBattambangTextView) dialogView.findViewById(R.id.permission_title);
        KHBattambangTextView positive = (KHBattambangTextView) dialogView.findViewById(R.id.permission_btn_positive);
        KHBattambangTextView negative = (KHBattambangTextView) dialogView.findViewById(R.id.permission_btn_negative);

        msg.setText(getResources().getString(R.string.permission_msg));
        title.setText(getResources().getString(R.string.permission_title));
        positive.setText(getResources().getString(R.string.permission_positive));
        negative.setText(getResources().getString(R.string.permission_negative));

        // Built before the listeners are set so both button handlers can dismiss it through the
        // final reference.
        final AlertDialog b = dialog_permission.create();

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the permission again; the answer returns to onRequestPermissionsResult,
                // which can show this dialog again if it is still denied.
                checkStoragePermission(SubListActivity.this);
                b.dismiss();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.dismiss();
            }
        });
        b.show();
    }

    public void loadMore(String albumId, int offSetParam, int limit, String sTag) {
        // The URL is written into the shared static ApiRequests.endPoint before the request is
        // built. For example, a prefix plus id "12", offset 0 and limit 50 gives prefix +
        // "12/0/50".
        ApiRequests.endPoint = getDataAPI + albumId + "/" + Integer.toString(offSetParam) + "/" + Integer.toString(limit);
        GsonGetRequest<ArrayList<DummySong>> gsonGetRequest = ApiRequests.getLatestSongs(
                new Response.Listener<ArrayList<DummySong>>() {
                    @Override
                    public void onResponse(ArrayList<DummySong> dummyObjectArrayList) {
                        Log.d("Tab2 download", "onResponse");
                        // Hiding the progress bar also tells onRestart that a response arrived, so
                        // no new request is sent.
                        mProgressBar.setVisibility(View.GONE);
                        mContent.setVisibility(View.VISIBLE);
                        mErrorView.setVisibility(View.GONE);
                        setData(dummyObjectArrayList);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Tab2 download", error.toString());
                        mProgressBar.setVisibility(View.GONE);
                        // The progress bar is hidden here too, so onRestart does not send the
                        // request again after an error.
                        mErrorView.setVisibility(View.VISIBLE);
                    }
                }
        );
        // Timeout of 200000 ms, with Volley's default retry count and backoff multiplier.
        gsonGetRequest.setRetryPolicy(new DefaultRetryPolicy(200000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Log.d("Before TagOne", "tagGetSongsByAlbum");
        if (gsonGetRequest != null && sTag != null && App.getInstance() != null) {
            Log.d("In TagOne", "tagGetSongsByAlbum");
            // Queued under the literal tag, not the sTag argument, which is the tag onStop
            // cancels.
            App.addRequest(gsonGetRequest, "tagGetSongsByAlbum");
        }
    }

    private void setData(@NonNull final ArrayList<DummySong> dummyObjectArrayList) {
        Log.d("Tab2 download", dummyObjectArrayList.toString());
        // The whole batch is also handed to AudioItems.
        AudioItems.setItems(dummyObjectArrayList);
        Log.e("Before setData=", id + "");
        for (DummySong item : dummyObjectArrayList) {
            MediaItem mediaItem = new MediaItem(item);
            // Every item gets playlist id 3 and the next running id, which increases by one per
            // song.
            mediaItem.setPlayListID(3);
            mediaItem.setId(id);
            dummyObjectArrayPlayList.add(mediaItem);
            id++;
        }
        Log.e("After setData=", id + "");
        if (sgAdapter == null) {
            sgAdapter.setSongs(dummyObjectArrayList);
            mRecyclerView.setAdapter(sgAdapter);
        } else {
            // Appends the batch to the adapter's own list and redraws the whole list.
            for (DummySong dS : dummyObjectArrayList) {
                sgAdapter.getSongs().add(dS);
            }
            sgAdapter.notifyDataSetChanged();
        }
        // The listener is set again on every setData call, and its closure holds only the batch
        // passed to that call.
        final ItemClickSupport songsItemClick = ItemClickSupport.addTo(mRecyclerView);
        songsItemClick.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                Log.d("id music clicked", "" + position);
                // The position is checked against this batch only; with one batch loaded from
                // offset 0, adapter positions and batch indices match.
                if (dummyObjectArrayList != null
                        && dummyObjectArrayList.size() > 0
                        && position < dummyObjectArrayList.size()
                        && dummyObjectArrayList.get(position) != null) {
                    Log.d("id music clicked", "" + dummyObjectArrayList.get(position).getMp3_url());

                    Intent intent = new Intent(SubListActivity.this, AudioPlayerActivity.class);
                    // The player receives only the clicked position and playlist id 6, not the
                    // song itself.
                    intent.putExtra("EXTRA_INDEX", position);
                    intent.putExtra("EXTRA_PLAYLISTID", 6);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (App.getInstance() != null && sTag != null) {
            // The same tag that loadMore queues this screen's songs request under.
            sTag = "tagGetSongsByAlbum";
            App.cancelAllRequests(sTag);
        }
        Log.d("classic", "OnStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop cancelled the songs request if it had not been answered yet, so it is sent again.
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            loadMore(selectedIndex, 0, 50, sTag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the data source opened in onCreate.
        savedMusicDataSource.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reads the Toolbar's private mTitleTextView by reflection and styles it. Returns null if the
     * field is missing or inaccessible, and onCreate then sets the title as plain text.
     */
    private TextView getToolBarTextView() {
        TextView titleTextView = null;
        try {
            // getDeclaredField searches only the runtime class of toolbar, so a subclass of
            // Toolbar without its own field ends up in the NoSuchFieldException branch.
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            titleTextView = (TextView) f.get(toolbar);
            titleTextView.setTypeface(App.getFont());
            // On API 21 and above the raw title is set; older versions get the text passed through
            // App.getKr().renderKhmer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                titleTextView.setText(title_album);
            } else {
                titleTextView.setText(App.getKr().renderKhmer(title_album));
            }
            // From API 23 the two-argument getColor with a null theme is used; older versions use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleTextView.setTextColor(getResources().getColor(android.R.color.white, null));
            } else titleTextView.setTextColor(getResources().getColor(android.R.color.white));
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        return titleTextView;
    }
}
