/*
 * Account record mapped by Gson to server keys such as sessionToken, objectId and emailVerified,
 * with setters for filling it locally; the application keeps one in its user field.
 */
package com.drarenor.screentranslation.bean;

import com.google.gson.annotations.SerializedName;

public class UserAccount {

    @SerializedName("sessionToken")
    private String sessionToken;
    @SerializedName("objectId")
    private String objectId;
    @SerializedName("username")
    private String username;
    /**
     * A password can be set for an outgoing body but has no getter; Gson by default leaves it out
     * while it is null.
     */
    @SerializedName("password")
    private String password;
    @SerializedName("email")
    private String email;
    /**
     * The Java name is updateAt, but the JSON key is updatedAt, and only that key fills this
     * field.
     */
    @SerializedName("updatedAt")
    private String updateAt;
    /**
     * There is no setter, so the value stays false unless parsed JSON sets it.
     */
    @SerializedName("emailVerified")
    private boolean emailVerified;

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }


    public String getEmail() {
        return email;
    }


    public void setPassword(String password) {
        this.password = password;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

}
