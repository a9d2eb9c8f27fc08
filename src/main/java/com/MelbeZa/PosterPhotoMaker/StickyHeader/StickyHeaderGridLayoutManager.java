package com.MelbeZa.PosterPhotoMaker.StickyHeader;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical grid of spanCount columns for a StickyHeaderGridAdapter: each section's header takes
 * a whole row and its items fill the columns below it.
 */
public class StickyHeaderGridLayoutManager extends GridLayoutManager {

    private RecyclerView.Adapter adapter;

    public StickyHeaderGridLayoutManager(int spanCount) {
        // GridLayoutManager keeps no Context; it only lays out the views its RecyclerView gives.
        super(null, spanCount);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == StickyHeaderGridAdapter.TYPE_HEADER ? getSpanCount() : 1;
            }
        });
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        adapter = newAdapter;
    }
}
