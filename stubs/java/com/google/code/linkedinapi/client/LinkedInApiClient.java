// Stand-in for linkedin-j's LinkedInApiClient.
package com.google.code.linkedinapi.client;

import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.schema.Person;

import java.util.Set;

/**
 * Declares only the profile call; linkedin-j's client interface declares many more.
 */
public interface LinkedInApiClient {

    Person getProfileForCurrentUser(Set<ProfileField> profileFields);
}
