// Stand-in for linkedin-j's LinkedInApiClientFactory: its clients answer the profile of the member the access
// token was issued to; nothing is fetched from LinkedIn.
package com.google.code.linkedinapi.client;

import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.schema.Person;

import java.util.Set;

public class LinkedInApiClientFactory {

    private LinkedInApiClientFactory() {
    }

    public static LinkedInApiClientFactory newInstance(String consumerKey, String consumerSecret) {
        return new LinkedInApiClientFactory();
    }

    public LinkedInApiClient createLinkedInApiClient(final LinkedInAccessToken accessToken) {
        return new LinkedInApiClient() {
            @Override
            public Person getProfileForCurrentUser(Set<ProfileField> profileFields) {
                if (accessToken == null) {
                    throw new IllegalStateException("no access token");
                }
                return accessToken.getMember();
            }
        };
    }
}
