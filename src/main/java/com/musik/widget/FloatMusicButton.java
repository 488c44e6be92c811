/*
 * Shows a floating action button whose icon is drawn in code and morphs between a play triangle
 * and two pause bars. setMode animates the drawable's progress from wherever it stands toward 1
 * for pause or 0 for play. The drawable rebuilds its path from that progress on every draw.
 */
package com.musik.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A floating play button whose icon turns between play and pause. setMode(PLAY_TO_PAUSE) ends
 * on the pause icon (music playing), PAUSE_TO_PLAY on the play icon.
 */
public class FloatMusicButton extends FloatingActionButton {

    public enum MusicState {
        PLAY_TO_PAUSE, PAUSE_TO_PLAY
    }

    /**
     * Created once in the constructor at 24 dp and set as the button's image. setMode changes only
     * its progress.
     */
    private final PlayPauseDrawable icon;
    private ValueAnimator animator;

    public FloatMusicButton(Context context) {
        this(context, null);
    }

    public FloatMusicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        icon = new PlayPauseDrawable(size);
        setImageDrawable(icon);
    }

    public void setMode(MusicState state) {
        float target = state == MusicState.PLAY_TO_PAUSE ? 1f : 0f;
        // Cancelling the previous animator stops two animators from writing progress at once when
        // the mode flips mid-morph.
        if (animator != null) {
            animator.cancel();
        }
        // Starting from the current progress lets a reversal continue from the half-drawn shape
        // instead of snapping back.
        animator = ValueAnimator.ofFloat(icon.progress, target);
        animator.setDuration(250);
        animator.addUpdateListener(animation -> icon.setProgress((float) animation.getAnimatedValue()));
        animator.start();
    }

    /**
     * Draws a play triangle at progress 0 and two pause bars at 1, moving each corner in between.
     * The triangle is cut down the middle, so each half becomes one bar.
     */
    private static class PlayPauseDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final int size;
        /**
         * 0 draws the play shape and 1 the pause shape. setMode only animates it between those two
         * values.
         */
        private float progress;

        PlayPauseDrawable(int size) {
            this.size = size;
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
        }

        void setProgress(float progress) {
            this.progress = progress;
            invalidateSelf();
        }

        private float mix(float play, float pause) {
            // Linear blend: with play 50, pause 38 and progress 0.5, it returns 44.
            return play + (pause - play) * progress;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect b = getBounds();
            // For 100 by 100 bounds, side is 70, the box runs from 15 to 85, middle is 50 and each
            // pause bar is about 23.3 wide.
            float side = Math.min(b.width(), b.height()) * 0.7f;
            float left = b.exactCenterX() - side / 2, top = b.exactCenterY() - side / 2;
            float right = left + side, bottom = top + side, middle = left + side / 2;
            float bar = side / 3;

            path.reset();
            // Left half of the triangle -> left bar.
            path.moveTo(left, top);
            // At progress 0 this corner is (50, 32.5), where the triangle's upper edge crosses the
            // middle. At 1 it is (38.3, 15), the top right of the left bar.
            path.lineTo(mix(middle, left + bar), mix(top + side / 4, top));
            path.lineTo(mix(middle, left + bar), mix(bottom - side / 4, bottom));
            path.lineTo(left, bottom);
            path.close();
            // Right half of the triangle -> right bar.
            path.moveTo(mix(middle, right - bar), mix(top + side / 4, top));
            // At progress 0 both right-hand corners meet at the tip (85, 50), so this half draws
            // as a small triangle. At 1 they spread out to the bar's top and bottom.
            path.lineTo(right, mix(top + side / 2, top));
            path.lineTo(right, mix(top + side / 2, bottom));
            path.lineTo(mix(middle, right - bar), mix(bottom - side / 4, bottom));
            path.close();
            canvas.drawPath(path, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // The anti-aliased edges and the empty space around the shape are partly transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
