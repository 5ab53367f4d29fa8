/*
 * Holds app-wide values: the storage request code, strings read from resources, relative API paths
 * that the song tabs extend with an offset and a limit, two full search URLs, a location service
 * URL, mutable time fields, and a feedback message that ends with device details.
 */
package com.sylator.khmermusic.constant;

import android.os.Build;

import com.sylator.khmermusic.R;
import com.sylator.khmermusic.base.App;

public class AndroidConstants {

    public static final int REQUEST_CODE_READ_STORAGE=200;
    public static final String APP_PACKAGE = "com.sylator.khmermusic";
    /**
     * These three fields are filled during class initialization through App.getApplication(), so
     * this class must be touched first only after the application object is available.
     */
    public static final String myPreference = App.getApplication().getString(R.string.Mypref);
    public static final String BeAbleToWrite = App.getApplication().getString(R.string
            .writeStorage);
    public static final String fileWasMissing = App.getApplication().getString(R.string
            .fileWasMissing);
    /**
     * Relative paths that a tab extends: classic with offset 30 and limit 30 becomes
     * "/apiv4/getTopClassic/30/30" in ClassicSongTab.
     */
    public static String classic = "/apiv4/getTopClassic/";
    public static String lastest = "/apiv4/getLastSong/";
    public static String modern = "/apiv4/getTopModern/";
    public static String production = "/apiv4/getAllProduction/";
    public static String singer = "/apiv4/getAllSinger/";
    public static String getAlbumByProductionID = "/apiv4/getAllAlbumByProductionID/";
    public static String getSongsByAlbum = "/apiv4/album_id/";
    public static String getSongsBySinger = "/apiv4/getSongBySingerID/";
    /**
     * Unlike the paths above, suggest and search are complete URLs.
     */
    public static String suggest = "https://songs-api.example/ks/ksv2/index.php/apiv4/suggest/";
    public static String search = "https://songs-api.example/ks/ksv2/index.php/apiv4/searchSong/";
    public static final String location_service = "https://ipof.in/json";
    public static int HOUR = 0;
    public static int MINUTE = 0;
    public static String AM_PM = "";
    /**
     * Built once when the class loads, with one "label : value" line per Build field, each
     * preceded by a newline.
     */
    public static String details = "\n" + "VERSION.RELEASE : " + Build.VERSION.RELEASE + "\n" + "VERSION.SDK.NUMBER : " + Build.VERSION
            .SDK_INT + "\n" + "BRAND : " + Build.BRAND + "\n" + "MANUFACTURER : " + Build.MANUFACTURER + "\n" + "MODEL : " + Build.MODEL;
    public static String message = "\u179f\u17bc\u1798\u179f\u179a\u179f\u17c1\u179a\u1798\u178f\u17b7 \u1793\u17b7\u1784 \u1799\u179b\u17cb\u1794\u179b\u17cb\u179a\u1794\u179f\u17cb\u17a2\u17d2\u1793\u1780\u1793\u17c5\u1791\u17b8\u1793\u17c1\u17c7: "
            + "\n" + "================================" + "\n\n" + "\u1796\u178f\u17cd\u1798\u17b6\u1793\u1791\u17bc\u179a\u179f\u17d0\u1796\u17d2\u1791\u179a\u1794\u179f\u17cb\u17a2\u17d2\u1793\u1780\u179f\u17c6\u179a\u17b6\u1794\u17cb\u1787\u17bd\u1799\u178a\u179b\u17cb\u1780\u17b6\u179a\u178a\u17c4\u17c7" +
            "\u179f\u17d2\u179a\u17b6\u1799:" + details;
    public static String feedback_subj = "\u1798\u178f\u17b7 \u1793\u17b7\u1784 \u179f\u17c6\u178e\u17bc\u1798\u1796\u179a\u179f\u17c6\u179a\u17b6\u1794\u17cb Khmer Song Pro";


}
