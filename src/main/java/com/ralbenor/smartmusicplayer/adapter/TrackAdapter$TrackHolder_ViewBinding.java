/*
 * Wires the views of one track row into the public fields of TrackAdapter.TrackHolder and later
 * clears them. The constructor finds each view by id inside the row. unbind() drops the holder and
 * nulls every field it set, and it may run only once.
 */
package com.ralbenor.smartmusicplayer.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.ralbenor.smartmusicplayer.R;
import com.like.LikeButton;

import butterknife.internal.Utils;

public class TrackAdapter$TrackHolder_ViewBinding implements Unbinder {
    private TrackAdapter.TrackHolder holder;

    /**
     * Every lookup is required, so an absent id or a view of another type makes ButterKnife throw
     * right here.
     */
    public TrackAdapter$TrackHolder_ViewBinding(TrackAdapter.TrackHolder holder, View view) {
        this.holder = holder;

        holder.mTvName = Utils.findRequiredViewAsType(view, R.id.tv_name, "field 'mTvName'", AppCompatTextView.class);
        holder.mTvSubName = Utils.findRequiredViewAsType(view, R.id.tv_sub_name, "field 'mTvSubName'", AppCompatTextView.class);
        holder.mImgView = Utils.findRequiredViewAsType(view, R.id.img_view, "field 'mImgView'", AppCompatImageView.class);
        // The menu control is bound as a text view, not as an image, to match the holder field's
        // type.
        holder.mImgMenu = Utils.findRequiredViewAsType(view, R.id.btn_menu, "field 'mImgMenu'", AppCompatTextView.class);
        holder.mBtnFav = Utils.findRequiredViewAsType(view, R.id.btn_favourite, "field 'mBtnFav'", LikeButton.class);
        // These three are plain Views, so they are found without a type check.
        holder.mLayoutRoot = Utils.findRequiredView(view, R.id.layout_root, "field 'mLayoutRoot'");
        holder.mLayoutMenu = Utils.findRequiredView(view, R.id.layout_menu, "field 'mLayoutMenu'");
        holder.mDivider = Utils.findRequiredView(view, R.id.divider, "field 'mDivider'");
    }

    @Override
    public void unbind() {
        TrackAdapter.TrackHolder holder = this.holder;
        // A holder already set to null shows the bindings were cleared, so the second call throws.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The link to the holder is cut first, and then each field is nulled.
        this.holder = null;

        holder.mTvName = null;
        holder.mTvSubName = null;
        holder.mImgView = null;
        holder.mImgMenu = null;
        holder.mBtnFav = null;
        holder.mLayoutRoot = null;
        holder.mLayoutMenu = null;
        holder.mDivider = null;
    }
}
