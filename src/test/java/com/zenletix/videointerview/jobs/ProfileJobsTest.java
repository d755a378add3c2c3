/*
 * Exercises the profile screens end to end: each test logs in, opens the drawer's Profile and
 * often its Edit form, acts on the form, then checks both the screen and what the backend stored,
 * read through storedProfile and files under its S3 folder. Screens started for a result are taken
 * from the queue with requested, run with start, and their results handed back with deliver.
 * Background work is awaited with waitUntil on view or backend state, while the recording steps
 * idle for set seconds. Private helpers at the end open the edit form once it is filled, pick or
 * upload a resume, set the date picker, and find list rows by text.
 */
package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.settle;
import static com.zenletix.videointerview.AppDriver.USER;
import static com.zenletix.videointerview.AppDriver.assertShown;
import static com.zenletix.videointerview.AppDriver.backend;
import static com.zenletix.videointerview.AppDriver.click;
import static com.zenletix.videointerview.AppDriver.loginAs;
import static com.zenletix.videointerview.AppDriver.loginAsUser;
import static com.zenletix.videointerview.AppDriver.next;
import static com.zenletix.videointerview.AppDriver.start;
import static com.zenletix.videointerview.AppDriver.text;
import static com.zenletix.videointerview.AppDriver.type;
import static com.zenletix.videointerview.AppDriver.waitForDialog;
import static com.zenletix.videointerview.AppDriver.waitForFragment;
import static com.zenletix.videointerview.AppDriver.waitUntil;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.APPLICANT_PASSWORD;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.APPLICANT_USER;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.SECOND_PASSWORD;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.SECOND_USER;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.choosePhoto;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.deliver;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.deviceFile;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.dialog;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.frontCamera;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.grantPermissions;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.idleFor;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.message;
import static com.zenletix.videointerview.AppDriver.openDrawerItem;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.pick;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.post;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.press;
import static com.zenletix.videointerview.jobs.UserAndHostSteps.requested;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.ListActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.PreVideoProfileActivity;
import com.zenletix.videointerview.activity.ProfileVideoRecordingActivity;
import com.zenletix.videointerview.activity.VideoPlayActivity;
import com.zenletix.videointerview.fragment.EditProfileFragment;
import com.zenletix.videointerview.fragment.ProfileFragment;
import com.zenletix.videointerview.util.DatabaseHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 31-35: the user's profile, video profile and resume. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Runs after every test, including a failed one.
     */
    @After
    public void settleApp() {
        settle();
    }

    /** Job 31: the drawer's Profile shows the server's profile, here just changed on the website. */
    @Test
    public void viewProfile() {
        // The summary is changed on the backend after log-in, so the text checked below must come
        // from a server read made when Profile opens.
        MainActivity main = loginAsUser();
        post("updateProfile", "{\"emailID\":\"" + USER + "\",\"userSecurityToken\":\"TOKEN-TEST-USER\","
                + "\"profileSummary\":\"Edited on the website.\"}");
        openDrawerItem(main, R.string.title_profile);
        waitForFragment(main, R.id.frame_main, ProfileFragment.class);
        // Only the changed summary is awaited; the other fields are asserted once it has appeared.
        waitUntil("server profile drawn", () -> "Edited on the website.".equals(text(main, R.id.txt_profile_summary)));
        assertEquals("Test User", text(main, R.id.txt_profile_name));
        assertEquals("Female", text(main, R.id.txt_profile_gender));
        assertEquals("Mumbai", text(main, R.id.txt_profile_current_location));
        assertEquals("Pune", text(main, R.id.txt_profile_pref_location));
        // The first child of the skills layout carries two skill names, in blocks one and two.
        View skills = ((android.view.ViewGroup) main.findViewById(R.id.linear_profile_skills)).getChildAt(0);
        assertEquals("Voice process", ((TextView) skills.findViewById(R.id.txt_skill_block_one)).getText().toString());
        assertEquals("Inbound calls", ((TextView) skills.findViewById(R.id.txt_skill_block_two)).getText().toString());
    }

    /**
     * Job 32: Profile → Edit: an emptied first name is refused; then a new name, summary, skill
     * and photo are saved (the photo through the S3 folder).
     */
    @Test
    public void editProfile() throws Exception {
        MainActivity main = loginAsUser();
        grantPermissions();
        // The photo goes to the S3 folder, so the form is only used once an AWS token is stored.
        waitUntil("AWS token", () -> new DatabaseHelper(main).getAWSToken() != null);
        openEditProfile(main);
        type(main, R.id.edit_profile_first_name, "");
        click(main, R.id.text_edit_profile_update);
        // String.valueOf turns a missing error into "null", so an absent error fails the
        // comparison instead of throwing.
        assertEquals(main.getString(R.string.error_empty_first_name),
                String.valueOf(((TextView) main.findViewById(R.id.edit_profile_first_name)).getError()));

        type(main, R.id.edit_profile_first_name, "Tess");
        type(main, R.id.edit_profile_summary, "Happy to work night shifts.");
        // The skills field opens ListActivity for a result; the Java row is tapped, Done is
        // pressed in its menu, and the result goes back to the form.
        click(main, R.id.editTxt_profile_skills);
        ShadowActivity.IntentForResult request = requested(main);
        ListActivity skills = start(request.intent);
        listRow(skills, "Java").performClick();
        shadowOf(skills).clickMenuItem(R.id.list_done);
        deliver(main, request, skills);
        // choosePhoto returns the file the form was given, compared below with the uploaded copy.
        File photo = choosePhoto(main);
        click(main, R.id.text_edit_profile_update);
        waitUntil("saved", () -> "Thank you for updating your profile.".equals(message(dialog())));

        JsonObject stored = backend().storedProfile(USER);
        assertEquals("Tess", stored.get("firstName").getAsString());
        assertEquals("Happy to work night shifts.", stored.get("profileSummary").getAsString());
        // Three skills are stored after the save, one of them JAVA, the skill just picked.
        assertEquals(3, stored.getAsJsonObject("profile").getAsJsonArray("skills").size());
        assertTrue(stored.getAsJsonObject("profile").getAsJsonArray("skills").toString().contains("JAVA"));
        // The file name is the part after the last slash: for a value ending in /p1.jpg,
        // lastIndexOf('/') + 1 yields p1.jpg inside videointerview-local.
        String picture = stored.getAsJsonObject("profile").get("profilePic").getAsString();
        File uploaded = new File(backend().getS3Dir(), "videointerview-local/" + picture.substring(picture.lastIndexOf('/') + 1));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(uploaded.toPath()));

        // emptied on the website: the form fills availability and preferred location from the last save, as codes
        post("updateProfile", "{\"emailID\":\"" + USER + "\",\"userSecurityToken\":\"TOKEN-TEST-USER\","
                + "\"profile\":{\"joinIn\":\"\",\"preferredLocationID\":\"\"}}");
        // The first save's dialog is kept so the later wait can tell a new one from it.
        AlertDialog saved = dialog();
        openEditProfile(main);
        // The backend now holds empty values, yet the form shows the labels from the last save,
        // and saving sends their codes 2WK and PUN.
        assertEquals("Within 2 weeks", text(main, R.id.edit_profile_available_in));
        assertEquals("Pune", text(main, R.id.edit_profile_preferred_location));
        click(main, R.id.text_edit_profile_update);
        waitUntil("saved again", () -> dialog() != saved && "Thank you for updating your profile.".equals(message(dialog())));
        JsonObject again = backend().storedProfile(USER).getAsJsonObject("profile");
        assertEquals("2WK", again.get("joinIn").getAsString());
        assertEquals("PUN", again.get("preferredLocationID").getAsString());
    }

    /** Job 32: the video profile is deleted from the edit screen. */
    @Test
    public void editProfileDeletesTheVideoProfile() {
        // This user starts with a stored video profile.
        MainActivity main = loginAs(APPLICANT_USER, APPLICANT_PASSWORD);
        openEditProfile(main);
        waitUntil("video shown", () -> main.findViewById(R.id.relative_edit_profile_video_view).getVisibility() == View.VISIBLE);
        click(main, R.id.txt_delete_video_edit_profile);
        // After the delete is confirmed, the form shows the add-video block again and the
        // backend's videoProfileURL is empty.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        waitUntil("video removed from the form", () -> main.findViewById(R.id.relative_edit_profile_video).getVisibility() == View.VISIBLE);
        assertTrue(backend().storedProfile(APPLICANT_USER).get("videoProfileURL").getAsString().isEmpty());
    }

    /**
     * Job 33: a video profile is recorded and uploaded. The camera is the host's; the recorder
     * writes nothing here, so its output file gets a few bytes as the device would have written.
     */
    @Test
    public void recordAndUploadVideoProfile() throws Exception {
        MainActivity main = loginAsUser();
        grantPermissions();
        frontCamera();
        openEditProfile(main);
        // Two for-result hops follow: edit form to the intro screen, then intro to the recording
        // screen, each started by hand from its queued intent.
        click(main, R.id.relative_edit_profile_video);
        ShadowActivity.IntentForResult toIntro = requested(main);
        PreVideoProfileActivity intro = start(toIntro.intent);
        click(intro, R.id.txt_pre_video_profile_record);
        ShadowActivity.IntentForResult toRecording = requested(intro);
        ProfileVideoRecordingActivity recording = start(toRecording.intent);
        idleFor(5);
        click(recording, R.id.txt_interview_recording_pre_time_profile); // record now, not after the count-down
        idleFor(1);
        // The recorder is read from the activity's mMediaRecorder field to check its settings.
        MediaRecorder recorder = ReflectionHelpers.getField(recording, "mMediaRecorder");
        assertEquals(120_000, shadowOf(recorder).getMaxDuration()); // "up to 2 minutes"
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        // These bytes are written at the recorder's output path so the upload has a file to send;
        // the same bytes are compared with the uploaded copy at the end.
        Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), video);
        // Six idle seconds of recording pass before Stop and Done.
        idleFor(6);
        click(recording, R.id.txt_profile_stop);
        click(recording, R.id.txt_profile_video_done);
        // Done starts the upload; the recording screen finishes when it ends.
        waitUntil("upload finished", recording::isFinishing);
        // Results go back innermost first: recording to intro, then intro to the edit form.
        deliver(intro, toRecording, recording);
        deliver(main, toIntro, intro);

        String url = backend().storedProfile(USER).get("videoProfileURL").getAsString();
        File uploaded = new File(backend().getS3Dir(), "videointerview-local/" + url.substring(url.lastIndexOf('/') + 1));
        // The URL is the assertion message, so a wrong extension shows the whole value.
        assertTrue(url, url.endsWith(".mp4"));
        assertArrayEquals(video, Files.readAllBytes(uploaded.toPath()));
        waitUntil("video shown", () -> main.findViewById(R.id.relative_edit_profile_video_view).getVisibility() == View.VISIBLE);
    }

    /** Job 34: the video profile on the edit screen is played. */
    @Test
    public void playVideoProfile() {
        MainActivity main = loginAs(APPLICANT_USER, APPLICANT_PASSWORD);
        openEditProfile(main);
        waitUntil("video shown", () -> main.findViewById(R.id.relative_edit_profile_video_view).getVisibility() == View.VISIBLE);
        click(main, R.id.img_video_view_play);
        VideoPlayActivity player = next(VideoPlayActivity.class);
        VideoView video = player.findViewById(R.id.video_view_play);
        ShadowVideoView shadow = shadowOf(video);
        // The player is given the stored videoProfileURL itself.
        assertEquals(backend().storedProfile(APPLICANT_USER).get("videoProfileURL").getAsString(), shadow.getVideoURIString());
        // The listener is called directly as if loading had finished; the view must then be in
        // START.
        shadow.getOnPreparedListener().onPrepared(null); // the player has loaded the video
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // On completion the play-again image shows, and tapping it hides it.
        shadow.getOnCompletionListener().onCompletion(null);
        assertShown(player, R.id.img_video_view_play_video);
        click(player, R.id.img_video_view_play_video);
        assertEquals(View.GONE, player.findViewById(R.id.img_video_view_play_video).getVisibility());
    }

    /** Job 35: drawer "Upload Resume": the picked file goes to the S3 folder and the profile. */
    @Test
    public void uploadResume() throws Exception {
        MainActivity main = loginAsUser();
        waitUntil("AWS token", () -> new DatabaseHelper(main).getAWSToken() != null);
        // uploadResume returns only after the backend holds a non-empty resumeURL.
        File resume = uploadResume(main);
        String url = backend().storedProfile(USER).get("resumeURL").getAsString();
        File uploaded = new File(backend().getS3Dir(), "videointerview-local/" + url.substring(url.lastIndexOf('/') + 1));
        assertTrue(url, url.endsWith(".pdf"));
        assertArrayEquals(Files.readAllBytes(resume.toPath()), Files.readAllBytes(uploaded.toPath()));
    }

    /** Job 35 for a user with no stored profile: the résumé has nowhere to be kept, so no success is claimed. */
    @Test
    public void resumeOfAUserWithoutAProfileIsNotReportedAsUploaded() throws Exception {
        // This user has no stored profile on the backend.
        MainActivity main = loginAs(SECOND_USER, SECOND_PASSWORD);
        pickResume(main);
        // The error_resume_upload dialog shows, and the backend gains no resumeURL.
        waitForDialog(main.getString(R.string.error_resume_upload));
        JsonObject profile = backend().storedProfile(SECOND_USER);
        assertTrue(profile == null || !profile.has("resumeURL"));
    }

    /** Completeness is the share of the formula's weights the profile earns (the resume adds 10 of 104). */
    @Test
    public void profileCompletenessFollowsTheFormula() throws Exception {
        MainActivity main = loginAsUser();
        waitUntil("AWS token", () -> new DatabaseHelper(main).getAWSToken() != null);
        openEditProfile(main);
        // The ten-point rise to 66% comes from the resume alone, and the fifth tick is shown only
        // after it.
        assertEquals("56%", text(main, R.id.txt_profile_completeness_value));
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.img_profile_completeness_tick_five).getVisibility());
        uploadResume(main);
        openEditProfile(main);
        assertEquals("66%", text(main, R.id.txt_profile_completeness_value));
        assertShown(main, R.id.img_profile_completeness_tick_five);
    }

    /** A date of birth must lie before today, and a save needs one at least five years back. */
    @Test
    public void dateOfBirthIsValidated() {
        MainActivity main = loginAsUser();
        openEditProfile(main);
        // The field's text is kept to show that a refused date leaves it unchanged.
        String before = text(main, R.id.edit_profile_dob);
        Calendar today = Calendar.getInstance();
        click(main, R.id.layout_edit_profile_dob);
        // Today is refused with dob_validate, since a date of birth must lie before today.
        chooseDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        assertEquals(main.getString(R.string.dob_validate), message(dialog()));
        assertEquals(before, text(main, R.id.edit_profile_dob));
        press(dialog(), AlertDialog.BUTTON_POSITIVE); // the picker opens again
        // Two years back passes the picker, but Update shows an error_empty_dob toast and the
        // stored dob stays 1994-05-10.
        chooseDate(today.get(Calendar.YEAR) - 2, 0, 1);
        click(main, R.id.text_edit_profile_update);
        assertEquals(main.getString(R.string.error_empty_dob), ShadowToast.getTextOfLatestToast());
        assertEquals("1994-05-10", backend().storedProfile(USER).getAsJsonObject("profile").get("dob").getAsString());

        click(main, R.id.layout_edit_profile_dob);
        // Calendar months count from 0, so month 6 is July and the stored date begins 1990-07-01.
        chooseDate(1990, 6, 1);
        click(main, R.id.text_edit_profile_update);
        // startsWith lets the stored value carry anything after the date.
        waitUntil("saved", () -> backend().storedProfile(USER).getAsJsonObject("profile").get("dob").getAsString().startsWith("1990-07-01"));
    }

    /**
     * A first profile: Update points at one missing mandatory field at a time, in screen order,
     * and saves once all are there; the gender "Other" is shown back on the profile.
     */
    @Test
    public void mandatoryFieldsAreAskedForInOrder() {
        MainActivity main = loginAs(SECOND_USER, SECOND_PASSWORD);
        openEditProfile(main);
        // Each expectError taps Update and checks that the next missing field holds the error;
        // filling that field moves the error on.
        expectError(main, R.id.edit_profile_gender_other, R.string.error_empty_gender);
        click(main, R.id.linear_profile_gender_other);
        expectError(main, R.id.edit_profile_dob, R.string.error_empty_dob);
        click(main, R.id.layout_edit_profile_dob);
        // Month 4 is May, as months count from 0.
        chooseDate(1995, 4, 20);
        expectError(main, R.id.edit_profile_current_location, R.string.error_empty_cur_loc);
        pick(main, R.id.edit_profile_current_location, 0);
        expectError(main, R.id.edit_profile_education, R.string.error_empty_education);
        pick(main, R.id.edit_profile_education, 0);
        expectError(main, R.id.txt_edit_profile_college, R.string.error_empty_graduation);
        pick(main, R.id.txt_edit_profile_college, 0);
        // Graduation year reuses error_empty_graduation; the year dialog's OK accepts the year it
        // shows.
        expectError(main, R.id.edit_profile_graduation_year, R.string.error_empty_graduation);
        click(main, R.id.edit_profile_graduation_relative);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        expectError(main, R.id.edit_profile_experience, R.string.error_empty_exp);
        ((CheckBox) main.findViewById(R.id.check_box_fresher_edit_profile)).setChecked(true);
        expectError(main, R.id.edit_profile_available_in, R.string.error_empty_availability);
        pick(main, R.id.edit_profile_available_in, 0);
        click(main, R.id.text_edit_profile_update);
        press(waitForDialog("Thank you for updating your profile."), AlertDialog.BUTTON_POSITIVE);
        // The gender "Other" is stored as O and drawn back on Profile as Other.
        assertEquals("O", backend().storedProfile(SECOND_USER).getAsJsonObject("profile").get("gender").getAsString());
        openDrawerItem(main, R.string.title_profile);
        waitUntil("profile drawn", () -> "Other".equals(text(main, R.id.txt_profile_gender)));
    }

    private static void expectError(MainActivity main, int fieldId, int messageRes) {
        // The error must be on the named field right after one Update tap, with no wait.
        click(main, R.id.text_edit_profile_update);
        assertEquals(main.getString(messageRes), String.valueOf(((TextView) main.findViewById(fieldId)).getError()));
    }

    /** Sets the date picker dialog that is showing and taps Done. */
    private static void chooseDate(int year, int month, int day) {
        // The dialog's view is cast to DatePicker; updateDate takes a 0-based month.
        AlertDialog picker = dialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(year, month, day);
        press(picker, AlertDialog.BUTTON_POSITIVE);
    }

    /** Drawer "Upload Resume"; the file picker returns a PDF; waits until the server has it. */
    private static File uploadResume(MainActivity main) throws Exception {
        File resume = pickResume(main);
        // Both checks are needed: resumeURL may be present but empty before the upload lands.
        waitUntil("resume uploaded", () -> backend().storedProfile(USER).has("resumeURL")
                && !backend().storedProfile(USER).get("resumeURL").getAsString().isEmpty());
        // The success dialog must read label_resume_uploaded and is closed with its positive
        // button.
        assertEquals(main.getString(R.string.label_resume_uploaded), message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        return resume;
    }

    /** Drawer "Upload Resume", and the file picker returns a PDF. */
    private static File pickResume(MainActivity main) throws Exception {
        // The file's text begins with a PDF header line so it passes as the PDF the picker
        // returns.
        File resume = deviceFile("resume.pdf", "%PDF-1.4 resume of Test User".getBytes("UTF-8"));
        openDrawerItem(main, R.string.drawer_upload_resume);
        ShadowActivity.IntentForResult picker = requested(main);
        // The drawer item asks for a file through ACTION_CHOOSER; the result hands back a file URI
        // to the resume.
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(resume)));
        return resume;
    }

    /** Drawer Profile → Edit, once the form is filled from getProfile. */
    private static EditProfileFragment openEditProfile(MainActivity main) {
        openDrawerItem(main, R.string.title_profile);
        waitForFragment(main, R.id.frame_main, ProfileFragment.class);
        click(main, R.id.txt_profile_edit);
        EditProfileFragment edit = waitForFragment(main, R.id.frame_main, EditProfileFragment.class);
        // The form counts as filled from getProfile once Update has a click listener.
        waitUntil("profile form", () -> main.findViewById(R.id.text_edit_profile_update).hasOnClickListeners());
        return edit;
    }

    private static View listRow(ListActivity list, String name) {
        ListView rows = list.findViewById(R.id.list);
        // Only the children the ListView has laid out are searched, so the row must be on screen;
        // its text view is returned for clicking.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.list_item_text);
            if (name.contentEquals(text.getText())) return text;
        }
        throw new AssertionError("no row " + name);
    }
}
