package com.zenletix.videointerview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.util.CommonUtil;

/**
 * Short intro shown before a video profile is recorded. EditProfileFragment starts it for result
 * (request 456); "record" opens ProfileVideoRecordingActivity for result, and that screen's "URL"
 * (uploaded video) and "URI" (local file) extras are handed back to EditProfileFragment unchanged.
 */
public class PreVideoProfileActivity extends SuperActivity {

    private static final int RECORD_VIDEO_PROFILE_REQ_CODE = 457;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_pre_video_profile);
            if (getActionBar() != null) {
                getActionBar().setTitle(getResources().getString(R.string.title_video_profile));
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }

            TextView txtRecord = (TextView) findViewById(R.id.txt_pre_video_profile_record);
            txtRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PreVideoProfileActivity.this, ProfileVideoRecordingActivity.class);
                    startActivityForResult(intent, RECORD_VIDEO_PROFILE_REQ_CODE);
                }
            });

            TextView txtCancel = (TextView) findViewById(R.id.txt_pre_video_profile_cancel);
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a finished recording is passed on. Without one this screen stays open, so the user
        // can record again or leave.
        if (requestCode == RECORD_VIDEO_PROFILE_REQ_CODE && resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent();
            intent.putExtra("URL", data.getStringExtra("URL"));
            intent.putExtra("URI", data.getStringExtra("URI"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
