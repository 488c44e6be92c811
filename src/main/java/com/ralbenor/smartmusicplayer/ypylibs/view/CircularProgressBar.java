/*
 * Draws a 270 degree arc each frame and asks for the next frame while the view is shown. The spin
 * therefore runs with no animator and stops by itself when the view is hidden or detached. The
 * stroke width and colour are fixed in the constructor.
 */
package com.ralbenor.smartmusicplayer.ypylibs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ralbenor.smartmusicplayer.R;

/**
 * An indeterminate spinner: an arc in the accent colour that turns while the view is shown.
 */
public class CircularProgressBar extends View {

    /**
     * Milliseconds for one full turn.
     */
    private static final long TURN_DURATION = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 3 dp converted to pixels for this display.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke width is kept inside the padding, so the round-capped stroke is not
        // clipped at the view's edges.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // The start angle follows the clock, so every frame draws the arc a little further on.
        float start = (System.currentTimeMillis() % TURN_DURATION) * 360f / TURN_DURATION;
        // With 1000 ms per turn, a clock ending in 250 ms gives a start of 90 degrees, so the arc
        // runs from 90 to 360.
        canvas.drawArc(bounds, start, 270, false, paint);
        if (isShown()) {
            // Once the view is hidden no new frame is requested, so the arc stays still until
            // something else invalidates the view.
            postInvalidateOnAnimation();
        }
    }
}
