package com.drarenor.screentranslation.bean;

import java.util.List;

/**
 * Wrapper for a list reply whose records sit under the "results" key.
 */
public class RecordList {
    @com.google.gson.annotations.SerializedName("results")
    private List<TransRecord> results;

    public List<TransRecord> getResults() {
        return results;
    }
}
