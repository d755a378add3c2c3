/*
 * Requests search suggestions from getSearchSuggestions as soon as an instance is constructed and
 * saves them through RefDataAccess, with the same body, status-code and queue handling as the
 * reference data task. The stored search-suggestion time, or the 1950 fallback, goes into a
 * LastModifiedTimeReq body. Both the success and the error listener first call fireAppInstall,
 * which loads campaign values from the Campaign preferences into fields and pushes an app-install
 * analytics event when CommonUtil.checkNull accepts the referral code, and both stop the queue as
 * their last step. resCode 10001 inserts parsed suggestions, 10002 records the refresh time in the
 * database, and 20001 is logged remotely.
 */
package com.zenletix.videointerview.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.LastModifiedTimeReq;
import com.zenletix.videointerview.model.RefDataAccess;
import com.zenletix.videointerview.model.SearchSuggestRes;
import com.zenletix.videointerview.util.AnalyticsHelper;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.google.gson.Gson;
import com.logentries.android.AndroidLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchSuggestionTask {
    private static final String TAG = "Search suggest Task";
    /**
     * Written only under mPauseWorkLock, by setPauseWork.
     */
    protected boolean mPauseWork = false;
    Context context;
    /**
     * Created in API for this instance alone and stopped at the end of either listener or by
     * onCancelled.
     */
    RequestQueue requestQueue;
    /**
     * Stays null if AndroidLogger.getLogger throws in the constructor; every logger call below is
     * wrapped in a try block that reports to Crashlytics.
     */
    AndroidLogger logger;
    /**
     * Holds the value read from getSearchSuggestLastTimeModified; it keeps that value even when
     * the 1950 fallback is sent.
     */
    String lastModifiedTime;
    private final Object mPauseWorkLock = new Object();
    private IRequestCallback callback;
    /**
     * Filled by getCampaignSharedPref just before fireAppInstall reads it; an empty string when
     * the preference key is missing.
     */
    String sharedReferralCode;
    /**
     * Loaded together with sharedReferralCode; utm_term is read from the app_or_job_or_tile key,
     * not from a key of its own name.
     */
    String utm_source, utm_medium, utm_term;

    /**
     * The logger is set up first and API then sends the request at once, so constructing an
     * instance starts the fetch.
     */
    public SearchSuggestionTask(Context context) {
        this.context = context;
        try {
            logger = AndroidLogger.getLogger(context, "YOUR_LOGENTRIES_TOKEN", false);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        API();
    }

    /**
     * Gson serialises LastModifiedTimeReq and the JSON is parsed again into the JSONObject body;
     * if that parsing fails, jsonObject stays null and the request is still queued.
     */
    private void API() {
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();
        final Gson gson = new Gson();
        JSONObject jsonObject = null;
        final RefDataAccess refDataAccess = new RefDataAccess(context);
        lastModifiedTime = refDataAccess.getSearchSuggestLastTimeModified();
        LastModifiedTimeReq lastModifiedTimeReq = new LastModifiedTimeReq();
        lastModifiedTimeReq.setLastModifiedTime(lastModifiedTime);
        try {
            String json = "";
            // The stored time is sent when CommonUtil.checkNull accepts it; otherwise
            // 1950-01-01T00:00:00.000Z is sent so the body always has a lastModifiedTime value.
            if (CommonUtil.checkNull(lastModifiedTime)) {
                json = gson.toJson(lastModifiedTimeReq);
            } else {
                lastModifiedTimeReq.setLastModifiedTime("1950-01-01T00:00:00.000Z");
                json = gson.toJson(lastModifiedTimeReq);
            }

            jsonObject = new JSONObject(json);
        } catch (JSONException e1) {
            Crashlytics.logException(e1);
        }
        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST,
                CommonUtil.getAPIURL(context, "getSearchSuggestions"), jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // fireAppInstall runs before status is read, so the install event is
                            // attempted on every reply whatever its code; it catches its own
                            // exceptions, so it cannot prevent the parsing below.
                            fireAppInstall();
                            // getJSONObject throws JSONException when status is missing, and that
                            // case ends in the catch below.
                            JSONObject statusObject = response.getJSONObject("status");
                            if (statusObject != null) {
                                int resCode = statusObject.getInt("resCode");
                                // Gson maps the whole reply onto SearchSuggestRes, and only a
                                // non-null response payload is inserted; a reply without one
                                // changes nothing.
                                if (resCode == 10001) {
                                    SearchSuggestRes searchSuggestResponse = gson.fromJson(
                                            response
                                                    .toString(),
                                            SearchSuggestRes.class);
                                    if (searchSuggestResponse != null) {
                                        if (searchSuggestResponse.getResponse() != null) {
                                            refDataAccess.insertSearchSuggestDataToDB(
                                                    searchSuggestResponse.getResponse());
                                        }
                                    }
                                } else if (resCode == 10002) {
                                    // Here 10002 only records the time in the database; unlike the
                                    // reference data task, no preference is written and no
                                    // follow-up task is started.
                                    DatabaseHelper databaseHelper = new DatabaseHelper(context);
                                    databaseHelper.insertTimeToSearchData();
                                } else if (resCode == 20001) {
                                    try {
                                        // Code 20001 is only logged remotely; no local data is
                                        // changed.
                                        logger.error("" + "Error" + " Response, "
                                                + "SERVER: "
                                                + "https://server.example"
                                                + " , "
                                                + " API: getSearchSuggestions, "
                                                + " TIME:  ["
                                                + CommonUtil.getLoggerTime()
                                                + "] RESPONSE CODE: 20001");
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // The stack trace is printed only when isPrintDebug is true; the
                            // exception always goes to Crashlytics.
                            if (CommonUtil.isPrintDebug()) {
                                e.printStackTrace();
                            }
                            Crashlytics.logException(e);
                        }
                        // The catch above takes every Exception, so each path through the success
                        // listener reaches this stop after the data has been stored.
                        requestQueue.stop();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Errors trigger the same install event as successes; the log line
                            // reports network code 0 when networkResponse is null, as on a
                            // timeout.
                            fireAppInstall();
                            logger.error("" + "Error" + " Response, "
                                    + "SERVER: "
                                    + "https://server.example"
                                    + " , "
                                    + "API: getSearchSuggestions, "
                                    + " TIME:  [" + CommonUtil.getLoggerTime() + "] "
                                    + "ERROR: "
                                    + error
                                    + " ERROR MSG: "
                                    + error.getMessage()
                                    + ", "
                                    + "ERROR NETWORK CODE: "
                                    + ((error.networkResponse != null) ? error.networkResponse.statusCode
                                    : 0));
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        // Stopping last means the queue stays running while the install event and
                        // the log call are made.
                        requestQueue.stop();
                    }
                }) {
            // Volley calls getHeaders when it performs the request, so these fixed headers go with
            // each attempt.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("appKey", "YOUR_APP_KEY");
                headers.put("appVersion", "131");
                headers.put("publisherID", "");
                headers.put("client", "android");
                return headers;

            }
        };
        // A 15000 ms timeout with 0 retries and multiplier 1.0 gives one attempt that fails after
        // 15 seconds without a reply.
        objRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        requestQueue.add(objRequest);
    }

    public IRequestCallback getCallback() {
        return callback;
    }

    public void setCallback(IRequestCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets the flag under the lock and, when it is cleared, wakes every thread waiting on
     * mPauseWorkLock.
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
     * Cancels every request on the queue, as the filter accepts all, then stops the queue and
     * wakes waiters on the lock.
     */
    public void onCancelled(boolean block) {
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
     * Reloads the campaign fields on each call, then pushes the install event with empty first and
     * third arguments, the walk-through screen constant and the campaign values; nothing is pushed
     * when checkNull rejects the referral code, and any exception, including one from
     * AnalyticsHelper, goes to Crashlytics and is not rethrown.
     */
    public void fireAppInstall() {
        try {
            getCampaignSharedPref();
            AnalyticsHelper analytics = new AnalyticsHelper(context);

            if (CommonUtil.checkNull(sharedReferralCode)) {
                analytics.pushAnalyticsData(
                        "",
                        EPConstants.ANALYTICS_EVENT_APP_INSTALL,
                        "",
                        EPConstants.ANALYTICS_SCREEN_WALK_THROUGH,
                        utm_source, utm_medium, utm_term, sharedReferralCode);
            }
        } catch (Exception e1) {
            Crashlytics.logException(e1);
        }
    }

    /**
     * Reads all four values from the private Campaign preferences, each defaulting to the empty
     * string, so a missing key never leaves a field null; if reading throws, the fields keep their
     * earlier values.
     */
    public void getCampaignSharedPref() {
        try {
            SharedPreferences pref = context.getSharedPreferences("Campaign", Context.MODE_PRIVATE);
            sharedReferralCode = pref.getString("SHARED_REFER_CODE", "");
            utm_source = pref.getString("utm_source", "");
            utm_medium = pref.getString("utm_medium", "");
            utm_term = pref.getString("app_or_job_or_tile", "");

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }
}
