/*
 * Holds what a filter dialog needs. The fragment type and the dialog layout id are fixed when the
 * object is built. The preference keys, filter type codes and view ids are filled in later through
 * setters, and they stay null until those setters run.
 */
package com.ralbenor.smartmusicplayer.model;

public class FilterDialogModel {
    private int resLayoutDialogId;
    private int typeFragment;
    private String keyAscending;
    private String keyFilterType;
    private int[] filterTypes;
    private int[] viewIds;

    public FilterDialogModel(int typeFragment, int resLayoutDialogId) {
        this.resLayoutDialogId = resLayoutDialogId;
        this.typeFragment = typeFragment;
    }

    public int[] getFilterTypes() {
        return filterTypes;
    }

    public String getKeyAscending() {
        return keyAscending;
    }

    public String getKeyFilterType() {
        return keyFilterType;
    }

    public int getResLayoutDialogId() {
        return resLayoutDialogId;
    }

    public int getTypeFragment() {
        return typeFragment;
    }

    public int[] getViewIds() {
        return viewIds;
    }

    // check has filter or not
    public boolean isHasFilter() {
        // A layout id of 0 means no dialog layout was given, so the screen is treated as having no
        // filter; any nonzero id counts as having one.
        return resLayoutDialogId != 0;
    }

    public void setFilterTypes(int[] filterTypes) {
        this.filterTypes = filterTypes;
    }

    public void setKeyAscending(String keyAscending) {
        this.keyAscending = keyAscending;
    }

    public void setKeyFilterType(String keyFilterType) {
        this.keyFilterType = keyFilterType;
    }

    public void setViewIds(int[] viewIds) {
        this.viewIds = viewIds;
    }
}
