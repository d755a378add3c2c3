// Stand-in for the Facebook SDK's AccessToken: the token of a stand-in login, together with the profile of the
// account it belongs to (what the Graph "me" request answers with).
package com.facebook;

public class AccessToken {

    private final String token;
    final String userId;
    final String name;
    final String email;

    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }
}
