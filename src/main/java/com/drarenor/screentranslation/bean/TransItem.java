package com.drarenor.screentranslation.bean;

/**
 * One source/translation pair inside trans_result, keyed src and dst.
 */
public class TransItem {
    @com.google.gson.annotations.SerializedName("src")
    private String src;
    @com.google.gson.annotations.SerializedName("dst")
    private String dst;

    public String getSrc() {
        return src;
    }

    public String getDst() {
        return dst;
    }
}
