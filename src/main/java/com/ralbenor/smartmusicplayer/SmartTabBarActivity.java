/*
 * Runs a tabbed screen in which a TabLayout and a swipeable pager show the pages in `fragments`,
 * plus a separate container that replaces the tabs when screens sit on the fragment stack.
 * setupViews reads the saved "top_index" and installs the app bar behavior, then calls setupTabs.
 * setupTabs gets the adapter from the subclass through createPagerAdapter, links page swipes to
 * tab selection, and opens either the saved page or the first one. onSaveInstanceState writes the
 * current page back under the same key. Searches go to the superclass first and otherwise to the
 * current page. The options menu is inflated only when getMenuResId returns a non-zero resource.
 */
package com.ralbenor.smartmusicplayer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import butterknife.BindView;

import com.behavior.model.FixAppBarLayoutBehavior;
import com.ralbenor.smartmusicplayer.ypylibs.fragment.YPYFragment;
import com.ralbenor.smartmusicplayer.ypylibs.fragment.YPYFragmentAdapter;
import com.ralbenor.smartmusicplayer.ypylibs.view.YPYViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public abstract class SmartTabBarActivity extends SmartFragmentActivity {
    @BindView(R.id.app_bar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.container)
    FrameLayout mLayoutContainer;
    /**
     * mTabLayout var.
     */
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    /**
     * mViewpager var.
     */
    @BindView(R.id.view_pager)
    YPYViewPager mViewpager;

    /**
     * top index var.
     */
    private int topIndex = -1;

    /**
     * Pages indexed by tab position, filled by subclasses. setupTabs, the tab listener and
     * searchInTopFragment all index it by that position, so it must follow the adapter's page
     * order. It must also be non-empty when no index was saved, because selectFirstFragment reads
     * element 0.
     */
    protected ArrayList<YPYFragment> fragments = new ArrayList<>();
    /**
     * pagerAdapter var.
     */
    protected YPYFragmentAdapter pagerAdapter;
    /**
     * Put back as the action-bar title when setContentVisible(false) brings the tabs back.
     */
    protected String title;
    /**
     * When true, onCreateOptionsMenu wires the R.id.action_search item after inflating the menu.
     */
    protected boolean searchEnabled;
    /**
     * Stays null until a menu resource is inflated; setMenuItemVisible does nothing while it is
     * null.
     */
    protected Menu optionsMenu;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tab_bar;
    }

    /**
     * setup tab.
     */
    private void setupTabs() {
        //tab text colors
        mTabLayout.setTabTextColors(getResources().getColor(R.color.tab_text_normal_color),
                getResources().getColor(R.color.tab_text_focus_color));

        // Subclasses choose the mode through getTabMode, which gives fixed tabs unless overridden.
        mTabLayout.setTabMode(getTabMode());
        mTabLayout.setTabGravity(TabLayout.GRAVITY_START);

        ViewCompat.setElevation(mTabLayout, 0f);

        //enable page swipe.
        mViewpager.setPagingEnabled(true);

        // A null adapter ends setup here: no listeners are added and no page is selected or
        // marked.
        pagerAdapter = createPagerAdapter();
        if (pagerAdapter == null)
            return;
        mViewpager.setAdapter(pagerAdapter);
        //keep all pages in memory
        mViewpager.setOffscreenPageLimit(fragments.size());
        // TabLayoutOnPageChangeListener moves the tab selection as pages are swiped, so a swipe
        // also reaches the tab listener below. The override only defers to the superclass.
        mViewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        // With a restored index, that page is marked first in tab; for example, topIndex 2 marks
        // fragments.get(2). Otherwise the overridable selectFirstFragment decides.
        if (topIndex >= 0) {
            fragments.get(topIndex).setFirstInTab(true);
        } else {
            selectFirstFragment();
        }

        // For each tab selection this listener expands the app bar and reports the position and
        // fragment id to onFragmentSelected. Only then does it move the pager and tell the
        // fragment it was selected, so the hook runs before the page changes.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                hideSoftKeyboard();

                int i = tab.getPosition();
                setAppBarExpanded(true);
                YPYFragment fragment = fragments.get(i);
                onFragmentSelected(i,fragment.getFragmentId());
                mViewpager.setCurrentItem(i);
                fragment.onSelectedInTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The tab position indexes fragments, so the page that lost selection gets
                // onUnselectedInTab.
                int i = tab.getPosition();
                YPYFragment fragment = fragments.get(i);
                fragment.onUnselectedInTab();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The page is opened only after both listeners exist, so the tab selection can follow it
        // through the page listener.
        if (topIndex >= 0) {
            mViewpager.setCurrentItem(topIndex);
        } else {
            showFirstPage();
        }
    }

    /**
     * Requires at least one fragment; marks element 0 as first in tab.
     */
    protected void selectFirstFragment() {
        fragments.get(0).setFirstInTab(true);
    }

    @Override
    public void setupViews() {
        super.setupViews();

        // topIndex must be read before setupTabs, which uses it to choose the starting page; -1
        // means nothing was saved.
        if (savedState != null) {
            topIndex = savedState.getInt("top_index", -1);
        }
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        // The cast requires the app bar's parent to be a CoordinatorLayout; the behavior replaces
        // the default one.
        params.setBehavior(new FixAppBarLayoutBehavior());

        View v = findViewById(R.id.img_touch);
        // Returning true consumes every touch on img_touch, so touches on it never reach views
        // beneath.
        v.setOnTouchListener((view, motionEvent) -> true);

        setupTabs();


        //check back fragment every time.
        if (fragmentStack != null && fragmentStack.size() > 0) {
            // When screens are already on the fragment stack, the container is shown in place of
            // the tabs, along with the top screen's title.
            setContentVisible(true);
            showTopScreenTitle();
        }
    }

    /**
     * Shows the title of the pushed screen on top, when it has one.
     */
    protected void showTopScreenTitle() {
        // The top fragment must be a YPYFragment or the cast fails; an empty or null title leaves
        // the current title in place.
        YPYFragment fragment = (YPYFragment) getTopFragment();
        if (!TextUtils.isEmpty(fragment.getScreenTitle())) {
            setActionBarTitle(fragment.getScreenTitle());
        }
    }

    /**
     * show first page.
     */
    public void showFirstPage() {
        mViewpager.setCurrentItem(0);
    }

    /**
     * Zero means no menu; onCreateOptionsMenu then falls back to the superclass.
     */
    protected int getMenuResId() {
        return 0;
    }

    @Override
    public boolean searchInTopFragment(String query, boolean cleared) {
        // The superclass gets the query first, and if it reports the search handled, the current
        // page is not asked. Otherwise the current pager item receives onSearch and the result is
        // true. With no pager, pos stays -1 and the superclass result is returned.
        boolean ret = super.searchInTopFragment(query, cleared);
        int pos = -1;
        if (!ret) {
            if (mViewpager != null)
                pos = mViewpager.getCurrentItem();

            if (pos >= 0) {
                fragments.get(pos).onSearch(query, cleared);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Does nothing before the menu is created, or when the id is not in the inflated menu.
     */
    protected void setMenuItemVisible(int id, boolean visible){
        if(optionsMenu==null) return;
        if(optionsMenu.findItem(id)!=null){
            optionsMenu.findItem(id).setVisible(visible);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true only when a non-zero resource inflates without an exception. optionsMenu is
        // set before onMenuCreated so the hook can call setMenuItemVisible. Any exception is
        // printed, and the superclass result is used instead.
        try {
            int resId = getMenuResId();
            if (resId != 0) {
                getMenuInflater().inflate(getMenuResId(), menu);
                optionsMenu = menu;
                if (searchEnabled)
                    setupSearch(menu, R.id.action_search);
                onMenuCreated();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Called once from setupTabs; returning null leaves the screen without tabs or pages.
     */
    protected abstract YPYFragmentAdapter createPagerAdapter();

    /**
     * Subclasses override this to return another TabLayout mode.
     */
    public int getTabMode() {
        return TabLayout.MODE_FIXED;
    }

    public void onMenuCreated() {
    }

    /**
     * Hook called on each tab selection with the tab position and the fragment's id, before the
     * pager moves.
     */
    protected void onFragmentSelected(int position,int fragmentId) {
    }

    public void setAppBarExpanded(boolean expanded) {
        mAppBarLayout.setExpanded(expanded);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The "top_index" key must match the one read in setupViews.
        super.onSaveInstanceState(outState);

        if (mViewpager != null) {
            if (mViewpager.getCurrentItem() >= 0) {
                // Saves the current page; setupViews reads it back into topIndex after recreation.
                outState.putInt("top_index", mViewpager.getCurrentItem());
            }
        }
    }


    /**
     * Passing true shows the container, hides the tabs and pager, and expands the app bar. Passing
     * false does the reverse and restores the stored title.
     */
    public void setContentVisible(boolean visible) {
        mLayoutContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        mTabLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        mViewpager.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (visible) {
            mAppBarLayout.setExpanded(true);
        } else {
            setActionBarTitle(title);
        }
    }


}
