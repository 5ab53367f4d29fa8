/*
 * Adds a per-row click callback to a RecyclerView. The private constructor registers a
 * child-attach listener that gives each row view one shared click handler as it attaches. The
 * handler converts the view to its adapter position and passes that on. Instances live in a weak
 * map keyed by the RecyclerView, so an entry can disappear once its RecyclerView is collected.
 */
package com.sylator.khmermusic.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Row clicks for a RecyclerView. addTo gives one instance per RecyclerView, so a later call
 * replaces the listener instead of adding another.
 */
public class ItemClickSupport {
    private static final Map<RecyclerView, ItemClickSupport> attached = new WeakHashMap<>();
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private ItemClickSupport(final RecyclerView recyclerView) {
        final View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION comes back for a row that is being removed or not yet laid out, and
                // such clicks are dropped. The listener is read at click time, so a replacement
                // takes effect immediately.
                int position = recyclerView.getChildAdapterPosition(v);
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClicked(recyclerView, position, v);
                }
            }
        };
        // Only rows attached after this registration receive the click handler.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(onClick);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        ItemClickSupport support = attached.get(recyclerView);
        if (support == null) {
            support = new ItemClickSupport(recyclerView);
            attached.put(recyclerView, support);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }
}
