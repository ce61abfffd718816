/*
 * Gson model of a single translate reply, carrying either trans_result items or error_code and
 * error_msg; any field whose key is absent stays null.
 */
package com.drarenor.screentranslation.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TranslateResponse {


    @SerializedName("error_code")
    private String errorCode;
    @SerializedName("error_msg")
    private String errorMsg;
    @SerializedName("trans_result")
    private List<TransItem> transResult;

    public List<TransItem> getTransResult() {
        return transResult;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
