/*
 * Binds the view fields of GroupAdapter.GroupHolder from an item view. Only tv_name and
 * layout_root are required, while the other five use optional lookups and stay null when the
 * inflated layout lacks those ids. That is why GroupAdapter null-checks them before use. unbind
 * nulls all seven fields and throws if called a second time.
 */
package com.ralbenor.smartmusicplayer.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import com.ralbenor.smartmusicplayer.R;

import butterknife.internal.Utils;

public class GroupAdapter$GroupHolder_ViewBinding implements Unbinder {
  private GroupAdapter.GroupHolder target;

  public GroupAdapter$GroupHolder_ViewBinding(GroupAdapter.GroupHolder target, View source) {
    this.target = target;

    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", AppCompatTextView.class);
    // The optional lookups return null for absent ids, which lets one holder class serve both the
    // grid and the folder layouts.
    target.mTvSubName = Utils.findOptionalViewAsType(source, R.id.tv_sub_name, "field 'mTvSubName'", AppCompatTextView.class);
    target.mImgChevron = Utils.findOptionalViewAsType(source, R.id.img_chevron, "field 'mImgChevron'", AppCompatTextView.class);
    target.mImgView = Utils.findOptionalViewAsType(source, R.id.img_view, "field 'mImgView'", AppCompatImageView.class);
    target.mLayoutRoot = Utils.findRequiredView(source, R.id.layout_root, "field 'mLayoutRoot'");
    target.mCardView = Utils.findOptionalViewAsType(source, R.id.card_view, "field 'mCardView'", CardView.class);
    target.mImgMenu = Utils.findOptionalViewAsType(source, R.id.btn_menu, "field 'mImgMenu'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    GroupAdapter.GroupHolder target = this.target;
    // target becomes null after the first unbind, so a repeat call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvName = null;
    target.mTvSubName = null;
    target.mImgChevron = null;
    target.mImgView = null;
    target.mLayoutRoot = null;
    target.mCardView = null;
    target.mImgMenu = null;
  }
}
