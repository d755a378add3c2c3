/*
 * Fetches text suggestions from getTextSuggestions as soon as an instance is constructed and
 * replaces the local text_suggestion table with them. The body carries the stored text-suggestion
 * time, or the 1950 fallback when CommonUtil.checkNull rejects it. Unlike the other lookup tasks,
 * the success listener does not read status.resCode: any reply that Gson maps to a
 * TextSuggestionRes with a non-null payload clears the table and inserts the new rows. Both
 * listeners stop the queue in a finally block.
 */
package com.zenletix.videointerview.task;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.model.LastModifiedTimeReq;
import com.zenletix.videointerview.model.RefDataAccess;
import com.zenletix.videointerview.model.TextSuggestionRes;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.google.gson.Gson;
import com.logentries.android.AndroidLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TextSuggestionTask {
    private static final String TAG = "Text suggest Data Task";
    /**
     * Written only under mPauseWorkLock, by setPauseWork.
     */
    protected boolean mPauseWork = false;
    Context context;
    /**
     * Created in API for this instance alone; each listener stops it in a finally block.
     */
    RequestQueue requestQueue;
    /**
     * Stays null if AndroidLogger.getLogger throws in the constructor; the logger call below is
     * wrapped in a try block that reports to Crashlytics.
     */
    AndroidLogger logger;
    String lastModifiedTime;
    private final Object mPauseWorkLock = new Object();
    private IRequestCallback callback;

    /**
     * The logger is set up first and API then sends the request at once, which is why RefDataTask
     * only needs to construct this class to start the fetch.
     */
    public TextSuggestionTask(Context context) {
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
        lastModifiedTime = refDataAccess.getTextSuggestLastTimeModified();
        LastModifiedTimeReq lastModifiedTimeReq = new LastModifiedTimeReq();
        lastModifiedTimeReq.setLastModifiedTime(lastModifiedTime);
        try {
            String json = "";
            // The stored time is sent when CommonUtil.checkNull accepts it; otherwise
            // 1950-01-01T00:00:00.000Z is sent.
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
                CommonUtil.getAPIURL(context, "getTextSuggestions"),
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Parsing ignores the status object, so a reply with any resCode is
                            // stored as long as its response payload is non-null.
                            TextSuggestionRes textSuggestResponse = gson.fromJson(
                                    response.toString(), TextSuggestionRes.class);
                            if (textSuggestResponse != null) {
                                if (textSuggestResponse.getResponse() != null) {
                                    DatabaseHelper dbHelper = new DatabaseHelper(context);
                                    // Deleting the table before the insert makes each successful
                                    // fetch a full replacement of the rows, not a merge.
                                    dbHelper.deleteTable("text_suggestion");
                                    refDataAccess.insertTextSuggestDataToDB(textSuggestResponse.getResponse());
                                }
                            }
                        } catch (Exception e) {
                            // Failures here are printed only when isPrintDebug is true and are
                            // always sent to Crashlytics.
                            Crashlytics.logException(e);
                            if (CommonUtil.isPrintDebug()) {
                                e.printStackTrace();
                            }
                        } finally {
                            // The finally block stops the queue whether or not parsing or the
                            // database calls throw.
                            requestQueue.stop();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // networkResponse is null when no HTTP reply was received, for example
                            // on a timeout, so 0 is logged as the code then.
                            logger.error("error" + ": "
                                    + "Error Response from server during text suggest data fetch at : " + "[ " + CommonUtil.getLoggerTime()
                                    + " ] " + "Error -> "
                                    + error
                                    + ""
                                    + " Error msg "
                                    + error.getMessage()
                                    + ""
                                    + " error code "
                                    + ((error.networkResponse != null) ? error.networkResponse.statusCode
                                    : 0));
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        } finally {
                            requestQueue.stop();
                        }
                    }
                }) {

            // Volley calls getHeaders when it performs the request, so these fixed headers go with
            // each attempt.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("appKey", "YOUR_APP_KEY");
                headers.put("appVersion",
                        "131");
                headers.put("publisherID",
                        "");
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
     * Cancels every request on the queue, as the filter accepts all, and wakes waiters on
     * mPauseWorkLock.
     */
    public void onCancelled(boolean block) {
        synchronized (mPauseWorkLock) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            mPauseWorkLock.notifyAll();
        }
    }
}
