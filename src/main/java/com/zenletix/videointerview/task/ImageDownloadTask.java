/*
 * Downloads each interview question's image from S3 into the app cache and records the local file
 * path on the question. downloadImageFromS3 reads AWS credentials from the database and rejects
 * them once they are 18 hours old. It then builds a Cognito credentials provider and walks the
 * question list, calling imageDownload for each image URL. The provider, the bucket and key fields
 * and the retry counter are instance state shared between these steps, so imageDownload depends on
 * initializeAmazonS3 having set the provider first. A missing or expired token, a lost connection
 * or any failed image turns the whole result into null.
 */
package com.zenletix.videointerview.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.zenletix.videointerview.model.AWSTokenRes;
import com.zenletix.videointerview.model.InterviewQuestionRes;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.ConnectionDetector;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.util.DeveloperAuthenticationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class ImageDownloadTask {
    Context context;
    ArrayList<InterviewQuestionRes.Question> questionArrayList;
    /**
     * Attempts of the current image beyond the first; reset to 0 per question so each image gets
     * at most one retry.
     */
    int retryCount;
    /**
     * Overwritten by every imageDownload call with the last two path segments of the URL being
     * fetched.
     */
    String bucketName, objectKey;
    boolean isDownloadComplete;
    File cacheDir;
    CognitoCachingCredentialsProvider credentialsProvider;
    String TAG = "Image Download Task";
    ArrayList<String> failedImageURLs;

    public ImageDownloadTask(Context context, ArrayList<InterviewQuestionRes.Question> questionArrayList){
        this.context = context;
        this.questionArrayList = questionArrayList;
        failedImageURLs = new ArrayList<>();
    }

    public ArrayList<InterviewQuestionRes.Question> downloadImageFromS3(){
        return downloadWithStoredToken();
    }

    /**
     * Returns null, rather than an empty list, when no token is stored or it is too old, so
     * callers can tell "not downloaded" from "no questions".
     */
    public ArrayList<InterviewQuestionRes.Question> downloadWithStoredToken(){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        AWSTokenRes.Response awsResponse = databaseHelper.getAWSToken();
        if (awsResponse == null){
            return null;
        }

        // the stored token is only used within 18 hours of being fetched
        long timeInterval = new Date().getTime() - awsResponse.getAwsTime();
        // 1000 * 60 * 60 * 18 is 64,800,000 ms, so a token fetched 18 h 1 min ago is rejected.
        if (timeInterval > 1000 * 60 * 60 * 18){
            return  null;
        } else {
            return initializeAmazonS3(awsResponse);
        }
    }

    private ArrayList<InterviewQuestionRes.Question> initializeAmazonS3(AWSTokenRes.Response awsResponse){
        try {
            // Credentials come entirely from the stored token response, and the region is fixed to
            // US_EAST_1 for both identity and S3.
            DeveloperAuthenticationProvider developerProvider = new DeveloperAuthenticationProvider(null, awsResponse.getIdentityPoolId(), Regions.US_EAST_1, context, awsResponse.getIdentityId(), awsResponse.getAwsToken(), awsResponse.getDeveloperProviderName());
            credentialsProvider = new CognitoCachingCredentialsProvider(context, developerProvider, Regions.US_EAST_1);
            ConnectionDetector connectionDetector = new ConnectionDetector(context);
            if(connectionDetector.checkDataConnection()) {
                for (int i = 0; questionArrayList != null && i < questionArrayList.size(); i++) {
                    // Questions with a null or empty image URL are not fetched and get an empty
                    // path, so every question in a successful result has a non-null path.
                    if (questionArrayList.get(i).getqImageURL() != null && !questionArrayList.get(i).getqImageURL().equals("")) {
                        retryCount = 0;
                        String file = imageDownload(questionArrayList.get(i).getqImageURL());
                        if (file != null && !file.equals("")) {
                            questionArrayList.get(i).setqImagePath(file);
                        } else {
                            // One failed image discards the whole list, not just that question,
                            // and stops the loop.
                            questionArrayList = null;
                            break;
                        }
                    } else {
                        questionArrayList.get(i).setqImagePath("");
                    }
                }
            }else{
                // Without a data connection nothing is fetched and null is returned.
                questionArrayList =null;
            }
            return questionArrayList;
        } catch (Exception e){
            // Any unexpected failure, including S3 or decoding errors thrown from imageDownload,
            // ends up here and yields null.
            if(CommonUtil.isPrintDebug())
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the absolute cache path of the written file, or null if there was no connection, the
     * object had no content twice in a row, or an IOException occurred.
     */
    public String imageDownload(String imageURL){
        String file = null;
        try{
            // Only the last two "/" segments are used: for a URL ending ".../q-images/abc.png" the
            // bucket is "q-images" and the key "abc.png". A key containing "/" would therefore be
            // cut to its final segment.
            String[] values= imageURL.split("/");
            isDownloadComplete = false;
            bucketName = values[values.length-2];
            objectKey = values[values.length-1];
            Log.d("bucketName","" + values[values.length-2]);
            Log.d("objectKey","" + values[values.length-1]);
            // Cache directory path //
            this.cacheDir = context.getCacheDir();
            // Images go under a "nomedia" folder in the app's private cache dir, created if
            // absent.
            File imageDir = new File(this.cacheDir.getAbsolutePath()+"/nomedia");
            imageDir.mkdirs();
            // The file is named after the key, so two questions with the same key overwrite one
            // file.
            File f = new File(imageDir.toString(), objectKey);
            ConnectionDetector connectionDetector = new ConnectionDetector(context);
            if(connectionDetector.checkDataConnection()){
                AmazonS3 s3 = new AmazonS3Client(credentialsProvider);
                S3Object object = s3.getObject(new GetObjectRequest(bucketName, objectKey));
                Log.d("object1234","" + object.getObjectContent());
                try {
                if (object.getObjectContent() != null) {
                    FileOutputStream stream=new FileOutputStream(f);
                    try {
                    // The image is decoded and re-encoded at quality 100 rather than copied byte
                    // for byte.
                    Bitmap bitmap = BitmapFactory.decodeStream(object.getObjectContent());
                    // The format check looks for "png" anywhere in the lower-cased URL; any other
                    // URL is written as JPEG.
                    if (imageURL.toLowerCase().contains("png")) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    }else{
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    }
                    } finally {
                    if (stream != null) {
                        try {
                            stream.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    }
                    file = f.toString();
                }else{
                    // Empty content triggers one recursive retry; a second empty result leaves
                    // file null.
                    retryCount++;
                    if(retryCount <= 1){
                        file = imageDownload(imageURL);
                    }
                }
                } finally {
                    // The S3 content stream is closed in every path once the file is written or
                    // skipped.
                    if (object.getObjectContent() != null) {
                        object.getObjectContent().close();
                    }
                }
            }
        }catch (IOException e){
            // Only IOException is caught here; other exceptions propagate to initializeAmazonS3.
            e.printStackTrace();
        }
        return file;
    }
}
