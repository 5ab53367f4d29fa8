/*
 * Sets up the app's main screen: a toolbar with a drawer toggle, a navigation drawer whose items
 * carry custom clickable action views, a five-tab TabLayout bound to a ViewPager, and a banner ad.
 * onCreate builds the ad request once, adding the shared static App.mLocation when it is already
 * known. Otherwise it calls getLocationService, whose network response fills App.mLocation for a
 * later onCreate. onResume loads the ad, and onStop cancels requests under the location tag.
 * Storage permission flows from checkStoragePermission to onRequestPermissionsResult, which may
 * show a rationale dialog that asks again, and opened push notifications arrive in
 * notificationOpened.
 */
package com.sylator.khmermusic.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sylator.khmermusic.R;
import com.sylator.khmermusic.adatpers.PagerAdapter;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.constant.AndroidConstants;
import com.sylator.khmermusic.modals.LocationServiceModal;
import com.sylator.khmermusic.network.ApiRequests;
import com.sylator.khmermusic.network.GsonGetRequestLocation;
import com.sylator.khmermusic.utils.KHBattambangTextView;
import com.sylator.khmermusic.utils.Utils;
import com.onesignal.OneSignal;
import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.store.Store;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * Acts as its own OneSignal open handler and NavigationView item listener; onCreate registers it
 * for both.
 */
public class MainActivity extends AppCompatActivity implements
        OneSignal.NotificationOpenedHandler,
        NavigationView.OnNavigationItemSelectedListener {

    private NavigationView mNavigationView;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout mDrawer;
    private Toolbar toolbar;
    private LinearLayout settings_menu_txt;
    /**
     * Page the pager opens on. It stays 0 unless the launching intent carries a tabPosition extra.
     */
    private int tabPosition = 0;
    private AdView adsView;
    private AdRequest adRequest;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    public static InterstitialAd mInterstitialAd;
    /**
     * The navigation drawer's menu, kept from onCreate. Inside onCreateOptionsMenu, the parameter
     * of the same name hides this field.
     */
    private Menu menu;

    /**
     * Tag that getLocationService queues its request under and onStop cancels with. Both methods
     * reassign it to this same value before using it.
     */
    String sTag = "locaiton_service";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MainActivity", "onCreate");
        setContentView(R.layout.activity_main);
        adsView = (AdView) findViewById(R.id.main_ads);
        // The request is built only here, so a location that getLocationService fetches later is
        // used only when onCreate runs again. Both branches add the same two test devices and
        // differ only in setLocation.
        if (App.mLocation != null) {
            adRequest = new AdRequest.Builder()
            .setLocation(App.mLocation)
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("B9E8F1876851A72C0D6D99F3B6244853")
                .build();
        } else {
            adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("B9E8F1876851A72C0D6D99F3B6244853")
                .build();
        }

        // Opened push notifications come to notificationOpened.
        OneSignal.setNotificationOpenedHandler(this);

        //Use UpdateChecker to notify users about new version.
        new UpdateChecker(this);
        // These static calls come after the constructor, which receives this activity; start then
        // checks the store set just before it.
        UpdateChecker.setStore(Store.GOOGLE_PLAY);
        UpdateChecker.start();


        //Set Top Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar only when the layout provides one. The title
        // lookup below depends on it.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Besides returning the view, getToolBarTextView sets the private title view's
            // typeface and text as a side effect.
            TextView toolbarTitle = getToolBarTextView();
            // Without the toolbar's private title view the title is set as plain text.
            getSupportActionBar().setTitle(toolbarTitle != null ? toolbarTitle.getText() : getString(R.string.app_name));
        }

        //Create Navigation Drawer

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // setupDrawerToggle reads mDrawer and toolbar, so it must run after both lookups.
        // Registering the toggle as the drawer listener keeps the toolbar icon in step with the
        // drawer's open state.
        drawerToggle = setupDrawerToggle();
        mDrawer.setDrawerListener(drawerToggle);
        mNavigationView = (NavigationView) findViewById(R.id.nvView);
        // Passing null clears the tint, so the menu icons keep their own colours.
        mNavigationView.setItemIconTintList(null);
        mNavigationView.setNavigationItemSelectedListener(this);
        menu = mNavigationView.getMenu();

        // Each of the four drawer items below gets an action view inflated without a parent. Its
        // text view gets a string and a click listener that starts the same kind of action that
        // onNavigationItemSelected starts for that item id.
        LayoutInflater baseInflater = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myCustomView = baseInflater.inflate(R.layout.layout_menu_evaluate, null);
        MenuItem menu_evaluate = menu.findItem(R.id.vote_playstore);
        MenuItemCompat.setActionView(menu_evaluate, myCustomView);
        final KHBattambangTextView txtEvaluate = (KHBattambangTextView) myCustomView.findViewById(R.id.evaluateTxtMenu);
        if ( txtEvaluate != null) {
            txtEvaluate.setText(getString(R.string.evaluate));
            txtEvaluate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchMarket();
                }
            });
        }

        View myCustomViewFB = baseInflater.inflate(R.layout.layout_menu_facebook, null);
        MenuItem menu_facebook = menu.findItem(R.id.vote_facebook);
        MenuItemCompat.setActionView(menu_facebook, myCustomViewFB);
        final KHBattambangTextView vote_facebook = (KHBattambangTextView) myCustomViewFB.findViewById(R.id.facebookTxtMenu);
        vote_facebook.setText(getString(R.string.facebook_support));
        vote_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(Utils.newFacebookIntent(getPackageManager(), "https://www.facebook.com/ExamplePageOne/"));
            }
        });

        View myCustomViewSavedMusic = baseInflater.inflate(R.layout.layout_menu_save, null);
        MenuItem menu_save = menu.findItem(R.id.savedMusic);
        MenuItemCompat.setActionView(menu_save, myCustomViewSavedMusic);
        final KHBattambangTextView saved_music = (KHBattambangTextView) myCustomViewSavedMusic.findViewById(R.id.savedTxtMenu);
        saved_music.setText(getString(R.string.saved_music));
        saved_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("MainActivity", "OnClick");
                startActivity(new Intent(MainActivity.this, SavedMusicActivity.class));
            }
        });

        View myCustomViewSetting = baseInflater.inflate(R.layout.layout_menu_setting, null);
        MenuItem menu_settings = menu.findItem(R.id.app_setting_menu);
        MenuItemCompat.setActionView(menu_settings, myCustomViewSetting);
        final KHBattambangTextView setting_music = (KHBattambangTextView) myCustomViewSetting.findViewById(R.id.app_setting);
        setting_music.setText(getString(R.string.settings));
        setting_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("MainActivity", "OnClick");
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });


        this.tabLayout = (TabLayout) findViewById(R.id.tab_layout);


        // Five tabs are added in a fixed order. The adapter below is sized from getTabCount, so
        // adding or removing a tab here changes the number of pages.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.last_song)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.top_modern)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.top_classic)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.production)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.singer)));
        } else {
            // Older versions need the Khmer text rendered manually
            tabLayout.addTab(tabLayout.newTab().setText(App.getInstance().getKr().renderKhmer(getString(R.string.last_song))));
            tabLayout.addTab(tabLayout.newTab().setText(App.getInstance().getKr().renderKhmer(getString(R.string.top_modern))));
            tabLayout.addTab(tabLayout.newTab().setText(App.getInstance().getKr().renderKhmer(getString(R.string.top_classic))));
            tabLayout.addTab(tabLayout.newTab().setText(App.getInstance().getKr().renderKhmer(getString(R.string.production))));
            tabLayout.addTab(tabLayout.newTab().setText(App.getInstance().getKr().renderKhmer(getString(R.string.singer))));
        }

        // changeTabsFont walks the tab views that already exist, so it has to run after every
        // addTab call.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        changeTabsFont();

        viewPager = (ViewPager) findViewById(R.id.pager);
        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(adapter);
        // This listener moves the tab indicator when the user swipes. The tab listener below moves
        // the pager when a tab is tapped, so the two views stay in step either way.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                if (App.getInstance() != null) {
                    // The screen name is the tab's text. On older versions that is the rendered
                    // Khmer string.
                    App.getInstance().trackScreenView(tab.getText().toString());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        Log.d("MainActivity", tabPosition + " ");
        // getInt returns 0 when the key is absent, so a missing extra opens the first page. For
        // example, an extra of 3 opens the fourth tab. The value is applied after setAdapter,
        // because the pager needs its pages first.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tabPosition = extras.getInt("tabPosition");
        }
        viewPager.setCurrentItem(tabPosition);


        // A location stored earlier by getLocationService in the static field skips the network
        // call on later launches of this activity.
        if (App.mLocation == null) {
            Log.d("MainActivity", "App.mLocation = null");
            getLocationService();
        } else {
            Log.d("MainActivity", "App.mLocation not null");
        }

    }

    @Override
    protected void onDestroy() {
        Log.d("MainActivity", "onDestroy");
        super.onDestroy();
    }

    
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Uses the same tag that getLocationService queued its request under, so a location
        // request still pending when the screen stops is cancelled.
        if (App.getInstance() != null && sTag != null) {
            sTag = "locaiton_service";
            App.cancelAllRequests(sTag);
        }
        super.onStop();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Only request codes that fit in the lower 16 bits are accepted, and -1 (no result wanted)
        // is exempt. For example, 65535 passes, but 65536 (0x10000) sets bit 16 and throws.
        if (requestCode != -1 && (requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns true only when read access is already granted. Otherwise it starts an asynchronous
     * request with REQUEST_CODE_READ_STORAGE and returns false, and either branch makes the same
     * request. context must be an Activity, or the cast throws.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkStoragePermission(Context context) {
        boolean result = true;
        // Below API 23, permissions are granted at install time, so ContextCompat reports
        // PERMISSION_GRANTED and result stays true.
        int permissionCheckRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheckRead != PackageManager.PERMISSION_GRANTED) {
            result = false;
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        AndroidConstants.REQUEST_CODE_READ_STORAGE);
            } else {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        AndroidConstants.REQUEST_CODE_READ_STORAGE);
            }
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used in checkStoragePermission. An empty
            // grantResults, as when the request is interrupted, counts as not granted.
            case AndroidConstants.REQUEST_CODE_READ_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("MainActivity", "onRequestPermissionsResult granted");
                } else {
                    Log.d("MainActivity", "onRequestPermissionsResult not granted");
                    // The rationale check is false once the user has chosen not to be asked again.
                    // So the dialog appears only while another request could still show the system
                    // prompt.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showStoragePermissionRationale();
                    }
                }
                break;
            default:
                // Request codes this activity does not handle are passed on to the superclass
                // handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }


    /**
     * Shows a dialog built from a custom layout whose text views act as the buttons. Each button's
     * listener therefore has to dismiss the dialog itself.
     */
    public void showStoragePermissionRationale() {
        final AlertDialog.Builder dialog_permission = new AlertDialog.Builder(this);
        View dialogView = this.getLayoutInflater().inflate(R.layout.custom_permission_dialog, null);
        dialog_permission.setView(dialogView);
        final KHBattambangTextView msg = (KHBattambangTextView) dialogView.findViewById(R.id.permission_msg);
        final KHBattambangTextView title = (KHBattambangTextView) dialogView.findViewById(R.id.permission_title);
        final KHBattambangTextView positive = (KHBattambangTextView) dialogView.findViewById(R.id.permission_btn_positive);
        final KHBattambangTextView negative = (KHBattambangTextView) dialogView.findViewById(R.id.permission_btn_negative);
        msg.setText(getResources().getString(R.string.permission_msg));
        title.setText(getResources().getString(R.string.permission_title));
        positive.setText(getResources().getString(R.string.permission_positive));
        negative.setText(getResources().getString(R.string.permission_negative));

        // The dialog is created before the listeners are attached, so both click handlers can
        // capture it as a final local and dismiss it.
        final AlertDialog b = dialog_permission.create();

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends a new permission request, whose answer comes back to
                // onRequestPermissionsResult, then closes the dialog.
                checkStoragePermission(MainActivity.this);
                b.dismiss();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                b.dismiss();
            }
        });

        b.show();
    }


    /**
     * Customize toolbar title with custom Text View
     *
     */
    private TextView getToolBarTextView() {
        // Reaches the toolbar's private title view by reflection, using its runtime class.
        // getDeclaredField finds only fields declared on that exact class, not inherited ones. If
        // the lookup or access fails, the exceptions are swallowed and null is returned, and
        // onCreate then sets the title as plain text.
        TextView titleTextView = null;

        try {
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            titleTextView = (TextView) f.get(toolbar);

            titleTextView.setTypeface(App.getInstance().getFont());
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                titleTextView.setText(getString(R.string.app_name));

            } else {
                titleTextView.setText(App.getInstance().getKr().renderKhmer(getString(R.string.app_name)));
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        return titleTextView;
    }

    /**
     * Customize tablayout title with custom Font
     *
     */
    private void changeTabsFont() {

        // Assumes the TabLayout's first child is a ViewGroup with one ViewGroup per tab, and that
        // each tab holds its title as a TextView child. Every TextView found at that depth gets
        // the app font.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(App.getInstance().getFont(), Typeface.NORMAL);
                }
            }
        }
    }

    /**
     * Returning true makes the inflated menu, which includes the search action, appear in the
     * action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        return true;
    }

    /**
     * Binds the toggle to this drawer and toolbar. The two strings are the toggle's open and close
     * descriptions.
     */
    private ActionBarDrawerToggle setupDrawerToggle() {
        return new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.drawer_open, R.string.drawer_close);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the toolbar's navigation button and opens or closes the drawer.
        // Search starts SearchActivity, and any other id goes to the superclass. The handled cases
        // fall through to return true.
        if (drawerToggle.onOptionsItemSelected(item)) {
        } else {
            int id = item.getItemId();
            if (id == R.id.action_search) {
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Each return to this screen closes the drawer left open by a drawer action and loads a
        // fresh ad from the request built in onCreate.
        super.onResume();
        Log.d("MainActivity", "OnResume");
        OneSignal.onResumed();
        if (mDrawer != null) {
            mDrawer.closeDrawer(Gravity.LEFT);
        }
        if (adsView != null && adRequest != null) {
            adsView.loadAd(adRequest);
        }

        // Pairs with App.activityPaused in onPause, so App is told each time this activity becomes
        // visible and when it is hidden.
        App.activityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        OneSignal.onPaused();
        Log.d("MainActivity", "onPause");
        // Reads the activity's private preferences file. When the key has never been written, it
        // logs the default string "false".
        Log.d("MainActivity", getPreferences(Context.MODE_PRIVATE).getString(AndroidConstants.BeAbleToWrite, "false"));
        Log.d("MainActivity", getPreferences(Context.MODE_PRIVATE).getString(AndroidConstants.BeAbleToWrite, "false"));
        App.activityPaused();

    }

    private void launchMarket() {
        Log.d("MainActivity", "app_name =" + getPackageName());
        String packageNames;
        // A package name containing "debug" is swapped for the fixed release id, so the store page
        // opens the published listing. For example, "com.sylator.khmermusic.debug" becomes
        // "com.sylator.khmermusic".
        if (getPackageName().contains("debug")) {
            packageNames = "com.sylator.khmermusic";
        } else {
            packageNames = getPackageName();
        }
        Uri uri = Uri.parse("market://details?id=" + packageNames);
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // The market scheme needs a store app to handle it. Without one, startActivity throws
        // ActivityNotFoundException and a toast is shown instead.
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Called when a notification is opened from the Android status bar.
     */
    @Override
    public void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
        Log.d("MainActivity", "notificationOpened");
        String additionalMessage = "";

        try {
            // Only logs the notification text, and any Throwable raised while logging is caught
            // and printed.
            Log.d("OneSignalExample", "message:\n" + message + "\nadditionalMessage:\n" + additionalMessage);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void getLocationService() {
        ApiRequests.endPoint = "";
        // The success listener stores the returned coordinates in the static App.mLocation, which
        // onCreate reads the next time it builds an ad request. Errors are only logged, so the
        // location stays null and another fetch happens on the next onCreate.
        GsonGetRequestLocation<LocationServiceModal> gsonGetRequest = ApiRequests.getLocationService(
                new Response.Listener<LocationServiceModal>() {
                    @Override
                    public void onResponse(LocationServiceModal locationServiceModal) {
                        Log.d("MainActivity", "onResponse");
                        Log.d("MainActivity", locationServiceModal.getLat() + "");
                        Log.d("MainActivity", locationServiceModal.getLon() + "");
                        App.mLocation = new Location("");//provider name is unecessary
                        App.mLocation.setLatitude(locationServiceModal.getLat());
                        App.mLocation.setLongitude(locationServiceModal.getLon());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("MainActivity", "onErrorResponse");
                        Log.d("MainActivity", error.toString());

                    }
                });

        // Volley arguments: an initial timeout of 20 * 10000 = 200000 ms (200 s), one retry, and a
        // backoff multiplier of 1.
        gsonGetRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 10000,
                1, 1f));
        Log.d("MainActivity", "MainActivity");
        // The request is queued under sTag only when the shared App instance exists, and onStop
        // later cancels it with that same tag.
        if (gsonGetRequest != null && sTag != null && App.getInstance() != null) {
            Log.d("MainActivity", "locaiton_service");
            sTag = "locaiton_service";
            App.addRequest(gsonGetRequest, sTag);
        }

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Ids without a case only close the drawer.
        switch (item.getItemId()) {
            case R.id.savedMusic:
                startActivity(new Intent(this, SavedMusicActivity.class));
                break;
            case R.id.vote_playstore:
                launchMarket();
                break;
            case R.id.vote_facebook:
                startActivity(Utils.newFacebookIntent(getPackageManager(), "https://www.facebook.com/ExamplePageTwo/"));
                break;
            case R.id.app_setting_menu:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                break;
        }

        // Close the navigation drawer when an item is selected.
        mDrawer.closeDrawer(GravityCompat.START);
        // Returning true shows the tapped item as selected.
        return true;
    }
}
