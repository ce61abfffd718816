/*
 * Gson model of a batch translation reply, holding an error code string and a list of translated
 * strings kept in JSON order.
 */
package com.drarenor.screentranslation.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class BatchTranslateResponse {

    @SerializedName("errorCode")
    private String errorCode;


    @SerializedName("translation")
    private List<String> translation;

    public String getErrorCode() {
        return errorCode;
    }

    public List<String> getTranslation() {
        return translation;
    }
}
