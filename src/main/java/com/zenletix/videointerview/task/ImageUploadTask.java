/*
 * Uploads an image or another file to Amazon S3 and reports the public URL, or an error, through
 * IRequestCallback to the activity or fragment that created it. Each constructor stores its inputs
 * and immediately calls uploadWithStoredToken. That method picks the callback, checks the stored
 * AWS token's age and hands off to initializeAmazonS3, which resolves the file by type, builds
 * Cognito credentials and starts uploadToAmazon. The task's onPostExecute deletes the local file
 * and calls the success or error method that matches type.
 */
package com.zenletix.videointerview.task;

import android.content.Context;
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
import com.zenletix.videointerview.activity.SuperActivity;
import com.zenletix.videointerview.fragment.SuperFragment;
import com.zenletix.videointerview.model.AWSTokenRes;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.util.DeveloperAuthenticationProvider;

import java.io.File;
import java.util.Date;

public class ImageUploadTask {

    String TAG = "Image Upload Task";

    Context context;
    Uri uri;
    String type,fileExtension;
    File file;
    RequestQueue requestQueue;
    String bucketName = "";
    CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * Set from superActivity or superFragment in uploadWithStoredToken. Calling setCallback
     * afterwards changes which object onPostExecute reports to.
     */
    IRequestCallback callback;
    SuperActivity superActivity;
    SuperFragment superFragment;
    /**
     * Creating the object starts the upload, so all fields are assigned before
     * uploadWithStoredToken reads them.
     */
    public ImageUploadTask(Context context, SuperActivity superActivity, Uri uri, String type,String fileExtension) {
        this.context = context;
        this.superActivity = superActivity;
        this.uri = uri;
        this.type = type;
        this.fileExtension = fileExtension;
        uploadWithStoredToken();
    }

    /**
     * The given file is kept only when type is neither Image nor File, for example drive_file. For
     * those two types initializeAmazonS3 replaces it with profileImagePath(uri, ...), and uri is
     * null here.
     */
    public ImageUploadTask(Context context, SuperActivity superActivity, File file, String type,String fileExtension) {
        this.context = context;
        this.superActivity = superActivity;
        this.file = file;
        this.type = type;
        this.fileExtension = fileExtension;
        uploadWithStoredToken();
    }

    public ImageUploadTask(Context context, SuperFragment superFragment, Uri uri, String type,String fileExtension) {
        this.context = context;
        this.superFragment = superFragment;
        this.uri = uri;
        this.type = type;
        this.fileExtension = fileExtension;
        uploadWithStoredToken();
    }

    public IRequestCallback getCallback() {
        return callback;
    }

    public void setCallback(IRequestCallback callback) {
        this.callback = callback;
    }

    /**
     * superActivity takes precedence over superFragment. Whichever is chosen must implement
     * IRequestCallback; otherwise the cast throws here, outside any catch, and the constructor
     * itself fails.
     */
    public void uploadWithStoredToken()
    {
        IRequestCallback requestCallback;

        if(superActivity != null)
        {
            requestCallback = (IRequestCallback) superActivity;
        }
        else
        {
            requestCallback = (IRequestCallback) superFragment;
        }
        setCallback(requestCallback);
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        AWSTokenRes.Response getAwsTokenRes = databaseHelper.getAWSToken();
        if(getAwsTokenRes != null) {
            /*AWS Token Expired currently 18 hrs from generation time*/
            long currentTime = new Date().getTime();
            long awsGeneratedTime = getAwsTokenRes.getAwsTime();
            // If the token is missing or older than the limit, the method returns with no upload.
            // The callback is never called, so the caller gets neither a success nor an error.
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
     * Type matching ignores case. For File the given fileExtension is passed to profileImagePath;
     * for Image an empty extension is passed.
     */
    private void initializeAmazonS3(AWSTokenRes.Response getAwsTokenRes)
    {
        try {
            this.bucketName = getAwsTokenRes.getS3BucketName();

            if ("Image".equalsIgnoreCase(type)) {
                file = CommonUtil.profileImagePath(uri, "Image", "");
            } else if ("File".equalsIgnoreCase(type)) {
                file = CommonUtil.profileImagePath(uri, "File", fileExtension);
            }
            if(file != null) {

            }
            // The identity pool, identity id, token and provider name come from the stored token;
            // the region is fixed to US_EAST_1.
            DeveloperAuthenticationProvider developerProvider = new DeveloperAuthenticationProvider(null, getAwsTokenRes.getIdentityPoolId(),
                    Regions.US_EAST_1, context, getAwsTokenRes.getIdentityId(), getAwsTokenRes.getAwsToken(), getAwsTokenRes.getDeveloperProviderName());
            credentialsProvider = new CognitoCachingCredentialsProvider(context, developerProvider, Regions.US_EAST_1);
            // Started only after bucketName, file and credentialsProvider are set, because the
            // worker thread reads them.
            new uploadToAmazon().execute();
        } catch (Exception ex) {
            if (CommonUtil.isPrintDebug())
                ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Background upload returning the object key as a String, or a blank string when nothing was
     * uploaded or the upload failed.
     */
    public class uploadToAmazon extends AsyncTask {

        String uploaded = "";

        @Override
        protected Object doInBackground(Object[] params) {
            ClientConfiguration configuration = new ClientConfiguration();
            RetryPolicy retryPolicy = new RetryPolicy(null, new RetryPolicy.BackoffStrategy() {
                @Override
                public long delayBeforeNextRetry(AmazonWebServiceRequest amazonWebServiceRequest, AmazonClientException e, int i) {
                    return 0;
                }
            }, 1, true);
            configuration.setRetryPolicy(retryPolicy);
            configuration.setConnectionTimeout(180000);
            AmazonS3Client amazonS3Client = new AmazonS3Client(credentialsProvider, configuration);
            TransferManager transferManager = new TransferManager(amazonS3Client);
            // With no file nothing is uploaded. The blank return then leads to the error callback
            // for Image, File and drive_file.
            if(file != null) {
                // The key is the local file's name, so files with the same name overwrite each
                // other's key in the bucket.
                Upload upload = transferManager.upload(bucketName, file.getName(), file);
                UploadResult result = null;
                // outer guard also covers failures raised while handling the upload errors
                try {
                    try {
                        // Blocks the worker thread until the transfer ends or throws.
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
                    } catch (Exception e) {
                        try {
                            uploaded = "";
                            transferManager.shutdownNow();
                        } catch (Exception e1) {
                            e.printStackTrace();
                            Crashlytics.logException(e1);
                        }
                    }
                    try {
                        // shutdownNow here runs only on success; the failure paths above have
                        // already shut the manager down.
                        if (result != null && upload.isDone()) {
                            uploaded = result.getKey();
                            transferManager.shutdownNow();
                        }
                    } catch (Exception ex) {
                        if (CommonUtil.isPrintDebug())
                            ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug())
                        e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
            return uploaded;
        }

        @Override
        protected void onPostExecute(Object returns) {
            super.onPostExecute(returns);

            try
            {
                // The local file is deleted whether or not the upload succeeded.
                if (file != null)
                    deleteUploadedFile(file.getAbsolutePath());
                // Image results go to imageUploadRes with the full URL, or to imageUploadError
                // when the key is blank.
                if (CommonUtil.checkNull(type) && type.equalsIgnoreCase("Image")) {
                    String imgUrlStr = (String) returns;
                    if (imgUrlStr != null && !imgUrlStr.trim().isEmpty()) {
                        String imageUrl = "https://s3-ap-southeast-1.amazonaws.com/" + bucketName + "/" + imgUrlStr;
                        callback.imageUploadRes(imageUrl);

                    } else {
                        callback.imageUploadError("");
                    }
                }
                else if (CommonUtil.checkNull(type) && type.equalsIgnoreCase("File") || CommonUtil.checkNull(type) && type.equalsIgnoreCase("drive_file"))
                {
                    String imgUrlStr = (String) returns;
                    if(imgUrlStr != null && !imgUrlStr.trim().isEmpty())
                    {
                        String imageUrl = "https://s3-ap-southeast-1.amazonaws.com/" + bucketName + "/" + imgUrlStr;
                        callback.responseResumeUpload(imageUrl);
                    }
                    else
                    {
                        callback.errorResumeUpload("");
                    }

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
     * Runs the delete on a DeleteFileTask so file I/O stays off the main thread; an exception
     * while starting it is swallowed.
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
     * Parses its first parameter as a URI and deletes the file at its path. The boolean from
     * delete is ignored, and exceptions are sent to Crashlytics.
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
