/*
 * Uploads one job's recorded interview videos to Amazon S3 and then posts the answer JSON, the
 * common stage first and the specific stage second. A start command takes the job from the intent
 * extras. After a restart with a null intent, it takes the job from the database record this
 * service left at status 24. The videos are then compressed on a background task, an AWS token is
 * reused from the database or fetched from generateAWSToken, and each file is uploaded on a second
 * background task. Volley posts follow, and their responses move the interviewType field from 1 to
 * 2. Fields such as jobID, pendingUploadList, count, interviewType and requestQueue carry state
 * from step to step, so the steps only work in this order; onDestroy turns any stage still at 24
 * into 25.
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
import com.zenletix.videointerview.model.Status;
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

public class InterviewUploadServiceAmazonS36 extends Service {

    /**
     * User record from the database. Its email and security token feed the AWS token request and
     * the profile update.
     */
    AuthenticateRes.Response authenticateRes;
    /**
     * Remote logger for server and S3 error records. It stays null if creating it throws.
     */
    AndroidLogger logger;
    /**
     * Cognito credentials built in initializeAmazonS3 and handed to every S3 client the upload
     * task creates.
     */
    CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * Job type of the specific stage, read in uploadInterview and -1 until then. Values above 2,
     * or exactly 3 and 4, pick the paid-training paths, and 0 to 2 pick the saveAnswer endpoint.
     */
    int jobTypeSpecific = -1;
    ViewProfileModel viewProfileModel;
    /**
     * isTraining and isPaidInterview come from intent extras or, after a restart, from the
     * database. Together with jobTypeSpecific they decide notifications, endpoints and whether
     * data is deleted after an upload.
     */
    boolean isTraining;
    boolean isPaidInterview;
    /**
     * Answer JSON for each stage, filled by getAnswerResponseObjectFromDB. The common one stays
     * null when only the specific stage is posted.
     */
    String answerJSONSpecific, answerJSONCommon;
    int interviewType = 1; // 1 for common, 2 for specific
    /**
     * S3 failure budget. APIUploadVideos sets it to the number of pending files, and the upload
     * task lowers it by one for each file whose upload throws.
     */
    int count;
    Context context;
    /**
     * Question and video URI of the file the S3 loop is handling, written from the background
     * thread.
     */
    String currentVideoURI, currentQuestionID, jobID;
    String TAG = "UploadServiceAmazonS36";
    Intent intent;
    String securityToken;
    MoEHelper moEHelper;
    /**
     * Questions whose video still needs uploading. Compression swaps in new URIs, and the S3 loop
     * removes each item once it is uploaded or found empty.
     */
    ArrayList<QuestionModel> pendingUploadList;
    /**
     * The S3 loop appends every File it visits here, empty ones included.
     */
    ArrayList<File> fileList = new ArrayList<>();
    /**
     * S3 bucket taken from the AWS token response and set before the upload task starts.
     */
    String bucketName = "";
    /**
     * Stored with the specific stage status, so that a restart with a null intent can look up the
     * job this service left at status 24.
     */
    String serviceName = "InterviewUploadServiceAmazonS36";
    /**
     * Volley queue of the current request. Each post replaces it with a new queue, and
     * cancelRequestQueue stops whichever queue is held at that moment.
     */
    RequestQueue requestQueue;
    /**
     * Set on each start command and stored with the specific stage status.
     */
    long startTime = 0;

    /**
     * Entry point for every start. The method returns the Service default start mode, under which
     * the system may restart the service with a null intent. That case is handled by reading the
     * job from the database instead of from extras.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        this.intent = intent;
        // context and startTime are set first because every later status write depends on them.
        startTime = new Date().getTime();
        context = this;
        try {

            // A failure to create the logger is reported to Crashlytics and does not stop the
            // upload.
            try {
                logger = AndroidLogger.getLogger(context, "LOGENTRIES_TOKEN_PLACEHOLDER", false);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            if (intent != null) {
                Bundle b = intent.getExtras();
                if (b != null) {
                    jobID = b.getString("BUNDLE_JOB_ID");
                    isTraining = b.getBoolean("practice_training");
                    isPaidInterview = b.getBoolean("BUNDLE_IS_PAID_INTERVIEW");
                }
                // Starts the asynchronous chain. This call returns before any video is compressed
                // or uploaded.
                uploadInterview();
            } else {
                DatabaseHelper dh = new DatabaseHelper(context);
                // Restart path: each lookup asks for records of this service name whose specific
                // stage, stage 2, is at status 24.
                jobID = dh.getJobIdForFailedService(serviceName, 24, 2);
                isTraining = dh.getJobTrainingForFailedService(serviceName, 24, 2);
                isPaidInterview = dh.isPaidInterviewType(jobID, 2);
                // The upload goes on only when CommonUtil.checkNull accepts the job ID. Otherwise
                // the service stops at once.
                if (CommonUtil.checkNull(jobID))
                    uploadInterview();
                else
                    stopSelf();
            }
            // Async results are delivered on the main thread only after this method returns, so
            // moEHelper is already assigned when they run. Its users still check for null in case
            // this line was skipped by an exception.
            moEHelper = new MoEngageUtil().getInstanceMoenge(context);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * First step of the chain. With no data connection, both stages are marked 25 and nothing else
     * runs. Otherwise user, job type and profile data are loaded, and the pending videos go to
     * compression.
     */
    public void uploadInterview() {

        ConnectionDetector connectionDetector = new ConnectionDetector(context);
        // Without a connection, mark common and specific interview
        // as upload failed (status 25)
        if (!connectionDetector.checkDataConnection()) {
            updateCommonInterviewStatus(jobID, 25);
            updateSpecificInterviewStatus(jobID, 25);
        } else {
            try {

                DatabaseHelper dh = new DatabaseHelper(context);

                // authenticateRes may stay null here. The token request in getAWSDataFromDB reads
                // it without a check, and any exception there marks the upload failed.
                authenticateRes = dh.getUserData();
                // The job type is read for stage 2, the specific stage.
                jobTypeSpecific = dh.getJobType(jobID, 2);
                if (authenticateRes != null) {
                    authenticateRes.isHasProfile();
                    securityToken = authenticateRes.getUserSecurityToken();
                }

                // The profile is kept for APIUploadProfile, which sends it as its request body.
                viewProfileModel = dh.getProfileData();

            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }

            // This read sits outside the try block, so it runs even if loading the user data
            // failed. A database exception here yields an empty list.
            pendingUploadList = getPendingVideoURIs();

            // Compression runs off the main thread. Its onPostExecute continues with
            // APIUploadVideos.
            new VideoCompressor().execute();
        }
    }

    /**
     * Only started, never bound: returning null refuses any bind request.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Second step, called after compression. It marks both stages 24, records the total byte size
     * about to be uploaded and sets the failure budget, then starts the token and S3 step.
     */
    public void APIUploadVideos() {

        updateCommonInterviewStatus(jobID, 24);
        updateSpecificInterviewStatus(jobID, 24);
        double totalUploadSize = 0;
        try {

            // Sizes are summed from the URIs set after compression, so the recorded total is what
            // will actually be sent. For example, files of 2 MB and 3 MB record 5 MB. A malformed
            // URI throws and skips the database insert.
            for (QuestionModel model : pendingUploadList) {

                URI uri = URI.create(model.getURI());
                File file = new File(uri);
                totalUploadSize += file.length();
            }

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            databaseHelper.insertInterviewUploadData(jobID, totalUploadSize);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // A fresh queue is created here. getAWSDataFromDB replaces it when a new token has to be
        // fetched.
        requestQueue = Volley.newRequestQueue(context);
        if (pendingUploadList != null) {
            // For example, with 3 pending files count starts at 3 and drops to 1 after two uploads
            // throw. At 0, the task shuts its transfer manager down.
            count = pendingUploadList.size();
        }

        getAWSDataFromDB();
    }

    /**
     * Reuses the AWS token stored in the database if it is younger than 64,800,000 ms, which is 18
     * hours. A token stored 10 hours ago is reused; one stored 20 hours ago, or no stored token,
     * leads to a generateAWSToken request.
     */
    private void getAWSDataFromDB() {

        try {
            DatabaseHelper dh = new DatabaseHelper(getBaseContext());
            AWSTokenRes.Response dataAWS = dh.getAWSToken();

            if (dataAWS != null && (new Date().getTime() - dataAWS.getAwsTime()) <= 64800000L) {

                initializeAmazonS3(dataAWS);
            } else {
                String emailID = authenticateRes.getEmail();
                String userAPIToken = authenticateRes.getUserSecurityToken();

                GetDataGenericReq getDataGenericReq = new GetDataGenericReq();

                // If either value is null, the request body is sent with neither field set.
                if (emailID != null && userAPIToken != null) {
                    getDataGenericReq.setEmailID(emailID);
                    getDataGenericReq.setUserSecurityToken(userAPIToken);
                }

                Gson gson = new Gson();
                String strReq = gson.toJson(getDataGenericReq);
                AWSGetTokenAPI(strReq);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
            uploadVideoFailed(jobID);
        }
    }

    /**
     * Builds Cognito credentials in the US_EAST_1 region from the identity pool, identity ID,
     * token and provider name in the response, then starts the S3 task. If building throws, the
     * exception is only logged and no upload starts. The stages stay at 24 until onDestroy turns
     * them into 25.
     */
    private void initializeAmazonS3(AWSTokenRes.Response responseData) {

        try {

            // bucketName has to be set before the task starts, because every upload in it targets
            // this bucket.
            bucketName = responseData.getS3BucketName();
            DeveloperAuthenticationProvider developerProvider = new DeveloperAuthenticationProvider(
                    null, responseData.getIdentityPoolId(),
                    Regions.US_EAST_1, context, responseData.getIdentityId(),
                    responseData.getAwsToken(), responseData.getDeveloperProviderName());

            credentialsProvider = new CognitoCachingCredentialsProvider(
                    context, developerProvider, Regions.US_EAST_1);

            new uploadVideosToAmazon().execute();

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Deletes the local file named by the path part of a URI string. A missing file or a parse
     * failure is ignored.
     */
    private void deleteVideoFile(String url) {
        try {
            Uri uri = Uri.parse(url);
            File file = new File(uri.getPath());
            file.delete();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
        }
    }

    /**
     * Stores the S3 key returned for a question. The fourth argument is 1 for real interviews and
     * for paid training with jobTypeSpecific above 2, and 0 for other training. For example, paid
     * training of type 3 passes 1, while unpaid training of type 3 passes 0.
     */
    public void updateVideoURL(String jobID, String qID, String URI) {
        try {

            if (!isTraining) {
                new DatabaseHelper(context).updateVideoURL(
                        jobID, URI, qID, 1, true);
            } else if (isPaidInterview && jobTypeSpecific > 2) {
                new DatabaseHelper(context).updateVideoURL(
                        jobID, URI, qID, 1, true);
            } else {
                new DatabaseHelper(context).updateVideoURL(
                        jobID, URI, qID, 0, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the video URI row of one question. The S3 loop calls it when a file is empty, and
     * any error is ignored.
     */
    public void deleteVideoURI(String jobID, String qID) {
        try {

            DatabaseHelper dh = new DatabaseHelper(context);
            dh.deleteVideoURI(jobID, qID);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the local videos first and then the interview rows. When a video URI contains
     * COMPRESSED_PREFIX, the original file's URI is that URI with the prefix removed, and that
     * file is deleted too. The two steps have separate try blocks, so a file error still lets the
     * rows be deleted.
     */
    public void deleteInterviewFromDB(String jobID) {

        DatabaseHelper dh = new DatabaseHelper(context);
        try {

            ArrayList<String> videosList = dh.getVideoURIMap(jobID);

            for (String video : videosList) {

                deleteVideoFile(video);

                if (video.contains(CommonUtil.COMPRESSED_PREFIX)) {

                    String originalVideoURI = video.replace(
                            CommonUtil.COMPRESSED_PREFIX, "");
                    deleteVideoFile(originalVideoURI);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        try {

            dh.deleteInterviewFromDB(jobID);
        } catch (Exception e) {

            Crashlytics.logException(e);
        }
    }

    /**
     * Stage 1 is the common interview, matching interviewType 1.
     */
    private void updateCommonInterviewStatus(String jobID, int interviewStatus) {

        new DatabaseHelper(context).updateInterviewStatus(jobID,
                1, interviewStatus);
    }

    /**
     * Stage 2 status is written together with serviceName and startTime, the values the restart
     * lookup in onStartCommand searches by.
     */
    private void updateSpecificInterviewStatus(String jobID, int interviewStatus) {

        DatabaseHelper dh = new DatabaseHelper(context);
        dh.updateInterviewStatus(jobID, 2, interviewStatus, serviceName, startTime);
    }

    /**
     * Returns the job's videos not yet uploaded, or an empty list if the database query throws.
     */
    private ArrayList<QuestionModel> getPendingVideoURIs() {
        ArrayList<QuestionModel> pendingDeleteList = null;
        try {
            DatabaseHelper dh = new DatabaseHelper(context);
            pendingDeleteList = dh.getPendingVideoURIs(jobID);
        } catch (Exception e) {
            e.printStackTrace();
            pendingDeleteList = new ArrayList<QuestionModel>();
        }
        return pendingDeleteList;
    }

    /**
     * Per-stage token sent as the securityToken header of an answer post. It is an empty string if
     * the database read fails.
     */
    private String getInterviewSecurityToken(int interviewTyp) {

        String interviewSecurityToken = "";

        try {

            DatabaseHelper dh = new DatabaseHelper(context);
            interviewSecurityToken = dh.getInterviewSecurityToken(jobID,
                    interviewTyp);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }

        return interviewSecurityToken;
    }

    private String getAPIURL(String apiName) {
        return CommonUtil.getAPIURL(context, apiName);
    }

    private String getAppKey() {
        return CommonUtil.getAppKey(context);
    }

    /**
     * Cancels every request still in the current queue and stops it. A null queue throws inside
     * the try and is ignored.
     */
    private void cancelRequestQueue() {
        try {

            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Runs once every video is in S3. It stops the current queue and moves on to posting answers,
     * starting with the common stage.
     */
    private void uploadVideoCompleted() {

        cancelRequestQueue();
        SaveCommonInterview();
    }

    /**
     * Ends the run after an S3 or token failure. It sends an analytics event, sets both stages to
     * 25 and broadcasts. A retry notification is shown only for real interviews and for paid
     * training with jobTypeSpecific above 2. Finally it stops the queue and the service.
     */
    private void uploadVideoFailed(String jobID) {

        try {
            if (!isTraining) {
                trackEventData(EPConstants.G_ANALYTICS_EVENT_VIDEO_UPLOAD_FAIL);
            } else {
                trackEventData(EPConstants.G_ANALYTICS_EVENT_MOCK_VIDEO_UPLOAD_FAIL);
            }
        } catch (Exception e) {
        }

        updateCommonInterviewStatus(jobID, 25);
        updateSpecificInterviewStatus(jobID, 25);
        CommonUtil.broadcastUploadCompletion(context);
        if (!isTraining) {
            createNotification(false,
                    context.getResources().getString(R.string.upload_failure_retry));
        } else {
            if (isPaidInterview && jobTypeSpecific > 2) {
                createNotification(false,
                        context.getResources().getString(R.string.upload_failure_retry));
            }
        }
        cancelRequestQueue();
        stopSelf();
    }

    /**
     * Loads the saved answers of both stages, fills in video URLs and time taken, and serializes
     * them into answerJSONCommon and answerJSONSpecific. It can set interviewType to 2 but never
     * sets it back to 1.
     */
    private void getAnswerResponseObjectFromDB(String jobID) {

        int commonIntStat = 0;

        SaveInterviewReq resSaveInterviewCommon = null;
        SaveInterviewReq resSaveInterviewSpecific = null;

        Gson gsonSaveInterviewObject = new Gson();
        try {
            DatabaseHelper dh = new DatabaseHelper(context);

            try {

                // If one of these reads throws, the rest keep their defaults, status 0 and null
                // answers. A null common request then sends the flow straight to the specific
                // stage.
                commonIntStat = dh.getInterviewStatus(jobID, 1);
                resSaveInterviewCommon = dh.getAnswers(jobID, 1);
                resSaveInterviewSpecific = dh.getAnswers(jobID, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If common answers are missing or the common interview is
            // already completed, post only specific, otherwise post both
            if (resSaveInterviewCommon == null
                    || commonIntStat == 26) {
                interviewType = 2;
            }

            // One map from question ID to video URL serves both stages.
            HashMap<String, String> videoURLMap = dh.getVideoURLMap(jobID);
            resSaveInterviewCommon = UpdateVideoURLSAndTimeTakenToAnswers(
                    resSaveInterviewCommon, videoURLMap);
            resSaveInterviewSpecific = UpdateVideoURLSAndTimeTakenToAnswers(
                    resSaveInterviewSpecific, videoURLMap);

            try {

                // With interviewType 2, answerJSONCommon keeps whatever value it already had.
                if (interviewType == 2) {
                    answerJSONSpecific = gsonSaveInterviewObject
                            .toJson(resSaveInterviewSpecific);
                } else {
                    answerJSONCommon = gsonSaveInterviewObject
                            .toJson(resSaveInterviewCommon);
                    answerJSONSpecific = gsonSaveInterviewObject
                            .toJson(resSaveInterviewSpecific);
                }

            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                }

                Crashlytics.logException(e);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites each answer in place and returns the same object, or null unchanged. When the map
     * has entries, an answer whose qID is missing from it gets a single space as its URL; a null
     * or empty map leaves URLs alone. Time taken is set in seconds from the begin and end times,
     * and an answer whose times can't be converted keeps its old value.
     */
    private SaveInterviewReq UpdateVideoURLSAndTimeTakenToAnswers(
            SaveInterviewReq resSaveInterviewReq,
            HashMap<String, String> videoURLMap) {

        if (resSaveInterviewReq != null
                && resSaveInterviewReq.getAnswers() != null) {

            Iterator<SaveInterviewReq.Answer> answersItr = resSaveInterviewReq
                    .getAnswers().iterator();

            while (answersItr.hasNext()) {

                SaveInterviewReq.Answer ansData = answersItr.next();
                String qId = ansData.getqID();

                if (videoURLMap != null && videoURLMap.size() > 0) {
                    ansData.setVideoURL(videoURLMap.get(qId) == null ? " "
                            : videoURLMap.get(qId));
                }

                try {

                    ansData.setTimeTaken(Long.toString(CommonUtil
                            .getTimeDurationInSec(ansData.getBeginTime(),
                                    ansData.getEndTime())));
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return resSaveInterviewReq;
    }

    /**
     * Posts the common stage, or goes straight to the specific stage when
     * getAnswerResponseObjectFromDB chose 2. isTraining is read again here, from the intent or
     * from the database.
     */
    public void SaveCommonInterview() {

        getAnswerResponseObjectFromDB(jobID);
        if (intent == null) {
            DatabaseHelper dh = new DatabaseHelper(context);
            isTraining = dh.getJobTrainingForFailedService(serviceName, 24, 2);
        } else {
            Bundle b = intent.getExtras();
            isTraining = b.getBoolean("practice_training");
        }

        // Real interviews use updateAnswers. Training uses updateAnswers when paid with job type 3
        // or 4, and saveAnswer for job types 0 to 2. Any other combination, such as unpaid
        // training of type 3, posts nothing.
        if ((interviewType == 1)
                && (answerJSONCommon != null)) {
            if (!isTraining) {
                // The security token is fetched for the current interviewType, which is 1 in this
                // branch.
                uploadInterview(answerJSONCommon, getInterviewSecurityToken(interviewType),
                        getAPIURL("updateAnswers"));
            } else {
                if (isPaidInterview
                        && (jobTypeSpecific == 3 || jobTypeSpecific == 4)) {
                    uploadInterview(answerJSONCommon, getInterviewSecurityToken(interviewType),
                            getAPIURL("updateAnswers"));
                } else if (jobTypeSpecific == 0
                        || jobTypeSpecific == 1
                        || jobTypeSpecific == 2) {
                    uploadInterview(answerJSONCommon, getInterviewSecurityToken(interviewType),
                            getAPIURL("saveAnswer"));
                }
            }
        } else if (interviewType == 2
                && answerJSONSpecific != null) {
            SaveSpecificInterview();
        }
    }

    /**
     * Posts the specific-stage answers with the same endpoint rules as the common stage. It does
     * nothing unless interviewType is already 2 and the JSON exists. It is reached after the
     * common response or directly from SaveCommonInterview.
     */
    public void SaveSpecificInterview() {

        if (intent == null) {
            DatabaseHelper dh = new DatabaseHelper(context);
            isTraining = dh.getJobTrainingForFailedService(serviceName, 24, 2);
        } else {
            Bundle b = intent.getExtras();
            isTraining = b.getBoolean("practice_training");
        }
        if ((interviewType == 2)
                && (answerJSONSpecific != null)) {
            if (!isTraining) {
                uploadInterview(answerJSONSpecific, getInterviewSecurityToken(interviewType),
                        getAPIURL("updateAnswers"));
            } else {
                if (isPaidInterview
                        && (jobTypeSpecific == 3 || jobTypeSpecific == 4)) {
                    uploadInterview(answerJSONSpecific, getInterviewSecurityToken(interviewType),
                            getAPIURL("updateAnswers"));
                } else if (jobTypeSpecific == 0
                        || jobTypeSpecific == 1
                        || jobTypeSpecific == 2) {
                    uploadInterview(answerJSONSpecific, getInterviewSecurityToken(interviewType),
                            getAPIURL("saveAnswer"));
                }
            }
        }
    }

    /**
     * Posts one stage's answer JSON on a new Volley queue. That new queue object becomes
     * requestQueue, which InterviewUploadCompleted compares against after handling a response.
     */
    public void uploadInterview(String data, String securitytoken, String APIUrl) {

        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();
        final String securityTokenAPI = securitytoken;
        JSONObject JSONRequest = null;
        Log.d(TAG, "JSON Sent to server: " + data);
        Log.d(TAG, "JSON Sent to server: " + APIUrl);
        // If data is not valid JSON, the request goes out with a null body.
        try {
            JSONRequest = new JSONObject(data);
        } catch (JSONException e) {
            if (CommonUtil.isPrintDebug()) {

                Log.e(TAG, "" + e.getMessage());
            }
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, APIUrl, JSONRequest,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        InterviewUploadCompleted(response);

                    }
                }, new Response.ErrorListener() {

            // A network or HTTP error ends the run through InterviewUploadFailed, which stops the
            // service. Listeners get the done event only when the failing post was the specific
            // one.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (CommonUtil.isPrintDebug()) {
                }
                try {

                    logger.error("Error Response, SERVER: https://jobs.example, API: UploadInterview, " + "JOB ID: " + jobID + ", TIME:  [" + CommonUtil.getLoggerTime() + "] " + "ERROR: " + error + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: " +
                            (error.networkResponse != null ? error.networkResponse.statusCode : 0));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                InterviewUploadFailed();
                if (interviewType == 2) {
                    EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("appKey", getAppKey());
                params.put("securityToken", securityTokenAPI);
                params.put("appVersion", "131");
                params.put("publisherID", "");
                params.put("client", "android");
                if (!CommonUtil.isProdEnv()) {

                    params.put("Content-Type", "application/json");
                }
                return params;
            }
        };

        // The timeout is 150,000 ms, or 150 seconds, with zero retries and backoff multiplier 1. A
        // timed-out post is therefore reported as an error instead of being sent again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Handles a stage's answer response by its result code, then either posts the specific stage
     * or finishes. resCode stays 0 when the response or its status is missing, which leads to the
     * retry branch. For example, a null response while interviewType is 1 marks both stages 25.
     */
    private void InterviewUploadCompleted(JSONObject response) {
        Log.d(TAG, "InterviewUploadCompleted " + response);
        Gson gson = new Gson();
        // The queue is cancelled before any next post creates a new one.
        cancelRequestQueue();
        // A different queue after handling means another answer post has been sent.
        final RequestQueue handledQueue = requestQueue;
        int resCode = 0;
        try {

            try {
                if (response != null) {
                    SaveInterviewRes res = gson.fromJson(response.toString(),
                            SaveInterviewRes.class);
                    Status status = res.getStatus();
                    if (status != null) {
                        resCode = status.getResCode();
                    }
                }

                // 10001 is handled as acceptance. Stage 1 becomes 26 for real interviews and for
                // paid training above type 2, and 23 otherwise; then the specific stage is posted.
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

                        // When the specific stage is accepted, analytics are sent first. Real
                        // interviews and paid training above type 2 then delete their local files
                        // and rows, while other training keeps them with stage 2 at 23.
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
                        if (interviewType == 2) {
                            EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                        }

                    }
                } else if (resCode == EPConstants.INTERVIEW_ALREADY_TAKEN
                        || resCode == EPConstants.REGCODE_INVALID
                        || resCode == EPConstants.REGCODE_EXPIRED) {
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
                            logger.error("Error Response, SERVER: https://jobs.example" +
                                    ",  API: UploadInterview, " + "INTERVIEW TYPE: " + interviewType + ", "
                                    + " RESPONSE CODE: " + resCode + " JOB ID-> "
                                    + jobID + " TIME:  ["
                                    + CommonUtil.getLoggerTime() + "]");
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        interviewType = 2;
                        SaveSpecificInterview();
                    } else if (interviewType == 2) {
                        deleteInterviewFromDB(jobID);
                        createNotification(true,
                                context.getResources().getString(R.string.upload_not_success));
                        if (interviewType == 2) {
                            EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                        }
                    }
                } else if (resCode == 0 || resCode == 20001
                        || resCode == EPConstants.UNHOST_EXCEPTION) {
                    if (interviewType == 1) {
                        updateCommonInterviewStatus(jobID, 25);
                        updateSpecificInterviewStatus(jobID, 25);
                    } else if (interviewType == 2) {
                        updateSpecificInterviewStatus(jobID, 25);
                    }
                    if (!isTraining) {
                        createNotification(
                                true,
                                context.getResources().getString(R.string.upload_failure_retry));
                    } else {
                        if (isPaidInterview && jobTypeSpecific > 2) {
                            createNotification(
                                    true,
                                    context.getResources().getString(
                                            R.string.upload_failure_retry));
                        }
                    }

                    try {
                        logger.error("Error Response, SERVER: https://jobs.example" +
                                "  API: UploadInterview, " + "INTERVIEW TYPE: " + interviewType + ", "
                                + " RESPONSE CODE: " + resCode + " JOB ID-> "
                                + jobID + " TIME:  ["
                                + CommonUtil.getLoggerTime() + "]");
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                    CommonUtil.broadcastUploadCompletion(context);
                    if (interviewType == 2) {
                        EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                    }
                } else {
                    if (!isTraining) {
                        deleteInterviewFromDB(jobID);
                        createNotification(
                                true,
                                context.getResources().getString(R.string.upload_failure_fatal));
                    } else {
                        if (isPaidInterview && jobTypeSpecific > 2) {
                            deleteInterviewFromDB(jobID);
                            createNotification(
                                    true,
                                    context.getResources().getString(R.string.upload_failure_fatal));
                        }
                    }
                    CommonUtil.broadcastUploadCompletion(context);
                    if (interviewType == 2) {
                        EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                    }
                }

            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                }

                // On a parse error the raw response is logged. This catch changes no status.
                if (e instanceof JsonSyntaxException) {

                    if (response != null) {

                        logger.error("JSON SYNTAX EXCEPTION " + response.toString());
                    }

                }

                Crashlytics.logException(e);
            }
        } finally {
            // This runs for every outcome of this response and stops the service when
            // interviewType is 2 at this point and no specific post is still pending.
            if (interviewType == 2 && requestQueue == handledQueue) {
                stopSelf();
            }
        }
    }

    /**
     * Reports a finished upload three ways: an analytics event, the job's stored total data usage,
     * and a MoEngage event carrying the session duration since the stored app start time. Each
     * part has its own try block, so one failing does not skip the others.
     */
    private void updateAnalyticsData() {

        try {
            trackEventData(EPConstants.G_ANALYTICS_EVENT_INTERVIEW_UPLOAD_COMPLETE);
        } catch (Exception e) {
        }
        try {

            DatabaseHelper dh = new DatabaseHelper(context);
            AnalyticsHelper ah = new AnalyticsHelper(context);
            ah.pushAnalyticsData(
                    jobID,
                    EPConstants.ANALYTICS_EVENT_DATA_CONSUMED,
                    String.valueOf(dh.getTotalDataUsage(jobID)),
                    EPConstants.ANALYTICS_SCREEN_UPLOAD_INTERVIEW);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        try {
            SharedPreferences prefs = getSharedPreferences(
                    "ES_preference", Context.MODE_PRIVATE);
            PayloadBuilder p = new PayloadBuilder();
            p.putAttrString("screen",
                    EPConstants.ANALYTICS_SCREEN_UPLOAD_INTERVIEW);
            p.putAttrString("time", CommonUtil.getCurrentTime());
            p.putAttrString("jobID", "");
            p.putAttrString("user", prefs.getString("login_email", ""));

            p.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(
                    prefs.getString("PREF_APP_START_TIME", ""),
                    CommonUtil.getCurrentTime()));
            if (moEHelper != null) {
                moEHelper.trackEvent(EPConstants.ANALYTICS_EVENT_DATA_CONSUMED,
                        p.build());
            }
        } catch (Exception e1) {

            if (CommonUtil.isPrintDebug()) {
                e1.printStackTrace();
            }
            Crashlytics.logException(e1);
        }
    }

    /**
     * Handles a failed answer post. The current stage goes to 25, and on stage 1 stage 2 does too.
     * A retry notification is shown whatever the training flags, and then the service stops.
     */
    private void InterviewUploadFailed() {
        try {
            trackEventData(EPConstants.G_ANALYTICS_EVENT_INTERVIEW_UPLOAD_FAIL);
        } catch (Exception e) {
        }
        Log.d(TAG, "InterviewUploadFailed");
        cancelRequestQueue();
        if (interviewType == 1) {
            updateCommonInterviewStatus(jobID, 25);
            updateSpecificInterviewStatus(jobID, 25);
        } else if (interviewType == 2) {
            updateSpecificInterviewStatus(jobID, 25);
        }
        createNotification(false,
                context.getResources().getString(R.string.upload_failure_retry));
        CommonUtil.broadcastUploadCompletion(context);
        stopSelf();
    }

    /**
     * Shows a notification that opens MainActivity with isFromNotification set. It always uses id
     * 0, so each new call replaces the previous notification posted here.
     */
    public void createNotification(boolean isSuccess,
                                   String notificationMsg) {

        getSharedPreferences("ES_preference", Context.MODE_PRIVATE);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("isFromNotification", true);
        intent.putExtra("notif_profile_incomplete", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

        android.support.v4.app.NotificationCompat.Builder notification = new android.support.v4.app.NotificationCompat.Builder(
                context);
        notification.setContentTitle(context.getResources().getString(
                R.string.app_name));
        notification.setContentText(notificationMsg);

        notification.setSmallIcon(R.drawable.ic_app_notification);
        notification.setContentIntent(pIntent);
        notification.setAutoCancel(true);
        notification
                .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle()
                        .bigText(notificationMsg));
        Notification notif = notification.build();

        notificationManager.notify(0, notif);
    }

    /**
     * Runs on every stop, successful ones included. handleFailureScenario therefore only rewrites
     * stages that are still at 24.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handleFailureScenario();
    }

    /**
     * Schedules TaskCanceler 60,000 ms, one minute, later on a Handler bound to the calling
     * thread's looper.
     */
    private void setupTaskCancelTimerTask() {
        Handler handler1 = new Handler();
        TaskCanceler t1 = new TaskCanceler();
        handler1.postDelayed(t1, 60000L);

    }

    /**
     * Turns any stage still at 24 into 25 and then broadcasts. For example, a run killed during
     * the S3 upload leaves 24, which becomes 25 here; stages at 23, 25 or 26 are not touched.
     */
    private void handleFailureScenario() {

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        int commonIntStatue = dbHelper.getInterviewStatus(jobID, 1);
        int specificIntStatue = dbHelper.getInterviewStatus(jobID, 2);

        if (commonIntStatue == 24)
            dbHelper.updateInterviewStatus(jobID, 1, 25);

        if (specificIntStatue == 24)
            dbHelper.updateInterviewStatus(jobID, 2, 25);

        CommonUtil.broadcastUploadCompletion(context);
    }

    /**
     * If stage 2 is still at 24 when this runs, it cancels every request in the current queue and
     * marks leftover 24 stages as 25. It does not stop the service.
     */
    public class TaskCanceler implements Runnable {
        @Override
        public void run() {

            DatabaseHelper dh = new DatabaseHelper(context);
            int interviewStatus = dh.getInterviewStatus(jobID, 2);

            if (interviewStatus == 24) {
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
     * Returns the AWS token record stored in the database, or null if the read throws.
     */
    private AWSTokenRes.Response getIdentityIdAndTokenFromDB() {

        AWSTokenRes.Response resData = null;
        try {
            DatabaseHelper dh = new DatabaseHelper(context);
            resData = dh.getAWSToken();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }

            Crashlytics.logException(e);
        }

        return resData;
    }

    /**
     * Requests a new AWS token. The old queue is stopped first, then a new one posts to
     * generateAWSToken. On result 10001 the token is saved, so runs within the next 18 hours can
     * reuse it, and S3 setup starts. Any other result, or a network error, marks the upload
     * failed.
     */
    private void AWSGetTokenAPI(String strGetTokenReq) {

        cancelRequestQueue();
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();

        JSONObject JSONRequest = null;
        final Gson gson = new Gson();
        try {
            JSONRequest = new JSONObject(strGetTokenReq);
        } catch (JSONException e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                getAPIURL(context, "generateAWSToken"),
                JSONRequest, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    AWSTokenRes dataAWS = gson.fromJson(response.toString(),
                            AWSTokenRes.class);

                    if (dataAWS != null) {
                        if (dataAWS.getStatus() != null
                                && dataAWS.getStatus().getResCode() == 10001) {
                            DatabaseHelper dh = new DatabaseHelper(context);
                            dh.insertAWSToken(dataAWS.getResponse());
                            initializeAmazonS3(dataAWS.getResponse());

                        } else {

                            uploadVideoFailed(jobID);
                        }
                    } else {

                        uploadVideoFailed(jobID);
                    }
                } catch (Exception e) {

                    if (CommonUtil.isPrintDebug()) {
                        e.printStackTrace();
                    }
                    Crashlytics.logException(e);

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {

                    try {
                        logger.error("Error Response, SERVER: https://jobs.example  API: generateAWSToken,  TIME:  [" + CommonUtil.getLoggerTime() + "] " + "ERROR: " + error + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: " +
                                (error.networkResponse != null ? error.networkResponse.statusCode : 0));
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    uploadVideoFailed(jobID);

                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug()) {
                        e.printStackTrace();
                    }

                    Crashlytics.logException(e);
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // Unlike the answer post, this request always sets Content-Type.
                params.put("Content-Type", "application/json");
                params.put("appKey", getAppKey());
                params.put("appVersion", "131");
                params.put("publisherID", "");
                params.put("client", "android");
                return params;
            }
        };
        // Same 150-second, single-attempt policy as the answer post.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1f));
        requestQueue.add(jsonObjectRequest);
    }

    private String getAPIURL(Context context, String apiName) {
        return CommonUtil.getAPIURL(context, apiName);
    }

    /**
     * Alternative first step that posts the stored profile to updateProfile before compression. On
     * 10001 it marks the user as having a profile, stores the profile, starts VideoCompressor and
     * sends an analytics event. A null parsed response, another code or a network error marks the
     * upload failed.
     */
    private void APIUploadProfile() {
        updateCommonInterviewStatus(jobID, 24);
        updateSpecificInterviewStatus(jobID, 24);
        Gson gsonObj = new Gson();
        String strReq = gsonObj.toJson(viewProfileModel);

        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();
        JSONObject JSONRequest = null;
        // authenticateRes has to be non-null here. Its email is captured for the database updates
        // in the response handler.
        final String emailID = authenticateRes.getEmail();
        try {
            JSONRequest = new JSONObject(strReq);
            Log.d(TAG, "---REQUEST---" + JSONRequest);
        } catch (JSONException e1) {
            if (CommonUtil.isPrintDebug()) {
                e1.printStackTrace();
            }
            Crashlytics.logException(e1);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                getAPIURL(context, "updateProfile"),
                JSONRequest, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    Gson g = new Gson();
                    GenericRes updateProfileRes = g.fromJson(
                            response.toString(), GenericRes.class);
                    if (updateProfileRes == null) {

                        uploadVideoFailed(jobID);
                        return;
                    } else {

                        if (updateProfileRes.getStatus().getResCode() == 10001) {

                            DatabaseHelper dh = new DatabaseHelper(context);
                            dh.updateHasProfile(true, emailID);

                            DatabaseHelper dbHelper = new DatabaseHelper(context);
                            dbHelper.updateProfileData(emailID,
                                    viewProfileModel);

                            new VideoCompressor().execute();

                        } else {

                            uploadVideoFailed(jobID);
                            return;
                        }
                    }
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug()) {
                        e.printStackTrace();
                    }
                    Crashlytics.logException(e);

                    return;
                }

                try {
                    trackEventData(EPConstants.G_ANALYTICS_EVENT_FIRST_PROFILE_UPLOAD_COMPLETE);
                } catch (Exception e) {
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    try {
                        logger.error("Error Response, SERVER: https://jobs.example,  API: updateProfile,  TIME:  [" + CommonUtil.getLoggerTime() + "] " + "ERROR: " + error + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: " +
                                (error.networkResponse != null ? error.networkResponse.statusCode : 0));
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    uploadVideoFailed(jobID);

                } catch (Exception e) {

                    if (CommonUtil.isPrintDebug()) {
                        e.printStackTrace();
                    }

                    Crashlytics.logException(e);
                }
            }
        }) {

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
        // 60,000 ms timeout with no retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Shows a notification that opens MainActivity with notif_profile_incomplete set. It uses a
     * random id from 0 to 4999, so successive notifications usually appear side by side instead of
     * replacing each other.
     */
    private void createProfileNotification(String notificationMsg) {

        getSharedPreferences("ES_preference", Context.MODE_PRIVATE);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("notif_profile_incomplete", true);
        intent.putExtra("isFromNotification", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

        android.support.v4.app.NotificationCompat.Builder notification = new android.support.v4.app.NotificationCompat.Builder(
                context);
        notification.setContentTitle(context.getResources().getString(
                R.string.app_name));
        notification.setContentText(notificationMsg);

        notification.setSmallIcon(R.drawable.ic_app_notification);
        notification.setContentIntent(pIntent);
        notification.setAutoCancel(true);
        notification
                .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle()
                        .bigText(notificationMsg));

        Notification notif = notification.build();
        Random random = new Random();
        int random_index = random.nextInt(5000);
        notificationManager.notify(random_index, notif);

    }

    /**
     * Sends one analytics event whose category and label are both the action string. A new tracker
     * is built on every call.
     */
    synchronized public void trackEventData(String action) {

        GoogleAnalytics.getInstance(this);
        Tracker t = getAnalyticsTracker();
        t.send(new HitBuilders.EventBuilder().setCategory(action)
                .setLabel(action).build());

    }

    /**
     * Builds the tracker from the production or the development XML configuration, chosen by
     * CommonUtil.isProdEnv.
     */
    synchronized public Tracker getAnalyticsTracker() {

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.getLogger().setLogLevel(0);

        Tracker t;
        if (CommonUtil.isProdEnv()) {
            t = analytics.newTracker(R.xml.global_tracker_production);
        } else {
            t = analytics.newTracker(R.xml.global_tracker_dev);
        }
        return t;
    }

    /**
     * Sends the named event to MoEngage with the time, the user email and the duration since app
     * start, and sends the same name as an analytics event. Any failure is swallowed.
     */
    public void moEngageEvents(String eventName) {

        try {
            PayloadBuilder p = new PayloadBuilder();
            SharedPreferences prefs = this.getSharedPreferences("ES_preference", Context.MODE_PRIVATE);

            p.putAttrString("time", CommonUtil.getCurrentTime());
            p.putAttrString("user", prefs.getString("login_email", ""));
            p.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(prefs.getString("PREF_APP_START_TIME", ""),
                        CommonUtil.getCurrentTime()));

            if (moEHelper != null) {
                moEHelper.trackEvent(eventName, p.build());
            }

            trackEventData(eventName);

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Background task that uploads the pending files to S3 one at a time and returns a Boolean,
     * which onPostExecute turns into the completed or failed path. The result is true only when
     * the pending list ends up empty. A file whose upload throws stays in the list, so it makes
     * the result false.
     */
    public class uploadVideosToAmazon extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {

            boolean isUploadSuccess = false;

            // If the list is null or empty at this point, it is read again from the database.
            if (pendingUploadList == null || pendingUploadList.size() == 0) {

                pendingUploadList = getPendingVideoURIs();
            }

            if (pendingUploadList != null && pendingUploadList.size() == 0) {

                isUploadSuccess = true;
            }

            if (pendingUploadList != null) {
                Iterator<QuestionModel> itr = pendingUploadList.iterator();
                while (itr.hasNext()) {

                    QuestionModel model = itr.next();
                    currentQuestionID = model.getQuestionID();
                    currentVideoURI = model.getURI();
                    URI mediaFileURI = URI.create(currentVideoURI);
                    File file = new File(mediaFileURI);

                    fileList.add(file);

                    // length() is 0 for a missing or empty file. Such a question's URI row is
                    // deleted and it is dropped from the list instead of being uploaded.
                    if (file.length() == 0) {
                        deleteVideoURI(jobID, currentQuestionID);
                        itr.remove();
                        if (pendingUploadList != null && pendingUploadList.size() == 0) {

                            isUploadSuccess = true;
                            continue;
                        }
                        // Empty files don't lower count, so this holds only when earlier failures
                        // had already used up the budget or it started at 0.
                        if (count == 0 && pendingUploadList != null && !pendingUploadList.isEmpty()) {
                            isUploadSuccess = false;
                            continue;
                        }
                        continue;
                    }

                    // Each file gets its own client and TransferManager, and the finally block
                    // shuts the manager down after every file.
                    ClientConfiguration clientConfiguration = new ClientConfiguration();
                    // Waits 120,000 ms, two minutes, before each retry.
                    RetryPolicy.BackoffStrategy backoffStrategy = new RetryPolicy.BackoffStrategy() {
                        @Override
                        public long delayBeforeNextRetry(AmazonWebServiceRequest originalRequest, AmazonClientException exception, int retriesAttempted) {

                            Log.d(TAG, "retries attempted " + retriesAttempted);
                            return 120000;
                        }
                    };

                    // The policy is built with a maximum error retry of 2 and the backoff above.
                    // The connection timeout is 480,000 ms, eight minutes.
                    RetryPolicy retryPolicy = new RetryPolicy(null, backoffStrategy, 2, true);
                    clientConfiguration.setRetryPolicy(retryPolicy);
                    clientConfiguration.setConnectionTimeout(480000);

                    AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider, clientConfiguration);
                    TransferManager transferManager = new TransferManager(s3Client);

                    // The S3 object key is the local file name. That key is later stored as the
                    // question's video URL.
                    Upload upload = transferManager.upload(bucketName, file.getName(), file);
                    UploadResult result = null;

                    try {

                        try {

                            // Blocks this background thread until the transfer finishes or throws.
                            result = upload.waitForUploadResult();
                        } catch (AmazonServiceException e) {
                            // Every catch below lowers count. When it reaches 0, the manager is
                            // shut down at once.
                            count -= 1;

                            if (count == 0) {

                                isUploadSuccess = false;

                                try {

                                    transferManager.shutdownNow();
                                } catch (Exception exp) {
                                    Crashlytics.logException(exp);
                                }
                            }

                            if (CommonUtil.isPrintDebug()) {
                                e.printStackTrace();
                            }
                        } catch (AmazonClientException e) {
                            count -= 1;
                            if (count == 0) {
                                isUploadSuccess = false;
                                try {

                                    transferManager.shutdownNow();
                                } catch (Exception exp) {
                                    Crashlytics.logException(exp);
                                }
                            }
                            if (CommonUtil.isPrintDebug()) {
                                e.printStackTrace();
                            }

                            try {

                                logger.error("Error Response, API: S3VideoUpload, " + "JOB ID-> " + jobID + "  TIME:  ["
                                        + CommonUtil.getLoggerTime() + "] "
                                        + "ERROR ->" + e + " ERROR MSG: "
                                        + e.getMessage());
                            } catch (Exception exp) {
                                Crashlytics.logException(exp);
                            }
                        } catch (InterruptedException e) {
                            if (CommonUtil.isPrintDebug()) {
                                e.printStackTrace();
                            }

                            count -= 1;
                            if (count == 0) {
                                try {

                                    Log.d(TAG, "uploadVideoFailed() from amazon client exception count " + count);
                                    isUploadSuccess = false;
                                    transferManager.shutdownNow();
                                } catch (Exception exp) {
                                    Crashlytics.logException(exp);
                                }
                            }

                            try {

                                logger.error("Error Response, API: S3VideoUpload, " + "JOB ID-> " + jobID + "  TIME:  ["
                                        + CommonUtil.getLoggerTime() + "] "
                                        + "ERROR ->" + e + " ERROR MSG: "
                                        + e.getMessage());
                            } catch (Exception exp) {
                                Crashlytics.logException(exp);
                            }
                        } catch (Exception e) {

                            count -= 1;
                            if (count == 0) {
                                isUploadSuccess = false;
                                try {

                                    transferManager.shutdownNow();
                                } catch (Exception exp) {
                                    Crashlytics.logException(exp);
                                }
                            }
                            try {

                                logger.error("Error Response, API: S3VideoUpload, " + "JOB ID-> " + jobID + "  TIME:  ["
                                        + CommonUtil.getLoggerTime() + "] "
                                        + "ERROR ->" + e + " ERROR MSG: "
                                        + e.getMessage());
                            } catch (Exception exp) {
                                Crashlytics.logException(exp);
                            }
                        }

                        // A failed file stays in pendingUploadList, and the loop moves on to the
                        // next one.
                        if (result == null) {
                            continue;
                        }

                        try {

                            if (upload.isDone()) {

                                try {
                                    // The uploaded size is added to the job's completion data, and
                                    // a broadcast goes out after each file.
                                    File videoFile = new File(Uri.parse(currentVideoURI).getPath());
                                    DatabaseHelper dbHelper = new DatabaseHelper(context);
                                    dbHelper.insertInterviewUploadCompletionData(jobID, videoFile.length());
                                    CommonUtil.broadcastUploadCompletion(context);
                                } catch (Exception e) {
                                    if (CommonUtil.isPrintDebug()) {
                                        e.printStackTrace();
                                    }
                                    Crashlytics.logException(e);
                                }
                                // The key is stored and the item removed only after isDone, so a
                                // file counts as uploaded only from then on.
                                updateVideoURL(jobID, model.getQuestionID(), result.getKey());
                                itr.remove();

                                // Example: with 2 files, the first success leaves size 1 and the
                                // second leaves 0, which sets the result to true.
                                if (pendingUploadList.size() == 0) {

                                    isUploadSuccess = true;
                                    transferManager.shutdownNow();
                                    continue;
                                }

                                if (count == 0 && pendingUploadList != null && !pendingUploadList.isEmpty()) {
                                    isUploadSuccess = false;
                                    transferManager.shutdownNow();
                                    continue;
                                }
                            }

                        } catch (Exception e) {
                            if (CommonUtil.isPrintDebug()) {
                                e.printStackTrace();
                            }

                            Crashlytics.logException(e);
                        }

                    } catch (Exception e) {
                        if (CommonUtil.isPrintDebug()) {
                            e.printStackTrace();
                        }

                        Crashlytics.logException(e);
                    } finally {
                        try {
                            transferManager.shutdownNow();
                        } catch (Exception exp) {
                            Crashlytics.logException(exp);
                        }
                    }
                }
            }

            return isUploadSuccess;
        }

        /**
         * Runs on the main thread. A failed cast, or an exception in either path, is only logged.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            try {
                boolean isCompleted = (boolean) o;
                if (isCompleted) {
                    uploadVideoCompleted();
                } else {
                    uploadVideoFailed(jobID);
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Background task that decides for each pending video whether to compress it and returns a map
     * from question ID to the URI to upload.
     */
    class VideoCompressor extends AsyncTask<Void, Void, HashMap<String, String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            // The total is cumulative, so once it passes 5 MB every later file is compressed as
            // well. For files of 3, 3 and 1 MB the totals are 3, 6 and 7 MB: the first file is
            // sent as it is, and the second and third are compressed.
            double totalUploadSize = 0;
            HashMap<String, String> resData = new HashMap<>();
            Uri originalVideoUri = null;
            try {

                for (QuestionModel model : pendingUploadList) {

                    URI mediaFileURI = URI.create(model.getURI());
                    File file = new File(mediaFileURI);
                    totalUploadSize += file.length();
                    String displayName = new File(mediaFileURI).getName();
                    String questionID = model.getQuestionID();
                    originalVideoUri = Uri.parse(mediaFileURI.toString());

                    // Both stages are set to 24 once per file, from the background thread.
                    updateCommonInterviewStatus(jobID, 24);
                    updateSpecificInterviewStatus(jobID, 24);

                    // Compress once the accumulated size exceeds 5 MB
                    if (totalUploadSize > 5242880) {

                        try {
                            // If compression fails, that question falls back to its original URI.
                            resData.putAll(MediaController.getInstance().convertVideo(originalVideoUri.getPath(), displayName, questionID, totalUploadSize, model.isFrontCamRec()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            resData.put(questionID, mediaFileURI.toString());
                        }
                    } else {
                        resData.put(questionID, mediaFileURI.toString());
                    }
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }

                Crashlytics.logException(e);
            }

            return resData;
        }

        /**
         * Stores each chosen URI for its question in the database and copies it into the matching
         * pendingUploadList item. It then calls APIUploadVideos, even when the map is empty.
         */
        @Override
        protected void onPostExecute(HashMap<String, String> compressedVideos) {
            super.onPostExecute(compressedVideos);

            DatabaseHelper db = new DatabaseHelper(context);
            if (compressedVideos != null) {
                for (String key : compressedVideos.keySet()) {
                    Uri compressedVideo = Uri.parse(String.valueOf(compressedVideos.get(key)));
                    db.insertVideoData(jobID, key, compressedVideo.toString(), true);

                    for (QuestionModel model : pendingUploadList) {
                        if (model.getQuestionID().equals(key)) {
                            model.setURI(compressedVideo.toString());
                            continue;
                        }
                    }
                }
                APIUploadVideos();
            }
        }
    }
}
