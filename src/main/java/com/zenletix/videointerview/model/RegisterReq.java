/*
 * Collects the sign-up details for the register call, filled in for each of its two steps.
 */
package com.zenletix.videointerview.model;

/**
 * Request of register. action is "sendOTP" first, then "verifyPhoneAndRegister" with otp and
 * deviceInfo. Fields left null are not sent.
 */
public class RegisterReq {
    private String emailID;
    private String firstName;
    private String lastName;
    private String password;
    /**
     * Kept apart from mobileNo. CommonUtil.isPhoneValid checks the number alone for 6 to 15
     * digits, so "9876543210" passes and "+919876543210" does not.
     */
    private String countryCode;
    private String mobileNo;
    private String refCode;
    private String action;
    private String otp;
    private String deviceInfo;

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
