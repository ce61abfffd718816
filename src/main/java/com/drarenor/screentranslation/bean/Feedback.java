/*
 * Feedback payload that Gson serialises with contact and message; objectId has no setter, so only
 * Gson fills it, when a reply carrying that key is parsed.
 */
package com.drarenor.screentranslation.bean;

import com.google.gson.annotations.SerializedName;

public class Feedback {
    @SerializedName("objectId")
    private String objectId;

    @SerializedName("contact")
    private String contact;

    public Feedback(String contact, String message) {
        this.contact = contact;
        this.message = message;
    }

    @SerializedName("message")
    private String message;

    public String getObjectId() {
        return objectId;
    }


}
