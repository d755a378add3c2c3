/*
 * Downloads an image in the background, then posts a notification showing it in big-picture style.
 * The caller supplies a context and PendingIntent request code, then calls execute with the
 * message, the image URL string and the Intent to open on tap, in that order. doInBackground
 * stores the message and intent in fields that onPostExecute reads on the main thread. A failed
 * download yields a null bitmap, but the notification is still attempted.
 */
package com.zenletix.videointerview.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class PostNotificationWithImage extends AsyncTask<Object, Void, Bitmap> {

    Context context;
    int requestCode;
    Intent intentAction;
    String message;

    public PostNotificationWithImage(Context context, int requestCode) {
        this.context = context;
        this.requestCode = requestCode;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            message = (String) params[0];
            // A string that is not a valid URL jumps to the catch and leaves the bitmap null.
            URL url = new URL((String) params[1]);
            intentAction = (Intent) params[2];

            connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            // decodeStream also returns null when the response body is not a decodable image.
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        } finally {
            // The stream and connection are released whether or not decoding succeeded.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    if (CommonUtil.isPrintDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        try {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Uri alarmSound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The same request code with a matching intent makes FLAG_UPDATE_CURRENT replace the
            // earlier pending intent's extras. FLAG_ONE_SHOT lets the tap fire only once.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    requestCode, intentAction,
                    PendingIntent.FLAG_UPDATE_CURRENT
                            | PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context).setSmallIcon(R.drawable.ic_app_notification)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setTicker(context.getResources().getString(R.string.app_name))
                    .setContentText(message).setContentIntent(contentIntent)
                    .setAutoCancel(true).setSound(alarmSound).setCategory(Notification.CATEGORY_EMAIL)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                                    .setBigContentTitle(context.getResources().getString(R.string.app_name))
                                    .setSummaryText(message)
                                    .bigPicture(result)
                                    .bigLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app_notification))
                    );

            Notification notification = mBuilder.getNotification();

            Random new_random = new Random();
            // The id is drawn from 0 to 4999, so a later notification drawing the same id replaces
            // this one.
            int r = new_random.nextInt(5000);

            mNotificationManager.notify(r, notification);

        } catch (Exception e) {

        }
    }
}
