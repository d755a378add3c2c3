package com.zenletix.videointerview.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.fragment.HomeTileFragment;
import com.zenletix.videointerview.fragment.JobListFragment;
import com.zenletix.videointerview.fragment.MyApplicationsFragment;
import com.zenletix.videointerview.fragment.MyFavouritesFragment;
import com.zenletix.videointerview.fragment.NotificationFragment;
import com.zenletix.videointerview.fragment.OrderHistoryFragment;
import com.zenletix.videointerview.fragment.PracticeInterviewFragment;
import com.zenletix.videointerview.fragment.ProfileFragment;
import com.zenletix.videointerview.fragment.RewardsFragment;
import com.zenletix.videointerview.fragment.SettingsFragment;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.HomeTileRes;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.ShareObject;
import com.zenletix.videointerview.model.ViewProfileModel;
import com.zenletix.videointerview.model.ViewProfileRes;
import com.zenletix.videointerview.videoCompression.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole app: settings, date and time strings, model blobs for the
 * database, media files, dialogs, broadcasts and drawer navigation.
 *
 * Time strings: every time the app stores, compares or sends (getCurrentTime, convertLongToString,
 * LongToString, getDOBDate) uses the server's ISO form in UTC, e.g. "2016-08-01T04:09:12.158Z".
 * The parsers also accept the same form without milliseconds and plain "yyyy-MM-dd" dates.
 */
public class CommonUtil {

    private static final String TAG = "CommonUtil";

    /**
     * Debug logging switch. Most catch blocks only print their stack trace when this is true.
     */
    private static final boolean PRINT_DEBUG = true;

    /**
     * Production switch. False selects the development analytics tracker and makes the answer
     * uploads send an explicit JSON Content-Type header, which the local backend accepts.
     */
    private static final boolean PROD_ENV = false;

    /**
     * Path under the base URL where every mobile API lives.
     */
    private static final String API_PATH = "/rest/mobile/v2/";

    /**
     * Broadcast sent after a server notification has been stored, so an open notification list
     * can reload.
     */
    public static final String ACTION_SERVER_NOTIFICATION = "com.zenletix.videointerview.SERVER_NOTIFICATION";

    /**
     * Broadcast sent whenever an interview upload service finishes a step (done, failed or
     * retrying), so open screens can refresh the application status.
     */
    public static final String ACTION_UPLOAD_COMPLETION = "com.zenletix.videointerview.UPLOAD_COMPLETION";

    /**
     * Media types of getOutputMediaFile.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int MEDIA_TYPE_AUDIO = 3;

    /**
     * Prefix of the compressed copy of an answer video. The copy sits next to its source, so
     * removing the prefix from its path gives the source path (the upload services rely on this
     * when they delete both files).
     */
    public static final String COMPRESSED_PREFIX = "Compressed_";

    /**
     * Drawer items, in the order of the navigation drawer. drawerSelectionItem opens the matching
     * fragment in R.id.frame_main.
     * 0 Home, 1 Profile, 2 Opportunities (job list), 3 My Favourites, 4 My Applications,
     * 5 Notifications, 6 Rewards, 7 Order History, 8 Practice Interviews, 9 Settings.
     */
    public static final int DRAWER_HOME = 0;
    public static final int DRAWER_PROFILE = 1;
    public static final int DRAWER_OPPORTUNITIES = 2;
    public static final int DRAWER_FAVOURITES = 3;
    public static final int DRAWER_MY_APPLICATIONS = 4;
    public static final int DRAWER_NOTIFICATIONS = 5;
    public static final int DRAWER_REWARDS = 6;
    public static final int DRAWER_ORDER_HISTORY = 7;
    public static final int DRAWER_PRACTICE_INTERVIEWS = 8;
    public static final int DRAWER_SETTINGS = 9;

    /**
     * Field IDs of the job application form, in display order. PreInterviewActivity stores the
     * answers in ES_preference under the same keys.
     */
    private static final String[] APPLICATION_FORM_FIELDS = {"employCur", "compCur", "collegeName",
            "currentDes", "joinIn", "locationPrf", "expCTC", "cert", "typingSpd", "typingAcc",
            "testName", "testScore", "travelOp", "shiftPref", "source", "sourceName"};

    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String[] PARSE_FORMATS = {ISO_FORMAT, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd"};
    private static final String DISPLAY_DATE_FORMAT = "dd MMM yyyy";
    private static final String DISPLAY_DATE_TIME_FORMAT = "dd MMM yyyy, hh:mm a";
    private static final String LOGGER_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String FILE_TIME_FORMAT = "yyyyMMdd_HHmmss_SSS";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern PHONE_PATTERN = Pattern.compile("^[0-9]{6,15}$");

    // ---------------------------------------------------------------- settings

    public static boolean isPrintDebug() {
        return PRINT_DEBUG;
    }

    public static boolean isProdEnv() {
        return PROD_ENV;
    }

    public static String getBaseURL(Context context) {
        return context.getString(R.string.base_url);
    }

    public static String getAPIURL(Context context, String apiName) {
        return getBaseURL(context) + API_PATH + apiName;
    }

    public static String getAppKey(Context context) {
        return context.getString(R.string.app_key);
    }

    public static String[] getApplicationFormFields() {
        return APPLICATION_FORM_FIELDS.clone();
    }

    // ---------------------------------------------------------------- strings and numbers

    /**
     * True when the string holds something other than blanks.
     */
    public static boolean checkNull(String value) {
        return value != null && value.trim().length() > 0;
    }

    public static String capitalize(String value) {
        if (!checkNull(value)) {
            return "";
        }
        char first = value.charAt(0);
        if (Character.isUpperCase(first)) {
            return value;
        }
        return Character.toUpperCase(first) + value.substring(1);
    }

    public static double convertStringToDouble(String value) {
        try {
            if (checkNull(value)) {
                return Double.parseDouble(value.trim());
            }
        } catch (NumberFormatException e) {
            if (isPrintDebug()) {
                Log.e(TAG, "Not a number: " + value);
            }
        }
        return 0;
    }

    /**
     * Strict email check, an empty value is not valid.
     */
    public static boolean isEmailValid(String email) {
        return checkNull(email) && EMAIL_PATTERN.matcher(email.trim()).matches();
    }

    /**
     * Email check for optional fields: an empty value passes, anything else must be an email.
     */
    public static boolean isValidEmail(String email) {
        return !checkNull(email) || isEmailValid(email);
    }

    /**
     * The number without its country code: 6 to 15 digits.
     */
    public static boolean isPhoneValid(String phone) {
        return checkNull(phone) && PHONE_PATTERN.matcher(phone.trim()).matches();
    }

    public static float convertDpToPixel(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    // ---------------------------------------------------------------- date and time

    private static SimpleDateFormat isoFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Parses the server time forms (see the class comment). Returns null when nothing matches.
     */
    private static Date parseDate(String value) {
        if (!checkNull(value)) {
            return null;
        }
        for (String pattern : PARSE_FORMATS) {
            try {
                SimpleDateFormat format = isoFormat(pattern);
                format.setLenient(false);
                return format.parse(value.trim());
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    public static long currentTimeInMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Now, in the server's ISO form (UTC).
     */
    public static String getCurrentTime() {
        return isoFormat(ISO_FORMAT).format(new Date());
    }

    /**
     * Local time for log lines.
     */
    public static String getLoggerTime() {
        return new SimpleDateFormat(LOGGER_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Milliseconds to the server's ISO form, e.g. for lastModifiedTime.
     */
    public static String convertLongToString(long timeInMillis) {
        return isoFormat(ISO_FORMAT).format(new Date(timeInMillis));
    }

    /**
     * Same as convertLongToString; used for the stored notification times.
     */
    public static String LongToString(long timeInMillis) {
        return convertLongToString(timeInMillis);
    }

    /**
     * A server time (ISO form) to milliseconds. An unreadable value gives the current time.
     */
    public static long convertStringToLong(String time) {
        Date date = parseDate(time);
        return date != null ? date.getTime() : currentTimeInMillis();
    }

    /**
     * Notification time for a list row, in local time, e.g. "05 Mar 2017, 10:30 AM".
     */
    public static String convertLongToDisplayableString(String time) {
        Date date = parseDate(time);
        if (date == null) {
            return "";
        }
        return convertLongToDisplayableString(date.getTime());
    }

    public static String convertLongToDisplayableString(long timeInMillis) {
        return new SimpleDateFormat(DISPLAY_DATE_TIME_FORMAT, Locale.US).format(new Date(timeInMillis));
    }

    /**
     * A date from the server or getDOBDate as "05 Mar 1990". The date is read and shown in UTC,
     * so a date of birth stored as midnight UTC keeps its day everywhere. An unreadable value is
     * returned as it is.
     */
    public static String getDisplayableDate(String date) {
        Date parsed = parseDate(date);
        if (parsed == null) {
            return date == null ? "" : date;
        }
        return isoFormat(DISPLAY_DATE_FORMAT).format(parsed);
    }

    /**
     * A date picker value "d-M-yyyy" (e.g. "5-3-1990") to the ISO form at midnight UTC. An
     * unreadable value gives "".
     */
    public static String getDOBDate(String date) {
        try {
            SimpleDateFormat format = isoFormat("d-M-yyyy");
            format.setLenient(false);
            return isoFormat(ISO_FORMAT).format(format.parse(date.trim()));
        } catch (Exception e) {
            if (isPrintDebug()) {
                Log.e(TAG, "Invalid date of birth: " + date);
            }
        }
        return "";
    }

    /**
     * True when the date lies before today, i.e. today is greater than the date. A date of
     * birth of today or in the future, or an unreadable one, gives false.
     */
    public static boolean isBeforeToday(String date) {
        Date parsed = parseDate(date);
        if (parsed == null) {
            return false;
        }
        Calendar local = Calendar.getInstance();
        Calendar todayUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        todayUtc.clear();
        todayUtc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return parsed.getTime() < todayUtc.getTimeInMillis();
    }

    /**
     * Seconds from startTime to endTime (both getCurrentTime strings). 0 when either is missing
     * or unreadable.
     */
    public static long getTimeDurationBetweenDates(String startTime, String endTime) {
        Date start = parseDate(startTime);
        Date end = parseDate(endTime);
        if (start == null || end == null) {
            return 0;
        }
        return (end.getTime() - start.getTime()) / 1000;
    }

    /**
     * Time taken for one answer, in seconds, never negative.
     */
    public static long getTimeDurationInSec(String beginTime, String endTime) {
        return Math.max(0, getTimeDurationBetweenDates(beginTime, endTime));
    }

    /**
     * Total interview time as "12 min 5 sec".
     */
    public static String differenceInTime(String startTime, String endTime) {
        long seconds = getTimeDurationInSec(startTime, endTime);
        return (seconds / 60) + " min " + (seconds % 60) + " sec";
    }

    /**
     * Timer text for a time limit in milliseconds: "mm:ss", or "hh:mm:ss" from an hour on.
     */
    public static String getTimeFormat(int timeInMillis) {
        long totalSeconds = Math.max(0, timeInMillis) / 1000;
        long hrs = totalSeconds / 3600;
        long min = (totalSeconds % 3600) / 60;
        long sec = totalSeconds % 60;
        if (hrs != 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hrs, min, sec);
        }
        return String.format(Locale.US, "%02d:%02d", min, sec);
    }

    // ---------------------------------------------------------------- model blobs

    /**
     * A model as Gson JSON bytes (UTF-8), the form of every model blob in the database.
     */
    public static byte[] getBytesFromModel(Object model) {
        if (model == null) {
            return null;
        }
        return new Gson().toJson(model).getBytes(UTF_8);
    }

    public static String getStringFromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return new String(bytes, UTF_8);
    }

    private static <T> T getModelFromBytes(byte[] bytes, Type type) {
        try {
            String json = getStringFromBytes(bytes);
            if (checkNull(json)) {
                return new Gson().fromJson(json, type);
            }
        } catch (Exception e) {
            if (isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        return null;
    }

    public static ViewProfileModel getProfileModelFromByte(byte[] bytes) {
        return getModelFromBytes(bytes, ViewProfileModel.class);
    }

    /**
     * The stored profile completion formula (weights per profile item, see ProfileCompleteness
     * for the score of each item).
     */
    public static ViewProfileRes.ProfileCompletion getProfileCompletion(byte[] bytes) {
        return getModelFromBytes(bytes, ViewProfileRes.ProfileCompletion.class);
    }

    public static JobRes getJobsFromByte(byte[] bytes) {
        return getModelFromBytes(bytes, JobRes.class);
    }

    public static HomeTileRes getHomeTilesFromByte(byte[] bytes) {
        return getModelFromBytes(bytes, HomeTileRes.class);
    }

    public static ArrayList<AuthenticateRes.Response.ReferralCodes> getReferralCodeFromByte(byte[] bytes) {
        return getModelFromBytes(bytes, new TypeToken<ArrayList<AuthenticateRes.Response.ReferralCodes>>() {
        }.getType());
    }

    // ---------------------------------------------------------------- files

    /**
     * The app's folder on external storage (videoCompression/Config), created when missing.
     */
    private static File getAppDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory(), Config.VIDEO_COMPRESSOR_APPLICATION_DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Could not create " + dir);
        }
        return dir;
    }

    private static File getSubDirectory(String name) {
        File dir = new File(getAppDirectory(), name.replace("/", ""));
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Could not create " + dir);
        }
        return dir;
    }

    /**
     * Folder of the recorded answers until they are uploaded.
     */
    public static File getTempDirectory() {
        return getSubDirectory(Config.VIDEO_COMPRESSOR_TEMP_DIR);
    }

    /**
     * Working folder of the video compressor.
     */
    public static File getCompressedDirectory() {
        return getSubDirectory(Config.VIDEO_COMPRESSOR_COMPRESSED_VIDEOS_DIR);
    }

    private static String fileTime() {
        return new SimpleDateFormat(FILE_TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Keeps file names usable as an S3 key and inside a "file://" URI.
     */
    private static String safeName(String value) {
        if (value == null) {
            return "";
        }
        return value.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * File for a recorded answer: type 2 video "VID_<interviewID>_<qID>_<time>.mp4", type 3 audio
     * "AUD_<interviewID>_<qID>_<time>.3gp", type 1 image ".jpg", in the temp folder. The file
     * name is the S3 key of the upload, hence the time stamp that keeps retakes apart.
     */
    public static File getOutputMediaFile(int type, String interviewID, String qID) {
        String prefix;
        String extension;
        switch (type) {
            case MEDIA_TYPE_IMAGE:
                prefix = "IMG_";
                extension = ".jpg";
                break;
            case MEDIA_TYPE_AUDIO:
                prefix = "AUD_";
                extension = ".3gp";
                break;
            case MEDIA_TYPE_VIDEO:
            default:
                prefix = "VID_";
                extension = ".mp4";
                break;
        }
        String name = prefix + safeName(interviewID) + "_" + safeName(qID) + "_" + fileTime() + extension;
        return new File(getTempDirectory(), name);
    }

    /**
     * File for a new profile video.
     */
    public static File storeProfileVideo() {
        return new File(getAppDirectory(), "Profile_video_" + fileTime() + ".mp4");
    }

    /**
     * Looks for a local copy by file name (the last part of an S3 URL) in the app's folders.
     * Returns null when there is none.
     */
    public static File isFileExists(String fileName) {
        if (!checkNull(fileName)) {
            return null;
        }
        File[] folders = {getTempDirectory(), getAppDirectory(), getCompressedDirectory()};
        for (File folder : folders) {
            File file = new File(folder, fileName);
            if (file.isFile() && file.length() > 0) {
                return file;
            }
        }
        return null;
    }

    /**
     * Saves a camera thumbnail as a JPEG in the app's folder and returns its path, or null.
     */
    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(getAppDirectory(), "IMG_" + fileTime() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            if (isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        } finally {
            closeQuietly(out);
        }
        return null;
    }

    /**
     * The file to upload for a profile picture ("Image") or a document ("File", with its
     * extension) picked as a local path Uri. The file is copied into the app's folder under a
     * unique name, since the name becomes the S3 key. Returns null when the source is missing;
     * the source itself when the copy fails.
     */
    public static File profileImagePath(Uri uri, String type, String extension) {
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        File source = new File(uri.getPath());
        if (!source.isFile()) {
            return null;
        }
        String ext = extension;
        if (!checkNull(ext)) {
            String name = source.getName();
            int dot = name.lastIndexOf('.');
            ext = dot >= 0 ? name.substring(dot) : ".jpg";
        } else if (!ext.startsWith(".")) {
            ext = "." + ext;
        }
        String prefix = "File".equalsIgnoreCase(type) ? "FILE_" : "IMG_";
        File target = new File(getAppDirectory(), prefix + fileTime() + safeName(ext));
        try {
            copyFile(source, target);
            return target;
        } catch (IOException e) {
            if (isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
            return source;
        }
    }

    private static void copyFile(File source, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /**
     * True when external storage has more than the given number of megabytes free. When StatFs
     * knows no blocks of the volume, the file system's usable space is taken instead.
     */
    @SuppressWarnings("deprecation")
    public static boolean isDiscMemoryAvailabile(Long requiredMB) {
        try {
            File storage = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(storage.getPath());
            long availableBytes;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableBytes = stat.getBlockCountLong() > 0 ? stat.getAvailableBytes() : storage.getUsableSpace();
            } else {
                availableBytes = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            }
            long availableMB = availableBytes / (1024 * 1024);
            long required = requiredMB != null ? requiredMB : 0;
            return availableMB > required;
        } catch (Exception e) {
            if (isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        return false;
    }

    // ---------------------------------------------------------------- device

    public static boolean checkFrontCamera(Context context) {
        try {
            if (context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                return true;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return true;
                }
            }
        } catch (Exception e) {
            if (isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean checkInternetConnectivity(Context context) {
        return new ConnectionDetector(context).checkDataConnection();
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            View focus = activity.getCurrentFocus();
            if (focus == null) {
                focus = activity.getWindow().getDecorView();
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        } catch (Exception e) {
            if (isPrintDebug()) {
                e.printStackTrace();
            }
        }
    }

    // ---------------------------------------------------------------- dialogs

    /**
     * Alert with an OK button; a toast when the context cannot show a dialog (not an Activity).
     */
    public static void showMessage(Context context, String message) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (!(context instanceof Activity)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.alert))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Error dialog for a failed registration / profile update: 20004 invalid email, 20005 invalid
     * phone, 30003 already registered, anything else the generic error.
     */
    public static void displayDismissError(int resCode, Activity activity) {
        if (activity == null) {
            return;
        }
        int message;
        switch (resCode) {
            case 20004:
                message = R.string.error_register_invalid_email_id;
                break;
            case 20005:
                message = R.string.error_register_phone_num;
                break;
            case 30003:
                message = R.string.email_already_registered;
                break;
            default:
                message = R.string.error_some_prob;
                break;
        }
        showMessage(activity, activity.getString(message));
    }

    public static void showNoConnectivityDialog(Context context) {
        if (context == null) {
            return;
        }
        showMessage(context, context.getString(R.string.error_no_connectivity));
    }

    // ---------------------------------------------------------------- sharing

    /**
     * Link for sharing a job: base URL + "/share" with the parameters checkRedirectURL reads back.
     */
    public static String createShareURL(Context context, String jobID, String refCode, String empName) {
        Uri.Builder builder = Uri.parse(getBaseURL(context)).buildUpon().appendPath("share")
                .appendQueryParameter("screenName", "jobs");
        if (checkNull(jobID)) {
            builder.appendQueryParameter("jobID", jobID);
        }
        if (checkNull(refCode)) {
            builder.appendQueryParameter("referralCode", refCode);
        }
        if (checkNull(empName)) {
            builder.appendQueryParameter("orgName", empName);
        }
        builder.appendQueryParameter("utm_source", "app")
                .appendQueryParameter("utm_medium", "share")
                .appendQueryParameter("utm_term", "JOB");
        return builder.build().toString();
    }

    /**
     * Link for sharing the app with the user's referral code.
     */
    public static String createAppShareURL(Context context, String refCode) {
        Uri.Builder builder = Uri.parse(getBaseURL(context)).buildUpon().appendPath("share");
        if (checkNull(refCode)) {
            builder.appendQueryParameter("referralCode", refCode);
        }
        builder.appendQueryParameter("utm_source", "app")
                .appendQueryParameter("utm_medium", "share")
                .appendQueryParameter("utm_term", "APP");
        return builder.build().toString();
    }

    /**
     * Reads a shared link (createShareURL / createAppShareURL) that opened the app. Returns null
     * when the link carries none of the known parameters.
     */
    public static ShareObject checkRedirectURL(String url) {
        if (!checkNull(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.isOpaque()) {
            return null;
        }
        String screenName = uri.getQueryParameter("screenName");
        String refCode = uri.getQueryParameter("referralCode");
        String jobID = uri.getQueryParameter("jobID");
        String utmTerm = uri.getQueryParameter("utm_term");
        String utmSource = uri.getQueryParameter("utm_source");
        String utmMedium = uri.getQueryParameter("utm_medium");
        String jobTags = uri.getQueryParameter("jobTags");
        if (screenName == null && refCode == null && jobID == null && utmTerm == null
                && utmSource == null && utmMedium == null && jobTags == null) {
            return null;
        }
        ShareObject shareObject = new ShareObject();
        shareObject.setScreenName(screenName);
        shareObject.setRefCode(refCode);
        shareObject.setJobID(jobID);
        shareObject.setUtm_term(utmTerm);
        shareObject.setUtm_source(utmSource);
        shareObject.setUtm_medium(utmMedium);
        shareObject.setJobTags(jobTags);
        return shareObject;
    }

    // ---------------------------------------------------------------- broadcasts

    private static void sendLocalBroadcast(Context context, String action) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void broadcastServerNotificationReceiver(Context context) {
        sendLocalBroadcast(context, ACTION_SERVER_NOTIFICATION);
    }

    public static void broadcastUploadCompletion(Context context) {
        sendLocalBroadcast(context, ACTION_UPLOAD_COMPLETION);
    }

    // ---------------------------------------------------------------- navigation

    /**
     * Opens drawer item index (see DRAWER_*) in R.id.frame_main and commits the transaction. Every
     * item but Home goes on the back stack. Unknown indexes do nothing.
     */
    public static void drawerSelectionItem(int index, FragmentTransaction fragmentTransaction, Activity activity) {
        if (fragmentTransaction == null || activity == null || activity.isFinishing()) {
            return;
        }
        Fragment fragment;
        switch (index) {
            case DRAWER_HOME:
                fragment = new HomeTileFragment();
                break;
            case DRAWER_PROFILE:
                fragment = new ProfileFragment();
                break;
            case DRAWER_OPPORTUNITIES:
                fragment = new JobListFragment();
                break;
            case DRAWER_FAVOURITES:
                fragment = new MyFavouritesFragment();
                break;
            case DRAWER_MY_APPLICATIONS:
                fragment = new MyApplicationsFragment();
                break;
            case DRAWER_NOTIFICATIONS:
                fragment = new NotificationFragment();
                break;
            case DRAWER_REWARDS:
                fragment = new RewardsFragment();
                break;
            case DRAWER_ORDER_HISTORY:
                fragment = new OrderHistoryFragment();
                break;
            case DRAWER_PRACTICE_INTERVIEWS:
                fragment = new PracticeInterviewFragment();
                // The same tags as the home screen's practice tile (section 4), from the stored tiles.
                HomeTileRes homeTiles = new DatabaseHelper(activity).getHomeTiles();
                if (homeTiles != null && homeTiles.getResponse() != null && homeTiles.getResponse().getSection4() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("job_tags", homeTiles.getResponse().getSection4().getTileData().getTags());
                    fragment.setArguments(bundle);
                }
                break;
            case DRAWER_SETTINGS:
                fragment = new SettingsFragment();
                break;
            default:
                return;
        }
        hideSoftKeyboard(activity);
        try {
            fragmentTransaction.replace(R.id.frame_main, fragment);
            if (index != DRAWER_HOME) {
                fragmentTransaction.addToBackStack("");
            }
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            if (isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }
}
