package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.*;
import static com.zenletix.videointerview.jobs.G3Interview.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.InterviewActivity;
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
        File[] videos = new File[2];
        InterviewActivity interview = takeNorthwindInterview(main, "common spoken answer".getBytes(), "specific spoken answer".getBytes(), videos);
        waitForFragment(interview, R.id.frame_interview, PostInterviewFragment.class);
        DatabaseHelper db = new DatabaseHelper(app());
        SaveInterviewReq common = db.getAnswers("J100", 1);
        assertEquals("I listen first.", common.getAnswers().get(1).getTextAnswer());
        assertEquals(Arrays.asList("Within 2 weeks"), common.getAnswers().get(2).getMultiChoiceAnswer());
        SaveInterviewReq specific = db.getAnswers("J100", 2);
        assertEquals(2, specific.getAnswers().get(1).getMultiChoiceAnswer().size());
        assertEquals("Sorry for the wrong bill.", specific.getAnswers().get(2).getTextAnswer());
        assertEquals(23, db.getInterviewStatus("J100", 2));
        ArrayList<String> stored = db.getVideoURIMap("J100");
        assertEquals(2, stored.size());
        assertTrue(stored.contains("file://" + videos[0].getAbsolutePath()));
        assertTrue(stored.contains("file://" + videos[1].getAbsolutePath()));
    }
}
