/*
 * Hands the pager the fragments of a list the host already holds, so the host can call those same
 * objects later. Pages beyond the list size can't exist, and getCount is 0 when the list is null.
 * With the behaviour flag, only the current page is resumed and the others stay started.
 */
package com.ralbenor.smartmusicplayer.ypylibs.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of screens, one page each. Tabs and titles are added by the
 * host, so no page title is given here.
 */
public class YPYFragmentAdapter extends FragmentPagerAdapter {

    private final ArrayList<YPYFragment> fragments;

    public YPYFragmentAdapter(FragmentManager fragmentManager, ArrayList<YPYFragment> fragments, ViewPager viewPager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        // After the activity is recreated, the fragment manager brings back the old pages under
        // the pager's tags. They are dropped so the pager shows the fragments of this list, the
        // ones the host talks to.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // getCount is read after fragments is set, so the loop covers one stored tag per page in
        // the new list.
        for (int i = 0; i < getCount(); i++) {
            // This is the tag FragmentPagerAdapter gives its pages, built from the pager's view id
            // and the page index; for example, a pager with id 42 gives page 0 the tag
            // android:switcher:42:0.
            Fragment old = fragmentManager.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + i);
            if (old != null) transaction.remove(old);
        }
        // Runs at once rather than later, so the old pages are gone before the pager first asks
        // getItem for a page; allowing state loss keeps it from throwing after the state was
        // saved.
        transaction.commitNowAllowingStateLoss();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the list's own object, with no copy; a position outside the list throws.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }
}
