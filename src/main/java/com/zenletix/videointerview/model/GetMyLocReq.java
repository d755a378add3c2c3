package com.zenletix.videointerview.model;

/**
 * Location sent with getLookupData. Both values stay null (and are left out of the request JSON)
 * until set.
 */
public class GetMyLocReq {
    private String latitude;
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
