/*
 * Listens for download-complete broadcasts, looks up the finished download by its ID through
 * DownloadManager, and shows a long toast in the app font for a successful or failed save.
 */
package com.sylator.khmermusic.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.Toast;

import com.sylator.khmermusic.R;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.utils.TypefaceSpan;

public class DownloadMusicReceiver extends BroadcastReceiver {


    Context context;
    public DownloadMusicReceiver(Context context){
        this.context = context;
    }
    /**
     * No-argument constructor so the system can create the receiver when it is declared in the
     * manifest.
     */
    public DownloadMusicReceiver(){

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String msgStr = null;
        SpannableString successMsg = null;
        SpannableString failedMsg = null;
        if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){
            // Defaults to ID 0 when the extra is absent; the query below then finds no matching
            // row and no toast is shown.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = mDownloadManager.query(query);
            // An empty cursor, for example when the download was removed before this ran, skips
            // all messages.
            if(c.moveToFirst()){
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = c.getInt(columnIndex);
                // Only successful and failed statuses produce a message; other statuses are
                // ignored.
                switch(status){
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // From Lollipop onward the string is shown as is; older versions first
                        // pass it through renderKhmer so the text displays with the app's font.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            msgStr = context.getString(R.string.saved_music_success).trim();
                        } else {
                            msgStr = App.getKr().renderKhmer(context.getString(R.string.saved_music_success)).trim();
                        }
                        successMsg = new SpannableString(msgStr);
                        // The span covers the whole text, from 0 to its length, so the entire
                        // toast uses App.getFont(); EXCLUSIVE_EXCLUSIVE keeps it from spreading to
                        // inserted text.
                        successMsg.setSpan(new TypefaceSpan(App.getFont()), 0, successMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(context, successMsg, Toast.LENGTH_LONG).show();
                        break;
                    case DownloadManager.STATUS_FAILED:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            msgStr = context.getString(R.string.saved_music_failed).trim();
                        } else {
                            msgStr = App.getKr().renderKhmer(context.getString(R.string.saved_music_failed)).trim();
                        }
                        failedMsg = new SpannableString(msgStr);
                        failedMsg.setSpan(new TypefaceSpan(App.getFont()), 0, failedMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(context, failedMsg,
                                Toast.LENGTH_LONG).show();
                        break;
                }
            }
            // Closed whether or not a row was found, so the cursor is released on every path after
            // the query.
            c.close();
        }
    }

}
