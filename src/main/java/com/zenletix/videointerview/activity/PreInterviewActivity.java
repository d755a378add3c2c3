/*
 * Prepares a job's interview before it starts: on creation it loads bundled practice data, reuses
 * question sets already stored in the local database when their image files are still on disk, or
 * fetches the common and then the specific question set from the backend. Fetched replies reach
 * requestCompleted, which uses the shared api field to chain the specific request after the common
 * one, downloads question images, stores the filtered sets and calls continueToNextPage. That
 * method summarises both sets with calculatePreInterviewData and shows an application form, course
 * content or summary fragment through navigateTO, which also dismisses the progress dialog opened
 * in onCreate. On failure the job's stored interview is deleted and a dialog closes the activity.
 * Application form answers are written to a shared preferences file and read back by
 * getApplicationForm.
 */
package com.zenletix.videointerview.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.adapter.DBAdapter;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.constants.WhiteLabelledConstants;
import com.zenletix.videointerview.fragment.ApplicationFormFragment;
import com.zenletix.videointerview.fragment.CourseContentFragment;
import com.zenletix.videointerview.fragment.PreInterviewFragment;
import com.zenletix.videointerview.model.ApplicationField;
import com.zenletix.videointerview.model.ApplicationFieldRes;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.GetQuestionsReq;
import com.zenletix.videointerview.model.InterviewQuestionRes;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.PreInterviewData;
import com.zenletix.videointerview.model.SaveInterviewReq;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.task.ImageDownloadTask;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.views.CustomTextView;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/**
 * Overrides SuperActivity's requestCompleted and errorCallBack, calling the superclass versions
 * before its own handling.
 */
public class PreInterviewActivity extends SuperActivity {

    /**
     * Database key for this job's stored interviews; set from the job in onCreate, or to the
     * practice key. It is also sent in paid question requests.
     */
    private String jobID;
    /**
     * Running total of the character lengths of successful replies; requestCompleted stores it
     * with insertInterviewDownloadData once a specific set succeeds.
     */
    double downloadData;
    /**
     * Job being prepared. In practice mode it is replaced by the first job parsed from the bundled
     * job list, so fragments and getJobs see that job instead.
     */
    public JobRes.Response.Jobs jobs = null;
    /**
     * One Bundle instance holds jobData and pre_int_data and is handed to every fragment shown, so
     * later puts overwrite the values seen by earlier fragments.
     */
    Bundle bundle;
    /**
     * Shown in onCreate and dismissed by navigateTO, by the error dialogs' OK and cancel handlers,
     * by onStop and by onDestroy.
     */
    ProgressDialog ringProgressDialog;
    /**
     * Latest BackendTask created by callAPI; onStop cancels it. It stays null on the practice and
     * cached paths.
     */
    BackendTask task;
    /**
     * True while the job's main interview is incomplete; a successful common reply then chains
     * into the specific request instead of finishing.
     */
    private boolean isSpecificIntPresent;
    public boolean isPracticeInt;
    /**
     * Counts replies passed to requestCompleted.
     */
    int requestCount;
    /**
     * Selects which set callAPI requests and which branch of requestCompleted or
     * downloadAudioCallback parses the reply, so it must be set before each callAPI. It starts as
     * API_COMMON, which holds 0.
     */
    int api = API_COMMON;
    private static final int API_COMMON = 0;
    private static final int API_SPECIFIC = 1;
    /**
     * Parsed common reply; continueToNextPage needs this or the specific reply to be set.
     */
    InterviewQuestionRes commonInterviewQuestionRes = null;
    InterviewQuestionRes specificInterviewQuestionRes = null;
    String TAG = "PreInterviewActivity";
    /**
     * Set at the start of the specific branch in requestCompleted; while false, onStop finishes
     * the activity after cancelling the task.
     */
    boolean requestGot;
    /**
     * Every fragment is added under this one tag, whatever its class.
     */
    String FRAGMENT_TAG = "PreInterviewFragment";
    /**
     * Access code used for paid interviews; taken from the intent, with a stored value as
     * fallback.
     */
    String accessCode = "";

    /**
     * Chooses one of three start paths: practice data, stored questions, or a backend fetch.
     * Stored questions are reused only if a specific set exists and every question image file is
     * still present; otherwise the job's rows are deleted and questions are fetched again, common
     * first when it is pending.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Crashlytics is initialised before any user data is set on it, and the catch below
            // reports through it.
            Fabric.with(this, new Crashlytics());
            Crashlytics.setUserEmail(getUserInfo().getEmail());
            // The user identifier carries the production-environment flag as text, such as "true".
            Crashlytics.setUserIdentifier("" + CommonUtil.isProdEnv());

            final Resources resources = getResources();

            // The layout supplies frame_interview, the container that navigateTO and onBackPressed
            // replace fragments in.
            setContentView(R.layout.activity_pre_interview);

            DatabaseHelper dbHelper = new DatabaseHelper(PreInterviewActivity.this);


            Intent i = getIntent();

            bundle = new Bundle();

            // Indeterminate progress dialog that stays until a fragment is shown or an error
            // dialog is closed.
            ringProgressDialog = ProgressDialog.show(
                    PreInterviewActivity.this, resources.getString(R.string.label_please_wait),
                    resources.getString(R.string.label_validating_int), true);
            if (i != null) {



                // Read here only to pick the action bar title. It is read again for real jobs and
                // replaced in practice mode.
                jobs = (JobRes.Response.Jobs) getIntent().getSerializableExtra("jobData");
                isPracticeInt = i.getBooleanExtra("practice_interview", false);

                accessCode = i.getStringExtra("access_code");
                // When CommonUtil.checkNull rejects the code from the intent, the payment access
                // code stored in the database is used instead.
                if (!CommonUtil.checkNull(accessCode)) {
                    accessCode = dbHelper.getPaymentAccessCode(jobID);
                }

                // Training jobs get the course content title; all other jobs, including a null
                // job, get the pre-interview title.
                if (jobs != null && jobs.isTraining()) {
                    updateActionBar(getResources().getString(R.string.title_course_content));
                } else {
                    updateActionBar(resources.getString(R.string.title_activity_pre_interview));
                }


                if (isPracticeInt) {
                    // The practice interview runs on bundled sample data instead of the backend
                    jobID = "practice_interview";
                    // The bundled reply parses into five questions, one Written, two Spoken, one
                    // Multiple Choice and one Single Choice, all requiring video.
                    Gson gson = new Gson();
                    InterviewQuestionRes interviewQuestionRes = null;


                    interviewQuestionRes = gson.fromJson("{\"response\":{\"questions\":[{\"timeLimit\":60,\"qID\":\"SI5520ca56e4b1f6382b7a67a2\",\"qLanguage\":\"en\",\"qBody\":\"How node.js works? (SI)\",\"qType\":\"Written\",\"choices\":[],\"requireVideo\":true,\"textLimit\":100},{\"timeLimit\":120,\"requireVideo\":true,\"qID\":\"SI5520ca56e4b1f6382b7a67a8\",\"qLanguage\":\"en\",\"qBody\":\"What is Nod. Js 4? (SI)\",\"qType\":\"Spoken\",\"choices\":[]},{\"timeLimit\":60,\"requireVideo\":true,\"qID\":\"SI5520ca56e4b1f6382b7a67a3\",\"qLanguage\":\"en\",\"qBody\":\"Where Node.js can be used? (SI)\",\"qType\":\"Multiple Choice\",\"choices\":[{\"choiceText\":\"Web applications\",\"choiceID\":0},{\"choiceText\":\"Network applications\",\"choiceID\":1},{\"choiceText\":\"Distributed systems\",\"choiceID\":2},{\"choiceText\":\"General purpose application\",\"choiceID\":3}]},{\"timeLimit\":60,\"requireVideo\":true,\"qID\":\"SI5520ca56e4b1f6382b7a67a4\",\"qLanguage\":\"en\",\"qBody\":\"Where Node.js can be used? (SI)\",\"qType\":\"Single Choice\",\"choices\":[{\"choiceText\":\"Web applications\",\"choiceID\":0},{\"choiceText\":\"Network applications\",\"choiceID\":1},{\"choiceText\":\"Distributed systems\",\"choiceID\":2},{\"choiceText\":\"General purpose application\",\"choiceID\":3}]},{\"timeLimit\":120,\"requireVideo\":true,\"qID\":\"SI5520ca56e4b1f6382b7a67a9\",\"qLanguage\":\"en\",\"qBody\":\"What is Nod. Js 5? (SI)\",\"qType\":\"Spoken\",\"choices\":[]}],\"interviewName\":\"Node Js Developer\",\"companyName\":\"Sample Hiring Pvt. Ltd.\",\"securityToken\":\"3f82734b-5a9e-42f4-8a99-bf704313e703\",\"interviewID\":\"5520cba6e4b1f6382b7a67a9\"},\"status\":{\"resCode\":10001,\"resMessage\":\"SUCCESS\"}}", InterviewQuestionRes.class);

                    // Any earlier practice rows are removed first, so each visit starts from one
                    // placeholder common entry (type 1) and one sample specific entry (type 2).
                    dbHelper.deleteInterviewFromDB("practice_interview");
                    dbHelper.insertInterviewDetails("practice_interview", "", new InterviewQuestionRes(), 1, "", "", "", null, getSystemInfo(), false, jobs.getPaidInterviewType(), jobs.isPaidInterview(),String.valueOf( UUID.randomUUID()));
                    // The placeholder common entry gets its status updated before the sample
                    // specific set is stored.
                    dbHelper.updateInterviewStatus("practice_interview", 1, 23);

                    dbHelper.insertInterviewDetails("practice_interview", interviewQuestionRes.getResponse().getInterviewID(), interviewQuestionRes, 2, "ashaksjdhjkasha", "1245", "acdf-dgdh-dgdh-shsj", null, getSystemInfo(), false, jobs.getPaidInterviewType(), jobs.isPaidInterview(),String.valueOf( UUID.randomUUID()));


                    // Bundled job list; its first job replaces jobs so the fragments receive
                    // practice job details.
                    String jobsResponse = "{\"response\":{\"jobs\":[{\"jobID\":\"practice_interview\",\"orgName\":\"Sample Hiring\",\"title\":\"Practice Interview\",\"description\":\"Ah, so we continue looking for people. Hope our prayers will be answered\",\"locationCodes\":[\"Unnao\"],\"industryCode\":\"BPO\",\"experienceLevel\":\"\",\"availableFrom\":\"2015-03-26T00:30:00.000Z\",\"availableUntil\":\"2015-04-30T17:30:00.000Z\",\"detail\":{\"writeUp\":\"\"},\"postInterviewInfo\":[{\"category\":\"Situation Handling\",\"questionCount\":\"2\"},{\"category\":\"Sales Orientation\",\"questionCount\":\"4\"},{\"category\":\"Customer Orientation\",\"questionCount\":\"6\"}],\"commonInterview\":{\"completed\":false,\"interviewID\":\"practice_interview_common\",\"regCode\":\"8cede2ab-29e6-4983-b9bf-ea1dcd3f6cee,5f5412f2-2729-4500-afcb-008e69653a7a,c023ecb6-87e7-4c7d-bc53-80c6a7c0f3e5\",\"accessCode\":\"5101,5464,7333\"},\"specificInterview\":{\"completed\":false,\"interviewID\":\"practice_interview_specific\",\"regCode\":\"31ca389d-1a62-4fcf-8ced-8233aaf2f046\",\"accessCode\":\"5064\"}}]}}";
                    JobRes jobRes = gson.fromJson(jobsResponse, JobRes.class);

                    jobs = jobRes.getResponse().getJobs().get(0);
                    bundle.putSerializable("jobData", jobs);
                    PreInterviewData preInterviewData = null;
                    // Only the sample set is summarised, passed on the common side. For it this
                    // yields five questions, a time-limit sum of 420, averageData 10.5 (two
                    // 120-second questions at 3 each plus three 60-second ones at 1.5 each), and
                    // one written, one multiple choice, one single choice and two spoken
                    // questions.
                    preInterviewData = calculatePreInterviewData(interviewQuestionRes.getResponse(), null);
                    bundle.putSerializable("pre_int_data", preInterviewData);

                    // Practice mode skips the application form and course content and goes
                    // straight to the summary.
                    navigateTO(new PreInterviewFragment(), bundle);

                } else {

                    jobs = (JobRes.Response.Jobs) getIntent().getSerializableExtra("jobData");
                    if (jobs != null) {
                        jobID = jobs.getJobID();
                        boolean isCommonIntPresent = false;


                        // A pending interview is one the job does not mark as completed; the
                        // common flag only matters inside onCreate.
                        isCommonIntPresent = !jobs.isCommonInterviewCompleted();


                        isSpecificIntPresent = !jobs.isMainInterviewCompleted();

                        Log.d("$#%$#%^%$^% " , " " + dbHelper.isInterviewPresent(jobID, 2));

                        // A stored specific set (type 2) counts as a complete earlier download.
                        // Without it, partial rows for the job are deleted and fetching starts
                        // with the common set when pending, otherwise with the specific set.
                        if (!dbHelper.isInterviewPresent(jobID, 2)) {
                            dbHelper.deleteInterviewFromDB(jobID);

                            if (isCommonIntPresent) {
                                api = API_COMMON;
                                callAPI();
                            } else if (isSpecificIntPresent) {
                                api = API_SPECIFIC;
                                callAPI();
                            }
                        } else {
                            // Both stored sets are loaded by type; checkCachedImages accepts a
                            // null or empty common set.
                            InterviewQuestionRes.QuestionResponse commonQuestionRes = dbHelper.getInterviewData(jobs.getJobID(), 1);
                            InterviewQuestionRes.QuestionResponse specificQuestionRes = dbHelper.getInterviewData(jobs.getJobID(), 2);


                            // If a single referenced image file is missing, the stored data is
                            // discarded and fetched again exactly as on a first visit.
                            boolean isImageCached = checkCachedImages(commonQuestionRes, specificQuestionRes);
                            if (!isImageCached) {
                                dbHelper.deleteInterviewFromDB(jobID);

                                if (isCommonIntPresent) {
                                    api = API_COMMON;
                                    callAPI();
                                } else if (isSpecificIntPresent) {
                                    api = API_SPECIFIC;
                                    callAPI();
                                }
                            } else {

                                PreInterviewData preInterviewData = calculatePreInterviewData(commonQuestionRes, specificQuestionRes);

                                bundle.putSerializable("jobData", jobs);
                                bundle.putSerializable("pre_int_data", preInterviewData);
                                SaveInterviewReq interviewReq = null;
                                // Saved answers are looked up for the interview still pending:
                                // common (type 1) until the job marks it completed, otherwise
                                // specific (type 2).
                                if(!jobs.isCommonInterviewCompleted()){

                                    interviewReq =  dbHelper.getAnswers(jobs.getJobID(), 1);


                                } else {

                                    interviewReq =  dbHelper.getAnswers(jobs.getJobID(),  2);

                                }

                                // With saved answers the application form is skipped, showing
                                // course content when the job has training content and the summary
                                // otherwise. Without answers the application form is shown.
                                if(interviewReq != null && interviewReq.getAnswers() != null && interviewReq.getAnswers().size() > 0){

                                    if(jobs != null && jobs.getTrainingContent() != null && jobs.getTrainingContent().size() > 0){
                                        navigateTO(new CourseContentFragment(), bundle);
                                    } else {


                                        navigateTO(new PreInterviewFragment(), bundle);
                                    }


                                } else {
                                    navigateTO(new ApplicationFormFragment(), bundle);
                                }


                            }
                        }
                    }
                }
            }



        } catch (Exception e) {
            // Any failure during setup is only logged; no error dialog is shown from here.
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }


    /**
     * Returns false as soon as one question with a non-empty image path names a file that does not
     * exist; questions without a path count as cached. The specific set is read unconditionally,
     * so it must be non-null. Example: paths "", "/a.png" (present) and "/b.png" (absent) give
     * false at the third question.
     */
    public boolean checkCachedImages(InterviewQuestionRes.QuestionResponse commonQuestionRes, InterviewQuestionRes.QuestionResponse specificQuestionRes){

        ArrayList<InterviewQuestionRes.Question> questions = new ArrayList<>();
        // The common set is optional because a job whose common interview was completed stores
        // only the specific set.
        if(commonQuestionRes != null && commonQuestionRes.getQuestions().size() > 0){
            questions.addAll(commonQuestionRes.getQuestions());
        }


        questions.addAll(specificQuestionRes.getQuestions());

        for(int i = 0; i < questions.size(); i++){
          String imagePath =  questions.get(i).getqImagePath();
            if(imagePath != null && !imagePath.equals("")){
                File file = new File(imagePath);

                if(!file.exists()){


                    return false;
                }

            }
        }

        return true;



    }

    /**
     * Styles the action bar with a transparent icon, the app's background drawable, a span-wrapped
     * title in white and the Up arrow. The status bar is styled afterwards in all cases.
     */
    public void updateActionBar(String screenName) {

        try {
            if (getActionBar() != null) {
                getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_action_bar));
                SpannableString s = new SpannableString(screenName);
                // The CustomTextView instance is attached as a span across the whole title, from 0
                // to its length.
                s.setSpan(new CustomTextView(this.getBaseContext()), 0, s.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Looks up the platform's internal action bar title view by name; getIdentifier
                // returns 0 when the name is absent, findViewById then gives null and the colour
                // step is skipped.
                int titleId = getResources().getIdentifier("action_bar_title",
                        "id", "android");
                TextView abTitle = (TextView) findViewById(titleId);
                if (abTitle != null) {
                    abTitle.setTextColor(Color.WHITE);
                }

                getActionBar().setTitle(s);
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // Outside the try, so the status bar colour is still applied when the action bar step
        // throws or the action bar is missing.
        updateStatusBar();
    }

    /**
     * Lint's API check is suppressed because the Lollipop-only window calls are guarded by the SDK
     * check below.
     */
    @SuppressLint("NewApi")
    public void updateStatusBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

    }

    /**
     * Merges both sets into one PreInterviewData; either side may be null. averageTime is the
     * plain sum of time limits, not a mean. averageData adds 1.5 per minute of time limit for each
     * question requiring video. If a question throws, for example on a null type, the returned
     * object has none of the setters applied.
     */
    public PreInterviewData calculatePreInterviewData(InterviewQuestionRes.QuestionResponse commonInterviewQuestionRes, InterviewQuestionRes.QuestionResponse specificInterviewQuestionRes) {
        PreInterviewData preInterviewData = null;
        try {

            preInterviewData = new PreInterviewData();
            int questionCount = 0;

            long averageTime = 0;
            double averageData = 0.0;

            boolean isTextAnswersPresent = false;
            boolean isChoiceAnswersPresent = false;
            boolean isAudioAnswersPresent = false;
            boolean isVideoAnswersPresent = false;
            int noOfWrittenQ = 0;
            int noOfMCQ = 0;
            int noOfSpoken = 0;
            int noOfSCQ = 0;
            if (commonInterviewQuestionRes != null) {
                questionCount = commonInterviewQuestionRes.getQuestions().size();


                for (InterviewQuestionRes.Question question : commonInterviewQuestionRes.getQuestions()) {
                    averageTime += question.getTimeLimit();
                    if (question.isRequireVideo()) {
                        // A 120-second video question adds 120 / 60 * 1.5 = 3.0; a 60-second one
                        // adds 1.5.
                        averageData += (question.getTimeLimit() / 60) * (1.5);
                        isVideoAnswersPresent = true;
                    }

                    // Spoken questions are counted only when they also require video.
                    if (question.isRequireVideo() && question.getqType().equals("Spoken")) {
                        noOfSpoken++;
                    }

                    // Type checks here are exact and case-sensitive, while removeQtype keeps the
                    // four types ignoring case, so a type stored as "written" would be kept there
                    // but not counted here.
                    if (question.getqType().equals("Written")) {

                        isTextAnswersPresent = true;
                        noOfWrittenQ++;
                    }
                    if (question.getqType().equals("Multiple Choice")) {

                        isChoiceAnswersPresent = true;
                        noOfMCQ++;
                    }

                    if (question.getqType().equals("Single Choice")) {

                        isChoiceAnswersPresent = true;
                        noOfSCQ++;
                    }

                }
            }


            // The specific set runs through the same tallies, adding to the counts begun by the
            // common set.
            if (specificInterviewQuestionRes != null) {
                questionCount += specificInterviewQuestionRes.getQuestions().size();


                for (InterviewQuestionRes.Question question : specificInterviewQuestionRes.getQuestions()) {
                    averageTime += question.getTimeLimit();
                    if (question.isRequireVideo()) {
                        averageData += (question.getTimeLimit() / 60) * (1.5);
                        isVideoAnswersPresent = true;
                    }

                    if (question.isRequireVideo() && question.getqType().equals("Spoken")) {
                        noOfSpoken++;
                    }

                    if (question.getqType().equals("Written")) {

                        isTextAnswersPresent = true;
                        noOfWrittenQ++;
                    }
                    if (question.getqType().equals("Multiple Choice")) {

                        isChoiceAnswersPresent = true;
                        noOfMCQ++;
                    }

                    if (question.getqType().equals("Single Choice")) {

                        isChoiceAnswersPresent = true;
                        noOfSCQ++;
                    }
                }
            }


            preInterviewData.setQuestionCount(questionCount);
            preInterviewData.setAverageTime(averageTime);
            preInterviewData.setAverageData(averageData);

            // Other instructions are always set to an empty string.
            preInterviewData.setOtherInstructions("");



            preInterviewData.setAudioAnswersPresent(isAudioAnswersPresent);
            preInterviewData.setVideoAnswersPresent(isVideoAnswersPresent);
            preInterviewData.setTextAnswersPresent(isTextAnswersPresent);
            preInterviewData.setChoiceAnswersPresent(isChoiceAnswersPresent);
            preInterviewData.setNoOfWrittenQuestion(noOfWrittenQ);
            preInterviewData.setNoOfMCQ(noOfMCQ);
            preInterviewData.setNoOfSpokenQuestion(noOfSpoken);
            preInterviewData.setNoOfSCQ(noOfSCQ);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

        return preInterviewData;
    }


    /**
     * Returns true without inflating a menu, so the action bar shows no items beyond the Up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the question request for the set chosen by api and sends it to
     * updateAndFetchQuestions. Paid jobs send type PAID, the activity's accessCode and the jobID;
     * free jobs send the access code stored on that interview of the job. Both add the
     * registration code, interview ID and the user's details from getUserData. Each call replaces
     * task.
     */
    private void callAPI() {
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(PreInterviewActivity.this);
            AuthenticateRes.Response userData = dbHelper.getUserData();
            if (api == API_COMMON) {
                GetQuestionsReq getQuestionsReq = new GetQuestionsReq();
                if (jobs.isPaidInterview()) {
                    getQuestionsReq.setRegCodeType("PAID");
                    getQuestionsReq.setAccessCode(accessCode);
                    getQuestionsReq.setJobID(jobID);
                } else {
                    getQuestionsReq.setAccessCode(jobs.getCommonInterview().getAccessCode());

                }
                getQuestionsReq.setRegCode(jobs.getCommonInterview().getRegCode());
                getQuestionsReq.setInterviewID(jobs.getCommonInterview().getInterviewID());
                getQuestionsReq.setEmailID(userData.getEmail());
                getQuestionsReq.setFirstName(userData.getFirstName());
                getQuestionsReq.setLastName(userData.getLastName());
                // The common request sends the mobile number alone; the specific request below
                // prefixes the country code.
                getQuestionsReq.setPhoneNumber(userData.getMobileNo());
                getQuestionsReq.setUserSecurityToken(userData.getUserSecurityToken());

                Gson gson = new Gson();
                task = new BackendTask(PreInterviewActivity.this, this);
                task.getData(gson.toJson(getQuestionsReq), "updateAndFetchQuestions");
            }
            if (api == API_SPECIFIC) {
                GetQuestionsReq getQuestionsReq = new GetQuestionsReq();
                if (jobs.isPaidInterview()) {
                    getQuestionsReq.setRegCodeType("PAID");
                    getQuestionsReq.setAccessCode(accessCode);
                    getQuestionsReq.setJobID(jobID);
                } else {
                    getQuestionsReq.setAccessCode(jobs.getSpecificInterview().getAccessCode());
                }
                getQuestionsReq.setRegCode(jobs.getSpecificInterview().getRegCode());
                getQuestionsReq.setInterviewID(jobs.getSpecificInterview().getInterviewID());
                getQuestionsReq.setEmailID(userData.getEmail());
                getQuestionsReq.setFirstName(userData.getFirstName());
                getQuestionsReq.setLastName(userData.getLastName());
                getQuestionsReq.setPhoneNumber(userData.getCountryCode() + userData.getMobileNo());
                getQuestionsReq.setUserSecurityToken(userData.getUserSecurityToken());

                Gson gson = new Gson();
                task = new BackendTask(PreInterviewActivity.this, this);


                task.getData(gson.toJson(getQuestionsReq), "updateAndFetchQuestions");


            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Parses the reply string into the set named by api. resCode 10001 means success, three
     * access-code results get their own messages, and any other code shows the generic unavailable
     * dialog and deletes the job's rows. Example: a job with both interviews pending gets a common
     * reply, api switches to API_SPECIFIC, callAPI runs again, and the second reply stores both
     * sets.
     */
    @Override
    public void requestCompleted(Object response) {
        super.requestCompleted(response);
        requestCount++;
        Gson gson = new Gson();
        DatabaseHelper dbHelper = new DatabaseHelper(PreInterviewActivity.this);
        Log.d("response123", "" + response.toString().length());
        if (api == API_COMMON) {
            try {
                commonInterviewQuestionRes = gson.fromJson((String) response, InterviewQuestionRes.class);
                if (commonInterviewQuestionRes.getStatus().getResCode() == 10001) {
                    // Adds the reply's character count; for instance a 2000-character common reply
                    // and a 3000-character specific one leave 5000 to be stored.
                    downloadData += ((String) response).length();

                    // The payment record is written only for paid jobs and only while no common
                    // set is stored yet.
                    if (!dbHelper.isInterviewAvailable(jobs.getJobID(), 1) && jobs.isPaidInterview()) {
                        dbHelper.insertPaymentInitiated(true, jobID, accessCode);
                    }
                    // When a specific interview follows, the common questions are saved only after
                    // its response arrives, in the branch below. Otherwise they are saved here.
                    if (isSpecificIntPresent) {
                        api = API_SPECIFIC;
                        callAPI();
                    } else {
                        // downloadImageFromS3 is called directly and its returned list replaces
                        // the questions only when its size matches; a null or shorter list is
                        // treated as failure and nothing is stored.
                        ImageDownloadTask imageDownloadTask = new ImageDownloadTask(getBaseContext(), commonInterviewQuestionRes.getResponse().getQuestions());
                        ArrayList<InterviewQuestionRes.Question> questionsData = imageDownloadTask.downloadImageFromS3();
                        if (questionsData != null && commonInterviewQuestionRes.getResponse().getQuestions().size() == questionsData.size()) {
                            commonInterviewQuestionRes.getResponse().setQuestions(questionsData);
                            // removeQtype filters the set before storage, and each stored set gets
                            // a new random UUID. The access code saved is the activity's code for
                            // paid jobs and the common interview's own code otherwise.
                            dbHelper.insertInterviewDetails(jobs.getJobID(), commonInterviewQuestionRes.getResponse().getInterviewID(), removeQtype(commonInterviewQuestionRes), 1, jobs.getCommonInterview().getRegCode(), jobs.isPaidInterview() ? accessCode : jobs.getCommonInterview().getAccessCode(), commonInterviewQuestionRes.getResponse().getSecurityToken(), jobs, getSystemInfo(), jobs.isTraining(), jobs.getPaidInterviewType(), jobs.isPaidInterview(), String.valueOf(UUID.randomUUID()));
                            continueToNextPage();
                        } else {
                            throwInterviewError(getResources().getString(R.string.error_some_prob));
                        }
                    }

                } else if (commonInterviewQuestionRes.getStatus().getResCode() == EPConstants.INVALID_ACCESS_CODE) {
                    throwInterviewError(getResources().getString(R.string.invalid_access_code));
                } else if (commonInterviewQuestionRes.getStatus().getResCode() == EPConstants.USED_ACCESS_CODE) {
                    throwInterviewError(getResources().getString(R.string.used_access_code));
                } else if (commonInterviewQuestionRes.getStatus().getResCode() == EPConstants.ACCESS_CODE_NOT_MATCHED) {
                    throwInterviewError(getResources().getString(R.string.access_code_not_matched));
                } else {
                    throwInterviewError();
                    dbHelper.deleteInterviewFromDB(jobID);
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }
        } else if (api == API_SPECIFIC) {
            try {
                // Set before parsing, so once any specific reply has arrived onStop no longer
                // finishes the activity.
                requestGot = true;
                specificInterviewQuestionRes = gson.fromJson((String) response, InterviewQuestionRes.class);
                if (specificInterviewQuestionRes.getStatus().getResCode() == 10001) {
                    downloadData += ((String) response).length();

                    // Storage and navigation happen only while no specific set is stored for the
                    // job; if one already exists, a success reply does nothing further.
                    if (!dbHelper.isInterviewAvailable(jobs.getJobID(), 2)) {
                        if (jobs.isPaidInterview()) {
                            dbHelper.insertPaymentInitiated(true, jobID, accessCode);
                        }

                        // The download total is saved before images are fetched, so it is recorded
                        // even when an image download fails.
                        dbHelper.insertInterviewDownloadData(jobs.getJobID(), downloadData);

                        // When a common reply is held, images for both sets must download in full
                        // before either set is stored, so the job never keeps one set without the
                        // other from this path.
                        if (commonInterviewQuestionRes != null) {
                            ImageDownloadTask imageDownloadTask = new ImageDownloadTask(getBaseContext(), commonInterviewQuestionRes.getResponse().getQuestions());
                            ArrayList<InterviewQuestionRes.Question> questionsData = imageDownloadTask.downloadImageFromS3();
                            if (questionsData != null && commonInterviewQuestionRes.getResponse().getQuestions().size() == questionsData.size()) {
                                commonInterviewQuestionRes.getResponse().setQuestions(questionsData);
                                imageDownloadTask = new ImageDownloadTask(getBaseContext(), specificInterviewQuestionRes.getResponse().getQuestions());
                                questionsData = imageDownloadTask.downloadImageFromS3();


                                if (questionsData != null && specificInterviewQuestionRes.getResponse().getQuestions().size() == questionsData.size()) {
                                    specificInterviewQuestionRes.getResponse().setQuestions(questionsData);
                                    if (jobs.isPaidInterview()) {
                                        dbHelper.insertInterviewDetails(jobs.getJobID(), commonInterviewQuestionRes.getResponse().getInterviewID(), removeQtype(commonInterviewQuestionRes), 1, jobs.getCommonInterview().getRegCode(), accessCode, commonInterviewQuestionRes.getResponse().getSecurityToken(), jobs, getSystemInfo(), jobs.isTraining(), jobs.getPaidInterviewType(), jobs.isPaidInterview(), String.valueOf(UUID.randomUUID()));

                                        dbHelper.insertInterviewDetails(jobs.getJobID(), specificInterviewQuestionRes.getResponse().getInterviewID(), removeQtype(specificInterviewQuestionRes), 2, jobs.getSpecificInterview().getRegCode(), accessCode, specificInterviewQuestionRes.getResponse().getSecurityToken(), jobs, getSystemInfo(), jobs.isTraining(), jobs.getPaidInterviewType(), jobs.isPaidInterview(), String.valueOf(UUID.randomUUID()));
                                    } else {
                                        dbHelper.insertInterviewDetails(jobs.getJobID(), commonInterviewQuestionRes.getResponse().getInterviewID(), removeQtype(commonInterviewQuestionRes), 1, jobs.getCommonInterview().getRegCode(), jobs.getCommonInterview().getAccessCode(), commonInterviewQuestionRes.getResponse().getSecurityToken(), jobs, getSystemInfo(), jobs.isTraining(), jobs.getPaidInterviewType(), jobs.isPaidInterview(), String.valueOf(UUID.randomUUID()));


                                        dbHelper.insertInterviewDetails(jobs.getJobID(), specificInterviewQuestionRes.getResponse().getInterviewID(), removeQtype(specificInterviewQuestionRes), 2, jobs.getSpecificInterview().getRegCode(), jobs.getSpecificInterview().getAccessCode(), specificInterviewQuestionRes.getResponse().getSecurityToken(), jobs, getSystemInfo(), jobs.isTraining(), jobs.getPaidInterviewType(), jobs.isPaidInterview(), String.valueOf(UUID.randomUUID()));
                                    }
                                    continueToNextPage();

                                } else {
                                    throwInterviewError(getResources().getString(R.string.error_some_prob));
                                }
                            } else {
                                throwInterviewError(getResources().getString(R.string.error_some_prob));
                            }
                        } else if (specificInterviewQuestionRes != null) {
                            // Reached when only the specific set was fetched, because the job's
                            // common interview was already completed.
                            ImageDownloadTask imageDownloadTask = new ImageDownloadTask(getBaseContext(), specificInterviewQuestionRes.getResponse().getQuestions());
                            ArrayList<InterviewQuestionRes.Question> questionsData = imageDownloadTask.downloadImageFromS3();

                            if (questionsData != null && specificInterviewQuestionRes.getResponse().getQuestions().size() == questionsData.size()) {
                                specificInterviewQuestionRes.getResponse().setQuestions(questionsData);
                                if (jobs.isPaidInterview()) {
                                    dbHelper.insertInterviewDetails(jobs.getJobID(), specificInterviewQuestionRes.getResponse().getInterviewID(), removeQtype(specificInterviewQuestionRes), 2, jobs.getSpecificInterview().getRegCode(), accessCode, specificInterviewQuestionRes.getResponse().getSecurityToken(), jobs, getSystemInfo(), jobs.isTraining(), jobs.getPaidInterviewType(), jobs.isPaidInterview(), String.valueOf(UUID.randomUUID()));
                                } else {
                                    dbHelper.insertInterviewDetails(jobs.getJobID(), specificInterviewQuestionRes.getResponse().getInterviewID(), removeQtype(specificInterviewQuestionRes), 2, jobs.getSpecificInterview().getRegCode(), jobs.getSpecificInterview().getAccessCode(), specificInterviewQuestionRes.getResponse().getSecurityToken(), jobs, getSystemInfo(), jobs.isTraining(), jobs.getPaidInterviewType(), jobs.isPaidInterview(), String.valueOf(UUID.randomUUID()));
                                }
                                continueToNextPage();

                            } else {
                                throwInterviewError(getResources().getString(R.string.error_some_prob));
                            }
                        }

                    }
                } else if (specificInterviewQuestionRes.getStatus().getResCode() == EPConstants.INVALID_ACCESS_CODE) {
                    throwInterviewError(getResources().getString(R.string.invalid_access_code));
                } else if (specificInterviewQuestionRes.getStatus().getResCode() == EPConstants.USED_ACCESS_CODE) {
                    throwInterviewError(getResources().getString(R.string.used_access_code));
                } else if (specificInterviewQuestionRes.getStatus().getResCode() == EPConstants.ACCESS_CODE_NOT_MATCHED) {
                    throwInterviewError(getResources().getString(R.string.access_code_not_matched));
                } else {
                    dbHelper.deleteInterviewFromDB(jobID);
                    throwInterviewError();
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Completes a download from replies already parsed into the fields, without re-reading a
     * response. It measures size by re-serialising the reply, stores a set only if none of that
     * type is stored yet, always with the interview's own access code, then chains to the specific
     * set or continues.
     */
    public void downloadAudioCallback() {
        Gson gson = new Gson();
        DatabaseHelper dbHelper = new DatabaseHelper(PreInterviewActivity.this);
        if (api == API_COMMON) {
            try {
                if (commonInterviewQuestionRes.getStatus().getResCode() == 10001) {
                    downloadData += gson.toJson(commonInterviewQuestionRes).length();
                    // Unlike requestCompleted, this stores the common set before the specific set
                    // is requested.
                    if (!dbHelper.isInterviewAvailable(jobs.getJobID(), 1)) {
                        dbHelper.insertInterviewDetails(jobs.getJobID(), commonInterviewQuestionRes.getResponse().getInterviewID(), removeQtype(commonInterviewQuestionRes), 1, jobs.getCommonInterview().getRegCode(), jobs.getCommonInterview().getAccessCode(), commonInterviewQuestionRes.getResponse().getSecurityToken(), jobs, getSystemInfo(), jobs.isTraining(), jobs.getPaidInterviewType(), jobs.isPaidInterview(), String.valueOf(UUID.randomUUID()));
                    }

                    if (isSpecificIntPresent) {
                        api = API_SPECIFIC;
                        callAPI();
                    } else {
                        continueToNextPage();
                    }

                } else if (commonInterviewQuestionRes.getStatus().getResCode() == EPConstants.INVALID_ACCESS_CODE) {
                    throwInterviewError(getResources().getString(R.string.invalid_access_code));
                } else if (commonInterviewQuestionRes.getStatus().getResCode() == EPConstants.USED_ACCESS_CODE) {
                    throwInterviewError(getResources().getString(R.string.used_access_code));
                } else if (commonInterviewQuestionRes.getStatus().getResCode() == EPConstants.ACCESS_CODE_NOT_MATCHED) {
                    throwInterviewError(getResources().getString(R.string.access_code_not_matched));
                } else {
                    throwInterviewError();
                    dbHelper.deleteInterviewFromDB(jobID);
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }
        } else if (api == API_SPECIFIC) {
            try {
                if (specificInterviewQuestionRes.getStatus().getResCode() == 10001) {
                    downloadData += gson.toJson(specificInterviewQuestionRes).length();

                    // For the specific set, continueToNextPage runs only when the set was not
                    // stored already.
                    if (!dbHelper.isInterviewAvailable(jobs.getJobID(), 2)) {
                        dbHelper.insertInterviewDetails(jobs.getJobID(), specificInterviewQuestionRes.getResponse().getInterviewID(), removeQtype(specificInterviewQuestionRes), 2, jobs.getSpecificInterview().getRegCode(), jobs.getSpecificInterview().getAccessCode(), specificInterviewQuestionRes.getResponse().getSecurityToken(), jobs, getSystemInfo(), jobs.isTraining(), jobs.getPaidInterviewType(), jobs.isPaidInterview(), String.valueOf(UUID.randomUUID()));

                        dbHelper.insertInterviewDownloadData(jobs.getJobID(), downloadData);
                        continueToNextPage();
                    }
                } else if (specificInterviewQuestionRes.getStatus().getResCode() == EPConstants.INVALID_ACCESS_CODE) {
                    throwInterviewError(getResources().getString(R.string.invalid_access_code));
                } else if (specificInterviewQuestionRes.getStatus().getResCode() == EPConstants.USED_ACCESS_CODE) {
                    throwInterviewError(getResources().getString(R.string.used_access_code));
                } else if (specificInterviewQuestionRes.getStatus().getResCode() == EPConstants.ACCESS_CODE_NOT_MATCHED) {
                    throwInterviewError(getResources().getString(R.string.access_code_not_matched));
                } else {
                    dbHelper.deleteInterviewFromDB(jobID);
                    throwInterviewError();
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Any failure from the backend deletes the job's stored rows and shows the generic error
     * dialog, which closes the activity.
     */
    @Override
    public void errorCallBack(Object response) {
        try {
            super.errorCallBack(response);
            if (CommonUtil.isPrintDebug()) {
            }
            DatabaseHelper dbHelper = new DatabaseHelper(PreInterviewActivity.this);
            dbHelper.deleteInterviewFromDB(jobID);
            createErrorDialog();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }


    }

    /**
     * At least one of the two responses must be set before this runs; either side may be null.
     * Order of preference: application form when the job has fields, then course content, then the
     * summary.
     */
    public void continueToNextPage() {
        // The order and branching of the fields decide which fragment is shown, so both replies
        // must be parsed before this is called.
        PreInterviewData preInterviewData = null;
        try {
            // Both sides are summed by calculatePreInterviewData, so which side the specific set
            // is passed on does not change the totals.
            if (commonInterviewQuestionRes != null) {
                preInterviewData = calculatePreInterviewData(commonInterviewQuestionRes.getResponse(), specificInterviewQuestionRes != null ? specificInterviewQuestionRes.getResponse() : null);
            } else {
                preInterviewData = calculatePreInterviewData(null, specificInterviewQuestionRes.getResponse());
            }

            bundle.putSerializable("jobData", jobs);
            bundle.putSerializable("pre_int_data", preInterviewData);

            // jobs must be non-null here, as this branch reads it before any null check.
            if (jobs.getApplicationFields() != null && jobs.getApplicationFields().size() > 0) {

                navigateTO(new ApplicationFormFragment(),bundle);
            } else if (jobs != null && jobs.getTrainingContent() != null && jobs.getTrainingContent().size() > 0) {

                navigateTO(new CourseContentFragment(), bundle);

            } else {
                navigateTO(new PreInterviewFragment(), bundle);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Dismisses the progress dialog, then replaces the frame's content with the given fragment and
     * the given bundle as its arguments.
     */
    private void navigateTO(Fragment fragment, Bundle bundle) {

        try {
            if (ringProgressDialog.isShowing()) {
                ringProgressDialog.dismiss();
            }
            FragmentManager fragmentManager = getFragmentManager();


            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Arguments must be attached before the transaction commits, since a fragment cannot
            // receive arguments once it is added.
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.frame_interview, fragment, FRAGMENT_TAG);
            // onBackPressed does not call the superclass, so the back key never pops these
            // entries.
            fragmentTransaction.addToBackStack("");
            // Allows the commit after the activity state is saved, for example when a reply
            // arrives while the activity is in the background.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Shows the generic problem dialog; both OK and cancel dismiss the progress dialog and finish
     * the activity.
     */
    private void createErrorDialog() {
        try {


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            Resources res = getResources();
            builder.setTitle(res.getString(R.string.label_error));
            builder.setMessage(res.getString(R.string.error_some_prob));
            builder.setPositiveButton(res
                    .getString(R.string.label_ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    ringProgressDialog.dismiss();
                    dialog.dismiss();
                    PreInterviewActivity.this.finish();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    ringProgressDialog.dismiss();
                    PreInterviewActivity.this.finish();
                }
            });
            dialog.show();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }


    /**
     * Writes each non-null answer into ES_preference under a fixed key, so a null answer leaves
     * any earlier value in place. The three numeric test fields are stored as longs and expCTC as
     * an int; getApplicationForm reads them with the same types, since SharedPreferences throws
     * ClassCastException on a type mismatch.
     */
    public void saveApplicationForm(ApplicationFieldRes af) {

        // Mode 0 is MODE_PRIVATE.
        SharedPreferences es_preference = getSharedPreferences(
                "ES_preference", 0);
        SharedPreferences.Editor edit = es_preference.edit();
        DBAdapter db = new DBAdapter(PreInterviewActivity.this);


        try {
            db.open();

            if(af.getEmployCur() != null){
                edit.putString("employCur", af.getEmployCur());
            }
            if(af.getCollegeName() != null) {
                edit.putString("collegeName", af.getCollegeName());
            }
            if(af.getCompCur() != null) {
                edit.putString("compCur", af.getCompCur());
            }
            if(af.getJoinIn() != null) {
                edit.putString("joinIn", af.getJoinIn());
            }
            if(af.getLocationPrf() != null) {
                edit.putString("locationPrf", af.getLocationPrf());
            }
            if(af.getCert() != null) {
                edit.putString("cert", af.getCert());
            }
            if(af.getTypingSpd() != null) {
                edit.putLong("typingSpd", af.getTypingSpd());
            }

            if(af.getTypingAcc() != null) {
                edit.putLong("typingAcc", af.getTypingAcc());
            }
            if(af.getTestName() != null) {
                edit.putString("testName", af.getTestName());
            }
            if(af.getTestScore() != null) {
                edit.putLong("testScore", af.getTestScore());
            }
            if(af.getTravelOp() != null) {
                edit.putString("travelOp", af.getTravelOp());
            }
            if(af.getExpCTC() != null) {
                edit.putInt("expCTC", af.getExpCTC());
            }
            if(af.getSource() != null) {
                edit.putString("source", af.getSource());
            }
            if(af.getSourceName() != null) {
                edit.putString("sourceName", af.getSourceName());
            }
            // The designation is stored under currentDes, not under its getter's name.
            if(af.getCurDesignation() != null) {
                edit.putString("currentDes", af.getCurDesignation());

            }
            if(af.getShiftPref() != null) {
                edit.putString("shiftPref", af.getShiftPref());

            }

            // commit writes to disk synchronously on the calling thread.
            edit.commit();


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Builds one ApplicationField per ID from CommonUtil.getApplicationFormFields, keeping that
     * order and filling each saved answer. expCTC is read as an int, typingSpd, typingAcc and
     * testScore as longs, and all others as strings. Numeric zero counts as unanswered: a stored
     * typingSpd of 45 gives "45", while a missing one leaves candidateRes null, and because
     * "".equals(null) is false setCandidateResponse(null) is then called. A missing string reads
     * as "" and is skipped. An exception returns the fields built so far.
     */
    public ArrayList<ApplicationField> getApplicationForm() {
        ApplicationField applicationField;
        ArrayList<ApplicationField> applicationFields = null;
        try {
            applicationFields = new ArrayList<ApplicationField>();
            SharedPreferences es_preference = getSharedPreferences(
                    "ES_preference", 0);

            // Local type codes, only compared with each other inside the loop.
            int INTEGER = 0;
            int LONG = 1;
            int STRING = 2;

            applicationField = null;

            String[] applicartionFormFields = CommonUtil.getApplicationFormFields();

            for (String field : applicartionFormFields) {
                applicationField = new ApplicationField();
                applicationField.setFieldID(field);
                String candidateRes = null;
                int type = STRING;

                if (applicationField.getFieldID().equals("expCTC")) {
                    type = INTEGER;
                }else if(applicationField.getFieldID().equals("typingSpd") || applicationField.getFieldID().equals("typingAcc") || applicationField.getFieldID().equals("testScore")){
                    type = LONG;
                }


                if (type == STRING) {
                    candidateRes = es_preference.getString(field, "");
                } else if (type == LONG) {
                    Long candidateLongRes = es_preference.getLong(field, 0);
                    if (candidateLongRes != 0) {
                        candidateRes = "" + candidateLongRes;
                    }

                } else {
                    int candidateIntRes = es_preference.getInt(field, 0);
                    if (candidateIntRes != 0) {
                        candidateRes = "" + candidateIntRes;
                    }

                }

                if (!"".equals(candidateRes)) {
                    applicationField.setCandidateResponse(candidateRes);
                }

                applicationFields.add(applicationField);

            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        return applicationFields;
    }

    /**
     * Returns the current job, which in practice mode is the bundled one.
     */
    public JobRes.Response.Jobs getJobs() {
        return jobs;
    }

    /**
     * Removes every question whose type is not Written, Multiple Choice, Single Choice or Spoken,
     * ignoring case; a null type is removed too because equalsIgnoreCase(null) is false.
     * setQuestions writes the filtered list back, so the passed object itself ends up filtered and
     * is also returned. Example: four questions with types Spoken, Video, written and null leave
     * Spoken and written.
     */
    public InterviewQuestionRes removeQtype(InterviewQuestionRes interviewQuestionRes) {
        try {
            ArrayList<InterviewQuestionRes.Question> questionsList = interviewQuestionRes.getResponse().getQuestions();
            Iterator<InterviewQuestionRes.Question> iter = questionsList.iterator();

            while (iter.hasNext()) {
                InterviewQuestionRes.Question questionsData = iter.next();
                String type = questionsData.getqType();
                if ("Written".equalsIgnoreCase(type) || "Multiple Choice".equalsIgnoreCase(type) || "Single Choice".equalsIgnoreCase(type) || "Spoken".equalsIgnoreCase(type)) {

                } else {
                    iter.remove();
                }

            }
            interviewQuestionRes.getResponse().setQuestions(questionsList);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        return interviewQuestionRes;

    }


    /**
     * Shows the interview-unavailable dialog; OK and cancel both dismiss the progress dialog and
     * finish the activity.
     */
    private void throwInterviewError() {

        try {
            Resources res = getResources();

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                    this);
            dialogBuilder.setTitle(res
                    .getString(R.string.label_error));
            dialogBuilder
                    .setMessage(res.getString(R.string.error_interview_unavailable));

            dialogBuilder.setPositiveButton(res
                    .getString(R.string.label_ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    ringProgressDialog.dismiss();
                    dialog.dismiss();
                    PreInterviewActivity.this.finish();
                }
            });

            AlertDialog alert = dialogBuilder.create();
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    ringProgressDialog.dismiss();
                    PreInterviewActivity.this.finish();
                }
            });
            alert.show();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }


    /**
     * Same dialog and closing behaviour as the no-argument version, but with the given message.
     */
    private void throwInterviewError(String msg) {

        try {
            Resources res = getResources();

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                    this);
            dialogBuilder.setTitle(res
                    .getString(R.string.label_error));
            dialogBuilder
                    .setMessage(msg);

            dialogBuilder.setPositiveButton(res
                    .getString(R.string.label_ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    ringProgressDialog.dismiss();
                    dialog.dismiss();
                    PreInterviewActivity.this.finish();
                }
            });

            AlertDialog alert = dialogBuilder.create();
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    ringProgressDialog.dismiss();
                    PreInterviewActivity.this.finish();
                }
            });
            alert.show();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }


    /**
     * From the summary, unless ZENLETIX_JOB_APP is set, it returns to course content when the job
     * has any, otherwise it finishes. On course content for a training job, with the pop-up
     * feature enabled, the preference for jobID true and jobID + "Shown" false, it shows the
     * pop-up instead of leaving. Every other case finishes the activity.
     */
    @Override
    public void onBackPressed() {
         // Per-job flags are kept in this file under jobID and jobID + "Shown".
         SharedPreferences sharedPreferences = getSharedPreferences("white_labelled_course_content", MODE_PRIVATE);

        FragmentManager fm = getFragmentManager();
        Fragment currentFragment = fm.findFragmentById(R.id.frame_interview);

        if(currentFragment instanceof PreInterviewFragment && !WhiteLabelledConstants.ZENLETIX_JOB_APP){

            if(jobs != null && jobs.getTrainingContent() != null && jobs.getTrainingContent().size() > 0){

                Fragment fragment = new CourseContentFragment();
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // This replacement is neither added to the back stack nor committed allowing state
                // loss.
                fragmentTransaction.replace(R.id.frame_interview, fragment).commit();

            } else {
                finish();

            }
        } else if(currentFragment instanceof CourseContentFragment && WhiteLabelledConstants.COURSE_CONTENT_POP_UP_ENABLE && sharedPreferences.getBoolean(jobID,false) && !sharedPreferences.getBoolean(jobID + "Shown",false) && jobs.isTraining()){
            ((CourseContentFragment)currentFragment).showPopUp();
        } else {
            finish();

        }

    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Cancels the running download when the activity is no longer visible. If no specific reply
     * has arrived yet, the progress dialog is dismissed and the activity finished. The practice
     * and cached paths create no task, so they are unaffected.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (task != null ) {
                task.cancelTask(true);
                if(!requestGot){
                    ringProgressDialog.dismiss();
                    finish();
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

    }

    /**
     * Dismissing here keeps the progress dialog's window from outliving the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
        }

    }



}
