/*
 * Supplies a Cognito developer-authenticated identity to the AWS SDK from an identity id and token
 * handed in at construction, without contacting any backend; refresh reinstalls those same values.
 */
package com.zenletix.videointerview.util;

import android.content.Context;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;

public class DeveloperAuthenticationProvider extends AWSAbstractCognitoDeveloperIdentityProvider {
    /**
     * Static, so every instance reports the provider name passed to the most recent constructor.
     */
    private static String developerProvider = "";
    String AWSToken = null;
    String AWSIdentityID = null;
    Context context = null;

    public DeveloperAuthenticationProvider(String accountId, String identityPoolId, Regions region, Context context, String AWSIdentityID, String AWSToken, String developerProvider) {
        super(accountId, identityPoolId, region);
        this.context = context;
        DeveloperAuthenticationProvider.developerProvider = developerProvider;
        this.AWSIdentityID = AWSIdentityID;
        this.AWSToken = AWSToken;
    }

    @Override
    public String getProviderName() {
        return developerProvider;
    }

    @Override
    public String refresh() {

        // Override the existing token
        setToken(null);
        // Reuse the identity id and token supplied at construction
        update(AWSIdentityID, AWSToken);
        
        // The base-class token field, as just set by update.
        return token;
    }

    // Always returns the identity id supplied at construction.
    @Override
    public String getIdentityId() {
        // Writing the base-class field keeps it equal to the value returned here.
        identityId = AWSIdentityID;
        return identityId;
    }
}
