package com.zenletix.videointerview.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.AmazonWebServiceRequest;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.mobileconnectors.s3.transfermanager.model.UploadResult;
import com.amazonaws.regions.Regions;
import com.amazonaws.retry.RetryPolicy;
import com.amazonaws.services.s3.AmazonS3Client;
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
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.AWSTokenRes;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.GenericRes;
import com.zenletix.videointerview.model.GetDataGenericReq;
import com.zenletix.videointerview.model.ViewProfileModel;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.util.AnalyticsHelper;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.util.DeveloperAuthenticationProvider;
import com.zenletix.videointerview.util.MoEngageUtil;
import com.zenletix.videointerview.views.CameraPreview;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileVideoRecordingActivity extends SuperInterviewActivity{

    public static final String TAG ="VIDEO_PROFILE" ;
    /**
     * The front camera opened by getCameraInstance. releaseCamera nulls it, prepareVideoRecorder
     * unlocks it for MediaRecorder, and stopVideoRecording locks it back. Any code touching it
     * must expect null after a pause or a release.
     */
    private Camera mCamera;
    private CameraPreview mPreview;
    /**
     * Frame that hosts mPreview. releaseCamera and onPause remove the preview view from it before
     * the camera is freed, so the next startCamera adds a fresh CameraPreview instead of stacking
     * views.
     */
    private FrameLayout preview;
    /**
     * Becomes true only after mMediaRecorder.start succeeds in recordVideo, and is cleared by
     * stopVideoRecording and onPause. Stop paths check it first, since calling stop on a recorder
     * that never started throws.
     */
    private boolean isVideoRecording = false;
    /**
     * Height in pixels for the preview container. onWindowFocusChanged computes it and
     * setVideoHeight applies it; it stays 0 until the window first gains focus.
     */
    int previewHeight;

    /**
     * Volley queue for the token request, created lazily in AWSGetTokenAPI and stopped in
     * onDestroy. It stays null when a stored token lets the upload skip the network call.
     */
    RequestQueue requestQueue;
    MediaRecorder mMediaRecorder = null;
    /**
     * Output file chosen in prepareVideoRecorder. publish turns it into uri and uri_path, which is
     * why publish runs before the recording is shown or uploaded.
     */
    private File videoFile = null;
    ViewProfileModel viewProfileModel;
    Uri uri;
    String uri_path;
    /**
     * Filled from the token response in initializeAmazonS3. Both the upload task and the URL built
     * in onPostExecute read it, so it must be set before the task is executed.
     */
    String bucketName = "";

    /**
     * Public URL of the uploaded file, set in onPostExecute. requestCompleted reuses it, and so
     * does the Try again button in updateProfileFailed.
     */
    String videoURL ="";
    CognitoCachingCredentialsProvider credentialsProvider;

    //Recording Variables
    CountDownTimer videoTimer;
    /**
     * Shared by the 4000 ms intro and the 120000 ms recording countdown; its onFinish picks the
     * next stage from firstScreen and videoRecordingCompleted. startCounter and startVideoCounter
     * cancel both timers before starting, so only one countdown drives the screen.
     */
    CountDownTimer timer;
    /**
     * disabledTime counts ticks of the preview countdown and progressTime counts ticks of timer.
     * Each is reset to 0 when its countdown starts, and the UI changes when they reach fixed tick
     * numbers.
     */
    int disabledTime = 0;
    int progressTime = 0;

    /**
     * firstScreen is true while the intro is meant to run, and onPause clears it so onResume knows
     * to restart the intro. displayVideo sets videoRecordingCompleted and a confirmed retake
     * clears it. doneClicked records a Done press, and onRestart derives isRestarted from the last
     * two.
     */
    boolean firstScreen = false;
    boolean isRestarted = false;
    boolean doneClicked = false;
    boolean videoRecordingCompleted = false;

    /**
     * Scratch values rewritten on every tick of either countdown to format the remaining time;
     * they carry nothing between ticks.
     */
    long hrs;
    long min;
    long sec;

    /**
     * Set in onStart from initialiseVideoQuality. When false, prepareVideoRecorder replaces the
     * profile's video bit rate with 32000 bits per second.
     */
    boolean cameraQualityLow;


    /**
     * Remaining milliseconds of timer as of its last tick, truncated to int, and 0 once it
     * finishes.
     */
    int timerDuration;


    /**
     * mHelper receives the activity lifecycle calls and has in-app messages suppressed on this
     * screen. moEHelper, obtained from MoEngageUtil and refreshed in onStart, is the instance that
     * events are tracked through.
     */
    private MoEHelper mHelper;
    MoEHelper moEHelper;

    /**
     * Campaign attribution read by getCampaignSharedPref; each defaults to an empty string, and
     * utm_term comes from the "app_or_job_or_tile" key.
     */
    String sharedJobID;
    String sharedReferralCode;
    String utm_source;
    String utm_medium;
    String utm_term;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new MoEHelper(this);
        mHelper.suppressInAppMessageHere(true);


        // The layout must be set before firstScreenVisibility looks up its views. firstScreen is
        // set first because that method only starts the intro countdown when the flag is true. If
        // any step throws, the method returns without sending the start analytics below.
        try {
            setContentView(R.layout.activity_profile_video_recording);
            Fabric.with(this, new Crashlytics());
            acquireWakeLock();
            firstScreen = true;
            firstScreenVisibility();

            //Track event in GA
            trackEventData(EPConstants.GOOGLE_ANALYTICS_EVENT_START_VIDEO_PROFILE, "Video profile");
            trackScreenData("Video profile screen");


        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
            return;
        }
        try {

            // The campaign fields must be loaded before the branch below reads sharedReferralCode.
            // When CommonUtil.checkNull accepts the referral code, the job ID and UTM values go
            // into both analytics payloads; otherwise the event is sent without them.
            getCampaignSharedPref();
            AnalyticsHelper analyticsHelper = new AnalyticsHelper(getBaseContext());
            SharedPreferences ESprefs = getSharedPreferences("ES_preference", Context.MODE_PRIVATE);

            PayloadBuilder payloadBuilder = new PayloadBuilder();
            payloadBuilder.putAttrString("screen",EPConstants.ANALYTICS_SCREEN_VIDEO_PROFILE);
            if(CommonUtil.checkNull(sharedReferralCode)){
                analyticsHelper.pushAnalyticsData(sharedJobID,EPConstants.ANALYTICS_EVENT_START_VIDEO_PROFILE,"",EPConstants.ANALYTICS_SCREEN_VIDEO_PROFILE,utm_source,utm_medium,utm_term,sharedReferralCode);
                payloadBuilder.putAttrString("utm_source",utm_source);
                payloadBuilder.putAttrString("utm_medium",utm_medium);
                payloadBuilder.putAttrString("utm_term",utm_term);
                payloadBuilder.putAttrString("referralCode",sharedReferralCode);

            } else {
                analyticsHelper.pushAnalyticsData(null,EPConstants.ANALYTICS_EVENT_START_VIDEO_PROFILE,"",EPConstants.ANALYTICS_SCREEN_VIDEO_PROFILE);
            }
            payloadBuilder.putAttrString("time", CommonUtil.getCurrentTime());
            payloadBuilder.putAttrString("user",ESprefs.getString("login_email",""));
            // Duration runs from the app start time stored in "ES_preference" to now. The user
            // attribute falls back to an empty string when no login email is stored.
            payloadBuilder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(ESprefs.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));

            // The event is tracked only if MoEngageUtil returns an instance. Any exception in this
            // analytics block is swallowed so it cannot affect the recording screen.
            moEHelper = new MoEngageUtil().getInstanceMoenge(this);
            if(moEHelper !=null){
                moEHelper.trackEvent(EPConstants.ANALYTICS_EVENT_START_VIDEO_PROFILE,payloadBuilder.build());
            }
        }catch (Exception e){

        }
    }

    public void getCampaignSharedPref(){
        try{
            // Reads the "Campaign" preferences file. A missing key yields "", so after a
            // successful call none of these fields is null.
            SharedPreferences campaignSharedPref =getSharedPreferences("Campaign",MODE_PRIVATE);
            sharedReferralCode = campaignSharedPref.getString("SHARED_REFER_CODE","");
            sharedJobID = campaignSharedPref.getString("SHARED_JOB_ID","");
            utm_source = campaignSharedPref.getString("utm_source","");
            utm_medium = campaignSharedPref.getString("utm_medium","");
            utm_term = campaignSharedPref.getString("app_or_job_or_tile","");
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mHelper.onStart(this);
        // Views are looked up and listeners rebound on every start, since the screen can return
        // from a stop. The review panel, upload error bar and progress panel are hidden each time.
        try{
            moEHelper = new MoEngageUtil().getInstanceMoenge(this);
            // Evaluated here, before any recording can be prepared, so prepareVideoRecorder sees
            // the current value.
            cameraQualityLow = initialiseVideoQuality();
            TextView txtVideoTimer = (TextView) findViewById(R.id.txt_interview_recording_pre_time_profile);
            final TextView txtRetake = (TextView) findViewById(R.id.txt_profile_video_retake);
            final TextView txtDone = (TextView) findViewById(R.id.txt_profile_video_done);
            RelativeLayout relativeLayoutPlayVideo = (RelativeLayout) findViewById(R.id.relative_profile_video_view);
            final VideoView videoView = (VideoView) findViewById(R.id.video_view_post_profile);
            relativeLayoutPlayVideo.setVisibility(View.GONE);
            LinearLayout linearError = (LinearLayout) findViewById(R.id.linear_profile_video_bottom_bar_error);
            linearError.setVisibility(View.GONE);
            LinearLayout linearPd = (LinearLayout) findViewById(R.id.linear_profile_video_pd);
            linearPd.setVisibility(View.GONE);
            final TextView txtStop = (TextView) findViewById(R.id.txt_profile_stop);
            final ImageView imgPlay = (ImageView) findViewById(R.id.img_post_profile_video_play);
            final LinearLayout linearProfileStop = (LinearLayout) findViewById(R.id.linear_profile_recording_stop);
            final LinearLayout linearBottomBar = (LinearLayout) findViewById(R.id.linear_profile_video_bottom_bar);

            // Stops a recording still marked as running. stopVideoRecording releases the recorder
            // before it clears the flag.
            try {
                //Stop a recording that is still in progress
                if (isVideoRecording) {
                    stopVideoRecording();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Tapping the preview countdown skips the rest of it. videoTimer is cancelled first so
            // its onFinish cannot call prepareRecording a second time after this tap has already
            // started recording.
            txtVideoTimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(videoTimer!=null){
                        videoTimer.cancel();
                    }
                    prepareRecording();
                }
            });

            // Retake pauses playback and restores the play button. It clears doneClicked so a
            // later restart is not treated as an upload in progress. The recording is discarded
            // only if the dialog is confirmed.
            txtRetake.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        imgPlay.setVisibility(View.VISIBLE);
                    }
                    doneClicked = false;
                    confirmationDialog();

                }
            });

            txtDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // doneClicked is set before the upload starts, so onRestart and onResume treat
                    // the screen as past recording even while the upload is still running.
                    doneClicked = true;

                    // Playback is stopped and the player hidden so it does not cover the progress
                    // panel that uploadVideoToAmazon shows.
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                        videoView.pause();
                        videoView.setVisibility(View.GONE);
                    }

                    uploadVideoToAmazon();
                }
            });

            txtStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same sequence as the recording branch of timer's onFinish. publish fills
                    // uri_path, the recorder is stopped and the camera freed, and displayVideo
                    // then loads uri_path for review.
                    linearProfileStop.setVisibility(View.GONE);
                    linearBottomBar.setVisibility(View.VISIBLE);
                    if (isVideoRecording) {
                        publish();
                        stopVideoRecording();
                    }
                    releaseCamera();
                    displayVideo();

                }
            });
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

    }

    private void firstScreenVisibility() {
        // The error and progress panels are hidden in every case. Only when firstScreen is set is
        // the main layout swapped for the intro progress panel and a 4000 ms countdown started;
        // that countdown's finish calls setUpVideo.
        try {
            LinearLayout linearError = (LinearLayout) findViewById(R.id.linear_profile_video_bottom_bar_error);
            linearError.setVisibility(View.GONE);
            LinearLayout linearPd = (LinearLayout) findViewById(R.id.linear_profile_video_pd);
            linearPd.setVisibility(View.GONE);

            if (firstScreen) {
                RelativeLayout relativeMain = (RelativeLayout) findViewById(R.id.relative_video_profile_main);
                relativeMain.setVisibility(View.GONE);
                LinearLayout linearProgress = (LinearLayout) findViewById(R.id.linear_video_profile_progress);
                linearProgress.setVisibility(View.VISIBLE);

                RelativeLayout relativeVideo = (RelativeLayout) findViewById(R.id.relative_profile_video_view);
                relativeVideo.setVisibility(View.GONE);

                startCounter(4000);
            }
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    private void setVideoHeight() {
        try{
            // Applies previewHeight to the preview container. If the window has not yet gained
            // focus, the height is set to 0.
            RelativeLayout relativeLayoutVideo = (RelativeLayout) findViewById(R.id.relative_profile_video);
            RelativeLayout.LayoutParams layoutParams_video
                    = (RelativeLayout.LayoutParams) relativeLayoutVideo.getLayoutParams();
            layoutParams_video.height = previewHeight;
            relativeLayoutVideo.setLayoutParams(layoutParams_video);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    private void startVideoCounter(long i) {
        try {
            final LinearLayout linearBottomBar = (LinearLayout) findViewById(R.id.linear_profile_video_bottom_bar);
            final TextView txtVideoTimer = (TextView) findViewById(R.id.txt_interview_recording_pre_time_profile);
            final RelativeLayout relativeVideo = (RelativeLayout) findViewById(R.id.relative_profile_video);
            final RelativeLayout layout = (RelativeLayout) findViewById(R.id.relative_prepare_video_recording_profile);
            final View viewBlank = findViewById(R.id.view_profile_blank);
            final View viewPreviewGradient = findViewById(R.id.view_profile_gradient);
            final RelativeLayout relativeLayoutVideoRecording = (RelativeLayout) findViewById(R.id.relative_video_recording_blink_profile);

            //Cancel previous timers if any
            try {
                // Both countdowns are cancelled so that an earlier timer's onFinish cannot switch
                // stages while this preview countdown runs.
                if (videoTimer != null) {
                    videoTimer.cancel();

                }
                if (timer != null) {
                    timer.cancel();
                }
            } catch (Exception e) {
                logException(e);
            }

            // The blink indicator is hidden and the preview container shown. The bottom bar stays
            // hidden because there is no recording to review yet.
            relativeLayoutVideoRecording.setVisibility(View.GONE);
            relativeVideo.setVisibility(View.VISIBLE);
            linearBottomBar.setVisibility(View.GONE);

            disabledTime = 0;
            // setUpVideo calls this with 10000 ms. If the countdown is not skipped by a tap, its
            // onFinish starts recording through prepareRecording.
            videoTimer = new CountDownTimer(i, 1000) {
                public void onTick(long millisUntilFinished) {


                    // disabledTime is reset for each countdown. The blank overlay gives way to the
                    // gradient on the tick where it equals 5.
                    disabledTime++;
                    if(disabledTime==5){
                        viewBlank.setVisibility(View.GONE);
                        viewPreviewGradient.setVisibility(View.VISIBLE);
                    }

                    // Seconds are taken modulo whole minutes. Example: 9500 ms gives hrs 0, min 0,
                    // sec 9, and 125000 ms would give min 2, sec 5.
                    hrs = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                    min = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(hrs);
                    sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));


                    // Every branch replaces the initial format, and under a minute only the bare
                    // seconds are shown, so 9500 ms displays as "9".
                    String hms = String.format("%02d:%02d:%02d", hrs, min, sec);
                    if (hrs != 0) {
                        hms = String.format("%02d:%02d:%02d", hrs, min, sec);
                    } else if (min != 0) {
                        hms = String.format("%02d:%02d", min, sec);
                    } else
                        hms = String.format("%01d", sec);

                    txtVideoTimer.setText(hms);
                }

                public void onFinish() {
                    prepareRecording();
                }
            };
            videoTimer.start();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            logException(e);
        }
    }

    private void startCounter(int i) {
        try {
            // With i = 120000 the threshold is 40000, so the timer turns white for the last 40
            // seconds of recording. With the 4000 ms intro the threshold is 1333.
            final long whiteTimerThreshold = i / 3;

            final TextView txtTimer = (TextView) findViewById(R.id.txt_profile_timer);
            final LinearLayout linearTimer = (LinearLayout) findViewById(R.id.linear_profile_timer);
            final ImageView imgTimer = (ImageView) findViewById(R.id.img_profile_timer);
            final LinearLayout linearBottomBar = (LinearLayout) findViewById(R.id.linear_profile_video_bottom_bar);
            final RelativeLayout relativeMain = (RelativeLayout) findViewById(R.id.relative_video_profile_main);
            final LinearLayout linearProgress = (LinearLayout) findViewById(R.id.linear_video_profile_progress);
            final LinearLayout linearProfileStop = (LinearLayout) findViewById(R.id.linear_profile_recording_stop);

            //Cancel previous timers if any
            try {
                if (timer != null) {
                    timer.cancel();
                }
                if (videoTimer != null) {
                    videoTimer.cancel();
                }
            } catch (Exception e) {
                logException(e);
            }

            progressTime = 0;

            // The red-on-white style is restored at every start, so a countdown that ended white
            // does not carry that look into the next one.
            txtTimer.setTextColor(getResources().getColor(R.color.interview_timer));
            imgTimer.setImageResource(R.drawable.ic_timer_red_rel1_65);
            linearTimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_curved_white));

            timer = new CountDownTimer(i, 1000) {
                public void onTick(long millisUntilFinished) {

                    progressTime++;
                    displayProgress(progressTime);

                    // Checking the current text colour makes the switch to the white style happen
                    // once, on the first tick below the threshold.
                    if((txtTimer.getCurrentTextColor() == getResources().getColor(R.color.interview_timer)) && millisUntilFinished<whiteTimerThreshold){
                        txtTimer.setTextColor(getResources().getColor(R.color.white));
                        imgTimer.setImageResource(R.drawable.ic_timer_white_rel1_65);
                        linearTimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_curved_interview_timer));

                    }

                    // On the fifth tick the stop bar appears. During the 120-second recording
                    // countdown that is about five seconds in, so the Stop button only becomes
                    // reachable then.
                    if(progressTime==5){
                        linearProfileStop.setVisibility(View.VISIBLE);
                    }

                    // Example: 119000 ms gives min 1, sec 59 and the text "01:59". 45000 ms gives
                    // "00:45", because under a minute this timer still uses the mm:ss form.
                    hrs = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                    min = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(hrs);
                    sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));


                    String hms = String.format("%02d:%02d:%02d", hrs, min, sec);
                    if (hrs != 0) {
                        hms = String.format("%02d:%02d:%02d", hrs, min, sec);
                    } else if (min != 0) {
                        hms = String.format("%02d:%02d", min, sec);
                    } else
                        hms = String.format("%02d:%02d", min, sec);

                    timerDuration = (int) millisUntilFinished;
                    txtTimer.setText(hms);
                }

                public void onFinish() {
                    timerDuration =0;
                    // After the intro, firstScreen is cleared before setUpVideo. This makes the
                    // next finish of this timer, at the end of the recording countdown, take the
                    // else branch.
                    if (firstScreen && !videoRecordingCompleted) {
                        //On First Screen only
                        linearProgress.setVisibility(View.GONE);
                        relativeMain.setVisibility(View.VISIBLE);
                        linearProfileStop.setVisibility(View.GONE);
                        firstScreen = false;
                        setUpVideo();

                    } else {
                        //Recording time is over: stop and show the recorded video
                        linearProfileStop.setVisibility(View.GONE);
                        // This branch mirrors the Stop button: publish, stop and release, then
                        // displayVideo, which also sets videoRecordingCompleted.
                        linearBottomBar.setVisibility(View.VISIBLE);
                        if (isVideoRecording) {
                            publish();
                            stopVideoRecording();
                        }
                        releaseCamera();
                        displayVideo();
                    }

                }
            };
            timer.start();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
            logException(e);
        }

    }


    public void prepareRecording() {

        try {
            TextView txtTimer = (TextView) findViewById(R.id.txt_profile_timer);
            LinearLayout linearTimer = (LinearLayout) findViewById(R.id.linear_profile_timer);
            ImageView imgTimer = (ImageView) findViewById(R.id.img_profile_timer);

            txtTimer.setTextColor(getResources().getColor(R.color.interview_timer));
            imgTimer.setImageResource(R.drawable.ic_timer_red_rel1_65);
            linearTimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_curved_white));

            RelativeLayout relativePreVideoRecord = (RelativeLayout) findViewById(R.id.relative_prepare_video_recording_profile);
            View viewBlank = findViewById(R.id.view_profile_blank);
            View viewPreviewGradient = findViewById(R.id.view_profile_gradient);

            // The pre-recording overlay, blank view and gradient are all hidden so the live
            // preview is visible while recording.
            relativePreVideoRecord.setVisibility(View.GONE);
            viewBlank.setVisibility(View.GONE);
            viewPreviewGradient.setVisibility(View.GONE);

            // The 120000 ms countdown matches the maximum duration that record passes to the
            // recorder. startCamera must run before record, because record does nothing when
            // mCamera is null. Only Resources.NotFoundException is caught here.
            startCounter(120000);
            startCamera();
            record();

        } catch (Resources.NotFoundException e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }



    public void startCamera() {

        // The preview container is made visible before the camera is opened.
        RelativeLayout relative = (RelativeLayout) findViewById(R.id.relative_profile_video);
        relative.setVisibility(View.VISIBLE);
        try {
            // Create an instance of Camera
            mCamera = getCameraInstance(Camera.CameraInfo.CAMERA_FACING_FRONT);

            // Create our Preview view and set it as the content of our activity.
            if (mCamera != null) {

                preview = (FrameLayout) findViewById(R.id.frame_profile_video);
                // A new CameraPreview is built for each opened camera and added to the frame;
                // releaseCamera removes it again.
                mPreview = new CameraPreview(this, mCamera, Camera.CameraInfo.CAMERA_FACING_FRONT, R.id.frame_profile_video);
                preview.addView(mPreview);

                //Auto FOCUS for touch
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                    // Touch-to-focus is wired only on API 14 and later with an autofocus camera.
                    // The listener returns false so the touch is not consumed.
                    preview.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            mPreview.focusOnTouch(event);
                            return false;
                        }
                    });
                }
            } else {
                // Without a front camera a toast is shown and no preview is created; record then
                // skips recording because mCamera is null.
                unsupportedDevice();


            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            logException(e);
        }
    }

    public Camera getCameraInstance(int cameraID) {
        // Returns null when Camera.open throws. The error callback is attached so that a dead
        // camera service leads to a reopen.
        Camera c = null;
        try {
            releaseCamera();
            c = Camera.open(cameraID); // attempt to get a Camera instance
            c.setErrorCallback(errorCallback);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
            }
            logException(e);
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * The preview view is removed before the camera is released. mCamera is nulled so later checks
     * and a second call see that no camera is held.
     */
    private void releaseCamera() {
        if (preview != null) {
            preview.removeView(mPreview);
        }
        if (mCamera != null) {
            mCamera.release(); // release the camera for other applications
            mCamera = null;
        }
    }

    Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {

        @Override
        public void onError(int error, Camera camera) {
            // Only a dead camera server triggers a reopen through startCamera; other error codes
            // are ignored.
            if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
                startCamera();
            }
        }
    };

    private void unsupportedDevice() {
        // Only informs the user; no recording state changes.
        Toast toast = Toast.makeText(this,
                "Unable to Start Front Camera, Interview will proceed in Audio recording mode.", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }


    public void record() {

        // The blink indicator is shown immediately, even when no camera is available.
        final View viewVideoBlinkling = findViewById(R.id.view_video_blink_profile);
        RelativeLayout relativeLayoutVideoBlink = (RelativeLayout) findViewById(R.id.relative_video_recording_blink_profile);
        relativeLayoutVideoBlink.setVisibility(View.VISIBLE);


        if (mCamera != null) {
            // A running recording is published and stopped first, so a new one never starts on a
            // recorder that is still in use.
            if (isVideoRecording) {
                publish();
                stopVideoRecording();
            }

            try {
                // Recording starts one second later, together with the blink animation, on the
                // thread that called record, and is limited to 120000 ms.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    public void run() {
                        //START VIDEO RECORDING ANIMATION
                        Animation animBlink = AnimationUtils.loadAnimation(getBaseContext(),
                                R.anim.recording_blink);
                        viewVideoBlinkling.startAnimation(animBlink);
                        recordVideo(120000);
                    }
                }, 1000);
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }

                logException(e);
            }

        }

    }


    private void recordVideo(int time) {

        try {
            // Works as a toggle: a running recording is published and stopped, and otherwise the
            // recorder is prepared and started. isVideoRecording is set only after start returns.
            if (isVideoRecording) {
                publish();
                // stop recording and release camera
                stopVideoRecording();
            } else {
                if (prepareVideoRecorder(time)) {
                    // Camera is available and unlocked, MediaRecorder is prepared,
                    // now you can start recording
                    mMediaRecorder.start();
                    isVideoRecording = true;
                } else {
                    // prepare didn't work, release the camera
                    releaseMediaRecorder();
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            logException(e);
        }
    }

    private boolean prepareVideoRecorder(int time) {

        // Each call creates a new recorder and overwrites mMediaRecorder.
        mMediaRecorder = new MediaRecorder();

        try {
            // For two specific device models the preview is stopped before the camera is unlocked.
            // On every device the camera is unlocked so MediaRecorder can take it over.
            if (getDeviceName().equalsIgnoreCase("Motorola XT920")
                    || getDeviceName().equalsIgnoreCase("Samsung GT-S7562")) {
                mCamera.stopPreview();
            }

            if (mCamera != null) {
                mCamera.unlock();
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            logException(e);
        }
        try {
            // Step 1: Set camera to MediaRecorder
            if (mCamera != null) {
                mMediaRecorder.setCamera(mCamera);
            }

            // Step 2: Set sources
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            // Step 3: Set a CamcorderProfile
            CamcorderProfile recorderProfile = CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_LOW);

            // The front camera's low-quality profile is used, with the container and codecs forced
            // to MPEG-4, H.264 and AAC.
            recorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            recorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
            recorderProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;

            // Per-device overrides: one model gets a fixed 12 fps and 200000 bps, and another gets
            // half the profile's bit rate, e.g. 1000000 becomes 500000.
            if (getDeviceName().equalsIgnoreCase("Motorola XT920")) {
                recorderProfile.videoFrameRate = 12;
                recorderProfile.videoBitRate = 200000;
            } else if (getDeviceName().equalsIgnoreCase("Samsung GT-N7100")) {
                recorderProfile.videoBitRate = (recorderProfile.videoBitRate / 2);
            }

            // setProfile comes after the audio and video sources because it configures format,
            // encoders and sizes for sources already set.
            mMediaRecorder.setProfile(recorderProfile);


            // Step 4: Set video duration & listen for events when time is over
            mMediaRecorder.setMaxDuration(time);

            // With time = 120000 the recorder stops itself after two minutes and reports
            // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to stopRecordingListener.
            mMediaRecorder.setOnInfoListener(new stopRecordingListener());

            mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    // On a recorder error the recorder is released and the field nulled, so
                    // releaseMediaRecorder later finds nothing to stop.
                    mr.release();
                    mMediaRecorder = null;

                }
            });

            // Step 5: Set the output file
            videoFile = CommonUtil.storeProfileVideo();
            // If storeProfileVideo returns null, no output path is set and publish later leaves
            // uri and uri_path unchanged.
            if (videoFile != null) {
                mMediaRecorder.setOutputFile(videoFile.toString());
            }

            // Step 6: Set the preview output
            mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
            // The orientation hint comes from setCameraDisplayOrientation for the front camera and
            // only tags the file with a playback rotation.
            mMediaRecorder.setOrientationHint(setCameraDisplayOrientation(this, Camera.CameraInfo.CAMERA_FACING_FRONT));
            // When cameraQualityLow is false, the encoding bit rate is set to 32000 after
            // setProfile, replacing the profile's value.
            if (!cameraQualityLow) {
                mMediaRecorder.setVideoEncodingBitRate(32000);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            logException(e);
        }

        // Step 7: Call Prepare
        try {
            // Configuration errors above are logged but do not stop this prepare attempt. Only a
            // failed prepare returns false.
            mMediaRecorder.prepare();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            // On failure the recorder is released here, so the release in recordVideo then finds
            // mMediaRecorder null.
            releaseMediaRecorder();
            logException(e);
            return false;
        }
        return true;
    }

    private void releaseMediaRecorder() {
        try {
            if (mMediaRecorder != null) {
                // stop is attempted only while isVideoRecording is true. publish runs first so
                // that uri_path points at the file being finished.
                if (isVideoRecording) {
                    try {
                        publish();
                        mMediaRecorder.stop();  // stop the recording

                    } catch (Exception e) {
                        if (CommonUtil.isPrintDebug()) {
                            e.printStackTrace();
                        }
                        logException(e);
                    }
                }
                try {
                    // reset and release run even if stop threw. The field is nulled so repeated
                    // calls do nothing.
                    mMediaRecorder.reset();
                    mMediaRecorder.release();
                    mMediaRecorder = null;

                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug()) {
                        e.printStackTrace();
                    }
                    logException(e);
                }
            }
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Info listener installed in prepareVideoRecorder. It runs the stop sequence when the recorder
     * reports that recording has ended.
     */
    public class stopRecordingListener implements MediaRecorder.OnInfoListener {

        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {

            // When the two-minute limit is hit, the recorder is released, the camera locked back
            // to the app and the file published. The other info codes checked below also stop the
            // recording.
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                stopVideoRecording();
                mCamera.lock();
                publish();
            }
            if (what == 100) {
                stopVideoRecording();
            }
            if (what == 1) {
                stopVideoRecording();
            }

            if (what == 1) {
                stopVideoRecording();
            }

        }

    }

    public void publish() {

        try {
            if (videoFile != null) {

                String path = videoFile.getAbsolutePath();
                uri_path = "file://" + path;
                uri = Uri.parse(uri_path);

            }
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    public void stopVideoRecording() {
        try {
            // The recorder is released before the flag is cleared, because releaseMediaRecorder
            // only calls stop while isVideoRecording is still true. The camera is then locked so
            // the app regains it from MediaRecorder.
            releaseMediaRecorder();
            isVideoRecording = false;

            if (mCamera != null) {
                mCamera.lock();
            }

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                logException(e);
            }

        }
    }

    public static int setCameraDisplayOrientation(Activity activity,
                                                  int cameraId) {

        // Returns 0 if the display rotation cannot be read.
        int degrees = 0;
        int result = 0;
        try {
            int rotation = activity.getWindowManager().getDefaultDisplay()
                    .getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
            return result;
        }
        try {
            android.hardware.Camera.CameraInfo info =
                    new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, info);
            // Example: a camera mounted at 270 with the display rotated 90 gives (270 - 90 + 360)
            // % 360 = 180, and at rotation 0 the mount angle itself is returned. A failure here
            // leaves result at 0.
            result = (info.orientation - degrees + 360) % 360;
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        try {
            // Runs on every focus change. Example: a 1080-pixel-wide screen gives width 1065 and
            // previewHeight (4 * 1065) / 3 = 1420.
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            int width = displaymetrics.widthPixels - (15);
            previewHeight = (4 * width) / 3;
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }


    public void setUpVideo() {
        try {
            // Does nothing once a recording exists. That is why confirmationDialog clears
            // videoRecordingCompleted before calling this.
            if (!videoRecordingCompleted) {

                ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view_profile_video);
                RelativeLayout.LayoutParams layoutParamsScrollView = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                // The bottom margin is 0 while previewing; displayVideo raises it to 50 dp to
                // leave room for the review bar.
                layoutParamsScrollView.bottomMargin = (int) CommonUtil.convertDpToPixel(getBaseContext(), 0);
                scrollView.setLayoutParams(layoutParamsScrollView);


                RelativeLayout relativeLayoutPlayVideo = (RelativeLayout) findViewById(R.id.relative_profile_video_view);
                RelativeLayout relativeLayoutVideo = (RelativeLayout) findViewById(R.id.relative_profile_video);
                TextView txtTimer = (TextView) findViewById(R.id.txt_profile_timer);
                LinearLayout linearTimer = (LinearLayout) findViewById(R.id.linear_profile_timer);
                ImageView imgTimer = (ImageView) findViewById(R.id.img_profile_timer);

                LinearLayout linearBottomBar = (LinearLayout) findViewById(R.id.linear_profile_video_bottom_bar);
                RelativeLayout relativePreVideoRecord = (RelativeLayout) findViewById(R.id.relative_prepare_video_recording_profile);
                VideoView videoView = (VideoView) findViewById(R.id.video_view_post_profile);
                View viewBlank = findViewById(R.id.view_profile_blank);
                RelativeLayout relativeMain = (RelativeLayout) findViewById(R.id.relative_video_profile_main);
                relativeMain.setVisibility(View.VISIBLE);

                LinearLayout linearProgress = (LinearLayout) findViewById(R.id.linear_video_profile_progress);
                linearProgress.setVisibility(View.GONE);

                LinearLayout linearError = (LinearLayout) findViewById(R.id.linear_profile_video_bottom_bar_error);
                linearError.setVisibility(View.GONE);
                LinearLayout linearPd = (LinearLayout) findViewById(R.id.linear_profile_video_pd);
                linearPd.setVisibility(View.GONE);
                linearBottomBar.setVisibility(View.GONE);
                // The blank overlay covers the preview until the fifth tick of the preview
                // countdown replaces it with the gradient.
                viewBlank.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                relativePreVideoRecord.setVisibility(View.VISIBLE);

                linearTimer.setVisibility(View.VISIBLE);
                txtTimer.setTextColor(getResources().getColor(R.color.interview_timer));
                // The label shows the full two minutes that prepareRecording then counts down
                // from.
                txtTimer.setText("02:00");
                imgTimer.setImageResource(R.drawable.ic_timer_red_rel1_65);
                linearTimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_curved_white));

                relativeLayoutPlayVideo.setVisibility(View.GONE);
                relativeLayoutVideo.setVisibility(View.VISIBLE);

                // Sets the container height, reopens the camera and starts a 10000 ms preview
                // countdown. Its finish, or a tap on its text, begins recording.
                setVideoHeight();
                startCamera();
                startVideoCounter(10000);
            }
        }catch (Resources.NotFoundException e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    public void displayVideo() {
        try {
            // The flag is set first, so a later timer finish, onRestart or onResume treats the
            // recording as done and rebuilds this review screen instead of restarting.
            videoRecordingCompleted = true;
            ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view_profile_video);
            RelativeLayout.LayoutParams layoutParamsScrollView = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            layoutParamsScrollView.bottomMargin = (int) CommonUtil.convertDpToPixel(getBaseContext(), 50.0F);
            scrollView.setLayoutParams(layoutParamsScrollView);

            RelativeLayout relativeLayoutVideo = (RelativeLayout) findViewById(R.id.relative_profile_video);
            RelativeLayout realtivelayoutPlayVideo = (RelativeLayout) findViewById(R.id.relative_profile_video_view);
            LinearLayout linearLayoutTimer = (LinearLayout) findViewById(R.id.linear_profile_timer);
            relativeLayoutVideo.setVisibility(View.GONE);
            realtivelayoutPlayVideo.setVisibility(View.VISIBLE);
            linearLayoutTimer.setVisibility(View.GONE);

            final VideoView videoView = (VideoView) findViewById(R.id.video_view_post_profile);
            final ImageView imgPlay = (ImageView) findViewById(R.id.img_post_profile_video_play);

            LinearLayout linearProfileStop = (LinearLayout) findViewById(R.id.linear_profile_recording_stop);

            MediaController mediaController = new MediaController(this);
            linearProfileStop.setVisibility(View.GONE);

            // The player gets the file only when uri_path passes CommonUtil.checkNull.
            if(CommonUtil.checkNull(uri_path)) {
                videoView.setVideoPath(uri_path);
                videoView.setVisibility(View.VISIBLE);
                videoView.setMediaController(mediaController);
            }


            // The player is positioned 2 ms into the file. On completion it rewinds to 0 and shows
            // the play button again, and pressing play hides the button and starts playback.
            videoView.seekTo(2);

            videoView.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            imgPlay.setVisibility(View.VISIBLE);
                            videoView.seekTo(0);
                        }
                    }
            );

            imgPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgPlay.setVisibility(View.GONE);
                    videoView.start();
                }
            });
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

    }

    public void displayProgress(int progressTime) {
        try {
            ImageView imgOne = (ImageView) findViewById(R.id.img_profile_video_dot_one);
            ImageView imgTwo = (ImageView) findViewById(R.id.img_profile_video_dot_two);
            ImageView imgThree = (ImageView) findViewById(R.id.img_profile_video_dot_three);

            // All three dots are reset first and only the one for the current tick is filled, so
            // the highlight moves rather than accumulates. Values outside 1 to 3, such as 4, leave
            // every dot empty.
            imgOne.setImageResource(R.drawable.ic_dot_empty_walkthrough);
            imgTwo.setImageResource(R.drawable.ic_dot_empty_walkthrough);
            imgThree.setImageResource(R.drawable.ic_dot_empty_walkthrough);

            switch (progressTime) {
                case 1:
                    imgOne.setImageResource(R.drawable.ic_dot_filled_walkthrough);
                    break;
                case 2:
                    imgTwo.setImageResource(R.drawable.ic_dot_filled_walkthrough);
                    break;
                case 3:
                    imgThree.setImageResource(R.drawable.ic_dot_filled_walkthrough);
                    break;
            }

        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }






    /**
     * After a restart that happened before Done or before the recording finished, the intro
     * restarts unless it is already showing. An upload error bar is shown again only when Done was
     * pressed and the error text is visible. On a normal resume the intro restarts if a pause
     * stopped its countdowns and the camera is reopened while recording is pending, or the review
     * screen is rebuilt after recording.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mHelper.onResume(this);
        try {
            TextView txtError = (TextView) findViewById(R.id.txt_profile_video_error_msg);
            LinearLayout linearError = (LinearLayout) findViewById(R.id.linear_profile_video_bottom_bar_error);
            //Activity was restarted
            if (isRestarted) {
                // onPause always clears firstScreen, so after any pause this restarts the intro.
                // On the first resume after onCreate the flag is still true, and the intro that is
                // already running is left alone.
                if (!firstScreen) {
                    firstScreen = true;
                    firstScreenVisibility();
                }

                // A visible error text marks a pending upload or profile-update failure. A
                // confirmed retake hides it, so the bar only returns for a failure that is still
                // open.
                if (doneClicked && txtError != null && txtError.getVisibility() == View.VISIBLE) {
                    linearError.setVisibility(View.VISIBLE);
                }

            } else {
                //Normal onResume

                if (!videoRecordingCompleted) {
                    if (!firstScreen) {
                        firstScreen = true;
                        firstScreenVisibility();
                    }
                    // On the first resume after onCreate this opens the camera during the intro.
                    // setUpVideo later reopens it, since getCameraInstance releases the held
                    // camera first.
                    startCamera();
                } else {
                    final LinearLayout linearBottomBar = (LinearLayout) findViewById(R.id.linear_profile_video_bottom_bar);
                    final LinearLayout linearProfileStop = (LinearLayout) findViewById(R.id.linear_profile_recording_stop);
                    linearProfileStop.setVisibility(View.GONE);
                    linearBottomBar.setVisibility(View.VISIBLE);
                    // Same stop, release and display sequence as the Stop button, rebuilding the
                    // review screen from uri_path.
                    if (isVideoRecording) {
                        publish();
                        stopVideoRecording();
                    }
                    releaseCamera();
                    displayVideo();
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }





    private void uploadVideoToAmazon() {
        try {
            // Shows the progress panel and hides the main layout. Done and Try again both call
            // this, so every retry repeats the token check.
            LinearLayout linearPd = (LinearLayout) findViewById(R.id.linear_profile_video_pd);
            linearPd.setVisibility(View.VISIBLE);

            RelativeLayout relativeMain = (RelativeLayout) findViewById(R.id.relative_video_profile_main);
            relativeMain.setVisibility(View.GONE);

            //Get data from DB
            getAWSDataFromDB();
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    private void getAWSDataFromDB() {
        try {
            //Here there are two condition TOKEN is present or TOKEN is expired.
            AuthenticateRes.Response authResponse = new DatabaseHelper(getBaseContext()).getUserData();

            // A token younger than 64800000 ms is reused. Example: one stored 20 hours ago is
            // 72000000 ms old, so a new token is requested; a missing token also triggers the
            // request.
            DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());
            AWSTokenRes.Response awsTokenResponse = databaseHelper.getAWSToken();
            //If token is NULL or Expired (>18 hrs) then to call AWS Token API
            if (awsTokenResponse != null && ((new Date().getTime() - awsTokenResponse.getAwsTime()) <= 64800000L)) {
                //Token Success
                initializeAmazonS3(awsTokenResponse);
            } else {
                String email_id = authResponse.getEmail();
                String userToken = authResponse.getUserSecurityToken();

                GetDataGenericReq getDataGenericReq = new GetDataGenericReq();

                // Email and security token are copied into the request only when both are present;
                // otherwise an empty request object is serialized.
                if (email_id != null && userToken != null) {
                    getDataGenericReq.setEmailID(email_id);
                    getDataGenericReq.setUserSecurityToken(userToken);
                }

                Gson gson = new Gson();
                String jsonReq = gson.toJson(getDataGenericReq);

                AWSGetTokenAPI(jsonReq);
            }
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }


    /**
     * The Volley queue is created on the first call and reused. cancelRequestQueue later clears
     * whatever is still pending on it.
     */
    private void AWSGetTokenAPI(String json_req) {

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getBaseContext());
            requestQueue.start();
        }
        // If the string cannot be parsed, jsonReq stays null and the request is sent without a
        // body.
        JSONObject jsonReq = null;
        final Gson gson;
        gson = new Gson();
        try {
            jsonReq = new JSONObject(json_req);
        } catch (JSONException e) {
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        // The endpoint named "generateAWSToken" is resolved for the current environment.
        final String api_url = getAPIURL(getBaseContext(), "generateAWSToken");
        JsonObjectRequest jsonRequest = new JsonObjectRequest
                (Request.Method.POST, api_url, jsonReq, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                    /* Process the response */

                        try {
                            AWSTokenRes awsTokenRes = gson.fromJson(response.toString(), AWSTokenRes.class);
                            // Only a response with code 10001 is stored and used to start the
                            // upload. Any other code shows the error screen.
                            if (awsTokenRes != null && awsTokenRes.getStatus() != null && awsTokenRes.getStatus().getResCode() == 10001) {
                                // The new token is stored before the upload starts, so a retry
                                // within the validity window reuses it through getAWSDataFromDB.
                                new DatabaseHelper(getBaseContext()).insertAWSToken(awsTokenRes.getResponse());
                                initializeAmazonS3(awsTokenRes.getResponse());
                            } else {
                                uploadVideoFailed();
                            }
                        }catch (Exception  e){
                            if(CommonUtil.isPrintDebug()){
                                e.printStackTrace();
                            }
                            Crashlytics.logException(e);
                            uploadVideoFailed();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    /* Handle the error*/

                        try {
                            // Any Volley error, including a timeout, shows the retry bar.
                            uploadVideoFailed();
                        }catch (Exception e){
                            if(CommonUtil.isPrintDebug()){
                                e.printStackTrace();
                            }
                            Crashlytics.logException(e);
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Headers for the token request: JSON content type, the app key, a fixed app
                // version, an empty publisher ID and the client name.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("appKey", getAppKey());
                headers.put("appVersion", "131");
                headers.put("publisherID", "");
                headers.put("client", "android");
                return headers;
            }
        };
        // A 150000 ms timeout with 0 retries makes this a single attempt that can wait up to two
        // and a half minutes.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1.0f));
        requestQueue.add(jsonRequest);
    }


    // Get App Key
    private String getAppKey() {
        return CommonUtil.getAppKey(getBaseContext());
    }

    // Get API URL based on env
    private String getAPIURL(Context ctx, String api) {
        return CommonUtil.getAPIURL(ctx, api);
    }



    // INITIALISE Amazon S3
    private void initializeAmazonS3(AWSTokenRes.Response response) {
        try {
            // Kept in a field because both the upload task and onPostExecute read the bucket name.
            bucketName = response.getS3BucketName();

            // Credentials come from a developer-authenticated identity built from the token
            // response, wrapped in a caching Cognito provider for US_EAST_1. credentialsProvider
            // must be assigned before the task starts, because doInBackground reads it.
            DeveloperAuthenticationProvider developerProvider = new DeveloperAuthenticationProvider(null, response.getIdentityPoolId(), Regions.US_EAST_1, getBaseContext(), response.getIdentityId(), response.getAwsToken(), response.getDeveloperProviderName());


            credentialsProvider = new CognitoCachingCredentialsProvider(
                    getBaseContext(),    /* get the context for the application */
                    developerProvider,
                    Regions.US_EAST_1    /* Region */
            );

            // uri comes from publish. If it is still null, the task returns an empty key without
            // contacting S3.
            new uploadVideosToAmazon().execute(uri);
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    private void uploadVideoFailed() {
        try {
            LinearLayout linearPd = (LinearLayout) findViewById(R.id.linear_profile_video_pd);
            // Progress panel and main layout are hidden and the error bar and message shown.
            // onResume later checks the message's visibility.
            linearPd.setVisibility(View.GONE);

            final VideoView videoView = (VideoView) findViewById(R.id.video_view_post_profile);


            RelativeLayout relativeMain = (RelativeLayout) findViewById(R.id.relative_video_profile_main);
            relativeMain.setVisibility(View.GONE);

            LinearLayout linearError = (LinearLayout) findViewById(R.id.linear_profile_video_bottom_bar_error);
            linearError.setVisibility(View.VISIBLE);

            TextView txtError = (TextView) findViewById(R.id.txt_profile_video_error_msg);
            txtError.setVisibility(View.VISIBLE);


            final ImageView imgPlay = (ImageView) findViewById(R.id.img_post_profile_video_play);


            TextView txtRetake = (TextView) findViewById(R.id.txt_profile_video_retake_error);
            // Retake here stops playback and asks for confirmation, like the review screen's
            // Retake button.
            txtRetake.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                        imgPlay.setVisibility(View.VISIBLE);
                    }
                    doneClicked = false;
                    confirmationDialog();
                }
            });

            TextView txtTryAgain = (TextView) findViewById(R.id.txt_profile_video_try_again);
            // Try again repeats the whole upload, starting with the token check.
            txtTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadVideoToAmazon();
                }
            });
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

    }

    private void confirmationDialog() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle(getResources().getString(R.string.alert));
            builder.setMessage(getResources().getString(R.string.confirm_retake_video));
            builder.setCancelable(true);
            builder.setPositiveButton(
                    getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Hiding the error text keeps onResume from showing the error bar
                            // again after a restart.
                            TextView txtError = (TextView) findViewById(R.id.txt_profile_video_error_msg);
                            txtError.setVisibility(View.GONE);
                            // The file is deleted in the background and its stored path cleared.
                            // videoRecordingCompleted must be reset before setUpVideo, which does
                            // nothing while it is true.
                            deleteVideoFile(uri_path);
                            videoRecordingCompleted = false;
                            setUpVideo();

                        }
                    });

            // Cancel only closes the dialog and keeps the recording.
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }


    private void uploadVideoCompleted(String fileURL) {
        try {
            // Every pending Volley request is cancelled before the profile update is sent.
            cancelRequestQueue();
            uploadProfile(fileURL);
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    private void uploadProfile(String fileURL) {
        try {
            AuthenticateRes.Response authenticateRes = new DatabaseHelper(getBaseContext()).getUserData();
            // The profile update carries the action "videoUpload", the user's email and security
            // token and the uploaded file's URL, and is sent through BackendTask under the name
            // "updateProfile_video". viewProfileModel is kept so updateProfileFailed can tell that
            // an update was attempted.
            viewProfileModel = new ViewProfileModel();
            viewProfileModel.setAction("videoUpload");
            viewProfileModel.setEmailID(authenticateRes.getEmail());
            viewProfileModel.setUserSecurityToken(authenticateRes.getUserSecurityToken());
            viewProfileModel.setVideoProfileURL(fileURL);

            Gson gson = new Gson();
            BackendTask backendTask = new BackendTask(this, getBaseContext());
            backendTask.getData(gson.toJson(viewProfileModel),"updateProfile_video");
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    @Override
    public void requestCompleted(Object result) {
        super.requestCompleted(result);
        try {
            AuthenticateRes.Response authenticateRes = new DatabaseHelper(getBaseContext()).getUserData();
            LinearLayout linearPd = (LinearLayout) findViewById(R.id.linear_profile_video_pd);
            linearPd.setVisibility(View.GONE);

            // A non-null result saves videoURL to the local profile row and stores uri_path. Both
            // go back in the result intent under "URL" and "URI", and the activity finishes. A
            // null result only hides the progress panel.
            if (result != null) {
                Gson gson = new Gson();

                GenericRes genericRes = gson.fromJson((String) result, GenericRes.class);
                new DatabaseHelper(getBaseContext()).updateProfileData(authenticateRes.getEmail(), videoURL);
                storeUriInPref(uri_path);
                Intent intent = new Intent();
                intent.putExtra("URL", videoURL);
                intent.putExtra("URI", uri_path);
                setResult(RESULT_OK, intent);
                finish();

            }
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    // Stores the recorded video's URI path in shared prefs
    private void storeUriInPref(String uri_path) {
        try {
            // The path is stored under "URI_PROFILE_VIDEO" in the preferences file named by
            // R.string.first_check_login. deleteVideoFile stores an empty string there.
            SharedPreferences appPref = this.getSharedPreferences(this.getString(R.string.first_check_login), Context.MODE_PRIVATE);
            final SharedPreferences.Editor prefEditor = appPref.edit();
            prefEditor.putString("URI_PROFILE_VIDEO", uri_path);
            prefEditor.apply();
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    @Override
    public void errorCallBack(Object result) {
        super.errorCallBack(result);
        try {
            // Hides the progress panel and shows the retry bar for the profile update.
            LinearLayout linearPd = (LinearLayout) findViewById(R.id.linear_profile_video_pd);
            linearPd.setVisibility(View.GONE);
            updateProfileFailed();
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    //If UPDATE PROFILE API FAILS
    public void updateProfileFailed() {
        try {
            RelativeLayout relativeMain = (RelativeLayout) findViewById(R.id.relative_video_profile_main);
            relativeMain.setVisibility(View.GONE);

            LinearLayout linearError = (LinearLayout) findViewById(R.id.linear_profile_video_bottom_bar_error);
            linearError.setVisibility(View.VISIBLE);

            TextView txtError = (TextView) findViewById(R.id.txt_profile_video_error_msg);
            txtError.setVisibility(View.VISIBLE);


            TextView txtRetake = (TextView) findViewById(R.id.txt_profile_video_retake_error);
            // Unlike uploadVideoFailed, Retake is hidden here, since the file is already in S3 and
            // only the profile update needs repeating.
            txtRetake.setVisibility(View.GONE);



            TextView txtTryAgain = (TextView) findViewById(R.id.txt_profile_video_try_again);
            txtTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Try again resends the profile update with the existing videoURL without
                    // uploading again, and does nothing if uploadProfile never ran.
                    if(viewProfileModel!=null){
                        uploadProfile(videoURL);
                    }
                }
            });
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }



    /**
     * Uploads the recorded file to S3 on a worker thread. The object key then goes to
     * onPostExecute on the main thread.
     */
    public class uploadVideosToAmazon extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {

            // The key stays empty when the parameter is missing, the path names no partition, or
            // the upload fails.
            String keyName = "";
            if (params != null && params[0]!= null && CommonUtil.checkNull(params[0].toString())) {
                URI uri = URI.create(params[0].toString());

                File file2upload = new File(uri);
                // getTotalSpace gives the size of the partition holding the path and is 0 when the
                // path names no partition; in that case the upload is skipped.
                if (file2upload.getTotalSpace() != 0) {

                    ClientConfiguration clientConfiguration = new ClientConfiguration();
                    // Each retry waits a fixed 120000 ms, and the policy allows 2 retries. Its
                    // last argument lets the ClientConfiguration's max-error-retry value take
                    // precedence. The connection timeout is 8 * 60 * 1000 = 480000 ms.
                    RetryPolicy.BackoffStrategy backoffStrategy = new RetryPolicy.BackoffStrategy() {
                        @Override
                        public long delayBeforeNextRetry(AmazonWebServiceRequest originalRequest, AmazonClientException exception, int retriesAttempted) {
                            return 120000L;
                        }
                    };
                    RetryPolicy retryPolicy = new RetryPolicy(null, backoffStrategy, 2, true);
                    clientConfiguration.setRetryPolicy(retryPolicy);
                    clientConfiguration.setConnectionTimeout(8 * 60 * 1000);

                    AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider, clientConfiguration);

                    TransferManager tm = new TransferManager(s3Client);
                    // For more advanced uploads, you can create a request object
                    // and supply additional parameters (ex, metadata, storage class)

                    // The call to Upload is asynchronous, which means that
                    // the upload will happen in a background thread
                    Upload upload = tm.upload(bucketName, file2upload.getName(), file2upload);

                    // The object key is the local file name, and this thread blocks in
                    // waitForUploadResult until the transfer ends.
                    UploadResult result = null;
                    // Every catch below shuts the TransferManager down and leaves result null, so
                    // the empty key is returned.
                    try {
                        result = upload.waitForUploadResult();
                        tm.shutdownNow();
                    } catch (AmazonServiceException e) {
                        // The call was transmitted successfully, but Amazon S3 couldn't process it,
                        // so it returned an error response.
                        try {
                            tm.shutdownNow();

                        } catch (Exception e1) {
                            Crashlytics.logException(e1);
                        }
                        try {
                            if (CommonUtil.isPrintDebug()) {
                                e.printStackTrace();
                            }
                        }catch (Exception e1){
                            Crashlytics.logException(e1);
                        }
                    } catch(AmazonClientException e){
                        // Amazon S3 couldn't be contacted for a response, or the client
                        // couldn't parse the response from Amazon S3.
                        try {
                            tm.shutdownNow();

                        } catch (Exception e1) {
                            Crashlytics.logException(e1);
                        }
                        try {
                            if (CommonUtil.isPrintDebug()) {
                                e.printStackTrace();
                            }
                        }catch (Exception e1){
                            Crashlytics.logException(e1);
                        }
                    } catch (InterruptedException e) {
                        try {
                            if (CommonUtil.isPrintDebug()) {
                                e.printStackTrace();
                            }
                            try {
                                tm.shutdownNow();

                            }catch (Exception e1){
                                Crashlytics.logException(e1);
                            }
                        }catch (Exception e1){
                            Crashlytics.logException(e1);
                        }
                    } catch (Exception e){
                        try {
                            tm.shutdownNow();
                        }catch (Exception e1){
                            Crashlytics.logException(e1);
                        }
                    }

                    try {
                        // A key is taken only when a result exists and the upload reports done.
                        if (result != null && upload.isDone()) {
                            keyName = result.getKey();
                        }
                        return keyName;
                    } catch (Exception e){
                        if(CommonUtil.isPrintDebug()){
                            e.printStackTrace();
                        }
                        Crashlytics.logException(e);
                        return keyName;
                    }

                }
            }

            return keyName;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                String response = (String) o;

                // On success the public URL joins a fixed regional S3 host, the bucket name and
                // the key; e.g. bucket "b" and key "v.mp4" end in "/b/v.mp4". The profile update
                // and analytics then follow. A rejected key shows the retry bar and skips
                // analytics.
                if (CommonUtil.checkNull(response)) {
                    //Logic to call Update Profile API

                    videoURL = "https://s3-ap-southeast-1.amazonaws.com/" + bucketName + "/" +response;
                    uploadVideoCompleted(videoURL);

                    trackEventData(EPConstants.GOOGLE_ANALYTICS_EVENT_UPLOADED_VIDEO_PROFILE, "Video profile");
                    trackScreenData("Video profile screen");
                } else {
                    //show API failed screen and Retake OR Try again OPtions
                    uploadVideoFailed();
                    return;
                }
            }catch (Exception e){
                if(CommonUtil.isPrintDebug()){
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
                return;
            }

            try {
                // Campaign values are reloaded so the uploaded event carries the current
                // attribution. Exceptions in this block are swallowed.
                getCampaignSharedPref();
                AnalyticsHelper analyticsHelper = new AnalyticsHelper(getBaseContext());
                SharedPreferences ESprefs = getSharedPreferences("ES_preference", Context.MODE_PRIVATE);

                PayloadBuilder payloadBuilder = new PayloadBuilder();
                payloadBuilder.putAttrString("screen",EPConstants.ANALYTICS_SCREEN_VIDEO_PROFILE);
                if(CommonUtil.checkNull(sharedReferralCode)){
                    analyticsHelper.pushAnalyticsData(sharedJobID,EPConstants.ANALYTICS_EVENT_UPLOADED_VIDEO_PROFILE,"",EPConstants.ANALYTICS_SCREEN_VIDEO_PROFILE,utm_source,utm_medium,utm_term,sharedReferralCode);
                    payloadBuilder.putAttrString("utm_source",utm_source);
                    payloadBuilder.putAttrString("utm_medium",utm_medium);
                    payloadBuilder.putAttrString("utm_term",utm_term);
                    payloadBuilder.putAttrString("referralCode",sharedReferralCode);
                }else{
                    analyticsHelper.pushAnalyticsData(null,EPConstants.ANALYTICS_EVENT_UPLOADED_VIDEO_PROFILE,"",EPConstants.ANALYTICS_SCREEN_VIDEO_PROFILE);
                }
                payloadBuilder.putAttrString("time", CommonUtil.getCurrentTime());
                payloadBuilder.putAttrString("user",ESprefs.getString("login_email",""));
                payloadBuilder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(ESprefs.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));

                if(moEHelper !=null){
                    moEHelper.trackEvent(EPConstants.ANALYTICS_EVENT_UPLOADED_VIDEO_PROFILE,payloadBuilder.build());
                }
            }catch (Exception e){

            }
        }
    }

    private void cancelRequestQueue() {
        // The filter accepts every request, so all pending ones are cancelled. If a stored token
        // was used, the queue was never created, and the resulting exception is ignored.
        try {
            //Cancel all pending requests
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override

                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        } catch (Exception e) {
        }
    }

    private void deleteVideoFile(String path_retake) {
        //Delete the recorded video
        try{
            // Deletion runs on a background thread, while the stored path is cleared right away.
            new DeleteVideoTask().execute(path_retake);
            storeUriInPref("");
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
            }
        }


    }



    @Override
    public void onBackPressed() {
        //Back button is disabled on this screen
        return;
    }

    @Override
    public synchronized void trackScreenData(String screenName) {

        // A new tracker, configured for production or development, is obtained on each call.
        Tracker mTracker = getAnalyticsTracker();
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public synchronized void trackEventData(String event_action, String category) {

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        Tracker mTracker = getAnalyticsTracker();

        //Send event
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(event_action);
        // Advertising ID collection is enabled after the event has been sent.
        mTracker.send(builder.build());
        mTracker.enableAdvertisingIdCollection(true);


    }

    @Override
    synchronized public Tracker getAnalyticsTracker() {
        GoogleAnalytics gAnalytics = GoogleAnalytics.getInstance(this);

        // Logging is set to verbose on each call, and CommonUtil.isProdEnv picks the tracker
        // configuration.
        gAnalytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        Tracker mTracker;
        if (CommonUtil.isProdEnv()) {
            mTracker = gAnalytics.newTracker(R.xml.global_tracker_production);
        } else {
            mTracker = gAnalytics.newTracker(R.xml.global_tracker_dev);
        }
        return mTracker;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHelper.onPause(this);
        try {
            // The recorder is released before the camera it uses; if still recording, stop
            // finishes the file. Both countdowns are cancelled so no onFinish fires while paused,
            // and firstScreen is cleared so onResume restarts the intro.
            if (mMediaRecorder != null) {
                releaseMediaRecorder();
            }
            if (preview != null) {
                preview.removeView(mPreview);
            }
            releaseCamera();
            isVideoRecording = false;
            if (videoTimer != null) {
                videoTimer.cancel();
            }
            if (timer != null) {
                timer.cancel();
            }
            firstScreen = false;

        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            // isRestarted is true only when the user neither pressed Done nor finished a
            // recording; onResume then restarts the intro instead of rebuilding the review screen.
            if (doneClicked || (videoRecordingCompleted)) {
                isRestarted = false;
            } else {
                isRestarted = true;
            }
        }catch (Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHelper.onStop(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mHelper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mHelper.onNewIntent(this, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is stopped only if it was created.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    public class DeleteVideoTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                //Parse the file URI of the video to delete
                Uri uri = Uri.parse(params[0].toString());
                File videoFile = new File(uri.getPath());
                videoFile.delete();
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                }
            }
            return null;
        }
    }


}
