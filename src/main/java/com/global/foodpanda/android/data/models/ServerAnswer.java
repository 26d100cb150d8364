/*
 * Generic list response from the backend: a page of items of type T, with a count of how many are
 * available and how many exist in total, as filled by Gson.
 */
package com.global.foodpanda.android.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The answer which can be returned by backend.
 */
public class ServerAnswer<T> implements Serializable {

    private static final long serialVersionUID = 7223198085754862014L;

    @SerializedName("available_count")
    private int availableCount;

    @SerializedName("total_count")
    private int totalCount;

    /**
     * Starts as an empty list, so when the JSON has no items key the getter returns an empty list
     * rather than null.
     */
    @SerializedName("items")
    private ArrayList<T> dataList = new ArrayList<>();

    public ServerAnswer() {
    }

    public int getAvailableCount() {
        return availableCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public ArrayList<T> getDataList() {
        return dataList;
    }
}
