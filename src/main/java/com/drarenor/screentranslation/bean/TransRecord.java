package com.drarenor.screentranslation.bean;

/**
 * Stored translation record. uid ties it to a user, and trans is serialized but has no getter
 * here.
 */
public class TransRecord {
    @com.google.gson.annotations.SerializedName("uid")
    private String uid;

    @com.google.gson.annotations.SerializedName("src")
    private String src;
    @com.google.gson.annotations.SerializedName("dst")
    private String dst;
    @com.google.gson.annotations.SerializedName("trans")
    private String trans;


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
