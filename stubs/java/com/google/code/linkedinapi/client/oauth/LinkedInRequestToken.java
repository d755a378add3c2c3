// Stand-in for linkedin-j's LinkedInRequestToken: its authorization URL is where the (absent) LinkedIn
// authorisation page would send the browser back to, i.e. the app's callback URL with the verifier.
package com.google.code.linkedinapi.client.oauth;

import com.google.code.linkedinapi.schema.Person;

public class LinkedInRequestToken {

    private final String authorizationUrl;
    final String verifier;
    final Person member;

    LinkedInRequestToken(String authorizationUrl, String verifier, Person member) {
        this.authorizationUrl = authorizationUrl;
        this.verifier = verifier;
        this.member = member;
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }
}
