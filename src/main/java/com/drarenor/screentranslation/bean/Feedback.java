package com.drarenor.screentranslation.bean;

/**
 * objectId has no setter and no constructor argument, so it gets a value only from deserialized
 * JSON.
 */
public class Feedback {
    @com.google.gson.annotations.SerializedName("objectId")
    private String objectId;

    @com.google.gson.annotations.SerializedName("contact")
    private String contact;

    public Feedback(String contact, String message) {
        this.contact = contact;
        this.message = message;
    }

    @com.google.gson.annotations.SerializedName("message")
    private String message;

    public String getObjectId() {
        return objectId;
    }


}
