/*
 * Pads every RecyclerView item by the same pixel amount on all sides; the amount is fixed when the
 * decoration is built.
 */
package com.mivorio.dev660523.app668412;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every grid cell the same small spacing on each side.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(Context context) {
        // Two dp converted to pixels and rounded: density 1.5 gives 3, and density 2.75 gives 5.5,
        // which rounds to 6.
        spacing = Math.round(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
