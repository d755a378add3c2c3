package com.zenletix.videointerview.model;

/**
 * Request of authenticate.
 * This class basically have setter method of request data.
 */
public class AuthenticateReq {
    /**
     * "E" email, "F" Facebook, "G" Google, "L" LinkedIn.
     */
    private String loginType;
    private String userID;
    private String password;
    private String deviceInfo;

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
