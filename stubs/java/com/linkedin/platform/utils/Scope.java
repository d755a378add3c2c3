// Stand-in for the LinkedIn Mobile SDK's Scope: the member permissions a sign-in asks for.
package com.linkedin.platform.utils;

import java.util.Arrays;

public class Scope {

    public static final LIPermission R_BASICPROFILE = new LIPermission("r_basicprofile");
    public static final LIPermission W_SHARE = new LIPermission("w_share");
    public static final LIPermission R_EMAILADDRESS = new LIPermission("r_emailaddress");

    private final LIPermission[] permissions;

    private Scope(LIPermission[] permissions) {
        this.permissions = permissions;
    }

    public static Scope build(LIPermission... permissions) {
        return new Scope(permissions);
    }

    @Override
    public String toString() {
        return Arrays.toString(permissions);
    }

    public static class LIPermission {

        private final String name;

        LIPermission(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
