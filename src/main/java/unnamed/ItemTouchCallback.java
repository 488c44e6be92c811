/*
 * ItemTouchHelper callback that passes drags and swipes to an ItemTouchAdapter as binding-adapter
 * positions. Vertical drags report each step through onItemMove. Because onMove always returns
 * true, the helper treats the item as moved, so the adapter has to move it and notify. Swipes to
 * either side report onItemDismiss.
 */
package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag up or down moves a row; a sideways swipe removes it. Both are reported to the adapter.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Implemented by an adapter whose rows can be moved and removed.
     */
    public interface ItemTouchAdapter {
        void onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);
    }

    /**
     * Replaceable, so the callback can be reused when the list's adapter changes. A null adapter
     * throws on the first move or swipe.
     */
    private ItemTouchAdapter adapter;
    /**
     * Starts false, so rows drag only through an explicit startDrag request until this is enabled.
     */
    private boolean dragEnabled;

    public ItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    public void setAdapter(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Turns long-press dragging on or off. Handles can start a drag either way.
     */
    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swiping is always on, whatever dragEnabled is.
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Positions count every row of the binding adapter, including a header row if there is
        // one. While a layout is pending they may be RecyclerView.NO_POSITION (-1), which is
        // passed on as is.
        adapter.onItemMove(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapter has to remove the item and notify for the swiped row to go away.
        adapter.onItemDismiss(viewHolder.getBindingAdapterPosition());
    }
}
