/*
 * Shows an interview preparation review for one job as HTML in a WebView and lets the user rate it
 * once as happy or sad. onCreateView reads the job ID and sends a "getMyReview" request with the
 * stored email and security token, while a non-cancelable progress dialog is shown. On result code
 * 10001 with a non-empty response, the HTML is loaded and the icons reflect any earlier feedback;
 * any other outcome shows an error dialog that goes back. The icons send a
 * "trainingReviewFeedback" request only while no feedback has been sent in this session and none
 * came with the review. onPause cancels the request, and onResume sends the review request again
 * if it was still pending.
 */
package com.zenletix.videointerview.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.MyReviewReq;
import com.zenletix.videointerview.model.MyReviewRes;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.google.gson.Gson;

/**
 * This class is responsible for showing the interface related to MyReviewFragment.
 */
public class MyReviewFragment extends SuperFragment {

    /**
     * Holds whichever request was started last, either the review request or the feedback request.
     * onPause cancels it.
     */
    BackendTask backendTask;
    ProgressDialog progressDialog;
    View view;
    /**
     * The parsed review response. The icon listeners read its feedback value, and onStart reloads
     * its HTML.
     */
    MyReviewRes res;
    /**
     * Set once a feedback request has been sent, so later taps in this session only show a toast.
     */
    boolean feedbackGiven;
    WebView webView;
    String jobID;
    LinearLayout linearLayoutFeedback;
    /**
     * Set by onPause when the review request was still pending. onResume clears it and sends the
     * request again.
     */
    boolean reviewRequestCancelled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_review, container, false);
        try {
            Bundle b = getArguments();
            if (b != null) {
                // The job ID comes from the fragment arguments. When it is absent, requests are
                // sent without one.
                jobID = b.getString("BUNDLE_JOB_ID");
            }
            ((MainActivity) getActivity()).updateActionBar(getResources().getString(R.string.interview_prep_result));
            // The request is started here, but webView is only looked up in onStart. loadHTML
            // depends on that field being set by the time the response arrives.
            callAPI();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // webView is assigned here, and loadHTML depends on it.
            webView = (WebView) view.findViewById(R.id.web_view_review);
            final ImageView imgHappy = (ImageView) view.findViewById(R.id.img_my_review_happy);
            final ImageView imgSad = (ImageView) view.findViewById(R.id.img_my_review_sad);

            imgHappy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("%$%$%$%$ ", " feedback given " + feedbackGiven + " training feedback " + res.getTrainingReviewFeedback());
                    // Feedback is accepted only when none was sent in this session and the
                    // response carried none.
                    if (!feedbackGiven && res.getTrainingReviewFeedback() == null) {
                        imgHappy.setImageResource(R.drawable.ic_happy_selected_rel2_4);
                        imgSad.setImageResource(R.drawable.ic_sad_unselected_rel2_4);
                        // The happy icon sends "Yes" and the sad icon sends "No". The icons are
                        // switched before the request is sent.
                        callFeedbackAPI("Yes");
                    } else
                        Toast.makeText(getActivity(), "Feedback already recorded", Toast.LENGTH_SHORT).show();
                }
            });
            imgSad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("%$%$%$%$ ", " feedback given " + feedbackGiven + " training feedback " + res.getTrainingReviewFeedback());
                    if (!feedbackGiven && res.getTrainingReviewFeedback() == null) {
                        imgSad.setImageResource(R.drawable.ic_sad_selected_rel2_4);
                        imgHappy.setImageResource(R.drawable.ic_happy_unselected_rel2_4);
                        callFeedbackAPI("No");
                    } else
                        Toast.makeText(getActivity(), "Feedback already recorded", Toast.LENGTH_SHORT).show();
                }
            });
            // When a response is already stored, for example on a restart after onStop, its HTML
            // is loaded again now that webView is set.
            if (res != null)
                if (CommonUtil.checkNull(res.getResponse()))
                    loadHTML(res.getResponse());
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds a feedback request with the stored credentials, the optional job ID and the given
     * answer, and sends it under the "feedbackResponse" key.
     */
    private void callFeedbackAPI(String answer) {
        try {
            Gson gson = new Gson();
            MyReviewReq feedbackReq = new MyReviewReq();
            DatabaseHelper helper = new DatabaseHelper(getActivity());
            AuthenticateRes.Response userInfo = helper.getUserData();
            if (userInfo != null) {
                feedbackReq.setEmailID(userInfo.getEmail());
                feedbackReq.setUserSecurityToken(userInfo.getUserSecurityToken());

            }
            if (CommonUtil.checkNull(jobID)) {
                feedbackReq.setJobID(jobID);
            }
            feedbackReq.setAction("trainingReviewFeedback");
            feedbackReq.setAnswer(answer);
            backendTask = new BackendTask(this, getActivity());
            backendTask.getData(gson.toJson(feedbackReq), "feedbackResponse");
            // The flag is set as soon as the request is sent, without waiting for the reply.
            feedbackGiven = true;
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * This method is used to call API.
     */
    private void callAPI() {
        try {
            linearLayoutFeedback = (LinearLayout) view.findViewById(R.id.linear_my_review_feedback);
            linearLayoutFeedback.setVisibility(View.GONE);
            progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage(getResources().getString(R.string.label_please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            MyReviewReq reqObj = new MyReviewReq();
            DatabaseHelper helper = new DatabaseHelper(getActivity());
            AuthenticateRes.Response userInfo = helper.getUserData();
            if (userInfo != null) {
                reqObj.setEmailID(userInfo.getEmail());
                reqObj.setUserSecurityToken(userInfo.getUserSecurityToken());

            }
            if (CommonUtil.checkNull(jobID)) {
                reqObj.setJobID(jobID);
            }
            Gson gson = new Gson();
            backendTask = new BackendTask(this, getActivity());
            backendTask.getData(gson.toJson(reqObj), "getMyReview");
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Initialize UI after getting data from server.
     *
     * @param response
     */
    @Override
    public void requestCompleted(Object response) {
        super.requestCompleted(response);
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
            Gson gson = new Gson();
            // res is stored in a field so the icon listeners and onStart can read it later.
            res = gson.fromJson(response.toString(), MyReviewRes.class);
            if (res != null && res.getStatus() != null && res.getStatus().getResCode() == 10001) {

                // A success code with an empty HTML body is still treated as an error.
                if (CommonUtil.checkNull(res.getResponse()))
                    loadHTML(res.getResponse());
                else
                    displayErrorDialog();
                // Runs for every success code, even when the error dialog was shown, so the icons
                // always reflect the stored feedback.
                displayFeedBack(res.getTrainingReviewFeedback());
            } else
                displayErrorDialog();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

    }

    /**
     * 0 marks the sad icon, 1 marks the happy icon, and null or any other value leaves both
     * unmarked. For example, a value of 1 selects happy and clears sad.
     */
    private void displayFeedBack(Integer trainingReviewFeedback) {
        try {
            final ImageView imgHappy = (ImageView) view.findViewById(R.id.img_my_review_happy);
            final ImageView imgSad = (ImageView) view.findViewById(R.id.img_my_review_sad);
            if (trainingReviewFeedback != null)
                switch (trainingReviewFeedback) {
                    case 0:
                        imgSad.setImageResource(R.drawable.ic_sad_selected_rel2_4);
                        imgHappy.setImageResource(R.drawable.ic_happy_unselected_rel2_4);
                        break;
                    case 1:
                        imgSad.setImageResource(R.drawable.ic_sad_unselected_rel2_4);
                        imgHappy.setImageResource(R.drawable.ic_happy_selected_rel2_4);
                        break;
                    default:
                        imgSad.setImageResource(R.drawable.ic_sad_unselected_rel2_4);
                        imgHappy.setImageResource(R.drawable.ic_happy_unselected_rel2_4);
                        break;
                }
            else {
                imgSad.setImageResource(R.drawable.ic_sad_unselected_rel2_4);
                imgHappy.setImageResource(R.drawable.ic_happy_unselected_rel2_4);
            }

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    private void loadHTML(String response) {
        try {
            WebSettings webSettings = webView.getSettings();
            // JavaScript is enabled so that scripts inside the returned HTML can run.
            webSettings.setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                private ProgressDialog pd;

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // A separate progress dialog covers the page load, and onPageFinished
                    // dismisses it.
                    pd = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    pd.setMessage(getResources().getString(R.string.label_please_wait));
                    pd.setCancelable(false);
                    pd.show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (pd != null) {
                        pd.dismiss();
                    }
                    // The feedback row, hidden in callAPI, is shown only once the page has
                    // finished loading.
                    linearLayoutFeedback.setVisibility(View.VISIBLE);
                }
            });
            // The response string is loaded as HTML with an empty base URL and UTF-8 encoding.
            webView.loadDataWithBaseURL("", response, "text/html", "UTF-8", "");

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * This is the error callback to handle all error that come from server  or Internet Connectivity Issue.
     *
     * @param response
     */
    @Override
    public void errorCallBack(Object response) {
        super.errorCallBack(response);
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
            displayErrorDialog();

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * This method is used to display error dialog
     */
    private void displayErrorDialog() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            // The dialog can't be cancelled, so the user has to press OK, which closes it and
            // calls onBackPressed on the activity.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(getResources().getString(R.string.alert));
            alertDialogBuilder.setMessage("" + getResources().getString(R.string.error_some_prob));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        if (CommonUtil.isPrintDebug()) {
                            e.printStackTrace();
                        }
                        Crashlytics.logException(e);
                    }
                }
            });
            alertDialogBuilder.show();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    @Override
    public void responseFeedBack(Object response) {
        super.responseFeedBack(response);
    }

    @Override
    public void errorFeedback(Object error) {
        super.errorFeedback(error);

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A review request cancelled in onPause is sent again here.
            if (reviewRequestCancelled) {
                reviewRequestCancelled = false;
                // The old dialog is dismissed before callAPI replaces the field with a new one.
                // Without this, the first dialog would stay on screen with no reference left to
                // dismiss it.
                if (progressDialog != null)
                    progressDialog.dismiss();
                callAPI();
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (backendTask != null)
                backendTask.cancelTask(true);
            // The progress dialog is showing only between callAPI and the review callbacks, so
            // this flag marks an unanswered review request.
            if (progressDialog != null && progressDialog.isShowing())
                reviewRequestCancelled = true;
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The WebView is destroyed along with the fragment to release its resources.
            if (webView != null)
                webView.destroy();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }
}
