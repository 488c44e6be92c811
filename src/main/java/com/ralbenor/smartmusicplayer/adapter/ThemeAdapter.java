/*
 * Binds ThemeModel rows to item_theme cells: each cell gets a top-left to bottom-right gradient
 * built from the theme's start and end colour strings, and isSelected decides, against the theme
 * id saved in PrefsHelper, whether the tick shows. Clicks hand the theme to BaseRecyclerAdapter's
 * item click listener, and the holder fixes the swatch height once, when it is created.
 */
package com.ralbenor.smartmusicplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.model.ThemeModel;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.PrefsHelper;

/**
 * Grid of theme swatches: each cell shows the theme's gradient and name, and the saved theme
 * carries a tick. Cells are itemWidth wide and square.
 */
public class ThemeAdapter extends BaseRecyclerAdapter<ThemeModel> {
    // the colours setupBackground shows while no theme is saved
    private static final String DEFAULT_START = "#ca42e2";
    private static final String DEFAULT_END = "#7115a6";

    /**
     * Cell width in pixels, the unit of LayoutParams.height; 0 or less leaves the layout's own
     * height.
     */
    private final int itemWidth;

    public ThemeAdapter(Context context, ArrayList<ThemeModel> datas, int itemWidth) {
        super(context, datas);
        this.itemWidth = itemWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_theme, parent, false);
        return new ThemeHolder(itemView);
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        final ThemeModel theme = items.get(position);
        final ThemeHolder mHolder = (ThemeHolder) holder;

        mHolder.mTvName.setText(theme.getName());
        mHolder.mViewGradient.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{parseColor(theme.getStart()), parseColor(theme.getEnd())}));
        // isSelected reads the preference on every bind, so after a theme is saved, rebinding the
        // rows is enough to move the tick.
        mHolder.mTvSelected.setVisibility(isSelected(theme) ? View.VISIBLE : View.GONE);

        mHolder.mLayoutRoot.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(theme);
            }
        });
    }

    /**
     * The saved theme is selected. While none is saved, the theme with the default colours is.
     */
    private boolean isSelected(ThemeModel theme) {
        int savedId = PrefsHelper.getInt(context, PrefsHelper.KEY_THEME_ID);
        // A saved id of 0 is treated as none, so in that case only the colour comparison below can
        // tick a row.
        if (savedId != 0) {
            return theme.getId() == savedId;
        }
        // The comparison ignores case, so an upper-case spelling of the same colours in the data
        // matches too.
        return DEFAULT_START.equalsIgnoreCase(theme.getStart()) && DEFAULT_END.equalsIgnoreCase(theme.getEnd());
    }

    /**
     * An unparsable colour string falls back to black instead of failing the bind.
     */
    private int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Color.BLACK;
    }

    public class ThemeHolder extends BaseHolder {
        View mLayoutRoot;
        View mViewGradient;
        AppCompatTextView mTvSelected;
        AppCompatTextView mTvName;

        ThemeHolder(View itemView) {
            super(itemView);
            mLayoutRoot = itemView.findViewById(R.id.layout_root);
            mViewGradient = itemView.findViewById(R.id.view_gradient);
            mTvSelected = itemView.findViewById(R.id.tv_selected);
            mTvName = itemView.findViewById(R.id.tv_name);
            if (itemWidth > 0) {
                // Set in the constructor, before the first layout pass, and left unchanged when
                // the holder is rebound for another theme.
                mViewGradient.getLayoutParams().height = itemWidth;
            }
        }
    }
}
