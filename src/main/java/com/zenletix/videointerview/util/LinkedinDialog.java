/*
 * Shows LinkedIn's OAuth authorisation page inside a dialog and passes the returned verifier to
 * registered listeners. On creation the dialog builds the OAuth service and client factory,
 * fetches a request token for the app's callback URL, and loads that token's authorisation URL in
 * a WebView. The nested WebViewClient checks each navigation: reaching the callback URL closes the
 * dialog and hands the oauth_verifier value to every listener. Page start and finish events show
 * and hide the caller's progress dialog. The service, factory and request token are static, so
 * they outlive the dialog and are shared by all instances.
 */
package com.zenletix.videointerview.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.constants.EPConstants;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;

import java.util.ArrayList;
import java.util.List;

public class LinkedinDialog extends Dialog {

    /**
     * Static and reassigned on every setWebView call. In OAuth 1.0 a verifier can only be used
     * together with the service and request token that issued it, so opening a second dialog
     * replaces the pair the first one created.
     */
    public static LinkedInOAuthService oAuthService;
    public static LinkedInApiClientFactory factory;
    public static LinkedInRequestToken liToken;
    /**
     * Supplied by the caller and may be null; the WebView client shows it while a page loads and
     * dismisses it when loading ends.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Listeners are kept in registration order and never removed, so registering the same listener
     * twice means it is notified twice.
     */
    private List<OnVerifyListener> listeners = new ArrayList<OnVerifyListener>();

    public LinkedinDialog(Context context, ProgressDialog progressDialog) {
        super(context);
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The no-title feature has to be requested before content is set, which is why this
            // call comes before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.linked_in_dialog);
            setWebView();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void setWebView() {
        try {
            oAuthService = LinkedInOAuthServiceFactory.getInstance()
                    .createLinkedInOAuthService(EPConstants.LINKEDIN_CONSUMER_KEY,
                            EPConstants.LINKEDIN_CONSUMER_SECRET);
            factory = LinkedInApiClientFactory.newInstance(EPConstants.LINKEDIN_CONSUMER_KEY,
                    EPConstants.LINKEDIN_CONSUMER_SECRET);
            // The request token carries the authorisation URL loaded below and is tied to the
            // callback URL that shouldOverrideUrlLoading later matches against.
            liToken = oAuthService.getOAuthRequestToken(EPConstants.OAUTH_CALLBACK_URL);
            WebView mWebView = (WebView) findViewById(R.id.webview_linkedin);
            mWebView.getSettings().setJavaScriptEnabled(true);
            Log.i("LinkedinSample", liToken.getAuthorizationUrl());
            mWebView.loadUrl(liToken.getAuthorizationUrl());
            mWebView.setWebViewClient(new LinkedInWebViewClient());
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    public void setVerifierListener(OnVerifyListener listener) {
        listeners.add(listener);
    }

    public interface OnVerifyListener {
        /**
         * Called with the OAuth verifier returned by LinkedIn
         *
         * @param verifier value of the oauth_verifier query parameter
         */
        void onVerify(String verifier);

    }

    class LinkedInWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Stays false only if handling throws; returning false then lets the WebView load the
            // URL itself.
            boolean isSuccess = false;
            try {
                if (url.contains(EPConstants.OAUTH_CALLBACK_URL)) {
                    Uri uri = Uri.parse(url);
                    // Null when the callback URL has no such parameter, and listeners then receive
                    // null.
                    String verifier = uri.getQueryParameter("oauth_verifier");
                    // The dialog is cancelled before the listeners run, so they act after it has
                    // closed.
                    cancel();
                    for (OnVerifyListener listener : listeners) {
                        listener.onVerify(verifier);
                    }
                } else if (url.contains("https://www.linkedin.com/uas/oauth/demo-site.example")) {
                    // Navigating to this fixed LinkedIn page closes the dialog without notifying
                    // any listener.
                    cancel();
                } else {
                    Log.i("LinkedinSample", "url: " + url);
                    // Every other URL is loaded in the same WebView rather than in an outside
                    // browser.
                    view.loadUrl(url);
                }
                isSuccess = true;
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }
            return isSuccess;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            try {
                if (progressDialog != null)
                    progressDialog.show();
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }
        }
    }
}
