/*
 * Keeps the signed-in user's account details for the screens: email, names, token, phone and
 * country code, login type, whether a profile exists, which social profiles are connected, and the
 * referral codes. The setters fill it in. Only some fields have getters, and ReferralCodes is an
 * inner class, so each code is created from an existing UserInfo.
 */
package com.zenletix.videointerview.model;

import java.util.ArrayList;

/**
 * The logged-in user as the screens see it, filled from the stored AuthenticateRes.Response by
 * SuperActivity.PopulateUserInfo.
 */
public class UserInfo {
    private String email;
    private String firstName;
    private String lastName;
    private String userSecurityToken;
    /**
     * Held apart from countryCode, as RegisterReq keeps countryCode and mobileNo apart.
     */
    private String mobileNumber;
    private String countryCode;
    private String loginType;
    private boolean hasProfile;
    private boolean linkedInProfileConnected;
    private boolean googleProfileConnected;
    private boolean fbProfileConnected;
    private ArrayList<ReferralCodes> refCodes;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUserSecurityToken() {
        return userSecurityToken;
    }

    public void setUserSecurityToken(String userSecurityToken) {
        this.userSecurityToken = userSecurityToken;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public boolean isHasProfile() {
        return hasProfile;
    }

    public void setHasProfile(boolean hasProfile) {
        this.hasProfile = hasProfile;
    }

    public void setLinkedInProfileConnected(boolean linkedInProfileConnected) {
        this.linkedInProfileConnected = linkedInProfileConnected;
    }

    public void setGoogleProfileConnected(boolean googleProfileConnected) {
        this.googleProfileConnected = googleProfileConnected;
    }

    public void setFbProfileConnected(boolean fbProfileConnected) {
        this.fbProfileConnected = fbProfileConnected;
    }

    /**
     * Holds at most the first referral code of the stored user, or null when there was none.
     */
    public ArrayList<ReferralCodes> getRefCodes() {
        return refCodes;
    }

    public void setRefCodes(ArrayList<ReferralCodes> refCodes) {
        this.refCodes = refCodes;
    }

    /**
     * Inner class, created as userInfo.new ReferralCodes().
     */
    public class ReferralCodes {
        /**
         * A different type from AuthenticateRes.Response.ReferralCodes, which
         * CommonUtil.getReferralCodeFromByte returns. Codes read from the stored blob must
         * therefore be copied into this type through setRefCode.
         */
        private String refCode;

        public String getRefCode() {
            return refCode;
        }

        /**
         * CommonUtil.createAppShareURL leaves a null or blank code out of the link.
         */
        public void setRefCode(String refCode) {
            this.refCode = refCode;
        }
    }
}
