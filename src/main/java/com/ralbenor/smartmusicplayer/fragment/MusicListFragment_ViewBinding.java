/*
 * Copies the views of a MusicListFragment from its root view into the fragment's fields by id, and
 * clears them again in unbind. unbind may run only once, because it drops the target first and a
 * second call finds it null and throws.
 */
package com.ralbenor.smartmusicplayer.fragment;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.ypylibs.view.CircularProgressBar;
import com.ralbenor.smartmusicplayer.ypylibs.view.YPYRecyclerView;

public class MusicListFragment_ViewBinding implements Unbinder {
  private MusicListFragment target;

  public MusicListFragment_ViewBinding(MusicListFragment target, View source) {
    this.target = target;

    // findOptionalViewAsType gives null when the id is missing, which is why the fragment checks
    // mRecyclerView and mProgressBar for null in places.
    target.mRecyclerView = Utils.findOptionalViewAsType(source, R.id.list_datas, "field 'mRecyclerView'", YPYRecyclerView.class);
    target.mProgressBar = Utils.findOptionalViewAsType(source, R.id.progressBar1, "field 'mProgressBar'", CircularProgressBar.class);
    // The empty-state layout and the refresh layout are looked up with the required variants. The
    // other views use findOptionalViewAsType.
    target.mLayoutEmptyStates = Utils.findRequiredView(source, R.id.layout_empty_state, "field 'mLayoutEmptyStates'");
    target.mTvInfoEmpty = Utils.findOptionalViewAsType(source, R.id.tv_info, "field 'mTvInfoEmpty'", AppCompatTextView.class);
    target.mTvSubInfoEmpty = Utils.findOptionalViewAsType(source, R.id.tv_sub_info, "field 'mTvSubInfoEmpty'", AppCompatTextView.class);
    target.mImgViewEmpty = Utils.findOptionalViewAsType(source, R.id.img_empty_states, "field 'mImgViewEmpty'", AppCompatImageView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    MusicListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later call fails at the null check above.
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressBar = null;
    target.mLayoutEmptyStates = null;
    target.mTvInfoEmpty = null;
    target.mTvSubInfoEmpty = null;
    target.mImgViewEmpty = null;
    target.mRefreshLayout = null;
  }
}
