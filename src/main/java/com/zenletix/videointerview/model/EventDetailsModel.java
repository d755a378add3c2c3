/*
 * Collects optional per-event values that are attached to an analytics record. Callers set only
 * the fields that apply to the event being logged.
 */
package com.zenletix.videointerview.model;

/**
 * Event-specific details of an AnalyticsModel record. Fields that were not set stay null.
 */
public class EventDetailsModel {
    private String deviceInfo;
    private String shareText;
    /**
     * Boxed Double rather than double, so an unset value stays null and can be told apart from
     * 0.0.
     */
    private Double dataConsumedMB;
    private String cause;
    /**
     * If the record is serialized by field name, as Gson does by default, renaming these
     * underscore fields changes the keys that are sent.
     */
    private String utm_source;
    private String utm_medium;
    private String utm_term;
    private String referralCode;

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setDataConsumedMB(Double dataConsumedMB) {
        this.dataConsumedMB = dataConsumedMB;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setUtm_source(String utm_source) {
        this.utm_source = utm_source;
    }

    public void setUtm_medium(String utm_medium) {
        this.utm_medium = utm_medium;
    }

    public void setUtm_term(String utm_term) {
        this.utm_term = utm_term;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }
}
