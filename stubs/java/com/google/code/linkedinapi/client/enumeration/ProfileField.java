// Stand-in for linkedin-j's ProfileField: the profile fields the app asks for.
package com.google.code.linkedinapi.client.enumeration;

public enum ProfileField {
    ID,
    FIRST_NAME,
    LAST_NAME,
    HEADLINE,
    INDUSTRY,
    PUBLIC_PROFILE_URL
}
