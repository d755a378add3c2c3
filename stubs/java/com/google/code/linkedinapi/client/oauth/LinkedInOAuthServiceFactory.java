// Stand-in for linkedin-j's LinkedInOAuthServiceFactory (LinkedIn OAuth web sign-in). There is no LinkedIn
// authorisation page here: the member set with setAccount approves at once, so the request token's
// authorization URL is the callback URL carrying oauth_verifier; with no member set it carries
// oauth_problem=user_refused instead (a cancelled sign-in) and no access token is granted.
package com.google.code.linkedinapi.client.oauth;

import com.google.code.linkedinapi.schema.Person;

import java.util.UUID;

public class LinkedInOAuthServiceFactory {

    private static final LinkedInOAuthServiceFactory INSTANCE = new LinkedInOAuthServiceFactory();
    private static Person account;

    private LinkedInOAuthServiceFactory() {
    }

    /**
     * Sets the LinkedIn member the next web sign-in completes with; null id means the sign-in is cancelled.
     */
    public static synchronized void setAccount(String firstName, String lastName, String id, String publicProfileUrl) {
        account = id == null ? null : new Person(id, firstName, lastName, publicProfileUrl);
    }

    public static LinkedInOAuthServiceFactory getInstance() {
        return INSTANCE;
    }

    public LinkedInOAuthService createLinkedInOAuthService(String consumerKey, String consumerSecret) {
        return new LinkedInOAuthService() {
            @Override
            public LinkedInRequestToken getOAuthRequestToken(String callbackUrl) {
                Person member;
                synchronized (LinkedInOAuthServiceFactory.class) {
                    member = account;
                }
                String url = callbackUrl + (callbackUrl.contains("?") ? "&" : "?")
                        + "oauth_token=" + UUID.randomUUID();
                if (member == null) {
                    return new LinkedInRequestToken(url + "&oauth_problem=user_refused", null, null);
                }
                String verifier = UUID.randomUUID().toString();
                return new LinkedInRequestToken(url + "&oauth_verifier=" + verifier, verifier, member);
            }

            @Override
            public LinkedInAccessToken getOAuthAccessToken(LinkedInRequestToken requestToken, String oauthVerifier) {
                if (requestToken == null || requestToken.verifier == null || !requestToken.verifier.equals(oauthVerifier)) {
                    throw new IllegalStateException("OAuth verifier not accepted");
                }
                return new LinkedInAccessToken("li-token-" + requestToken.member.getId(), requestToken.member);
            }
        };
    }
}
