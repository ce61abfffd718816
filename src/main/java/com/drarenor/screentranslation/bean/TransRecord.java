package com.drarenor.screentranslation.bean;

/**
 * Stored translation record. uid ties it to a user, and trans is serialized but has no getter
 * here.
 */
public class TransRecord {
    @com.a.a.a.c_2(a = "uid")
    private String uid;

    @com.a.a.a.c_2(a = "src")
    private String src;
    @com.a.a.a.c_2(a = "dst")
    private String dst;
    @com.a.a.a.c_2(a = "trans")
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
