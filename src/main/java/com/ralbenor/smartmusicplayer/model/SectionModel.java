/*
 * Holds section header labels alongside a list of integer positions used to place those headers.
 * The no-argument constructor starts both empty rather than null. After onDestroy, both getters
 * return null.
 */
package com.ralbenor.smartmusicplayer.model;

import java.util.ArrayList;

public class SectionModel {
    // use to add section header
    private String[] mSectionHeader;
    private ArrayList<Integer> mSectionHeaderPos;

    public SectionModel() {
        mSectionHeader = new String[0];
        mSectionHeaderPos = new ArrayList<>();
    }

    public String[] getSectionHeader() {
        return mSectionHeader;
    }

    public ArrayList<Integer> getSectionHeaderPos() {
        return mSectionHeaderPos;
    }

    /**
     * Clears the list before dropping it, which also empties it for any other holder of the same
     * list reference.
     */
    public void onDestroy() {
        if (mSectionHeaderPos != null) {
            mSectionHeaderPos.clear();
            mSectionHeaderPos = null;
        }

        mSectionHeader = null;
    }

    public void setSectionHeader(String[] mSectionHeader) {
        this.mSectionHeader = mSectionHeader;
    }

    public void setSectionHeaderPos(ArrayList<Integer> mSectionHeaderPos) {
        this.mSectionHeaderPos = mSectionHeaderPos;
    }

    public SectionModel(String[] mSectionHeader, ArrayList<Integer> mSectionHeaderPos) {
        this.mSectionHeader = mSectionHeader;
        this.mSectionHeaderPos = mSectionHeaderPos;
    }
}
