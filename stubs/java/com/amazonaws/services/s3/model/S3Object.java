// Stand-in for the AWS SDK's S3Object: an object read from the local S3 folder.
package com.amazonaws.services.s3.model;

import java.io.InputStream;

public class S3Object {

    private InputStream objectContent;

    public S3Object() {
    }

    public InputStream getObjectContent() {
        return objectContent;
    }

    public void setObjectContent(InputStream objectContent) {
        this.objectContent = objectContent;
    }
}
