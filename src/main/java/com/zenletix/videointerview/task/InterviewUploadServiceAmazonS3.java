/*
 * Runs as a started background service that sends one recorded interview for a job to the server.
 * The start intent carries the job id and the training and paid flags; when the system restarts
 * the service with a null intent, they are read back from the database instead. Data moves from an
 * optional profile post, through a background task that compresses large videos, to getting
 * temporary cloud credentials, uploading the video files to an S3 bucket, and finally posting the
 * common answers and then the specific answers as JSON through Volley. Progress is kept in the
 * database as a status value per interview phase, and the fields jobID, interviewType,
 * pendingUploadList, count and requestQueue carry state between these asynchronous steps.
 */
package com.zenletix.videointerview.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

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
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.eventbus.Event;
import com.zenletix.videointerview.eventbus.EventConstants;
import com.zenletix.videointerview.model.AWSTokenRes;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.GenericRes;
import com.zenletix.videointerview.model.GetDataGenericReq;
import com.zenletix.videointerview.model.QuestionModel;
import com.zenletix.videointerview.model.SaveInterviewReq;
import com.zenletix.videointerview.model.SaveInterviewRes;
import com.zenletix.videointerview.model.ViewProfileModel;
import com.zenletix.videointerview.util.AnalyticsHelper;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.ConnectionDetector;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.util.DeveloperAuthenticationProvider;
import com.zenletix.videointerview.util.MoEngageUtil;
import com.zenletix.videointerview.videoCompression.MediaController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.logentries.android.AndroidLogger;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class InterviewUploadServiceAmazonS3 extends Service {

    AuthenticateRes.Response authenticateRes;
    CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * URI of the video the upload loop is working on; set per item and read again when the
     * finished file's size is recorded.
     */
    String currentVideoURI;
    Context context;
    AndroidLogger logger;
    ViewProfileModel viewProfileModel;
    /**
     * Videos still to upload, loaded from the database in uploadInterview. VideoCompressor swaps
     * in compressed URIs, and the upload loop removes an item once its file is stored, so whatever
     * is left afterwards has failed.
     */
    ArrayList<QuestionModel> pendingUploadList;
    Intent intent;
    boolean isTraining;
    String jobID;
    int interviewType = 1;// 1 = common interview, 2 = specific interview
    /**
     * JSON bodies for the two answer posts, built by getAnswerResponseObjectFromDB just before
     * SaveCommonInterview sends them.
     */
    String answerJSONCommon, answerJSONSpecific;
    /**
     * One Volley queue shared by the profile, token and answer requests. It is created by
     * whichever of them runs first, and stopped and cleared in onDestroy.
     */
    RequestQueue requestQueue;
    String TAG = "UploadServiceAmazonS3", currentQuestionID, securityToken;
    /**
     * Collects each File the upload loop visits, including those skipped for having zero length.
     */
    ArrayList<File> fileList = new ArrayList<>();
    /**
     * Set to the number of pending videos in APIUploadVideos and decreased by one for each failed
     * S3 upload; the upload loop checks it against zero.
     */
    int count;
    /**
     * Bucket name from the cloud token response, set in initializeAmazonS3 before the upload task
     * starts and read by that task for every file.
     */
    String bucketName = "";
    String serviceName = "InterviewUploadServiceAmazonS3";
    /**
     * Start time of the current run, stamped on each onStartCommand and stored with the
     * specific-phase status updates.
     */
    long startTime = 0;
    boolean isPaidInterview;
    /**
     * Job type read from the database for the specific interview; -1 until read. For training
     * interviews, isPaidInterview with a value above 2 makes the code take the same path as a real
     * interview.
     */
    int jobTypeSpecific = -1;
    MoEHelper moEHelper;

    @Override
    public int onStartCommand(Intent main_intent, int flags, int startId) {

        // Kept so SaveCommonInterview and SaveSpecificInterview can read the training flag again
        // from the same extras.
        intent = main_intent;
        startTime = new Date().getTime();
        // Reset on every start so a run begins with the common answers;
        // getAnswerResponseObjectFromDB may move it to 2 later.
        interviewType = 1;
        context = this;
        try {
            // Logger creation is isolated so that a failure here does not stop the upload; later
            // logger.error calls each sit inside their own try block.
            try {
                logger = AndroidLogger.getLogger(context, "YOUR_LOGENTRIES_TOKEN", false);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            // A non-null intent is a fresh request from the app. The else branch covers a restart
            // by the system, which delivers a null intent, and recovers the job from the database.
            if (intent != null) {
                final Bundle extras = intent.getExtras();
                if (extras != null) {
                    jobID = extras.getString("BUNDLE_JOB_ID");
                    isTraining = extras.getBoolean("practice_training");
                    isPaidInterview = extras.getBoolean("BUNDLE_IS_PAID_INTERVIEW");
                }
                uploadInterview();
            } else {
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                // Looks up a job that this service left at status 24 for interview type 2, the
                // same service name and type that updateSpecificInterviewStatus writes, so an
                // upload cut off mid-run can be resumed.
                jobID = dbHelper.getJobIdForFailedService(serviceName, 24, 2);
                isTraining = dbHelper.getJobTrainingForFailedService(serviceName, 24, 2);
                isPaidInterview = dbHelper.isPaidInterviewType(jobID, 2);
                // Resumes only when CommonUtil.checkNull accepts the recovered id; otherwise the
                // service stops itself.
                if (CommonUtil.checkNull(jobID))
                    uploadInterview();
                else
                    stopSelf();
            }


            // Set up after the upload is started. The code that uses moEHelper runs later from
            // network callbacks and checks it for null first.
            MoEngageUtil moEngageUtil = new MoEngageUtil();
            moEHelper = moEngageUtil.getInstanceMoenge(context);

        } catch (Exception ex) {
            if (CommonUtil.isPrintDebug())
                ex.printStackTrace();
            Crashlytics.logException(ex);
        }

        // The superclass return value decides whether the system restarts the service after it is
        // killed; such a restart arrives here with a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Entry point of the upload chain. Without a data connection it only marks both phases with
     * status 25, the retryable state, and starts no work. With a connection it loads the signed-in
     * user, the job type, the profile and the pending videos, then starts either the profile post
     * or the compression task; both lead on to APIUploadVideos.
     */
    public void uploadInterview() {


        ConnectionDetector connectionDetector = new ConnectionDetector(context);
        if (!connectionDetector.checkDataConnection()) {

            // Both phases are set so that the common and the specific answers are retried together
            // later.
            updateCommonInterviewStatus(jobID, 25);
            updateSpecificInterviewStatus(jobID, 25);

        } else {
            try {
                DatabaseHelper db = new DatabaseHelper(context);
                // Each database read in this block shares one catch, so a failure leaves
                // authenticateRes or viewProfileModel null and the branch below falls back to
                // compression.
                authenticateRes = db.getUserData();
                jobTypeSpecific = db.getJobType(jobID, 2);

                if (authenticateRes != null) {
                    authenticateRes.isHasProfile();
                    securityToken = authenticateRes.getUserSecurityToken();
                }
                DatabaseHelper dbProfile = new DatabaseHelper(context);
                viewProfileModel = dbProfile.getProfileData();
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug())
                    e.printStackTrace();
                Crashlytics.logException(e);
            }

            // Loaded before either branch, because VideoCompressor and APIUploadVideos both
            // iterate this list.
            pendingUploadList = getPendingVideoURIs();

            // A profile completed on this device after the interview is not on the server yet
            // (hasProfile still false): APIUploadProfile sends it and then starts the compression.
            if (authenticateRes != null && !authenticateRes.isHasProfile() && viewProfileModel != null)
                APIUploadProfile();
            else
                new VideoCompressor().execute();
        }


    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs after compression. It starts the credential lookup, which may launch the S3 upload
     * task, marks both phases as uploading (24), records the total size to upload, makes sure a
     * request queue exists and sets count to the number of pending videos.
     */
    public void APIUploadVideos() {

        getAWSDataFromDB();
        updateCommonInterviewStatus(jobID, 24);
        updateSpecificInterviewStatus(jobID, 24);

        // Sum of file lengths in bytes after compressed files have replaced the originals; for
        // example files of 3 MB and 4 MB record a total of 7 MB.
        double totalUploadSize = 0;
        try {
            for (QuestionModel vidModel : pendingUploadList) {
                String videoURI = vidModel.getURI();
                URI mFileUri = URI.create(videoURI);
                File videoFile = new File(mFileUri);
                totalUploadSize = totalUploadSize + videoFile.length();
            }
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            // The total is stored here; the upload loop later calls
            // insertInterviewUploadCompletionData with each finished file's size.
            dbHelper.insertInterviewUploadData(jobID, totalUploadSize);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        // count starts equal to the list size; each failed upload in uploadVideosToAmazon lowers
        // it by one.
        if (pendingUploadList != null)
            count = pendingUploadList.size();

    }


    /**
     * Reuses the stored cloud token while it is at most 64,800,000 ms (18 hours) old, otherwise
     * requests a new one. For example a token saved 10 hours ago (36,000,000 ms) is reused, while
     * one saved 20 hours ago (72,000,000 ms) triggers AWSGetTokenAPI. Any exception here marks the
     * upload failed and stops the service.
     */
    private void getAWSDataFromDB() {
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(getBaseContext());
            AWSTokenRes.Response tokenRes = dbHelper.getAWSToken();

            if (tokenRes != null && (new Date().getTime() - tokenRes.getAwsTime()) <= 64800000L) {
                initializeAmazonS3(tokenRes);

            } else {
                // If authenticateRes was not loaded, this call throws and the catch below handles
                // it as an upload failure.
                String emailID = authenticateRes.getEmail();
                String userSecurityToken = authenticateRes.getUserSecurityToken();
                GetDataGenericReq req = new GetDataGenericReq();
                // When either value is missing the request is still sent, just without the user
                // fields.
                if (emailID != null && userSecurityToken != null) {
                    req.setEmailID(emailID);
                    req.setUserSecurityToken(userSecurityToken);
                }
                Gson gson = new Gson();
                String jsonReq = gson.toJson(req);

                AWSGetTokenAPI(jsonReq);

            }
        } catch (Exception ex) {
            if (CommonUtil.isPrintDebug()) ex.printStackTrace();
            Crashlytics.logException(ex);
            uploadVideoFailed(jobID);
            stopSelf();
        }

    }

    /**
     * Builds Cognito credentials from the token's identity pool, identity id, token and provider
     * name in the US_EAST_1 region, then launches the S3 upload task.
     */
    private void initializeAmazonS3(AWSTokenRes.Response tokenRes) {
        try {

            // Must be set before the task starts, because the background loop reads bucketName and
            // credentialsProvider from these fields.
            bucketName = tokenRes.getS3BucketName();
            DeveloperAuthenticationProvider developerProvider = new DeveloperAuthenticationProvider(null, tokenRes.getIdentityPoolId(), Regions.US_EAST_1, context, tokenRes.getIdentityId(), tokenRes.getAwsToken(), tokenRes.getDeveloperProviderName());
            credentialsProvider = new CognitoCachingCredentialsProvider(context, developerProvider, Regions.US_EAST_1);

            new uploadVideosToAmazon().execute();

        } catch (Exception ex) {
            if (CommonUtil.isPrintDebug()) ex.printStackTrace();
            Crashlytics.logException(ex);
        }

    }

    /**
     * Deletes the file behind a stored URI string. File.delete reports a missing file by returning
     * false rather than throwing, and any parse error is caught and ignored.
     */
    private void deleteVideoFile(String currentVideoURI) {
        try {
            Uri outputFileUri = Uri.parse(currentVideoURI);
            File file = new File(outputFileUri.getPath());
            file.delete();
        } catch (Exception ex) {
            if (CommonUtil.isPrintDebug())
                ;
        }
    }

    /**
     * Stores the uploaded S3 key as the video URL of a question. The fourth argument is 1 for real
     * interviews and for paid training with jobTypeSpecific above 2, and 0 for other training.
     * Exceptions are printed and the upload carries on.
     */
    public void updateVideoURL(String jobID, String questionID, String videoURL) {
        try {
            if (!isTraining) {
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                dbHelper.updateVideoURL(jobID, videoURL, questionID, 1, true);
            } else {
                if (isPaidInterview && jobTypeSpecific > 2) {
                    DatabaseHelper dbHelper = new DatabaseHelper(context);
                    dbHelper.updateVideoURL(jobID, videoURL, questionID, 1, true);
                } else {
                    DatabaseHelper dbHelper = new DatabaseHelper(context);
                    dbHelper.updateVideoURL(jobID, videoURL, questionID, 0, true);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the stored URI row of a question whose file was not found; errors are ignored so the
     * upload loop continues.
     */
    public void deleteVideoURI(String jobID, String questionID) {
        try {

            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.deleteVideoURI(jobID, questionID);
        } catch (Exception ex) {

        }
    }

    /**
     * Removes the local interview. For each stored video URI the file is deleted, and when the
     * path contains CommonUtil.COMPRESSED_PREFIX the prefix is stripped and the original file is
     * deleted too. File cleanup and row deletion are in separate try blocks, so the database rows
     * are removed even if file cleanup throws.
     */
    public void deleteInterviewFromDB(String jobID) {

        DatabaseHelper db = new DatabaseHelper(context);
        try {

            ArrayList<String> videoURIs = db.getVideoURIMap(jobID);
            for (String uri : videoURIs) {
                deleteVideoFile(uri);
                if (uri.contains(CommonUtil.COMPRESSED_PREFIX)) {
                    uri = uri.replace(CommonUtil.COMPRESSED_PREFIX, "");
                    deleteVideoFile(uri);
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        try {
            db.deleteInterviewFromDB(jobID);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Sets the status of the common phase (interview type 1).
     */
    private void updateCommonInterviewStatus(String jobID, int interviewStatus) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        dbHelper.updateInterviewStatus(jobID, 1, interviewStatus);
    }

    /**
     * Sets the status of the specific phase (type 2) and also stores this service's name and start
     * time, which onStartCommand later uses to find an interrupted job after a restart.
     */
    private void updateSpecificInterviewStatus(String jobID, int interviewStatus) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        dbHelper.updateInterviewStatus(jobID, 2, interviewStatus, serviceName, startTime);
    }

    /**
     * On a database error this returns an empty list, so the upload loop sees nothing to send.
     */
    private ArrayList<QuestionModel> getPendingVideoURIs() {
        ArrayList<QuestionModel> pendingVideoURIs;
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            pendingVideoURIs = dbHelper.getPendingVideoURIs(jobID);
        } catch (Exception e) {
            e.printStackTrace();
            pendingVideoURIs = new ArrayList<>();
        }
        return pendingVideoURIs;
    }

    /**
     * Reads the per-phase security token that goes into the answer request headers; an empty
     * string is returned if the read fails.
     */
    private String getInterviewSecurityToken(int interviewType) {
        String securityToken = "";
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            securityToken = dbHelper.getInterviewSecurityToken(jobID, interviewType);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
        }
        return securityToken;
    }

    private String getAPIURL(String API) {
        return CommonUtil.getAPIURL(context, API);
    }

    private String getAppKey() {
        return CommonUtil.getAppKey(context);
    }

    /**
     * Cancels every request in the shared queue, since the filter accepts all of them. A null
     * queue throws, and that exception is ignored.
     */
    private void cancelRequestQueue() {
        try {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {

                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        } catch (Exception ex) {

        }
    }

    //Upload Videos Complete
    private void uploadVideoCompleted() {
        // Clears any leftover request before the answer posts reuse the same queue.
        cancelRequestQueue();
        SaveCommonInterview();
    }

    //Upload Video Failed
    private void uploadVideoFailed(String jobID) {
        try {
            if (!isTraining)
                trackEventData(EPConstants.G_ANALYTICS_EVENT_VIDEO_UPLOAD_FAIL);
            else
                trackEventData(EPConstants.G_ANALYTICS_EVENT_MOCK_VIDEO_UPLOAD_FAIL);

        } catch (Exception ex) {

        }
        updateCommonInterviewStatus(jobID, 25);
        updateSpecificInterviewStatus(jobID, 25);
        CommonUtil.broadcastUploadCompletion(context);
        if (!isTraining) {
            createNotification(false, context.getResources().getString(R.string.upload_failure_retry));
        } else {
            if (isPaidInterview && jobTypeSpecific > 2) {
                createNotification(false, context.getResources().getString(R.string.upload_failure_retry));
            }
        }
    }


    /**
     * Prepares the answer JSON. If the common answers are missing or the common phase already has
     * status 26, interviewType becomes 2 and only the specific answers are sent. For example, a
     * restart after the server accepted the common answers skips straight to the specific post.
     * Video URLs and answer durations are filled in before the answers are serialized.
     */
    private void getAnswerResponseObjectFromDB(String jobID) {
        SaveInterviewReq answerDataCommon = null, answerDataSpecific = null;
        Gson gson = new Gson();

        try {
            int commonIntStat = 0;
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            try {

                commonIntStat = dbHelper.getInterviewStatus(jobID, 1);
                answerDataCommon = dbHelper.getAnswers(jobID, 1);
                answerDataSpecific = dbHelper.getAnswers(jobID, 2);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // When the database read throws, commonIntStat stays 0 and answerDataCommon stays
            // null, so this also routes the run to the specific phase.
            if (answerDataCommon == null || commonIntStat == 26) {
                interviewType = 2;
            }

            // Maps question id to the uploaded video key stored by updateVideoURL.
            HashMap<String, String> videoUrlsMap = dbHelper.getVideoURLMap(jobID);

            answerDataCommon = UpdateVideoURLSAndTimeTakenToAnswers(answerDataCommon, videoUrlsMap);
            answerDataSpecific = UpdateVideoURLSAndTimeTakenToAnswers(answerDataSpecific, videoUrlsMap);
            try {
                // In phase 2 only the specific body is rebuilt; answerJSONCommon keeps whatever
                // value it already had.
                if (interviewType == 2) {
                    answerJSONSpecific = gson.toJson(answerDataSpecific);
                } else {
                    answerJSONCommon = gson.toJson(answerDataCommon);
                    answerJSONSpecific = gson.toJson(answerDataSpecific);
                }

            } catch (Exception ex) {
                if (CommonUtil.isPrintDebug())
                    ;
                Crashlytics.logException(ex);
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            if (CommonUtil.isPrintDebug())
                ex.printStackTrace();
        }
    }

    /**
     * Updates the answers in place and returns the same object, or null when null is passed in.
     * Each answer gets its URL from the map, or a single space when its question has no entry; an
     * empty or null map leaves the URLs untouched. Time taken is the number of seconds between the
     * begin and end times from CommonUtil, stored as a string; if that fails the old value stays.
     */
    private SaveInterviewReq UpdateVideoURLSAndTimeTakenToAnswers(SaveInterviewReq answerData, HashMap<String, String> videoUrlsMap) {
        if (answerData != null && answerData.getAnswers() != null) {
            Iterator<SaveInterviewReq.Answer> iterator = answerData.getAnswers().iterator();
            while (iterator.hasNext()) {
                SaveInterviewReq.Answer ansData = iterator.next();
                String qId = ansData.getqID();
                if (videoUrlsMap != null && videoUrlsMap.size() > 0)
                    ansData.setVideoURL(videoUrlsMap.get(qId) == null ? " " : videoUrlsMap.get(qId));
                try {
                    ansData.setTimeTaken(Long.toString(CommonUtil.getTimeDurationInSec(ansData.getBeginTime(), ansData.getEndTime())));
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug())
                        e.printStackTrace();
                }
            }
        }
        return answerData;
    }


    /**
     * Sends the common answers, or hands over to SaveSpecificInterview when
     * getAnswerResponseObjectFromDB has switched to phase 2. Real interviews post to
     * updateAnswers. Training interviews post to updateAnswers when paid with job type 3 or 4, and
     * to saveAnswer with job type 0, 1 or 2. Other training cases send nothing.
     */
    public void SaveCommonInterview() {
        getAnswerResponseObjectFromDB(jobID);    //Upload Interview to Server

        // After a restart there are no extras, so the training flag comes from the database record
        // that was used to find the job.
        if (intent == null) {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            isTraining = dbHelper.getJobTrainingForFailedService(serviceName, 24, 2);
        } else {
            isTraining = intent.getExtras().getBoolean("practice_training");
        }

        if (interviewType == 1 && answerJSONCommon != null) {// common interview
            if (!isTraining) {
                uploadInterview(answerJSONCommon, getInterviewSecurityToken(interviewType), getAPIURL("updateAnswers"));
            }
            else {
                if (isPaidInterview && (jobTypeSpecific == 3 || jobTypeSpecific == 4)) {
                    uploadInterview(answerJSONCommon, getInterviewSecurityToken(interviewType), getAPIURL("updateAnswers"));
                } else if (jobTypeSpecific == 0 || jobTypeSpecific == 1 || jobTypeSpecific == 2) {
                    uploadInterview(answerJSONCommon, getInterviewSecurityToken(interviewType), getAPIURL("saveAnswer"));
                }
            }
        } else if (interviewType == 2 && answerJSONSpecific != null) {
            SaveSpecificInterview();
        }

    }


    /**
     * Sends the specific answers using the same endpoint rules as the common phase. It expects
     * interviewType to be 2 already, which InterviewUploadCompleted or
     * getAnswerResponseObjectFromDB sets before calling it.
     */
    public void SaveSpecificInterview() {
        if (intent == null) {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            isTraining = dbHelper.getJobTrainingForFailedService(serviceName, 24, 2);
        } else {
            isTraining = intent.getExtras().getBoolean("practice_training");
        }

        if (interviewType == 2 && answerJSONSpecific != null) {// specific interview
            if (!isTraining) {
                uploadInterview(answerJSONSpecific, getInterviewSecurityToken(interviewType), getAPIURL("updateAnswers"));
            } else {
                if (isPaidInterview && (jobTypeSpecific == 3 || jobTypeSpecific == 4)) {
                    uploadInterview(answerJSONSpecific, getInterviewSecurityToken(interviewType), getAPIURL("updateAnswers"));
                } else if (jobTypeSpecific == 0 || jobTypeSpecific == 1 || jobTypeSpecific == 2) {
                    uploadInterview(answerJSONSpecific, getInterviewSecurityToken(interviewType), getAPIURL("saveAnswer"));
                }

            }
        }
    }


    /**
     * Posts one answer body with the given phase token. Replies go to InterviewUploadCompleted;
     * network errors and timeouts go to the error listener, which logs, resets statuses through
     * InterviewUploadFailed and, in phase 2, posts the service-done event. If the string is not
     * valid JSON, the request is sent with jsonObject still null.
     */
    public void uploadInterview(String answerObject, String securityToken, String api) {

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();
        JSONObject jsonObject = null;
        Log.d(TAG, "JSON Sent to server: " + answerObject);
        Log.d(TAG, "JSON Sent to server: " + api);
        try {
            // Parsing to a JSONObject is needed because JsonObjectRequest takes an object body,
            // not a string.
            jsonObject = new JSONObject(answerObject);
        } catch (JSONException e) {
            if (CommonUtil.isPrintDebug())
                Log.e(TAG, "" + e.getMessage());
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                api, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        InterviewUploadCompleted(response);
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (CommonUtil.isPrintDebug());
                        try {
                            logger.error("Error Response, SERVER: " +
                                    "https://api.interviewhost.example" +
                                    ", API: UploadInterview, " +
                                    "JOB ID: " + jobID + ", " +
                                    "TIME:  [" + CommonUtil.getLoggerTime() + "]" +
                                    " ERROR: "  + error +
                                    " ERROR MSG: " + error.getMessage() +
                                    ", ERROR NETWORK CODE: " + (error.networkResponse != null ? error.networkResponse.statusCode : 0));
                        }catch (Exception ex) {
                            Crashlytics.logException(ex);
                        }

                        InterviewUploadFailed();
                        // The service-done event is posted only for the specific phase, the last
                        // step of a run.
                        if (interviewType == 2)
                            EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));

                    }

                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Here securityToken is the method parameter, the phase token, not the field of
                // the same name. Content-Type is added only outside production.
                Map<String, String> params = new HashMap<String, String>();
                params.put("appKey", getAppKey());
                params.put("securityToken", securityToken);
                params.put("appVersion", "131");
                params.put("publisherID", "");
                params.put("client", "android");
                if (!CommonUtil.isProdEnv())
                    params.put("Content-Type", "application/json");
                return params;
            }
        };

        // add the request object to the queue to be executed
        // 150,000 ms (150 s) timeout with 0 retries, so one timeout goes straight to the error
        // listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Handles the server reply to an answer post, branching on the reply code: 10001 moves to the
     * next phase or finishes; the taken or invalid-registration codes close the interview; other
     * nonzero codes except the retryable ones delete the data; the rest leave it for retry.
     * resCode stays 0 when the reply or its status is missing.
     */
    private void InterviewUploadCompleted(JSONObject response) {
        Log.d(TAG, "InterviewUploadCompleted " + response);

        cancelRequestQueue();
        int resCode = 0;
        // Records the phase of this reply before the branches below change interviewType; the
        // finally block relies on it to decide whether to stop.
        int responsePhase = interviewType;
        Gson gson = new Gson();
        try {

            try {
                if (response != null) {
                    SaveInterviewRes responseData = gson.fromJson(response.toString(), SaveInterviewRes.class);
                    com.zenletix.videointerview.model.Status status = responseData.getStatus();
                    if (status != null) {
                        resCode = status.getResCode();
                    }
                }
                // The code treats 10001 as success. In phase 1, the common status becomes 26 for
                // real interviews and paid training with job type above 2, and 23 for other
                // training, then the specific post is sent from here.
                if (resCode == 10001) {
                    if (interviewType == 1) {
                        if (!isTraining) {
                            updateCommonInterviewStatus(jobID, 26);
                        } else {
                            if (isPaidInterview && jobTypeSpecific > 2) {
                                updateCommonInterviewStatus(jobID, 26);
                            } else {
                                updateCommonInterviewStatus(jobID, 23);
                            }
                        }
                        interviewType = 2;
                        SaveSpecificInterview();

                    } else if (interviewType == 2) {
                        // In phase 2, a success for a real interview or paid training deletes the
                        // local data and videos; unpaid training keeps them and sets the specific
                        // status to 23.
                        updateAnalyticsData();
                        if (!isTraining) {
                            moEngageEvents(EPConstants.ANALYTICS_EVENT_SUBMIT_REAL_INT);
                            deleteInterviewFromDB(jobID);
                        } else {
                            if (isPaidInterview && jobTypeSpecific > 2) {
                                deleteInterviewFromDB(jobID);
                            } else {
                                updateSpecificInterviewStatus(jobID, 23);
                            }
                        }

                        CommonUtil.broadcastUploadCompletion(context);
                        // interviewType is 2 on this path, so the event is always posted here.
                        if (interviewType == 2)
                            EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));

                    }


                } else if (resCode == EPConstants.INTERVIEW_ALREADY_TAKEN || resCode == EPConstants.REGCODE_INVALID || resCode == EPConstants.REGCODE_EXPIRED) {
                    if (interviewType == 1) {

                        if (!isTraining) {
                            updateCommonInterviewStatus(jobID, 26);
                        } else {
                            if (isPaidInterview && jobTypeSpecific > 2) {
                                updateCommonInterviewStatus(jobID, 26);
                            } else {
                                updateCommonInterviewStatus(jobID, 23);
                            }
                        }
                        try {
                            logger.error("Error Response, SERVER: "
                                    + "https://api.interviewhost.example" +
                                    ",  API: UploadInterview, " +
                                    "INTERVIEW TYPE: " + interviewType +
                                    ",  RESPONSE CODE: " + resCode + " JOB ID-> " + jobID +
                                    " " + "TIME:  [" + CommonUtil.getLoggerTime() + "]");
                        }catch (Exception ex) {
                            Crashlytics.logException(ex);
                        }
                        interviewType = 2;
                        SaveSpecificInterview();
                    } else if (interviewType == 2) {
                        deleteInterviewFromDB(jobID);
                        createNotification(true, context.getResources().getString(R.string.upload_not_success));

                        if (interviewType == 2) {
                            EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                        }
                    }
                } else if (resCode != 0 && resCode != 20001 && resCode != EPConstants.UNHOST_EXCEPTION) {
                    // Any other nonzero code except 20001 and UNHOST_EXCEPTION is final. For real
                    // interviews and paid training, the local interview and its videos are
                    // deleted. For unpaid training, the data is kept and no notification is shown.
                    if (!isTraining) {
                        deleteInterviewFromDB(jobID);
                        createNotification(true, context.getResources().getString(R.string.upload_failure_fatal));

                    } else {
                        if (isPaidInterview && jobTypeSpecific > 2) {
                            deleteInterviewFromDB(jobID);
                            createNotification(true, context.getResources().getString(R.string.upload_failure_fatal));
                        }
                    }
                    CommonUtil.broadcastUploadCompletion(context);
                    if (interviewType == 2) {
                        EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                    }
                } else {
                    // 0, 20001 and UNHOST_EXCEPTION leave the data in place with status 25 so the
                    // upload can be retried. Only the rows for the current phase and later are
                    // reset.
                    if (interviewType == 1) {
                        updateCommonInterviewStatus(jobID, 25);
                        updateSpecificInterviewStatus(jobID, 25);

                    } else if (interviewType == 2) {
                        updateSpecificInterviewStatus(jobID, 25);
                    }

                    if (!isTraining) {
                        createNotification(true, context.getResources().getString(R.string.upload_failure_retry));
                    } else {
                        if (isPaidInterview && jobTypeSpecific > 2) {
                            createNotification(true, context.getResources().getString(R.string.upload_failure_retry));
                        }
                    }
                    try {
                        logger.error("Error Response, SERVER: " +
                                "https://api.interviewhost.example" +
                                "  API: UploadInterview, " +
                                "INTERVIEW TYPE: " + interviewType +
                                ",  RESPONSE CODE: " + resCode + " JOB ID-> " + jobID +
                                " " + "TIME:  [" + CommonUtil.getLoggerTime() + "]");
                    }catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }

                    CommonUtil.broadcastUploadCompletion(context);

                    if (interviewType == 2) {
                        EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                    }
                }
            } catch (Exception ex) {
                if (CommonUtil.isPrintDebug())
                    ;
                // Gson reports a reply that does not match SaveInterviewRes as
                // JsonSyntaxException; the raw reply is logged so it can be inspected.
                if (ex instanceof JsonSyntaxException && response != null) {
                    logger.error("JSON SYNTAX EXCEPTION " + response.toString());
                }
                Crashlytics.logException(ex);
            }
        } finally {
            // Runs on every outcome, including exceptions, when this reply belongs to the specific
            // phase. When a branch above has just switched from 1 to 2 and queued the specific
            // request, the service keeps running for its reply.
            if (responsePhase == 2) {
                stopSelf();
            }
        }
    }

    /**
     * Sends the completion analytics in three independent try blocks, so a failure in one does not
     * skip the others: a Google Analytics event, the job's total data usage through
     * AnalyticsHelper, and a MoEHelper event with the user's email and the time since
     * PREF_APP_START_TIME.
     */
    private void updateAnalyticsData() {

        try {

            trackEventData(EPConstants.G_ANALYTICS_EVENT_INTERVIEW_UPLOAD_COMPLETE);

        } catch (Exception ex) {

        }

        try {


            DatabaseHelper dbHelper = new DatabaseHelper(context);
            AnalyticsHelper analyticsHelper = new AnalyticsHelper(context);
            analyticsHelper.pushAnalyticsData(jobID,
                    EPConstants.ANALYTICS_EVENT_DATA_CONSUMED,
                    String.valueOf(dbHelper.getTotalDataUsage(jobID)),
                    EPConstants.ANALYTICS_SCREEN_UPLOAD_INTERVIEW);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        try {


            SharedPreferences ES_preference = getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
            PayloadBuilder builder = new PayloadBuilder();
            builder.putAttrString("screen", EPConstants.ANALYTICS_SCREEN_UPLOAD_INTERVIEW);
            builder.putAttrString("time", CommonUtil.getCurrentTime());
            builder.putAttrString("jobID", "");
            builder.putAttrString("user", ES_preference.getString("login_email", ""));
            // Duration is measured from the app start time saved in preferences to now; an empty
            // stored value is passed as is to CommonUtil.
            builder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(ES_preference.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));

            if (moEHelper != null)
                moEHelper.trackEvent(EPConstants.ANALYTICS_EVENT_DATA_CONSUMED, builder.build());

        } catch (Exception ex) {

            if (CommonUtil.isPrintDebug())
                ex.printStackTrace();
            Crashlytics.logException(ex);
        }

    }

    /**
     * Handles a network error on an answer post. In phase 1 both statuses go to 25; in phase 2
     * only the specific one does, so a common phase the server already accepted is not sent again.
     * Unlike uploadVideoFailed, it shows the retry notification for training interviews too.
     */
    private void InterviewUploadFailed() {

        try {
            trackEventData(EPConstants.G_ANALYTICS_EVENT_INTERVIEW_UPLOAD_FAIL);
        } catch (Exception ex) {

        }

        Log.d(TAG, "InterviewUploadFailed");
        cancelRequestQueue();
        if (interviewType == 1) {
            updateCommonInterviewStatus(jobID, 25);
            updateSpecificInterviewStatus(jobID, 25);
        } else if (interviewType == 2) {
            updateSpecificInterviewStatus(jobID, 25);
        }
        createNotification(false, context.getResources().getString(R.string.upload_failure_retry));
        CommonUtil.broadcastUploadCompletion(context);
    }


    /**
     * Shows a notification that opens MainActivity with isFromNotification set and clears the
     * activities above it. The fixed id 0 means each new notification replaces the previous one.
     */
    public void createNotification(boolean isSuccess, String notificationMsg) {


        getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("isFromNotification", true);
        intent.putExtra("notif_profile_incomplete", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);


        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(notificationMsg);
        builder.setSmallIcon(R.drawable.ic_app_notification);
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(true);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg));

        Notification notification = builder.build();

        notificationManager.notify(0, notification);
    }

    /**
     * When the service ends, any phase still marked as uploading (24) is moved to 25 so the
     * interview can be retried, and the request queue is stopped and released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handleFailureScenario();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }


    private void setupTaskCancelTimerTask() {
        Handler handler = new Handler();
        TaskCanceler taskCanceler = new TaskCanceler();
        handler.postDelayed(taskCanceler, 60000);
    }


    /**
     * Changes only statuses still at 24; final statuses such as 26 or 23 are left as they are.
     * Completion is then broadcast so the app can refresh.
     */
    private void handleFailureScenario() {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        int status = dbHelper.getInterviewStatus(jobID, 1);
        int specificStatus = dbHelper.getInterviewStatus(jobID, 2);
        if (status == 24) {
            dbHelper.updateInterviewStatus(jobID, 1, 25);
        }
        if (specificStatus == 24) {
            dbHelper.updateInterviewStatus(jobID, 2, 25);
        }
        CommonUtil.broadcastUploadCompletion(context);

    }

    public class TaskCanceler implements Runnable {
        @Override
        public void run() {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            int status = dbHelper.getInterviewStatus(jobID, 2);
            if (status == 24) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                handleFailureScenario();
            }
        }
    }

    /**
     * Compresses videos in the background, then stores the resulting URIs and starts
     * APIUploadVideos. The size check uses a running total, so a file is compressed only once the
     * total up to and including it exceeds 5 MB. For example, with files of 2, 2 and 3 MB the
     * total reaches 7 MB only at the third file, so only that one is compressed.
     */
    class VideoCompressor extends AsyncTask<Void, Void, HashMap<String, String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            double totalUploadSize = 0;
            HashMap<String, String> compressedHashMap = new HashMap<String, String>();
            try {
                for (QuestionModel vidModel : pendingUploadList) {
                    String videoURI = vidModel.getURI();
                    URI mFileUri = URI.create(videoURI);
                    File videoFile = new File(mFileUri);
                    totalUploadSize = totalUploadSize + videoFile.length();
                    String mediaPath = new File(mFileUri).getName();
                    String questID = vidModel.getQuestionID();
                    Uri uri = Uri.parse(mFileUri.toString());

                    // Set on each pass, so both phases read as uploading while compression runs.
                    updateCommonInterviewStatus(jobID, 24);  //Mark the interview as uploading in the database
                    updateSpecificInterviewStatus(jobID, 24);
                    // 5 * 1024 * 1024 = 5,242,880 bytes.
                    if (totalUploadSize > (5 * 1024 * 1024))    //Compress once the total upload size exceeds 5MB
                    {
                        try {
                            // The running total and the camera flag are passed to the converter,
                            // whose returned map is merged in keyed by question id.
                            compressedHashMap.putAll(MediaController.getInstance().convertVideo(uri.getPath(), mediaPath, questID, totalUploadSize, vidModel.isFrontCamRec()));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            compressedHashMap.put(questID, mFileUri.toString());     //in case of exception compress failed
                        }
                    } else {
                        compressedHashMap.put(questID, mFileUri.toString());
                    }
                }
            } catch (Exception ex) {
                if (CommonUtil.isPrintDebug())
                    ex.printStackTrace();
                Crashlytics.logException(ex);
            }
            return compressedHashMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> compressedVideos) {
            super.onPostExecute(compressedVideos);
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            if (compressedVideos != null) {
                for (String key : compressedVideos.keySet()) {
                    Uri uri = Uri.parse(String.valueOf(compressedVideos.get(key)));
                    dbHelper.insertVideoData(jobID, key, uri.toString(), true);
                    for (QuestionModel vidModel : pendingUploadList) {
                        if (vidModel.getQuestionID().equals(key)) {
                            vidModel.setURI(uri.toString());
                        }
                    }

                }
                APIUploadVideos();
            }


        }

    }

    private AWSTokenRes.Response getIdentityIdAndTokenFromDB() {
        AWSTokenRes.Response tokenRes = null;

        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            tokenRes = dbHelper.getAWSToken();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        return tokenRes;
    }

    /**
     * Requests a fresh cloud token. On reply code 10001 it saves the token, so later runs can
     * reuse it within the 18-hour window, and starts the S3 upload; any other code, an empty reply
     * or a network error ends in uploadVideoFailed.
     */
    private void AWSGetTokenAPI(String jsonReq) {

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();
        JSONObject jsonObject = null;
        final Gson gson = new Gson();
        try {
            jsonObject = new JSONObject(jsonReq);
        } catch (JSONException e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                getAPIURL(context, "generateAWSToken"), jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            AWSTokenRes awsTokenRes = gson.fromJson(response.toString(), AWSTokenRes.class);
                            if (awsTokenRes != null) {
                                if (awsTokenRes.getStatus() != null && awsTokenRes.getStatus().getResCode() == 10001) {
                                    DatabaseHelper dbHelper = new DatabaseHelper(context);
                                    dbHelper.insertAWSToken(awsTokenRes.getResponse());
                                    initializeAmazonS3(awsTokenRes.getResponse());
                                } else {
                                    uploadVideoFailed(jobID);
                                }
                            } else {
                                uploadVideoFailed(jobID);
                            }
                        } catch (Exception ex) {
                            if (CommonUtil.isPrintDebug())
                                ex.printStackTrace();
                            Crashlytics.logException(ex);
                        }
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            try {
                                logger.error("Error Response, SERVER: " +
                                        "https://api.interviewhost.example" +
                                        "  API: generateAWSToken,  " +
                                        "TIME:  [" + CommonUtil.getLoggerTime() + "]" +
                                        " ERROR: " + error +
                                        " ERROR MSG: " + error.getMessage() +
                                        ", ERROR NETWORK CODE: " + (error.networkResponse != null ? error.networkResponse.statusCode : 0));
                            }catch (Exception ex) {
                                Crashlytics.logException(ex);
                            }
                            uploadVideoFailed(jobID);
                        } catch (Exception ex) {
                            if (CommonUtil.isPrintDebug())
                                ex.printStackTrace();
                            Crashlytics.logException(ex);
                        }
                    }

                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("appKey", getAppKey());
                params.put("appVersion", "131");
                params.put("publisherID", "");
                params.put("client", "android");

                return params;
            }
        };

        // add the request object to the queue to be executed
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1.0f));
        // Uses the same 150,000 ms timeout and no retries as the answer posts.
        requestQueue.add(jsonObjectRequest);
    }

    private String getAPIURL(Context context, String API) {
        return CommonUtil.getAPIURL(context, API);
    }

    /**
     * Sends a profile completed on this device to updateProfile after marking both phases as
     * uploading. On reply code 10001 it marks the user as having a profile, stores the profile
     * locally and starts VideoCompressor; another code, an empty reply or a network error goes to
     * uploadVideoFailed.
     */
    private void APIUploadProfile() {

        updateCommonInterviewStatus(jobID, 24);
        updateSpecificInterviewStatus(jobID, 24);

        Gson gson = new Gson();
        String jsonReq = gson.toJson(viewProfileModel);
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();
        JSONObject jsonObject = null;
        // Taken now and kept final so the reply callback updates the same user's records.
        final String emailID = authenticateRes.getEmail();
        try {
            jsonObject = new JSONObject(jsonReq);
            Log.d(TAG, "---REQUEST---" + jsonObject);
        } catch (JSONException e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                getAPIURL(context, "updateProfile"), jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Gson gson = new Gson();
                            GenericRes updateProfileRes = gson.fromJson(response.toString(), GenericRes.class);
                            if (updateProfileRes != null) {
                                if (updateProfileRes.getStatus().getResCode() == 10001) {
                                    DatabaseHelper dbHelper = new DatabaseHelper(context);
                                    dbHelper.updateHasProfile(true, emailID);
                                    dbHelper = new DatabaseHelper(context);
                                    dbHelper.updateProfileData(emailID, viewProfileModel);
                                    new VideoCompressor().execute();

                                } else {
                                    uploadVideoFailed(jobID);
                                    return;
                                }
                            } else {
                                uploadVideoFailed(jobID);
                                return;
                            }
                        } catch (Exception ex) {
                            if (CommonUtil.isPrintDebug())
                                ex.printStackTrace();
                            Crashlytics.logException(ex);
                            return;
                        }

                        // Reached only after the success branch, because every other path returns
                        // first.
                        try {
                            trackEventData(EPConstants.G_ANALYTICS_EVENT_FIRST_PROFILE_UPLOAD_COMPLETE);

                        } catch (Exception ex) {

                        }
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            try {
                                logger.error("Error Response, SERVER: "
                                        + "https://api.interviewhost.example" +
                                        ",  API: updateProfile,  " +
                                        "TIME:  [" + CommonUtil.getLoggerTime() + "]" +
                                        " ERROR: " + error +
                                        " ERROR MSG: " + error.getMessage() +
                                        ", ERROR NETWORK CODE: " + (error.networkResponse != null ? error.networkResponse.statusCode : 0));
                            }catch (Exception ex) {
                                Crashlytics.logException(ex);
                            }
                            uploadVideoFailed(jobID);
                        } catch (Exception ex) {
                            if (CommonUtil.isPrintDebug())
                                ex.printStackTrace();
                            Crashlytics.logException(ex);
                        }
                    }

                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("appKey", getAppKey());
                params.put("appVersion", "131");
                params.put("publisherID", "");
                params.put("client", "android");
                return params;
            }
        };
        // add the request object to the queue to be executed
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Uploads the pending videos one by one on a background thread and returns whether all of them
     * succeeded. Each file gets its own S3 client and TransferManager, and the thread waits for
     * each upload before moving on. A successful file is recorded, its key is saved as the
     * question's video URL, and it is removed from the list; a failed file stays in the list, so
     * isComplete becomes true only when the list is emptied.
     */
    public class uploadVideosToAmazon extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            boolean isComplete = false;
            // Reloads from the database if compression left the list empty or null.
            if (pendingUploadList == null || pendingUploadList.size() == 0) {
                pendingUploadList = getPendingVideoURIs();
            }
            // Nothing to upload counts as success, so the run goes straight on to posting the
            // answers.
            if (pendingUploadList != null && pendingUploadList.size() == 0)       //no data found to upload
                isComplete = true;
            if (pendingUploadList != null) {
                Iterator<QuestionModel> iterator = pendingUploadList.iterator();
                while (iterator.hasNext()) {
                    QuestionModel vidModel = iterator.next();
                    currentQuestionID = vidModel.getQuestionID();
                    currentVideoURI = vidModel.getURI();
                    //Setup connection parameters
                    URI mFileUri = URI.create(currentVideoURI);
                    File videoFile = new File(mFileUri);
                    fileList.add(videoFile);

                    // A length of 0 is taken as the file being absent or empty. Its stored URI row is
                    // deleted and the item is dropped, so a missing file does not fail the run. If
                    // it was the last item, the run counts as complete.
                    if (videoFile.length() == 0) {  //file is not present in local storage
                        deleteVideoURI(jobID, currentQuestionID);
                        iterator.remove();
                        if (pendingUploadList != null && pendingUploadList.size() == 0) {       //no data found to upload
                            isComplete = true;
                        } else {
                            if (count == 0 && pendingUploadList != null && !pendingUploadList.isEmpty()) {
                                isComplete = false;
                            }

                        }
                        continue;
                    }
                    // The backoff waits a fixed 120,000 ms (2 minutes) before each retry, and the
                    // connection timeout is 480,000 ms (8 minutes).
                    ClientConfiguration clientConfig = new ClientConfiguration();
                    RetryPolicy.BackoffStrategy myBackoffStrategy = new RetryPolicy.BackoffStrategy() {
                        @Override
                        public long delayBeforeNextRetry(AmazonWebServiceRequest amazonWebServiceRequest, AmazonClientException e, int i) {
                            Log.d(TAG, "retries attempted "+ i);
                            return 120000; // 2 minutes
                        }
                    };
                    RetryPolicy myRetryPolicy = new RetryPolicy(null, myBackoffStrategy, 2, true);
                    clientConfig.setRetryPolicy(myRetryPolicy);
                    clientConfig.setConnectionTimeout(480000);
                    AmazonS3Client s3 = new AmazonS3Client(credentialsProvider, clientConfig);

                    TransferManager transferManager = new TransferManager(s3);

                    // The object key is the file's bare name; the key returned in the result is
                    // what updateVideoURL stores.
                    Upload upload = transferManager.upload(bucketName, videoFile.getName(), videoFile);
                    try {
                        UploadResult result = null;
                        try {
                            // Blocks this background thread until the upload ends or throws.
                            result = upload.waitForUploadResult();
                        } catch (AmazonServiceException amazonException) {
                            // Each failure lowers count. For example, with three videos count
                            // starts at 3, and if two fail and one succeeds it ends at 1, two
                            // items remain in the list and the task reports failure.
                            count--;
                            if (count == 0) {
                                isComplete = false;
                                try {
                                    transferManager.shutdownNow();
                                } catch (Exception ex) {
                                    Crashlytics.logException(ex);
                                }
                            }
                            if (CommonUtil.isPrintDebug())
                                amazonException.printStackTrace();
                        } catch (AmazonClientException e) {
                            count--;
                            if (count == 0) {
                                isComplete = false;
                                try {
                                    transferManager.shutdownNow();
                                } catch (Exception ex) {
                                    Crashlytics.logException(ex);
                                }
                            }
                            if (CommonUtil.isPrintDebug())
                                e.printStackTrace();

                            try {
                                logger.error("Error Response, API: S3VideoUpload, JOB ID-> " + jobID + "  " + "TIME:  [" + CommonUtil.getLoggerTime() + "]" + " ERROR ->" + e + " ERROR MSG: " + e.getMessage());
                            }catch (Exception ex) {
                                Crashlytics.logException(ex);
                            }
                        } catch (InterruptedException e) {
                            if (CommonUtil.isPrintDebug())
                                e.printStackTrace();
                            count--;
                            if (count == 0) {
                                try {
                                    Log.d(TAG, "uploadVideoFailed() from amazon client exception count "+ count);
                                    isComplete = false;
                                    transferManager.shutdownNow();
                                } catch (Exception ex) {
                                    Crashlytics.logException(ex);
                                }
                            }
                            try {
                                logger.error("Error Response, API: S3VideoUpload, JOB ID-> " + jobID + "  " + "TIME:  [" + CommonUtil.getLoggerTime() + "]" + " ERROR ->" + e + " ERROR MSG: " + e.getMessage());
                            }catch (Exception ex) {
                                Crashlytics.logException(ex);
                            }
                        } catch (Exception ex) {
                            count--;
                            if (count == 0) {
                                isComplete = false;
                                try {
                                    transferManager.shutdownNow();
                                } catch (Exception ex2) {
                                    Crashlytics.logException(ex2);
                                }
                            }
                            try {
                                logger.error("Error Response, API: S3VideoUpload, JOB ID-> " + jobID + "  " + "TIME:  [" + CommonUtil.getLoggerTime() + "]" + " ERROR ->" + ex + " ERROR MSG: " + ex.getMessage());
                            }catch (Exception eX) {
                                Crashlytics.logException(eX);
                            }
                        }
                        // A failed upload leaves its item in the list and the loop moves on to the
                        // next file.
                        if (result == null)
                            continue;

                        if (upload.isDone()) {
                            try {
                                File file = new File(Uri.parse(currentVideoURI).getPath());
                                DatabaseHelper dbHelper = new DatabaseHelper(context);
                                // Records the finished file's size against the job and broadcasts
                                // progress to the app.
                                dbHelper.insertInterviewUploadCompletionData(jobID, (double) file.length());
                                CommonUtil.broadcastUploadCompletion(context);

                            } catch (Exception ex) {

                                if (CommonUtil.isPrintDebug())
                                    ex.printStackTrace();
                                Crashlytics.logException(ex);
                            }
                            try {
                                updateVideoURL(jobID, vidModel.getQuestionID(), result.getKey());
                                iterator.remove();
                                // The last removal empties the list, which is the only place a run
                                // with uploads becomes complete.
                                if (pendingUploadList.size() == 0) {
                                    isComplete = true;
                                    transferManager.shutdownNow();
                                } else {
                                    if (count == 0 && pendingUploadList != null && !pendingUploadList.isEmpty()) {
                                        isComplete = false;
                                        transferManager.shutdownNow();
                                    }
                                }
                            } catch (Exception ex) {
                                if (CommonUtil.isPrintDebug())
                                    ex.printStackTrace();
                                Crashlytics.logException(ex);
                            }
                        }
                    } catch (Exception ex) {
                        if (CommonUtil.isPrintDebug())
                            ex.printStackTrace();
                        Crashlytics.logException(ex);
                    } finally {
                        try {
                            // The manager for this file is shut down whatever the outcome, since
                            // the next file creates its own.
                            transferManager.shutdownNow();
                        } catch (Exception ex) {
                            Crashlytics.logException(ex);
                        }
                    }
                }
            }
            return isComplete;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                boolean isComplete = (Boolean) o;
                if (isComplete) {
                    uploadVideoCompleted();
                } else {
                    uploadVideoFailed(jobID);
                }
            } catch (Exception ex) {
                if (CommonUtil.isPrintDebug())
                    ex.printStackTrace();
                Crashlytics.logException(ex);
            }
        }
    }

    private void createProfileNotification(String notificationMsg) {

        getSharedPreferences("ES_preference", Context.MODE_PRIVATE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("notif_profile_incomplete", true);
        intent.putExtra("isFromNotification", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(notificationMsg);
        builder.setSmallIcon(R.drawable.ic_app_notification);
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(true);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg));

        Notification notification = builder.build();

        Random random = new Random();
        int notifID = random.nextInt(5000);
        notificationManager.notify(notifID, notification);

    }

    /**
     * Sends a Google Analytics event that uses the event name as both category and label.
     * Synchronized on the service, as is the tracker factory below.
     */
    public synchronized void trackEventData(String eventName) {
        GoogleAnalytics.getInstance(this);
        Tracker t = getAnalyticsTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(eventName)
                .setLabel(eventName)
                .build());
    }

    /**
     * Creates a new tracker on every call, using the production or the development tracker
     * configuration depending on CommonUtil.isProdEnv, with the library logger set to level 0.
     */
    synchronized public Tracker getAnalyticsTracker() {
        GoogleAnalytics analyticsTracker = GoogleAnalytics.getInstance(this);
        analyticsTracker.getLogger().setLogLevel(0);
        Tracker trackerObj;
        if (CommonUtil.isProdEnv())
            trackerObj = analyticsTracker.newTracker(R.xml.global_tracker_production);
        else
            trackerObj = analyticsTracker.newTracker(R.xml.global_tracker_dev);

        return trackerObj;
    }

    /**
     * Sends the event through MoEHelper with time, user email and session duration, then through
     * Google Analytics under the same name. Both sit in one try block, so an exception in the
     * first skips the second.
     */
    public void moEngageEvents(String param) {

        try {
            PayloadBuilder builder = new PayloadBuilder();
            SharedPreferences ES_preference = getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
            builder.putAttrString("time", CommonUtil.getCurrentTime());
            builder.putAttrString("user", ES_preference.getString("login_email", ""));
            builder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(ES_preference.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));
            if (moEHelper != null)
                moEHelper.trackEvent(param, builder.build());

            trackEventData(param);
        } catch (Exception ex) {

            if (CommonUtil.isPrintDebug())
                ex.printStackTrace();
        }

    }


}
