package com.dorvelio.xqwk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The grid of picked photos. It sits inside scrolling pages, so it lays out all its rows (the
 * RecyclerView's auto-measure sizes it to its content).
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
