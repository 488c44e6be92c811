/*
 * Shows the list of premium plans, one PremiumModel per row, on top of the generic
 * BaseRecyclerAdapter. The four text colours are resolved once in the constructor.
 * onCreateItemHolder inflates a row, and onBindItemHolder then fills it from the model. The row's
 * wording depends on whether the stored member type equals the plan id. Its look depends on the
 * model's button status, applied through PremiumHolder.setTextColors. Tapping the buy button
 * passes the model to the shared item click listener.
 */
package com.ralbenor.smartmusicplayer.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.model.PremiumModel;

import java.util.ArrayList;

import unnamed.PrefsHelper;
import unnamed.BaseRecyclerAdapter;
import unnamed.AppConstants;

public class PremiumAdapter extends BaseRecyclerAdapter<PremiumModel> implements AppConstants {

    /**
     * Colour values are read from resources only once, so binding a row only has to pass ints.
     */
    private final int colorPurchased;
    private final int colorBuy;
    private final int colorPurchasedSecond;
    private final int colorBuySecond;

    public PremiumAdapter(Context mContext, ArrayList<PremiumModel> mListItems) {
        super(mContext, mListItems);

        colorPurchased = mContext.getResources().getColor(R.color.text_purchased_color);
        colorPurchasedSecond = mContext.getResources().getColor(R.color.text_purchased_second_color);
        colorBuy = mContext.getResources().getColor(R.color.text_buy_color);
        colorBuySecond = mContext.getResources().getColor(R.color.text_buy_second_color);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_premium, parent, false);
        return new PremiumHolder(view);
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder mHolder, int position) {
        final PremiumModel premiumModel = items.get(position);
        PremiumHolder holder = (PremiumHolder) mHolder;

        // The current membership is read from preferences on every bind. A row therefore picks up
        // a change as soon as it is bound again.
        int memberType = PrefsHelper.getMemberType(context);
        // A stored type of 0 or less never marks a plan as owned, even when a plan's id is also 0.
        // For example, with type 2 the plan with id 2 gets the member title and the "removed ads"
        // text, and every other plan shows its name and the "remove ads" text.
        if (memberType == premiumModel.getId() && memberType > 0) {
            holder.mTvMember.setText(String.format(context.getString(R.string.info_premium_member), premiumModel.getName()));
            holder.mTvInfo1.setText(String.format(context.getString(R.string.format_removed_ads), premiumModel.getDuration()));
        } else {
            holder.mTvMember.setText(premiumModel.getName());
            holder.mTvInfo1.setText(String.format(context.getString(R.string.format_remove_ads), premiumModel.getDuration()));
        }

        holder.mImgMember.setImageResource(premiumModel.getResId());
        holder.mTvPrice.setText(premiumModel.getPrice());

        holder.mTvBuy.setText(premiumModel.getLabelBtnBuy());
        // 2: purchased, 3: skipped, 1: available to buy
        int statusBtn = premiumModel.getStatusBtn();
        // Purchased: the row stays fully opaque and the check icon shows. The price is hidden,
        // because it no longer applies.
        if (statusBtn == 2) {
            holder.mLayoutRoot.setAlpha(1f);
            holder.mIconBuy.setVisibility(View.VISIBLE);
            holder.setTextColors(colorPurchased, colorPurchasedSecond);
            holder.mBtnBuy.setBackgroundResource(R.drawable.bg_purchased);
            holder.mTvPrice.setVisibility(View.GONE);
        } else if (statusBtn == 3) {
            // Skipped rows are dimmed to 60% opacity, use the purchased colours and show no price.
            holder.mLayoutRoot.setAlpha(0.6f);
            holder.mIconBuy.setVisibility(View.GONE);
            holder.setTextColors(colorPurchased, colorPurchasedSecond);
            holder.mBtnBuy.setBackgroundResource(R.drawable.bg_skip);
            holder.mTvPrice.setVisibility(View.GONE);
        } else if (statusBtn == 1) {
            holder.mLayoutRoot.setAlpha(1f);
            holder.mIconBuy.setVisibility(View.GONE);
            holder.setTextColors(colorBuy, colorBuySecond);
            holder.mBtnBuy.setBackgroundResource(R.drawable.bg_buy);
            holder.mTvPrice.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind. Because it captures this row's model, a recycled
        // view never reports the plan it showed before.
        holder.mBtnBuy.setOnClickListener(view -> {
            if (itemClickListener != null) itemClickListener.onItemClick(premiumModel);
        });
    }

    /**
     * Holds the views of one plan row, filled in by the generated view binding.
     */
    public class PremiumHolder extends BaseRecyclerAdapter<PremiumModel>.BaseHolder {

        @BindView(R.id.img_member)
        public ImageView mImgMember;
        @BindView(R.id.tv_member)
        public TextView mTvMember;
        @BindView(R.id.tv_price)
        public TextView mTvPrice;
        @BindView(R.id.tv_info1)
        public TextView mTvInfo1;
        @BindView(R.id.btn_buy)
        public RelativeLayout mBtnBuy;
        @BindView(R.id.tv_buy)
        public TextView mTvBuy;
        @BindView(R.id.ic_buy)
        public AppCompatTextView mIconBuy;
        @BindView(R.id.layout_root)
        public View mLayoutRoot;

        PremiumHolder(View view) {
            super(view);
        }

        /**
         * For right-to-left layouts, only the title and info text are moved to the end edge.
         */
        @Override
        public void setupRtl() {
            mTvMember.setGravity(Gravity.END);
            mTvInfo1.setGravity(Gravity.END);
        }

        /**
         * The first colour goes to the title and the second to the info line, matching the
         * main/second colour pairs chosen in onBindItemHolder.
         */
        void setTextColors(int colorMember, int colorInfo1) {
            mTvMember.setTextColor(colorMember);
            mTvInfo1.setTextColor(colorInfo1);
        }
    }
}
