/*
 * Base RecyclerView adapter that maps adapter positions to item positions around an optional
 * header row. getItemCount, getItemViewType and onBindViewHolder shift by one only when headerView
 * is non-null. onCreateViewHolder wraps the header view itself in a plain holder and forwards
 * every other type to the subclass. BaseHolder binds views and applies the RTL layout when it is
 * built, using the adapter's context.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.ralbenor.smartmusicplayer.ypylibs.activity.YPYFragmentActivity;

import java.util.ArrayList;

/**
 * Base list adapter with an optional header. The header is row 0 with view type -1, so item
 * position i sits at adapter position i + 1. Subclasses create and bind item rows through
 * onCreateItemHolder and onBindItemHolder, which get item positions.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative, so it cannot clash with 0. Because the shown getItemViewType only returns -1 or 0,
     * onCreateItemHolder sees viewType 0 unless a subclass overrides it.
     */
    private static final int TYPE_HEADER = -1;
    private static final int TYPE_ITEM = 0;

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * The caller's list is kept, not copied, so later changes to it show up once the adapter is
     * notified.
     */
    protected ArrayList<T> items;
    /**
     * Stored for subclasses to use; this class never calls it.
     */
    protected OnItemClickListener<T> itemClickListener;
    private View headerView;

    public BaseRecyclerAdapter(Context context, ArrayList<T> items) {
        this(context, items, null);
    }

    public BaseRecyclerAdapter(Context context, ArrayList<T> items, View headerView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.headerView = headerView;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public abstract RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    /**
     * position is the index in items, the header already taken off.
     */
    public abstract void onBindItemHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reached only when headerView is non-null, because getItemViewType returns TYPE_HEADER
        // only then.
        if (viewType == TYPE_HEADER) {
            // The header was inflated without a parent: it is detached from an earlier list and
            // given full-width params.
            if (headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            headerView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the
            // header itself needs no binding.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header is fixed content, so it is never passed to onBindItemHolder.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // Example: with a header, adapter position 3 binds item index 2; without a header, it
        // binds index 3.
        onBindItemHolder(holder, headerView != null ? position - 1 : position);
    }

    @Override
    public int getItemViewType(int position) {
        return headerView != null && position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        int size = items != null ? items.size() : 0;
        // Example: 5 items and a header give 6 rows, and a null list with a header gives 1 row,
        // the header alone.
        return headerView != null ? size + 1 : size;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    /**
     * Binds the subclass's @BindView fields, then calls setupRtl when the screen is right to left.
     */
    public class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // setupRtl runs from this constructor after ButterKnife.bind. Overrides can use
            // @BindView fields, but not anything the subclass constructor sets afterwards. A
            // context that is not a YPYFragmentActivity never triggers it.
            if (context instanceof YPYFragmentActivity && ((YPYFragmentActivity) context).isRtl()) {
                setupRtl();
            }
        }

        /**
         * Aligns the row's views for a right-to-left screen. Holders override it for their texts.
         */
        public void setupRtl() {
            itemView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
