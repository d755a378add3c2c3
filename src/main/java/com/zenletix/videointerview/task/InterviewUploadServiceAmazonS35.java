/*
 * Uploads one job's recorded interview answer videos to Amazon S3 and then posts the answer data
 * to the app's server, as an Android Service driven by chained callbacks. onStartCommand takes the
 * job from the intent, or from the database after a restart, and uploadInterview loads user data
 * and pending videos and starts VideoCompressor. Its onPostExecute calls APIUploadVideos, which
 * reaches S3 credentials through getAWSDataFromDB or AWSGetTokenAPI and initializeAmazonS3 and
 * then runs uploadVideosToAmazon. When every video is stored, SaveCommonInterview posts the common
 * answers, and InterviewUploadCompleted chains SaveSpecificInterview and stops the service after
 * the specific reply. All steps share the instance fields jobID, pendingUploadList, count,
 * interviewType and requestQueue, and record progress as numeric statuses through DatabaseHelper.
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
 * Each start command overwrites intent, jobID, interviewType and startTime, so the fields always
 * describe the most recent job only. Callbacks from earlier steps read them later.
 */
public class InterviewUploadServiceAmazonS35 extends Service {

    /**
     * Set to this service in onStartCommand. Every DatabaseHelper, Volley and notification call
     * below uses it, so none of them can run before the first start command.
     */
    Context context;
    /**
     * Built in initializeAmazonS3 just before uploadVideosToAmazon is executed. The upload task
     * reads it to create each per-file S3 client.
     */
    CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * URI of the file the upload loop is currently sending. It is read after a successful upload
     * to measure the bytes recorded as completed.
     */
    String currentVideoURI;
    /**
     * Serialized common answers, filled by getAnswerResponseObjectFromDB only while interviewType
     * is 1.
     */
    String answerJSONCommon;
    /**
     * Serialized specific answers, filled by getAnswerResponseObjectFromDB in both phases.
     */
    String answerJSONSpecific;
    /**
     * 1 selects the common answers and 2 the specific ones. onStartCommand resets it to 1 for each
     * job, and other code in this class only changes it from 1 to 2.
     */
    int interviewType = 1;
    /**
     * Null when the system restarted the service without an intent. SaveCommonInterview and
     * SaveSpecificInterview then read isTraining from the database instead of the extras.
     */
    Intent intent;
    /**
     * Questions whose videos still need uploading. VideoCompressor swaps in compressed URIs, and
     * the upload loop removes an entry once it is uploaded or found empty, so an empty list means
     * every video is stored.
     */
    ArrayList<QuestionModel> pendingUploadList;
    String TAG = "UploadServiceAmazonS35";
    ArrayList<File> fileList = new ArrayList<>();
    /**
     * S3 bucket taken from the token response in initializeAmazonS3. It stays empty until then.
     */
    String bucketName = "";
    /**
     * Stored with the specific-part status so that, after a restart with a null intent,
     * onStartCommand can find the job this service left at status 24.
     */
    String serviceName = "InterviewUploadServiceAmazonS35";
    /**
     * Captured at each start and saved with the specific status by updateSpecificInterviewStatus.
     */
    long startTime = 0;
    /**
     * Replaced by a fresh queue before each network step. The previous queue is stopped first so
     * its pending responses do not arrive into the new step.
     */
    RequestQueue requestQueue;
    String currentQuestionID;
    /**
     * Set to the number of pending videos in APIUploadVideos and decremented once per failed
     * upload. Example: 3 videos with 3 failures take it from 3 to 0, which forces the upload
     * result to false.
     */
    int count;
    MoEHelper moEHelper;
    /**
     * User record read by uploadInterview. Its email and security token are used to request an AWS
     * token.
     */
    AuthenticateRes.Response authenticateRes;
    ViewProfileModel viewProfileModel;
    /**
     * User security token read in uploadInterview. The answer posts use getInterviewSecurityToken
     * instead.
     */
    String securityToken;
    String jobID;
    /**
     * True for practice jobs. Combined with isPaidInterview and jobTypeSpecific, it decides which
     * endpoint, status and notification each step uses.
     */
    boolean isTraining;
    boolean isPaidInterview;
    /**
     * Job type of the specific part, loaded in uploadInterview. The value -1 matches none of the 0
     * to 4 or greater-than-2 checks below, so until it is loaded those practice branches are
     * skipped.
     */
    int jobTypeSpecific = -1;
    /**
     * May stay null if logger creation throws. Every logger.error call below sits inside its own
     * try block for that reason.
     */
    AndroidLogger logger;

    /**
     * Entry point for each start. It reads the job from the intent, or from the database when the
     * intent is null, and starts uploadInterview, which continues asynchronously. Any exception is
     * sent to Crashlytics so the service call itself still returns.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        this.intent = intent;
        // Reset for every job so a new run starts with the common answers, even when a previous
        // run ended in the specific phase.
        interviewType = 1;
        startTime = new Date().getTime();
        context = this;

        // Logger setup failure is caught separately so that it cannot prevent the upload from
        // starting.
        try {
            logger = AndroidLogger.getLogger(context, "YOUR_LOGENTRIES_TOKEN", false);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        try {
            // A null intent comes from a system restart of this service. Service's default return
            // value, used at the end of this method, allows that restart.
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // Missing extras leave jobID null and both flags false, and uploadInterview
                    // still runs.
                    jobID = extras.getString("BUNDLE_JOB_ID");
                    isTraining = extras.getBoolean("practice_training");
                    isPaidInterview = extras.getBoolean("BUNDLE_IS_PAID_INTERVIEW");
                }
                uploadInterview();
            } else {
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                // Looks up the job whose specific part was left at status 24 by this service name.
                // These are the same values that updateSpecificInterviewStatus writes.
                jobID = dbHelper.getJobIdForFailedService(serviceName, 24, 2);
                isTraining = dbHelper.getJobTrainingForFailedService(serviceName, 24, 2);
                isPaidInterview = dbHelper.isPaidInterviewType(jobID, 2);
                // Resumes only when CommonUtil.checkNull accepts the recovered job ID. Otherwise
                // there is nothing to resume and the service stops itself.
                if (CommonUtil.checkNull(jobID)) {
                    uploadInterview();
                } else {
                    stopSelf();
                }
            }
            // Created after the upload has been started, but it is only read later from callbacks
            // (updateAnalyticsData, moEngageEvents), and both of those check it for null.
            MoEngageUtil moEngageUtil = new MoEngageUtil();
            moEHelper = moEngageUtil.getInstanceMoenge(context);
        } catch (Exception ex) {
            if (CommonUtil.isPrintDebug())
                ex.printStackTrace();
            Crashlytics.logException(ex);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Starts a run when a data connection exists: it loads user, job type and profile data, then
     * the pending video list, and hands off to VideoCompressor. Without a connection it only marks
     * both parts 25 and leaves the service running.
     */
    public void uploadInterview() {
        ConnectionDetector cd = new ConnectionDetector(context);

        if (cd.checkDataConnection()) {
            try {
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                authenticateRes = dbHelper.getUserData();
                // The 2 selects the specific part of the job, matching the part number used by
                // updateSpecificInterviewStatus.
                jobTypeSpecific = dbHelper.getJobType(jobID, 2);
                if (authenticateRes != null) {
                    authenticateRes.isHasProfile();
                    securityToken = authenticateRes.getUserSecurityToken();
                }

                // Profile data is kept in a field for APIUploadProfile, which posts it to the
                // server.
                viewProfileModel = new DatabaseHelper(context).getProfileData();
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug())
                    e.printStackTrace();
                Crashlytics.logException(e);
            }
            // Runs even if the lookups above threw, so compression and upload still start with
            // whatever user data was loaded.
            pendingUploadList = getPendingVideoURIs();
            // Compression runs on a background thread. Its onPostExecute continues on the main
            // thread with APIUploadVideos.
            new VideoCompressor().execute();
        } else {
            // Both parts go to 25, the same status used for every other upload failure in this
            // class, so the job can be retried later.
            updateCommonInterviewStatus(jobID, 25);
            updateSpecificInterviewStatus(jobID, 25);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Marks both parts 24, which TaskCanceler and handleFailureScenario treat as still in
     * progress. getAWSDataFromDB runs last, once count is set, because it may start the upload
     * task at once.
     */
    public void APIUploadVideos() {

        updateCommonInterviewStatus(jobID, 24);
        updateSpecificInterviewStatus(jobID, 24);

        // Sum of all pending file sizes in bytes, saved as the job's total upload size. Example:
        // files of 2,000,000 and 3,000,000 bytes store 5,000,000.
        double totalUploadSize = 0.0;
        try {
            for (QuestionModel questionModel : pendingUploadList) {
                // new File(URI) accepts only an absolute file URI. Any other URI throws, which the
                // catch below sends to Crashlytics, and no total is saved.
                URI uri = URI.create(questionModel.getURI());
                totalUploadSize += new File(uri).length();
            }
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.insertInterviewUploadData(jobID, totalUploadSize);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        // A new queue is created here although the token request in AWSGetTokenAPI replaces it
        // again.
        if (requestQueue != null) requestQueue.stop();
        requestQueue = Volley.newRequestQueue(context);
        // Without a pending list, count keeps its earlier value.
        if (pendingUploadList != null) {
            count = pendingUploadList.size();
        }

        getAWSDataFromDB();

    }

    /**
     * Reuses a stored AWS token younger than 64,800,000 ms (18 hours), otherwise requests a new
     * one. Example: a token stored 10 hours ago is 36,000,000 ms old, so it is reused and
     * initializeAmazonS3 runs at once.
     */
    private void getAWSDataFromDB() {
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(getBaseContext());
            AWSTokenRes.Response awsResponse = dbHelper.getAWSToken();
            if (awsResponse != null && (new Date()).getTime() - awsResponse.getAwsTime() <= 64800000L) {
                initializeAmazonS3(awsResponse);
            } else {
                // The request is built from the user record loaded in uploadInterview.
                String emailID = authenticateRes.getEmail();
                String userSecurityToken = authenticateRes.getUserSecurityToken();
                GetDataGenericReq emailSecurityTokenReq = new GetDataGenericReq();
                // Both values must be present to be copied. Otherwise an empty request is
                // serialized and sent.
                if (emailID != null && userSecurityToken != null) {
                    emailSecurityTokenReq.setEmailID(emailID);
                    emailSecurityTokenReq.setUserSecurityToken(userSecurityToken);
                }
                Gson gson = new Gson();
                String jsonReq = gson.toJson(emailSecurityTokenReq);
                // The network callback continues the chain: a successful reply calls
                // initializeAmazonS3, and any failure calls uploadVideoFailed.
                AWSGetTokenAPI(jsonReq);
            }
        } catch (Exception ex) {
            if (CommonUtil.isPrintDebug())
                ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Builds Cognito credentials from the token response and starts the upload task. The region is
     * fixed to US_EAST_1 for both the developer identity provider and the caching provider.
     */
    private void initializeAmazonS3(AWSTokenRes.Response awsResponse) {
        try {

            bucketName = awsResponse.getS3BucketName();

            // Initialize the Amazon Cognito credentials provider
            DeveloperAuthenticationProvider developerProvider = new DeveloperAuthenticationProvider(null, awsResponse.getIdentityPoolId(), Regions.US_EAST_1, context
                    , awsResponse.getIdentityId(), awsResponse.getAwsToken(), awsResponse.getDeveloperProviderName());
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    context, developerProvider, Regions.US_EAST_1 // Region
            );

            // credentialsProvider and bucketName are assigned above, so the background task sees
            // them when it runs.
            new uploadVideosToAmazon().execute();
        } catch (Exception ex) {
            if (CommonUtil.isPrintDebug())
                ex.printStackTrace();
            Crashlytics.logException(ex);

        }
    }

    /**
     * Uploads the pending videos one at a time on a background thread and returns a Boolean that
     * onPostExecute uses to choose between completion and failure.
     */
    public class uploadVideosToAmazon extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {

            // Becomes true only when pendingUploadList becomes empty. Any file that fails stays in
            // the list, so true means every video was uploaded or was empty.
            boolean uploaded = false;
            // Reloads from the database when the in-memory list is missing or empty, so a run with
            // nothing left in memory can still find stored pending videos.
            if (pendingUploadList == null || pendingUploadList.size() == 0) {
                pendingUploadList = getPendingVideoURIs();
            }

            // A run with nothing pending counts as a success and goes straight on to posting the
            // answers.
            if (pendingUploadList != null && pendingUploadList.size() == 0) {
                uploaded = true;
            }

            if (pendingUploadList != null) {
                // An explicit iterator is needed so that entries can be removed while looping.
                for (Iterator<QuestionModel> iterator = pendingUploadList.iterator(); iterator.hasNext(); ) {
                    QuestionModel questionModel = iterator.next();
                    currentQuestionID = questionModel.getQuestionID();
                    currentVideoURI = questionModel.getURI();
                    URI uri = URI.create(currentVideoURI);
                    File file = new File(uri);
                    fileList.add(file);

                    // A zero-length file is not sent. Its video row is deleted and the entry is
                    // dropped, and if it was the last one the run counts as uploaded.
                    if (file.length() == 0) {
                        deleteVideoURI(jobID, currentQuestionID);
                        iterator.remove();
                        if (pendingUploadList != null && pendingUploadList.size() == 0) {
                            uploaded = true;
                        } else if (count == 0 && pendingUploadList != null && !pendingUploadList.isEmpty()) {
                            uploaded = false;
                        }

                    } else {

                        // Each file gets its own S3 client and TransferManager. shutdownNow is
                        // called once this file's upload has ended.
                        ClientConfiguration clientConfiguration = new ClientConfiguration();
                        // Waits a fixed 120,000 ms (two minutes) before every retry, whatever the
                        // attempt number; the number is only logged.
                        RetryPolicy.BackoffStrategy backoffStrategy = new RetryPolicy.BackoffStrategy() {
                            @Override
                            public long delayBeforeNextRetry(AmazonWebServiceRequest amazonWebServiceRequest, AmazonClientException e, int i) {
                                Log.d(TAG, "retries attempted " + i);

                                return 120000L;
                            }
                        };
                        // Allows at most two retries, each after the two-minute delay above. The
                        // final true lets a max-error-retry value on the ClientConfiguration take
                        // precedence, and this code sets none.
                        RetryPolicy retryPolicy = new RetryPolicy(null, backoffStrategy, 2, true);
                        clientConfiguration.setRetryPolicy(retryPolicy);
                        // The connection timeout is 480,000 ms, which is eight minutes.
                        clientConfiguration.setConnectionTimeout(480000);
                        AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider, clientConfiguration);
                        TransferManager manager = new TransferManager(s3Client);
                        // The S3 object key is the bare file name. That key is what updateVideoURL
                        // stores as the answer's video URL.
                        Upload upload = manager.upload(bucketName,
                                file.getName(), file);
                        UploadResult result = null;
                        try {
                            // Blocks this background thread until the transfer ends or throws, so
                            // files are sent strictly one after another.
                            result = upload.waitForUploadResult();
                        } catch (AmazonServiceException ase) {
                            try {
                                // Every failure branch decrements count. The loop still goes on to
                                // the next file, and the failed entry stays in the list.
                                count--;
                                // count reaches 0 only after as many failures as pending files.
                                // The run then ends as failed.
                                if (count == 0) {
                                    uploaded = false;
                                    try {
                                        manager.shutdownNow();
                                    } catch (Exception ex22) {
                                        Crashlytics.logException(ex22);
                                    }
                                }
                                if (CommonUtil.isPrintDebug())
                                    ase.printStackTrace();
                            } catch (Exception ex4) {
                                if (CommonUtil.isPrintDebug())
                                    ex4.printStackTrace();
                                Crashlytics.logException(ex4);
                            }

                        } catch (AmazonClientException ace) {
                            try {
                                count--;
                                if (count == 0) {
                                    uploaded = false;
                                    try {
                                        manager.shutdownNow();
                                    } catch (Exception ex4) {
                                        Crashlytics.logException(ex4);
                                    }
                                }

                                //Handle amazon client exception
                                if (CommonUtil.isPrintDebug())
                                    ace.printStackTrace();
                                try {
                                    logger.error("Error Response, API: S3VideoUpload, JOB ID-> " + jobID + "  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR ->" + ace + " ERROR MSG: " + ace.getMessage());
                                } catch (Exception ex33) {
                                    Crashlytics.logException(ex33);
                                }
                            } catch (Exception ex3) {
                                if (CommonUtil.isPrintDebug())
                                    ex3.printStackTrace();
                                Crashlytics.logException(ex3);
                            }

                        } catch (InterruptedException ie) {
                            try {
                                if (CommonUtil.isPrintDebug())
                                    ie.printStackTrace();

                                count--;
                                if (count == 0) {
                                    try {
                                        Log.d(TAG, "uploadVideoFailed() from amazon client exception count " + count);
                                        uploaded = false;
                                        manager.shutdownNow();
                                    } catch (Exception ex2) {
                                        Crashlytics.logException(ex2);
                                    }
                                }
                                try {
                                    logger.error("Error Response, API: S3VideoUpload, JOB ID-> " + jobID + "  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR ->" + ie + " ERROR MSG: " + ie.getMessage());
                                } catch (Exception ex22) {
                                    Crashlytics.logException(ex22);
                                }
                            } catch (Exception ex3) {
                                if (CommonUtil.isPrintDebug())
                                    ex3.printStackTrace();
                                Crashlytics.logException(ex3);
                            }
                        } catch (Exception ex) {
                            try {
                                count--;
                                if (count == 0) {
                                    uploaded = false;
                                    try {
                                        manager.shutdownNow();
                                    } catch (Exception ex2) {
                                        Crashlytics.logException(ex2);
                                    }
                                }
                                try {
                                    logger.error("Error Response, API: S3VideoUpload, JOB ID-> " + jobID + "  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR ->" + ex + " ERROR MSG: " + ex.getMessage());
                                } catch (Exception ex22) {
                                    Crashlytics.logException(ex22);
                                }
                            } catch (Exception ex3) {
                                if (CommonUtil.isPrintDebug())
                                    ex3.printStackTrace();
                                Crashlytics.logException(ex3);
                            }


                        }

                        // result is set only when waitForUploadResult returned normally, so any of
                        // the failure branches above skip this block.
                        if (result != null) {
                            try {
                                if (upload.isDone()) {
                                    try {

                                        // Records the uploaded bytes for this file and broadcasts
                                        // progress after each file, not only at the end.
                                        File file2 = new File(Uri.parse(currentVideoURI).getPath());
                                        DatabaseHelper dbHelper = new DatabaseHelper(context);
                                        dbHelper.insertInterviewUploadCompletionData(jobID, file2.length());
                                        CommonUtil.broadcastUploadCompletion(context);
                                    } catch (Exception ex) {
                                        if (CommonUtil.isPrintDebug())
                                            ex.printStackTrace();
                                        Crashlytics.logException(ex);
                                    }
                                    try {
                                        // Stores the S3 key for this question before removing it,
                                        // so that a later run does not upload it again.
                                        updateVideoURL(jobID, questionModel.getQuestionID(), result.getKey());
                                        iterator.remove();
                                        // The last successful file empties the list and marks the
                                        // whole run uploaded.
                                        if (pendingUploadList.size() == 0) {
                                            uploaded = true;
                                            manager.shutdownNow();
                                        } else if (count == 0 && pendingUploadList != null && !pendingUploadList.isEmpty()) {
                                            uploaded = false;
                                            manager.shutdownNow();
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
                            }
                        }
                        try {
                            // Each file's TransferManager is shut down after its upload, whether
                            // it succeeded or failed.
                            manager.shutdownNow();
                        } catch (Exception ex5) {
                            Crashlytics.logException(ex5);
                        }


                    }
                }
            }
            // The result reflects the whole loop. Example: with two files, a first failure leaves
            // one entry in the list, so a second success does not empty it and the result stays
            // false.
            return uploaded;
        }

        /**
         * Runs on the main thread. A true result starts posting the answers, and false marks the
         * job failed and notifies.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                boolean uploaded = (Boolean) o;
                if (uploaded) {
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

    /**
     * Treats the string as a Uri and deletes the file at its path. Any failure is ignored.
     */
    private void deleteVideoFile(String videoPath) {
        try {
            Uri uri = Uri.parse(videoPath);
            File file = new File(uri.getPath());
            file.delete();
        } catch (Exception ex) {

            if (CommonUtil.isPrintDebug()) {
            }
        }
    }

    /**
     * Saves the S3 key as the question's video URL. The fourth argument is 1 for real interviews
     * and for paid practice with job type above 2, and 0 for other practice.
     */
    public void updateVideoURL(String jobID, String questionID, String videoURL) {
        try {
            if (!isTraining) {
                new DatabaseHelper(context).updateVideoURL(jobID, videoURL, questionID, 1, true);
            } else if (isPaidInterview && jobTypeSpecific > 2) {
                new DatabaseHelper(context).updateVideoURL(jobID, videoURL, questionID, 1, true);
            } else {
                new DatabaseHelper(context).updateVideoURL(jobID, videoURL, questionID, 0, true);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteVideoURI(String jobID, String questionID) {
        try {
            new DatabaseHelper(context).deleteVideoURI(jobID, questionID);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes every stored video file for the job, then the job's database rows. The rows are
     * still deleted if file deletion throws.
     */
    public void deleteInterviewFromDB(String jobID) {

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        try {
            ArrayList<String> videoURIList = databaseHelper.getVideoURIMap(jobID);
            for (String videoURI : videoURIList) {
                deleteVideoFile(videoURI);
                // For a URI that contains COMPRESSED_PREFIX, the same path without the prefix is
                // deleted too, so the uncompressed source file is removed along with the
                // compressed copy.
                if (videoURI.contains(CommonUtil.COMPRESSED_PREFIX)) {
                    String path = videoURI.replace(CommonUtil.COMPRESSED_PREFIX, "");
                    deleteVideoFile(path);
                }
            }
        } catch (Exception ex3) {
            Crashlytics.logException(ex3);
        }

        try {

            databaseHelper.deleteInterviewFromDB(jobID);
        } catch (Exception ex3) {
            Crashlytics.logException(ex3);
        }
    }

    /**
     * Part 1 is the common interview. Only its status is written.
     */
    private void updateCommonInterviewStatus(String jobID, int interviewStatus) {
        new DatabaseHelper(context).updateInterviewStatus(jobID, 1, interviewStatus);
    }

    /**
     * Part 2 is the specific interview. The service name and start time are saved with it, and the
     * restart path in onStartCommand searches for them.
     */
    private void updateSpecificInterviewStatus(String jobID, int interviewStatus) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.updateInterviewStatus(jobID, 2, interviewStatus, serviceName, startTime);
    }

    /**
     * Returns an empty list if the database read throws.
     */
    private ArrayList<QuestionModel> getPendingVideoURIs() {

        ArrayList<QuestionModel> list = new ArrayList<>();
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            list = databaseHelper.getPendingVideoURIs(jobID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns an empty string if the database read throws. That value is then sent as the
     * securityToken header.
     */
    private String getInterviewSecurityToken(int interviewType) {
        String securityToken = "";
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            securityToken = databaseHelper.getInterviewSecurityToken(jobID, interviewType);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();

        }
        return securityToken;
    }

    private String getAPIURL(String methodName) {
        return CommonUtil.getAPIURL(context, methodName);
    }

    private String getAppKey() {
        return CommonUtil.getAppKey(context);
    }

    /**
     * Cancels every request on the current queue. If no queue exists yet, the exception is
     * swallowed.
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

    /**
     * Called only when the upload task reports success. It drops any leftover requests and starts
     * posting the common answers.
     */
    private void uploadVideoCompleted() {
        cancelRequestQueue();
        SaveCommonInterview();
    }

    /**
     * Marks both parts 25 and broadcasts the change. A notification is shown only for real
     * interviews and for paid practice with job type above 2; other practice fails silently.
     */
    private void uploadVideoFailed(String jobID) {
        try {
            if (!isTraining) {
                trackEventData(EPConstants.G_ANALYTICS_EVENT_VIDEO_UPLOAD_FAIL);
            } else {
                trackEventData(EPConstants.G_ANALYTICS_EVENT_MOCK_VIDEO_UPLOAD_FAIL);
            }
        } catch (Exception ex) {
        }
        updateCommonInterviewStatus(jobID, 25);
        updateSpecificInterviewStatus(jobID, 25);
        CommonUtil.broadcastUploadCompletion(context);
        if (!isTraining) {
            createNotification(false, context.getResources().getString(R.string.upload_failure_retry));
        } else if (isPaidInterview && jobTypeSpecific > 2) {
            createNotification(false, context.getResources().getString(R.string.upload_failure_retry));
        }
    }


    /**
     * Loads both answer sets, fills in video URLs and time taken, and serializes them into the
     * answerJSON fields. It switches interviewType to 2 when there are no common answers or the
     * common part is already at status 26.
     */
    private void getAnswerResponseObjectFromDB(String jobID) {
        int commonIntStat = 0;
        SaveInterviewReq answerDataCommon = null;
        SaveInterviewReq answerDataSpecific = null;
        final Gson gson = new Gson();
        try {

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            try {
                commonIntStat = databaseHelper.getInterviewStatus(jobID, 1);
                answerDataCommon = databaseHelper.getAnswers(jobID, 1);
                answerDataSpecific = databaseHelper.getAnswers(jobID, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: a previous run posted the common answers (status 26) and then failed on the
            // specific ones. This run skips straight to the specific post.
            if (answerDataCommon == null
                    || commonIntStat == 26) {
                interviewType = 2;
            }

            // Maps question IDs to the stored S3 keys written by updateVideoURL.
            HashMap<String, String> videoUrlsMap = databaseHelper.getVideoURLMap(jobID);

            //merge video urls and time taken for common interview.
            answerDataCommon = UpdateVideoURLSAndTimeTakenToAnswers(answerDataCommon, videoUrlsMap);

            //merge video urls and time taken for specific interview.
            answerDataSpecific = UpdateVideoURLSAndTimeTakenToAnswers(answerDataSpecific, videoUrlsMap);

            try {
                // In phase 2 only the specific JSON is rebuilt. answerJSONCommon keeps whatever an
                // earlier call left in it.
                if (interviewType == 2) {
                    answerJSONSpecific = gson.toJson(answerDataSpecific);
                } else {
                    answerJSONCommon = gson.toJson(answerDataCommon);
                    answerJSONSpecific = gson.toJson(answerDataSpecific);
                }
            } catch (Exception ex2) {
                if (CommonUtil.isPrintDebug())
                    ;
                Crashlytics.logException(ex2);
            }

        } catch (Exception ex) {
            Crashlytics.logException(ex);
            if (CommonUtil.isPrintDebug())
                ex.printStackTrace();
        }
    }

    /**
     * Fills in each answer's video URL from the map and computes its time taken from begin and end
     * times. It returns the same object, or null if given null.
     */
    private SaveInterviewReq UpdateVideoURLSAndTimeTakenToAnswers(SaveInterviewReq answerData, HashMap<String, String> videoUrlsMap) {
        if (answerData != null && answerData.getAnswers() != null) {
            for (SaveInterviewReq.Answer ansData : answerData.getAnswers()) {
                String qId = ansData.getqID();
                // URLs are changed only when the map has entries. A question missing from a
                // non-empty map gets a single space as its URL.
                if (videoUrlsMap != null && videoUrlsMap.size() > 0) {
                    ansData.setVideoURL(videoUrlsMap.get(qId) == null ? " " : videoUrlsMap.get(qId));
                }
                try {
                    // If the duration cannot be computed, the answer keeps its previous timeTaken
                    // and the other answers are still processed.
                    ansData.setTimeTaken(Long.toString(CommonUtil.getTimeDurationInSec(ansData.getBeginTime(), ansData.getEndTime())));
                } catch (Exception ex) {
                    if (CommonUtil.isPrintDebug())
                        ex.printStackTrace();
                }
            }
        }
        return answerData;
    }

    /**
     * Posts the common answers, or goes straight to the specific answers when
     * getAnswerResponseObjectFromDB switched to phase 2.
     */
    public void SaveCommonInterview() {
        getAnswerResponseObjectFromDB(jobID);

        // Refreshes isTraining so the endpoint choice matches the job, even on a restart with no
        // intent.
        if (intent == null) {
            isTraining = new DatabaseHelper(context).getJobTrainingForFailedService(serviceName, 24, 2);
        } else {
            Bundle extras = intent.getExtras();
            isTraining = extras.getBoolean("practice_training");
        }

        // Real interviews and paid practice of job type 3 or 4 use updateAnswers; practice of job
        // type 0, 1 or 2 uses saveAnswer. Example: a practice job with jobTypeSpecific still -1
        // matches no branch, so nothing is posted.
        if (interviewType == 1 && answerJSONCommon != null) {
            if (!isTraining) {
                uploadInterview(answerJSONCommon, getInterviewSecurityToken(interviewType), getAPIURL("updateAnswers"));
            } else if (isPaidInterview && (jobTypeSpecific == 3 || jobTypeSpecific == 4)) {
                uploadInterview(answerJSONCommon, getInterviewSecurityToken(interviewType), getAPIURL("updateAnswers"));
            } else if (jobTypeSpecific == 0 || jobTypeSpecific == 1 || jobTypeSpecific == 2) {
                uploadInterview(answerJSONCommon, getInterviewSecurityToken(interviewType), getAPIURL("saveAnswer"));
            }
        } else {
            // The specific phase is entered here only when getAnswerResponseObjectFromDB already
            // chose it.
            if (interviewType == 2 && answerJSONSpecific != null) {
                SaveSpecificInterview();
            }
        }

    }

    /**
     * Posts the specific answers. It is reached from SaveCommonInterview in phase 2 or from
     * InterviewUploadCompleted right after it sets interviewType to 2, and it uses the same
     * endpoint rules as the common post.
     */
    public void SaveSpecificInterview() {

        if (intent == null) {
            isTraining = new DatabaseHelper(context).getJobTrainingForFailedService(serviceName, 24, 2);
        } else {
            Bundle extras = intent.getExtras();
            isTraining = extras.getBoolean("practice_training");
        }

        if (interviewType == 2 && answerJSONSpecific != null) {
            if (!isTraining) {
                uploadInterview(answerJSONSpecific, getInterviewSecurityToken(interviewType), getAPIURL("updateAnswers"));
            } else if (isPaidInterview && (jobTypeSpecific == 3 || jobTypeSpecific == 4)) {
                uploadInterview(answerJSONSpecific, getInterviewSecurityToken(interviewType), getAPIURL("updateAnswers"));
            } else if (jobTypeSpecific == 0 || jobTypeSpecific == 1 || jobTypeSpecific == 2) {
                uploadInterview(answerJSONSpecific, getInterviewSecurityToken(interviewType), getAPIURL("saveAnswer"));
            }
        }

    }

    /**
     * Posts one answer set with Volley. Both the success and the error listener read interviewType
     * to tell which phase the reply belongs to.
     */
    public void uploadInterview(String answerObject, final String securityToken, String apiURL) {

        // The previous queue is stopped so an earlier step's pending requests cannot deliver
        // replies into this phase.
        if (requestQueue != null) requestQueue.stop();
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();

        JSONObject requestJson = null;

        Log.d(TAG, "JSON Sent to server: " + answerObject);
        Log.d(TAG, "JSON Sent to server: " + apiURL);
        try {
            // If the answer string is not valid JSON, the parse error is only logged and the
            // request is built with a null body.
            requestJson = new JSONObject(answerObject);
        } catch (JSONException ex) {
            if (CommonUtil.isPrintDebug())
                Log.e(TAG, "" + ex.getMessage());
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                apiURL, requestJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Success and failure handling are both done by InterviewUploadCompleted,
                        // which reads the response code.
                        InterviewUploadCompleted(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (CommonUtil.isPrintDebug()) {
                }
                try {
                    logger.error("Error Response, SERVER: https://app.example, API: UploadInterview, " +
                            "JOB ID: " + jobID + ", TIME:  [" + CommonUtil.getLoggerTime()
                            + "] ERROR: " + error
                            + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: " + (error.networkResponse != null ? error.networkResponse.statusCode : 0));

                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }

                // Marks the failure. The service-done event is posted only when the failure
                // happens in the specific phase.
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
                if (!CommonUtil.isProdEnv()) {
                    headers.put("Content-Type", "application/json");
                }
                return headers;
            }
        };

        // adding request to request queue
        // 150000 ms = 150 s timeout with 0 retries, so one call posts the answers at most once.
        req.setRetryPolicy(new DefaultRetryPolicy(
                150000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }

    /**
     * Interprets the server's response code for the current phase. It advances from common to
     * specific, finishes the job, or marks it for retry, and stops the service only after a phase
     * 2 reply.
     */
    private void InterviewUploadCompleted(JSONObject response) {


        Log.d(TAG, "InterviewUploadCompleted " + response);
        cancelRequestQueue();
        // Saved before interviewType can change to 2 below, so the finally block knows which phase
        // this reply answered.
        int responsePhase = interviewType;

        Gson gson = new Gson();

        try {
            // Stays 0 for a null response or one without a status. 0 is handled like the retryable
            // codes further down.
            int resCode = 0;
            try {
                if (response != null) {
                    SaveInterviewRes responseData = gson.fromJson(response.toString(), SaveInterviewRes.class);
                    com.zenletix.videointerview.model.Status status = responseData.getStatus();
                    if (status != null) {
                        resCode = status.getResCode();
                    }
                }
                // Success. In phase 1 the common status is set and the specific post follows; in
                // phase 2 the job is finished.
                if (resCode == 10001) {
                    if (interviewType == 1) {
                        if (!isTraining) {
                            // Real interviews and paid practice above job type 2 mark the common
                            // part 26; other practice marks it 23.
                            updateCommonInterviewStatus(jobID, 26);
                        } else if (isPaidInterview && jobTypeSpecific > 2) {
                            updateCommonInterviewStatus(jobID, 26);
                        } else {
                            updateCommonInterviewStatus(jobID, 23);
                        }
                        // Switching to 2 before calling SaveSpecificInterview is required, because
                        // that method posts only when interviewType is 2.
                        interviewType = 2;
                        SaveSpecificInterview();
                    } else if (interviewType == 2) {
                        updateAnalyticsData();

                        // After a successful specific post, real interviews log the submit event
                        // and delete all local data. Paid practice above type 2 also deletes it,
                        // and other practice keeps it and marks the specific part 23.
                        if (!isTraining) {
                            moEngageEvents(EPConstants.ANALYTICS_EVENT_SUBMIT_REAL_INT);
                            deleteInterviewFromDB(jobID);
                        } else if (isPaidInterview && jobTypeSpecific > 2) {
                            deleteInterviewFromDB(jobID);
                        } else {
                            updateSpecificInterviewStatus(jobID, 23);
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
                        } else if (isPaidInterview && jobTypeSpecific > 2) {
                            updateCommonInterviewStatus(jobID, 26);
                        } else {
                            updateCommonInterviewStatus(jobID, 23);
                        }
                        try {
                            logger.error("Error Response, SERVER: https://app.example,  API: UploadInterview, " +
                                    "INTERVIEW TYPE: " + interviewType + ",  RESPONSE CODE: " + resCode +
                                    " JOB ID-> " + jobID +
                                    " TIME:  [" + CommonUtil.getLoggerTime() + "]");

                        } catch (Exception ex2) {
                            Crashlytics.logException(ex2);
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
                } else {
                    // A missing code, 20001 and UNHOST_EXCEPTION keep the data and mark it 25 for
                    // retry. In phase 1 both parts are marked because the specific post was never
                    // tried.
                    if (resCode == 0 || resCode == 20001
                            || resCode == EPConstants.UNHOST_EXCEPTION) {
                        if (interviewType == 1) {
                            updateCommonInterviewStatus(jobID, 25);
                            updateSpecificInterviewStatus(jobID, 25);
                        } else if (interviewType == 2) {
                            updateSpecificInterviewStatus(jobID, 25);
                        }
                        if (!isTraining) {
                            createNotification(true, context.getResources().getString(R.string.upload_failure_retry));
                        } else if (isPaidInterview && jobTypeSpecific > 2) {
                            createNotification(true, context.getResources().getString(R.string.upload_failure_retry));
                        }
                        try {
                            logger.error("Error Response, SERVER: https://app.example  API: UploadInterview, " +
                                    "INTERVIEW TYPE: " + interviewType + ",  RESPONSE CODE: " + resCode +
                                    " JOB ID-> " + jobID +
                                    " TIME:  [" + CommonUtil.getLoggerTime() + "]");
                        } catch (Exception ex2) {
                            Crashlytics.logException(ex2);
                        }
                        CommonUtil.broadcastUploadCompletion(context);
                        if (interviewType == 2) {
                            EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                        }
                    } else {
                        if (!isTraining) {
                            deleteInterviewFromDB(jobID);
                            createNotification(true, context.getResources().getString(R.string.upload_failure_fatal));
                        } else if (isPaidInterview && jobTypeSpecific > 2) {
                            deleteInterviewFromDB(jobID);
                            createNotification(true, context.getResources().getString(R.string.upload_failure_fatal));
                        }
                        CommonUtil.broadcastUploadCompletion(context);
                        if (interviewType == 2) {
                            EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                        }
                    }
                }

            } catch (Exception ex) {
                if (CommonUtil.isPrintDebug())
                    ;
                // For a reply that Gson cannot parse, the raw response is logged before the
                // exception is reported.
                if (ex instanceof JsonSyntaxException && response != null) {
                    logger.error("JSON SYNTAX EXCEPTION " + response.toString());
                }
                Crashlytics.logException(ex);
            }
        } finally {
            // Reads the phase this reply belongs to, so a type 1 response that chained into
            // SaveSpecificInterview keeps the service running for the specific reply.
            if (responsePhase == 2) {
                stopSelf();
            }
        }
    }

    /**
     * Sends the completion analytics. Each of the three blocks has its own try, so a failure in
     * one does not skip the others.
     */
    private void updateAnalyticsData() {

        try {
            trackEventData(EPConstants.G_ANALYTICS_EVENT_INTERVIEW_UPLOAD_COMPLETE);
        } catch (Exception ex) {

        }

        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            AnalyticsHelper analyticsHelper = new AnalyticsHelper(context);
            // Reports the job's total data usage recorded in the database under the upload screen
            // name.
            analyticsHelper.pushAnalyticsData(jobID, EPConstants.ANALYTICS_EVENT_DATA_CONSUMED,
                    String.valueOf(dbHelper.getTotalDataUsage(jobID)), EPConstants.ANALYTICS_SCREEN_UPLOAD_INTERVIEW);
        } catch (Exception ex2) {
            Crashlytics.logException(ex2);
        }
        try {
            final SharedPreferences sharedPreferences = getSharedPreferences("ES_preference", MODE_PRIVATE);
            PayloadBuilder builder = new PayloadBuilder();

            builder.putAttrString("screen", EPConstants.ANALYTICS_SCREEN_UPLOAD_INTERVIEW);
            builder.putAttrString("time", CommonUtil.getCurrentTime());
            builder.putAttrString("jobID", "");
            builder.putAttrString("user", sharedPreferences.getString("login_email", ""));
            // Duration measured from the app start time stored in preferences to now.
            builder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(sharedPreferences.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));
            if (moEHelper != null) {
                moEHelper.trackEvent(EPConstants.ANALYTICS_EVENT_DATA_CONSUMED, builder.build());
            }

        } catch (Exception ex) {
            if (CommonUtil.isPrintDebug())
                ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Handles a network error on an answer post. A phase 1 failure marks both parts 25; a phase 2
     * failure marks only the specific part. Unlike uploadVideoFailed, it always shows a
     * notification.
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
     * Shows a notification that opens MainActivity. The fixed ID 0 means each new notification
     * from here replaces the previous one.
     */
    public void createNotification(boolean isSuccess, String notificationMsg) {

        getSharedPreferences("ES_preference", MODE_PRIVATE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("isFromNotification", true);
        i.putExtra("notif_profile_incomplete", false);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and flags 0 give every notification from this method the same
        // PendingIntent.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(notificationMsg);
        builder.setSmallIcon(R.drawable.ic_app_notification);
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(true);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg));
        Notification n = builder.build();

        manager.notify(0, n);

    }


    /**
     * Turns any part still at 24 into 25 when the service ends, so an interrupted run is left
     * marked for retry rather than in progress.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handleFailureScenario();
        if (requestQueue != null) requestQueue.stop();
    }


    /**
     * Schedules TaskCanceler to run 60,000 ms (one minute) later on the Handler of the calling
     * thread.
     */
    private void setupTaskCancelTimerTask() {
        final Handler handler = new Handler();
        TaskCanceler taskCanceler = new TaskCanceler();
        handler.postDelayed(taskCanceler, 60000L);
    }

    /**
     * Checks once, when the delay ends, whether the specific part is still at 24. If so, it
     * cancels every queued request and runs the same failure marking as onDestroy.
     */
    public class TaskCanceler implements Runnable {

        @Override
        public void run() {

            //If interview type specific is still in progress then handle upload failure.
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            int status = databaseHelper.getInterviewStatus(jobID, 2);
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
     * Changes only parts at status 24 to 25, leaves every other status untouched, and broadcasts
     * in every case.
     */
    private void handleFailureScenario() {
        DatabaseHelper databaseHelper = new DatabaseHelper(InterviewUploadServiceAmazonS35.this);
        int commonIntStatus = databaseHelper.getInterviewStatus(jobID, 1);
        int specificIntStatus = databaseHelper.getInterviewStatus(jobID, 2);
        if (commonIntStatus == 24)
            databaseHelper.updateInterviewStatus(jobID, 1, 25);
        if (specificIntStatus == 24)
            databaseHelper.updateInterviewStatus(jobID, 2, 25);
        CommonUtil.broadcastUploadCompletion(context);
    }

    /**
     * Returns the stored AWS token, or null if the read throws.
     */
    private AWSTokenRes.Response getIdentityIdAndTokenFromDB() {

        AWSTokenRes.Response awsResponse = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            awsResponse = databaseHelper.getAWSToken();
        } catch (Exception ex) {
            if (CommonUtil.isPrintDebug()) {
                ex.printStackTrace();
            }
            Crashlytics.logException(ex);

        }
        return awsResponse;
    }

    /**
     * Requests a new AWS token. A reply with response code 10001 stores the token and continues to
     * initializeAmazonS3; any other reply or network error ends the run through uploadVideoFailed.
     */
    private void AWSGetTokenAPI(String json) {

        if (requestQueue != null) requestQueue.stop();
        requestQueue = Volley.newRequestQueue(context);

        requestQueue.start();

        JSONObject requestJson = null;

        final Gson gson = new Gson();


        try {
            requestJson = new JSONObject(json);
        } catch (JSONException ex) {
            if (CommonUtil.isPrintDebug()) {
                ex.printStackTrace();
            }
            Crashlytics.logException(ex);
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                getAPIURL(context, "generateAWSToken"), requestJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            AWSTokenRes awsTokenRes = gson.fromJson(response.toString(), AWSTokenRes.class);
                            if (awsTokenRes != null) {
                                if (awsTokenRes.getStatus() != null && awsTokenRes.getStatus().getResCode() == 10001) {

                                    DatabaseHelper databaseHelper = new DatabaseHelper(context);
                                    // Stored before it is used, so a later getAWSDataFromDB within
                                    // the 18-hour window reuses it without another request.
                                    databaseHelper.insertAWSToken(awsTokenRes.getResponse());

                                    initializeAmazonS3(awsTokenRes.getResponse());
                                } else {
                                    uploadVideoFailed(jobID);
                                }
                            } else {
                                uploadVideoFailed(jobID);
                            }
                        } catch (Exception ex) {
                            if (CommonUtil.isPrintDebug()) {
                                ex.printStackTrace();
                            }
                            Crashlytics.logException(ex);
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    try {
                        logger.error("Error Response, SERVER: https://app.example  API: generateAWSToken, " +
                                " TIME:  [" + CommonUtil.getLoggerTime()
                                + "] ERROR: " + error
                                + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: " + (error.networkResponse != null ? error.networkResponse.statusCode : 0));
                    } catch (Exception ex2) {
                        Crashlytics.logException(ex2);
                    }
                    uploadVideoFailed(jobID);

                } catch (Exception ex) {
                    if (CommonUtil.isPrintDebug()) {
                        ex.printStackTrace();
                    }
                    Crashlytics.logException(ex);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Unlike the answer post, this request always sends Content-Type and no
                // securityToken header.
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Content-Type", "application/json");
                headers.put("appKey", getAppKey());
                headers.put("appVersion", "131");
                headers.put("publisherID", "");
                headers.put("client", "android");
                return headers;
            }

        };

        // adding request to request queue
        // 150000 ms = 150 s timeout and no retries.
        req.setRetryPolicy(new DefaultRetryPolicy(
                150000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }

    /**
     * Same result as getAPIURL(String), with the context passed explicitly.
     */
    private String getAPIURL(Context context, String methodName) {
        return CommonUtil.getAPIURL(context, methodName);
    }

    /**
     * Marks both parts 24 and posts the stored profile. On success it saves the profile locally
     * and runs VideoCompressor again, which leads on to APIUploadVideos; any failure reply ends
     * the run through uploadVideoFailed.
     */
    private void APIUploadProfile() {

        updateCommonInterviewStatus(jobID, 24);
        updateSpecificInterviewStatus(jobID, 24);

        final Gson gson = new Gson();
        String jsonReq = gson.toJson(viewProfileModel);

        // Unlike the other request methods, the previous queue is not stopped here.
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();

        JSONObject requestJson = null;

        String emailID = authenticateRes.getEmail();

        try {
            requestJson = new JSONObject(jsonReq);
            Log.d(TAG, "---REQUEST---" + requestJson);
        } catch (JSONException ex) {
            if (CommonUtil.isPrintDebug()) {
                ex.printStackTrace();
            }
            Crashlytics.logException(ex);
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                getAPIURL(context, "updateProfile"), requestJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            final Gson gson = new Gson();
                            GenericRes updateProfileRes = gson.fromJson(response.toString(), GenericRes.class);
                            if (updateProfileRes != null) {
                                // On success the profile is marked as present for the user's
                                // email, so later runs see it.
                                if (updateProfileRes.getStatus().getResCode() == 10001) {
                                    new DatabaseHelper(context).updateHasProfile(true, emailID);
                                    new DatabaseHelper(context).updateProfileData(emailID, viewProfileModel);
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
                            if (CommonUtil.isPrintDebug()) {
                                ex.printStackTrace();
                            }
                            Crashlytics.logException(ex);
                            // Returning here skips the first-profile analytics event below, which
                            // is sent only after a handled reply.
                            return;
                        }

                        try {
                            trackEventData(EPConstants.G_ANALYTICS_EVENT_FIRST_PROFILE_UPLOAD_COMPLETE);
                        } catch (Exception ex) {

                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    try {
                        logger.error("Error Response, SERVER: https://app.example,  API: updateProfile, " +
                                " TIME:  [" + CommonUtil.getLoggerTime()
                                + "] ERROR: " + error
                                + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: " + (error.networkResponse != null ? error.networkResponse.statusCode : 0));
                    } catch (Exception ex2) {
                        Crashlytics.logException(ex2);
                    }
                    uploadVideoFailed(jobID);

                } catch (Exception ex) {
                    if (CommonUtil.isPrintDebug()) {
                        ex.printStackTrace();
                    }
                    Crashlytics.logException(ex);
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

        // The profile post uses a 60,000 ms (60 s) timeout with no retries.
        req.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }

    /**
     * Shows a notification whose extras open MainActivity with the incomplete-profile flag set. A
     * random ID from 0 to 4999 usually keeps it from replacing other notifications.
     */
    private void createProfileNotification(String msg) {
        getSharedPreferences("ES_preference", MODE_PRIVATE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("notif_profile_incomplete", true);
        i.putExtra("isFromNotification", false);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(msg);
        builder.setSmallIcon(R.drawable.ic_app_notification);
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(true);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        Notification n = builder.build();

        Random random = new Random();
        int notifID = random.nextInt(5000);
        manager.notify(notifID, n);
    }

    /**
     * Sends a Google Analytics event whose category and label are both the event name. It builds a
     * new tracker on every call through getAnalyticsTracker.
     */
    public synchronized void trackEventData(String eventName) {
        GoogleAnalytics.getInstance(this);
        Tracker tracker = getAnalyticsTracker();
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();

        eventBuilder.setCategory(eventName).setLabel(eventName);

        tracker.send(eventBuilder.build());
    }

    /**
     * Chooses the production or development tracker configuration from CommonUtil.isProdEnv and
     * sets the analytics log level to 0 first.
     */
    public synchronized Tracker getAnalyticsTracker() {
        Tracker analyticsTracker = null;
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

        analytics.getLogger().setLogLevel(0);

        if (CommonUtil.isProdEnv()) {
            analyticsTracker = analytics.newTracker(R.xml.global_tracker_production);
        } else {
            analyticsTracker = analytics.newTracker(R.xml.global_tracker_dev);
        }

        return analyticsTracker;
    }


    /**
     * Sends the event to MoEngage, when its helper exists, and always to Google Analytics. Any
     * exception is only printed in debug builds.
     */
    public void moEngageEvents(String eventName) {
        try {
            PayloadBuilder builder = new PayloadBuilder();
            SharedPreferences sharedPreferences = getSharedPreferences("ES_preference", MODE_PRIVATE);

            builder.putAttrString("time", CommonUtil.getCurrentTime());
            builder.putAttrString("user", sharedPreferences.getString("login_email", ""));
            builder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(sharedPreferences.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));

            if (moEHelper != null) {
                moEHelper.trackEvent(eventName, builder.build());
            }
            trackEventData(eventName);
        } catch (Exception ex) {
            if (CommonUtil.isPrintDebug()) {
                ex.printStackTrace();
            }

        }

    }

    /*compress large videos*/

    class VideoCompressor extends AsyncTask<Void, Void, HashMap<String, String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Walks the pending videos and returns a map from question ID to the URI to upload, either
         * compressed or original. Both statuses are set to 24 while it works.
         */
        @Override
        protected HashMap<String, String> doInBackground(Void... params) {

            HashMap<String, String> compressedHashMap = new HashMap<>();

            try {
                // A running total, not a per-file size. Once it passes 5.24288E6 bytes (5 ×
                // 1,048,576), that file and every later file are compressed.
                double totalUploadSize = 0.0;
                for (QuestionModel questionModel : pendingUploadList) {
                    URI uri = URI.create(questionModel.getURI());
                    File f = new File(uri);
                    totalUploadSize += f.length();

                    //get file name
                    String fileName = new File(uri).getName();
                    String questionID = questionModel.getQuestionID();

                    Uri convertedUri = Uri.parse(uri.toString());
                    // Written on every iteration, so both parts are in progress during compression
                    // as well as during upload.
                    updateCommonInterviewStatus(jobID, 24);
                    updateSpecificInterviewStatus(jobID, 24);

                    // Example: two files of 3,000,000 bytes. The first brings the total to
                    // 3,000,000, which is not above 5,242,880, so it is kept. The second brings it
                    // to 6,000,000, so it is compressed.
                    if (totalUploadSize > 5.24288E6) {
                        try {
                            // The converter receives the running total and returns question IDs
                            // mapped to new URIs, which are merged into the result.
                            HashMap<String, String> videoMap = MediaController.getInstance().convertVideo(convertedUri.getPath(), fileName, questionID, totalUploadSize, questionModel.isFrontCamRec());
                            compressedHashMap.putAll(videoMap);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // If compression fails, that question keeps its original URI so it is
                            // still uploaded.
                            compressedHashMap.put(questionID, uri.toString());
                        }
                    } else {
                        compressedHashMap.put(questionID, uri.toString());
                    }
                }

            } catch (Exception ex) {
                if (CommonUtil.isPrintDebug())
                    ex.printStackTrace();
                Crashlytics.logException(ex);
            }

            return compressedHashMap;


        }

        /**
         * Runs on the main thread. doInBackground always returns a non-null map, so this saves
         * each chosen URI and then always continues with APIUploadVideos.
         */
        @Override
        protected void onPostExecute(HashMap<String, String> compressedVideos) {
            super.onPostExecute(compressedVideos);

            DatabaseHelper dbHelper = new DatabaseHelper(context);

            if (compressedVideos != null) {
                Iterator iterator = compressedVideos.keySet().iterator();

                while (iterator.hasNext()) {
                    String questionID = (String) iterator.next();
                    Uri uri = Uri.parse(String.valueOf(compressedVideos.get(questionID)));
                    // The chosen URI, compressed or original, is written back as the question's
                    // stored video.
                    dbHelper.insertVideoData(jobID, questionID, uri.toString(), true);

                    // The in-memory entries get the same URIs as the database, so the upload task
                    // sends the compressed files.
                    for (QuestionModel questionModel : pendingUploadList) {
                        if (questionModel.getQuestionID().equals(questionID)) {
                            questionModel.setURI(uri.toString());
                        }
                    }
                }

                APIUploadVideos();
            }
        }
    }


}
