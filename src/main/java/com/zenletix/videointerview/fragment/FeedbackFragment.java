/*
 * Collects interview feedback: three 1-to-5 rating rows and one free-text answer, which it posts
 * to the backend before returning to MainActivity. setupQuestions fills each rating row's labels
 * and attaches a LevelSelector to its five level views. A tap recolours the row and stores the
 * chosen level in answer1, answer2 or answer3, which the send listener reads when it builds the
 * SaveFeedbackReq. The POST is queued on a static Volley queue, and the fragment navigates away at
 * once without waiting for the reply. The interview ID and security token for the request come
 * from the fragment's arguments bundle.
 */
package com.zenletix.videointerview.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.InterviewActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.SaveFeedbackReq;
import com.zenletix.videointerview.util.CommonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends SuperFragment {

    /**
     * Root view inflated in onCreateView; initialiseUI finds all its widgets through it, so it
     * must be set before initialiseUI runs.
     */
    View view;
    /**
     * Chosen level per rating question, written by LevelSelector. They start at 0, so a question
     * the user never tapped is sent as the response "0".
     */
    int answer1, answer2, answer3;
    /**
     * Static so the queue outlives a single fragment instance; it is created on the first send tap
     * and reused by later sends, including sends from new instances of this fragment.
     */
    private static RequestQueue sharedRequestQueue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_feedback, container, false);
        initialiseUI();
        ((InterviewActivity) getActivity()).trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_FEEDBACK);
        return view;
    }

    private void initialiseUI() {
        final View question1layout = view.findViewById(R.id.view_feedback_q_one);
        final View question2layout = view.findViewById(R.id.view_feedback_q_two);
        final View question3layout = view.findViewById(R.id.view_feedback_q_three);
        final EditText question4 = (EditText) view.findViewById(R.id.edit_feedback_q_four);
        final TextView feedbackSendButton = (TextView) view.findViewById(R.id.txt_feedback_send);
        ImageView backBtn = (ImageView) view.findViewById(R.id.img_feedback_done);

        // Each call picks its labels from the layout's ID, so the three layouts must carry the
        // view_feedback_q_* IDs that setupQuestions and LevelSelector switch on.
        setupQuestions(question1layout);
        setupQuestions(question2layout);
        setupQuestions(question3layout);

        feedbackSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without arguments nothing is sent, but the code after this block still navigates
                // to MainActivity, so a tap always leaves the screen.
                final Bundle bundle = getArguments();
                if (bundle != null) {
                    SaveFeedbackReq saveFeedbackReq = new SaveFeedbackReq();
                    ArrayList<SaveFeedbackReq.FeedbackAnswers> feedbackAnswersList = new ArrayList<>();

                    //Adding Feedback Answer 1
                    SaveFeedbackReq.FeedbackAnswers feedbackAnswer1 = new SaveFeedbackReq.FeedbackAnswers();
                    // Question IDs 1 to 3 are fixed strings matching the three rating rows; the
                    // int answers become strings by concatenation, e.g. answer2 == 4 gives "4".
                    feedbackAnswer1.setqID("1");
                    feedbackAnswer1.setResponse(answer1 + "");
                    feedbackAnswersList.add(feedbackAnswer1);

                    //Adding Feedback Answer 2
                    SaveFeedbackReq.FeedbackAnswers feedbackAnswer2 = new SaveFeedbackReq.FeedbackAnswers();
                    feedbackAnswer2.setqID("2");
                    feedbackAnswer2.setResponse(answer2 + "");
                    feedbackAnswersList.add(feedbackAnswer2);

                    //Adding Feedback Answer 3
                    SaveFeedbackReq.FeedbackAnswers feedbackAnswer3 = new SaveFeedbackReq.FeedbackAnswers();
                    feedbackAnswer3.setqID("3");
                    feedbackAnswer3.setResponse(answer3 + "");
                    feedbackAnswersList.add(feedbackAnswer3);

                    //Adding Feedback Answer 4 (free text)
                    SaveFeedbackReq.FeedbackAnswers feedbackAnswer = new SaveFeedbackReq.FeedbackAnswers();
                    // ID 4 carries the raw free text exactly as typed, which may be an empty
                    // string.
                    feedbackAnswer.setqID("4");
                    feedbackAnswer.setResponse(question4.getText().toString());
                    feedbackAnswersList.add(feedbackAnswer);

                    saveFeedbackReq.setAnswers(feedbackAnswersList);
                    // The interview ID and, below, the security token are both read from the
                    // arguments bundle; a missing key yields null.
                    saveFeedbackReq.setInterviewID(bundle.getString("BUNDLE_INTERVIEW_ID"));


                    final Gson gson = new Gson();
                    // One Volley queue, bound to the application context, is shared by every tap.
                    if (sharedRequestQueue == null) {
                        // The application context keeps the static queue from holding on to this
                        // activity, which is finished right after the request is queued.
                        sharedRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
                    }
                    RequestQueue requestQueue = sharedRequestQueue;
                    // The request is serialised with Gson and reparsed into a JSONObject because
                    // JsonObjectRequest takes its body as a JSONObject; if parsing fails,
                    // jsonObject stays null and the POST is still queued.
                    final String jsonRequest = gson.toJson(saveFeedbackReq);
                    final String securityToken = bundle.getString("BUNDLE_SEC_TOKEN");
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(jsonRequest);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Endpoint is the configured base URL plus the fixed feedback path. The reply
                    // is only logged and errors are ignored, so the outcome never reaches the UI.
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, CommonUtil.getBaseURL(getActivity()) + "/rest/mobile/v2/feedbackResponse", jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.i("FeedbackFragment", "response: " + gson.toJson(response));
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // Headers are built when Volley sends the request, using the token
                            // captured from the bundle at tap time.
                            HashMap<String, String> headers = new HashMap<>();
                            headers.put("securityToken", securityToken);
                            headers.put("Content-Type", "application/json");
                            headers.put("appKey", CommonUtil.getAppKey(getActivity()));
                            headers.put("publisherID", "");
                            return headers;
                        }
                    };
                    requestQueue.add(jsonObjectRequest);
                }
                // CLEAR_TOP with NEW_TASK brings up MainActivity with the activities above it
                // removed, and finish() closes this activity too, so back does not return to the
                // feedback screen.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the activity without sending any feedback.
                getActivity().finish();
            }
        });

    }

    /**
     * Click handler for one level view of one rating row. setupQuestions creates a separate
     * instance per level view, so each instance only sees clicks from its own view.
     */
    private class LevelSelector implements View.OnClickListener {
        View parent = null;
        int parentID = 0;
        int selectedAns = 0;
        /**
         * Resources and colours are resolved when the instance is created during onCreateView,
         * while the fragment is attached.
         */
        Resources r = getResources();
        int orangeColor = r.getColor(R.color.primary);
        int greyColor = r.getColor(R.color.grey_line);

        LevelSelector(View parent) {
            this.parent = parent;
            // The row's ID decides which answer field a click writes.
            this.parentID = parent.getId();
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            View level1 = parent.findViewById(R.id.view_feedback_level_1);
            View level2 = parent.findViewById(R.id.view_feedback_level_2);
            View level3 = parent.findViewById(R.id.view_feedback_level_3);
            View level4 = parent.findViewById(R.id.view_feedback_level_4);
            View level5 = parent.findViewById(R.id.view_feedback_level_5);
            // All five are reset to grey first, so choosing a lower level after a higher one
            // clears the extra highlights.
            level1.setBackgroundColor(greyColor);
            level2.setBackgroundColor(greyColor);
            level3.setBackgroundColor(greyColor);
            level4.setBackgroundColor(greyColor);
            level5.setBackgroundColor(greyColor);

            // Fills the bar up to the tapped level: tapping level 3 colours levels 1 to 3 orange,
            // leaves 4 and 5 grey and sets selectedAns to 3.
            switch (id) {
                case R.id.view_feedback_level_1:
                    selectedAns = 1;

                    level1.setBackgroundColor(orangeColor);
                    break;
                case R.id.view_feedback_level_2:
                    selectedAns = 2;
                    level1.setBackgroundColor(orangeColor);
                    level2.setBackgroundColor(orangeColor);
                    break;
                case R.id.view_feedback_level_3:
                    level1.setBackgroundColor(orangeColor);
                    level2.setBackgroundColor(orangeColor);
                    level3.setBackgroundColor(orangeColor);
                    selectedAns = 3;
                    break;
                case R.id.view_feedback_level_4:
                    selectedAns = 4;
                    level1.setBackgroundColor(orangeColor);
                    level2.setBackgroundColor(orangeColor);
                    level3.setBackgroundColor(orangeColor);
                    level4.setBackgroundColor(orangeColor);
                    break;
                case R.id.view_feedback_level_5:
                    selectedAns = 5;
                    level1.setBackgroundColor(orangeColor);
                    level2.setBackgroundColor(orangeColor);
                    level3.setBackgroundColor(orangeColor);
                    level4.setBackgroundColor(orangeColor);
                    level5.setBackgroundColor(orangeColor);
                    break;
            }

            // Stores the level in the field for this row; e.g. level 3 in the second row sets
            // answer2 to 3. A row with any other ID changes no answer.
            switch (this.parentID) {
                case R.id.view_feedback_q_one:
                    answer1 = selectedAns;
                    break;
                case R.id.view_feedback_q_two:
                    answer2 = selectedAns;
                    break;
                case R.id.view_feedback_q_three:
                    answer3 = selectedAns;
                    break;
            }
        }
    }

    /**
     * Fills one rating row's question and end labels from string resources chosen by the row's ID,
     * then wires its five level views. An unrecognised ID leaves the three labels empty but still
     * attaches the listeners.
     */
    private void setupQuestions(View questionLayout) {
        int id = questionLayout.getId();
        Resources r = getResources();

        String question = "";
        String limitLow = "";
        String limitHigh = "";

        TextView questionView = (TextView) questionLayout.findViewById(R.id.txt_feedback_question);
        TextView limitLowView = (TextView) questionLayout.findViewById(R.id.txt_feedback_limit_low);
        TextView limitHighView = (TextView) questionLayout.findViewById(R.id.txt_feedback_limit_high);

        View level1 = questionLayout.findViewById(R.id.view_feedback_level_1);
        View level2 = questionLayout.findViewById(R.id.view_feedback_level_2);
        View level3 = questionLayout.findViewById(R.id.view_feedback_level_3);
        View level4 = questionLayout.findViewById(R.id.view_feedback_level_4);
        View level5 = questionLayout.findViewById(R.id.view_feedback_level_5);

        switch (id) {
            case R.id.view_feedback_q_one:
                question = r.getString(R.string.label_feedback_question_one);
                limitLow = r.getString(R.string.label_feedback_question_one_level_low);
                limitHigh = r.getString(R.string.label_feedback_question_one_level_high);
                break;
            case R.id.view_feedback_q_two:
                question = r.getString(R.string.label_feedback_question_two);
                limitLow = r.getString(R.string.label_feedback_question_two_level_low);
                limitHigh = r.getString(R.string.label_feedback_question_two_level_high);
                break;
            case R.id.view_feedback_q_three:
                question = r.getString(R.string.label_feedback_question_three);
                limitLow = r.getString(R.string.label_feedback_question_three_level_low);
                limitHigh = r.getString(R.string.label_feedback_question_three_level_high);
                break;

        }

        questionView.setText(question);
        limitLowView.setText(limitLow);
        limitHighView.setText(limitHigh);

        // A new LevelSelector per level view; all five share the row reference and so write to the
        // same answer field.
        level1.setOnClickListener(new LevelSelector(questionLayout));
        level2.setOnClickListener(new LevelSelector(questionLayout));
        level3.setOnClickListener(new LevelSelector(questionLayout));
        level4.setOnClickListener(new LevelSelector(questionLayout));
        level5.setOnClickListener(new LevelSelector(questionLayout));
    }

    @Override
    public void requestCompleted(Object result) {
        // Only delegates to SuperFragment; the feedback POST in this class reports through its
        // Volley listeners instead.
        super.requestCompleted(result);
    }

}
