/*
 * Static helpers for the app's screens: a network check, short play-count labels, a Base64 text
 * decoder, a Facebook link builder and song download handling. file_download, checkIfFilesExist
 * and deleteFile all find a song's file through songFile, so one mp3 URL always maps to the same
 * file in the public music folder. removeSongFromDownloadManagerList also matches downloads by
 * that URL.
 */
package com.sylator.khmermusic.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.sylator.khmermusic.UtilsSQLiteHelper.SavedMusicDataSource;
import com.sylator.khmermusic.modals.DummySong;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Utils {

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return network != null && network.isConnected();
    }

    /**
     * Play counts in short form: 950 stays 950, 1500 gives 1.5K, 2300000 gives 2.3M.
     */
    public static String formatValue(double value) {
        String[] units = {"", "K", "M", "B", "T"};
        int unit = 0;
        // The threshold is 999.95 rather than 1000 because "%.1f" would print 999.96 as "1000.0".
        // Dividing first gives 0.99996, which prints as "1.0" and is trimmed to "1K". The unit
        // stops at T, so 5e15 gives "5000T".
        while (value >= 999.95 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        String number = String.format(Locale.US, "%.1f", value);
        // A trailing ".0" is dropped, so 98000 gives 98.0 and then "98K". Locale.US keeps a point
        // as the decimal separator.
        return (number.endsWith(".0") ? number.substring(0, number.length() - 2) : number) + units[unit];
    }

    public static String deleteCharAt(String text, int index) {
        return new StringBuilder(text).deleteCharAt(index).toString();
    }

    public static String base64Decode(String text) {
        // The bytes are read as UTF-8, and malformed Base64 makes Base64.decode throw
        // IllegalArgumentException.
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * Opens the page in the Facebook app when it is installed, else in the browser.
     */
    public static Intent newFacebookIntent(PackageManager packageManager, String url) {
        Uri uri = Uri.parse(url);
        try {
            // A missing package throws NameNotFoundException, which is caught below, and a
            // disabled one fails this check; both cases keep the plain web URI.
            if (packageManager.getApplicationInfo("com.facebook.katana", 0).enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Asks the DownloadManager for the song's mp3 in the public music folder, and saves the song
     * in the database.
     */
    public static void file_download(Context context, DummySong song) throws NoSuchAlgorithmException {
        File file = songFile(song);
        // The folder must exist before DownloadManager is given a destination inside it.
        file.getParentFile().mkdirs();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(song.getMp3_url()))
                .setTitle(song.getTitle())
                .setDestinationUri(Uri.fromFile(file))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);

        // The song row is written as soon as the download is queued, not when it finishes.
        SavedMusicDataSource dataSource = new SavedMusicDataSource(context);
        dataSource.open();
        dataSource.addMusic(song.getId(), song.getTitle(), song.getArt_network_url(), song.getDuration(),
                song.getSinger_image(), song.getAlbum(), song.getPlayCount(), song.getMp3_url(), song.getSinger_title());
        dataSource.close();
    }

    public static boolean checkIfFilesExist(DummySong song) {
        try {
            // Returns false when MD5 is unavailable, because the file name cannot be formed.
            return songFile(song).exists();
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    public static boolean deleteFile(DummySong song) {
        try {
            // File.delete also returns false when there was no file to remove.
            return songFile(song).delete();
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    /**
     * Removes the song's downloads, found by their mp3 URL, from the DownloadManager.
     */
    public static void removeSongFromDownloadManagerList(Context context, DummySong song) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // An empty Query matches every download, so all entries are scanned and each one with the
        // same URI is removed, duplicates included.
        Cursor cursor = manager.query(new DownloadManager.Query());
        while (cursor.moveToNext()) {
            if (song.getMp3_url().equals(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)))) {
                manager.remove(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
        }
        cursor.close();
    }

    /**
     * The song's file in the public music folder, named by the MD5 of its mp3 URL.
     */
    private static File songFile(DummySong song) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(song.getMp3_url().getBytes(StandardCharsets.UTF_8));
        StringBuilder name = new StringBuilder();
        for (byte b : digest) {
            // "%02x" prints each byte, negative ones included, as two lower-case hex digits, so
            // the 16-byte digest gives a 32-character name.
            name.append(String.format("%02x", b));
        }
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name + ".mp3");
    }
}
