/*
 * Lets a row's holder hand itself to whoever owns the ItemTouchHelper, so that a drag begins.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for a drag of the row, e.g. when its handle is touched.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
