/*
 * Handles incoming push broadcasts that do not come from MoEngage. It copies the message fields
 * from the intent extras into instance fields. A broadcast with no recipient email is shown at
 * once. One whose recipient email equals the stored login email is first saved to the local
 * database and announced as a server notification, then shown. goToScreen turns the screen, jobID,
 * time and tagsArray fields into the LoginActivity intent the notification opens, so those fields
 * must be set before it runs.
 */
package com.zenletix.videointerview.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.activity.LoginActivity;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.moengage.push.MoEngageNotificationUtils;

import java.util.ArrayList;

public class ExternalReceiver extends WakefulBroadcastReceiver {

    /**
     * Per-broadcast values copied from the extras. They live on the instance, so onReceive fills
     * them before processTags and goToScreen read them.
     */
    String message = "", email = null, logMessage = null, jobID = null, screen = null, imageURL = null, tags = null;
    ArrayList<String> tagsArray = null;
    /**
     * Used as the notification request code and passed to the job screen. Only the matched-email
     * branch assigns it.
     */
    long time = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // MoEngage pushes are skipped entirely here.
            if (!MoEngageNotificationUtils.isFromMoEngagePlatform(intent)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // The logged-in user's email, or "" when nobody has logged in.
                    SharedPreferences savedValues = context.getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
                    String emailLogin = savedValues.getString("login_email", "");
                    message = bundle.getString("default");
                    email = bundle.getString("emailID");
                    jobID = bundle.getString("jobID");
                    screen = bundle.getString("screen");
                    imageURL = bundle.getString("imageURL");
                    tags = bundle.getString("tags");

                    if (CommonUtil.isPrintDebug()) {
                    }

                    // A null or blank recipient email means a message for everyone. It is shown
                    // but not stored, tagsArray is not rebuilt, and the request code is whatever
                    // time last held (0 on a fresh instance).
                    if (email == null || "".equalsIgnoreCase(email.trim())) {
                        if (CommonUtil.checkNull(message)) {
                            if (CommonUtil.checkNull(imageURL)) {
                                new PostNotificationWithImage(context, (int) time).execute(message, imageURL, goToScreen(context));
                            } else {
                                MessageReceivingService.postNotification(goToScreen(context), context, message, (int) time);
                            }
                        }
                    } else if (CommonUtil.checkNull(emailLogin) && message != null && email.equals(emailLogin)) {

                        try {
                            if (CommonUtil.checkNull(message)) {
                                processTags();
                                // Time is taken before the insert, so the stored row, the request
                                // code and the job-screen extra share one value. Casting it to int
                                // keeps only the low 32 bits.
                                time = CommonUtil.currentTimeInMillis();

                                DatabaseHelper db = new DatabaseHelper(context);
                                db.insertNotification(jobID, message, imageURL, time, screen, tagsArray);

                                CommonUtil.broadcastServerNotificationReceiver(context);
                            }
                        } catch (Exception e) {
                            if (CommonUtil.isPrintDebug()) {
                                e.printStackTrace();
                            }
                        }

                        if (CommonUtil.checkNull(message)) {
                            if (CommonUtil.checkNull(imageURL)) {
                                new PostNotificationWithImage(context, (int) time).execute(message, imageURL, goToScreen(context));
                            } else {
                                MessageReceivingService.postNotification(goToScreen(context), context, message, (int) time);
                            }
                        }
                    }

                    // Debug-only dump of every extra to the log. A non-string extra that makes
                    // getString fail is caught here.
                    if (CommonUtil.isPrintDebug()) {
                        try {
                            for (String key : bundle.keySet()) {
                                logMessage += bundle.getString(key) + "\n";
                                Log.i("key", ": " + key);
                                Log.i("logMessage", ": " + bundle.getString(key));
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits the comma-separated tags without trimming: "a, b" gives ["a", " b"], and "a,b," gives
     * ["a", "b"] because split drops trailing empty pieces. A null or empty tags value leaves an
     * empty list rather than null.
     */
    private void processTags() {
        try {
            tagsArray = new ArrayList<>();
            if (CommonUtil.checkNull(tags)) {
                if (tags.contains(",")) {
                    String[] split = tags.split(",");
                    for (String t : split) {
                        tagsArray.add(t);
                    }
                } else {
                    tagsArray.add(tags);
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }


    /**
     * CLEAR_TOP brings an existing LoginActivity forward, and BUNDLE_PAGE_TO_REDIRECT names the
     * page it should open.
     */
    public Intent goToScreen(Context context) {

        Intent notifIntent = new Intent(context, LoginActivity.class);
        notifIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notifIntent.putExtra("BUNDLE_IS_FROM_SERVER_NOTIF", true);
        notifIntent.putExtra("notif_profile_incomplete", false);

        // Screen names are trimmed and compared ignoring case, so " Jobs " selects the job page.
        // An unknown name adds no redirect extra.
        if (screen != null) {

            if (screen.trim().equalsIgnoreCase("myApplications")) {

                notifIntent.putExtra("BUNDLE_PAGE_TO_REDIRECT", "REDIRECT_PAGE_MY_APPS");

            } else if (screen.trim().equalsIgnoreCase("referrals")) {

                notifIntent.putExtra("BUNDLE_PAGE_TO_REDIRECT", "REDIRECT_PAGE_REWARDS");

            } else if (screen.trim().equalsIgnoreCase("jobs")) {
                // A jobs screen without a non-blank jobID adds nothing, so the app opens with no
                // redirect.
                if (jobID != null && !"".equals(jobID.trim())) {
                    notifIntent.putExtra("BUNDLE_PAGE_TO_REDIRECT", "REDIRECT_PAGE_JOB_DETAIL");
                    notifIntent.putExtra("BUNDLE_JOB_ID", jobID);
                    notifIntent.putExtra("Server_Notification_time", time);
                    notifIntent.putExtra("job_tags", tagsArray);
                }
            } else if (screen.trim().equalsIgnoreCase("tile")) {
                notifIntent.putExtra("BUNDLE_PAGE_TO_REDIRECT", "REDIRECT_PAGE_TILE");
                notifIntent.putExtra("job_tags", tagsArray);
            } else if (screen.trim().equalsIgnoreCase("editProfile")) {

                notifIntent.putExtra("BUNDLE_PAGE_TO_REDIRECT", "REDIRECT_PAGE_EDIT");

            } else if (screen.trim().equalsIgnoreCase("settings")) {

                notifIntent.putExtra("BUNDLE_PAGE_TO_REDIRECT", "REDIRECT_PAGE_SETTINGS");

            } else if (screen.trim().equalsIgnoreCase("myReview")) {

                notifIntent.putExtra("BUNDLE_PAGE_TO_REDIRECT", "REDIRECT_PAGE_REVIEW");
                notifIntent.putExtra("BUNDLE_JOB_ID", jobID);
            } else if (screen.trim().equalsIgnoreCase("playStore")) {
                notifIntent.putExtra("BUNDLE_PAGE_TO_REDIRECT", "REDIRECT_PAGE_PLAY_STORE");
            } else if (screen.trim().equalsIgnoreCase("writeToUs")) {
                notifIntent.putExtra("BUNDLE_PAGE_TO_REDIRECT", "REDIRECT_PAGE_WRITE_TO_US");
            }
        } else {
            // With no screen at all, a non-blank jobID still opens the job page, but without tags.
            if (jobID != null && !"".equals(jobID.trim())) {
                notifIntent.putExtra("BUNDLE_PAGE_TO_REDIRECT", "REDIRECT_PAGE_JOB_DETAIL");
                notifIntent.putExtra("BUNDLE_JOB_ID", jobID);
                notifIntent.putExtra("Server_Notification_time", time);
            }
        }

        return notifIntent;
    }
}
