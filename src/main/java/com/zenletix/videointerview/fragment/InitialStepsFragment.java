/*
 * Runs the first registration step after sign-in: it prefills email and names from the activity's
 * AuthenticateRes, validates the form, and then drives a two-stage phone check. Every network call
 * goes through the Done handler, which fills the shared updateProfileReq, sets action to sendOTP
 * or verifyPhoneAndRegister and posts it with updateAPI; requestCompleted reads action to tell
 * what a reply means. The OTP dialog's resend and verify buttons, and an SMS event from the event
 * bus, all work by clicking Done, so state passes through the fields otp and resendOTP. A verified
 * registration stores the login and replaces this fragment with SkillsFragment.
 */
package com.zenletix.videointerview.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.LoginActivity;
import com.zenletix.videointerview.activity.SuperLoginActivity;
import com.zenletix.videointerview.adapter.CountryCodeListAdapter;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.constants.WhiteLabelledConstants;
import com.zenletix.videointerview.eventbus.Event;
import com.zenletix.videointerview.eventbus.EventConstants;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.ConnectAccountReq;
import com.zenletix.videointerview.model.GenericRes;
import com.zenletix.videointerview.model.LinkedinData;
import com.zenletix.videointerview.model.ViewProfileModel;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.util.AnalyticsHelper;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.util.MoEngageUtil;
import com.google.gson.Gson;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * The fragment keeps no view references of its own for the form; it looks views up through
 * getActivity().findViewById each time, so every lookup needs the fragment's layout attached to an
 * activity, which must be a SuperLoginActivity.
 */
public class InitialStepsFragment extends SuperFragment {

    public static final String TAG = "InitialStep Fragment";

    /**
     * Action of the last update request sent, either sendOTP or verifyPhoneAndRegister.
     * requestCompleted compares it to tell a code-sent reply from a registration reply; it stays
     * null until Done first passes validation.
     */
    String action;
    /**
     * otp mirrors the dialog's OTP field through its text watcher, and a non-empty value makes the
     * next Done send verifyPhoneAndRegister. The campaign values are read in onStart with
     * empty-string defaults and are only used by fireCampaignRegister.
     */
    String otp, sharedReferralCode, sharedJobID, utm_source, utm_medium, utm_term;
    /**
     * Hint image beside the country-code picker; displayCountryCode hides it once a code is
     * chosen.
     */
    ImageView imageView;
    /**
     * Kept across requests so a sendOTP reply can check isShowing before building another dialog,
     * and so the error and SMS handlers can reach its fields.
     */
    private Dialog otpAlertDialog;
    /**
     * One request object built up over the whole step: initializeUI sets email and token, Done
     * adds names, phone, referral code, action and OTP, and on success it is handed to
     * SkillsFragment.
     */
    ViewProfileModel updateProfileReq = new ViewProfileModel();
    /**
     * Assigned only when showOTPDialog runs; the handlers below touch them on resend, verify or
     * OTP-error paths.
     */
    ProgressBar resendOTPprogressBar, verifyProgressbar;
    TextView textResendOTP, verifyOTP;
    MoEHelper moEHelper;

    /**
     * True from a tap on Resend until the matching reply or error arrives. While set, Done sends
     * sendOTP again even if an OTP was typed, and the reply brings the resend link back.
     */
    boolean resendOTP = false;

    /**
     * Android re-creates fragments through a public no-argument constructor, so no state is passed
     * in here.
     */
    public InitialStepsFragment() {
    }

    /**
     * Last updateProfile task, kept so onPause can cancel it.
     */
    BackendTask task;

    /**
     * Screen tracking casts the host to LoginActivity, while the rest of the code casts it to
     * SuperLoginActivity, so the host must satisfy both casts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((LoginActivity) getActivity()).trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_INITIAL_STEPS);

        // Marks the request as part of initial setup before any field is filled.
        updateProfileReq.setInitialSetup(true);
        View rootView = inflater.inflate(
                R.layout.fragment_initial_step, container, false);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop; the event bus rejects a second register of the same
        // subscriber, so the two must stay in these matching lifecycle callbacks.
        EventBus.getDefault().register(this);
        moEHelper = new MoEngageUtil().getInstanceMoenge(getActivity());
        // Campaign values are loaded into fields here because fireCampaignRegister reads the
        // fields, not the preferences.
        getCampaignSharedPref();
        // Runs in onStart, after onCreateView, when the activity already holds the inflated
        // layout.
        initializeUI();
    }

    /**
     * Prefills the form from the activity's AuthenticateRes and the Campaign preferences, wires
     * the country-code and Done views, and locks the referral field when a code was stored.
     */
    private void initializeUI() {
        TextView txtName = (TextView) getActivity().findViewById(R.id.initial_step_name);
        TextView txtCountryCode = (TextView) getActivity().findViewById(R.id.txt_general_profile_country_code);
        EditText editEmail = (EditText) getActivity().findViewById(R.id.edit_txt_initial_email);
        EditText editFirstName = (EditText) getActivity().findViewById(R.id.edit_txt_initial_first_name);
        EditText editLastName = (EditText) getActivity().findViewById(R.id.edit_txt_initial_last_name);
        EditText editTextRef = (EditText) getActivity().findViewById(R.id.edit_txt_initial_ref_code);
        imageView = (ImageView) getActivity().findViewById(R.id.image_initial_country_code);
        SharedPreferences appPref = getActivity().getSharedPreferences("Campaign", Context.MODE_PRIVATE);
        TextView txtDone = (TextView) getActivity().findViewById(R.id.txt_initial_done);

        // Both views get an instance of the inner OnClickListener, which switches on the view id.
        txtCountryCode.setOnClickListener(new OnClickListener());
        txtDone.setOnClickListener(new OnClickListener());

        LinearLayout linearReferral = (LinearLayout) getActivity().findViewById(R.id.linear_initial_referral_code);
        View viewReferral = getActivity().findViewById(R.id.view_initial_referral_code);

        // The referral row is shown and prefilled only when the build enables job referral;
        // otherwise it is hidden, though the stored code is still checked below.
        if (WhiteLabelledConstants.JOB_REFERRAL_ENABLED) {
            linearReferral.setVisibility(View.VISIBLE);
            viewReferral.setVisibility(View.VISIBLE);
            editTextRef.setText(appPref.getString("SHARED_REFER_CODE", ""));
        } else {
            linearReferral.setVisibility(View.GONE);
            viewReferral.setVisibility(View.GONE);
        }
        AuthenticateRes authenticateRes = ((SuperLoginActivity) getActivity()).getAuthenticateRes();
        // Start events are tracked per login type here only for F and G; type L is tracked in the
        // branch below, and other types send none.
        if (authenticateRes != null && authenticateRes.getResponse().getLoginType() != null && authenticateRes.getResponse().getLoginType().equalsIgnoreCase("F")) {
            ((SuperLoginActivity) getActivity()).trackEventData(EPConstants.G_ANALYTICS_EVENT_REGISTER_FB_START, "Login and Registration");
        } else if (authenticateRes != null && authenticateRes.getResponse().getLoginType() != null && authenticateRes.getResponse().getLoginType().equalsIgnoreCase("G")) {
            ((SuperLoginActivity) getActivity()).trackEventData(EPConstants.G_ANALYTICS_EVENT_REGISTER_G_PLUS_START, "Login and Registration");
        }
        if (authenticateRes != null && authenticateRes.getResponse() != null) {

            // An email containing this marker is not shown as it is: for login type L the separate
            // new email is used when present, and for any other type the field is left blank for
            // the user to fill. Example: type G with such an email gives an empty field.
            if (authenticateRes.getResponse().getEmail() != null && authenticateRes.getResponse().getEmail().contains("@epoisecandidate.zenletix")) {
                if ("L".equalsIgnoreCase(authenticateRes.getResponse().getLoginType())) {
                    ((SuperLoginActivity) getActivity()).trackEventData(EPConstants.G_ANALYTICS_EVENT_REGISTER_LI_START, "Login and Registration");
                    if (CommonUtil.checkNull(authenticateRes.getResponse().getNewEmail())) {
                        editEmail.setText("" + authenticateRes.getResponse().getNewEmail());
                    }
                } else {
                    editEmail.setText("");
                }
            } else {
                editEmail.setText(authenticateRes.getResponse().getEmail() != null ? authenticateRes.getResponse().getEmail() : "");
            }
            // Names are filled only when both are present, so one missing name leaves both fields
            // and the header name empty.
            if (CommonUtil.checkNull(authenticateRes.getResponse().getFirstName()) && CommonUtil.checkNull(authenticateRes.getResponse().getLastName())) {
                editFirstName.setText(authenticateRes.getResponse().getFirstName());
                editLastName.setText(authenticateRes.getResponse().getLastName());
                txtName.setText(authenticateRes.getResponse().getFirstName() + " " + authenticateRes.getResponse().getLastName());
            }
            // The request carries the email from the login reply; the address typed in the form
            // goes separately as newEmailId when Done is pressed.
            updateProfileReq.setEmailID(authenticateRes.getResponse().getEmail() != null ? authenticateRes.getResponse().getEmail() : "");
            updateProfileReq.setUserSecurityToken("" + authenticateRes.getResponse().getUserSecurityToken());
        }
        // A referral code stored from a shared link cannot be edited: TYPE_NULL together with
        // non-focusable blocks the keyboard. With no stored code the field is made editable,
        // including by touch.
        String refCode = appPref.getString("SHARED_REFER_CODE", "");
        if (!refCode.trim().isEmpty()) {
            editTextRef.setInputType(InputType.TYPE_NULL);
            editTextRef.setFocusable(false);
        } else {
            editTextRef.setFocusableInTouchMode(true);
            editTextRef.setFocusable(true);
            editTextRef.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Serialises the whole request with Gson and posts it under the name updateProfile, passing
     * this fragment as the task's callback target.
     */
    private void updateAPI() {
        Gson gson = new Gson();
        // A new task replaces the field each time, so onPause cancels only the latest one.
        task = new BackendTask(this, getActivity());
        task.getData(gson.toJson(this.updateProfileReq), "updateProfile");

    }

    /**
     * Swaps the progress panel and the form. show true hides the form as INVISIBLE; show false
     * with errorDisplayed brings the form back; show false without it only hides the progress
     * panel and leaves the form hidden. The success path uses that last case just before replacing
     * the fragment. With no activity both views stay null and nothing changes.
     */
    public void showProgress(boolean show, boolean errorDisplayed) {
        LinearLayout pd = null;
        LinearLayout linearLayout = null;
        if (getActivity() != null) {
            pd = (LinearLayout) getActivity().findViewById(R.id.linear_initial_pd);
            linearLayout = (LinearLayout) getActivity().findViewById(R.id.linear_initial_main);
        }
        if (show) {
            if (pd != null && linearLayout != null) {
                pd.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            if (errorDisplayed) {
                if (pd != null && linearLayout != null) {
                    pd.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (pd != null) {
                    pd.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Checks fields in a fixed order, email, first name, last name, country code, phone, and marks
     * only the first failure with an error and focus. Old errors are cleared first so a corrected
     * field stops showing its message. Example: a bad email and an empty last name show only the
     * email error; true is returned only when all five pass.
     */
    private boolean checkValidation() {
        boolean isValidationSuccessful = false;
        TextView txtCountryCode = (TextView) getActivity().findViewById(R.id.txt_general_profile_country_code);
        EditText editTextNum = (EditText) getActivity().findViewById(R.id.editTxt_general_profile_phone);
        EditText editEmail = (EditText) getActivity().findViewById(R.id.edit_txt_initial_email);
        EditText editFirstName = (EditText) getActivity().findViewById(R.id.edit_txt_initial_first_name);
        EditText editLastName = (EditText) getActivity().findViewById(R.id.edit_txt_initial_last_name);
        txtCountryCode.setError(null);
        editTextNum.setError(null);
        editEmail.setError(null);
        editFirstName.setError(null);
        editLastName.setError(null);
        if (!CommonUtil.isEmailValid(editEmail.getText().toString())) {
            editEmail.setError(getResources().getString(R.string.login_validate_email));
            editEmail.requestFocus();
        } else if (!CommonUtil.checkNull(editFirstName.getText().toString())) {
            editFirstName.setError(getResources().getString(R.string.error_empty_first_name));
            editFirstName.requestFocus();
        } else if (!CommonUtil.checkNull(editLastName.getText().toString())) {
            editLastName.setError(getResources().getString(R.string.error_empty_last_name));
            editLastName.requestFocus();
        } else if (!CommonUtil.checkNull(txtCountryCode.getText().toString())) {
            txtCountryCode.setError(getResources().getString(R.string.error_empty_country_code));
            txtCountryCode.requestFocus();
        } else if (!CommonUtil.isPhoneValid(editTextNum.getText().toString())) {
            editTextNum.setError(getResources().getString(R.string.error_empty_phone));
            editTextNum.requestFocus();
        } else {
            isValidationSuccessful = true;
        }

        return isValidationSuccessful;
    }

    /**
     * Builds and shows the non-cancelable OTP dialog and keeps its widgets in fields for the reply
     * handlers. The widgets are looked up after show, once the dialog's content has been built.
     */
    public void showOTPDialog() {
        LayoutInflater li = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.dialog_enter_otp, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());

        alertDialogBuilder.setView(promptsView);

        otpAlertDialog = alertDialogBuilder.create();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        otpAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close it; the close icon or a successful
        // registration dismisses it.
        otpAlertDialog.setCancelable(false);
        otpAlertDialog.show();
        final EditText editTextOTP = (EditText) otpAlertDialog.findViewById(R.id.edit_txt_register_otp);
        textResendOTP = (TextView) otpAlertDialog.findViewById(R.id.txt_register_resend_otp);
        verifyOTP = (TextView) otpAlertDialog.findViewById(R.id.txt_register_verify);
        resendOTPprogressBar = (ProgressBar) otpAlertDialog.findViewById(R.id.resend_progressbar);
        final TextView errorText = (TextView) otpAlertDialog.findViewById(R.id.txt_register_dialog_error);
        ImageView closeImage = (ImageView) otpAlertDialog.findViewById(R.id.image_close);
        verifyProgressbar = (ProgressBar) otpAlertDialog.findViewById(R.id.verify_progressbar);
        // Resend does not call the backend itself: it sets resendOTP, swaps the link for a spinner
        // and clicks Done, whose handler turns the flag into a sendOTP request.
        // View.OnClickListener is spelled out because the inner class of the same name shadows it.
        textResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOTP = true;
                textResendOTP.setVisibility(View.GONE);
                resendOTPprogressBar.setVisibility(View.VISIBLE);
                TextView txtSignUp = (TextView) getActivity().findViewById(R.id.txt_initial_done);
                txtSignUp.performClick();
            }
        });
        // Keeps otp equal to the field's text, so a later Done click, from verify, resend or an
        // SMS event, sees the current code. Clearing the field also clears otp.
        editTextOTP.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                otp = editTextOTP.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                otp = editTextOTP.getText().toString();

            }
        });

        // Verify also goes through Done: an empty field only shows an error, while a filled one
        // hides the button and error text, shows the spinner and clicks Done, which sends
        // verifyPhoneAndRegister because otp is now set.
        verifyOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.checkNull(editTextOTP.getText().toString())) {
                    errorText.setVisibility(View.GONE);
                    verifyOTP.setVisibility(View.GONE);
                    verifyProgressbar.setVisibility(View.VISIBLE);
                    TextView txtSignUp = (TextView) getActivity().findViewById(R.id.txt_initial_done);
                    txtSignUp.performClick();
                } else {
                    editTextOTP.setError("Enter OTP");
                }
            }
        });
        // Dismissing keeps the dialog object and leaves otp as typed, so a later Done goes
        // straight to verification; a sendOTP reply rebuilds the dialog because it is no longer
        // showing.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                otpAlertDialog.dismiss();
            }
        });
    }


    /**
     * Shows a picker of country names with dialling codes and writes the chosen code into txtView.
     */
    public void displayCountryCode(final TextView txtView) {
        //Map containing country name and country code pair
        Map<String, String> map = new TreeMap<String, String>();
        // A TreeMap sorts rows by the label text, so the list is alphabetical whatever the
        // insertion order. Labels are unique, so two countries sharing a code, such as +1, still
        // get separate rows.
        map.put("Algeria, +213", "+213");
        map.put("Argentina, +54", "+54");
        map.put("Australia, +61", "+61");
        map.put("Austria, +43", "+43");
        map.put("Bahamas, +1-242", "+1-242");
        map.put("Bahrain, +973", "+973");
        map.put("Bangladesh, +880", "+880");
        map.put("Belarus, +375", "+375");
        map.put("Belgium, +32", "+32");
        map.put("Bhutan, +975", "+975");
        map.put("Brazil, +55", "+55");
        map.put("Brunei Darussalam, +673", "+673");
        map.put("Cambodia, +855", "+855");
        map.put("Canada, +1", "+1");
        map.put("Chile, +56", "+56");
        map.put("China (PRC), +86", "+86");
        map.put("Colombia, +57", "+57");
        map.put("Costa Rica, +506", "+506");
        map.put("Cuba, +53", "+53");
        map.put("Cyprus, +357", "+357");
        map.put("Czech Republic, +420", "+420");
        map.put("Denmark, +45", "+45");
        map.put("Ecuador, +593", "+593");
        map.put("Egypt, +20", "+20");
        map.put("Fiji Islands, +679", "+679");
        map.put("Finland, +358", "+358");
        map.put("France, +33", "+33");
        map.put("Germany, +49", "+49");
        map.put("Greece, +30", "+30");
        map.put("Hong Kong, +852", "+852");
        map.put("Hungary, +36", "+36");
        map.put("Iceland, +354", "+354");
        map.put("India, +91", "+91");
        map.put("Indonesia, +62", "+62");
        map.put("Iran, +98", "+98");
        map.put("Iraq, +964", "+964");
        map.put("Ireland, +353", "+353");
        map.put("Israel, +972", "+972");
        map.put("Italy, +39", "+39");
        map.put("Jamaica, +1-876", "+1-876");
        map.put("Japan, +81", "+81");
        map.put("Jordan, +962", "+962");
        map.put("Kenya, +254", "+254");
        map.put("Korea (South), +82", "+82");
        map.put("Kuwait, +965", "+965");
        map.put("Lebanon, +961", "+961");
        map.put("Libya, +218", "+218");
        map.put("Malaysia, +60", "+60");
        map.put("Maldives, +960", "+960");
        map.put("Malta, +356", "+356");
        map.put("Mauritius, +230", "+230");
        map.put("Mexico, +52", "+52");
        map.put("Mongolia, +976", "+976");
        map.put("Morocco, +212", "+212");
        map.put("Nepal, +977", "+977");
        map.put("Netherlands, +31", "+31");
        map.put("New Zealand, +64", "+64");
        map.put("Nicaragua, +505", "+505");
        map.put("Norway, +47", "+47");
        map.put("Oman, +968", "+968");
        map.put("Pakistan, +92", "+92");
        map.put("Palestinian Settlements, +970", "+970");
        map.put("Panama, +507", "+507");
        map.put("Paraguay, +595", "+595");
        map.put("Peru, +51", "+51");
        map.put("Philippines, +63", "+63");
        map.put("Poland, +48", "+48");
        map.put("Portugal, +351", "+351");
        map.put("Qatar, +974", "+974");
        map.put("Romania, +40", "+40");
        map.put("Russia, +7", "+7");
        map.put("Saudi Arabia, +966", "+966");
        map.put("Seychelles Republic, +248", "+248");
        map.put("Singapore, +65", "+65");
        map.put("South Africa, +27", "+27");
        map.put("Spain, +34", "+34");
        map.put("Sri Lanka, +94", "+94");
        map.put("Sudan, +249", "+249");
        map.put("Sweden, +46", "+46");
        map.put("Switzerland, +41", "+41");
        map.put("Syria, +963", "+963");
        map.put("Taiwan, +886", "+886");
        map.put("Thailand, +66", "+66");
        map.put("Tunisia, +216", "+216");
        map.put("Turkey, +90", "+90");
        map.put("Ukraine, +380", "+380");
        map.put("United Arab Emirates, +971", "+971");
        map.put("United Kingdom, +44", "+44");
        map.put("United States of America, +1", "+1");
        map.put("Uruguay, +598", "+598");
        map.put("Venezuela, +58", "+58");
        map.put("Vietnam, +84", "+84");
        map.put("Yemen, +967", "+967");


        // keySet and values of a TreeMap both iterate in key order, so index i in these two lists
        // refers to the same entry; the row click relies on that.
        final ArrayList<String> countryList_key = new ArrayList<String>();
        final ArrayList<String> countryCode_value = new ArrayList<String>();
        countryList_key.addAll(map.keySet());
        countryCode_value.addAll(map.values());

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity(), 5);
        LayoutInflater li = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.layout_country_code, null);
        builder.setTitle("Country code");

        builder.setView(promptsView);
        // show returns the dialog, which the row click needs in order to dismiss it.
        final AlertDialog dialog = builder.show();
        ListView listView = (ListView) promptsView.findViewById(R.id.country_code_list);
        listView.setAdapter(new CountryCodeListAdapter(getActivity(), countryList_key));
        // Example: tapping the row India, +91 at index i dismisses the dialog, writes +91 from the
        // value list at the same index and hides the hint image.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.dismiss();
                txtView.setText(countryCode_value.get(i));
                imageView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Handles each reply from a BackendTask started here. Code 10001 counts as success, and action
     * picks its meaning; any other code brings the form back, with 60001 shown inside the OTP
     * dialog and the rest sent to the shared error display. Exceptions are logged, not thrown.
     */
    @Override
    public void requestCompleted(Object response) {
        super.requestCompleted(response);
        try {
            if (response != null) {
                Gson gson = new Gson();
                // The response is cast to String and parsed as GenericRes; a reply without a
                // status falls through without changing the UI.
                GenericRes updateProfileRes = gson.fromJson((String) response, GenericRes.class);
                EditText editEmail = (EditText) getActivity().findViewById(R.id.edit_txt_initial_email);
                TextView txtDone = (TextView) getActivity().findViewById(R.id.txt_initial_done);

                if (updateProfileRes != null && updateProfileRes.getStatus() != null) {
                    int resCode = updateProfileRes.getStatus().getResCode();
                    if (updateProfileRes.getStatus().getResCode() == 10001) {
                        if ("verifyPhoneAndRegister".equals(action)) {
                            // The registration analytics event fires only when registration succeeds.
                            fireCampaignRegister();
                            // Hides only the progress panel; the form stays hidden because the
                            // fragment is about to be replaced.
                            showProgress(false, false);
                            AuthenticateRes authenticateRes = ((SuperLoginActivity) getActivity()).getAuthenticateRes();
                            if (authenticateRes != null) {
                                // The address typed in the form, not the one from the login reply,
                                // is saved as the login email.
                                saveEmail(editEmail.getText().toString());
                                // For login type L the names typed here are copied into the login
                                // reply before connectLinkedInAPI builds its request.
                                if (authenticateRes.getResponse() != null
                                        && authenticateRes.getResponse().getLoginType() != null &&
                                        authenticateRes.getResponse().getLoginType().equalsIgnoreCase("L")) {
                                    authenticateRes.getResponse().setFirstName(updateProfileReq.getFirstName());
                                    authenticateRes.getResponse().setLastName(updateProfileReq.getLastName());
                                    connectLinkedInAPI();
                                }
                                ((SuperLoginActivity) getActivity()).setFirstLoginDone();
                                authenticateRes.setLoginStatus(true);
                                authenticateRes.getResponse().setEmail(editEmail.getText().toString());
                                updateProfileReq.setEmailID(editEmail.getText().toString());
                                authenticateRes.setViewProfileModel(updateProfileReq);
                                authenticateRes.getResponse().setMobileNo(updateProfileReq.getProfile().getMobNum());
                                authenticateRes.getResponse().setCountryCode(updateProfileReq.getProfile().getMobCode());
                                DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                                databaseHelper.loginSuccess(authenticateRes);
                                // Analytics failures are swallowed here so they cannot stop the
                                // move to the next step.
                                try {
                                    if (authenticateRes.getResponse().getLoginType() != null && authenticateRes.getResponse().getLoginType().equalsIgnoreCase("F")) {
                                        ((SuperLoginActivity) getActivity()).trackEventData(EPConstants.G_ANALYTICS_EVENT_REGISTER_FB_SUCCESS, "Login and Registration");
                                    } else if (authenticateRes.getResponse().getLoginType() != null && authenticateRes.getResponse().getLoginType().equalsIgnoreCase("G")) {
                                        ((SuperLoginActivity) getActivity()).trackEventData(EPConstants.G_ANALYTICS_EVENT_REGISTER_G_PLUS_SUCCESS, "Login and Registration");
                                    } else if (authenticateRes.getResponse().getLoginType() != null && authenticateRes.getResponse().getLoginType().equalsIgnoreCase("L")) {
                                        ((SuperLoginActivity) getActivity()).trackEventData(EPConstants.G_ANALYTICS_EVENT_REGISTER_LI_SUCCESS, "Login and Registration");
                                    }
                                } catch (Exception e) {
                                }
                                // Skill set-up is the last initial step: SkillsFragment sends the
                                // skills as a plain profile update and opens the main screen.
                                otpAlertDialog.dismiss();
                                // Clearing action keeps the request passed on from carrying this
                                // step's OTP action.
                                updateProfileReq.setAction(null);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("profile_data", updateProfileReq);
                                SkillsFragment skillsFragment = new SkillsFragment();
                                skillsFragment.setArguments(bundle);
                                // commitAllowingStateLoss lets the replace go through even if the
                                // activity has already saved its state, which a late reply can
                                // hit; no back-stack entry is added.
                                getFragmentManager().beginTransaction().replace(R.id.frame_login, skillsFragment).commitAllowingStateLoss();
                            }
                        } else if ("sendOTP".equals(action)) {
                            // After a resend the link comes back and the spinner goes; the flag is
                            // reset either way so the next Done can verify.
                            if (resendOTP) {
                                textResendOTP.setVisibility(View.VISIBLE);
                                resendOTPprogressBar.setVisibility(View.GONE);
                            }
                            resendOTP = false;
                            txtDone.setVisibility(View.VISIBLE);
                            // A dialog still open is reused, so a resend does not stack a second
                            // one; a dismissed or never-built dialog is shown anew.
                            if (otpAlertDialog == null || (otpAlertDialog != null && !otpAlertDialog.isShowing())) {
                                showOTPDialog();
                            }
                        }
                    } else {
                        // Any failure code brings the form back and ends a pending resend.
                        showProgress(false, true);
                        if (resendOTP) {
                            resendOTP = false;
                            textResendOTP.setVisibility(View.VISIBLE);
                            resendOTPprogressBar.setVisibility(View.GONE);
                        }
                        // Code 60001 is handled inside the OTP dialog: the field is cleared, which
                        // through the text watcher also clears otp, and the error text and verify
                        // button return. Other codes go to CommonUtil.displayDismissError.
                        if (resCode == 60001) {
                            EditText editTextOTP = (EditText) otpAlertDialog.findViewById(R.id.edit_txt_register_otp);
                            editTextOTP.setText("");
                            TextView errorText = (TextView) otpAlertDialog.findViewById(R.id.txt_register_dialog_error);
                            errorText.setVisibility(View.VISIBLE);
                            verifyOTP.setVisibility(View.VISIBLE);
                            verifyProgressbar.setVisibility(View.GONE);
                        } else
                            CommonUtil.displayDismissError(resCode, getActivity());
                    }
                }
            }
        } catch (Exception e) {
            // Stack traces print only when CommonUtil.isPrintDebug allows; every caught exception
            // is also logged to Crashlytics.
            if (CommonUtil.isPrintDebug()) {e.printStackTrace();}
            Crashlytics.logException(e);
        }
    }

    /**
     * Runs when the backend task itself fails. It brings the form back, drops a pending resend,
     * puts back the dialog's resend and verify controls if the dialog is open, and shows a generic
     * error under the form; the dialog stays open so the user can retry.
     */
    @Override
    public void errorCallBack(Object response) {
        super.errorCallBack(response);
        try {
            showProgress(false, true);
            resendOTP = false;
            // The dialog widgets are touched only while it is showing, since they exist only after
            // showOTPDialog has run.
            if (otpAlertDialog != null && otpAlertDialog.isShowing()) {
                textResendOTP.setVisibility(View.VISIBLE);
                resendOTPprogressBar.setVisibility(View.GONE);
                verifyOTP.setVisibility(View.VISIBLE);
                verifyProgressbar.setVisibility(View.GONE);
            }
            // The activity can be gone if the failure arrives after the fragment has detached.
            if (getActivity() != null) {
                TextView txtError = (TextView) getActivity().findViewById(R.id.txt_initial_error);
                txtError.setVisibility(View.VISIBLE);
                txtError.setText(getResources().getString(R.string.error_some_prob));
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {e.printStackTrace();}
            Crashlytics.logException(e);
        }
    }

    /**
     * Shared click handler for the country-code view and Done. Its name shadows
     * View.OnClickListener inside this fragment.
     */
    public class OnClickListener implements View.OnClickListener {

        public OnClickListener() {
        }

        @Override
        public void onClick(View v) {
            TextView txtCountryCode = (TextView) getActivity().findViewById(R.id.txt_general_profile_country_code);
            EditText editTextNum = (EditText) getActivity().findViewById(R.id.editTxt_general_profile_phone);
            EditText editEmail = (EditText) getActivity().findViewById(R.id.edit_txt_initial_email);
            EditText editReferralCode = (EditText) getActivity().findViewById(R.id.edit_txt_initial_ref_code);
            EditText editFirstName = (EditText) getActivity().findViewById(R.id.edit_txt_initial_first_name);
            EditText editLastName = (EditText) getActivity().findViewById(R.id.edit_txt_initial_last_name);
            switch (v.getId()) {
                case R.id.txt_general_profile_country_code:
                    txtCountryCode.setError(null);
                    displayCountryCode(txtCountryCode);
                    break;
                case R.id.txt_initial_done:
                    // Done is the one place that fills and sends the request; resend, verify and
                    // the SMS event all arrive here by performClick, so every path gets the same
                    // validation.
                    if (checkValidation()) {
                        try {

                            // Example: a chosen +44 is sent as it is, while a blank code field
                            // sends +91.
                            if (txtCountryCode != null && !txtCountryCode.getText().toString().equals("")) {
                                updateProfileReq.getProfile().setMobCode("" + txtCountryCode.getText().toString());
                            } else {
                                updateProfileReq.getProfile().setMobCode("+91");
                            }
                            // The referral code is set only when non-empty, so any value already
                            // on the request is kept otherwise.
                            if (CommonUtil.checkNull(editReferralCode.getText().toString())) {
                                updateProfileReq.setRefCode(editReferralCode.getText().toString());
                            }
                            updateProfileReq.setFirstName(editFirstName.getText().toString());
                            updateProfileReq.setLastName(editLastName.getText().toString());
                            updateProfileReq.getProfile().setMobNum(editTextNum.getText().toString());
                            updateProfileReq.setNewEmailId(editEmail.getText().toString());

                            // A pending resend always sends sendOTP; otherwise a non-empty otp
                            // sends verifyPhoneAndRegister with the code; otherwise this is the
                            // first press, which also shows the progress panel before sending
                            // sendOTP. Example: the first press with no OTP takes the last branch,
                            // and after the code arrives the verify button reaches the middle one.
                            if (resendOTP) {
                                action = "sendOTP";
                                updateProfileReq.setAction(action);
                            } else if (CommonUtil.checkNull(otp)) {
                                action = "verifyPhoneAndRegister";
                                updateProfileReq.setAction(action);
                                updateProfileReq.setOtp(otp);
                            } else {
                                showProgress(true, false);
                                action = "sendOTP";
                                updateProfileReq.setAction(action);
                            }
                            // register_email is written before each request; fireCampaignRegister
                            // later reads it as the user attribute.
                            SharedPreferences emailPreferences = getActivity().getSharedPreferences(
                                    "ES_preference", Context.MODE_PRIVATE);
                            emailPreferences.edit()
                                    .putString("register_email", editEmail.getText().toString())
                                    .commit();
                            updateAPI();
                        } catch (Exception e) {
                            if (CommonUtil.isPrintDebug()) {e.printStackTrace();}
                            Crashlytics.getInstance().core.logException(e);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the same address under login_email in two preference files, Email_preference and
     * ES_preference; commit writes synchronously before returning.
     */
    private void saveEmail(String email) {
        SharedPreferences emailPreferences = getActivity().getSharedPreferences(
                "Email_preference", Context.MODE_PRIVATE);
        emailPreferences.edit()
                .putString("login_email", email)
                .commit();
        emailPreferences = getActivity().getSharedPreferences(
                "ES_preference", Context.MODE_PRIVATE);
        emailPreferences.edit()
                .putString("login_email", email)
                .commit();
    }

    /**
     * Copies the campaign values from the Campaign preferences into fields, each defaulting to an
     * empty string; utm_term is read from the app_or_job_or_tile key.
     */
    public void getCampaignSharedPref() {
        try {
            SharedPreferences appPref = getActivity().getSharedPreferences("Campaign", Context.MODE_PRIVATE);
            sharedReferralCode = appPref.getString("SHARED_REFER_CODE", "");
            sharedJobID = appPref.getString("SHARED_JOB_ID", "");
            utm_source = appPref.getString("utm_source", "");
            utm_medium = appPref.getString("utm_medium", "");
            utm_term = appPref.getString("app_or_job_or_tile", "");
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {e.printStackTrace();}
            Crashlytics.logException(e);
        }
    }

    /**
     * Sends the registration event to both analytics paths. With a referral code the
     * AnalyticsHelper call and the event attributes also carry the three utm values and the code;
     * without one a shorter call is made and those attributes are left out. Time, user and
     * duration are always added, duration measured from PREF_APP_START_TIME in ES_preference to
     * now, and the push event is tracked only if moEHelper was created in onStart.
     */
    public void fireCampaignRegister() {
        try {
            AnalyticsHelper analyticsHelper = new AnalyticsHelper(getActivity());
            PayloadBuilder builder = new PayloadBuilder();
            SharedPreferences preferences = getActivity().getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
            builder.putAttrString("screen", EPConstants.ANALYTICS_SCREEN_REGISTER);
            if (CommonUtil.checkNull(sharedReferralCode)) {
                analyticsHelper.pushAnalyticsData(sharedJobID, EPConstants.ANALYTICS_EVENT_REGISTER, "", EPConstants.ANALYTICS_SCREEN_REGISTER, utm_source, utm_medium, utm_term, sharedReferralCode);
                builder.putAttrString("utm_source", utm_source);
                builder.putAttrString("utm_medium", utm_medium);
                builder.putAttrString("utm_term", utm_term);
                builder.putAttrString("referralCode", sharedReferralCode);
            } else {
                analyticsHelper.pushAnalyticsData(sharedJobID, EPConstants.ANALYTICS_EVENT_REGISTER, "", EPConstants.ANALYTICS_SCREEN_REGISTER);
            }
            builder.putAttrString("time", CommonUtil.getCurrentTime());
            builder.putAttrString("user", preferences.getString("register_email", ""));
            builder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(preferences.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));
            if (moEHelper != null)
                moEHelper.trackEvent(EPConstants.ANALYTICS_EVENT_REGISTER, builder.build());
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {e.printStackTrace();}
            Crashlytics.logException(e);
        }
    }

    /**
     * Links an extra account after an L-type registration by posting a connectAccount request. It
     * needs both the login reply and the stored account data from the activity; without either
     * nothing is sent. User id and profile URL come from the JSON keys id and publicProfileUrl,
     * where a missing key throws, is logged and stops the request.
     */
    private void connectLinkedInAPI() {
        try {
            ConnectAccountReq connectAccountReq = new ConnectAccountReq();
            AuthenticateRes authenticateRes = null;
            LinkedinData linkedinData = null;
            if (getActivity() != null) {
                authenticateRes = ((SuperLoginActivity) getActivity()).getAuthenticateRes();
                linkedinData = ((SuperLoginActivity) getActivity()).getLinkedinData();
            }
            if (authenticateRes != null && authenticateRes.getResponse() != null && linkedinData != null) {
                connectAccountReq.setCurrentLoginType(authenticateRes.getResponse().getLoginType());
                // The email is the new address that the Done handler put on updateProfileReq.
                connectAccountReq.setEmailID(updateProfileReq.getNewEmailId());
                connectAccountReq.setUserSecurityToken(authenticateRes.getResponse().getUserSecurityToken());
                connectAccountReq.setAddAccountType("L");
                JSONObject jsonObject = linkedinData.getJsonObject();
                connectAccountReq.setUserID(jsonObject.getString("id"));
                connectAccountReq.setNewToken(linkedinData.getToken());
                connectAccountReq.setLinkedinProfile(jsonObject.getString("publicProfileUrl"));
                connectAccountReq.setAction("add");
                Gson gson = new Gson();
                String authentication = gson.toJson(connectAccountReq);
                // A local task, separate from the task field, with this fragment passed as its
                // callback target.
                BackendTask backendTask = new BackendTask(this, getActivity());
                backendTask.getData(authentication, "connectAccount");
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * Receives event-bus events between onStart and onStop. An SMS event carries the received code
     * in its job id; the code is written into the OTP field, which updates otp through the
     * watcher, and Done is clicked so verification starts without a tap. It expects the OTP dialog
     * to exist, and any exception is printed and dropped.
     */
    @Subscribe
    public void onMessageEvent(Event event) {
        if (event != null) {
            try {
                switch (event.getEvent()) {
                    case EventConstants.EVENT_SMS_RECEIVED:
                        if (CommonUtil.checkNull(event.getJobID())) {
                            EditText editTextOTP = (EditText) otpAlertDialog.findViewById(R.id.edit_txt_register_otp);
                            editTextOTP.setText(event.getJobID());
                            TextView txtSignUp = (TextView) getActivity().findViewById(R.id.txt_initial_done);
                            txtSignUp.performClick();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // task is null until the first Done click, hence the check.
        if (task != null)
            task.cancelTask(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops event delivery while the fragment is stopped; onStart registers again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
