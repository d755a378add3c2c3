// Stand-in for the AWS SDK's AWSCognitoIdentityProvider.
package com.amazonaws.auth;

public interface AWSCognitoIdentityProvider {

    String getIdentityId();

    String refresh();

    String getProviderName();
}
