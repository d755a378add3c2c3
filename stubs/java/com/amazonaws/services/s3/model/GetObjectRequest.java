// Stand-in for the AWS SDK's S3 GetObjectRequest.
package com.amazonaws.services.s3.model;

import com.amazonaws.AmazonWebServiceRequest;

public class GetObjectRequest extends AmazonWebServiceRequest {

    private final String bucketName;
    private final String key;

    public GetObjectRequest(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }
}
