/*
 * Keeps the app's local SQLite store, with fourteen tables for the signed-in user, reference and
 * suggestion lists, cached job payloads, interview progress, recorded videos, the storage token,
 * notifications, order history and payments, plus insert, update, query and delete methods over
 * them. DatabaseHelper creates every table on first open. On a version change it drops and
 * rebuilds most of them but keeps the user, reference and suggestion tables. Callers construct a
 * DBAdapter and call open() first, because most methods use the static db connection that open()
 * or getMyWritableDatabase sets, and all instances share it. Most writes try an insert that
 * ignores conflicts and then update the row by job ID, email or a fixed key; models are stored as
 * CommonUtil byte blobs and lists as Gson JSON, and most failures are sent to Crashlytics and
 * become default results.
 */
package com.zenletix.videointerview.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.model.AWSTokenRes;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.Experience;
import com.zenletix.videointerview.model.HomeTileRes;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.NotificationRes;
import com.zenletix.videointerview.model.OrderHistoryRes;
import com.zenletix.videointerview.model.RefDataRes;
import com.zenletix.videointerview.model.ViewProfileModel;
import com.zenletix.videointerview.model.ViewProfileRes;
import com.zenletix.videointerview.util.CommonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Wraps one SQLiteOpenHelper per instance, but the connection used by the data methods is the
 * static field db. Whichever instance last called open() or getMyWritableDatabase supplies the
 * connection for every instance. A method called before any open sees db as null; inside a try
 * block that surfaces as a caught NullPointerException and a default result.
 */
public class DBAdapter {
    /**
     * Tag for a logger; the methods below log straight to Crashlytics or use their own literal
     * tags instead.
     */
    private static final String TAG = "DBADAPTER";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file. Raising
     * it makes the next open run onUpgrade, which wipes most cached tables, so change it only
     * together with the upgrade steps.
     */
    private static final int DATABASE_VERSION = 28;
    /**
     * File name of the database in the app's private database directory; changing it starts a new,
     * empty database and leaves the old file behind.
     */
    private static final String DATABASE_NAME = "EP_db";

        /*****************************user table****************************/
    private static final String DATABASE_TABLE_USER = "user";
    /**
     * User table columns. Rows are matched by KEY_USER_EMAIL_ID in every update, and the read
     * methods take the first row of the table with no filter, so in practice the table holds the
     * signed-in user's single row.
     */
    private static final String KEY_USER_FIRST_NAME = "first_name";
    private static final String KEY_USER_LAST_NAME = "last_name";
    /**
     * Stored as 0 or 1 and read back by getUserData as false only when the value is 0.
     */
    private static final String KEY_HAS_PROFILE = "has_profile";
    /**
     * Declared unique in the CREATE statement; insertIntoUser relies on that constraint to detect
     * an existing user and switch to an update.
     */
    private static final String KEY_USER_EMAIL_ID = "user_email_id";
    /**
     * Defaults to 1 in the schema, so a row inserted without this column reads as logged in by
     * verifyLogin.
     */
    private static final String KEY_USER_LOGIN_STATUS = "login_status";
    private static final String KEY_SECURITY_TOKEN = "security_token";
    /**
     * Holds the whole profile model as bytes from CommonUtil.getBytesFromModel; getProfileData
     * turns it back with CommonUtil.getProfileModelFromByte, and updateProfileResume rewrites the
     * full blob.
     */
    private static final String KEY_PROFILE = "user_profile";
    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_LOGIN_TYPE = "login_type";
    /**
     * The three social-connection flags default to 0 and are written as 0 or 1 by insertIntoUser
     * and updateSocialFlags.
     */
    private static final String KEY_GOOGLE_PROFILE_CONNECTED = "googleProfileConnected";
    private static final String KEY_LINKEDIN_PROFILE_CONNECTED = "linkedInProfileConnected";
    private static final String KEY_FB_PROFILE_CONNECTED = "fbProfileConnected";
    /**
     * Kept as its own column as well as inside the profile blob; getProfileData copies this column
     * over the model's video URL after decoding the blob.
     */
    private static final String KEY_PROFILE_VIDEO = "profile_video_url";
    /**
     * Stored as a blob of the referral code model and decoded by
     * CommonUtil.getReferralCodeFromByte in getUserData.
     */
    private static final String KEY_REFERRAL_CODE = "referral_code";
    /**
     * Present in DATABASE_CREATE_USER for new installs, and added by ALTER TABLE in onUpgrade when
     * the stored version is below 22, because the user table itself is never dropped.
     */
    private static final String KEY_PROFILE_COMPLETION_FORMULA = "profile_completion_formula";

    /**************************reference data table************************/
    private static final String DATABASE_TABLE_REF_DATA = "ref_data";
    /**
     * The ref_data columns are created in the order id, name, type, time, and insertIntoRefData
     * and insertTimeToRefData insert by position with VALUES (?,?,?,?), so reordering these
     * columns would silently shift the data.
     */
    private static final String KEY_REF_ID = "ref_id";
    private static final String KEY_REF_NAME = "ref_name";
    private static final String KEY_REF_TYPE = "ref_type";
    /**
     * The same column name serves as the timestamp in ref_data, text_suggestion and
     * search_suggestion, which lets the three last-modified queries share the
     * MAX(last_modified_time) form.
     */
    private static final String KEY_REF_TIME = "last_modified_time";

    /************************text suggest table************************/
    private static final String DATABASE_TABLE_TEXT_SUGGESTION = "text_suggestion";
    /**
     * The text_suggestion table is created with only name, type and last_modified_time, in that
     * order, matching the three positional parameters in insertIntoTextSuggestData.
     */
    private static final String KEY_TEXT_SUGGEST_ID = "text_suggest_id";
    private static final String KEY_TEXT_SUGGEST_NAME = "text_suggest_name";
    private static final String KEY_TEXT_SUGGEST_TYPE = "text_suggest_type";

   /************************search suggest table************************/
    private static final String DATABASE_TABLE_SEARCH_SUGGESTION = "search_suggestion";
    /**
     * The search_suggestion table has two columns, name then last_modified_time, matching the two
     * positional parameters used by insertIntoSearchSuggestData and insertTimeToSearchData.
     */
    private static final String KEY_SEARCH_SUGGEST_NAME = "search_suggest_name";


    /***************************my_application table*********************/
    private static final String TABLE_MY_APPLICATION = "my_application";
    /**
     * Columns of my_application, one row per job ID (its primary key), filled from the job list by
     * insertIntoMyApplicationTable and read back by the two application list methods.
     */
    private static final String KEY_JOB_TITLE = "job_title";
    private static final String KEY_JOB_DESCR = "job_descr";
    private static final String KEY_COMP_NAME = "comp_name";
    private static final String KEY_POSTED_BY = "posted_by";
    private static final String KEY_EXP_REQ = "exp_req";
    /**
     * Holds the job's location codes as a Gson JSON array and is parsed back into an ArrayList on
     * read.
     */
    private static final String KEY_JOB_LOC_ID = "job_loc_id";
    private static final String KEY_POSTING_DATE = "posting_date";
    private static final String KEY_END_DATE = "end_date";
    private static final String KEY_NO_OF_APPS_RECEIVED = "NO_OF_APPS_RECEIVED";
    private static final String KEY_LOGO_URL = "logo_url";
    private static final String KEY_NO_OF_INVITES = "no_of_invites";
    /**
     * Holds the job's recommendation value, or -1 when the job has none; the readers turn -1 back
     * into a null recommendation.
     */
    private static final String KEY_APP_STATUS = "app_status";
    /**
     * Stored as 0 or 1; getMyApplicationList keeps rows with 0 and getMyApplicationPracticeList
     * keeps rows with 1, so this flag splits the table between the two lists.
     */
    private static final String KEY_APP_TRAINING = "app_training";
    private static final String KEY_APP_TRAINING_OPP_STATUS = "app_training_opp_status";
    private static final String KEY_MIN_SAL = "min_sal";
    private static final String KEY_MAX_SAL = "max_sal";
    private static final String KEY_PAID_INTERVIEW = "paid_interview";
    private static final String KEY_PAID_PRICE = "paid_price";
    private static final String KEY_PAID_TYPE = "paid_type";


    /************************job table****************************/
    private static final String DATABASE_TABLE_JOBS = "jobs";
    /**
     * The jobs table stores one serialized JobRes per integer job ID, and insertIntoHomeTiles
     * reuses the same table with the fixed key 5000 for the home tile payload.
     */
    private static final String KEY_JOB_JSON = "job_json";

    /*************************fav job table*****************************/
    private static final String DATABASE_TABLE_FAV_JOBS = "fav_jobs";
    /**
     * fav_jobs holds a single row under job ID 1 containing the serialized favourite job list.
     */
    private static final String KEY_FAV_JOB_JSON = "fav_job_json";

    /*************************practice interview job table*****************************/
    private static final String DATABASE_TABLE_PRACTICE_INTERVIEW_JOBS = "practice_interview_jobs";
    /**
     * practice_interview_jobs holds a single row under job ID 1 with the serialized practice job
     * list.
     */
    private static final String KEY_PRACTICE_INTEERVIEW_JOB_JSON = "practice_interview_job_json";



    /**************************interview detail table *********************/
    public static final String DATABASE_TABLE_INTERVIEW_DETAIL = "interview_detail";
    /**
     * Autoincrement primary key for interview_detail and video_detail; since it is the only key
     * there, nothing in the schema stops two rows sharing a job ID.
     */
    private static final String KEY_SL_NUM = "sl_num";
    //key job_id
    public static final String KEY_INTERVIEW_ID = "interview_id";
    private static final String KEY_INT_QUESTIONS = "int_questions";
    /**
     * Most interview_detail reads and updates match a row by job ID plus this integer type, and
     * the status queries below look only at type 2.
     */
    private static final String KEY_INT_TYPE = "int_type";
    private static final String KEY_ANSWERS = "answers";
    private static final String KEY_NO_OF_QUESTIONS_COMPLETED = "no_of_questions_completed";
    private static final String KEY_TOTAL_NO_OF_QUESTIONS = "total_no_of_questions";
    /**
     * insertInterviewDetails starts every row at 0; later queries pick out rows with values 21,
     * 23, 24 or 25, which callers set through updateInterviewStatus or updateInterviewDetail.
     */
    public static final String KEY_INTERVIEW_STATUS = "interview_status";
    private static final String KEY_REG_CODE = "reg_code";
    private static final String KEY_ACCESS_CODE = "access_code";
    /**
     * Serialized job payload passed in as bytes by insertInterviewDetails and returned at column
     * index 11 by the interview detail cursors.
     */
    private static final String KEY_JOB_RES = "job_res";
    /**
     * These three integer columns are public so callers can pass them as the column argument of
     * updateInterviewDetailColumn; getInterviewDetail(jobId, type) returns them at indexes 12 to
     * 14.
     */
    public static final String KEY_UPLOAD_DATA = "upload_data";
    public static final String KEY_UPLOAD_COMPLETION_DATA = "upload_copletion_data";
    public static final String KEY_DWNLD_DATA = "download_data";
    /**
     * Name and start time recorded by the five-argument updateInterviewStatus; the failed and
     * pending service queries filter on the name and measure elapsed time from the start time.
     */
    public static final String KEY_SERVICE_NAME = "service_name";
    public static final String KEY_SERVICE_START_TIME = "service_start_time";
    /**
     * Integer job type saved with each interview; getPendingInterviewBasedOnType keeps rows with a
     * value of at least 3 and getJobType returns it.
     */
    private static final String KEY_JOB_TYPE = "job_type";
    /**************************aws token table *********************/
    private static final String DATABASE_TABLE_AWS_TOKEN = "AWS_Token";
    /**
     * The AWS_Token table is used as a single row under id 1, written by insertAWSToken and read
     * by getAWSToken.
     */
    private static final String KEY_AWS_ID = "aws_id";
    private static final String KEY_AWS_TOKEN = "aws_token";
    /**
     * Milliseconds from CommonUtil.currentTimeInMillis at the moment the token was stored.
     */
    private static final String KEY_AWS_TIME = "aws_time";
    private static final String KEY_AWS_IDENTITY_POOL_ID = "aws_identity_pool_id";
    private static final String KEY_AWS_IDENTITY_ID = "aws_identity_id";
    private static final String KEY_AWS_S3_BUCKET_NAME = "aws_s3_bucket_name";
    private static final String KEY_AWS_DEVELOPER_PROVIDER_NAME = "aws_developer_provider_name";




    /**************************video detail table *********************/
    public static final String DATABASE_TABLE_VIDEO_DETAIL = "video_detail";
    /**
     * The video_detail table keeps one row per recorded answer, identified by job ID, interview ID
     * and question ID, with the local file path and the server URL after upload.
     */
    private static final String KEY_LOCAL_VIDEO_URI = "local_video_uri";
    /**
     * Declared as varchar, so an integer written here is stored as text; the comparison with '0'
     * in isStatusPendingPresent depends on that, and a comparison with the bare number 1 still
     * matches because SQLite applies the column's text affinity to the literal.
     */
    public static final String KEY_UPLOAD_STATUS = "upload_status";
    /**
     * Stored as 0 or 1 by insertVideoData and updateVideoDetail.
     */
    private static final String KEY_VIDEO_IS_COMPRESSED = "video_is_compressed";
    private static final String KEY_SERVER_VIDEO_URL = "server_video_url";
    public static final String KEY_JOB_ID = "job_id";
    public static final String KEY_QUESTION_ID = "question_id";
    /**
     * 0 or 1; only the six-argument insertVideoData writes it, and getVideoDetail returns it at
     * index 5.
     */
    private static final String KEY_FRONT_CAM_REC = "front_cam_rec";



    /****************************Notification table *********************/
    private static final String DATABASE_TABLE_NOTIFICATION = "notification";
    /**
     * Notification rows; the CREATE statement makes KEY_NOTIFICATION_TIME the primary key, so the
     * time in milliseconds identifies a notification.
     */
    private static final String KEY_NOTIFICATION_MSG = "notif_msg";
    private static final String KEY_NOTIFICATION_IMG = "notif_img";
    /**
     * 0 means unread (also the schema default); updateNotification sets 1 and
     * getUnreadNotificationCount counts the zeros.
     */
    private static final String KEY_NOTIFICATION_READ = "notif_read_msg";
    private static final String KEY_NOTIFICATION_TIME = "notif_time";
    private static final String KEY_NOTIFICATION_SCREEN = "notif_screen_name";
    /**
     * The tag list is stored as a Gson JSON array and parsed back into an ArrayList by
     * getNotificationList.
     */
    private static final String KEY_NOTIFICATION_TAGS = "notif_tags";


    /*******************************Order history table********************/
    private static final String DATABASE_TABLE_ORDER_HISTORY = "order_history";
    /**
     * Order history columns, keyed by job ID; each purchased code from insertOrderHistory fills
     * one row.
     */
    private static final String KEY_ORDER_ACCESS_CODE = "order_access_code";
    private static final String KEY_ORDER_MODIFIED_TIME = "order_modified_time";
    private static final String KEY_ORDER_CREATED_TIME = "order_created_time";
    private static final String KEY_ORDER_PURCHASED_EMAIL_ID = "order_purchased_email_id";
    private static final String KEY_ORDER_PURCHASED_NAME = "order_purchased_name";
    /**
     * Holds the candidate email value serialized with Gson, and getOrderHistory hands that JSON
     * text back unchanged.
     */
    private static final String KEY_ORDER_CANDIDATE_EMAIL_ID = "order_candidate_email_id";
    private static final String KEY_ORDER_INTERVIEW_STARTED_TIME = "order_interview_started_time";
    private static final String KEY_ORDER_PROFILE_APPILED = "order_profile_applied";
    private static final String KEY_ORDER_INTERVIEW_STARTED = "order_interview_started";
    private static final String KEY_ORDER_PRICE = "order_price";
    private static final String KEY_ORDER_ORG_NAME = "order_org_name";
    private static final String KEY_ORDER_JOB_NAME = "order_job_name";
    private static final String KEY_ORDER_STATUS = "order_status";

    /*******************************Payment table********************/
    public static final String DATABASE_TABLE_PAYMENT = "payment";
    /**
     * Payment table keyed by job ID, with the access code and a 0 or 1 flag that
     * isPaymentInitiated reads.
     */
    private static final String KEY_PAYMENT_ACCESS_CODE = "payment_access_code";
    private static final String KEY_PAYMENT_INITIATED = "payment_initiated";


    /**************************TYPES*************************/
    private static final String TYPE_VARCHAR = " varchar(250)";
    /**
     * Each type string starts with a space so it can be appended straight after a column name when
     * building the CREATE statements.
     */
    private static final String TYPE_INTEGER = " integer";
    private static final String TYPE_CLOB = " clob";


    /**
     * Separator between column definitions; some statements use a bare comma instead, which SQLite
     * accepts the same way.
     */
    private static final String COMMA_SEP = ", ";

    /****************************Create Databases***********************/
    private static final String DATABASE_CREATE_USER =
            "create table " + DATABASE_TABLE_USER + "(" +
                    KEY_USER_FIRST_NAME + "" +
                    " varchar(50)" + "," +
                    KEY_USER_LAST_NAME + "" +
                    " varchar(50) " + "," +
                    KEY_HAS_PROFILE + TYPE_INTEGER + " default 0 " + "," +
                    KEY_USER_EMAIL_ID + " varchar(50) unique " + "," +
                    KEY_USER_LOGIN_STATUS + TYPE_INTEGER + " default 1 " + COMMA_SEP +
                    KEY_SECURITY_TOKEN + "" +
                    " varchar(100) " + "," +
                    KEY_PROFILE + TYPE_CLOB + " ," +
                    KEY_PHONE_NUMBER + " varchar(50) " + "," +
                    KEY_COUNTRY_CODE + "" +
                    " varchar(10) " + "," +
                    KEY_LOGIN_TYPE + " varchar(50) " + "," +
                    KEY_GOOGLE_PROFILE_CONNECTED + TYPE_INTEGER + " default 0 " + "," +
                    KEY_LINKEDIN_PROFILE_CONNECTED + TYPE_INTEGER + " default 0 " + "," +
                    KEY_FB_PROFILE_CONNECTED + TYPE_INTEGER + " default 0 " + "," +
                    KEY_PROFILE_VIDEO + " varchar " + "," +
                    KEY_PROFILE_COMPLETION_FORMULA + " clob ," +
                    KEY_REFERRAL_CODE + TYPE_CLOB +
                    ");";
    /************************************************************/
    private static final String DATABASE_CREATE_REF_DATA =
            "create table " + DATABASE_TABLE_REF_DATA + "(" +
                    KEY_REF_ID + " varchar " + COMMA_SEP +
                    KEY_REF_NAME + " varchar " + "," +
                    KEY_REF_TYPE + " varchar " + "," +
                    KEY_REF_TIME + TYPE_INTEGER + "" +
                    "); ";

    /************************************************************/
    private static final String DATABASE_CREATE_TEXT_SUGGEST_DATA =
            "create table " + DATABASE_TABLE_TEXT_SUGGESTION + "(" +
                    KEY_TEXT_SUGGEST_NAME + " varchar " + "," +
                    KEY_TEXT_SUGGEST_TYPE + " varchar " + "," +
                    KEY_REF_TIME + TYPE_INTEGER + "" +
                    "); ";
    /*************************************************************/
    private static final String DATABASE_CREATE_SEARCH_SUGGEST_DATA =
            "create table " + DATABASE_TABLE_SEARCH_SUGGESTION + "(" +
                    KEY_SEARCH_SUGGEST_NAME + " varchar " + "," +
                    KEY_REF_TIME + TYPE_INTEGER + "" +
                    "); ";
    /************************************************************/

    private static final String DATABASE_CREATE_MYAPPLICATION =
            "create table " + TABLE_MY_APPLICATION + "(" +
                    KEY_JOB_ID + TYPE_VARCHAR + " PRIMARY KEY" + COMMA_SEP +
                    KEY_JOB_TITLE + TYPE_VARCHAR + COMMA_SEP +
                    KEY_JOB_DESCR + TYPE_VARCHAR + COMMA_SEP +
                    KEY_COMP_NAME + TYPE_VARCHAR + COMMA_SEP +
                    KEY_POSTED_BY + TYPE_VARCHAR + COMMA_SEP +
                    KEY_EXP_REQ + TYPE_VARCHAR + COMMA_SEP +
                    KEY_JOB_LOC_ID + TYPE_VARCHAR + COMMA_SEP +
                    KEY_POSTING_DATE + TYPE_VARCHAR + COMMA_SEP +
                    KEY_END_DATE + TYPE_VARCHAR + COMMA_SEP +
                    KEY_NO_OF_APPS_RECEIVED + TYPE_INTEGER + COMMA_SEP +
                    KEY_NO_OF_INVITES + TYPE_INTEGER + COMMA_SEP +
                    KEY_LOGO_URL + TYPE_VARCHAR + COMMA_SEP +
                    KEY_APP_STATUS + TYPE_INTEGER + COMMA_SEP +
                    KEY_APP_TRAINING + TYPE_INTEGER + COMMA_SEP +
                    KEY_APP_TRAINING_OPP_STATUS + TYPE_INTEGER + COMMA_SEP +
                    KEY_MIN_SAL + TYPE_INTEGER + COMMA_SEP +
                    KEY_PAID_INTERVIEW + TYPE_INTEGER + COMMA_SEP +
                    KEY_PAID_PRICE + TYPE_INTEGER + COMMA_SEP +
                    KEY_PAID_TYPE + TYPE_INTEGER + COMMA_SEP +
                    KEY_MAX_SAL + TYPE_INTEGER +
                    ");";
    /***************************************************************/

    private static final String DATABASE_CREATE_JOBS =
            "create table " + DATABASE_TABLE_JOBS + "(" +
                    KEY_JOB_ID + TYPE_INTEGER + "  PRIMARY KEY " + COMMA_SEP +
                    KEY_JOB_JSON + TYPE_CLOB +
                    ");";
    /***************************************************************/

    private static final String DATABASE_CREATE_FAV_JOBS =
            "create table " + DATABASE_TABLE_FAV_JOBS + "(" +
                    KEY_JOB_ID + TYPE_INTEGER + "  PRIMARY KEY " + COMMA_SEP +
                    KEY_FAV_JOB_JSON + TYPE_CLOB +
                    ");";

    /***************************************************************/

    private static final String DATABASE_CREATE_PRACTICE_INTERVIEW_JOBS =
            "create table " + DATABASE_TABLE_PRACTICE_INTERVIEW_JOBS + "(" +
                    KEY_JOB_ID + TYPE_INTEGER + "  PRIMARY KEY " + COMMA_SEP +
                    KEY_PRACTICE_INTEERVIEW_JOB_JSON + TYPE_CLOB +
                    ");";
    /************************************************************/

    private static final String DATABASE_CREATE_INTERVIEW_DETAIL =
            "create table " + DATABASE_TABLE_INTERVIEW_DETAIL + "(" +
                    KEY_SL_NUM + TYPE_INTEGER + " PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                    KEY_JOB_ID + TYPE_VARCHAR + COMMA_SEP +
                    KEY_INTERVIEW_ID + TYPE_VARCHAR + COMMA_SEP +
                    KEY_INT_QUESTIONS + TYPE_CLOB + COMMA_SEP +
                    KEY_INT_TYPE + TYPE_INTEGER + COMMA_SEP +
                    KEY_ANSWERS + TYPE_CLOB + COMMA_SEP +
                    KEY_NO_OF_QUESTIONS_COMPLETED + TYPE_INTEGER + COMMA_SEP +
                    KEY_TOTAL_NO_OF_QUESTIONS + TYPE_INTEGER + COMMA_SEP +
                    KEY_INTERVIEW_STATUS + TYPE_INTEGER + COMMA_SEP +
                    KEY_REG_CODE + TYPE_VARCHAR + COMMA_SEP +
                    KEY_ACCESS_CODE + TYPE_VARCHAR + COMMA_SEP +
                    KEY_SECURITY_TOKEN + TYPE_VARCHAR + COMMA_SEP +
                    KEY_JOB_RES + TYPE_CLOB + COMMA_SEP +
                    KEY_DWNLD_DATA + TYPE_INTEGER + COMMA_SEP +
                    KEY_UPLOAD_DATA + TYPE_INTEGER + COMMA_SEP +
                    KEY_UPLOAD_COMPLETION_DATA + TYPE_INTEGER + COMMA_SEP +
                    KEY_SERVICE_NAME + TYPE_VARCHAR + COMMA_SEP +
                    KEY_APP_TRAINING + TYPE_INTEGER + COMMA_SEP +
                    KEY_SERVICE_START_TIME + TYPE_INTEGER + COMMA_SEP +
                    KEY_PAID_INTERVIEW + TYPE_INTEGER + COMMA_SEP +
                    KEY_JOB_TYPE + TYPE_INTEGER +
                    ");";
    /**************************************************************/

    private static final String DATABASE_CREATE_VIDEO_DETAIL =
            "create table " + DATABASE_TABLE_VIDEO_DETAIL + "(" +
                    KEY_SL_NUM + TYPE_INTEGER + " PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                    KEY_JOB_ID + TYPE_VARCHAR + COMMA_SEP +
                    KEY_INTERVIEW_ID + TYPE_VARCHAR + COMMA_SEP +
                    KEY_QUESTION_ID + TYPE_VARCHAR + COMMA_SEP +
                    KEY_LOCAL_VIDEO_URI + TYPE_VARCHAR + COMMA_SEP +
                    KEY_UPLOAD_STATUS + TYPE_VARCHAR + COMMA_SEP +
                    KEY_VIDEO_IS_COMPRESSED + TYPE_INTEGER + COMMA_SEP +
                    KEY_FRONT_CAM_REC + TYPE_INTEGER + COMMA_SEP +
                    KEY_SERVER_VIDEO_URL + TYPE_VARCHAR +
                    ");";

    /******************************************************************/
    private static final String DATABASE_CREATE_AWS_TOKEN =
            "create table " + DATABASE_TABLE_AWS_TOKEN + " (" +
                    KEY_AWS_ID + TYPE_INTEGER + "  PRIMARY KEY " + COMMA_SEP +
                    KEY_AWS_TOKEN + " varchar " + "," +
                    KEY_AWS_IDENTITY_POOL_ID + " varchar " + "," +
                    KEY_AWS_IDENTITY_ID + " varchar " + "," +
                    KEY_AWS_S3_BUCKET_NAME + " varchar " + "," +
                    KEY_AWS_DEVELOPER_PROVIDER_NAME + " varchar " + "," +
                    KEY_AWS_TIME + TYPE_INTEGER + " " +
                    ");";
    /******************************************************************/
    private static final String DATABASE_CREATE_NOTIFICATION =
            "create table " + DATABASE_TABLE_NOTIFICATION + "(" +
                    KEY_JOB_ID + TYPE_INTEGER + COMMA_SEP +
                    KEY_NOTIFICATION_MSG + " clob " + "," +
                    KEY_NOTIFICATION_IMG + " varchar " + "," +
                    KEY_NOTIFICATION_READ + TYPE_INTEGER + " default 0 " + "," +
                    KEY_NOTIFICATION_SCREEN + " varchar " + "," +
                    KEY_NOTIFICATION_TAGS + " varchar " + "," +
                    KEY_NOTIFICATION_TIME + TYPE_INTEGER + " " +
                    " PRIMARY KEY" +
                    ");";
    /******************************************************************/
    private static final String DATABASE_CREATE_ORDER_HISTORY =
            "create table " + DATABASE_TABLE_ORDER_HISTORY + "(" +
                    KEY_JOB_ID + TYPE_VARCHAR + " PRIMARY KEY" + COMMA_SEP +
                    KEY_ORDER_ACCESS_CODE + TYPE_VARCHAR + COMMA_SEP +
                    KEY_ORDER_MODIFIED_TIME + TYPE_VARCHAR + COMMA_SEP +
                    KEY_ORDER_CREATED_TIME + TYPE_VARCHAR + COMMA_SEP +
                    KEY_ORDER_PURCHASED_EMAIL_ID + TYPE_VARCHAR + COMMA_SEP +
                    KEY_ORDER_PURCHASED_NAME + TYPE_VARCHAR + COMMA_SEP +
                    KEY_ORDER_CANDIDATE_EMAIL_ID + TYPE_VARCHAR + COMMA_SEP +
                    KEY_ORDER_INTERVIEW_STARTED_TIME + TYPE_VARCHAR + COMMA_SEP +
                    KEY_ORDER_PROFILE_APPILED + TYPE_VARCHAR + COMMA_SEP +
                    KEY_ORDER_INTERVIEW_STARTED + TYPE_INTEGER + COMMA_SEP +
                    KEY_ORDER_PRICE + TYPE_INTEGER + COMMA_SEP +
                    KEY_ORDER_JOB_NAME + TYPE_VARCHAR + COMMA_SEP +
                    KEY_ORDER_ORG_NAME + TYPE_VARCHAR + COMMA_SEP +
                    KEY_ORDER_STATUS + TYPE_VARCHAR +

                    ");";
    /******************************************************************/
    private static final String DATABASE_CREATE_PAYMENT =
            "create table " + DATABASE_TABLE_PAYMENT + "(" +
                    KEY_JOB_ID + TYPE_VARCHAR + " PRIMARY KEY" + COMMA_SEP +
                    KEY_PAYMENT_ACCESS_CODE + TYPE_VARCHAR + COMMA_SEP +
                    KEY_PAYMENT_INITIATED + TYPE_INTEGER +
                    ");";

    /******************************************************************/
    private static final String DATABASE_DELETE_USER = "drop table if exists " + DATABASE_TABLE_USER;
    /**
     * Each drop uses IF EXISTS so onUpgrade does not fail when a table is absent from the file
     * being upgraded.
     */
    private static final String DATABASE_DELETE_SEARCH_SUGGEST_DATA = "drop table if exists " + DATABASE_TABLE_SEARCH_SUGGESTION;
    private static final String DATABASE_DELETE_TEXT_SUGGEST_DATA = "drop table if exists " + DATABASE_TABLE_TEXT_SUGGESTION;
    private static final String DATABASE_DELETE_REF_DATA = "drop table if exists " + DATABASE_TABLE_REF_DATA;
    private static final String DATABASE_DELETE_MY_APPLICATIONS = "drop table if exists " + TABLE_MY_APPLICATION;
    private static final String DATABASE_DELETE_JOBS = "drop table if exists " + DATABASE_TABLE_JOBS;
    private static final String DATABASE_DELETE_FAV_JOBS = "drop table if exists " + DATABASE_TABLE_FAV_JOBS;
    private static final String DATABASE_DELETE_PRACTICE_INTERVIEW_JOBS = "drop table if exists " + DATABASE_TABLE_PRACTICE_INTERVIEW_JOBS;
    private static final String DATABASE_DELETE_INTERVIEW_DETAIL = "drop table if exists " + DATABASE_TABLE_INTERVIEW_DETAIL;
    private static final String DATABASE_DELETE_VIDEO_DETAIL = "drop table if exists " + DATABASE_TABLE_VIDEO_DETAIL;
    private static final String DATABASE_DELETE_AWS_TOKEN = "drop table if exists " + DATABASE_TABLE_AWS_TOKEN;
    private static final String DATABASE_DELETE_NOTIFICATION = "drop table if exists " + DATABASE_TABLE_NOTIFICATION;
    private static final String DATABASE_DELETE_ORDER_HISTORY = "drop table if exists " + DATABASE_TABLE_ORDER_HISTORY;
    private static final String DATABASE_DELETE_PAYMENT = "drop table if exists " + DATABASE_TABLE_PAYMENT;

    /**
     * Static: every DBAdapter instance reads and writes through this one connection, and a later
     * open() on another instance replaces it for all of them.
     */
    static SQLiteDatabase db;
    /**
     * Context passed to the helper, and to the util DatabaseHelper created inside
     * updateInterviewStatus.
     */
    Context context;
    /**
     * Per-instance helper; close() closes only this helper's connection, while db may still hold
     * the connection obtained by another instance.
     */
    DatabaseHelper DBHelper;

    /**
     * Only builds the helper; no database file is opened or created until open() or
     * getMyWritableDatabase calls getWritableDatabase.
     */
    public DBAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * Creates and upgrades the schema. SQLiteOpenHelper calls onCreate or onUpgrade from the first
     * getWritableDatabase call and runs each inside a transaction, so a failure there leaves the
     * file unchanged.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private DatabaseHelper(Context context) {
            // The null cursor factory gives the default cursors; DATABASE_VERSION decides whether
            // onUpgrade runs.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(DATABASE_CREATE_USER);
                db.execSQL(DATABASE_CREATE_REF_DATA);
                db.execSQL(DATABASE_CREATE_TEXT_SUGGEST_DATA);
                db.execSQL(DATABASE_CREATE_MYAPPLICATION);
                db.execSQL(DATABASE_CREATE_JOBS);
                db.execSQL(DATABASE_CREATE_INTERVIEW_DETAIL);
                db.execSQL(DATABASE_CREATE_VIDEO_DETAIL);
                db.execSQL(DATABASE_CREATE_AWS_TOKEN);
                db.execSQL(DATABASE_CREATE_FAV_JOBS);
                db.execSQL(DATABASE_CREATE_SEARCH_SUGGEST_DATA);
                db.execSQL(DATABASE_CREATE_NOTIFICATION);
                db.execSQL(DATABASE_CREATE_PRACTICE_INTERVIEW_JOBS);
                db.execSQL(DATABASE_CREATE_ORDER_HISTORY);
                db.execSQL(DATABASE_CREATE_PAYMENT);
            } catch (SQLException e) {
                // Rethrowing lets the failure reach getWritableDatabase, which rolls back the
                // creation transaction; open() then reports it as an IllegalAccessException.
                throw e;
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL(DATABASE_DELETE_MY_APPLICATIONS);
                db.execSQL(DATABASE_CREATE_MYAPPLICATION);
                db.execSQL(DATABASE_DELETE_PRACTICE_INTERVIEW_JOBS);
                db.execSQL(DATABASE_CREATE_PRACTICE_INTERVIEW_JOBS);
                // The user table survives upgrades, so a file older than version 22 needs the
                // completion formula column added in place.
                if (oldVersion < 22) {
                    db.execSQL("ALTER TABLE user ADD COLUMN profile_completion_formula clob");
                }
                db.execSQL(DATABASE_DELETE_JOBS);
                db.execSQL(DATABASE_CREATE_JOBS);
                db.execSQL(DATABASE_DELETE_VIDEO_DETAIL);
                db.execSQL(DATABASE_CREATE_VIDEO_DETAIL);
                db.execSQL(DATABASE_DELETE_AWS_TOKEN);
                db.execSQL(DATABASE_CREATE_AWS_TOKEN);
                db.execSQL(DATABASE_DELETE_FAV_JOBS);
                db.execSQL(DATABASE_CREATE_FAV_JOBS);
                db.execSQL(DATABASE_DELETE_NOTIFICATION);
                db.execSQL(DATABASE_CREATE_NOTIFICATION);
                db.execSQL(DATABASE_DELETE_INTERVIEW_DETAIL);
                db.execSQL(DATABASE_CREATE_INTERVIEW_DETAIL);
                db.execSQL(DATABASE_DELETE_ORDER_HISTORY);
                db.execSQL(DATABASE_CREATE_ORDER_HISTORY);
                db.execSQL(DATABASE_DELETE_PAYMENT);
                db.execSQL(DATABASE_CREATE_PAYMENT);
                // Drops and recreates video_detail a second time; the table is already empty and
                // freshly built at this point, so the result is the same single empty table.
                db.execSQL(DATABASE_DELETE_VIDEO_DETAIL);
                db.execSQL(DATABASE_CREATE_VIDEO_DETAIL);

            } catch (SQLException e) {
                // Rethrown so the upgrade transaction rolls back and the stored version is left as
                // it was.
                throw e;
            }

        }
    }


    /**
     * Must be called before the data methods. It sets the shared static db from this instance's
     * helper, which creates or upgrades the schema on first use. Any failure, including one
     * rethrown from onCreate or onUpgrade, is printed and replaced by an IllegalAccessException,
     * so callers have to catch that checked exception. Returns this for chaining.
     */
    public synchronized DBAdapter open() throws IllegalAccessException {
        try {
            db = DBHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalAccessException("Unable to Open Database");
        }
        return this;
    }


    /**
     * Returns the shared connection, reopening it through this instance's helper when it is null
     * or has been closed, for example after close().
     */
    public SQLiteDatabase getMyWritableDatabase() {
        if (db != null) {
            if (!db.isOpen()) {
                db = DBHelper.getWritableDatabase();
            }

        } else {
            db = DBHelper.getWritableDatabase();
        }
        return db;
    }

    /**
     * Closes this instance's helper, which closes the connection it handed out; because db is
     * static, other instances using that same connection lose it too until someone calls open()
     * again.
     */
    public synchronized void close() {
        DBHelper.close();
    }

    /**
     * Saves the login response as the user row. The insert ignores conflicts, so for an email
     * already present it returns -1 and the row is updated in place instead. The result is the new
     * row ID on a fresh insert, 1 when an existing row was updated, -1 when neither changed a row,
     * and 0 after an exception. For example, a second login with the same email gives insert -1,
     * then update 1 row, then a result of 1.
     */
    public long insertIntoUser(AuthenticateRes authenticationRes) {
        long insert = 0;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_USER_EMAIL_ID, authenticationRes.getResponse().getEmail());
            initialValues.put(KEY_USER_FIRST_NAME, authenticationRes.getResponse().getFirstName());
            initialValues.put(KEY_USER_LAST_NAME, authenticationRes.getResponse().getLastName());
            initialValues.put(KEY_USER_LOGIN_STATUS, authenticationRes.isLoginStatus() ? 1 : 0);
            initialValues.put(KEY_SECURITY_TOKEN, authenticationRes.getResponse().getUserSecurityToken());
            // Both blobs come from CommonUtil.getBytesFromModel and are decoded by matching
            // CommonUtil helpers when read.
            initialValues.put(KEY_PROFILE, CommonUtil.getBytesFromModel(authenticationRes.getViewProfileModel()));
            initialValues.put(KEY_REFERRAL_CODE, CommonUtil.getBytesFromModel(authenticationRes.getResponse().getRefCodes()));
            initialValues.put(KEY_PHONE_NUMBER, authenticationRes.getResponse().getMobileNo());
            initialValues.put(KEY_COUNTRY_CODE, authenticationRes.getResponse().getCountryCode());
            initialValues.put(KEY_LOGIN_TYPE, authenticationRes.getResponse().getLoginType());
            initialValues.put(KEY_HAS_PROFILE, authenticationRes.getResponse().isHasProfile() ? 1 : 0);
            initialValues.put(KEY_GOOGLE_PROFILE_CONNECTED, authenticationRes.getResponse().isGoogleProfileConnected() ? 1 : 0);
            initialValues.put(KEY_LINKEDIN_PROFILE_CONNECTED, authenticationRes.getResponse().isLinkedInProfileConnected() ? 1 : 0);
            initialValues.put(KEY_FB_PROFILE_CONNECTED, authenticationRes.getResponse().isFbProfileConnected() ? 1 : 0);
            // The unique email column is what makes this return -1 for a returning user, which
            // drives the update below.
            insert = db.insertWithOnConflict(DATABASE_TABLE_USER, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
            boolean isInserted = false;
            if (insert == -1) {
                int update = db.update(DATABASE_TABLE_USER, initialValues,
                        KEY_USER_EMAIL_ID + "=?", new String[]{String.valueOf(authenticationRes.getResponse().getEmail())});
                if (update > 0) {
                    isInserted = true;
                }
                if (isInserted) {
                    insert = 1;
                } else {
                    insert = -1;
                }

            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            // Returns 0 rather than -1 so callers can tell a caught exception apart from an insert
            // and update that changed nothing.
            return 0;
        }
        return insert;
    }

    /**
     * Caches one serialized JobRes under an integer job ID, replacing any earlier payload for that
     * ID. The result is the row ID after a new insert, -1 when an existing row was updated, and 0
     * on an exception. Key 5000 is also used by insertIntoHomeTiles, so a job stored under 5000
     * and the home tiles overwrite each other.
     */
    public long insertIntoJobs(JobRes jobRes, int JobId) {
        long insert = 0;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_JOB_ID, JobId);
            initialValues.put(KEY_JOB_JSON, CommonUtil.getBytesFromModel(jobRes));
            insert = db.insertWithOnConflict(DATABASE_TABLE_JOBS, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
            if (insert == -1) {
                // The ID is an int, so it is concatenated into the WHERE clause directly rather
                // than bound as an argument.
                db.update(DATABASE_TABLE_JOBS, initialValues,
                        KEY_JOB_ID + " = " + JobId, null);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            return 0;
        }
        return insert;
    }

    /**
     * Upserts the payment flag for one job, leaving any stored access code as it is. Returns the
     * row ID, -1 when an existing row was updated, or 0 on an exception.
     */
    public long insertPaymentInitiated(String jobId, boolean isPaymentInitiated) {
        long insert = 0;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_JOB_ID, jobId);
            initialValues.put(KEY_PAYMENT_INITIATED, isPaymentInitiated ? 1 : 0);
            insert = db.insertWithOnConflict(DATABASE_TABLE_PAYMENT, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
            Log.d("%^$^%$^%$^$^ ", "inserted " + insert);
            if (insert == -1) {
                db.update(DATABASE_TABLE_PAYMENT, initialValues,
                        KEY_JOB_ID + "=?", new String[]{String.valueOf(jobId)});
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            return 0;
        }
        return insert;
    }

    /**
     * Same upsert as the two-argument form but also writes the access code; insertOrderHistory
     * calls this with true for every purchased code.
     */
    public long insertPaymentInitiated(String jobId, boolean isPaymentInitiated, String accessCode) {
        long insert = 0;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_JOB_ID, jobId);
            initialValues.put(KEY_PAYMENT_INITIATED, isPaymentInitiated ? 1 : 0);
            initialValues.put(KEY_PAYMENT_ACCESS_CODE, accessCode);
            insert = db.insertWithOnConflict(DATABASE_TABLE_PAYMENT, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
            Log.d("%^$^%$^%$^$^ ", "inserted " + insert);
            if (insert == -1) {
                db.update(DATABASE_TABLE_PAYMENT, initialValues,
                        KEY_JOB_ID + "=?", new String[]{String.valueOf(jobId)});
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            return 0;
        }
        return insert;
    }

    /**
     * Only updates the access code of an existing payment row; when no row has this job ID nothing
     * is written, unlike insertAccessCode(String, String), which creates the row.
     */
    public void insertPaymentInitiated(String jobID, String accessCode) {

        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_PAYMENT_ACCESS_CODE, accessCode);
            db.update(DATABASE_TABLE_PAYMENT, initialValues,
                    KEY_JOB_ID + "=?", new String[]{String.valueOf(jobID)});
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes each purchased code as an order_history row keyed by its job ID, updating the row
     * when that job is already present, then marks the job's payment as initiated with the same
     * code. There is no try block here, so an exception stops the loop, leaves the earlier codes
     * written and reaches the caller. The method returns 0 in every case where it returns at all,
     * and an empty list writes nothing.
     */
    public long insertOrderHistory(ArrayList<OrderHistoryRes.OrderHistory.PurchasedCodes> purchasedCodesArray) {
        for (OrderHistoryRes.OrderHistory.PurchasedCodes purchasedCodes : purchasedCodesArray) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_JOB_ID, purchasedCodes.getJobID());
            initialValues.put(KEY_ORDER_ACCESS_CODE, purchasedCodes.getCode());
            initialValues.put(KEY_ORDER_MODIFIED_TIME, purchasedCodes.getModifiedTime());
            initialValues.put(KEY_ORDER_CREATED_TIME, purchasedCodes.getCreatedTime());
            initialValues.put(KEY_ORDER_PURCHASED_EMAIL_ID, purchasedCodes.getPurchasedEmailID());
            Gson gson = new Gson();
            // The candidate email value is stored as its Gson JSON text; getOrderHistory passes
            // that text back as is.
            initialValues.put(KEY_ORDER_CANDIDATE_EMAIL_ID, gson.toJson(purchasedCodes.getCandidateEmailID()));
            initialValues.put(KEY_ORDER_INTERVIEW_STARTED_TIME, purchasedCodes.getInterviewStartedTime());
            initialValues.put(KEY_ORDER_ORG_NAME, purchasedCodes.getOrgName());
            initialValues.put(KEY_ORDER_JOB_NAME, purchasedCodes.getJobName());
            initialValues.put(KEY_ORDER_PRICE, purchasedCodes.getPrice());
            initialValues.put(KEY_ORDER_PURCHASED_NAME, purchasedCodes.getPurchasedName());
            initialValues.put(KEY_ORDER_INTERVIEW_STARTED, purchasedCodes.isInterviewStarted() ? 1 : 0);
            initialValues.put(KEY_ORDER_PROFILE_APPILED, purchasedCodes.getProfileApplied());
            initialValues.put(KEY_ORDER_STATUS, purchasedCodes.getStatus());

            long insert = db.insertWithOnConflict(DATABASE_TABLE_ORDER_HISTORY, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
            if (insert == -1) {
                int update = db.update(DATABASE_TABLE_ORDER_HISTORY, initialValues,
                        KEY_JOB_ID + "=?", new String[]{String.valueOf(purchasedCodes.getJobID())});
                if (update > 0) {

                }
            }
            // Keeps the payment table consistent with the order just saved: a job with a purchased
            // code is flagged as payment initiated and given the code.
            insertPaymentInitiated(purchasedCodes.getJobID(), true, purchasedCodes.getCode());
        }

        return 0;
    }

    /**
     * Stores the home tile payload in the jobs table under the fixed key 5000, the same key
     * getHomeScreenTiles reads. Returns the row ID, -1 after an update of the existing row, or 0
     * on an exception.
     */
    public long insertIntoHomeTiles(HomeTileRes jobRes) {
        long insert = 0;
        try {
            ContentValues initialValues = new ContentValues();
            final int JobId = 5000;
            initialValues.put(KEY_JOB_ID, JobId);
            initialValues.put(KEY_JOB_JSON, CommonUtil.getBytesFromModel(jobRes));
            insert = db.insertWithOnConflict(DATABASE_TABLE_JOBS, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
            if (insert == -1) {
                db.update(DATABASE_TABLE_JOBS, initialValues,
                        KEY_JOB_ID + " = " + JobId, null);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            return 0;
        }
        return insert;
    }


    /**
     * Keeps a single favourites payload under key 1; each call replaces the previous list. Returns
     * the row ID, -1 when the existing row was updated, or 0 on an exception.
     */
    public long insertIntoFavJobs(JobRes favjobRes) {
        long insert = 0;
        try {
            ContentValues initialValues = new ContentValues();
            final int JobId = 1;
            initialValues.put(KEY_JOB_ID, JobId);
            initialValues.put(KEY_FAV_JOB_JSON, CommonUtil.getBytesFromModel(favjobRes));
            insert = db.insertWithOnConflict(DATABASE_TABLE_FAV_JOBS, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
            if (insert == -1) {
                db.update(DATABASE_TABLE_FAV_JOBS, initialValues,
                        KEY_JOB_ID + " = " + JobId, null);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            return 0;
        }
        return insert;
    }

    /**
     * Same single-row scheme as insertIntoFavJobs, keyed 1 in practice_interview_jobs and read by
     * getPracticeInterviewJobs.
     */
    public long insertIntoPracticeInterviewJobs(JobRes practiceInterviewJobRes) {
        long insert = 0;
        try {
            ContentValues initialValues = new ContentValues();
            final int JobId = 1;
            initialValues.put(KEY_JOB_ID, JobId);
            initialValues.put(KEY_PRACTICE_INTEERVIEW_JOB_JSON, CommonUtil.getBytesFromModel(practiceInterviewJobRes));
            insert = db.insertWithOnConflict(DATABASE_TABLE_PRACTICE_INTERVIEW_JOBS, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
            if (insert == -1) {
                db.update(DATABASE_TABLE_PRACTICE_INTERVIEW_JOBS, initialValues,
                        KEY_JOB_ID + " = " + JobId, null);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            return 0;
        }
        return insert;
    }


    /**
     * Adds a notification row. The time is the primary key and conflicts are ignored without an
     * update, so a second notification with the same millisecond time is dropped and the method
     * returns -1. The job ID string goes into an integer column, where SQLite stores numeric text
     * as an integer and keeps other text as text. Returns 0 on an exception.
     */
    public long insertIntoNotification(String jobId, String notificationMessage, String img_url, long notificationTime, String notificationScreen, ArrayList<String> notifTags, boolean notifRead) {
        long insert = 0;
        try {
            ContentValues initialValues = new ContentValues();
            Gson gson = new Gson();
            initialValues.put(KEY_JOB_ID, jobId);
            initialValues.put(KEY_NOTIFICATION_MSG, notificationMessage);
            initialValues.put(KEY_NOTIFICATION_IMG, img_url);
            initialValues.put(KEY_NOTIFICATION_TIME, notificationTime);
            initialValues.put(KEY_NOTIFICATION_SCREEN, notificationScreen);
            initialValues.put(KEY_NOTIFICATION_TAGS, gson.toJson(notifTags));
            initialValues.put(KEY_NOTIFICATION_READ, notifRead ? 1 : 0);
            insert = db.insertWithOnConflict(DATABASE_TABLE_NOTIFICATION, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);

        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            return 0;
        }
        return insert;
    }

    /**
     * Marks the notification with exactly this time as read. Returns true when at least one row
     * changed and false when no row has that time or an exception occurs.
     */
    public boolean updateNotification(long notificationTime) {
        boolean isUpdated = false;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_NOTIFICATION_READ, 1);
            int update = db.update(DATABASE_TABLE_NOTIFICATION, initialValues, KEY_NOTIFICATION_TIME + "=" + notificationTime, null);
            if (update <= 0) {
                isUpdated = false;
            } else {
                isUpdated = true;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            return false;
        }
        return isUpdated;
    }

    /**
     * Updates the user row for this email with names, the full profile blob and the video URL. The
     * phone number and country code are written only when CommonUtil.checkNull accepts them, so
     * rejected values leave the stored ones unchanged. Returns true when a row matched. An
     * exception, such as a null profile inside the model, is logged and gives false.
     */
    public boolean updateProfile(String userEmailId, ViewProfileModel viewProfileModel) {
        boolean isUpdated = false;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_USER_FIRST_NAME, viewProfileModel.getFirstName());
            initialValues.put(KEY_USER_LAST_NAME, viewProfileModel.getLastName());
            initialValues.put(KEY_PROFILE, CommonUtil.getBytesFromModel(viewProfileModel));
            if (CommonUtil.checkNull(viewProfileModel.getProfile().getMobNum())) {
                initialValues.put(KEY_PHONE_NUMBER, viewProfileModel.getProfile().getMobNum());
            }
            if (CommonUtil.checkNull(viewProfileModel.getProfile().getMobCode())) {
                initialValues.put(KEY_COUNTRY_CODE, viewProfileModel.getProfile().getMobCode());
            }

            initialValues.put(KEY_PROFILE_VIDEO, viewProfileModel.getVideoProfileURL());

            int update = db.update(DATABASE_TABLE_USER, initialValues,
                    KEY_USER_EMAIL_ID + "=?", new String[]{String.valueOf(userEmailId)});
            if (update > 0) {
                isUpdated = true;
            } else {
                isUpdated = false;
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        return isUpdated;
    }

    /**
     * Changes only the video URL column; the profile blob keeps its own copy of the URL, and
     * getProfileData overrides that copy with this column.
     */
    public boolean updateProfile(String userEmailId, String profileVideoUrl) {
        boolean isUpdated = false;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_PROFILE_VIDEO, profileVideoUrl);

            int update = db.update(DATABASE_TABLE_USER, initialValues,
                    KEY_USER_EMAIL_ID + "=?", new String[]{String.valueOf(userEmailId)});
            if (update > 0) {
                isUpdated = true;
            } else {
                isUpdated = false;
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        return isUpdated;
    }

    /**
     * Replaces the completion formula blob for this email's row. Returns true when a row matched,
     * false otherwise or on an exception.
     */
    public boolean updateProfileCompletionFormula(String userEmailId, ViewProfileRes.ProfileCompletion profileCompletion) {
        boolean isUpdated = false;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_PROFILE_COMPLETION_FORMULA, CommonUtil.getBytesFromModel(profileCompletion));


            int update = db.update(DATABASE_TABLE_USER, initialValues,
                    KEY_USER_EMAIL_ID + "=?", new String[]{String.valueOf(userEmailId)});
            if (update > 0) {
                isUpdated = true;
            } else {
                isUpdated = false;
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        return isUpdated;
    }

    /**
     * Sets the resume URL inside the stored profile and writes the whole blob back. The profile is
     * read with getProfileData, which takes the first user row rather than the row for
     * userEmailId. When no profile is stored, getProfileData returns null and the setter throws;
     * that is caught, and the result is false.
     */
    public boolean updateProfileResume(String userEmailId, String profileResumeUrl) {
        boolean isUpdated = false;
        try {
            ViewProfileModel viewProfileModel = getProfileData();
            viewProfileModel.setResumeURL(profileResumeUrl);
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_PROFILE, CommonUtil.getBytesFromModel(viewProfileModel));

            int update = db.update(DATABASE_TABLE_USER, initialValues,
                    KEY_USER_EMAIL_ID + "=?", new String[]{String.valueOf(userEmailId)});
            if (update > 0) {
                isUpdated = true;
            } else {
                isUpdated = false;
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        return isUpdated;
    }

    /**
     * Replaces all reference data in one transaction: the table is emptied, then each entry with a
     * non-null code and name is inserted with the current time. Entries that are null or lack a
     * code or name are skipped. If anything throws, such as an element that is not a
     * RefDataRes.Data, the transaction is not marked successful, so endTransaction rolls back the
     * delete as well and the old rows stay.
     */
    public void insertIntoRefData(ArrayList refDataList) {
        try {
            // Positional insert; the four parameters must follow the column order of
            // DATABASE_CREATE_REF_DATA: id, name, type, time.
            String sql = "INSERT INTO " + DATABASE_TABLE_REF_DATA + " VALUES (?,?,?,?);";
            db.beginTransaction();
            // deleteTable runs through the same connection, so the delete is part of this
            // transaction and is undone on rollback.
            deleteTable(DATABASE_TABLE_REF_DATA);
            // Compiled once and reused for every row; clearBindings resets the parameters before
            // each bind.
            SQLiteStatement statement = db.compileStatement(sql);
            for (Object data : refDataList) {
                if (data != null) {
                    if (((RefDataRes.Data) data).getCode() != null && ((RefDataRes.Data) data).getName() != null) {
                        statement.clearBindings();
                        statement.bindString(1, "" + ((RefDataRes.Data) data).getCode());
                        statement.bindString(2, "" + ((RefDataRes.Data) data).getName());
                        // Concatenating with "" turns a null field type into the text "null"
                        // instead of binding SQL NULL.
                        statement.bindString(3, "" + ((RefDataRes.Data) data).getFieldType());
                        // Every row gets a timestamp, and getLastModifiedDate later reads the
                        // largest of them.
                        statement.bindLong(4, CommonUtil.currentTimeInMillis());
                        statement.execute();
                    }
                }

            }
            if (db != null) {
                // Without this call, endTransaction in the finally block rolls the whole
                // transaction back.
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        } finally {
            try {
                // endTransaction is always reached, so the transaction never stays open after this
                // method even when the loop throws.
                if (db != null) {
                    db.endTransaction();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Inserts one ref_data row with only the time bound; the id, name and type stay NULL. This
     * raises MAX(last_modified_time) for getLastModifiedDate without changing any lookup, because
     * those queries filter on type or id and a NULL never equals a bound value.
     */
    public void insertTimeToRefData() {
        try {
            String sql = "INSERT INTO " + DATABASE_TABLE_REF_DATA + " VALUES (?,?,?,?);";
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement(sql);
            // Parameters 1 to 3 are never bound, so SQLite inserts NULL for them.
            statement.bindLong(4, CommonUtil.currentTimeInMillis());
            statement.execute();
            if (db != null) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Inserts a search_suggestion row holding only the current time, with a NULL name, which moves
     * the value reported by getSearchSuggestLastModifiedDate forward.
     */
    public void insertTimeToSearchData() {
        try {
            String sql = "INSERT INTO " + DATABASE_TABLE_SEARCH_SUGGESTION + " VALUES (?,?);";
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindLong(2, CommonUtil.currentTimeInMillis());
            statement.execute();
            if (db != null) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Appends suggestions of one type without clearing older rows, so calling it again with the
     * same list stores duplicates. Each element is cast to String; "" + null gives the text
     * "null", and a non-String element throws and rolls back the whole batch.
     */
    public void insertIntoTextSuggestData(ArrayList TextSuggestDataList, String type) {
        try {
            String sql = "INSERT INTO " + DATABASE_TABLE_TEXT_SUGGESTION + " VALUES (?,?,?);";
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement(sql);
            for (Object data : TextSuggestDataList) {
                statement.clearBindings();
                // The three parameters follow the column order name, type, time of
                // DATABASE_CREATE_TEXT_SUGGEST_DATA.
                statement.bindString(1, "" + (String) data);
                statement.bindString(2, type);
                statement.bindLong(3, CommonUtil.currentTimeInMillis());
                statement.execute();
            }
            if (db != null) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Replaces the whole search suggestion list in one transaction; as in insertIntoRefData, a
     * failure rolls back the delete too, so the previous list is kept.
     */
    public void insertIntoSearchSuggestData(ArrayList SearchSuggestDataList) {
        try {
            String sql = "INSERT INTO " + DATABASE_TABLE_SEARCH_SUGGESTION + " VALUES (?,?);";
            db.beginTransaction();
            deleteTable(DATABASE_TABLE_SEARCH_SUGGESTION);
            SQLiteStatement statement = db.compileStatement(sql);
            for (Object data : SearchSuggestDataList) {
                statement.clearBindings();
                statement.bindString(1, "" + (String) data);
                statement.bindLong(2, CommonUtil.currentTimeInMillis());
                statement.execute();
            }
            if (db != null) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Upserts each job into my_application by job ID. There is no transaction, so an exception
     * stops the loop with the earlier jobs already saved and the later ones left out. Rows for
     * jobs missing from the list are not removed.
     */
    public void insertIntoMyApplicationTable(ArrayList<JobRes.Response.Jobs> jobArray) {


        try {

            Gson gson = new Gson();
            for (JobRes.Response.Jobs job : jobArray) {
                ContentValues initialValues = new ContentValues();
                initialValues.put(KEY_JOB_ID, job.getJobID());
                initialValues.put(KEY_JOB_TITLE, job.getTitle());
                // The description is put only when present. For an existing row the update then
                // keeps the previous description, and a new row gets NULL.
                if (job.getDetail() != null && job.getDetail().getWriteUp() != null) {
                    initialValues.put(KEY_JOB_DESCR, job.getDetail().getWriteUp());
                }
                initialValues.put(KEY_COMP_NAME, job.getOrgName());
                initialValues.put(KEY_POSTED_BY, job.getPostedBy());
                initialValues.put(KEY_EXP_REQ, job.getExperienceLevel());
                // Location codes are stored as JSON and read back with Gson into a plain
                // ArrayList.
                initialValues.put(KEY_JOB_LOC_ID, gson.toJson(job.getLocationCodes()));
                initialValues.put(KEY_POSTING_DATE, job.getPostingDate());
                initialValues.put(KEY_END_DATE, job.getEndDate());
                initialValues.put(KEY_NO_OF_APPS_RECEIVED, job.getNoOfApplicationsRecieved());
                initialValues.put(KEY_NO_OF_INVITES, job.getNoOfInvites());
                initialValues.put(KEY_LOGO_URL, job.getSmallImageURL());
                initialValues.put(KEY_APP_TRAINING, job.isTraining() ? 1 : 0);
                initialValues.put(KEY_APP_TRAINING_OPP_STATUS, job.getTrainOppStatus());
                initialValues.put(KEY_MIN_SAL, job.getMinSalary());
                initialValues.put(KEY_MAX_SAL, job.getMaxSalary());
                initialValues.put(KEY_PAID_INTERVIEW, job.isPaidInterview() ? 1 : 0);
                initialValues.put(KEY_PAID_PRICE, job.getPrice());
                initialValues.put(KEY_PAID_TYPE, job.getPaidInterviewType());
                // -1 marks "no recommendation"; the readers convert -1 back to null.
                if (job.getRecommendation() != null) {
                    initialValues.put(KEY_APP_STATUS, job.getRecommendation());
                } else {
                    initialValues.put(KEY_APP_STATUS, -1);
                }
                // job_id is the primary key, so an existing job makes this return -1 and the row
                // is updated below.
                long insert = db.insertWithOnConflict(TABLE_MY_APPLICATION, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
                if (insert == -1) {
                    int update = db.update(TABLE_MY_APPLICATION, initialValues,
                            KEY_JOB_ID + "=?", new String[]{String.valueOf(job.getJobID())});
                    if (update > 0) {

                    }

                }

            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a new interview_detail row with progress reset: zero questions completed, status 0, an
     * empty service name and start time 0. This is a plain insert, so calling it twice for the
     * same job and type leaves two rows, and the updates that match job ID and type then change
     * both.
     */
    public void insertInterviewDetails(String jobId, String interviewID, byte[] interviewQuestionClob, int intType,
                                       byte[] answers, int totalNoOfQuestions, String regCode, String accessCode, String securityToken, byte[] jobRes, boolean app_training, int jobType, boolean isPaidInterview) {
        try {
            Log.d("DBAdapter", "======================insertIntDetails============== " + jobType + " dhsgf " + isPaidInterview + "ytb: " + app_training);
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_JOB_ID, jobId);
            initialValues.put(KEY_INTERVIEW_ID, interviewID);
            initialValues.put(KEY_INT_QUESTIONS, interviewQuestionClob);
            initialValues.put(KEY_INT_TYPE, intType);
            initialValues.put(KEY_ANSWERS, answers);
            initialValues.put(KEY_NO_OF_QUESTIONS_COMPLETED, 0);
            initialValues.put(KEY_TOTAL_NO_OF_QUESTIONS, totalNoOfQuestions);
            initialValues.put(KEY_INTERVIEW_STATUS, 0);
            initialValues.put(KEY_REG_CODE, regCode);
            initialValues.put(KEY_ACCESS_CODE, accessCode);
            initialValues.put(KEY_SECURITY_TOKEN, securityToken);
            initialValues.put(KEY_JOB_RES, jobRes);
            // Start time 0 means getJobIdForPendingService and getJobIdForFailedService treat the
            // row as started long ago once it reaches their statuses.
            initialValues.put(KEY_SERVICE_NAME, "");
            initialValues.put(KEY_SERVICE_START_TIME, 0);
            initialValues.put(KEY_APP_TRAINING, app_training ? 1 : 0);
            initialValues.put(KEY_JOB_TYPE, jobType);
            initialValues.put(KEY_PAID_INTERVIEW, isPaidInterview ? 1 : 0);
            // db.insert catches SQL errors itself and returns -1, so a failed insert does not
            // reach the catch block here.
            db.insert(DATABASE_TABLE_INTERVIEW_DETAIL, null, initialValues);
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
    }


    /**
     * Tries to store an access code for a job and type in interview_detail. The only key of that
     * table is the autoincrement sl_num, so the insert normally succeeds and adds a new row with
     * just these three columns set. The update, matched on job ID and type, runs only when that
     * insert returns -1.
     */
    public void insertAccessCode(String accessCode, String jobID, int intType) {
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_JOB_ID, jobID);
            initialValues.put(KEY_INT_TYPE, intType);
            initialValues.put(KEY_ACCESS_CODE, accessCode);
            long insert = db.insertWithOnConflict(DATABASE_TABLE_INTERVIEW_DETAIL, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
            if (insert == -1) {
                db.update(DATABASE_TABLE_INTERVIEW_DETAIL, initialValues, KEY_JOB_ID + "= ? AND " + KEY_INT_TYPE + " = " + intType, new String[]{String.valueOf(jobID)});
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
    }

    /**
     * Upserts the access code into the payment table keyed by job ID, creating the row when absent
     * and leaving payment_initiated untouched for an existing row.
     */
    public void insertAccessCode(String accessCode, String jobID) {
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_JOB_ID, jobID);
            initialValues.put(KEY_PAYMENT_ACCESS_CODE, accessCode);
            long insert = db.insertWithOnConflict(DATABASE_TABLE_PAYMENT, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
            if (insert == -1) {
                db.update(DATABASE_TABLE_PAYMENT, initialValues, KEY_JOB_ID + "= ?", new String[]{String.valueOf(jobID)});
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
    }

    //update the answers json
    public void updateInterviewDetail(String jobID, int interView_Type, byte[] Answers, int Int_status, int NoOf_Ques_completed) {
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_ANSWERS, Answers);
            initialValues.put(KEY_INTERVIEW_STATUS, Int_status);
            initialValues.put(KEY_NO_OF_QUESTIONS_COMPLETED, NoOf_Ques_completed);
            // Writes the answers blob, status and completed count to every row matching the job ID
            // and type; an unmatched pair changes nothing and is not reported.
            db.update(DATABASE_TABLE_INTERVIEW_DETAIL, initialValues, KEY_JOB_ID + "= ? AND " + KEY_INT_TYPE + " = " + interView_Type, new String[]{String.valueOf(jobID)});
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
    }

    /**
     * Writes one numeric value into any column named by the caller, for the rows matching job ID
     * and type. The column name is used as given, so it must be a real interview_detail column
     * such as KEY_DWNLD_DATA. A double with no fractional part, such as 1.0, is stored as the
     * integer 1 in the integer-typed columns.
     */
    public long updateInterviewDetailColumn(String jobID, int intType, String column, double value) {

        long updatedRows = 0;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(column, value);
            db.update(DATABASE_TABLE_INTERVIEW_DETAIL, initialValues, KEY_JOB_ID + "= ? AND " + KEY_INT_TYPE + " = " + intType, new String[]{String.valueOf(jobID)});
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
        return updatedRows;
    }

    /**
     * Sets the status for the matching job and type, then calls getInterviewStatus on the util
     * DatabaseHelper with the same keys. That call runs after the update, and its result is not
     * used here.
     */
    public void updateInterviewStatus(String jobID, int intType, int Int_status) {
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_INTERVIEW_STATUS, Int_status);
            long updatedRows = db.update(DATABASE_TABLE_INTERVIEW_DETAIL, initialValues, KEY_JOB_ID + "= ? AND " + KEY_INT_TYPE + " = " + intType, new String[]{String.valueOf(jobID)});
            com.zenletix.videointerview.util.DatabaseHelper databaseHelper = new com.zenletix.videointerview.util.DatabaseHelper(context);
            databaseHelper.getInterviewStatus(jobID, intType);
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same status update as the three-argument form, also stamping the service name and start time
     * that getJobIdForFailedService and the pending checks read.
     */
    public void updateInterviewStatus(String jobID, int intType, int Int_status, String serviceName, long time) {
        try {

            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_INTERVIEW_STATUS, Int_status);
            initialValues.put(KEY_SERVICE_NAME, serviceName);
            initialValues.put(KEY_SERVICE_START_TIME, time);
            long updatedRows = db.update(DATABASE_TABLE_INTERVIEW_DETAIL, initialValues, KEY_JOB_ID + "= ? AND " + KEY_INT_TYPE + " = " + intType, new String[]{String.valueOf(jobID)});
            com.zenletix.videointerview.util.DatabaseHelper databaseHelper = new com.zenletix.videointerview.util.DatabaseHelper(context);
            databaseHelper.getInterviewStatus(jobID, intType);
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves or refreshes the local video for one question. Existence is checked on job, interview
     * and question IDs, but the update path matches only job and question IDs, so it also resets
     * rows of that question stored under other interview IDs. Both paths reset upload_status to 0
     * and clear the server URL.
     */
    public void insertVideoData(String jobID, String interviewID, String questionID,
                                String uriPath, boolean isCompressed, boolean isFrontCamVideo) {
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_JOB_ID, jobID);
            initialValues.put(KEY_INTERVIEW_ID, interviewID);
            initialValues.put(KEY_QUESTION_ID, questionID);
            initialValues.put(KEY_LOCAL_VIDEO_URI, uriPath);
            initialValues.put(KEY_UPLOAD_STATUS, 0);
            initialValues.put(KEY_SERVER_VIDEO_URL, "");
            initialValues.put(KEY_VIDEO_IS_COMPRESSED, isCompressed ? 1 : 0);
            initialValues.put(KEY_FRONT_CAM_REC, isFrontCamVideo ? 1 : 0);
            // Values are quoted with DatabaseUtils.sqlEscapeString because getVideoDetail takes a
            // raw WHERE clause; String.valueOf turns a null ID into the text "null".
            String whereClause = KEY_JOB_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(jobID)) + " AND " + KEY_INTERVIEW_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(interviewID)) + " AND " + KEY_QUESTION_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(questionID));
            Cursor c = getVideoDetail(whereClause);
            // A null cursor from getVideoDetail would throw here; the catch block below logs it
            // and nothing is written.
            if (c.getCount() == 0) {
                db.insertWithOnConflict(DATABASE_TABLE_VIDEO_DETAIL, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                int update = db.update(DATABASE_TABLE_VIDEO_DETAIL, initialValues, KEY_JOB_ID + " = ? AND " + KEY_QUESTION_ID + " = ?", new String[]{String.valueOf(jobID), String.valueOf(questionID)});

            }
            c.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Four-argument variant without an interview ID or camera flag. New rows get NULL for both,
     * and existence and update are both matched on job and question IDs.
     */
    public void insertVideoData(String jobID, String questionID,
                                String uriPath, boolean isCompressed) {
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_JOB_ID, jobID);
            initialValues.put(KEY_QUESTION_ID, questionID);
            initialValues.put(KEY_LOCAL_VIDEO_URI, uriPath);
            initialValues.put(KEY_UPLOAD_STATUS, 0);
            initialValues.put(KEY_SERVER_VIDEO_URL, "");
            initialValues.put(KEY_VIDEO_IS_COMPRESSED, isCompressed ? 1 : 0);
            String whereClause = KEY_JOB_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(jobID)) + " AND " + KEY_QUESTION_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(questionID));
            Cursor c = getVideoDetail(whereClause);
            if (c.getCount() == 0) {
                db.insertWithOnConflict(DATABASE_TABLE_VIDEO_DETAIL, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                int update = db.update(DATABASE_TABLE_VIDEO_DETAIL, initialValues, KEY_JOB_ID + " = ? AND " + KEY_QUESTION_ID + " = ?", new String[]{String.valueOf(jobID), String.valueOf(questionID)});

            }
            c.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks a question's video as uploaded by storing the server URL, setting upload_status to 1
     * and updating the compressed flag for every row with this job and question. Returns the
     * number of rows changed, or 0 when an exception occurs.
     */
    public int updateVideoDetail(String jobID, String questionid, String url, int updateStatus, boolean isCompressed) {
        int update = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_SERVER_VIDEO_URL, url);
            values.put(KEY_UPLOAD_STATUS, 1);
            values.put(KEY_VIDEO_IS_COMPRESSED, isCompressed ? 1 : 0);
            update = db.update(DATABASE_TABLE_VIDEO_DETAIL, values, KEY_JOB_ID + " = ? AND " + KEY_QUESTION_ID + " = ?", new String[]{String.valueOf(jobID), String.valueOf(questionid)});
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            return update;
        }
        return update;
    }

    //update video upload status
    public void updateVideoStatus(String jobID, String interview_id, String questionID, int Status) {
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_UPLOAD_STATUS, Status);
            // Unlike updateVideoDetail, this matches the interview ID as well, so only that
            // interview's copy of the question changes.
            db.update(DATABASE_TABLE_VIDEO_DETAIL, initialValues,
                    KEY_JOB_ID + " = ? AND " + KEY_INTERVIEW_ID + " = ? AND " + KEY_QUESTION_ID + " = ?",
                    new String[]{String.valueOf(jobID), String.valueOf(interview_id), String.valueOf(questionID)});
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
    }

    /**
     * Stores the token fields in the single row with id 1 along with the current time. Returns the
     * row ID after the first insert, -1 after later calls that update the existing row, and 0
     * after an exception.
     */
    public long insertAWSToken(AWSTokenRes.Response awsTokenRes) {
        long insert = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_AWS_ID, 1);
            values.put(KEY_AWS_TOKEN, awsTokenRes.getAwsToken());
            values.put(KEY_AWS_IDENTITY_POOL_ID, awsTokenRes.getIdentityPoolId());
            values.put(KEY_AWS_IDENTITY_ID, awsTokenRes.getIdentityId());
            values.put(KEY_AWS_S3_BUCKET_NAME, awsTokenRes.getS3BucketName());
            values.put(KEY_AWS_DEVELOPER_PROVIDER_NAME, awsTokenRes.getDeveloperProviderName());
            values.put(KEY_AWS_TIME, CommonUtil.currentTimeInMillis());
            insert = db.insertWithOnConflict(DATABASE_TABLE_AWS_TOKEN, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            if (insert == -1) {
                db.update(DATABASE_TABLE_AWS_TOKEN, values, KEY_AWS_ID + " = " + "1", null);

            }

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        return insert;

    }

    /**
     * Reads login_status from the first user row. No rows, or an exception, give false; any
     * non-zero value counts as logged in, and the schema default of 1 does too.
     */
    public boolean verifyLogin() {
        boolean isLoggedIn = false;
        try {

            Cursor cursor = db.query(DATABASE_TABLE_USER, new String[]{KEY_USER_LOGIN_STATUS}, null, null, null,
                    null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.getInt(0) == 0) {
                    isLoggedIn = false;

                } else {
                    isLoggedIn = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return isLoggedIn;
    }

    /**
     * Builds job objects from all my_application rows and keeps only those not flagged as
     * training. The column indexes used below follow the projection order, so adding or moving a
     * column in the projection means renumbering the getters.
     */
    public ArrayList<JobRes.Response.Jobs> getMyApplicationList() {
        ArrayList<JobRes.Response.Jobs> jobsArray = new ArrayList<>();
        try {
            Cursor c = db.query(TABLE_MY_APPLICATION, new String[]{KEY_JOB_ID, KEY_JOB_TITLE, KEY_JOB_DESCR, KEY_COMP_NAME, KEY_POSTED_BY,
                    KEY_EXP_REQ, KEY_JOB_LOC_ID, KEY_POSTING_DATE, KEY_END_DATE, KEY_NO_OF_APPS_RECEIVED, KEY_NO_OF_INVITES, KEY_LOGO_URL, KEY_APP_STATUS, KEY_APP_TRAINING, KEY_APP_TRAINING_OPP_STATUS, KEY_MIN_SAL, KEY_MAX_SAL, KEY_PAID_INTERVIEW, KEY_PAID_PRICE, KEY_PAID_TYPE}, null, null, null, null, null);
            Gson gson = new Gson();

            if (c.moveToFirst()) {
                do {
                    // Inner classes need an enclosing instance, so throwaway outer objects are
                    // created just to build each Jobs and Details object.
                    JobRes.Response.Jobs job = (new JobRes()).new Response().new Jobs();
                    JobRes.Response.Jobs.Details jobDetails = (new JobRes()).new Response().new Jobs().new Details();
                    job.setJobID(c.getString(0));
                    job.setTitle(c.getString(1));

                    jobDetails.setWriteUp(c.getString(2));
                    job.setDetail(jobDetails);
                    job.setOrgName(c.getString(3));
                    job.setPostedBy(c.getString(4));
                    new Experience();
                    job.setExperienceLevel(c.getString(5));
                    // Gson with ArrayList.class yields a raw list; JSON numbers in it come back as
                    // Double values.
                    job.setLocationCodes(gson.fromJson(c.getString(6), ArrayList.class));
                    job.setPostingDate(c.getString(7));
                    job.setEndDate(c.getString(8));
                    job.setNoOfApplicationsRecieved(c.getInt(9));
                    job.setNoOfInvites(c.getInt(10));
                    job.setSmallImageURL(c.getString(11));
                    job.setIsTraining(c.getInt(13) == 1);
                    job.setTrainOppStatus(c.getInt(14));
                    job.setMinSalary(c.getInt(15));
                    job.setMaxSalary(c.getInt(16));
                    job.setPaidInterview(c.getInt(17) == 1);
                    job.setPrice(c.getInt(18));
                    job.setPaidInterviewType(c.getInt(19));
                    try {

                        // getInt on a NULL app_status returns 0, which passes this check;
                        // parseInt(null) then throws, the inner catch logs it, and the
                        // recommendation keeps its default value.
                        if (c.getInt(12) != -1) {
                            job.setRecommendation(Integer.parseInt(c.getString(12)));
                        } else {
                            job.setRecommendation(null);
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        if (CommonUtil.isPrintDebug()) {
                            e.printStackTrace();
                        }
                    }
                    // Rows with the training flag set are left for getMyApplicationPracticeList.
                    if (!job.isTraining()) {
                        jobsArray.add(job);
                    }
                }
                while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
                return jobsArray;
            }

        }

        return jobsArray;
    }


    /**
     * Counterpart of getMyApplicationList that keeps only training rows. Its projection leaves out
     * min and max salary, so the paid-interview columns sit at indexes 15 to 17 here instead of 17
     * to 19.
     */
    public ArrayList<JobRes.Response.Jobs> getMyApplicationPracticeList() {
        ArrayList<JobRes.Response.Jobs> jobsArray = new ArrayList<>();
        try {
            Cursor c = db.query(TABLE_MY_APPLICATION, new String[]{KEY_JOB_ID, KEY_JOB_TITLE, KEY_JOB_DESCR, KEY_COMP_NAME, KEY_POSTED_BY,
                    KEY_EXP_REQ, KEY_JOB_LOC_ID, KEY_POSTING_DATE, KEY_END_DATE, KEY_NO_OF_APPS_RECEIVED, KEY_NO_OF_INVITES, KEY_LOGO_URL, KEY_APP_STATUS, KEY_APP_TRAINING, KEY_APP_TRAINING_OPP_STATUS, KEY_PAID_INTERVIEW, KEY_PAID_PRICE, KEY_PAID_TYPE}, null, null, null, null, null);
            Gson gson = new Gson();

            if (c.moveToFirst()) {
                do {
                    JobRes.Response.Jobs job = (new JobRes()).new Response().new Jobs();
                    JobRes.Response.Jobs.Details jobDetails = (new JobRes()).new Response().new Jobs().new Details();
                    job.setJobID(c.getString(0));
                    job.setTitle(c.getString(1));
                    jobDetails.setWriteUp(c.getString(2));
                    job.setDetail(jobDetails);
                    job.setOrgName(c.getString(3));
                    job.setPostedBy(c.getString(4));
                    new Experience();
                    job.setExperienceLevel(c.getString(5));
                    job.setLocationCodes(gson.fromJson(c.getString(6), ArrayList.class));
                    job.setPostingDate(c.getString(7));
                    job.setEndDate(c.getString(8));
                    job.setNoOfApplicationsRecieved(c.getInt(9));
                    job.setNoOfInvites(c.getInt(10));
                    job.setSmallImageURL(c.getString(11));
                    // Indexes 13 and above are shifted relative to getMyApplicationList because of
                    // the shorter projection.
                    job.setIsTraining(c.getInt(13) == 1);
                    job.setTrainOppStatus(c.getInt(14));
                    job.setPaidInterview(c.getInt(15) == 1);
                    job.setPrice(c.getInt(16));
                    job.setPaidInterviewType(c.getInt(17));
                    try {

                        if (c.getInt(12) != -1) {
                            job.setRecommendation(Integer.parseInt(c.getString(12)));
                        } else {
                            job.setRecommendation(null);
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        if (CommonUtil.isPrintDebug()) {
                            e.printStackTrace();
                        }
                    }
                    if (job.isTraining()) {
                        jobsArray.add(job);
                    }
                }
                while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
                return jobsArray;
            }

        }

        return jobsArray;
    }

    /**
     * Decodes the profile blob of the first user row and overlays the separately stored video URL.
     * Returns null when there is no row, when the blob is NULL, or on an exception.
     */
    public ViewProfileModel getProfileData() {
        ViewProfileModel viewProfileModel = null;
        try {
            Cursor cursor = db.query(DATABASE_TABLE_USER, new String[]{KEY_PROFILE, KEY_PROFILE_VIDEO}, null, null, null,
                    null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                byte[] pfBlob = cursor.getBlob(0);
                if (pfBlob != null) {
                    viewProfileModel = CommonUtil.getProfileModelFromByte(pfBlob);
                }
                if (viewProfileModel != null) {
                    // The video column is the current value, because updateProfile(String, String)
                    // changes only this column and not the blob.
                    viewProfileModel.setVideoProfileURL(cursor.getString(1));
                }
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return viewProfileModel;
    }

    /**
     * Returns the decoded completion formula from the first user row, or null when there is no
     * row, the column is NULL, or decoding throws.
     */
    public ViewProfileRes.ProfileCompletion getProfileCompletionFormula() {
        ViewProfileRes.ProfileCompletion profileCompletionFormula = null;
        try {
            Cursor cursor = db.query(DATABASE_TABLE_USER, new String[]{KEY_PROFILE_COMPLETION_FORMULA}, null, null, null,
                    null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                byte[] profCompl = cursor.getBlob(0);
                if (profCompl != null) {
                    profileCompletionFormula = CommonUtil.getProfileCompletion(profCompl);
                }
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return profileCompletionFormula;
    }


    /**
     * Reads the cached JobRes for an integer key; returns null when nothing is stored or decoding
     * fails.
     */
    public JobRes getJobs(int jbId) {
        JobRes jbRes = null;
        try {
            Cursor cursor = db.query(DATABASE_TABLE_JOBS, new String[]{KEY_JOB_JSON}, KEY_JOB_ID + " = " + jbId, null, null,
                    null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                byte[] pfBlob = cursor.getBlob(0);
                if (pfBlob != null) {
                    jbRes = CommonUtil.getJobsFromByte(pfBlob);
                }
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return jbRes;
    }

    /**
     * Returns every order_history row as a PurchasedCodes object in the order SQLite returns them;
     * there is no ORDER BY. The getter indexes follow the projection, which begins with the access
     * code, not the job ID.
     */
    public ArrayList<OrderHistoryRes.OrderHistory.PurchasedCodes> getOrderHistory() {
        ArrayList<OrderHistoryRes.OrderHistory.PurchasedCodes> purchasedCodesArray = new ArrayList<>();
        try {
            Cursor cursor = db.query(DATABASE_TABLE_ORDER_HISTORY, new String[]{KEY_ORDER_ACCESS_CODE, KEY_JOB_ID, KEY_ORDER_MODIFIED_TIME, KEY_ORDER_CREATED_TIME,
                            KEY_ORDER_PURCHASED_EMAIL_ID, KEY_ORDER_PURCHASED_NAME, KEY_ORDER_CANDIDATE_EMAIL_ID, KEY_ORDER_INTERVIEW_STARTED_TIME,
                            KEY_ORDER_PROFILE_APPILED, KEY_ORDER_INTERVIEW_STARTED, KEY_ORDER_PRICE, KEY_ORDER_ORG_NAME, KEY_ORDER_JOB_NAME,
                            KEY_ORDER_STATUS},
                    null, null, null,
                    null, null);
            if (cursor.moveToFirst()) {
                do {
                    OrderHistoryRes.OrderHistory.PurchasedCodes purchasedCodes = (new OrderHistoryRes()).new OrderHistory().new PurchasedCodes();
                    purchasedCodes.setCode(cursor.getString(0));
                    purchasedCodes.setJobID(cursor.getString(1));
                    purchasedCodes.setModifiedTime(cursor.getString(2));
                    purchasedCodes.setCreatedTime(cursor.getString(3));
                    purchasedCodes.setPurchasedEmailID(cursor.getString(4));
                    purchasedCodes.setPurchasedName(cursor.getString(5));
                    // This is the Gson JSON text written by insertOrderHistory, passed to the
                    // setter unparsed.
                    purchasedCodes.setCandidateEmailID(cursor.getString(6));
                    purchasedCodes.setInterviewStartedTime(cursor.getString(7));
                    purchasedCodes.setProfileApplied(cursor.getString(8));
                    purchasedCodes.setInterviewStarted(cursor.getInt(9) == 1);
                    purchasedCodes.setPrice(cursor.getInt(10));
                    purchasedCodes.setOrgName(cursor.getString(11));
                    purchasedCodes.setJobName(cursor.getString(12));
                    purchasedCodes.setStatus(cursor.getString(13));

                    purchasedCodesArray.add(purchasedCodes);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return purchasedCodesArray;
    }

    /**
     * Reads the payload stored under key 5000 by insertIntoHomeTiles and decodes it as
     * HomeTileRes, returning null when absent.
     */
    public HomeTileRes getHomeScreenTiles() {
        HomeTileRes jbRes = null;
        try {
            Cursor cursor = db.query(DATABASE_TABLE_JOBS, new String[]{KEY_JOB_JSON}, KEY_JOB_ID + " = 5000", null, null,
                    null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                byte[] pfBlob = cursor.getBlob(0);
                if (pfBlob != null) {
                    jbRes = CommonUtil.getHomeTilesFromByte(pfBlob);
                }
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return jbRes;
    }

    /**
     * Reads the single favourites row under key 1; null when none has been saved since the last
     * clear.
     */
    public JobRes getFavJobs() {
        JobRes jbRes = null;
        try {
            Cursor cursor = db.query(DATABASE_TABLE_FAV_JOBS, new String[]{KEY_FAV_JOB_JSON}, KEY_JOB_ID + " = 1", null, null,
                    null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                byte[] pfBlob = cursor.getBlob(0);
                if (pfBlob != null) {
                    jbRes = CommonUtil.getJobsFromByte(pfBlob);
                }
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return jbRes;
    }


    /**
     * Reads the single practice job row under key 1; null when none has been saved.
     */
    public JobRes getPracticeInterviewJobs() {
        JobRes jbRes = null;
        try {
            Cursor cursor = db.query(DATABASE_TABLE_PRACTICE_INTERVIEW_JOBS, new String[]{KEY_PRACTICE_INTEERVIEW_JOB_JSON}, KEY_JOB_ID + " = 1", null, null,
                    null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                byte[] pfBlob = cursor.getBlob(0);
                if (pfBlob != null) {
                    jbRes = CommonUtil.getJobsFromByte(pfBlob);
                }
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return jbRes;
    }

    /**
     * Fills an AuthenticateRes.Response from the user table. Every row is copied over the same
     * object, so with several rows the last one wins. With no rows the result is an empty Response
     * rather than null, so callers cannot use null to detect a missing user.
     */
    public AuthenticateRes.Response getUserData() {
        AuthenticateRes.Response responseData = null;
        try {
            responseData = new AuthenticateRes().new Response();
            Cursor cursor = db.query(DATABASE_TABLE_USER, new String[]{KEY_USER_EMAIL_ID, KEY_USER_FIRST_NAME,
                            KEY_USER_LAST_NAME, KEY_PHONE_NUMBER, KEY_SECURITY_TOKEN, KEY_REFERRAL_CODE, KEY_HAS_PROFILE, KEY_LOGIN_TYPE, KEY_COUNTRY_CODE, KEY_GOOGLE_PROFILE_CONNECTED,
                            KEY_LINKEDIN_PROFILE_CONNECTED, KEY_FB_PROFILE_CONNECTED
                    }, null, null, null,
                    null, null);
            // The loop assigns the same object for each row; only the final row's values remain.
            if (cursor.moveToFirst()) {
                do {
                    responseData.setEmail(cursor.getString(0));
                    responseData.setFirstName(cursor.getString(1));
                    responseData.setLastName(cursor.getString(2));
                    responseData.setMobileNo(cursor.getString(3));
                    responseData.setUserSecurityToken(cursor.getString(4));
                    // The referral blob is decoded only when stored; otherwise the response keeps
                    // its default.
                    if (cursor.getBlob(5) != null) {
                        responseData.setRefCodes(CommonUtil.getReferralCodeFromByte(cursor.getBlob(5)));
                    }

                    responseData.setHasProfile(cursor.getInt(6) == 0 ? false : true);
                    responseData.setLoginType(cursor.getString(7));
                    responseData.setCountryCode(cursor.getString(8));
                    responseData.setGoogleProfileConnected(cursor.getInt(9) == 0 ? false : true);
                    responseData.setLinkedInProfileConnected(cursor.getInt(10) == 0 ? false : true);
                    responseData.setFbProfileConnected(cursor.getInt(11) == 0 ? false : true);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return responseData;
    }

    /**
     * Lists notifications newest first, because the query orders by the millisecond time in
     * descending order.
     */
    public ArrayList<NotificationRes.Response.Notifications> getNotificationList() {
        ArrayList<NotificationRes.Response.Notifications> notificationArray = new ArrayList<>();
        Gson gson = new Gson();
        try {
            Cursor cursor = db.query(DATABASE_TABLE_NOTIFICATION, new String[]{KEY_JOB_ID, KEY_NOTIFICATION_MSG,
                            KEY_NOTIFICATION_IMG, KEY_NOTIFICATION_READ, KEY_NOTIFICATION_TIME, KEY_NOTIFICATION_SCREEN, KEY_NOTIFICATION_TAGS
                    }, null, null, null,
                    null, KEY_NOTIFICATION_TIME + " DESC", null);
            if (cursor.moveToFirst()) {
                do {

                    NotificationRes.Response.Notifications notificationModel = (new NotificationRes()).new Response().new Notifications();
                    notificationModel.setJobID(cursor.getString(0));
                    notificationModel.setMessage(cursor.getString(1));
                    notificationModel.setImageURL(cursor.getString(2));
                    notificationModel.setReadMsg(cursor.getInt(3) == 0 ? false : true);
                    // The same column feeds both a display string from CommonUtil.LongToString and
                    // the raw milliseconds, which updateNotification takes to mark the item read.
                    notificationModel.setTime(CommonUtil.LongToString(cursor.getLong(4)));
                    notificationModel.setTimeInMillis(cursor.getLong(4));
                    notificationModel.setScreen(cursor.getString(5));
                    notificationModel.setTags(gson.fromJson(cursor.getString(6), ArrayList.class));

                    notificationArray.add(notificationModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return notificationArray;
    }

    /**
     * Counts rows whose read flag is 0; returns 0 on an exception.
     */
    public int getUnreadNotificationCount() {
        int notificationCount = 0;
        try {
            String count = "SELECT count(*) FROM " + DATABASE_TABLE_NOTIFICATION + " where " + KEY_NOTIFICATION_READ + " = 0";
            Cursor mcursor = db.rawQuery(count, null);
            mcursor.moveToFirst();
            notificationCount = mcursor.getInt(0);
            mcursor.close();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        return notificationCount;
    }

    /**
     * Looks up a reference name by type and code. When several rows match, the loop keeps the
     * last; when none match, the result is the empty string.
     */
    public String getRefName(String fieldType, String code) {
        String refName = "";
        try {
            Cursor cursor = db.query(DATABASE_TABLE_REF_DATA, new String[]{KEY_REF_NAME},
                    KEY_REF_TYPE + "= ? AND " + KEY_REF_ID + "= ?", new String[]{String.valueOf(fieldType), String.valueOf(code)}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    refName = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return refName;
    }

    /**
     * Reverse lookup from name to code. When nothing matches, the initial value is returned
     * unchanged, and callers can compare against that literal to detect a miss.
     */
    public String getRefCode(String fieldType, String name) {
        String refCode = "zzzzzzzzz";
        try {
            Cursor cursor = db.query(DATABASE_TABLE_REF_DATA, new String[]{KEY_REF_ID},
                    KEY_REF_TYPE + "= ? AND " + KEY_REF_NAME + "= ?", new String[]{String.valueOf(fieldType), String.valueOf(name)}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    refCode = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return refCode;
    }

    /**
     * Deletes all rows of the named table. The row count is read first: an empty table gives 1 and
     * a non-empty one gives the number deleted, so the result is true whenever the table ends up
     * empty, and false only after an exception. The table name is concatenated into SQL, so it
     * must be one of this class's table constants.
     */
    public boolean clearTable(String table) {
        boolean isCleared = false;
        try {
            int updateResult;
            String count = "select count(*) from " + table;
            Cursor mcursor = db.rawQuery(count, null);
            mcursor.moveToFirst();
            int icount = mcursor.getInt(0);
            mcursor.close();
            // Treating an empty table as success keeps logout from failing on tables that never
            // held data.
            if (icount == 0) {
                updateResult = 1;
            } else if (icount > 0) {
                updateResult = db.delete(table, null, null);
            } else {
                updateResult = -1;
            }
            boolean isUpdated = false;
            if (updateResult > 0) {
                isUpdated = true;
            }
            if (isUpdated) {
                isCleared = true;
            } else {
                isCleared = false;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return isCleared;
    }

    /**
     * Returns code and name pairs for one reference type, or an empty list when none match;
     * getting null would need the ArrayList constructor itself to fail.
     */
    public ArrayList<RefDataRes.Data> getRefDataList(String refType) {
        ArrayList<RefDataRes.Data> dataList = null;
        try {
            dataList = new ArrayList<>();
            Cursor cursor = db.query(DATABASE_TABLE_REF_DATA, new String[]{KEY_REF_ID, KEY_REF_NAME},
                    KEY_REF_TYPE + "= ?", new String[]{String.valueOf(refType)}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    RefDataRes.Data data = new RefDataRes().new Data();
                    data.setCode(cursor.getString(0));
                    data.setName(cursor.getString(1));
                    dataList.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return dataList;
    }

    /**
     * Returns all suggestion names for one type; duplicates stored by repeated inserts come back
     * repeated.
     */
    public ArrayList<String> getTextSuggestDataList(String fieldType) {
        ArrayList<String> dataList = null;
        try {
            dataList = new ArrayList<>();
            Cursor cursor = db.query(DATABASE_TABLE_TEXT_SUGGESTION, new String[]{KEY_TEXT_SUGGEST_NAME},
                    KEY_TEXT_SUGGEST_TYPE + "= ?", new String[]{String.valueOf(fieldType)}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    dataList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return dataList;
    }

    /**
     * Returns every stored search suggestion name, with no type filter.
     */
    public ArrayList<String> getSearchSuggestDataList() {
        ArrayList<String> dataList = null;
        try {
            dataList = new ArrayList<>();
            Cursor cursor = db.query(DATABASE_TABLE_SEARCH_SUGGESTION, new String[]{KEY_SEARCH_SUGGEST_NAME},
                    null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    dataList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return dataList;
    }


    /**
     * Returns the latest ref_data timestamp formatted by CommonUtil.convertLongToString. On an
     * empty table MAX still yields one row holding NULL, getLong reads it as 0, and the result is
     * the formatted value for 0 rather than an empty string.
     */
    public String getLastModifiedDate() {
        String date = "";
        long last_modified_time = 0;
        try {

            Cursor cursor = db.query(DATABASE_TABLE_REF_DATA, new String[]{"MAX(" + KEY_REF_TIME + ")"},
                    null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    last_modified_time = cursor.getLong(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
            date = CommonUtil.convertLongToString(last_modified_time);
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
        return date;
    }

    /**
     * Same MAX scheme over text_suggestion; an empty table again formats 0.
     */
    public String getTextSuggestLastModifiedDate() {
        String date = "";
        long last_modified_time = 0;
        try {

            Cursor cursor = db.query(DATABASE_TABLE_TEXT_SUGGESTION, new String[]{"MAX(" + KEY_REF_TIME + ")"},
                    null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    last_modified_time = cursor.getLong(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
            date = CommonUtil.convertLongToString(last_modified_time);
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
        return date;
    }

    /**
     * Same MAX scheme over search_suggestion, including the rows that insertTimeToSearchData adds
     * with only a time.
     */
    public String getSearchSuggestLastModifiedDate() {
        String date = "";
        long last_modified_time = 0;
        try {

            Cursor cursor = db.query(DATABASE_TABLE_SEARCH_SUGGESTION, new String[]{"MAX(" + KEY_REF_TIME + ")"},
                    null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    last_modified_time = cursor.getLong(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
            date = CommonUtil.convertLongToString(last_modified_time);
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
        return date;
    }

    /**
     * Finds the job ID of an interview with the given service name, status and type. With several
     * matches the last one read wins; with none, the empty string is returned.
     */
    public String getJobIdForFailedService(String serviceName, int interviewStatus, int interviewType) {
        String jobId = "";
        try {
            Cursor cursor = db.query(DATABASE_TABLE_INTERVIEW_DETAIL, new String[]{KEY_JOB_ID},
                    KEY_SERVICE_NAME + "= ? AND " + KEY_INTERVIEW_STATUS + " = " + interviewStatus + " AND " + KEY_INT_TYPE + " = " + interviewType, new String[]{String.valueOf(serviceName)}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    jobId = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
        return jobId;
    }

    /**
     * Same match as getJobIdForFailedService but returns the training flag of the last matching
     * row, or false when nothing matches.
     */
    public boolean getJobTrainingForFailedService(String serviceName, int interviewStatus, int interviewType) {

        boolean isTraining = false;
        try {
            Cursor cursor = db.query(DATABASE_TABLE_INTERVIEW_DETAIL, new String[]{KEY_APP_TRAINING},
                    KEY_SERVICE_NAME + "= ? AND " + KEY_INTERVIEW_STATUS + " = " + interviewStatus + " AND " + KEY_INT_TYPE + " = " + interviewType, new String[]{String.valueOf(serviceName)}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(0) == 1) {
                        isTraining = true;
                    } else {
                        isTraining = false;
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
        return isTraining;

    }

    /**
     * Collects job IDs of type 2 interviews at status 24 whose service start time is at least four
     * hours in the past. The threshold is 4 * 3,600,000 = 14,400,000 ms. A row started at 10:00
     * qualifies from 14:00 on, and a row whose start time is still 0 qualifies at once, because
     * the difference is then the whole current time.
     */
    public ArrayList<String> getJobIdForPendingService() {
        ArrayList<String> failedServiceJobArray = new ArrayList<>();
        try {
            // Current wall-clock milliseconds, the same scale as the start times stored by
            // updateInterviewStatus.
            long currentTime = (new Date()).getTime();
            // 4 hours
            long promptTime = 4 * (60 * 60 * 1000);
            Cursor cursor = db.query(DATABASE_TABLE_INTERVIEW_DETAIL, new String[]{KEY_JOB_ID, KEY_SERVICE_START_TIME},
                    KEY_INTERVIEW_STATUS + " = " + 24 + " AND " + KEY_INT_TYPE + " = " + 2, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {

                    long startTime = cursor.getLong(1);
                    long diff = currentTime - startTime;
                    // The comparison includes equality, so a row exactly four hours old is already
                    // reported.
                    if (diff >= promptTime) {
                        String jobId = cursor.getString(0);
                        failedServiceJobArray.add(jobId);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
        return failedServiceJobArray;
    }

    /**
     * Starts from the pending list and appends type 2 interviews at status 25 whose start time is
     * at least six hours old, 6 * 3,600,000 = 21,600,000 ms. An exception in this part is logged,
     * and the pending IDs collected so far are still returned.
     */
    public ArrayList<String> getJobIdForFailedService() {
        ArrayList<String> jobIdArray = getJobIdForPendingService();
        try {
            long currentTime = (new Date()).getTime();
            long promptTime = 6 * (60 * 60 * 1000);
            Cursor cursor = db.query(DATABASE_TABLE_INTERVIEW_DETAIL, new String[]{KEY_JOB_ID, KEY_SERVICE_START_TIME},
                    KEY_INTERVIEW_STATUS + " = " + 25 + " AND " + KEY_INT_TYPE + " = " + 2, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    long startTime = cursor.getLong(1);
                    long diff = currentTime - startTime;
                    if (diff >= promptTime) {
                        String jobId = cursor.getString(0);
                        jobIdArray.add(jobId);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
        return jobIdArray;
    }

    /**
     * Returns an open cursor over the interview rows for a job and type, with the transfer columns
     * at indexes 12 to 14, or null after an exception. The caller owns the cursor and must close
     * it.
     */
    public Cursor getInterviewDetail(String jobId, int interViewType) {
        Cursor c = null;
        try {

            c = db.query(DATABASE_TABLE_INTERVIEW_DETAIL,
                    new String[]{KEY_JOB_ID, KEY_INTERVIEW_ID, KEY_INT_QUESTIONS, KEY_INT_TYPE, KEY_ANSWERS, KEY_NO_OF_QUESTIONS_COMPLETED,
                            KEY_TOTAL_NO_OF_QUESTIONS, KEY_INTERVIEW_STATUS, KEY_REG_CODE, KEY_ACCESS_CODE, KEY_SECURITY_TOKEN, KEY_JOB_RES
                            , KEY_DWNLD_DATA, KEY_UPLOAD_DATA, KEY_UPLOAD_COMPLETION_DATA}, KEY_JOB_ID + "= ? AND " + KEY_INT_TYPE + " = " + interViewType, new String[]{String.valueOf(jobId)}, null, null, null);

        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
        return c;
    }

    /**
     * Same projection as the type-based lookup, matched on job ID and interview ID instead; the
     * caller closes the cursor.
     */
    public Cursor getInterviewDetail(String jobId, String interview_id) {
        Cursor c = null;
        try {
            c = db.query(DATABASE_TABLE_INTERVIEW_DETAIL,
                    new String[]{KEY_JOB_ID, KEY_INTERVIEW_ID, KEY_INT_QUESTIONS, KEY_INT_TYPE, KEY_ANSWERS, KEY_NO_OF_QUESTIONS_COMPLETED,
                            KEY_TOTAL_NO_OF_QUESTIONS, KEY_INTERVIEW_STATUS, KEY_REG_CODE, KEY_ACCESS_CODE, KEY_SECURITY_TOKEN, KEY_JOB_RES
                            , KEY_DWNLD_DATA, KEY_UPLOAD_DATA, KEY_UPLOAD_COMPLETION_DATA}, KEY_JOB_ID + "= ? AND " + KEY_INTERVIEW_ID + " = ?", new String[]{String.valueOf(jobId), String.valueOf(interview_id)}, null, null, null);
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
        return c;
    }
    /**
     * Returns all interview rows of a job, of any type, with a shorter projection that ends at the
     * security token (index 10); the caller closes the cursor.
     */
    public Cursor getInterviewDetail(String jobId) {
        Cursor c = null;
        try {
            c = db.query(DATABASE_TABLE_INTERVIEW_DETAIL,

                    new String[]{KEY_JOB_ID, KEY_INTERVIEW_ID, KEY_INT_QUESTIONS, KEY_INT_TYPE, KEY_ANSWERS, KEY_NO_OF_QUESTIONS_COMPLETED,
                            KEY_TOTAL_NO_OF_QUESTIONS, KEY_INTERVIEW_STATUS, KEY_REG_CODE, KEY_ACCESS_CODE, KEY_SECURITY_TOKEN}, KEY_JOB_ID + "= ?", new String[]{String.valueOf(jobId)}, null, null, null);

        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
        return c;
    }

    /**
     * Cursor over interviews of any type whose status is 21, 23, 24 or 25; the caller closes it,
     * and it is null after an exception.
     */
    public Cursor getUnfinishedOrPendingJobDetailApplications() {
        Cursor c = null;
        try {
            c = db.query(DATABASE_TABLE_INTERVIEW_DETAIL,

                    new String[]{KEY_JOB_ID, KEY_INTERVIEW_ID, KEY_INT_QUESTIONS, KEY_INT_TYPE, KEY_ANSWERS, KEY_NO_OF_QUESTIONS_COMPLETED,
                            KEY_TOTAL_NO_OF_QUESTIONS, KEY_INTERVIEW_STATUS, KEY_REG_CODE, KEY_ACCESS_CODE, KEY_SECURITY_TOKEN, KEY_JOB_RES}, KEY_INTERVIEW_STATUS + "= " + 23 + " OR " + KEY_INTERVIEW_STATUS + "= " + 21 + " OR " + KEY_INTERVIEW_STATUS + "= " + 25 + " OR " + KEY_INTERVIEW_STATUS + "= " + 24, null, null, null, null);

        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
        return c;
    }


    /**
     * Cursor over type 2 interviews at status 23, 24 or 25. It adds job type, training flag and
     * paid flag at indexes 12 to 14, which the other status cursors lack; the caller closes it.
     */
    public Cursor getUnfinishedJobApplications() {
        Cursor c = null;
        try {
            c = db.query(DATABASE_TABLE_INTERVIEW_DETAIL,
                    new String[]{KEY_JOB_ID, KEY_INTERVIEW_ID, KEY_INT_QUESTIONS, KEY_INT_TYPE, KEY_ANSWERS, KEY_NO_OF_QUESTIONS_COMPLETED,
                            KEY_TOTAL_NO_OF_QUESTIONS, KEY_INTERVIEW_STATUS, KEY_REG_CODE, KEY_ACCESS_CODE, KEY_SECURITY_TOKEN, KEY_JOB_RES, KEY_JOB_TYPE, KEY_APP_TRAINING, KEY_PAID_INTERVIEW}, KEY_INT_TYPE + "= " + 2 + " AND (" + KEY_INTERVIEW_STATUS + "= " + 23 + " OR " + KEY_INTERVIEW_STATUS + "= " + 25 + " OR " + KEY_INTERVIEW_STATUS + "= " + 24 + ")", null, null, null, null);

        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
        return c;
    }

    /**
     * Narrower than getUnfinishedJobApplications: type 2 interviews at status 24 or 25 only; the
     * caller closes the cursor.
     */
    public Cursor getUnfinishedPracticeJobApplications() {
        Cursor c = null;
        try {
            c = db.query(DATABASE_TABLE_INTERVIEW_DETAIL,
                    new String[]{KEY_JOB_ID, KEY_INTERVIEW_ID, KEY_INT_QUESTIONS, KEY_INT_TYPE, KEY_ANSWERS, KEY_NO_OF_QUESTIONS_COMPLETED,
                            KEY_TOTAL_NO_OF_QUESTIONS, KEY_INTERVIEW_STATUS, KEY_REG_CODE, KEY_ACCESS_CODE, KEY_SECURITY_TOKEN, KEY_JOB_RES}, KEY_INT_TYPE + "= " + 2 + " AND (" + KEY_INTERVIEW_STATUS + "= " + 25 + " OR " + KEY_INTERVIEW_STATUS + "= " + 24 + ")", null, null, null, null);

        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
        return c;
    }

    /**
     * Runs the given WHERE clause unchanged against video_detail, so callers must quote values
     * themselves, as the methods here do with sqlEscapeString. The column order is interview ID,
     * question ID, local URI, upload status, server URL, camera flag. Returns null after an
     * exception, and the caller must close the cursor.
     */
    public Cursor getVideoDetail(String whereClause) {
        Cursor c = null;
        try {
            c =
                    db.query(DATABASE_TABLE_VIDEO_DETAIL
                            , new String[]{KEY_INTERVIEW_ID, KEY_QUESTION_ID, KEY_LOCAL_VIDEO_URI,
                                    KEY_UPLOAD_STATUS, KEY_SERVER_VIDEO_URL, KEY_FRONT_CAM_REC}
                            , whereClause, null, null, null, null);
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return c;
    }


    /**
     * Like getVideoDetail but without the camera column, and any exception reaches the caller
     * instead of being logged.
     */
    private Cursor videoDetailCursor(String whereClause) {
        try {
            return db.query(DATABASE_TABLE_VIDEO_DETAIL
                    , new String[]{KEY_INTERVIEW_ID, KEY_QUESTION_ID, KEY_LOCAL_VIDEO_URI,
                            KEY_UPLOAD_STATUS, KEY_SERVER_VIDEO_URL}
                    , whereClause, null, null, null, null);
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Reports whether any video of the interview still has upload_status "0". The first such row
     * closes the cursor and returns true at once; otherwise the cursor is closed after the scan
     * and the result is false, which is also the result after an exception.
     */
    public boolean isStatusPendingPresent(String interviewId) {
        boolean pending_found = false;
        try {
            String whereClause = KEY_INTERVIEW_ID + " =" + DatabaseUtils.sqlEscapeString(String.valueOf(interviewId));
            Cursor cursor = getVideoDetail(whereClause);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String videoStatus = cursor.getString(3);
                    // upload_status is a text column, so pending rows read back as "0"
                    if ("0".equals(videoStatus)) {
                        cursor.close();
                        return true;
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
        return pending_found;
    }

    /**
     * Kept as a separate name, but it performs exactly clearTable; its boolean result is not
     * passed on.
     */
    public void deleteTable(String table) {
        clearTable(table);
    }


    /**
     * Removes every interview_detail row of the job, whatever its type. Returns true when at least
     * one row was deleted. There is no try block, so database errors reach the caller.
     */
    public boolean deleteInterview(String jobId) {
        return db.delete(DATABASE_TABLE_INTERVIEW_DETAIL, KEY_JOB_ID + " =?", new String[]{String.valueOf(jobId)}) > 0;
    }


    /**
     * Removes all video rows of the job, including ones not yet uploaded; true when any row went.
     */
    public boolean deleteInterviewVideoData(String jobId) {
        return db.delete(DATABASE_TABLE_VIDEO_DETAIL, KEY_JOB_ID + " =?", new String[]{String.valueOf(jobId)}) > 0;
    }


    /**
     * Removes the video rows of one question of a job, across all interview IDs stored for it.
     */
    public boolean deleteVideoURI(String jobId, String question_id) {
        return db.delete(DATABASE_TABLE_VIDEO_DETAIL,
                KEY_JOB_ID + " =? AND " + KEY_QUESTION_ID + "= ?", new String[]{String.valueOf(jobId), String.valueOf(question_id)}) > 0;

    }

    /**
     * Empties the user, interview, video, job, application, token, favourites, notification,
     * practice, order and payment tables in that order. The first table that fails to clear makes
     * it return false at once, leaving the tables after it untouched. Reference data and both
     * suggestion tables are kept, so lookups keep working for the next user.
     */
    public boolean logout() {
        boolean isDeleted = true;
        if (clearTable(DATABASE_TABLE_USER)) {
            isDeleted = true;
        } else {
            return false;
        }
        if (clearTable(DATABASE_TABLE_INTERVIEW_DETAIL)) {
            isDeleted = true;
        } else {
            return false;
        }
        if (clearTable(DATABASE_TABLE_VIDEO_DETAIL)) {
            isDeleted = true;
        } else {
            return false;
        }

        if (clearTable(DATABASE_TABLE_JOBS)) {
            isDeleted = true;
        } else {
            return false;
        }

        if (clearTable(TABLE_MY_APPLICATION)) {
            isDeleted = true;
        } else {
            return false;
        }
        if (clearTable(DATABASE_TABLE_AWS_TOKEN)) {
            isDeleted = true;
        } else {
            return false;
        }
        if (clearTable(DATABASE_TABLE_FAV_JOBS)) {
            isDeleted = true;
        } else {
            return false;
        }
        if (clearTable(DATABASE_TABLE_NOTIFICATION)) {
            isDeleted = true;
        } else {
            return false;
        }
        if (clearTable(DATABASE_TABLE_PRACTICE_INTERVIEW_JOBS)) {
            isDeleted = true;
        } else {
            return false;
        }
        if (clearTable(DATABASE_TABLE_ORDER_HISTORY)) {
            isDeleted = true;
        } else {
            return false;
        }
        if (clearTable(DATABASE_TABLE_PAYMENT)) {
            isDeleted = true;
        } else {
            return false;
        }

        return isDeleted;
    }

    /**
     * Builds a map from type plus "_" plus code to name over all reference rows. For example, type
     * LOC with code 12 gives the key "LOC_12". A duplicate key keeps the name from the later row.
     */
    public HashMap<String, String> getHashRefName() {
        HashMap<String, String> refDataHashMap = new HashMap<>();
        try {
            Cursor cursor = db.query(DATABASE_TABLE_REF_DATA, new String[]{KEY_REF_TYPE, KEY_REF_ID, KEY_REF_NAME}, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String ref_field_type = cursor.getString(0);
                    String ref_id = cursor.getString(1);
                    String ref_name = cursor.getString(2);
                    refDataHashMap.put(ref_field_type + "_" + ref_id, ref_name);
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return refDataHashMap;
    }


    /**
     * Always returns a Response object; when no token row exists its fields keep their defaults,
     * so callers have to check the fields rather than test the result for null.
     */
    public AWSTokenRes.Response getAWSToken() {
        AWSTokenRes.Response awsResponse = new AWSTokenRes().new Response();
        try {
            Cursor cursor = db.query(DATABASE_TABLE_AWS_TOKEN, new String[]{KEY_AWS_TOKEN, KEY_AWS_IDENTITY_POOL_ID, KEY_AWS_S3_BUCKET_NAME, KEY_AWS_TIME, KEY_AWS_IDENTITY_ID, KEY_AWS_DEVELOPER_PROVIDER_NAME}, KEY_AWS_ID + " = 1", null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    awsResponse.setAwsToken(cursor.getString(0));
                    awsResponse.setIdentityPoolId(cursor.getString(1));
                    awsResponse.setS3BucketName(cursor.getString(2));
                    awsResponse.setAwsTime(cursor.getLong(3));
                    awsResponse.setIdentityId(cursor.getString(4));
                    awsResponse.setDeveloperProviderName(cursor.getString(5));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        return awsResponse;
    }


    /**
     * Sets the has-profile flag for this email's row; true only when a row matched.
     */
    public boolean updateHasProfile(boolean hasProfile, String emailId) {
        boolean isUpdated = false;
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_HAS_PROFILE, hasProfile ? 1 : 0);
            int update = db.update(DATABASE_TABLE_USER, values, KEY_USER_EMAIL_ID + " = ? ", new String[]{String.valueOf(emailId)});
            if (update > 0) {
                isUpdated = true;
            } else {
                isUpdated = false;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return isUpdated;
    }

    /**
     * Copies the three social flags from the response into this email's row. With no try block, a
     * null response or database error reaches the caller.
     */
    public boolean updateSocialFlags(String userEmailId, AuthenticateRes authRes) {
        boolean isUpdated = false;
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_GOOGLE_PROFILE_CONNECTED, authRes.getResponse().isGoogleProfileConnected() ? 1 : 0);
        initialValues.put(KEY_LINKEDIN_PROFILE_CONNECTED, authRes.getResponse().isLinkedInProfileConnected() ? 1 : 0);
        initialValues.put(KEY_FB_PROFILE_CONNECTED, authRes.getResponse().isFbProfileConnected() ? 1 : 0);
        int update = db.update(DATABASE_TABLE_USER, initialValues,
                KEY_USER_EMAIL_ID + "=?", new String[]{String.valueOf(userEmailId)});
        if (update > 0) {
            isUpdated = true;
        } else {
            isUpdated = false;
        }
        return isUpdated;
    }


    /**
     * Maps each question ID to its local video path for the job's videos with upload_status '0' or
     * 1. Both forms match because the text column converts the number 1 to '1' before comparing.
     * If a question has rows under several interview IDs, the row read last supplies the path.
     */
    public HashMap<String, String> getVideoUri(String jobId) {
        HashMap<String, String> uris = new HashMap<>();
        try {
            String whereClause = KEY_JOB_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(jobId)) + " AND (" + KEY_UPLOAD_STATUS + " = '0' OR " + KEY_UPLOAD_STATUS + "= 1)";
            Cursor cursor = getVideoDetail(whereClause);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    uris.put(cursor.getString(1), cursor.getString(2));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
            }
            Crashlytics.logException(e);
        }
        return uris;
    }

    /**
     * Returns the order history access code for the job, or the empty string when there is no row
     * or an exception occurs.
     */
    public String getAccessCode(String jobId) {
        String accessCode = "";
        try {

            Cursor cursor = db.query(DATABASE_TABLE_ORDER_HISTORY, new String[]{KEY_ORDER_ACCESS_CODE}, KEY_JOB_ID + "= ?", new String[]{String.valueOf(jobId)}, null, null, null);
            if (cursor.moveToFirst()) {
                accessCode = cursor.getString(0);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return accessCode;
    }

    /**
     * Returns the payment table's access code for the job; a row that exists without a code gives
     * null rather than the empty string.
     */
    public String getPaymentAccessCode(String jobId) {
        String accessCode = "";
        try {

            Cursor cursor = db.query(DATABASE_TABLE_PAYMENT, new String[]{KEY_PAYMENT_ACCESS_CODE}, KEY_JOB_ID + "= ?", new String[]{String.valueOf(jobId)}, null, null, null);
            if (cursor.moveToFirst()) {
                accessCode = cursor.getString(0);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return accessCode;
    }

    /**
     * True only when the job's payment row holds 1; no row, any other value, or an exception gives
     * false.
     */
    public boolean isPaymentInitiated(String jobId) {
        boolean isPaymentInitiated = false;
        try {

            Cursor cursor = db.query(DATABASE_TABLE_PAYMENT, new String[]{KEY_PAYMENT_INITIATED}, KEY_JOB_ID + "= ?", new String[]{String.valueOf(jobId)}, null, null, null);
            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) == 1) {
                    isPaymentInitiated = true;
                } else {
                    isPaymentInitiated = false;
                }
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return isPaymentInitiated;
    }

    /**
     * Cursor over type 2 interviews at status 23, 24 or 25 whose job type is at least 3. Rows
     * whose job type is NULL, such as those created by insertAccessCode, fail the comparison and
     * are left out.
     */
    public Cursor getPendingInterviewBasedOnType() {
        Cursor c = null;
        try {
            c = db.query(DATABASE_TABLE_INTERVIEW_DETAIL,
                    new String[]{KEY_JOB_ID, KEY_INTERVIEW_ID, KEY_INT_QUESTIONS, KEY_INT_TYPE, KEY_ANSWERS, KEY_NO_OF_QUESTIONS_COMPLETED,
                            KEY_TOTAL_NO_OF_QUESTIONS, KEY_INTERVIEW_STATUS, KEY_REG_CODE, KEY_ACCESS_CODE, KEY_SECURITY_TOKEN, KEY_JOB_RES}, KEY_INT_TYPE + "= " + 2 + " AND (" + KEY_INTERVIEW_STATUS + "= " + 23 + " OR " + KEY_INTERVIEW_STATUS + "= " + 25 + " OR " + KEY_INTERVIEW_STATUS + "= " + 24 + ") AND (" + KEY_JOB_TYPE + " >= " + 3 + ")", null, null, null, null);

        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
        return c;
    }

    /**
     * Cursor over type 2 interviews at status 24 or 25 with any job type of 0 or more, which again
     * excludes NULL job types; the caller closes it.
     */
    public Cursor getPendingInterviewForPractice() {
        Cursor c = null;
        try {
            c = db.query(DATABASE_TABLE_INTERVIEW_DETAIL,
                    new String[]{KEY_JOB_ID, KEY_INTERVIEW_ID, KEY_INT_QUESTIONS, KEY_INT_TYPE, KEY_ANSWERS, KEY_NO_OF_QUESTIONS_COMPLETED,
                            KEY_TOTAL_NO_OF_QUESTIONS, KEY_INTERVIEW_STATUS, KEY_REG_CODE, KEY_ACCESS_CODE, KEY_SECURITY_TOKEN, KEY_JOB_RES}, KEY_INT_TYPE + "= " + 2 + " AND (" + KEY_INTERVIEW_STATUS + "= " + 25 + " OR " + KEY_INTERVIEW_STATUS + "= " + 24 + ") AND (" + KEY_JOB_TYPE + " >= " + 0 + ")", null, null, null, null);
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
            }
        }
        return c;
    }

    /**
     * Returns the job type of the first row matching job ID and type, or -1 when none matches or
     * the query fails. The type is compared with a quoted literal such as '2', and the integer
     * column converts that text to the number 2 before comparing.
     */
    public int getJobType(String jobID, int intType) {
        try {
            Cursor c = db.query(DATABASE_TABLE_INTERVIEW_DETAIL, new String[]{KEY_JOB_TYPE},
                    KEY_JOB_ID + " = ? AND " + KEY_INT_TYPE + " = '" + intType + "'", new String[]{String.valueOf(jobID)}, null, null, null);

            if (c != null && c.moveToFirst()) {
                Log.d("^&%^&$^&%$^%$ ", "" + c.getInt(0));
                int jobType = c.getInt(0);
                c.close();
                return jobType;
            }
            if (c != null) {
                c.close();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
                Log.e("DBAdapter", "Error in getInterviewDetail, message: " + e.getMessage());
            }
        }

        return -1;
    }

    /**
     * True when the first row for the job and type has the paid flag set to 1; false when the flag
     * is 0, there is no row, or an exception occurs.
     */
    public boolean isPaidInterview(String jobID, int intType) {
        try {
            Cursor c = db.query(DATABASE_TABLE_INTERVIEW_DETAIL, new String[]{KEY_PAID_INTERVIEW},
                    KEY_JOB_ID + " = ? AND " + KEY_INT_TYPE + " = '" + intType + "'", new String[]{String.valueOf(jobID)}, null, null, null);

            if (c != null && c.moveToFirst()) {
                Log.d("^&%^&$^&%$^%$ ", "" + c.getInt(0));
                return c.getInt(0) == 1;
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
                Log.e("DBAdapter", "Error in getInterviewDetail, message: " + e.getMessage());
            }
        }

        return false;
    }

}
