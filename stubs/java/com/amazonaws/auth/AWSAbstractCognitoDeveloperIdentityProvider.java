// Stand-in for the AWS SDK's AWSAbstractCognitoDeveloperIdentityProvider: holds the identity id and token that
// the app's own backend issued (the app subclasses it); Cognito itself is not contacted.
package com.amazonaws.auth;

import com.amazonaws.regions.Regions;

public abstract class AWSAbstractCognitoDeveloperIdentityProvider implements AWSCognitoIdentityProvider {

    protected String token;
    protected String identityId;

    public AWSAbstractCognitoDeveloperIdentityProvider(String accountId, String identityPoolId, Regions region) {
    }

    @Override
    public abstract String getProviderName();

    @Override
    public String refresh() {
        return token;
    }

    @Override
    public String getIdentityId() {
        return identityId;
    }

    protected void setToken(String token) {
        this.token = token;
    }

    protected void update(String identityId, String token) {
        this.identityId = identityId;
        this.token = token;
    }
}
