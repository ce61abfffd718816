package com.drarenor.screentranslation.bean;

import java.util.List;

/**
 * Translation reply: errors come as error_code and error_msg, and trans_result holds the
 * translated pairs.
 */
public class TranslateResponse {


    @com.google.gson.annotations.SerializedName("error_code")
    private String errorCode;
    @com.google.gson.annotations.SerializedName("error_msg")
    private String errorMsg;
    @com.google.gson.annotations.SerializedName("trans_result")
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
