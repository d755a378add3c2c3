/*
 * Uploads the recorded answer videos of one job and then submits that job's answer data, keeping
 * per-part status codes in the local database as it goes. Control runs in a chain of asynchronous
 * steps: onStartCommand picks the job, uploadInterview() loads user data and pending videos,
 * VideoCompressor compresses large ones off the main thread, APIUploadVideos obtains S3
 * credentials (cached or freshly requested), uploadVideosToAmazon pushes each file and stores its
 * object key, and uploadVideoCompleted starts the answer posts. The common part (type 1) is posted
 * before the specific part (type 2), and InterviewUploadCompleted moves from one to the other.
 * Steps share state through instance fields such as jobID, pendingUploadList, count, interviewType
 * and requestQueue rather than through arguments. Failures end in status 25, a notification, an
 * upload-completion broadcast and, for the specific part, an EventBus event.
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
 * Android keeps one instance of a Service, so every start command writes into these same fields; a
 * second start that arrives while a chain is still running shares jobID, pendingUploadList and the
 * other fields with it.
 */
public class InterviewUploadServiceAmazonS33 extends Service {

    /**
     * Comes from the start extras or from the database on a restart; together with jobTypeSpecific
     * > 2 it decides whether a practice run is handled like a real one for notifications, cleanup
     * and the flag passed to updateVideoURL.
     */
    boolean isPaidInterview;
    /**
     * Starts at 1, so the common part is posted first; it becomes 2 when the common answers are
     * absent or already at status 26, or after the server has answered the common post, and from
     * then on only the specific part's JSON and status row are touched.
     */
    int interviewType = 1;
    /**
     * Stays -1 until uploadInterview() reads the job type for part 2; the later checks compare it
     * with 0 to 4, and with -1 a practice run matches none of those endpoint branches.
     */
    int jobTypeSpecific = -1;
    /**
     * Built in initializeAmazonS3 and passed to a new AmazonS3Client for each file, so it has to
     * exist before uploadVideosToAmazon starts.
     */
    CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * Rows of question ID and local video URI still to upload; VideoCompressor rewrites the URIs
     * to compressed paths, and the upload loop removes each entry once it is uploaded or found to
     * be empty.
     */
    ArrayList<QuestionModel> pendingUploadList;
    /**
     * Set for each file inside the upload loop and read back after the transfer to measure the
     * bytes sent.
     */
    String currentVideoURI;
    String currentQuestionID;
    /**
     * The signed-in user's record; getAWSDataFromDB reads the email and token from it, and when it
     * is null the resulting exception there is caught and turned into uploadVideoFailed.
     */
    AuthenticateRes.Response authenticateRes;
    ViewProfileModel viewProfileModel;
    /**
     * jobID is the key of nearly every database call in this class; it comes from BUNDLE_JOB_ID
     * or, on a restart with no intent, from the failed-service lookup.
     */
    String securityToken, jobID;
    ArrayList<File> fileList = new ArrayList<>();

    /**
     * Set to the pending-list size in APIUploadVideos and reduced by one for each failed transfer;
     * a successful upload leaves it unchanged, so it reaches zero only when every attempted file
     * has failed.
     */
    int count;
    /**
     * Stays empty until initializeAmazonS3 copies the bucket name out of the token response.
     */
    String bucketName = "";
    /**
     * JSON bodies built by getAnswerResponseObjectFromDB; a part whose string is null is never
     * posted by SaveCommonInterview or SaveSpecificInterview.
     */
    String answerJSONCommon, answerJSONSpecific;
    Context context;
    RequestQueue requestQueue;
    String TAG = "UploadServiceAmazonS33";
    /**
     * Written with the specific part's status row and used as the key when a restarted service
     * looks for the job it left behind.
     */
    String serviceName = "InterviewUploadServiceAmazonS33";
    /**
     * Reset at every start command and stored with each specific-part status update.
     */
    long startTime = 0;
    boolean isTraining;
    /**
     * Kept so the save methods can read practice_training again later; it is null when the system
     * restarts the service without an intent, and then the database is used instead.
     */
    Intent intent;
    MoEHelper moEHelper;
    /**
     * Remote error logger; every use of it is wrapped in its own try so that a logging failure
     * does not stop the upload flow.
     */
    AndroidLogger logger;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handles two ways of starting: an intent carrying extras from the app, or a null intent when
     * the system recreates the service. In the second case the job is recovered from the database.
     * The value returned by the default Service.onStartCommand, START_STICKY on current targets,
     * is what allows the system to restart the service with that null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.intent = intent;
        startTime = new Date().getTime();
        context = this;

        // If the logger cannot be created the exception goes to Crashlytics; only when that report
        // also throws does the method return early without starting any upload.
        try {
            logger = AndroidLogger.getLogger(context, "YOUR_LOGENTRIES_TOKEN", false);
        } catch (Exception e) {
            try {
                Crashlytics.logException(e);
            } catch (Exception e1) {
                if (CommonUtil.isPrintDebug())
                    e1.printStackTrace();
                Crashlytics.logException(e1);
                return super.onStartCommand(intent, flags, startId);
            }
        }
        try {
            // With an intent present the upload starts even when the extras are missing, in which
            // case jobID and the flags keep whatever values they held before.
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    jobID = extras.getString("BUNDLE_JOB_ID");
                    isTraining = extras.getBoolean("practice_training");
                    isPaidInterview = extras.getBoolean("BUNDLE_IS_PAID_INTERVIEW");
                }
                uploadInterview();
            } else {
                // Recovery path: asks DatabaseHelper for the job and practice flag recorded under
                // serviceName, passing status 24 and part 2, then reads whether that job is paid.
                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                jobID = databaseHelper.getJobIdForFailedService(serviceName, 24, 2);
                isTraining = databaseHelper.getJobTrainingForFailedService(serviceName, 24, 2);
                isPaidInterview = databaseHelper.isPaidInterviewType(jobID, 2);
                // Only when CommonUtil.checkNull accepts the recovered jobID is the upload
                // restarted; otherwise the service stops itself at once.
                if (CommonUtil.checkNull(jobID)) {
                    uploadInterview();
                } else {
                    stopSelf();
                }
            }

            // Assigned after uploadInterview() has returned; updateAnalyticsData and
            // moEngageEvents both check it for null before use.
            moEHelper = new MoEngageUtil().getInstanceMoenge(context);

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * With no data connection it writes status 25 to both parts and does nothing more. Otherwise
     * it loads the user record, the part-2 job type and the profile, reads the pending videos and
     * starts VideoCompressor, whose completion drives the rest of the chain.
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
                // jobTypeSpecific is read here once for part 2 and drives every later choice
                // between paid, unpaid and real interview handling.
                jobTypeSpecific = databaseHelper.getJobType(jobID, 2);
                if (authenticateRes != null) {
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
            // Runs even when the reads above failed, so the upload can proceed with a null user
            // record and fail later in getAWSDataFromDB.
            pendingUploadList = getPendingVideoURIs();
            new VideoCompressor().execute();

        }
    }

    /**
     * Compresses videos on a background thread and returns a map from question ID to the URI that
     * should be uploaded; onPostExecute then writes that map back to the database and to
     * pendingUploadList on the main thread.
     */
    class VideoCompressor extends AsyncTask<Void, Void, HashMap<String, String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            //video compression
            double totalUploadSize = 0;
            HashMap<String, String> compressedHashMap = new HashMap<String, String>();
            try {
                // A null pending list throws here, the outer catch handles it, and an empty map is
                // returned.
                for (QuestionModel pendingVideo : pendingUploadList) {
                    URI originalUri = URI.create(pendingVideo.getURI());
                    // The size check uses a running total rather than each file's own size, so
                    // once the sum passes 5 MiB (5,242,880 bytes) that video and every later one
                    // is compressed. Example: files of 3 MiB, 3 MiB and 1 MiB give sums of
                    // 3,145,728 (kept as is), 6,291,456 (compressed) and 7,340,032 (compressed).
                    totalUploadSize += new File(originalUri).length();
                    String tempFileName = new File(originalUri).getName();
                    String videoQuestionID = pendingVideo.getQuestionID();
                    Uri videoUri = Uri.parse(originalUri.toString());
                    // Both parts are marked 24 on every loop pass, and these database writes
                    // happen on the background thread.
                    updateCommonInterviewStatus(jobID, 24);
                    updateSpecificInterviewStatus(jobID, 24);

                    if (totalUploadSize > 5 * 1024 * 1024) {
                        try {
                            // convertVideo returns its own question-to-URI entries, which are
                            // merged in; if it throws, the original URI is used for that question
                            // instead, so no video is dropped.
                            compressedHashMap.putAll(MediaController.getInstance().convertVideo(videoUri.getPath(),
                                    tempFileName, videoQuestionID, totalUploadSize, pendingVideo.isFrontCamRec()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            compressedHashMap.put(videoQuestionID, originalUri.toString());
                        }
                    } else {
                        compressedHashMap.put(videoQuestionID, originalUri.toString());
                    }
                }
            } catch (Exception e) {
                // An exception outside the per-video try stops the loop; videos after that point
                // are missing from the map and keep their original URIs in pendingUploadList.
                if (CommonUtil.isPrintDebug())
                    e.printStackTrace();
                Crashlytics.logException(e);

            }

            return compressedHashMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> compressedVideos) {
            super.onPostExecute(compressedVideos);


            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            if (compressedVideos != null) {
                //Update database and temp videoList for upload
                for (String compressedVideoQID : compressedVideos.keySet()) {
                    Uri compressedVideoUri = Uri.parse(String.valueOf(compressedVideos.get(compressedVideoQID)));
                    // Saving the chosen URI to the database lets a restarted service upload the
                    // compressed file instead of compressing the original again.
                    databaseHelper.insertVideoData(jobID, compressedVideoQID, compressedVideoUri.toString(), true);
                    // Every list entry is scanned for each map key, so a question ID that appears
                    // twice in the list has both of its entries rewritten.
                    for (QuestionModel videos : pendingUploadList) {
                        if (videos.getQuestionID().equals(compressedVideoQID)) {
                            videos.setURI(compressedVideoUri.toString());
                        }
                    }
                }
                APIUploadVideos();
            }


        }
    }


    // APIFunctions
    public void APIUploadVideos() {
        if (pendingUploadList != null) {
            count = pendingUploadList.size();
        }
        getAWSDataFromDB();
        updateCommonInterviewStatus(jobID, 24);
        updateSpecificInterviewStatus(jobID, 24);

        //update total data usage
        double totalUploadSize = 0;
        try {
            for (QuestionModel pendingVideo : pendingUploadList) {
                URI originalUri = URI.create(pendingVideo.getURI());
                totalUploadSize += new File(originalUri).length();
            }
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.insertInterviewUploadData(jobID, totalUploadSize);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // A queue is created only when none exists; AWSGetTokenAPI and the answer posts each
        // create their own queue and replace this field.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
    }

    /**
     * Uploads each pending file to S3 in turn on a background thread and returns a Boolean that
     * onPostExecute uses to choose between submitting the answers and the failure path.
     */
    public class uploadVideosToAmazon extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            boolean isAllVideosUploadedSuccesfully = false;

            // An empty or null list is reloaded from the database, which covers starts where the
            // list was never filled.
            if (pendingUploadList == null || pendingUploadList.size() == 0) {
                pendingUploadList = getPendingVideoURIs();
            }

            // With nothing left to upload the result is true straight away, so the flow moves on
            // to posting the answers.
            if (pendingUploadList != null && pendingUploadList.size() == 0) {
                isAllVideosUploadedSuccesfully = true;
            }

            if (pendingUploadList != null) {
                Iterator<QuestionModel> it = pendingUploadList.iterator();
                while (it.hasNext()) {

                    QuestionModel pendingVideo = it.next();
                    currentQuestionID = pendingVideo.getQuestionID();
                    currentVideoURI = pendingVideo.getURI();
                    URI originalUri = URI.create(currentVideoURI);
                    File file = new File(originalUri);
                    fileList.add(file);
                    // File.length returns 0 for a file that no longer exists or is empty. Such an
                    // entry is removed from both the database and this run.
                    if (file.length() == 0) {
                        //Delete from sqlite so that next time it wont be queued for upload
                        deleteVideoURI(jobID, currentQuestionID);
                        it.remove();
                        // Removing the last remaining entry counts as full success, because every
                        // other entry has been either uploaded or discarded.
                        if (pendingUploadList != null && pendingUploadList.size() == 0) {
                            isAllVideosUploadedSuccesfully = true;
                        } else if (count != 0) {
                            //Some videos yet to be uploaded
                        } else if (pendingUploadList != null && !pendingUploadList.isEmpty()) {
                            isAllVideosUploadedSuccesfully = false;
                        }
                        continue;
                    }

                    // A new client configuration, S3 client and TransferManager are created for
                    // each file, and the finally block shuts that TransferManager down once the
                    // file is finished.
                    ClientConfiguration config = new ClientConfiguration();
                    // Every retry waits a fixed two minutes whatever the attempt number; with two
                    // retries, one file can spend about four minutes in back-off alone, on top of
                    // the connection timeout.
                    RetryPolicy.BackoffStrategy backoffStrategy = new RetryPolicy.BackoffStrategy() {
                        @Override
                        public long delayBeforeNextRetry(AmazonWebServiceRequest originalRequest,
                                                         AmazonClientException exception,
                                                         int retriesAttempted) {
                            Log.d(TAG, "retries attempted " + retriesAttempted);
                            return 2 * 60000; // 2 minutes in milliseconds
                        }
                    };
                    // Allows at most two retries; the true flag lets a maxErrorRetry value set on
                    // the ClientConfiguration take precedence, and none is set here.
                    RetryPolicy retryPolicy = new RetryPolicy(null, backoffStrategy, 2, true);// max retries =2
                    config.setRetryPolicy(retryPolicy);
                    config.setConnectionTimeout(480000); // 480s = 8 mins
                    AmazonS3Client s3client = new AmazonS3Client(credentialsProvider, config);
                    TransferManager transferManager = new TransferManager(s3client);
                    // The object key is the bare file name, and this key, read back from
                    // result.getKey(), is what updateVideoURL stores for the question.
                    Upload upload = transferManager.upload(bucketName, file.getName(), file);
                    UploadResult result = null;
                    try {
                        // Blocks this background thread until the transfer finishes or throws.
                        result = upload.waitForUploadResult();
                    } catch (AmazonServiceException e) {
                        try {
                            count = count - 1;
                            // Reaching zero here means that every file attempted so far has
                            // failed, so the result stays false.
                            if (count == 0) {
                                isAllVideosUploadedSuccesfully = false;
                                try {
                                    transferManager.shutdownNow();
                                } catch (Exception ex) {
                                    Crashlytics.logException(ex);
                                }
                            }
                            if (CommonUtil.isPrintDebug())
                                e.printStackTrace();
                            continue;
                        } catch (Exception ex) {
                            if (CommonUtil.isPrintDebug())
                                ex.printStackTrace();
                            Crashlytics.logException(ex);
                        }
                    } catch (AmazonClientException e) {
                        try {
                            count = count - 1;
                            if (count == 0) {
                                isAllVideosUploadedSuccesfully = false;
                                try {
                                    transferManager.shutdownNow();
                                } catch (Exception ex) {
                                    Crashlytics.logException(ex);
                                }
                            }
                            if (CommonUtil.isPrintDebug())
                                e.printStackTrace();
                            try {
                                logger.error("Error Response, API: S3VideoUpload, JOB ID-> " + jobID + "  TIME:  [" + CommonUtil.getLoggerTime() + "] " + "ERROR ->" + e + " ERROR MSG: " + e.getMessage());
                            } catch (Exception ex) {
                                Crashlytics.logException(ex);
                            }
                            continue;
                        } catch (Exception ex) {
                            if (CommonUtil.isPrintDebug())
                                ex.printStackTrace();
                            Crashlytics.logException(ex);
                        }
                    } catch (InterruptedException e) {
                        try {
                            if (CommonUtil.isPrintDebug())
                                e.printStackTrace();
                            count = count - 1;
                            if (count == 0) {
                                try {
                                    Log.d(TAG, "uploadVideoFailed() from amazon client exception count " + count);
                                    isAllVideosUploadedSuccesfully = false;
                                    transferManager.shutdownNow();
                                } catch (Exception ex) {
                                    Crashlytics.logException(ex);
                                }
                            }
                            try {
                                logger.error("Error Response, API: S3VideoUpload, JOB ID-> " + jobID + "  TIME:  [" + CommonUtil.getLoggerTime() + "] " + "ERROR ->" + e + " ERROR MSG: " + e.getMessage());
                            } catch (Exception ex) {
                                Crashlytics.logException(ex);
                            }
                            continue;
                        } catch (Exception ex) {
                            if (CommonUtil.isPrintDebug())
                                ex.printStackTrace();
                            Crashlytics.logException(ex);
                        }
                    } catch (Exception e) {
                        try {
                            count = count - 1;
                            if (count == 0) {
                                isAllVideosUploadedSuccesfully = false;
                                try {
                                    transferManager.shutdownNow();
                                } catch (Exception ex) {
                                    Crashlytics.logException(ex);
                                }
                            }
                            try {
                                logger.error("Error Response, API: S3VideoUpload, JOB ID-> " + jobID + "  TIME:  [" + CommonUtil.getLoggerTime() + "] " + "ERROR ->" + e + " ERROR MSG: " + e.getMessage());
                            } catch (Exception ex) {
                                Crashlytics.logException(ex);
                            }
                            continue;
                        } catch (Exception e1) {
                            if (CommonUtil.isPrintDebug())
                                e1.printStackTrace();
                            Crashlytics.logException(e1);
                        }
                    } finally {
                        try {
                            transferManager.shutdownNow();
                        } catch (Exception ex) {
                            Crashlytics.logException(ex);
                        }
                    }

                    // result is still null only when a catch block's own try threw before reaching
                    // its continue.
                    if (result == null) continue;

                    try {
                        // waitForUploadResult has returned by this point, so isDone normally holds
                        // and the success bookkeeping runs.
                        if (upload.isDone()) {
                            try {
                                //update data consumed
                                File file1 = new File(Uri.parse(currentVideoURI).getPath());
                                DatabaseHelper dbHelper = new DatabaseHelper(context);
                                dbHelper.insertInterviewUploadCompletionData(jobID, file1.length());
                                CommonUtil.broadcastUploadCompletion(context);
                            } catch (Exception e) {
                                if (CommonUtil.isPrintDebug())
                                    e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                            try {
                                // The key is stored before the entry is removed; if updateVideoURL
                                // throws, the entry stays in the list and the result remains
                                // false.
                                updateVideoURL(jobID, pendingVideo.getQuestionID(), result.getKey());
                                it.remove();
                                // The flag starts false and becomes true only when the list
                                // empties, so any file that fails keeps it false. Example: three
                                // files where the first fails and the other two upload leave one
                                // entry behind, and onPostExecute calls uploadVideoFailed.
                                if (pendingUploadList.size() == 0) {
                                    isAllVideosUploadedSuccesfully = true;
                                    transferManager.shutdownNow();
                                } else if (count != 0) {
                                    //Some videos yet to be uploaded
                                } else if (pendingUploadList != null && !pendingUploadList.isEmpty()) {
                                    isAllVideosUploadedSuccesfully = false;
                                    transferManager.shutdownNow();
                                }
                            } catch (Exception e) {
                                if (CommonUtil.isPrintDebug())
                                    e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                        }
                    } catch (Exception e) {
                        if (CommonUtil.isPrintDebug())
                            e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
            }

            // The boolean is boxed into the Object result expected by the raw AsyncTask.
            return isAllVideosUploadedSuccesfully;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            try {
                // Unboxes the Boolean returned by doInBackground; a bad cast would be caught below
                // and would take neither branch.
                boolean isAllVideosUploadedSuccesfully = (boolean) o;
                if (isAllVideosUploadedSuccesfully) {
                    uploadVideoCompleted();
                } else {
                    uploadVideoFailed(jobID);
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug())
                    e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }


    /**
     * Reuses the stored token while it is younger than 18 hours (64,800,000 ms) and otherwise
     * requests a new one; both paths end in initializeAmazonS3, which starts the upload. Example:
     * a token stored 19 hours earlier is 68,400,000 ms old and triggers a request.
     */
    private void getAWSDataFromDB() {
        try {
            AWSTokenRes.Response AWSData = null;
            //If more than 18 hours from token generation. Regenerate it
            DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());
            AWSData = databaseHelper.getAWSToken();

            if (AWSData == null || (new Date().getTime() - AWSData.getAwsTime() > ((60 * 60 * 18) * 1000))) {
                // A null authenticateRes throws here, and the catch turns that into
                // uploadVideoFailed.
                String emailID = authenticateRes.getEmail();
                String userSecurityToken = authenticateRes.getUserSecurityToken();
                GetDataGenericReq dataGenericReq = new GetDataGenericReq();
                // If either value is missing the request is still sent, with those fields left
                // unset.
                if (emailID != null && userSecurityToken != null) {
                    dataGenericReq.setEmailID(emailID);
                    dataGenericReq.setUserSecurityToken(userSecurityToken);
                }
                Gson gson = new Gson();
                String jsonReq = gson.toJson(dataGenericReq);
                AWSGetTokenAPI(jsonReq);
            } else {
                initializeAmazonS3(AWSData);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
            uploadVideoFailed(jobID);
        }
    }

    /**
     * Copies the bucket name, builds Cognito credentials from the stored identity pool, identity
     * ID, token and provider name in the US_EAST_1 region, and then starts the upload task.
     * AsyncTask.execute has to be called from the main thread, which is where Volley delivers the
     * token response.
     */
    private void initializeAmazonS3(AWSTokenRes.Response AWSData) {
        try {
            bucketName = AWSData.getS3BucketName();
            DeveloperAuthenticationProvider developerProvider = new DeveloperAuthenticationProvider(null, AWSData.getIdentityPoolId(), Regions.US_EAST_1, context, AWSData.getIdentityId(), AWSData.getAwsToken(), AWSData.getDeveloperProviderName());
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
     * Turns a URI string into a file path and deletes the file, ignoring both the delete result
     * and any exception.
     */
    private void deleteVideoFile(String compressedVideoPath) {
        try {
            Uri tempUri = Uri.parse(compressedVideoPath);
            File compressedFile = new File(tempUri.getPath());
            compressedFile.delete();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
            }
        }
    }

    /**
     * The fourth argument is 1 for a real interview, 1 for a paid practice run whose job type is
     * above 2, and 0 for every other practice run.
     */
    public void updateVideoURL(String jobID, String videoQID, String videoURL) {
        DatabaseHelper databaseHelper = null;
        try {
            if (!isTraining) {
                databaseHelper = new DatabaseHelper(context);
                databaseHelper.updateVideoURL(jobID, videoURL, videoQID, 1, true);
            } else if (isPaidInterview && jobTypeSpecific > 2) {
                databaseHelper = new DatabaseHelper(context);
                databaseHelper.updateVideoURL(jobID, videoURL, videoQID, 1, true);
            } else {
                databaseHelper = new DatabaseHelper(context);
                databaseHelper.updateVideoURL(jobID, videoURL, videoQID, 0, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one question's video row; any database error is swallowed.
     */
    public void deleteVideoURI(String jobID, String videoQID) {
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            databaseHelper.deleteVideoURI(jobID, videoQID);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes every local video file of the job and then its database rows. For a URI containing
     * CommonUtil.COMPRESSED_PREFIX, every occurrence of the prefix is removed to get the original
     * file's URI, so both files are deleted.
     */
    public void deleteInterviewFromDB(String jobID) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        try {
            ArrayList<String> questionVideoMap = databaseHelper.getVideoURIMap(jobID);
            for (String videoURI : questionVideoMap) {
                deleteVideoFile(videoURI);
                if (videoURI.contains(CommonUtil.COMPRESSED_PREFIX)) {
                    String originalVideoURI = videoURI.replace(CommonUtil.COMPRESSED_PREFIX, "");
                    deleteVideoFile(originalVideoURI);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // Runs in its own try, so the database rows are removed even if file deletion failed.
        try {
            databaseHelper.deleteInterviewFromDB(jobID);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Writes the status of part 1 only.
     */
    private void updateCommonInterviewStatus(String jobID, int status) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.updateInterviewStatus(jobID, 1, status);
    }

    /**
     * Writes the status of part 2 together with serviceName and startTime; the recovery lookup in
     * onStartCommand passes the same serviceName.
     */
    private void updateSpecificInterviewStatus(String jobID, int status) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.updateInterviewStatus(jobID, 2, status, serviceName, startTime);
    }

    /**
     * Returns an empty list when the database read throws; otherwise it returns whatever the
     * helper gives back.
     */
    private ArrayList<QuestionModel> getPendingVideoURIs() {
        ArrayList<QuestionModel> videoURIs = new ArrayList<>();
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            videoURIs = databaseHelper.getPendingVideoURIs(jobID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoURIs;
    }

    /**
     * Reads the per-part token that the answer post sends as its securityToken header, returning
     * an empty string when the read throws.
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

    private String getAPIURL(String extension) {
        return CommonUtil.getAPIURL(context, extension);
    }

    private String getAppKey() {
        return CommonUtil.getAppKey(context);
    }

    /**
     * Cancels every request in the current queue; with Volley a cancelled request gets no response
     * callback. A null queue throws here and the exception is swallowed.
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


    //RESPONSE HANDLERS

    private void uploadVideoCompleted() {
        cancelRequestQueue();

        //Upload specific and common interview
        SaveCommonInterview();
    }

    /**
     * Records the failure in analytics, sets both parts to 25, broadcasts completion, notifies
     * only for a real interview or a paid practice run of job type above 2, and stops the service.
     * onDestroy then runs handleFailureScenario, which leaves these 25 values unchanged.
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
            createNotification(false, context.getResources().getString(R.string.upload_failure_retry));
        } else if (isPaidInterview && jobTypeSpecific > 2) {
            createNotification(false, context.getResources().getString(R.string.upload_failure_retry));
        }
        stopSelf();
    }

    /**
     * Loads both parts' answers and builds their JSON. interviewType is only ever raised to 2
     * here: when the common answers are missing or part 1 already has status 26, only the specific
     * JSON is built. Example: a restart after the common part was posted finds status 26, so only
     * part 2 is sent.
     */
    private void getAnswerResponseObjectFromDB(String jobID) {
        SaveInterviewReq answerDataCommon = null, answerDataSpecific = null;
        Gson gson = new Gson();
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            int interviewCommonStatus = 0;
            try {
                interviewCommonStatus = databaseHelper.getInterviewStatus(jobID, 1);
                answerDataCommon = databaseHelper.getAnswers(jobID, 1);
                answerDataSpecific = databaseHelper.getAnswers(jobID, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (answerDataCommon == null || interviewCommonStatus == 26) {
                //No need to upload common
                interviewType = 2;
            }
            // Maps each question ID to its stored object key; one map serves both parts, matched
            // by question ID.
            HashMap<String, String> videoURLMap = databaseHelper.getVideoURLMap(jobID);
            answerDataCommon = UpdateVideoURLSAndTimeTakenToAnswers(answerDataCommon, videoURLMap);
            answerDataSpecific = UpdateVideoURLSAndTimeTakenToAnswers(answerDataSpecific, videoURLMap);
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

            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
        }
    }

    /**
     * Sets each answer's video URL from the map, using a single space for a question with no
     * entry, but only when the map has entries; it also sets timeTaken to the seconds between
     * begin and end time. An answer whose times cannot be parsed keeps its previous timeTaken.
     */
    private SaveInterviewReq UpdateVideoURLSAndTimeTakenToAnswers(SaveInterviewReq answerData, HashMap<String, String> videoURLMap) {

        if (answerData != null && answerData.getAnswers() != null) {
            Iterator<SaveInterviewReq.Answer> iterator = answerData.getAnswers().iterator();

            while (iterator.hasNext()) {
                SaveInterviewReq.Answer ansData = iterator.next();
                String ansQuestionID = ansData.getqID();

                if (videoURLMap != null && videoURLMap.size() > 0) {
                    ansData.setVideoURL(videoURLMap.get(ansQuestionID) == null ? " " : videoURLMap.get(ansQuestionID));
                }

                //Calculate TimeTaken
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
     * Builds the answer JSON, reads the practice flag again, and posts part 1 to updateAnswers for
     * a real interview or a paid practice job of type 3 or 4, or to saveAnswer for job types 0 to
     * 2. When part 1 is skipped it goes straight to part 2.
     */
    public void SaveCommonInterview() {
        getAnswerResponseObjectFromDB(jobID);
        if (intent == null) {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            isTraining = databaseHelper.getJobTrainingForFailedService(serviceName, 24, 2);
        } else {
            Bundle extras = intent.getExtras();
            isTraining = extras.getBoolean("practice_training");
        }


        if (interviewType == 1 && answerJSONCommon != null) {
            if (!isTraining) {
                uploadInterview(answerJSONCommon, getInterviewSecurityToken(interviewType), getAPIURL("updateAnswers"));
            } else if (isPaidInterview && (jobTypeSpecific == 3 || jobTypeSpecific == 4)) {
                //Mock Interview paid
                uploadInterview(answerJSONCommon, getInterviewSecurityToken(interviewType), getAPIURL("updateAnswers"));
            } else if (jobTypeSpecific == 0 || jobTypeSpecific == 1 || jobTypeSpecific == 2) {
                //Mock Interview unpaid
                uploadInterview(answerJSONCommon, getInterviewSecurityToken(interviewType), getAPIURL("saveAnswer"));
            }
        } else if (interviewType == 2 && answerJSONSpecific != null) {
            SaveSpecificInterview();
        }
    }

    /**
     * Posts part 2 under the same endpoint rules as part 1; it does nothing unless interviewType
     * is already 2.
     */
    public void SaveSpecificInterview() {
        if (intent == null) {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            isTraining = databaseHelper.getJobTrainingForFailedService(serviceName, 24, 2);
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
                //Mock Interview unpaid
                uploadInterview(answerJSONSpecific, getInterviewSecurityToken(interviewType), getAPIURL("saveAnswer"));

            }
        }
    }

    /**
     * Each call replaces requestQueue with a new started queue, which InterviewUploadCompleted
     * relies on to tell its own answer apart from a follow-up post. If the JSON cannot be parsed,
     * jsonObject stays null and the request is still queued.
     */
    public void uploadInterview(String answerJSON, final String securityToken, String API_URL) {
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();
        JSONObject jsonObject = null;
        Log.d(TAG, "JSON Sent to server: " + answerJSON);
        Log.d(TAG, "JSON Sent to server: " + API_URL);
        try {
            jsonObject = new JSONObject(answerJSON);
        } catch (JSONException e) {
            if (CommonUtil.isPrintDebug())
                Log.e(TAG, "" + e.getMessage());
        }

        JsonObjectRequest completeInterviewJSONObject = new JsonObjectRequest(Request.Method.POST, API_URL, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley delivers this on the main thread, where InterviewUploadCompleted
                        // decides the next step.
                        InterviewUploadCompleted(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (CommonUtil.isPrintDebug()) {
                }

                try {
                    logger.error("Error Response, SERVER: https://api.example, API: UploadInterview, JOB ID: " + jobID + ", TIME:  [" + CommonUtil.getLoggerTime() + "] " + "" +
                            "ERROR: " + error + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: " + (error.networkResponse != null ? error.networkResponse.statusCode : 0));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                // Network errors are handled apart from server response codes: both parts, or only
                // part 2, are set to 25, and for part 2 the done event is posted.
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

        // Waits 150 s for the response with zero retries, so the backoff multiplier has no effect.
        completeInterviewJSONObject.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1.0f));
        requestQueue.add(completeInterviewJSONObject);

    }

    /**
     * Handles the server answer to an answer post according to its status code. A null body or a
     * missing status leaves responseCode at 0, which falls into the same branch as 20001.
     */
    private void InterviewUploadCompleted(JSONObject response) {
        Log.d(TAG, "InterviewUploadCompleted " + response);
        // Saves which queue carried this answer before anything below can replace it, for the
        // check in the finally block.
        RequestQueue answeredQueue = requestQueue;
        cancelRequestQueue();
        Gson gson = new Gson();
        try {
            int responseCode = 0;
            try {
                if (response != null) {
                    SaveInterviewRes saveAnswerRes = gson.fromJson(response.toString(), SaveInterviewRes.class);
                    com.zenletix.videointerview.model.Status status = saveAnswerRes.getStatus();
                    if (status != null) {
                        responseCode = status.getResCode();
                    }
                }

                //Handle response code
                if (responseCode == 10001) {
                    // Code 10001 on part 1 sets status 26 for a real or paid run and 23 for other
                    // practice runs, then posts part 2.
                    if (interviewType == 1) {
                        if (!isTraining) {
                            updateCommonInterviewStatus(jobID, 26);
                        } else if (isPaidInterview && jobTypeSpecific > 2) {
                            updateCommonInterviewStatus(jobID, 26);
                        } else {
                            //Training
                            updateCommonInterviewStatus(jobID, 23);
                        }

                        //Continue uploading specific interview
                        interviewType = 2;
                        // SaveSpecificInterview creates a new queue when it posts, so the finally
                        // block below will not stop the service. Example: part 1 uses queue A and
                        // part 2 uses queue B; this call sees B ≠ A and continues, and B's own
                        // answer sees B = B and stops. If no part-2 post is made, the queue is
                        // still A and this call stops the service.
                        SaveSpecificInterview();
                    } else if (interviewType == 2) {

                        // For part 2, real and paid runs delete local files and rows, while other
                        // practice runs keep them with status 23.
                        updateAnalyticsData();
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

                } else if (responseCode == EPConstants.INTERVIEW_ALREADY_TAKEN || responseCode == EPConstants.REGCODE_INVALID || responseCode == EPConstants.REGCODE_EXPIRED) {
                    // These three codes do not block part 2: part 1 is marked as for 10001 and the
                    // specific post still goes out. On part 2 the job's local data is deleted and
                    // the user is notified.
                    if (interviewType == 1) {
                        if (!isTraining) {
                            updateCommonInterviewStatus(jobID, 26);
                        } else if (isPaidInterview && jobTypeSpecific > 2) {
                            updateCommonInterviewStatus(jobID, 26);
                        } else {
                            //Training
                            updateCommonInterviewStatus(jobID, 23);
                        }
                        try {
                            logger.error("Error Response, SERVER: https://api.example,  API: UploadInterview, INTERVIEW TYPE: " + interviewType + ",  RESPONSE CODE: " + responseCode + " JOB ID-> " + jobID + " TIME:  [" + CommonUtil.getLoggerTime() + "]");
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        //Continue uploading specific interview
                        interviewType = 2;
                        SaveSpecificInterview(); // This will execute 2nd api call

                    } else if (interviewType == 2) {
                        deleteInterviewFromDB(jobID);
                        createNotification(true, context.getResources().getString(R.string.upload_not_success));
                        if (interviewType == 2) {
                            EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                        }
                    }
                } else if (responseCode == 0 || responseCode == 20001 || responseCode == EPConstants.UNHOST_EXCEPTION) {
                    // Codes 0, 20001 and UNHOST_EXCEPTION leave the part at status 25, the same
                    // value uploadVideoFailed and handleFailureScenario write, so the job is kept
                    // rather than deleted.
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
                        logger.error("Error Response, SERVER: https://api.example  API: UploadInterview, INTERVIEW TYPE: " + interviewType + ",  RESPONSE CODE: " + responseCode + " JOB ID-> " + jobID + " TIME:  [" + CommonUtil.getLoggerTime() + "]");
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    CommonUtil.broadcastUploadCompletion(context);
                    if (interviewType == 2) {
                        EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                    }
                } else {
                    //Fatal failure
                    if (!isTraining) {
                        // Every other code deletes the job's data for real and paid runs; other
                        // practice runs keep their data and get no notification.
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
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                }

                // A JsonSyntaxException from Gson means the body did not fit SaveInterviewRes, so
                // the raw body is logged.
                if (e instanceof JsonSyntaxException) {
                    if (response != null) {
                        logger.error("JSON SYNTAX EXCEPTION " + response.toString());
                    }
                }

                Crashlytics.logException(e);
            }
        } finally {
            // A specific post started above runs on a new queue; its own answer stops the service.
            if (interviewType == 2 && requestQueue == answeredQueue) {
                stopSelf();
            }
        }
    }

    /**
     * Three independent try blocks, so a failure in one report does not skip the others; the
     * duration sent is the time between the stored app start time and now.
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

        //Moengage Analytics
        try {
            SharedPreferences preferences = getSharedPreferences("ES_preference", MODE_PRIVATE);
            PayloadBuilder payloadBuilder = new PayloadBuilder();
            payloadBuilder.putAttrString("screen", EPConstants.ANALYTICS_SCREEN_UPLOAD_INTERVIEW)
                    .putAttrString("time", CommonUtil.getCurrentTime())
                    .putAttrString("jobID", "")
                    .putAttrString("user", preferences.getString("login_email", ""))
                    .putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(preferences.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));
            if (moEHelper != null)
                moEHelper.trackEvent(EPConstants.ANALYTICS_EVENT_DATA_CONSUMED, payloadBuilder.build());
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Unlike uploadVideoFailed, this posts a notification for every run, practice or real, and it
     * does not stop the service.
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
     * Uses notification ID 0, so each new notification replaces the previous one shown with that
     * ID. Tapping it opens MainActivity with isFromNotification set and FLAG_ACTIVITY_CLEAR_TOP.
     */
    public void createNotification(boolean isSuccess, String notificationMsg) {
        getSharedPreferences("ES_preference", MODE_PRIVATE);


        NotificationManager notifyManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        Intent myIntent = new Intent(context, MainActivity.class);
        myIntent.putExtra("isFromNotification", true);
        myIntent.putExtra("notif_profile_incomplete", false);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(notificationMsg);
        builder.setSmallIcon(R.drawable.ic_app_notification);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg));
        Notification notification = builder.build();
        notifyManager.notify(0, notification);
    }

    /**
     * Runs on every stop, after success as well as failure, so any part still at 24 is moved to 25
     * and a completion broadcast is sent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handleFailureScenario();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread; TaskCanceler runs 60,000 ms (one minute) later.
     */
    private void setupTaskCancelTimerTask() {
        Handler handler = new Handler();
        TaskCanceler taskCanceler = new TaskCanceler();
        handler.postDelayed(taskCanceler, 60000);
    }

    /**
     * If part 2 is still at 24 when it fires, it cancels every queued request and applies the
     * failure handling.
     */
    public class TaskCanceler implements Runnable {
        @Override
        public void run() {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            int specificInterviewStatus = databaseHelper.getInterviewStatus(jobID, 2);
            if (specificInterviewStatus == 24) {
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
     * Moves a part from 24 to 25 and leaves other values alone; it uses the three-argument status
     * update, so it does not record serviceName or startTime.
     */
    private void handleFailureScenario() {
        DatabaseHelper databaseHelper = new DatabaseHelper(InterviewUploadServiceAmazonS33.this);
        int commonInterviewStatus = databaseHelper.getInterviewStatus(jobID, 1);
        int specificInterviewStatus = databaseHelper.getInterviewStatus(jobID, 2);
        if (commonInterviewStatus == 24) {
            databaseHelper.updateInterviewStatus(jobID, 1, 25);
        }
        if (specificInterviewStatus == 24) {
            databaseHelper.updateInterviewStatus(jobID, 2, 25);
        }
        CommonUtil.broadcastUploadCompletion(context);
    }

    /**
     * Returns the stored token record, or null when the read throws.
     */
    private AWSTokenRes.Response getIdentityIdAndTokenFromDB() {
        AWSTokenRes.Response AWSData = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            AWSData = databaseHelper.getAWSToken();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        return AWSData;
    }


    /**
     * Requests a new S3 token on its own new queue. Code 10001 stores the response and starts the
     * upload through initializeAmazonS3; any other code, or a network error, goes to
     * uploadVideoFailed.
     */
    private void AWSGetTokenAPI(String jsonReq) {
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

        JsonObjectRequest tokenRequest = new JsonObjectRequest(Request.Method.POST, getAPIURL(context, "generateAWSToken"), jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            AWSTokenRes AWSRes = gson.fromJson(response.toString(), AWSTokenRes.class);
                            if (AWSRes != null && AWSRes.getStatus() != null && AWSRes.getStatus().getResCode() == 10001) {
                                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                                databaseHelper.insertAWSToken(AWSRes.getResponse());
                                initializeAmazonS3(AWSRes.getResponse());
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
                        logger.error("Error Response, SERVER: https://api.example  API: generateAWSToken,  TIME:  [" + CommonUtil.getLoggerTime() + "] " + "ERROR: " + error + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: " + (error.networkResponse != null ? error.networkResponse.statusCode : 0));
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
        tokenRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 0, 1.0f));
        requestQueue.add(tokenRequest);

    }

    /**
     * Same lookup as the one-argument getAPIURL, taking the context explicitly.
     */
    private String getAPIURL(Context context, String extension) {
        return CommonUtil.getAPIURL(context, extension);
    }

    /**
     * Posts the stored profile and, on code 10001, saves it locally and restarts the compression
     * and upload chain, so pendingUploadList must already be loaded. Both parts are set to 24
     * before the request is sent.
     */
    private void APIUploadProfile() {
        updateCommonInterviewStatus(jobID, 24);
        updateSpecificInterviewStatus(jobID, 24);
        Gson gson = new Gson();
        String jsonReq = gson.toJson(viewProfileModel);
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();
        JSONObject jsonObject = null;
        // authenticateRes must be non-null here, since this line lies outside any try.
        final String emailID = authenticateRes.getEmail();
        try {
            jsonObject = new JSONObject(jsonReq);
            Log.d(TAG, "---REQUEST---" + jsonObject);
        } catch (JSONException e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        JsonObjectRequest completeProfileJSONObject = new JsonObjectRequest(Request.Method.POST, getAPIURL(context, "updateProfile"), jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Gson gson = new Gson();
                            GenericRes updateProfileRes = gson.fromJson(response.toString(), GenericRes.class);
                            if (updateProfileRes != null) {
                                if (updateProfileRes.getStatus().getResCode() == 10001) {
                                    //Update profile in database
                                    DatabaseHelper databaseHelper = new DatabaseHelper(context);
                                    databaseHelper.updateHasProfile(true, emailID);
                                    databaseHelper.updateProfileData(emailID, viewProfileModel);

                                    //Continue with video compression and upload
                                    new VideoCompressor().execute();
                                } else {
                                    uploadVideoFailed(jobID);
                                    return;
                                }
                            } else {
                                uploadVideoFailed(jobID);
                                return;
                            }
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
                        logger.error("Error Response, SERVER: https://api.example,  API: updateProfile,  TIME:  [" + CommonUtil.getLoggerTime() + "] " + "ERROR: " + error + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: " + (error.networkResponse != null ? error.networkResponse.statusCode : 0));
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
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("appKey", getAppKey());
                headers.put("appVersion", "131");
                headers.put("publisherID", "");
                headers.put("client", "android");
                return headers;
            }
        };
        // Profile posts wait 60 s, a shorter timeout than the 150 s used by the other requests,
        // with no retries.
        completeProfileJSONObject.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue.add(completeProfileJSONObject);
    }


    /**
     * Uses a random ID from 0 to 4999, so these notifications usually stack instead of replacing
     * each other; an ID of 0 would replace the one shown by createNotification.
     */
    private void createProfileNotification(String notificationMsg) {
        getSharedPreferences("ES_preference", MODE_PRIVATE);

        NotificationManager notifyManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        Intent myIntent = new Intent(context, MainActivity.class);
        myIntent.putExtra("notif_profile_incomplete", true);
        myIntent.putExtra("isFromNotification", false);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(notificationMsg);
        builder.setSmallIcon(R.drawable.ic_app_notification);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg));
        Notification notification = builder.build();

        int msg_id = new Random().nextInt(5000);
        notifyManager.notify(msg_id, notification);

    }


    /**
     * Gets a new Tracker from getAnalyticsTracker on every call and sends one event whose category
     * and label are both the event name; both methods synchronize on the service instance.
     */
    public synchronized void trackEventData(String eventName) {
        GoogleAnalytics.getInstance(InterviewUploadServiceAmazonS33.this);
        Tracker t = getAnalyticsTracker();
        t.send(new HitBuilders.EventBuilder().setCategory(eventName).setLabel(eventName).build());
    }

    public synchronized Tracker getAnalyticsTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(InterviewUploadServiceAmazonS33.this);
        analytics.getLogger().setLogLevel(0);
        Tracker t;
        // Chooses the production or development tracker configuration to match
        // CommonUtil.isProdEnv.
        if (CommonUtil.isProdEnv())
            t = analytics.newTracker(R.xml.global_tracker_production);//Production
        else
            t = analytics.newTracker(R.xml.global_tracker_dev);//Development
        return t;
    }

    //MoEngage
    public void moEngageEvents(String eventName) {
        // Sends the event to MoEngage when the helper exists and then also to Google Analytics;
        // any exception is swallowed, and if the MoEngage step throws, the Google Analytics event
        // is skipped.
        try {
            PayloadBuilder payloadBuilder = new PayloadBuilder();
            SharedPreferences preferences = getSharedPreferences("ES_preference", MODE_PRIVATE);

            payloadBuilder.putAttrString("time", CommonUtil.getCurrentTime())
                    .putAttrString("user", preferences.getString("login_email", ""))
                    .putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(preferences.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));
            if (moEHelper != null)
                moEHelper.trackEvent(eventName, payloadBuilder.build());

            trackEventData(eventName);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
        }
    }
}
