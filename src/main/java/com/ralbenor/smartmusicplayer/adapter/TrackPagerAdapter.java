/*
 * ViewPager adapter that inflates item_track_pager for each position and loads the model's artwork
 * through GlideImageLoader, falling back to the model's default image resource. Pages are plain
 * views that are added to and removed from the container directly. Because getItemPosition always
 * answers POSITION_NONE, every notifyDataSetChanged from setData or refresh tears down and
 * recreates all live pages.
 */
package com.ralbenor.smartmusicplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.ypylibs.imageloader.GlideImageLoader;
import com.ralbenor.smartmusicplayer.ypylibs.music.model.YPYMusicModel;

import java.util.ArrayList;

/**
 * One page per queued track, showing its artwork or its default image.
 */
public class TrackPagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * May be null, in which case getCount reports no pages. The list is kept by reference, so
     * edits made in place show only after refresh.
     */
    private ArrayList<? extends YPYMusicModel> items;

    public TrackPagerAdapter(Context context, ArrayList<? extends YPYMusicModel> items) {
        this.context = context;
        this.items = items;
    }

    public void setData(ArrayList<? extends YPYMusicModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds every page after the list was changed in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_track_pager, container, false);
        AppCompatImageView imgTrack = view.findViewById(R.id.img_track);
        YPYMusicModel model = items.get(position);
        Uri artworkUri = model.getUriArtWork();
        if (artworkUri != null) {
            // The default resource is passed along with the artwork Uri as well as on its own.
            GlideImageLoader.displayImage(context, imgTrack, artworkUri, model.getResImgDefault());
        } else {
            GlideImageLoader.displayImage(context, imgTrack, model.getResImgDefault());
        }
        // The page has to be added to the container here; the pager does not add it itself.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
