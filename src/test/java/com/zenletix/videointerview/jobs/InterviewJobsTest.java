package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.*;
import static com.zenletix.videointerview.jobs.G3Interview.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.InterviewActivity;
import com.zenletix.videointerview.activity.ListActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.PreInterviewActivity;
import com.zenletix.videointerview.fragment.ApplicationFormFragment;
import com.zenletix.videointerview.fragment.PostInterviewFragment;
import com.zenletix.videointerview.fragment.PreInterviewFragment;
import com.zenletix.videointerview.model.SaveInterviewReq;
import com.zenletix.videointerview.util.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InterviewJobsTest {

    @Test
    public void job19PrepareInterviewDownloadsQuestionsAndImages() {
        MainActivity main = loginAsUser();
        PreInterviewActivity pre = startFromHome(main, "Contoso Software");
        waitForFragment(pre, R.id.frame_interview, ApplicationFormFragment.class);
    }

    @Test
    public void job20ApplicationFormNeedsEveryFieldThenGoesToBriefing() {
        MainActivity main = loginAsUser();
        PreInterviewActivity pre = startFromHome(main, "Northwind Services");
        waitForFragment(pre, R.id.frame_interview, ApplicationFormFragment.class);
        click(pre, R.id.text_app_form_submit);
        assertNotNull(((TextView) pre.findViewById(R.id.txt_app_form_current_employer)).getError());
        assertTrue(fragment(pre, R.id.frame_interview) instanceof ApplicationFormFragment);

        fillNorthwindForm(pre);
        assertEquals("Within 2 weeks", text(pre, R.id.txt_app_form_joining));
        click(pre, R.id.text_app_form_submit);
        waitForFragment(pre, R.id.frame_interview, PreInterviewFragment.class);
        assertEquals("6 questions", text(pre, R.id.txt_pre_int_info_questions));
    }

    @Test
    public void job23TakeInterviewWithSpokenWrittenAndChoiceAnswers() throws Exception {
        MainActivity main = loginAsUser();
        PreInterviewActivity pre = startFromHome(main, "Northwind Services");
        waitForFragment(pre, R.id.frame_interview, ApplicationFormFragment.class);
        fillNorthwindForm(pre);
        click(pre, R.id.text_app_form_submit);
        waitForFragment(pre, R.id.frame_interview, PreInterviewFragment.class);
        deviceWithCameras();
        click(pre, R.id.text_pre_int_proceed_button);
        InterviewActivity interview = next(InterviewActivity.class);

        advance(5);
        assertEquals("( Spoken )", questionType(interview));
        File video1 = recordSpokenAnswer(interview, "common spoken answer".getBytes());
        tapNext(interview);
        assertEquals("( Written )", questionType(interview));
        type(interview, R.id.edit_interview_written, "I listen first.");
        tapNext(interview);
        assertEquals("( Single Choice )", questionType(interview));
        choose(interview, R.id.radio_group_interview_single_choice, "Within 2 weeks");
        tapNext(interview);

        assertEquals("( Spoken )", questionType(interview));
        File video2 = recordSpokenAnswer(interview, "specific spoken answer".getBytes());
        tapNext(interview);
        assertEquals("( Multiple Choice )", questionType(interview));
        choose(interview, R.id.linear_interview_multiple_choices, "Listen before answering");
        choose(interview, R.id.linear_interview_multiple_choices, "Confirm the solution at the end");
        tapNext(interview);
        assertEquals("( Written )", questionType(interview));
        type(interview, R.id.edit_interview_written, "Sorry for the wrong bill.");
        tapNext(interview);

        waitForFragment(interview, R.id.frame_interview, PostInterviewFragment.class);
        DatabaseHelper db = new DatabaseHelper(app());
        SaveInterviewReq common = db.getAnswers("J100", 1);
        assertEquals("I listen first.", common.getAnswers().get(1).getTextAnswer());
        assertEquals(Arrays.asList("Within 2 weeks"), common.getAnswers().get(2).getMultiChoiceAnswer());
        SaveInterviewReq specific = db.getAnswers("J100", 2);
        assertEquals(2, specific.getAnswers().get(1).getMultiChoiceAnswer().size());
        assertEquals("Sorry for the wrong bill.", specific.getAnswers().get(2).getTextAnswer());
        assertEquals(23, db.getInterviewStatus("J100", 2));
        ArrayList<String> videos = db.getVideoURIMap("J100");
        assertEquals(2, videos.size());
        assertTrue(videos.contains("file://" + video1.getAbsolutePath()));
        assertTrue(videos.contains("file://" + video2.getAbsolutePath()));
    }

    // ------------------------------------------------------------------ helpers

    static void fillNorthwindForm(PreInterviewActivity pre) {
        pick(pre, R.id.linear_app_form_current_employer, "Self-employed");
        pick(pre, R.id.linear_app_form_joining, "Within 2 weeks");
        pick(pre, R.id.linear_app_form_pref_loc, "Pune");
    }

    /** Taps a form row; the host runs the picker it opens, the user taps the entry, the result goes back. */
    static void pick(Activity host, int rowId, String entry) {
        click(host, rowId);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        ListActivity list = start(request.intent);
        ListView listView = (ListView) list.findViewById(R.id.list);
        int position = -1;
        for (int i = 0; i < listView.getAdapter().getCount() && position < 0; i++) {
            if (contains(listView.getAdapter().getView(i, null, listView), entry)) position = i;
        }
        assertTrue("no entry " + entry, position >= 0);
        listView.performItemClick(null, position, position);
        assertTrue(list.isFinishing());
        shadowOf(host).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }
}
