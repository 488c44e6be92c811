/*
 * getSections decides everything: when the bar is turned off or the adapter gives no String
 * sections, nothing extra is drawn and touches go to the list as usual. draw paints the list
 * first, then the bar, its letters and the preview on top. onInterceptTouchEvent claims a press
 * that lands on the bar, and onTouchEvent turns the finger's y into a section and scrolls there.
 * currentSection and touchingBar are the state that touch handling and drawing share, and reset
 * clears them.
 */
package com.ralbenor.smartmusicplayer.ypylibs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with an index bar along its end edge. The bar lists the sections of an adapter
 * that is a SectionIndexer; touching or dragging on it scrolls to the section under the finger
 * and shows that section's letter large in the middle of the list (the preview). Colour setters
 * take colour resource ids.
 */
public class YPYRecyclerView extends RecyclerView {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final RectF previewRect = new RectF();

    /**
     * Setting it false makes getSections return null, which turns off both the drawing and the
     * touch handling.
     */
    private boolean indexBarVisible = true;
    private boolean previewVisible = true;
    /**
     * Off by default, so the touched section keeps the normal text colour.
     */
    private boolean highlightVisible;
    private int indexTextColor;
    private int highlightTextColor;
    private float cornerRadius;
    /**
     * Starts at 20 dp; the bar also keeps a quarter of this as its margin from the edges.
     */
    private float barWidth;
    /**
     * Multiplied by 255 to get the preview box's alpha; for example, 0.5 gives 127.
     */
    private float previewAlpha = 1f;

    /**
     * -1 means no section has been touched. scrollToSection sets it and reset puts it back to -1;
     * lifting the finger keeps it, so the highlight stays on the last section.
     */
    private int currentSection = -1;
    /**
     * True from a press on the bar until up or cancel; the preview is drawn only while it is true.
     */
    private boolean touchingBar;

    public YPYRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public YPYRecyclerView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YPYRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        barWidth = dp(20);
        cornerRadius = dp(5);
        // By default, opaque white letters on a translucent black bar.
        indexTextColor = 0xFFFFFFFF;
        highlightTextColor = 0xFFFFFFFF;
        barPaint.setColor(0x55000000);
        strokePaint.setStyle(Paint.Style.STROKE);
        // A width of 0 means no outline; setStrokeIndexbarWidth turns one on.
        strokePaint.setStrokeWidth(0);
        indexPaint.setTextAlign(Paint.Align.CENTER);
        indexPaint.setTextSize(sp(12));
        previewPaint.setColor(0xFF000000);
        previewTextPaint.setTextAlign(Paint.Align.CENTER);
        previewTextPaint.setTextSize(sp(50));
        previewTextPaint.setColor(0xFFFFFFFF);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    /**
     * The adapter's sections, or null when it has none to show.
     */
    private String[] getSections() {
        Adapter adapter = getAdapter();
        if (indexBarVisible && adapter instanceof SectionIndexer) {
            Object[] sections = ((SectionIndexer) adapter).getSections();
            // Only a String array counts, so an adapter that returns other objects, or an empty
            // array, shows no bar.
            if (sections instanceof String[] && sections.length > 0) {
                return (String[]) sections;
            }
        }
        return null;
    }

    private void updateBarRect() {
        // With the default 20 dp bar the margin is 5 dp, so the bar sits 5 dp in from the end
        // edge, the top and the bottom.
        float margin = barWidth / 4;
        // In a right to left layout the bar moves to the left edge.
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        float left = rtl ? margin : getWidth() - margin - barWidth;
        barRect.set(left, margin, left + barWidth, getHeight() - margin);
    }

    private int sectionAt(float y, int count) {
        // Maps y evenly over the bar. For example, with 26 sections on a 520 px bar whose top is
        // 10, a y of 110 gives 100 * 26 / 520 = 5.
        int section = (int) ((y - barRect.top) * count / barRect.height());
        // A finger above or below the bar clamps to the first or last section, so the index never
        // leaves the range.
        return Math.max(0, Math.min(count - 1, section));
    }

    @Override
    public void draw(Canvas canvas) {
        // The list is drawn first so the bar and the preview are painted over the items.
        super.draw(canvas);
        String[] sections = getSections();
        if (sections == null) return;

        // The bar's bounds are worked out again on every frame, so a change of size, width or
        // layout direction shows at once.
        updateBarRect();
        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, barPaint);
        if (strokePaint.getStrokeWidth() > 0) {
            strokePaint.setColor(indexTextColor);
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, strokePaint);
        }

        // Each section gets an equal slice of the bar, its letter centred in it.
        float slice = barRect.height() / sections.length;
        // ascent is negative, so half of descent plus ascent is the shift that centres the text
        // vertically on a point.
        float textOffset = (indexPaint.descent() + indexPaint.ascent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            indexPaint.setColor(highlightVisible && i == currentSection ? highlightTextColor : indexTextColor);
            // For example, a 500 px bar with 25 sections gives 20 px slices, so section 3 is
            // centred 70 px below the bar's top.
            canvas.drawText(sections[i], barRect.centerX(), barRect.top + slice * i + slice / 2 - textOffset, indexPaint);
        }

        // The range check also covers a section list that has shrunk since the touch began.
        if (previewVisible && touchingBar && currentSection >= 0 && currentSection < sections.length) {
            // The preview box is a square twice the text size, centred in the view.
            float size = previewTextPaint.getTextSize() * 2;
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            previewRect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
            previewPaint.setAlpha((int) (255 * previewAlpha));
            canvas.drawRoundRect(previewRect, cornerRadius, cornerRadius, previewPaint);
            float previewOffset = (previewTextPaint.descent() + previewTextPaint.ascent()) / 2;
            canvas.drawText(sections[currentSection], cx, cy - previewOffset, previewTextPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Only the press is tested here; once it is claimed, the rest of the gesture comes to
        // onTouchEvent.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && getSections() != null) {
            updateBarRect();
            // Returning true takes the gesture from the item views, so a press on the bar never
            // clicks the item beneath it.
            if (barRect.contains(e.getX(), e.getY())) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        String[] sections = getSections();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (sections != null) {
                    updateBarRect();
                    // A press outside the bar falls through to normal list scrolling.
                    if (barRect.contains(e.getX(), e.getY())) {
                        touchingBar = true;
                        // A parent such as a refresh layout must not take the drag away.
                        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                        // The press itself already scrolls, so tapping a letter jumps there
                        // without a drag.
                        scrollToSection(sectionAt(e.getY(), sections.length));
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchingBar) {
                    // If the bar was turned off during the drag, the move is still consumed but
                    // nothing scrolls.
                    if (sections != null) scrollToSection(sectionAt(e.getY(), sections.length));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchingBar) {
                    // Ending the touch hides the preview at the next draw; currentSection is kept.
                    touchingBar = false;
                    invalidate();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    private void scrollToSection(int section) {
        // Moving within one slice only redraws and does not scroll again.
        if (section != currentSection) {
            currentSection = section;
            // Only reached when getSections returned a list, which requires the adapter to be a
            // SectionIndexer, so the cast holds.
            int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
            LayoutManager layoutManager = getLayoutManager();
            // An offset of 0 puts the section's first row at the top, while plain scrollToPosition
            // may only bring it into view.
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
            } else {
                scrollToPosition(position);
            }
        }
        invalidate();
    }

    /**
     * Stops any scroll and drops the bar's touch and preview state before the list is reloaded.
     * toTop also goes back to the first row. Safe to call off the main thread.
     */
    public void reset(boolean toTop) {
        // The work is posted, so it runs later on the view's UI thread rather than during this
        // call.
        post(() -> {
            stopScroll();
            touchingBar = false;
            currentSection = -1;
            if (toTop) scrollToPosition(0);
            invalidate();
        });
    }

    public void setIndexBarVisibility(boolean visible) {
        indexBarVisible = visible;
        invalidate();
    }

    public void setPreviewVisibility(boolean visible) {
        previewVisible = visible;
        invalidate();
    }

    /**
     * Size in sp.
     */
    public void setIndexTextSize(int size) {
        // None of the style setters from here down redraw, so each change shows at the next draw.
        indexPaint.setTextSize(sp(size));
    }

    public void setIndexBarTextColor(int colorRes) {
        indexTextColor = color(colorRes);
    }

    public void setIndexBarColor(int colorRes) {
        barPaint.setColor(color(colorRes));
    }

    /**
     * Radius in px.
     */
    public void setIndexBarCornerRadius(int radius) {
        // One radius is shared by the bar and the preview box.
        cornerRadius = radius;
    }

    /**
     * Width in px.
     */
    public void setIndexbarWidth(float width) {
        // Also changes the margin, which is a quarter of the width.
        barWidth = width;
    }

    /**
     * Width in px of the bar's outline; 0 draws none.
     */
    public void setStrokeIndexbarWidth(int width) {
        strokePaint.setStrokeWidth(width);
    }

    /**
     * Size in sp.
     */
    public void setPreviewTextSize(int size) {
        previewTextPaint.setTextSize(sp(size));
    }

    public void setPreviewColor(int colorRes) {
        previewPaint.setColor(color(colorRes));
    }

    public void setPreviewTextColor(int colorRes) {
        previewTextPaint.setColor(color(colorRes));
    }

    /**
     * Opacity of the preview box, from 0 to 1.
     */
    public void setPreviewTransparentValue(float value) {
        previewAlpha = value;
    }

    public void setTypeface(Typeface typeface) {
        indexPaint.setTypeface(typeface);
        previewTextPaint.setTypeface(typeface);
    }

    /**
     * Used only after setIndexBarHighLateTextVisibility(true).
     */
    public void setIndexbarHighLateTextColor(int colorRes) {
        highlightTextColor = color(colorRes);
    }

    /**
     * Shows the section under the finger in the highlight colour.
     */
    public void setIndexBarHighLateTextVisibility(boolean visible) {
        highlightVisible = visible;
    }
}
