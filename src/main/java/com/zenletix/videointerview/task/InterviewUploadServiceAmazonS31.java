/*
 * Uploads one job's recorded video interview, then posts its answers to the app server. Recordings
 * are compressed once their running size passes 5 MB, each file is sent to Amazon S3 with Cognito
 * credentials, and the resulting S3 keys are attached to the answers. The answers go in two
 * passes, common (type 1) then specific (type 2). Control runs onStartCommand, uploadInterview,
 * VideoCompressor, APIUploadVideos, getAWSDataFromDB with AWSGetTokenAPI when the cached token is
 * stale, initializeAmazonS3, uploadVideosToAmazon, SaveCommonInterview, uploadInterview with the
 * answer JSON, InterviewUploadCompleted and SaveSpecificInterview, all sharing jobID, the training
 * flags, pendingUploadList, interviewType, count and one Volley queue. Each interview type has a
 * database status: 24 while uploading, 25 after a failure, and onDestroy demotes any leftover 24
 * to 25.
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

public class InterviewUploadServiceAmazonS31 extends Service {
    /**
     * Built in initializeAmazonS3 from the stored or freshly fetched AWS token. Each per-video S3
     * client in uploadVideosToAmazon signs with it, and it stays null until that method has run.
     */
    CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * Filled from the token response in initializeAmazonS3; every video is stored in this bucket,
     * keyed by its bare file name.
     */
    String bucketName = "";
    /**
     * User record loaded by uploadInterview; getAWSDataFromDB and APIUploadProfile read its email
     * and user security token from it.
     */
    AuthenticateRes.Response authenticateRes;
    ViewProfileModel viewProfileModel;
    String TAG = "UploadServiceAmazonS31";
    /**
     * jobID keys every database call and comes from the start intent or, after a restart, from the
     * database. The answer requests send the per-interview token from getInterviewSecurityToken,
     * not this securityToken.
     */
    String jobID, securityToken;
    /**
     * Gson JSON of the common and specific answer sets, written by getAnswerResponseObjectFromDB
     * and posted by SaveCommonInterview and SaveSpecificInterview.
     */
    String answerJSONCommon;
    String answerJSONSpecific;
    /**
     * S3 failures still allowed before the run is declared failed. APIUploadVideos sets it to the
     * pending list size and every exception from waitForUploadResult lowers it by one; at zero the
     * run is marked failed.
     */
    int count;
    /**
     * Single Volley queue shared by the answer, token and profile requests. It is created lazily,
     * started before each add, cancelled by cancelRequestQueue and TaskCanceler, and stopped in
     * onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * Set when uploadInterview queues an answer POST and cleared when its response arrives.
     * InterviewUploadCompleted's finally block reads it to tell whether a pass-2 request is still
     * outstanding.
     */
    private boolean answerRequestQueued;
    /**
     * Active answer pass: 1 for the common answers, 2 for the specific ones. It only ever moves
     * from 1 to 2, in getAnswerResponseObjectFromDB or after a pass-1 reply.
     */
    int interviewType = 1;
    /**
     * Videos still to upload for jobID. VideoCompressor points their URIs at the final files, and
     * uploadVideosToAmazon removes each entry once it is uploaded or found empty, so the entries
     * left after a run are the failed ones.
     */
    ArrayList<QuestionModel> pendingUploadList;
    /**
     * Question and URI of the video currently handled, rewritten on the upload task's background
     * thread for each entry in turn.
     */
    String currentQuestionID;
    String currentVideoURI;
    /**
     * Every File the upload loop visits is appended here, empty ones included; the shown code
     * never removes entries.
     */
    ArrayList<File> fileList = new ArrayList<>();
    /**
     * Set to the service itself in onStartCommand; the database helpers, broadcasts and
     * notifications use it.
     */
    Context context;
    /**
     * Read from the start intent or the database. With jobTypeSpecific they choose the answer
     * endpoint, the status written after success, whether local data is deleted and whether
     * notifications appear.
     */
    boolean isTraining, isPaidInterview;
    /**
     * The start intent, kept so the Save methods can re-read the practice_training extra; null
     * when Android restarted the service.
     */
    Intent intent;
    /**
     * Logentries logger; stays null when AndroidLogger.getLogger throws in onStartCommand.
     */
    AndroidLogger logger;

    /**
     * Name under which updateSpecificInterviewStatus records this service, and which
     * onStartCommand passes to the database to find a job left in status 24 after a restart.
     */
    String serviceName = "InterviewUploadServiceAmazonS31";
    /**
     * Millisecond time of the latest onStartCommand, stored with each specific-status update.
     */
    long startTime = 0;
    /**
     * Job type read from the database in uploadInterview, and -1 until then. Values 0 to 4 select
     * the answer endpoint for training interviews; above 2 also decides notifications and deletion
     * for paid training.
     */
    int jobTypeSpecific = -1;

    /**
     * MoEngage helper, created at the end of onStartCommand after the pipeline has been started;
     * its users check it for null.
     */
    MoEHelper moEHelper;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.intent = intent;
        startTime = new Date().getTime();
        context = this;
        try {
            try {
                logger = AndroidLogger.getLogger(context, "YOUR_LOGENTRIES_TOKEN", false);
            } catch (Exception e) {
                // A failure here only reaches Crashlytics and leaves logger null; the error
                // logging below that sits in its own try blocks then ends in Crashlytics as well.
                Crashlytics.logException(e);
            }

            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    jobID = bundle.getString("BUNDLE_JOB_ID");
                    isTraining = bundle.getBoolean("practice_training");
                    isPaidInterview = bundle.getBoolean("BUNDLE_IS_PAID_INTERVIEW");
                }
                uploadInterview();
            } else {
                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                // The arguments 24 and 2 look for a specific (type 2) interview still marked
                // upload in progress under serviceName, as updateSpecificInterviewStatus stored it
                // before the service died.
                jobID = databaseHelper.getJobIdForFailedService(serviceName, 24, 2);
                isTraining = databaseHelper.getJobTrainingForFailedService(serviceName, 24, 2);
                isPaidInterview = databaseHelper.isPaidInterviewType(jobID, 2);
                // When CommonUtil.checkNull rejects the looked-up job ID there is nothing to
                // resume, so the service stops itself.
                if (CommonUtil.checkNull(jobID))
                    uploadInterview();
                else
                    stopSelf();
            }

            moEHelper = new MoEngageUtil().getInstanceMoenge(context);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Without a data connection both interview types are marked 25 and nothing else runs.
     * Otherwise it loads the user, job type and profile, reads the pending videos and starts
     * VideoCompressor, whose completion drives the rest of the chain. A failure loading user data
     * is only reported, and the compressor still starts.
     */
    public void uploadInterview() {
        ConnectionDetector connectionDetector = new ConnectionDetector(context);
        if (!connectionDetector.checkDataConnection()) {
            updateCommonInterviewStatus(jobID, 25);
            updateSpecificInterviewStatus(jobID, 25);
        } else {
            try {
                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                authenticateRes = databaseHelper.getUserData();
                jobTypeSpecific = databaseHelper.getJobType(jobID, 2);
                if (authenticateRes != null) {
                    authenticateRes.isHasProfile();
                    securityToken = authenticateRes.getUserSecurityToken();
                }

                viewProfileModel = new DatabaseHelper(context).getProfileData();
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) e.printStackTrace();
                Crashlytics.logException(e);
            }

            // Loaded on the main thread before the compressor starts, because VideoCompressor
            // walks this list on its background thread.
            pendingUploadList = getPendingVideoURIs();
            new VideoCompressor().execute();
        }
    }

    /**
     * Started-only service: binding is not supported, so onBind returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Raw AsyncTask that uploads the pending videos to S3 one after another on a background
     * thread. It hands a Boolean to onPostExecute on the main thread, which either posts the
     * answers or marks the upload failed.
     */
    public class uploadVideosToAmazon extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            boolean uploaded = false;

            // The list can arrive null or empty, for example when this task runs after an earlier
            // run emptied it; it is then reloaded from the database.
            if (pendingUploadList == null || pendingUploadList.size() == 0)
                pendingUploadList = getPendingVideoURIs();

            // Nothing left to upload counts as success, so the answers are posted straight away.
            if ((pendingUploadList != null) && (pendingUploadList.size() == 0))
                uploaded = true;
            if (pendingUploadList != null) {
                Iterator<QuestionModel> iterator = pendingUploadList.iterator();
                while (iterator.hasNext()) {
                    QuestionModel pendingUpload = iterator.next();
                    currentQuestionID = pendingUpload.getQuestionID();
                    currentVideoURI = pendingUpload.getURI();
                    // new File(URI) accepts only an absolute, hierarchical file: URI and throws
                    // IllegalArgumentException for anything else.
                    URI uri = URI.create(currentVideoURI);
                    File videoFile = new File(uri);
                    fileList.add(videoFile);
                    // File.length is 0 when the path names no existing file or an empty one. This
                    // branch therefore drops entries whose file is missing or empty.
                    if (videoFile.length() == 0) {
                        deleteVideoURI(jobID, currentQuestionID);
                        // Removal goes through the iterator so the list can shrink while it is
                        // walked; removing through the list itself would make the next
                        // iterator.next() throw ConcurrentModificationException.
                        iterator.remove();
                        // In this branch uploaded turns true only when this removal emptied the
                        // list.
                        if ((pendingUploadList != null) && (pendingUploadList.size() == 0))
                            uploaded = true;
                        if (count == 0 && (pendingUploadList != null && !pendingUploadList.isEmpty())) {
                            uploaded = false;
                        }
                    } else {
                        TransferManager transferManager;

                        // Each video gets its own ClientConfiguration, S3 client and
                        // TransferManager, all torn down by shutdownNow in the finally block
                        // below.
                        ClientConfiguration clientConfiguration = new ClientConfiguration();

                        // Fixed backoff: every retry waits 120000 ms, two minutes, whatever the
                        // attempt number.
                        RetryPolicy.BackoffStrategy backoffStrategy = new RetryPolicy.BackoffStrategy() {
                            @Override
                            public long delayBeforeNextRetry(AmazonWebServiceRequest originalRequest, AmazonClientException exception, int retriesAttempted) {
                                Log.d(TAG, "retries attempted " + retriesAttempted);
                                return 120000;
                            }
                        };
                        RetryPolicy.RetryCondition retryCondition = null;
                        // Two is passed as the maximum error retry count, and true lets a
                        // maxErrorRetry set on the ClientConfiguration take precedence; none is
                        // set here. Two retries at two minutes each add 240000 ms of waiting to a
                        // failing request.
                        RetryPolicy retryPolicy = new RetryPolicy(retryCondition, backoffStrategy, 2, true);

                        clientConfiguration.setRetryPolicy(retryPolicy);
                        // 8 * 60 * 1000 = 480000 ms, an eight-minute connection timeout.
                        clientConfiguration.setConnectionTimeout(8 * 60 * 1000);

                        //Create AmazonS3Client
                        AmazonS3Client amazonS3Client = new AmazonS3Client(credentialsProvider, clientConfiguration);

                        //Create TransferManager
                        transferManager = new TransferManager(amazonS3Client);

                        //Create an instance of Upload
                        Upload upload = transferManager.upload(bucketName, videoFile.getName(), videoFile);

                        // Uploading the file to Amazon S3
                        UploadResult uploadResult = null;
                        // The key given to upload is the file's bare name, and that key, read back
                        // through uploadResult.getKey(), is what updateVideoURL stores as the
                        // video URL.
                        try {
                            try {
                                // Blocks this background thread until the transfer ends. A failure
                                // throws and leaves uploadResult null, so the entry stays in the
                                // list and the loop goes on to the next video.
                                uploadResult = upload.waitForUploadResult();
                            } catch (AmazonServiceException amazonServiceException) {
                                // Every failure lowers count, and a successful upload never does.
                                // For example, three pending videos start count at 3, and only the
                                // third failed upload brings it to 0, which marks the run failed
                                // and shuts this transfer manager down.
                                count--;
                                if (count == 0) {
                                    uploaded = false;
                                    try {
                                        transferManager.shutdownNow();
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                    }
                                }
                                if (CommonUtil.isPrintDebug()) amazonServiceException.printStackTrace();

                            } catch (AmazonClientException amazonClientException) {
                                count--;
                                if (count == 0) {
                                    uploaded = false;
                                    try {
                                        transferManager.shutdownNow();
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                    }
                                }
                                if (CommonUtil.isPrintDebug()) amazonClientException.printStackTrace();

                                try {
                                    logger.error("Error Response, API: S3VideoUpload, JOB ID-> " + jobID
                                            + "  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR ->"
                                            + amazonClientException
                                            + " ERROR MSG: " + amazonClientException.getMessage());
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }

                            } catch (InterruptedException interruptedException) {
                                // An interrupted wait is handled like the AWS failures: count
                                // drops by one and the error is logged with the job ID.
                                if (CommonUtil.isPrintDebug()) interruptedException.printStackTrace();
                                count--;
                                if (count == 0) {
                                    try {
                                        Log.d(TAG, "uploadVideoFailed() from amazon client exception count " + count);
                                        uploaded = false;
                                        transferManager.shutdownNow();
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                    }
                                }

                                try {
                                    logger.error("Error Response, API: S3VideoUpload, JOB ID-> " + jobID
                                            + "  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR ->"
                                            + interruptedException
                                            + " ERROR MSG: " + interruptedException.getMessage());
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }


                            } catch (Exception e) {
                                // Any other exception from the wait takes the same path, so no
                                // failure type stops the loop.
                                count--;
                                if (count == 0) {
                                    uploaded = false;
                                    try {
                                        transferManager.shutdownNow();
                                    } catch (Exception e2) {
                                        Crashlytics.logException(e2);
                                    }
                                }

                                try {
                                    logger.error("Error Response, API: S3VideoUpload, JOB ID-> " + jobID
                                            + "  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR ->"
                                            + e
                                            + " ERROR MSG: " + e.getMessage());
                                } catch (Exception e2) {
                                    Crashlytics.logException(e2);
                                }

                            }

                            // Record the finished upload and store its video URL
                            if (uploadResult != null) {
                                try {
                                    if (upload.isDone()) {
                                        try {
                                            // currentVideoURI is the entry just uploaded, possibly
                                            // the compressed copy, so the recorded byte count is
                                            // that of the file actually sent. A broadcast follows
                                            // each finished file.
                                            File file = new File(Uri.parse(currentVideoURI).getPath());
                                            DatabaseHelper dbHelper = new DatabaseHelper(context);
                                            dbHelper.insertInterviewUploadCompletionData(jobID, file.length());
                                            CommonUtil.broadcastUploadCompletion(context);
                                        } catch (Exception e) {
                                            if (CommonUtil.isPrintDebug()) e.printStackTrace();
                                            Crashlytics.logException(e);

                                        }

                                        //update video URL link to DB
                                        updateVideoURL(jobID, pendingUpload.getQuestionID(), uploadResult.getKey());
                                        // Removing the entry marks it done, so a later pass over
                                        // this same list does not send it again.
                                        iterator.remove();


                                        // Emptying the list marks the whole run successful.
                                        if (pendingUploadList.size() == 0) {
                                            uploaded = true;
                                            transferManager.shutdownNow();
                                        } else if (count == 0 && (pendingUploadList != null && !pendingUploadList.isEmpty())) {
                                            uploaded = false;
                                            transferManager.shutdownNow();
                                        }
                                    }
                                } catch (Exception e) {
                                    if (CommonUtil.isPrintDebug()) e.printStackTrace();
                                    Crashlytics.logException(e);

                                }
                            }
                        } catch (Exception e) {
                            if (CommonUtil.isPrintDebug()) e.printStackTrace();
                            Crashlytics.logException(e);
                        } finally {
                            try {
                                // Runs after every video, uploaded or failed, even when a branch
                                // above already shut this manager down; an exception from the
                                // repeated call is only reported.
                                transferManager.shutdownNow();
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                    }
                } //end of while loop
            }
            // uploaded ends true exactly when the list was emptied, with every entry uploaded or
            // dropped as empty. Any failed entry stays in the list and keeps it false, and a null
            // list also gives false.
            return uploaded;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // True moves on to posting the answers; false marks both types 25, reports the
                // event and may notify the user.
                boolean uploaded = (Boolean) o;
                if (uploaded)
                    uploadVideoCompleted();
                else
                    uploadVideoFailed(jobID);
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Called from VideoCompressor.onPostExecute once the pending entries point at their final
     * files. getAWSDataFromDB starts the S3 task or the token request first; then both types are
     * marked 24 and the total size of all pending files is stored. For example, files of 3145728
     * and 4194304 bytes store 7340032.0. Finally the queue is created and count is set to the list
     * size.
     */
    public void APIUploadVideos() {
        getAWSDataFromDB();
        updateCommonInterviewStatus(jobID, 24);   // 24 : Upload in Progress
        updateSpecificInterviewStatus(jobID, 24);

        double totalUploadSize = 0;
        try {
            for (QuestionModel pendingUpload : pendingUploadList) { //loop until finished
                URI uri = URI.create(pendingUpload.getURI());
                File file = new File(uri);
                totalUploadSize = totalUploadSize + file.length();

            }
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.insertInterviewUploadData(jobID, totalUploadSize);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        if (pendingUploadList != null)
            count = pendingUploadList.size();
    }

    /**
     * Reuses the cached AWS token when it is at most 64800000 ms old, that is 18 × 3600000, or 18
     * hours. Otherwise it requests a new one with the user's email and security token, and a
     * successful reply also leads to initializeAmazonS3. Any exception, such as a missing user
     * record, stops the service and marks the upload failed.
     */
    private void getAWSDataFromDB() {
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());
            AWSTokenRes.Response awsResponse = databaseHelper.getAWSToken();
            if (awsResponse != null && new Date().getTime() - awsResponse.getAwsTime() <= 64800000L) {
                initializeAmazonS3(awsResponse);
            } else {
                String emailID = authenticateRes.getEmail();
                String userSecurityToken = authenticateRes.getUserSecurityToken();
                GetDataGenericReq dataGenericReq = new GetDataGenericReq();
                // When either value is missing the request is still sent without them, and a reply
                // other than 10001 then fails the upload.
                if (emailID != null && userSecurityToken != null) {
                    dataGenericReq.setEmailID(emailID);
                    dataGenericReq.setUserSecurityToken(userSecurityToken);
                }
                Gson gson = new Gson();
                String jsonReq = gson.toJson(dataGenericReq);
                AWSGetTokenAPI(jsonReq);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
            stopSelf();
            uploadVideoFailed(jobID);
        }
    }

    /**
     * Builds Cognito credentials in US_EAST_1 from the token response's identity pool, identity
     * ID, token and developer provider name, then starts uploadVideosToAmazon. If anything here
     * throws, the error is only reported and no upload begins.
     */
    private void initializeAmazonS3(AWSTokenRes.Response awsResponse) {
        try {
            bucketName = awsResponse.getS3BucketName();

            // Initialize the Amazon Cognito developer authentication provider
            DeveloperAuthenticationProvider developerProvider = new DeveloperAuthenticationProvider
                    (
                            null,
                            awsResponse.getIdentityPoolId()
                            , Regions.US_EAST_1, context, awsResponse.getIdentityId(), awsResponse.getAwsToken(), awsResponse.getDeveloperProviderName());

            //Initialize the credentials provider
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    context,
                    developerProvider,
                    Regions.US_EAST_1
            );

            uploadVideosToAmazon uploadVideosToAmazon = new uploadVideosToAmazon();
            uploadVideosToAmazon.execute();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Deletes the file behind a stored path or file URI. Uri.parse keeps a plain absolute path as
     * its path, so both forms work; errors and a false result from delete are ignored.
     */
    private void deleteVideoFile(String videoPath) {
        try {
            Uri uri = Uri.parse(videoPath);
            File file = new File(uri.getPath());
            file.delete();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) ;
        }
    }

    /**
     * Stores the S3 key as the question's video URL. The fourth argument is 1 for real interviews
     * and for paid training with jobTypeSpecific above 2, and 0 for other training; errors are
     * only printed.
     */
    public void updateVideoURL(String jobID, String questionID, String videoURL) {
        try {
            // update in background service
            if (!isTraining)
                new DatabaseHelper(context).updateVideoURL(jobID, videoURL, questionID, 1, true);
            else {
                if (isPaidInterview && jobTypeSpecific > 2) {
                    new DatabaseHelper(context).updateVideoURL(jobID, videoURL, questionID, 1, true);
                } else {
                    new DatabaseHelper(context).updateVideoURL(jobID, videoURL, questionID, 0, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the question's video entry from the database; any exception is swallowed.
     */
    public void deleteVideoURI(String jobID, String questionID) {
        try {
            new DatabaseHelper(context).deleteVideoURI(jobID, questionID);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes every stored video file of the job, then its database rows. A path containing
     * COMPRESSED_PREFIX also deletes the same path with the prefix removed, which is the
     * uncompressed original. The two try blocks are separate, so a file error still lets the rows
     * be deleted.
     */
    public void deleteInterviewFromDB(String jobID) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        try {
            ArrayList<String> videoURIs = databaseHelper.getVideoURIMap(jobID);
            for (String videoPath : videoURIs) {
                deleteVideoFile(videoPath);
                if (videoPath.contains(CommonUtil.COMPRESSED_PREFIX)) {
                    String originalPath = videoPath.replace(CommonUtil.COMPRESSED_PREFIX, "");
                    deleteVideoFile(originalPath);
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
     * Status of the common interview, type 1.
     */
    private void updateCommonInterviewStatus(String jobID, int status) {
        new DatabaseHelper(context).updateInterviewStatus(jobID, 1, status);
    }

    /**
     * Status of the specific interview, type 2, stored with serviceName and startTime so a
     * restarted service can find the job again in onStartCommand.
     */
    private void updateSpecificInterviewStatus(String jobID, int status) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.updateInterviewStatus(jobID, 2, status, serviceName, startTime);
    }

    /**
     * A database exception yields an empty list, which uploadVideosToAmazon treats as nothing to
     * upload.
     */
    private ArrayList<QuestionModel> getPendingVideoURIs() {
        ArrayList<QuestionModel> pendingVideoURIs;
        try {
            pendingVideoURIs = new DatabaseHelper(context).getPendingVideoURIs(jobID);
        } catch (Exception e) {
            e.printStackTrace();
            pendingVideoURIs = new ArrayList<>();
        }
        return pendingVideoURIs;
    }

    /**
     * Token sent in the securityToken header of an answer request; an exception yields the empty
     * string.
     */
    private String getInterviewSecurityToken(int interviewType) {
        String interviewSecurityToken;
        try {
            interviewSecurityToken = new DatabaseHelper(context).getInterviewSecurityToken(jobID, interviewType);
        } catch (Exception e) {
            interviewSecurityToken = "";
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
        }
        return interviewSecurityToken;
    }

    /**
     * Resolves an endpoint name such as updateAnswers or saveAnswer to a URL through CommonUtil.
     */
    private String getAPIURL(String api) {
        return CommonUtil.getAPIURL(context, api);
    }

    private String getAppKey() {
        return CommonUtil.getAppKey(context);
    }

    /**
     * Cancels every request on the service's single queue, which the API calls share. An
     * exception, including one from a queue not yet created, is ignored.
     */
    private void cancelRequestQueue() {
        try {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Every video is in S3: leftover requests are cancelled before the common answers are posted.
     */
    private void uploadVideoCompleted() {
        cancelRequestQueue();
        SaveCommonInterview();
    }

    /**
     * Sends a failed-upload analytics event, the mock variant for training, and marks both types
     * 25 so a later start can retry. It broadcasts, and notifies only for real interviews and for
     * paid training with jobTypeSpecific above 2.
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
        if (!isTraining)
            createNotification(false, context.getResources().getString(R.string.upload_failure_retry));
        else if (isPaidInterview && jobTypeSpecific > 2)
            createNotification(false, context.getResources().getString(R.string.upload_failure_retry));
    }

    /**
     * Loads both answer sets and the common status. When there are no common answers, or the
     * common pass already succeeded (26, written by InterviewUploadCompleted), it switches to pass
     * 2. It fills video URLs and time taken into both sets and serializes only what the active
     * pass needs. Gson writes a null set as the text null, not as a Java null.
     */
    private void getAnswerResponseObjectFromDB(String jobID) {
        SaveInterviewReq answerDataCommon = null, answerDataSpecific = null;
        Gson gson = new Gson();
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            int commonIntStat = 0;
            try {
                commonIntStat = databaseHelper.getInterviewStatus(jobID, 1);
                answerDataCommon = databaseHelper.getAnswers(jobID, 1);
                answerDataSpecific = databaseHelper.getAnswers(jobID, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // commonIntStat stays 0 when the read above throws, so then only a null common set
            // switches the pass.
            if (answerDataCommon == null || commonIntStat == 26) {
                interviewType = 2;
            }

            /**
             * Update video URLs to answer object
             */
            HashMap<String, String> videoUrlsMap = databaseHelper.getVideoURLMap(jobID);
            // One map from question ID to S3 key serves both answer sets.
            answerDataCommon = UpdateVideoURLSAndTimeTakenToAnswers(answerDataCommon, videoUrlsMap);
            answerDataSpecific = UpdateVideoURLSAndTimeTakenToAnswers(answerDataSpecific, videoUrlsMap);

            try {
                if (interviewType == 2) {
                    answerJSONSpecific = gson.toJson(answerDataSpecific);
                } else {
                    answerJSONCommon = gson.toJson(answerDataCommon);
                    answerJSONSpecific = gson.toJson(answerDataSpecific);
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) ;
                Crashlytics.logException(e);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
        }
    }

    /**
     * Each answer takes its URL from the map by question ID, or a single space when the map lacks
     * that ID; a null or empty map leaves every URL as it was. Time taken is the seconds between
     * begin and end time as text, so a 90-second answer stores "90". A failed duration keeps the
     * old value.
     */
    private SaveInterviewReq UpdateVideoURLSAndTimeTakenToAnswers(SaveInterviewReq answerData, HashMap<String, String> videoUrlsMap) {
        // Put a blank video URL for answers without an uploaded video
        if (answerData != null && answerData.getAnswers() != null) {
            Iterator<SaveInterviewReq.Answer> iterator = answerData.getAnswers().iterator();
            while (iterator.hasNext()) {
                SaveInterviewReq.Answer ansData = iterator.next();
                String qId = ansData.getqID();
                if (videoUrlsMap != null) {
                    if (videoUrlsMap.size() > 0) {
                        ansData.setVideoURL(videoUrlsMap.get(qId) == null ? " " : videoUrlsMap.get(qId));
                    }
                }

                // Calculate time taken and set it to answerData object
                try {
                    ansData.setTimeTaken(Long.toString(CommonUtil.getTimeDurationInSec(ansData.getBeginTime(), ansData.getEndTime())));
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug()) e.printStackTrace();
                }
            }
        }
        return answerData;
    }

    /**
     * Rebuilds the answer JSON, re-reads isTraining, then posts pass 1. Real interviews go to
     * updateAnswers. Training goes there only when paid with jobTypeSpecific 3 or 4, and to
     * saveAnswer with 0, 1 or 2 whether paid or not; any other case, including the initial -1,
     * posts nothing. When pass 1 is already done it goes straight to SaveSpecificInterview.
     */
    public void SaveCommonInterview() {
        getAnswerResponseObjectFromDB(jobID);
        // On a restart isTraining comes from the same database lookup onStartCommand used.
        if (intent == null)
            isTraining = new DatabaseHelper(context).getJobTrainingForFailedService(serviceName, 24, 2);
        else
            isTraining = intent.getExtras().getBoolean("practice_training");

        if (interviewType == 1 && answerJSONCommon != null) {
            if (!isTraining)
                uploadInterview(answerJSONCommon, getInterviewSecurityToken(interviewType), getAPIURL("updateAnswers"));
            else {
                if (isPaidInterview && (jobTypeSpecific == 3 || jobTypeSpecific == 4))
                    uploadInterview(answerJSONCommon, getInterviewSecurityToken(interviewType), getAPIURL("updateAnswers"));
                else if (jobTypeSpecific == 0 || jobTypeSpecific == 1 || jobTypeSpecific == 2)
                    uploadInterview(answerJSONCommon, getInterviewSecurityToken(interviewType), getAPIURL("saveAnswer"));
            }
        } else if (interviewType == 2 && answerJSONSpecific != null) {
            SaveSpecificInterview();
        }
    }

    /**
     * Same endpoint choice as pass 1, applied to the specific answers. It posts only while
     * interviewType is 2, which InterviewUploadCompleted sets before calling it.
     */
    public void SaveSpecificInterview() {
        if (intent == null)
            isTraining = new DatabaseHelper(context).getJobTrainingForFailedService(serviceName, 24, 2);
        else
            isTraining = intent.getExtras().getBoolean("practice_training");

        if (interviewType == 2 && answerJSONSpecific != null) {
            if (!isTraining)
                uploadInterview(answerJSONSpecific, getInterviewSecurityToken(interviewType), getAPIURL("updateAnswers"));
            else {
                if (isPaidInterview && (jobTypeSpecific == 3 || jobTypeSpecific == 4))
                    uploadInterview(answerJSONSpecific, getInterviewSecurityToken(interviewType), getAPIURL("updateAnswers"));
                else if (jobTypeSpecific == 0 || jobTypeSpecific == 1 || jobTypeSpecific == 2)
                    uploadInterview(answerJSONSpecific, getInterviewSecurityToken(interviewType), getAPIURL("saveAnswer"));
            }
        }
    }

    /**
     * Each call reuses the service's request queue, creating it on first use, and starts it. If
     * the answer string does not parse, jsonObject stays null.
     */
    public void uploadInterview(String answerObject, final String securityToken, final String api) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();

        JSONObject jsonObject = null;
        Log.d(TAG, "JSON Sent to server: " + answerObject);
        Log.d(TAG, "JSON Sent to server: " + api);

        try {
            jsonObject = new JSONObject(answerObject);
        } catch (JSONException e) {
            if (CommonUtil.isPrintDebug()) Log.e(TAG, "" + e.getMessage());
        }
        // A reply goes to InterviewUploadCompleted, which also sorts out server-side failure
        // codes. A transport error or timeout goes to InterviewUploadFailed and, in pass 2, also
        // posts the service-done event.
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, api, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject response) {
                                InterviewUploadCompleted(response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (CommonUtil.isPrintDebug()) ;
                                try {
                                    logger.error("Error Response, SERVER: https://server.example, API: UploadInterview, JOB ID: " + jobID
                                            + ", TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR: " + error
                                            + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: "
                                            + (error.networkResponse != null ? error.networkResponse.statusCode : 0));
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }
                                InterviewUploadFailed();

                                if (interviewType == 2)
                                    EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                            }
                        }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("appKey", getAppKey());
                        headers.put("securityToken", securityToken);
                        headers.put("appVersion", "131");
                        headers.put("publisherID", "");
                        headers.put("client", "android");
                        // Outside production an explicit Content-Type header is added on top of
                        // the content type Volley's JsonObjectRequest already declares.
                        if (!CommonUtil.isProdEnv())
                            headers.put("Content-Type", "application/json");
                        return headers;
                    }
                };
        // Set before the request is added, so when a pass-1 handler calls SaveSpecificInterview,
        // the flag is set again by the time its finally block checks it.
        answerRequestQueued = true;
        int MY_SOCKET_TIMEOUT_MS = 150000;
        // 150000 ms, two and a half minutes, with 0 retries, so each answer POST is attempted
        // exactly once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Handles the answer POST response for both passes. 10001 (success) in pass 1 marks the common
     * status 26, or 23 for training that is not paid with jobTypeSpecific above 2, then starts
     * pass 2. In pass 2 it records analytics and either deletes the interview or marks the
     * specific status 23. The INTERVIEW_ALREADY_TAKEN and REGCODE codes are treated the same in
     * pass 1 but delete the local data in pass 2. 0 (no status), 20001 and UNHOST_EXCEPTION leave
     * status 25 for a later retry. Every other code deletes the interview for real interviews and
     * paid training with jobTypeSpecific above 2.
     */
    private void InterviewUploadCompleted(JSONObject response) {
        Log.d(TAG, "InterviewUploadCompleted " + response);
        answerRequestQueued = false;
        // The queue is cancelled before SaveSpecificInterview adds the pass-2 request, so the
        // cancel does not touch the pass-2 request.
        cancelRequestQueue();
        // resCode stays 0 when the response is null or carries no status, which lands in the retry
        // branch below.
        int resCode = 0;
        Gson gson = new Gson();
        try {
            if (response != null) {
                // A body that does not fit SaveInterviewRes throws JsonSyntaxException, handled in
                // the catch at the end.
                SaveInterviewRes responseData = gson.fromJson(response.toString(), SaveInterviewRes.class);
                com.zenletix.videointerview.model.Status responseStatus = responseData.getStatus();
                if (responseStatus != null)
                    resCode = responseStatus.getResCode();
            }
            if (resCode == 10001) {  //SUCCESS
                if (interviewType == 1) {    // Video uploaded Successfully for Common
                    if (!isTraining)
                        updateCommonInterviewStatus(jobID, 26);
                    else {
                        if (isPaidInterview && jobTypeSpecific > 2) {
                            updateCommonInterviewStatus(jobID, 26);
                        } else {
                            updateCommonInterviewStatus(jobID, 23);
                        }
                    }
                    // interviewType must be 2 before SaveSpecificInterview runs, because that
                    // method posts nothing otherwise.
                    interviewType = 2;
                    SaveSpecificInterview();
                } else if (interviewType == 2) { // Video uploaded Successfully for specific

                    updateAnalyticsData();

                    // Pass-2 success: real interviews send the submit event and are deleted
                    // locally. Paid training with jobTypeSpecific above 2 is also deleted, while
                    // other training keeps its data with specific status 23.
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

                    if (interviewType == 2)
                        EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                }
            } else if (resCode == EPConstants.INTERVIEW_ALREADY_TAKEN ||
                    resCode == EPConstants.REGCODE_INVALID
                    || resCode == EPConstants.REGCODE_EXPIRED
                    ) {
                // In pass 1 these codes are logged and then advance to pass 2 with the same
                // statuses as a success.
                if (interviewType == 1) {    // Video upload failed for common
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
                        logger.error("Error Response, SERVER: https://server.example,  API: UploadInterview, INTERVIEW TYPE: "
                                + interviewType + ",  RESPONSE CODE: " + resCode
                                + " JOB ID-> " + jobID + " TIME:  ["
                                + CommonUtil.getLoggerTime() + "]");
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    interviewType = 2;
                    SaveSpecificInterview();
                } else if (interviewType == 2) { // Video upload failed for specific
                    // In pass 2 these codes discard the local interview and tell the user the
                    // upload did not succeed.
                    deleteInterviewFromDB(jobID);
                    createNotification(true, context.getResources().getString(R.string.upload_not_success));

                    if (interviewType == 2)
                        EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                }
            } else if (resCode == 0 || resCode == 20001 || resCode == EPConstants.UNHOST_EXCEPTION) {
                // mark the upload as failed so it can be retried
                if (interviewType == 1) {    // Video upload failed for common
                    updateCommonInterviewStatus(jobID, 25);
                    updateSpecificInterviewStatus(jobID, 25);
                } else if (interviewType == 2) { // Video upload failed for specific
                    updateSpecificInterviewStatus(jobID, 25);
                }
                if (!isTraining)
                    createNotification(true, context.getResources().getString(R.string.upload_failure_retry));
                else if (isPaidInterview && jobTypeSpecific > 2)
                    createNotification(true, context.getResources().getString(R.string.upload_failure_retry));

                try {
                    logger.error("Error Response, SERVER: https://server.example  API: UploadInterview, INTERVIEW TYPE: "
                            + interviewType + ",  RESPONSE CODE: " + resCode + " JOB ID-> " + jobID
                            + " TIME:  [" + CommonUtil.getLoggerTime() + "]");
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                // After a pass-1 retry result interviewType stays 1, so the finally block leaves
                // the service running.
                CommonUtil.broadcastUploadCompletion(context);

                if (interviewType == 2)
                    EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
            } else { //FAIL all other responses
                // Real interviews and paid training above type 2 are deleted with a fatal-failure
                // notice; other training keeps its data, and only the broadcast and event follow.
                if (!isTraining) {
                    deleteInterviewFromDB(jobID);
                    createNotification(true, context.getResources().getString(R.string.upload_failure_fatal));
                } else if (isPaidInterview && jobTypeSpecific > 2) {
                    deleteInterviewFromDB(jobID);
                    createNotification(true, context.getResources().getString(R.string.upload_failure_fatal));
                }
                CommonUtil.broadcastUploadCompletion(context);

                if (interviewType == 2)
                    EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) ;
            // The raw response is logged only for a JsonSyntaxException with a body, which shows
            // replies that were not the expected object.
            if ((e instanceof JsonSyntaxException) && (response != null))  // To track json issue and json response where only string is sent
                logger.error("JSON SYNTAX EXCEPTION " + response.toString());
            Crashlytics.logException(e);
        } finally {
            // Pass 1 sets interviewType to 2 before this finally block runs. When pass 1 queued
            // the pass-2 request through SaveSpecificInterview, the service keeps running until
            // that response arrives; otherwise stopSelf is reached after either pass.
            if (interviewType == 2 && !answerRequestQueued)
                stopSelf();
        }

    }

    /**
     * Three independent reports after pass 2 succeeds: a Google Analytics completion event, the
     * job's total data usage from the database through AnalyticsHelper, and a MoEngage
     * data-consumed event with the login email and the time since PREF_APP_START_TIME. Each sits
     * in its own try, so one failure does not skip the others.
     */
    private void updateAnalyticsData() {
        try {
            trackEventData(EPConstants.G_ANALYTICS_EVENT_INTERVIEW_UPLOAD_COMPLETE);
        } catch (Exception e) {

        }

        /**
         * update data usage to analytics event
         */
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            AnalyticsHelper analyticsHelper = new AnalyticsHelper(context);
            analyticsHelper.pushAnalyticsData(jobID, EPConstants.ANALYTICS_EVENT_DATA_CONSUMED, String.valueOf(dbHelper.getTotalDataUsage(jobID)),
                    EPConstants.ANALYTICS_SCREEN_UPLOAD_INTERVIEW);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        /**
         * update data usage to Moengage
         */
        try {
            SharedPreferences preferences = getSharedPreferences("ES_preference", Context.MODE_PRIVATE);

            PayloadBuilder builder = new PayloadBuilder();
            builder.putAttrString("screen", EPConstants.ANALYTICS_SCREEN_UPLOAD_INTERVIEW);
            builder.putAttrString("time", CommonUtil.getCurrentTime());
            builder.putAttrString("jobID", "");
            builder.putAttrString("user", preferences.getString("login_email", ""));

            builder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(preferences.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));
            if (moEHelper != null)
                moEHelper.trackEvent(EPConstants.ANALYTICS_EVENT_DATA_CONSUMED, builder.build());

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Runs on a transport error of an answer request. After the analytics event and cancelling the
     * queue, pass 1 marks both types 25 and pass 2 marks only the specific type; then it notifies
     * the user and broadcasts.
     */
    private void InterviewUploadFailed() {
        try {
            trackEventData(EPConstants.G_ANALYTICS_EVENT_INTERVIEW_UPLOAD_FAIL);
        } catch (Exception e) {
        }
        Log.d(TAG, "InterviewUploadFailed");
        cancelRequestQueue();
        if (interviewType == 1) {    // Video upload failed for common
            updateCommonInterviewStatus(jobID, 25);
            updateSpecificInterviewStatus(jobID, 25);
        } else if (interviewType == 2) { // Video upload failed for specific
            updateSpecificInterviewStatus(jobID, 25);
        }
        createNotification(false, context.getResources().getString(R.string.upload_failure_retry));
        CommonUtil.broadcastUploadCompletion(context);
    }

    /**
     * Shows a notification that opens MainActivity with isFromNotification set, clearing
     * activities above it. The fixed ID 0 makes each new notification from this method replace the
     * previous one instead of stacking.
     */
    public void createNotification(boolean isSuccess, String notificationMsg) {
        getSharedPreferences("ES_preference", Context.MODE_PRIVATE);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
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

        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(notificationMsg));

        Notification notification = builder.build();
        notificationManager.notify(0, notification);
    }

    @Override
    public void onDestroy() {
        // Stops the queue, then demotes any status still at 24 to 25, so an interrupted upload is
        // not left marked in progress.
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
        handleFailureScenario();
    }

    /**
     * Posts a TaskCanceler 60000 ms, one minute, later on the calling thread's Looper, which new
     * Handler() requires that thread to have.
     */
    private void setupTaskCancelTimerTask() {
        Handler handler = new Handler();
        TaskCanceler taskCanceler = new TaskCanceler();
        handler.postDelayed(taskCanceler, 60000L);
    }

    /**
     * If the specific interview is still at 24 when this runs, it cancels every queued request and
     * applies handleFailureScenario; any other status leaves things as they are.
     */
    public class TaskCanceler implements Runnable {
        @Override
        public void run() {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            int interviewIntStatus = databaseHelper.getInterviewStatus(jobID, 2);
            if (interviewIntStatus == 24) {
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
     * Reads both statuses and demotes only those still at 24 to 25, keeping finished or
     * already-failed states. It broadcasts in every case.
     */
    private void handleFailureScenario() {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        int commonIntStatus = databaseHelper.getInterviewStatus(jobID, 1);
        int specificIntStatus = databaseHelper.getInterviewStatus(jobID, 2);
        if (commonIntStatus == 24)
            databaseHelper.updateInterviewStatus(jobID, 1, 25);
        if (specificIntStatus == 24)
            databaseHelper.updateInterviewStatus(jobID, 2, 25);
        CommonUtil.broadcastUploadCompletion(context);
    }

    /**
     * Returns the cached AWS token record, or null when the read throws.
     */
    private AWSTokenRes.Response getIdentityIdAndTokenFromDB() {
        AWSTokenRes.Response awsResponse = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            awsResponse = databaseHelper.getAWSToken();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
        return awsResponse;
    }

    /**
     * POSTs to generateAWSToken with a 150000 ms timeout and no retries. A 10001 reply stores the
     * new token in the database for later runs and starts the S3 upload; any other code, a null
     * parse or a transport error marks the upload failed.
     */
    private void AWSGetTokenAPI(String jsonRequest) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();
        JSONObject jsonObject = null;
        final Gson gson = new Gson();
        try {
            // A request string that does not parse leaves jsonObject null.
            jsonObject = new JSONObject(jsonRequest);
        } catch (JSONException e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, getAPIURL(context, "generateAWSToken"), jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    AWSTokenRes awsTokenRes = gson.fromJson(response.toString(), AWSTokenRes.class);
                                    if (awsTokenRes != null) {
                                        if ((awsTokenRes.getStatus() != null) && (awsTokenRes.getStatus().getResCode() == 10001)) { //SUCCESS
                                            // update token in Database
                                            new DatabaseHelper(context).insertAWSToken(awsTokenRes.getResponse());
                                            initializeAmazonS3(awsTokenRes.getResponse());
                                        } else {
                                            uploadVideoFailed(jobID);
                                        }
                                    } else
                                        uploadVideoFailed(jobID);
                                } catch (Exception e) {
                                    if (CommonUtil.isPrintDebug()) e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    try {
                                        logger.error("Error Response, SERVER: https://server.example  API: generateAWSToken,  TIME:  ["
                                                + CommonUtil.getLoggerTime() + "] ERROR: " + error
                                                + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: "
                                                + (error.networkResponse != null ? error.networkResponse.statusCode : 0));
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                    }
                                    uploadVideoFailed(jobID);
                                } catch (Exception e) {
                                    if (CommonUtil.isPrintDebug()) e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                            }
                        }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("appKey", getAppKey());
                        headers.put("appVersion", "131");
                        headers.put("publisherID", "");
                        headers.put("client", "android");
                        return headers;
                    }
                };
        int MY_SOCKET_TIMEOUT_MS = 150000;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    private String getAPIURL(Context ctx, String apiName) {
        return CommonUtil.getAPIURL(ctx, apiName);
    }

    /**
     * Marks both statuses 24 and posts the stored profile to updateProfile with a 60000 ms timeout
     * and no retries. On 10001 it records hasProfile and the profile locally and restarts the
     * compress-and-upload chain with a new VideoCompressor. Other codes and transport errors go to
     * uploadVideoFailed.
     */
    private void APIUploadProfile() {
        updateCommonInterviewStatus(jobID, 24);   // 24 : Upload in Progress
        updateSpecificInterviewStatus(jobID, 24);

        Gson gson = new Gson();
        String jsonReq = gson.toJson(viewProfileModel);

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();

        JSONObject jsonObject = null;

        // authenticateRes must already be loaded by uploadInterview; it is read outside any try,
        // so a null record throws here.
        final String emailID = authenticateRes.getEmail();

        try {
            jsonObject = new JSONObject(jsonReq);
            Log.d(TAG, "---REQUEST---" + jsonObject);
        } catch (JSONException e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, getAPIURL(context, "updateProfile"), jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {

                                    Gson gson = new Gson();
                                    GenericRes updateProfileRes = gson.fromJson(response.toString(), GenericRes.class);
                                    if (updateProfileRes != null) {
                                        if (updateProfileRes.getStatus().getResCode() == 10001) { //SUCCESS
                                            new DatabaseHelper(context).updateHasProfile(true, emailID);
                                            new DatabaseHelper(context).updateProfileData(emailID, viewProfileModel);
                                            new VideoCompressor().execute();

                                            try {
                                                trackEventData(EPConstants.G_ANALYTICS_EVENT_FIRST_PROFILE_UPLOAD_COMPLETE);
                                            } catch (Exception e) {

                                            }
                                        } else {
                                            uploadVideoFailed(jobID);
                                        }
                                    } else
                                        uploadVideoFailed(jobID);
                                } catch (Exception e) {
                                    if (CommonUtil.isPrintDebug()) e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    try {

                                        logger.error("Error Response, SERVER: https://server.example,  API: updateProfile,  TIME:  ["
                                                + CommonUtil.getLoggerTime() + "] ERROR: " + error
                                                + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: "
                                                + (error.networkResponse != null ? error.networkResponse.statusCode : 0));
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                    }
                                    uploadVideoFailed(jobID);

                                } catch (Exception e) {
                                    if (CommonUtil.isPrintDebug()) e.printStackTrace();
                                    Crashlytics.logException(e);
                                }

                            }
                        }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("appKey", getAppKey());
                        headers.put("appVersion", "131");
                        headers.put("publisherID", "");
                        headers.put("client", "android");
                        return headers;
                    }
                };
        int MY_SOCKET_TIMEOUT_MS = 60000;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Like createNotification, but the intent opens the profile-incomplete path. A random ID from
     * 0 to 4999 lets these notifications stack instead of replacing each other, unless two draws
     * collide.
     */
    private void createProfileNotification(String msg) {
        getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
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

        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg));

        Notification notification = builder.build();
        Random notifID = new Random();
        int mId = notifID.nextInt(5000);

        notificationManager.notify(mId, notification);
    }

    /**
     * Synchronized with getAnalyticsTracker on the service instance; each call gets a new tracker
     * and sends one event whose category and label are both the event name.
     */
    synchronized public void trackEventData(String eventName) {
        GoogleAnalytics.getInstance(this);
        Tracker t = (this).getAnalyticsTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(eventName)
                .setLabel(eventName)
                .build());

    }

    /**
     * Chooses the production or development tracker configuration by CommonUtil.isProdEnv,
     * creating a new tracker on every call.
     */
    synchronized public Tracker getAnalyticsTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.getLogger().setLogLevel(0);
        Tracker t;
        if (CommonUtil.isProdEnv())
            t = analytics.newTracker(R.xml.global_tracker_production);
        else
            t = analytics.newTracker(R.xml.global_tracker_dev);
        return t;
    }

    /**
     * Sends the event to MoEngage with the time, login email and duration since app start when the
     * helper exists, then to Google Analytics; any error is only printed in debug builds.
     */
    public void moEngageEvents(String event) {
        try {
            PayloadBuilder builder = new PayloadBuilder();
            SharedPreferences shared = getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
            builder.putAttrString("time", CommonUtil.getCurrentTime());
            builder.putAttrString("user", shared.getString("login_email", ""));
            builder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(shared.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));
            if (moEHelper != null)
                moEHelper.trackEvent(event, builder.build());
            trackEventData(event);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Background step between uploadInterview, or a successful profile update, and
     * APIUploadVideos. It replaces recordings with compressed copies once the running size is
     * large enough, then writes the final URIs back.
     */
    class VideoCompressor extends AsyncTask<Void, Void, HashMap<String, String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            double totalUploadSize = 0;

            HashMap<String, String> compressedHashMap = new HashMap<>();
            try {
                for (QuestionModel pendingUpload : pendingUploadList) { //loop until finished
                    URI uri = URI.create(pendingUpload.getURI());
                    File file = new File(uri);


                    totalUploadSize = totalUploadSize + file.length();
                    String displayName = new File(uri).getName();
                    String questionID = pendingUpload.getQuestionID();
                    Uri convertUri = Uri.parse(uri.toString());

                    // Both types are marked 24 on every pass of the loop, so the in-progress state
                    // is set before the first compression starts.
                    updateCommonInterviewStatus(jobID, 24);   // 24 : Upload in Progress
                    updateSpecificInterviewStatus(jobID, 24);


                    // compress once the accumulated size exceeds 5 MB
                    if (totalUploadSize > 5242880) {
                        try {
                            // convertVideo receives the running total rather than this file's
                            // size, plus whether the front camera recorded it. Its entries are
                            // merged into the result, whose keys onPostExecute treats as question
                            // IDs; if it throws, the original URI is kept and the file goes up
                            // uncompressed.
                            compressedHashMap.putAll(MediaController.getInstance().convertVideo(convertUri.getPath(), displayName, questionID, totalUploadSize, pendingUpload.isFrontCamRec()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            compressedHashMap.put(questionID, uri.toString());
                        }
                    } else
                        compressedHashMap.put(questionID, uri.toString());
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) e.printStackTrace();
                Crashlytics.logException(e);
            }
            return compressedHashMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> compressedVideos) {
            super.onPostExecute(compressedVideos);

            DatabaseHelper databaseHelper = new DatabaseHelper(context);

            // For each question in the map, the final URI is saved in the database and copied into
            // the matching pending entry, so the S3 task uploads that file. APIUploadVideos then
            // starts the upload.
            if (compressedVideos != null) {
                for (String key : compressedVideos.keySet()) {
                    Uri uri = Uri.parse(String.valueOf(compressedVideos.get(key)));
                    databaseHelper.insertVideoData(jobID, key, uri.toString(), true);

                    for (QuestionModel pendingUpload : pendingUploadList) {
                        if (pendingUpload.getQuestionID().equals(key))
                            pendingUpload.setURI(uri.toString());
                    }
                }
                APIUploadVideos();
            }
        }
    }

}
