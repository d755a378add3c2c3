/*
 * Opens the system share sheet for the app or for a specific job, then records the share in
 * several analytics channels. Both share methods build a plain-text ACTION_SEND intent whose link
 * includes the user's referral code from the local database, show a chooser, and then log the
 * event through the hosting activity, AnalyticsHelper and MoEngage. Tracking runs whether or not
 * the chooser could be opened, and errors during tracking are swallowed so they never reach the
 * caller.
 */
package com.zenletix.videointerview.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.InterviewActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.util.AnalyticsHelper;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.util.MoEngageUtil;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;

public class Share {
    Context context;
    AnalyticsHelper analyticsHelper;
    /**
     * Null when MoEngage is disabled in the white-label settings; MoEngageEvent checks for that
     * before sending.
     */
    MoEHelper moEHelper;

    public Share(Context context) {
        this.context = context;
        analyticsHelper = new AnalyticsHelper(context);

        moEHelper = new MoEngageUtil().getInstanceMoenge(context);
    }

    public void shareApp(String fromScreen) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_share_subject));
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, createAppShareURL());
        shareIntent.setType("text/plain");
        try {
            // Any failure to open the chooser is reported with a toast; shareJob, by contrast,
            // catches only ActivityNotFoundException.
            context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.app_share_using)));
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.app_share_error), Toast.LENGTH_SHORT).show();
        }
        try {
            // Only MainActivity and InterviewActivity hosts get the activity-level event; other
            // contexts skip it.
            if (context instanceof MainActivity) {
                ((MainActivity) context).trackEventData("shareApp", "Share");
            }
            if (context instanceof InterviewActivity) {
                ((InterviewActivity) context).trackEventData("shareApp", "Share");
            }

            // Built again rather than reused from above, so the referral code is read from the
            // database a second time.
            String dataURl = createAppShareURL();
            analyticsHelper.pushAnalyticsData("", EPConstants.ANALYTICS_EVENT_SHARE, dataURl, fromScreen);
            MoEngageEvent("shareApp");


        } catch (Exception e) {
        }
    }

    public void shareJob(String jobID, String screen, String oppName, String empName, boolean isPrepInterview) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The share link embeds the job ID, the referral code (empty if there is none) and the
        // employer name.
        String shareURL = CommonUtil.createShareURL(context, jobID, getRefCode(), empName);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.job_share_subject));
        String text = context.getResources().getString(R.string.prep_job_share_body_1) + " " + oppName + " " +
                context.getResources().getString(R.string.prep_job_share_body_2) + " " + shareURL;
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        try {
            context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.app_share_using)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getResources().getString(R.string.app_share_error), Toast.LENGTH_SHORT).show();
        }
        try {
            if (context instanceof MainActivity) {
                ((MainActivity) context).trackEventData("jobShare", "Share");
            }
            if (context instanceof InterviewActivity) {
                ((InterviewActivity) context).trackEventData("jobShare", "Share");
            }
            // The text logged to analytics is built from the job_share strings and the referral
            // code, so it differs from the text actually shared.
            String dataURl = context.getResources().getString(R.string.job_share_body_1) + " " + getRefCode() + " " +
                    context.getResources().getString(R.string.job_share_body_2) + " " + shareURL;
            analyticsHelper.pushAnalyticsData(jobID, EPConstants.ANALYTICS_EVENT_SHARE, dataURl, screen);
            // Nested so that a MoEngage failure is logged to Crashlytics instead of being dropped
            // silently like the outer errors.
            try {
                MoEngageEvent("jobShare");
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }
        } catch (Exception e) {
        }
    }

    private String createAppShareURL() {
        // Stays null if the string lookup or URL building throws, and that null then becomes the
        // share text.
        String desc = null;
        try {
            desc = context.getResources().getString(R.string.app_share_body_1) +
                    context.getResources().getString(R.string.app_share_body_2) + " " + CommonUtil.createAppShareURL(context, getRefCode());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return desc;
    }

    public String getRefCode() {
        try {
            AuthenticateRes.Response data = new DatabaseHelper(context).getUserData();
            // An empty list makes get(0) throw before the size check runs, and missing user data
            // throws too; the catch turns both cases into an empty code.
            if (data.getRefCodes().get(0) != null && data.getRefCodes().size() > 0) {
                AuthenticateRes.Response.ReferralCodes referralCode = data.getRefCodes().get(0);
                return referralCode.getRefCode();
            }
        } catch (Exception e) {
        }
        return "";
    }

    public void MoEngageEvent(String eventName) {
        // This preferences file supplies both the login email and the app start time used for the
        // duration.
        SharedPreferences sharedPreferences = context.getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
        PayloadBuilder payload = new PayloadBuilder();
        payload.putAttrString("time", CommonUtil.getCurrentTime());
        // The jobID attribute is sent empty for every event raised here, job shares included.
        payload.putAttrString("jobID", "");
        payload.putAttrString("user", sharedPreferences.getString("login_email", ""));
        // Time elapsed since the stored app start; if no start time is stored, an empty string is
        // passed as the start.
        long duration = CommonUtil.getTimeDurationBetweenDates(sharedPreferences.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime());
        payload.putAttrLong("duration", duration);
        if (moEHelper != null)
            moEHelper.trackEvent(eventName, payload.build());
    }
}
