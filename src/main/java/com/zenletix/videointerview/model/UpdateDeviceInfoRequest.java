/*
 * Carries a device-information update made of the user's security token, a device info string and
 * an email ID, as a plain bean with package-private fields.
 */
package com.zenletix.videointerview.model;

public class UpdateDeviceInfoRequest {

    String userSecurityToken;
    /**
     * A single String, so any structure inside it is up to the code that builds it.
     */
    String deviceInfo;

    public String getEmailID() {
        return emailID;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    String emailID;

    public String getUserSecurityToken() {
        return userSecurityToken;
    }

    public void setUserSecurityToken(String userSecurityToken) {
        this.userSecurityToken = userSecurityToken;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
