/*
 * Pretty-prints a JSON object or array with four-space indentation for log output, turning every
 * failure into an IllegalArgumentException.
 */
package com.drarenor.screentranslation.network;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonFormatter {

    public String format(String json) {
        if (json == null || json.trim().length() == 0) {
            throw new IllegalArgumentException("JSON empty.");
        }
        try {
            String formattedJson;
            // The first character chooses the parser and no trimming is applied here, so the input
            // must start exactly with { or [.
            if (json.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                formattedJson = jsonObject.toString(4);
            } else if (json.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                formattedJson = jsonArray.toString(4);
            } else {
                throw new IllegalArgumentException("JSON should start with { or [, but found " + json);
            }
            return formattedJson;
        } catch (Exception e) {
            throw new IllegalArgumentException("Parse JSON error." +
                    " JSON string:" + json, e);
        }
    }

}
