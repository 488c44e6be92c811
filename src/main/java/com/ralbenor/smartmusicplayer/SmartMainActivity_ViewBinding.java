package com.ralbenor.smartmusicplayer;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import butterknife.internal.Utils;

/**
 * Binds the drawer, the mini player bar and the navigation view of the main screen as required,
 * on top of the tab-screen views.
 */
public class SmartMainActivity_ViewBinding extends SmartTabBarActivity_ViewBinding {
  private SmartMainActivity target3;

  public SmartMainActivity_ViewBinding(SmartMainActivity target3, View source) {
    super(target3, source);

    this.target3 = target3;

    target3.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target3.mLayoutSmallControl = Utils.findRequiredViewAsType(source, R.id.layout_small_control, "field 'mLayoutSmallControl'", RelativeLayout.class);
    target3.mNavigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavigationView'", NavigationView.class);
  }

  @Override
  public void unbind() {
    SmartMainActivity target = this.target3;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target3 = null;

    target.mDrawerLayout = null;
    target.mLayoutSmallControl = null;
    target.mNavigationView = null;

    super.unbind();
  }
}
