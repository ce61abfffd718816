package com.drarenor.screentranslation.bean;

import java.util.List;

/**
 * Batch reply keyed in camelCase (errorCode), unlike the error_code of TranslateResponse.
 * translation holds plain strings.
 */
public class BatchTranslateResponse {

    @com.a.a.a.c_2(a = "errorCode")
    private String errorCode;


    @com.a.a.a.c_2(a = "translation")
    private List<String> translation;

    public String getErrorCode() {
        return errorCode;
    }

    public List<String> getTranslation() {
        return translation;
    }
}
