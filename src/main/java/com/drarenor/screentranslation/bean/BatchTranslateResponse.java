package com.drarenor.screentranslation.bean;

import java.util.List;

/**
 * Batch reply keyed in camelCase (errorCode), unlike the error_code of TranslateResponse.
 * translation holds plain strings.
 */
public class BatchTranslateResponse {

    @com.google.gson.annotations.SerializedName("errorCode")
    private String errorCode;


    @com.google.gson.annotations.SerializedName("translation")
    private List<String> translation;

    public String getErrorCode() {
        return errorCode;
    }

    public List<String> getTranslation() {
        return translation;
    }
}
