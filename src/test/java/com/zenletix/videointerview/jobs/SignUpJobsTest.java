/*
 * Exercises sign-up under Robolectric, from first run to a logged-in user. It covers a first
 * Facebook login that must finish the profile steps and pass an OTP check, e-mail registration
 * with its field rules and OTP, the forgot-password screen, and the skills step that opens
 * MainActivity. Each test drives views through the AppDriver helpers, waits for the next fragment
 * or dialog, and then checks what backend() stored and what DatabaseHelper saved on the device.
 * The private helpers at the end build up the repeated form steps.
 */
package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.ListActivity;
import com.zenletix.videointerview.activity.LoginActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.fragment.ForgotPasswordFragment;
import com.zenletix.videointerview.fragment.InitialStepsFragment;
import com.zenletix.videointerview.fragment.LoginFragment;
import com.zenletix.videointerview.fragment.RegisterFragment;
import com.zenletix.videointerview.fragment.SkillsFragment;
import com.zenletix.videointerview.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Jobs A5-A8: social onboarding with OTP, e-mail registration, forgot password, skills set-up. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {

    @After
    public void signOutStandIns() {
        // Letting queued work finish first means nothing still running sees the account disappear
        // halfway through.
        settle();
        // The account is set through a static call, so clearing it here keeps one test's Facebook
        // identity out of the next test.
        LoginButton.setAccount(null, null, null);
    }

    @Test
    public void socialOnboardingRejectsEmptyPhoneAndWrongOtpThenRegisters() {
        String email = "fb.user5@mail.example";
        // A new Facebook ID makes the app treat this as a first login, which leads to the
        // initial-steps form.
        LoginActivity login = facebookFirstLogin("FB-ID-5");
        fillInitialSteps(login, email, "");
        click(login, R.id.txt_initial_done);
        assertEquals(app().getString(R.string.error_empty_phone), error(login, R.id.editTxt_general_profile_phone));
        // No OTP was recorded for this e-mail, which proves the empty phone was caught on the
        // device before any request went out.
        assertNull(backend().lastOtp(email));

        type(login, R.id.editTxt_general_profile_phone, "9876500005");
        click(login, R.id.txt_initial_done);
        Dialog otp = waitForOtpDialog();
        String right = backend().lastOtp(email);
        // Picks a code that surely differs from the real one: if the backend issued "0000" it
        // types "1111", otherwise "0000".
        enterOtp(otp, "0000".equals(right) ? "1111" : "0000");
        TextView otpError = (TextView) otp.findViewById(R.id.txt_register_dialog_error);
        // The error appears only after the verify request comes back, so the test polls for it
        // rather than reading it at once.
        waitUntil("OTP error", () -> otpError.getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.error_register_invalid_otp), otpError.getText().toString());

        // The same dialog stays open after a wrong code, and a correct code entered into it
        // afterwards still completes registration.
        enterOtp(otp, right);
        waitForFragment(login, R.id.frame_login, SkillsFragment.class);
        JsonObject profile = backend().storedProfile(email).getAsJsonObject("profile");
        assertEquals("9876500005", profile.get("mobNum").getAsString());
        // "+91" comes from the row chosen in pickCountryCode inside fillInitialSteps, so it checks
        // that the picked code reached the server.
        assertEquals("+91", profile.get("mobCode").getAsString());
        assertEquals(email, new DatabaseHelper(app()).getUserData().getEmail());
        assertTrue(new DatabaseHelper(app()).checkLoginStatus());
    }

    @Test
    public void skillsStepAfterOnboardingNeedsOneSkillThenStoresThemAndOpensMain() {
        String email = "fb.user8@mail.example";
        LoginActivity login = facebookFirstLogin("FB-ID-8");
        fillInitialSteps(login, email, "9876500008");
        click(login, R.id.txt_initial_done);
        enterOtp(waitForOtpDialog(), backend().lastOtp(email));
        waitForFragment(login, R.id.frame_login, SkillsFragment.class);

        // With no skills chosen, Finish marks the suggestion view with an error and stays on the
        // step.
        click(login, R.id.txt_skills_finish);
        assertEquals(app().getString(R.string.error_empty_skills), error(login, R.id.txt_skills_suggestion));

        click(login, R.id.txt_skills_suggestion);
        // Tapping the suggestion starts ListActivity for a result with request code 123, and
        // forResult returns that pending request.
        ShadowActivity.IntentForResult pick = LaunchAndLoginJobsTest.forResult(login, 123);
        // Robolectric does not open the next activity by itself, so the list activity is built
        // from the captured intent.
        ListActivity list = start(pick.intent);
        clickText(list.findViewById(R.id.list), "Java");
        clickText(list.findViewById(R.id.list), "SQL");
        shadowOf(list).clickMenuItem(R.id.list_done);
        // The done item only sets the list's result, so the test hands that result back to the
        // login activity itself.
        shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // Idling lets the fragment apply the returned skills before Finish is pressed again.
        idle();
        click(login, R.id.txt_skills_finish);

        next(MainActivity.class);
        JsonObject profile = backend().storedProfile(email).getAsJsonObject("profile");
        // Skills are compared as a set so that their order does not matter; "Java" and "SQL" are
        // expected back as "JAVA" and "SQL".
        Set<String> skills = new HashSet<String>();
        for (JsonElement skill : profile.getAsJsonArray("skills")) skills.add(skill.getAsString());
        assertEquals(new HashSet<String>(Arrays.asList("JAVA", "SQL")), skills);
        assertEquals("9876500008", profile.get("mobNum").getAsString());
        assertEquals(2, new DatabaseHelper(app()).getProfileData().getProfile().getSkills().size());
    }

    @Test
    public void registerRefusesKnownEmailThenVerifiesOtpAndLogsIn() {
        String email = "new.user6@mail.example";
        LoginActivity login = openRegister();
        // USER is already registered, so the first sign-up must stop at the already-registered
        // dialog.
        fillRegister(login, USER, "9876500006", "secret6");
        click(login, R.id.txt_register_sign_up);
        waitForDialog(app().getString(R.string.email_already_registered));

        // Only the e-mail changes; the names, code, phone and password typed before stay in the
        // form.
        type(login, R.id.edit_txt_register_email, email);
        click(login, R.id.txt_register_sign_up);
        enterOtp(waitForOtpDialog(), backend().lastOtp(email));
        next(MainActivity.class);
        DatabaseHelper db = new DatabaseHelper(app());
        assertEquals(email, db.getUserData().getEmail());
        // The security token kept on the device must be the one the backend issued for this user.
        assertEquals(backend().userToken(email), db.getUserData().getUserSecurityToken());
        assertEquals("9876500006", backend().storedProfile(email).getAsJsonObject("profile").get("mobNum").getAsString());
    }

    @Test
    public void registerFormAppliesEmailPhoneAndPasswordRules() {
        LoginActivity login = openRegister();
        // Each row gives an input that should fail, the field expected to show the error, and the
        // name of its string resource.
        String[][] cases = { // e-mail, phone, password, field in error, message
                {"bad.email@mail", "9876500007", "secret7", "email", "login_validate_email"},
                {"valid.email@mail.example", "12345", "secret7", "phone", "error_empty_phone"},
                {"valid.email@mail.example", "98765-00007", "secret7", "phone", "error_empty_phone"},
                {"valid.email@mail.example", "9876500007123456", "secret7", "phone", "error_empty_phone"},
                {"valid.email@mail.example", "9876500007", "abcd", "password", "error_invalid_password"}};
        for (String[] c : cases) {
            // All three fields are retyped for each case, so no error or value carries over from
            // the previous row.
            fillRegister(login, c[0], c[1], c[2]);
            click(login, R.id.txt_register_sign_up);
            // Anything that is neither "email" nor "phone" maps to the password field.
            int field = c[3].equals("email") ? R.id.edit_txt_register_email
                    : c[3].equals("phone") ? R.id.txt_register_phone : R.id.edit_txt_register_password;
            // The message is looked up by resource name at runtime, so the table can hold plain
            // names.
            int message = app().getResources().getIdentifier(c[4], "string", app().getPackageName());
            // The assertion message carries the inputs, so a failure shows which row broke.
            assertEquals(c[0] + " " + c[1] + " " + c[2], app().getString(message), error(login, field));
        }
        // None of the rejected rows may have reached the OTP step.
        assertNull(backend().lastOtp("valid.email@mail.example"));
        // This passes while the 5-digit phone and the 4-character password above fail, which
        // brackets the accepted lengths.
        fillRegister(login, "valid.email@mail.example", "987650", "secret"); // 6 digits, 5+ characters
        click(login, R.id.txt_register_sign_up);
        // The OTP request is asynchronous, so the test waits until the backend has recorded it.
        waitUntil("OTP sent", () -> backend().lastOtp("valid.email@mail.example") != null);
    }

    @Test
    public void forgotPasswordReportsUnknownUserThenConfirmsReset() {
        LoginActivity login = firstRun();
        click(login, R.id.txt_login_forgot_pwd);
        waitForFragment(login, R.id.frame_login, ForgotPasswordFragment.class);
        type(login, R.id.edit_txt_forgot_email, "unknown.user@mail.example");
        click(login, R.id.txt_forgot_send_new_pwd);
        // The not-found message is filled in only after the server replies, so the test waits for
        // non-empty text.
        waitUntil("error", () -> text(login, R.id.txt_forgot_error).length() > 0);
        assertEquals(app().getString(R.string.user_not_found), text(login, R.id.txt_forgot_error));

        type(login, R.id.edit_txt_forgot_email, USER);
        click(login, R.id.txt_forgot_send_new_pwd);
        AlertDialog done = waitForDialog(app().getString(R.string.label_password_reset));
        // The confirmation dialog alone is not enough; the backend must also have logged the reset
        // request for USER.
        assertTrue(backend().passwordResetRequested(USER));
        // Confirming the dialog takes the user back to the login form.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForFragment(login, R.id.frame_login, LoginFragment.class);
    }

    // ---------------------------------------------------------------- helpers

    private static LoginActivity facebookFirstLogin(String facebookId) {
        // Starts the app fresh, signs in to Facebook with the given ID, and returns once the
        // initial-steps form is shown.
        LoginActivity login = firstRun();
        LoginButton.setAccount("Fay Book", null, facebookId);
        click(login, R.id.btn_login_fb);
        waitForFragment(login, R.id.frame_login, InitialStepsFragment.class);
        return login;
    }

    /**
     * Fills every initial-steps field; an empty phone is allowed so that the empty-phone rule can
     * be tested.
     */
    private static void fillInitialSteps(Activity a, String email, String phone) {
        type(a, R.id.edit_txt_initial_first_name, "Fay");
        type(a, R.id.edit_txt_initial_last_name, "Book");
        type(a, R.id.edit_txt_initial_email, email);
        pickCountryCode(a, R.id.txt_general_profile_country_code, "India, +91");
        type(a, R.id.editTxt_general_profile_phone, phone);
    }

    private static LoginActivity openRegister() {
        // Opens the register form and fills the fields that never vary, leaving e-mail, phone and
        // password to fillRegister.
        LoginActivity login = firstRun();
        click(login, R.id.txt_login_signup);
        waitForFragment(login, R.id.frame_login, RegisterFragment.class);
        type(login, R.id.edit_txt_register_first_name, "Reg");
        type(login, R.id.edit_txt_register_last_name, "Ister");
        pickCountryCode(login, R.id.txt_register_country_code, "India, +91");
        return login;
    }

    private static void fillRegister(Activity a, String email, String phone, String password) {
        type(a, R.id.edit_txt_register_email, email);
        type(a, R.id.txt_register_phone, phone);
        type(a, R.id.edit_txt_register_password, password);
    }

    /** Opens the country-code picker and taps the row with this label. */
    private static void pickCountryCode(Activity a, int codeView, String label) {
        // Each row view is built from the adapter instead of read from the list, so a row can be
        // found even if the list never laid it out.
        click(a, codeView);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.country_code_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ArrayList<View> found = new ArrayList<View>();
            row.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.performItemClick(row, i, i);
                // Idling lets the click handler close the picker and show the chosen code before
                // the next field is typed.
                idle();
                return;
            }
        }
        // If no row contains the label, the test fails here and names the label.
        throw new AssertionError("no country " + label);
    }

    private static Dialog waitForOtpDialog() {
        // The check requires the dialog to hold the OTP field, so a dialog shown earlier, such as
        // the country picker, is not mistaken for it.
        waitUntil("OTP dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.edit_txt_register_otp) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void enterOtp(Dialog dialog, String otp) {
        ((EditText) dialog.findViewById(R.id.edit_txt_register_otp)).setText(otp);
        // Verify is pressed right after the code is set, and idling lets the app handle the reply
        // before the caller checks the result.
        dialog.findViewById(R.id.txt_register_verify).performClick();
        idle();
    }

    private static String error(Activity a, int id) {
        CharSequence error = ((TextView) a.findViewById(id)).getError();
        // Returns null when the view shows no error, which lets callers assert that no error is
        // set.
        return error == null ? null : error.toString();
    }

    private static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Matching is a case-insensitive "contains" search, and the first view found is the one
        // clicked.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) throw new AssertionError("nothing shows " + text);
        found.get(0).performClick();
        idle();
    }
}
