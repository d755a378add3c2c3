/*
 * Keeps the app's local SQLite-backed state behind one helper: login and user data, profile,
 * cached jobs and home tiles, reference names, payments, interview progress, recorded videos,
 * notifications and a stored token. Nearly every public method builds a fresh DBAdapter from the
 * stored Context, opens it, makes one adapter call or walks one cursor, and closes it in a finally
 * block, so no call depends on an earlier one having opened the database. Failures in those
 * adapter calls are caught and turned into a default result such as null, false, 0, -1, an empty
 * string or an empty collection. The only shared state is a static cache of reference names,
 * filled from the database on first use. Logout chains local data removal with sign-out from three
 * social SDKs, a storage folder delete and a preferences wipe.
 */
package com.zenletix.videointerview.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.adapter.DBAdapter;
import com.zenletix.videointerview.model.AWSTokenRes;
import com.zenletix.videointerview.model.ApplicationFieldRes;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.HomeTileRes;
import com.zenletix.videointerview.model.InterviewQuestionRes;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.NotificationRes;
import com.zenletix.videointerview.model.OrderHistoryRes;
import com.zenletix.videointerview.model.QuestionModel;
import com.zenletix.videointerview.model.SaveInterviewReq;
import com.zenletix.videointerview.model.SystemInfo;
import com.zenletix.videointerview.model.ViewProfileModel;
import com.zenletix.videointerview.model.ViewProfileRes;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.linkedin.platform.LISessionManager;
import com.moe.pushlibrary.MoEHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class DatabaseHelper {
    /**
     * Cache keyed as refType + "_" + code and shared by every instance because it is static.
     * getRefName replaces it with the adapter's map the first time it finds it empty; nothing in
     * this class clears it, so it is not reloaded while it holds entries, even across logout.
     */
    static public  HashMap<String,String> hashRefName=new HashMap<String,String>();
    /**
     * Held for the life of the helper and used to build each DBAdapter, to reach SharedPreferences
     * and to start the social SDK sign-outs.
     */
    private Context context;
     /**
      * Keeps only the Context; no database is opened until a method needs one.
      */
     public DatabaseHelper(Context context) {
        this.context = context;

    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSqlValue(String value) {
        // Example: O'Brien becomes O''Brien, which SQL reads back as O'Brien. Null passes through
        // as null, and string concatenation then writes the four letters null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Whether a stored login exists is decided by the adapter's verifyLogin. Any failure,
     * including a failed open, is sent to Crashlytics and yields false, so callers treat an
     * unreadable database as logged out.
     */
    public boolean checkLoginStatus() {
        DBAdapter dbAdapter = new DBAdapter(context);
        boolean status = false;
        try {

            dbAdapter.open();
           status = dbAdapter.verifyLogin();

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();

            }
            Crashlytics.logException(e);
        } finally {
            dbAdapter.close();
        }
        return status;

    }

    /**
     * Stores the authentication result as the user row and returns the adapter's insert result. A
     * thrown error also leaves 0, because status starts at 0 and only the adapter call changes it.
     */
    public long loginSuccess(AuthenticateRes result) {
       DBAdapter dbAdapter = new DBAdapter(context);
        long status = 0;
        try {

            dbAdapter.open();
            status = dbAdapter.insertIntoUser(result);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return status;
    }
    /**
     * Clears the session in a fixed sequence: analytics user logout, local user data, Google,
     * LinkedIn and Facebook sign-out, the storage folder and finally preferences. All steps share
     * one try block, so an exception at any step skips every step after it, while the adapter is
     * still closed in finally.
     */
    public void logout() {
        DBAdapter dbAdapter = new DBAdapter(context);
        // The analytics helper may come back null, so its logout is guarded rather than assumed.
        MoEHelper moEngage = new MoEngageUtil().getInstanceMoenge(context);
        try {
            if(moEngage != null) {
                moEngage.logoutUser();
            }
            dbAdapter.open();
            // Runs before the SDK sign-outs; the adapter stays open across them and is closed only
            // when the whole chain ends.
            dbAdapter.logout();
            // Returns at once: the Google sign-out happens later on connection callbacks, so it
            // may still be pending when the folder and preferences are wiped.
            logoutFromGPlus();
            logoutfromLIn();
            logoutFromFB();
            deleteDirectory();
            clearPreferences();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }

    }

    /**
     * Builds a short-lived GoogleApiClient only to sign out: connect, then on onConnected request
     * signOut, then disconnect when its result arrives. No connection-failed listener is
     * registered, so a failed connect produces no callback in this code.
     */
    private void logoutFromGPlus(){
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // Final so the anonymous callbacks below can reach the same client instance.
        final GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                // signOut needs a connected client, which is why it is issued from onConnected and
                // not right after connect.
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                // Disconnects whatever the status says, success or failure, so the
                                // temporary client is released.
                                mGoogleApiClient.disconnect();
                            }
                        });
            }

            @Override
            public void onConnectionSuspended(int cause) {
            }
        });
        // Starts the asynchronous connection; the method returns before any callback runs.
        mGoogleApiClient.connect();
    }

    /**
     * Clears the session held by the LinkedIn SDK singleton. Exceptions are not caught here and
     * would propagate to the catch in logout, skipping the later steps.
     */
    private void logoutfromLIn(){
        LISessionManager sessionManager =
                LISessionManager.getInstance(context);
        sessionManager.clearSession();
    }

    /**
     * Public so callers can sign out of Facebook alone. The SDK is initialised first when needed
     * because LoginManager relies on it; any failure is printed and sent to Crashlytics instead of
     * being thrown.
     */
    public void logoutFromFB(){
        try{
            if(!FacebookSdk.isInitialized()){
                FacebookSdk.sdkInitialize(context);
            }
            LoginManager fbLogout = LoginManager.getInstance();
            fbLogout.logOut();
        }
        catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }
    private void deleteDirectory(){
        File dir = new File(Environment.getExternalStorageDirectory(), ".zenleTix");
        // File.delete removes a directory only when it is empty, so its contents go first. The
        // boolean results are not checked, so logout carries on either way.
        deleteRecursive(dir);
    }
    /**
     * Depth-first delete: children go before their parent so the parent is empty when File.delete
     * runs. For a plain file listFiles returns null and only the file itself is deleted; a missing
     * path also gives null, and delete then does nothing.
     */
    private void deleteRecursive(File file){
        File[] children = file.listFiles();
        if(children != null){
            for(File child : children){
                deleteRecursive(child);
            }
        }
        file.delete();
    }
    /**
     * Wipes every key in the ES_preference file. commit writes synchronously, so the preferences
     * are empty by the time logout returns.
     */
    private void clearPreferences(){
        SharedPreferences settings = context.getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
        settings.edit().clear().commit();
    }

    /**
     * Returns the adapter's stored profile; a thrown error leaves the result null, so callers must
     * null-check.
     */
    public ViewProfileModel getProfileData() {
        ViewProfileModel viewProfileModel = null;
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            dbAdapter.open();
            viewProfileModel = dbAdapter.getProfileData();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }

        return viewProfileModel;

    }
    /**
     * Reads the stored profile completion formula; null when the read throws.
     */
    public ViewProfileRes.ProfileCompletion getProfileCompletionFormula() {
        ViewProfileRes.ProfileCompletion profileCompletionFormula = null;
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            dbAdapter.open();
            profileCompletionFormula = dbAdapter.getProfileCompletionFormula();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }

        return profileCompletionFormula;

    }
    /**
     * Hands the whole job list to the adapter in one call on one open connection; errors are only
     * printed.
     */
    public void backupMyApplications(ArrayList<JobRes.Response.Jobs> jobList){
        DBAdapter dbAdapter = new DBAdapter(context);
        try {

            dbAdapter.open();
            dbAdapter.insertIntoMyApplicationTable(jobList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
    }

    /**
     * Starts with an empty list so that an open failure returns an empty list and not null; once
     * the adapter answers, its list replaces the preset.
     */
    public ArrayList<JobRes.Response.Jobs> getMyApplicationsBackup(){
        ArrayList<JobRes.Response.Jobs> jobList = new ArrayList<>();
        DBAdapter dbAdapter = new DBAdapter(context);
        try {

            dbAdapter.open();
            jobList = dbAdapter.getMyApplicationList();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return jobList;
    }
    /**
     * Same pattern as getMyApplicationsBackup, but reads the adapter's practice list.
     */
    public ArrayList<JobRes.Response.Jobs> getMyApplicationsPracticeList(){
        ArrayList<JobRes.Response.Jobs> jobList = new ArrayList<>();
        DBAdapter dbAdapter = new DBAdapter(context);
        try {

            dbAdapter.open();
            jobList = dbAdapter.getMyApplicationPracticeList();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return jobList;
    }
    /**
     * Reads the logged-in user record. Errors go only to Crashlytics, with no stack trace, and
     * leave null; getSecurityToken relies on that null.
     */
    public AuthenticateRes.Response getUserData() {
        AuthenticateRes.Response userData = null;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();

            userData = dbAdapter.getUserData();
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            dbAdapter.close();
        }

        return userData;

    }

    /**
     * Overload that writes the whole profile model for the given email; the String overload below
     * stores the video link alone. Returns false on any exception.
     */
    public boolean updateProfileData(String emailID, ViewProfileModel viewProfileModel) {
        boolean isDataUpdated = false;

        DBAdapter dbAdapter = new DBAdapter(context);
        try {


            dbAdapter.open();
            isDataUpdated = dbAdapter.updateProfile(emailID,viewProfileModel);
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }

        return isDataUpdated;
    }
    /**
     * Stores the profile completion formula against the user's email and reports the adapter's
     * result, false if it threw.
     */
    public boolean updateProfileCompletionFormula(String emailID, ViewProfileRes.ProfileCompletion profileCompletion) {
        boolean isDataUpdated = false;

        DBAdapter dbAdapter = new DBAdapter(context);
        try {


            dbAdapter.open();
            isDataUpdated = dbAdapter.updateProfileCompletionFormula(emailID,profileCompletion);
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }

        return isDataUpdated;
    }

    /**
     * Same name as the model overload; a String second argument routes to the adapter overload
     * that takes the profile video URL.
     */
    public boolean updateProfileData(String emailID, String profileVideoUrl) {
        boolean isVideoLinkUpdated = false;

        DBAdapter dbAdapter = new DBAdapter(context);
        try {


            dbAdapter.open();
            isVideoLinkUpdated = dbAdapter.updateProfile(emailID,profileVideoUrl);
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return isVideoLinkUpdated;
    }
    /**
     * Stores the resume URL for the email and reports the adapter's result, false on failure.
     */
    public boolean updateProfileResume(String emailID, String resumeUrl) {
        boolean isResumeLinkUpdated = false;

        DBAdapter dbAdapter = new DBAdapter(context);
        try {

            dbAdapter.open();
            isResumeLinkUpdated = dbAdapter.updateProfileResume(emailID, resumeUrl);
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return isResumeLinkUpdated;
    }
    /**
     * Looks up a name by type and code in the static cache. Example: type A and code 7 look up key
     * A_7; an unknown key gives an empty string, as does any exception. The database is opened
     * only on a call that sees an empty cache, yet close runs in finally on every call.
     */
    public synchronized String getRefName(String refType,String code){
        DBAdapter dbAdapter = new DBAdapter(context);
        String status = "";
        try {

            // An empty cache triggers the load, so if the adapter returns an empty map the next
            // call loads again.
            if(hashRefName.isEmpty()) {

                dbAdapter.open();
                // Replaces the shared map reference itself instead of adding entries to the
                // existing map.
                hashRefName = dbAdapter.getHashRefName();
            }
            if(hashRefName.containsKey(refType+"_"+code)){
                status = hashRefName.get(refType+"_"+code);
            }
            else status = "";


        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }
        return status;
    }

    /**
     * Reverse lookup from name to code, always asked of the database because the cache maps only
     * from code to name. If opening or the query throws, the preset string is returned as it
     * stands.
     */
    public String getRefCode(String refType,String refName) {
        String status ="zzzzzzzzz";
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            status = dbAdapter.getRefCode(refType,refName);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }
        return status;
    }
    /**
     * Passes the table name straight to the adapter's deleteTable; errors are only printed.
     */
    public void deleteTable(String tableName)
    {
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            dbAdapter.open();
            dbAdapter.deleteTable(tableName);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }
    }

    /**
     * Stores a job response under a home tile ID; getJobs reads it back with the same ID.
     */
    public void insertJobs(JobRes jobRes,int tileID)
    {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            dbAdapter.insertIntoJobs(jobRes,tileID);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }
    }
    /**
     * Caches the home screen tiles; getHomeTiles reads them back.
     */
    public void insertHomeTiles(HomeTileRes homeTileRes){
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            dbAdapter.insertIntoHomeTiles(homeTileRes);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }
    }

    /**
     * Stores the favourite jobs response; getFavJobs reads it back.
     */
    public void insertFavJobs(JobRes jobRes)
    {


        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            dbAdapter.insertIntoFavJobs(jobRes);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }
    }
    /**
     * Stores the practice interview job response; getPracticeInterviewJobs reads it back.
     */
    public void insertPracticeInterviewJobs(JobRes practiceInterviewJobRes)
    {


        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            dbAdapter.insertIntoPracticeInterviewJobs(practiceInterviewJobRes);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }
    }

    /**
     * Returns the jobs cached for one tile by insertJobs, or null if the read throws.
     */
    public JobRes getJobs(int tileID){
        JobRes jobData = null;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            jobData = dbAdapter.getJobs(tileID);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }
        return jobData;
    }

    /**
     * Writes every purchased code in one adapter call on one open connection.
     */
    public void insertOrderHistory(ArrayList<OrderHistoryRes.OrderHistory.PurchasedCodes> purchasedCodes)
    {


        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            dbAdapter.insertOrderHistory(purchasedCodes);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }
    }

    public  ArrayList<OrderHistoryRes.OrderHistory.PurchasedCodes> getOrderHistory()
    {

        // Starts at null, so a failure returns null and not an empty list; callers must check.
        ArrayList<OrderHistoryRes.OrderHistory.PurchasedCodes> orderHistoryList = null;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            orderHistoryList= dbAdapter.getOrderHistory();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }

        return orderHistoryList;
    }

    /**
     * Returns the cached tiles, or null if the read throws.
     */
    public HomeTileRes getHomeTiles(){
        HomeTileRes homeTileRes = null;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            homeTileRes = dbAdapter.getHomeScreenTiles();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }
        return homeTileRes;
    }

    /**
     * Returns the cached favourite jobs, or null on failure.
     */
    public JobRes getFavJobs()
    {

        JobRes favJobList = null;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            favJobList= dbAdapter.getFavJobs();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }

        return favJobList;
    }
    /**
     * Returns the cached practice interview jobs, or null on failure.
     */
    public JobRes getPracticeInterviewJobs()
    {

        JobRes practiceInterviewJobRes = null;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            practiceInterviewJobRes= dbAdapter.getPracticeInterviewJobs();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }

        return practiceInterviewJobRes;
    }

    /**
     * The two insertAccessCode overloads differ only by whether an interview type is given; each
     * forwards to the adapter overload of the same shape.
     */
    public void insertAccessCode(String accessCode, String jobID,int interviewType)
    {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            dbAdapter.insertAccessCode(accessCode,jobID, interviewType);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }
    }
    public void insertAccessCode(String accessCode,String jobID)
    {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            dbAdapter.insertAccessCode(accessCode,jobID);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }
    }
    /**
     * The three insertPaymentInitiated overloads pick adapter overloads by argument types; this
     * one passes job ID then access code.
     */
    public void insertPaymentInitiated(String jobId,String accessCode)
    {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            dbAdapter.insertPaymentInitiated(jobId,accessCode);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }
    }

    public void insertPaymentInitiated(boolean initiated,String jobId)
    {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            // Argument order is swapped on the way down: the boolean comes first in this method
            // but second in the adapter call.
            dbAdapter.insertPaymentInitiated(jobId,initiated);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }
    }
    /**
     * Records the flag and the access code together for the job.
     */
    public void insertPaymentInitiated(boolean paymentInitiated,String jobID,String accessCode){
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();

            dbAdapter.insertPaymentInitiated(jobID,paymentInitiated,accessCode);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }
    }

    /**
     * Creates the local record for an interview before any answer exists: question set, an empty
     * answer request, a job snapshot, codes, token, flags and the question count. A null or empty
     * takeNumber is replaced, so each stored attempt has a take identifier. Errors are logged
     * under debug and to Crashlytics, and close is wrapped so a failing close cannot escape.
     */
    public void insertInterviewDetails(String jobID, String interviewID, InterviewQuestionRes interviewQuestionRes,
                                          int interviewStatus, String regCode, String accessCode, String securityToken, JobRes.Response.Jobs jobData,SystemInfo sysInfo,boolean isTraining,int jobType,boolean isPaidInterview,String takeNumber){
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            int totalNumOfQuestions = 0;
            // The count stays 0 when the response or its body is missing; a present body whose
            // question list is null throws here and the insert never runs.
            if (interviewQuestionRes != null && interviewQuestionRes.getResponse() != null)
                totalNumOfQuestions = interviewQuestionRes.getResponse().getQuestions().size();
            Log.d("DatabaseHelper","interviewID: "+ interviewID+" takeNumber:"+takeNumber);
            // Example: null or an empty string becomes a fresh random UUID in its 36-character
            // text form; any other value is kept as passed.
            if(takeNumber == null || takeNumber.isEmpty()) {
                takeNumber = String.valueOf(UUID.randomUUID());
            }
            Gson gson = new Gson();

            // Seeds the answer record with an empty answers list, the system info, blank
            // application fields and the take number; insertAnswers later passes a newer
            // serialized request to the adapter.
            SaveInterviewReq saveInterviewReq = new SaveInterviewReq();
            saveInterviewReq.setAnswers(new ArrayList<>());
            saveInterviewReq.setSystemInfo(sysInfo);
            saveInterviewReq.setApplicationFieldsResponse(new ApplicationFieldRes());
            saveInterviewReq.setTakeNumber(takeNumber);
            // Serialized as JSON text, then as bytes in the platform default charset; getAnswers
            // later reads a blob from the same row and parses it with Gson into the same class.
            byte[] interviewModelInBytes =gson.toJson(saveInterviewReq,SaveInterviewReq.class).getBytes();

            // The job model is stored in the same JSON-bytes form; getUnfinishedApplications
            // decodes a job blob from the row with new String and Gson.
            byte[] jobModelInBytes =gson.toJson(jobData, JobRes.Response.Jobs.class).getBytes();

            Log.d("DatabaseHelper","jobsBytes: "+jobModelInBytes.length);
            dbAdapter.open();
            // The question response is turned into bytes by CommonUtil.getBytesFromModel, while
            // the other two blobs were built with Gson directly above.
            dbAdapter.insertInterviewDetails(jobID, interviewID, CommonUtil.getBytesFromModel(interviewQuestionRes),
                    interviewStatus, interviewModelInBytes, totalNumOfQuestions,regCode,accessCode,securityToken,jobModelInBytes,isTraining,jobType,isPaidInterview);


        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                Log.e("Database helper: ", "Error while inserting interview details, Message: " + e.getMessage());
            }
            Crashlytics.logException(e);

        } finally {
            // close gets its own try here, unlike most methods, so an exception from close is
            // swallowed instead of leaving the method.
            try{

                dbAdapter.close();
            }
            catch(Exception e){

            }
        }
    }


    /**
     * Saves progress by passing the serialized answer request, the new status and the question
     * count to updateInterviewDetail for the job and type. Any failure is swallowed with nothing
     * logged or reported, and the caller gets no result to check.
     */
    public void insertAnswers(String jobID,int interviewType ,SaveInterviewReq saveInterviewReq,int interviewStatus,int questionCount){
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();

            dbAdapter.updateInterviewDetail(jobID,interviewType, CommonUtil.getBytesFromModel(saveInterviewReq),interviewStatus,questionCount);


        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }

        } finally {
            dbAdapter.close();
        }
    }
    /**
     * True when the adapter finds at least one interview row for the job, of any type. A null
     * cursor throws on moveToFirst and ends, like any other error, in the trailing return false.
     */
    public boolean isInterviewPresent(String jobID) {
        DBAdapter dbAdapter = new DBAdapter(context);
        Gson gson = new Gson();
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getInterviewDetail(jobID);

            if (c.moveToFirst()) {
                return true;
            }
            else return false;
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }

        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return false;
    }
    /**
     * Checks one job and type: when a row exists, the text of its column 1 is judged by
     * CommonUtil.checkNull and that verdict is returned; no row or any error gives false.
     */
    public boolean isInterviewPresent(String jobID,int interviewType) {
        DBAdapter dbAdapter = new DBAdapter(context);
        Gson gson = new Gson();
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getInterviewDetail(jobID,interviewType);

            if (c.moveToFirst()) {
                String jobsBytes = c.getString(1);
              return CommonUtil.checkNull(jobsBytes);
            }
            else return false;
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
            Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return false;
    }

    /**
     * Restores saved answers by parsing the column 4 blob as JSON into SaveInterviewReq; null when
     * there is no row or reading or parsing fails.
     */
    public SaveInterviewReq getAnswers(String jobID,int interviewType){
        DBAdapter dbAdapter = new DBAdapter(context);
        Gson gson = new Gson();
        SaveInterviewReq answerData = null;
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getInterviewDetail(jobID,interviewType);

            if (c.moveToFirst()) {
                byte[] sampleModelInBytes = c.getBlob(4);
                String stringData = CommonUtil.getStringFromBytes(sampleModelInBytes);
                answerData = gson.fromJson(stringData, SaveInterviewReq.class);
            }

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
            Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return answerData;
    }
    public int getInterviewStatus(String jobID,int interviewType) {
        // -1 means no row or a failed read; otherwise the value comes from column 7.
        int interviewStatus = -1;
        DBAdapter dbAdapter = new DBAdapter(context);
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getInterviewDetail(jobID,interviewType);

            if (c.moveToFirst()) {
                interviewStatus = c.getInt(7);
            }

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
            Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            try{
                dbAdapter.close();
            }catch(Exception e){

            }

        }
        return interviewStatus;
    }
    /**
     * Counts every status other than 0 as completed, including the -1 that getInterviewStatus
     * returns when no row exists or the read fails. Example: status 0 gives false; 23 and -1 both
     * give true.
     */
    public boolean isInterviewCompleted(String jobID,int interviewType) {
        boolean isInterviewCompleted = false;
        int interviewStatus = getInterviewStatus(jobID,interviewType);
        if(interviewStatus != 0) isInterviewCompleted= true;
        return isInterviewCompleted;
    }
    /**
     * Parses the column 2 blob as question response JSON and returns its inner response, or null
     * if there is no row, nothing parses, or the read throws.
     */
    public InterviewQuestionRes.QuestionResponse getInterviewData(String jobID,int interviewType) {
        DBAdapter dbAdapter = new DBAdapter(context);
        Gson gson = new Gson();
        InterviewQuestionRes.QuestionResponse interviewData = null;
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getInterviewDetail(jobID,interviewType);

            if (c.moveToFirst()) {
                InterviewQuestionRes interviewQuestionRes = null;
                byte[] sampleModelInBytes = c.getBlob(2);
                String stringData = CommonUtil.getStringFromBytes(sampleModelInBytes);
                interviewQuestionRes = gson.fromJson(stringData, InterviewQuestionRes.class);
                if(interviewQuestionRes != null) interviewData = interviewQuestionRes.getResponse();
            }

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
            Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return interviewData;
    }
    /**
     * Builds the list of unfinished job applications. Each row not keyed practice_interview is
     * decoded from its column 11 job blob, gets a recommendation derived from its status, and is
     * kept when it is not training or when it is a paid training interview of type above 2. A
     * failure on any row stops the walk and returns what was collected so far.
     */
    public ArrayList<JobRes.Response.Jobs> getUnfinishedApplications() {
        ArrayList<JobRes.Response.Jobs> unfinishedJobList = new ArrayList<>();
        DBAdapter dbAdapter = new DBAdapter(context);
        Gson gson = new Gson();
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getUnfinishedJobApplications();
            if(c!=null) {
                if (c.moveToFirst()) {
                    do {
                        // Rows whose column 0 equals practice_interview are skipped; a null column
                        // 0 would throw and end the walk.
                        if(!c.getString(0).equals("practice_interview")){
                            JobRes.Response.Jobs jobData = null;
                            // Decodes with the platform default charset, the same charset
                            // insertInterviewDetails used to encode the job JSON.
                            String stringData = new String(c.getBlob(11));
                            jobData = gson.fromJson(stringData, JobRes.Response.Jobs.class);
                            int interviewStatus = c.getInt(7);
                            int jobType = c.getInt(12);
                            boolean isTraining = false;

                            // Columns 13 and 14 hold 0/1 flags; only exactly 1 counts as true.
                            if(c.getInt(13) == 1){
                                isTraining = true;
                            }else{
                                isTraining = false;

                            }
                            boolean isPaidInterview = false;
                            if(c.getInt(14) == 1){
                                isPaidInterview = true;
                            }else{
                                isPaidInterview = false;
                            }

                            // Maps a stored status to the job's recommendation value: 23 to 11, 24
                            // to 12, 25 to 10; any other status leaves the recommendation as
                            // decoded.
                            switch (interviewStatus){
                                case 23:
                                    jobData.setRecommendation(11);
                                    break;
                                case 24:
                                    jobData.setRecommendation(12);
                                    break;
                                case 25:
                                    jobData.setRecommendation(10);
                                    break;
                            }
                            // training interviews are listed only when paid and of a type above 2
                            if(!isTraining){
                                unfinishedJobList.add(jobData);
                            }else if(isPaidInterview && (jobType>2)){
                                unfinishedJobList.add(jobData);
                            }
                        }

                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
            Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return unfinishedJobList;
    }
    /**
     * Practice counterpart of getUnfinishedApplications over the adapter's practice query. Rows
     * are kept by the job model's own isTraining flag, not by the stored flags, and only statuses
     * 24 and 25 change the recommendation, to 12 and 10.
     */
    public ArrayList<JobRes.Response.Jobs> getUnfinishedApplicationsPracticeList() {
        ArrayList<JobRes.Response.Jobs> unfinishedJobList = new ArrayList<>();
        DBAdapter dbAdapter = new DBAdapter(context);
        Gson gson = new Gson();
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getUnfinishedPracticeJobApplications();
            if(c!=null) {
                if (c.moveToFirst()) {
                    do {
                        if(!c.getString(0).equals("practice_interview")){
                            JobRes.Response.Jobs jobData = null;
                            String stringData = new String(c.getBlob(11));
                            jobData = gson.fromJson(stringData, JobRes.Response.Jobs.class);
                            int interviewStatus = c.getInt(7);
                           switch (interviewStatus){

                                case 24:
                                    jobData.setRecommendation(12);
                                    break;
                                case 25:
                                    jobData.setRecommendation(10);
                                    break;
                            }

                            if(jobData.isTraining()){unfinishedJobList.add(jobData);}

                        }

                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
            Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return unfinishedJobList;
    }
    /**
     * Maps column 0 to the status in column 7 for each unfinished or pending row, skipping the
     * practice_interview key. A repeated key keeps the status of the last row read, since
     * HashMap.put overwrites.
     */
    public HashMap<String,Integer> getUnfinishedOrPendingJobDetailIds() {
        HashMap<String,Integer> unfinishedJobIds = new HashMap<>();
        DBAdapter dbAdapter = new DBAdapter(context);
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getUnfinishedOrPendingJobDetailApplications();
            if(c!=null) {
                if (c.moveToFirst()) {
                    do {
                        if(!c.getString(0).equals("practice_interview"))
                            unfinishedJobIds.put(c.getString(0),c.getInt(7));
                    } while (c.moveToNext()) ;
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
            Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return unfinishedJobIds;
    }

    /**
     * Same walk as getUnfinishedOrPendingJobDetailIds over the adapter's type-based pending query;
     * isUnfinishedInterviewPresent uses only its size.
     */
    public HashMap<String,Integer> getPendingInterviewBasedOnType() {
        HashMap<String,Integer> unfinishedJobIds = new HashMap<>();
        DBAdapter dbAdapter = new DBAdapter(context);
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getPendingInterviewBasedOnType();
            if(c!=null) {
                if (c.moveToFirst()) {
                    do {
                        if(!c.getString(0).equals("practice_interview"))
                            unfinishedJobIds.put(c.getString(0),c.getInt(7));
                    } while (c.moveToNext()) ;
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
            Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return unfinishedJobIds;
    }
    /**
     * Uses the same adapter query and the same filter as getUnfinishedOrPendingJobDetailIds, so
     * both build equal maps from the same data.
     */
    public HashMap<String,Integer> getUnfinishedPracticeJobIds() {
        HashMap<String,Integer> unfinishedJobIds = new HashMap<>();
        DBAdapter dbAdapter = new DBAdapter(context);
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getUnfinishedOrPendingJobDetailApplications();
            if(c!=null) {
                if (c.moveToFirst()) {
                    do {
                        if(!c.getString(0).equals("practice_interview"))
                            unfinishedJobIds.put(c.getString(0),c.getInt(7));
                    } while (c.moveToNext()) ;
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
            Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return unfinishedJobIds;
    }

    /**
     * Practice query feeding isUnfinishedPracticeInterviewPresent; the practice_interview key is
     * still skipped here.
     */
    public HashMap<String,Integer> getUnfinishedPracticeInterviews() {
        HashMap<String,Integer> unfinishedJobIds = new HashMap<>();
        DBAdapter dbAdapter = new DBAdapter(context);
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getPendingInterviewForPractice();
            if(c!=null) {
                if (c.moveToFirst()) {
                    do {
                        if(!c.getString(0).equals("practice_interview"))
                            unfinishedJobIds.put(c.getString(0),c.getInt(7));
                    } while (c.moveToNext()) ;
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
            Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return unfinishedJobIds;
    }
    /**
     * True when getPendingInterviewBasedOnType finds any row. That method returns an empty map on
     * failure, so a database error reads as no pending interview.
     */
    public boolean isUnfinishedInterviewPresent(){
        HashMap<String,Integer> unfinishedJobIds = getPendingInterviewBasedOnType();
        if(unfinishedJobIds.size()>0){
            return true;
        }
        else{
            return false;
        }
    }
    /**
     * Same rule over getUnfinishedPracticeInterviews: any entry means true, and an error reads as
     * none.
     */
    public boolean isUnfinishedPracticeInterviewPresent(){
        HashMap<String,Integer> unfinishedJobIds = getUnfinishedPracticeInterviews();
        if(unfinishedJobIds.size()>0){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Same existence check as the one-argument isInterviewPresent but for a single type; failures
     * give false.
     */
    public boolean isInterviewAvailable(String jobID,int interviewType){
        DBAdapter dbAdapter = new DBAdapter(context);
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getInterviewDetail(jobID,interviewType);

            if (c.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }

        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return false;
    }

    /**
     * Reads column 5 of the job's interview row; 0 when there is no row or the read fails, so 0
     * cannot tell an empty interview from a missing one.
     */
    public int getCompletedQuestionsCount(String jobID,int interviewType){
        DBAdapter dbAdapter = new DBAdapter(context);
        int count =0;
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getInterviewDetail(jobID,interviewType);

            if (c.moveToFirst()) {
               count = c.getInt(5);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }

        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return count;
    }

    /**
     * Reads column 6 of the row, defaulting to 0 when there is no row or the read fails.
     */
    public int getTotalQuestionsCount(String jobID,int interviewType){
        DBAdapter dbAdapter = new DBAdapter(context);
        int totalNumOfQuestions=0;
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getInterviewDetail(jobID,interviewType);

            if (c.moveToFirst()) {
                totalNumOfQuestions = c.getInt(6);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }

        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return totalNumOfQuestions;
    }
    /**
     * Column 8 text, or an empty string when no row exists or the read throws.
     */
    public String getRegCode(String jobID,int interviewType){
        DBAdapter dbAdapter = new DBAdapter(context);
        String regCode="";
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getInterviewDetail(jobID,interviewType);

            if (c.moveToFirst()) {
                regCode = c.getString(8);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }

        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return regCode;
    }
    /**
     * Reads column 9 text from the interview row; the int argument is handed to getInterviewDetail
     * as its interview type, and an empty string is returned when there is no row.
     */
    public String getAccessCode(String jobID,int jobType){
        DBAdapter dbAdapter = new DBAdapter(context);
        String accesscode="";
        try {
            dbAdapter.open();
            Cursor c = dbAdapter.getInterviewDetail(jobID,jobType);

            if (c.moveToFirst()) {
                accesscode = c.getString(9);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }

        } finally {
            dbAdapter.close();
        }
        return accesscode;
    }

    /**
     * Unlike the two-argument overload, this asks the adapter directly by job ID without reading
     * the interview row.
     */
    public String getAccessCode(String jobID){
        DBAdapter dbAdapter = new DBAdapter(context);
        String accesscode="";
        try {
            dbAdapter.open();
            accesscode = dbAdapter.getAccessCode(jobID);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }

        } finally {
            dbAdapter.close();
        }
        return accesscode;
    }

    /**
     * Asks the adapter's getPaymentAccessCode for the job; an empty string on failure, with the
     * trace printed only under debug.
     */
    public String getPaymentAccessCode(String jobID){
        DBAdapter dbAdapter = new DBAdapter(context);
        String accesscode="";
        try {
            dbAdapter.open();
            accesscode = dbAdapter.getPaymentAccessCode(jobID);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        } finally {
            dbAdapter.close();
        }
        return accesscode;
    }
    /**
     * False both when no payment was recorded as started and when the read fails.
     */
    public boolean isPaymentInitiated(String jobID){
        DBAdapter dbAdapter = new DBAdapter(context);
        boolean isPaymentInitiated = false;
        try {
            dbAdapter.open();
           isPaymentInitiated = dbAdapter.isPaymentInitiated(jobID);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        } finally {
            dbAdapter.close();
        }
        return isPaymentInitiated;
    }
    public String getSecurityToken(String jobID,int interviewType){
        DBAdapter dbAdapter = new DBAdapter(context);
        String securityToken="";
        try {
            dbAdapter.open();
            AuthenticateRes.Response userData = getUserData();
            // jobID and interviewType are not used. The token comes from the stored user record
            // through getUserData, which opens its own adapter. A missing user gives null, and its
            // dereference lands in the catch, so an empty string is returned.
            securityToken = userData.getUserSecurityToken();

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }

        } finally {
            dbAdapter.close();
        }
        return securityToken;
    }

    /**
     * Returns the adapter's job ID matching service name, status and type; an empty string when
     * the read throws, with nothing logged.
     */
    public String getJobIdForFailedService(String serviceName, int interviewStatus,int interviewType) {

        DBAdapter dbAdapter = new DBAdapter(context);
        String jobID = "";
        try {
            dbAdapter.open();
            jobID = dbAdapter.getJobIdForFailedService(serviceName,interviewStatus,interviewType);

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }

        } finally {
            dbAdapter.close();
        }
        return jobID;
    }
    /**
     * False both for a non-training match and for a failed read.
     */
    public boolean getJobTrainingForFailedService(String serviceName, int interviewStatus,int interviewType) {

        DBAdapter dbAdapter = new DBAdapter(context);
        boolean isTraining = false;
        try {
            dbAdapter.open();
            isTraining = dbAdapter.getJobTrainingForFailedService(serviceName,interviewStatus,interviewType);

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }

        } finally {
            dbAdapter.close();
        }
        return isTraining;
    }

    public ArrayList<String> getJobIdForFailedService() {

        DBAdapter dbAdapter = new DBAdapter(context);
        // Stays null when the adapter call throws, so callers must null-check the list.
        ArrayList<String> jobIDArray = null;
        try {
            dbAdapter.open();
            jobIDArray = dbAdapter.getJobIdForFailedService();

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }

        } finally {
            dbAdapter.close();
        }
        return jobIDArray;
    }

    public void insertVideoData(String jobID, String interviewID, String questionID, String videoURI,boolean isVideoCompressed,boolean isFrontCamRec) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            dbAdapter.insertVideoData(jobID, interviewID, questionID, videoURI,isVideoCompressed,isFrontCamRec);
            // Each value is escaped before it goes between single quotes, so a quote inside an ID
            // cannot end the literal early.
            Cursor videoCursor = dbAdapter.getVideoDetail("job_id= '" + escapeSqlValue(jobID) + "' AND interview_id = '" + escapeSqlValue(interviewID) + "'" +
                    " AND question_id = '" + escapeSqlValue(questionID) + "'");
            if (videoCursor != null) {
                videoCursor.close();
            }

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }

        } finally {
            dbAdapter.close();
        }
    }
    /**
     * Overload without an interview ID; the follow-up query matches on job and question only.
     */
    public void insertVideoData(String jobID, String questionID,String videoURI, boolean isCompressed) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            dbAdapter.insertVideoData(jobID, questionID,videoURI,isCompressed);
            Cursor videoCursor = dbAdapter.getVideoDetail("job_id= '" + escapeSqlValue(jobID) + "'" +
            " AND question_id = '" + escapeSqlValue(questionID) + "'");
            if (videoCursor != null) {
                videoCursor.close();
            }

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }

        } finally {
            dbAdapter.close();
        }
    }
    /**
     * Returns the number of rows the adapter reports as updated; 0 also covers a thrown error,
     * which goes to Crashlytics.
     */
    public int updateVideoURL(String jobID, String videoServerURL, String questionID,int videoUploadStatus,boolean isVideoCompressed) {
        int numberOfRows = 0;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();

             numberOfRows = dbAdapter.updateVideoDetail(jobID, questionID, videoServerURL,videoUploadStatus,isVideoCompressed);

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
            Crashlytics.logException(e);
        } finally {
            dbAdapter.close();
        }
        return  numberOfRows;
    }

    public boolean isVideoUploaded(String interviewID) {
        boolean isVideoUploaded = false;
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            dbAdapter.open();

            // Uploaded means no pending-status video exists for the interview. On failure the
            // result stays false, so an error reads as not yet uploaded.
            isVideoUploaded = !dbAdapter.isStatusPendingPresent(interviewID);

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }

        } finally {
            dbAdapter.close();
        }

        return isVideoUploaded;
    }

    /**
     * Collects the job's videos whose upload_status is 0. For each, it reads column 10 of the
     * interview row found by job and the video's interview ID and attaches it as the token. The
     * inner cursor is closed per row; the outer cursor and adapter close in finally.
     */
    public ArrayList<QuestionModel> getPendingVideoURIs(String jobID) {
        DBAdapter dbAdapter = new DBAdapter(context);
        ArrayList<QuestionModel> arrayList = new ArrayList<QuestionModel>();
        Cursor c = null;
        try {
            dbAdapter.open();
            // Example: job 42 gives the clause job_id = '42' AND upload_status = '0'.
            c = dbAdapter.getVideoDetail("job_id = '" + escapeSqlValue(jobID) + "' AND upload_status = '" + 0 + "'");
            if(c!=null) {
                if (c.moveToFirst()) {
                    do {
                        QuestionModel pojo = new QuestionModel();
                        pojo.setInterviewID(c.getString(0));
                        pojo.setQuestionID(c.getString(1));
                        pojo.setURI(c.getString(2));
                        // Column 5 is a 0/1 flag; exactly 1 marks a front camera recording.
                        pojo.setFrontCamRec(c.getInt(5) == 1);

                        Cursor cursor = dbAdapter.getInterviewDetail(jobID, pojo.getInterviewID());
                        if(cursor!=null) {
                            if (cursor.moveToFirst()) {

                                pojo.setInterviewSecurityToken(cursor.getString(10));
                            }
                            cursor.close();
                        }
                        arrayList.add(pojo);
                    } while (c.moveToNext()) ;
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
            Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return arrayList;
    }

    /**
     * Maps question ID from column 1 to the text in column 4 for every video of the job; with two
     * rows for one question the later row wins.
     */
    public HashMap<String, String> getVideoURLMap(String jobID) {
        DBAdapter dbAdapter = new DBAdapter(context);
        HashMap<String, String> uriHashMap = new HashMap<>();
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getVideoDetail("job_id = '" + escapeSqlValue(jobID) + "'");
            if(c!=null) {
                if (c.moveToFirst()) {
                    do {
                        String qID = c.getString(1);
                        String uri = c.getString(4);
                        Log.d("%$^%$^&%$^%$^% ", String.valueOf(uri));
                        uriHashMap.put(qID, uri);
                    } while (c.moveToNext()) ;
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return uriHashMap;
    }
    /**
     * Returns column 2 of every video row for the job, in cursor order, duplicates kept.
     */
    public ArrayList<String> getVideoURIMap(String jobID) {
        DBAdapter dbAdapter = new DBAdapter(context);
        ArrayList<String> arrayList = new ArrayList<>();
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getVideoDetail("job_id = '" + escapeSqlValue(jobID) + "'");
            if(c!=null) {
                if (c.moveToFirst()) {
                    do {
                        String uri = c.getString(2);
                        arrayList.add(uri);
                    } while (c.moveToNext()) ;
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
            Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return arrayList;
    }

    public boolean deleteVideoURI(String jobID,String questionID) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            // A return inside try still runs the finally close before the value leaves; any error
            // gives false.
            return dbAdapter.deleteVideoURI(jobID,questionID);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }

        } finally {
            dbAdapter.close();
        }
        return false;
    }

    /**
     * Stores only the new status for the job and type; failures go to Crashlytics.
     */
    public void updateInterviewStatus(String jobID, int interviewType,int interviewStatus) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            dbAdapter.updateInterviewStatus(jobID, interviewType,interviewStatus);


        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
            Crashlytics.logException(e);
        } finally {
            dbAdapter.close();
        }
    }
    /**
     * Also records the service name and its start time, which getJobIdForFailedService later
     * matches on.
     */
    public void updateInterviewStatus(String jobID, int interviewType,int interviewStatus, String serviceName, long serviceStartTime) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            dbAdapter.updateInterviewStatus(jobID, interviewType,interviewStatus, serviceName, serviceStartTime);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
            Crashlytics.logException(e);
        } finally {
            dbAdapter.close();
        }
    }

    /**
     * Deletes the interview row first and only then its video rows; if the first delete reports
     * false the videos stay and false is returned. The result is true only when both deletes
     * report true.
     */
    public boolean deleteInterviewFromDB(String jobID){
        boolean isDeleted = false;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            isDeleted = dbAdapter.deleteInterview(jobID);
            if(isDeleted){
                 isDeleted = dbAdapter.deleteInterviewVideoData(jobID);

            }
        } catch (Exception e) {
            isDeleted = false;
            if (CommonUtil.isPrintDebug()) {

            }
            Crashlytics.logException(e);
        } finally {
            dbAdapter.close();
        }
        return isDeleted;
    }


    /**
     * Like getVideoURLMap, but selects by interview ID instead of job ID, and errors are not
     * reported.
     */
    public HashMap<String,String> getUploadedVideoURLs(String interviewID) {
        DBAdapter dbAdapter = new DBAdapter(context);
        HashMap<String, String> uriHashMap = new HashMap<>();
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getVideoDetail("interview_id = '" + escapeSqlValue(interviewID) + "'");
            if(c!=null) {
                if (c.moveToFirst()) {
                    do {
                        String qID = c.getString(1);
                        String url = c.getString(4);
                        uriHashMap.put(qID, url);
                    } while (c.moveToNext()) ;
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return uriHashMap;
    }

    /**
     * Column 10 of the row, the same column getPendingVideoURIs reads for each video's token.
     */
    public String getInterviewSecurityToken(String jobID,int interviewType) {
        DBAdapter dbAdapter = new DBAdapter(context);
        String securityToken = "";
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getInterviewDetail(jobID,interviewType);

            if (c.moveToFirst()) {
                securityToken = c.getString(10);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }

        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return securityToken;
    }
    /**
     * Works on the type 2 row only and sets download_data to the given value, replacing any
     * earlier one. The cursor read afterwards only positions at the first row and is then closed.
     */
    public void insertInterviewDownloadData(String jobID, double data){
        DBAdapter dbAdapter = new DBAdapter(context);
        Cursor c = null;
        try {
            dbAdapter.open();

            dbAdapter.updateInterviewDetailColumn(jobID, 2, "download_data", data);

            c = dbAdapter.getInterviewDetail(jobID,2);

            c.moveToFirst();

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
    }
    /**
     * Writes upload_data only while column 13 of the type 2 row reads 0. Example: column 13 at 0
     * lets data 500 be written; once column 13 reads a nonzero value, later calls write nothing.
     */
    public void insertInterviewUploadData(String jobID, Double data){
        DBAdapter dbAdapter = new DBAdapter(context);
        Cursor c = null;
        try {
            dbAdapter.open();
            double initialUploadData = 0;
            c = dbAdapter.getInterviewDetail(jobID,2);
            if (c.moveToFirst()) {
                initialUploadData = c.getDouble(13);
            }
            if(initialUploadData == 0){
                dbAdapter.updateInterviewDetailColumn(jobID, 2, "upload_data", data);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }

        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
    }

    public void insertInterviewUploadCompletionData(String jobID, double data){
        DBAdapter dbAdapter = new DBAdapter(context);
        Cursor c = null;
        try {
            dbAdapter.open();
            double previousData = 0;
            c = dbAdapter.getInterviewDetail(jobID,2);
            if (c.moveToFirst()) {
                previousData = c.getDouble(14);
            }
            // Adds to the stored total instead of replacing it. Example: a stored 300 plus data
            // 200 writes 500. The column name has to match the adapter's schema exactly
            // as spelled.
            dbAdapter.updateInterviewDetailColumn(jobID, 2, "upload_copletion_data", data + previousData);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
    }
    /**
     * Percentage = column 14 / column 13 * 100, computed only when column 13 is above 0, so a zero
     * or missing total gives 0 instead of a division by zero. Example: 250 over 1000 gives 25.0.
     */
    public double getPercentageUploadCompletion(String jobID){
        DBAdapter dbAdapter = new DBAdapter(context);
        double percentageCompletion = 0;
        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getInterviewDetail(jobID,2);
            if (c.moveToFirst()) {
                if(c.getDouble(13) > 0) percentageCompletion = (c.getDouble(14)/c.getDouble(13)) * 100.0;
            }

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }
        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
    return percentageCompletion;

}
    /**
     * Sum of columns 12 and 13 of the type 2 row; 0.0 when the row is missing or the read fails.
     * The boxed Double is unboxed on return.
     */
    public double getTotalDataUsage(String jobID){
        Double totalDataUsed = 0.0;
        DBAdapter dbAdapter = new DBAdapter(context);

        Cursor c = null;
        try {
            dbAdapter.open();
            c = dbAdapter.getInterviewDetail(jobID,2);

            if (c.moveToFirst()) {
                totalDataUsed = c.getDouble(12) + c.getDouble(13);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {

            }

        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.close();
        }
        return totalDataUsed;
    }

    /**
     * Saves the token response and returns the adapter's insert result; 0 if it threw.
     */
    public long insertAWSToken(AWSTokenRes.Response awsTokenRes) {
        DBAdapter dbAdapter = new DBAdapter(context);
        long status = 0;
        try {
            dbAdapter.open();
            status = dbAdapter.insertAWSToken(awsTokenRes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return status;
    }

    /**
     * Returns the stored token response, or null on failure.
     */
    public AWSTokenRes.Response getAWSToken() {
        AWSTokenRes.Response awsTokenRes = null;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();

            awsTokenRes = dbAdapter.getAWSToken();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return awsTokenRes;
    }


    //update hasProfile flag
    public boolean updateHasProfile(boolean changedHasProfile, String emailId){
        // False both when the adapter reports no update and when the call throws.
        boolean hasUpdated = false;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            hasUpdated = dbAdapter.updateHasProfile(changedHasProfile, emailId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return hasUpdated;
    }
    /**
     * Asks the adapter to store a time for reference data; no value is passed in, so the adapter
     * supplies it.
     */
    public void insertTimeToRefData(){
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            dbAdapter.insertTimeToRefData();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
    }

    /**
     * Same as insertTimeToRefData, for search data.
     */
    public void insertTimeToSearchData(){
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            dbAdapter.insertTimeToSearchData();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
    }

    /**
     * Passes false in the position where the list overload passes each notification's isReadMsg,
     * so a single insert is stored as unread.
     */
    public void insertNotification(String jobID, String message, String notifImageURL, long time, String screen, ArrayList<String> tags)
    {


        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            dbAdapter.insertIntoNotification(jobID,message,notifImageURL,time,screen,tags,false);

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }
    }
    /**
     * Inserts server notifications one by one on one open connection; a null list is skipped, and
     * an error stops the loop leaving earlier rows inserted.
     */
    public void insertNotification(ArrayList<NotificationRes.Response.Notifications> mNotificationArray)
    {


        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            if(mNotificationArray != null) {
                for (  NotificationRes.Response.Notifications notificationData : mNotificationArray) {
                    // The time string goes through CommonUtil.convertStringToLong before storage,
                    // matching the long the single-insert overload takes.
                    dbAdapter.insertIntoNotification(notificationData.getJobID(), notificationData.getMessage(),
                            notificationData.getImageURL(), CommonUtil.convertStringToLong(notificationData.getTime()),
                            notificationData.getScreen(),notificationData.getTags(),notificationData.isReadMsg());
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }
    }
    /**
     * Empty list preset; replaced by the adapter's list on success.
     */
    public ArrayList<NotificationRes.Response.Notifications> getNotificationList(){
        ArrayList<NotificationRes.Response.Notifications> mNotificationList = new ArrayList<>();
        DBAdapter dbAdapter = new DBAdapter(context);
        try {

            dbAdapter.open();
            mNotificationList = dbAdapter.getNotificationList();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return mNotificationList;
    }

    /**
     * Hands the latest time to the adapter's updateNotification; errors are only printed.
     */
    public void updateNotification(long latestTime) {

        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            dbAdapter.updateNotification(latestTime);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dbAdapter.close();
        }
    }
    /**
     * Returns the adapter's unread count; 0 also covers a failed read.
     */
    public int getUnreadNotification(){

        int notificationCount = 0;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            notificationCount = dbAdapter.getUnreadNotificationCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return notificationCount;
    }

    /**
     * Stores the social login flags from the auth response for the email; false on failure.
     */
    public boolean updateSocialFlags(String emailID, AuthenticateRes authResponse) {
        boolean isDataUpdated = false;

        DBAdapter dbAdapter = new DBAdapter(context);
        try {


            dbAdapter.open();
            isDataUpdated = dbAdapter.updateSocialFlags(emailID,authResponse);
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }

        return isDataUpdated;
    }
    public HashMap<String,String> getVideoUri(String jobID){
        DBAdapter dbAdapter =new DBAdapter(context);
        // Empty map preset, replaced by the adapter's map on success; errors go to Crashlytics.
        HashMap<String, String> uriHashMap = new HashMap<String, String>();
        try{
            dbAdapter.open();
            uriHashMap = dbAdapter.getVideoUri(jobID);

        }
        catch(Exception e){
            if (CommonUtil.isPrintDebug()) {

            }
            Crashlytics.logException(e);
        }
        finally
        {
            dbAdapter.close();
        }
        return uriHashMap;
    }

    public int getJobType(String jobID,int interviewType){
        DBAdapter dbAdapter =new DBAdapter(context);
        // -1 means the type could not be read.
        int type = -1;
        try{
            dbAdapter.open();
            type = dbAdapter.getJobType(jobID,interviewType);

        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally
        {
            dbAdapter.close();
        }
        return type;
    }
    /**
     * The int argument is passed to the adapter as the job type; false both for a non-paid
     * interview and for a failed read.
     */
    public boolean isPaidInterviewType(String jobID,int jobType){
        DBAdapter dbAdapter =new DBAdapter(context);
        boolean isPaidInterview = false;
        try{
            dbAdapter.open();
            isPaidInterview = dbAdapter.isPaidInterview(jobID,jobType);

        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally
        {
            dbAdapter.close();
        }
        return isPaidInterview;
    }
}
