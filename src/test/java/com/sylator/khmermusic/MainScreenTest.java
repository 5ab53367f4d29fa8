/*
 * Robolectric tests of the main screen as opened from the launcher: its toolbar, drawer and tabs,
 * the drawer's rating and Facebook links, the location in ad requests, push notification handling,
 * and the request code limit of startActivityForResult. Each test starts from launch(), which
 * points the app at the local API first.
 */
package com.sylator.khmermusic;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.onesignal.OneSignal;
import com.sylator.khmermusic.activities.MainActivity;
import com.sylator.khmermusic.activities.SearchActivity;
import com.sylator.khmermusic.base.App;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity launch() {
        Host.api();
        // MainActivity receives the same intent that the home screen would send for this package.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Toolbar, drawer, five tabs, the latest songs, the banner ad and the update check. */
    @Test
    public void launcherOpensMainScreen() throws Exception {
        MainActivity main = launch();
        assertEquals("Khmer Music", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(4, ((NavigationView) main.findViewById(R.id.nvView)).getMenu().size());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Singer", tabs.getTabAt(4).getText().toString());
        final RecyclerView latest = main.findViewById(R.id.recyclerview_classicsong);
        Host.until(() -> latest.getAdapter().getItemCount() == 30);
        // A non-null private request field on the ad view shows that an ad was requested.
        assertNotNull(ReflectionHelpers.getField(main.findViewById(R.id.main_ads), "request"));
        // The update check leaves at least one log entry under its tag.
        assertFalse(ShadowLog.getLogsForTag("UpdateChecker").isEmpty());
    }

    /** Rating without a store app says so; the Facebook page opens in the browser or the app. */
    @Test
    public void drawerLinks() {
        MainActivity main = launch();
        // With checkActivities on, starting an intent that no installed activity handles throws
        // ActivityNotFoundException, so the rating link finds no store app and shows the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.onNavigationItemSelected(new RoboMenuItem(R.id.vote_playstore));
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());

        // Turned off so that the Facebook intent is recorded instead of failing to resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        main.onNavigationItemSelected(new RoboMenuItem(R.id.vote_facebook));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("https://www.facebook.com/ExamplePageTwo/", page.getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(main.getPackageManager()).installPackage(facebook);
        main.onNavigationItemSelected(new RoboMenuItem(R.id.vote_facebook));
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("fb://facewebmodal/f?href=https://www.facebook"));
    }

    /** Once the location is known, the next screen's ad request carries it. */
    @Test
    public void knownLocationGoesIntoAdRequests() {
        // App.mLocation is static, so it is set before launch and reset in finally to keep later
        // tests from seeing it.
        App.mLocation = new Location("");
        try {
            MainActivity main = launch();
            Object request = ReflectionHelpers.getField(main.findViewById(R.id.main_ads), "request");
            // assertSame proves that the same Location object went into the ad request.
            assertSame(App.mLocation, ReflectionHelpers.getField(request, "location"));
        } finally {
            App.mLocation = null;
        }
    }

    /** An opened push notification reaches the app's handler, which knows the app is in front. */
    @Test
    public void openedPushReachesHandler() throws Exception {
        launch();
        // Clearing the log drops the launch entries, so the counts below cover only the opened
        // notification.
        ShadowLog.clear();
        OneSignal.notificationOpened("New songs", new JSONObject());
        // The single MainActivity log line is the handler's note that the app is in front.
        assertEquals(1, ShadowLog.getLogsForTag("MainActivity").size());
        assertTrue(ShadowLog.getLogsForTag("OneSignalExample").get(0).msg.contains("New songs"));
    }

    @Test
    public void requestCodesAboveSixteenBitsAreRefused() {
        MainActivity main = launch();
        Intent intent = new Intent(main, SearchActivity.class);
        // 0xffff is the largest code that fits in 16 bits, and a negative code is accepted too.
        main.startActivityForResult(intent, 0xffff);
        main.startActivityForResult(intent, -1);
        try {
            // 0x10000 needs a seventeenth bit, so the call throws IllegalArgumentException.
            main.startActivityForResult(intent, 0x10000);
            throw new AssertionError("accepted 0x10000");
        } catch (IllegalArgumentException expected) {
            assertEquals("Can only use lower 16 bits for requestCode", expected.getMessage());
        }
    }
}
