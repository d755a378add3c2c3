// Stand-in for the AWS SDK's CognitoCachingCredentialsProvider: the S3 stand-in needs no AWS credentials, so
// this only carries the identity provider.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {

    public CognitoCachingCredentialsProvider(Context context, AWSCognitoIdentityProvider provider, Regions region) {
    }
}
