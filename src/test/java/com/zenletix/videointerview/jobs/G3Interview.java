package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.InterviewActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.PreInterviewActivity;
import com.zenletix.videointerview.fragment.JobsDetailFragment;
import com.zenletix.videointerview.util.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** Group g3's steps through the interview screens, shared by its job tests. */
final class G3Interview {

    static final String[] INTERVIEW_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private G3Interview() {
    }

    /** Home screen → the recommended job card of the organisation → job details → Start (skipping the practice offer). */
    static PreInterviewActivity startFromHome(MainActivity main, String orgName) {
        waitUntil("AWS token", () -> new DatabaseHelper(app()).getAWSToken().getAwsToken() != null);
        ViewGroup cards = (ViewGroup) main.findViewById(R.id.linear_horizontal_section_1);
        waitUntil("job cards", () -> find(cards, orgName) != null);
        find(cards, orgName).performClick();
        waitForFragment(main, R.id.frame_main, JobsDetailFragment.class);
        click(main, R.id.txt_job_detail_start_interview);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        if (offer != null && offer.isShowing()) offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return next(PreInterviewActivity.class);
    }

    /** A phone with a front and a back camera, both usable, and the interview permissions granted. */
    static void deviceWithCameras() {
        shadowOf(app()).grantPermissions(INTERVIEW_PERMISSIONS);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        for (int id = 0; id <= 1; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            for (int quality : new int[]{CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH}) {
                ShadowCamcorderProfile.addProfile(id, quality, ShadowCamcorderProfile.createProfile(30, quality,
                        MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 1000000, 30, 640, 480,
                        MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
            }
        }
    }

    static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String questionType(InterviewActivity interview) {
        return text(interview, R.id.txt_question_type);
    }

    /**
     * Starts the camera recording of the spoken question on screen and plays the device's part:
     * the recorder (a shadow here) writes no file, so the bytes go into the file the app gave it.
     */
    static File recordSpokenAnswer(InterviewActivity interview, byte[] recording) throws IOException {
        assertShown(interview, R.id.relative_prepare_video_recording);
        click(interview, R.id.txt_interview_start_video_recording);
        advance(2);
        MediaRecorder recorder = ReflectionHelpers.getField(interview, "mMediaRecorder");
        assertNotNull("not recording", recorder);
        File file = new File(shadowOf(recorder).getOutputPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(recording);
        }
        return file;
    }

    /** Taps the choice row showing the text (single and multiple choice questions). */
    static void choose(InterviewActivity interview, int groupId, String choice) {
        View row = find((ViewGroup) interview.findViewById(groupId), choice);
        assertNotNull("no choice " + choice, row);
        row.performClick();
        idle();
    }

    /** Waits until Next (or Done) can be tapped, then taps it. */
    static void tapNext(InterviewActivity interview) {
        advance(5);
        View done = interview.findViewById(R.id.txt_interview_done);
        int id = done.getVisibility() == View.VISIBLE ? R.id.txt_interview_done : R.id.txt_interview_next;
        assertTrue(interview.findViewById(id).isClickable());
        click(interview, id);
        advance(3);
    }

    /** The child of the group holding a TextView with the text. */
    static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (contains(group.getChildAt(i), text)) return group.getChildAt(i);
        }
        return null;
    }

    static boolean contains(View view, String text) {
        if (view instanceof TextView) return ((TextView) view).getText().toString().contains(text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
