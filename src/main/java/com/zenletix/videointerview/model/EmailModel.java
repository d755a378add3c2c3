package com.zenletix.videointerview.model;

/**
 * Device and app details for the feedback mail. EmailClient puts toString() in the mail body.
 */
public class EmailModel {
    private String deviceOS;
    private String appVersionCode;
    private String appVersionName;
    private String mobileNumber;

    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    /**
     * One "label: value" line per field, after two blank lines left for the user's message.
     */
    @Override
    public String toString() {
        return "\n\n"
                + "Device OS: " + deviceOS + "\n"
                + "App version code: " + appVersionCode + "\n"
                + "App version name: " + appVersionName + "\n"
                + "Mobile number: " + mobileNumber + "\n";
    }
}
