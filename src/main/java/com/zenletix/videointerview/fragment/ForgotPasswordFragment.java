/*
 * Runs the forgot-password screen of the login flow: the user enters an email, it is validated,
 * and a forgotPassword request is sent through BackendTask with this fragment passed in. While the
 * request runs, the send button is hidden and a progress bar is shown. requestCompleted and
 * errorCallBack hide the progress bar again and either show a success dialog leading back to login
 * or restore the button with an error message. Views are looked up through the activity, so
 * onStart, the click handler and the callbacks depend on the fragment's layout being in the
 * activity's view tree.
 */
package com.zenletix.videointerview.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.LoginActivity;
import com.zenletix.videointerview.activity.SuperLoginActivity;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.ForgotPwdReq;
import com.zenletix.videointerview.model.GenericRes;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.util.CommonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class ForgotPasswordFragment extends SuperFragment {

    public final static String TAG = "Forgot Password";
    /**
     * Most recently started request, kept so onPause can cancel it; each send replaces it with a
     * new task.
     */
    BackendTask backendTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((LoginActivity) getActivity()).trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_FGT_PASS);
        return inflater.inflate(R.layout.fragment_forgot_pwd, container, false);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart rather than onCreateView because the views are found through the
        // activity, where the fragment's layout is attached by this point.
        hideKeypad(getActivity().findViewById(R.id.relative_forgot_main)); // hide softkeypad

        TextView txtSendPwd = (TextView) getActivity().findViewById(R.id.txt_forgot_send_new_pwd);
        TextView txtLoginHere = (TextView) getActivity().findViewById(R.id.txt_forgot_login_here);
        ImageView imageView = (ImageView) getActivity().findViewById(R.id.img_forgot_back);

        //Init progress Bar
        LinearLayout pd = (LinearLayout) getActivity().findViewById(R.id.linear_forgot_pd);
        // Resets to the idle state each time the fragment starts, with the progress bar hidden and
        // the send button shown.
        pd.setVisibility(View.GONE);
        txtSendPwd.setVisibility(View.VISIBLE);

        //Set Click Listeners
        txtLoginHere.setOnClickListener(new OnClickListener());
        txtSendPwd.setOnClickListener(new OnClickListener());
        imageView.setOnClickListener(new OnClickListener());
    }

    /**
     * Hide keypad on touch of Layout
     */
    // to hide softkeypad on click outside the text fields
    private void hideKeypad(View view) {
        try {

            if (view instanceof ViewGroup) {

                // Only direct children of the given view get the touch listener; deeper
                // descendants are not visited.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                    View innerView = ((ViewGroup) view).getChildAt(i);

                    setupUI(innerView);
                }
            }
        } catch (Exception e) {

            if (CommonUtil.isPrintDebug()) {
            }
            // Errors while wiring the listeners are reported to Crashlytics instead of stopping
            // onStart.
            Crashlytics.logException(e);
        }

    }


    /**
     * EditText views are skipped so tapping a text field does not close the keyboard it needs.
     */
    private void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    CommonUtil.hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so the view's normal click
                    // handling still runs after the keyboard is hidden.
                    return false;
                }
            });
        }
    }

    /**
     * Validation check for field validation
     */
    private boolean checkValidation(EditText editEmail) {
        boolean ret = true;
        // When CommonUtil rejects the address, focus moves to the field, the validation message is
        // shown on it and false is returned; a valid address leaves the field untouched.
        if (!CommonUtil.isEmailValid(editEmail.getText().toString())) {
            ret = false;

            //Show Alert
            editEmail.requestFocus();
            editEmail.setError(getResources().getString(R.string.login_validate_email));

        }

        return ret;
    }


    /**
     * Handle onclick events
     */
    public class OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Send calls the API only for a valid email; the login-here link and the back arrow
            // both return to the login screen.
            switch (v.getId()) {
                case R.id.txt_forgot_send_new_pwd:
                    final EditText editEmail = (EditText) getActivity().findViewById(R.id.edit_txt_forgot_email);

                    if (checkValidation(editEmail)) {
                        CommonUtil.hideSoftKeyboard(getActivity());
                        APIForgotPwd(editEmail.getText().toString());
                    }

                    break;

                case R.id.txt_forgot_login_here:
                    // get back to the login screen
                    CommonUtil.hideSoftKeyboard(getActivity());
                    ((SuperLoginActivity) getActivity()).goToLoginScreen();
                    break;

                case R.id.img_forgot_back:
                    CommonUtil.hideSoftKeyboard(getActivity());

                    ((SuperLoginActivity) getActivity()).goToLoginScreen();
                    break;
            }

        }
    }


    /**
     * Forgot pwd API
     *
     * @param emailId
     */

    private void APIForgotPwd(String emailId) {
        try {

            //Show Progress Bar
            TextView txtLogin = (TextView) getActivity().findViewById(R.id.txt_forgot_send_new_pwd);

            // Hiding the button while the progress bar shows prevents a second send until a
            // callback or onStart brings it back.
            txtLogin.setVisibility(View.GONE);
            LinearLayout pd = (LinearLayout) getActivity().findViewById(R.id.linear_forgot_pd);
            pd.setVisibility(View.VISIBLE);
            ForgotPwdReq forgotPwdReq = new ForgotPwdReq();
            forgotPwdReq.setEmailID(emailId);
            Gson gson = new Gson();
            String req = gson.toJson(forgotPwdReq);

            //Request Forgot Password API
            backendTask = new BackendTask(this, getActivity());
            backendTask.getData(req, "forgotPassword");

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
            }
        }
    }

    @Override
    public void requestCompleted(Object result) {
        super.requestCompleted(result);


        /**
         * Get Response from API and checking status
         */

        LinearLayout pd = (LinearLayout) getActivity().findViewById(R.id.linear_forgot_pd);
        TextView txtLogin = (TextView) getActivity().findViewById(R.id.txt_forgot_send_new_pwd);
        TextView txtError = (TextView) getActivity().findViewById(R.id.txt_forgot_error);

        //Finish progress bar
        pd.setVisibility(View.GONE);
        try {
            Gson gson = new Gson();
            // The result is expected to be the raw JSON string; Gson returns null for a null or
            // empty string, which falls through to errorCallBack below.
            GenericRes genericRes = gson.fromJson((String) result, GenericRes.class);

            if (genericRes != null) {
                if (genericRes.getStatus() != null) {
                    final int resCode = genericRes.getStatus().getResCode();
                    // 10001 is the only code treated as success; any other code restores the send
                    // button and lets the activity map the code to an error text.
                    if (resCode == 10001) {
                        //Success Case
                        final Resources r = getResources();
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        dialogBuilder.setTitle(r.getString(R.string.label_success));
                        dialogBuilder.setMessage(r.getString(R.string.label_password_reset));
                        // Both OK and cancelling the dialog go to the login screen, so the user
                        // does not stay on this form after a reset.
                        dialogBuilder.setPositiveButton(r.getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((SuperLoginActivity) getActivity()).goToLoginScreen();
                            }
                        });
                        Dialog dialog = dialogBuilder.create();
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                ((SuperLoginActivity) getActivity()).goToLoginScreen();
                            }
                        });
                        dialog.show();
                    } else {
                        //Failed
                        txtLogin.setVisibility(View.VISIBLE);
                        txtError.setVisibility(View.VISIBLE);

                        ((SuperLoginActivity) getActivity()).setErrorMsg(txtError, resCode);
                    }
                }


            }
            // A missing body or status takes the generic failure path, since both branches above
            // need a status code.
            if (genericRes == null || genericRes.getStatus() == null) {
                errorCallBack(result);
            }

        } catch (JsonSyntaxException e) {
            // Malformed JSON is handled like a failed request; other exceptions are only printed
            // when debug printing is on.
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            errorCallBack(result);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
        }
    }


    @Override
    public void errorCallBack(Object result) {
        super.errorCallBack(result);


        try {
            //Failure Case
            LinearLayout pd = (LinearLayout) getActivity().findViewById(R.id.linear_forgot_pd);
            TextView txtLogin = (TextView) getActivity().findViewById(R.id.txt_forgot_send_new_pwd);
            TextView txtError = (TextView) getActivity().findViewById(R.id.txt_forgot_error);

            //Finish progress bar
            pd.setVisibility(View.GONE);
            txtLogin.setVisibility(View.VISIBLE);
            txtError.setVisibility(View.VISIBLE);
            txtError.setText(getResources().getString(R.string.error_some_prob));


        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Cancels the running request when the screen leaves the foreground; backendTask is null
        // until the first send.
        if (backendTask != null) {
            backendTask.cancelTask(true);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
