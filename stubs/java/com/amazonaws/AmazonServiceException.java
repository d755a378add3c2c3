// Stand-in for the AWS SDK's AmazonServiceException: the (local) S3 service refused a request.
package com.amazonaws;

public class AmazonServiceException extends AmazonClientException {

    public AmazonServiceException(String message) {
        super(message);
    }
}
