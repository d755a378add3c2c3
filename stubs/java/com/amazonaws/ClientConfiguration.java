// Stand-in for the AWS SDK's ClientConfiguration: the S3 stand-in works on local files, so there are no
// connections to time out or retry; the settings are accepted and not used.
package com.amazonaws;

import com.amazonaws.retry.RetryPolicy;

public class ClientConfiguration {

    public ClientConfiguration() {
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
    }

    public void setConnectionTimeout(int connectionTimeout) {
    }
}
