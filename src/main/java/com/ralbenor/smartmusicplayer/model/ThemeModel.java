/*
 * Gson fills it from the JSON keys named in the annotations. There is no constructor or setter, so
 * a missing key leaves its field at the default (0 or null), and nothing checks that a colour
 * string is well formed.
 */
package com.ralbenor.smartmusicplayer.model;

import com.google.gson.annotations.SerializedName;

/**
 * A background theme from assets/themes.json: a gradient from start to end, colours written
 * "#RRGGBB".
 */
public class ThemeModel {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("start")
    private String start;
    @SerializedName("end")
    private String end;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
