// Stand-in for the Facebook SDK's LoginButton: a plain Button. There is no Facebook login screen here: a click
// (after the app's own OnClickListener) completes the login, on the main looper, for the account set with
// setAccount through the registered FacebookCallback's onSuccess, or calls onCancel when none is set.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    private static String accountName;
    private static String accountEmail;
    private static String accountId;

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the Facebook account the next login completes with; null id means the login is cancelled.
     */
    public static synchronized void setAccount(String name, String email, String id) {
        accountName = name;
        accountEmail = email;
        accountId = id;
    }

    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        final FacebookCallback<LoginResult> loginCallback = callback;
        if (loginCallback != null) {
            final AccessToken token;
            synchronized (LoginButton.class) {
                token = accountId == null ? null
                        : new AccessToken("fb-token-" + accountId, accountId, accountName, accountEmail);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (token == null) {
                        loginCallback.onCancel();
                    } else {
                        loginCallback.onSuccess(new LoginResult(token));
                    }
                }
            });
        }
        return true;
    }
}
