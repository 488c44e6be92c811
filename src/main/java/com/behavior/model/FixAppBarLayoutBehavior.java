/*
 * Ends a fling of the scrolling content once the app bar has reached the end it is moving toward.
 * Both nested-scroll callbacks first let the stock behaviour move the bar. They then pass the
 * scroll amount to stopNestedScrollIfNeeded, which reads the bar's new offset and acts only on
 * non-touch scrolls.
 */
package com.behavior.model;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * AppBarLayout behaviour that ends a fling of the content once the content can scroll no
 * further, so the app bar does not jitter against a fling that has already run out.
 */
public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior() {
        super();
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        // dyUnconsumed is the part of the scroll the content could not take itself, so the check
        // runs on the leftover of the fling.
        stopNestedScrollIfNeeded(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Runs after super, so the offset read in the check already includes this step's movement
        // of the bar.
        stopNestedScrollIfNeeded(dy, child, target, type);
    }

    /**
     * A fling (non-touch scroll) is stopped when the app bar is fully expanded and the content
     * is at its top, or the app bar is fully collapsed and the content is at its end.
     */
    private void stopNestedScrollIfNeeded(int dy, AppBarLayout child, View target, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            final int currOffset = getTopAndBottomOffset();
            // Offset 0 means fully expanded. With a scroll range of 300 px, offset -300 means
            // fully collapsed, so a fling with dy > 0 arriving at -300 is ended here.
            if ((dy < 0 && currOffset == 0) || (dy > 0 && currOffset == -child.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
