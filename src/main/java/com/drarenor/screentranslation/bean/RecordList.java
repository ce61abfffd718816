package com.drarenor.screentranslation.bean;

import java.util.List;

/**
 * Wrapper for a list reply whose records sit under the "results" key.
 */
public class RecordList {
    @com.a.a.a.c_2(a = "results")
    private List<TransRecord> results;

    public List<TransRecord> getResults() {
        return results;
    }
}
