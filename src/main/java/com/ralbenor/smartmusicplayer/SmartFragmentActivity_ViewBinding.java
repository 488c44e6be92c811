/*
 * Butter Knife binding for SmartFragmentActivity that holds only its target, so that unbind can
 * tell a first call from a repeated one; subclass bindings call this constructor first and this
 * unbind last.
 */
package com.ralbenor.smartmusicplayer;

import android.view.View;

import butterknife.Unbinder;

/**
 * SmartFragmentActivity has no bound views of its own. This is the base of its subclasses'
 * bindings and guards against a second unbind.
 */
public class SmartFragmentActivity_ViewBinding implements Unbinder {
  private SmartFragmentActivity target;

  public SmartFragmentActivity_ViewBinding(SmartFragmentActivity target, View source) {
    this.target = target;
  }

  @Override
  public void unbind() {
    // unbind may run only once; a second call throws.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
