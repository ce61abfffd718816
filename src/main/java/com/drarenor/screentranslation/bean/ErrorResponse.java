package com.drarenor.screentranslation.bean;

/**
 * Error body with a numeric code, unlike the string error codes of the translation replies.
 */
public class ErrorResponse {
    @com.a.a.a.c_2(a = "code")
    private int code;
    @com.a.a.a.c_2(a = "error")
    private String error;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
