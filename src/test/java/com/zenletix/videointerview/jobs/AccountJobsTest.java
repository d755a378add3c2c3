/*
 * Each test logs in through AppDriver against the test backend, then drives the app through its
 * drawer, menu and views, polling the main looper until the server's answers arrive. Checks look
 * at the screen, at what the app stored locally (database and settings preferences), and at the
 * backend's own record, such as points and the stored profile. rowText and clickRow come from the
 * statically imported ListRows. The @After hook settles pending work and clears the LinkedIn
 * account set by one test, so neither leaks into the next test.
 */
package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.*;
import static com.zenletix.videointerview.jobs.ListRows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.LoginActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.fragment.ChangePasswordFragment;
import com.zenletix.videointerview.fragment.EditProfileFragment;
import com.zenletix.videointerview.fragment.HTMLFragment;
import com.zenletix.videointerview.fragment.JobListFragment;
import com.zenletix.videointerview.fragment.JobsDetailFragment;
import com.zenletix.videointerview.fragment.NotificationFragment;
import com.zenletix.videointerview.fragment.OrderHistoryFragment;
import com.zenletix.videointerview.fragment.RewardsFragment;
import com.zenletix.videointerview.fragment.SettingsFragment;
import com.zenletix.videointerview.util.DatabaseHelper;

import androidx.test.platform.app.InstrumentationRegistry;
import com.google.android.gms.analytics.Tracker;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 36, 38-43 and 49: notifications, rewards, order history, LinkedIn, settings, password, share, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Rows 0, 1 and 2 lead to a job detail, the rewards screen and profile editing; back presses
     * return to the list between them.
     */
    @Test
    public void notificationsFromTheMenuAreListedAndOpenTheirScreens() {
        MainActivity main = loginAs(USER, PASSWORD);
        shadowOf(main).clickMenuItem(R.id.notification);
        waitForFragment(main, R.id.frame_main, NotificationFragment.class);
        ListView list = main.findViewById(R.id.list_notifications);
        // At least three rows are needed because rows 0 to 2 are read.
        waitUntil("notifications", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        assertEquals("New opening: Customer Support Associate at Northwind Services", rowText(list, 0, R.id.txt_notif_msg));
        assertEquals("Complete your profile to get noticed", rowText(list, 2, R.id.txt_notif_msg));
        // Listing the notifications must leave the local unread count at zero.
        assertEquals("fetched notifications are stored as read", 0, new DatabaseHelper(main).getUnreadNotification());

        clickRow(list, 0);
        waitForFragment(main, R.id.frame_main, JobsDetailFragment.class);
        waitUntil("job J100", () -> "Customer Support Associate".equals(text(main, R.id.txt_job_detail_title)));
        back(main);
        // The list is looked up again through waitForList because the earlier reference may belong
        // to a view tree replaced while the job detail was shown.
        clickRow(waitForList(main), 1);
        waitForFragment(main, R.id.frame_main, RewardsFragment.class);
        back(main);
        clickRow(waitForList(main), 2);
        waitForFragment(main, R.id.frame_main, EditProfileFragment.class);
    }

    /**
     * The score starts at 120; redeeming the first voucher leaves 20 on the backend, so that
     * voucher costs 100, and the second is then refused for lack of points.
     */
    @Test
    public void rewardsShowPointsReferralsAndEncashLowersPoints() {
        MainActivity main = loginAs(USER, PASSWORD);
        openDrawerItem(main, R.string.title_rewards);
        waitForFragment(main, R.id.frame_main, RewardsFragment.class);
        waitUntil("rewards", () -> "120".equals(text(main, R.id.txt_reward_score)));
        assertEquals("TESTU1", text(main, R.id.refcode));
        LinearLayout vouchers = main.findViewById(R.id.linear_reward_vouchers_base);
        LinearLayout refers = main.findViewById(R.id.linear_my_refers_base);
        assertEquals(2, vouchers.getChildCount());
        // The referral container holds two rows, and the name read is from the second one.
        assertEquals(2, refers.getChildCount());
        assertEquals("Vikram Das", ((TextView) refers.getChildAt(1).findViewById(R.id.txt_my_refer_name)).getText().toString());

        redeem(vouchers.getChildAt(0));
        waitUntil("encash", () -> main.getString(R.string.label_redeem_voucher_success)
                .equals(messageOf(ShadowAlertDialog.getLatestAlertDialog())));
        // 120 - 100 = 20, read from the backend's record rather than the screen.
        assertEquals(Integer.valueOf(20), backend().points(USER));

        redeem(vouchers.getChildAt(1));
        waitUntil("not enough points", () -> main.getString(R.string.label_redeem_voucher_insufficient_balance)
                .equals(messageOf(ShadowAlertDialog.getLatestAlertDialog())));
        // Unchanged, so the refused redemption took no points.
        assertEquals(Integer.valueOf(20), backend().points(USER));
    }

    @Test
    public void orderHistoryListsPurchasedCodesAndOpensTheJob() {
        MainActivity main = loginAs(USER, PASSWORD);
        openDrawerItem(main, R.string.order_history);
        waitForFragment(main, R.id.frame_main, OrderHistoryFragment.class);
        ListView list = main.findViewById(R.id.list_order_history);
        waitUntil("orders", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        // Row 2 is the used code, with the status text "Used".
        assertEquals("PAID-200-A", rowText(list, 0, R.id.txt_order_history_purchased_code));
        assertEquals("PAID-200-USED", rowText(list, 2, R.id.txt_order_history_purchased_code));
        assertEquals("Used", rowText(list, 2, R.id.txt_order_history_status));
        // Tapping an order opens the job it was bought for.
        clickRow(list, 1);
        waitForFragment(main, R.id.frame_main, JobsDetailFragment.class);
        waitUntil("job J200", () -> "Paid Practice: Communication Skills".equals(text(main, R.id.txt_job_detail_title)));
    }

    @Test
    public void orderHistoryScrolledToTheEndLoadsTheNextPage() {
        MainActivity main = loginAs("many.orders@mail.example", "secret5");
        openDrawerItem(main, R.string.order_history);
        waitForFragment(main, R.id.frame_main, OrderHistoryFragment.class);
        ListView list = main.findViewById(R.id.list_order_history);
        // 30 orders plus one footer row make 31 adapter items.
        waitUntil("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 31); // 30 + footer
        // the user flings to the end of the list
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // The fling state is reported before the scroll position, in the order a real fling would
        // give.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        // First visible 24 plus 7 visible equals the total of 31, so the list reports it has
        // reached its end.
        scroll.onScroll(list, 24, 7, 31);
        waitUntil("second page", () -> list.getAdapter().getCount() > 31);
        assertEquals(32, list.getAdapter().getCount());
        // The 31st order takes index 30, where the footer stood.
        assertEquals("ORDER-31", rowText(list, 30, R.id.txt_order_history_purchased_code));
    }

    @Test
    public void linkedInConnectFromTheJobListPromptMarksTheUserConnected() {
        MainActivity main = loginAs(USER, PASSWORD);
        openDrawerItem(main, R.string.my_opportunities);
        JobListFragment jobs = waitForFragment(main, R.id.frame_main, JobListFragment.class);
        // The OAuth factory hands this account to the app during the connect flow; resetLinkedIn
        // clears it after the test.
        LinkedInOAuthServiceFactory.setAccount("Test", "User", "li-77", "http://127.0.0.1:3005/in/test-user");
        jobs.displayLinkedInDialog();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.img_linked_in_connect).performClick());
        idle();
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webview_linkedin);
        // Passes the page's last loaded URL back to the app's WebViewClient as if the page
        // navigated there, which runs the app's URL handling and its connect request.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl());
        // Polls the local user record until the connection is saved, then checks the backend, the
        // settings preferences and the alert.
        waitUntil("connectAccount", () -> new DatabaseHelper(main).getUserData().isLinkedInProfileConnected());
        assertEquals("http://127.0.0.1:3005/in/test-user", backend().storedProfile(USER).get("linkedinProfile").getAsString());
        assertTrue(main.getSettingPrefs().isLinkedConnectEnabled());
        assertEquals("You are successfully connected to linkedin", messageOf(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void settingsKeepTheNotificationSwitchOpenPagesAndLogOut() {
        MainActivity main = loginAs(USER, PASSWORD);
        openDrawerItem(main, R.string.title_settings);
        waitForFragment(main, R.id.frame_main, SettingsFragment.class);
        assertShown(main, R.id.linear_settings_change_pwd);
        Switch notif = main.findViewById(R.id.switch_settings_notif);
        // The switch is expected on for a fresh login.
        assertTrue(notif.isChecked());
        notif.setChecked(false);
        click(main, R.id.txt_settings_about);
        HTMLFragment about = waitForFragment(main, R.id.frame_main, HTMLFragment.class);
        assertEquals(main.getString(R.string.title_about), about.getArguments().getString("BUNDLE_PAGE_NAME"));
        // Pauses the main screen as the host would when leaving it, so anything the app writes on
        // pause exists before the relaunch reads it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);

        // the app opened again: a new main screen reads the stored switch
        launch();
        // Still logged in, so the launcher activity hands over to the main screen, which next
        // waits for and starts.
        MainActivity again = next(MainActivity.class);
        openDrawerItem(again, R.string.title_settings);
        waitForFragment(again, R.id.frame_main, SettingsFragment.class);
        assertFalse(((Switch) again.findViewById(R.id.switch_settings_notif)).isChecked());
        click(again, R.id.txt_settings_logout);
        next(LoginActivity.class);
        // The login flag in the local database must be cleared by logout.
        assertFalse(new DatabaseHelper(app()).checkLoginStatus());
    }

    @Test
    public void logoutWaitsForConfirmationWhileAnInterviewIsUnfinished() {
        MainActivity main = loginAs(USER, PASSWORD);
        DatabaseHelper db = new DatabaseHelper(main);
        // Seeds a local interview record for job J300 and sets its status, which makes logout ask
        // for confirmation.
        db.insertInterviewDetails("J300", "INT-S300", null, 2, "REG-S300", "", "", null, null, true, 0, false, null);
        db.updateInterviewStatus("J300", 2, 25);
        openDrawerItem(main, R.string.title_settings);
        waitForFragment(main, R.id.frame_main, SettingsFragment.class);
        click(main, R.id.txt_settings_logout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.label_logout_dialog), messageOf(dialog));
        // Cancelling must keep the session.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(db.checkLoginStatus());
        // A second tap shows a new dialog, and getLatestAlertDialog returns that one for the
        // positive button.
        click(main, R.id.txt_settings_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(LoginActivity.class);
        assertFalse(db.checkLoginStatus());
    }

    @Test
    public void changePasswordReportsEachServerAnswerAndLogsOutOnSuccess() {
        MainActivity main = loginAs(USER, PASSWORD);
        openDrawerItem(main, R.string.title_settings);
        waitForFragment(main, R.id.frame_main, SettingsFragment.class);
        click(main, R.id.txt_settings_change_pass);
        waitForFragment(main, R.id.frame_main, ChangePasswordFragment.class);

        // checked on the device, nothing is sent
        submitPasswords(main, "", "secret9", "secret9");
        assertError(main, R.id.edit_change_pass_old, R.string.error_empty_old_pass);
        // Too short.
        submitPasswords(main, PASSWORD, "abc", "abc");
        assertError(main, R.id.edit_change_pass_new, R.string.error_pass_length);
        // Confirmation differs from the new password.
        submitPasswords(main, PASSWORD, "secret9", "secret8");
        assertError(main, R.id.edit_change_pass_confirm, R.string.error_invalid_confirm_pass);
        // Contains a space.
        submitPasswords(main, PASSWORD, "sec ret9", "sec ret9");
        assertError(main, R.id.edit_change_pass_new, R.string.error_pass_space);
        // No toast yet, so none of the invalid attempts produced a server answer.
        assertNull(ShadowToast.getLatestToast());

        // The wrong old password and, next, an unchanged password each come back from the server
        // as a toast.
        submitPasswords(main, "wrong1", "secret9", "secret9");
        waitUntil("30004 toast", () -> main.getString(R.string.error_invalid_old_password).equals(ShadowToast.getTextOfLatestToast()));
        submitPasswords(main, PASSWORD, PASSWORD, PASSWORD);
        waitUntil("30005 toast", () -> "The old and new passwords must be different.".equals(ShadowToast.getTextOfLatestToast()));

        submitPasswords(main, PASSWORD, "secret9", "secret9");
        waitUntil("success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && messageOf(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Password changed successfully"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LoginActivity login = next(LoginActivity.class);
        assertFalse(new DatabaseHelper(app()).checkLoginStatus());
        waitUntil("login screen", () -> login.findViewById(R.id.txt_login) != null);
        // Logging in with the new password proves the backend stored it.
        submitLogin(login, USER, "secret9");
        next(MainActivity.class);
    }

    @Test
    public void sharingTheAppAndAJobOpensTheChooserAndIsTracked() {
        MainActivity main = loginAs(USER, PASSWORD);
        openDrawerItem(main, R.string.title_rewards);
        waitForFragment(main, R.id.frame_main, RewardsFragment.class);
        waitUntil("rewards", () -> "120".equals(text(main, R.id.txt_reward_score)));
        // SENT_HITS is static and outlives tests, so it is emptied to check only this test's
        // events.
        Tracker.SENT_HITS.clear();
        click(main, R.id.text_reward_invite);
        Intent shared = sharedIntent();
        // The invite text must carry the user's referral code.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("referralCode=TESTU1"));
        assertTrue(tracked("shareApp"));

        openDrawerItem(main, R.string.order_history);
        waitForFragment(main, R.id.frame_main, OrderHistoryFragment.class);
        ListView list = main.findViewById(R.id.list_order_history);
        waitUntil("orders", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        clickRow(list, 0);
        waitUntil("job J200", () -> "Paid Practice: Communication Skills".equals(text(main, R.id.txt_job_detail_title)));
        click(main, R.id.img_job_detail_share);
        String text = sharedIntent().getStringExtra(Intent.EXTRA_TEXT);
        // The job share text must name the job and carry its id.
        assertTrue(text, text.contains("Paid Practice: Communication Skills") && text.contains("jobID=J200"));
        assertTrue(tracked("jobShare"));
    }

    // ------------------------------------------------------------------ helpers

    private static ListView waitForList(MainActivity main) {
        // Waits for the notification fragment to return and fetches its current list, with at
        // least the three rows the caller uses.
        waitForFragment(main, R.id.frame_main, NotificationFragment.class);
        ListView list = main.findViewById(R.id.list_notifications);
        waitUntil("notification list", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        return list;
    }

    private static void back(Activity activity) {
        // Pops the fragment back stack; the idle lets the transaction finish.
        activity.onBackPressed();
        idle();
    }

    private static void redeem(View voucherRow) {
        // The first click opens the confirmation dialog, and its yes button sends the request;
        // each is followed by an idle so the dialog exists and the request goes out.
        assertTrue(voucherRow.performClick());
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.findViewById(R.id.txt_redeem_pop_up_yes).performClick());
        idle();
    }

    private static String messageOf(AlertDialog dialog) {
        // Null-safe, so wait conditions can poll before any dialog exists; String.valueOf turns
        // the CharSequence into a String.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void submitPasswords(MainActivity main, String oldPassword, String newPassword, String confirm) {
        type(main, R.id.edit_change_pass_old, oldPassword);
        type(main, R.id.edit_change_pass_new, newPassword);
        type(main, R.id.edit_change_pass_confirm, confirm);
        click(main, R.id.txt_change_pass_submit_button);
    }

    private static void assertError(MainActivity main, int field, int message) {
        // String.valueOf makes a missing error compare as "null", giving a plain mismatch instead
        // of an exception.
        assertEquals(main.getString(message), String.valueOf(((EditText) main.findViewById(field)).getError()));
    }

    /** The ACTION_SEND intent inside the chooser the app started last. */
    private static Intent sharedIntent() {
        // Takes the oldest started activity not yet consumed, which the caller expects to be the
        // chooser.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static boolean tracked(String action) {
        // Matches on "&ea", the hit key that holds the event action.
        for (java.util.Map<String, String> hit : Tracker.SENT_HITS) {
            if (action.equals(hit.get("&ea"))) return true;
        }
        return false;
    }

    @After
    public void resetLinkedIn() {
        // Lets answers still in flight arrive before the account is cleared.
        settle();
        LinkedInOAuthServiceFactory.setAccount(null, null, null, null);
    }
}
