/*
 * Connects SmartTabBarActivity's four view fields to views looked up by id in the source view,
 * after the superclass binding has set its own fields. unbind clears this class's fields first and
 * then delegates to the superclass. Each lookup is required, so the layout must contain all four
 * ids with matching view types.
 */
package com.ralbenor.smartmusicplayer;

import android.view.View;
import android.widget.FrameLayout;

import com.ralbenor.smartmusicplayer.ypylibs.view.YPYViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import butterknife.internal.Utils;

public class SmartTabBarActivity_ViewBinding extends SmartFragmentActivity_ViewBinding {
  private SmartTabBarActivity target;

  public SmartTabBarActivity_ViewBinding(SmartTabBarActivity target, View source) {
    // The superclass binding runs first, so the inherited fields are bound before this class's
    // own.
    super(target, source);

    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewpager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewpager'", YPYViewPager.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mLayoutContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mLayoutContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    SmartTabBarActivity target = this.target;
    // A second unbind throws, because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewpager = null;
    target.mAppBarLayout = null;
    target.mLayoutContainer = null;

    // The superclass clears its fields only after this class has cleared its own.
    super.unbind();
  }
}
