// Stand-in for linkedin-j's LinkedInAccessToken: the token of a stand-in sign-in and the member it belongs to.
package com.google.code.linkedinapi.client.oauth;

import com.google.code.linkedinapi.schema.Person;

public class LinkedInAccessToken {

    private final String token;
    private final Person member;

    LinkedInAccessToken(String token, Person member) {
        this.token = token;
        this.member = member;
    }

    public String getToken() {
        return token;
    }

    /** Stand-in only: the member this token was issued to (read by the LinkedInApiClient stand-in). */
    public Person getMember() {
        return member;
    }
}
