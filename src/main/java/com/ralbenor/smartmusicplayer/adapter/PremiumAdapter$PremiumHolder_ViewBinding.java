/*
 * Wires the views of one premium-plan row into the public fields of PremiumAdapter.PremiumHolder
 * and later clears them. The constructor looks up each view by id inside the row and stores it on
 * the holder. unbind() releases the holder and nulls those same fields, and it can succeed only
 * once per binding.
 */
package com.ralbenor.smartmusicplayer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.ralbenor.smartmusicplayer.R;

import butterknife.internal.Utils;

public class PremiumAdapter$PremiumHolder_ViewBinding implements Unbinder {
    private PremiumAdapter.PremiumHolder holder;

    /**
     * Each lookup is a required one: if an id is missing from the layout, or its view has a
     * different type, ButterKnife throws and the holder is never filled in.
     */
    public PremiumAdapter$PremiumHolder_ViewBinding(PremiumAdapter.PremiumHolder holder, View view) {
        this.holder = holder;

        holder.mImgMember = Utils.findRequiredViewAsType(view, R.id.img_member, "field 'mImgMember'", ImageView.class);
        holder.mTvMember = Utils.findRequiredViewAsType(view, R.id.tv_member, "field 'mTvMember'", TextView.class);
        holder.mTvPrice = Utils.findRequiredViewAsType(view, R.id.tv_price, "field 'mTvPrice'", TextView.class);
        holder.mTvInfo1 = Utils.findRequiredViewAsType(view, R.id.tv_info1, "field 'mTvInfo1'", TextView.class);
        holder.mBtnBuy = Utils.findRequiredViewAsType(view, R.id.btn_buy, "field 'mBtnBuy'", RelativeLayout.class);
        holder.mTvBuy = Utils.findRequiredViewAsType(view, R.id.tv_buy, "field 'mTvBuy'", TextView.class);
        holder.mIconBuy = Utils.findRequiredViewAsType(view, R.id.ic_buy, "field 'mIconBuy'", AppCompatTextView.class);
        // The root needs no cast because the holder field is a plain View.
        holder.mLayoutRoot = Utils.findRequiredView(view, R.id.layout_root, "field 'mLayoutRoot'");
    }

    @Override
    public void unbind() {
        PremiumAdapter.PremiumHolder holder = this.holder;
        // A null holder means unbind() already ran, so a second call fails instead of silently
        // doing nothing.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The holder reference is dropped before its fields are cleared, so the binding keeps no
        // link to the row.
        this.holder = null;

        holder.mImgMember = null;
        holder.mTvMember = null;
        holder.mTvPrice = null;
        holder.mTvInfo1 = null;
        holder.mBtnBuy = null;
        holder.mTvBuy = null;
        holder.mIconBuy = null;
        holder.mLayoutRoot = null;
    }
}
