package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.app;
import static com.zenletix.videointerview.AppDriver.click;
import static com.zenletix.videointerview.AppDriver.idle;
import static com.zenletix.videointerview.AppDriver.next;
import static com.zenletix.videointerview.AppDriver.openDrawerItem;
import static com.zenletix.videointerview.AppDriver.start;
import static com.zenletix.videointerview.AppDriver.type;
import static com.zenletix.videointerview.AppDriver.waitForFragment;
import static com.zenletix.videointerview.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.InterviewActivity;
import com.zenletix.videointerview.activity.ListActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.PreInterviewActivity;
import com.zenletix.videointerview.fragment.JobsDetailFragment;
import com.zenletix.videointerview.fragment.PreInterviewFragment;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.util.DatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

/**
 * Steps shared by ProfileJobsTest and AfterInterviewJobsTest: what a user does on the
 * way to the screens after an interview and the host's part for pickers, dialogs and the camera.
 */
final class UserAndHostSteps {

    static final String SECOND_USER = "second.user@mail.example";
    static final String SECOND_PASSWORD = "secret2";
    /** Seed user with applications in several states and an evaluated practice (J300). */
    static final String APPLICANT_USER = "applicant.user@mail.example";
    static final String APPLICANT_PASSWORD = "secret4";

    private UserAndHostSteps() {
    }

    /** Lets the given seconds pass on the main looper's clock (count-down timers). */
    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The user allows what the interview and profile screens ask for. */
    static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A device with a front camera that can record (the recorder itself writes nothing here). */
    static void frontCamera() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, info);
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_LOW,
                ShadowCamcorderProfile.createProfile(10, 2, 2, 2, 384000, 15, 176, 144, 3, 12200, 8000, 1));
    }

    /** Drawer "My Opportunities", then the job's row. */
    static JobsDetailFragment openJob(MainActivity main, String jobID) {
        openDrawerItem(main, R.string.my_opportunities);
        ListView list = main.findViewById(R.id.list_jobs);
        int[] row = {-1};
        waitUntil("job " + jobID + " listed", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof JobRes.Response.Jobs && jobID.equals(((JobRes.Response.Jobs) item).getJobID())) row[0] = i;
            }
            return row[0] >= 0;
        });
        list.performItemClick(null, row[0], row[0]);
        idle();
        return waitForFragment(main, R.id.frame_main, JobsDetailFragment.class);
    }

    /**
     * Job detail → "Start interview" (the offer of the built-in practice test is skipped) →
     * questions fetched → briefing → "Proceed".
     */
    static InterviewActivity startInterview(MainActivity main, String jobID) {
        grantPermissions();
        // question images are fetched with the AWS token MainActivity keeps
        waitUntil("AWS token", () -> new DatabaseHelper(main).getAWSToken() != null);
        openJob(main, jobID);
        click(main, R.id.txt_job_detail_start_interview);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        if (offer != null && offer.isShowing()) press(offer, AlertDialog.BUTTON_NEGATIVE);
        PreInterviewActivity pre = next(PreInterviewActivity.class);
        waitForFragment(pre, R.id.frame_interview, PreInterviewFragment.class);
        click(pre, R.id.text_pre_int_proceed_button);
        return next(InterviewActivity.class);
    }

    /**
     * The two questions of the help desk interviews: a written one, then a single choice. Next and Done
     * are enabled on the 4th second of a question. The last button is Done, or Skip for a user
     * without a profile.
     */
    static void answer(InterviewActivity interview, String written, int choice) {
        click(interview, R.id.txt_interview_start_interview);
        type(interview, R.id.edit_interview_written, written);
        idleFor(5);
        click(interview, R.id.txt_interview_next);
        RadioGroup choices = interview.findViewById(R.id.radio_group_interview_single_choice);
        choices.getChildAt(choice).performClick();
        idleFor(5);
        assertEquals(View.VISIBLE, interview.findViewById(R.id.txt_interview_done).getVisibility());
        click(interview, R.id.txt_interview_done);
    }

    /** What the host asked to start for a result from this activity (or one of its fragments). */
    static ShadowActivity.IntentForResult requested(Activity caller) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", request);
        return request;
    }

    /** The host hands the finished activity's result back to its caller. */
    static void deliver(Activity caller, ShadowActivity.IntentForResult request, Activity finished) {
        shadowOf(caller).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Taps a field that opens ListActivity and picks the row at the position. */
    static void pick(Activity host, int fieldId, int position) {
        click(host, fieldId);
        ShadowActivity.IntentForResult request = requested(host);
        ListActivity list = start(request.intent);
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, position, position);
        deliver(host, request, list);
    }

    static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Taps the profile picture, "Load from gallery", and the gallery returns a picture. */
    static File choosePhoto(Activity host) {
        File photo = photo();
        click(host, R.id.img_edit_profile_picture);
        dialog().findViewById(R.id.txt_loadfromgallery).performClick();
        ShadowActivity.IntentForResult gallery = requested(host);
        shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        return photo;
    }

    /** Another client of the server (e.g. the website) calls an API. */
    static void post(String apiName, String json) {
        try {
            java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(
                    com.zenletix.videointerview.AppDriver.backend().getBaseUrl() + "/rest/mobile/v2/" + apiName).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            http.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            assertEquals(200, http.getResponseCode());
            http.getInputStream().close();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A picture in the gallery (a copy of one of the backend's seed images). */
    static File photo() {
        try {
            return deviceFile("gallery-photo.png", Files.readAllBytes(
                    new File(com.zenletix.videointerview.AppDriver.backend().getS3Dir(), "videointerview-local/job-practice.png").toPath()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A small file on the device, e.g. a photo in the gallery or a document. */
    static File deviceFile(String name, byte[] content) {
        try {
            File dir = new File(app().getExternalFilesDir(null), "picked");
            dir.mkdirs();
            File file = new File(dir, name);
            Files.write(file.toPath(), content);
            return file;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
