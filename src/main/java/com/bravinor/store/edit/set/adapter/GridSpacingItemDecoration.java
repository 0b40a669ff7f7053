/*
 * Adds spacing around the items of a grid with spanCount columns, dividing each row's horizontal
 * spacing among the columns so that each gap between neighbours equals spacing.
 */
package com.bravinor.store.edit.set.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private boolean includeEdge;
    private int spacing;
    private int spanCount;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        if (includeEdge) {
            // With edges, for 3 columns and spacing 12, the lefts are 12, 8, 4 and the rights are
            // 4, 8, 12. Each gap is then 12, both outer edges get 12, and the first row also gets
            // a top margin.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Without edges the same example gives lefts 0, 4, 8 and rights 8, 4, 0, and only rows
            // after the first get spacing on top.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
