package com.drarenor.screentranslation.bean;

/**
 * One source/translation pair inside trans_result, keyed src and dst.
 */
public class TransItem {
    @com.a.a.a.c_2(a = "src")
    private String src;
    @com.a.a.a.c_2(a = "dst")
    private String dst;

    public String getSrc() {
        return src;
    }

    public String getDst() {
        return dst;
    }
}
