/*
 * Shows a short "Received: " toast whenever a broadcast arrives; the intent's contents are never
 * read.
 */
package com.zenletix.videointerview.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class InterviewStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Received: ", Toast.LENGTH_SHORT).show();
    }

}
