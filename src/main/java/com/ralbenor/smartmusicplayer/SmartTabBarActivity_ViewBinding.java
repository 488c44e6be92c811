package com.ralbenor.smartmusicplayer;

import android.view.View;
import android.widget.FrameLayout;

import com.ralbenor.smartmusicplayer.ypylibs.view.YPYViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import butterknife.internal.Utils;

/**
 * Binds the four tab-screen views as required, so the layout must contain all four ids.
 */
public class SmartTabBarActivity_ViewBinding extends SmartFragmentActivity_ViewBinding {
  private SmartTabBarActivity target2;

  public SmartTabBarActivity_ViewBinding(SmartTabBarActivity target2, View source) {
    super(target2, source);

    this.target2 = target2;

    target2.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target2.mViewpager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewpager'", YPYViewPager.class);
    target2.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'mAppBarLayout'", AppBarLayout.class);
    target2.mLayoutContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mLayoutContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    SmartTabBarActivity target = this.target2;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target2 = null;

    // This class's fields are cleared before super.unbind clears the parent's.
    target.mTabLayout = null;
    target.mViewpager = null;
    target.mAppBarLayout = null;
    target.mLayoutContainer = null;

    super.unbind();
  }
}
