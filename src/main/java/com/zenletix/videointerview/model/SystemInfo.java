/*
 * Describes the device the app runs on: the device name, the Android and app versions, the
 * available storage, and whether a front camera exists. It is Serializable, so it can be passed
 * around whole, and every field is set and read without conversion.
 */
package com.zenletix.videointerview.model;

import java.io.Serializable;

public class SystemInfo implements Serializable {
    private String device;
    private String androidVersion;
    private String appVersion;
    /**
     * Kept as a String, so any unit or format is decided by the code that sets it.
     */
    private String deviceSpaceAvailable;
    private boolean isFrontCameraAvailable;

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getDeviceSpaceAvailable() {
        return deviceSpaceAvailable;
    }

    public void setDeviceSpaceAvailable(String deviceSpaceAvailable) {
        this.deviceSpaceAvailable = deviceSpaceAvailable;
    }

    public boolean isFrontCameraAvailable() {
        return isFrontCameraAvailable;
    }

    public void setFrontCameraAvailable(boolean frontCameraAvailable) {
        isFrontCameraAvailable = frontCameraAvailable;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
