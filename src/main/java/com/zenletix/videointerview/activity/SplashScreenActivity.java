/*
 * Shows a five-page walkthrough pager while it fetches reference data from the server in the
 * background, then lets the user continue to LoginActivity. onCreate builds the UI and starts the
 * request through API(), or marks the fetch as failed when there is no connectivity. It also sends
 * an install analytics event through MoEngage. The request callbacks and setupScreen share
 * pageCount and the two response flags. That shared state lets the last page show the right
 * buttons whether the response arrives before or after the user reaches it.
 */
package com.zenletix.videointerview.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zenletix.videointerview.adapter.ImagePagerAdapter;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.GetMyLocReq;
import com.zenletix.videointerview.model.RefDataAccess;
import com.zenletix.videointerview.model.RefDataReq;
import com.zenletix.videointerview.model.RefDataRes;
import com.zenletix.videointerview.notification.MessageReceivingService;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.util.MoEngageUtil;
import com.google.gson.Gson;
import com.logentries.android.AndroidLogger;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends SuperLoginActivity {

    /**
     * Set once in onCreate. It stays null if logger creation throws, which the error callback's
     * try block tolerates.
     */
    AndroidLogger logger;
    MoEHelper moEHelper;
    String errorMsg;
    RequestQueue requestQueue;
    /**
     * Guarded by mPauseWorkLock. It is written only through setPauseWork.
     */
    protected boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();
    /**
     * One-based index of the visible walkthrough page (1 to 5). It is written by the pager
     * listener and the skip button, and read by the request callbacks to decide whether page 5
     * must be updated in place.
     */
    int pageCount=1;
    /**
     * Set by the request callbacks, or by onCreate when offline. setupScreen(5) reads them when
     * the user reaches the last page after the outcome is known.
     */
    boolean responseReceived=false,responseFailed=false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up first so the exceptions logged later in onCreate are reported.
        Fabric.with(this, new Crashlytics());
        try {
            // Any failure here is only reported, and logger then stays null.
            logger = AndroidLogger.getLogger(getApplicationContext(), "LOGENTRIES_TOKEN_PLACEHOLDER", false);
        }catch(Exception e){Crashlytics.logException(e);}
        setContentView(R.layout.activity_splash_screen);
        startService(new Intent(this, MessageReceivingService.class));
        // This must follow setContentView because it looks up views by id. It also sets errorMsg,
        // which the offline branch below overwrites.
        initialiseUI();

        if (CommonUtil.checkInternetConnectivity(this)) {
            API();
        }
        else{
            // Without connectivity no request is made, so the failure flag is set directly. Page 5
            // will then show the error and close button instead of waiting.
            responseFailed=true;
            TextView error=(TextView)findViewById(R.id.txt_walkthrough_error);
            errorMsg= getResources().getString(R.string.error_no_connectivity);
            error.setText(errorMsg);
        }
        try{
            // Campaign attribution values read from the "Campaign" preferences. Missing keys fall
            // back to empty strings.
            SharedPreferences appPref = getBaseContext().getSharedPreferences("Campaign", Context.MODE_PRIVATE);
            String sharedReferralCode =appPref.getString("SHARED_REFER_CODE", "");
            String utm_source =appPref.getString("utm_source", "");
            String utm_medium =appPref.getString("utm_medium", "");
            String utm_term =appPref.getString("app_or_job_or_tile", "");

            SharedPreferences preferences = getBaseContext().getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
            SharedPreferences gcmPreferences = getBaseContext().getSharedPreferences(getBaseContext().getString(R.string.notif_pref), Context.MODE_PRIVATE);
            PayloadBuilder builder1 = new PayloadBuilder();
            builder1.putAttrString("screen", EPConstants.ANALYTICS_SCREEN_WALK_THROUGH);
            builder1.putAttrString("time", CommonUtil.getCurrentTime());
            builder1.putAttrString("jobID", "");
            // The four attribution attributes are added only when CommonUtil.checkNull accepts the
            // stored referral code.
            if(CommonUtil.checkNull(sharedReferralCode)) {
                builder1.putAttrString("utm_source", utm_source);
                builder1.putAttrString("utm_medium", utm_medium);
                builder1.putAttrString("utm_term", utm_term);
                builder1.putAttrString("referralCode", sharedReferralCode);
            }
            builder1.putAttrString("user", preferences.getString("login_email", ""));
            builder1.putAttrString("deviceInfo",gcmPreferences.getString("com.zenletix.videointerviewgcm_token",""));
            // Elapsed time between the stored app start time and now, as computed by
            // CommonUtil.getTimeDurationBetweenDates.
            builder1.putAttrLong("duration",CommonUtil.getTimeDurationBetweenDates(preferences.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));

            // moEHelper is normally assigned in onStart, which runs after onCreate, so it is
            // obtained here when not yet set. The event is sent only when it is available.
            if(moEHelper==null) {
                moEHelper = new MoEngageUtil().getInstanceMoenge(SplashScreenActivity.this);
            }
            if(moEHelper!=null) {
                moEHelper.trackEvent(EPConstants.ANALYTICS_EVENT_APP_INSTALL, builder1.build());
            }
        }
        catch(Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        MoEngageUtil moEngageUtil= new MoEngageUtil();
        // This replaces any helper obtained in onCreate on every start of the activity.
        moEHelper = moEngageUtil.getInstanceMoenge(SplashScreenActivity.this);
    }

    /**
     * Walks the services the ActivityManager reports as running and matches on fully qualified
     * class name. It returns true on the first match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void initialiseUI(){
        RelativeLayout skipButton=(RelativeLayout)findViewById(R.id.txt_walkthrough_skip);
        RelativeLayout doneButton=(RelativeLayout)findViewById(R.id.txt_walkthrough_done);
        final ViewPager viewPager=(ViewPager)findViewById(R.id.pager_walkthrough);
        final RelativeLayout closeButton=(RelativeLayout)findViewById(R.id.txt_walkthrough_close);
        final ImagePagerAdapter imagePagerAdapter= new ImagePagerAdapter(this);
        // The pager content comes from ImagePagerAdapter. The captions, dots and buttons around it
        // are driven separately by setupScreen.
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.setCurrentItem(0);
        // Default error text. onCreate replaces it with the no-connectivity message when offline.
        // It is also included in the error log line.
        errorMsg= getResources().getString(R.string.error_initial_setup);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                              @Override
                                              public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                              }
                                              @Override
                                              public void onPageSelected(int selectedPage) {
                                                  // Pager positions are zero-based while pageCount is
                                                  // one-based. For example, swiping to position 2 sets
                                                  // pageCount to 3 and shows the third caption.
                                                  pageCount=selectedPage+1;
                                                  setupScreen(pageCount);
                                              }
                                              @Override
                                              public void onPageScrollStateChanged(int state) {
                                              }
                                          });
        skipButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // Advances one page, for example from 4 to 5. The
                                              // switch then moves the pager to item 4, which also
                                              // fires onPageSelected and sets pageCount to the
                                              // same value again.
                                              pageCount++;
                                              switch(pageCount){
                                                  case 2: viewPager.setCurrentItem(1); setupScreen(2);break;
                                                  case 3: setupScreen(3); viewPager.setCurrentItem(2);break;
                                                  case 4: setupScreen(4); viewPager.setCurrentItem(3);break;
                                                  case 5: setupScreen(5); viewPager.setCurrentItem(4);break;
                                                  // The skip button is hidden on page 5, so no case
                                                  // beyond 5 is handled.
                                                  default:break;
                                              }
                                          }
                                      }
        );
        doneButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // Preferences are saved through the superclass
                                              // before LoginActivity opens. finish() then removes
                                              // the walkthrough from the back stack.
                                              setPrefs();
                                              Intent i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                                              startActivity(i);
                                              finish();
                                          }
                                      }
        );
        closeButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               finish();
                                           }
                                       }
        );
    }
    /**
     * Applies the caption, dots and button visibility for one page. Pages 1 to 4 show the skip
     * button. Page 5 swaps it for the done area and then applies the fetch outcome.
     */
    private void setupScreen(int pageCount){
        TextView caption=(TextView)findViewById(R.id.txt_walkthrough_caption);
        TextView subCaption=(TextView)findViewById(R.id.txt_walkthrough_sub_caption);
        RelativeLayout skipButton=(RelativeLayout)findViewById(R.id.txt_walkthrough_skip);
        RelativeLayout doneBase=(RelativeLayout)findViewById(R.id.relative_done_base);
        RelativeLayout closeButton=(RelativeLayout)findViewById(R.id.txt_walkthrough_close);
        RelativeLayout doneButton=(RelativeLayout)findViewById(R.id.txt_walkthrough_done);
        LinearLayout progressBar1=(LinearLayout)findViewById(R.id.linear_splash_progress_base);
        TextView error=(TextView)findViewById(R.id.txt_walkthrough_error);
        TextView wait=(TextView)findViewById(R.id.txt_walkThrough_wait);
        Resources r=getResources();
        switch(pageCount){
            case 1:
                caption.setText(Html.fromHtml("<b>"+r.getString(R.string.label_walkthrough_one_caption)+"</b>"));
                subCaption.setText(r.getString(R.string.label_walkthrough_one_sub_caption));
                indicatePage(1);
                skipButton.setVisibility(View.VISIBLE);doneBase.setVisibility(View.GONE);
                wait.setVisibility(View.GONE);error.setVisibility(View.GONE);break;
            case 2:
                caption.setText(Html.fromHtml("<b>"+r.getString(R.string.label_walkthrough_two_caption)+"</b>"));
                subCaption.setText(r.getString(R.string.label_walkthrough_two_sub_caption)+"\n\n");
                indicatePage(2);
                skipButton.setVisibility(View.VISIBLE);doneBase.setVisibility(View.GONE);
                wait.setVisibility(View.GONE);error.setVisibility(View.GONE);break;
            case 3:
                caption.setText(Html.fromHtml("<b>"+r.getString(R.string.label_walkthrough_three_caption)+"</b>"));
                subCaption.setText(r.getString(R.string.label_walkthrough_three_sub_caption)+"\n\n");
                indicatePage(3);
                skipButton.setVisibility(View.VISIBLE);doneBase.setVisibility(View.GONE);
                wait.setVisibility(View.GONE);error.setVisibility(View.GONE);break;
            case 4:
                caption.setText(Html.fromHtml("<b>"+r.getString(R.string.label_walkthrough_four_caption)+"</b>"));
                subCaption.setText(r.getString(R.string.label_walkthrough_four_sub_caption));
                indicatePage(4);
                skipButton.setVisibility(View.VISIBLE);doneBase.setVisibility(View.GONE);
                wait.setVisibility(View.GONE);error.setVisibility(View.GONE);break;
            case 5:
                caption.setText(Html.fromHtml("<b>"+r.getString(R.string.label_walkthrough_five_caption)+"</b>"));
                subCaption.setText(r.getString(R.string.label_walkthrough_five_sub_caption));
                indicatePage(5);
                skipButton.setVisibility(View.GONE);doneBase.setVisibility(View.VISIBLE);
                // The wait text stays visible while neither flag is set, meaning the request is
                // still in flight.
                wait.setVisibility(View.VISIBLE);
                if(responseReceived){wait.setVisibility(View.GONE);progressBar1.setVisibility(View.GONE);doneButton.setVisibility(View.VISIBLE);error.setVisibility(View.GONE);closeButton.setVisibility(View.GONE);}
                // This is applied after the success branch, so a failure takes precedence if both
                // flags are set. Failure shows the close button and error instead of done.
                if(responseFailed){wait.setVisibility(View.GONE);progressBar1.setVisibility(View.GONE);doneButton.setVisibility(View.GONE);closeButton.setVisibility(View.VISIBLE);error.setVisibility(View.VISIBLE);}
                break;
            default:break;
        }
    }
    /**
     * Clears all five dots before filling the one for the given page, so exactly one is filled for
     * 1 to 5 and none for other values.
     */
    private void indicatePage(int pageCount){
        ImageView indicaterOne=(ImageView)findViewById(R.id.img_walkthrough_dot_one);
        ImageView indicaterTwo=(ImageView)findViewById(R.id.img_walkthrough_dot_two);
        ImageView indicaterThree=(ImageView)findViewById(R.id.img_walkthrough_dot_three);
        ImageView indicaterFour=(ImageView)findViewById(R.id.img_walkthrough_dot_four);
        ImageView indicaterFive=(ImageView)findViewById(R.id.img_walkthrough_dot_five);
        indicaterOne.setImageResource(R.drawable.ic_dot_empty_walkthrough);
        indicaterTwo.setImageResource(R.drawable.ic_dot_empty_walkthrough);
        indicaterThree.setImageResource(R.drawable.ic_dot_empty_walkthrough);
        indicaterFour.setImageResource(R.drawable.ic_dot_empty_walkthrough);
        indicaterFive.setImageResource(R.drawable.ic_dot_empty_walkthrough);
        switch (pageCount){
            case 1: indicaterOne.setImageResource(R.drawable.ic_dot_filled_walkthrough);break;
            case 2: indicaterTwo.setImageResource(R.drawable.ic_dot_filled_walkthrough);break;
            case 3: indicaterThree.setImageResource(R.drawable.ic_dot_filled_walkthrough);break;
            case 4: indicaterFour.setImageResource(R.drawable.ic_dot_filled_walkthrough);break;
            case 5: indicaterFive.setImageResource(R.drawable.ic_dot_filled_walkthrough);break;
            default:break;
        }
    }
    private void API(){
        // A new queue is created for each call. It is kept in a field so onDestroy and onCancelled
        // can stop or cancel it.
        requestQueue= Volley.newRequestQueue(this);
        requestQueue.start();

        final Gson gson = new Gson();
        JSONObject jsonObject = null;
        GetMyLocReq getMyLocReq = new GetMyLocReq();

        try {
            RefDataReq refDataReq = new RefDataReq();
            // A fixed lastModifiedTime is sent, together with the coordinates from a newly built
            // GetMyLocReq.
            refDataReq.setLastModifiedTime("1950-01-01T00:00:00.000Z");
            if(getMyLocReq!=null) {
                refDataReq.setLatitude(getMyLocReq.getLatitude());
                refDataReq.setLongitude(getMyLocReq.getLongitude());
            }
            String jobj = gson.toJson(refDataReq);
            // The Gson output is re-parsed into a JSONObject because JsonObjectRequest takes that
            // type. If parsing fails, jsonObject stays null and the request below is still sent.
            jsonObject = new JSONObject(jobj);

            Log.d("------1--------", "" + jsonObject);
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }


        // Volley delivers both listeners on the main thread, which is why they can update views
        // directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST
                , CommonUtil.getAPIURL(this,"getLookupData")
                , jsonObject
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("--RESPONSE-- ref data", response.toString());
                try {
                    // A null result, or a status code other than 10001, takes the failure branch
                    // below. A missing status object throws and lands in the catch.
                    RefDataRes refDataRes = gson.fromJson(response.toString(), RefDataRes.class);

                    if (refDataRes != null && refDataRes.getStatus().getResCode() == 10001) {

                        if(refDataRes.getResponse()!=null) {
                            DatabaseHelper databaseHelper=new DatabaseHelper((getBaseContext()));
                            // The whole ref_data table is cleared before inserting, so the stored
                            // reference data is replaced rather than merged with older rows.
                            databaseHelper.deleteTable("ref_data");
                            RefDataAccess refDataAccess = new RefDataAccess(getBaseContext());
                            refDataAccess.insertRefDataToDB(refDataRes.getResponse());
                        }
                        // If page 5 is already showing, its views are switched to the done state
                        // here. Otherwise only the flag is set, and setupScreen(5) applies it when
                        // the user arrives.
                        if (pageCount == 5) {
                            responseReceived = true;
                            RelativeLayout doneButton = (RelativeLayout) findViewById(R.id.txt_walkthrough_done);
                            LinearLayout progressbar1 = (LinearLayout) findViewById(R.id.linear_splash_progress_base);
                            TextView wait = (TextView) findViewById(R.id.txt_walkThrough_wait);
                            wait.setVisibility(View.GONE);
                            progressbar1.setVisibility(View.GONE);
                            doneButton.setVisibility(View.VISIBLE);
                        }
                        else{
                            responseReceived=true;
                        }
                    }
                    else {
                        // The flag is set for any page so a later setupScreen(5) shows the error.
                        // The views are changed immediately only if the user is already on page 5.
                        responseFailed=true;
                        if (pageCount == 5) {
                            RelativeLayout doneButton = (RelativeLayout) findViewById(R.id.txt_walkthrough_done);
                            LinearLayout progressbar1 = (LinearLayout) findViewById(R.id.linear_splash_progress_base);
                            TextView wait = (TextView) findViewById(R.id.txt_walkThrough_wait);
                            RelativeLayout closeButton = (RelativeLayout) findViewById(R.id.txt_walkthrough_close);
                            TextView error = (TextView) findViewById(R.id.txt_walkthrough_error);
                            doneButton.setVisibility(View.GONE);
                            progressbar1.setVisibility(View.GONE);
                            wait.setVisibility(View.GONE);
                            error.setVisibility(View.VISIBLE);
                            closeButton.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // This path sets the flag, and if page 5 is already showing it refreshes that
                    // page through setupScreen(5).
                    responseFailed=true;
                    // This path reuses setupScreen(5) rather than editing views inline. The flag
                    // is already set, so that call shows the error state.
                    if (pageCount == 5) {
                        setupScreen(5);
                    }

                    if(CommonUtil.isPrintDebug()){
                        e.printStackTrace();
                    }
                    Crashlytics.logException(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error while response ", "from server in ref data  *****************" + error);
                try {
                    // The status code is logged as 0 when Volley has no network response, for
                    // example on a timeout. Any exception here, including a null logger, is
                    // reported and does not stop the flag update below.
                    logger.error("error: URL - " + CommonUtil.getAPIURL(getBaseContext(), "getLookupData") + " Error from server during ref data fetch [ " + CommonUtil.getLoggerTime()+ " ] . Data -> " + error + " error msg " + errorMsg + " error code " + (error.networkResponse != null ? error.networkResponse.statusCode : 0));
                }
                catch(Exception e){Crashlytics.logException(e);}
                try {
                    // The flag is set before the null check, so the failure is recorded even if
                    // error is null.
                    responseFailed=true;
                    if (error != null) {
                        if(pageCount==5){
                            RelativeLayout doneButton=(RelativeLayout)findViewById(R.id.txt_walkthrough_done);
                            LinearLayout progressbar1=(LinearLayout)findViewById(R.id.linear_splash_progress_base);
                            TextView wait=(TextView)findViewById(R.id.txt_walkThrough_wait);
                            RelativeLayout closeButton=(RelativeLayout)findViewById(R.id.txt_walkthrough_close);
                            TextView error1=(TextView)findViewById(R.id.txt_walkthrough_error);
                            doneButton.setVisibility(View.GONE);progressbar1.setVisibility(View.GONE);
                            wait.setVisibility(View.GONE);error1.setVisibility(View.VISIBLE);closeButton.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("appKey", "APP_KEY_PLACEHOLDER");
                headers.put("appVersion", "131");
                headers.put("publisherID", "");
                headers.put("client", "android");

                return headers;
            }
        };
        // 15000 ms timeout with zero retries, so a single slow or failed attempt goes straight to
        // the error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Clearing the flag wakes every thread waiting on mPauseWorkLock. Setting it wakes no one.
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
     * The filter accepts every request, so all pending requests in the queue are cancelled and
     * waiters on the lock are woken. requestQueue is assigned only in API(), so it must have run
     * before this is called.
     */
    public void onCancelled(boolean cancel) {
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
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStop(){
        super.onStop();
    }
    @Override
    public void onDestroy(){
        // requestQueue is null when onCreate found no connectivity and API() was never called.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
