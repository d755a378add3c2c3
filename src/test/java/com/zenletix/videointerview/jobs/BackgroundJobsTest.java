/*
 * Robolectric tests for work that runs around the main screens: push messages sent as c2dm
 * broadcasts, the reference data refresh at launch, the list picker returning a result, the
 * coach-mark overlay, install referrer broadcasts, the help bar's video and the AWS token's age.
 * Tests build broadcasts and intents by hand and send them to the application. They then check
 * shared preferences, the app database through DatabaseHelper and RefDataAccess, the notification
 * tray and the fake backend. Helpers at the end build push and referrer intents, open tray
 * notifications and list rows, pass a picker's result back, and drain started activities while
 * looking for one class.
 */
package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.*;
import static com.zenletix.videointerview.jobs.ListRows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.ListActivity;
import com.zenletix.videointerview.activity.LoginActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.OverlayActivity;
import com.zenletix.videointerview.fragment.EditProfileFragment;
import com.zenletix.videointerview.fragment.HelpFragment;
import com.zenletix.videointerview.fragment.HomeTileFragment;
import com.zenletix.videointerview.fragment.JobListFragment;
import com.zenletix.videointerview.fragment.JobsDetailFragment;
import com.zenletix.videointerview.fragment.MyApplicationsFragment;
import com.zenletix.videointerview.fragment.MyReviewFragment;
import com.zenletix.videointerview.fragment.NotificationFragment;
import com.zenletix.videointerview.fragment.ProfileFragment;
import com.zenletix.videointerview.fragment.RegisterFragment;
import com.zenletix.videointerview.fragment.RewardsFragment;
import com.zenletix.videointerview.fragment.SettingsFragment;
import com.zenletix.videointerview.model.NotificationRes;
import com.zenletix.videointerview.model.RefDataAccess;
import com.zenletix.videointerview.util.DatabaseHelper;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 37, 44-48 and 50: push, reference data chain, list picker, overlay, install referrer, help, AWS token. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void settleApp() {
        settle();
    }

    /**
     * Key under which the push token is kept in the notif_pref preferences.
     */
    private static final String TOKEN_KEY = "com.zenletix.videointerviewgcm_token";

    @Test
    public void pushTokenFromTheStartedServiceIsSentAsDeviceInfo() {
        MainActivity main = loginAs(USER, PASSWORD);
        // Running the started services is what obtains and sends the token. The test waits until
        // the stored token is non-empty and equals the backend's device info, so an empty default
        // cannot pass.
        runStartedServices();
        SharedPreferences notifPref = main.getSharedPreferences(main.getString(R.string.notif_pref), Context.MODE_PRIVATE);
        waitUntil("updateDeviceInfo", () -> !notifPref.getString(TOKEN_KEY, "").isEmpty()
                && notifPref.getString(TOKEN_KEY, "").equals(backend().deviceInfo(USER)));
    }

    @Test
    public void pushForTheLoggedInUserIsStoredShownAndOpensItsScreen() {
        MainActivity main = loginAs(USER, PASSWORD);
        // A message addressed to another email is dropped: no tray entry.
        push("someone.else@mail.example", "referrals", null, null, "Not for you");
        assertNull(trayNotification("Not for you"));
        // A null emailID is a message to everyone, which is shown in the tray but not kept in the
        // notification table.
        push(null, null, null, null, "News for everyone");
        assertNotNull("a message to all is shown", trayNotification("News for everyone"));
        assertTrue("but not stored", new DatabaseHelper(main).getNotificationList().isEmpty());
        // A message for this user is stored once, unread, and the menu badge shows the count "1".
        push(USER, "referrals", null, null, "You earned 50 points");
        NotificationRes.Response.Notifications stored = new DatabaseHelper(main).getNotificationList().get(0);
        assertEquals("You earned 50 points", stored.getMessage());
        assertFalse(stored.isReadMsg());
        assertEquals(1, new DatabaseHelper(main).getNotificationList().size());
        View badge = shadowOf(main).getOptionsMenu().findItem(R.id.notification).getActionView()
                .findViewById(R.id.txt_menu_notification_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", ((TextView) badge).getText().toString());

        // Its screen "referrals" makes the tapped notification open RewardsFragment.
        MainActivity opened = openFromTray("You earned 50 points");
        waitForFragment(opened, R.id.frame_main, RewardsFragment.class);
    }

    @Test
    public void notificationsRouteByTheirScreen() {
        MainActivity main = loginAs(USER, PASSWORD);
        push(USER, "tile", null, "IT", "IT jobs for you");
        push(USER, "settings", null, null, "Check your settings");
        push(USER, "myApplications", null, null, "Your application moved");
        // No screen but a jobID: this one is expected to open that job's details.
        push(USER, null, "J101", null, "Look at this job");
        // An unknown screen name falls back to the home tiles below.
        push(USER, "nowhere", null, null, "Hello");

        // from the notification list
        assertEquals(Arrays.asList("IT"), openFromList(main, "IT jobs for you", JobListFragment.class)
                .getArguments().getStringArrayList("job_tags"));
        openFromList(main, "Check your settings", SettingsFragment.class);
        openFromList(main, "Your application moved", MyApplicationsFragment.class);
        openFromList(main, "Look at this job", JobsDetailFragment.class);
        waitUntil("job J101", () -> "Java Developer".equals(text(main, R.id.txt_job_detail_title)));
        openFromList(main, "Hello", HomeTileFragment.class);

        // from the notification tray, through the login screen
        push(USER, "myReview", "J101", null, "Your review is ready");
        MyReviewFragment review = waitForFragment(openFromTray("Your review is ready"), R.id.frame_main, MyReviewFragment.class);
        assertEquals("J101", review.getArguments().getString("BUNDLE_JOB_ID"));
        // A push with an image URL on the local backend; its tray entry is waited for rather than
        // checked at once.
        push(USER, "jobs", "J100", null, "New job", "http://127.0.0.1:3005/s3/videointerview-local/notification-new-jobs.png");
        waitUntil("notification with picture", () -> trayNotification("New job") != null);
        // The unread count before opening is kept so that the check below can require a drop of
        // exactly one.
        int unread = new DatabaseHelper(main).getUnreadNotification();
        MainActivity job = openFromTray("New job");
        waitUntil("job J100", () -> "Customer Support Associate".equals(text(job, R.id.txt_job_detail_title)));
        assertEquals("opening the push marks it read", unread - 1, new DatabaseHelper(main).getUnreadNotification());
    }

    @Test
    public void referenceDataIsRefreshedOnLaunchOnlyAfterFifteenMinutes() {
        MainActivity main = loginAs(USER, PASSWORD);
        DatabaseHelper db = new DatabaseHelper(main);
        RefDataAccess refData = new RefDataAccess(main);
        SharedPreferences times = main.getSharedPreferences(main.getString(R.string.first_check_login), Context.MODE_PRIVATE);
        // Counts after login that the later steps compare against: 4 joinIn entries and 5 search
        // suggestions.
        assertEquals(4, refData.getRefDataListFromDB("joinIn").size());
        assertEquals(5, refData.getSearchSuggestDataListFromDB().size());

        // Each launch below stops at the login screen, which decides on the refresh: the main
        // screen it asks for is not started, so only the refresh chain touches the database.
        // 14 minutes: nothing is fetched
        long fourteenMinutesAgo = System.currentTimeMillis() - 14 * 60_000L;
        // "Time" holds the last refresh time. At 14 minutes, under the 15-minute limit, nothing is
        // fetched, so the emptied text_suggestion table stays empty and Time is unchanged.
        times.edit().putLong("Time", fourteenMinutesAgo).commit();
        db.deleteTable("text_suggestion");
        launchLoggedIn();
        assertEquals(fourteenMinutesAgo, times.getLong("Time", 0));
        assertTrue(refData.getTextSuggestDataListFromDB("employCur").isEmpty());

        // 16 minutes, reference data unchanged on the server (10002): time stored, suggestions
        // fetched; search suggestions unchanged too (10002): only a time row is added
        times.edit().putLong("Time", System.currentTimeMillis() - 16 * 60_000L).commit();
        launchLoggedIn();
        waitUntil("lookup data time", () -> times.getLong("Time", 0) > fourteenMinutesAgo);
        waitUntil("search suggestions time", () -> rows("search_suggestion") == 6);
        assertEquals(3, refData.getTextSuggestDataListFromDB("compCur").size());

        // reference data missing locally (10001): stored again
        times.edit().putLong("Time", 0).commit();
        db.deleteTable("ref_data");
        launchLoggedIn();
        waitUntil("reference data stored", () -> times.getLong("Time", 0) > fourteenMinutesAgo);
        waitUntil("end of the chain", () -> rows("search_suggestion") == 7);
        assertEquals(4, refData.getRefDataListFromDB("joinIn").size());
    }

    @Test
    public void listPickerReturnsTheChosenValueToTheProfileForm() {
        MainActivity main = loginAs(USER, PASSWORD);
        openDrawerItem(main, R.string.title_profile);
        waitForFragment(main, R.id.frame_main, ProfileFragment.class);
        click(main, R.id.txt_profile_edit);
        waitForFragment(main, R.id.frame_main, EditProfileFragment.class);
        waitUntil("profile form", () -> "Mumbai".equals(text(main, R.id.edit_profile_current_location)));

        // The tap asks for the list picker with startActivityForResult. The test starts that
        // activity itself from the recorded intent, taps a row, then hands its result back.
        click(main, R.id.layout_edit_profile_homelacation);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ListActivity picker = start(request.intent);
        ListView list = picker.findViewById(R.id.list);
        // The location picker offers 7 entries, and the company picker further down offers 3.
        assertEquals(7, list.getAdapter().getCount());
        clickRow(list, rowWithText(list, R.id.list_item_text, "Bengaluru"));
        returnResult(main, request, picker);
        assertEquals("Bengaluru", text(main, R.id.edit_profile_current_location));

        click(main, R.id.layout_edit_profile_current_company);
        request = shadowOf(main).getNextStartedActivityForResult();
        picker = start(request.intent);
        list = picker.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        clickRow(list, rowWithText(list, R.id.list_item_text, "Contoso Software"));
        returnResult(main, request, picker);
        assertEquals("Contoso Software", text(main, R.id.edit_profile_company));
    }

    @Test
    public void coachMarksShowOnlyTheFirstTimeTheJobListOpens() {
        MainActivity main = loginAs(USER, PASSWORD);
        openDrawerItem(main, R.string.my_opportunities);
        OverlayActivity overlay = next(OverlayActivity.class);
        assertShown(overlay, R.id.img_overlay_opportunities);
        // Any touch on the overlay finishes it.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(overlay.isFinishing());

        openDrawerItem(main, R.string.home_screen);
        openDrawerItem(main, R.string.my_opportunities);
        waitForFragment(main, R.id.frame_main, JobListFragment.class);
        ListView list = main.findViewById(R.id.list_jobs);
        waitUntil("jobs", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // On the second opening no OverlayActivity was started. startedActivity drains the queue
        // of started activities, so it looks at every activity started since the last check.
        assertNull(startedActivity(OverlayActivity.class));
    }

    @Test
    public void installReferrerPrefillsTheReferralCodeAndOpensTheSharedJob() {
        // A referrer whose utm_term is not JOB is ignored, leaving the Campaign preferences empty.
        referrer("utm_source=ads&utm_medium=cpc&utm_term=OTHER&utm_campaign=J102%23NOPE");
        assertTrue(app().getSharedPreferences("Campaign", Context.MODE_PRIVATE).getAll().isEmpty());
        // "%23" is a URL-encoded '#', so the campaign carries job J101 and referral code FRIEND9.
        referrer("utm_source=friend&utm_medium=share&utm_term=JOB&utm_campaign=J101%23FRIEND9");

        LoginActivity login = firstRun();
        click(login, R.id.txt_login_signup);
        waitForFragment(login, R.id.frame_login, RegisterFragment.class);
        assertEquals("FRIEND9", text(login, R.id.edit_txt_register_ref_code));
        // The prefilled referral code cannot be focused, so the user cannot edit it.
        assertFalse(login.findViewById(R.id.edit_txt_register_ref_code).isFocusable());

        click(login, R.id.img_register_back);
        waitUntil("login screen", () -> login.findViewById(R.id.edit_txt_login_email) != null);
        // After login the shared job J101 opens instead of the home screen.
        submitLogin(login, USER, PASSWORD);
        MainActivity main = next(MainActivity.class);
        waitForFragment(main, R.id.frame_main, JobsDetailFragment.class);
        waitUntil("shared job J101", () -> "Java Developer".equals(text(main, R.id.txt_job_detail_title)));
    }

    @Test
    public void helpBarOpensHowItWorksAndPlaysTheVideo() {
        MainActivity main = loginAs(USER, PASSWORD);
        // The how-it-works video ID must be stored before play is tapped, or there would be
        // nothing to play.
        waitUntil("video id", () -> !main.getSharedPreferences("ES_preference", Context.MODE_PRIVATE).getString("VIDEO_ID", "").isEmpty());
        // each screen's own bar: a job list's, and home's again after coming back to it
        homeCards(main);
        click(main, R.id.txt_home_tile_recommended_jobs);
        tapOwnHelpBar(main, waitForFragment(main, R.id.frame_main, JobListFragment.class));
        openDrawerItem(main, R.string.home_screen);
        tapOwnHelpBar(main, waitForFragment(main, R.id.frame_main, HomeTileFragment.class));
        assertShown(main, R.id.relative_help_video);
        click(main, R.id.img_help_play);
        // With no YouTube package installed, play only shows a toast.
        assertEquals("Youtube app not available", ShadowToast.getTextOfLatestToast());

        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // Installing a package by that name in the shadow package manager is enough for play to
        // start a vnd.youtube intent with the stored ID.
        shadowOf(app().getPackageManager()).installPackage(youtube);
        click(main, R.id.img_help_play);
        Intent play = shadowOf(app()).getNextStartedActivity();
        assertEquals("vnd.youtube:HOWITWORKS01", play.getDataString());
    }

    private static void tapOwnHelpBar(MainActivity main, Fragment screen) {
        // Looks inside the given fragment's own view, since several screens carry a bar with the
        // same ID.
        View bar = screen.getView().findViewById(R.id.linear_help_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.performClick();
        waitForFragment(main, R.id.frame_main, HelpFragment.class);
    }

    @Test
    public void awsTokenIsFetchedWhenMissingAndAgainWhenOlderThanEighteenHours() {
        MainActivity main = loginAs(USER, PASSWORD);
        DatabaseHelper db = new DatabaseHelper(main);
        // Logging in fetches the first token; a relaunch while it is fresh must keep the same
        // value.
        waitUntil("AWS token", () -> db.getAWSToken().getAwsToken() != null);
        String first = db.getAWSToken().getAwsToken();
        relaunch();
        assertEquals("a fresh token is kept", first, db.getAWSToken().getAwsToken());

        // The app's EP_db database is opened directly to age the token.
        SQLiteDatabase sql = main.openOrCreateDatabase("EP_db", Context.MODE_PRIVATE, null);
        // Sets the token's time to 18 hours and one minute ago, just past the limit, so the next
        // launch must fetch a new one.
        sql.execSQL("UPDATE AWS_Token SET aws_time = ?", new Object[]{System.currentTimeMillis() - 18 * 3_600_000L - 60_000L});
        sql.close();
        relaunch();
        waitUntil("new AWS token", () -> !first.equals(db.getAWSToken().getAwsToken()));
        assertEquals("videointerview-local", db.getAWSToken().getS3BucketName());
    }

    // ------------------------------------------------------------------ helpers

    /** The app opened again from the launcher by the logged-in user, up to its request for the main screen. */
    private static void launchLoggedIn() {
        // The launcher opens LoginActivity, which decides on the refresh and then asks for
        // MainActivity. The test waits for that request but never starts MainActivity.
        assertTrue(launch() instanceof LoginActivity);
        waitUntil("request for the main screen", () -> startedActivity(MainActivity.class) != null);
    }

    /** The app opened again from the launcher by the logged-in user. */
    private static MainActivity relaunch() {
        launch();
        // Unlike launchLoggedIn, this one starts the main screen and waits for a fragment in
        // frame_main.
        MainActivity main = next(MainActivity.class);
        waitUntil("home screen", () -> fragment(main, R.id.frame_main) != null);
        return main;
    }

    /** A push message as the push service delivers it to the app's c2dm receiver. */
    private static void push(String email, String screen, String jobID, String tags, String message) {
        // Same as the six-argument push, with no image.
        push(email, screen, jobID, tags, message, null);
    }

    private static void push(String email, String screen, String jobID, String tags, String message, String imageURL) {
        long before = System.currentTimeMillis();
        // Notifications are keyed by their time, so waiting for the clock to move stops two
        // back-to-back pushes from sharing a key.
        waitUntil("clock tick", () -> System.currentTimeMillis() > before); // notifications are keyed by their time
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The category and package both name the app, so only its own receiver gets the broadcast.
        intent.addCategory(app().getPackageName());
        intent.setPackage(app().getPackageName());
        intent.putExtra("default", message);
        // emailID is always put, even when null, since a null address means a message to everyone.
        // The other extras are added only when given.
        intent.putExtra("emailID", email);
        if (screen != null) intent.putExtra("screen", screen);
        if (jobID != null) intent.putExtra("jobID", jobID);
        if (tags != null) intent.putExtra("tags", tags);
        if (imageURL != null) intent.putExtra("imageURL", imageURL);
        app().sendBroadcast(intent);
        // Runs the receiver and whatever it posts before the test looks at the tray or the
        // database.
        idle();
    }

    private static Notification trayNotification(String message) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // Matches the notification's text exactly and returns the first match, or null if
            // none. String.valueOf turns a missing text into "null" instead of throwing.
            if (message.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        }
        return null;
    }

    /** Taps the posted notification: the login screen opens and hands its extras to the main screen. */
    private static MainActivity openFromTray(String message) {
        Notification notification = trayNotification(message);
        assertNotNull("notification " + message, notification);
        // Tapping is done by starting the intent saved in the notification's PendingIntent. The
        // login screen must open first, and it then starts MainActivity.
        Activity login = start(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(login instanceof LoginActivity);
        return next(MainActivity.class);
    }

    /** Opens the notification list from the menu, taps the row with the message and returns the opened screen. */
    private static <T extends Fragment> T openFromList(MainActivity main, String message, Class<T> screen) {
        // Clicks the notification menu item, opening the list in frame_main.
        shadowOf(main).clickMenuItem(R.id.notification);
        waitForFragment(main, R.id.frame_main, NotificationFragment.class);
        ListView list = main.findViewById(R.id.list_notifications);
        waitUntil("notification list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Taps the row whose message text matches; rowWithText finds it.
        clickRow(list, rowWithText(list, R.id.txt_notif_msg, message));
        return waitForFragment(main, R.id.frame_main, screen);
    }

    private static void returnResult(MainActivity main, ShadowActivity.IntentForResult request, Activity picker) {
        // The picker must already have finished after the row tap. Its result code and intent are
        // delivered to main as an activity result, then idle lets the form update.
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private static Intent startedActivity(Class<?> cls) {
        Intent intent;
        // Pops started-activity intents until one targets cls. The ones skipped along the way are
        // lost, and intents without a component are passed over. Returns null once the queue is
        // empty.
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }

    /** The store's INSTALL_REFERRER broadcast after install. */
    private static void referrer(String referrer) {
        // Sent to the app's package with the raw referrer string, then idle lets the receiver
        // store what it accepts.
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        intent.setPackage(app().getPackageName());
        intent.putExtra("referrer", referrer);
        app().sendBroadcast(intent);
        idle();
    }
}
