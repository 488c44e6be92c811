/*
 * Abstract base for a fragment that loads a list of T, shows it in a RecyclerView, and switches
 * between a progress bar, the list and an empty-state panel. Subclasses supply the remote source,
 * the adapter and extra view setup. readArguments copies flags from configModel that decide
 * whether the cache is read, whether createSource is called and what is shown on error. setupViews
 * reads swipeEnabled and autoLoad, so those flags only take effect if readArguments ran before it.
 * A load reads the cache, flatMaps it into the subclass source or a one-page wrapper of the cached
 * list, and handles the page on an io thread (callback, cache write, cache fallback). The result
 * then goes to showItems or to an error message on the main thread, and the add, update and remove
 * methods later edit the same items list in place.
 */
package com.ralbenor.smartmusicplayer.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.SmartMainActivity;
import com.ralbenor.smartmusicplayer.ypylibs.fragment.YPYFragment;
import com.ralbenor.smartmusicplayer.ypylibs.model.PagedList;
import com.ralbenor.smartmusicplayer.ypylibs.view.CircularProgressBar;
import com.ralbenor.smartmusicplayer.ypylibs.view.YPYRecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AppConstants;
import unnamed.BaseRecyclerAdapter;
import unnamed.DebugLog;
import unnamed.DeviceUtils;
import unnamed.FontLoader;
import unnamed.ResourceLoader;

/**
 * T is the item type, and T.equals decides which entry addOrUpdateItem and removeItem treat as the
 * same item.
 */
public abstract class MusicListFragment<T> extends YPYFragment implements AppConstants
{
    @BindView(R.id.list_datas)
    YPYRecyclerView mRecyclerView;

    @BindView(R.id.progressBar1)
    CircularProgressBar mProgressBar;

    @BindView(R.id.layout_empty_state)
    View mLayoutEmptyStates;

    @BindView(R.id.tv_info)
    AppCompatTextView mTvInfoEmpty;

    @BindView(R.id.tv_sub_info)
    AppCompatTextView mTvSubInfoEmpty;

    @BindView(R.id.img_empty_states)
    AppCompatImageView mImgViewEmpty;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout mRefreshLayout;

    /**
     * Assigned in setupViews by casting the host activity. The loaders and helpers use it for the
     * cache, strings, dividers and list setup.
     */
    protected SmartMainActivity mMainActivity;
    /**
     * The list currently shown, replaced in showItems. No copy is made there, so the list passed
     * in is the one later changed by addOrUpdateItem, removeItem, addItem and updateFavoriteState.
     */
    ArrayList<T> items;
    /**
     * Null while nothing is displayed. Several methods use this as a test, for example
     * showEmptyMessage picks a toast over the empty panel when an adapter exists.
     */
    BaseRecyclerAdapter adapter;
    /**
     * Cache sync in createLoader and the cache save after a good page both require a value above
     * 0, so the default -1 turns them off.
     */
    int categoryId = -1;
    private boolean swipeEnabled = true;
    private boolean keepEmptyList;
    /**
     * Read in setupViews: when true, only the current tab starts loading there.
     */
    private boolean autoLoad;
    private boolean syncWithCache;
    /**
     * A persistent screen always reads the cache, never calls createSource, and keeps its old list
     * object in showItems and onDestroy.
     */
    private boolean persistent;
    /**
     * On an error page with no items, this fills the page from the cache and shows it instead of
     * an error message.
     */
    private boolean useCachedOnError;
    /**
     * Forces createSource even when the cache returned items.
     */
    private boolean reloadAlways;
    /**
     * Set in onDestroy. showItems and removeItem do nothing once it is true.
     */
    private boolean destroyed;
    /**
     * Set in configureLayout to half the screen width after three margins. For example, width 1080
     * and margin 24 give (1080 - 72) / 2 = 504.
     */
    int itemWidth;

    // <editor-fold defaultstate="collapsed" desc="Abstract Methods">
    public abstract Observable<PagedList<T>> createSource();

    /**
     * showItems calls this with the new list. A null return leaves the RecyclerView with no
     * adapter.
     */
    public abstract BaseRecyclerAdapter createAdapter(ArrayList<T> items);

    /**
     * Called from setupViews after the empty image is set and before any load starts.
     */
    public abstract void setupContent();

    // </editor-fold>
    private Observable<ArrayList<T>> createLoader(boolean force) {
        try {
            // The cache is read only inside subscribe, so the read happens on the io thread that
            // the chain subscribes on, not here.
            return Observable.create(emitter -> {
                ArrayList<T> datas = null;
                try {
                    // Because && binds tighter than ||, a persistent screen reads the cache even
                    // on a forced load. Otherwise the cache is read only when the load is not
                    // forced, sync is on and the category is real.
                    if (persistent || !force && syncWithCache && categoryId > 0) {
                        datas = loadFromCache();
                    }

                    // A missing cache becomes an empty list, so downstream sees an empty list
                    // rather than null.
                    emitter.onNext(datas != null ? datas : new ArrayList<>());
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only if Observable.create itself throws, and loadData then returns without
            // loading.
            return null;
        }
    }

    private boolean isScrolling() {
        try {
            if (mRecyclerView != null) {
                int state = mRecyclerView.getScrollState();
                // Dragging and settling both count as scrolling, and isBusy reports busy in either
                // case.
                return state != RecyclerView.SCROLL_STATE_IDLE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Types 1 and 3 give a two-column grid with a large or small divider, 5 a staggered list, and
     * 2 and 4 a linear list with no divider or a small one. Any other value sets no layout but
     * still gets the padding.
     */
    void configureLayout(int type) {
        try {
            if (mRecyclerView == null) return;

            Resources res = getResources();
            int vMargin = res.getDimensionPixelOffset(R.dimen.dialog_margin);
            int sMargin = res.getDimensionPixelOffset(R.dimen.small_margin);
            itemWidth = (int) ((mMainActivity.getScreenWidth() - 3 * (float)vMargin) / 2);

            Drawable smallDivider = null;

            switch (type) {
                case 1:
                case 3:
                    Drawable divider;
                    try {
                        if (type == 1) {
                            divider = mMainActivity.loadDrawable(R.drawable.alpha_divider_large_verti);
                        } else {
                            divider = mMainActivity.loadDrawable(R.drawable.alpha_divider_small_verti);
                        }
                    } catch (Exception e) {
                        divider = null;
                        e.printStackTrace();
                    }

                    // The grid has 2 spans, which the span lookup below relies on when it returns
                    // 2 for a full row.
                    mMainActivity.setupGridList(mRecyclerView, 2, divider,null);

                    GridLayoutManager lm = (GridLayoutManager) mRecyclerView.getLayoutManager();
                    if (lm != null) {
                        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // The adapter is read on each call rather than captured, so the
                                // lookup still works after showItems swaps or clears the adapter.
                                RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                                if (adapter != null) {
                                    // View types -1 and 1 take the full row
                                    int type = adapter.getItemViewType(position);
                                    return (type == -1 || type == 1) ? 2 : 1;
                                }
                                return 1;
                            }
                        });
                    }
                    break;
                case 5:
                    Drawable dividers = mMainActivity.loadDrawable(R.drawable.alpha_divider_small_verti);
                    mMainActivity.setupStaggeredList(mRecyclerView, dividers, null);
                    break;
                case 2:
                case 4:
                    if (type == 4) {
                        smallDivider = mMainActivity.loadDrawable(R.drawable.alpha_divider_small_verti);
                    }
                    mMainActivity.setupLinearList(mRecyclerView, smallDivider);
                    break;
            }

            // Only a plain linear list keeps its padding. Every other type gets sMargin at the
            // sides, vMargin on top and nothing at the bottom.
            if (type != 2) {
                mRecyclerView.setPadding(sMargin, vMargin, sMargin, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setIndexBarEnabled(boolean enabled) {
        // true styles the index bar and the preview. false only hides both and leaves any earlier
        // styling in place.
        if (enabled) {
            mRecyclerView.setIndexTextSize(12);
            mRecyclerView.setIndexBarTextColor(R.color.section_text_color);
            mRecyclerView.setIndexBarColor(R.color.section_bg_color);
            mRecyclerView.setIndexBarCornerRadius(getResources().getDimensionPixelOffset(R.dimen.dialog_margin));
            mRecyclerView.setIndexbarWidth(60);
            mRecyclerView.setStrokeIndexbarWidth(getResources().getDimensionPixelOffset(R.dimen.divider));
            mRecyclerView.setPreviewTextSize(60);
            mRecyclerView.setPreviewColor(R.color.section_highlight_color);
            mRecyclerView.setPreviewTextColor(R.color.section_text_highlight_color);
            mRecyclerView.setPreviewTransparentValue(0.6f);
            mRecyclerView.setTypeface(FontLoader.getFont(mMainActivity, R.font.appfont_regular));
            mRecyclerView.setIndexbarHighLateTextColor(R.color.section_highlight_color);
            mRecyclerView.setIndexBarHighLateTextVisibility(true);
        } else {
            mRecyclerView.setIndexBarVisibility(false);
            mRecyclerView.setPreviewVisibility(false);
        }
    }

    public int getLayoutResId() {
        return R.layout.fragment_recyclerview;
    }

    /**
     * 0 means no sub-text, and updateEmptyState then leaves the sub-info view unchanged.
     */
    public int getSubInfoResId() {
        return 0;
    }

    public int getEmptyTitleResId() {
        return R.string.title_no_data;
    }

    int getEmptyImageResId() {
        return R.drawable.ic_empty_state;
    }

    @Override
    public void setupViews() {
        mMainActivity = (SmartMainActivity)getActivity();

        if (mRefreshLayout != null) {
            mRefreshLayout.setOnRefreshListener(this::onRefresh);
            mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
            // swipeEnabled is true unless readArguments set it from configModel first.
            mRefreshLayout.setEnabled(swipeEnabled);
        }

        setIndexBarEnabled(false);
        mImgViewEmpty.setImageResource(getEmptyImageResId());
        setupContent();

        // With autoLoad off, the load starts right away. With it on, only the current tab loads
        // here.
        if (!autoLoad || isCurrentTab()) {
            startLoadData();
        }
    }

    /**
     * Runs from doOnNext on an io thread before the items reach the view. success is false for an
     * error page, and each call in this class passes 0 for size.
     */
    public void onItemsLoaded(ArrayList<T> items, int size, boolean success) {
        // Override edilmek için koyulmuştur.
    }

    @Override
    public View createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void startLoadData() {
        super.startLoadData();
        // The loaded flag is set before loading, so this runs the load once until
        // setDataLoaded(false) is called, as addItem and addOrUpdateItem do.
        if (mMainActivity != null && !isDataLoaded()) {
            setDataLoaded(true);
            loadData(false, true);
        }
    }

    /**
     * Forced reload. With isRefreshed false the list stays up and no view is touched before the
     * result, so it may be called off the main thread.
     */
    public void loadData(boolean isRefreshed) {
        loadData(true, isRefreshed);
    }

    /**
     * The same non-forced load as the first one, but without the isDataLoaded guard.
     */
    public void loadData() {
        loadData(false, true);
    }

    private void loadData(boolean force, boolean isRefreshed) {
        if (force) {
            mRecyclerView.reset(false);
        }

        // The list is hidden and the progress shown until onNext or onError calls
        // setLoading(false).
        if (isRefreshed) {
            mRecyclerView.setVisibility(View.GONE);
            setLoading(true);
        }

        Observable<ArrayList<T>> loader = createLoader(force);
        if (loader == null) return;

        Disposable disposable = loader.flatMap(datas -> {
            Observable<PagedList<T>> source = null;
            int size = datas != null ? datas.size() : 0;
            // Examples: a swipe (force true) or reloadAlways calls the source. A first load with
            // an empty cache (isRefreshed true, size 0) also calls it. A first load with 5 cached
            // items and reloadAlways off keeps the cache, and a persistent screen never calls the
            // source.
            if (!persistent && (datas == null || force || (isRefreshed && size == 0) || reloadAlways)) {
                source = createSource();
            }

            if (source == null) {
                // Without a remote source the local list is wrapped into a page
                int rid = getEmptyTitleResId();
                // Offline and not persistent, the wrapped page carries the lost-internet text in
                // place of the empty title.
                if (!DeviceUtils.isOnline(mMainActivity) && !persistent) {
                    rid = R.string.info_lose_internet;
                }
                PagedList<T> page = new PagedList<>(1, mMainActivity.getString(rid));

                page.setItems(datas);

                source = Observable.just(page);
            }

            // The source subscribes on io, so network or cache work stays off the main thread.
            return source.subscribeOn(Schedulers.io());
        }).doOnNext(page -> {
            if (page != null) {
                if (page.isResultOk()) {
                    onItemsLoaded(page.getItems(), 0, true);
                    // A good page replaces the cached list for this category only when sync is on
                    // and the category is above 0.
                    if (syncWithCache && categoryId > 0) {
                        mMainActivity.cacheHelper.saveCachedList(categoryId, page.getItems());
                    }
                } else {
                    DebugLog.d("DCM", "=======>error msg=" + page.getMessage());
                    // Filling the page here makes onNext show these cached items, because
                    // useCachedOnError sends an error page to showItems.
                    if (useCachedOnError) {
                        ArrayList<T> datas = page.getItems();
                        if (datas == null || datas.size() == 0) {
                            datas = loadFromCache();
                            page.setItems(datas);
                        }
                    }
                    onItemsLoaded(page.getItems(), 0, false);
                }
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableObserver<PagedList<T>>() {

                @Override
                public void onNext(PagedList<T> page) {
                    try {
                        setLoading(false);
                        if (mRefreshLayout != null) mRefreshLayout.setRefreshing(false);

                        // A null page counts as success and shows null, which leads to the empty
                        // state.
                        if (page == null || page.isResultOk()) {
                            showItems(page != null ? page.getItems() : null);
                        } else {
                            // Here an error page still shows whatever items it carries, which may
                            // be none.
                            if (useCachedOnError || persistent) {
                                showItems(page.getItems());
                            } else {
                                String errorMsg = page.getMessage();
                                // Without a message from the source, the text depends on
                                // connectivity: the lost-internet string when offline, the
                                // server-error string otherwise.
                                if (TextUtils.isEmpty(errorMsg)) {
                                    int rid = R.string.info_server_error;
                                    if (!DeviceUtils.isOnline(mMainActivity)) {
                                        rid = R.string.info_lose_internet;
                                    }
                                    showErrorMessage(rid);
                                } else {
                                    showEmptyMessage(errorMsg);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        setLoading(false);
                        if (mRefreshLayout != null) mRefreshLayout.setRefreshing(false);

                        ArrayList<T> datas = loadFromCache();
                        showItems(datas);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onComplete() {
                }
            });

        // The disposable is kept only when the activity has a resourceLoader; otherwise nothing
        // here holds it.
        ResourceLoader resourceLoader = mMainActivity.resourceLoader;
        if (resourceLoader != null) {
            resourceLoader.add(disposable);
        }

    }

    ArrayList<T> loadFromCache() {
        // Uses categoryId as it is, including -1.
        return fetchItems(categoryId);
    }

    /**
     * Can still return null if the cache has nothing after loading, and callers pass that null on
     * to showItems or the page.
     */
    ArrayList<T> fetchItems(int categoryId) {
        ArrayList<T> items = mMainActivity.cacheHelper.getCachedList(categoryId);

        // On a cache miss the list is loaded into cacheHelper, and then read again.
        if (items == null) {
            mMainActivity.cacheHelper.loadCachedList(mMainActivity, this.categoryId);
            items = mMainActivity.cacheHelper.getCachedList(categoryId);
        }

        return items;
    }

    private void setLoading(boolean loading) {
        if (mProgressBar != null) {
            // Showing the progress also hides the list. Hiding it does not show the list, which is
            // left to showItems.
            mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            if (loading) mRecyclerView.setVisibility(View.GONE);
        }
    }

    private void showErrorMessage(int rid) {
        // Does nothing until setupViews has set the activity.
        if (mMainActivity != null) {
            showEmptyMessage(mMainActivity.getString(rid));
        }
    }

    private void showEmptyMessage(String msg) {
        if (mLayoutEmptyStates != null) {
            mTvInfoEmpty.setText(msg);
            // When an adapter already exists, the panel is hidden and the message goes to a toast,
            // so the items still on screen stay visible.
            if (adapter == null) mLayoutEmptyStates.setVisibility(View.VISIBLE);
            else {
                mLayoutEmptyStates.setVisibility(View.GONE);
                mMainActivity.showShortToast(msg);
            }
        }
    }

    private void showItems(ArrayList<T> items) {
        if (destroyed) return;

        // The adapter is detached and dropped before the old list is cleared, so the view never
        // binds to a list being emptied and an empty result leaves no stale adapter behind. A
        // persistent screen leaves the old list object untouched.
        mRecyclerView.setAdapter(null);
        adapter = null;
        if (!persistent) {
            if (this.items != null) {
                this.items.clear();
                this.items = null;
            }
        }

        this.items = items;

        int count = items != null ? items.size() : 0;
        // An empty list gets an adapter only with keepEmptyList. For example, count 0 with
        // keepEmptyList true and a non-null list creates an adapter, while a null list never does.
        if (count > 0 || (keepEmptyList && this.items != null)) {
            mRecyclerView.setVisibility(View.VISIBLE);
            adapter = createAdapter(items);
            if (adapter != null) {
                mRecyclerView.setAdapter(adapter);
                onDataChanged();
            }
        }

        // With keepEmptyList the panel is never updated here, so the list view alone shows the
        // empty state.
        if (!keepEmptyList) updateEmptyState();
    }

    /**
     * Called after showItems attaches a new adapter and after addOrUpdateItem or removeItem adds
     * or removes an item.
     */
    void onDataChanged() {
        // Override edilmek için koyulmuştur.
    }

    void updateEmptyState() {
        if (mLayoutEmptyStates != null) {
            // The panel is shown for both a null list and an empty one.
            boolean hasItems = items != null && items.size() > 0;
            mLayoutEmptyStates.setVisibility(hasItems ? View.GONE : View.VISIBLE);
            if (!hasItems) {
                mTvInfoEmpty.setText(getEmptyTitleResId());

                if (getSubInfoResId() != 0) {
                    mTvSubInfoEmpty.setText(getSubInfoResId());
                }
            }
        }
    }

    @Override
    public void notifyData() {
        super.notifyData();
        // Without an adapter only the base call runs, and the empty state is not updated.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (!keepEmptyList) updateEmptyState();
        }
    }

    @Override
    public void refreshContent() {
        // Skipped while the progress bar is visible, so a refresh does not start during a load
        // that shows progress.
        if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) return;
        super.refreshContent();
    }

    @Override
    public boolean isBusy() {
        // Busy while progress is visible, while the list scrolls, or when the base class says so.
        if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
            return true;
        }

        if (isScrolling()) return true;

        return super.isBusy();
    }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        // Without configModel every flag keeps its field default: swipe on, all the others off,
        // and categoryId -1.
        if (configModel != null) {
            categoryId = configModel.getCategoryId();
            syncWithCache = configModel.isSyncWithCache();
            autoLoad = configModel.isAutoLoad();
            swipeEnabled = configModel.isSwipeEnabled();
            keepEmptyList = configModel.isKeepEmptyList();
            persistent = configModel.isPersistent();
            useCachedOnError = configModel.isUseCachedOnError();
            this.reloadAlways = configModel.isReloadAlways();
        }
    }

    /**
     * Returns true when an equal item was updated or a new one was added. A new item is only added
     * when addIfMissing is true, and add puts it at the end of the list.
     */
    public boolean addOrUpdateItem(T item, boolean addIfMissing) {
        try {
            if (mMainActivity != null) {
                // Without both a list and an adapter, nothing is added. With addIfMissing, a full
                // reload starts instead and false is returned.
                if (adapter != null && items != null) {
                    if (items.size() > 0) {
                        // Önce itemların listede olup olmadığını takip ediyoruz
                        for (T i : items) {
                            if (i.equals(item)) {
                                // Varsa eldeki itemı güncelliyoruz belli başlı özellikleri için
                                replaceItem(item, i);

                                // Listede güncellendiğini göstermek için Adapterdan notify ediyoruz.
                                notifyItem(items.indexOf(i));
                                return true;
                            }
                        }
                    }
                    // Reached only when no equal item was found, since a match returns above.
                    if (addIfMissing) {
                        items.add(item);
                        notifyData();
                        onDataChanged();

                        // Listenin sakılıp sakılmama durumu kontrol ediliyor
                        updateEmptyState();
                        return true;
                    }
                } else if (addIfMissing) {
                    setDataLoaded(false);
                    startLoadData();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    void replaceItem(T newItem, T existingItem) {
        // Hook for subclasses to merge the new item into the one already in the list.
    }

    public boolean removeItem(T item) {
        try {
            if (!destroyed && adapter != null && items != null && items.size() > 0) {
                // Only the first equal item is removed before the method returns.
                Iterator<T> iter = items.iterator();
                while (iter.hasNext()) {
                    if (iter.next().equals(item)) {
                        iter.remove();
                        notifyData();
                        onDataChanged();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void updateFavoriteState(long trackId, boolean isFavorite) {
        if (mMainActivity != null) {
            if (items != null && items.size() > 0) {
                // updateItemState returns the index it changed, or a negative value for no match.
                int index = mMainActivity.cacheHelper.updateItemState(items, trackId, isFavorite);
                if (index >= 0) {
                    // The row update is posted to the UI thread, so this method may be called from
                    // another thread.
                    mMainActivity.runOnUiThread(() -> notifyItem(index));
                }
            }
        }
    }

    @Override
    public void notifyItem(int position) {
        super.notifyItem(position);
        if (adapter != null) {
            // position is an index into items, passed as an adapter position.
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Unlike addOrUpdateItem, this neither checks for an equal item nor calls onDataChanged.
     */
    void addItem(T item) {
        try {
            if (mMainActivity != null && adapter != null && items != null) {
                items.add(item);
                // Yapılan değişikliği tetikliyoruz
                notifyData();
            } else {
                setDataLoaded(false);
                startLoadData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onRefresh() {
        if (mMainActivity != null && mProgressBar != null) {
            // A swipe during a load that shows progress only stops the spinner.
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                if (mRefreshLayout != null) mRefreshLayout.setRefreshing(false);
                return;
            }

            // A forced load that keeps the list on screen. onNext or onError stops the spinner.
            loadData(true, false);
        }
    }

    @Override
    public void onDestroy() {
        // Set first, so a result arriving after this point is dropped by showItems.
        destroyed = true;
        try {
            // A persistent screen keeps its list and adapter through destroy.
            if (!persistent) {
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                    mRefreshLayout.setEnabled(false);
                }
                if (mRecyclerView != null) mRecyclerView.setAdapter(null);
                if (items != null) {
                    items.clear();
                    items = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
