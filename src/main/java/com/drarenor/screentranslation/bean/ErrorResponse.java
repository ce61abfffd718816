/*
 * Gson model of an error body with a numeric code and a message; a missing key leaves code at 0 or
 * error null.
 */
package com.drarenor.screentranslation.bean;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName("code")
    private int code;
    @SerializedName("error")
    private String error;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
