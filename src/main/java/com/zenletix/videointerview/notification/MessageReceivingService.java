/*
 * On creation, this service checks for Google Play Services and, if no GCM token is stored yet,
 * registers with GCM in the background, saves the token and posts it on the EventBus. Its static
 * helpers are called from other classes without the service running. postNotification shows a
 * plain text notification that opens a given intent, and sendToApp launches LoginActivity with a
 * bundle. The static savedValues field stays null until onCreate has run.
 */
package com.zenletix.videointerview.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.LoginActivity;
import com.zenletix.videointerview.eventbus.Event;
import com.zenletix.videointerview.eventbus.EventConstants;
import com.zenletix.videointerview.util.CommonUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * This class is used for Registration of device on GCM server
 */
public class MessageReceivingService extends Service {

    static boolean isNotifEnabled;
    public static SharedPreferences savedValues;
    String TAG = "MessagereceivingService";
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private GoogleCloudMessaging gcm;

    public MessageReceivingService() {
        super();

    }


    /**
     * Starts LoginActivity carrying every extra of the bundle. FLAG_ACTIVITY_NEW_TASK allows this
     * from a non-activity context such as a receiver or service.
     */
    public static void sendToApp(Bundle bundle, Context context) {
        Intent i = new Intent();

        i.setClass(context, LoginActivity.class);

        i.putExtras(bundle);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(i);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not a bound service: binding returns null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String f = getString(R.string.notif_pref);

        savedValues = this.getSharedPreferences(f, Context.MODE_PRIVATE);

        // Above API 9, the private handle is replaced by one on the same file opened in
        // MODE_MULTI_PROCESS.
        if (Build.VERSION.SDK_INT > 9) {
            savedValues = this.getSharedPreferences(f,
                    Context.MODE_MULTI_PROCESS);
        }

        SharedPreferences savedValues1;
        String f1 = getString(R.string.notif_pref);
        savedValues1 = this.getSharedPreferences(f1, Context.MODE_PRIVATE);
        // An empty token means the device has not registered yet, which triggers register below.
        String gcmToken = savedValues1.getString("com.zenletix.videointerviewgcm_token", "");

        String fileName = "ES_preference";

        this.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        // Check device for Play Services APK.
        if (checkPlayServices()) {
            // gcm must be set before register runs, because the background task calls gcm.register
            // on it.
            gcm = GoogleCloudMessaging.getInstance(getBaseContext());
            if (gcmToken.equals("")) {
                register();
            }

        }
    }

    /**
     * requestCode is the PendingIntent request code. An equal code with a matching intent makes
     * FLAG_UPDATE_CURRENT overwrite the extras of the earlier pending intent. Any exception is
     * swallowed and no notification appears.
     */
    public static void postNotification(Intent tapIntent,
                                        Context context, String message, int requestCode) {

        try{
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Uri alarmSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        PendingIntent contentIntent = PendingIntent.getActivity(context,
                requestCode, tapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context).setSmallIcon(R.drawable.ic_app_notification)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setTicker(context.getResources().getString(R.string.app_name))
                .setContentText(message).setContentIntent(contentIntent)
                .setAutoCancel(true).setSound(alarmSound)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        Notification notification = mBuilder.getNotification();


        Random new_random = new Random();
        // The notification id is drawn from 0 to 4999, so a later post that draws the same id
        // replaces the earlier notification instead of adding one.
        int r = new_random.nextInt(5000);

        mNotificationManager.notify(r, notification);
        }catch(Exception e){

        }

    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    private boolean checkPlayServices() {
        // Any result other than SUCCESS, including a service that needs updating, counts as
        // unavailable and skips registration.
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID in the application's shared preferences.
     */
    private void register() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    // A blocking network call, which is why it runs in doInBackground.
                    String registrationId = gcm.register("YOUR_GCM_SENDER_ID");

                    if (CommonUtil.isPrintDebug()) {
                        Log.i("registrationId::::::: ", registrationId);
                    }
                    // Persist the regID - no need to register again.
                    String f = getString(R.string.notif_pref);
                    SharedPreferences savedValues = getSharedPreferences(f, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = savedValues.edit();
                    editor.putString("com.zenletix.videointerviewgcm_token", registrationId);
                    // commit writes synchronously, so the token is stored before the event is
                    // posted and subscribers reading preferences find it.
                    editor.commit();
                    EventBus.getDefault().post(new Event(EventConstants.EVENT_GCM_TOKEN_RECEIVED, registrationId));
                } catch (IOException ex) {
                    if (CommonUtil.isPrintDebug()) {
                        ex.printStackTrace();
                    }
                }
                return true;
            }
        }.execute(null, null, null);
    }
}// end main class
