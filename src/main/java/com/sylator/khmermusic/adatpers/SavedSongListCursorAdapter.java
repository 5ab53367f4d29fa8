/*
 * Shows the saved songs in a RecyclerView and lets the user delete one through a spinner on each
 * row. onBindViewHolder fills each row from a DummySong and gives its spinner a CustomAdapter over
 * the shared two-entry list, plus a MusicOptions listener tied to the row position. Picking
 * "Delete" calls openComfirmationDialog, whose yes button removes the file, the database row and
 * the download-manager entry, reloads the saved lists through SavedMusicActivity and redraws the
 * adapter. Dialog and toast text comes from resources and, below Lollipop, is passed through
 * renderKhmer before use.
 */
package com.sylator.khmermusic.adatpers;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.sylator.khmermusic.R;
import com.sylator.khmermusic.UtilsSQLiteHelper.SavedMusicDataSource;
import com.sylator.khmermusic.activities.SavedMusicActivity;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.modals.DummySong;
import com.sylator.khmermusic.utils.FontCache;
import com.sylator.khmermusic.utils.KHBattambangTextView;
import com.sylator.khmermusic.utils.TypefaceSpan;
import com.sylator.khmermusic.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SavedSongListCursorAdapter extends RecyclerView.Adapter<SavedSongListCursorAdapter.ViewHolder> {
    private List<DummySong> items;
    Context context;
    /**
     * Spinner entries shared by every row: index 0 is the empty entry shown while nothing is
     * chosen, and index 1 is "Delete". The constructor fills this list, and MusicOptions compares
     * against these strings.
     */
    List<String> list = new ArrayList<String>();
    private int itemLayout;
    /**
     * Dropdown index that CustomAdapter hides; 0 keeps the blank entry out of the open list, so
     * only "Delete" can be picked.
     */
    int hidingItemIndex = 0;

    /**
     * Looks up the row's views once per inflated layout; any id missing from the layout passed as
     * itemLayout leaves its field null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public KHBattambangTextView mName;
        public NetworkImageView singerImage;
        public TextView duration;
        public TextView album;
        public Spinner moreImage;
        public NetworkImageView artWorkURL;

        public ViewHolder(View v) {
            super(v);
            mName = (KHBattambangTextView) itemView.findViewById(R.id.title);
            artWorkURL = (NetworkImageView) itemView.findViewById(R.id.img_artwork);
            singerImage = (NetworkImageView) itemView.findViewById(R.id.singer_img);
            duration = (TextView) itemView.findViewById(R.id.duration);
            album = (TextView) itemView.findViewById(R.id.album);
            moreImage = (Spinner) itemView.findViewById(R.id.more_img);
        }
    }

    /**
     * Listener for one row's spinner; position is the adapter position at bind time and is used to
     * look up the song in getItems() when an entry is chosen.
     */
    public class MusicOptions implements AdapterView.OnItemSelectedListener {
        private int position;
        private Spinner spinner;

        public MusicOptions(Spinner itemSpinner, int pos) {
            this.position = pos;
            this.spinner = itemSpinner;
        }

        @Override
        public void onItemSelected(AdapterView<?> parentSpinner, View view, int spnPosition, long id) {
            // On selecting a spinner this method executes
            Log.e("MainAdapter=", list.get(spnPosition));
            Log.e("MainAdapter=", getItems().get(position).getTitle());
            // Only the "Delete" string acts; choosing the blank entry at index 0 does nothing.
            if (list.get(spnPosition).equals("Delete")) {
                openComfirmationDialog(getItems().get(position));
                // Resets to the blank entry because a Spinner reports a selection only when it
                // changes; this lets Delete be picked again on the same row.
                parentSpinner.setSelection(0);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parentSpinner) {
        }

    }

    /**
     * Spinner adapter that drops one entry from the open dropdown while keeping it as a value the
     * closed spinner can show.
     */
    public class CustomAdapter extends ArrayAdapter<String> {
        private int hidingItemIndex;

        public CustomAdapter(Context ctx, int txtViewResourceId, List<String> objects, int hidingItem) {
            super(ctx, txtViewResourceId, objects);
            hidingItemIndex = hidingItem;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

            View v;
            // The hidden entry gets a fresh TextView set to GONE, so it takes no space. Other
            // positions pass null as convertView, so a recycled GONE view is never reused for a
            // visible entry.
            if (position == hidingItemIndex) {
                TextView tv = new TextView(getContext());
                // Set the text to be not displayed
                tv.setVisibility(View.GONE);
                v = tv;
            } else {
                v = super.getDropDownView(position, null, prnt);
            }

            return v;
        }
    }

    /**
     * items must not be null, since its size is logged here. The spinner list is filled in the
     * order that hidingItemIndex and MusicOptions rely on.
     */
    public SavedSongListCursorAdapter(Context context, List<DummySong> items, int itemLayout) {
        this.items = items;
        this.context = context;
        Log.e("SavedSongList", "" + items.size());
        this.itemLayout = itemLayout;
        list.add("");
        list.add("Delete");
    }

    public void setItems(List<DummySong> items) {
        this.items = items;
    }

    public List<DummySong> getItems() {
        return items;
    }

    public void clearData() {
        // The size is read before clear() so the removal notice covers the old rows; for example,
        // 4 items gives notifyItemRangeRemoved(0, 4).
        int size = this.items.size();
        this.items.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final DummySong dummySongItem = items.get(position);

        // A null entry is not bound, so the recycled row keeps whatever it showed before.
        if (dummySongItem != null) {
            viewHolder.mName.setTextWithRenderedText(dummySongItem.getTitle());

            Log.i("SaveSong", dummySongItem.getMp3_url());
            // The default and error images show while the URL loads and when loading fails.
            viewHolder.artWorkURL.setImageUrl(dummySongItem.getArt_network_url(),
                    App.getInstance().getVolleyImageLoader());
            viewHolder.artWorkURL.setDefaultImageResId(R.drawable.cover_album);
            viewHolder.artWorkURL.setErrorImageResId(R.drawable.cover_album);

            viewHolder.singerImage.setImageUrl(dummySongItem.getSinger_image(),
                    App.getInstance().getVolleyImageLoader());
            viewHolder.singerImage.setDefaultImageResId(R.drawable.cover_album);
            viewHolder.singerImage.setErrorImageResId(R.drawable.cover_album);

            viewHolder.duration.setText(dummySongItem.getDuration());
            viewHolder.album.setText(dummySongItem.getAlbum());

            // Creating adapter for spinner
            SavedSongListCursorAdapter.CustomAdapter dataAdapter =
                    new SavedSongListCursorAdapter.CustomAdapter(context,
                            android.R.layout.simple_spinner_item, list, hidingItemIndex);

            // Drop down layout style
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            viewHolder.moreImage.setAdapter(dataAdapter);
            // The blank entry is selected before the listener is attached; even if a selection
            // event reaches MusicOptions later, index 0 is ignored.
            viewHolder.moreImage.setSelection(0, false);

            // A new listener on each bind carries the current position and replaces the one from
            // the row's earlier binding.
            MusicOptions selectedListener = new MusicOptions(viewHolder.moreImage, position);
            viewHolder.moreImage.setOnItemSelectedListener(selectedListener);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

  /**
   * Builds and shows the yes/no dialog for deleting dummySong; nothing is removed until the
   * positive button is pressed.
   */
  public void openComfirmationDialog(final DummySong dummySong) {
      String msgStr, yesStr, noStr;
        // From Lollipop on, the raw resource strings are used; older versions get them passed
        // through renderKhmer on App.getKr().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            msgStr = context.getString(R.string.confirmation_msg).trim();
            yesStr = context.getString(R.string.confirmation_yes).trim();
            noStr = context.getString(R.string.confirmation_no).trim();
        } else {
            msgStr = App.getKr().renderKhmer(context.getString(R.string.confirmation_msg)).trim();
            yesStr = App.getKr().renderKhmer(context.getString(R.string.confirmation_yes)).trim();
            noStr = App.getKr().renderKhmer(context.getString(R.string.confirmation_no)).trim();
        }


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setMessage(msgStr);
        alertDialogBuilder.setPositiveButton(yesStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // The file is removed only if it is present. A failed delete is logged, and the
                // database and download-list removals still go ahead.
                if (Utils.checkIfFilesExist(dummySong)) {
                    if (Utils.deleteFile(dummySong)) {
                        Log.e("MainAdapter=", "File is deleted");
                    } else {
                        Log.e("MainAdapter=", "File is not deleted");
                    }
                }
                // A data source is opened for this delete and closed only after the saved lists
                // are reloaded, because setSavedSongs reads through it.
                SavedMusicDataSource db = new SavedMusicDataSource(context);
                db.open();
                db.deleteMusic(dummySong);
                Utils.removeSongFromDownloadManagerList(context, dummySong);
                // The shared lists are refilled from the database instead of removing one item,
                // so they match what is stored.
                SavedMusicActivity.setSavedSongs(db, context);
                db.close();
                // Redraws all rows rather than one position, so each row is rebound and its
                // MusicOptions gets a fresh position.
                notifyDataSetChanged();

                String msgDeletedStr;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    msgDeletedStr = context.getString(R.string.saved_music_deleted).trim();
                } else {
                    msgDeletedStr = App.getKr().renderKhmer(context.getString(R.string.saved_music_deleted)).trim();
                }

                // The span applies App.getFont() to the whole message, from 0 to its length, so
                // the toast shows in that font.
                SpannableString stringSpannable = new SpannableString(msgDeletedStr);
                stringSpannable.setSpan(new TypefaceSpan(App.getFont()), 0, stringSpannable.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(context, stringSpannable, Toast.LENGTH_LONG).show();
            }
        });

        alertDialogBuilder.setNegativeButton(noStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // on pressing cancel button
                dialog.cancel();
            }
        });


        AlertDialog alertDialog = alertDialogBuilder.create();
        // The message view and the buttons exist only after show(), so the font is applied after
        // it.
        alertDialog.show();
        TextView txtView = (TextView) alertDialog.findViewById(android.R.id.message);

        Typeface khmerFont;
        // The font file is chosen by version, like the strings: the NewAPI file from Lollipop on,
        // and the other file for text passed through renderKhmer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            khmerFont = FontCache.getTypeface("font/Kh-BattambangNewAPI.ttf", context);
        } else {
            khmerFont = FontCache.getTypeface("font/Kh-Battambang.ttf", context);
        }
        txtView.setTypeface(khmerFont);

        // Set Local Font
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(khmerFont, Typeface.NORMAL);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(khmerFont, Typeface.NORMAL);
    }
}
