/*
 * Serves as the base for the interview recording screens. onCreate loads the stored user's email,
 * profile flag and security token into a UserInfo, and helpers let a subclass prepare the device
 * for recording. The camera checks combine the CAMERA permission, the declared hardware features
 * and a trial open and release of camera 0 or 1, while initialiseVideoQuality checks camcorder
 * profiles for camera 1. Ringer handling shares static EPConstants fields: checkPhoneVolumeState
 * records the current mode before phoneOnSilent changes it, and setPhoneVolumeState restores it
 * later. The IRequestCallback methods are empty defaults.
 */
package com.zenletix.videointerview.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.UserInfo;
import com.zenletix.videointerview.task.IRequestCallback;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

public class SuperInterviewActivity extends Activity implements IRequestCallback
{
    public final static String TAG = "SuperInterview";
    /**
     * Set by PopulateUserInfo during onCreate.
     */
    private UserInfo userInfo;

    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo)
    {
        this.userInfo = userInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PopulateUserInfo();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    protected void acquireWakeLock()
    {
        // The window flag keeps the screen on only while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager.WakeLock wl = null;
        try
        {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
            if (wl.isHeld())
            {
                wl.acquire();
            }
        }
        catch (Exception e)
        {
            // If wake lock setup throws, any lock already created is released, and a failure of
            // that release is ignored.
            try
            {
                if (wl != null)
                {
                    wl.release();
                }
            }
            catch (Exception e1)
            {

            }
        }
    }

    public boolean checkFrontCamera()
    {
        boolean flag = false;
        try
        {
            // Returns false without touching the camera when the CAMERA permission is missing.
            // With the permission, both feature flags must hold before
            // checkFrontCameraForHardWareIssues actually opens camera 1.
            if (ContextCompat.checkSelfPermission(getBaseContext(),
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                flag = (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                        && getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT));
                if (flag)
                    flag = checkFrontCameraForHardWareIssues();
            }
        }
        catch (Exception e)
        {

        }
        return flag;
    }

    public boolean checkBackCamera()
    {
        boolean flag = false;
        try
        {
            if (ContextCompat.checkSelfPermission(getBaseContext(),
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                // FEATURE_CAMERA_ANY is also true on a device with only a front camera, so the
                // trial open of camera 0 is what confirms a usable camera at that id.
                flag = (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                        && getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));
                if (flag)
                    flag = checkBackCameraForHardWareIssues(0);
            }
        }
        catch (Exception e)
        {

        }
        return flag;
    }

    // Opens the back camera to make sure it can actually be used
    public boolean checkBackCameraForHardWareIssues(int camID)
    {
        Camera camera = null;
        boolean status = false;
        try
        {
            // Camera.open throws when the camera is missing or held elsewhere, which lands in the
            // catch with status still false. The finally block runs before either return.
            camera = Camera.open(0);
            status = camera != null;
            return status;
        }
        catch (Exception e)
        {
            CommonUtil.isPrintDebug();
            return status;
        }
        finally
        {
            // The camera is released only after a successful open, when it is non-null. Without
            // the release the device would stay held, and a later open for recording would fail.
            if (status)
                camera.release();
        }
    }

    // Opens the front camera to make sure it can actually be used
    public boolean checkFrontCameraForHardWareIssues()
    {
        Camera camera = null;
        boolean status = false;
        try
        {
            camera = Camera.open(1);
            status = camera != null;
            return status;
        }
        catch (Exception e)
        {
            CommonUtil.isPrintDebug();
            return status;
        }
        finally
        {
            if (status)
                camera.release();
        }
    }

    protected void phoneOnSilent()
    {
        // Without READ_PHONE_STATE granted, the ringer mode is left as it is.
        if (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            AudioManager audioManager = (AudioManager) getBaseContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    @SuppressLint("NewApi")
    protected void muteRecordSound(Camera mCamera)
    {
        int sdkVersion = Build.VERSION.SDK_INT;
        // Camera.enableShutterSound exists only from API 17. Older devices, and a missing camera or
        // one that can't turn its shutter sound off, fall back to silencing the ringer instead.
        if (sdkVersion >= 17)
        {
            if (mCamera == null || !mCamera.enableShutterSound(false))
            {
                phoneOnSilent();
            }
        }
        else
        {
            phoneOnSilent();
        }
    }

    public String getDeviceName()
    {
        String deviceName = "";
        try
        {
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

    // Checks whether the front camera (id 1) supports one of the low video qualities
    public boolean initialiseVideoQuality()
    {
        boolean supportVideoQual = true;
        try
        {
            // The result is true when camera 1 has a CIF or QCIF profile, and QVGA decides only
            // when both are missing. A camera with just QVGA gives true, one with none of the
            // three gives false, and any exception also gives false.
            if (!CamcorderProfile.hasProfile(1, CamcorderProfile.QUALITY_CIF)
                    && !CamcorderProfile.hasProfile(1, CamcorderProfile.QUALITY_QCIF))
            {
                if (!CamcorderProfile.hasProfile(1, CamcorderProfile.QUALITY_QVGA))
                {
                    supportVideoQual = false;
                }
            }
        }
        catch (Exception e)
        {
            CommonUtil.isPrintDebug();
            supportVideoQual = false;
        }
        return supportVideoQual;
    }

    public void setPhoneVolumeState()
    {
        if (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // After checkPhoneVolumeState has run, exactly one of the three saved fields equals
            // its AudioManager constant, so this restores the mode saved there. For example, a
            // phone that was on vibrate has only RINGER_MODE_VIBRATE set and reaches the second
            // branch.
            if (EPConstants.RINGER_MODE_SILENT == AudioManager.RINGER_MODE_SILENT)
            {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
            else if (EPConstants.RINGER_MODE_VIBRATE == AudioManager.RINGER_MODE_VIBRATE)
            {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
            else if (EPConstants.RINGER_MODE_NORMAL == AudioManager.RINGER_MODE_NORMAL)
            {
                // The music volume is read before the ringer switches back to normal and written
                // back afterwards, so the mode change leaves media volume where it was. Flag 0
                // shows no volume UI.
                int preVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, preVol, 0);
            }
        }
    }

    public void checkPhoneVolumeState()
    {
        if (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // All three fields are reset to -1, which matches no ringer mode, so a mode recorded
            // by an earlier call cannot linger beside the current one.
            EPConstants.RINGER_MODE_SILENT = -1;
            EPConstants.RINGER_MODE_VIBRATE = -1;
            EPConstants.RINGER_MODE_NORMAL = -1;
            switch (am.getRingerMode())
            {
                case AudioManager.RINGER_MODE_SILENT:
                    EPConstants.RINGER_MODE_SILENT = AudioManager.RINGER_MODE_SILENT;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    EPConstants.RINGER_MODE_VIBRATE = AudioManager.RINGER_MODE_VIBRATE;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    EPConstants.RINGER_MODE_NORMAL = AudioManager.RINGER_MODE_NORMAL;
                    break;
            }
        }
    }

    /**
     * Empty IRequestCallback defaults; subclasses override only the callbacks for the requests
     * they issue.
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

    public synchronized void trackScreenData(String screenName)
    {
        // Each call builds a new tracker through getAnalyticsTracker and sends a screen-view hit
        // under the given name.
        Tracker t = getAnalyticsTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    public synchronized Tracker getAnalyticsTracker()
    {
        // The logger is set to VERBOSE on every call, and CommonUtil.isProdEnv() chooses the
        // tracker's XML configuration.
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

    /**
     * Reports a caught exception to Crashlytics without rethrowing it.
     */
    public void logException(Exception e)
    {
        Crashlytics.logException(e);
    }

    @Override
    public void callBackFromPaymentScreen(String accessCode)
    {

    }

    /**
     * Function to populate the session userInfo object from the stored user data
     */
    public void PopulateUserInfo()
    {
        // Copies only the email, profile flag and security token from the stored login data.
        // responseData is used without a null check, so stored user data must exist when onCreate
        // runs.
        DatabaseHelper db = new DatabaseHelper(getBaseContext());
        AuthenticateRes.Response responseData = db.getUserData();
        userInfo = new UserInfo();
        userInfo.setEmail(responseData.getEmail());
        userInfo.setHasProfile(responseData.isHasProfile());
        userInfo.setUserSecurityToken(responseData.getUserSecurityToken());

        setUserInfo(userInfo);
    }

}
