// Stand-in for the Facebook SDK's CallbackManager: the LoginButton stand-in calls its callback directly, so
// no activity result belongs to Facebook and onActivityResult handles none.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
