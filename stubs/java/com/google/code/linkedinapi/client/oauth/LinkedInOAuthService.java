// Stand-in for linkedin-j's LinkedInOAuthService.
package com.google.code.linkedinapi.client.oauth;

/**
 * Only the callback-URL request-token overload; linkedin-j also has a no-argument one.
 */
public interface LinkedInOAuthService {

    LinkedInRequestToken getOAuthRequestToken(String callbackUrl);

    LinkedInAccessToken getOAuthAccessToken(LinkedInRequestToken requestToken, String oauthVerifier);
}
