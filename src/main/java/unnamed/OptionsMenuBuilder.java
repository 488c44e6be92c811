/*
 * Collects title, divider and item rows plus colours and flags through setters. createDialog then
 * turns them into views in one vertical list inside a scroll view and puts that in an
 * OptionsDialog. Setters and add calls only store values, so they must come before createDialog,
 * and later changes do not touch a dialog already made. The exception is the click listener, which
 * is read at tap time. Each item row carries an OptionsItem holding its id, and that object is
 * what the listener receives.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;

/**
 * Builds a bottom-sheet menu of a title, dividers and items, in the order they are added. A tap
 * on an item closes the sheet and reports the item to the listener.
 */
public class OptionsMenuBuilder {

    private static final int ROW_TITLE = 0;
    private static final int ROW_DIVIDER = 1;
    private static final int ROW_ITEM = 2;

    private final Context context;
    private final int themeRes;
    /**
     * Kept in add order, and createDialog lays the rows out in exactly this order; they are never
     * cleared, so a second createDialog repeats them.
     */
    private final ArrayList<Row> rows = new ArrayList<>();

    private int backgroundColor = Color.WHITE;
    private int itemTextColor = Color.BLACK;
    private int accentColor = Color.BLACK;
    /**
     * 0, the default, leaves dividers as plain 1dp views with no background.
     */
    private int dividerRes;
    private boolean expandOnStart;
    private OnItemClickListener itemClickListener;

    public OptionsMenuBuilder(Context context, int themeRes) {
        this.context = context;
        this.themeRes = themeRes;
    }

    /**
     * Only the list mode (0) exists, so any value gives a list.
     */
    public void setMode(int mode) {
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
    }

    public void setDividerBackground(int drawableRes) {
        dividerRes = drawableRes;
    }

    public void setExpandOnStart(boolean expandOnStart) {
        this.expandOnStart = expandOnStart;
    }

    /**
     * Colour of the title and the item icons.
     */
    public void setAccentColor(int color) {
        accentColor = color;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void addTitleItem(int titleRes) {
        rows.add(new Row(ROW_TITLE, null, titleRes, null));
    }

    public void addDividerItem() {
        rows.add(new Row(ROW_DIVIDER, null, 0, null));
    }

    public void addItem(int id, int titleRes, Drawable icon) {
        rows.add(new Row(ROW_ITEM, new OptionsItem(id), titleRes, icon));
    }

    public OptionsDialog createDialog() {
        final OptionsDialog dialog = new OptionsDialog(context, themeRes, expandOnStart);
        // Rows are made with the dialog's themed context.
        Context themed = dialog.getContext();

        LinearLayout list = new LinearLayout(themed);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(backgroundColor);
        // 8dp of space under the last row.
        list.setPadding(0, 0, 0, dp(8));

        for (Row row : rows) {
            if (row.type == ROW_DIVIDER) {
                View divider = new View(themed);
                if (dividerRes != 0) {
                    divider.setBackgroundResource(dividerRes);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dp(1));
                params.bottomMargin = dp(8);
                list.addView(divider, params);
            } else if (row.type == ROW_TITLE) {
                TextView title = createText(themed, row.titleRes);
                title.setTextColor(accentColor);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                list.addView(title);
            } else {
                // Every row that is neither divider nor title lands here, so only item rows carry
                // an OptionsItem and only they get a click handler.
                TextView item = createText(themed, row.titleRes);
                item.setTextColor(itemTextColor);
                if (row.icon != null) {
                    // mutate gives this drawable its own state, so the tint does not spread to
                    // other drawables from the same resource; wrap lets the compat tint work on
                    // older platforms.
                    Drawable icon = DrawableCompat.wrap(row.icon.mutate());
                    DrawableCompat.setTint(icon, accentColor);
                    // setCompoundDrawablesRelative uses the drawable's bounds as set, so they must
                    // be given here: a 24dp square.
                    icon.setBounds(0, 0, dp(24), dp(24));
                    item.setCompoundDrawablesRelative(icon, null, null, null);
                    item.setCompoundDrawablePadding(dp(32));
                }
                TypedValue outValue = new TypedValue();
                // The theme's selectableItemBackground gives the row the platform press feedback;
                // it is resolved against the dialog's themed context, so it matches the sheet's
                // theme.
                themed.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                item.setBackgroundResource(outValue.resourceId);
                final OptionsItem entry = row.item;
                // The sheet closes before the listener runs; itemClickListener is read at tap
                // time, and when it is null the tap only closes the sheet.
                item.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(entry);
                    }
                });
                list.addView(item);
            }
        }

        NestedScrollView scrollView = new NestedScrollView(themed);
        scrollView.addView(list);
        dialog.setContentView(scrollView);
        return dialog;
    }

    /**
     * Title and item rows share this sizing; only colour, typeface, icon and click handling differ
     * afterwards.
     */
    private TextView createText(Context themed, int textRes) {
        TextView textView = new TextView(themed);
        textView.setText(textRes);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        textView.setMinHeight(dp(48));
        textView.setPadding(dp(16), 0, dp(16), 0);
        return textView;
    }

    /**
     * Converts dp to pixels with the builder context's display metrics and truncates; for example,
     * at density 2.625 dp(1) gives 2 and dp(8) gives 21.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Receives the tapped item.
     */
    public interface OnItemClickListener {
        void onItemClick(OptionsItem item);
    }

    /**
     * A tapped menu entry; getItemId() is the id given to addItem.
     */
    public static class OptionsItem {
        private final int itemId;

        OptionsItem(int itemId) {
            this.itemId = itemId;
        }

        public int getItemId() {
            return itemId;
        }
    }

    /**
     * One stored row: type picks how createDialog draws it; item and icon are null for titles and
     * dividers, and titleRes is 0 for dividers.
     */
    private static class Row {
        final int type;
        final OptionsItem item;
        final int titleRes;
        final Drawable icon;

        Row(int type, OptionsItem item, int titleRes, Drawable icon) {
            this.type = type;
            this.item = item;
            this.titleRes = titleRes;
            this.icon = icon;
        }
    }
}
