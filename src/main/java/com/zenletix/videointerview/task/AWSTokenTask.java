/*
 * Fetches an AWS token from the backend and stores it locally as soon as an instance is built. The
 * constructor sets up a logger and calls requestToken, which POSTs the JSON request to the URL for
 * apiName on a Volley queue created for this one call. A response whose status code is 10001 is
 * parsed with Gson and its payload is written through DatabaseHelper; failures are only logged.
 * Both callbacks stop the queue when done. setPauseWork and onCancelled share mPauseWorkLock: the
 * first flips the pause flag and wakes waiters, the second drops all queued requests and stops the
 * queue.
 */
package com.zenletix.videointerview.task;

import android.content.Context;

import com.amazonaws.com.google.gson.Gson;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.activity.SuperActivity;
import com.zenletix.videointerview.model.AWSTokenRes;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.logentries.android.AndroidLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AWSTokenTask {

    Context context;

    RequestQueue requestQueue;
    SuperActivity superActivity;
    AndroidLogger logger;

    String jsonRequest;
    String apiName;
    protected boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();
    boolean fromInterview = false;
    Gson gson = new Gson();
    /**
     * Building the object is what sends the request, so each new instance means one network call;
     * fromVideoInterview is only copied into fromInterview.
     */
    public AWSTokenTask(Context context, SuperActivity superActivity, String jsonRequest, String apiName, boolean fromVideoInterview) {

        this.context = context;
        this.jsonRequest = jsonRequest;
        this.apiName = apiName;
        this.superActivity = superActivity;
        fromInterview = fromVideoInterview;
        try {
            // If getLogger throws, logger stays null; a later logger.error call then throws inside
            // the error listener's try block and is reported to Crashlytics instead.
            logger = AndroidLogger.getLogger(context, "YOUR_LOGENTRIES_TOKEN", false);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        requestToken();
    }

    private void requestToken() {

        // A fresh queue per task, started here and stopped in either callback, so its worker
        // threads last only as long as this single request.
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();
        JSONObject jsonRequestBody = null;
        try {
            // On malformed JSON the exception is printed and the request below is still sent, with
            // a null body object.
            jsonRequestBody = new JSONObject(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, getAPIURL(context), jsonRequestBody, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    AWSTokenRes awsTokenRes = gson.fromJson(response.toString(), AWSTokenRes.class);
                    // Only result code 10001 counts as success; any other code, a null status or a
                    // null parse leaves the database untouched.
                    if (awsTokenRes != null && awsTokenRes.getStatus() != null && awsTokenRes.getStatus().getResCode() == 10001) {
                        DatabaseHelper databaseHelper = new DatabaseHelper(context);
                        databaseHelper.insertAWSToken(awsTokenRes.getResponse());
                    }
                } catch (Exception e) {
                    if(CommonUtil.isPrintDebug())
                        e.printStackTrace();
                    Crashlytics.logException(e);
                }
                // Runs after the try/catch, so the queue stops whether parsing and storing worked
                // or threw.
                requestQueue.stop();

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError error) {
                if (error != null) {
                    try {
                        // The status code falls back to 0 when there is no HTTP response, such as
                        // a timeout or no connection.
                        logger.error("error: Error Response from server in AWS task  API " + apiName + " at [" + CommonUtil.getLoggerTime() + "] " + "Error -> " + error + " error msg " + error.getMessage() + " error code " + (error.networkResponse != null ? error.networkResponse.statusCode : 0));

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                }
                requestQueue.stop();
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built each time Volley asks for headers, so the app key is read fresh from
                // CommonUtil on every send.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("appKey", getAppKey());
                headers.put("appVersion", "131");
                headers.put("publisherID", "");
                headers.put("client", "android");
                return headers;
            }
        };
        // A 150000 ms timeout with 0 retries gives a single attempt of up to 150 seconds; the
        // backoff multiplier has no effect without retries.
        request.setRetryPolicy(new DefaultRetryPolicy(150000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    private String getAPIURL(Context ctx) {
        return CommonUtil.getAPIURL(ctx, apiName);
    }

    private String getAppKey() {
        return CommonUtil.getAppKey(context);
    }


    /**
     * Clearing the flag calls notifyAll so any thread waiting on mPauseWorkLock can resume;
     * setting it wakes no one.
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
     * The result argument is ignored; the filter returns true for every request, so everything
     * still queued is cancelled before the queue stops.
     */
    public void onCancelled(boolean result) {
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
}
