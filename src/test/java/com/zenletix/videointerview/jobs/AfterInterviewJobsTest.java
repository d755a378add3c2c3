/*
 * Robolectric tests that drive the app through the screens that follow an interview, using
 * AppDriver to log in, tap views and wait, and UserAndHostSteps to start and answer interviews and
 * to work their dialogs. Each test finishes or opens an interview, checks what the screen shows,
 * then checks what the fake backend stored. Uploads happen in started services that run only when
 * a test calls runStartedServices, so server-side checks sit behind waitUntil. Two private helpers
 * at the end find a My Applications row by its title and read its status text.
 */
package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.settle;
import static com.zenletix.videointerview.AppDriver.USER;
import static com.zenletix.videointerview.AppDriver.app;
import static com.zenletix.videointerview.AppDriver.assertShown;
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
import static com.zenletix.videointerview.jobs.UserAndHostSteps.APPLICANT_PASSWORD;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.APPLICANT_USER;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.SECOND_PASSWORD;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.SECOND_USER;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.answer;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.dialog;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.message;
import static com.zenletix.videointerview.AppDriver.openDrawerItem;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.pick;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.press;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.startInterview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.InterviewActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.PreInterviewActivity;
import com.zenletix.videointerview.fragment.EditProfileFragment;
import com.zenletix.videointerview.fragment.FeedbackFragment;
import com.zenletix.videointerview.fragment.MyApplicationsFragment;
import com.zenletix.videointerview.fragment.MyInterviewResponsesFragment;
import com.zenletix.videointerview.fragment.MyReviewFragment;
import com.zenletix.videointerview.fragment.PostInterviewFragment;
import com.zenletix.videointerview.fragment.PostPracticeInterviewFragment;
import com.zenletix.videointerview.fragment.PreInterviewFragment;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.util.DatabaseHelper;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 26-30: what follows an interview. */
@RunWith(RobolectricTestRunner.class)
public class AfterInterviewJobsTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void settleApp() {
        settle();
    }

    /** Job 26: summary after a real interview, then the three ratings and a comment. */
    @Test
    public void postInterviewSummaryAndFeedbackSurvey() {
        MainActivity main = loginAsUser();
        InterviewActivity interview = startInterview(main, "HELPDESK-JOB");
        answer(interview, "Check the caller's identity, then send a reset link.", 0);
        waitForFragment(interview, R.id.frame_interview, PostInterviewFragment.class);
        // The regex needs digits before both "min" and "sec", so "3 min 12 sec" passes while an
        // empty or unfilled label fails.
        assertTrue(text(interview, R.id.txt_post_interview_total_time).matches("\\d+ min \\d+ sec"));
        // The interview's answers reach the backend only once the services it started are run
        // here; until then storedAnswers stays null, which is why the next line polls.
        runStartedServices();
        waitUntil("answers on the server", () -> backend().storedAnswers(USER, "INT-HELPDESK-JOB") != null);

        click(interview, R.id.txt_post_interview_feedback_button);
        waitForFragment(interview, R.id.frame_interview, FeedbackFragment.class);
        // Each rating is a click on a level view inside its question's block: level 4, 2 and 5 for
        // the three questions, which come back as the strings "4", "2" and "5".
        interview.findViewById(R.id.view_feedback_q_one).findViewById(R.id.view_feedback_level_4).performClick();
        interview.findViewById(R.id.view_feedback_q_two).findViewById(R.id.view_feedback_level_2).performClick();
        interview.findViewById(R.id.view_feedback_q_three).findViewById(R.id.view_feedback_level_5).performClick();
        type(interview, R.id.edit_feedback_q_four, "Clear questions.");
        click(interview, R.id.txt_feedback_send);
        // Sending the feedback is expected to start MainActivity.
        next(MainActivity.class);
        waitUntil("feedback stored", () -> backend().storedFeedback(USER, "INT-HELPDESK-JOB") != null);
        JsonArray answers = backend().storedFeedback(USER, "INT-HELPDESK-JOB").getAsJsonArray("answers");
        // The stored array must keep question order: entry i has qID i + 1 as a string and the
        // expected response. For example, entry 3 is qID "4" with "Clear questions.".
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
        // SECOND_USER has no profile, so after the interview the flow stops on EditProfileFragment
        // instead of the summary.
        MainActivity main = loginAs(SECOND_USER, SECOND_PASSWORD);
        InterviewActivity interview = startInterview(main, "HELPDESK-JOB");
        answer(interview, "Ask for the employee number first.", 1);
        waitForFragment(interview, R.id.frame_interview, EditProfileFragment.class);
        // Waits until the update button has a click listener, so the final tap on it is not lost
        // on a half-built form.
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
        // The graduation dialog is accepted with whatever value it already shows.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        pick(interview, R.id.edit_profile_available_in, 0);

        // The gallery photo chosen here is what later appears as profilePic and as a file in the
        // backend's S3 directory.
        UserAndHostSteps.choosePhoto(interview);

        click(interview, R.id.text_edit_profile_update);
        waitForFragment(interview, R.id.frame_interview, PostInterviewFragment.class);
        // The update must first queue the upload service; running services before that would find
        // nothing to run.
        waitUntil("upload service started", () -> shadowOf(app()).peekNextStartedService() != null);
        runStartedServices();
        waitUntil("answers on the server", () -> backend().storedAnswers(SECOND_USER, "INT-HELPDESK-JOB") != null);

        // The profile is read only after the answers have arrived, because the service sends the
        // profile before the answers.
        JsonObject profile = backend().storedProfile(SECOND_USER).getAsJsonObject("profile");
        assertEquals("F", profile.get("gender").getAsString());
        assertEquals("PUN", profile.get("locationCur").getAsString());
        assertEquals("BCOM", profile.get("eduHi").getAsString());
        assertEquals("State University", profile.get("collegeName").getAsString());
        assertTrue(profile.get("dob").getAsString().startsWith("1996-03-05"));
        String picture = profile.get("profilePic").getAsString();
        // The key is the text after the last '/'. For a URL ending
        // ".../videointerview-local/abc.jpg" it is "abc.jpg", and the checks below require that
        // path in the URL and a matching file on disk.
        String key = picture.substring(picture.lastIndexOf('/') + 1);
        assertTrue(picture, picture.endsWith("/videointerview-local/" + key));
        assertTrue(new File(backend().getS3Dir(), "videointerview-local/" + key).isFile());
    }

    /**
     * Job 28: after a practice interview the answers are shown; friends are asked for feedback
     * (a mistyped address first) and the take goes to the server with them as reviewers.
     */
    @Test
    public void reviewMyResponsesAndAskFriendsForFeedback() {
        MainActivity main = loginAsUser();
        InterviewActivity interview = startInterview(main, "HELPDESK-PRACTICE");
        answer(interview, "I listened, said sorry and fixed the order.", 0);
        waitForFragment(interview, R.id.frame_interview, MyInterviewResponsesFragment.class);
        // One row per question: the first holds the written answer and the second a choice
        // question whose first choice label is checked.
        ViewGroup rows = interview.findViewById(R.id.linear_my_responses);
        assertEquals(2, rows.getChildCount());
        assertEquals("I listened, said sorry and fixed the order.",
                ((TextView) rows.getChildAt(0).findViewById(R.id.txt_ans_written)).getText().toString());
        ViewGroup choices = rows.getChildAt(1).findViewById(R.id.linear_interview_ans_choices);
        assertEquals("Greet and listen", ((TextView) ((ViewGroup) choices.getChildAt(0)).getChildAt(0)).getText().toString());
        assertShown(interview, R.id.txt_my_response_retake);

        click(interview, R.id.txt_my_response_submit_feedback_friends);
        AlertDialog popup = dialog();
        // The first address field, then a second field that is also given an email address below.
        EditText first = popup.findViewById(R.id.editTxt_feedback_from_friends_email_id_one);
        EditText second = popup.findViewById(R.id.editTxt_feedback_from_friends_phone_num_two);
        first.setText("friend.one@mail");
        popup.findViewById(R.id.txt_feedback_from_friends_done).performClick();
        // The mistyped "friend.one@mail" has no domain suffix: the field gets the invalid_email
        // error and the popup stays open.
        assertEquals(interview.getString(R.string.invalid_email), String.valueOf(first.getError()));
        assertTrue(popup.isShowing());
        first.setText("friend.one@mail.example");
        second.setText("friend.two@mail.example");
        popup.findViewById(R.id.txt_feedback_from_friends_done).performClick();
        // Lets the accepted submission finish, so that the thank-you dialog is up before its
        // message is read.
        idle();
        assertEquals(interview.getString(R.string.label_thank_you_feedback_friends), message(dialog()));
        runStartedServices();
        waitUntil("practice answers on the server", () -> backend().storedAnswers(USER, "INT-HELPDESK-PRACTICE") != null);
        // Reviewers are stored as a JSON array holding both addresses, in the order of the fields.
        assertEquals("[\"friend.one@mail.example\",\"friend.two@mail.example\"]",
                backend().storedAnswers(USER, "INT-HELPDESK-PRACTICE").get("reviewers").toString());
        // Accepting the thank-you dialog is what finishes the interview activity.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(interview.isFinishing());
    }

    /** Job 29: the drawer's My Applications lists each application with its state. */
    @Test
    public void myApplicationsShowTheirStates() {
        // The applicant's list is expected to hold these three titles, each in a different state.
        MainActivity main = loginAs(APPLICANT_USER, APPLICANT_PASSWORD);
        openDrawerItem(main, R.string.title_my_applications);
        waitForFragment(main, R.id.frame_main, MyApplicationsFragment.class);
        assertEquals(main.getString(R.string.my_app_status_shortlisted), status(applicationRow(main, "Customer Support Associate")));
        assertEquals(main.getString(R.string.my_app_status_rejected), status(applicationRow(main, "Inside Sales Executive")));
        View practice = applicationRow(main, "Free Practice Interview");
        assertEquals(main.getString(R.string.my_app_status_practice_evaluated), status(practice));
        // Tapping the status view of the evaluated practice row opens its review.
        practice.findViewById(R.id.txt_job_list_applied).performClick();
        waitForFragment(main, R.id.frame_main, MyReviewFragment.class);
    }

    /** Job 30: the evaluated practice's review is shown and rated once; a second rating is refused. */
    @Test
    public void viewInterviewPrepReviewAndRateIt() {
        MainActivity main = loginAs(APPLICANT_USER, APPLICANT_PASSWORD);
        openDrawerItem(main, R.string.title_my_applications);
        applicationRow(main, "Free Practice Interview").findViewById(R.id.txt_job_list_applied).performClick();
        waitForFragment(main, R.id.frame_main, MyReviewFragment.class);
        WebView page = main.findViewById(R.id.web_view_review);
        // The review arrives as HTML through loadDataWithBaseURL; the test waits for that call and
        // then reads the data it was given.
        waitUntil("review page", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Free Practice Interview") && html.contains("A real example"));
        // Robolectric's WebView does not draw pages, so onPageFinished is called by hand before
        // the feedback bar is checked.
        shadowOf(page).getWebViewClient().onPageFinished(page, ""); // the WebView has drawn the page
        assertShown(main, R.id.linear_my_review_feedback);

        click(main, R.id.img_my_review_happy);
        // The happy tap's rating is stored for the applicant under J300.
        waitUntil("rating stored", () -> backend().trainingReviewFeedback(APPLICANT_USER, "J300") != null);
        // A second tap, this time on sad, gets the "already recorded" toast, and the stored value
        // stays 1, the value the happy tap left.
        click(main, R.id.img_my_review_sad);
        assertEquals("Feedback already recorded", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(1), backend().trainingReviewFeedback(APPLICANT_USER, "J300"));
    }

    /**
     * Job 29's retry: an interview whose upload found no connection is listed as failed; "Try
     * again" uploads it.
     */
    @Test
    public void failedUploadIsRetriedFromMyApplications() {
        MainActivity main = loginAsUser();
        InterviewActivity interview = startInterview(main, "HELPDESK-JOB");
        answer(interview, "Reset it from the admin console.", 0);
        // The network is removed only while the started services run, so the upload meets no
        // connection. The saved NetworkInfo is then put back so that the retry below has one.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        runStartedServices();
        shadowOf(connectivity).setActiveNetworkInfo(network);

        waitForFragment(interview, R.id.frame_interview, PostInterviewFragment.class);
        click(interview, R.id.txt_post_interview_done);
        // Done leads to a new MainActivity, so main is replaced with it before the drawer is used.
        main = next(MainActivity.class);
        openDrawerItem(main, R.string.title_my_applications);
        View row = applicationRow(main, "Help Desk Trainee");
        // This row's state is read from txt_job_list_refer rather than the view that status()
        // reads, so that helper is not used here.
        assertEquals(main.getString(R.string.my_app_status_upload_failed), ((TextView) row.findViewById(R.id.txt_job_list_refer)).getText().toString());
        // Nothing reached the server on the failed attempt.
        assertNull(backend().storedAnswers(USER, "INT-HELPDESK-JOB"));
        // "Try again" starts the upload again as a started service, which the next line runs.
        row.findViewById(R.id.txt_job_my_app_list_apply).performClick();
        runStartedServices();
        waitUntil("answers on the server", () -> backend().storedAnswers(USER, "INT-HELPDESK-JOB") != null);
        // Besides the answers, the retried upload leaves the job among the user's applications.
        assertTrue(backend().applications(USER).contains("HELPDESK-JOB"));
    }

    /**
     * Job 26: the built-in practice test offered before the first real interview ends on its own
     * summary. Its spoken answers are recorded as audio (no camera here).
     */
    @Test
    public void practiceTestEndsOnItsSummary() {
        MainActivity main = loginAsUser();
        // Permissions are granted and a stored AWS token is awaited before the job is opened and
        // the interview started.
        UserAndHostSteps.grantPermissions();
        waitUntil("AWS token", () -> new DatabaseHelper(main).getAWSToken() != null);
        UserAndHostSteps.openJob(main, "HELPDESK-JOB");
        click(main, R.id.txt_job_detail_start_interview);
        press(dialog(), AlertDialog.BUTTON_POSITIVE); // "take the practice test"
        PreInterviewActivity pre = next(PreInterviewActivity.class);
        waitForFragment(pre, R.id.frame_interview, PreInterviewFragment.class);
        click(pre, R.id.text_pre_int_proceed_button);
        InterviewActivity interview = next(InterviewActivity.class);
        click(interview, R.id.txt_interview_start_interview);
        // Walks the practice questions one step at a time until some fragment fills
        // frame_interview. If the video-unavailable panel is shown it picks audio recording;
        // otherwise it waits and taps Done when visible, or else Next. The cap of 12 steps stops a
        // stuck flow from looping forever, and waitForFragment then fails.
        for (int step = 0; step < 12 && fragment(interview, R.id.frame_interview) == null; step++) {
            if (interview.findViewById(R.id.relative_interview_pre_video_not_available).getVisibility() == View.VISIBLE) {
                click(interview, R.id.txt_interview_recording_audio);
            } else {
                UserAndHostSteps.idleFor(5);
                click(interview, interview.findViewById(R.id.txt_interview_done).getVisibility() == View.VISIBLE
                        ? R.id.txt_interview_done : R.id.txt_interview_next);
            }
        }
        waitForFragment(interview, R.id.frame_interview, PostPracticeInterviewFragment.class);
        assertTrue(text(interview, R.id.txt_post_pract_int_total_time).matches("\\d+ min \\d+ sec"));
        // Finishing the practice test sets PracticeInterviewTaken in the first_check_login
        // preferences.
        assertTrue(main.getSharedPreferences(main.getString(R.string.first_check_login), 0).getBoolean("PracticeInterviewTaken", false));
        // its Done button ends the process (System.exit), so it is not tapped here
    }

    /** Job 28: Retake drops the practice take from the device without sending it. */
    @Test
    public void retakeDropsThePracticeTake() {
        MainActivity main = loginAsUser();
        InterviewActivity interview = startInterview(main, "HELPDESK-PRACTICE");
        answer(interview, "First try.", 1);
        waitForFragment(interview, R.id.frame_interview, MyInterviewResponsesFragment.class);
        // Retake asks for confirmation with label_alert_retake_my_resp before anything is dropped.
        click(interview, R.id.txt_my_response_retake);
        assertEquals(interview.getString(R.string.label_alert_retake_my_resp), message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(interview.isFinishing());
        // After confirming, the activity finishes, the local take is gone from the database and
        // nothing was sent to the backend.
        assertFalse(new DatabaseHelper(app()).isInterviewAvailable("HELPDESK-PRACTICE", 2));
        assertNull(backend().storedAnswers(USER, "INT-HELPDESK-PRACTICE"));
    }

    /** The row of My Applications whose title is given, once the list shows it. */
    private static View applicationRow(MainActivity main, String title) {
        // Polls because the list is filled after the fragment appears. It scans every item,
        // guarding against a missing adapter, and returns the view JobScreens.row gives for a
        // title match.
        ListView list = main.findViewById(R.id.list_my_applications);
        // A one-element array so that the lambda, which can only capture effectively final locals,
        // can store the match.
        View[] row = {null};
        waitUntil("application " + title, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
                // If two items share the title, the later one wins because the scan does not stop.
                if (title.equals(((JobRes.Response.Jobs) list.getItemAtPosition(i)).getTitle())) row[0] = JobScreens.row(list, i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    /**
     * Fails the test if the status view is hidden, so an empty or invisible status is never
     * compared.
     */
    private static String status(View row) {
        TextView status = row.findViewById(R.id.txt_job_list_applied);
        assertTrue(status.isShown());
        return status.getText().toString();
    }
}
