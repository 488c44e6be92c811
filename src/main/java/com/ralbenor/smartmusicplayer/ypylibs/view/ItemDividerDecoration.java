/*
 * getItemOffsets reserves the divider's intrinsic size after every child, and onDraw paints the
 * divider into that gap for each child on screen, including the last one. Both use the same
 * orientation test, so the space reserved and the space drawn always match.
 */
package com.ralbenor.smartmusicplayer.ypylibs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the drawable after every item: below it for VERTICAL, at its end for HORIZONTAL. Each
 * item is offset by the drawable's size, so in a grid it also spaces the cells.
 */
public class ItemDividerDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final Drawable divider;

    public ItemDividerDecoration(Context context, int orientation, Drawable divider) {
        // orientation is only compared with RecyclerView.VERTICAL; any other value is treated as
        // horizontal.
        this.orientation = orientation;
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (orientation == RecyclerView.VERTICAL) {
            // Only space below is added, so the first item has no gap above it.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == RecyclerView.VERTICAL) {
                // Starts past the margin so the line lands in the reserved offset rather than over
                // the item. For example, a child ending at 200 px with a bottom margin of 8 and a
                // 2 px divider is drawn from 208 to 210.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(child.getLeft(), top, child.getRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, child.getTop(), left + divider.getIntrinsicWidth(), child.getBottom());
            }
            // Drawn in onDraw, beneath the items, so an item view that reaches into the gap covers
            // it.
            divider.draw(canvas);
        }
    }
}
