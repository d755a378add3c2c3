package com.zenletix.videointerview.model;

/**
 * Request of getLookupData: lastModifiedTime (from LastModifiedTimeReq) plus the optional
 * location. Null values are left out of the request JSON.
 */
public class RefDataReq extends LastModifiedTimeReq {
    private String latitude;
    private String longitude;

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
