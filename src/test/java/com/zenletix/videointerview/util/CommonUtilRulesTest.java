package com.zenletix.videointerview.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.constants.TestData;
import com.zenletix.videointerview.fragment.EditProfileFragment;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.ShareObject;
import com.zenletix.videointerview.model.ViewProfileModel;
import com.zenletix.videointerview.model.ViewProfileRes;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rules of CommonUtil the screens, the database and the upload services rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilRulesTest {

    private static final String EMAIL = "test.user@mail.example";

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** The day-month-year string the date of birth picker hands to getDOBDate, days from today. */
    private static String pickerDate(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
    }

    /** A logged-in user row as LoginFragment stores it. */
    private static void storeUser(boolean linkedInConnected, ViewProfileModel profile) {
        AuthenticateRes res = new Gson().fromJson("{\"loginStatus\":true,\"response\":{\"email\":\"" + EMAIL
                + "\",\"firstName\":\"test\",\"refCodes\":[{\"refCode\":\"TEST&01\"}],\"linkedInProfileConnected\":"
                + linkedInConnected + "}}", AuthenticateRes.class);
        res.setViewProfileModel(profile);
        new DatabaseHelper(ctx()).loginSuccess(res);
    }

    @Test
    public void serverTimesRoundTripAndDurationsAreSecondsAndDisplaysKeepTheirDay() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            // Server time -> stored milliseconds (notifications, lastModifiedTime) -> server time.
            String server = "2016-08-01T04:09:12.158Z";
            assertEquals(1470024552158L, CommonUtil.convertStringToLong(server));
            assertEquals(server, CommonUtil.convertLongToString(CommonUtil.convertStringToLong(server)));
            assertEquals(server, CommonUtil.LongToString(1470024552158L));
            long now = System.currentTimeMillis();
            assertTrue(Math.abs(CommonUtil.convertStringToLong(CommonUtil.getCurrentTime()) - now) < 2000);

            // Answer and interview durations are whole seconds (the post-interview screens subtract
            // them from the summed time limits, which are seconds), never negative for one answer.
            String end = "2016-08-01T04:11:17.900Z";
            assertEquals(125, CommonUtil.getTimeDurationBetweenDates(server, end));
            assertEquals("2 min 5 sec", CommonUtil.differenceInTime(server, end));
            assertEquals(0, CommonUtil.getTimeDurationInSec(end, server));
            assertEquals(0, CommonUtil.getTimeDurationBetweenDates("", end));
            // The question timer gets the limit in seconds * 1000.
            assertEquals("01:02", CommonUtil.getTimeFormat(62 * 1000));
            assertEquals("01:02:05", CommonUtil.getTimeFormat(3725 * 1000));

            // Date of birth: picker string -> stored ISO at midnight UTC -> shown with the same day,
            // also west of UTC; the seed's plain dates show too.
            String dob = CommonUtil.getDOBDate("5-3-1990");
            assertEquals("1990-03-05T00:00:00.000Z", dob);
            assertEquals("05 Mar 1990", CommonUtil.getDisplayableDate(dob));
            assertEquals("10 May 1994", CommonUtil.getDisplayableDate("1994-05-10"));
            assertEquals("", CommonUtil.getDOBDate("31-2-1990"));
            // Only a day before today is a proper date of birth.
            assertTrue(CommonUtil.isBeforeToday(CommonUtil.getDOBDate(pickerDate(-1))));
            assertFalse(CommonUtil.isBeforeToday(CommonUtil.getDOBDate(pickerDate(0))));
            assertFalse(CommonUtil.isBeforeToday(CommonUtil.getDOBDate(pickerDate(1))));

            // A notification row shows its time in local time.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            assertEquals("06 Aug 2016, 02:30 PM", CommonUtil.convertLongToDisplayableString(
                    CommonUtil.LongToString(CommonUtil.convertStringToLong("2016-08-06T09:00:00.000Z"))));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void emailAndPhoneChecksOfTheSignUpScreens() {
        for (String ok : new String[]{EMAIL, "A.B_c+d@sub.mail.co.in"}) {
            assertTrue(ok, CommonUtil.isEmailValid(ok));
        }
        for (String bad : new String[]{null, "", "  ", "test.user", "test.user@", "test.user@mail",
                "@mail.example", "test user@mail.example", "test.user@mail..example"}) {
            assertFalse(String.valueOf(bad), CommonUtil.isEmailValid(bad));
        }
        // The optional contact fields of the share-responses screen: empty passes, junk does not.
        assertTrue(CommonUtil.isValidEmail(""));
        assertFalse(CommonUtil.isValidEmail("friend@"));

        // The number is typed without its country code.
        assertTrue(CommonUtil.isPhoneValid("9000000000"));
        for (String bad : new String[]{null, "", "12345", "+919000000000", "90000 00000", "900000000a",
                "9000000000000000"}) {
            assertFalse(String.valueOf(bad), CommonUtil.isPhoneValid(bad));
        }
    }

    @Test
    public void profileCompletionOfTheSampleFollowsTheFormula() {
        ViewProfileRes sample = new Gson().fromJson(TestData.PROFILE_COMPLETENESS_JSON, ViewProfileRes.class);
        // Denominator: every weight but skillsCount2, skillsCount5 and expCTC =
        // 25+10+5+10+5+15+10+0+3+3+3+3+3+3+6 = 104.
        assertEquals(104, sample.getProfileCompletionFormula().getTotalFromServer().intValue());
        shadowOf((ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Earned: video 25, resume 10, summary 5, picture 5, six skills (> 1) 10, location 3,
        // college 3, specialization 3, joining 3, mandatory 15, fresher 6, designation 3 and
        // company 3 (added whenever a profile exists) = 94; no LinkedIn. 100 * 94 / 104 -> 90.
        storeUser(false, sample.getResponse());
        new DatabaseHelper(ctx()).updateProfileCompletionFormula(EMAIL, sample.getProfileCompletionFormula());
        assertEquals("90%", shownCompleteness(sample.getResponse()));

        // A connected LinkedIn account adds its 10: 104 / 104.
        storeUser(true, sample.getResponse());
        assertEquals("100%", shownCompleteness(sample.getResponse()));
    }

    /** The completeness text of the edit-profile screen (offline, so it shows the given profile). */
    private static String shownCompleteness(ViewProfileModel profile) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditProfileFragment fragment = new EditProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable("profile_data", profile);
        args.putBoolean("interview", true);
        fragment.setArguments(args);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return ((TextView) fragment.getView().findViewById(R.id.txt_profile_completeness_value)).getText().toString();
    }

    @Test
    public void apiAndShareUrlsAreReadBack() {
        assertEquals("http://127.0.0.1:3005/rest/mobile/v2/getProfile", CommonUtil.getAPIURL(ctx(), "getProfile"));

        String job = CommonUtil.createShareURL(ctx(), "J100", "TEST&01", "Northwind Services");
        assertTrue(job, job.startsWith("http://127.0.0.1:3005/share?"));
        ShareObject read = CommonUtil.checkRedirectURL(job);
        assertEquals("jobs", read.getScreenName());
        assertEquals("J100", read.getJobID());
        assertEquals("TEST&01", read.getRefCode());
        assertEquals("JOB", read.getUtm_term());
        assertEquals("app", read.getUtm_source());
        assertEquals("share", read.getUtm_medium());

        ShareObject app = CommonUtil.checkRedirectURL(CommonUtil.createAppShareURL(ctx(), "TEST&01"));
        assertEquals("TEST&01", app.getRefCode());
        assertEquals("APP", app.getUtm_term());
        assertNull(app.getJobID());
        assertNull(app.getScreenName());

        // A link without any campaign parameter is no redirect.
        assertNull(CommonUtil.checkRedirectURL("http://127.0.0.1:3005/"));
        assertNull(CommonUtil.checkRedirectURL(null));
    }

    @Test
    public void modelsRoundTripThroughTheirDatabaseBlobs() {
        DatabaseHelper db = new DatabaseHelper(ctx());
        ViewProfileModel profile = new Gson().fromJson(TestData.PROFILE_COMPLETENESS_JSON, ViewProfileRes.class).getResponse();
        profile.setFirstName("Zoë 東京");
        storeUser(false, null);
        assertEquals("TEST&01", db.getUserData().getRefCodes().get(0).getRefCode());

        db.updateProfileData(EMAIL, profile);
        ViewProfileModel stored = db.getProfileData();
        assertEquals("Zoë 東京", stored.getFirstName());
        assertEquals(profile.getProfileSummary(), stored.getProfileSummary());
        assertEquals(profile.getVideoProfileURL(), stored.getVideoProfileURL());
        assertEquals(profile.getProfile().getSkills(), stored.getProfile().getSkills());
        assertEquals(profile.getProfile().getCollegeName(), stored.getProfile().getCollegeName());

        db.insertJobs(new Gson().fromJson(TestData.JOB_JSON_PRACTICE_INTERVIEW, JobRes.class), 1);
        JobRes.Response.Jobs job = db.getJobs(1).getResponse().getJobs().get(0);
        assertEquals("practice_interview", job.getJobID());
        assertEquals("5101,5464,7333", job.getCommonInterview().getAccessCode());
        assertEquals(3, job.getPostInterviewInfo().size());
    }
}
