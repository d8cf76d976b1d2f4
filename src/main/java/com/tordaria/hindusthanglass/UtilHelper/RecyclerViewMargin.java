package com.tordaria.hindusthanglass.UtilHelper;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the rows of a list: horizontal pixels on each side of a row, vertical pixels below each
 * row and above the first.
 */
public class RecyclerViewMargin extends RecyclerView.ItemDecoration {

    private final int horizontal;
    private final int vertical;

    public RecyclerViewMargin(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = horizontal;
        outRect.right = horizontal;
        outRect.bottom = vertical;
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.top = vertical;
        }
    }
}
