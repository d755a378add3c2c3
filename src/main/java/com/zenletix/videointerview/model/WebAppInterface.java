/*
 * Object exposed to JavaScript in a web page so the page can report a payment outcome back to the
 * app. On success it records the payment through DatabaseHelper, notifies the optional
 * IRequestCallback, then pops the fragment back stack. On failure it shows a blocking alert whose
 * OK button pops the back stack. Methods marked @JavascriptInterface are called on a background
 * thread, so the back-stack pops and the dialog are posted to the main looper of mContext.
 */
package com.zenletix.videointerview.model;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.task.IRequestCallback;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;

public class WebAppInterface {
    Context mContext;

    FragmentManager fragmentManager;

    /**
     * Optional; onSuccess skips the notification when this is null.
     */
    IRequestCallback callback;

    public IRequestCallback getCallback() {
        return callback;
    }

    public void setCallback(IRequestCallback callback) {
        this.callback = callback;
    }

    /** Instantiate the interface and set the context */
    public WebAppInterface(Context c, FragmentManager fragmentManager) {
        mContext = c;
        this.fragmentManager = fragmentManager;
    }

    /** Called from the web page when the payment succeeds; records it and closes the payment screen */
    @JavascriptInterface
    public void onSuccess(final String accessCode, final String jobID, final String emailID) {
        try {
            // Runs first, so if the insert throws, the callback and the back-stack pop are skipped
            // and the exception is only logged.
            new DatabaseHelper(mContext).insertPaymentInitiated(jobID, accessCode);

            // Invoked on the JavaScript bridge thread, not the main thread.
            if (callback != null)
                callback.callBackFromPaymentScreen(accessCode);

            // popBackStackImmediate has to run on the main thread, so it is posted through a
            // main-looper handler.
            Handler mainHandler = new Handler(mContext.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    fragmentManager.popBackStackImmediate();
                }
            };
            mainHandler.post(myRunnable);

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @JavascriptInterface
    public void onFailure(final String error) {
        // Posted because building and showing the dialog has to happen on the main thread.
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                displayErrorDialog(error);
            }
        });
    }

    public void displayErrorDialog(String msg) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            // Not cancelable, so pressing OK is the only way to close it and trigger the
            // back-stack pop.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.alert));
            // Concatenation turns a null message into the text "null" instead of failing.
            alertDialogBuilder.setMessage("" + msg);
            alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Handler mainHandler = new Handler(mContext.getMainLooper());

                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            fragmentManager.popBackStackImmediate();
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            });

            alertDialogBuilder.show();
        } catch (Exception e) {
            // A failure while building or showing the dialog is logged and swallowed, so neither
            // the dialog nor the pop happens.
            Crashlytics.logException(e);
        }
    }
}
