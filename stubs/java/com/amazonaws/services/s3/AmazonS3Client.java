// Stand-in for the AWS SDK's AmazonS3Client. S3 can't be reached from here, so the client keeps the objects on
// this machine: object bucket/key is the file <dir>/<bucket>/<key>, where <dir> is the system property
// videointerview.s3.dir, default <java.io.tmpdir>/videointerview-s3 (the local backend serves the same folder).
package com.amazonaws.services.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AmazonS3Client implements AmazonS3 {

    /**
     * Both constructors ignore their arguments, unlike the SDK client, which signs requests with
     * the credentials and applies the configuration.
     */
    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
    }

    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider, ClientConfiguration configuration) {
    }

    private static File objectFile(String bucketName, String key) {
        String dir = System.getProperty("videointerview.s3.dir");
        File root = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "videointerview-s3");
        // A key with slashes gives nested folders: bucket v with key a/b.mp4 is the file
        // root/v/a/b.mp4.
        return new File(new File(root, bucketName), key);
    }

    @Override
    public S3Object getObject(GetObjectRequest getObjectRequest) {
        File file = objectFile(getObjectRequest.getBucketName(), getObjectRequest.getKey());
        if (!file.isFile()) {
            throw new AmazonServiceException("The specified key does not exist: "
                    + getObjectRequest.getBucketName() + "/" + getObjectRequest.getKey());
        }
        S3Object object = new S3Object();
        try {
            object.setObjectContent(new FileInputStream(file));
        } catch (IOException e) {
            throw new AmazonClientException("Unable to read " + file, e);
        }
        return object;
    }

    @Override
    public void putObject(String bucketName, String key, File file) {
        if (file == null || !file.isFile() || !file.canRead()) {
            throw new AmazonClientException("Unable to read file to upload: " + file);
        }
        File target = objectFile(bucketName, key);
        try {
            File parent = target.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new AmazonClientException("Unable to store " + bucketName + "/" + key, e);
        }
    }
}
