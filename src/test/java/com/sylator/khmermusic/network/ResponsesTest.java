/*
 * Robolectric tests that pass hand-built response bodies straight to the app's request objects
 * through parseNetworkResponse, with no network or request queue, and check the decoded models,
 * plus the row types of MainAdapter. Tests share the static ApiRequests.endPoint, so each one sets
 * it before building its request. khmerTitlesRenderedOnlyBeforeLollipop changes the static
 * Build.VERSION.SDK_INT and puts it back in a finally block.
 */
package com.sylator.khmermusic.network;

import android.os.Build;
import android.widget.FrameLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.sylator.khmermusic.adatpers.MainAdapter;
import com.sylator.khmermusic.modals.DummySong;
import com.sylator.khmermusic.modals.LocationServiceModal;
import com.sylator.khmermusic.modals.ProductionModal;
import com.sylator.khmermusic.viewHolders.FooterManager;
import com.sylator.khmermusic.viewHolders.SongManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResponsesTest {

    /** The API's framing: Base64 with one extra character at index 20. */
    private static NetworkResponse framed(String json) {
        // The encoded text must be longer than 20 characters or substring throws; every JSON body
        // used here is.
        String encoded = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        return new NetworkResponse((encoded.substring(0, 20) + "=" + encoded.substring(20)).getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void songsAreDecodedAndMp3SpacesEncoded() {
        // Set before the request is built because JUnit gives no fixed test order and another test
        // may have left a different value.
        ApiRequests.endPoint = "/apiv4/getLastSong/0/30";
        GsonGetRequest<ArrayList<DummySong>> request = ApiRequests.getLatestSongs(songs -> { }, error -> { });
        // The listeners are empty lambdas since only the parsed Response is checked.
        Response<ArrayList<DummySong>> response = request.parseNetworkResponse(framed("{\"results\": [{\"id\": \"4\","
                + " \"title\": \"ផ្កាឈូក\", \"artwork_url\": \"a.png\", \"duration\": \"03:10\", \"singer_image\": \"s.png\","
                + " \"album\": \"Lotus\", \"play_count\": \"1500\", \"mp3_url\": \"http://h/Golden Lotus 2.mp3 \", \"singer_title\": \"Keo\"}]}"));
        DummySong song = response.result.get(0);
        assertEquals("ផ្កាឈូក", song.getTitle());
        assertEquals("a.png", song.getArtwork_url());
        assertEquals("1500", song.getPlayCount());
        assertEquals("http://h/Golden%20Lotus%202.mp3", song.getMp3_url());
    }

    /** Khmer titles are reordered for the legacy font below Lollipop only, productions included. */
    @Test
    public void khmerTitlesRenderedOnlyBeforeLollipop() {
        // Three Khmer code points, U+1780 U+17C2 U+179C. Below Lollipop the title should come back
        // as U+17C2 U+1780 U+179C, with the second character moved to the front.
        String singer = "\u1780\u17C2\u179C";
        String song = "{\"results\": [{\"id\": \"4\", \"title\": \"t\", \"artwork_url\": \"a\", \"duration\": \"d\","
                + " \"singer_image\": \"s\", \"album\": \"b\", \"play_count\": \"1\", \"mp3_url\": \"m\", \"singer_title\": \"" + singer + "\"}]}";
        // Saved so that the finally block restores it even when an assertion fails, which keeps
        // the changed SDK level out of later tests.
        int sdk = Build.VERSION.SDK_INT;
        try {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP);
            // LOLLIPOP itself is the boundary: the singer title comes back unchanged.
            assertEquals(singer, ApiRequests.getLatestSongs(songs -> { }, error -> { }).parseNetworkResponse(framed(song)).result.get(0).getSinger_title());
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
            // The endpoint is switched before the production request is built, as in the other
            // tests.
            ApiRequests.endPoint = "/apiv4/getAllProduction/";
            ProductionModal production = ApiRequests.getProduction(productions -> { }, error -> { }).parseNetworkResponse(
                    framed("{\"results\": [{\"id\": \"1\", \"title_kh\": \"" + singer + "\", \"image\": \"i\"}]}")).result.get(0);
            assertEquals("\u17C2\u1780\u179C", production.getTitle_kh());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void bodyThatIsNotJsonIsAParseError() {
        ApiRequests.endPoint = "/apiv4/getAllSinger/";
        // The body is truncated JSON, still framed, so only the JSON parsing can fail.
        Response<?> response = ApiRequests.getSinger(singers -> { }, error -> { }).parseNetworkResponse(framed("{\"results\": [oops"));
        // Bad JSON must give a failed Response carrying a ParseError rather than throw out of
        // parseNetworkResponse.
        assertFalse(response.isSuccess());
        assertTrue(response.error instanceof ParseError);
    }

    @Test
    public void locationIsReadFromGeoipArray() {
        GsonGetRequestLocation<LocationServiceModal> request = ApiRequests.getLocationService(location -> { }, error -> { });
        // Unlike the API calls, this body is plain UTF-8 JSON with no Base64 framing. Per the
        // assertions, geoip index 1 is the latitude, 2 the longitude and 3 the city.
        LocationServiceModal location = request.parseNetworkResponse(new NetworkResponse(
                "{\"geoip\": [3, 11.55, 104.92, \"Phnom Penh\", \"PP\", \"KH\"]}".getBytes(StandardCharsets.UTF_8))).result;
        assertEquals(11.55, location.getLat(), 0);
        assertEquals(104.92, location.getLon(), 0);
        assertEquals("Phnom Penh", location.getCity());
        // The URL is fixed and does not come from ApiRequests.endPoint.
        assertEquals("https://ipof.in/json", request.getUrl());
    }

    /** A null entry is the footer; every fifteenth song row (not the first) has its own type. */
    @Test
    public void mainAdapterRowTypes() {
        List<DummySong> songs = new ArrayList<>();
        // There are 31 rows, so index 15 is the only interior fifteenth row, and the last row is
        // made null to act as the footer.
        for (int i = 0; i < 31; i++) {
            songs.add(new DummySong());
        }
        songs.set(30, null);
        MainAdapter adapter = new MainAdapter(songs);
        int song = adapter.getItemViewType(0);
        // Rows 1, 14 and 16 sit on either side of row 15 and must keep the plain song type.
        assertEquals(Arrays.asList(song, song, song), Arrays.asList(adapter.getItemViewType(1), adapter.getItemViewType(14), adapter.getItemViewType(16)));
        int ad = adapter.getItemViewType(15);
        int footer = adapter.getItemViewType(30);
        // Song, fifteenth-row and footer types must all differ.
        assertEquals(3, new java.util.HashSet<>(Arrays.asList(song, ad, footer)).size());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The fifteenth-row type still builds a SongManager holder, while only the footer type
        // builds a FooterManager.
        assertTrue(adapter.onCreateViewHolder(parent, ad) instanceof SongManager);
        assertTrue(adapter.onCreateViewHolder(parent, footer) instanceof FooterManager);
    }
}
