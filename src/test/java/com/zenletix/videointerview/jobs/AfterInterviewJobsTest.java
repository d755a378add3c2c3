package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.USER;
import static com.zenletix.videointerview.AppDriver.app;
import static com.zenletix.videointerview.AppDriver.backend;
import static com.zenletix.videointerview.AppDriver.click;
import static com.zenletix.videointerview.AppDriver.fragment;
import static com.zenletix.videointerview.AppDriver.idle;
import static com.zenletix.videointerview.AppDriver.loginAs;
import static com.zenletix.videointerview.AppDriver.loginAsUser;
import static com.zenletix.videointerview.AppDriver.next;
import static com.zenletix.videointerview.AppDriver.runStartedServices;
import static com.zenletix.videointerview.AppDriver.text;
import static com.zenletix.videointerview.AppDriver.type;
import static com.zenletix.videointerview.AppDriver.waitForFragment;
import static com.zenletix.videointerview.AppDriver.waitUntil;
import static com.zenletix.videointerview.jobs.G4Driver.SECOND_PASSWORD;
import static com.zenletix.videointerview.jobs.G4Driver.SECOND_USER;
import static com.zenletix.videointerview.jobs.G4Driver.answer;
import static com.zenletix.videointerview.jobs.G4Driver.deliver;
import static com.zenletix.videointerview.jobs.G4Driver.dialog;
import static com.zenletix.videointerview.jobs.G4Driver.idleFor;
import static com.zenletix.videointerview.jobs.G4Driver.pick;
import static com.zenletix.videointerview.jobs.G4Driver.press;
import static com.zenletix.videointerview.jobs.G4Driver.requested;
import static com.zenletix.videointerview.jobs.G4Driver.startInterview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.InterviewActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.fragment.EditProfileFragment;
import com.zenletix.videointerview.fragment.FeedbackFragment;
import com.zenletix.videointerview.fragment.PostInterviewFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 26-30: what follows an interview. */
@RunWith(RobolectricTestRunner.class)
public class AfterInterviewJobsTest {

    /** Job 26: summary after a real interview, then the three ratings and a comment. */
    @Test
    public void postInterviewSummaryAndFeedbackSurvey() {
        MainActivity main = loginAsUser();
        InterviewActivity interview = startInterview(main, "G4-J1");
        answer(interview, "Check the caller's identity, then send a reset link.", 0);
        waitForFragment(interview, R.id.frame_interview, PostInterviewFragment.class);
        assertTrue(text(interview, R.id.txt_post_interview_total_time).matches("\\d+ min \\d+ sec"));
        runStartedServices();
        waitUntil("answers on the server", () -> backend().storedAnswers(USER, "G4-INT1") != null);

        click(interview, R.id.txt_post_interview_feedback_button);
        waitForFragment(interview, R.id.frame_interview, FeedbackFragment.class);
        interview.findViewById(R.id.view_feedback_q_one).findViewById(R.id.view_feedback_level_4).performClick();
        interview.findViewById(R.id.view_feedback_q_two).findViewById(R.id.view_feedback_level_2).performClick();
        interview.findViewById(R.id.view_feedback_q_three).findViewById(R.id.view_feedback_level_5).performClick();
        type(interview, R.id.edit_feedback_q_four, "Clear questions.");
        click(interview, R.id.txt_feedback_send);
        next(MainActivity.class);
        waitUntil("feedback stored", () -> backend().storedFeedback(USER, "G4-INT1") != null);
        JsonArray answers = backend().storedFeedback(USER, "G4-INT1").getAsJsonArray("answers");
        String[] expected = {"4", "2", "5", "Clear questions."};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(String.valueOf(i + 1), answers.get(i).getAsJsonObject().get("qID").getAsString());
            assertEquals(expected[i], answers.get(i).getAsJsonObject().get("response").getAsString());
        }
    }

    /**
     * Job 27: a user without a profile fills it in right after the interview (with a photo from
     * the gallery); the upload service sends the profile, then the answers.
     */
    @Test
    public void completeProfileRightAfterInterview() {
        MainActivity main = loginAs(SECOND_USER, SECOND_PASSWORD);
        InterviewActivity interview = startInterview(main, "G4-J1");
        answer(interview, "Ask for the employee number first.", 1);
        waitForFragment(interview, R.id.frame_interview, EditProfileFragment.class);
        waitUntil("profile form", () -> interview.findViewById(R.id.text_edit_profile_update).hasOnClickListeners());

        click(interview, R.id.linear_profile_gender_female);
        ((android.widget.CheckBox) interview.findViewById(R.id.check_box_fresher_edit_profile)).setChecked(true);
        click(interview, R.id.layout_edit_profile_dob);
        AlertDialog datePicker = dialog();
        ((DatePicker) shadowOf(datePicker).getView()).updateDate(1996, 2, 5);
        press(datePicker, AlertDialog.BUTTON_POSITIVE);
        pick(interview, R.id.edit_profile_current_location, 1);
        pick(interview, R.id.edit_profile_education, 1);
        pick(interview, R.id.txt_edit_profile_college, 0);
        click(interview, R.id.edit_profile_graduation_relative);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        pick(interview, R.id.edit_profile_available_in, 0);

        File photo = G4Driver.photo();
        click(interview, R.id.img_edit_profile_picture);
        dialog().findViewById(R.id.txt_loadfromgallery).performClick();
        ShadowActivity.IntentForResult gallery = requested(interview);
        shadowOf(interview).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();

        click(interview, R.id.text_edit_profile_update);
        waitForFragment(interview, R.id.frame_interview, PostInterviewFragment.class);
        waitUntil("upload service started", () -> shadowOf(app()).peekNextStartedService() != null);
        runStartedServices();
        waitUntil("answers on the server", () -> backend().storedAnswers(SECOND_USER, "G4-INT1") != null);

        JsonObject profile = backend().storedProfile(SECOND_USER).getAsJsonObject("profile");
        assertEquals("F", profile.get("gender").getAsString());
        assertEquals("PUN", profile.get("locationCur").getAsString());
        assertEquals("BCOM", profile.get("eduHi").getAsString());
        assertEquals("State University", profile.get("collegeName").getAsString());
        assertTrue(profile.get("dob").getAsString().startsWith("1996-03-05"));
        String picture = profile.get("profilePic").getAsString();
        String key = picture.substring(picture.lastIndexOf('/') + 1);
        assertTrue(picture, picture.endsWith("/videointerview-local/" + key));
        assertTrue(new File(backend().getS3Dir(), "videointerview-local/" + key).isFile());
    }
}
