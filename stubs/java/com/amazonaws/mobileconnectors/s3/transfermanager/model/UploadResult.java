// Stand-in for the AWS SDK's UploadResult: the key of a finished upload.
package com.amazonaws.mobileconnectors.s3.transfermanager.model;

public class UploadResult {

    private final String key;

    public UploadResult(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
