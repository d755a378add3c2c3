/*
 * Carries the campaign values of a shared link between screens: the screen, referral code, job id,
 * the three utm values and the job tags. writeToParcel flattens the seven strings, and CREATOR
 * rebuilds the object through the Parcel constructor.
 */
package com.zenletix.videointerview.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Campaign data of a deep link (Branch params or CommonUtil.checkRedirectURL). Parcelable,
 * because it travels as the "REDIRECT_DATA" / "JOB_ID" intent extra.
 */
public class ShareObject implements Parcelable {
    private String screenName;
    private String refCode;
    private String jobID;
    private String utm_term;
    private String utm_source;
    private String utm_medium;
    private String jobTags;

    public ShareObject() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field needs the same
     * change in both methods, or the values land in the wrong fields.
     */
    protected ShareObject(Parcel in) {
        screenName = in.readString();
        refCode = in.readString();
        jobID = in.readString();
        utm_term = in.readString();
        utm_source = in.readString();
        utm_medium = in.readString();
        jobTags = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild the object from an extra, and newArray to make
     * arrays of it. The field must be public, static and named CREATOR.
     */
    public static final Creator<ShareObject> CREATOR = new Creator<ShareObject>() {
        @Override
        public ShareObject createFromParcel(Parcel in) {
            return new ShareObject(in);
        }

        @Override
        public ShareObject[] newArray(int size) {
            return new ShareObject[size];
        }
    };

    @Override
    public int describeContents() {
        // 0, since no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives it back, so fields left unset are still
        // null after the trip.
        dest.writeString(screenName);
        dest.writeString(refCode);
        dest.writeString(jobID);
        dest.writeString(utm_term);
        dest.writeString(utm_source);
        dest.writeString(utm_medium);
        dest.writeString(jobTags);
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getRefCode() {
        return refCode;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public String getJobID() {
        return jobID;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public String getUtm_term() {
        return utm_term;
    }

    public void setUtm_term(String utm_term) {
        this.utm_term = utm_term;
    }

    public String getUtm_source() {
        return utm_source;
    }

    public void setUtm_source(String utm_source) {
        this.utm_source = utm_source;
    }

    public String getUtm_medium() {
        return utm_medium;
    }

    public void setUtm_medium(String utm_medium) {
        this.utm_medium = utm_medium;
    }

    public String getJobTags() {
        return jobTags;
    }

    public void setJobTags(String jobTags) {
        this.jobTags = jobTags;
    }
}
