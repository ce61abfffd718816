/*
 * Translation entry with keys uid, src, dst and trans that is either built in code or parsed by
 * Gson; RecordAdapter displays src and dst.
 */
package com.drarenor.screentranslation.bean;

import com.google.gson.annotations.SerializedName;

public class TransRecord {
    @SerializedName("uid")
    private String uid;

    @SerializedName("src")
    private String src;
    @SerializedName("dst")
    private String dst;
    @SerializedName("trans")
    private String trans;


    /**
     * Arguments are stored without checks; uid and trans have no getters and leave this class only
     * through serialisation.
     */
    public TransRecord(String uid, String src, String dst, String trans) {
        this.uid = uid;
        this.src = src;
        this.dst = dst;
        this.trans = trans;
    }

    public String getSrc() {
        return src;
    }

    public String getDst() {
        return dst;
    }

}
