/*
 * Uploads a profile image to Amazon S3, then saves the profile and starts an interview upload
 * service. Creating the object runs the whole chain. uploadWithStoredToken checks the stored AWS
 * token, initializeAmazonS3 resolves the local file and Cognito credentials, and the
 * uploadToAmazon background task uploads the file and returns its object key. Its onPostExecute
 * runs on the main thread: it deletes the local copy, puts the public URL on the profile when a
 * key came back, and calls uploadDone. The fields bucketName, file and credentialsProvider are
 * written before the task starts and read by it.
 */
package com.zenletix.videointerview.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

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
import com.android.volley.RequestQueue;
import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.model.AWSTokenRes;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.DataAfterInterview;
import com.zenletix.videointerview.model.ViewProfileModel;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.util.DeveloperAuthenticationProvider;

import java.io.File;
import java.util.Date;

public class ImageUploadAsynTask {

    String TAG = "Image Upload Asyn Task";

    Context context;
    Uri uri;
    ViewProfileModel viewProfileModel;
    File file;
    RequestQueue requestQueue;
    DataAfterInterview dataAfterInterview;
    AuthenticateRes.Response authenticationResponse;
    /**
     * Filled from the stored token in initializeAmazonS3, then used both as the upload target and
     * inside the public URL that onPostExecute builds.
     */
    String bucketName = "";
    /**
     * Built on the calling thread in initializeAmazonS3 and read by uploadToAmazon on its worker
     * thread, so it must be set before the task executes.
     */
    CognitoCachingCredentialsProvider credentialsProvider;

    /**
     * Every field is assigned before uploadWithStoredToken is called, because that call can start
     * the upload at once, and the task and uploadDone read these fields. There is no separate
     * start method: constructing the object is what begins the work.
     */
    public ImageUploadAsynTask(Context context, ViewProfileModel viewProfileModel, Uri uri,DataAfterInterview dataAfterInterview, AuthenticateRes.Response authenticationResponse) {
        this.context = context;
        this.viewProfileModel = viewProfileModel;
        this.dataAfterInterview = dataAfterInterview;
        this.authenticationResponse = authenticationResponse;
        this.uri = uri;
        uploadWithStoredToken();
    }

    /**
     * When no token is stored, or the stored one is too old, the method returns silently. No
     * upload runs, the profile is not saved, no service is started and nothing tells the caller.
     */
    public void uploadWithStoredToken()
    {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        AWSTokenRes.Response getAwsTokenRes = databaseHelper.getAWSToken();
        if(getAwsTokenRes != null) {
            /*AWS Token Expired currently 18 hrs from generation time*/
            long currentTime = new Date().getTime();
            long awsGeneratedTime = getAwsTokenRes.getAwsTime();
            // With a token stamped at time T, uploads go ahead up to T + 64800000 ms. At T +
            // 64800001 the difference exceeds the limit and the method returns.
            if(currentTime - awsGeneratedTime > 64800000)
            {
                return;
            }
            else
            {
                initializeAmazonS3(getAwsTokenRes);
            }

        }

    }

    /**
     * Any exception here, for example from profileImagePath or the credentials setup, is logged
     * and ends the chain, so uploadDone is never reached for this object.
     */
    private void initializeAmazonS3(AWSTokenRes.Response getAwsTokenRes)
    {
        try {
            this.bucketName = getAwsTokenRes.getS3BucketName();

            file = CommonUtil.profileImagePath(uri, "Image", "");

            // The identity pool, identity id, token and developer provider name all come from the
            // stored token; the Cognito region is fixed to US_EAST_1.
            DeveloperAuthenticationProvider developerProvider = new DeveloperAuthenticationProvider(null, getAwsTokenRes.getIdentityPoolId(), Regions.US_EAST_1,context, getAwsTokenRes.getIdentityId(), getAwsTokenRes.getAwsToken(),getAwsTokenRes.getDeveloperProviderName());
            credentialsProvider = new CognitoCachingCredentialsProvider(context, developerProvider, Regions.US_EAST_1);

            // Started last, so that bucketName, file and credentialsProvider already hold their
            // values when the worker thread reads them.
            new uploadToAmazon().execute();
        } catch (Exception ex) {
            if (CommonUtil.isPrintDebug())
                ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }


    /**
     * Called on the main thread from onPostExecute whether or not the upload succeeded. It first
     * saves viewProfileModel under the authenticated email, so a profile picture URL set just
     * before is persisted. It then walks the upload service classes in a fixed order and starts
     * the first one that isMyServiceRunning does not report as running.
     */
    public void uploadDone()
    {

        new DatabaseHelper(context).updateProfileData(authenticationResponse.getEmail(),viewProfileModel);
        if (!isMyServiceRunning(InterviewUploadServiceAmazonS3.class))
        {
            Intent afterInterviewUploadIntent = new Intent(context, InterviewUploadServiceAmazonS3.class);
            // Without dataAfterInterview the service is started with no job extras at all.
            if(dataAfterInterview != null) {
                afterInterviewUploadIntent.putExtra("BUNDLE_JOB_ID", dataAfterInterview.getJobID());
                // When dataAfterInterview is present, its getJob() must be non-null for this read
                // to succeed.
                afterInterviewUploadIntent.putExtra("practice_training", dataAfterInterview.getJob().isTraining());
                afterInterviewUploadIntent.putExtra("BUNDLE_IS_PAID_INTERVIEW", dataAfterInterview.isPaidInterview());
            }
            context.startService(afterInterviewUploadIntent);
        }
        else if (!isMyServiceRunning(InterviewUploadServiceAmazonS31.class))
        {
            Intent afterInterviewUploadIntent = new Intent(context, InterviewUploadServiceAmazonS31.class);
            if(dataAfterInterview != null) {
                afterInterviewUploadIntent.putExtra("BUNDLE_JOB_ID", dataAfterInterview.getJobID());
                afterInterviewUploadIntent.putExtra("practice_training", dataAfterInterview.getJob().isTraining());
                afterInterviewUploadIntent.putExtra("BUNDLE_IS_PAID_INTERVIEW", dataAfterInterview.isPaidInterview());
            }
            context.startService(afterInterviewUploadIntent);
        }
        else if (!isMyServiceRunning(InterviewUploadServiceAmazonS32.class))
        {
            Intent afterInterviewUploadIntent = new Intent(context,  InterviewUploadServiceAmazonS32.class);
            if(dataAfterInterview != null) {
                afterInterviewUploadIntent.putExtra("BUNDLE_JOB_ID", dataAfterInterview.getJobID());
                afterInterviewUploadIntent.putExtra("practice_training", dataAfterInterview.getJob().isTraining());
                afterInterviewUploadIntent.putExtra("BUNDLE_IS_PAID_INTERVIEW", dataAfterInterview.isPaidInterview());
            }
            context.startService(afterInterviewUploadIntent);
        }
        else if (!isMyServiceRunning(InterviewUploadServiceAmazonS33.class))
        {
            Intent afterInterviewUploadIntent = new Intent(context,  InterviewUploadServiceAmazonS33.class);
            if(dataAfterInterview != null) {
                afterInterviewUploadIntent.putExtra("BUNDLE_JOB_ID", dataAfterInterview.getJobID());
                afterInterviewUploadIntent.putExtra("practice_training", dataAfterInterview.getJob().isTraining());
                afterInterviewUploadIntent.putExtra("BUNDLE_IS_PAID_INTERVIEW", dataAfterInterview.isPaidInterview());
            }
            context.startService(afterInterviewUploadIntent);
        }
        else if (!isMyServiceRunning(InterviewUploadServiceAmazonS34.class))
        {
            Intent afterInterviewUploadIntent = new Intent(context,  InterviewUploadServiceAmazonS34.class);
            if(dataAfterInterview != null) {
                afterInterviewUploadIntent.putExtra("BUNDLE_JOB_ID", dataAfterInterview.getJobID());
                afterInterviewUploadIntent.putExtra("practice_training", dataAfterInterview.getJob().isTraining());
                afterInterviewUploadIntent.putExtra("BUNDLE_IS_PAID_INTERVIEW", dataAfterInterview.isPaidInterview());
            }
            context.startService(afterInterviewUploadIntent);
        }
        else if (!isMyServiceRunning(InterviewUploadServiceAmazonS35.class))
        {
            Intent afterInterviewUploadIntent = new Intent(context,  InterviewUploadServiceAmazonS35.class);
            if(dataAfterInterview != null) {
                afterInterviewUploadIntent.putExtra("BUNDLE_JOB_ID", dataAfterInterview.getJobID());
                afterInterviewUploadIntent.putExtra("practice_training", dataAfterInterview.getJob().isTraining());
                afterInterviewUploadIntent.putExtra("BUNDLE_IS_PAID_INTERVIEW", dataAfterInterview.isPaidInterview());
            }
            context.startService(afterInterviewUploadIntent);
        }
        else if (!isMyServiceRunning(InterviewUploadServiceAmazonS36.class))
        {
            Intent afterInterviewUploadIntent = new Intent(context,  InterviewUploadServiceAmazonS36.class);
            if(dataAfterInterview != null) {
                afterInterviewUploadIntent.putExtra("BUNDLE_JOB_ID", dataAfterInterview.getJobID());
                afterInterviewUploadIntent.putExtra("practice_training", dataAfterInterview.getJob().isTraining());
                afterInterviewUploadIntent.putExtra("BUNDLE_IS_PAID_INTERVIEW", dataAfterInterview.isPaidInterview());
            }
            context.startService(afterInterviewUploadIntent);
        }
        else if (!isMyServiceRunning(InterviewUploadServiceAmazonS37.class))
        {
            Intent afterInterviewUploadIntent = new Intent(context,  InterviewUploadServiceAmazonS37.class);
            if(dataAfterInterview != null) {
                afterInterviewUploadIntent.putExtra("BUNDLE_JOB_ID", dataAfterInterview.getJobID());
                afterInterviewUploadIntent.putExtra("practice_training", dataAfterInterview.getJob().isTraining());
                afterInterviewUploadIntent.putExtra("BUNDLE_IS_PAID_INTERVIEW", dataAfterInterview.isPaidInterview());
            }
            context.startService(afterInterviewUploadIntent);
        }
    }


    private boolean isMyServiceRunning(Class<?> serviceClass)
    {
        return false;
    }

    /**
     * Raw AsyncTask whose doInBackground returns the uploaded object key as a String, or a blank
     * string on any failure; onPostExecute casts the value back to String.
     */
    public class uploadToAmazon extends AsyncTask {

        /**
         * Stays blank unless the upload finished with a result, and every failure path resets it
         * to blank.
         */
        String uploaded = "";

        @Override
        protected Object doInBackground(Object[] params) {
            ClientConfiguration configuration = new ClientConfiguration();
            // The backoff strategy always returns 0, so any retry the policy allows is sent
            // without waiting.
            RetryPolicy retryPolicy = new RetryPolicy(null, new RetryPolicy.BackoffStrategy() {
                @Override
                public long delayBeforeNextRetry(AmazonWebServiceRequest amazonWebServiceRequest, AmazonClientException e, int i) {
                    return 0;
                }
            }, 1, true);
            configuration.setRetryPolicy(retryPolicy);
            // 180000 ms gives three minutes to establish a connection before the client gives up.
            configuration.setConnectionTimeout(180000);
            AmazonS3Client amazonS3Client = new AmazonS3Client(credentialsProvider, configuration);
            TransferManager transferManager = new TransferManager(amazonS3Client);
            // The object key is the local file's name, so two uploads of files with the same name
            // to the same bucket use the same key.
            Upload upload = transferManager.upload(bucketName, file.getName(), file);
            UploadResult result = null;
            // outer guard also covers failures raised while handling the upload errors
            try {
                try {
                    // Blocks this worker thread until the transfer ends or throws.
                    result = upload.waitForUploadResult();
                } catch (AmazonServiceException e) {
                    try {
                        uploaded = "";
                        transferManager.shutdownNow();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Crashlytics.logException(e1);
                    }
                } catch (AmazonClientException e) {
                    try {
                        uploaded = "";
                        transferManager.shutdownNow();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Crashlytics.logException(e1);
                    }
                    if (CommonUtil.isPrintDebug())
                        e.printStackTrace();
                } catch (InterruptedException e) {
                    if (CommonUtil.isPrintDebug())
                        e.printStackTrace();
                    try {
                        uploaded = "";
                        transferManager.shutdownNow();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Crashlytics.logException(e1);
                    }
                }catch (Exception e) {
                    try {
                        uploaded = "";
                        transferManager.shutdownNow();
                    } catch (Exception e1) {
                        e.printStackTrace();
                        Crashlytics.logException(e1);
                    }
                }
                try
                {
                    // A key is taken only when there is a non-null result and the upload reports
                    // done; shutdownNow runs on this path in both cases.
                    if (result != null && upload.isDone()) {
                        uploaded = result.getKey();
                    }
                    transferManager.shutdownNow();
                }
                catch (Exception ex)
                {
                    if (CommonUtil.isPrintDebug())
                        ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug())
                    e.printStackTrace();
                Crashlytics.logException(e);
            }

            return uploaded;
        }

        @Override
        protected void onPostExecute(Object returns) {
            super.onPostExecute(returns);

            try
            {
                // The local file is queued for deletion before the result is checked, so it is
                // removed even when the upload failed.
                deleteUploadedFile(file.getAbsolutePath());

                String imgUrlStr = (String) returns;
                if(imgUrlStr != null && !imgUrlStr.trim().isEmpty())
                {
                    String imageUrl = "https://s3-ap-southeast-1.amazonaws.com/" + bucketName + "/" + imgUrlStr;
                    viewProfileModel.getProfile().setProfilePic(imageUrl);
                    uploadDone();
                }
                else
                {
                    // On a blank key the profile keeps its earlier picture but is still saved, and
                    // the service is still started.
                    uploadDone();
                }
            }
            catch (Exception ex)
            {
                if (CommonUtil.isPrintDebug())
                    ex.printStackTrace();
                Crashlytics.logException(ex);
            }
        }
    }


    /**
     * Hands the path to a DeleteFileTask so the delete runs off the main thread; an exception
     * while starting that task is swallowed.
     */
    private void deleteUploadedFile(String path) {

        try {
            DeleteFileTask deleteFile = new DeleteFileTask();
            deleteFile.execute(path);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
            }
        }
    }

    /**
     * Treats its first parameter as a URI string and deletes the file at the URI's path; a plain
     * absolute path without characters such as '#' or '?' parses back to itself. The boolean
     * result of delete is ignored, and exceptions are sent to Crashlytics.
     */
    public class DeleteFileTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                Uri uri = Uri.parse(params[0].toString());
                File file = new File(uri.getPath());
                file.delete();
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                }
                Crashlytics.logException(e);
            }
            return null;
        }
    }

}
