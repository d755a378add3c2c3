/*
 * Drives the app through launch, walkthrough and log-in flows under Robolectric, using the
 * AppDriver helpers to launch, click, type, wait and read views. The tests steer replies by
 * changing what the backend knows: backend().reset() makes it forget tokens, and the
 * backend.minAppVersion system property makes it refuse the app's version. Most tests begin with
 * firstRun or a log-in and end by reading DatabaseHelper to see what the app stored. Facebook,
 * Google and LinkedIn accounts are set on static hooks before a click, and the After method clears
 * them. The two helpers at the end drain Robolectric's queues of started activities and of
 * activities started for a result.
 */
package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.LoginActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.SplashScreenActivity;
import com.zenletix.videointerview.fragment.InitialStepsFragment;
import com.zenletix.videointerview.fragment.LoginFragment;
import com.zenletix.videointerview.fragment.SuperFragment;
import com.zenletix.videointerview.model.RefDataAccess;
import com.zenletix.videointerview.model.RefDataRes;
import com.zenletix.videointerview.task.ZenletixTask;
import com.zenletix.videointerview.util.DatabaseHelper;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs A1-A4 and A9: launch routing, walkthrough, e-mail and social log-in, forced logout. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndLoginJobsTest {

    /** Seed user without a fixed token: a backend reset forgets the token it was given. */
    private static final String SESSION_USER = "session.user@mail.example";

    /**
     * Runs after every test, even a failing one, so social accounts and the version property set
     * in one test are never seen by the next.
     */
    @After
    public void signOutStandIns() {
        settle();
        LoginButton.setAccount(null, null, null);
        GoogleSignInApi.setAccount(null, null);
        LinkedInOAuthServiceFactory.setAccount(null, null, null, null);
        // Two tests set this property; clearing it here also covers a test that fails before its
        // own clearProperty call.
        System.clearProperty("backend.minAppVersion");
    }

    @Test
    public void launchRoutesFirstRunReturningLoggedOutAndLoggedIn() {
        // The first launch goes through the walkthrough and ends on the login screen.
        firstRun(); // launcher -> walkthrough -> Done -> login screen
        // A second launch must go straight to the login fragment, and no SplashScreenActivity may
        // be started.
        Activity again = launch();
        assertTrue(again instanceof LoginActivity);
        waitForFragment(again, R.id.frame_login, LoginFragment.class);
        // started empties the start queue, so it only sees starts made since the previous drain.
        assertFalse("no second walkthrough", started(SplashScreenActivity.class));

        submitLogin(again, USER, PASSWORD);
        next(MainActivity.class);
        // Even when logged in, launch returns a LoginActivity; the route onward shows as a
        // MainActivity start, which must stay open.
        assertTrue(launch() instanceof LoginActivity);
        assertFalse(next(MainActivity.class).isFinishing());
    }

    @Test
    public void walkthroughWithoutConnectionOffersCloseThenFillsReferenceData() {
        // The current network info is kept so it can be restored at the later setActiveNetworkInfo
        // call; setting null makes the app see no connection.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        SplashScreenActivity splash = next(SplashScreenActivity.class);
        // Four Skip taps reach the walkthrough's end state, where the error and the Close button
        // appear when set-up cannot run.
        for (int i = 0; i < 4; i++) click(splash, R.id.txt_walkthrough_skip);
        assertShown(splash, R.id.txt_walkthrough_close);
        assertEquals(app().getString(R.string.error_no_connectivity), text(splash, R.id.txt_walkthrough_error));
        // Done stays GONE while the error shows, so Close is the only way out, and it finishes the
        // screen.
        assertEquals(View.GONE, splash.findViewById(R.id.txt_walkthrough_done).getVisibility());
        click(splash, R.id.txt_walkthrough_close);
        assertTrue(splash.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(online);
        System.setProperty("backend.minAppVersion", "132"); // the server refuses the reference data
        launch();
        SplashScreenActivity refused = next(SplashScreenActivity.class);
        for (int i = 0; i < 4; i++) click(refused, R.id.txt_walkthrough_skip);
        // Close only appears once the refused reply has come back, so this waits instead of
        // asserting at once.
        waitUntil("Close", () -> refused.findViewById(R.id.txt_walkthrough_close).isShown());
        assertEquals(app().getString(R.string.error_initial_setup), text(refused, R.id.txt_walkthrough_error));
        // Cleared before firstRun so the next walkthrough's reference-data request succeeds.
        System.clearProperty("backend.minAppVersion");
        firstRun(); // the walkthrough comes again, since set-up was not done
        RefDataAccess refData = new RefDataAccess(app());
        // Reference data is written in the background; the wait ends when the skills list holds 7
        // rows, the first being VOICE / Voice process.
        waitUntil("ref_data", () -> refData.getRefDataListFromDB("skills").size() == 7);
        RefDataRes.Data first = refData.getRefDataListFromDB("skills").get(0);
        assertEquals("VOICE", first.getCode());
        assertEquals("Voice process", first.getName());
    }

    @Test
    public void emailLoginShowsWrongPasswordThenStoresUserProfileAndOrders() {
        LoginActivity login = firstRun();
        // A wrong password fills txt_login_error with authentication_failure, and the Login button
        // stays shown for a retry.
        submitLogin(login, USER, "wrong");
        waitUntil("error", () -> text(login, R.id.txt_login_error).length() > 0);
        assertEquals(app().getString(R.string.authentication_failure), text(login, R.id.txt_login_error));
        assertShown(login, R.id.txt_login);

        submitLogin(login, USER, PASSWORD);
        next(MainActivity.class);
        // The user row is checked right after MainActivity starts; profile and order history
        // arrive later, so they are awaited.
        DatabaseHelper db = new DatabaseHelper(app());
        assertEquals(USER, db.getUserData().getEmail());
        waitUntil("profile and orders stored", () -> db.getProfileData() != null && !db.getOrderHistory().isEmpty());
        assertEquals(Arrays.asList("VOICE", "INBOUND"), db.getProfileData().getProfile().getSkills());
        assertEquals("J200", db.getOrderHistory().get(0).getJobID()); // one row per job
    }

    @Test
    public void socialLoginsFirstTimeOnboardReturningGoogleAccountGoesToMain() {
        LoginActivity login = firstRun();
        // The account set here is what the Facebook button's click reports.
        LoginButton.setAccount("Fay Book", null, "FB-ID-4");
        click(login, R.id.btn_login_fb);
        // A first-time social user lands on InitialStepsFragment, not MainActivity; login type F
        // marks Facebook.
        waitForFragment(login, R.id.frame_login, InitialStepsFragment.class);
        assertEquals("F", login.getAuthenticateRes().getResponse().getLoginType());
        assertEquals("", text(login, R.id.edit_txt_initial_email)); // placeholder address is not shown

        LoginActivity again = (LoginActivity) launch();
        waitForFragment(again, R.id.frame_login, LoginFragment.class);
        LinkedInOAuthServiceFactory.setAccount("Lee", "Link", "LI-ID-4", "http://127.0.0.1/in/li-id-4");
        click(again, R.id.btn_login_li);
        // The LinkedIn click opens a dialog holding a WebView; passing its last loaded URL to the
        // WebViewClient's shouldOverrideUrlLoading plays the sign-in page's redirect.
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview_linkedin);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl());
        waitForFragment(again, R.id.frame_login, InitialStepsFragment.class);
        assertEquals("L", again.getAuthenticateRes().getResponse().getLoginType());
        // First and last name are joined with one space.
        assertEquals("Lee Link", text(again, R.id.initial_step_name));

        LoginActivity third = (LoginActivity) launch();
        waitForFragment(third, R.id.frame_login, LoginFragment.class);
        // GET_ACCOUNTS is granted before the Google click.
        shadowOf(app()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        GoogleSignInApi.setAccount(USER, "GOOGLE-ID-4"); // a Google account with a known e-mail
        click(third, R.id.btn_login_gplus);
        // The Google click starts an activity for result with request code 9001; the request
        // intent is handed back as the result data with RESULT_OK.
        ShadowActivity.IntentForResult signIn = forResult(third, 9001);
        shadowOf(third).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        // A Google account whose e-mail is already known skips onboarding and goes to
        // MainActivity, with login type G stored.
        next(MainActivity.class);
        assertEquals("G", new DatabaseHelper(app()).getUserData().getLoginType());
    }

    @Test
    public void expiredSessionAndUnsupportedVersionLogOutButServerErrorDoesNot() {
        loginAs(SESSION_USER, "secret3");
        backend().reset(); // the server forgets the token it handed out
        launch();
        // Launch opens MainActivity with the stored, now unknown, token; the wait covers whichever
        // screen meets it first.
        MainActivity main = next(MainActivity.class);
        // the screen left open by the first login may meet the expired token first
        waitUntil("logout", () -> main.isFinishing());
        // After the expired token the login flag is cleared, a login_token_expiry toast shows and
        // LoginActivity is started.
        assertFalse(new DatabaseHelper(app()).checkLoginStatus());
        assertEquals(app().getString(R.string.login_token_expiry), ShadowToast.getTextOfLatestToast());
        LoginActivity login = next(LoginActivity.class);
        waitForFragment(login, R.id.frame_login, LoginFragment.class);

        submitLogin(login, USER, PASSWORD);
        MainActivity second = next(MainActivity.class);
        String[] reply = {null};
        // A request to an API name the backend does not know; the callback keeps the raw reply
        // string.
        new ZenletixTask(second, second, "{}", "unknownApi").setCallback(new SuperFragment() {
            @Override
            public void requestCompleted(Object response) {
                reply[0] = (String) response;
            }
        });
        // A reply carrying code 20001 leaves the login stored and starts no LoginActivity, unlike
        // the expired token before and the refused version after.
        waitUntil("20001 reply", () -> reply[0] != null);
        assertTrue(reply[0].contains("20001"));
        assertTrue(new DatabaseHelper(app()).checkLoginStatus());
        assertFalse(second.isFinishing() || started(LoginActivity.class));

        System.setProperty("backend.minAppVersion", "132"); // the app sends appVersion 131
        launch();
        MainActivity third = next(MainActivity.class);
        waitUntil("logout", () -> third.isFinishing());
        assertFalse(new DatabaseHelper(app()).checkLoginStatus());
        assertEquals(app().getString(R.string.app_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(started(LoginActivity.class));
    }

    @Test
    public void setErrorMsgMapsEachResultCode() {
        // get() returns the activity without running its lifecycle; only setErrorMsg is exercised.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).get();
        TextView view = new TextView(app());
        // Each pair is a result code and the string it must show; 20001, 30002 and 80001 all map
        // to error_some_prob.
        int[][] cases = {{30004, R.string.authentication_failure}, {20001, R.string.error_some_prob},
                {30001, R.string.user_not_found}, {30003, R.string.email_already_registered},
                {30002, R.string.error_some_prob}, {101, R.string.error_gplus_login}, {102, R.string.error_fb_login},
                {20004, R.string.error_register_invalid_email_id}, {20005, R.string.error_register_phone_num},
                {60001, R.string.error_register_invalid_otp}, {80001, R.string.error_some_prob}};
        for (int[] c : cases) {
            activity.setErrorMsg(view, c[0]);
            assertEquals("code " + c[0], app().getString(c[1]), view.getText().toString());
        }
        activity.setErrorMsg(null, 30004); // no view: nothing happens
    }

    /** Whether the app asked for an activity of this class since the last check. */
    private static boolean started(Class<? extends Activity> cls) {
        Intent intent;
        boolean found = false;
        // The whole queue is drained rather than stopping at a match, so the next check starts
        // empty; an intent with no component never matches.
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            found |= intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName());
        }
        return found;
    }

    /** The activity-for-result the screen started with this request code. */
    static ShadowActivity.IntentForResult forResult(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult r;
        // Entries with another request code are consumed and lost while searching; an empty queue
        // fails the test with an AssertionError.
        while ((r = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (r.requestCode == requestCode) return r;
        }
        throw new AssertionError("no activity started for result " + requestCode);
    }
}
