/*
 * Single-field request body: the account email sent to forgotPassword.
 */
package com.zenletix.videointerview.model;

/**
 * Request of forgotPassword.
 */
public class ForgotPwdReq {
    private String emailID;

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }
}
