/*
 * Drives the sign-up screen: it validates the form, asks the backend to send a one-time password,
 * collects that code in a dialog (typed or delivered by an SMS event), and then sends the same
 * form again with the code to verify the phone and create the account. Every backend call goes
 * through BackendTask, whose replies come back to requestCompleted or errorCallBack. The field
 * action records which kind of register request was last sent, so those callbacks know how to read
 * the reply. The OTP dialog never calls the backend itself: its Verify and Resend buttons set
 * state (otp, resendOTP) and then click the sign-up button, so every request passes through
 * checkValidation and APIRegister. On success the account is stored locally, analytics are pushed,
 * profile and order history are requested, and the activity hands over to the main screen.
 */
package com.zenletix.videointerview.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.zenletix.videointerview.model.GetDataGenericReq;
import com.zenletix.videointerview.model.JobReq;
import com.zenletix.videointerview.model.RegisterReq;
import com.zenletix.videointerview.model.Status;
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

/**
 * Expects its host to be both a LoginActivity and a SuperLoginActivity, since it casts
 * getActivity() to each.
 */
public class RegisterFragment extends SuperFragment
	{
    public static final String TAG = "Register Fragment";
    /**
     * Holds the most recently started request. Each new call replaces it, so onPause can cancel
     * only the latest one.
     */
    BackendTask backendTask;
    /**
     * These views live inside the OTP dialog and stay null until showOTPDialog runs, which is why
     * errorCallBack checks them before use.
     */
    ProgressBar resendOTPprogressBar;
    private Dialog otpAlertDialog;
    EditText editTextOTP;
    TextView textResendOTP, verifyOTP;
    /**
     * otp mirrors the OTP field's text through its TextWatcher; once it is non-empty, APIRegister
     * sends a verify request instead of a send-OTP request. action names the last request type
     * ("sendOTP" or "verifyPhoneAndRegister") and is read by both callbacks.
     */
    String otp, action;
    /**
     * Country-code indicator, hidden once the user picks a code from the list.
     */
    ImageView imageView;
    ProgressBar verifyProgressbar;
    MoEHelper moEHelper;
    /**
     * Push token read from the notification preferences and sent as device info with the verify
     * request.
     */
    String gcmToken;
    /**
     * True while a resend-OTP request is pending. It forces APIRegister to send "sendOTP" even
     * when an OTP was already typed, and both callbacks reset it.
     */
    boolean resendOTP = false;

    /**
     * Campaign values copied from the "Campaign" preferences by getCampaignSharedPref and later
     * attached to the registration analytics event.
     */
    String sharedReferralCode, sharedJobID, utm_source,
            utm_medium, utm_term;

    /**
     * Records the register screen view with the host activity before inflating the layout.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        ((LoginActivity) getActivity()).trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_REGISTER);
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    /**
     * The EventBus registration pairs with the unregister in onStop. The isRegistered guard
     * prevents a second registration, which EventBus would reject with an exception.
     */
    public void onStart()
    {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        moEHelper = new MoEngageUtil().getInstanceMoenge(getActivity());
        // Only the direct children of the register root get the keyboard-hiding touch listener;
        // deeper views are not visited.
        hideKeypad(getActivity().findViewById(R.id.relative_register_main));
        getCampaignSharedPref();
        initializeUI();

    }


    /**
     * Walks one level of the given group and hands each child to setupUI; a view that is not a
     * ViewGroup gets nothing. Any exception is reported to Crashlytics instead of crashing the
     * screen.
     */
    private void hideKeypad(View view) {
        try {
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View innerView = ((ViewGroup) view).getChildAt(i);
                    setupUI(innerView);
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
            }
            Crashlytics.logException(e);
        }
    }

    private void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    CommonUtil.hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so clicks and scrolling on the
                    // view still work after the keyboard is hidden.
                    return false;
                }
            });
        }
    }

    /**
     * Binds the form each time the fragment starts. It shows or hides the referral row by the
     * white-label flag and prefills that row from the stored campaign code. It attaches the shared
     * click listener to the navigation, legal-page, country-code and sign-up views, and adds
     * error-clearing watchers to the four required text fields.
     */
    private void initializeUI()
	{
        TextView txtLoginHere = (TextView) getActivity().findViewById(R.id.txt_register_login_here);
        TextView txtSignUp = (TextView) getActivity().findViewById(R.id.txt_register_sign_up);
        TextView terms = (TextView) getActivity().findViewById(R.id.txt_register_terms);
        TextView condition = (TextView) getActivity().findViewById(R.id.txt_register_conditions);
        ImageView imgBack = (ImageView) getActivity().findViewById(R.id.img_register_back);
        LinearLayout pd = (LinearLayout) getActivity().findViewById(R.id.linear_register_pd);
        TextView linearCountrycode = (TextView) getActivity().findViewById(R.id.txt_register_country_code);
        imageView = (ImageView) getActivity().findViewById(R.id.image_register_countrycode);
        EditText editFirstName = (EditText) getActivity().findViewById(R.id.edit_txt_register_first_name);
        EditText editLastName = (EditText) getActivity().findViewById(R.id.edit_txt_register_last_name);
        EditText editEmail = (EditText) getActivity().findViewById(R.id.edit_txt_register_email);
        EditText phoneNum = (EditText) getActivity().findViewById(R.id.txt_register_phone);
        LinearLayout linearReferral = (LinearLayout) getActivity().findViewById(R.id.linear_register_referral);
        View viewReferral = (View) getActivity().findViewById(R.id.view_register_referral);
        EditText editRefCode = (EditText) getActivity().findViewById(R.id.edit_txt_register_ref_code);
        SharedPreferences appPref = getActivity().getSharedPreferences("Campaign", Context.MODE_PRIVATE);
        if (WhiteLabelledConstants.JOB_REFERRAL_ENABLED) {
            linearReferral.setVisibility(View.VISIBLE);
            viewReferral.setVisibility(View.VISIBLE);
            editRefCode.setText(appPref.getString("SHARED_REFER_CODE", ""));
        } else {
            linearReferral.setVisibility(View.GONE);
            viewReferral.setVisibility(View.GONE);
        }
        // Hides the progress row and shows sign-up again, so a restart does not leave the screen
        // in its loading state.
        pd.setVisibility(View.GONE);
        txtSignUp.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(new OnClickListener());
        txtLoginHere.setOnClickListener(new OnClickListener());
        txtSignUp.setOnClickListener(new OnClickListener());
        terms.setOnClickListener(new OnClickListener());
        condition.setOnClickListener(new OnClickListener());
        linearCountrycode.setOnClickListener(new OnClickListener());
        ValidationCheck(editFirstName, getResources().getString(R.string.register_validate_first_name));
        ValidationCheck(editLastName, getResources().getString(R.string.register_validate_last_name));
        ValidationCheck(editEmail, getResources().getString(R.string.login_validate_email));
        ValidationCheck(phoneNum, getResources().getString(R.string.error_empty_phone));
        // A code delivered through the campaign is locked: the field accepts no typing and cannot
        // gain focus. With no stored code, the field stays editable as plain text. This runs even
        // when the referral row is hidden.
        if (!appPref.getString("SHARED_REFER_CODE", "").trim().isEmpty()) {
            editRefCode.setInputType(InputType.TYPE_NULL);
            editRefCode.setFocusable(false);
        } else {
            editRefCode.setFocusableInTouchMode(true);
            editRefCode.setFocusable(true);
            editRefCode.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * One class handles every clickable view of the form by switching on the view id. A new
     * instance is made per view, but it keeps no state of its own.
     */
    public class OnClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.img_register_back:
                    CommonUtil.hideSoftKeyboard(getActivity());
                    ((SuperLoginActivity) getActivity()).goToLoginScreen();
                    break;
                case R.id.txt_register_login_here:
                    CommonUtil.hideSoftKeyboard(getActivity());
                    ((SuperLoginActivity) getActivity()).goToLoginScreen();
                    break;
                // The terms and privacy links open inside the app through loadHTML, not in a
                // browser.
                case R.id.txt_register_terms:
                    loadHTML("https://www.app-vendor.example/termsAndConditions", getResources().getString(R.string.title_toc));
                    break;
                case R.id.txt_register_conditions:
                    loadHTML("https://www.app-vendor.example/privacyAndPolocy", getResources().getString(R.string.title_privacy));
                    break;

                // The tapped view is the country-code TextView itself, so textView and countryCode
                // refer to the same view. Its error is cleared before the picker opens.
                case R.id.txt_register_country_code:
                {
                    TextView textView = (TextView) getActivity().findViewById(v.getId());
                    TextView countryCode = (TextView) getActivity().findViewById(R.id.txt_register_country_code);
                    countryCode.setError(null);
                    displayCountryCode(textView);
                    break;
                }
                // Reached both from a real tap and from the OTP dialog's performClick calls, so
                // validation runs again before every resend and every verify.
                case R.id.txt_register_sign_up:
                    TextView txtError = (TextView) getActivity().findViewById(R.id.txt_register_dialog_error);
                    EditText editFirstName = (EditText) getActivity().findViewById(R.id.edit_txt_register_first_name);
                    EditText editLastName = (EditText) getActivity().findViewById(R.id.edit_txt_register_last_name);
                    EditText editEmail = (EditText) getActivity().findViewById(R.id.edit_txt_register_email);
                    EditText editRefCode = (EditText) getActivity().findViewById(R.id.edit_txt_register_ref_code);
                    txtError.setVisibility(View.GONE);
                    if (checkValidation(editFirstName, editLastName, editEmail)) {
                        ((SuperLoginActivity) getActivity()).trackEventData(EPConstants.G_ANALYTICS_EVENT_REGISTRATION_START, "Login and Registration");
                        CommonUtil.hideSoftKeyboard(getActivity());
                        // Choosing the referral code: when the field is empty, the stored campaign
                        // code is used if present, otherwise no code is sent. When the field has
                        // text, that text wins. For example, an empty field with stored code ABC
                        // sends ABC.
                        String refCode = "";
                        if (!CommonUtil.checkNull(editRefCode.getText().toString())) {
                            SharedPreferences appPref = getActivity().getSharedPreferences("Campaign", Context.MODE_PRIVATE);
                            if (CommonUtil.checkNull(appPref.getString("SHARED_REFER_CODE", ""))) {
                                refCode = appPref.getString("SHARED_REFER_CODE", "");
                            }
                        } else {
                            refCode = editRefCode.getText().toString();
                        }
                        APIRegister(editFirstName.getText().toString(), editLastName.getText().toString(), editEmail.getText().toString(), refCode);
                    }
                    break;
            }
        }
    }

    /**
     * Opens a dialog listing countries and writes the chosen dialling code into the given
     * TextView. Failures while building the dialog are logged, not thrown.
     */
    public void displayCountryCode(final TextView textView) {
        try {
            // A TreeMap sorts the labels alphabetically, so the list shows countries in name
            // order. Each label embeds its code, which keeps Canada and the United States as
            // separate entries although both map to +1.
            Map<String, String> map = new TreeMap<String, String>();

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

            // The keySet and values of a TreeMap iterate in the same key order, so index i of both
            // lists refers to the same country. The click handler relies on this to turn a list
            // position into a code.
            final ArrayList<String> countryList_key = new ArrayList<>();
            final ArrayList<String> countryCode_value = new ArrayList<>();

            countryList_key.addAll(map.keySet());
            countryCode_value.addAll(map.values());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 5);

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            View convertView = inflater.inflate(R.layout.layout_country_code, null);


            builder.setTitle("Country code");
            builder.setView(convertView);
            // show() both builds and displays the dialog; the returned instance is kept so the
            // item click can dismiss it.
            final AlertDialog dialog = builder.show();
            ListView listView = (ListView) convertView.findViewById(R.id.country_code_list);
            listView.setAdapter(new CountryCodeListAdapter(getActivity(), countryList_key));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    // For example, tapping the row "India, +91" writes "+91" into the country
                    // field and hides the indicator image.
                    textView.setText(countryCode_value.get(position));
                    imageView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Replaces the login container with an HTMLFragment, passing the page address and title as
     * arguments. Adding the transaction to the back stack lets Back return to the register form.
     */
    private void loadHTML(String htmlResUrl, String pageName)
    {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_WEB_ADDRESS", htmlResUrl);
        bundle.putString("BUNDLE_PAGE_NAME", pageName);
        HTMLFragment htmlFragment = new HTMLFragment();
        htmlFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.frame_login, htmlFragment);
        fragmentTransaction.addToBackStack("loadHTML");
        fragmentTransaction.commit();
    }

    /**
     * Adds a watcher that removes the field's error once it holds any non-blank text. The same
     * check runs in all three callbacks, so whichever fires first clears it. Blank text never sets
     * an error here; only checkValidation does that.
     */
    private void ValidationCheck(final EditText editText, final String error)
    {
        editText.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.toString().trim().length() > 0)
                {
                    editText.setError(null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                if (s.toString().trim().length() > 0)
                {
                    editText.setError(null);
                }
            }

            public void afterTextChanged(Editable s)
            {
                if (s.toString().trim().length() > 0)
                {
                    editText.setError(null);
                }
            }
        });
    }

    /**
     * Builds one RegisterReq from the form and sends it as JSON to the "register" endpoint. The
     * same method serves three cases, chosen by fragment state rather than by its parameters: a
     * resend, a verify once an OTP has been typed, or the first send-OTP request.
     */
    private void APIRegister(String firstName, String lastName, String email, String refCode)
    {
        try
        {
            TextView txtRegister = (TextView) getActivity().findViewById(R.id.txt_register_sign_up);
            TextView countryCode = (TextView) getActivity().findViewById(R.id.txt_register_country_code);
            EditText phoneNum = (EditText) getActivity().findViewById(R.id.txt_register_phone);
            EditText password = (EditText) getActivity().findViewById(R.id.edit_txt_register_password);
            LinearLayout pd = (LinearLayout) getActivity().findViewById(R.id.linear_register_pd);

            String preferences = getString(R.string.notif_pref);
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(preferences, Context.MODE_PRIVATE);
            // The push token is read on every call, so the verify request carries the value
            // currently stored.
            gcmToken = sharedPreferences.getString("com.zenletix.videointerviewgcm_token", "");

            RegisterReq req = new RegisterReq();
            req.setEmailID(email);
            req.setFirstName(firstName);
            req.setLastName(lastName);
            req.setPassword(password.getText().toString());
            // An empty country field falls back to "+91"; checkValidation normally blocks an empty
            // code before this point.
            if (countryCode != null && !countryCode.getText().toString().equals("")) {
                req.setCountryCode("" + countryCode.getText().toString());
            } else {
                req.setCountryCode("+91");
            }
            req.setMobileNo(phoneNum.getText().toString());
            // The referral code is attached only when non-empty; otherwise the request field is
            // left unset.
            if (CommonUtil.checkNull(refCode)) {
                req.setRefCode(refCode);
            }

            // The resend flag is checked first, so a resend still asks for a new OTP even if an
            // old code was typed. Only the first send hides the sign-up button and shows the
            // form's progress row; resend and verify show their own spinners inside the OTP
            // dialog.
            if (resendOTP) {
                action = "sendOTP";
                req.setAction(action);
            } else if (CommonUtil.checkNull(otp)) {
                action = "verifyPhoneAndRegister";
                req.setAction(action);
                req.setOtp(otp);
                req.setDeviceInfo(gcmToken);
            } else {
                txtRegister.setVisibility(View.GONE);
                pd.setVisibility(View.VISIBLE);
                action = "sendOTP";
                req.setAction(action);
            }
            Gson gson = new Gson();
            // Overwriting the field means onPause cancels this request if it is still running.
            backendTask = new BackendTask(this, getActivity());
            backendTask.getData(gson.toJson(req), "register");
        }
        catch (Exception e)
        {
            if (CommonUtil.isPrintDebug()) {
            }
        }
    }


    /**
     * Clears earlier errors, then tests the fields in a fixed order: first name, last name, email,
     * country code, phone, password presence, then password length. It stops at the first failure,
     * focuses that field and sets its message, so at most one error shows at a time. A password
     * needs at least five characters: four fails, five passes.
     */
    private boolean checkValidation(EditText editFirstName, EditText editLastName, EditText editEmail)
	{
        boolean isValid = true;
        EditText phoneNum = (EditText) getActivity().findViewById(R.id.txt_register_phone);
        TextView countryCode = (TextView) getActivity().findViewById(R.id.txt_register_country_code);
        EditText password = (EditText) getActivity().findViewById(R.id.edit_txt_register_password);
        editFirstName.setError(null);
        editLastName.setError(null);
        editEmail.setError(null);
        phoneNum.setError(null);
        countryCode.setError(null);
        if (!CommonUtil.checkNull(editFirstName.getText().toString()))	{
            isValid = false;
            editFirstName.requestFocus();
            editFirstName.setError(getResources().getString(R.string.register_validate_first_name));
        } else if (!CommonUtil.checkNull(editLastName.getText().toString())) {
            isValid = false;
            editLastName.requestFocus();
            editLastName.setError(getResources().getString(R.string.register_validate_last_name));
        } else if (!CommonUtil.isEmailValid(editEmail.getText().toString())) {
            isValid = false;
            editEmail.requestFocus();
            editEmail.setError(getResources().getString(R.string.login_validate_email));
        } else if (!CommonUtil.checkNull(countryCode.getText().toString())) {
            isValid = false;
            countryCode.requestFocus();
            countryCode.setError(getResources().getString(R.string.error_empty_country_code));
        } else if (!CommonUtil.isPhoneValid(phoneNum.getText().toString())) {
            isValid = false;
            phoneNum.requestFocus();
            if ("91".equals(countryCode.getText().toString())) {
                phoneNum.setError(getResources().getString(R.string.error_empty_phone));
            } else {
                phoneNum.setError(getResources().getString(R.string.error_empty_phone));
            }
        } else if (!CommonUtil.checkNull(password.getText().toString())) {
            isValid = false;
            password.requestFocus();
            password.setError(getResources().getString(R.string.error_empty_password));
        } else if(password.getText().toString().length()<5){
            isValid = false;
            password.requestFocus();
            password.setError(getResources().getString(R.string.error_invalid_password));
        }
        return isValid;
    }


    /**
     * Parses each reply as AuthenticateRes. Code 10001 means success and is read against action: a
     * verify completes the sign-up, while a send-OTP opens the OTP dialog. Code 60001 is shown
     * inside the dialog, and any other code goes to the shared error display. A reply without a
     * status only hides the progress row.
     */
    public void requestCompleted(Object holder)
    {
        super.requestCompleted(holder);
        try {
            // Campaign analytics fire only when a verify-and-register request succeeds.
            LinearLayout pd = (LinearLayout) getActivity().findViewById(R.id.linear_register_pd);
            TextView txtSignUp = (TextView) getActivity().findViewById(R.id.txt_register_sign_up);
            TextView view = (TextView) getActivity().findViewById(R.id.txt_register_dialog_error);
            pd.setVisibility(View.GONE);
            Gson gson = new Gson();
            // The holder is expected to be the raw JSON string; any other type fails the cast and
            // is caught below.
            AuthenticateRes authenticateRes = gson.fromJson((String) holder, AuthenticateRes.class);
            if (authenticateRes != null && authenticateRes.getStatus() != null) {

                Status status = authenticateRes.getStatus();
                int resCode = status.getResCode();
                if (resCode == 10001){
                    if ("verifyPhoneAndRegister".equals(action)) {
                        fireCampaignRegister();
                        try {
                            ((SuperLoginActivity) getActivity()).trackEventData(EPConstants.G_ANALYTICS_EVENT_REGISTER_ZENLETIX, "Login and Registration");
                        } catch (Exception e) {
                        }
                        // The MoEngage attributes are set in their own try block, so a failure
                        // there is logged but does not stop the login that follows.
                        try {
                            String preferences = getString(R.string.notif_pref);
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(preferences, Context.MODE_PRIVATE);
                            if (moEHelper != null) {
                                moEHelper.setUserAttribute("USER_ATTRIBUTE_UNIQUE_ID", sharedPreferences.getString("com.zenletix.videointerviewgcm_token", ""));
                                moEHelper.setUserAttribute("USER_ATTRIBUTE_USER_EMAIL", authenticateRes.getResponse().getEmail());
                            }
                        } catch (Exception e) {
                            if (CommonUtil.isPrintDebug()) {
                                e.printStackTrace();
                            }
                            Crashlytics.logException(e);
                        }
                        // Order matters here. The email and the logged-in record are saved before
                        // the follow-up calls, and before the main screen opens and this activity
                        // finishes.
                        saveEmail(authenticateRes.getResponse().getEmail());
                        authenticateRes.setLoginStatus(true);
                        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                        databaseHelper.loginSuccess(authenticateRes);
                        // The profile is fetched only for accounts that already have one; order
                        // history is requested in every case.
                        if (authenticateRes.getResponse() != null && authenticateRes.getResponse().isHasProfile()) {
                            callViewProfileAPI(authenticateRes.getResponse());
                        }
                        callOrderHistoryAPI(authenticateRes.getResponse());
                        ((LoginActivity) getActivity()).goToMainActivity();
                        getActivity().finish();
                    } else if ("sendOTP".equals(action)) {
                        // After a resend, the dialog's resend link returns and its spinner hides.
                        // The flag is then cleared so the next verify is not taken for a resend.
                        if (resendOTP) {
                            textResendOTP.setVisibility(View.VISIBLE);
                            resendOTPprogressBar.setVisibility(View.GONE);
                        }
                        resendOTP = false;
                        txtSignUp.setVisibility(View.VISIBLE);
                        // A dialog already on screen is kept, so a resend does not stack a second
                        // OTP dialog.
                        if (otpAlertDialog == null || (otpAlertDialog != null && !otpAlertDialog.isShowing())) {
                            showOTPDialog();
                        }

                    }

                } else {
                    txtSignUp.setVisibility(View.VISIBLE);
                    if (resendOTP) {
                        resendOTP = false;
                        textResendOTP.setVisibility(View.VISIBLE);
                        resendOTPprogressBar.setVisibility(View.GONE);
                    }
                    // For 60001 the typed code is cleared, the dialog's error text is shown and
                    // the Verify button is restored.
                    if (resCode == 60001) {
                            ((EditText) otpAlertDialog.findViewById(R.id.edit_txt_register_otp)).setText("");
                            ((TextView) otpAlertDialog.findViewById(R.id.txt_register_dialog_error)).setVisibility(View.VISIBLE);
                            verifyOTP.setVisibility(View.VISIBLE);
                            verifyProgressbar.setVisibility(View.GONE);
                    } else {
                        CommonUtil.displayDismissError(resCode, getActivity());
                    }
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
    }

	private void readOTP()
	{

    }

    /**
     * Stores the registered email under the same key in two preference files; the null check skips
     * the write when the fragment is detached.
     */
    private void saveEmail(String email) {
        if (getActivity() != null) {
            SharedPreferences preferences = getActivity().getSharedPreferences("Email_preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("login_email", email).apply();

            preferences = getActivity().getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
            editor = preferences.edit();
            editor.putString("login_email", email).apply();
        }
    }

    /**
     * Shows a non-cancelable alert whose only button returns to the login screen.
     */
    private void dialogSuccess(String message)
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 5);
        builder.setTitle(getResources().getString(R.string.alert));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
		{
            public void onClick(DialogInterface dialog, int which)
			{
                ((SuperLoginActivity) getActivity()).goToLoginScreen();
            }
        });
        builder.show();
    }

    /**
     * Handles a failed request by restoring every control a request may have hidden. It brings
     * back the dialog's resend and verify buttons (when the dialog exists) and the form's sign-up
     * button, then shows a generic error. The sign-up label is chosen from the last action. Only
     * Resources.NotFoundException is caught here.
     */
    @Override
    public void errorCallBack(Object genericType) {
        super.errorCallBack(genericType);
        try {
            // Resetting the flag first keeps the next request from being sent as a resend.
            resendOTP = false;
            if (textResendOTP != null && resendOTPprogressBar != null) {
                textResendOTP.setVisibility(View.VISIBLE);
                resendOTPprogressBar.setVisibility(View.GONE);
            }
            if (verifyOTP != null && verifyProgressbar != null) {
                verifyOTP.setVisibility(View.VISIBLE);
                verifyProgressbar.setVisibility(View.GONE);
            }
            LinearLayout pd = (LinearLayout) getActivity().findViewById(R.id.linear_register_pd);
            TextView txtLogin = (TextView) getActivity().findViewById(R.id.txt_register_sign_up);
            final TextView txtError = (TextView) getActivity().findViewById(R.id.txt_register_dialog_error);
            pd.setVisibility(View.GONE);
            txtLogin.setVisibility(View.VISIBLE);
            txtError.setVisibility(View.VISIBLE);
            txtError.setText(getResources().getString(R.string.error_some_prob));
            try {
                ((SuperLoginActivity) getActivity()).trackEventData(EPConstants.G_ANALYTICS_EVENT_REGISTRATION_FAILURE, "Login and Registration");
            } catch (Exception e) {
            }
            if ("verifyPhoneAndRegister".equals(action)) {
                txtLogin.setText(getResources().getString(R.string.register_label_create_acc));
            } else if ("sendOTP".equals(action)) {
                txtLogin.setText(getResources().getString(R.string.label_proceed));
            }
        } catch (Resources.NotFoundException e) {
            if (CommonUtil.isPrintDebug()) {
            }
        }
    }

    /**
     * Copies the campaign values into fields each time the fragment starts; missing keys read as
     * empty strings. utm_term comes from the "app_or_job_or_tile" key.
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
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds a non-cancelable OTP dialog and stores its views in fields so the callbacks and the
     * SMS event can reach them. It sends no request itself: Resend and Verify both go through the
     * form's sign-up click.
     */
    public void showOTPDialog() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = layoutInflater.inflate(R.layout.dialog_enter_otp, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setView(dialogView);
            otpAlertDialog = builder.create();
            // Replaces the default dialog window background with a transparent one, so only the
            // inflated layout is drawn.
            otpAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            otpAlertDialog.setCancelable(false);
            otpAlertDialog.show();
            editTextOTP = (EditText) otpAlertDialog.findViewById(R.id.edit_txt_register_otp);
            textResendOTP = (TextView) otpAlertDialog.findViewById(R.id.txt_register_resend_otp);
            verifyOTP = (TextView) otpAlertDialog.findViewById(R.id.txt_register_verify);
            resendOTPprogressBar = (ProgressBar) otpAlertDialog.findViewById(R.id.resend_progressbar);
            final TextView errorText = (TextView) otpAlertDialog.findViewById(R.id.txt_register_dialog_error);
            ImageView closeImage = (ImageView) otpAlertDialog.findViewById(R.id.image_close);
            verifyProgressbar = (ProgressBar) otpAlertDialog.findViewById(R.id.verify_progressbar);

            textResendOTP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag must be set before the click, so that APIRegister sends "sendOTP"
                    // rather than a verify.
                    resendOTP = true;
                    textResendOTP.setVisibility(View.GONE);
                    resendOTPprogressBar.setVisibility(View.VISIBLE);
                    TextView txtSignUp = (TextView) getActivity().findViewById(R.id.txt_register_sign_up);
                    txtSignUp.performClick();


                }
            });
            // The otp field follows the text: afterTextChanged stores the final value, so after
            // typing 1234, otp holds "1234". Clearing the box empties otp, which makes the next
            // sign-up a send-OTP request again.
            editTextOTP.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    otp = editTextOTP.getText().toString();

                }

                @Override
                public void afterTextChanged(Editable s) {
                    otp = editTextOTP.getText().toString();
                }
            });
            verifyOTP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty code shows an error and sends nothing. Otherwise the button is
                    // swapped for its spinner, and the sign-up click sends the verify request
                    // built from otp.
                    if (CommonUtil.checkNull(editTextOTP.getText().toString())) {
                        errorText.setVisibility(View.GONE);
                        verifyOTP.setVisibility(View.GONE);
                        verifyProgressbar.setVisibility(View.VISIBLE);
                        TextView txtSignUp = (TextView) getActivity().findViewById(R.id.txt_register_sign_up);
                        txtSignUp.performClick();
                    } else {
                        editTextOTP.setError("Enter OTP");
                    }
                }
            });

            // Closing only dismisses the dialog. otp keeps its value, so pressing sign-up again
            // goes straight to verify.
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   otpAlertDialog.dismiss();
                }
            });

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Reports the registration to the analytics helper and as a MoEngage event. The utm values and
     * the referral code are sent only when a campaign referral code was stored. The event always
     * carries the current time, the "register_email" value from ES_preference and the time elapsed
     * since PREF_APP_START_TIME.
     */
    public void fireCampaignRegister(){
 try {
     AnalyticsHelper analyticsHelper = new AnalyticsHelper(getActivity());
     SharedPreferences preferences = getActivity().getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
     PayloadBuilder builder = new PayloadBuilder();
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
     if (moEHelper != null) {
         moEHelper.trackEvent(EPConstants.ANALYTICS_EVENT_REGISTER, builder.build());
     }
 }
 catch (Exception e) {
     if (CommonUtil.isPrintDebug()) {
         e.printStackTrace();
     }
     Crashlytics.logException(e);
 }
}



    /**
     * Cancels the latest backend request when the screen leaves the foreground; earlier requests
     * are no longer referenced.
     */
    public void onPause()
	{
        super.onPause();
        if (backendTask != null)
		{
            backendTask.cancelTask(true);
        }
    }

    /**
     * Receives events posted on the default EventBus while the fragment is started. An
     * SMS-received event carries the OTP in its job-id value; a non-empty value fills the OTP
     * field and presses Verify, which sends the request as if the code were typed. Other events
     * are ignored.
     */
    @Subscribe
    public void onMessageEvent(Event event) {

        if (event != null) {
            try {
                switch (event.getEvent()) {
                    case EventConstants.EVENT_SMS_RECEIVED:
                        if (CommonUtil.checkNull(event.getJobID())) {
                            editTextOTP.setText(event.getJobID());
                            verifyOTP.performClick();
                        }
                        break;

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
     * Requests the profile from the "getProfile_login" endpoint with the new account's email and
     * security token. Replacing backendTask means onPause now cancels this call instead.
     */
    private void callViewProfileAPI(AuthenticateRes.Response authResData) {
        GetDataGenericReq genericReq = new GetDataGenericReq();
        genericReq.setEmailID(authResData.getEmail());
        genericReq.setUserSecurityToken(authResData.getUserSecurityToken());
        Gson gson = new Gson();
        String json = gson.toJson(genericReq);
        backendTask = new BackendTask(this, getActivity());
        backendTask.getData(json, "getProfile_login");
    }

    /**
     * A null response still sends the request, just without an email or token.
     */
    private void callOrderHistoryAPI(AuthenticateRes.Response authResData) {
        JobReq jobReq = new JobReq();
        if (authResData != null) {
            jobReq.setEmailID(authResData.getEmail());
            jobReq.setUserSecurityToken(authResData.getUserSecurityToken());
        }
        Gson gson = new Gson();
        backendTask = new BackendTask(this, getActivity());
        backendTask.getData(gson.toJson(jobReq), "order_history_login");
    }

    /**
     * Makes every form input, including the country code, non-clickable, disabled and unfocusable.
     * Nothing in this class enables them again.
     */
    public void disableFields() {
        try {
            EditText editFirstName = (EditText) getActivity().findViewById(R.id.edit_txt_register_first_name);
            EditText editLastName = (EditText) getActivity().findViewById(R.id.edit_txt_register_last_name);
            EditText editEmail = (EditText) getActivity().findViewById(R.id.edit_txt_register_email);
            EditText phoneNum = (EditText) getActivity().findViewById(R.id.txt_register_phone);
            EditText password = (EditText) getActivity().findViewById(R.id.edit_txt_register_password);
            TextView countryCode = (TextView) getActivity().findViewById(R.id.txt_register_country_code);
            editFirstName.setClickable(false);
            editFirstName.setEnabled(false);
            editFirstName.setFocusable(false);
            editLastName.setClickable(false);
            editLastName.setEnabled(false);
            editLastName.setFocusable(false);

            editEmail.setClickable(false);
            editEmail.setEnabled(false);
            editEmail.setFocusable(false);

            phoneNum.setClickable(false);
            phoneNum.setEnabled(false);
            phoneNum.setFocusable(false);

            password.setClickable(false);
            password.setEnabled(false);
            password.setFocusable(false);

            countryCode.setClickable(false);
            countryCode.setEnabled(false);
            countryCode.setFocusable(false);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }


    /**
     * Unregisters before calling super, matching the registration in onStart, so SMS events stop
     * reaching this fragment while it is stopped.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
    }

}
