/*
 * Binds PlaylistHolder's four view fields from an item view. All lookups are required, so the
 * playlist layout must contain every id with a matching view type. unbind nulls the fields and
 * throws if called twice.
 */
package com.ralbenor.smartmusicplayer.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.ralbenor.smartmusicplayer.R;

import butterknife.internal.Utils;

public class PlaylistAdapter$PlaylistHolder_ViewBinding implements Unbinder {
  private PlaylistAdapter.PlaylistHolder target;

  public PlaylistAdapter$PlaylistHolder_ViewBinding(PlaylistAdapter.PlaylistHolder target,
      View source) {
    this.target = target;

    // A required lookup fails at once if the id is missing or has another view type.
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", AppCompatTextView.class);
    target.mTvSubName = Utils.findRequiredViewAsType(source, R.id.tv_sub_name, "field 'mTvSubName'", AppCompatTextView.class);
    target.mImgMenu = Utils.findRequiredViewAsType(source, R.id.btn_menu, "field 'mImgMenu'", AppCompatTextView.class);
    target.mLayoutRoot = Utils.findRequiredView(source, R.id.layout_root, "field 'mLayoutRoot'");
  }

  @Override
  public void unbind() {
    PlaylistAdapter.PlaylistHolder target = this.target;
    // After the first unbind target is null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvName = null;
    target.mTvSubName = null;
    target.mImgMenu = null;
    target.mLayoutRoot = null;
  }
}
