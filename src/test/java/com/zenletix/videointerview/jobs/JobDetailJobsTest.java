/*
 * Drives the job details screen and paying for an interview, the way a logged-in user would. Each
 * test opens the details from a home card or from the practice list, taps its buttons, and checks
 * the views, the intents the screen starts, the backend's record of applications and the access
 * code that DatabaseHelper stores. The payment test loads the page the app opens, pulls the
 * failure message from its script and passes it to the app's JavaScript bridge. It then calls the
 * bridge's success method directly to check that the code is kept and handed to Start.
 */
package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.*;
import static com.zenletix.videointerview.jobs.JobScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.OverlayActivity;
import com.zenletix.videointerview.activity.PreInterviewActivity;
import com.zenletix.videointerview.fragment.EditProfileFragment;
import com.zenletix.videointerview.fragment.JobsDetailFragment;
import com.zenletix.videointerview.fragment.PaymentFragment;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.WebAppInterface;
import com.zenletix.videointerview.util.DatabaseHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 17 and 18 of JOBS.md: job details (apply, start, share, coach marks) and paying for an interview. */
@RunWith(RobolectricTestRunner.class)
public class JobDetailJobsTest {

    @After
    public void settleApp() {
        settle();
    }

    /**
     * This account has no profile, so applying with it opens the profile editor.
     */
    private static final String SECOND_USER = "second.user@mail.example";

    @Test
    public void jobDetailsApplyStartAndShare() {
        MainActivity main = loginAsUser();
        openFirstHomeCard(main);
        List<Intent> started = startedActivities();
        // Opening the details for the first time starts exactly one activity, the coach-mark
        // overlay, which is then started to check what it shows.
        assertEquals(1, started.size());
        OverlayActivity overlay = start(started.get(0));
        assertShown(overlay, R.id.img_overlay_job_details);
        // Only the job details coach mark is shown, not the one for opportunities.
        assertFalse(overlay.findViewById(R.id.img_overlay_opportunities).isShown());

        assertEquals("Customer Support Associate", text(main, R.id.txt_job_detail_title));
        assertEquals("Mumbai, Pune", text(main, R.id.txt_job_detail_location));
        assertEquals("Rs. 2 - 4 Lakhs per annum", text(main, R.id.txt_job_detail_salary));
        // The price block is hidden for a free job.
        assertFalse(main.findViewById(R.id.relative_job_detail_price).isShown());

        click(main, R.id.txt_job_detail_apply);
        // Waits until the backend has recorded the application for J100 before looking for the
        // confirmation.
        waitUntil("applied", () -> backend().applications(USER).contains("J100"));
        waitForDialog("You have applied for this job.");
        // The Apply button is hidden once the application is made.
        assertFalse(main.findViewById(R.id.txt_job_detail_apply).isShown());

        click(main, R.id.txt_job_detail_start_interview);
        AlertDialog practiceFirst = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Would you like to take a short practice interview first?", shadowOf(practiceFirst).getMessage());
        // Declining the practice offer goes straight to the real interview.
        practiceFirst.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent interview = startedActivities().get(0);
        assertEquals(PreInterviewActivity.class.getName(), interview.getComponent().getClassName());
        assertEquals("J100", ((JobRes.Response.Jobs) interview.getSerializableExtra("jobData")).getJobID());
        assertFalse(interview.getBooleanExtra("practice_interview", true));
        // These extras are the ones assertPreparationFails builds its intent with.
        assertEquals("", interview.getStringExtra("access_code"));

        click(main, R.id.img_job_detail_share);
        // The share button starts a chooser, and the send intent sits inside it under
        // EXTRA_INTENT.
        Intent share = startedActivities().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String shared = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("Customer Support Associate") && shared.contains("jobID=J100"));

        // the coach marks come once only
        main.onBackPressed();
        openFirstHomeCard(main);
        // The second opening starts no overlay.
        assertTrue(startedActivities().isEmpty());
    }

    @Test
    public void applyingWithoutAProfileOpensTheProfileEditor() {
        MainActivity main = loginAs(SECOND_USER, "secret2");
        openFirstHomeCard(main);
        click(main, R.id.txt_job_detail_apply);
        waitForFragment(main, R.id.frame_main, EditProfileFragment.class);
        // The backend records no application for this account.
        assertTrue(backend().applications(SECOND_USER).isEmpty());
    }

    @Test
    public void paidInterviewIsNotPaidByTheStandInPage() throws Exception {
        MainActivity main = loginAs(SECOND_USER, "secret2");
        homeCards(main);
        // This tile opens the practice list, whose first row is the paid job J200.
        click(main, R.id.relative_home_tile_section_4);
        ListView list = (ListView) main.findViewById(R.id.list_jobs);
        waitUntil("practice list", () -> list.isShown() && list.getCount() > 2);
        list.performItemClick(null, 0, 0); // J200, paid
        waitForFragment(main, R.id.frame_main, JobsDetailFragment.class);
        // A paid job shows its price and Pay, and keeps Start hidden until it is paid.
        assertEquals("Rs. 99", text(main, R.id.txt_job_detail_price));
        assertShown(main, R.id.txt_job_detail_pay);
        assertFalse(main.findViewById(R.id.txt_job_detail_start_interview).isShown());

        WebAppInterface bridge = openPaymentPage(main);
        // the host runs the page's script, which reports the stand-in's answer through the bridge
        String page = read(shadowOf((WebView) main.findViewById(R.id.web_content)).getLastLoadedUrl());
        // Takes the quoted message that the page's script passes to zenleTix.onFailure.
        Matcher failure = Pattern.compile("zenleTix\\.onFailure\\(\"([^\"]*)\"\\)").matcher(page);
        assertTrue(page, failure.find());
        // a page calls its bridge on the web view's own thread, which has no looper
        final String message = failure.group(1);
        // join waits until the call on the other thread has returned, and idle then runs what it
        // posted to the main looper, so the dialog exists below.
        Thread pageThread = new Thread(() -> bridge.onFailure(message));
        pageThread.start();
        pageThread.join();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Payment is not available on this test server.", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForFragment(main, R.id.frame_main, JobsDetailFragment.class);
        assertShown(main, R.id.txt_job_detail_pay);
        assertFalse(main.findViewById(R.id.txt_job_detail_start_interview).isShown());
        // A failed payment stores no access code, so Start stays hidden.
        assertEquals(null, new DatabaseHelper(main).getPaymentAccessCode("J200"));

        // only a paying page would call onSuccess; called here from the test: the code is kept
        // for the interview
        openPaymentPage(main).onSuccess("TEST-ACCESS-CODE", "J200", SECOND_USER);
        waitForFragment(main, R.id.frame_main, JobsDetailFragment.class);
        assertEquals("TEST-ACCESS-CODE", new DatabaseHelper(main).getPaymentAccessCode("J200"));
        assertFalse(main.findViewById(R.id.txt_job_detail_pay).isShown());
        click(main, R.id.txt_job_detail_start_interview);
        // Start then passes the stored code as the access_code extra of the preparation intent.
        assertEquals("TEST-ACCESS-CODE", startedActivities().get(0).getStringExtra("access_code"));
    }

    // ------------------------------------------------------------------ helpers

    /** Home screen → first job card of section 1 (J100) → job details. */
    private static void openFirstHomeCard(MainActivity main) {
        homeCards(main).getChildAt(0).performClick();
        idle();
        waitForFragment(main, R.id.frame_main, JobsDetailFragment.class);
        waitUntil("job shown", () -> main.findViewById(R.id.scroll_job_detail).isShown());
    }

    /** Pay → payment screen; returns the JavaScript bridge the page was given. */
    private static WebAppInterface openPaymentPage(MainActivity main) {
        click(main, R.id.txt_job_detail_pay);
        waitForFragment(main, R.id.frame_main, PaymentFragment.class);
        WebView web = (WebView) main.findViewById(R.id.web_content);
        waitUntil("payment page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The page is loaded from the backend's payment path for J200.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(backend().getBaseUrl() + "/payment?jobID=J200"));
        // The page's script calls the object registered under this name, which is the same name
        // the regex looks for.
        Object bridge = shadowOf(web).getJavascriptInterface("zenleTix");
        assertNotNull(bridge);
        return (WebAppInterface) bridge;
    }

    private static String read(String url) throws Exception {
        // Fetches the page body over the URL and decodes it as UTF-8. Try-with-resources closes
        // the stream.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
