/*
 * A model is built once through Builder, whose create sets the cache flags from the category id
 * and whose setters fill the rest, and it is then sent through a Parcel. writeToParcel and the
 * Parcel constructor must keep the same field order: one int, one string, then seven flag bytes.
 * The private constructor means every model comes from a Builder or a Parcel.
 */
package com.ralbenor.smartmusicplayer.ypylibs.fragment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a screen loads and shows its list. It travels in the fragment arguments under
 * "configure_model". categoryId is the list type (1 all songs, 2 albums, 3 artists, 4 genres,
 * 5 folders, 6 playlists, 8 favourites, 11 detail, 12 ringtones, 15/16 player pages, 17 artist
 * albums, 18 themes, 19 online). The cache flags follow from the type in Builder.create.
 */
public class YPYFragmentConfigModel implements Parcelable {

    /**
     * One of the list types named above; create sets the persistent, sync and reload flags from
     * it.
     */
    private int categoryId;
    private String title;
    private boolean syncWithCache;
    private boolean autoLoad;
    private boolean swipeEnabled;
    /**
     * Set through setShowHeader.
     */
    private boolean keepEmptyList;
    private boolean persistent;
    /**
     * The Builder has no setter for it, so every built model has it false; only a parcel can carry
     * true.
     */
    private boolean useCachedOnError;
    private boolean reloadAlways;

    private YPYFragmentConfigModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Each flag is one byte, and any nonzero byte
     * means true.
     */
    protected YPYFragmentConfigModel(Parcel in) {
        categoryId = in.readInt();
        title = in.readString();
        syncWithCache = in.readByte() != 0;
        autoLoad = in.readByte() != 0;
        swipeEnabled = in.readByte() != 0;
        keepEmptyList = in.readByte() != 0;
        persistent = in.readByte() != 0;
        useCachedOnError = in.readByte() != 0;
        reloadAlways = in.readByte() != 0;
    }

    public static final Creator<YPYFragmentConfigModel> CREATOR = new Creator<YPYFragmentConfigModel>() {
        @Override
        public YPYFragmentConfigModel createFromParcel(Parcel in) {
            return new YPYFragmentConfigModel(in);
        }

        @Override
        public YPYFragmentConfigModel[] newArray(int size) {
            return new YPYFragmentConfigModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must go at the same place here and in the Parcel constructor, or every later
        // value is read from the wrong bytes.
        dest.writeInt(categoryId);
        dest.writeString(title);
        dest.writeByte((byte) (syncWithCache ? 1 : 0));
        dest.writeByte((byte) (autoLoad ? 1 : 0));
        dest.writeByte((byte) (swipeEnabled ? 1 : 0));
        dest.writeByte((byte) (keepEmptyList ? 1 : 0));
        dest.writeByte((byte) (persistent ? 1 : 0));
        dest.writeByte((byte) (useCachedOnError ? 1 : 0));
        dest.writeByte((byte) (reloadAlways ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A successful page is saved into cache slot categoryId, and loaded items are reported to
     * onItemsLoaded.
     */
    public boolean isSyncWithCache() {
        return syncWithCache;
    }

    /**
     * The first load waits until the page is current in its pager.
     */
    public boolean isAutoLoad() {
        return autoLoad;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    /**
     * An empty list still gets an adapter, so a header shows.
     */
    public boolean isKeepEmptyList() {
        return keepEmptyList;
    }

    /**
     * The list is the cache's own list: it is always read from the cache, never from a source.
     */
    public boolean isPersistent() {
        return persistent;
    }

    public boolean isUseCachedOnError() {
        return useCachedOnError;
    }

    /**
     * The source is asked on every load, even when the cache has items.
     */
    public boolean isReloadAlways() {
        return reloadAlways;
    }

    public static class Builder {

        /**
         * build hands out this same object, so a setter called after build still changes the model
         * already returned.
         */
        private final YPYFragmentConfigModel model = new YPYFragmentConfigModel();

        private Builder(int categoryId) {
            model.categoryId = categoryId;
        }

        /**
         * Favourites (8) and ringtones (12) show the cache's lists. The all-songs list (1) is
         * read from its source every time and synced, so its items fill the other caches.
         */
        public static Builder create(int categoryId) {
            Builder builder = new Builder(categoryId);
            // For example, create(8) gives persistent true with sync and reload false, and
            // create(1) gives persistent false with sync and reload true; any other id leaves all
            // three false.
            builder.model.persistent = categoryId == 8 || categoryId == 12;
            builder.model.syncWithCache = categoryId == 1;
            builder.model.reloadAlways = categoryId == 1;
            return builder;
        }

        /**
         * Same as create, with the first load waiting until the page is shown.
         */
        public static Builder createAutoLoad(int categoryId) {
            // create runs first, so the cache flags follow the same rule; only autoLoad is added.
            Builder builder = create(categoryId);
            builder.model.autoLoad = true;
            return builder;
        }

        /**
         * This and the other named builders below all return create unchanged, so the flags depend
         * only on the id.
         */
        public static Builder createListBuilder(int categoryId) {
            return create(categoryId);
        }

        public static Builder createSimpleBuilder(int categoryId) {
            return create(categoryId);
        }

        public static Builder createTabBuilder(int categoryId) {
            return create(categoryId);
        }

        public static Builder createThemeBuilder(int categoryId) {
            return create(categoryId);
        }

        public static Builder createDetailBuilder(int categoryId) {
            return create(categoryId);
        }

        /**
         * A header keeps the list shown even when it is empty.
         */
        public void setShowHeader(boolean showHeader) {
            model.keepEmptyList = showHeader;
        }

        public void setAllowRefresh(boolean allowRefresh) {
            model.swipeEnabled = allowRefresh;
        }

        public void setTitle(String title) {
            model.title = title;
        }

        /**
         * A page in a tab loads when its tab is first shown.
         */
        public void setInTab(boolean inTab) {
            // Overwrites the autoLoad set by createAutoLoad, so setInTab(false) turns it off
            // again.
            model.autoLoad = inTab;
        }

        /**
         * The list screens show no fast scroller unless their setupContent turns it on.
         */
        public void setShowedFastScroller(boolean showed) {
        }

        /**
         * The list screens show no index bar unless their setupContent turns it on.
         */
        public void setShowedIndexBar(boolean showed) {
        }

        /**
         * Returns the builder's own model, not a copy.
         */
        public YPYFragmentConfigModel build() {
            return model;
        }
    }
}
