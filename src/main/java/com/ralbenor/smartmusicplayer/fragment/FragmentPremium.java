/*
 * Builds the premium plan list through the activity's resourceLoader and shows it with
 * PremiumAdapter. A click on a buyable row starts BillingStandIn.purchase, and a paid result saves
 * the plan id as the member type, refreshes the activity's member info and reloads this list, so
 * the statuses follow the new rank.
 */
package com.ralbenor.smartmusicplayer.fragment;

import android.content.res.Resources;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.adapter.PremiumAdapter;
import com.ralbenor.smartmusicplayer.model.PremiumModel;
import com.ralbenor.smartmusicplayer.ypylibs.model.PagedList;

import io.reactivex.Observable;

import java.util.ArrayList;

import billing.BillingStandIn;
import unnamed.AppConstants;
import unnamed.BaseRecyclerAdapter;
import unnamed.PrefsHelper;

/**
 * The premium screen: one row per member rank. Buying goes through the billing service; only a
 * paid purchase stores the rank as the member type.
 */
public class FragmentPremium extends MusicListFragment<PremiumModel> {

    @Override
    public Observable<PagedList<PremiumModel>> createSource() {
        // The duration and price arrays and AppConstants.MEMBER_ICONS must hold at least as many
        // entries as array_members, with index i of each describing the same plan.
        return mMainActivity.resourceLoader.loadAsync(() -> {
            Resources res = mMainActivity.getResources();
            String[] names = res.getStringArray(R.array.array_members);
            String[] durations = res.getStringArray(R.array.array_premium_durations);
            String[] prices = res.getStringArray(R.array.array_premium_prices);
            int memberType = PrefsHelper.getMemberType(mMainActivity);

            ArrayList<PremiumModel> plans = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                // Ranks start at 1, so a member type of 0 or less marks every plan as buyable.
                int rank = i + 1;
                // The owned plan is purchased, lower ones are skipped, higher ones can be bought.
                int status = rank == memberType ? 2 : rank < memberType ? 3 : 1;
                int label = status == 2 ? R.string.title_purchased : status == 3 ? R.string.title_included : R.string.title_buy;
                plans.add(new PremiumModel(rank, names[i], durations[i], AppConstants.MEMBER_ICONS[i], prices[i], label, status));
            }
            PagedList<PremiumModel> page = new PagedList<>(200, null);
            page.setItems(plans);
            return page;
        });
    }

    @Override
    public BaseRecyclerAdapter createAdapter(ArrayList<PremiumModel> data) {
        PremiumAdapter adapter = new PremiumAdapter(mMainActivity, data);
        adapter.setOnItemClickListener(plan -> {
            // Only status 1 is buyable; purchased and included rows ignore taps.
            if (plan.getStatusBtn() != 1) return;
            BillingStandIn.purchase(mMainActivity, plan.getId(), (planId, purchased) -> {
                if (!purchased) {
                    mMainActivity.showShortToastRes(R.string.info_purchase_unpaid);
                    return;
                }
                // A plan's id is its rank, so storing it makes that rank the member type.
                PrefsHelper.putInt(mMainActivity, PrefsHelper.KEY_MEMBER_TYPE, planId);
                mMainActivity.updateMemberInfo();
                mMainActivity.showShortToastRes(R.string.info_purchase_done);
                // Rebuilds the rows so the bought plan shows as purchased.
                setDataLoaded(false);
                startLoadData();
            });
        });
        return adapter;
    }

    @Override
    public void setupContent() {
        configureLayout(4);
    }
}
