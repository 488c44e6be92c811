/*
 * Shows GroupModel entries in a RecyclerView. The group type given to the constructor picks the
 * placeholder image and item layout, and decides whether a menu button is shown. Binding sets the
 * name and optional info line, loads an image, and routes clicks to the base item listener and to
 * GroupMenuListener. Each new holder shows or hides the menu button and can resize its image or
 * root to the given item size.
 */
package com.ralbenor.smartmusicplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.model.GroupModel;
import com.ralbenor.smartmusicplayer.ypylibs.imageloader.GlideImageLoader;

import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.BaseRecyclerAdapter;

public class GroupAdapter extends BaseRecyclerAdapter<GroupModel> implements AppConstants {
    /**
     * Height applied by each new holder; 0 or less leaves the layout's own heights alone.
     */
    private final int holderHeight;
    /**
     * Set only for groupType 3; it controls both menu visibility and whether a menu click listener
     * is attached.
     */
    private boolean showMenu;
    private int placeholderRes;
    /**
     * Every view type inflates this one layout.
     */
    private int layoutRes;

    private GroupAdapter.GroupMenuListener menuListener;

    public GroupAdapter(Context context, ArrayList<GroupModel> datas,int groupType,int itemSize) {
        super(context, datas);
        this.holderHeight = itemSize;
        placeholderRes = R.drawable.ic_rect_music_default;
        layoutRes = R.layout.item_grid_group;

        // Groups 2 and 17 get ic_rect_album_default. Group 3 gets ic_rect_artist_default and the
        // menu button. Group 5 gets ic_folder_music1 with item_folder. Any other type keeps
        // ic_rect_music_default and item_grid_group, so groupType 3 gives item_grid_group with a
        // visible menu.
        if(groupType == 2 || groupType == 17){
            placeholderRes = R.drawable.ic_rect_album_default;
        }
        else if(groupType == 3){
            placeholderRes = R.drawable.ic_rect_artist_default;
            showMenu = true;
        }
        else if(groupType == 5){
            placeholderRes = R.drawable.ic_folder_music1;
            layoutRes = R.layout.item_folder;
        }
    }

    public void setOnMenuClickListener(GroupAdapter.GroupMenuListener listener) {
        // Stored until replaced; a null listener makes menu taps do nothing.
        menuListener = listener;
    }

    public interface GroupMenuListener {
        void onMenuClick(View v,GroupModel model);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(layoutRes, parent, false);
        return new GroupHolder(itemView);
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is used directly as an index into items.
        final GroupModel entry = items.get(position);
        final GroupHolder mHolder = (GroupHolder) holder;

        mHolder.mTvName.setText(entry.getName());

        // Some layouts have no info line; getStrInfo builds the text from the context.
        if (mHolder.mTvSubName != null) {
            String s = entry.getStrInfo(context);
            mHolder.mTvSubName.setText(s);
        }


        // The image source is chosen in order: a non-empty image string wins, then an artwork URI,
        // and otherwise only the placeholder is loaded.
        if (mHolder.mImgView != null) {
            if (!TextUtils.isEmpty(entry.getImage()))
                GlideImageLoader.displayImage(context, mHolder.mImgView, entry.getImage(), placeholderRes);
            else {
                Uri artWork = entry.getUriArtWork();
                if (artWork != null)
                    GlideImageLoader.displayImage(context, mHolder.mImgView, artWork, placeholderRes);
                else
                    GlideImageLoader.displayImage(context, mHolder.mImgView, placeholderRes);
            }
        }

        // The click target is the card when the layout has one, otherwise the root. Because
        // itemClickListener is checked at tap time, a listener set after binding still receives
        // clicks.
        if (mHolder.mCardView != null)
            mHolder.mCardView.setOnClickListener(v -> {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(entry);
            });
        else
            mHolder.mLayoutRoot.setOnClickListener(v -> {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(entry);
            });

        // The menu button is passed as the view, so the listener gets the button even if it
        // handles other views.
        if (mHolder.mImgMenu != null && showMenu) {
            mHolder.mImgMenu.setOnClickListener(v -> {
                if (menuListener != null) {
                    menuListener.onMenuClick(mHolder.mImgMenu, entry);
                }
            });
        }
    }



    /**
     * The constructor reads these fields right after super(itemView), so they are bound by then.
     * Only mTvName and mLayoutRoot are sure to be non-null.
     */
    public class GroupHolder extends BaseHolder {
        @BindView(R.id.tv_name)
        public
        AppCompatTextView mTvName;

        @BindView(R.id.img_view)
        public
        AppCompatImageView mImgView;

        @BindView(R.id.card_view)
        public
        CardView mCardView;

        @BindView(R.id.layout_root)
        public
        View mLayoutRoot;

        @BindView(R.id.img_chevron)
        public
        AppCompatTextView mImgChevron;

        @BindView(R.id.tv_sub_name)
        public
        AppCompatTextView mTvSubName;

        @BindView(R.id.btn_menu)
        public
        AppCompatTextView mImgMenu;

        GroupHolder(View itemView) {
            super(itemView);
            // A selected TextView can run marquee scrolling when its layout asks for marquee
            // ellipsizing.
            mTvName.setSelected(true);
            // set menu button visibility
            if (mImgMenu != null)
                mImgMenu.setVisibility(showMenu ? View.VISIBLE : View.INVISIBLE);

            // resize item height
            if (holderHeight > 0) {
                // item_year roots must have FrameLayout params and other layouts an image with
                // LinearLayout params, or the casts fail. For example, an itemSize of 300 sets the
                // image height to 300.
                if (layoutRes == R.layout.item_year) {
                    FrameLayout.LayoutParams rootParams =
                            (FrameLayout.LayoutParams) mLayoutRoot.getLayoutParams();
                    rootParams.height = holderHeight;
                    mLayoutRoot.setLayoutParams(rootParams);
                } else {
                    if (mImgView != null) {
                        LinearLayout.LayoutParams params =
                                (LinearLayout.LayoutParams) mImgView.getLayoutParams();
                        params.height = holderHeight;
                        mImgView.setLayoutParams(params);
                    }
                }
            }
        }

        @Override
        public void setupRtl() {
            // Right-aligns the text and swaps the chevron to the icon_chevron_left string, using
            // the adapter's context.
            super.setupRtl();
            mTvName.setGravity(Gravity.END);
            if (mTvSubName != null)
                mTvSubName.setGravity(Gravity.END);
            if (mImgChevron != null)
                mImgChevron.setText(Html.fromHtml(context.getString(R.string.icon_chevron_left)));
        }
    }

}
