/*
 * Finds three required views in the source view and stores them in SmartMainActivity's fields,
 * after the tab-bar binding has bound its own. Unbind nulls these fields and then hands on to the
 * parent's unbind.
 */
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
  /**
   * Kept apart from the parent's target field, because each level of the binding chain clears its
   * own reference in unbind.
   */
  private SmartMainActivity target;

  public SmartMainActivity_ViewBinding(SmartMainActivity target, View source) {
    super(target, source);

    this.target = target;

    // Utils.findRequiredViewAsType throws when an id is missing from source or the view has
    // another type, so a layout without these ids fails when it is bound.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mLayoutSmallControl = Utils.findRequiredViewAsType(source, R.id.layout_small_control, "field 'mLayoutSmallControl'", RelativeLayout.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavigationView'", NavigationView.class);
  }

  @Override
  public void unbind() {
    SmartMainActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.mLayoutSmallControl = null;
    target.mNavigationView = null;

    // The parent's unbind runs last, so its own once-only check and field clearing come after this
    // level's fields are nulled.
    super.unbind();
  }
}
