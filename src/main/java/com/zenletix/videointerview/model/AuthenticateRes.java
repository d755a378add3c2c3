/*
 * Models the login or registration reply in three nested levels: AuthenticateRes holds the Status
 * and the user's Response, Response holds profile fields and connected-account flags, and
 * ReferralCodes wraps one code string. Status and firstLogin have no setters, so they get values
 * only from the parsed reply or from stored bytes. The other fields can also be filled in by app
 * code before the object is stored.
 */
package com.zenletix.videointerview.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of authenticate and register. loginStatus and viewProfileModel are not sent by the server;
 * the app sets them before storing the user. The nested types are inner classes, created as
 * new AuthenticateRes().new Response(). All are Serializable, since the referral codes are stored
 * as bytes.
 */
public class AuthenticateRes implements Serializable {

    /**
     * Kept fixed so that bytes stored by an earlier build can still be read after fields are
     * added. Removing a field or changing its type can still break reading them.
     */
    private static final long serialVersionUID = 1L;

    /**
     * There is no setter, so only deserialization fills this field; getStatus returns null when
     * the reply had no status.
     */
    private Status status;
    private Response response;
    private boolean loginStatus;
    private ViewProfileModel viewProfileModel;

    public Status getStatus() {
        return status;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public boolean isLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    public ViewProfileModel getViewProfileModel() {
        return viewProfileModel;
    }

    public void setViewProfileModel(ViewProfileModel viewProfileModel) {
        this.viewProfileModel = viewProfileModel;
    }

    /**
     * The logged-in user. SuperActivity.PopulateUserInfo copies it into UserInfo, where mobileNo
     * is called mobileNumber.
     */
    public class Response implements Serializable {

        /**
         * Each nested class needs its own fixed identifier, because the outer class's value does
         * not cover it.
         */
        private static final long serialVersionUID = 1L;

        private String email;
        /**
         * Email typed by a user whose social login gave none (LinkedIn).
         */
        private String newEmail;
        private String firstName;
        private String lastName;
        private String userSecurityToken;
        private String mobileNo;
        private String countryCode;
        private String loginType;
        /**
         * The boolean flags default to false when the reply leaves them out, so a missing flag
         * reads the same as a false one.
         */
        private boolean hasProfile;
        /**
         * This flag has a getter but no setter, so only the reply can make it true.
         */
        private boolean firstLogin;
        private boolean googleProfileConnected;
        private boolean linkedInProfileConnected;
        private boolean fbProfileConnected;
        /**
         * This list is null when the reply has no codes, so check it before iterating.
         */
        private ArrayList<ReferralCodes> refCodes;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getNewEmail() {
            return newEmail;
        }

        public void setNewEmail(String newEmail) {
            this.newEmail = newEmail;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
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

        public String getMobileNo() {
            return mobileNo;
        }

        public void setMobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
        }

        public String getCountryCode() {
            return countryCode;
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

        public boolean isFirstLogin() {
            return firstLogin;
        }

        public boolean isGoogleProfileConnected() {
            return googleProfileConnected;
        }

        public void setGoogleProfileConnected(boolean googleProfileConnected) {
            this.googleProfileConnected = googleProfileConnected;
        }

        public boolean isLinkedInProfileConnected() {
            return linkedInProfileConnected;
        }

        public void setLinkedInProfileConnected(boolean linkedInProfileConnected) {
            this.linkedInProfileConnected = linkedInProfileConnected;
        }

        public boolean isFbProfileConnected() {
            return fbProfileConnected;
        }

        public void setFbProfileConnected(boolean fbProfileConnected) {
            this.fbProfileConnected = fbProfileConnected;
        }

        public ArrayList<ReferralCodes> getRefCodes() {
            return refCodes;
        }

        public void setRefCodes(ArrayList<ReferralCodes> refCodes) {
            this.refCodes = refCodes;
        }

        /**
         * As an inner class, a serialized ReferralCodes also writes the Response and
         * AuthenticateRes that enclose it. That is why every level must implement Serializable.
         */
        public class ReferralCodes implements Serializable {

            private static final long serialVersionUID = 1L;

            /**
             * Read-only: the value comes from the reply or from stored bytes, and no app code sets
             * it.
             */
            private String refCode;

            public String getRefCode() {
                return refCode;
            }
        }
    }
}
