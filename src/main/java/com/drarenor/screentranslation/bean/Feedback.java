package com.drarenor.screentranslation.bean;

/**
 * objectId has no setter and no constructor argument, so it gets a value only from deserialized
 * JSON.
 */
public class Feedback {
    @com.a.a.a.c_2(a = "objectId")
    private String objectId;

    @com.a.a.a.c_2(a = "contact")
    private String contact;

    public Feedback(String contact, String message) {
        this.contact = contact;
        this.message = message;
    }

    @com.a.a.a.c_2(a = "message")
    private String message;

    public String getObjectId() {
        return objectId;
    }


}
