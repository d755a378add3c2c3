/*
 * Sends one JSON POST request to the app's API via Volley and reports the outcome to an
 * IRequestCallback. The constructor fires the request immediately, so setCallback must be called
 * before the response is delivered. Each response first goes through checkSessionValidity, which
 * may log the user out and open the login screen. The result is then passed as JSON text to the
 * callback method chosen by apiName. Each task owns its own RequestQueue, which is stopped after
 * the single response or error and can be cancelled with onCancelled.
 */
package com.zenletix.videointerview.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.LoginActivity;
import com.zenletix.videointerview.activity.SuperActivity;
import com.zenletix.videointerview.activity.SuperInterviewActivity;
import com.zenletix.videointerview.activity.SuperLoginActivity;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.logentries.android.AndroidLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZenletixTask {

    Context context;
    SuperActivity superActivity;
    /**
     * The pause flag and lock are written and notified by setPauseWork and onCancelled.
     */
    protected boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();
    private IRequestCallback callback;
    String apiName,jsonRequest;
    RequestQueue requestQueue;
    AndroidLogger logger;

    /**
     * The request is sent from inside the constructor; the task object is not reusable for another
     * request.
     */
    public ZenletixTask(Context context, SuperActivity mSuperActivity, String jsonRequest, String apiName) {
        this.context = context;
        this.jsonRequest = jsonRequest;
        this.apiName = apiName;
        this.superActivity = mSuperActivity;
        try {
            // If the logger cannot be created it stays null, which later logging calls must
            // tolerate.
            logger = AndroidLogger.getLogger(context, "YOUR_LOGENTRIES_TOKEN", false);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        API();
    }

    private void API() {

        try {

            // A fresh queue per task means stopping it in the listeners affects only this request.
            requestQueue = Volley.newRequestQueue(context);
            requestQueue.start();
            JSONObject jsonBody = null;
            try {
                // A malformed jsonRequest only prints the error, and the request is still sent
                // with a null body object.
                jsonBody = new JSONObject(jsonRequest);
                Log.d("------REQUEST--------", "" + jsonBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,getAPIURL(context),jsonBody , new Response.Listener<JSONObject>() {

                // Runs the session check before routing, so an expired-session response still
                // reaches the callback after the logout. A null callback throws here uncaught.
                @Override
                public void onResponse(JSONObject response) {
                    requestQueue.stop();
                    Log.d("------RESPONSE-----", response.toString());
                    checkSessionValidity(response);
                    // apiName is compared case-insensitively; any name not listed goes to
                    // requestCompleted.
                    if("getHomeScreenTiles".equalsIgnoreCase(apiName)){
                        callback.homeScreenCompleted(response.toString());
                    }else if ("applyOpportunity".equalsIgnoreCase(apiName)){
                        callback.applyOpportunity(response.toString());
                    }else if("connectAccount".equalsIgnoreCase(apiName)){
                        callback.responseConnectAccount(response.toString());
                    }else if("updateFavouriteJobs".equalsIgnoreCase(apiName)){
                        callback.responseFav(response.toString());
                    }else if("feedbackResponse".equalsIgnoreCase(apiName)){
                        callback.responseFeedBack(response.toString());
                    }else if("getProfile".equalsIgnoreCase(apiName)) {
                        callback.requestProfileCompleted(response.toString());
                    }else if("orderHistory".equalsIgnoreCase(apiName)) {
                        callback.responseOrderHistory(response.toString());
                    }else if("encashPoints".equalsIgnoreCase(apiName)) {
                        callback.responseEncashCoupons(response.toString());
                    }  else if("updateDeviceInfo".equalsIgnoreCase(apiName)) {
                        callback.updateDeviceInfoCallback(response.toString());
                    } else {
                        callback.requestCompleted(response.toString());
                    }
                }
            }, new Response.ErrorListener() {

                // Routing exceptions, including a null callback, are caught below and reported to
                // Crashlytics instead of crashing.
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    try {
                        if(error!=null){
                            if (logger != null)
                                logger.error("Error Response, SERVER: https://jobs.example ,  API: " + apiName + ",  TIME:  [" + CommonUtil.getLoggerTime() +  "] ERROR: " + error+" ERROR MSG: "+error.getMessage()+", ERROR NETWORK CODE: "+(error.networkResponse!=null?error.networkResponse.statusCode:0));
                            if("connectAccount".equalsIgnoreCase(apiName)){
                                callback.errorConnectAccount(error);
                            }else if("updateFavouriteJobs".equalsIgnoreCase(apiName)){
                                callback.errorFav(error);
                            }else if("feedbackResponse".equalsIgnoreCase(apiName)){
                                callback.errorFeedback(error);
                            }else if("getProfile".equalsIgnoreCase(apiName)){
                                callback.errorProfileCallBack(error);
                            }else if("orderHistory".equalsIgnoreCase(apiName)) {
                                callback.errorOrderHistory(error);
                            }else {
                                callback.errorCallBack(error);
                            }
                        }else{
                            // A null error is only logged; no callback method is called.
                            logger.error("Error Response, SERVER: https://jobs.example ,  API: "+apiName+",  TIME:  [" + CommonUtil.getLoggerTime() +  "] ERROR: NULL");
                        }

                    }catch (Exception e){
                        Crashlytics.logException(e);
                    }
                }


            }) {
                // Sent with every request: JSON content type, the app key from CommonUtil, a fixed
                // appVersion of "131", an empty publisherID and the client name.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json");
                    params.put("appKey", getAppKey());
                    params.put("appVersion", "131");
                    params.put("publisherID", "");
                    params.put("client", "android");
                    return params;
                }
            };
            // 60000 ms timeout, 0 retries and backoff multiplier 1.0, so a slow server gets
            // exactly one 60-second attempt.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            requestQueue.add(jsonObjReq);
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    //.....Check Session Validity...//

    private void checkSessionValidity(JSONObject response) {

        // Acts on status.resCode: 30002 (login token expiry message) and 80001 (app not supported
        // message) both clear the session via DatabaseHelper.logout, open LoginActivity and finish
        // the current screen. 20001 is only logged, and any other code does nothing. A missing or
        // non-integer resCode lands in the JSONException catch.
        if(response.has("status")){
            JSONObject resObj = null;
            try {
                resObj = response.getJSONObject("status");
                int resCode = resObj.getInt("resCode");
                if(resCode == 30002){
                    if(context != null){
                        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.login_token_expiry), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        DatabaseHelper databaseHelper = new DatabaseHelper(context);
                        databaseHelper.logout();
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        // If the context is not an Activity the cast throws; the catch reports it
                        // and finishes the context through whichever of the three screen types it
                        // matches.
                        try{
                            ((Activity)context).finish();
                        }catch (Exception e){
                            if(CommonUtil.isPrintDebug())
                                e.printStackTrace();
                            Crashlytics.logException(e);
                            if(context instanceof SuperActivity)
                                ((SuperActivity)context).finish();
                            else if(context instanceof SuperLoginActivity)
                                ((SuperLoginActivity)context).finish();
                            else if(context instanceof SuperInterviewActivity)
                                ((SuperInterviewActivity)context).finish();
                        }
                    }
                }else if(resCode == 80001){
                    if(context != null){
                        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.app_not_supported), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        DatabaseHelper databaseHelper = new DatabaseHelper(context);
                        databaseHelper.logout();
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        try{
                            ((Activity)context).finish();
                        }catch (Exception e){
                            if(CommonUtil.isPrintDebug())
                                e.printStackTrace();
                            Crashlytics.logException(e);
                            if(context instanceof SuperActivity)
                                ((SuperActivity)context).finish();
                            else if(context instanceof SuperLoginActivity)
                                ((SuperLoginActivity)context).finish();
                            else if(context instanceof SuperInterviewActivity)
                                ((SuperInterviewActivity)context).finish();
                        }
                    }
                }else if(resCode == 20001){
                    try {
                        // The logger may be null here; the surrounding try keeps that from
                        // stopping the response handling.
                        logger.error("Error Response, SERVER: https://jobs.example ,  API: "+apiName+",  TIME:  [" + CommonUtil.getLoggerTime() +  "] RESPONSE CODE: 20001");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                if(CommonUtil.isPrintDebug())
                    e.printStackTrace();
                Crashlytics.logException(e);
            } catch (Exception e){
                if(CommonUtil.isPrintDebug())
                    e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    public IRequestCallback getCallback() {
        return callback;
    }

    public void setCallback(IRequestCallback callback) {
        this.callback = callback;
    }

    /**
     * Unpausing wakes every thread waiting on mPauseWorkLock.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * Cancels every request in this task's queue, since the filter accepts all, then stops the
     * queue, so a pending request will not reach the callback. Calling it before the constructor
     * has created the queue would throw.
     */
    public void onCancelled(boolean cancelled) {

        synchronized (mPauseWorkLock) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
            mPauseWorkLock.notifyAll();
        }
    }


    /**
     * The endpoint URL is looked up per apiName, so the same class serves every API.
     */
    private String getAPIURL(Context ctx) {

        return CommonUtil.getAPIURL(ctx, apiName);
    }

    private String getAppKey(){
        return CommonUtil.getAppKey(context);
    }
}
