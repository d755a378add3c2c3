/*
 * Serves as the common base for the app's screens. On creation it reads an optional shared job
 * object from the launching intent, sends the user to LoginActivity when the local database shows
 * no login, and loads the stored user data into a UserInfo. While started, it is registered on the
 * default EventBus. It supplies empty LocationListener and IRequestCallback methods, so subclasses
 * override only the ones they use. Subclasses can also call helpers that map server result codes
 * to error text, describe the device and app, swap in the profile fragment, and send Google
 * Analytics hits.
 */
package com.zenletix.videointerview.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.eventbus.Event;
import com.zenletix.videointerview.fragment.ProfileFragment;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.ShareObject;
import com.zenletix.videointerview.model.SystemInfo;
import com.zenletix.videointerview.model.UserInfo;
import com.zenletix.videointerview.task.IRequestCallback;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base activity that the other activities of the app inherit from.
 */
public class SuperActivity extends Activity implements LocationListener,
        IRequestCallback
{
    /**
     * Parcelable passed under the "JOB_ID" intent extra; it stays null when the launching intent
     * has no such extra.
     */
    ShareObject shareObj;
    private String TAG = "SuperActivity";
    /**
     * Session user, built afresh by each PopulateUserInfo call, which onCreate makes once;
     * subclasses may replace it through setUserInfo.
     */
    private UserInfo userInfo;
    // Register with event bus for callback methods
    @Override
    protected void onStart()
    {
        // The isRegistered guard is needed because EventBus throws when the same subscriber is
        // registered twice. Registering here and unregistering in onStop limits event delivery to
        // the time the activity is started.
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    // Unregister from the eventbus
    @Override
    protected void onStop()
    {
        // Pairs with the onStart registration, so a stopped activity receives no posts and the bus
        // drops its reference to it.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    // Called when an event is posted.
    // Subclasses can override if they need
    @Subscribe
    public void onMessageEvent(Event event)
    {

    }

    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo)
    {
        this.userInfo = userInfo;
    }

    /**
     * The location callbacks are empty defaults; nothing in this class requests location updates,
     * so they fire only if a subclass registers the activity with a location provider.
     */
    @Override
    public void onLocationChanged(Location loc)
    {
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e1)
        {

        }

        // The extra is read once to test for it and again to store it, so shareObj keeps its null
        // default when the extra is absent.
        if (getIntent().getParcelableExtra("JOB_ID") != null)
        {
            shareObj = getIntent().getParcelableExtra("JOB_ID");
        }
        // Login is checked before user data is loaded. finish() only marks the activity to close,
        // so the rest of onCreate, including PopulateUserInfo, still runs even when LoginActivity
        // is started.
        checkLoginStatus();
        PopulateUserInfo();
    }

    private void checkLoginStatus()
    {
        if (!checkLoginStatusFromDB())
        {
            finish();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }


    private void saveCommonInfoToPref()
    {
        try
        {
            getSharedPreferences("ES_preference", MODE_PRIVATE);
        }
        catch (Exception e)
        {

        }
    }


    /**
     * Function to populate the session userInfo object from the stored user data
     */
    public void PopulateUserInfo()
    {
        // Copies the stored authentication response into a fresh UserInfo. When no stored response
        // exists, the object keeps only its defaults, so callers get a non-null but empty user
        // rather than null.
        DatabaseHelper db = new DatabaseHelper(getBaseContext());
        AuthenticateRes.Response responseData = db.getUserData();
        userInfo = new UserInfo();
        if (responseData != null)
        {
            userInfo.setEmail(responseData.getEmail());
            userInfo.setFirstName(responseData.getFirstName());
            userInfo.setLastName(responseData.getLastName());
            userInfo.setUserSecurityToken(responseData.getUserSecurityToken());
            userInfo.setMobileNumber(responseData.getMobileNo());
            userInfo.setCountryCode(responseData.getCountryCode());
            userInfo.setLoginType(responseData.getLoginType());
            userInfo.setHasProfile(responseData.isHasProfile());
            userInfo.setLinkedInProfileConnected(responseData.isLinkedInProfileConnected());
            userInfo.setGoogleProfileConnected(responseData.isGoogleProfileConnected());
            userInfo.setFbProfileConnected(responseData.isFbProfileConnected());
            // Only the first referral code is carried over, and only when the list exists, is
            // non-empty and its first entry is non-null. For example, a stored list of three codes
            // yields a one-element list holding the first.
            if (responseData.getRefCodes() != null && responseData.getRefCodes().size() > 0 && responseData.getRefCodes().get(0) != null)
            {
                AuthenticateRes.Response.ReferralCodes refCodes = responseData.getRefCodes().get(0);
                // ReferralCodes is an inner, non-static class of UserInfo, so creating one needs
                // an enclosing UserInfo instance; this extra instance serves only that purpose and
                // is not kept.
                UserInfo userInfo2 = new UserInfo();
                UserInfo.ReferralCodes refCode = userInfo2.new ReferralCodes();
                refCode.setRefCode(refCodes.getRefCode());
                ArrayList<UserInfo.ReferralCodes> userRefCode = new ArrayList<UserInfo.ReferralCodes>();
                userRefCode.add(refCode);
                userInfo.setRefCodes(userRefCode);
            }
        }
        setUserInfo(userInfo);
    }

    /**
     * Empty IRequestCallback defaults; a subclass that issues a request overrides only the
     * matching response and error methods.
     */
    @Override
    public void requestCompleted(Object response)
    {

    }


    @Override
    public void errorCallBack(Object response)
    {


    }

    @Override
    public void imageUploadRes(Object response)
    {

    }

    @Override
    public void imageUploadError(Object response)
    {

    }


    @Override
    public void homeScreenCompleted(Object response)
    {

    }

    @Override
    public void applyOpportunity(Object response)
    {

    }

    @Override
    public void responseConnectAccount(Object response)
    {

    }

    @Override
    public void errorConnectAccount(Object response)
    {

    }

    @Override
    public void responseResumeUpload(Object response)
    {

    }

    @Override
    public void errorResumeUpload(Object response)
    {

    }

    @Override
    public void responseFav(Object response)
    {

    }

    @Override
    public void errorFav(Object response)
    {
    }

    @Override
    public void responseFeedBack(Object response)
    {

    }

    @Override
    public void errorFeedback(Object error)
    {

    }

    @Override
    public void requestProfileCompleted(Object response)
    {

    }


    @Override
    public void errorProfileCallBack(Object response)
    {


    }

    @Override
    public void responseOrderHistory(Object response)
    {


    }

    @Override
    public void errorOrderHistory(Object error)
    {

    }

    @Override
    public void responseEncashCoupons(Object response)
    {

    }

    @Override
    public void updateDeviceInfoCallback(Object response)
    {

    }

    @Override
    public void callBackFromPaymentScreen(String accessCode)
    {

    }

    /**
     * Replaces whatever sits in the R.id.frame_main container with a new ProfileFragment. It works
     * only for subclasses whose layout has that container, and commit() schedules the change
     * rather than applying it at once.
     */
    public void goToProfileFragment()
    {
        Fragment fragment = new ProfileFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_main, fragment);
        fragmentTransaction.commit();
    }

    public void setErrorMsg(TextView txtError, int resCode)
    {
        try
        {
            if (txtError != null)
            {
                // Each listed result code picks its own message; any other code falls back to the
                // same generic error_some_prob text that 20001 uses. A null TextView makes the
                // call a no-op, and exceptions during resource lookup are logged to Crashlytics,
                // not thrown.
                if (resCode == 30004)
                {
                    txtError.setText(getResources()
                            .getString(R.string.authentication_failure));
                }
                else if (resCode == 20001)
                {
                    txtError.setText(getResources().getString(
                            R.string.error_some_prob));
                }
                else if (resCode == 30001)
                {
                    txtError.setText(getResources().getString(
                            R.string.user_not_found));
                }
                else if (resCode == 30003)
                {
                    txtError.setText(getResources().getString(
                            R.string.email_already_registered));
                }
                else if (resCode == EPConstants.ACCESS_CODE_NOT_MATCHED)
                {
                    txtError.setText(getResources().getString(
                            R.string.access_code_not_matched));
                }
                else if (resCode == EPConstants.INVALID_ACCESS_CODE)
                {
                    txtError.setText(getResources().getString(
                            R.string.invalid_access_code));
                }
                else if (resCode == EPConstants.USED_ACCESS_CODE)
                {
                    txtError.setText(getResources().getString(
                            R.string.used_access_code));
                }
                else
                {
                    txtError.setText(getResources().getString(
                            R.string.error_some_prob));
                }
            }
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    private boolean checkFrontCamera()
    {
        boolean flag = false;
        try
        {
            // True only when the device reports both a camera feature and a front-camera feature;
            // any exception leaves it false. Unlike the interview base class, it neither checks
            // the camera permission nor opens the camera.
            flag = (getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA) && getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT));
        }
        catch (Exception e)
        {

        }
        return flag;
    }

    /**
     * Builds one human-readable line with fields separated by " :", for example "Device: Abc X1
     * :Android Version: 9 :Device Space Available: 2000 MB :Front Camera: true". The app version
     * and the calling thread's name are appended only if the package info lookup succeeds.
     */
    public String getAppDetails()
    {
        StringBuffer stBr = new StringBuffer();
        stBr.append("Device: ");
        stBr.append(getDeviceName());
        stBr.append(" :Android Version: ");
        stBr.append(android.os.Build.VERSION.RELEASE);
        stBr.append(" :Device Space Available: ");
        stBr.append(getRemainigDiskSpace() + "");
        stBr.append(" MB");
        stBr.append(" :Front Camera: ");
        stBr.append(checkFrontCamera());
        PackageInfo pInfo = null;
        try
        {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e1)
        {

        }
        if (pInfo != null)
        {
            stBr.append(" :App Version: ");
            stBr.append(pInfo.versionName);
            stBr.append(" :Thread: ");
            stBr.append(Thread.currentThread().getName());
        }
        return stBr.toString();
    }

    /**
     * Carries the same facts as getAppDetails in a SystemInfo object, with two differences: the
     * app version is the integer versionCode as text rather than versionName, and no thread name
     * is recorded.
     */
    public SystemInfo getSystemInfo()
    {
        SystemInfo systemInfo = new SystemInfo();
        systemInfo.setDevice(getDeviceName());
        systemInfo.setAndroidVersion(android.os.Build.VERSION.RELEASE);
        systemInfo.setDeviceSpaceAvailable(getRemainigDiskSpace() + " MB");
        systemInfo.setFrontCameraAvailable(checkFrontCamera());
        PackageInfo pInfo = null;
        try
        {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e1)
        {

        }
        if (pInfo != null)
        {
            systemInfo.setAppVersion(pInfo.versionCode + "");

        }
        return systemInfo;
    }

    public String getDeviceName()
    {
        String deviceName = "";
        try
        {
            // If the model already starts with the manufacturer, only the model is used so the
            // name isn't doubled. For example, manufacturer "abc" with model "abc 7" gives
            // capitalize("abc 7"), while model "Z5" gives capitalize("abc") + " Z5". Any exception
            // yields an empty string.
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer))
            {
                deviceName = CommonUtil.capitalize(model);
            }
            else
            {
                deviceName = CommonUtil.capitalize(manufacturer) + " " + model;
            }
        }
        catch (Exception e)
        {

        }

        return deviceName;
    }

    public long getRemainigDiskSpace()
    {
        long avaiableinMB = 0;
        try
        {
            long availableSpace = -1L;
            // Usable bytes on the external storage directory are divided by 1,024,000 and
            // truncated, so 2,048,000,000 bytes gives 2000. An exception returns 0.
            availableSpace = Environment.getExternalStorageDirectory().getUsableSpace();
            avaiableinMB = availableSpace / 1024000;
        }
        catch (Exception e2)
        {

        }
        return avaiableinMB;
    }

    private boolean checkLoginStatusFromDB()
    {
        // Each check opens a new DatabaseHelper, and the login state is whatever its
        // checkLoginStatus reports.
        return new DatabaseHelper(SuperActivity.this).checkLoginStatus();
    }


    /**
     * Method that handles the GA Tracking for screenview
     */
    public synchronized void trackScreenData(String screenName)
    {
        // Each hit goes through a tracker newly created by getAnalyticsTracker, so calls share no
        // tracker object. The method is synchronized on the activity.
        Tracker t = getAnalyticsTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Method that handles the GA Tracking for Events
     */
    public synchronized void trackEventData(String eventName, String categoryName)
    {
        GoogleAnalytics.getInstance(this);
        Tracker analyticsTracker = getAnalyticsTracker();
        analyticsTracker.send(new HitBuilders.EventBuilder().setCategory(categoryName)
                .setAction(eventName).build());
        // Enabling Advertising Features of Google Analytics
        analyticsTracker.enableAdvertisingIdCollection(true);

    }

    /**
     * Returns the GA tracker for the current environment
     */
    public synchronized Tracker getAnalyticsTracker()
    {
        // Sets the library logger to VERBOSE on every call, then creates a new tracker from the
        // production or development XML resource, depending on CommonUtil.isProdEnv().
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        Logger logger = analytics.getLogger();
        logger.setLogLevel(Logger.LogLevel.VERBOSE);
        Tracker tracker = null;
        if (CommonUtil.isProdEnv())
        {
            tracker = analytics.newTracker(R.xml.global_tracker_production);
        }
        else
        {
            tracker = analytics.newTracker(R.xml.global_tracker_dev);
        }
        return tracker;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
