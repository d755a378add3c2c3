// Stand-in for the AWS SDK's AmazonS3 interface.
package com.amazonaws.services.s3;

import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;

public interface AmazonS3 {

    S3Object getObject(GetObjectRequest getObjectRequest);

    /** Stores file as bucketName/key (used by the TransferManager stand-in). */
    void putObject(String bucketName, String key, File file);
}
