package com.drarenor.screentranslation.bean;

/**
 * Error body with a numeric code, unlike the string error codes of the translation replies.
 */
public class ErrorResponse {
    @com.google.gson.annotations.SerializedName("code")
    private int code;
    @com.google.gson.annotations.SerializedName("error")
    private String error;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
