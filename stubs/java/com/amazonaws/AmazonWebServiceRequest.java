// Stand-in for the AWS SDK's AmazonWebServiceRequest: base type of requests (seen by retry strategies).
package com.amazonaws;

public abstract class AmazonWebServiceRequest {
}
