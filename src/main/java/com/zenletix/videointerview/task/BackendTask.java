/*
 * Sends backend calls through ZenletixTask and chooses who receives the result. getData maps a few
 * alias names to the real endpoint names and picks the callback: the calling activity or fragment,
 * the interview activity, or this object itself. For the profile and order-history logins this
 * object parses the JSON reply with Gson and saves it through DatabaseHelper; the other callback
 * methods do nothing. setPauseWork and cancelTask pass through to the most recent ZenletixTask.
 */
package com.zenletix.videointerview.task;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.activity.SuperActivity;
import com.zenletix.videointerview.activity.SuperInterviewActivity;
import com.zenletix.videointerview.fragment.SuperFragment;
import com.zenletix.videointerview.model.OrderHistoryRes;
import com.zenletix.videointerview.model.ViewProfileRes;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.google.gson.Gson;

/**
 * Starts ZenletixTask calls. For the profile and order-history logins it acts as the callback
 * itself, so the results are saved locally.
 */
public class BackendTask implements IRequestCallback {
    /**
     * Never assigned after this, so getData always returns an empty string; real results arrive
     * through the callbacks.
     */
    String result = "";
    SuperActivity superActivity;
    SuperFragment superFragment;
    ZenletixTask zenletixTask;
    Context context;
    SuperInterviewActivity superInterviewActivity;
    /**
     * Each constructor sets exactly one of superActivity, superInterviewActivity and
     * superFragment; the other two stay null.
     */
    public BackendTask(SuperActivity superActivity, Context context) {
        this.superActivity = superActivity;
        this.context = context;
    }
    public BackendTask(SuperInterviewActivity superInterviewActivity, Context context) {
        this.superInterviewActivity = superInterviewActivity;
        this.context = context;
    }
    public BackendTask(SuperFragment superFragment, Context context) {
        this.superFragment = superFragment;
        this.context = context;
    }
    /**
     * Each call replaces zenletixTask, so pausing or cancelling reaches only the latest task.
     * Example: "getProfile_login" becomes the "getProfile" endpoint with this object as callback,
     * so requestProfileCompleted saves the profile.
     */
    public String getData(String jsonRequest, String apiName) {

        if (apiName.equalsIgnoreCase("authenticate")) {
            zenletixTask = new ZenletixTask(context, superActivity, jsonRequest, apiName);
            // When built from a fragment, superActivity is null and the fragment receives the
            // callback.
            zenletixTask.setCallback(superActivity != null ? superActivity : superFragment);
        } else if (apiName.equalsIgnoreCase("getProfile_login")) {
            zenletixTask = new ZenletixTask(context, superActivity, jsonRequest, "getProfile");
            zenletixTask.setCallback(this);
        } else if (apiName.equalsIgnoreCase("updateProfile_video")) {
            zenletixTask = new ZenletixTask(context, superActivity, jsonRequest, "updateProfile");
            // superInterviewActivity is set only by the SuperInterviewActivity constructor.
            zenletixTask.setCallback(superInterviewActivity);
        } else if (apiName.equalsIgnoreCase("order_history_login")) {
            zenletixTask = new ZenletixTask(context, superActivity, jsonRequest, "orderHistory");
            zenletixTask.setCallback(this);
        } else {
            zenletixTask = new ZenletixTask(context, superActivity, jsonRequest, apiName);
            zenletixTask.setCallback(superActivity != null ? superActivity : superFragment );
        }
        return result;

    }

    /**
     * Does nothing until getData has created a task.
     */
    public void setPauseWork(boolean pauseWork) {
        if(zenletixTask != null)
            zenletixTask.setPauseWork(pauseWork);
    }

    public void cancelTask(boolean result){
        if(zenletixTask != null)
            zenletixTask.onCancelled(result);
    }
    @Override
    public void requestProfileCompleted(Object result) {
        // The result is cast to String and parsed; a cast, parse or missing-field failure is
        // caught and sent to Crashlytics, so nothing is saved.
        if(result != null){
            try{
                Gson gson = new Gson();
                ViewProfileRes response = gson.fromJson((String) result, ViewProfileRes.class);
                // Saves only when a payload exists and the code is 10001; both the profile and the
                // completion formula are keyed by the profile's email ID.
                if(response.getResponse() != null && response.getStatus().getResCode() == 10001){
                    DatabaseHelper helper = new DatabaseHelper(context);
                    helper.updateProfileData(response.getResponse().getEmailID(), response.getResponse());
                    helper.updateProfileCompletionFormula(response.getResponse().getEmailID(), response.getProfileCompletionFormula());
                }
            }catch (Exception e){
                if(CommonUtil.isPrintDebug())
                    e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

    }

    @Override
    public void errorProfileCallBack(Object error) {

    }

    @Override
    public void requestCompleted(Object result) {

    }

    @Override
    public void errorCallBack(Object error) {

    }

    @Override
    public void imageUploadRes(Object result) {

    }

    @Override
    public void imageUploadError(Object error) {

    }

    @Override
    public void responseOrderHistory(Object result) {
        Gson gson = new Gson();
        OrderHistoryRes orderHistoryRes = gson.fromJson((String) result, OrderHistoryRes.class);
        if (orderHistoryRes != null && orderHistoryRes.getStatus() != null && orderHistoryRes.getStatus().getResCode() == 10001) {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            // Stores only the purchased codes from the response.
            databaseHelper.insertOrderHistory(orderHistoryRes.getResponse().getPurchasedCodes());
        }
    }

    @Override
    public void errorOrderHistory(Object error) {

    }

    @Override
    public void responseEncashCoupons(Object result) {

    }

    @Override
    public void applyOpportunity(Object result) {

    }

    @Override
    public void homeScreenCompleted(Object result) {

    }

    @Override
    public void responseConnectAccount(Object result) {

    }

    @Override
    public void errorConnectAccount(Object error) {

    }

    @Override
    public void responseResumeUpload(Object result) {

    }

    @Override
    public void errorResumeUpload(Object error) {

    }

    @Override
    public void responseFav(Object response) {

    }

    @Override
    public void errorFav(Object response) {

    }

    @Override
    public void responseFeedBack(Object result) {

    }

    @Override
    public void errorFeedback(Object error) {

    }

    @Override
    public void callBackFromPaymentScreen(String status) {

    }

    @Override
    public void updateDeviceInfoCallback(Object result) {

    }
}
