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
import com.google.android.gms.analytics.Logger;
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

public class InterviewUploadServiceAmazonS34 extends Service {

    /**
     * Built in initializeAmazonS3 from the token data and shared by every S3 client that
     * uploadVideosToAmazon creates, one client per file.
     */
    CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * Copied from the stored user data in uploadInterview(); the answer posts send the per-part
     * token from getInterviewSecurityToken instead of this value.
     */
    String securityToken;
    /**
     * Null until APIUploadVideos or one of the request methods first assigns it; each later
     * assignment replaces the previous queue.
     */
    RequestQueue requestQueue;
    Context context;
    /**
     * Failure countdown: set to the pending list size in APIUploadVideos and reduced by one for
     * each failed S3 upload; at 0 the current TransferManager is shut down. With 3 pending files
     * that all fail, the third failure takes it from 1 to 0.
     */
    int count;
    String jobID;
    AuthenticateRes.Response authenticateRes;
    ViewProfileModel viewProfileModel;

    /**
     * Kept so SaveCommonInterview and SaveSpecificInterview can re-read the training flag; it is
     * null when the system restarted the service without an intent.
     */
    Intent intent;
    /**
     * JSON bodies for part 1 and part 2, filled by getAnswerResponseObjectFromDB; answerJSONCommon
     * is not set when interviewType has been switched to 2 there.
     */
    String answerJSONCommon;
    String answerJSONSpecific;
    /**
     * Selects the answer part being submitted: 1 posts answerJSONCommon, 2 posts
     * answerJSONSpecific. It moves from 1 to 2 after some part-1 responses, and also when part 1
     * has no answers or is already at status 26.
     */
    int interviewType = 1;
    boolean isTraining;
    boolean isPaidInterview;

    String TAG = "UploadServiceAmazonS34";
    ArrayList<File> fileList = new ArrayList<File>();
    /**
     * Videos still to upload; uploadVideosToAmazon removes entries as they are uploaded or found
     * empty, so an empty list at the end means every video was handled.
     */
    ArrayList<QuestionModel> pendingUploadList;

    String bucketName = "";
    /**
     * Cursor of the upload loop, set on each iteration and read after a finished transfer to
     * measure the uploaded file.
     */
    String currentQuestionID;
    String currentVideoURI;
    AndroidLogger logger;

    MoEHelper moEHelper;
    String serviceName = "InterviewUploadServiceAmazonS34";
    /**
     * Millisecond timestamp of the latest onStartCommand, passed with every part-2 status update.
     */
    long startTime = 0;

    /**
     * Part-2 job type, read in uploadInterview(); it stays -1 if that read fails. For training
     * runs, isPaidInterview together with a value above 2 selects the paid handling throughout.
     */
    int jobTypeSpecific = -1;


    /**
     * Takes the job from the intent extras, or, when the intent is null, recovers a job from the
     * database, then starts the upload chain. The base implementation returns START_STICKY for
     * modern targets, so the system may restart a killed service with a null intent, and the else
     * branch handles that case.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        this.intent = intent;
        startTime = new Date().getTime();
        try {
            this.context = this;

            try {
                // If logger creation fails, the failure is only reported to Crashlytics and the
                // upload still goes ahead.
                logger = AndroidLogger.getLogger(context, "YOUR_LOGENTRIES_TOKEN", false);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            try {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        jobID = extras.getString("BUNDLE_JOB_ID");
                        isTraining = extras.getBoolean("practice_training");
                        isPaidInterview = extras.getBoolean("BUNDLE_IS_PAID_INTERVIEW");
                    }
                    // Runs even when extras is null, in which case jobID keeps whatever an earlier
                    // start left in it.
                    uploadInterview();
                } else {
                    //Failed Service
                    DatabaseHelper databaseHelper = new DatabaseHelper(context);
                    // The arguments match what updateSpecificInterviewStatus stores during an
                    // upload (this serviceName, status 24, part 2), which lets a restarted service
                    // find the job it was working on.
                    jobID = databaseHelper.getJobIdForFailedService(serviceName, 24, 2);
                    isTraining = databaseHelper.getJobTrainingForFailedService(serviceName, 24, 2);
                    isPaidInterview = databaseHelper.isPaidInterviewType(jobID, 2);
                    // If CommonUtil.checkNull rejects the recovered jobID there is nothing to
                    // resume, and the service stops.
                    if (CommonUtil.checkNull(jobID)) {
                        uploadInterview();
                    } else {
                        stopSelf();
                    }
                }

                // Created after the chain has started; its users, updateAnalyticsData and
                // moEngageEvents, run only from main-thread callbacks that cannot fire before this
                // method returns, and both null-check it.
                this.moEHelper = new MoEngageUtil().getInstanceMoenge(context);

            } catch (Exception e) {
                if (CommonUtil.isPrintDebug())
                    e.printStackTrace();

                Crashlytics.logException(e);
            }

        } catch (Exception e) {

            if (CommonUtil.isPrintDebug())
                e.printStackTrace();

            Crashlytics.logException(e);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Without a data connection it sets both parts to status 25 and uploads nothing. Otherwise it
     * loads the user record, the part-2 job type and the profile, snapshots the pending videos
     * into pendingUploadList and hands off to VideoCompressor, whose onPostExecute continues with
     * APIUploadVideos.
     */
    public void uploadInterview() {
        ConnectionDetector connectionDetector = new ConnectionDetector(context);
        if (connectionDetector.checkDataConnection()) {

            try {
                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                authenticateRes = databaseHelper.getUserData();
                jobTypeSpecific = databaseHelper.getJobType(jobID, 2);

                if (authenticateRes != null) {
                    authenticateRes.isHasProfile();
                    securityToken = authenticateRes.getUserSecurityToken();
                }

                DatabaseHelper dbh = new DatabaseHelper(context);
                viewProfileModel = dbh.getProfileData();
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug())
                    e.printStackTrace();
                Crashlytics.logException(e);
            }

            // Read even if the user-data lookup above threw, so compression still runs on the
            // pending videos.
            pendingUploadList = getPendingVideoURIs();
            new VideoCompressor().execute();
        } else {
            updateCommonInterviewStatus(jobID, 25);
            updateSpecificInterviewStatus(jobID, 25);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Marks both parts as status 24, records the total byte size of the pending videos, creates a
     * fresh Volley queue, sets the failure countdown and then obtains S3 credentials. It must run
     * after VideoCompressor has rewritten pendingUploadList, so that the sizes are those of the
     * files that will actually be uploaded.
     */
    public void APIUploadVideos() {

        updateCommonInterviewStatus(jobID, 24);
        updateSpecificInterviewStatus(jobID, 24);

        //Code for saving upload data
        double totalUploadSize = 0;
        // One malformed or non-file URI makes URI.create or new File(URI) throw, which skips the
        // insert for the whole job rather than storing a partial total. Example: files of
        // 2,000,000 and 3,000,000 bytes record 5,000,000.0.
        try {
            for (QuestionModel pendingUpload : pendingUploadList) {
                URI uri = URI.create(pendingUpload.getURI());
                totalUploadSize = totalUploadSize + new File(uri).length();
            }
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.insertInterviewUploadData(jobID, totalUploadSize);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        requestQueue = Volley.newRequestQueue(context);

        // When the list is null, count keeps its previous value.
        if (pendingUploadList != null)
            count = pendingUploadList.size();

        getAWSDataFromDB();
    }

    /**
     * Reuses the stored token while it is young enough and otherwise asks the server for a new
     * one. Example: a token saved 10 hours ago is 36,000,000 ms old, within 64,800,000, so it is
     * reused; at 19 hours (68,400,000 ms) a new one is requested.
     */
    private void getAWSDataFromDB() {
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());
            AWSTokenRes.Response awsResponse = databaseHelper.getAWSToken();
            //if token was created less than 18 hours fetch from db otherwise call api
            if (awsResponse != null && (new Date().getTime() - awsResponse.getAwsTime() <= 64800000L)) {
                initializeAmazonS3(awsResponse);
            } else {
                String emailID = authenticateRes.getEmail();
                String userSecurityToken = authenticateRes.getUserSecurityToken();

                GetDataGenericReq dataGenericReq = new GetDataGenericReq();
                // If either credential is missing, the token request is sent with an unpopulated
                // GetDataGenericReq.
                if (emailID != null && userSecurityToken != null) {
                    dataGenericReq.setEmailID(emailID);
                    dataGenericReq.setUserSecurityToken(userSecurityToken);
                }
                Gson gson = new Gson();
                String jsonReq = gson.toJson(dataGenericReq);

                AWSGetTokenAPI(jsonReq);

            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds a developer-authenticated Cognito identity in US_EAST_1 from the token response,
     * wraps it in a caching credentials provider and starts the upload task. It is reached both
     * with a cached token and from the generateAWSToken response listener.
     */
    private void initializeAmazonS3(AWSTokenRes.Response awsResponse) {
        try {
            bucketName = awsResponse.getS3BucketName();
            DeveloperAuthenticationProvider developerProvider = new DeveloperAuthenticationProvider(null, awsResponse.getIdentityPoolId(), Regions.US_EAST_1, context, awsResponse.getIdentityId(), awsResponse.getAwsToken(), awsResponse.getDeveloperProviderName());
            credentialsProvider = new CognitoCachingCredentialsProvider(context, developerProvider, Regions.US_EAST_1);
            new uploadVideosToAmazon().execute();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Uploads the pending videos one after another on a background thread, waiting for each
     * transfer to finish before starting the next. The result is true exactly when
     * pendingUploadList ends empty, because apiCompleted becomes true only right after the list
     * reaches size 0. Example: with three files where the second upload throws, that entry stays
     * in the list and the task reports false.
     */
    public class uploadVideosToAmazon extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            boolean apiCompleted = false;

            // Re-reads the pending videos when the list is null or empty at the start of the task.
            if (pendingUploadList == null || pendingUploadList.size() == 0) {
                pendingUploadList = getPendingVideoURIs();
            }
            // A list that is empty from the start counts as completed, so the answers are still
            // submitted.
            if (pendingUploadList != null && pendingUploadList.size() == 0)
                apiCompleted = true;
            if (pendingUploadList != null) {
                for (Iterator<QuestionModel> iterator = pendingUploadList.iterator(); iterator.hasNext(); ) {
                    QuestionModel pendingUpload = iterator.next();
                    currentQuestionID = pendingUpload.getQuestionID();
                    currentVideoURI = pendingUpload.getURI();
                    URI uri = URI.create(currentVideoURI);
                    File videoFile = new File(uri);
                    fileList.add(videoFile);
                    // An empty file has its database row deleted and is
                    // skipped. It does not reduce count.
                    if (videoFile.length() == 0) {
                        deleteVideoURI(jobID, currentQuestionID);
                        iterator.remove();
                        if (pendingUploadList != null && pendingUploadList.size() == 0)
                            apiCompleted = true;
                        else if (count == 0 && pendingUploadList != null && !pendingUploadList.isEmpty())
                            apiCompleted = false;
                        continue;
                    }

                    // A new client and TransferManager are built for each file and shut down in
                    // the finally block below, so no transfer state carries over from one file to
                    // the next.
                    ClientConfiguration clientConfiguration = new ClientConfiguration();
                    // The delay does not depend on the attempt number, so every retry waits the
                    // same 120 s.
                    RetryPolicy.BackoffStrategy backoffStrategy = new RetryPolicy.BackoffStrategy() {
                        @Override
                        public long delayBeforeNextRetry(AmazonWebServiceRequest amazonWebServiceRequest, AmazonClientException ce, int retriesAttempted) {
                            Log.d(TAG, "retries attempted " + retriesAttempted);
                            return 120000L; //will retry on transient failure after 2 min
                        }
                    };
                    // Allows at most 2 retries per request; with the fixed delay, a failing
                    // request can spend 4 minutes in backoff alone.
                    RetryPolicy retryPolicy = new RetryPolicy(null, backoffStrategy, 2, true);
                    clientConfiguration.setRetryPolicy(retryPolicy);
                    // 480000 ms gives 8 minutes to establish a connection.
                    clientConfiguration.setConnectionTimeout(480000);
                    AmazonS3Client amazonS3Client = new AmazonS3Client(credentialsProvider, clientConfiguration);
                    TransferManager transferManager = new TransferManager(amazonS3Client);
                    // The local file name becomes the S3 object key; the key returned in
                    // UploadResult is what updateVideoURL stores.
                    Upload upload = transferManager.upload(bucketName, videoFile.getName(), videoFile);
                    UploadResult uploadResult = null;
                    try {
                        try {
                            // Blocks this background thread until the transfer finishes or throws.
                            uploadResult = upload.waitForUploadResult();
                        } catch (AmazonServiceException se) {
                            // Each exception branch reduces count by one, and the entry stays in
                            // pendingUploadList, so the task will end with false.
                            count = count - 1;
                            if (count == 0) {
                                apiCompleted = false;
                                try {
                                    transferManager.shutdownNow();
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }
                            }
                            if (CommonUtil.isPrintDebug())
                                se.printStackTrace();
                        } catch (AmazonClientException ae) {
                            count = count - 1;
                            if (count == 0) {
                                apiCompleted = false;
                                try {
                                    transferManager.shutdownNow();
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }
                            }
                            if (CommonUtil.isPrintDebug())
                                ae.printStackTrace();

                            try {
                                logger.error("Error Response, API: S3VideoUpload, JOB ID-> " + jobID + "  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR ->" + ae + " ERROR MSG: " + ae.getMessage());
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        } catch (InterruptedException e) {
                            if (CommonUtil.isPrintDebug())
                                e.printStackTrace();

                            count = count - 1;
                            if (count == 0) {
                                try {
                                    Log.d(TAG, "uploadVideoFailed() from amazon client exception count " + count);
                                    apiCompleted = false;
                                    transferManager.shutdownNow();
                                } catch (Exception ex) {
                                    Crashlytics.logException(ex);
                                }
                            }

                            try {
                                logger.error("Error Response, API: S3VideoUpload, JOB ID-> " + jobID + "  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR ->" + e + " ERROR MSG: " + e.getMessage());
                            } catch (Exception ex) {
                                Crashlytics.logException(ex);
                            }
                        } catch (Exception e) {
                            count = count - 1;
                            if (count == 0) {
                                apiCompleted = false;
                                try {
                                    transferManager.shutdownNow();
                                } catch (Exception ex) {
                                    Crashlytics.logException(ex);
                                }
                            }

                            try {
                                logger.error("Error Response, API: S3VideoUpload, JOB ID-> " + jobID + "  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR ->" + e + " ERROR MSG: " + e.getMessage());
                            } catch (Exception ex) {
                                Crashlytics.logException(ex);
                            }
                        }

                        // A null result means the upload threw above; the entry stays in the list
                        // and the loop moves on to the next file.
                        if (uploadResult == null) {
                            continue;
                        }


                        try {
                            if (upload.isDone()) {
                                try {
                                    // Measured from the current loop URI, which after compression
                                    // points to the compressed file, so the completion total
                                    // counts the bytes that were actually sent.
                                    File file = new File(Uri.parse(currentVideoURI).getPath());
                                    DatabaseHelper dbHelper = new DatabaseHelper(context);
                                    dbHelper.insertInterviewUploadCompletionData(jobID, (double) file.length());
                                    CommonUtil.broadcastUploadCompletion(context);
                                } catch (Exception E) {
                                    if (CommonUtil.isPrintDebug())
                                        E.printStackTrace();
                                    Crashlytics.logException(E);
                                }

                                //Update uri and remove from list
                                try {
                                    // Removing through the iterator avoids a
                                    // ConcurrentModificationException on the next call to next().
                                    updateVideoURL(jobID, pendingUpload.getQuestionID(), uploadResult.getKey());
                                    iterator.remove();
                                    // If this removal empties the list, the task reports success.
                                    // The else branch fires only when failures have already run
                                    // count down to 0 while entries are still pending.
                                    if (pendingUploadList.size() == 0) {
                                        apiCompleted = true;
                                        transferManager.shutdownNow();
                                    } else if (count == 0 && pendingUploadList != null && !pendingUploadList.isEmpty()) {
                                        apiCompleted = false;
                                        transferManager.shutdownNow();
                                    }

                                } catch (Exception E) {
                                    if (CommonUtil.isPrintDebug())
                                        E.printStackTrace();
                                    Crashlytics.logException(E);
                                }
                            }
                        } catch (Exception e) {
                            if (CommonUtil.isPrintDebug())
                                e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    } catch (Exception e) {
                        if (CommonUtil.isPrintDebug())
                            e.printStackTrace();
                        Crashlytics.logException(e);
                    } finally {
                        // Runs on every path, including the continue statements above, because
                        // finally executes before continue takes effect, so each file's
                        // TransferManager is shut down.
                        try {
                            transferManager.shutdownNow();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                }
            }
            return apiCompleted;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // Unboxes the Boolean returned by doInBackground and chooses between submitting
                // the answers and the failure path.
                boolean apiCompleted = (boolean) o;
                if (apiCompleted) {
                    uploadVideoCompleted();
                } else {
                    uploadVideoFailed(jobID);
                }
            } catch (Exception E) {
                if (CommonUtil.isPrintDebug())
                    E.printStackTrace();
                Crashlytics.logException(E);
            }
        }
    }

    /**
     * Takes the path from the URI string; any failure, including a missing file, is ignored.
     */
    private void deleteVideoFile(String videoUri) {
        try {

            Uri uri = Uri.parse(videoUri);
            File video = new File(uri.getPath());
            video.delete();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
            }
        }
    }

    /**
     * Stores the S3 key as the question's video URL. The 1/0 argument follows the rule used
     * throughout: 1 for real interviews and for paid training jobs with jobTypeSpecific above 2,
     * otherwise 0. Example: paid training with type 3 passes 1; with type 2 it passes 0.
     */
    public void updateVideoURL(String jobID, String qID, String uri) {
        try {
            if (!isTraining)
                new DatabaseHelper(context).updateVideoURL(jobID, uri, qID, 1, true);
            else {
                if (isPaidInterview && jobTypeSpecific > 2) {
                    new DatabaseHelper(context).updateVideoURL(jobID, uri, qID, 1, true);
                } else {
                    new DatabaseHelper(context).updateVideoURL(jobID, uri, qID, 0, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteVideoURI(String jobID, String qID) {
        try {
            new DatabaseHelper(context).deleteVideoURI(jobID, qID);
        } catch (Exception e) {

        }
    }

    /**
     * Deletes every local video file for the job, then the job's database rows; the row deletion
     * runs even if the file step threw.
     */
    public void deleteInterviewFromDB(String jobID) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        try {
            ArrayList<String> uriList = databaseHelper.getVideoURIMap(jobID);
            for (String uri : uriList) {
                deleteVideoFile(uri);
                // For a compressed file it also deletes the file that existed before compression,
                // whose path is the same string with every COMPRESSED_PREFIX removed.
                if (uri.contains(CommonUtil.COMPRESSED_PREFIX)) {
                    uri = uri.replace(CommonUtil.COMPRESSED_PREFIX, "");
                    deleteVideoFile(uri);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        try {
            databaseHelper.deleteInterviewFromDB(jobID);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Part-1 status update; unlike the part-2 update, it carries no service name or start time.
     */
    private void updateCommonInterviewStatus(String jobID, int status) {
        new DatabaseHelper(context).updateInterviewStatus(jobID, 1, status);
    }

    /**
     * The part-2 update also records serviceName and startTime, and onStartCommand's null-intent
     * recovery queries by that same service name.
     */
    private void updateSpecificInterviewStatus(String jobID, int status) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.updateInterviewStatus(jobID, 2, status, serviceName, startTime);
    }

    /**
     * Returns the helper's list for jobID, or an empty list if the lookup throws.
     */
    private ArrayList<QuestionModel> getPendingVideoURIs() {
        ArrayList<QuestionModel> pVideoModelList = new ArrayList<>();
        try {
            pVideoModelList = new DatabaseHelper(context).getPendingVideoURIs(jobID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pVideoModelList;
    }

    /**
     * type is the current interviewType, so part 1 and part 2 each use their own token; if the
     * lookup throws, the result is an empty string.
     */
    private String getInterviewSecurityToken(int type) {
        String securityToken = "";
        try {
            securityToken = new DatabaseHelper(context).getInterviewSecurityToken(jobID, type);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
        }
        return securityToken;
    }

    private String getAPIURL(String url) {
        return CommonUtil.getAPIURL(context, url);
    }

    private String getAppKey() {
        return CommonUtil.getAppKey(context);
    }

    /**
     * Cancels everything in the current queue and stops it. Each request method builds a new queue and stores
     * it here, so only the latest one is affected.
     */
    private void cancelRequestQueue() {
        // If no queue has been created yet, requestQueue is null and the resulting exception is
        // caught, so callers can run this before any request exists.
        try {
            requestQueue.cancelAll(
                    new RequestQueue.RequestFilter() {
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
     * Stops whatever is left in the current queue before the answer submission replaces it.
     */
    private void uploadVideoCompleted() {
        cancelRequestQueue();
        SaveCommonInterview();
    }


    /**
     * Shared failure path for S3, token and profile errors: it sends a failure event, sets both
     * parts to status 25 and broadcasts. It shows a notification only for real interviews or for
     * paid training jobs with jobTypeSpecific above 2; other training runs get no notification.
     */
    private void uploadVideoFailed(String jobID) {
        try {
            if (!isTraining)
                trackEventData(EPConstants.G_ANALYTICS_EVENT_VIDEO_UPLOAD_FAIL);
            else
                trackEventData(EPConstants.G_ANALYTICS_EVENT_MOCK_VIDEO_UPLOAD_FAIL);
        } catch (Exception e) {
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
     * Loads both parts' answers and fills the two JSON fields. Part 1 is skipped by switching
     * interviewType to 2 when it has no answers or its status is already 26, the value
     * InterviewUploadCompleted writes after some part-1 responses. Example: a resumed job whose
     * part 1 is stored at 26 goes straight to part 2.
     */
    private void getAnswerResponseObjectFromDB(String jobID) {
        SaveInterviewReq saveInterviewReqCommon = null;
        SaveInterviewReq saveInterviewReqSpecific = null;

        Gson gson = new Gson();

        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            int commonIntStat = 0;
            try {
                // If one of these reads throws, the reads after it are skipped and keep null or 0,
                // and a null part-1 request then switches the run to part 2.
                commonIntStat = databaseHelper.getInterviewStatus(jobID, 1);
                saveInterviewReqCommon = databaseHelper.getAnswers(jobID, 1);
                saveInterviewReqSpecific = databaseHelper.getAnswers(jobID, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (saveInterviewReqCommon == null || commonIntStat == 26) {
                interviewType = 2;
            }

            // One map, keyed by question ID, serves both parts.
            HashMap<String, String> videoUrlsMap = databaseHelper.getVideoURLMap(jobID);

            saveInterviewReqCommon = UpdateVideoURLSAndTimeTakenToAnswers(saveInterviewReqCommon, videoUrlsMap);
            saveInterviewReqSpecific = UpdateVideoURLSAndTimeTakenToAnswers(saveInterviewReqSpecific, videoUrlsMap);

            try {
                if (interviewType == 2) {
                    answerJSONSpecific = gson.toJson(saveInterviewReqSpecific);
                } else {
                    answerJSONCommon = gson.toJson(saveInterviewReqCommon);
                    answerJSONSpecific = gson.toJson(saveInterviewReqSpecific);
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                }
                Crashlytics.logException(e);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
        }
    }

    /**
     * Changes the answers in place and returns the same object; a null request passes through
     * unchanged. When the map has entries, each answer gets its URL, or a single space if its
     * question has none; a null or empty map leaves the URLs untouched. The time taken is the
     * begin-to-end span in seconds as a string, and if computing it throws, that answer keeps its
     * earlier value.
     */
    private SaveInterviewReq UpdateVideoURLSAndTimeTakenToAnswers(SaveInterviewReq saveInterviewReq, HashMap<String, String> videoUrlsMap) {
        if (saveInterviewReq != null && saveInterviewReq.getAnswers() != null) {
            for (Iterator<SaveInterviewReq.Answer> iterator = saveInterviewReq.getAnswers().iterator(); iterator.hasNext(); ) {
                SaveInterviewReq.Answer ansData = iterator.next();
                String questionID = ansData.getqID();
                if (videoUrlsMap != null && videoUrlsMap.size() > 0)
                    ansData.setVideoURL(videoUrlsMap.get(questionID) == null ? " " : videoUrlsMap.get(questionID));
                try {
                    ansData.setTimeTaken(Long.toString(CommonUtil.getTimeDurationInSec(ansData.getBeginTime(), ansData.getEndTime())));
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug())
                        e.printStackTrace();
                }

            }
        }
        return saveInterviewReq;
    }

    /**
     * Builds both JSON bodies, then posts part 1, or goes to part 2 when interviewType was
     * switched. Training routing: paid jobs of type 3 or 4 post to updateAnswers, types 0 to 2
     * post to saveAnswer, and any other type, including the initial -1, sends nothing. Example:
     * unpaid training with type 1 posts to saveAnswer; paid training with type 4 posts to
     * updateAnswers.
     */
    public void SaveCommonInterview() {

        getAnswerResponseObjectFromDB(jobID);

        // isTraining is read again here; with a null intent it comes from the same recovery query
        // used in onStartCommand.
        if (intent == null) {
            isTraining = new DatabaseHelper(context).getJobTrainingForFailedService(serviceName, 24, 2);
        } else
            isTraining = intent.getExtras().getBoolean("practice_training");

        if (interviewType == 1 && answerJSONCommon != null) {
            if (!isTraining)
                uploadInterview(answerJSONCommon, getInterviewSecurityToken(interviewType), getAPIURL("updateAnswers"));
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
     * Applies SaveCommonInterview's routing to part 2. It is called from there and from
     * InterviewUploadCompleted, which sets interviewType to 2 first; with any other interviewType
     * it does nothing.
     */
    public void SaveSpecificInterview() {
        if (intent == null) {
            isTraining = new DatabaseHelper(context).getJobTrainingForFailedService(serviceName, 24, 2);
        } else
            isTraining = intent.getExtras().getBoolean("practice_training");

        if (interviewType == 2 && answerJSONSpecific != null) {
            if (!isTraining)
                uploadInterview(answerJSONSpecific, getInterviewSecurityToken(interviewType), getAPIURL("updateAnswers"));
            else {
                if (isPaidInterview && (jobTypeSpecific == 3 || jobTypeSpecific == 4)) {
                    uploadInterview(answerJSONSpecific, getInterviewSecurityToken(interviewType), getAPIURL("updateAnswers"));
                } else if (jobTypeSpecific == 0 || jobTypeSpecific == 1 || jobTypeSpecific == 2) {
                    uploadInterview(answerJSONSpecific, getInterviewSecurityToken(interviewType), getAPIURL("saveAnswer"));
                }
            }
        }
    }

    /**
     * Posts one answer part. The token is passed in, and shadows the field, so each part is sent
     * with its own token. Responses go to InterviewUploadCompleted; errors go to
     * InterviewUploadFailed and, for part 2, also post EVENT_INTERVIEW_SERVICE_DONE.
     */
    public void uploadInterview(String answerJSONObject, final String securityToken, String API) {
        // Discards the previous queue so that only this request is outstanding.
        cancelRequestQueue();
        requestQueue = Volley.newRequestQueue(context);

        requestQueue.start();

        JSONObject jsonObject = null;

        Log.d(TAG, "JSON Sent to server: " + answerJSONObject);
        Log.d(TAG, "JSON Sent to server: " + API);

        try {
            // If the JSON is malformed, jsonObject stays null and the request is sent without a
            // body.
            jsonObject = new JSONObject(answerJSONObject);
        } catch (JSONException e) {
            if (CommonUtil.isPrintDebug())
                Log.e(TAG, e.getMessage() + "");
        }

        JsonObjectRequest uploadInterviewRequest = new JsonObjectRequest(Request.Method.POST, API, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                InterviewUploadCompleted(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (CommonUtil.isPrintDebug()) {
                }
                try {
                    // statusCode stays 0 when no HTTP response arrived at all, as with a timeout
                    // or no connection.
                    int statusCode = 0;
                    if (error.networkResponse != null) {
                        statusCode = error.networkResponse.statusCode;
                    }
                    logger.error("Error Response, SERVER: https://server.example, API: UploadInterview, JOB ID: " + jobID + ", TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR: " + error + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: " + statusCode);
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
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("appKey", getAppKey());
                headers.put("securityToken", securityToken);
                headers.put("appVersion", "131");
                headers.put("publisherID", "");
                headers.put("client", "android");

                // An explicit Content-Type header is added only outside production.
                if (!CommonUtil.isProdEnv())
                    headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // 150 s timeout with 0 retries, so each attempt posts the part at most once.
        uploadInterviewRequest.setRetryPolicy(new DefaultRetryPolicy(150000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(uploadInterviewRequest);
    }

    /**
     * Reads the server's resCode for the part just sent and then either moves on to part 2,
     * deletes the job, or sets status 25. sentType captures interviewType before the branches can
     * change it. Example: part 1 returns 10001, interviewType becomes 2 and part 2 is posted, but
     * sentType is 1 so the service keeps running; the part-2 response then has sentType 2 and
     * stopSelf runs.
     */
    private void InterviewUploadCompleted(JSONObject response) {
        Log.d(TAG, "InterviewUploadCompleted " + response);
        int resCode = 0;
        int sentType = interviewType;
        // Stops the queue that delivered this response; SaveSpecificInterview creates its own.
        cancelRequestQueue();
        Gson gson = new Gson();
        try {
            try {
                // A null response or a missing status leaves resCode at 0, which falls into the
                // status-25 branch below.
                if (response != null) {
                    SaveInterviewRes saveInterviewRes = gson.fromJson(response.toString(), SaveInterviewRes.class);
                    Status status = saveInterviewRes.getStatus();
                    if (status != null) {
                        resCode = status.getResCode();
                    }
                }
                // On part 1, 10001 records the part-1 status (26 for real interviews or paid
                // training with type above 2, otherwise 23) and posts part 2. On part 2 it sends
                // analytics, then either deletes the local data (real or paid) or sets part 2 to
                // 23 (other training runs).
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
                            logger.error("Error Response, SERVER: https://server.example,  API: UploadInterview, INTERVIEW TYPE: " + interviewType + ",  RESPONSE CODE: " + resCode + " JOB ID-> " + jobID + " TIME:  [" + CommonUtil.getLoggerTime() + "]");
                        } catch (Exception e) {
                            Crashlytics.logException(e);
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
                } else if (resCode == 0 || resCode == 20001 || resCode == EPConstants.UNHOST_EXCEPTION) {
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
                        logger.error("Error Response, SERVER: https://server.example  API: UploadInterview, INTERVIEW TYPE: " + interviewType + ",  RESPONSE CODE: " + resCode + " JOB ID-> " + jobID + " TIME:  [" + CommonUtil.getLoggerTime() + "]");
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
                }
            } catch (Exception E) {
                if (CommonUtil.isPrintDebug()) {
                }
                if (E instanceof JsonSyntaxException && response != null) {
                    logger.error("JSON SYNTAX EXCEPTION " + response.toString());
                }
                Crashlytics.logException(E);
            }

        } finally {
            if (sentType == 2) {
                stopSelf();
            }
        }
    }

    /**
     * Three independent steps, each in its own try so that one failing does not skip the others: a
     * Google Analytics event, the job's data usage pushed through AnalyticsHelper, and a MoEngage
     * event carrying the user, the time and the session duration.
     */
    private void updateAnalyticsData() {

        try {
            trackEventData(EPConstants.G_ANALYTICS_EVENT_INTERVIEW_UPLOAD_COMPLETE);
        } catch (Exception e) {

        }

        //Code to push data usage
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            AnalyticsHelper analyticsHelper = new AnalyticsHelper(context);
            analyticsHelper.pushAnalyticsData(jobID, EPConstants.ANALYTICS_EVENT_DATA_CONSUMED, String.valueOf(databaseHelper.getTotalDataUsage(jobID)), EPConstants.ANALYTICS_SCREEN_UPLOAD_INTERVIEW);
        } catch (Exception e) {
            Crashlytics.logException(e);

        }

        //Moengage data
        try {
            SharedPreferences prefs = getSharedPreferences("ES_preference", MODE_PRIVATE);
            PayloadBuilder builder = new PayloadBuilder();
            builder.putAttrString("screen", EPConstants.ANALYTICS_SCREEN_UPLOAD_INTERVIEW);
            builder.putAttrString("time", CommonUtil.getCurrentTime());
            builder.putAttrString("jobID", "");
            builder.putAttrString("user", prefs.getString("login_email", ""));
            // Duration is measured from the PREF_APP_START_TIME preference to now.
            builder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(prefs.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));
            if (moEHelper != null)
                moEHelper.trackEvent(EPConstants.ANALYTICS_EVENT_DATA_CONSUMED, builder.build());
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Network-level failure of an answer post. Statuses change as in the resCode-0 branch, but the
     * notification is always shown, including for training runs.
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
        createNotification(false, context.getResources().getString(R.string.upload_failure_retry));
        CommonUtil.broadcastUploadCompletion(context);
    }

    /**
     * Shows an auto-cancelling notification that opens MainActivity flagged as coming from a
     * notification. The fixed id 0 makes each new upload notification replace the previous one.
     */
    public void createNotification(boolean isSuccess, String notificationMsg) {
        getSharedPreferences("ES_preference", MODE_PRIVATE);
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
     * Runs on every destroy; because handleFailureScenario changes only parts still at 24,
     * statuses already moved on by a finished upload are left alone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handleFailureScenario();
        cancelRequestQueue();
    }


    /**
     * Posts a one-shot TaskCanceler to a Handler tied to the calling thread's Looper, to run after
     * 60 s.
     */
    private void setupTaskCancelTimerTask() {

        Handler handler = new Handler();
        TaskCanceler taskCanceler = new TaskCanceler();
        handler.postDelayed(taskCanceler, 60000L); //1 min
    }

    /**
     * If part 2 is still at status 24 when it runs, it cancels every request in the current queue
     * and applies the failure status changes.
     */
    public class TaskCanceler implements Runnable {

        @Override
        public void run() {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            int specificIntStat = databaseHelper.getInterviewStatus(jobID, 2);
            if (specificIntStat == 24) {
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
     * Moves each part from 24 to 25 independently and leaves parts at any other value unchanged.
     * Example: part 1 at 26 and part 2 at 24 end as 26 and 25. The broadcast is sent in every
     * case.
     */
    private void handleFailureScenario() {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        int commonIntStatus = databaseHelper.getInterviewStatus(jobID, 1);
        int specificIntStatus = databaseHelper.getInterviewStatus(jobID, 2);

        if (commonIntStatus == 24) {
            databaseHelper.updateInterviewStatus(jobID, 1, 25);
        }
        if (specificIntStatus == 24) {
            databaseHelper.updateInterviewStatus(jobID, 2, 25);
        }
        CommonUtil.broadcastUploadCompletion(context);
    }

    /**
     * Returns whatever the helper returns for the stored token, or null if the read throws.
     */
    private AWSTokenRes.Response getIdentityIdAndTokenFromDB() {
        AWSTokenRes.Response awsResponse = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            awsResponse = databaseHelper.getAWSToken();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        return awsResponse;
    }

    /**
     * Requests fresh S3 credentials. On resCode 10001 it stores the response for getAWSDataFromDB
     * to reuse and starts the uploads; any other code, an unparseable null result or a network
     * error goes to uploadVideoFailed.
     */
    private void AWSGetTokenAPI(String jsonObject) {
        cancelRequestQueue();
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();
        JSONObject json_object = null;
        Gson gson = new Gson();
        try {
            json_object = new JSONObject(jsonObject);
        } catch (JSONException e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        JsonObjectRequest tokenRequest = new JsonObjectRequest(Request.Method.POST, getAPIURL(context, "generateAWSToken"), json_object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // A parse exception here is only logged and changes no status, so both parts
                    // stay at 24 until handleFailureScenario runs.
                    AWSTokenRes awsTokenRes = gson.fromJson(response.toString(), AWSTokenRes.class);

                    if (awsTokenRes != null) {
                        Status status = awsTokenRes.getStatus();
                        if (status != null && status.getResCode() == 10001) {
                            new DatabaseHelper(context).insertAWSToken(awsTokenRes.getResponse());
                            initializeAmazonS3(awsTokenRes.getResponse());
                        } else {
                            uploadVideoFailed(jobID);
                        }
                    } else {
                        uploadVideoFailed(jobID);
                    }
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug())
                        e.printStackTrace();
                    Crashlytics.logException(e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    try {
                        int statusCode = 0;
                        if (error.networkResponse != null) {
                            statusCode = error.networkResponse.statusCode;
                        }
                        logger.error("Error Response, SERVER: https://server.example  API: generateAWSToken,  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR: " + error + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: " + statusCode);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    uploadVideoFailed(jobID);
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug())
                        e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("appKey", getAppKey());
                headers.put("appVersion", "131");
                headers.put("publisherID", "");
                headers.put("client", "android");
                return headers;
            }
        };
        // 150 s timeout with no retries.
        tokenRequest.setRetryPolicy(new DefaultRetryPolicy(150000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(tokenRequest);
    }


    private String getAPIURL(Context context, String API) {
        return CommonUtil.getAPIURL(context, API);
    }

    /**
     * Uploads the stored profile before the videos. On resCode 10001 it marks the user as having a
     * profile, saves the profile locally and starts VideoCompressor; a null result, any other code
     * or a network error goes to uploadVideoFailed. The first-profile analytics event fires only
     * on the path that starts compression, because every other path returns before it.
     */
    private void APIUploadProfile() {
        updateCommonInterviewStatus(jobID, 24);
        updateSpecificInterviewStatus(jobID, 24);

        Gson gson = new Gson();

        String uploadProfileJSON = gson.toJson(viewProfileModel);

        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();

        JSONObject jsonObject = null;

        // Declared final so the anonymous response listener can use it.
        final String emailID = authenticateRes.getEmail();

        try {
            jsonObject = new JSONObject(uploadProfileJSON);
            Log.d(TAG, "---REQUEST---" + jsonObject);
        } catch (JSONException e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }

        JsonObjectRequest uploadProfileRequest = new JsonObjectRequest(Request.Method.POST, getAPIURL(context, "updateProfile"), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    Gson gson = new Gson();
                    GenericRes updateProfileRes = gson.fromJson(response.toString(), GenericRes.class);

                    if (updateProfileRes == null) {
                        uploadVideoFailed(jobID);
                        return;
                    }
                    Status status = updateProfileRes.getStatus();
                    if (status.getResCode() != 10001) {
                        uploadVideoFailed(jobID);
                        return;
                    }
                    new DatabaseHelper(context).updateHasProfile(true, emailID);
                    new DatabaseHelper(context).updateProfileData(emailID, viewProfileModel);
                    new VideoCompressor().execute();
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug())
                        e.printStackTrace();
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
                        int statusCode = 0;
                        if (error.networkResponse != null) {
                            statusCode = error.networkResponse.statusCode;
                        }
                        logger.error("Error Response, SERVER: https://server.example,  API: updateProfile,  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR: " + error + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: " + statusCode);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    uploadVideoFailed(jobID);
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug())
                        e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("appKey", getAppKey());
                headers.put("appVersion", "131");
                headers.put("publisherID", "");
                headers.put("client", "android");
                return headers;
            }
        };
        // 60 s timeout with no retries.
        uploadProfileRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(uploadProfileRequest);
    }

    /**
     * Works like createNotification but opens MainActivity with the profile-incomplete flag set,
     * and uses a random id from 0 to 4999, so it usually appears beside other notifications
     * instead of replacing them.
     */
    private void createProfileNotification(String msg) {
        getSharedPreferences("ES_preference", MODE_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("notif_profile_incomplete", true);
        intent.putExtra("isFromNotification", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(msg);
        builder.setSmallIcon(R.drawable.ic_app_notification);
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(true);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        Notification notification = builder.build();
        Random r = new Random();
        int notifID = r.nextInt(5000);
        notificationManager.notify(notifID, notification);
    }

    /**
     * Compresses videos off the main thread, then on the main thread writes the resulting URIs
     * back to the database and to pendingUploadList before starting APIUploadVideos.
     */
    class VideoCompressor extends AsyncTask<Void, Void, HashMap<String, String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            double videoSize = 0;
            HashMap<String, String> compressedVideoHashMap = new HashMap<>();
            try {
                // If pendingUploadList is null, the resulting exception is caught and an empty map
                // is returned.
                for (QuestionModel pendingUpload : pendingUploadList) {
                    URI uri = URI.create(pendingUpload.getURI());
                    videoSize = videoSize + new File(uri).length();

                    String fileName = new File(uri).getName();
                    String questionID = pendingUpload.getQuestionID();

                    final Uri sourceUri = Uri.parse(uri.toString());

                    // Set inside the loop, so both parts are marked 24 as soon as the first video
                    // is processed; a job with no pending videos is marked later, in
                    // APIUploadVideos.
                    updateCommonInterviewStatus(jobID, 24);
                    updateSpecificInterviewStatus(jobID, 24);

                    // compress once the running total exceeds 5 MB
                    if (videoSize > 5242880.0) {
                        try {
                            compressedVideoHashMap.putAll(MediaController.getInstance().convertVideo(sourceUri.getPath(), fileName, questionID, videoSize, pendingUpload.isFrontCamRec()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If compression throws, the original URI is used so the question is
                            // still uploaded.
                            compressedVideoHashMap.put(questionID, uri.toString());
                        }
                    } else {
                        compressedVideoHashMap.put(questionID, uri.toString());
                    }
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug())
                    e.printStackTrace();
                Crashlytics.logException(e);
            }
            return compressedVideoHashMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> stringObjectHashMap) {
            super.onPostExecute(stringObjectHashMap);
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            // doInBackground always returns a map, so APIUploadVideos runs whenever this callback
            // runs, even when there is nothing to upload.
            if (stringObjectHashMap != null) {
                for (String key : stringObjectHashMap.keySet()) {
                    Uri compressedVideoURI = Uri.parse(String.valueOf(stringObjectHashMap.get(key)));
                    // Every entry, compressed or not, is written back with the same true flag.
                    databaseHelper.insertVideoData(jobID, key, compressedVideoURI.toString(), true);

                    // The in-memory list is updated too, because uploadVideosToAmazon reads URIs
                    // from it and goes back to the database only when the list is empty.
                    for (QuestionModel question : pendingUploadList) {
                        if (question.getQuestionID().equals(key)) {
                            question.setURI(compressedVideoURI.toString());
                        }
                    }
                }
                APIUploadVideos();
            }
        }
    }

    /**
     * Sends an event whose category and label are both the event name; synchronized together with
     * getAnalyticsTracker.
     */
    public synchronized void trackEventData(String event) {
        GoogleAnalytics.getInstance(this);
        Tracker t = getAnalyticsTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(event)
                .setLabel(event)
                .build());
    }

    /**
     * Creates a new tracker on every call, configured from the production or development tracker
     * XML according to CommonUtil.isProdEnv, after setting the analytics logger to verbose.
     */
    public synchronized Tracker getAnalyticsTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        Tracker t = null;

        if (CommonUtil.isProdEnv()) {
            t = analytics.newTracker(R.xml.global_tracker_production);
        } else {
            t = analytics.newTracker(R.xml.global_tracker_dev);
        }
        return t;
    }

    /**
     * Sends the event to MoEngage when the helper exists, then to Google Analytics; an exception
     * in either step ends the method without further effect.
     */
    public void moEngageEvents(String event) {
        try {

            PayloadBuilder builder = new PayloadBuilder();
            SharedPreferences prefs = getSharedPreferences("ES_preference", MODE_PRIVATE);

            builder.putAttrString("time", CommonUtil.getCurrentTime());
            builder.putAttrString("user", prefs.getString("login_email", ""));
            builder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(prefs.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));

            if (moEHelper != null) {
                moEHelper.trackEvent(event, builder.build());
            }
            trackEventData(event);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
        }
    }
}
