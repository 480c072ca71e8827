/*
 * Sets each grid item's margins from its adapter position: items on the grid's outer edges get the
 * offsets, and inner gaps get the spacing. The offsets and spacings start at ColorMatcher.toPx(8),
 * or 0 for horizontal spacing, and setters can change them before layout.
 */
package com.meltatix.project.beadsapp.color;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Must be positive, since it divides the position.
     */
    private final int spanCount;
    private int topOffset = ColorMatcher.toPx(8);
    private int leftOffset = ColorMatcher.toPx(8);
    private int verticalSpacing = ColorMatcher.toPx(8);
    private int horizontalSpacing = 0;

    public GridSpacingDecoration(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Column and row come from the position, for example position 7 with 3 spans is column 1,
        // row 2.
        int column = position % spanCount;
        int row = position / spanCount;

        // edges get the offsets, gaps between items get the spacing
        outRect.left = column == 0 ? leftOffset : horizontalSpacing;
        // The right edge reuses leftOffset, so both side edges get the same margin.
        outRect.right = column == spanCount - 1 ? leftOffset : 0;
        outRect.top = row == 0 ? topOffset : verticalSpacing;
        // The last row index is (itemCount - 1) / spanCount, for example 7 items in 3 spans gives
        // row 2, so only position 6 gets the bottom offset.
        outRect.bottom = row == (state.getItemCount() - 1) / spanCount ? topOffset : 0;
    }
}
