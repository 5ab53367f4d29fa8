/*
 * Exercises SearchActivity and ApiRequests. A query typed into search_query and sent with the
 * keyboard's search action sets the static ApiRequests.endPoint, which the tests read to see what
 * was requested, and the results fill the list page by page. One test points the API domain at an
 * address with no server so that the error view appears. Another calls ApiRequests directly to
 * check how endPoint is encoded.
 */
package com.sylator.khmermusic;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sylator.khmermusic.activities.AudioPlayerActivity;
import com.sylator.khmermusic.activities.MainActivity;
import com.sylator.khmermusic.activities.SearchActivity;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.network.ApiRequests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static void search(SearchActivity activity, String query) {
        EditText field = activity.findViewById(R.id.search_query);
        field.setText(query);
        // onEditorAction with IME_ACTION_SEARCH fires the field's editor action listener, as
        // pressing the keyboard's search key does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Search from the toolbar: the query goes to the server's search; results page on; a tap plays them; empty sends nothing. */
    @Test
    public void searchPagesAndPlays() throws Exception {
        Host.api();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search));
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.savedMusic_recyclerview);
        // A marker value: if the blank query sent a request, endPoint would change, so its staying
        // none shows nothing was sent.
        ApiRequests.endPoint = "none";
        search(activity, "  ");
        assertEquals("none", ApiRequests.endPoint);

        search(activity, "o");
        Host.until(() -> list.getAdapter().getItemCount() > 0);
        // Pages hold 10. The first request is o/0/10, and scrolling past the tenth row makes the
        // second, o/10/10, which brings 3 more for 13 in all; the last item's id is 12.
        assertEquals("o/0/10", ApiRequests.endPoint);
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(9);
        list.scrollBy(0, 200);
        Host.until(() -> list.getAdapter().getItemCount() == 13 && !SearchActivity.searchModalsArrayListMediaItem.isEmpty());
        assertEquals("o/10/10", ApiRequests.endPoint);
        assertEquals(13, SearchActivity.searchModalsArrayListMediaItem.size());
        assertEquals(12, SearchActivity.searchModalsArrayListMediaItem.get(12).getId());

        search(activity, "golden lotus");
        Host.until(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        list.getChildAt(0).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(4, player.getIntExtra(AudioPlayerActivity.EXTRA_PLAYLISTID, 0));
        assertEquals("Golden Lotus", SearchActivity.searchModalsArrayListMediaItem.get(0).getTitle());
    }

    /** A failing search shows the error view. */
    @Test
    public void failingSearchShowsError() throws Exception {
        // Nothing listens on port 1 of the local host, so the search request fails; Host.api() in
        // finally runs even if the wait throws.
        System.setProperty(App.API_DOMAIN_PROPERTY, "http://127.0.0.1:1");
        try {
            SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
            search(activity, "lotus");
            View error = activity.findViewById(R.id.error_view);
            Host.until(() -> error.getVisibility() == View.VISIBLE);
        } finally {
            Host.api();
        }
    }

    /** Endpoints: plus signs become %20; in a search, quotes and runs of white space do too. */
    @Test
    public void endpointEncoding() {
        // Plus signs become %20 even for a request that is not a search.
        ApiRequests.endPoint = "/apiv4/searchSong/a+b";
        ApiRequests.getLatestSongs(response -> { }, error -> { });
        assertEquals("/apiv4/searchSong/a%20b", ApiRequests.endPoint);

        // Trace: the apostrophe becomes one %20, the space and quote before x become one, and the
        // quote, space, tab and two spaces after x become one, giving it%20s%20x%20y/0/30; the URL
        // is App.getApiSearch() followed by that endPoint.
        ApiRequests.endPoint = "it's \"x\" \t  y/0/30";
        String url = ApiRequests.getSearchSong(response -> { }, error -> { }).getUrl();
        assertEquals("it%20s%20x%20y/0/30", ApiRequests.endPoint);
        assertEquals(App.getApiSearch() + "it%20s%20x%20y/0/30", url);
    }
}
