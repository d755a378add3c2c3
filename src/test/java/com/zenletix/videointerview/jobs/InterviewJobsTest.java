/*
 * Drives the app through the steps from preparing an interview to answering it, the way a user
 * would, and checks the screens, the started intents and what DatabaseHelper stores. Each test
 * logs in, reaches PreInterviewActivity from the home screen, the jobs list or a built intent,
 * then follows it through its fragments in frame_interview. The screen steps come from
 * InterviewSteps, and the app, looper and dialog helpers come from AppDriver. A step only reads
 * the database after waiting for the fragment that follows the stage that writes it.
 */
package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.*;
import static com.zenletix.videointerview.jobs.InterviewSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.InterviewActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.PreInterviewActivity;
import com.zenletix.videointerview.fragment.ApplicationFormFragment;
import com.zenletix.videointerview.fragment.CourseContentFragment;
import com.zenletix.videointerview.fragment.PostInterviewFragment;
import com.zenletix.videointerview.fragment.PreInterviewFragment;
import com.zenletix.videointerview.model.InterviewQuestionRes;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.PreInterviewData;
import com.zenletix.videointerview.model.SaveInterviewReq;
import com.zenletix.videointerview.util.DatabaseHelper;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 19-23: prepare an interview, application form, course content, briefing, taking the interview. */
@RunWith(RobolectricTestRunner.class)
public class InterviewJobsTest {

    @After
    public void settleApp() {
        settle();
    }

    @Test
    public void job19PrepareInterviewDownloadsQuestionsAndImages() {
        MainActivity main = loginAsUser();
        PreInterviewActivity pre = startFromHome(main, "Contoso Software");
        // The application form only appears once preparation has finished, so the question sets
        // are stored by the time the database is read below.
        waitForFragment(pre, R.id.frame_interview, ApplicationFormFragment.class);
        DatabaseHelper db = new DatabaseHelper(app());
        // Set 1 of J101 holds three questions.
        assertEquals(3, db.getInterviewData("J101", 1).getQuestions().size());
        InterviewQuestionRes.Question picture = db.getInterviewData("J101", 2).getQuestions().get(1);
        assertEquals("S101-Q2", picture.getqID());
        // A non-empty file at the stored path shows that the picture of the second question of set
        // 2 was downloaded.
        assertTrue(new File(picture.getqImagePath()).length() > 0);
        // The first question of the same set has no image path.
        assertEquals("", db.getInterviewData("J101", 2).getQuestions().get(0).getqImagePath());
    }

    /**
     * The codes updateAndFetchQuestions refuses end the preparation with their own message (the
     * harmless mistake of job 19: the seed gives the app no way to enter an access code, so the
     * screen is started with the intent the job details screen builds).
     */
    @Test
    public void accessCodeErrorsEndThePreparationWithTheirMessage() {
        loginAsUser();
        // Gson accepts the single-quoted names and values because fromJson parses leniently, and
        // %s takes the job ID so one template serves two jobs.
        String paid = "{'jobID':'%s','isTraining':true,'isPaidInterview':true,'paidInterviewType':3,"
                + "'commonInterview':{'interviewID':'INT-P200C','regCode':'REG-P200C'},'specificInterview':{'interviewID':'INT-P200S','regCode':'REG-P200S'}}";
        // The code for J200 is already used.
        assertPreparationFails(String.format(paid, "J200"), "PAID-200-USED", R.string.used_access_code);
        // A code the backend does not know gets its own message.
        assertPreparationFails(String.format(paid, "J200"), "NO-SUCH-CODE", R.string.invalid_access_code);
        // This code belongs to J200 but is used for J300, so it does not match the job.
        assertPreparationFails(String.format(paid, "J300"), "PAID-200-A", R.string.access_code_not_matched);
        // A free job with a common regCode of OLD fails with the general unavailable message
        // rather than one of the access-code messages.
        assertPreparationFails("{'jobID':'J100','commonInterview':{'interviewID':'INT-C1','regCode':'OLD','accessCode':'ACC-C1'},"
                + "'specificInterview':{'interviewID':'INT-S100','regCode':'REG-S100','accessCode':'ACC-S100'}}", "", R.string.error_interview_unavailable);
    }

    @Test
    public void job20ApplicationFormNeedsEveryFieldThenGoesToBriefing() {
        MainActivity main = loginAsUser();
        PreInterviewActivity pre = startFromHome(main, "Northwind Services");
        waitForFragment(pre, R.id.frame_interview, ApplicationFormFragment.class);
        // Submitting the empty form puts an error on the first required field and leaves the form
        // on screen.
        click(pre, R.id.text_app_form_submit);
        assertNotNull(((TextView) pre.findViewById(R.id.txt_app_form_current_employer)).getError());
        assertTrue(fragment(pre, R.id.frame_interview) instanceof ApplicationFormFragment);

        // Each field is filled through the list picker that its row opens; see pick in
        // InterviewSteps.
        fillNorthwindForm(pre);
        assertEquals("Within 2 weeks", text(pre, R.id.txt_app_form_joining));
        click(pre, R.id.text_app_form_submit);
        waitForFragment(pre, R.id.frame_interview, PreInterviewFragment.class);
        // The briefing counts both sets together: the three common and three specific questions
        // that job 23 answers make 6.
        assertEquals("6 questions", text(pre, R.id.txt_pre_int_info_questions));
    }

    @Test
    public void job21CourseContentListsTheLessonsAndPlaysOne() {
        // The package is registered with the shadow package manager before login, so it is already
        // installed when the lessons are shown.
        shadowOf(app().getPackageManager()).installPackage(youtubeApp());
        MainActivity main = loginAsUser();
        PreInterviewActivity pre = startFromAllJobs(main, "Wingtip Training Academy");
        waitForFragment(pre, R.id.frame_interview, CourseContentFragment.class);
        RecyclerView lessons = (RecyclerView) pre.findViewById(R.id.recycler_youtube_view);
        // The course has two lessons; each card is scrolled into view before it is read, because
        // the recycler only binds visible rows.
        assertEquals(2, lessons.getAdapter().getItemCount());
        assertEquals("Opening the call", textIn(lesson(lessons, 0), R.id.youtube_title));
        View second = lesson(lessons, 1);
        assertEquals("Closing the call", textIn(second, R.id.youtube_title));

        second.findViewById(R.id.prep_interview_btnYoutube_player).performClick();
        // Playing the second lesson starts an intent whose vnd.youtube URI carries that lesson's
        // video ID.
        assertEquals("vnd.youtube:LESSON002", shadowOf(pre).getNextStartedActivity().getDataString());
        click(pre, R.id.text_pre_int_proceed_button_practice);
        waitForFragment(pre, R.id.frame_interview, PreInterviewFragment.class);
        // Unlike the job 20 briefing, the course briefing counts questions by type.
        assertEquals("1 Spoken questions\n1 Written questions", text(pre, R.id.txt_pre_int_info_questions));
    }

    @Test
    public void job22BriefingAsksForPermissionsThenStartsTheInterview() {
        MainActivity main = loginAsUser();
        PreInterviewActivity pre = startFromAllJobs(main, "Wingtip Training Academy");
        waitForFragment(pre, R.id.frame_interview, CourseContentFragment.class);
        click(pre, R.id.text_pre_int_proceed_button_practice);
        waitForFragment(pre, R.id.frame_interview, PreInterviewFragment.class);

        // Without the permissions the system asks for them; the user denies and the app explains.
        click(pre, R.id.text_pre_int_proceed_button);
        // The permission request is started for a result, and the dialog that results is handed
        // back through receiveResult.
        ShadowActivity.IntentForResult ask = shadowOf(pre).getNextStartedActivityForResult();
        // The same intent also sits in the application's queue of started activities. Taking it
        // out here keeps the later check for an empty queue from finding it.
        assertSame(ask.intent, shadowOf(app()).getNextStartedActivity());
        String[] asked = ask.intent.getStringArrayExtra(PERMISSION_NAMES);
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        // The first result is denied and the other four are PERMISSION_GRANTED (0), so one refusal
        // is enough to block the interview.
        Intent denied = new Intent().putExtra(PERMISSION_NAMES, asked)
                .putExtra(PERMISSION_RESULTS, new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0, 0});
        shadowOf(pre).receiveResult(ask.intent, Activity.RESULT_OK, denied);
        idle();
        assertEquals(pre.getString(R.string.permission_interview),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refusal nothing was started, so the interview did not open.
        assertNull(shadowOf(app()).peekNextStartedActivity());

        // With every permission already granted, the next tap goes straight to the interview.
        shadowOf(app()).grantPermissions(INTERVIEW_PERMISSIONS);
        click(pre, R.id.text_pre_int_proceed_button);
        InterviewActivity interview = next(InterviewActivity.class);
        // The briefing screen closes itself once the interview starts.
        assertTrue(pre.isFinishing());
        assertEquals("COURSE-CALLS", ((JobRes.Response.Jobs) interview.getIntent().getSerializableExtra("jobData")).getJobID());
        // The default of true makes this fail unless the extra is present and false.
        assertFalse(interview.getIntent().getBooleanExtra("practice_interview", true));
        // Two questions, matching the one spoken and one written question that the course briefing
        // listed.
        assertEquals(2, ((PreInterviewData) interview.getIntent().getSerializableExtra("pre_int_data")).getQuestionCount());
        assertEquals("2", text(interview, R.id.txt_interview_total_questions));
    }

    @Test
    public void job23TakeInterviewWithSpokenWrittenAndChoiceAnswers() throws Exception {
        MainActivity main = loginAsUser();
        File[] videos = new File[2];
        // The helper fills the array with the two recording files the app gave its recorder, so
        // the stored URIs can be compared with them.
        InterviewActivity interview = takeNorthwindInterview(main, "common spoken answer".getBytes(), "specific spoken answer".getBytes(), videos);
        waitForFragment(interview, R.id.frame_interview, PostInterviewFragment.class);
        DatabaseHelper db = new DatabaseHelper(app());
        SaveInterviewReq common = db.getAnswers("J100", 1);
        // Index 1 of the common set is the written answer. Index 2 holds the single choice, which
        // is stored as a list of one.
        assertEquals("I listen first.", common.getAnswers().get(1).getTextAnswer());
        assertEquals(Arrays.asList("Within 2 weeks"), common.getAnswers().get(2).getMultiChoiceAnswer());
        SaveInterviewReq specific = db.getAnswers("J100", 2);
        // Both choices that were ticked in the multiple-choice question are stored.
        assertEquals(2, specific.getAnswers().get(1).getMultiChoiceAnswer().size());
        assertEquals("Sorry for the wrong bill.", specific.getAnswers().get(2).getTextAnswer());
        assertEquals(23, db.getInterviewStatus("J100", 2));
        ArrayList<String> stored = db.getVideoURIMap("J100");
        assertEquals(2, stored.size());
        // Recordings are stored as file URIs built from each file's absolute path.
        assertTrue(stored.contains("file://" + videos[0].getAbsolutePath()));
        assertTrue(stored.contains("file://" + videos[1].getAbsolutePath()));
    }

    /** Without a usable camera a spoken answer is recorded as audio. */
    @Test
    public void job23SpokenAnswerIsRecordedAsAudioWithoutCamera() throws Exception {
        MainActivity main = loginAsUser();
        takeCourseInterview(main, "spoken answer".getBytes());
        // A course (training) interview ends on My Responses; nothing is uploaded from the interview screen.
        for (Intent started : shadowOf(app()).getAllStartedServices())
            assertFalse(started.getComponent().getClassName().contains("InterviewUploadService"));
        ArrayList<String> recordings = new DatabaseHelper(app()).getVideoURIMap("COURSE-CALLS");
        assertEquals(1, recordings.size());
        // The stored entry is a file URI, so it is turned back into a File before it is read.
        File audio = new File(URI.create(recordings.get(0)));
        assertTrue(audio.getName().endsWith(".3gp"));
        // The bytes match those written into the recorder's output path, so the app stored the
        // path it gave the audio recorder.
        assertArrayEquals("spoken answer".getBytes(), Files.readAllBytes(audio.toPath()));
        SaveInterviewReq answers = new DatabaseHelper(app()).getAnswers("COURSE-CALLS", 2);
        assertEquals("Listen before answering.", answers.getAnswers().get(1).getTextAnswer());
    }

    /** Starts the preparation the way the job details screen does and expects the error dialog; OK closes the screen. */
    private static void assertPreparationFails(String job, String accessCode, int message) {
        // Carries the same extras that the job details screen puts on its Start intent: the job, a
        // practice flag of false and the access code.
        Intent intent = new Intent(app(), PreInterviewActivity.class)
                .putExtra("jobData", new Gson().fromJson(job, JobRes.Response.Jobs.class))
                .putExtra("practice_interview", false).putExtra("access_code", accessCode);
        PreInterviewActivity pre = start(intent);
        String expected = pre.getString(message);
        // Waits for the dialog that shows the expected message, then taps OK, which should close
        // the screen.
        waitForDialog(expected).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(pre.isFinishing());
        // The job JSON is parsed again only to get its ID. No question set 1 may be stored for a
        // preparation that failed.
        assertFalse(new DatabaseHelper(app()).isInterviewAvailable(new Gson().fromJson(job, JobRes.Response.Jobs.class).getJobID(), 1));
    }

    /**
     * These are the extra keys of the system's permission request intent. The test reads the
     * requested names and builds the results with the same keys.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** The lesson card at the position, scrolled into view. */
    private static View lesson(RecyclerView lessons, int position) {
        lessons.scrollToPosition(position);
        // Lets the layout pass run after scrolling, so that a view holder exists for the position
        // before it is looked up.
        advance(1);
        return lessons.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String textIn(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * A minimal PackageInfo whose applicationInfo carries the same package name as the package
     * itself.
     */
    private static PackageInfo youtubeApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.youtube";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        return info;
    }
}
