/*
 * Shows settings entries in a RecyclerView, one row per AppSettings, with its title and subtitle
 * set through setTextWithRenderedText. The list comes from the constructor or from setItems.
 * clearData empties it and reports the removed range, and getItemCount treats a null list as
 * empty.
 */
package com.sylator.khmermusic.adatpers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylator.khmermusic.R;
import com.sylator.khmermusic.modals.AppSettings;
import com.sylator.khmermusic.utils.KHBattambangTextView;

import java.util.List;

public class SettingsListCursorAdapter extends RecyclerView.Adapter<SettingsListCursorAdapter.ViewHolder> {
    private List<AppSettings> items;
    Context context;
    private int itemLayout;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public KHBattambangTextView mTitle;
        public KHBattambangTextView mSubTitle;

        public ViewHolder(View v) {
            super(v);
            mTitle = (KHBattambangTextView) itemView.findViewById(R.id.title);
            mSubTitle = (KHBattambangTextView) itemView.findViewById(R.id.subTitle);
        }
    }

    public SettingsListCursorAdapter(Context context, List<AppSettings> items, int itemLayout) {
        this.items = items;
        this.context = context;
        // items must not be null here, since its size is logged.
        Log.e("SavedSongList", "" + items.size());
        this.itemLayout = itemLayout;
    }

    public void setItems(List<AppSettings> items) {
        this.items = items;
    }

    public List<AppSettings> getItems() {
        return items;
    }

    public void clearData() {
        // The count is taken before clear() so all old rows are reported as removed; for example,
        // 3 items gives notifyItemRangeRemoved(0, 3).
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
        final AppSettings settingsItem = items.get(position);

        // A null entry is skipped, and its row keeps the text from an earlier bind.
        if (settingsItem != null) {
            viewHolder.mTitle.setTextWithRenderedText(settingsItem.getmTitle());
            viewHolder.mSubTitle.setTextWithRenderedText(settingsItem.getmSubTitle());

        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
