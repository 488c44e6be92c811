/*
 * Holds one plan row for display and never changes once built. Every value is fixed in the
 * constructor and only read back through the getters, so a change of purchase state means building
 * a new row.
 */
package com.ralbenor.smartmusicplayer.model;

/**
 * A premium plan row. The id is the plan's member rank (1-based). statusBtn: 1 can buy, 2
 * purchased, 3 skipped (a higher plan is owned).
 */
public class PremiumModel {
    private final int id;
    private final String name;
    private final String duration;
    private final int resId;
    private final String price;
    private final int labelBtnBuy;
    private final int statusBtn;

    /**
     * Stores the values in field order and checks none of them, so a statusBtn outside 1 to 3 is
     * kept as given.
     */
    public PremiumModel(int id, String name, String duration, int resId, String price, int labelBtnBuy, int statusBtn) {
        this.id = id;
        this.name = name;
        this.duration = duration;
        this.resId = resId;
        this.price = price;
        this.labelBtnBuy = labelBtnBuy;
        this.statusBtn = statusBtn;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDuration() {
        return duration;
    }

    public int getResId() {
        return resId;
    }

    public String getPrice() {
        return price;
    }

    public int getLabelBtnBuy() {
        return labelBtnBuy;
    }

    public int getStatusBtn() {
        return statusBtn;
    }
}
