package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.InterviewActivity;
import com.zenletix.videointerview.activity.ListActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.PreInterviewActivity;
import com.zenletix.videointerview.fragment.ApplicationFormFragment;
import com.zenletix.videointerview.fragment.CourseContentFragment;
import com.zenletix.videointerview.fragment.JobListFragment;
import com.zenletix.videointerview.fragment.JobsDetailFragment;
import com.zenletix.videointerview.fragment.MyInterviewResponsesFragment;
import com.zenletix.videointerview.fragment.PostInterviewFragment;
import com.zenletix.videointerview.fragment.PreInterviewFragment;
import com.zenletix.videointerview.model.AWSTokenRes;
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
import org.robolectric.util.ReflectionHelpers;

/** Steps through the interview screens, shared by the interview and upload job tests. */
final class InterviewSteps {

    static final String[] INTERVIEW_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private InterviewSteps() {
    }

    /** Home screen → the recommended job card of the organisation → job details → Start. */
    static PreInterviewActivity startFromHome(MainActivity main, String orgName) {
        ViewGroup cards = homeCards(main);
        waitUntil("job card", () -> find(cards, orgName) != null);
        find(cards, orgName).performClick();
        return startFromDetails(main);
    }

    /** Home screen → "All jobs" → the row of the organisation → job details → Start. */
    static PreInterviewActivity startFromAllJobs(MainActivity main, String orgName) {
        homeCards(main);
        click(main, R.id.txt_home_tile_all_jobs);
        waitForFragment(main, R.id.frame_main, JobListFragment.class);
        ListView list = (ListView) main.findViewById(R.id.list_jobs);
        waitUntil("job row", () -> jobRow(list, orgName) >= 0);
        list.performItemClick(null, jobRow(list, orgName), jobRow(list, orgName));
        return startFromDetails(main);
    }

    /** Whether MainActivity has stored an AWS token (question images and uploads need one). */
    static boolean hasAwsToken() {
        AWSTokenRes.Response token = new DatabaseHelper(app()).getAWSToken();
        return token != null && token.getAwsToken() != null;
    }

    /** Job details → Start, skipping the practice test the app offers before a first real interview. */
    private static PreInterviewActivity startFromDetails(MainActivity main) {
        waitForFragment(main, R.id.frame_main, JobsDetailFragment.class);
        click(main, R.id.txt_job_detail_start_interview);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        if (offer != null && offer.isShowing()) offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return next(PreInterviewActivity.class);
    }

    /** Position of the job of the organisation in the job list, or -1. */
    private static int jobRow(ListView list, String orgName) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object job = list.getAdapter().getItem(i);
            if (job instanceof JobRes.Response.Jobs && orgName.equals(((JobRes.Response.Jobs) job).getOrgName())) return i;
        }
        return -1;
    }

    /** Position of the first list row showing the text, or -1. */
    static int row(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (contains(list.getAdapter().getView(i, null, list), text)) return i;
        }
        return -1;
    }

    /**
     * Home → Northwind's job → form → briefing → the whole interview (common: spoken, written,
     * single choice; specific: spoken, multiple choice, written) → Done. The two recordings are
     * returned in videos.
     */
    static InterviewActivity takeNorthwindInterview(MainActivity main, byte[] commonVideo, byte[] specificVideo, File[] videos) throws IOException {
        PreInterviewActivity pre = startFromHome(main, "Northwind Services");
        waitForFragment(pre, R.id.frame_interview, ApplicationFormFragment.class);
        fillNorthwindForm(pre);
        click(pre, R.id.text_app_form_submit);
        waitForFragment(pre, R.id.frame_interview, PreInterviewFragment.class);
        deviceWithCameras();
        click(pre, R.id.text_pre_int_proceed_button);
        InterviewActivity interview = next(InterviewActivity.class);

        advance(5);
        assertEquals("( Spoken )", questionType(interview));
        videos[0] = recordSpokenAnswer(interview, commonVideo);
        tapNext(interview);
        assertEquals("( Written )", questionType(interview));
        type(interview, R.id.edit_interview_written, "I listen first.");
        tapNext(interview);
        assertEquals("( Single Choice )", questionType(interview));
        choose(interview, R.id.radio_group_interview_single_choice, "Within 2 weeks");
        tapNext(interview);

        assertEquals("( Spoken )", questionType(interview));
        videos[1] = recordSpokenAnswer(interview, specificVideo);
        tapNext(interview);
        assertEquals("( Multiple Choice )", questionType(interview));
        choose(interview, R.id.linear_interview_multiple_choices, "Listen before answering");
        choose(interview, R.id.linear_interview_multiple_choices, "Confirm the solution at the end");
        tapNext(interview);
        assertEquals("( Written )", questionType(interview));
        type(interview, R.id.edit_interview_written, "Sorry for the wrong bill.");
        tapNext(interview);

        return interview;
    }

    /**
     * The call-handling course on a phone without a camera: lessons → briefing → spoken answer (recorded as
     * audio; the device's part, writing the file, is played here) → written answer → My Responses.
     */
    static InterviewActivity takeCourseInterview(MainActivity main, byte[] recording) throws IOException {
        PreInterviewActivity pre = startFromAllJobs(main, "Wingtip Training Academy");
        waitForFragment(pre, R.id.frame_interview, CourseContentFragment.class);
        click(pre, R.id.text_pre_int_proceed_button_practice);
        waitForFragment(pre, R.id.frame_interview, PreInterviewFragment.class);
        shadowOf(app()).grantPermissions(INTERVIEW_PERMISSIONS);
        click(pre, R.id.text_pre_int_proceed_button);
        InterviewActivity interview = next(InterviewActivity.class);
        advance(5);
        assertEquals("( Spoken )", questionType(interview));
        assertTrue(interview.findViewById(R.id.txt_interview_recording_audio).isShown());
        click(interview, R.id.txt_interview_recording_audio);
        assertTrue(interview.findViewById(R.id.relative_audio_recording_blink).isShown());
        advance(1);
        MediaRecorder recorder = ReflectionHelpers.getField(interview, "mAudioRecorder");
        assertEquals(62_000, shadowOf(recorder).getMaxDuration()); // the question's 60 s and the screen's 2
        File audio = new File(shadowOf(recorder).getOutputPath());
        Files.write(audio.toPath(), recording);
        tapNext(interview);
        assertEquals("( Written )", questionType(interview));
        type(interview, R.id.edit_interview_written, "Listen before answering.");
        tapNext(interview);
        waitForFragment(interview, R.id.frame_interview, MyInterviewResponsesFragment.class);
        return interview;
    }

    /** Answers whatever the interview asks (first choice, a line of text, a short recording) until it ends. */
    static void answerAll(InterviewActivity interview) throws IOException {
        advance(5);
        for (int i = 0; i < 20 && !(fragment(interview, R.id.frame_interview) instanceof PostInterviewFragment); i++) {
            String type = questionType(interview);
            if (type.contains("Spoken")) {
                recordSpokenAnswer(interview, text(interview, R.id.txt_interview_questions).getBytes());
            } else if (type.contains("Written")) {
                type(interview, R.id.edit_interview_written, "My answer.");
            } else {
                int group = type.contains("Single") ? R.id.radio_group_interview_single_choice : R.id.linear_interview_multiple_choices;
                ((ViewGroup) interview.findViewById(group)).getChildAt(0).performClick();
            }
            tapNext(interview);
        }
        assertTrue(fragment(interview, R.id.frame_interview) instanceof PostInterviewFragment);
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
        Files.write(file.toPath(), recording);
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

    static void fillNorthwindForm(PreInterviewActivity pre) {
        pick(pre, R.id.linear_app_form_current_employer, "Self-employed");
        pick(pre, R.id.linear_app_form_joining, "Within 2 weeks");
        pick(pre, R.id.linear_app_form_pref_loc, "Pune");
    }

    /** Taps a form row; the host runs the picker it opens, the user taps the entry, the result goes back. */
    static void pick(Activity host, int rowId, String entry) {
        click(host, rowId);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        ListActivity list = start(request.intent);
        ListView listView = (ListView) list.findViewById(R.id.list);
        int position = row(listView, entry);
        assertTrue("no entry " + entry, position >= 0);
        listView.performItemClick(null, position, position);
        assertTrue(list.isFinishing());
        shadowOf(host).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }
}
