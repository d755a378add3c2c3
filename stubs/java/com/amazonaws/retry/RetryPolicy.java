// Stand-in for the AWS SDK's RetryPolicy (local transfers are not retried, so it is only carried).
package com.amazonaws.retry;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonWebServiceRequest;

public class RetryPolicy {

    public RetryPolicy(RetryCondition retryCondition, BackoffStrategy backoffStrategy, int maxErrorRetry,
                       boolean honorMaxErrorRetryInClientConfig) {
    }

    public interface RetryCondition {

        boolean shouldRetry(AmazonWebServiceRequest originalRequest, AmazonClientException exception, int retriesAttempted);
    }

    public interface BackoffStrategy {

        long delayBeforeNextRetry(AmazonWebServiceRequest originalRequest, AmazonClientException exception, int retriesAttempted);
    }
}
