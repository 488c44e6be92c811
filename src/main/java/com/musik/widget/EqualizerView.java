/*
 * Builds a small level-meter animation from plain white views laid side by side and scaled
 * vertically from their bottom edge. animateBars builds one looping AnimatorSet over the bars'
 * scaleY on first use and reuses it afterwards. stopBars cancels that set and runs a short one-off
 * set down to the rest scale. Each of the two cancels the other when it starts. release cancels
 * both and forgets them, so the next animateBars builds the looping set again.
 */
package com.musik.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Three bars that rise and fall while music plays. animateBars starts them, stopBars lowers them
 * and holds them still, release drops the animators.
 */
public class EqualizerView extends LinearLayout {

    // Heights each bar runs through in one cycle, as a share of the view's height.
    private static final float[][] BAR_STEPS = {
            {0.2f, 0.8f, 0.4f, 1f, 0.3f, 0.7f, 0.2f},
            {0.6f, 0.3f, 1f, 0.5f, 0.9f, 0.2f, 0.6f},
            {0.4f, 1f, 0.2f, 0.7f, 0.3f, 0.9f, 0.4f}
    };
    /**
     * Rest scale, used when the bars are built and as the target of stopBars.
     */
    private static final float STOPPED_HEIGHT = 0.2f;

    /**
     * One bar per row of BAR_STEPS. Each row ends on the value it starts with, so the infinite
     * repeat loops without a jump.
     */
    private final View[] bars = new View[BAR_STEPS.length];
    private AnimatorSet playingSet;
    private AnimatorSet stopSet;
    private int animationDuration = 3000;

    public EqualizerView(Context context) {
        this(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        for (int i = 0; i < bars.length; i++) {
            View bar = new View(context);
            bar.setBackgroundColor(Color.WHITE);
            bar.setScaleY(STOPPED_HEIGHT);
            // Zero width with weight 1 splits the width equally among the bars, and the 1 dp side
            // margins leave 2 dp between neighbours.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            params.setMargins(gap, 0, gap, 0);
            addView(bar, params);
            bars[i] = bar;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The bars grow from the bottom.
        for (View bar : bars) {
            // scaleY pivots on the centre by default. Pinning the pivot to the height after each
            // layout keeps the bottom edge still as the bar scales.
            bar.setPivotY(bar.getHeight());
        }
    }

    /**
     * Length in ms of one cycle of the bars. It applies from the next animateBars.
     */
    public void setAnimationDuration(int duration) {
        animationDuration = duration;
        // A running set keeps its old length. Only an idle one is dropped, so that animateBars
        // builds it again with the new value.
        if (playingSet != null && !playingSet.isRunning()) {
            playingSet = null;
        }
    }

    public void animateBars() {
        // The lowering animation would keep writing scaleY against the looping one, so it is
        // cancelled first.
        if (stopSet != null && stopSet.isRunning()) {
            stopSet.cancel();
        }
        if (playingSet == null) {
            playingSet = new AnimatorSet();
            Animator[] animators = new Animator[bars.length];
            for (int i = 0; i < bars.length; i++) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(bars[i], "scaleY", BAR_STEPS[i]);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animators[i] = animator;
            }
            playingSet.playTogether(animators);
            // The set passes this length to each bar's animator, so every bar runs through its
            // whole row once per cycle.
            playingSet.setDuration(animationDuration);
        }
        if (!playingSet.isRunning()) {
            playingSet.start();
        }
    }

    public void stopBars() {
        if (playingSet != null && playingSet.isRunning()) {
            playingSet.cancel();
        }
        // A lowering already under way is left to finish rather than being restarted from the
        // bars' current scale.
        if (stopSet != null && stopSet.isRunning()) {
            return;
        }
        // Built anew each time, so the bars go down from wherever they stand now.
        stopSet = new AnimatorSet();
        Animator[] animators = new Animator[bars.length];
        for (int i = 0; i < bars.length; i++) {
            animators[i] = ObjectAnimator.ofFloat(bars[i], "scaleY", bars[i].getScaleY(), STOPPED_HEIGHT);
        }
        stopSet.playTogether(animators);
        stopSet.setDuration(200);
        stopSet.start();
    }

    public boolean isAnimating() {
        return playingSet != null && playingSet.isRunning();
    }

    public void release() {
        if (playingSet != null) {
            playingSet.cancel();
            playingSet = null;
        }
        if (stopSet != null) {
            stopSet.cancel();
            stopSet = null;
        }
    }
}
