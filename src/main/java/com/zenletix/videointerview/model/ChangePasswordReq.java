/*
 * Holds the four values sent to change a password. It has setters and no getters, so its fields
 * are read only when the object is serialized.
 */
package com.zenletix.videointerview.model;

/**
 * Request of changePassword.
 * This class basically have setter method of request data.
 */
public class ChangePasswordReq {
    private String emailID;
    private String oldPassword;
    private String newPassword;
    /**
     * The token is sent with the email so the server can match the request to a logged-in session.
     */
    private String userSecurityToken;

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setUserSecurityToken(String userSecurityToken) {
        this.userSecurityToken = userSecurityToken;
    }
}
