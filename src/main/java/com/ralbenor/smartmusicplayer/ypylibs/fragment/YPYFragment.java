/*
 * Gives each screen a shared lifecycle and a set of load hooks. Subclasses build their view in
 * createLayout and wire it in setupViews, and the base owns the ButterKnife binding from
 * onCreateView to onDestroyView. Loading always goes through startLoadData. The base calls it from
 * refreshContent, onSearch, setFirstInTab(true) and onSelectedInTab, and the dataLoaded flag,
 * which subclasses set, tells refreshIfEmpty whether a load is still needed. The pager flags
 * firstInTab and selectedInTab together decide isCurrentTab.
 */
package com.ralbenor.smartmusicplayer.ypylibs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralbenor.smartmusicplayer.ypylibs.activity.YPYFragmentActivity;

/**
 * Base of every screen. onCreate reads the arguments, so a screen the activity restores has its
 * config (and title) before its view is made. onCreateView inflates through createLayout, binds
 * the views, restores the state (the arguments stand in when nothing was saved) and calls
 * setupViews. The config model comes from the arguments key "configure_model".
 */
public abstract class YPYFragment extends Fragment {

    /**
     * The view returned by createLayout; null until onCreateView has run.
     */
    protected View rootView;
    /**
     * Null when the arguments carry no model under the key; then getFragmentId gives 0 and
     * getScreenTitle gives null.
     */
    protected YPYFragmentConfigModel configModel;
    /**
     * Set here only by onSearch, and null until the first search.
     */
    protected String keyword;
    private Unbinder unbinder;
    /**
     * False at start and after refreshContent or onSearch; only setDataLoaded sets it true.
     */
    private boolean dataLoaded;
    private boolean firstInTab;
    private boolean selectedInTab;

    public abstract View createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void setupViews();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root returned here is what ButterKnife binds, so the bound fields already exist when
        // restoreState and setupViews run.
        rootView = createLayout(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        // On first creation there is no saved state, so the arguments are passed instead, and
        // restoreState must accept either kind of bundle.
        restoreState(savedInstanceState != null ? savedInstanceState : getArguments());
        setupViews();
        // Only a YPYFragmentActivity host that reports right to left leads to setupRtl; any other
        // host never gets the call.
        if (getActivity() instanceof YPYFragmentActivity && ((YPYFragmentActivity) getActivity()).isRtl()) {
            setupRtl();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinds once and clears the handle, so a second onDestroyView does nothing; the bound
        // views must not be used after this.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    /**
     * Called from onCreate. A null bundle leaves configModel as it was.
     */
    public void readArguments(Bundle arguments) {
        if (arguments != null) {
            configModel = arguments.getParcelable("configure_model");
        }
    }

    public void restoreState(Bundle savedInstanceState) {
    }

    /**
     * Called when the screen is right to left, after setupViews.
     */
    public void setupRtl() {
    }

    public boolean onBackPressed() {
        return false;
    }

    public void startLoadData() {
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public void notifyData() {
    }

    public void notifyItem(int position) {
    }

    public void refreshView() {
    }

    /**
     * Loads the content again, for example after the sort order changed.
     */
    public void refreshContent() {
        // The flag is cleared before the load so the load treats the data as missing.
        setDataLoaded(false);
        startLoadData();
    }

    public void refreshIfEmpty() {
        if (!isDataLoaded()) {
            startLoadData();
        }
    }

    public boolean isBusy() {
        return false;
    }

    /**
     * True for the page shown first in a pager and for the selected one.
     */
    public boolean isCurrentTab() {
        return firstInTab || selectedInTab;
    }

    /**
     * Marks the page its pager shows first. Its load starts with its views, or now if they exist.
     */
    public void setFirstInTab(boolean firstInTab) {
        // Passing false only clears the flag and starts no load; isCurrentTab then depends on
        // selectedInTab alone.
        this.firstInTab = firstInTab;
        if (firstInTab) {
            startLoadData();
        }
    }

    public int getFragmentId() {
        return configModel != null ? configModel.getCategoryId() : 0;
    }

    /**
     * The page became visible: a load that waited for it starts now.
     */
    public void onSelectedInTab() {
        // Set before the load, so isCurrentTab is already true when startLoadData runs.
        selectedInTab = true;
        startLoadData();
    }

    public void onUnselectedInTab() {
        selectedInTab = false;
    }

    public String getScreenTitle() {
        return configModel != null ? configModel.getTitle() : null;
    }

    /**
     * Keeps the query (empty when cleared) and loads the content again with it.
     */
    public void onSearch(String query, boolean cleared) {
        // The keyword is stored before the flag is reset, so the load that follows already sees
        // the new query.
        keyword = query;
        setDataLoaded(false);
        startLoadData();
    }

    /**
     * Removes this screen, which has left the activity's stack, and shows the screen below it.
     */
    public void onRemovedFromStack(Activity activity) {
        // Any exception from the transaction, for example when the fragment is no longer attached
        // to a manager, is printed and the screens stay as they were.
        try {
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.remove(this);
            if (activity instanceof YPYFragmentActivity) {
                // If the activity reports no top screen, only the removal is committed.
                Fragment below = ((YPYFragmentActivity) activity).getTopFragment();
                if (below != null) {
                    transaction.show(below);
                }
            }
            // commit schedules the change on the main thread rather than applying it during this
            // call.
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
