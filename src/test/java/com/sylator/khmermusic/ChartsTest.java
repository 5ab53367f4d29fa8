/*
 * Robolectric tests for the main screen's song tabs: paging, filtering, pull to refresh, the top
 * modern and top classic lists, and the error view when the API cannot be reached. tab, list and
 * text are shared helpers, also used by BrowseTest, that switch the pager page, find the fragment
 * and read a row's text. The failure cases point App.API_DOMAIN_PROPERTY at a closed loopback
 * port, and serverBack restores the local API after every test so later tests are not left
 * offline.
 */
package com.sylator.khmermusic;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylator.khmermusic.activities.AudioPlayerActivity;
import com.sylator.khmermusic.activities.MainActivity;
import com.sylator.khmermusic.adatpers.MainAdapter;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.fragment.ClassicSongTab;
import com.sylator.khmermusic.fragment.LatestSongTab;
import com.sylator.khmermusic.fragment.ModernSongTab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    static <T extends Fragment> T tab(MainActivity main, Class<T> type, int position) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(position);
        // Idling the main looper lets the pager attach the fragment for the new page before the
        // fragment manager is searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type);
    }

    static RecyclerView list(Fragment tab) {
        // Every tab's list uses this view id, so the lookup is made in the fragment's own view.
        return tab.getView().findViewById(R.id.recyclerview_classicsong);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @After
    public void serverBack() {
        Host.api();
    }

    /** A page of 30 songs, the next page at the end, the filter, pull to refresh, a tap. */
    @Test
    public void latestSongsPageFilterRefreshAndPlay() throws Exception {
        Host.api();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LatestSongTab latest = tab(main, LatestSongTab.class, 0);
        final RecyclerView list = list(latest);
        Host.until(() -> list.getChildCount() > 0);
        assertEquals(30, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Last Ferry Home", text(first, R.id.title));
        assertEquals("05:05", text(first, R.id.duration));
        assertEquals("1.3M", text(first, R.id.play_count));

        // Scrolling past the last of 30 rows asks for the next page, and the count goes to 31
        // before that page's songs arrive.
        list.scrollToPosition(29);
        list.scrollBy(0, 200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(31, list.getAdapter().getItemCount());
        // The search box used while the next page is awaited leaves every song of the first page.
        EditText search = latest.getView().findViewById(R.id.search);
        search.setText("x");
        search.setText("");
        // Advancing the looper three seconds runs any posted delayed work before the wait for the
        // second page, which takes the count from 30 to 36.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.until(() -> list.getAdapter().getItemCount() == 36);
        assertEquals("ស្រលាញ់អូន", LatestSongTab.dummyObjectArraySong.get(35).getTitle());
        // After filtering, the adapter must again hold the tab's own song list, compared with
        // equals.
        assertEquals(LatestSongTab.dummyObjectArraySong, ((MainAdapter) list.getAdapter()).getSongs());
        // An upper-case query still matches exactly one song.
        search.setText("SUNSET");
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("");
        assertEquals(36, list.getAdapter().getItemCount());
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // SwipeRefreshLayout offers no public call that fires its listener, so the listener field
        // is read by reflection and invoked directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(
                main.findViewById(R.id.swipeRefreshLayoutLatestSong), "mListener").onRefresh();
        // The refresh reloads only the first page, so the count drops from 36 back to 30.
        Host.until(() -> list.getAdapter().getItemCount() == 30);

        search.setText("SUNSET");
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("");
        assertEquals(30, list.getAdapter().getItemCount());

        // Idling lets the list lay out rows for the refreshed data before a row is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.getChildAt(1).performClick();
        assertEquals(AudioPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The top modern and top classic tabs list the most played songs of their style first. */
    @Test
    public void topModernAndClassic() throws Exception {
        Host.api();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView modern = list(tab(main, ModernSongTab.class, 1));
        final RecyclerView classic = list(tab(main, ClassicSongTab.class, 2));
        // Both lists load at the same time, and waiting on both counts together avoids asserting
        // on a tab that is only half filled.
        Host.until(() -> modern.getAdapter().getItemCount() == 24 && classic.getAdapter().getItemCount() == 12);
        assertEquals("1.3M", text(modern.getChildAt(0), R.id.play_count));
        // Each first row holds its style's most played song, and play counts are shown in short
        // form such as 98K.
        assertEquals("98K", text(classic.getChildAt(0), R.id.play_count));
        assertEquals("Lantern Light", ClassicSongTab.dummyObjectArraySong.get(0).getTitle());
    }

    /** When the server cannot be reached the tab shows its error view. */
    @Test
    public void serverFailureShowsErrorView() throws Exception {
        // Port 1 on loopback normally has no listener, so the connection is refused quickly
        // instead of timing out.
        System.setProperty(App.API_DOMAIN_PROPERTY, "http://127.0.0.1:1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View error = tab(main, LatestSongTab.class, 0).getView().findViewById(R.id.error_view);
        Host.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(getString(main, R.string.error_text), text(error, R.id.listSongNoInternetError));
    }

    /** A next page that fails shows the error view, and a later scroll asks for it again. */
    @Test
    public void failedNextPageIsAskedForAgain() throws Exception {
        Host.api();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LatestSongTab latest = tab(main, LatestSongTab.class, 0);
        final RecyclerView list = list(latest);
        Host.until(() -> list.getAdapter().getItemCount() == 30);
        // The domain changes only after the first page has loaded, so only the next-page request
        // fails.
        System.setProperty(App.API_DOMAIN_PROPERTY, "http://127.0.0.1:1");
        list.scrollToPosition(29);
        list.scrollBy(0, 200);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final View error = latest.getView().findViewById(R.id.error_view);
        Host.until(() -> error.getVisibility() == View.VISIBLE);

        Host.api();
        // Scrolling back up and then down again crosses the end of the list once more, and that
        // asks for the page a second time.
        list.scrollBy(0, -100);
        list.scrollBy(0, 200);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.until(() -> list.getAdapter().getItemCount() == 36);
    }

    private static String getString(MainActivity main, int id) {
        return main.getString(id);
    }
}
