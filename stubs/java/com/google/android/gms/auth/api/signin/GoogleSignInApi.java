// Stand-in for Google Sign-In's GoogleSignInApi. There is no Google account picker here: the account that
// "signs in" is the one set with setAccount. getSignInIntent returns an Intent carrying that account (the
// app starts it for result; a test hands the same Intent back as the result data), and
// getSignInResultFromIntent turns it into a successful result, or a failed one when no account was set.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_ID = "com.google.android.gms.auth.extra.ID";
    private static final String EXTRA_EMAIL = "com.google.android.gms.auth.extra.EMAIL";

    private static String accountEmail;
    private static String accountId;

    public GoogleSignInApi() {
    }

    /**
     * Sets the Google account the next sign-in completes with; null id means the sign-in fails
     * (as when the user backs out of the account picker).
     */
    public static synchronized void setAccount(String email, String id) {
        accountEmail = email;
        accountId = id;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        synchronized (GoogleSignInApi.class) {
            if (accountId != null) {
                intent.putExtra(EXTRA_ID, accountId);
                intent.putExtra(EXTRA_EMAIL, accountEmail);
            }
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null);
        }
        String id = data.getStringExtra(EXTRA_ID);
        return new GoogleSignInResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL), "google-id-token-" + id));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        Log.d("GoogleSignInApi", "signed out");
        return new PendingResult<Status>(new Status());
    }
}
