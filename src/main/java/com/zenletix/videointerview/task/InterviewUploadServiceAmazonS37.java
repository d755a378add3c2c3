/*
 * Runs as a started Android service that takes one job's recorded answer videos, uploads them to
 * an Amazon S3 bucket and then posts the answer data to the server. Start-up reads the job from
 * the intent or, after a restart with no intent, from the database. uploadInterview() then runs
 * VideoCompressor, whose result feeds APIUploadVideos, the S3 credential lookup and the
 * uploadVideosToAmazon task. Only when every pending video has left the list are the common
 * answers (type 1) posted, and their response chains to the specific answers (type 2), whose
 * response stops the service. Progress is kept as status values per job and type in
 * DatabaseHelper, and the fields carry the job, user and queue state that these asynchronous steps
 * share.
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
 * This is the Background Service which handles the Interview Upload
 * <p>
 * It checks if there is a pending interview to be Uploaded in local DB and uploads the data.Interview data
 * and associated videos are uploaded.
 */
public class InterviewUploadServiceAmazonS37 extends Service {

    /**
     * Set to the service itself in onStartCommand. Most DatabaseHelper, request queue and
     * notification calls below use it, so they depend on onStartCommand having run first.
     */
    Context context;

    /**
     * Selects which answer set is posted: 1 for the common set (status type 1) and 2 for the
     * specific set (status type 2). It starts at 1 and becomes 2 when the common set is missing or
     * already at status 26, or after the server has answered the common request.
     */
    int interviewType = 1;
    /**
     * Gson output of the two answer sets, filled by getAnswerResponseObjectFromDB. The common one
     * is not written when interviewType is already 2 at that point.
     */
    String answerJSONCommon, answerJSONSpecific;
    /**
     * Volley queue of the current network call. APIUploadVideos, AWSGetTokenAPI, uploadInterview
     * and APIUploadProfile each replace it, and cancelRequestQueue cancels whatever it holds.
     */
    RequestQueue requestQueue;
    String jobID;
    ViewProfileModel viewProfileModel;
    /**
     * User record from the database. When it is null, getAWSDataFromDB fails the upload instead of
     * requesting a token.
     */
    AuthenticateRes.Response authenticateRes;
    String securityToken;
    /**
     * Set for each item as uploadVideosToAmazon walks the list. After a successful upload, the
     * completion record reads the size of the file at currentVideoURI.
     */
    String currentQuestionID, currentVideoURI;
    MoEHelper moEHelper;
    /**
     * Practice-run flag. Together with isPaidInterview and jobTypeSpecific, it picks the answer
     * endpoint, the flag stored with each video URL and whether failure notifications appear.
     * SaveCommonInterview and SaveSpecificInterview read it again from the intent or the database.
     */
    boolean isTraining;
    boolean isPaidInterview;
    Intent intent;
    String TAG = "UploadServiceAmazonS37";
    /**
     * Collects every File the upload task visits, empty ones included.
     */
    ArrayList<File> fileList = new ArrayList<>();
    String bucketName = "";
    /**
     * Built in initializeAmazonS3 and read by every AmazonS3Client in the upload task, which is
     * why the task is started only from initializeAmazonS3.
     */
    CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * Questions whose videos still need uploading. VideoCompressor rewrites their URIs to the
     * files it returns, and the upload task removes each entry once its video is uploaded or found
     * empty.
     */
    ArrayList<QuestionModel> pendingUploadList;
    AndroidLogger logger;
    /**
     * Starts at the number of pending items in APIUploadVideos and drops by one on each failed
     * upload. At 0 the task marks the run failed and shuts down the current transfer manager.
     * Empty files dropped from the list do not lower it.
     */
    int count;
    /**
     * Name stored with type 2 status updates; the restart path passes the same name to the
     * database lookup that finds the job.
     */
    String serviceName = "InterviewUploadServiceAmazonS37";
    /**
     * Time of the latest start in milliseconds, written with every type 2 status update.
     */
    long startTime = 0L;
    /**
     * Job type read for type 2 in uploadInterview(). It stays -1 if that read never happens, and
     * -1 matches none of the practice branches in SaveCommonInterview.
     */
    int jobTypeSpecific = -1;

    /**
     * Each start records the start time and context, then takes the job id, practice flag and paid
     * flag from the extras and begins uploadInterview(). Exceptions are logged to Crashlytics, and
     * the start still returns the default value of Service, which lets the system restart the
     * service with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Kept because SaveCommonInterview and SaveSpecificInterview read the practice flag from
        // this intent's extras much later.
        this.intent = intent;
        startTime = new Date().getTime();
        context = this;
        try {

            // The logger is only used to write error messages in callbacks, so a failure here is
            // reported without stopping the upload.
            try {
                logger = AndroidLogger.getLogger(context, "YOUR_LOGENTRIES_TOKEN", false);
            } catch (Exception e) {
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
                // Restart path: the job id is looked up with this service's name, status 24 and
                // type 2, and the practice and paid flags come from the database too. The service
                // stops when checkNull rejects the id.
                DatabaseHelper db = new DatabaseHelper(context);
                jobID = db.getJobIdForFailedService(serviceName, 24, 2);
                isTraining = db.getJobTrainingForFailedService(serviceName, 24, 2);
                isPaidInterview = db.isPaidInterviewType(jobID, 2);
                if (CommonUtil.checkNull(jobID)) {
                    uploadInterview();
                } else {
                    stopSelf();
                }
            }

            // MoEHelper is created only after the upload has started; the callbacks that use it
            // run later and check it for null.
            MoEngageUtil moengage = new MoEngageUtil();
            moEHelper = moengage.getInstanceMoenge(context);
        } catch (Exception e) {

            if (CommonUtil.isPrintDebug())
                e.printStackTrace();

            Crashlytics.logException(e);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Entry point of the upload chain. Without a data connection, both answer sets are set to
     * status 25 and nothing further runs. Otherwise it loads the user record, security token, job
     * type and profile, reads the pending list and hands it to VideoCompressor, whose
     * onPostExecute continues with APIUploadVideos.
     */
    public void uploadInterview() {
        ConnectionDetector connectionCheck = new ConnectionDetector(context);
        if (!connectionCheck.checkDataConnection()) {
            updateCommonInterviewStatus(jobID, 25);
            updateSpecificInterviewStatus(jobID, 25);
        } else {
            try {
                DatabaseHelper db = new DatabaseHelper(context);
                authenticateRes = db.getUserData();
                // The type 2 job type later decides endpoints, video flags and which outcomes
                // delete the job.
                jobTypeSpecific = db.getJobType(jobID, 2);
                if (authenticateRes != null) {
                    authenticateRes.isHasProfile();
                    securityToken = authenticateRes.getUserSecurityToken();
                }

                // Held for APIUploadProfile, which posts it as JSON.
                viewProfileModel = new DatabaseHelper(context).getProfileData();

            } catch (Exception e) {

                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }

            // Must be loaded before VideoCompressor runs, because its doInBackground iterates over
            // this list.
            pendingUploadList = getPendingVideoURIs();
            new VideoCompressor().execute();

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Sets both answer sets to status 24, stores the summed byte size of the pending files for the
     * job, sets count and then looks up S3 credentials. Example: files of 2,000,000 and 3,000,000
     * bytes store 5,000,000 through insertInterviewUploadData. A size error is reported and the
     * upload still goes on.
     */
    public void APIUploadVideos() {

        updateCommonInterviewStatus(jobID, 24);
        updateSpecificInterviewStatus(jobID, 24);

        double totalUploadSize = 0;
        try {
            for (QuestionModel obj : pendingUploadList) {
                URI uri = URI.create(obj.getURI());
                long filesize = new File(uri).length();
                totalUploadSize = totalUploadSize + filesize;
            }
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            dbHelper.insertInterviewUploadData(jobID, totalUploadSize);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }


        // A fresh queue for this run; AWSGetTokenAPI replaces it again if a new token is needed.
        requestQueue = Volley.newRequestQueue(context);

        // With a null list, count keeps its earlier value.
        if (pendingUploadList != null)
            count = pendingUploadList.size();

        // getAWSDataFromDB starts the upload task or a token request, so it runs only once the
        // size total and count are in place.
        getAWSDataFromDB();

    }

    /**
     * Reuses the stored S3 token when it is at most 64,800,000 ms (18 hours) old, and otherwise
     * requests a new one. Example: a token saved 17 hours ago is reused, while one saved 19 hours
     * ago triggers AWSGetTokenAPI. Without user data, the upload fails at once and the service
     * stops.
     */
    private void getAWSDataFromDB() {
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(getBaseContext());
            AWSTokenRes.Response awsObject = dbHelper.getAWSToken();
            if (awsObject != null && ((new Date()).getTime() - awsObject.getAwsTime()) <= 64800000) {
                initializeAmazonS3(awsObject);
            } else {
                if (authenticateRes == null) {
                    uploadVideoFailed(jobID);
                    stopSelf();
                    return;
                }
                String email = authenticateRes.getEmail();
                String securityToken = authenticateRes.getUserSecurityToken();
                GetDataGenericReq reqObj = new GetDataGenericReq();
                // If either value is null, the token request goes out with an empty
                // GetDataGenericReq.
                if (email != null && securityToken != null) {
                    reqObj.setEmailID(email);
                    reqObj.setUserSecurityToken(securityToken);
                }

                Gson gson = new Gson();
                String jsonReq = gson.toJson(reqObj);
                AWSGetTokenAPI(jsonReq);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();

            Crashlytics.logException(e);
        }
    }

    /**
     * Takes the bucket name and builds a Cognito caching credentials provider in region US_EAST_1
     * from the identity pool, identity id, token and developer provider name. Both the cached
     * token and a freshly requested one pass through here before the S3 task starts.
     */
    private void initializeAmazonS3(AWSTokenRes.Response awsObject) {
        try {
            bucketName = awsObject.getS3BucketName();
            DeveloperAuthenticationProvider developerProvider = new DeveloperAuthenticationProvider(null, awsObject.getIdentityPoolId(), Regions.US_EAST_1, context, awsObject.getIdentityId(), awsObject.getAwsToken(), awsObject.getDeveloperProviderName());
            credentialsProvider = new CognitoCachingCredentialsProvider(context, developerProvider, Regions.US_EAST_1);

            // AsyncTask.execute runs tasks one at a time on a shared executor, so this task waits
            // behind any other AsyncTask still running in the app.
            new uploadVideosToAmazon().execute();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();

            Crashlytics.logException(e);
        }
    }


    /**
     * Uploads each pending video to S3 on a background thread. It returns a Boolean that is true
     * only when every pending item has been removed from pendingUploadList, either uploaded or
     * dropped as empty. onPostExecute turns that result into the answer post or the failure
     * handling.
     */
    public class uploadVideosToAmazon extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            boolean isSuccess = false;
            // A null or empty list is reloaded from the database so the run still finds the job's
            // pending videos.
            if (pendingUploadList == null || pendingUploadList.size() == 0) {
                pendingUploadList = getPendingVideoURIs();
            }

            // Nothing left to upload counts as success.
            if (pendingUploadList != null && pendingUploadList.size() == 0) {
                isSuccess = true;
            }


            if (pendingUploadList != null) {

                Iterator<QuestionModel> iterator = pendingUploadList.iterator();

                while (iterator.hasNext()) {

                    QuestionModel obj = iterator.next();
                    // Shared fields that track the item now being uploaded.
                    currentQuestionID = obj.getQuestionID();
                    currentVideoURI = obj.getURI();
                    URI uri = URI.create(currentVideoURI);
                    File file = new File(uri);
                    fileList.add(file);
                    // length is 0 when the file no longer exists or is empty. Such questions are
                    // deleted from the DB and dropped from the list instead of being uploaded.
                    if (file.length() == 0) {
                        deleteVideoURI(jobID, currentQuestionID);
                        iterator.remove();
                        if (pendingUploadList != null && pendingUploadList.size() == 0) {
                            isSuccess = true;
                        } else if (count == 0 && !(pendingUploadList == null || pendingUploadList.isEmpty())) {
                            isSuccess = false;
                        }
                        continue;
                    }

                    // Each file gets its own client configuration, S3 client and TransferManager,
                    // and the finally block shuts that manager down before the next file starts.
                    ClientConfiguration configuration = new ClientConfiguration();
                    RetryPolicy.RetryCondition no_retry_condition = null;
                    // The policy allows up to 2 retries per request, each after a fixed two-minute
                    // wait whatever the attempt number. Together with the eight-minute connection
                    // timeout set below, one file can hold this thread for many minutes.
                    int max_error_retry = 2;
                    boolean honor_max_error_retry_in_client_config = true;

                    RetryPolicy.BackoffStrategy custom_each_retry_strategy = new RetryPolicy.BackoffStrategy() {
                        @Override
                        public long delayBeforeNextRetry(AmazonWebServiceRequest originalRequest, AmazonClientException exception, int retriesAttempted) {
                            Log.d(TAG, "retries attempted " + retriesAttempted);
                            final long delay = 2 * 60 * 1000;
                            return delay;
                        }
                    };
                    RetryPolicy policy = new RetryPolicy(no_retry_condition, custom_each_retry_strategy,
                            max_error_retry, honor_max_error_retry_in_client_config);

                    configuration.setRetryPolicy(policy);


                    // Set the connection timeout to 8 minutes
                    configuration.setConnectionTimeout(8 * 60 * 1000);


                    AmazonS3Client s3 = new AmazonS3Client(credentialsProvider, configuration);
                    TransferManager transferManager = new TransferManager(s3);
                    // The object key is the file name alone, without its folders. result.getKey()
                    // returns this key, and it is stored as the question's video URL.
                    Upload upload = transferManager.upload(bucketName, file.getName(), file);

                    try {

                        UploadResult result = null;
                        //upload requested file
                        try {
                            // Blocks this background thread until the transfer ends.
                            // AmazonServiceException must be caught before AmazonClientException
                            // because it is a subclass of it. Every failure lowers count and
                            // leaves result null.
                            result = upload.waitForUploadResult();
                        } catch (AmazonServiceException as) {
                            count = count - 1;
                            if (count == 0) {
                                isSuccess = false;
                                try {
                                    transferManager.shutdownNow();
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }
                            }
                            if (CommonUtil.isPrintDebug())
                                as.printStackTrace();
                        } catch (AmazonClientException ace) {
                            count = count - 1;
                            if (count == 0) {
                                isSuccess = false;
                                try {
                                    transferManager.shutdownNow();
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }
                            }
                            if (CommonUtil.isPrintDebug())
                                ace.printStackTrace();
                            try {
                                String loggerMsg = "Error Response, API: S3VideoUpload, JOB ID-> " + jobID + "  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR ->" + ace + " ERROR MSG: " + ace.getMessage();
                                logger.error(loggerMsg);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                        catch (InterruptedException ie) {
                            if (CommonUtil.isPrintDebug()) {
                                ie.printStackTrace();
                            }
                            // An interrupted wait counts as one failed upload, like the S3 errors
                            // above.
                            count = count - 1;
                            if (count == 0) {
                                try {
                                    Log.d(TAG, "uploadVideoFailed() from amazon client exception count " + count);
                                    isSuccess = false;
                                    transferManager.shutdownNow();
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }
                            }
                            try {
                                String loggerMsg = "Error Response, API: S3VideoUpload, JOB ID-> " + jobID + "  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR ->" + ie + " ERROR MSG: " + ie.getMessage();
                                logger.error(loggerMsg);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }

                        } catch (Exception e) {
                            count = count - 1;
                            if (count == 0) {
                                isSuccess = false;
                                try {
                                    transferManager.shutdownNow();
                                } catch (Exception e1) {
                                    Crashlytics.logException(e1);
                                }
                            }
                            try {
                                String loggerMsg = "Error Response, API: S3VideoUpload, JOB ID-> " + jobID + "  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR ->" + e + " ERROR MSG: " + e.getMessage();
                                logger.error(loggerMsg);
                            } catch (Exception e1) {
                                Crashlytics.logException(e1);
                            }

                        }
                        // A failed file is skipped but stays in pendingUploadList, so this run can
                        // no longer end in success.
                        if (result == null)
                            continue;
                        try {
                            if (upload.isDone()) {
                                // Record the uploaded size and notify listeners of progress
                                try {
                                    // The size added to the job's completion data is read from the
                                    // path of currentVideoURI; the broadcast follows the database
                                    // write.
                                    File f = new File(Uri.parse(currentVideoURI).getPath());
                                    DatabaseHelper db = new DatabaseHelper(context);
                                    db.insertInterviewUploadCompletionData(jobID, f.length());
                                    CommonUtil.broadcastUploadCompletion(context);
                                } catch (Exception e) {
                                    if (CommonUtil.isPrintDebug()) {
                                        e.printStackTrace();
                                    }
                                    Crashlytics.logException(e);
                                }
                                //Update DB with Remote URI on successful upload
                                updateVideoURL(jobID, obj.getQuestionID(), result.getKey());
                                // Removal goes through the iterator; removing through the list
                                // itself would make the next iterator call throw
                                // ConcurrentModificationException.
                                iterator.remove();
                                // If the list is empty after this removal, the loop ends in
                                // success. If items remain and count is already 0, the run is
                                // marked failed.
                                if (pendingUploadList.size() == 0) {
                                    isSuccess = true;
                                    transferManager.shutdownNow();
                                } else if (count == 0 && !(pendingUploadList == null || pendingUploadList.isEmpty())) {
                                    isSuccess = false;
                                    transferManager.shutdownNow();
                                }
                            }

                        } catch (Exception e) {
                            if (CommonUtil.isPrintDebug())
                                e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    } catch (final Exception e) {
                        if (CommonUtil.isPrintDebug()) {
                            e.printStackTrace();
                        }
                        Crashlytics.logException(e);
                    } finally {
                        try {
                            // Runs after every file, successful or not, so each TransferManager is
                            // shut down even if a branch above already did so.
                            transferManager.shutdownNow();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                }
            }
            return isSuccess;

        }

        /**
         * Runs on the main thread. The cast expects the Boolean from doInBackground: true
         * continues with uploadVideoCompleted and the answer post, false goes to
         * uploadVideoFailed.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                boolean isSuccess = (Boolean) o;
                if (isSuccess) {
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
     * Deletes the local file at the path of a URI string. Errors are ignored, so the caller goes
     * on with the next file.
     */
    private void deleteVideoFile(String uri) {
        try {
            Uri uriVideo = Uri.parse(uri);
            File file = new File(uriVideo.getPath());
            file.delete();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
            }
        }
    }

    /**
     * Stores the S3 key as the question's video URL. The fourth argument is 1 for real interviews
     * and for paid practice jobs with job type above 2, and 0 for other practice jobs. Example: a
     * paid practice job of type 3 stores 1, while an unpaid one of type 3 stores 0.
     */
    public void updateVideoURL(String jobID, String qID, String uri) {
        try {
            if (!isTraining) {
                new DatabaseHelper(context).updateVideoURL(jobID, uri, qID, 1, true);
            } else {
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

    /**
     * Removes the database record of one question's video; failures are ignored.
     */
    public void deleteVideoURI(String jobID, String qID) {
        try {
            new DatabaseHelper(context).deleteVideoURI(jobID, qID);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes every local video file of the job, then the job's database rows; each step reports
     * its own failure and the next step still runs. A path that contains COMPRESSED_PREFIX also
     * has the same path with every occurrence of the prefix removed deleted. Example: with prefix
     * P, ".../Pclip.mp4" also removes ".../clip.mp4".
     */
    public void deleteInterviewFromDB(String jobID) {
        DatabaseHelper db = new DatabaseHelper(context);
        try {
            ArrayList<String> list = db.getVideoURIMap(jobID);
            Iterator itr = list.iterator();
            while (itr.hasNext()) {
                Object key = itr.next();
                deleteVideoFile((String) key);
                if (((String) key).contains(CommonUtil.COMPRESSED_PREFIX)) {
                    key = ((String) key).replace(CommonUtil.COMPRESSED_PREFIX, "");
                    deleteVideoFile((String) key);

                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        try {
            db.deleteInterviewFromDB(jobID);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Writes the status of the common answer set, type 1.
     */
    private void updateCommonInterviewStatus(String jobID, int status) {
        DatabaseHelper db = new DatabaseHelper(context);
        db.updateInterviewStatus(jobID, 1, status);

    }

    /**
     * Writes the status of the specific answer set, type 2, together with serviceName and
     * startTime.
     */
    private void updateSpecificInterviewStatus(String jobID, int status) {
        DatabaseHelper db = new DatabaseHelper(context);
        db.updateInterviewStatus(jobID, 2, status, serviceName, startTime);
    }


    /**
     * Returns an empty list instead of throwing when the database read fails, so callers see no
     * pending videos.
     */
    private ArrayList<QuestionModel> getPendingVideoURIs() {
        ArrayList<QuestionModel> uriList;
        try {
            DatabaseHelper db = new DatabaseHelper(context);
            uriList = db.getPendingVideoURIs(jobID);
        } catch (Exception e) {
            e.printStackTrace();
            uriList = new ArrayList<>();
        }
        return uriList;
    }

    /**
     * Reads the stored security token of the given answer type for this job. A database error
     * gives an empty string, which is then sent as the securityToken header.
     */
    private String getInterviewSecurityToken(int type) {
        String tokenValue;
        try {
            DatabaseHelper db = new DatabaseHelper(context);
            tokenValue = db.getInterviewSecurityToken(jobID, type);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            tokenValue = "";
        }
        return tokenValue;
    }

    private String getAPIURL(String apiName) {
        return CommonUtil.getAPIURL(context, apiName);
    }

    private String getAppKey() {

        return CommonUtil.getAppKey(context);

    }

    /**
     * Cancels every request in the current queue, since the filter accepts all of them. A null
     * queue throws inside the try and is ignored.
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
     * Reached once all videos are uploaded: clears what is left in the current queue and starts
     * posting the answers.
     */
    private void uploadVideoCompleted() {
        cancelRequestQueue();
        SaveCommonInterview();
    }

    /**
     * Failure path for videos, credentials and the profile. It records a Google Analytics event,
     * sets both answer sets to status 25 and broadcasts completion. It notifies the user except
     * for practice jobs that are not paid with job type above 2.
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
        } else {
            if (isPaidInterview && jobTypeSpecific > 2) {
                createNotification(false, context.getResources().getString(R.string.upload_failure_retry));
            }
        }
    }

    /**
     * Loads both answer sets and the common status, fills in video URLs and time taken, and
     * serializes the result to JSON. If the common set is missing or at status 26, interviewType
     * becomes 2 and only the specific JSON is built. Example: a restart after the server accepted
     * a real interview's common answers finds status 26 and goes straight to the specific set.
     */
    private void getAnswerResponseObjectFromDB(String jobID) {
        SaveInterviewReq answerTypeReqCommon = null;
        SaveInterviewReq answerTypeReqSpecific = null;
        Gson gson = new Gson();
        int commonIntStat = 0;
        try {
            DatabaseHelper db = new DatabaseHelper(context);
            try {
                commonIntStat = db.getInterviewStatus(jobID, 1);
                answerTypeReqCommon = db.getAnswers(jobID, 1);
                answerTypeReqSpecific = db.getAnswers(jobID, 2);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (answerTypeReqCommon == null || commonIntStat == 26) {
                interviewType = 2;
            }
            // Video URLs are keyed by question id.
            HashMap<String, String> videoURLSMap = db.getVideoURLMap(jobID);
              /*Add stored Videos URLs and calculates specific & common time taken.*/
            answerTypeReqCommon = UpdateVideoURLSAndTimeTakenToAnswers(answerTypeReqCommon, videoURLSMap);
            answerTypeReqSpecific = UpdateVideoURLSAndTimeTakenToAnswers(answerTypeReqSpecific, videoURLSMap);
            try {
                if (interviewType == 2) {
                    answerJSONSpecific = gson.toJson(answerTypeReqSpecific);
                } else {
                    answerJSONCommon = gson.toJson(answerTypeReqCommon);
                    answerJSONSpecific = gson.toJson(answerTypeReqSpecific);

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
     * Add stored Videos URLs and calculates specific & common time taken.
     *
     * @param answerTypeReq
     * @param videoURLSMap
     * @return AnswerTypeReq
     */
    private SaveInterviewReq UpdateVideoURLSAndTimeTakenToAnswers(SaveInterviewReq answerTypeReq, HashMap<String, String> videoURLSMap) {
        // A null request or answer list is returned unchanged. An empty URL map leaves every video
        // URL as it is, while a question missing from a non-empty map gets a single space as its
        // URL.
        SaveInterviewReq.Answer ansData;
        if (answerTypeReq != null && answerTypeReq.getAnswers() != null) {
            for (Iterator<SaveInterviewReq.Answer> iter = answerTypeReq.getAnswers().iterator(); iter.hasNext(); ) {
                ansData = iter.next();
                String qId = ansData.getqID();
                if (videoURLSMap != null && videoURLSMap.size() > 0)
                    ansData.setVideoURL((videoURLSMap.get(qId) == null) ? " " : videoURLSMap.get(qId));
                try {
                    // Time taken is the begin-to-end duration in seconds from CommonUtil, stored
                    // as a decimal string. If that computation throws, the answer keeps its
                    // previous value.
                    ansData.setTimeTaken(Long.toString(CommonUtil.getTimeDurationInSec(ansData.getBeginTime(), ansData.getEndTime())));
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug())
                        e.printStackTrace();
                }
            }
        }
        return answerTypeReq;
    }

    /**
     * Posts the common answers after refreshing the practice flag from the intent or the database.
     * Real interviews go to updateAnswers. Practice jobs go to updateAnswers when paid with job
     * type 3 or 4, to saveAnswer with job type 0, 1 or 2, and are not sent for any other type; for
     * example, an unpaid practice job of type 3 sends nothing. With interviewType already 2, it
     * goes straight to SaveSpecificInterview.
     */
    public void SaveCommonInterview() {
        getAnswerResponseObjectFromDB(jobID);
        if (intent == null) {
            isTraining = new DatabaseHelper(context).getJobTrainingForFailedService(serviceName, 24, 2);
        } else {
            isTraining = intent.getExtras().getBoolean("practice_training");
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
     * Same endpoint choice as SaveCommonInterview, applied to the specific answers. It acts only
     * when interviewType is 2, which InterviewUploadCompleted sets before calling it after the
     * common response.
     */
    public void SaveSpecificInterview() {
        if (intent == null) {
            isTraining = new DatabaseHelper(context).getJobTrainingForFailedService(serviceName, 24, 2);
        } else {
            isTraining = intent.getExtras().getBoolean("practice_training");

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
     * Posts one answer JSON with the given security token and returns at once. Volley calls the
     * listener or the error listener later on the main thread.
     */
    public void uploadInterview(final String answerObjectString, final String securityTokenValue, String url) {
        // Each call stops the previous queue and creates a new one, so cancelRequestQueue reaches
        // only the latest one.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();

        // If the answer string is not valid JSON, jsonObj stays null and the request is still sent
        // with it.
        JSONObject jsonObj = null;
        Log.d(TAG, "JSON Sent to server: " + answerObjectString);
        Log.d(TAG, "JSON Sent to server: " + url);
        try {
            jsonObj = new JSONObject(answerObjectString);
        } catch (JSONException e) {
            if (CommonUtil.isPrintDebug()) {
                Log.e(TAG, "" + e.getMessage());
            }
        }


        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObj,
                new Response.Listener<JSONObject>() {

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
                    int statusCode = 0;
                    if (error.networkResponse != null) {
                        statusCode = error.networkResponse.statusCode;
                    }
                    String loggerMsg = "Error Response, SERVER: https://jobs.example, API: UploadInterview, JOB ID: " + jobID + ", TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR: " + error + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: " + statusCode;
                    logger.error(loggerMsg);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                // The failed set is set to status 25 and a retry notification appears. A type 1
                // failure does not go on to the specific answers.
                InterviewUploadFailed();
                // EVENT_INTERVIEW_SERVICE_DONE is posted, and the service stopped, only for the
                // specific request, never after the common one.
                if (interviewType == 2) {
                    EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                    stopSelf();
                }
            }
        }) {
            // Every answer post carries the app key, the stored security token, a fixed app
            // version and the client name. Content-Type is added only outside production.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("appKey", getAppKey());
                headers.put("securityToken", securityTokenValue);
                headers.put("appVersion", "131");
                headers.put("publisherID", "");
                headers.put("client", "android");
                if (!CommonUtil.isProdEnv()) {
                    headers.put("Content-Type", "application/json");
                }
                return headers;
            }


        };
        // A 150-second timeout with no retries, so one failure goes straight to the error
        // listener.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(150 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(objectRequest);

    }


    /**
     * Reads resCode from the response status; a null response or status leaves it at 0. Code 10001
     * moves a type 1 response on to the specific answers and closes a type 2 response by deleting
     * or marking the job. INTERVIEW_ALREADY_TAKEN and the two REGCODE codes do the same for type
     * 1, but delete the job with a notification for type 2. Other codes except 0, 20001 and
     * UNHOST_EXCEPTION delete the job, and those three set status 25.
     */
    private void InterviewUploadCompleted(JSONObject response) {
        Log.d(TAG, "InterviewUploadCompleted " + response);
        // Saved before the branches below switch interviewType to 2, so the finally block still
        // knows which request this response answered.
        final int respondedType = interviewType;
        cancelRequestQueue();
        Gson gson = new Gson();

        try {

            int statusCode = 0;

            try {
                if (response != null) {
                    SaveInterviewRes interviewRes = gson.fromJson(response.toString(), SaveInterviewRes.class);
                    com.zenletix.videointerview.model.Status statusRes = interviewRes.getStatus();
                    if (statusRes != null) {
                        statusCode = statusRes.getResCode();
                    }
                }

                if (statusCode == 10001)
                {

                    // Common set accepted: status 26 for real interviews and for paid practice
                    // jobs above type 2, status 23 for other practice jobs. The specific answers
                    // are then posted from inside this callback.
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
                        // Specific set accepted: analytics are sent, then a real interview or a
                        // paid practice job above type 2 is deleted with its files. Other practice
                        // jobs keep their data, with specific status 23.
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

                } else if (statusCode == EPConstants.INTERVIEW_ALREADY_TAKEN || statusCode == EPConstants.REGCODE_INVALID || statusCode == EPConstants.REGCODE_EXPIRED) {
                    // For these codes, the common set is marked exactly as on acceptance, the code
                    // is logged and the specific answers are still sent.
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
                            String loggerMsg = "Error Response, SERVER: https://jobs.example,  API: UploadInterview, INTERVIEW TYPE: " + interviewType + ",  RESPONSE CODE: " + statusCode + " JOB ID-> " + jobID + " TIME:  [" + CommonUtil.getLoggerTime() + "]";
                            logger.error(loggerMsg);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        interviewType = 2;
                        SaveSpecificInterview();

                    } else if (interviewType == 2) {
                        // A type 2 rejection removes the job and its files and notifies the user.
                        deleteInterviewFromDB(jobID);
                        createNotification(true, context.getResources().getString(R.string.upload_not_success));
                        if (interviewType == 2) {
                            EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                        }
                    }
                } else if (statusCode != 0 && statusCode != 20001 && statusCode != EPConstants.UNHOST_EXCEPTION) {
                    // Other server codes remove the job and its files for real interviews and for
                    // paid practice jobs above type 2. Other practice jobs are left in place, but
                    // completion is still broadcast.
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
                    // Codes 0, 20001 and UNHOST_EXCEPTION: the set that was posted, plus the
                    // specific set after a type 1 response, goes to status 25. The retry message
                    // appears except for practice jobs that are not paid with job type above 2.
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
                        String loggerMsg = "Error Response, SERVER: https://jobs.example" + " " + " API: UploadInterview, INTERVIEW TYPE: " + interviewType + ", " + " RESPONSE CODE: " + statusCode + " JOB ID-> " + jobID + " TIME:  [" + CommonUtil.getLoggerTime() + "]";
                        logger.error(loggerMsg);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    CommonUtil.broadcastUploadCompletion(context);
                    if (interviewType == 2) {
                        EventBus.getDefault().post(new Event(EventConstants.EVENT_INTERVIEW_SERVICE_DONE, jobID));
                    }
                }

            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {

                }
                // For a malformed response, the full body is written to the logger before the
                // report.
                if (e instanceof JsonSyntaxException) {
                    if (response != null)
                        logger.error("JSON SYNTAX EXCEPTION " + response.toString());
                }
                Crashlytics.logException(e);
            }

        } finally {
            // The service stops only after the response to the specific answers. After a type 1
            // response it keeps running, so a specific request that has just been queued can
            // still receive its response.
            if (respondedType == 2) {
                stopSelf();
            }
        }

    }

    /**
     * Sends the upload-complete Google Analytics event, pushes the job's total data usage through
     * AnalyticsHelper, and tracks the data-consumed event on MoEHelper. Each of the three parts
     * fails on its own without stopping the others.
     */
    private void updateAnalyticsData() {

        try {
            trackEventData(EPConstants.G_ANALYTICS_EVENT_INTERVIEW_UPLOAD_COMPLETE);
        } catch (Exception e) {
        }
        try {
            DatabaseHelper db = new DatabaseHelper(context);
            AnalyticsHelper analytics = new AnalyticsHelper(context);
            double totalUsage = db.getTotalDataUsage(jobID);
            analytics.pushAnalyticsData(jobID, EPConstants.ANALYTICS_EVENT_DATA_CONSUMED, String.valueOf(totalUsage), EPConstants.ANALYTICS_SCREEN_UPLOAD_INTERVIEW);
        } catch (Exception e) {
            Crashlytics.logException(e);

        }

        try {
            SharedPreferences mSharedPreferences = getSharedPreferences("ES_preference", Context.MODE_PRIVATE);

            PayloadBuilder payloadBuilder = new PayloadBuilder();
            payloadBuilder.putAttrString("screen", EPConstants.ANALYTICS_SCREEN_UPLOAD_INTERVIEW);
            payloadBuilder.putAttrString("time", CommonUtil.getCurrentTime());
            payloadBuilder.putAttrString("jobID", "");
            payloadBuilder.putAttrString("user", mSharedPreferences.getString("login_email", ""));
            // Duration runs from the app start time saved in preferences to now, as computed by
            // CommonUtil.
            payloadBuilder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(mSharedPreferences.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));

            if (moEHelper != null)
                moEHelper.trackEvent(EPConstants.ANALYTICS_EVENT_DATA_CONSUMED, payloadBuilder.build());
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Error path of an answer post. It tracks the failure, cancels the queue and sets status 25
     * for the failed set, or for both sets when type 1 failed. Unlike uploadVideoFailed, it shows
     * the retry notification for every practice job too.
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
     * Shows a notification that opens MainActivity with isFromNotification set. It always uses id
     * 0, so each new notification from here replaces the last one.
     */
    public void createNotification(boolean isSuccess, String msg) {
        SharedPreferences mSharedPreferences = getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("notif_profile_incomplete", false);
        notificationIntent.putExtra("isFromNotification", true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(msg);
        builder.setSmallIcon(R.drawable.ic_app_notification);
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(true);
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg));

        Notification notification = builder.build();
        notificationManager.notify(0, notification);

    }

    /**
     * Whenever the service is destroyed, any answer set still at status 24 moves to 25, so the job
     * does not stay at 24 after an interrupted run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handleFailureScenario();

    }

    /**
     * When run, checks the type 2 status; if it is still 24, every queued request is cancelled and
     * handleFailureScenario runs. requestQueue must be set by then.
     */
    public class TaskCanceler implements Runnable {
        @Override
        public void run() {
            DatabaseHelper db = new DatabaseHelper(context);
            int uploadStatus = db.getInterviewStatus(jobID, 2);
            if (uploadStatus == 24) {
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
     * Schedules TaskCanceler once, 60 seconds later, on the looper of the calling thread, which
     * must have one.
     */
    private void setupTaskCancelTimerTask() {
        Handler handler = new Handler();
        TaskCanceler taskCanceler = new TaskCanceler();
        handler.postDelayed(taskCanceler, 60 * 1000);
    }

    /**
     * Moves each answer set of the job from status 24 to 25, leaves any other status alone, and
     * broadcasts completion. Example: common at 26 and specific at 24 end as 26 and 25.
     */
    private void handleFailureScenario() {
        DatabaseHelper db = new DatabaseHelper(this);
        int commonIntStatus = db.getInterviewStatus(jobID, 1);
        int specificIntStatus = db.getInterviewStatus(jobID, 2);
        if (commonIntStatus == 24) {
            db.updateInterviewStatus(jobID, 1, 25);
        }
        if (specificIntStatus == 24) {
            db.updateInterviewStatus(jobID, 2, 25);
        }
        CommonUtil.broadcastUploadCompletion(context);

    }

    /**
     * Returns the stored S3 token data, or null when the database read throws.
     */
    private AWSTokenRes.Response getIdentityIdAndTokenFromDB() {
        AWSTokenRes.Response awsObject = null;
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            awsObject = dbHelper.getAWSToken();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

        return awsObject;
    }

    /**
     * Requests a new S3 token. With result code 10001, the token data is saved and S3 is
     * initialised with it. Any other result, or a network error, takes the video failure path.
     */
    private void AWSGetTokenAPI(String jsonRequest) {
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();

        JSONObject jsonObj = null;
        Gson gson = new Gson();
        try {
            jsonObj = new JSONObject(jsonRequest);
        } catch (JSONException e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();

            Crashlytics.logException(e);
        }

        // Unlike the answer posts, this request always sets Content-Type and sends no
        // securityToken header.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, getAPIURL(context, "generateAWSToken"), jsonObj,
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
                        String loggerMsg = "Error Response, SERVER: https://jobs.example" + " " + " API: generateAWSToken, " + " TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR: " + error + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: " + statusCode;
                        logger.error(loggerMsg);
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
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(150 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(objectRequest);

    }

    /**
     * Same as getAPIURL(String), but with the context passed in explicitly.
     */
    private String getAPIURL(Context context, String API) {
        return CommonUtil.getAPIURL(context, API);
    }

    /**
     * Prepares the videos on a background thread and returns a map from question id to the URI to
     * upload. A running byte total decides compression: once the files seen so far exceed 5 MiB
     * (5,242,880 bytes), that file and every later one go through MediaController.convertVideo.
     * Example: two 3 MiB files give totals of 3 MiB (kept as is) and 6 MiB (compressed).
     */
    class VideoCompressor extends AsyncTask<Void, Void, HashMap<String, String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            double totalUploadSize = 0;
            URI uri;
            HashMap<String, String> compressedHashMap = new HashMap<>();
            try {
                for (QuestionModel obj : pendingUploadList) {
                    uri = URI.create(obj.getURI());
                    long filesize = new File(uri).length();
                    totalUploadSize = totalUploadSize + filesize;
                    String fileName = new File(uri).getName();
                    String qId = obj.getQuestionID();
                    Uri videoUri = Uri.parse(uri.toString());
                    // Both sets are set to status 24 for every file, so the job shows that status
                    // as soon as preparation starts.
                    updateCommonInterviewStatus(jobID, 24);
                    updateSpecificInterviewStatus(jobID, 24);
                    // totalUploadSize is the running total of all files so far, not this file's
                    // size.
                    if (totalUploadSize > 5*1024*1024) {
                        try {
                            // The map returned by the conversion is merged in; if the conversion
                            // throws, the question keeps its original URI.
                            HashMap<String, String> compressedVideoMap = MediaController.getInstance().convertVideo(videoUri.getPath(), fileName, qId, totalUploadSize,obj.isFrontCamRec());
                            compressedHashMap.putAll(compressedVideoMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            compressedHashMap.put(qId, uri.toString());
                        }
                    } else {
                        compressedHashMap.put(qId, uri.toString());
                    }
                }
            } catch (Exception e) {
                // An error outside the per-file try ends the loop, so files not yet reached are
                // missing from the returned map.
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }

            return compressedHashMap;
        }

        /**
         * Back on the main thread: stores each returned URI for its question with the flag true,
         * points the matching pendingUploadList entries at it, and then calls APIUploadVideos.
         * Questions missing from the map keep their old URI in the list.
         */
        @Override
        protected void onPostExecute(HashMap<String, String> compressedVideos) {
            super.onPostExecute(compressedVideos);
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            if (compressedVideos != null) {
                for (String questionID : compressedVideos.keySet()) {
                    Uri video = Uri.parse(String.valueOf(compressedVideos.get(questionID)));
                    dbHelper.insertVideoData(jobID, questionID, video.toString(), true);
                    for (QuestionModel obj : pendingUploadList) {
                        if (obj.getQuestionID().equals(questionID)) {
                            obj.setURI(video.toString());
                        }
                    }
                }

                APIUploadVideos();
            }


        }
    }


    /**
     * Opens MainActivity with notif_profile_incomplete set. It uses a random id from 0 to 4999, so
     * unlike createNotification it does not always reuse one id.
     */
    private void createProfileNotification(String msg) {
        SharedPreferences mSharedPreferences = getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("notif_profile_incomplete", true);
        notificationIntent.putExtra("isFromNotification", false);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(msg);
        builder.setSmallIcon(R.drawable.ic_app_notification);
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(true);
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg));

        Notification notification = builder.build();
        Random random = new Random();
        int m = random.nextInt(5000);
        notificationManager.notify(m, notification);

    }

    /**
     * Sets both sets to status 24 and posts the stored profile to updateProfile; authenticateRes
     * must be non-null. With code 10001, the user is marked as having a profile, the profile is
     * saved and video preparation starts through VideoCompressor. A null or other result, or a
     * network error, takes the video failure path. The request has a 60-second timeout and no
     * retries.
     */
    private void APIUploadProfile() {
        updateCommonInterviewStatus(jobID, 24);
        updateSpecificInterviewStatus(jobID, 24);
        Gson gson = new Gson();
        String jsonReq = gson.toJson(viewProfileModel);
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();
        JSONObject jsonObj = null;
        final String emailID = authenticateRes.getEmail();
        try {
            jsonObj = new JSONObject(jsonReq);
            Log.d(TAG, "---REQUEST---" + jsonObj);

        } catch (JSONException e) {

            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                getAPIURL(context, "updateProfile"), jsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Gson gson = new Gson();
                            GenericRes updateProfileRes = gson.fromJson(response.toString(), GenericRes.class);
                            if (updateProfileRes == null) {
                                uploadVideoFailed(jobID);
                                return;
                            }
                            if (updateProfileRes.getStatus().getResCode() == 10001) {
                                DatabaseHelper db = new DatabaseHelper(context);
                                db.updateHasProfile(true, emailID);
                                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                                databaseHelper.updateProfileData(emailID, viewProfileModel);
                                new VideoCompressor().execute();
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
                        int statusCode = 0;
                        if (error.networkResponse != null) {
                            statusCode = error.networkResponse.statusCode;
                        }
                        String loggerMsg = "Error Response, SERVER: https://jobs.example,  API: updateProfile,  TIME:  [" + CommonUtil.getLoggerTime() + "] ERROR: " + error + " ERROR MSG: " + error.getMessage() + ", ERROR NETWORK CODE: " + statusCode;
                        logger.error(loggerMsg);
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
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(objectRequest);
    }

    /**
     * Sends one Google Analytics event whose category and label are both the given text, using a
     * tracker built anew by getAnalyticsTracker. It is synchronized on the service, like
     * getAnalyticsTracker.
     */
    public synchronized void trackEventData(String eventLabel) {

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        Tracker t = getAnalyticsTracker();
        t.send(new HitBuilders.EventBuilder().setCategory(eventLabel).setLabel(eventLabel).build());
    }

    /**
     * Builds a new tracker on every call: from the production config when CommonUtil reports
     * production, otherwise from the dev config.
     */
    synchronized public Tracker getAnalyticsTracker() {
        Tracker t;
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.getLogger().setLogLevel(0);
        if (CommonUtil.isProdEnv())
            t = analytics.newTracker(R.xml.global_tracker_production);
        else
            t = analytics.newTracker(R.xml.global_tracker_dev);

        return t;
    }


    /**
     * Sends the event to MoEHelper, when present, with time, user email and session duration, and
     * also to Google Analytics. Errors are printed only when isPrintDebug is true; otherwise they
     * are dropped.
     */
    public void moEngageEvents(String event) {


        try {

            PayloadBuilder payloadBuilder = new PayloadBuilder();
            SharedPreferences mSharedPreferences = getSharedPreferences("ES_preference", Context.MODE_PRIVATE);


            payloadBuilder.putAttrString("time", CommonUtil.getCurrentTime());
            payloadBuilder.putAttrString("user", mSharedPreferences.getString("login_email", ""));
            payloadBuilder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(mSharedPreferences.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));


            if (moEHelper != null)
                moEHelper.trackEvent(event, payloadBuilder.build());

            trackEventData(event);

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();

        }

    }


}
