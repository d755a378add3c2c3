/*
 * Asks the backend for a payment URL for the job ID passed in the arguments and opens it in a
 * WebView. A non-cancelable progress dialog blocks the screen while the request runs. On success
 * the payment is recorded as initiated in the local database and the page is loaded with
 * JavaScript enabled and a bridge registered as "zenleTix". Whoever opens this fragment must set a
 * target fragment: startWebView casts it to IRequestCallback for the bridge, and onDestroy reports
 * RESULT_OK to it.
 */
package com.zenletix.videointerview.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.SuperActivity;
import com.zenletix.videointerview.model.GetDataGenericReq;
import com.zenletix.videointerview.model.PaymentUrlRes;
import com.zenletix.videointerview.model.UserInfo;
import com.zenletix.videointerview.model.WebAppInterface;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.task.IRequestCallback;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.google.gson.Gson;

public class PaymentFragment extends SuperFragment {

    BackendTask task;
    View view;
    WebView webView;
    /**
     * Kept for requestCompleted, which records the payment as initiated for this job.
     */
    String jobID;
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_payment, container, false);
        webView = ((WebView) view.findViewById(R.id.web_content));
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateActionBar("Payment");
        }
        Bundle bundle = getArguments();
        // Without arguments no request is made and the screen stays empty.
        if (bundle != null) {
            jobID = bundle.getString("BUNDLE_JOB_ID");
            callAPI(jobID);
        }
        return view;
    }

    private void callAPI(String jobID) {
        if (CommonUtil.checkInternetConnectivity(getActivity())) {
            Gson gson = new Gson();
            progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Please wait...");
            // Not cancelable; only requestCompleted or errorCallBack dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            GetDataGenericReq req = new GetDataGenericReq();
            UserInfo userInfo = ((SuperActivity) getActivity()).getUserInfo();
            if (userInfo != null) {
                req.setEmailID(userInfo.getEmail());
                req.setUserSecurityToken(userInfo.getUserSecurityToken());
            }
            // The job ID is only added to the request when CommonUtil.checkNull accepts it;
            // otherwise the request goes without one.
            if (CommonUtil.checkNull(jobID)) {
                req.setJobID(jobID);
            }
            task = new BackendTask(this, getActivity());
            task.getData(gson.toJson(req), "getPaymentURL");

        } else {
            CommonUtil.showNoConnectivityDialog(getActivity());
        }
    }

    private void startWebView(String url) {

        webView.setWebViewClient(new WebViewClient() {
            // Separate from the fragment's dialog. It stays non-null after being dismissed, so
            // only the first page start of this client shows a loading dialog.
            ProgressDialog progressDialog;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in the same view and returning true keeps every navigation
                // inside this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }

            @Override
            public void onLoadResource (WebView view, String url) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

        });

        webView.getSettings().setJavaScriptEnabled(true);

        WebAppInterface webAppInterface = new WebAppInterface(getActivity(), getFragmentManager());
        // The page's JavaScript reaches the target fragment through this callback, so
        // getTargetFragment must implement IRequestCallback.
        webAppInterface.setCallback((IRequestCallback) getTargetFragment());

        webView.addJavascriptInterface(webAppInterface, "zenleTix");
        webView.loadUrl(url);
    }

    @Override
    public void requestCompleted(Object response) {
        super.requestCompleted(response);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (response != null) {
            Gson gson = new Gson();
            PaymentUrlRes res = gson.fromJson((String) response, PaymentUrlRes.class);

            if (res != null && res.getStatus() != null) {
                int resCode = res.getStatus().getResCode();
                // Result code 10001 is treated as success; the WebView opens only if a payment URL
                // passes checkNull.
                if (resCode == 10001) {
                    if (res.getResponse() != null) {
                        if (CommonUtil.checkNull(res.getResponse().getPaymentURL())) {
                            // Recorded before loading the page, so the job is marked as payment
                            // initiated even if the page is never completed.
                            new DatabaseHelper(getActivity()).insertPaymentInitiated(true, jobID);
                            webView.setVisibility(View.VISIBLE);
                            startWebView(res.getResponse().getPaymentURL());
                        }
                    }

                } else {

                    // Failure codes hide the WebView and show a message chosen by setErrorMsg from
                    // the result code.
                    if (getActivity() != null) {
                        TextView txtError = (TextView) view.findViewById(R.id.txt_payment_error);
                        webView.setVisibility(View.GONE);
                        txtError.setVisibility(View.VISIBLE);
                        ((SuperActivity) getActivity()).setErrorMsg(txtError, resCode);
                    }
                }
            }
        }
    }

    @Override
    public void errorCallBack(Object response) {
        super.errorCallBack(response);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Any transport failure shows the generic problem text in place of the WebView.
        TextView txtError = (TextView) view.findViewById(R.id.txt_payment_error);
        txtError.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        txtError.setText(getResources().getString(R.string.error_some_prob));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Always reports RESULT_OK with no data, whatever happened on the payment page; the target
        // decides what to refresh.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
    }
}
