/*
 * Tests how finished interviews leave the device. The upload services put video answers as objects
 * under the videointerview-local folder of backend().getS3Dir() and send answers to the backend. A
 * failed upload is kept with status 25 and retried from My Applications or on the next launch. The
 * job tests drive the UI through AppDriver and InterviewSteps, then call runStartedServices() to
 * run the services the app queued, and wait until DatabaseHelper no longer holds the interview.
 * The rule tests skip the UI: storeInterview writes an interview into the local database, and
 * afterReply and uploadApi build InterviewUploadServiceAmazonS3 with Robolectric, then read the
 * outcome from the stored status, the notification text or a log line. Network loss and elapsed
 * time are produced by the ConnectivityManager shadow and by editing tables in EP_db.
 */
package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.*;
import static com.zenletix.videointerview.jobs.InterviewSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.InterviewActivity;
import com.zenletix.videointerview.activity.LoginActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.PreInterviewActivity;
import com.zenletix.videointerview.fragment.ApplicationFormFragment;
import com.zenletix.videointerview.fragment.MyApplicationsFragment;
import com.zenletix.videointerview.fragment.PreInterviewFragment;
import com.zenletix.videointerview.model.InterviewQuestionRes;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.SaveInterviewReq;
import com.zenletix.videointerview.task.ImageDownloadTask;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS3;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS31;
import com.zenletix.videointerview.util.DatabaseHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 24-25: upload interview answers (S3 folder + backend), retry failed uploads; the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {

    @After
    public void settleApp() {
        // Settling lets services and tasks still running finish inside this test, not the next
        // one.
        settle();
    }

    @Test
    public void job24UploadsVideosToS3AndSavesAnswersOnTheServer() throws Exception {
        MainActivity main = loginAsUser();
        // More than 5 MB in all, so the upload service compresses the second one; these bytes are
        // no video, so compression fails and the service uploads the original file.
        byte[] large = new byte[6 * 1024 * 1024];
        // takeNorthwindInterview fills this array with the recorded answer files, so the test can
        // check afterwards that they were deleted.
        File[] videos = new File[2];
        takeNorthwindInterview(main, "common spoken answer".getBytes(), large, videos);
        // Services the app starts are only queued under Robolectric; this runs them.
        runStartedServices();
        // Removal of job J100's type-2 interview from the database is how the test tells that the
        // upload finished.
        waitUntil("interview sent and removed from the device", () -> !new DatabaseHelper(app()).isInterviewAvailable("J100", 2));

        JsonArray common = backend().storedAnswers(USER, "INT-C1").getAsJsonArray("answers");
        // The common interview's first answer must reach S3 byte for byte, and its second answer
        // goes in as text.
        assertArrayEquals("common spoken answer".getBytes(), Files.readAllBytes(s3Object(common.get(0).getAsJsonObject()).toPath()));
        assertEquals("I listen first.", common.get(1).getAsJsonObject().get("textAnswer").getAsString());
        JsonObject specific = backend().storedAnswers(USER, "INT-S100");
        assertEquals("Self-employed", specific.getAsJsonObject("applicationFieldsResponse").get("employCur").getAsString());
        JsonArray answers = specific.getAsJsonArray("answers");
        // Only the length is compared, since the original 6 MB file is the one uploaded when
        // compression fails.
        assertEquals(large.length, s3Object(answers.get(0).getAsJsonObject()).length());
        assertEquals("Sorry for the wrong bill.", answers.get(2).getAsJsonObject().get("textAnswer").getAsString());
        assertTrue(backend().applications(USER).contains("J100"));
        // Once the upload has finished, the recorded video file is deleted from the device.
        assertFalse(videos[0].exists());
    }

    /**
     * Fabrikam's interview shares its common part with Northwind's. Prepared before Northwind's
     * answers went in, it still holds the common questions: the server refuses them a second time
     * (INTERVIEW_ALREADY_TAKEN), the app counts them as settled and sends the specific answers.
     */
    @Test
    public void job24SecondSubmissionOfACommonInterviewIsSkipped() throws Exception {
        MainActivity main = loginAsUser();
        // Opening the second job's form and backing out prepares its interview, including the
        // common questions, before the first job's answers are sent.
        PreInterviewActivity early = startFromAllJobs(main, "Fabrikam Retail");
        waitForFragment(early, R.id.frame_interview, ApplicationFormFragment.class);
        early.onBackPressed();
        openDrawerItem(main, R.string.home_screen);
        takeNorthwindInterview(main, "first".getBytes(), "second".getBytes(), new File[2]);
        runStartedServices();
        waitUntil("Northwind's interview sent", () -> !new DatabaseHelper(app()).isInterviewAvailable("J100", 2));

        openDrawerItem(main, R.string.home_screen);
        PreInterviewActivity pre = startFromAllJobs(main, "Fabrikam Retail");
        waitForFragment(pre, R.id.frame_interview, ApplicationFormFragment.class);
        pick(pre, R.id.linear_app_form_current_employer, "Self-employed");
        pick(pre, R.id.linear_app_form_joining, "Immediately");
        pick(pre, R.id.linear_app_form_travel, "Willing to travel");
        click(pre, R.id.text_app_form_submit);
        waitForFragment(pre, R.id.frame_interview, PreInterviewFragment.class);
        click(pre, R.id.text_pre_int_proceed_button);
        InterviewActivity interview = next(InterviewActivity.class);
        // The total of five includes the common questions, which the prepared interview still
        // holds.
        assertEquals("5", text(interview, R.id.txt_interview_total_questions));
        answerAll(interview);
        runStartedServices();
        waitUntil("Fabrikam's interview sent", () -> !new DatabaseHelper(app()).isInterviewAvailable("J102", 2));

        // The common answer stored earlier is unchanged, so the second submission of the common
        // part did not replace it.
        assertEquals("I listen first.", backend().storedAnswers(USER, "INT-C1").getAsJsonArray("answers").get(1).getAsJsonObject().get("textAnswer").getAsString());
        // Two answers are stored for the specific part, which shows the specific answers still
        // went through after the common part was refused.
        assertEquals(2, backend().storedAnswers(USER, "INT-S102").getAsJsonArray("answers").size());
        assertTrue(backend().applications(USER).contains("J102"));
    }

    /** Offline at upload time: the interview waits as "Upload failed"; Try again in My Applications sends it. */
    @Test
    public void job25TryAgainInMyApplicationsSendsAFailedUpload() throws Exception {
        MainActivity main = loginAsUser();
        takeNorthwindInterview(main, "a".getBytes(), "b".getBytes(), new File[2]);
        // The network is dropped after the answers are taken but before the services run, and the
        // previous network is kept so it can be restored.
        NetworkInfo network = setNetwork(null);
        runStartedServices();
        // Status 25 is how the failed upload is kept on the device.
        assertEquals(25, new DatabaseHelper(app()).getInterviewStatus("J100", 2));

        openDrawerItem(main, R.string.title_my_applications);
        waitForFragment(main, R.id.frame_main, MyApplicationsFragment.class);
        ListView list = (ListView) main.findViewById(R.id.list_my_applications);
        // Advancing the clock lets the list load its rows before they are read.
        advance(1);
        // getChildAt takes a position among the views on screen, which row() works out from the
        // job name.
        View row = list.getChildAt(row(list, "Northwind Services"));
        assertEquals(main.getString(R.string.my_app_status_upload_failed), textIn(row, R.id.txt_job_list_refer));
        // The network is restored before Try again, so the retry can succeed.
        setNetwork(network);
        // For a failed row, this button acts as Try again.
        row.findViewById(R.id.txt_job_my_app_list_apply).performClick();
        runStartedServices();
        waitUntil("interview sent", () -> !new DatabaseHelper(app()).isInterviewAvailable("J100", 2));
        assertEquals(3, backend().storedAnswers(USER, "INT-S100").getAsJsonArray("answers").size());
        // the shown list turns the row to the server's state when the upload ends
        waitUntil("row shows Applied", () -> {
            // The row is fetched again on each poll because the list may rebuild its child views
            // when it refreshes.
            View shown = list.getChildAt(row(list, "Northwind Services"));
            return shown != null && shown.findViewById(R.id.txt_job_list_applied).isShown()
                    && main.getString(R.string.my_app_status_applied).equals(textIn(shown, R.id.txt_job_list_applied));
        });
    }

    /**
     * A failed upload is retried when the app is launched again (once six hours have passed) and
     * goes to the first free upload slot: with S3 busy, S31.
     */
    @Test
    public void job25RelaunchRetriesAFailedUploadInTheNextFreeSlot() throws Exception {
        MainActivity main = loginAsUser();
        takeNorthwindInterview(main, "a".getBytes(), "b".getBytes(), new File[2]);
        NetworkInfo network = setNetwork(null);
        runStartedServices();
        setNetwork(network);
        // Finishing the main screen lets launch() start the app from scratch.
        main.finish();
        // The device's clock: six hours later.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("EP_db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE interview_detail SET service_start_time = service_start_time - ?", new Object[]{6 * 3600 * 1000L});
        db.close();
        // The ActivityManager shadow now reports the S3 upload service as running, which makes the
        // relaunch pick the next free slot.
        ActivityManager.RunningServiceInfo busy = new ActivityManager.RunningServiceInfo();
        busy.service = new ComponentName(app(), InterviewUploadServiceAmazonS3.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(busy));

        // The retry is started during launch even though the first screen is the login screen.
        assertTrue(launch() instanceof LoginActivity);
        // The started intents are only inspected here; the next line runs them.
        assertEquals(InterviewUploadServiceAmazonS31.class.getName(), startedService("J100"));
        runStartedServices();
        waitUntil("interview sent", () -> !new DatabaseHelper(app()).isInterviewAvailable("J100", 2));
        assertEquals(3, backend().storedAnswers(USER, "INT-S100").getAsJsonArray("answers").size());
    }

    /**
     * A practice answer set asked to be reviewed while offline waits with status 25; the next
     * launch sends it the practice way (saveAnswer), so it stays on the device for My Responses.
     */
    @Test
    public void job25RelaunchSendsAFailedPracticeUploadAsPractice() throws Exception {
        MainActivity main = loginAsUser();
        InterviewActivity interview = takeCourseInterview(main, "spoken answer".getBytes());
        NetworkInfo network = setNetwork(null);
        // Asking for review while offline, and choosing the expert option in the dialog, leaves
        // the practice answers stored with status 25.
        click(interview, R.id.txt_my_response_submit_feedback_friends);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_feedback_expert).performClick();
        idle();
        assertEquals(25, new DatabaseHelper(app()).getInterviewStatus("COURSE-CALLS", 2));
        setNetwork(network);
        interview.finish();
        main.finish();

        assertTrue(launch() instanceof LoginActivity);
        runStartedServices();
        waitUntil("practice answers saved", () -> backend().storedAnswers(USER, "INT-COURSE-CALLS") != null);
        // After a practice upload the interview stays on the device with status 23 rather than
        // being deleted.
        waitUntil("kept as sent", () -> new DatabaseHelper(app()).getInterviewStatus("COURSE-CALLS", 2) == 23);
        // The reviewer picked in the dialog reaches the server with the saved answers.
        assertEquals("expert.review@mail.example", backend().storedAnswers(USER, "INT-COURSE-CALLS").getAsJsonArray("reviewers").get(0).getAsString());
    }

    // ------------------------------------------------------------------ rules

    /**
     * What the server's answer to the specific answers does to the interview kept on the device
     * (the backend replacement never sends most of these codes, so the reply handler is fed them).
     */
    @Test
    public void uploadResultCodesDecideWhatHappensToTheInterview() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app());
        // Result code 10001 removes the specific interview from the device.
        assertEquals(-1, afterReply(10001, 2, db));
        for (int code : new int[]{40001, 40002, 40003}) {
            assertEquals(-1, afterReply(code, 2, db));
            assertEquals(app().getString(R.string.upload_not_success), lastNotification());
        }
        for (int code : new int[]{0, 20001, 20002}) { // 0: a reply without a status
            assertEquals(25, afterReply(code, 2, db));
            assertEquals(app().getString(R.string.upload_failure_retry), lastNotification());
            // The interview is kept after these codes, so it is deleted by hand before the next
            // storeInterview writes it again.
            db.deleteInterviewFromDB("STORED-J");
        }
        // With interview type 1, code 20001 marks both the returned type-2 status and the type-1
        // status as 25.
        assertEquals(25, afterReply(20001, 1, db));
        assertEquals(25, db.getInterviewStatus("STORED-J", 1));
        db.deleteInterviewFromDB("STORED-J");
        // Code 30002 deletes the interview and posts the fatal-failure notification.
        assertEquals(-1, afterReply(30002, 2, db));
        assertEquals(app().getString(R.string.upload_failure_fatal), lastNotification());
    }

    /** updateAnswers for real interviews and paid training of type 3/4, saveAnswer for other training. */
    @Test
    public void answersGoToUpdateAnswersOrSaveAnswer() {
        loginAsUser();
        // A real interview goes to updateAnswers.
        assertEquals("updateAnswers", uploadApi("STORED-J1", false, false, 0));
        // Paid training of type 3 goes to updateAnswers.
        assertEquals("updateAnswers", uploadApi("STORED-J2", true, true, 3));
        // Unpaid training goes to saveAnswer.
        assertEquals("saveAnswer", uploadApi("STORED-J3", true, false, 0));
        // Paid training of type 2 goes to saveAnswer.
        assertEquals("saveAnswer", uploadApi("STORED-J4", true, true, 2));
    }

    /** A stored AWS token serves for 18 hours; after that question images can't be fetched and uploads fetch a new token. */
    @Test
    public void awsTokenIsUsedFor18Hours() {
        loginAsUser();
        DatabaseHelper db = new DatabaseHelper(app());
        // The token is stored asynchronously after login, so the test waits for it before ageing
        // it.
        waitUntil("AWS token", InterviewSteps::hasAwsToken);
        // Question is an inner class, so it needs an enclosing InterviewQuestionRes instance.
        InterviewQuestionRes.Question question = new InterviewQuestionRes().new Question();
        question.setqImageURL(backend().getBaseUrl() + "/s3/videointerview-local/question-chart.png");

        // At 1,079 minutes old (17 h 59 min) the token is still within 18 hours, so the image
        // downloads.
        ageAwsToken(17 * 60 + 59);
        assertNotNull(new ImageDownloadTask(app(), new ArrayList<>(Collections.singletonList(question))).downloadImageFromS3());
        // At 1,081 minutes old (18 h 1 min) the token has expired, so no image is returned.
        ageAwsToken(18 * 60 + 1);
        assertNull(new ImageDownloadTask(app(), new ArrayList<>(Collections.singletonList(question))).downloadImageFromS3());

        long aged = db.getAWSToken().getAwsTime();
        uploadApi("STORED-J1", false, false, 0);
        // The new token's time must be more than 18 hours after the aged one, which was about
        // 1,081 minutes before now, so only a freshly fetched token passes.
        assertTrue(db.getAWSToken().getAwsTime() > aged + 18 * 3600 * 1000L);
    }

    // ------------------------------------------------------------------ helpers

    /** An interview of job STORED-J kept on the device, its answers finished (status 23). */
    private static void storeInterview(String jobID, boolean training, boolean paid, int type) {
        // Gson reads the single-quoted JSON below as lenient input.
        Gson gson = new Gson();
        JobRes.Response.Jobs job = gson.fromJson("{'jobID':'" + jobID + "','isTraining':" + training + ",'isPaidInterview':" + paid
                + ",'paidInterviewType':" + type + "}", JobRes.Response.Jobs.class);
        DatabaseHelper db = new DatabaseHelper(app());
        // Both interview types are written, 1 and 2, so tests can see what the reply handler does
        // to each.
        for (int intType = 1; intType <= 2; intType++) {
            InterviewQuestionRes questions = gson.fromJson("{'response':{'interviewID':'INT-STORED','questions':[]}}", InterviewQuestionRes.class);
            // Questions and answers are empty, so the service has nothing to put in S3 before it
            // sends the answers.
            db.insertInterviewDetails(jobID, "INT-STORED", questions, intType, "REG-STORED", "ACC-STORED", "TOKEN-STORED", job, null, training, type, paid, null);
            db.insertAnswers(jobID, intType, gson.fromJson("{'interviewID':'INT-STORED','answers':[]}", SaveInterviewReq.class), 23, 0);
        }
    }

    /** Hands the upload service's reply handler a result code; returns the specific interview's status afterwards (-1: deleted). */
    private static int afterReply(int resCode, int interviewType, DatabaseHelper db) throws Exception {
        storeInterview("STORED-J", false, false, 0);
        // The fields below are set by reflection because the handler is called directly, without a
        // start command to fill them.
        InterviewUploadServiceAmazonS3 service = Robolectric.buildService(InterviewUploadServiceAmazonS3.class).create().get();
        ReflectionHelpers.setField(service, "context", service);
        ReflectionHelpers.setField(service, "jobID", "STORED-J");
        ReflectionHelpers.setField(service, "interviewType", interviewType);
        // The private completion handler receives a reply of the form {"status":{"resCode":N}}, so
        // any code can be tried.
        ReflectionHelpers.callInstanceMethod(service, "InterviewUploadCompleted",
                ReflectionHelpers.ClassParameter.from(JSONObject.class, new JSONObject("{\"status\":{\"resCode\":" + resCode + "}}")));
        // The status of the type-2 interview is returned, or -1 when it was deleted.
        return db.isInterviewAvailable("STORED-J", 2) ? db.getInterviewStatus("STORED-J", 2) : -1;
    }

    private static String lastNotification() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notification id 0 is read, so the checks rely on the handler posting under that id.
        return shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Runs the upload service for a stored interview as a retry would start it; returns the API the answers went to. */
    private static String uploadApi(String jobID, boolean training, boolean paid, int type) {
        storeInterview(jobID, training, paid, type);
        // Clearing the log means only lines from this run are searched.
        ShadowLog.clear();
        Intent intent = new Intent(app(), InterviewUploadServiceAmazonS3.class).putExtra("BUNDLE_JOB_ID", jobID)
                .putExtra("practice_training", training).putExtra("BUNDLE_IS_PAID_INTERVIEW", paid);
        // The start command is called with flags 0 and start id 1, as a fresh start would call it.
        Robolectric.buildService(InterviewUploadServiceAmazonS3.class, intent).create().startCommand(0, 1);
        String[] api = {null};
        waitUntil("answers sent for " + jobID, () -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UploadServiceAmazonS3")) {
                // The API name is the last path segment of the URL in the log line; for example,
                // ".../updateAnswers" gives "updateAnswers". If there are several, the last
                // matching line wins.
                if (item.msg.startsWith("JSON Sent to server: http")) api[0] = item.msg.substring(item.msg.lastIndexOf('/') + 1);
            }
            return api[0] != null;
        });
        return api[0];
    }

    private static void ageAwsToken(int minutes) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("EP_db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Sets the stored token time to now minus the given minutes; for example, 1,081 minutes
        // puts it 64,860,000 ms in the past.
        db.execSQL("UPDATE AWS_Token SET aws_time = ?", new Object[]{System.currentTimeMillis() - minutes * 60 * 1000L});
        db.close();
    }

    private static File s3Object(JsonObject answer) {
        // Objects are files inside the backend's S3 folder, in its videointerview-local folder,
        // named by the answer's videoURL.
        File file = new File(new File(backend().getS3Dir(), "videointerview-local"), answer.get("videoURL").getAsString());
        assertTrue("not in S3: " + file, file.isFile());
        return file;
    }

    /** Sets the active network (null: none) and returns the one before. */
    private static NetworkInfo setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = cm.getActiveNetworkInfo();
        // Passing null leaves no active network, which is how the tests take the device offline.
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }

    /** Class name of the upload service the app started for the job (without taking it off the queue). */
    private static String startedService(String jobID) {
        for (Intent intent : shadowOf(app()).getAllStartedServices()) {
            // Returns the component of the first started intent whose BUNDLE_JOB_ID matches, or
            // null when none matches.
            if (jobID.equals(intent.getStringExtra("BUNDLE_JOB_ID"))) return intent.getComponent().getClassName();
        }
        return null;
    }

    private static String textIn(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
