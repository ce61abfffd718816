/*
 * Gson wrapper for a reply whose results array holds TransRecord items; getResults returns null if
 * the key is absent.
 */
package com.drarenor.screentranslation.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class RecordList {
    @SerializedName("results")
    private List<TransRecord> results;

    public List<TransRecord> getResults() {
        return results;
    }
}
