/*
 * A page comes either from Gson reading a response or from a constructor with a status and an
 * optional message. items stays null until setItems or the JSON fills it, so callers must check
 * for null as well as for an empty list.
 */
package com.ralbenor.smartmusicplayer.ypylibs.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of items with a status and a message. Status 200 is a source's OK and 1 a page built
 * from the cache; any other status is a failure that carries its message. Gson reads it from
 * {"status": .., "msg": .., "datas": [..]}.
 */
public class PagedList<T> {

    @SerializedName("status")
    private int status;

    @SerializedName("msg")
    private String message;

    @SerializedName("datas")
    private ArrayList<T> items;

    public PagedList(int status) {
        this.status = status;
    }

    public PagedList(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    public boolean isResultOk() {
        // For example, 200 and 1 pass, while 0 or 404 count as failures.
        return status == 200 || status == 1;
    }

    public String getMessage() {
        return message;
    }
}
