/*
 * Uploads a recorded video interview in the background. It reads the job's pending answer videos
 * from the local database and compresses them once their running size passes 5 MB. It then pushes
 * each file to an S3 bucket and posts the answers, with their S3 keys, to the server in two
 * phases: common (interview type 1), then specific (type 2). Control passes from step to step
 * through callbacks: onStartCommand, uploadInterview, VideoCompressor, APIUploadVideos,
 * getAWSDataFromDB (a cached token or a generateAWSToken request), initializeAmazonS3,
 * uploadVideosToAmazon, SaveCommonInterview, InterviewUploadCompleted and SaveSpecificInterview.
 * The job ID, flags, pending list, failure counter and current phase are fields shared by these
 * steps, including the background threads of the two AsyncTasks. Status codes are written to the
 * database at each step, and failure paths write status 25 for the affected phases and broadcast
 * the change.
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

/**
 * A started service: onBind returns null, so it can't be bound. Its work runs on the main thread
 * except for the two AsyncTask doInBackground methods, which read and change the same fields.
 */
public class InterviewUploadServiceAmazonS32 extends Service {
    /**
     * The logged-in user's data from the database. If none is stored it stays null, and a token
     * refetch in getAWSDataFromDB then throws and the upload is marked failed.
     */
    AuthenticateRes.Response authenticateRes;
    /**
     * Recreated before server requests. APIUploadVideos, uploadInterview and AWSGetTokenAPI stop
     * the previous queue before replacing it.
     */
    RequestQueue requestQueue;
    /**
     * Set in initializeAmazonS3 and shared by every per-file S3 client that uploadVideosToAmazon
     * builds.
     */
    CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * The answer JSON strings are built by getAnswerResponseObjectFromDB. The common one is not
     * rebuilt when that method moves straight to phase 2.
     */
    String jobID, answerJSONCommon, answerJSONSpecific, securityToken;
    Context context;
    /**
     * count is the failure budget of the S3 pass: APIUploadVideos sets it to the number of pending
     * files and each failed upload takes one off. jobTypeSpecific stays -1 until uploadInterview
     * reads it, and -1 matches none of the job-type tests below (greater than 2, 3 or 4, 0 to 2).
     */
    int count, jobTypeSpecific = -1;
    AndroidLogger logger;
    /**
     * The current answer phase. getAnswerResponseObjectFromDB sets it to 2 when the common phase
     * has nothing to send or already has status 26, and InterviewUploadCompleted sets it to 2
     * after a phase-1 reply.
     */
    int interviewType = 1;
    /**
     * The start intent, null after a restart. SaveCommonInterview and SaveSpecificInterview use it
     * to choose where to re-read isTraining from.
     */
    Intent intent;
    ViewProfileModel viewProfileModel;
    boolean isPaidInterview, isTraining;
    MoEHelper moEHelper;
    /**
     * currentQuestionID and currentVideoURI hold the item that uploadVideosToAmazon is working on.
     */
    String TAG = "UploadServiceAmazonS32", currentQuestionID, currentVideoURI;
    /**
     * Videos still to upload for the job. VideoCompressor rewrites their URIs to the chosen files,
     * and uploadVideosToAmazon removes each item, on its background thread, once it is uploaded or
     * found empty.
     */
    ArrayList<QuestionModel> pendingUploadList;
    ArrayList<File> fileList = new ArrayList<>();
    /**
     * Set from the AWS token response; every file goes to this bucket.
     */
    String bucketName = "";
    /**
     * Saved with each specific-phase status write, and passed by onStartCommand when it looks for
     * a job to resume after a null-intent start.
     */
    String serviceName = "InterviewUploadServiceAmazonS32";
    /**
     * Epoch milliseconds of the latest onStartCommand, saved with each specific-phase status
     * write.
     */
    long startTime = 0;

    /**
     * Reads the job from the intent extras or, on a restart, from the database, then starts the
     * pipeline. The default return value of super.onStartCommand lets the system restart a killed
     * service, and such a restart delivers the null intent handled in the else branch.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        this.intent = intent;
        startTime = new Date().getTime();
        context = this;
        try {
            try {
                // A failure here is only reported, and the service carries on with logger left
                // null.
                logger = AndroidLogger.getLogger(context, "YOUR_LOGENTRIES_TOKEN", false);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            // If the intent has no extras, jobID and the two flags keep whatever this instance
            // last held (null and false on a fresh instance).
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    jobID = bundle.getString("BUNDLE_JOB_ID");
                    isTraining = bundle.getBoolean("practice_training");
                    isPaidInterview = bundle.getBoolean("BUNDLE_IS_PAID_INTERVIEW");
                }
                uploadInterview();
            } else {
                // Restart path: asks the database for a job recorded under this service's name
                // with status 24 for interview type 2. That is the value
                // updateSpecificInterviewStatus writes throughout the compression and S3 steps.
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                jobID = dbHelper.getJobIdForFailedService(serviceName, 24, 2);
                isTraining = dbHelper.getJobTrainingForFailedService(serviceName, 24, 2);
                isPaidInterview = dbHelper.isPaidInterviewType(jobID, 2);
                // When CommonUtil.checkNull returns true, the upload runs for the found job;
                // otherwise the service stops at once.
                if (CommonUtil.checkNull(jobID)) {
                    uploadInterview();
                } else {
                    stopSelf();
                }
            }
            // Assigned only after the pipeline has been started. The listeners that read moEHelper
            // run on the main thread after onStartCommand returns, and they also check it for
            // null.
            moEHelper = new MoEngageUtil().getInstanceMoenge(context);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Entry point of the pipeline. Without a data connection it writes status 25 for both phases
     * and does nothing more, with no notification and no stopSelf. Otherwise it loads the user,
     * job type and profile data, reads the pending videos and hands them to VideoCompressor.
     */
    public void uploadInterview() {
        ConnectionDetector connectionDetector = new ConnectionDetector(context);
        if (!connectionDetector.checkDataConnection()) {
            updateCommonInterviewStatus(jobID, 25);
            updateSpecificInterviewStatus(jobID, 25);
        } else {
            try {
                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                // A failed read here is reported, but the pipeline still goes on with whatever was
                // loaded.
                authenticateRes = databaseHelper.getUserData();
                // The job type is read for interview type 2. It drives the training and paid
                // branches in the later steps.
                jobTypeSpecific = databaseHelper.getJobType(jobID, 2);
                if (null != authenticateRes) {
                    authenticateRes.isHasProfile();
                    securityToken = authenticateRes.getUserSecurityToken();
                }
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                viewProfileModel = dbHelper.getProfileData();
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug())
                    e.printStackTrace();
                Crashlytics.logException(e);
            }
            // An empty list still runs every later step. The S3 pass reports success when nothing
            // is pending, so the flow goes straight on to the answer upload.
            pendingUploadList = getPendingVideoURIs();
            new VideoCompressor().execute();
        }
    }

    /**
     * Compresses the pending videos off the main thread. Back on the main thread, it stores the
     * file chosen for each question and starts the S3 stage.
     */
    class VideoCompressor extends AsyncTask<Void, Void, HashMap<String, String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            double size = 0;
            HashMap<String, String> compressedHashMap = new HashMap<>();
            try {
                for (QuestionModel uploadItem : pendingUploadList) {
                    URI uri = URI.create(uploadItem.getURI());
                    // size is a running total over the files so far, not the size of this file.
                    size += new File(uri).length();
                    String fileName = new File(uri).getName();
                    String questionID = uploadItem.getQuestionID();
                    Uri videoUri = Uri.parse(uri.toString());
                    // Status 24 is written for both phases once per item, before the size check.
                    updateCommonInterviewStatus(jobID, 24);
                    updateSpecificInterviewStatus(jobID, 24);
                    // compress once the running total passes 5 MB
                    if (size > 5242880) {
                        try {
                            // The map from convertVideo is merged in whole. If it throws, the
                            // original URI is kept for this question, so the upload still goes
                            // ahead uncompressed.
                            compressedHashMap.putAll(MediaController.getInstance().convertVideo(videoUri.getPath(), fileName, questionID, size, uploadItem.isFrontCamRec()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            compressedHashMap.put(questionID, uri.toString());
                        }
                    } else {
                        compressedHashMap.put(questionID, uri.toString());
                    }
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug())
                    e.printStackTrace();
                Crashlytics.logException(e);
            }
            return compressedHashMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> stringStringHashMap) {
            super.onPostExecute(stringStringHashMap);

            DatabaseHelper dbHelper = new DatabaseHelper(context);

            if (stringStringHashMap != null) {
                for (String questionID : stringStringHashMap.keySet()) {
                    Uri uriValue = Uri.parse(String.valueOf(stringStringHashMap.get(questionID)));
                    // Each chosen URI is saved for its question and copied into the matching
                    // pending item. This way the database and the S3 loop both use the compressed
                    // file wherever there is one.
                    dbHelper.insertVideoData(jobID, questionID, uriValue.toString(), true);
                    for (QuestionModel uploadItem : pendingUploadList) {
                        if (uploadItem.getQuestionID().equals(questionID)) {
                            uploadItem.setURI(uriValue.toString());
                        }
                    }
                }
                APIUploadVideos();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Prepares the S3 pass. It records the total bytes to upload (uploads later add each finished
     * file's length), builds a fresh request queue, sets the failure budget, then gets AWS
     * credentials.
     */
    public void APIUploadVideos() {
        updateCommonInterviewStatus(jobID, 24);
        updateSpecificInterviewStatus(jobID, 24);
        double totalUploadSize = 0;
        try {
            for (QuestionModel uploadItem : pendingUploadList) {
                URI uri = URI.create(uploadItem.getURI());
                // The sizes are those of the files now in the list, so compressed files count at
                // their compressed size, because onPostExecute rewrote the URIs first.
                totalUploadSize += new File(uri).length();
            }
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.insertInterviewUploadData(jobID, totalUploadSize);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        if (requestQueue != null)
            requestQueue.stop();
        requestQueue = Volley.newRequestQueue(context);
        // Example: three pending files give count 3, so the S3 loop treats the budget as spent
        // after the third failure.
        if (pendingUploadList != null)
            count = pendingUploadList.size();
        getAWSDataFromDB();
    }

    /**
     * Uses the cached AWS token if it is fresh enough, otherwise asks the server for a new one.
     * Example: a token saved 20 hours ago is 72000000 ms old, which is over the limit, so a new
     * one is requested.
     */
    private void getAWSDataFromDB() {
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(getBaseContext());
            AWSTokenRes.Response res = dbHelper.getAWSToken();
            if (res != null && (new Date().getTime() - res.getAwsTime()) <= 64800000) {// 18 hrs in millisecond=64800000
                initializeAmazonS3(res);
            } else {
                // authenticateRes must be non-null here. Otherwise the exception reaches the catch
                // below and the upload is marked failed.
                String emailID = authenticateRes.getEmail();
                String userSecurityToken = authenticateRes.getUserSecurityToken();
                GetDataGenericReq dataGenericReq = new GetDataGenericReq();
                // If either value is missing, the request goes out without those fields set.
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
            uploadVideoFailed(jobID);
        }
    }

    /**
     * Builds Cognito developer-authenticated credentials from the token response, fixed to the
     * US_EAST_1 region, and starts the upload task. Any error during setup runs uploadVideoFailed
     * instead.
     */
    private void initializeAmazonS3(AWSTokenRes.Response res) {
        try {
            bucketName = res.getS3BucketName();
            DeveloperAuthenticationProvider developerProvider = new DeveloperAuthenticationProvider(null, res.getIdentityPoolId(), Regions.US_EAST_1, context, res.getIdentityId(), res.getAwsToken(), res.getDeveloperProviderName());
            credentialsProvider = new CognitoCachingCredentialsProvider(context, developerProvider, Regions.US_EAST_1);
            new uploadVideosToAmazon().execute();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
            uploadVideoFailed(jobID);
        }
    }

    /**
     * Deletes the file at the URI's path. The result of delete is ignored and errors are
     * swallowed, so a missing file goes unreported.
     */
    private void deleteVideoFile(String videoURI) {
        try {
            Uri uri = Uri.parse(videoURI);
            File file = new File(uri.getPath());
            file.delete();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
            }
        }
    }

    /**
     * Uploads the pending files to S3 one after another on a background thread, blocking on each.
     * Its Boolean result is true only when the pending list ends up empty, so a single file that
     * is left behind makes the whole pass report failure.
     */
    public class uploadVideosToAmazon extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            boolean isUploadSuccessful = false;
            // A null or empty list is reloaded from the database, and an empty reload counts as
            // success right away.
            if (pendingUploadList == null || pendingUploadList.size() == 0) {
                pendingUploadList = getPendingVideoURIs();
            }
            if (pendingUploadList != null && pendingUploadList.size() == 0) {
                isUploadSuccessful = true;
            }
            if (pendingUploadList != null) {
                Iterator<QuestionModel> uriIterator = pendingUploadList.iterator();
                while (uriIterator.hasNext()) {
                    QuestionModel uploadItem = uriIterator.next();
                    currentQuestionID = uploadItem.getQuestionID();
                    currentVideoURI = uploadItem.getURI();
                    URI uri = URI.create(currentVideoURI);
                    File file = new File(uri);
                    fileList.add(file);
                    // A zero-length file is not uploaded: its database row is deleted and it is
                    // dropped from the list. If it was the last item, the pass counts as
                    // successful.
                    if (file.length()==0) {
                        deleteVideoURI(jobID, currentQuestionID);
                        uriIterator.remove();
                        if (pendingUploadList != null && pendingUploadList.size() == 0) {
                            isUploadSuccessful = true;
                        } else if(count == 0 && pendingUploadList != null && !pendingUploadList.isEmpty()) {
                            isUploadSuccessful = false;
                        }
                        continue;
                    }
                    ClientConfiguration clientConfiguration = new ClientConfiguration();
                    // Waits 120000 ms (2 minutes) before every retry whatever the attempt number;
                    // the attempt number is only logged.
                    RetryPolicy.BackoffStrategy backoffStrategy = new RetryPolicy.BackoffStrategy() {
                        @Override
                        public long delayBeforeNextRetry(final AmazonWebServiceRequest originalRequest, final AmazonClientException exception, final int retriesAttempted) {
                            Log.d(TAG, "retries attempted " + retriesAttempted);
                            return 120000;
                        }
                    };
                    RetryPolicy retryPolicy = new RetryPolicy(null, backoffStrategy, 2, true);
                    clientConfiguration.setRetryPolicy(retryPolicy);
                    // 480000 ms is an 8-minute connection timeout.
                    clientConfiguration.setConnectionTimeout(480000);
                    // A new client and TransferManager are built for every file, and each is shut
                    // down once its file is done.
                    AmazonS3Client amazonS3Client = new AmazonS3Client(credentialsProvider, clientConfiguration);
                    TransferManager transferManager = new TransferManager(amazonS3Client);
                    // The object key is the bare file name, so two files with the same name, from
                    // any question or job, share one key in the bucket.
                    Upload upload = transferManager.upload(bucketName, file.getName(), file);

                    UploadResult uploadResult = null;
                    try {
                        // This holds the AsyncTask thread until the transfer ends, so files go up
                        // strictly one at a time.
                        uploadResult = upload.waitForUploadResult();///Blocking call
                    } catch (AmazonServiceException e) {
                        // Each failure takes one off count and leaves the item in the list. When
                        // count reaches 0, the transfer manager is shut down at once. Example:
                        // with count 3 and the first two files failing, count falls to 1 and the
                        // third file is still tried.
                        count--;
                        if (count == 0) {
                            isUploadSuccessful = false;
                            try {
                                transferManager.shutdownNow();
                            } catch (Exception e1) {
                                Crashlytics.logException(e1);
                            }
                        }
                        if (CommonUtil.isPrintDebug()) {
                            e.printStackTrace();
                        }
                    } catch (AmazonClientException e) {
                        count--;
                        if (count == 0) {
                            isUploadSuccessful = false;
                            try {
                                transferManager.shutdownNow();
                            } catch (Exception e1) {
                                Crashlytics.logException(e1);
                            }
                        }
                        if (CommonUtil.isPrintDebug()) {
                            e.printStackTrace();
                        }
                        try {
                            logger.error("Error Response, API: S3VideoUpload" + ", JOB ID-> " + jobID + "  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR ->" + e + " ERROR MSG: " + e.getMessage());
                        } catch (Exception e1) {
                            Crashlytics.logException(e1);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is treated like an upload failure: the item stays in the
                        // list and counts against the budget.
                        if (CommonUtil.isPrintDebug()) {
                            e.printStackTrace();
                        }
                        count--;
                        if (count == 0) {
                            try {
                                Log.d(TAG, "uploadVideoFailed() from amazon client exception count " + count);
                                isUploadSuccessful = false;
                                transferManager.shutdownNow();
                            } catch (Exception e1) {
                                Crashlytics.logException(e1);
                            }
                        }
                        try {
                            logger.error("Error Response, API: S3VideoUpload" + ", JOB ID-> " + jobID + "  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR ->" + e + " ERROR MSG: " + e.getMessage());
                        } catch (Exception e1) {
                            Crashlytics.logException(e1);
                        }
                    } catch (Exception e) {
                        // Any other exception is treated the same way: one off the budget, and the
                        // item stays in the list.
                        count--;
                        if (count == 0) {
                            isUploadSuccessful = false;
                            try {
                                transferManager.shutdownNow();
                            } catch (Exception e1) {
                                Crashlytics.logException(e1);
                            }
                        }
                        try {
                            logger.error("Error Response, API: S3VideoUpload" + ", JOB ID-> " + jobID + "  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR ->" + e + " ERROR MSG: " + e.getMessage());
                        } catch (Exception e1) {
                            Crashlytics.logException(e1);
                        }
                    }

                    try {
                        // A file counts as uploaded only with both a result and a finished
                        // transfer; otherwise it stays in the list and the pass ends as a failure.
                        if (uploadResult != null && upload.isDone()) {
                            try {
                                // The recorded size is the length of the uploaded file, added to
                                // the database total before the progress broadcast.
                                File file1 = new File(Uri.parse(currentVideoURI).getPath());
                                DatabaseHelper dbHelper = new DatabaseHelper(context);
                                dbHelper.insertInterviewUploadCompletionData(jobID, file1.length());
                                CommonUtil.broadcastUploadCompletion(context);
                            } catch (Exception e) {
                                if (CommonUtil.isPrintDebug()) {
                                    e.printStackTrace();
                                }
                                Crashlytics.logException(e);
                            }

                            try {
                                // The returned key is stored as the question's video URL before
                                // the item is removed, and removal goes through the iterator so
                                // the loop can continue.
                                updateVideoURL(jobID, uploadItem.getQuestionID(), uploadResult.getKey());
                                uriIterator.remove();
                                // The list empties only once every item has been uploaded or
                                // dropped as empty, and only then is success recorded.
                                if(pendingUploadList.size() == 0) {
                                    isUploadSuccessful = true;
                                    transferManager.shutdownNow();
                                }else if(count == 0 && pendingUploadList != null && !pendingUploadList.isEmpty()) {
                                    isUploadSuccessful = false;
                                    transferManager.shutdownNow();
                                }
                            } catch (Exception e) {
                                if (CommonUtil.isPrintDebug()) {
                                    e.printStackTrace();
                                }
                                Crashlytics.logException(e);
                            }
                        }

                    } catch (Exception e) {
                        if (CommonUtil.isPrintDebug()) {
                            e.printStackTrace();
                        }
                        Crashlytics.logException(e);
                    }

                    try {
                        transferManager.shutdownNow();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            }
            return isUploadSuccessful;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                boolean isUploadSuccessful = (boolean) o;
                if (isUploadSuccessful) {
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
     * Saves the S3 key as the question's video URL. The fourth argument is 1 for a real interview
     * or for a paid training job with job type above 2, and 0 for other training jobs. Errors are
     * only printed.
     */
    public void updateVideoURL(final String jobID, final String questionID, String uri) {
        try {
            if(!isTraining){
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                dbHelper.updateVideoURL(jobID, uri, questionID, 1, true);
            }else if(isTraining && isPaidInterview && jobTypeSpecific > 2){
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                dbHelper.updateVideoURL(jobID, uri, questionID, 1, true);
            }else{
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                dbHelper.updateVideoURL(jobID, uri, questionID, 0, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the question's video row from the database; errors are ignored.
     */
    public void deleteVideoURI(final String jobID, final String questionID) {
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.deleteVideoURI(jobID, questionID);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes a job's video files, then its database rows. For a URI containing
     * CommonUtil.COMPRESSED_PREFIX, the file at the same URI with that prefix removed is deleted
     * too. Files go first because their URIs are read from the rows that are deleted afterwards.
     */
    public void deleteInterviewFromDB(final String jobID) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        try {
            ArrayList<String> videoURIList = dbHelper.getVideoURIMap(jobID);
            for (String URI : videoURIList) {
                deleteVideoFile(URI);
                if (URI.contains(CommonUtil.COMPRESSED_PREFIX)){
                    String oldURI = URI.replace(CommonUtil.COMPRESSED_PREFIX, "");
                    deleteVideoFile(oldURI);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        try {
            dbHelper.deleteInterviewFromDB(jobID);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Status for interview type 1, the common phase.
     */
    private void updateCommonInterviewStatus(final String jobID, int intStatus) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        dbHelper.updateInterviewStatus(jobID, 1, intStatus);
    }

    /**
     * Status for type 2, the specific phase. It also saves serviceName and startTime, the name
     * that onStartCommand's restart lookup filters by.
     */
    private void updateSpecificInterviewStatus(final String jobID, int intStatus) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        dbHelper.updateInterviewStatus(jobID, 2, intStatus, serviceName, startTime);
    }

    /**
     * Pending videos for jobID. An exception gives an empty list, while a null returned by the
     * database itself is passed on unchanged.
     */
    private ArrayList<QuestionModel> getPendingVideoURIs() {
        ArrayList<QuestionModel> uploadList = null;
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            uploadList = dbHelper.getPendingVideoURIs(jobID);
        } catch (Exception e) {
            e.printStackTrace();
            if (uploadList == null)
                uploadList = new ArrayList<>();
        }
        return uploadList;
    }

    /**
     * The per-interview token for the given type, sent as the securityToken header. It is an empty
     * string on error.
     */
    private String getInterviewSecurityToken(int interviewType) {
        String securityToken = "";
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            securityToken = dbHelper.getInterviewSecurityToken(jobID, interviewType);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return securityToken;
    }

    private String getAPIURL(String apiName) {
        return CommonUtil.getAPIURL(context, apiName);
    }

    private String getAppKey() {
        return CommonUtil.getAppKey(context);
    }

    /**
     * Cancels every request in the current queue; a null queue or any other error is ignored.
     */
    private void cancelRequestQueue() {
        try {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(final Request<?> request) {
                    return true;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Reached once every video is on S3: drops leftover requests and starts the common-answer
     * upload.
     */
    private void uploadVideoCompleted() {
        cancelRequestQueue();
        SaveCommonInterview();
    }

    /**
     * Shared failure end of the video stage. It sends an analytics event chosen by the training
     * flag, writes status 25 for both phases and broadcasts. It then shows a retry notification
     * for real interviews and for paid training jobs with job type above 2, and stops the service,
     * which leaves nothing at 24 for onDestroy to change.
     */
    private void uploadVideoFailed(final String jobID) {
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
        if (!isTraining)
            createNotification(false, context.getResources().getString(R.string.upload_failure_retry));
        else {
            if (isPaidInterview && jobTypeSpecific > 2)
                createNotification(false, context.getResources().getString(R.string.upload_failure_retry));
        }
        stopSelf();
    }

    /**
     * Builds the JSON payloads for both phases from the stored answers and video URLs. Example: on
     * a retry after a common reply with code 10001, the common status is already 26, so
     * interviewType becomes 2 and only the specific JSON is built.
     */
    private void getAnswerResponseObjectFromDB(final String jobID) {
        SaveInterviewReq answerDataCommon = null;
        SaveInterviewReq answerDataSpecific = null;
        Gson gson = new Gson();
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            int commonIntStat = 0;
            try {
                // If these reads throw, commonIntStat stays 0 and the answers stay null, so
                // interviewType becomes 2.
                commonIntStat = dbHelper.getInterviewStatus(jobID, 1);
                answerDataCommon = dbHelper.getAnswers(jobID, 1);
                answerDataSpecific = dbHelper.getAnswers(jobID, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (answerDataCommon == null || commonIntStat == 26) {
                interviewType = 2;
            }
            // The same URL map fills both answer sets.
            HashMap<String, String> UrlsMap = dbHelper.getVideoURLMap(jobID);
            answerDataCommon = UpdateVideoURLSAndTimeTakenToAnswers(answerDataCommon, UrlsMap);
            answerDataSpecific = UpdateVideoURLSAndTimeTakenToAnswers(answerDataSpecific, UrlsMap);
            try {
                if (interviewType == 2) {
                    answerJSONSpecific = gson.toJson(answerDataSpecific);
                } else {
                    answerJSONCommon = gson.toJson(answerDataCommon);
                    answerJSONSpecific = gson.toJson(answerDataSpecific);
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
     * Fills each answer's video URL from the question-ID map and computes its time taken, in
     * seconds, from its begin and end times. A question with no URL gets a single space; a null or
     * empty map leaves the URLs as they were, and a time that can't be computed is left unchanged.
     * A null answerData is returned unchanged.
     */
    private SaveInterviewReq UpdateVideoURLSAndTimeTakenToAnswers(SaveInterviewReq answerData, HashMap<String, String> UrlsMap) {
        if (answerData != null && answerData.getAnswers() != null) {
            Iterator<SaveInterviewReq.Answer> iterator = answerData.getAnswers().iterator();
            while (iterator.hasNext()) {
                SaveInterviewReq.Answer ansData = iterator.next();
                String qId = ansData.getqID();
                if (UrlsMap != null && UrlsMap.size() > 0) {
                    ansData.setVideoURL(UrlsMap.get(qId) == null ? " " : UrlsMap.get(qId));
                }
                try {
                    ansData.setTimeTaken(Long.toString(CommonUtil.getTimeDurationInSec(ansData.getBeginTime(), ansData.getEndTime())));
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return answerData;
    }

    /**
     * Sends the common answers, or goes straight to the specific phase when interviewType is
     * already 2. Training jobs choose the endpoint by job type: paid jobs of type 3 or 4 use
     * updateAnswers and types 0 to 2 use saveAnswer. Example: an unpaid training job of type 3
     * matches neither test, so no request is sent here.
     */
    public void SaveCommonInterview() {
        getAnswerResponseObjectFromDB(jobID);
        // isTraining is re-read here, from the intent extras or, after a restart, from the
        // database.
        if (intent == null) {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            isTraining = dbHelper.getJobTrainingForFailedService(serviceName, 24, 2);
        } else {
            Bundle bundle = intent.getExtras();
            isTraining = bundle.getBoolean("practice_training");
        }
        if (interviewType == 1 && answerJSONCommon != null) {
            if (!isTraining) {
                uploadInterview(answerJSONCommon, getInterviewSecurityToken(interviewType), getAPIURL("updateAnswers"));
            } else {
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
     * Same routing as SaveCommonInterview, for the specific payload. It is reached from
     * SaveCommonInterview when phase 1 is skipped, or from InterviewUploadCompleted after a
     * phase-1 reply.
     */
    public void SaveSpecificInterview() {
        if (intent == null) {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            isTraining = dbHelper.getJobTrainingForFailedService(serviceName, 24, 2);
        } else {
            Bundle bundle = intent.getExtras();
            isTraining = bundle.getBoolean("practice_training");
        }
        if (interviewType == 2 && answerJSONSpecific != null) {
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
     * POSTs one answer payload. The reply goes to InterviewUploadCompleted. A transport error
     * marks the upload failed, posts the done event in phase 2 and stops the service. If the JSON
     * doesn't parse, the request is sent with a null body.
     */
    public void uploadInterview(String jsonRequest, final String securityToken, String apiURL) {
        if (requestQueue != null)
            requestQueue.stop();
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();
        JSONObject jsonObject = null;
        Log.d(TAG, "JSON Sent to server: " + jsonRequest);
        Log.d(TAG, "JSON Sent to server: " + apiURL);

        try {
            jsonObject = new JSONObject(jsonRequest);
        } catch (JSONException e) {
            if (CommonUtil.isPrintDebug()) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, apiURL, jsonObject, new Response.Listener<JSONObject>() {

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
                            logger.error("Error Response, SERVER: https://server.example" + ", API: UploadInterview" + ", JOB ID: " + jobID + ", TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR: " + error + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: " + (error.networkResponse != null ? error.networkResponse.statusCode : 0));
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        InterviewUploadFailed();
                        if (interviewType == 2) {
                            EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                        }
                        stopSelf();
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
                        if(!CommonUtil.isProdEnv())
                            headers.put("Content-Type", "application/json");
                        return headers;
                    }
                };
        // A 150000 ms (150 s) timeout and no retries, so a single timeout goes straight to the
        // error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1.0f));
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Handles a server reply for the current phase. responsePhase keeps that phase because
     * interviewType is switched to 2 inside. A missing reply or missing status leaves code 0,
     * which falls into the branch that writes status 25.
     */
    private void InterviewUploadCompleted(JSONObject response) {
        Log.d(TAG, "InterviewUploadCompleted " + response);
        cancelRequestQueue();
        int responsePhase = interviewType;
        Gson gson = new Gson();
        try {
            int responseCode = 0;
            try {
                if (response != null) {
                    SaveInterviewRes interviewRes = gson.fromJson(response.toString(), SaveInterviewRes.class);
                    com.zenletix.videointerview.model.Status status = interviewRes.getStatus();
                    if (status != null)
                        responseCode = status.getResCode();
                }
                // Code 10001 in phase 1 writes status 26, or 23 for training jobs that are not
                // paid with job type above 2, then sends phase 2 at once. In phase 2 it records
                // analytics, deletes the job's local data for real interviews and for paid
                // training jobs with type above 2, and otherwise writes status 23.
                if (responseCode == 10001) {//success
                    if (interviewType == 1) {
                        if (!isTraining) {
                            updateCommonInterviewStatus(jobID, 26);
                        } else if (isPaidInterview && jobTypeSpecific > 2) {
                            updateCommonInterviewStatus(jobID, 26);
                        } else {
                            updateCommonInterviewStatus(jobID, 23);
                        }
                        interviewType = 2;
                        SaveSpecificInterview();
                    } else if (interviewType == 2) {
                        {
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
                    }
                } else if (responseCode == EPConstants.INTERVIEW_ALREADY_TAKEN || responseCode == EPConstants.REGCODE_INVALID || responseCode == EPConstants.REGCODE_EXPIRED) {
                    // Already-taken or invalid or expired registration codes: phase 1 writes the
                    // same statuses as a success and still sends phase 2, while phase 2 deletes
                    // the job and notifies the user.
                    if (interviewType == 1) {
                        if (!isTraining)
                            updateCommonInterviewStatus(jobID, 26);
                        else if (isPaidInterview&&jobTypeSpecific>2)
                            updateCommonInterviewStatus(jobID, 26);
                        else
                        updateCommonInterviewStatus(jobID, 23);
                        try {
                            logger.error("Error Response, SERVER: https://server.example" + ",  API: UploadInterview" + ", INTERVIEW TYPE: " + interviewType + ",  RESPONSE CODE: " + responseCode + " JOB ID-> " + jobID + " TIME:  [" + CommonUtil.getLoggerTime() + "]");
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
                } else if (responseCode == 0 || responseCode == EPConstants.UNHOST_EXCEPTION || responseCode == 20001) {
                    // Code 0, UNHOST_EXCEPTION or 20001 keep the job. Status 25 is written for
                    // both phases in phase 1, or only the specific phase in phase 2. A retry
                    // notification is shown for real interviews and for paid training jobs with
                    // type above 2.
                    if (interviewType == 1) {
                        updateCommonInterviewStatus(jobID, 25);
                        updateSpecificInterviewStatus(jobID, 25);
                    } else if (interviewType == 2) {
                        updateSpecificInterviewStatus(jobID, 25);
                    }

                    if (!isTraining)
                        createNotification(true, context.getResources().getString(R.string.upload_failure_retry));
                    else {
                        if (isPaidInterview && jobTypeSpecific > 2)
                            createNotification(true, context.getResources().getString(R.string.upload_failure_retry));
                    }
                    try {
                        logger.error("Error Response, SERVER: https://server.example" + "  API: UploadInterview" + ", INTERVIEW TYPE: " + interviewType + ",  RESPONSE CODE: " + responseCode + " JOB ID-> " + jobID + " TIME:  [" + CommonUtil.getLoggerTime() + "]");
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    CommonUtil.broadcastUploadCompletion(context);
                    if (interviewType == 2) {
                        EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                    }
                } else {//some exception error
                    // Any other code deletes the job's data and shows the fatal notification for
                    // real interviews and paid training jobs with type above 2. Other training
                    // jobs keep their data and statuses.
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
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                }
                // Only a JSON syntax error logs the raw reply.
                if (e instanceof JsonSyntaxException && response != null) {
                    logger.error("JSON SYNTAX EXCEPTION " + response.toString());
                }
                Crashlytics.logException(e);
            }
        } finally {
            // Only a reply to the specific phase stops the service. Replies to the common phase,
            // including one that has just queued the specific request, return without stopSelf.
            if (responsePhase == 2) {
                stopSelf();
            }
        }
    }

    /**
     * Reports a finished upload: a Google Analytics event, the job's total data usage, and a
     * data-consumed event carrying the session duration from PREF_APP_START_TIME to now. Each part
     * fails on its own without stopping the others.
     */
    private void updateAnalyticsData() {
        try {
            trackEventData(EPConstants.G_ANALYTICS_EVENT_INTERVIEW_UPLOAD_COMPLETE);
        } catch (Exception e) {

        }
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            AnalyticsHelper analyticsHelper = new AnalyticsHelper(context);
            analyticsHelper.pushAnalyticsData(jobID, EPConstants.ANALYTICS_EVENT_DATA_CONSUMED, String.valueOf(dbHelper.getTotalDataUsage(jobID)), EPConstants.ANALYTICS_SCREEN_UPLOAD_INTERVIEW);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        try{
            SharedPreferences pref =  getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
            PayloadBuilder payload = new PayloadBuilder();
            payload.putAttrString("screen", EPConstants.ANALYTICS_SCREEN_UPLOAD_INTERVIEW);
            payload.putAttrString("time", CommonUtil.getCurrentTime());
            payload.putAttrString("jobID", "");
            payload.putAttrString("user", pref.getString("login_email", ""));
            payload.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(pref.getString("PREF_APP_START_TIME",""), CommonUtil.getCurrentTime()));
            if(moEHelper!=null){moEHelper.trackEvent(EPConstants.ANALYTICS_EVENT_DATA_CONSUMED, payload.build());}
        }catch(Exception e){
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Marks the answer upload failed: status 25 for both phases in phase 1, or only the specific
     * one in phase 2. It then shows a retry notification, here whatever the training flag is, and
     * broadcasts. Stopping the service is left to the caller.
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
     * Posts a notification that opens MainActivity with isFromNotification set. The ID is always
     * 0, so each new notification replaces the previous one.
     */
    public void createNotification(boolean isSuccess, String notificationMsg) {

        SharedPreferences pref = this.getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
        NotificationManager myNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int myNotificationId = 0;
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("isFromNotification", true);
        intent.putExtra("notif_profile_incomplete", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);

        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(notificationMsg);
        builder.setSmallIcon(R.drawable.ic_app_notification);
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(true);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg));
        android.app.Notification notification = builder.build();

        myNotificationManager.notify(myNotificationId, notification);

    }

    /**
     * However the service ends, any phase still at status 24 is moved to 25, so a stopped upload
     * is not left at 24. The request queue is then stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handleFailureScenario();
        if (requestQueue != null)
            requestQueue.stop();
    }

    /**
     * Schedules TaskCanceler to run 60000 ms (one minute) later on the looper of the calling
     * thread.
     */
    private void setupTaskCancelTimerTask() {
        Handler handler = new Handler();
        TaskCanceler taskCanceler = new TaskCanceler();
        handler.postDelayed(taskCanceler, 60000);
    }

    /**
     * If the specific phase is still at status 24 when it runs, it cancels every queued request
     * and moves 24 to 25 through handleFailureScenario.
     */
    public class TaskCanceler implements Runnable {
        @Override
        public void run() {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            int commonIntStat = dbHelper.getInterviewStatus(jobID, 2);
            if (commonIntStat == 24) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(final Request<?> request) {
                        //this indicates that The filter will always return true, i.e. all running requests will be cancelled.
                        return true;
                    }
                });
                handleFailureScenario();
            }
        }
    }

    /**
     * Turns status 24 into 25 for each phase that still has it, leaves every other status alone,
     * and broadcasts. Example: common 26 and specific 24 become 26 and 25.
     */
    private void handleFailureScenario() {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        int commonIntStatus = dbHelper.getInterviewStatus(jobID, 1);
        int specificIntStatus = dbHelper.getInterviewStatus(jobID, 2);

        if (commonIntStatus == 24) {
            dbHelper.updateInterviewStatus(jobID, 1, 25);
        }
        if (specificIntStatus == 24) {
            dbHelper.updateInterviewStatus(jobID, 2, 25);
        }
        CommonUtil.broadcastUploadCompletion(context);
    }

    /**
     * The cached AWS token response, or null when none is stored or the read fails.
     */
    private AWSTokenRes.Response getIdentityIdAndTokenFromDB() {
        AWSTokenRes.Response response = null;
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            response = dbHelper.getAWSToken();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        return response;
    }

    /**
     * Requests fresh AWS credentials. A reply with code 10001 is saved in the database for
     * getAWSDataFromDB to reuse and starts the S3 setup; any other code, an empty reply or a
     * transport error runs uploadVideoFailed.
     */
    private void AWSGetTokenAPI(String jsonRequest) {
        if (requestQueue != null)
            requestQueue.stop();
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();
        JSONObject jsonObject = null;
        final Gson gson = new Gson();

        try {
            jsonObject = new JSONObject(jsonRequest);
        } catch (JSONException e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, getAPIURL(context, "generateAWSToken"), jsonObject, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            AWSTokenRes res = gson.fromJson(response.toString(), AWSTokenRes.class);
                            if (res != null) {
                                if (res.getStatus() != null && res.getStatus().getResCode() == 10001) {
                                    DatabaseHelper dbHelper = new DatabaseHelper(context);
                                    dbHelper.insertAWSToken(res.getResponse());
                                    initializeAmazonS3(res.getResponse());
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
                                logger.error("Error Response, SERVER: https://server.example" + "  API: generateAWSToken" + ",  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR: " + error + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: " + (error.networkResponse != null ? error.networkResponse.statusCode : 0));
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
                    // Unlike the answer upload, this request always sends Content-Type and sends
                    // no securityToken header.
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
        // The same single-attempt 150-second policy as the answer upload.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    private String getAPIURL(Context context, String apiName) {
        return CommonUtil.getAPIURL(context, apiName);
    }

    /**
     * Sends the stored profile to updateProfile. On code 10001 it records that the user has a
     * profile, saves the profile and starts VideoCompressor, which carries on with the normal
     * video pipeline. A null reply, another code or a transport error runs uploadVideoFailed.
     * authenticateRes must already be loaded, since its email is read before the request is built.
     */
    private void APIUploadProfile() {
        updateCommonInterviewStatus(jobID, 24);
        updateSpecificInterviewStatus(jobID, 24);
        Gson gson = new Gson();
        String jsonReq = gson.toJson(viewProfileModel);
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();
        JSONObject jsonObject = null;
        final String emailID = authenticateRes.getEmail();
        try {
            jsonObject = new JSONObject(jsonReq);
            Log.d(TAG, "---REQUEST---" + jsonObject);
        } catch (JSONException e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, getAPIURL(context, "updateProfile"), jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Gson gson = new Gson();
                            GenericRes updateProfileRes = gson.fromJson(response.toString(), GenericRes.class);
                            if (updateProfileRes == null) {
                                uploadVideoFailed(jobID);
                                return;
                            }
                            if (updateProfileRes.getStatus().getResCode() != 10001) {
                                uploadVideoFailed(jobID);
                                return;
                            }
                            DatabaseHelper dbHelper = new DatabaseHelper(context);
                            dbHelper.updateHasProfile(true, emailID);
                            DatabaseHelper dbHelper1 = new DatabaseHelper(context);
                            dbHelper1.updateProfileData(emailID, viewProfileModel);
                            new VideoCompressor().execute();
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
                                logger.error("Error Response, SERVER: https://server.example" + ",  API: updateProfile" + ",  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR: " + error + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: " + (error.networkResponse != null ? error.networkResponse.statusCode : 0));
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
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json");
                        headers.put("appKey", getAppKey());
                        headers.put("appVersion", "131");
                        headers.put("publisherID", "");
                        headers.put("client", "android");
                        return headers;
                    }
                };
        // A 60000 ms timeout with no retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Like createNotification, but the intent flags an incomplete profile and the ID is a random
     * number from 0 to 4999, so these notifications usually don't replace one another.
     */
    private void createProfileNotification(String profileIncompleteMsg) {

        SharedPreferences pref = this.getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
        NotificationManager myNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int myNotificationId = 0;
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("notif_profile_incomplete", true);
        intent.putExtra("isFromNotification", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);

        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(profileIncompleteMsg);
        builder.setSmallIcon(R.drawable.ic_app_notification);
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(true);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(profileIncompleteMsg));
        Random rand = new Random();
        myNotificationId = rand.nextInt(5000);
        android.app.Notification notification = builder.build();
        myNotificationManager.notify(myNotificationId, notification);
    }

    /**
     * Sends one Google Analytics event, with the name as both category and label, through a
     * tracker that getAnalyticsTracker builds on each call. Both methods synchronize on this
     * service.
     */
    public synchronized void trackEventData(String eventName) {
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
        Tracker t = getAnalyticsTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(eventName)
                .setLabel(eventName)
                .build());
    }

    /**
     * Picks the production or development tracker configuration by CommonUtil.isProdEnv and
     * creates a new tracker on every call.
     */
    public synchronized Tracker getAnalyticsTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        Tracker t;
        analytics.getLogger().setLogLevel(0);
        if (CommonUtil.isProdEnv()) {
            t = analytics.newTracker(R.xml.global_tracker_production);
        } else {
            t = analytics.newTracker(R.xml.global_tracker_dev);
        }
        return t;
    }

    /**
     * Sends the named event with the time, the user's email and the session duration to MoEngage
     * when the helper exists, then to Google Analytics. Any error is swallowed.
     */
    public void moEngageEvents(String eventName) {
        try{
            PayloadBuilder payload = new PayloadBuilder();
            SharedPreferences pref;
            pref = getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
            payload.putAttrString("time", CommonUtil.getCurrentTime());
            payload.putAttrString("user", pref.getString("login_email", ""));
            payload.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(pref.getString("PREF_APP_START_TIME",""), CommonUtil.getCurrentTime()));
            if(moEHelper!= null){
                moEHelper.trackEvent(eventName, payload.build());
            }
            trackEventData(eventName);
        }catch(Exception e){
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
    }
}
