// Stand-in for the AWS SDK's TransferManager: upload() stores the file through the AmazonS3 stand-in (a copy
// into the local S3 folder) before it returns; the Upload answers the result, or rethrows the
// AmazonClientException when the file could not be read or stored.
package com.amazonaws.mobileconnectors.s3.transfermanager;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.s3.transfermanager.model.UploadResult;
import com.amazonaws.services.s3.AmazonS3;

import java.io.File;

public class TransferManager {

    private final AmazonS3 s3;

    public TransferManager(AmazonS3 s3) {
        this.s3 = s3;
    }

    public Upload upload(String bucketName, String key, File file) {
        UploadResult result = null;
        AmazonClientException failure = null;
        try {
            s3.putObject(bucketName, key, file);
            result = new UploadResult(key);
        } catch (AmazonClientException e) {
            failure = e;
        }
        final UploadResult uploadResult = result;
        final AmazonClientException uploadFailure = failure;
        return new Upload() {
            @Override
            public UploadResult waitForUploadResult() throws InterruptedException {
                if (uploadFailure != null) {
                    throw uploadFailure;
                }
                return uploadResult;
            }

            @Override
            public boolean isDone() {
                return true;
            }
        };
    }

    public void shutdownNow() {
    }
}
