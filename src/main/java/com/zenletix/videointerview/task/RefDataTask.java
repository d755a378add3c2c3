/*
 * Requests the lookup data set from the getLookupData endpoint as soon as an instance is
 * constructed, and stores what comes back through RefDataAccess. API builds a POST body holding
 * the locally stored last-modified time, or a fixed 1950 timestamp when CommonUtil.checkNull
 * rejects it, and queues it on a request queue owned by this instance. The response listener
 * branches on status.resCode: 10001 parses the body into RefDataRes and inserts it, 10002 records
 * the current time in preferences and the database and then constructs a TextSuggestionTask, which
 * starts its own request, and 20001 is written to the remote log. Both listeners stop the queue,
 * so each instance makes one request.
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
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.model.GetMyLocReq;
import com.zenletix.videointerview.model.RefDataAccess;
import com.zenletix.videointerview.model.RefDataReq;
import com.zenletix.videointerview.model.RefDataRes;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.ConnectionDetector;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.google.gson.Gson;
import com.logentries.android.AndroidLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads reference data from the lookup API and stores it in the local
 * database.
 */

public class RefDataTask {
    private static final String TAG = "Ref Data Task";
    Context context;
    /**
     * Set in API from RefDataAccess.getLastTimeModified and copied into the request body; it keeps
     * the stored value even when the 1950 fallback is sent instead.
     */
    String lastModifiedTime;
    /**
     * Written only under mPauseWorkLock, by setPauseWork.
     */
    protected boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();
    private IRequestCallback callback;
    /**
     * Created in API for this instance alone and stopped by either listener or by onCancelled, so
     * it serves a single request.
     */
    RequestQueue requestQueue;
    /**
     * Stays null if AndroidLogger.getLogger throws in the constructor; each logger call below sits
     * in its own try block that reports to Crashlytics.
     */
    AndroidLogger logger;

    /**
     * The logger is set up first and API then sends the request right away, so creating an
     * instance is enough to start a refresh.
     */
    public RefDataTask(Context context) {
        this.context = context;
        try {
            logger = AndroidLogger.getLogger(context, "YOUR_LOGENTRIES_TOKEN", false);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        API();
    }

    /**
     * Gson serialises RefDataReq and the result is parsed again into a JSONObject, the body type
     * JsonObjectRequest takes; if that parsing fails, jsonObject stays null and the request is
     * still queued.
     */
    private void API() {
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();

        final Gson gson = new Gson();
        JSONObject jsonObject = null;
        final RefDataAccess refDataAccess = new RefDataAccess(context);
        lastModifiedTime = refDataAccess.getLastTimeModified();
        RefDataReq refDataReq = new RefDataReq();
        refDataReq.setLastModifiedTime(lastModifiedTime);
        try {
            String json = "";
            // When CommonUtil.checkNull accepts the stored time it is sent unchanged; otherwise
            // the body carries 1950-01-01T00:00:00.000Z, so lastModifiedTime is always filled in.
            if (CommonUtil.checkNull(lastModifiedTime)) {
                json = gson.toJson(refDataReq);
            } else {
                refDataReq.setLastModifiedTime("1950-01-01T00:00:00.000Z");
                json = gson.toJson(refDataReq);
            }

            jsonObject = new JSONObject(json);
        } catch (JSONException e1) {
            Crashlytics.logException(e1);
        }

        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST,
                CommonUtil.getAPIURL(context, "getLookupData"), jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The queue is stopped before the body is handled, so it is stopped even
                        // when parsing below throws.
                        requestQueue.stop();
                        try {
                            // getJSONObject throws JSONException when the reply has no status
                            // object, and that case ends in the outer catch.
                            JSONObject statusObject = response.getJSONObject("status");
                            if (statusObject != null) {
                                int resCode = statusObject.getInt("resCode");
                                if (resCode == 10001) {
                                    // Gson maps the whole reply onto RefDataRes; only a non-null
                                    // response payload is inserted, so a reply without one leaves
                                    // the stored data as it was.
                                    RefDataRes refDataResponse = gson.fromJson(response.toString(),
                                            RefDataRes.class);
                                    if (refDataResponse != null) {
                                        if (refDataResponse.getResponse() != null) {
                                            refDataAccess.insertRefDataToDB(refDataResponse.getResponse());
                                        }
                                    }
                                } else if (resCode == 10002) {
                                    // Stores the current epoch milliseconds under Time in the
                                    // preferences file named by R.string.first_check_login; commit
                                    // writes synchronously before the database step.
                                    SharedPreferences appPref = context.getSharedPreferences(
                                            context.getString(R.string.first_check_login),
                                            Context.MODE_PRIVATE);
                                    SharedPreferences.Editor prefEditor = appPref.edit();

                                    prefEditor.putLong("Time", (new Date()).getTime());
                                    prefEditor.commit();
                                    DatabaseHelper databaseHelper = new DatabaseHelper(context);
                                    // Marks the reference data as refreshed in the database before
                                    // the text suggestion refresh starts.
                                    databaseHelper.insertTimeToRefData();
                                    // Constructing TextSuggestionTask is what sends its request,
                                    // because its constructor calls its own API; the object is
                                    // needed only for that side effect.
                                    TextSuggestionTask textSuggestionTask = new TextSuggestionTask(
                                            context);
                                } else if (resCode == 20001) {
                                    try {
                                        // Code 20001 is only logged remotely; no local data is
                                        // changed.
                                        logger.error("" + "Error" + " Response, "
                                                + "SERVER: "
                                                + "https://server.example"
                                                + " , "
                                                + "  API: getLookupData, "
                                                + " TIME:  [" + CommonUtil.getLoggerTime()
                                                + "] RESPONSE CODE: 20001");
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Exceptions from parsing or database writes end here: the stack trace
                            // is printed only when isPrintDebug is true, and the exception always
                            // goes to Crashlytics.
                            if (CommonUtil.isPrintDebug()) {
                                e.printStackTrace();
                            }
                            Crashlytics.logException(e);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts, connection failures and error replies arrive here; the queue
                        // is stopped and local data is left untouched.
                        requestQueue.stop();
                        try {
                            // networkResponse is null when no HTTP reply was received, for example
                            // on a timeout, so 0 is logged as the code in that case.
                            logger.error("" + "Error" + " Response, "
                                    + "SERVER: "
                                    + "https://server.example"
                                    + " , "
                                    + " API: getLookupData, "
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
                    }
                }) {
            // Volley calls getHeaders when it performs the request, so these fixed headers go with
            // the single attempt.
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
        // A 60000 ms timeout, 0 retries and backoff multiplier 1.0 mean the request is tried once
        // and fails if no reply comes within a minute.
        objRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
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
     * Cancels every request on this instance's queue, as the filter accepts all of them, then
     * stops the queue and wakes any waiters on the lock.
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

    // Only checks the data connection; the returned request is left empty.
    private GetMyLocReq getLatLonLocation() {
        // A failure inside checkDataConnection is reported to Crashlytics and the method still
        // returns nlReq.
        GetMyLocReq nlReq = new GetMyLocReq();
        try {
            ConnectionDetector cd = new ConnectionDetector(context);
            cd.checkDataConnection();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        return nlReq;
    }
}
