/*
 * One translated segment of a translate reply, pairing source text with its translation, and
 * read-only once Gson fills it.
 */
package com.drarenor.screentranslation.bean;

import com.google.gson.annotations.SerializedName;

public class TransItem {
    @SerializedName("src")
    private String src;
    @SerializedName("dst")
    private String dst;

    public String getSrc() {
        return src;
    }

    public String getDst() {
        return dst;
    }
}
