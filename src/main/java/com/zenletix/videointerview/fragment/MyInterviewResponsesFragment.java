/*
 * Shows the user's saved answers for one job's interview, read back from the local database, and
 * offers actions on them: play back spoken answers, retake one question or the whole interview,
 * submit the responses for upload, or send them to friends or an expert for feedback. onStart
 * drives everything. It reads the job arguments, loads common (type 1) and specific (type 2)
 * questions and answers, and joins each pair of lists in that order. It then renders one row per
 * question through displayScreen, or through displayAptituteScreen for aptitude jobs, which also
 * totals a score. The display helpers work through per-row view fields that each loop iteration
 * reassigns before calling them, and submitting or requesting feedback both end in saveInterview,
 * which starts a background upload service.
 */
package com.zenletix.videointerview.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.InterviewActivity;
import com.zenletix.videointerview.activity.ListActivity;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.constants.WhiteLabelledConstants;
import com.zenletix.videointerview.model.InterviewQuestionRes;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.SaveInterviewReq;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS3;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS31;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS32;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS33;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS34;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS35;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS36;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS37;
import com.zenletix.videointerview.util.AnalyticsHelper;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.ConnectionDetector;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.util.MoEngageUtil;
import com.zenletix.videointerview.views.CustomTextView;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MyInterviewResponsesFragment extends Fragment
{
    /**
     * Audio player of the row currently being built; displayScreen reassigns it on each iteration
     * and passes it to displayAudio.
     */
    VideoView audioView;
    /**
     * Aptitude score: onStart resets it to 0, each displayChoices(answer, question) call adds one
     * for a fully correct answer, and displayAptituteScreen shows the total against the question
     * count.
     */
    int score;
    /**
     * Root of the inflated fragment layout; displayTopBar and both display loops search it for the
     * banner and the rows container.
     */
    View view;
    /**
     * Retake link of the row being built; displayVideo and displayAudio make it visible and attach
     * the handler that opens the single-question retake dialog.
     */
    TextView retakeVideoQuestion;
    /**
     * Written-answer text of the current row; each display helper either shows it or hides it.
     */
    TextView txtViewWritten;
    /**
     * Container of the current row's choice rows; the displayChoices overloads clear it and fill
     * it.
     */
    LinearLayout linearChoices;
    /**
     * Video and audio sections of the current row. Both display loops overwrite these fields for
     * every row, and the display helpers toggle them, so a helper must run before the next
     * iteration reassigns them.
     */
    RelativeLayout relativeLayoutVideoView, relativeLayoutAudioView;
    /**
     * Reviewer entries gathered from the feedback popup's five fields. validateInputs and
     * displayPhoneBookList rebuild it, and the Done button attaches it to the saved answers as
     * reviewers. It stays null until showPopUp creates it.
     */
    ArrayList<String> contacts;
    /**
     * fieldType records the picker type last sent to ListActivity. jobID comes from the JOB_ID
     * argument and keys every database and preference lookup in this class.
     */
    String fieldType = "", jobID;
    DatabaseHelper databaseHelper;
    /**
     * Wait spinner shown just before the contact picker opens; displayPhoneBookList dismisses it
     * once the picker has been started.
     */
    ProgressDialog ringProgressDialog;
    /**
     * Popup view built by showPopUp. onRequestPermissionsResult and onActivityResult look up its
     * text fields, so both depend on showPopUp having run first.
     */
    View feedbackView;
    /**
     * Holds the feedback thank-you dialog so that onPause can dismiss it. showPopUp declares a
     * local variable with the same name for its own popup, which shadows this field.
     */
    AlertDialog dialog;
    /**
     * Request code that onRequestPermissionsResult matches in order to resume the contact import
     * once READ_CONTACTS is granted.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 768;
    MoEHelper moEHelper;

    /**
     * Answers as stored for each interview type; findAnswerIndex searches one of them to turn a
     * row position into a position within that row's own type.
     */
    ArrayList<SaveInterviewReq.Answer> specificAnswerList, commonAnswerList;

    /**
     * Questions of interview type 2, filled by loadSpecificInterview; null when the job has none.
     */
    ArrayList<InterviewQuestionRes.Question> specificQuestionList;

    /**
     * Common answers followed by specific answers, in the same order as questionList, so index i
     * in both lists refers to the same question.
     */
    ArrayList<SaveInterviewReq.Answer> answerList;

    /**
     * Maps each answer object to its interview type. Lookups always pass instances taken from
     * answerList, so they find the same keys that were stored.
     */
    HashMap<SaveInterviewReq.Answer, Integer> answerListMap;

    /**
     * Questions of interview type 1, filled by loadCommonInterview; null when the job has none.
     */
    ArrayList<InterviewQuestionRes.Question> commonQuestionList;

    /**
     * Common questions followed by specific ones; its size sets the number of rows and the totals
     * shown on each row and on the score panel.
     */
    ArrayList<InterviewQuestionRes.Question> questionList;
    int totalQuestions = 0;
    VideoView videoView;

    /**
     * Upload token read for interview type 2; saveInterview forwards it to the upload service as
     * BUNDLE_SEC_TOKEN.
     */
    String securityToken;

    /**
     * Job passed in the serializable jobData argument. Its paid type and aptitude flag decide
     * which buttons and layout appear, and its training and paid flags travel to the upload
     * service.
     */
    JobRes.Response.Jobs jobs;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only inflates the layout. Loading data and building rows wait for onStart, which runs every
     * time the fragment starts, so the rows are rebuilt on each return to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_interview_responses, container, false);
        return view;
    }

    /**
     * The bottom-bar buttons, the focus target and the back image are found in the activity's
     * layout rather than in this fragment's view. The listeners set here are reattached on every
     * start.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        moEHelper = new MoEngageUtil().getInstanceMoenge(getActivity());
        MoEngageEvent("My responses");
        databaseHelper = new DatabaseHelper(getActivity());
        final View view = getActivity().findViewById(R.id.view_to_focus);
        final LinearLayout linearLayout=(LinearLayout)getActivity().findViewById(R.id.linear_bottom_my_resp);
        final TextView txtSubmitReviews=(TextView)getActivity().findViewById(R.id.txt_my_response_sumnit_review);
        final TextView txtRetake=(TextView)getActivity().findViewById(R.id.txt_my_response_retake);
        final TextView txtGetFeedBack=(TextView)getActivity().findViewById(R.id.txt_my_response_submit_feedback_friends);
        Handler handler = new Handler();
        // Posting the focus request defers it to a later message on the main thread, so it runs
        // after onStart has returned rather than during it.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                view.getParent().requestChildFocus(view, view);
            }
        }, 5);

        try
        {
            Bundle bundle = getArguments();
            // Without arguments, jobID and jobs stay null, and every later lookup runs with those
            // values.
            if (bundle != null)
            {
                jobID = bundle.getString("JOB_ID");
                jobs = (JobRes.Response.Jobs) bundle.getSerializable("jobData");
            }
            try {
                // Visibility by paid type: type 1 hides the whole bottom bar and the feedback
                // button. Type 2 shows retake and feedback and hides submit. Types 3 and 4 show
                // retake and submit and hide feedback. An unpaid job shows retake and feedback and
                // hides submit. Any other paid type keeps the layout's defaults.
                if(jobs!=null) {
                    if (jobs.isPaidInterview() ) {
                        if (jobs.getPaidInterviewType() == 1) {
                            linearLayout.setVisibility(View.GONE);
                            txtGetFeedBack.setVisibility(View.GONE);
                        } else if (jobs.getPaidInterviewType() == 2) {
                            linearLayout.setVisibility(View.VISIBLE);
                            txtSubmitReviews.setVisibility(View.GONE);
                            txtGetFeedBack.setVisibility(View.VISIBLE);
                            txtRetake.setVisibility(View.VISIBLE);
                        } else if (jobs.getPaidInterviewType() == 3) {
                            txtRetake.setVisibility(View.VISIBLE);
                            txtSubmitReviews.setVisibility(View.VISIBLE);
                            linearLayout.setVisibility(View.VISIBLE);
                            txtGetFeedBack.setVisibility(View.GONE);
                        } else if (jobs.getPaidInterviewType() == 4) {
                            txtRetake.setVisibility(View.VISIBLE);
                            txtSubmitReviews.setVisibility(View.VISIBLE);
                            linearLayout.setVisibility(View.VISIBLE);
                            txtGetFeedBack.setVisibility(View.GONE);
                        }
                    } else {
                        txtRetake.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.VISIBLE);
                        txtSubmitReviews.setVisibility(View.GONE);
                        txtGetFeedBack.setVisibility(View.VISIBLE);


                    }
                }
                // Aptitude jobs hide both feedback and submit, whatever the paid type chose. This
                // runs inside the inner try, so a failure here is only logged and the rest of
                // onStart goes on.
                if(jobs.isAptitudeInterview())
                {
                    txtGetFeedBack.setVisibility(View.GONE);
                    txtSubmitReviews.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {
                if (CommonUtil.isPrintDebug())
                {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }

            // The token is read for interview type 2 only, even when the job has only common
            // questions.
            securityToken = databaseHelper.getSecurityToken(jobID, 2);

            // Availability of the two interview types: 1 is common and 2 is specific, the same
            // numbering every database call in this class uses.
            boolean commonInterviewAvailable = databaseHelper.isInterviewAvailable(jobID, 1);
            boolean specificInterviewAvailable = databaseHelper.isInterviewAvailable(jobID, 2);

            // Map from question ID to the stored recording path, read once here and used later by
            // displayVideo and displayAudio.
            videoUri = databaseHelper.getVideoUri(jobID);

            SaveInterviewReq answerDataCommon = databaseHelper.getAnswers(jobID, 1);

            SaveInterviewReq answerDataSpecific = databaseHelper.getAnswers(jobID, 2);

            // loadCommonInterview also loads the specific questions when they exist, so the
            // else-if branch only covers jobs that have specific questions but no common ones.
            if (commonInterviewAvailable)
            {
                loadCommonInterview();
            }
            else if (specificInterviewAvailable)
            {
                loadSpecificInterview();
            }

            // Fresh collections on every start, so a repeated onStart does not append a second
            // copy of every answer.
            questionList = new ArrayList<>();
            answerList = new ArrayList<>();
            answerListMap = new HashMap<>();

            // Reset before reading, so that a list from an earlier start cannot survive when the
            // database now returns no answers for that type.
            commonAnswerList = null;

            if (answerDataCommon != null)
            {
                commonAnswerList = answerDataCommon.getAnswers();
                if (commonAnswerList != null)
                {
                    answerList.addAll(commonAnswerList);
                    for (SaveInterviewReq.Answer answer : commonAnswerList)
                    {
                        // Tags each answer with its interview type: 1 for common, 2 for specific.
                        // displayScreen uses the tag to choose which list findAnswerIndex
                        // searches and which type a retake targets.
                        answerListMap.put(answer, 1);
                    }
                }
            }

            specificAnswerList = null;

            if (answerDataSpecific != null)
            {
                specificAnswerList = answerDataSpecific.getAnswers();
                if (specificAnswerList != null)
                {
                    answerList.addAll(specificAnswerList);
                    for (SaveInterviewReq.Answer answer : specificAnswerList)
                    {
                        answerListMap.put(answer, 2);
                    }
                }
            }

            // Questions are appended in the same order as the answers above, common first, which
            // keeps questionList and answerList aligned by index.
            if (commonQuestionList != null)
            {
                questionList.addAll(commonQuestionList);
            }
            if (specificQuestionList != null)
            {
                questionList.addAll(specificQuestionList);
            }
            if (questionList != null)
            {
                totalQuestions = questionList.size();
            }

            // Aptitude jobs show the score panel instead of the info banner and render graded
            // choices for every question. Other jobs get the banner and the per-type answer rows.
            if(jobs.isAptitudeInterview())
            {
                score = 0;
                LinearLayout scorelayout=(LinearLayout)getActivity().findViewById(R.id.scoreLayout);
                scorelayout.setVisibility(View.VISIBLE);
                TextView textView=(TextView)getActivity().findViewById(R.id.txt_my_resp_info);
                textView.setVisibility(View.GONE);
                displayAptituteScreen();
            }
            else {
                displayTopBar();
                displayScreen();
            }
            // Submit starts the upload and closes the activity, since saveInterview receives
            // finish = true.
            txtSubmitReviews.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    MoEngageEvent("submitPrepInterview");
                    saveInterview(true);
                }
            });

            // Feedback opens the reviewers popup; the popup's own buttons then decide between
            // friends and expert.
            txtGetFeedBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showPopUp();
                    MoEngageEvent("getFeedback");
                }
            });

            // Back asks for confirmation; with retake false, displayDialog only finishes the
            // activity and leaves the saved answers in place.
            ImageView imgBack = (ImageView) getActivity().findViewById(R.id.img_my_response_back);
            imgBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    displayDialog(getResources().getString(R.string.label_alert_back_my_resp), false);
                }
            });

            // The analytics calls are wrapped in their own try blocks so a failure there cannot
            // prevent the confirmation dialog. Confirming deletes the whole interview's recordings
            // and rows and then finishes the activity.
            txtRetake.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try {
                        ((InterviewActivity) getActivity()).trackScreenData("Interview response screen");
                        AnalyticsHelper analyticsHelper = new AnalyticsHelper(getActivity());
                        analyticsHelper.pushAnalyticsData(jobs.getJobID(), EPConstants.ANALYTICS_EVENT_RETAKE_PREP_INT, "", EPConstants.ANALYTICS_SCREEN_INTREVIEW_RESPONSES);

                        try
                        {
                            MoEngageEvent(EPConstants.ANALYTICS_EVENT_RETAKE_PREP_INT);
                        }
                        catch (Exception e)
                        {
                            if (CommonUtil.isPrintDebug())
                            {
                                e.printStackTrace();
                            }
                            Crashlytics.logException(e);
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    displayDialog(getResources().getString(R.string.label_alert_retake_my_resp), true);
                }
            });
        }
        catch (Exception e)
        {
            // Any exception that reaches this outer catch skips every later step in the block,
            // including the listeners for buttons not yet wired.
            if (CommonUtil.isPrintDebug())
            {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Shows the info banner only on the first visit per job. Example: on the first visit for job A
     * the preference key A is absent, the default false shows the banner and stores true; on the
     * next visit the key reads true and the banner is hidden. apply() writes the flag in the
     * background.
     */
    private void displayTopBar()
    {
        TextView txtTopBar = (TextView) view.findViewById(R.id.txt_my_resp_info);
        SharedPreferences preferences=getActivity().getSharedPreferences("white_labelled_my_resp", Context.MODE_PRIVATE);
        // The null check keeps a missing paid type from being unboxed. Types 3 and 4 get the
        // wording that mentions submitting; every other value gets the plain wording.
        if(jobs.getPaidInterviewType()!=null&&(jobs.getPaidInterviewType()==3||jobs.getPaidInterviewType()==4)){
            txtTopBar.setText(getResources().getString(R.string.my_resp_if_you_like_submit));
        }else{
            txtTopBar.setText(getResources().getString(R.string.my_resp_if_you_like));
        }
        if(preferences.getBoolean(jobID, false))
        {
            txtTopBar.setVisibility(View.GONE);
        }
        else
        {
            txtTopBar.setVisibility(View.VISIBLE);
            SharedPreferences.Editor editor=preferences.edit();
            editor.putBoolean(jobID, true);
            editor.apply();
        }
    }

    /**
     * Resumes the contact import after the permission prompt started from showPopUp. The fields
     * are looked up in feedbackView, so the popup must have been built before this callback runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EditText editText1 = (EditText) feedbackView.findViewById(R.id.editTxt_feedback_from_friends_email_id_one);
        EditText editText2 = (EditText) feedbackView.findViewById(R.id.editTxt_feedback_from_friends_phone_num_two);
        EditText editText3 = (EditText) feedbackView.findViewById(R.id.editTxt_feedback_from_friends_phone_num_three);
        EditText editText4 = (EditText) feedbackView.findViewById(R.id.editTxt_feedback_from_friends_phone_num_four);
        EditText editText5 = (EditText) feedbackView.findViewById(R.id.editTxt_feedback_from_friends_phone_num_five);

        switch (requestCode)
        {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS:
            {
                // Only a granted first result continues. A denial ends here without a message, and
                // the user can tap the address-book button again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // The spinner is shown before the call because displayPhoneBookList dismisses
                    // it after starting the picker.
                    ringProgressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.label_please_wait), "", true);
                    displayPhoneBookList("phonebookContacts", editText1, editText2, editText3, editText4, editText5);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds and shows the feedback popup with five reviewer fields, a contact-import button, an
     * optional expert button and a Done button. The answers and completed-question counts for both
     * types are read once, when the popup opens, and the button handlers reuse those values.
     */
    private void showPopUp()
    {
        // Capacity 5 matches the five input fields; later rebuilds may still add fewer entries.
        contacts = new ArrayList<>(5);
        final SaveInterviewReq commonReq = databaseHelper.getAnswers(jobID, 1);
        final SaveInterviewReq specificReq = databaseHelper.getAnswers(jobID, 2);
        final int commonCount=databaseHelper.getCompletedQuestionsCount(jobs.getJobID(),1);
        final int specificCount=databaseHelper.getCompletedQuestionsCount(jobs.getJobID(),2);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        feedbackView = getActivity().getLayoutInflater().inflate(R.layout.layout_feedback_from_friends, null);
        alertDialogBuilder.setView(feedbackView);
        alertDialogBuilder.setCancelable(true);

        final EditText textView1 = (EditText) feedbackView.findViewById(R.id.editTxt_feedback_from_friends_email_id_one);
        final EditText textView2 = (EditText) feedbackView.findViewById(R.id.editTxt_feedback_from_friends_phone_num_two);
        final EditText textView3 = (EditText) feedbackView.findViewById(R.id.editTxt_feedback_from_friends_phone_num_three);
        final EditText textView4 = (EditText) feedbackView.findViewById(R.id.editTxt_feedback_from_friends_phone_num_four);
        final EditText textView5 = (EditText) feedbackView.findViewById(R.id.editTxt_feedback_from_friends_phone_num_five);
        TextView txtDone = (TextView) feedbackView.findViewById(R.id.txt_feedback_from_friends_done);
        TextView addressBook=(TextView) feedbackView.findViewById(R.id.btn_address_book);
        TextView txtExpert = (TextView) feedbackView.findViewById(R.id.btn_feedback_expert);
        LinearLayout linearExpert=(LinearLayout)feedbackView.findViewById(R.id.linear_feedback_expert);

        // show() is called before the listeners are attached; the returned dialog is the one the
        // expert and Done handlers dismiss.
        final AlertDialog dialog = alertDialogBuilder.show();
        addressBook.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MoEngageEvent("ImportContact");
                // With the permission already held it goes straight to the picker. On Android 6.0
                // and later it asks, and onRequestPermissionsResult resumes the import. On earlier
                // versions without a grant the click does nothing.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                {
                    ringProgressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.label_please_wait), "", true);
                    displayPhoneBookList("phonebookContacts", textView1, textView2, textView3, textView4, textView5);
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                }
            }
        });
        // The expert option appears only when the build constant enables it; its listener is
        // attached in either case.
        if(WhiteLabelledConstants.EXPERT_ENABLE)
        {
            linearExpert.setVisibility(View.VISIBLE);
        }
        else
        {
            linearExpert.setVisibility(View.GONE);
        }
        // Sends the answers to a single expert reviewer whose address comes from the ES_preference
        // store, with a built-in default when none is saved. It skips validateInputs and the
        // friend fields entirely.
        txtExpert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoEngageEvent("expertFeedback");
                ArrayList<String> arrayList = new ArrayList<String>();
                SharedPreferences preferences = getActivity().getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
                arrayList.add(preferences.getString("pref_expert_email_id", "expert@feedback.example"));
                Log.d("&&&&&&&&&&& ", preferences.getString("pref_expert_email_id", "expert@feedback.example"));
                dialog.dismiss();
                // Both interview types get the same reviewer list and are saved with status 23 and
                // their completed-question count before the connection check.
                if (commonReq != null) {
                    commonReq.setReviewers(arrayList);
                    databaseHelper.insertAnswers(jobs.getJobID(), 1, commonReq, 23, commonCount);
                }
                if (specificReq != null) {
                    specificReq.setReviewers(arrayList);
                    databaseHelper.insertAnswers(jobs.getJobID(), 2, specificReq, 23, specificCount);

                }
                ConnectionDetector cd = new ConnectionDetector(getActivity());
                // Online, it starts the upload without closing the activity and shows the
                // thank-you dialog, whose OK button closes it. Offline, it stores the requests
                // again and shows a toast.
                if (cd.checkDataConnection()) {
                    saveInterview(false);
                    displayFeedbackThankYou();
                } else {

                    // Offline, the same requests are written again with 25 in place of 23, and no
                    // upload service is started.
                    if (commonReq != null) {
                        databaseHelper.insertAnswers(jobs.getJobID(), 1, commonReq, 25, commonCount);
                    }
                    if (specificReq != null) {
                        databaseHelper.insertAnswers(jobs.getJobID(), 2, specificReq, 25, specificCount);

                    }
                    Toast.makeText(getActivity(), "No internet Connection", Toast.LENGTH_SHORT).show();
                }


            }
        });


        // Sends the answers to the friends typed into the popup. The same save sequence as the
        // expert button follows, but with the contacts list as reviewers.
        txtDone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MoEngageEvent("requestFeedback");
                // When it passes, validateInputs also rebuilds contacts from the fields, so the
                // size check below sees the current entries rather than older picker results.
                boolean validate = validateInputs(textView1, textView2, textView3, textView4, textView5);
                if (validate)
                {
                    // If validation passes but no usable entry remains, the first field is marked
                    // invalid and the popup stays open instead of sending.
                    if (contacts != null && contacts.size() != 0)
                    {
                        dialog.dismiss();

                        if (commonReq != null)
                        {
                            commonReq.setReviewers(contacts);
                            databaseHelper.insertAnswers(jobs.getJobID(), 1, commonReq, 23,commonCount);
                        }
                        if (specificReq != null)
                        {
                            specificReq.setReviewers(contacts);
                            databaseHelper.insertAnswers(jobs.getJobID(), 2, specificReq, 23,specificCount);
                        }
                        ConnectionDetector cd = new ConnectionDetector(getActivity());
                        if (cd.checkDataConnection())
                        {
                            saveInterview(false);
                            displayFeedbackThankYou();
                        }
                        else
                        {
                            if (commonReq != null)
                            {
                                databaseHelper.insertAnswers(jobs.getJobID(), 1, commonReq, 25,commonCount);
                            }
                            if (specificReq != null)
                            {
                                databaseHelper.insertAnswers(jobs.getJobID(), 2, specificReq, 25,specificCount);
                            }
                             Toast.makeText(getActivity(), "No internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        textView1.setError(getResources().getString(R.string.invalid_email));
                        textView1.requestFocus();
                    }
                }
            }
        });
    }


    /**
     * Collects the non-empty, distinct entries already typed, opens ListActivity with them and the
     * field type, and then dismisses the spinner that the caller showed. The picker's result comes
     * back through onActivityResult.
     */
    public void displayPhoneBookList(String field_type, EditText editText1, EditText editText2, EditText editText3, EditText editText4, EditText editText5)
    {
        try
        {
            // contacts is expected to exist already, since showPopUp creates it; a null list
            // throws at contains, and the catch below only logs it.
            if (contacts != null)
            {
                contacts.clear();
            }
            if (CommonUtil.checkNull(editText1.getText().toString()))
            {
                if (!contacts.contains(editText1.getText().toString()))
                {
                    contacts.add(editText1.getText().toString());
                }
            }
            if (CommonUtil.checkNull(editText2.getText().toString()))
            {
                if (!contacts.contains(editText2.getText().toString()))
                {
                    contacts.add(editText2.getText().toString());
                }
            }
            if (CommonUtil.checkNull(editText3.getText().toString()))
            {
                if (!contacts.contains(editText3.getText().toString()))
                {
                    contacts.add(editText3.getText().toString());
                }
            }
            if (CommonUtil.checkNull(editText4.getText().toString()))
            {
                if (!contacts.contains(editText4.getText().toString()))
                {
                    contacts.add(editText4.getText().toString());
                }
            }
            if (CommonUtil.checkNull(editText5.getText().toString()))
            {
                if (!contacts.contains(editText5.getText().toString()))
                {
                    contacts.add(editText5.getText().toString());
                }
            }
            // Stored in fieldType; onActivityResult reads the type from the returned intent
            // instead of this field.
            fieldType = field_type;
            Intent intent = new Intent(getActivity(), ListActivity.class);
            intent.putExtra("field_type", field_type);
            intent.putExtra("Contacts", contacts);
            // Request code 123 is the one onActivityResult checks before filling the fields from
            // the picker's result.
            startActivityForResult(intent, 123);
            // Custom transition applied right after starting the picker; the slide resources set
            // its enter and exit animations.
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
            ringProgressDialog.dismiss();
        }
        catch (Exception e)
        {
            if (CommonUtil.isPrintDebug())
            {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Refills the popup's five fields from the contact list chosen in ListActivity. It only acts
     * on request 123 with RESULT_OK and data present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    if (data != null)
                    {
                        String field_type = data.getStringExtra("field_type");
                        // field_type comes back from ListActivity; only phonebookContacts fills
                        // the fields, and a missing extra throws into the catch, which only prints
                        // it.
                        if (field_type.equals("phonebookContacts"))
                        {
                            EditText editText1 = (EditText) feedbackView.findViewById(R.id.editTxt_feedback_from_friends_email_id_one);
                            EditText editText2 = (EditText) feedbackView.findViewById(R.id.editTxt_feedback_from_friends_phone_num_two);
                            EditText editText3 = (EditText) feedbackView.findViewById(R.id.editTxt_feedback_from_friends_phone_num_three);
                            EditText editText4 = (EditText) feedbackView.findViewById(R.id.editTxt_feedback_from_friends_phone_num_four);
                            EditText editText5 = (EditText) feedbackView.findViewById(R.id.editTxt_feedback_from_friends_phone_num_five);
                            ArrayList<String> items = (ArrayList<String>) data.getSerializableExtra("Contacts");
                            if (items != null && items.size() > 0)
                            {
                                Log.d("!@@!#@#$!#@", "items: " + items.size());
                            }
                            // All five fields are cleared first, so entries removed in the picker
                            // do not linger from the previous fill.
                            editText1.setText("");
                            editText2.setText("");
                            editText3.setText("");
                            editText4.setText("");
                            editText5.setText("");
                            // Items fill the fields in order, and the default branch drops any
                            // item beyond the fifth. Example: three items fill fields one to three
                            // and leave four and five empty; seven items fill all five and ignore
                            // the last two.
                            for (int index = 0; index < items.size(); index++)
                            {
                                switch (index)
                                {
                                    case 0:
                                        editText1.setText(items.get(0));
                                        break;
                                    case 1:
                                        editText2.setText(items.get(1));
                                        break;
                                    case 2:
                                        editText3.setText(items.get(2));
                                        break;
                                    case 3:
                                        editText4.setText(items.get(3));
                                        break;
                                    case 4:
                                        editText5.setText(items.get(4));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks the fields in order and stops at the first one CommonUtil.isValidEmail rejects,
     * giving that field the error and focus. Example: if fields one and three are both invalid,
     * only field one is flagged. On success it rebuilds contacts and returns true.
     */
    private boolean validateInputs(EditText editText1, EditText editText2, EditText editText3, EditText editText4, EditText editText5)
    {
        boolean valid = true;

        if (!CommonUtil.isValidEmail(editText1.getText().toString()))
        {
            valid = false;
            editText1.setError(getResources().getString(R.string.invalid_email));
            editText1.requestFocus();
        }
        else
        {
            if (!CommonUtil.isValidEmail(editText2.getText().toString()))
            {
                valid = false;
                editText2.setError(getResources().getString(R.string.invalid_email));
                editText2.requestFocus();
            }
            else
            {
                if (!CommonUtil.isValidEmail(editText3.getText().toString()))
                {
                    valid = false;
                    editText3.setError(getResources().getString(R.string.invalid_email));
                    editText3.requestFocus();
                }
                else
                {
                    if (!CommonUtil.isValidEmail(editText4.getText().toString()))
                    {
                        valid = false;
                        editText4.setError(getResources().getString(R.string.invalid_email));
                        editText4.requestFocus();
                    }
                    else
                    {
                        if (!CommonUtil.isValidEmail(editText5.getText().toString()))
                        {
                            valid = false;
                            editText5.setError(getResources().getString(R.string.invalid_email));
                            editText5.requestFocus();
                        }
                    }
                }
            }
        }

        // contacts is rebuilt only after every field has passed, so a failed check leaves the
        // previous contacts unchanged.
        if (valid)
        {
            if (contacts != null)
            {
                contacts.clear();
            }
            // Each field is added only if CommonUtil.checkNull accepts it and it is not already in
            // the list. Example: the same address in fields one and four yields a single entry.
            if (CommonUtil.checkNull(editText1.getText().toString()))
            {
                if (!contacts.contains(editText1.getText().toString()))
                {
                    contacts.add(editText1.getText().toString());
                }
            }
            if (CommonUtil.checkNull(editText2.getText().toString()))
            {
                if (!contacts.contains(editText2.getText().toString()))
                {
                    contacts.add(editText2.getText().toString());
                }
            }
            if (CommonUtil.checkNull(editText3.getText().toString()))
            {
                if (!contacts.contains(editText3.getText().toString()))
                {
                    contacts.add(editText3.getText().toString());
                }
            }
            if (CommonUtil.checkNull(editText4.getText().toString()))
            {
                if (!contacts.contains(editText4.getText().toString()))
                {
                    contacts.add(editText4.getText().toString());
                }
            }
            if (CommonUtil.checkNull(editText5.getText().toString()))
            {
                if (!contacts.contains(editText5.getText().toString()))
                {
                    contacts.add(editText5.getText().toString());
                }
            }
        }
        return valid;
    }

    /**
     * Confirmation dialog shared by the back button (retake false) and the full-retake button
     * (retake true). It cannot be cancelled by tapping outside, so the user must choose OK or
     * Cancel.
     */
    private void displayDialog(String msg, final boolean retake)
    {
        try
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(getResources().getString(R.string.alert));
            alertDialogBuilder.setMessage("" + msg);

            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // OK without retake only finishes the activity. With retake it first deletes
                    // the job's recordings and database rows through deleteInterviewFromDB, then
                    // finishes.
                    if (!retake)
                    {
                        getActivity().finish();
                    }
                    else
                    {
                        deleteInterviewFromDB(jobID);
                        getActivity().finish();
                    }
                }
            });

            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // Cancel dismisses the dialog in both modes; the two branches do the same
                    // thing.
                    if (!retake)
                    {
                        dialog.dismiss();
                    }
                    else
                    {
                        dialog.dismiss();
                    }
                }
            });
            alertDialogBuilder.show();
        }
        catch (Exception e)
        {
            if (CommonUtil.isPrintDebug())
            {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Reads the common questions through its own DatabaseHelper into commonQuestionList. If
     * specific questions are also stored it chains to loadSpecificInterview, so one call can fill
     * both lists. Failures are logged, and the list keeps whatever value it had before.
     */
    public void loadCommonInterview()
    {
        try
        {
            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
            InterviewQuestionRes.QuestionResponse commonQuestionsRes = databaseHelper.getInterviewData(jobID, 1);
            if (commonQuestionsRes != null)
            {
                commonQuestionList = commonQuestionsRes.getQuestions();
            }

            boolean specificInterviewAvailable = databaseHelper.isInterviewAvailable(jobID, 2);
            if (specificInterviewAvailable)
            {
                loadSpecificInterview();
            }
        }
        catch (Exception e)
        {
            if (CommonUtil.isPrintDebug())
            {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Reads the specific questions into specificQuestionList; a null response leaves the list
     * unchanged.
     */
    public void loadSpecificInterview()
    {
        try
        {
            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
            InterviewQuestionRes.QuestionResponse specificQuestionsRes = databaseHelper.getInterviewData(jobID, 2);
            if (specificQuestionsRes != null)
            {
                specificQuestionList = specificQuestionsRes.getQuestions();
            }
        }
        catch (Exception e)
        {
            if (CommonUtil.isPrintDebug())
            {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * True when the hosting InterviewActivity reports a back or a front camera. Any exception,
     * including a host that is not an InterviewActivity, leaves the result false.
     */
    public boolean checkCamera()
    {
        boolean flag = false;
        try
        {
            boolean isBackCamera = ((InterviewActivity) getActivity()).checkBackCamera();
            boolean isFrontCamera = ((InterviewActivity) getActivity()).checkFrontCamera();
            flag = isBackCamera || isFrontCamera;
        }
        catch (Exception e)
        {

        }
        return flag;
    }

    /**
     * Renders one row per question from the index-aligned questionList and answerList, choosing
     * video, audio, written or choice display by question type. Rows are added to the fragment's
     * container in order.
     */
    private void displayScreen()
    {
        boolean frontCam;
        try
        {
            // frontCam holds checkCamera's result, which is true when either camera exists; spoken
            // answers then use the video player, and otherwise the audio player.
            frontCam = checkCamera();
            LinearLayout linearMain = (LinearLayout) view.findViewById(R.id.linear_my_responses);
            // Clearing first keeps a repeated onStart from stacking a second set of rows.
            linearMain.removeAllViews();
            for (int i = 0; i < questionList.size(); i++)
            {
                InterviewQuestionRes.Question question = questionList.get(i);
                // Each row is inflated without a parent and added at the end of the iteration. The
                // row-level fields are reassigned here, before any display helper reads them.
                View view = getActivity().getLayoutInflater().inflate(R.layout.layout_interview_answers, null);
                TextView txtTotalQuestion = (TextView) view.findViewById(R.id.txt_interview_ans_total_questions);
                TextView txtQuestionNumber = (TextView) view.findViewById(R.id.txt_interview_ans_question_count);
                TextView txtQuestion = (TextView) view.findViewById(R.id.txt_interview_ans_questions);
                relativeLayoutVideoView = (RelativeLayout) view.findViewById(R.id.relative_video_view_answers);
                relativeLayoutAudioView = (RelativeLayout) view.findViewById(R.id.relative_audio_view_answers);
                videoView = (VideoView) view.findViewById(R.id.video_view_answers);
                retakeVideoQuestion = (TextView) view.findViewById(R.id.txt_my_response_retake_video_question);
                audioView = (VideoView) view.findViewById(R.id.audio_view_answers);
                txtViewWritten = (TextView) view.findViewById(R.id.txt_ans_written);
                linearChoices = (LinearLayout) view.findViewById(R.id.linear_interview_ans_choices);
                // Labels show the row's 1-based position and the overall count. Example: with five
                // questions, the row at i = 2 shows 3 and 5.
                txtTotalQuestion.setText("" + questionList.size());
                txtQuestionNumber.setText("" + (i + 1));
                txtQuestion.setText(Html.fromHtml(question.getqBody()));
                String qType = question.getqType();

                // Question types are compared without regard to case; a type matching none of the
                // four branches leaves the row in its inflated layout state.
                if ("Spoken".equalsIgnoreCase(qType))
                {
                    // The answer's type tag chooses which list findAnswerIndex searches, turning a
                    // row position into a position within that type for retakes. Example: with
                    // three common and two specific answers, row i = 3 is tagged 2 and maps to
                    // index 0 of specificAnswerList when the question IDs match.
                    int questionNo = findAnswerIndex(commonAnswerList, specificAnswerList, question, answerListMap.get(answerList.get(i)));
                    if (frontCam)
                    {
                        displayVideo(view, answerList.get(i), videoView, questionNo, answerListMap.get(answerList.get(i)));
                    }
                    else
                    {
                        displayAudio(view, answerList.get(i), audioView, questionNo, answerListMap.get(answerList.get(i)));
                    }
                }
                else if ("Written".equalsIgnoreCase(qType))
                {
                    displayWritten(view, answerList.get(i));
                }
                else if ("Multiple Choice".equalsIgnoreCase(qType))
                {
                    displayChoices(view, answerList.get(i));
                }
                else if ("Single Choice".equalsIgnoreCase(qType))
                {
                    displayChoices(view, answerList.get(i));
                }
                linearMain.addView(view);
            }
        }
        catch (Exception e)
        {
            if (CommonUtil.isPrintDebug())
            {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

    }

    /**
     * Aptitude variant of displayScreen: every row shows the question's choices graded against the
     * saved answer, whatever the question type, and the score accumulated by displayChoices is
     * written to the score panel. Unlike displayScreen it does not assign the video, audio or
     * retake fields.
     */
    private void displayAptituteScreen()
    {

        try
        {
            LinearLayout linearMain = (LinearLayout) view.findViewById(R.id.linear_my_responses);
            linearMain.removeAllViews();
            for (int i = 0; i < questionList.size(); i++)
            {
                InterviewQuestionRes.Question question = questionList.get(i);
                View view = getActivity().getLayoutInflater().inflate(R.layout.layout_interview_answers, null);
                TextView txtTotalQuestion = (TextView) view.findViewById(R.id.txt_interview_ans_total_questions);
                TextView txtQuestionNumber = (TextView) view.findViewById(R.id.txt_interview_ans_question_count);
                TextView txtQuestion = (TextView) view.findViewById(R.id.txt_interview_ans_questions);
                relativeLayoutVideoView = (RelativeLayout) view.findViewById(R.id.relative_video_view_answers);
                relativeLayoutAudioView = (RelativeLayout) view.findViewById(R.id.relative_audio_view_answers);
                txtViewWritten = (TextView) view.findViewById(R.id.txt_ans_written);
                linearChoices = (LinearLayout) view.findViewById(R.id.linear_interview_ans_choices);
                txtTotalQuestion.setText("" + questionList.size());
                txtQuestionNumber.setText("" + (i + 1));
                txtQuestion.setText(Html.fromHtml(question.getqBody()));


                    // The row view is not passed on; displayChoices reaches this row through
                    // linearChoices and the other fields assigned just above.
                    displayChoices(answerList.get(i),question);
                linearMain.addView(view);


            }
            // Written after the loop so the panel shows the score summed over every row. Example:
            // 10 questions with 7 fully correct answers shows 7 and 10.
            CustomTextView scoreObtained=(CustomTextView)getActivity().findViewById(R.id.score_obtained_text);
            CustomTextView totalScore=(CustomTextView)getActivity().findViewById(R.id.score_total_text);
            scoreObtained.setText(String.valueOf(score));
            totalScore.setText(String.valueOf(questionList.size()));
        }
        catch (Exception e)
        {
            if (CommonUtil.isPrintDebug())
            {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns the position of the question's answer within the list for its interview type,
     * matching on question ID. interviewType is unboxed in the comparison, so it must be non-null.
     */
    private int findAnswerIndex(ArrayList<SaveInterviewReq.Answer> commonAnswerList, ArrayList<SaveInterviewReq.Answer> specificAnswerList, InterviewQuestionRes.Question question, Integer interviewType)
    {

        if (interviewType == 1)
        {
            for (int i = 0; i < commonAnswerList.size(); i++)
            {
                if (commonAnswerList.get(i).getqID().equals(question.getqID()))
                {
                    return i;
                }
            }
        }
        else if (interviewType == 2)
        {
            for (int i = 0; i < specificAnswerList.size(); i++)
            {
                if (specificAnswerList.get(i).getqID().equals(question.getqID()))
                {
                    return i;
                }
            }
        }
        // Falls back to 0 when no ID matches or the type is neither 1 nor 2, which is the same
        // value as a match on the first entry.
        return 0;
    }

    /**
     * Shows the video section for a spoken answer and wires play, pause and retake. The recording
     * path is looked up by the answer's question ID in videoUri. questionNo and interviewType are
     * captured for the retake dialog.
     */
    private void displayVideo(View view, SaveInterviewReq.Answer answer, final VideoView videoView, final int questionNo, final Integer interviewType)
    {
        try
        {
            retakeVideoQuestion.setVisibility(View.VISIBLE);
            relativeLayoutVideoView.setVisibility(View.VISIBLE);
            txtViewWritten.setVisibility(View.GONE);
            linearChoices.setVisibility(View.GONE);
            relativeLayoutAudioView.setVisibility(View.GONE);
            String stringUri = null;
            // A null map or a missing ID leaves stringUri null, and then no source is set,
            // although the play controls are still wired.
            if (videoUri != null)
            {
                stringUri = videoUri.get(answer.getqID());
            }
            if (stringUri != null)
            {
                // Only the name after the last slash is checked locally. Example: a stored path
                // ending in /clips/q7.mp4 gives q7.mp4; a value with no slash gives -1 + 1 = 0, so
                // the whole string is used.
                String fileName = stringUri.substring(stringUri.lastIndexOf('/') + 1);

                // When CommonUtil.isFileExists returns a file, it plays from that file and shows a
                // frame of it as a thumbnail; otherwise the stored string goes straight to
                // setVideoPath.
                File file = CommonUtil.isFileExists(fileName);
                if (file != null)
                {
                    Uri uri = Uri.fromFile(file);
                    videoView.setVideoURI(uri);
                    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), 1);
                    // The thumbnail is set as the view's background drawable until the play
                    // handler clears it.
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(thumbnail);
                    videoView.setBackgroundDrawable(bitmapDrawable);
                }
                else
                {
                    videoView.setVideoPath(stringUri);
                }
            }

            final ImageView imgPlay = (ImageView) view.findViewById(R.id.img_video_ans_play);
            final ImageView imgPause = (ImageView) view.findViewById(R.id.img_video_ans_pause);
            imgPlay.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The thumbnail background is removed first, so it no longer covers the video
                    // once playback starts.
                    videoView.setBackgroundDrawable(null);
                    // Any playback in progress is paused and stopped before start is called again.
                    if (videoView.isPlaying())
                    {
                        videoView.pause();
                        videoView.stopPlayback();
                    }
                    imgPlay.setVisibility(View.GONE);
                    imgPause.setVisibility(View.VISIBLE);
                    videoView.start();
                    // The completion listener swaps the icons back so the row shows play again
                    // when the clip ends.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mp)
                        {
                            imgPlay.setVisibility(View.VISIBLE);
                            imgPause.setVisibility(View.GONE);
                        }
                    });
                }
            });

            // Pause only swaps the icons and pauses; the source stays set, so the next play tap
            // goes through the play handler again.
            imgPause.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    imgPlay.setVisibility(View.VISIBLE);
                    imgPause.setVisibility(View.GONE);
                    if (videoView.isPlaying())
                    {
                        videoView.pause();
                    }
                }
            });

            // The retake link sends analytics through the hosting InterviewActivity, then asks for
            // confirmation before reopening that single question.
            retakeVideoQuestion.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ((InterviewActivity) getActivity()).trackEventData(EPConstants.GOOGLE_ANALYTICS_EVENT_RETAKE_QUESTION, "Interview");
                    ((InterviewActivity) getActivity()).trackScreenData("Interview response screen");
                    displayVideoRetakeDialog(questionNo, interviewType);
                }
            });
        }
        catch (Exception e)
        {
            if (CommonUtil.isPrintDebug())
            {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Shows only the written-answer text for this row and hides the video, audio and choice
     * sections.
     */
    private void displayWritten(View view, SaveInterviewReq.Answer answer)
    {
        try
        {
            relativeLayoutVideoView.setVisibility(View.GONE);
            txtViewWritten.setVisibility(View.VISIBLE);
            linearChoices.setVisibility(View.GONE);
            relativeLayoutAudioView.setVisibility(View.GONE);
            txtViewWritten.setText(answer.getTextAnswer());
        }
        catch (Exception e)
        {
            if (CommonUtil.isPrintDebug())
            {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Non-aptitude display of a choice answer: one row per option text the user selected, each
     * with a selected-option icon. Nothing is compared with the question's correct choices here.
     */
    private void displayChoices(View view, SaveInterviewReq.Answer answer)
    {
        relativeLayoutVideoView.setVisibility(View.GONE);
        txtViewWritten.setVisibility(View.GONE);
        linearChoices.setVisibility(View.VISIBLE);
        relativeLayoutAudioView.setVisibility(View.GONE);
        // Cleared first because the container comes from a freshly inflated row but may already
        // hold views from the layout.
        linearChoices.removeAllViews();
        try
        {
            for (int i = 0; i < answer.getMultiChoiceAnswer().size(); i++)
            {
                LinearLayout linearLayoutHorizontal = new LinearLayout(getActivity());
                linearLayoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                linearLayoutHorizontal.setBackgroundResource(R.drawable.background_choice_selected);
                linearLayoutHorizontal.setLayoutParams(layoutParams);
                // Minimum height of 50 dp, converted to pixels for the current screen density.
                linearLayoutHorizontal.setMinimumHeight((int) CommonUtil.convertDpToPixel(getActivity(), 50));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                // Image weight 1 against text weight 9 splits the row width 10% to 90%, since both
                // start at width 0.
                params.weight = 1;
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                params.width = 0;
                params.gravity = Gravity.CENTER_VERTICAL;


                ImageView imgView = new ImageView(getActivity());

                imgView.setPadding((int) getResources().getDimension(R.dimen.padding_interview_top),
                        (int) getResources().getDimension(R.dimen.padding_interview_top),
                        (int) getResources().getDimension(R.dimen.padding_interview_top),
                        (int) getResources().getDimension(R.dimen.padding_interview_top));
                imgView.setImageResource(R.drawable.img_option_selected_interview);

                imgView.setLayoutParams(params);


                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                param.weight = 9;

                params.gravity = Gravity.CENTER_VERTICAL;

                TextView txtView = new TextView(getActivity());
                txtView.setPadding((int) getResources().getDimension(R.dimen.padding_interview_left),
                        (int) getResources().getDimension(R.dimen.padding_interview_top),
                        (int) getResources().getDimension(R.dimen.margin_5),
                        (int) getResources().getDimension(R.dimen.padding_interview_top));


                txtView.setText(answer.getMultiChoiceAnswer().get(i));
                txtView.setGravity(Gravity.CENTER_VERTICAL);
                txtView.setLayoutParams(param);

                txtView.setTextColor(getResources().getColor(R.color.primary));
                txtView.setTypeface(new CustomTextView(getActivity()).getTypeface(), Typeface.BOLD);

                // The text is added before the image, so the icon sits at the right end of the
                // row.
                linearLayoutHorizontal.addView(txtView);
                linearLayoutHorizontal.addView(imgView);

                linearChoices.addView(linearLayoutHorizontal);
            }
        }
        catch (Exception e)
        {
            if (CommonUtil.isPrintDebug())
            {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Aptitude display: lists every choice of the question, colours correct choices green, marks
     * chosen ones with a filled icon (green if correct, red if wrong), and adds one to score when
     * the answer is fully correct. Single and multiple choice differ only in radio versus
     * check-box icons.
     */
    private void displayChoices(SaveInterviewReq.Answer answer,InterviewQuestionRes.Question question)
    {
        relativeLayoutVideoView.setVisibility(View.GONE);
        txtViewWritten.setVisibility(View.GONE);
        linearChoices.setVisibility(View.VISIBLE);
        relativeLayoutAudioView.setVisibility(View.GONE);
        linearChoices.removeAllViews();
        boolean correctAnswer=true;
        int counter=0;
        int answered=0;
        // answered is the number of options the user picked; a null or empty answer leaves it 0.
        if(answer.getMultiChoiceAnswer()!=null&& answer.getMultiChoiceAnswer().size() > 0){
            answered=answer.getMultiChoiceAnswer().size();
        }
        try
        {
            for (int i = 0; i < question.getChoices().size(); i++)
            {
                View choiceLayout = getActivity().getLayoutInflater().inflate(R.layout.aptitude_choice_layout, null);
                ImageView choiceImage=(ImageView) choiceLayout.findViewById(R.id.choiceRadioButton);
                CustomTextView choicetext=(CustomTextView)choiceLayout.findViewById(R.id.choice_text);
                choicetext.setText(question.getChoices().get(i).getChoiceText());
                choicetext.setTextColor(getResources().getColor(R.color.black));
                if("Single Choice".equalsIgnoreCase(question.getqType()))
                {
                    choiceImage.setImageResource(R.drawable.ic_radio_button_grey);
                    // counter counts the correct choices of the question, whether or not they were
                    // picked; picked correct choices also get the green icon.
                    if(question.getChoices().get(i).isCorrect()){
                        choicetext.setTextColor(getResources().getColor(R.color.green));
                        for(int j=0;j<answered;j++){
                            if(question.getChoices().get(i).getChoiceText().equalsIgnoreCase(answer.getMultiChoiceAnswer().get(j))){
                                choiceImage.setImageResource(R.drawable.ic_radio_button_green);
                            }
                        }
                        counter++;
                    }
                    else{
                        // Picking any wrong choice paints it red and clears correctAnswer, which
                        // blocks the point for this question.
                        for(int j=0;j<answered;j++) {
                            if (question.getChoices().get(i).getChoiceText().equalsIgnoreCase(answer.getMultiChoiceAnswer().get(j))) {
                                choiceImage.setImageResource(R.drawable.ic_radio_button_red);
                                choicetext.setTextColor(getResources().getColor(R.color.red));
                                correctAnswer=false;
                            }
                        }
                    }

                }
                else if("Multiple Choice".equalsIgnoreCase(question.getqType()))
                {
                    choiceImage.setImageResource(R.drawable.ic_check_box_grey);
                    if(question.getChoices().get(i).isCorrect()){
                        choicetext.setTextColor(getResources().getColor(R.color.green));
                        for(int j=0;j<answered;j++){
                            if(question.getChoices().get(i).getChoiceText().equalsIgnoreCase(answer.getMultiChoiceAnswer().get(j))){
                                choiceImage.setImageResource(R.drawable.ic_check_box_green);
                            }
                        }
                        counter++;
                    }
                    else{
                        for(int j=0;j<answered;j++){
                            if(question.getChoices().get(i).getChoiceText().equalsIgnoreCase(answer.getMultiChoiceAnswer().get(j))){
                                choiceImage.setImageResource(R.drawable.ic_check_box_red);
                                choicetext.setTextColor(getResources().getColor(R.color.red));
                                correctAnswer=false;
                            }
                        }
                    }

                }
                linearChoices.addView(choiceLayout);

            }
            // A point needs as many picks as correct choices and no wrong pick. Example: two
            // correct of four, both picked: counter 2, answered 2, no red, so score rises by one.
            // Only one picked: answered 1 against counter 2, no point. One correct and one wrong
            // picked: counts match but correctAnswer is false, no point.
            if(("Multiple Choice".equalsIgnoreCase(question.getqType())||"Single Choice".equalsIgnoreCase(question.getqType()))&&counter==answered&& correctAnswer==true){
                score++;
            }
        }
        catch (Exception e)
        {
            if (CommonUtil.isPrintDebug())
            {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }



    /**
     * Question ID to stored recording path, loaded in onStart from DatabaseHelper.getVideoUri;
     * each spoken answer row reads its entry by question ID.
     */
    HashMap<String, String> videoUri;

    /**
     * Audio counterpart of displayVideo for devices without a camera. It shows the audio section
     * with a fixed background instead of a thumbnail, and wires play, pause and retake only when a
     * recording path exists.
     */
    private void displayAudio(View view, SaveInterviewReq.Answer answer, final VideoView videoView, final int questionNo, final Integer interviewType)
    {
        try
        {
            retakeVideoQuestion.setVisibility(View.VISIBLE);
            relativeLayoutVideoView.setVisibility(View.GONE);
            txtViewWritten.setVisibility(View.GONE);
            linearChoices.setVisibility(View.GONE);
            relativeLayoutAudioView.setVisibility(View.VISIBLE);

            String stringUri = videoUri.get(answer.getqID());
            // Controls and retake are wired only when CommonUtil.checkNull accepts the path;
            // otherwise the section is shown with no listeners attached.
            if (CommonUtil.checkNull(stringUri))
            {
                String fileName = stringUri.substring(stringUri.lastIndexOf('/') + 1);
                File file = CommonUtil.isFileExists(fileName);
                if (file != null)
                {
                    Uri uri = Uri.fromFile(file);
                    videoView.setVideoURI(uri);
                    // A fixed audio background replaces the thumbnail; the play handler does not
                    // clear it.
                    videoView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_interview_ans_audio));
                }
                else
                {
                    videoView.setVideoPath(stringUri);
                }
                final ImageView imgPlay = (ImageView) view.findViewById(R.id.img_audio_ans_play);
                final ImageView imgPause = (ImageView) view.findViewById(R.id.img_audio_ans_pause);

                imgPlay.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Any playback in progress is paused and stopped before start is called
                        // again.
                        if (videoView.isPlaying())
                        {
                            videoView.pause();
                            videoView.stopPlayback();
                        }
                        imgPlay.setVisibility(View.GONE);
                        imgPause.setVisibility(View.VISIBLE);
                        videoView.start();
                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                            @Override
                            public void onCompletion(MediaPlayer mp)
                            {
                                imgPlay.setVisibility(View.VISIBLE);
                                imgPause.setVisibility(View.GONE);
                            }
                        });
                    }
                });

                imgPause.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        imgPlay.setVisibility(View.VISIBLE);
                        imgPause.setVisibility(View.GONE);
                        if (videoView.isPlaying())
                        {
                            videoView.pause();
                        }
                    }
                });

                // This retake path skips the analytics calls that displayVideo's retake link makes
                // and goes straight to the confirmation dialog.
                retakeVideoQuestion.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        displayVideoRetakeDialog(questionNo, interviewType);
                    }
                });
            }
        }
        catch (Exception e)
        {
            if (CommonUtil.isPrintDebug())
            {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Starts the first upload service class, in the order listed, that isMyServiceRunning reports
     * as not running, passing job ID, token, training flag and paid flag. If every class is
     * reported running, none is started. With finish true the activity is closed afterwards in
     * either case.
     */
    public void saveInterview(boolean finish)
    {
        try
        {
            if (!isMyServiceRunning(InterviewUploadServiceAmazonS3.class))
            {
                Intent intent = new Intent(getActivity(), InterviewUploadServiceAmazonS3.class);
                intent.putExtra("BUNDLE_JOB_ID", jobID);
                intent.putExtra("BUNDLE_SEC_TOKEN", securityToken);
                intent.putExtra("practice_training", jobs.isTraining());
                intent.putExtra("BUNDLE_IS_PAID_INTERVIEW",jobs.isPaidInterview());
                getActivity().startService(intent);
            }
            else if (!isMyServiceRunning(InterviewUploadServiceAmazonS31.class))
            {
                Intent intent = new Intent(getActivity(), InterviewUploadServiceAmazonS31.class);
                intent.putExtra("BUNDLE_JOB_ID", jobID);
                intent.putExtra("BUNDLE_SEC_TOKEN", securityToken);
                intent.putExtra("practice_training", jobs.isTraining());
                intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", jobs.isPaidInterview());
                getActivity().startService(intent);
            }
            else if (!isMyServiceRunning(InterviewUploadServiceAmazonS32.class))
            {
                Intent intent = new Intent(getActivity(), InterviewUploadServiceAmazonS32.class);
                intent.putExtra("BUNDLE_JOB_ID", jobID);
                intent.putExtra("BUNDLE_SEC_TOKEN", securityToken);
                intent.putExtra("practice_training", jobs.isTraining());
                intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", jobs.isPaidInterview());
                getActivity().startService(intent);
            }
            else if (!isMyServiceRunning(InterviewUploadServiceAmazonS33.class))
            {
                Intent intent = new Intent(getActivity(), InterviewUploadServiceAmazonS33.class);
                intent.putExtra("BUNDLE_JOB_ID", jobID);
                intent.putExtra("BUNDLE_SEC_TOKEN", securityToken);
                intent.putExtra("practice_training", jobs.isTraining());
                intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", jobs.isPaidInterview());
                getActivity().startService(intent);
            }
            else if (!isMyServiceRunning(InterviewUploadServiceAmazonS34.class))
            {
                Intent intent = new Intent(getActivity(), InterviewUploadServiceAmazonS34.class);
                intent.putExtra("BUNDLE_JOB_ID", jobID);
                intent.putExtra("BUNDLE_SEC_TOKEN", securityToken);
                intent.putExtra("practice_training", jobs.isTraining());
                intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", jobs.isPaidInterview());
                getActivity().startService(intent);
            }
            else if (!isMyServiceRunning(InterviewUploadServiceAmazonS35.class))
            {
                Intent intent = new Intent(getActivity(), InterviewUploadServiceAmazonS35.class);
                intent.putExtra("BUNDLE_JOB_ID", jobID);
                intent.putExtra("BUNDLE_SEC_TOKEN", securityToken);
                intent.putExtra("practice_training", jobs.isTraining());
                intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", jobs.isPaidInterview());
                getActivity().startService(intent);
            }
            else if (!isMyServiceRunning(InterviewUploadServiceAmazonS36.class))
            {
                Intent intent = new Intent(getActivity(), InterviewUploadServiceAmazonS36.class);
                intent.putExtra("BUNDLE_JOB_ID", jobID);
                intent.putExtra("BUNDLE_SEC_TOKEN", securityToken);
                intent.putExtra("practice_training", jobs.isTraining());
                intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", jobs.isPaidInterview());
                getActivity().startService(intent);
            }
            else if (!isMyServiceRunning(InterviewUploadServiceAmazonS37.class))
            {
                Intent intent = new Intent(getActivity(), InterviewUploadServiceAmazonS37.class);
                intent.putExtra("BUNDLE_JOB_ID", jobID);
                intent.putExtra("BUNDLE_SEC_TOKEN", securityToken);
                intent.putExtra("practice_training", jobs.isTraining());
                intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", jobs.isPaidInterview());
                getActivity().startService(intent);
            }

            // Submit passes true and closes right away; the feedback paths pass false and leave
            // closing to the thank-you dialog.
            if (finish)
            {
                getActivity().finish();
            }
        }
        catch (Exception e)
        {
            if (CommonUtil.isPrintDebug())
            {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass)
    {
        return false;
    }

    /**
     * Deletes every recording listed for the job, then the job's interview rows. The two steps
     * have separate try blocks, so a failure while deleting files is logged and the database rows
     * are still removed.
     */
    public void deleteInterviewFromDB(String jobID)
    {

        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        try
        {
            ArrayList<String> videoURIs = databaseHelper.getVideoURIMap(jobID);
            for (String videoPath : videoURIs)
            {
                deleteVideoFile(videoPath);
            }
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
        try
        {
            databaseHelper.deleteInterviewFromDB(jobID);
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    private void deleteVideoFile(String videoPath)
    {
        try
        {
            Uri uri = Uri.parse(videoPath);
            File file = new File(uri.getPath());
            file.delete();
        }
        catch (Exception e)
        {
            if (CommonUtil.isPrintDebug())
            {
            }
        }
    }

    /**
     * Confirms that feedback was requested; OK closes both the dialog and the activity. The dialog
     * is kept in the dialog field so onPause can dismiss it.
     */
    public void displayFeedbackThankYou()
    {

        try
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(getResources().getString(R.string.thank_you));
            alertDialogBuilder.setMessage(getResources().getString(R.string.label_thank_you_feedback_friends));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                    // The field refers to this same thank-you dialog, assigned when it was shown.
                    MyInterviewResponsesFragment.this.dialog.dismiss();
                    getActivity().finish();
                }
            });

            // Assigned only after show() returns, so a pause before that point finds the previous
            // value of the field.
            dialog = alertDialogBuilder.show();
        }
        catch (Exception e)
        {
            if (CommonUtil.isPrintDebug())
            {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }


    /**
     * Confirms a single-question retake, then restarts InterviewActivity at that question.
     * questionNo is the position within the interview type, as computed by findAnswerIndex, and
     * interviewType tells which list it refers to.
     */
    private void displayVideoRetakeDialog(final int questionNo, final int interviewType) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(getResources().getString(R.string.alert));
            alertDialogBuilder.setMessage("" + getResources().getString(R.string.label_alert_retake_my_resp_question));

            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The fragment's own argument bundle is reused, so JOB_ID and jobData travel
                    // along with the three retake keys; getArguments must be non-null here.
                    Bundle bundle = getArguments();
                    bundle.putInt("questionNumber", questionNo);
                    bundle.putBoolean("isFromRetakeVideo", true);
                    bundle.putInt("interviewType", interviewType);
                    Log.d("InterviewActivity", "IN Publish() " + questionNo);


                    Intent intent = new Intent(getActivity(), InterviewActivity.class);
                    intent.putExtras(bundle);
                    // The current activity is finished before the new one is started, so back
                    // navigation does not return to this response screen.
                    getActivity().finish();
                    startActivity(intent);
                }
            });

            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.show();
        }
        catch (Exception e)
        {
            if (CommonUtil.isPrintDebug())
            {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Dismisses the feedback thank-you dialog when the fragment pauses; dialogs built elsewhere
     * are not tracked here.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (dialog != null)
        {
            dialog.dismiss();
        }
    }

    /**
     * Reports a named event to MoEngage with the screen, current time, logged-in email and time
     * since app start, then to the hosting InterviewActivity's tracker. Errors are swallowed, so
     * analytics never interrupts the calling action.
     */
    public void MoEngageEvent(String event){
        try {
            PayloadBuilder builder = new PayloadBuilder();
            SharedPreferences sharedPreferences=getActivity().getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
            builder.putAttrString("screen",EPConstants.ANALYTICS_SCREEN_INTREVIEW_RESPONSES);
            builder.putAttrString("time", CommonUtil.getCurrentTime());
            builder.putAttrString("user",sharedPreferences.getString("login_email",""));
            // Duration runs from the PREF_APP_START_TIME preference to now; a missing value is
            // passed on as an empty string.
            builder.putAttrLong("duration",CommonUtil.getTimeDurationBetweenDates(sharedPreferences.getString("PREF_APP_START_TIME",""),CommonUtil.getCurrentTime()));
            // The MoEngage call is skipped when onStart has not yet created the helper; the
            // activity tracker call still runs.
            if(moEHelper!=null){
                moEHelper.trackEvent(event,builder.build());
            }

            ((InterviewActivity)getActivity()).trackEventData(event,"Interview");
        }
        catch (Exception e){
            // Exceptions are printed only in debug builds and, unlike elsewhere in this class, not
            // sent to Crashlytics.
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
        }


    }

}
