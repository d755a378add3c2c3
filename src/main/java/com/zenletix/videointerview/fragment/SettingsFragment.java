/*
 * Builds and runs the settings screen inside MainActivity's main frame. onCreateView inflates the
 * layout and initialiseUI wires every row: the notification switch, feedback email, support call
 * (gated on the CALL_PHONE runtime permission), logout with a pending-interview check, change
 * password, and pages shown through HTMLFragment. A LinkedIn connect flow either uses the LinkedIn
 * SDK session (connectLinkedin, loginWithLinkedIn, getLinkedInProfileInfo) or a web OAuth dialog
 * (linkedInLoginWithWeb). Both flows end in connectAccountAPI, which sends a JSON request through
 * BackendTask. responseConnectAccount then updates settings, the local database and the activity's
 * user info, while errorConnectAccount shows a generic error. The fields progressDialog,
 * liSessionManager and flag are shared across these callbacks.
 */
package com.zenletix.videointerview.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.LoginActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.SuperActivity;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.ConnectAccountReq;
import com.zenletix.videointerview.model.ConnectAccountRes;
import com.zenletix.videointerview.model.EmailModel;
import com.zenletix.videointerview.model.SettingsData;
import com.zenletix.videointerview.model.Status;
import com.zenletix.videointerview.model.UserInfo;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.ConnectionDetector;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.util.EmailClient;
import com.zenletix.videointerview.util.LinkedinDialog;
import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.schema.Person;
import com.google.gson.Gson;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISession;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import java.util.EnumSet;

import org.json.JSONObject;

/**
 * Assumes its host is a MainActivity, since nearly every handler casts getActivity() to it;
 * onStart casts only to SuperActivity.
 */
public class SettingsFragment extends SuperFragment {

    /**
     * Root of the inflated layout; onStart looks up the change-password row through it, so it must
     * be set by onCreateView first.
     */
    View view;
    /**
     * Created only in linkedInLoginWithWeb, so every other path null-checks it before dismissing
     * or cancelling.
     */
    ProgressDialog progressDialog;
    /**
     * Settings object fetched from the activity in initialiseUI; the notification switch writes
     * into it.
     */
    SettingsData settingsData;
    /**
     * Assigned only in connectLinkedin; loginWithLinkedIn and onActivityResult dereference it, so
     * they rely on connectLinkedin having run first.
     */
    LISessionManager liSessionManager;
    /**
     * Filled from the "firstName" field of the LinkedIn profile JSON before the connect request is
     * sent.
     */
    String linkedinFirstName="";
    String action="";
    private static final String TAG =  "Settings Fragment";
    /**
     * Set true once the view is created, and back to false when a LinkedIn link is removed, the
     * reply cannot be parsed, or the backend call fails.
     */
    boolean flag=false;
    /**
     * Request code for the CALL_PHONE permission request; onRequestPermissionsResult matches on
     * this value to resume the call.
     */
    final int MY_PERMISSIONS_REQUEST = 132;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The action bar title is set here and again in initialiseUI; onCreateView runs after
        // onCreate, so title_settings is the one left showing.
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).updateActionBar(getResources().getString(R.string.action_settings));

        try {
            // StrictMode exists only from API 9, hence the guard; permitAll lifts the
            // thread-policy checks for the calling thread, which here is the main thread.
            if (Build.VERSION.SDK_INT >= 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
        } catch (Exception e) {
            // A failure here is only reported to Crashlytics, and fragment creation continues.
            Crashlytics.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        // initialiseUI calls findViewById on view, so the inflate above must come first.
        initialiseUI();
        flag=true;
        ((MainActivity) getActivity()).trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_SETTINGS);
        return view;
    }
    private void initialiseUI() {

        ((MainActivity) getActivity()).updateActionBar(getResources().getString(R.string.title_settings));
        Switch notifSwitch=(Switch)view.findViewById(R.id.switch_settings_notif);
        LinearLayout layout= (LinearLayout)view.findViewById(R.id.linear_settings_change_pwd);
        TextView terms=(TextView)view.findViewById(R.id.txt_settings_terms);
        TextView privacy=(TextView)view.findViewById(R.id.txt_settings_privacy);
        TextView about=(TextView)view.findViewById(R.id.txt_settings_about);
        TextView txtRefundPolicy=(TextView)view.findViewById(R.id.txt_settings_refund_policy);
        TextView txtFeedBack=(TextView)view.findViewById(R.id.txt_settings_feedback);
        TextView txtCallSupport=(TextView)view.findViewById(R.id.txt_settings_call_support);
        TextView txtLogout=(TextView)view.findViewById(R.id.txt_settings_logout);
        TextView txtChangePwd=(TextView)view.findViewById(R.id.txt_settings_change_pass);

        // The switch is given its stored state before its listener is attached, so this initial
        // setChecked does not write back into settingsData.
        settingsData=((MainActivity) getActivity()).getSettingPrefs();
        notifSwitch.setChecked(settingsData.isNotificationsEnabled());
        settingsData.getNetworkPref();
        getResources();
        notifSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only changes the in-memory settings object shared with the activity.
                settingsData.setNotificationsEnabled(isChecked);
            }
        });
        txtFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer try catches failures while building the message, such as a missing
                // user info, and reports them to Crashlytics; the inner try around sendMail only
                // prints the stack trace.
                try{
                    EmailClient emailClient = new EmailClient();

                    EmailModel emailModel = new EmailModel();
                    emailModel.setDeviceOS(Build.VERSION.RELEASE);
                    emailModel.setAppVersionCode("131");
                    emailModel.setAppVersionName("2.9.1");
                    // Concatenating with "" turns the mobile number into a string; a null value
                    // becomes the text "null".
                    emailModel.setMobileNumber("" + ((MainActivity) SettingsFragment.this.getActivity()).getUserInfo().getMobileNumber());

                    emailClient.setTo(new String[] { "support@company.example" });
                    emailClient.setSubject("Feedback for " + getResources().getString(R.string.APP_NAME) + " App");
                    emailClient.setAppData(emailModel);

                    try {
                        emailClient.sendMail(SettingsFragment.this.getActivity(), "Email");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }catch(Exception e){
                    Crashlytics.logException(e);
                }
            }
        });

        txtCallSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CALL_PHONE is already granted the call starts at once; otherwise the
                // permission is requested and the call resumes in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(SettingsFragment.this.getActivity(),
                        android.Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    callSupport();
                } else {
                    // Runtime requests exist only from API 23; below that, a tap without the
                    // permission does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        // Uses the fragment's own requestPermissions so that the result comes back
                        // to this fragment's onRequestPermissionsResult.
                        requestPermissions( new String[]{android.Manifest.permission.CALL_PHONE},
                                MY_PERMISSIONS_REQUEST);

                    }
                }
            }
        });
        txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                    // Either kind of unfinished interview triggers the confirmation dialog; only
                    // when both checks are false does logout happen at once.
                    if (databaseHelper.isUnfinishedInterviewPresent() || databaseHelper.isUnfinishedPracticeInterviewPresent()) {
                        displayPendingInterviewDialog();
                    } else {
                        DatabaseHelper databaseHelper2 = new DatabaseHelper(getActivity());
                        // After the database logout, LoginActivity is started and the host is
                        // finished, so pressing back cannot return to the signed-in screens.
                        databaseHelper2.logout();
                        Intent intentLogout = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intentLogout);
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
        txtChangePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager=getFragmentManager();
                FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                // Replaces whatever is in frame_main and records the transaction on the back
                // stack, so back returns to settings.
                fragmentTransaction.replace(R.id.frame_main, new ChangePasswordFragment());
                fragmentTransaction.addToBackStack("toChangePasswordScreen");
                fragmentTransaction.commit();
            }
        });
        // Each page passes either a raw resource id of 0 plus a web address, or a raw resource id
        // plus an empty address; HTMLFragment receives both values.
        terms.setOnClickListener(new loadHTML(0, "https://www.company.example/termsAndConditions", getResources().getString(R.string.title_toc)));
        privacy.setOnClickListener(new loadHTML(0, "https://www.company.example/privacyAndPolocy",getResources().getString(R.string.title_privacy)));
        txtRefundPolicy.setOnClickListener(new loadHTML(R.raw.refund_policy, "", getResources().getString(R.string.title_refund_policy)));
        about.setOnClickListener(new loadHTML(R.raw.about_zenletix,"", getResources().getString(R.string.title_about)));

    }

    /**
     * Logs an analytics event, then starts ACTION_CALL, which dials straight away and needs
     * CALL_PHONE; both callers check or request that permission first, and any exception from
     * startActivity is caught here.
     */
    private void callSupport() {
        try {
            ((MainActivity) getActivity()).trackEventData(EPConstants.G_ANALYTICS_EVENT_SUPPORT_CALL,"Help and Support");
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+910000000000"));
            startActivity(intent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void displayPendingInterviewDialog() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), 5);
            alertDialogBuilder.setTitle(getResources().getString(R.string.alert));
            alertDialogBuilder.setMessage(getResources().getString(R.string.label_logout_dialog));
            // Labels are fixed English strings here, unlike the title and message, which come from
            // resources.
            final String positivebutton = "Proceed with Logout";
            final String negativebutton = "Stay in App";
            // Confirming runs the same sequence as the direct logout path: database logout, start
            // LoginActivity, finish the host.
            alertDialogBuilder.setPositiveButton(positivebutton,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            DatabaseHelper databaseHelper=new DatabaseHelper(getActivity());
                            databaseHelper.logout();

                            Intent intentLogout = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intentLogout);
                            getActivity().finish();

                        }
                    });

            // Choosing to stay only closes the dialog and leaves all data and the session
            // unchanged.
            alertDialogBuilder.setNegativeButton(negativebutton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * Runs on every start, so the change-password row follows the current login type each time the
     * screen returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            LinearLayout changePass= (LinearLayout)view.findViewById(R.id.linear_settings_change_pwd);
            String loginType=((SuperActivity) getActivity()).getUserInfo().getLoginType();
            // The row is shown only for login type "E", compared case-insensitively; for example
            // "e" shows it, while "L" or null hides it.
            if (loginType!=null && "E".equalsIgnoreCase(loginType)) {
                changePass.setVisibility(View.VISIBLE);
            } else {
                changePass.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // If user info is missing, the exception lands here and the row keeps whatever
            // visibility it had before.
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Gets the SDK session manager singleton; a still-valid session is cleared first, so both
     * branches start a fresh login.
     */
    private void connectLinkedin() {
        try{
            liSessionManager = LISessionManager.getInstance(getActivity());
            LISession liSession = liSessionManager.getSession();
            if (liSession != null && liSession.isValid()) {
                liSessionManager.clearSession();
                loginWithLinkedIn();
            } else {
                loginWithLinkedIn();
            }
        }catch(Exception e){
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }
    private void loginWithLinkedIn() {
        try {
            ConnectionDetector connectionDetector=new ConnectionDetector(getActivity());
            // Without a data connection no login starts and the user sees the no-connectivity
            // dialog.
            if(connectionDetector.checkDataConnection()){
                // Starts SDK authentication with the scopes from buildScope; the outcome comes
                // back through onActivityResult, which forwards request code 3672 to this manager.
                liSessionManager.init(getActivity(), buildScope(), new

                        AuthListener() {
                            @Override
                            public void onAuthSuccess() {
                                // The profile is fetched only when authentication has left a
                                // session in the manager.
                                if (liSessionManager.getSession() != null) {
                                    getLinkedInProfileInfo();
                                }
                    }

                    @Override
                        public void onAuthError(LIAuthError error) {
                        //         Handle authentication errors   //
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                    }
                }, true);
            }else{
                CommonUtil.showNoConnectivityDialog(getActivity());
            }
        }catch(Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Sends an authenticated GET for the member's id, names, headline, profile URL, picture URLs
     * and email using the current SDK session, then passes the id, session token and public
     * profile URL to connectAccountAPI as account type "L".
     */
    private void getLinkedInProfileInfo() {
        //get additional member fields
        try {
            String topCardUrl = "https://api.linkedin.com/v1/people/~:(id,first-name,last-name,headline,public-profile-url,picture-url,email-address,picture-urls::(original))";
            APIHelper apiHelper = APIHelper.getInstance(getActivity());
            apiHelper.getRequest(getActivity(), topCardUrl, new ApiListener() {
                @Override
                public void onApiSuccess(ApiResponse apiResponse) {
                    // Success!
                    JSONObject jsonObject =apiResponse.getResponseDataAsJson();
                    // A null JSON body is ignored without closing the progress dialog or sending a
                    // request.
                    if (jsonObject != null) {
                        try {
                            linkedinFirstName = jsonObject.getString("firstName");
                            // getString throws if "id" or "publicProfileUrl" is absent, and the
                            // catch below then closes the dialog instead of sending the request.
                            connectAccountAPI("L", jsonObject.getString("id"), liSessionManager.getSession()
                                    .getAccessToken().getValue(), jsonObject.getString("publicProfileUrl"));
                        } catch (Exception e) {
                            if(CommonUtil.isPrintDebug()){
                                e.printStackTrace();
                            }
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Crashlytics.logException(e);
                        }
                    }
                }
                @Override
                public void onApiError(LIApiError liApiError) {
                    // Error making GET request!
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Serializes the current user's login type, email and security token together with the new
     * account's type, member id, token and profile URL into an "add" request, sent under the name
     * "connectAccount"; with no user info nothing is sent.
     */
    private void connectAccountAPI(String loginTypeLI, String id, String token, String url) {
        try {
            ConnectAccountReq connectAccountReq=new ConnectAccountReq();
            UserInfo userInfo=((MainActivity) getActivity()).getUserInfo();
            if(userInfo!=null){
                connectAccountReq.setCurrentLoginType(userInfo.getLoginType());
                connectAccountReq.setEmailID(userInfo.getEmail());
                connectAccountReq.setUserSecurityToken(userInfo.getUserSecurityToken());
                connectAccountReq.setAddAccountType(loginTypeLI);
                connectAccountReq.setUserID(id);
                connectAccountReq.setNewToken(token);
                connectAccountReq.setLinkedinProfile(url);
                connectAccountReq.setAction("add");
                Gson gson=new Gson();
                String authentication=gson.toJson(connectAccountReq);
                // This fragment is handed to BackendTask along with the JSON payload, which is how
                // the reply finds its way back here.
                new BackendTask(this, getActivity()).getData(authentication,"connectAccount");
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
    /**
     * Runs the OAuth web login in a LinkedinDialog that shares progressDialog; once the dialog
     * reports a verifier, it trades the verifier for an access token, reads the profile and sends
     * the connect request.
     */
    private void linkedInLoginWithWeb() {
        try {
            LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(EPConstants.LINKEDIN_CONSUMER_KEY, EPConstants.LINKEDIN_CONSUMER_SECRET);
            progressDialog=new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage(getResources().getString(R.string.label_please_wait));
            // Cancelable, so the user can back out of the wait indicator while the web dialog
            // loads.
            progressDialog.setCancelable(true);
            LinkedinDialog linkedinDialog = new LinkedinDialog(getActivity(), progressDialog);
            linkedinDialog.show();
            linkedinDialog.setVerifierListener(new LinkedinDialog.OnVerifyListener() {
                @SuppressLint("NewApi")
                @Override
                public void onVerify(String verifier) {
                    try {
                        // The wait indicator is closed before the token exchange starts.
                        progressDialog.dismiss();
                        progressDialog.cancel();
                        LinkedInApiClientFactory factory = LinkedInApiClientFactory.newInstance(EPConstants.LINKEDIN_CONSUMER_KEY, EPConstants.LINKEDIN_CONSUMER_SECRET);

                        // Uses the request token and OAuth service held statically by
                        // LinkedinDialog, so this only works after that dialog has completed its
                        // own request step.
                        LinkedInAccessToken accessToken = LinkedinDialog.oAuthService.getOAuthAccessToken(LinkedinDialog.liToken, verifier);
                        LinkedinDialog.factory.createLinkedInApiClient(accessToken);

                        LinkedInApiClient client = factory.createLinkedInApiClient(accessToken);

                        // Blocking network call made inside the callback. connectAccountAPI runs only if a
                        // profile comes back; errors go only to logcat.
                        Person p = client.getProfileForCurrentUser(EnumSet.of(ProfileField.ID, ProfileField.FIRST_NAME, ProfileField.LAST_NAME, ProfileField.HEADLINE, ProfileField.INDUSTRY, ProfileField.PUBLIC_PROFILE_URL));
                        if (p != null) {
                            connectAccountAPI("L", p.getId(), accessToken.getToken(), p.getPublicProfileUrl());
                        }
                    } catch (Exception e) {
                        // Failures in the exchange or the profile read are written to logcat only,
                        // and no connect request is sent.
                        Log.i("LinkedinSample", "error to get verifier");
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Same request as connectAccountAPI but with action "remove", and with no member id, token or profile
     * URL.
     */
    private void removeAccountAPI(String loginType) {
        // As in connectAccountAPI, nothing is sent when the activity has no user info.
        try {
            ConnectAccountReq connectAccountReq=new ConnectAccountReq();
            UserInfo userInfo=((MainActivity) getActivity()).getUserInfo();
            if(userInfo!=null){
                connectAccountReq.setCurrentLoginType(userInfo.getLoginType());
                connectAccountReq.setEmailID(userInfo.getEmail());
                connectAccountReq.setUserSecurityToken(userInfo.getUserSecurityToken());
                connectAccountReq.setAddAccountType(loginType);
                connectAccountReq.setAction("remove");
                Gson gson=new Gson();
                String authentication=gson.toJson(connectAccountReq);
                new BackendTask(this, getActivity()).getData(authentication,"connectAccount");
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Asks for basic profile read, share write and email address read permissions.
     */
    private static Scope buildScope() {
        return Scope.build(Scope.R_BASICPROFILE, Scope.W_SHARE, Scope.R_EMAILADDRESS);
    }

    @Override
    public void responseConnectAccount(Object response) {
        // The base class handles the completed request before this fragment parses the reply.
        super.requestCompleted(response);
        try {
            if (progressDialog != null) {
                // Cancelled first so the indicator goes away whatever the reply contains.
                progressDialog.cancel();
            }
            Gson gson=new Gson();
            // Gson returns null for an empty reply, which leads to the error dialog in the else
            // branch below.
            ConnectAccountRes connectAccountRes=gson.fromJson(response.toString(),ConnectAccountRes.class);
            if(connectAccountRes!=null){
                ConnectAccountRes.Request request=connectAccountRes.getRequest();
                Status status=connectAccountRes.getStatus();
                //For success case
                if(status!=null && status.getResCode()==10001){
                    // A new SettingsData is built here and shadows the field, so the saved
                    // settings carry only the LinkedIn flag plus whatever defaults the class sets.
                    SettingsData settingsData=new SettingsData();
                    AuthenticateRes authenticateRes=new AuthenticateRes();
                    // Response is an inner class, so an outer AuthenticateRes instance is needed
                    // to create it.
                    AuthenticateRes.Response authenticateResponse=new AuthenticateRes().new Response();

                    // Only replies echoing account type "L", compared case-insensitively, update
                    // the LinkedIn state; a body with type "l" and action "ADD" counts as a
                    // connect.
                    if(request!=null && request.getBody()!=null && request.getBody().getAddAccountType()!=null && request.getBody().getAddAccountType().equalsIgnoreCase("L")){
                        if(request.getBody().getAction()!=null && request.getBody().getAction().equalsIgnoreCase("add")){
                            authenticateResponse.setLinkedInProfileConnected(true);
                            ((MainActivity) getActivity()).updateToConnected(true);
                            settingsData.setLinkedConnectEnabled(true);
                            displayConnectedAccountDialog("You are successfully connected to linkedin");
                        }
                        else{
                            flag=false;
                            authenticateResponse.setLinkedInProfileConnected(false);
                            ((MainActivity) getActivity()).updateToConnected(false);
                            settingsData.setLinkedConnectEnabled(false);
                        }
                        // Create Settings Prefs and save the data
                        ((MainActivity) getActivity()).saveSettings(settingsData);
                    }
                    // This runs for every success reply, so for a type other than "L" the database
                    // is updated with a response whose flags were never set.
                    authenticateRes.setResponse(authenticateResponse);
                    DatabaseHelper databaseHelper=new DatabaseHelper(getActivity());
                    // The database row is keyed by the current user's email, and the user info is
                    // then reloaded from it.
                    databaseHelper.updateSocialFlags(((MainActivity) getActivity()).getUserInfo().getEmail(),authenticateRes);
                    if(getActivity()!=null){
                        ((MainActivity) getActivity()).PopulateUserInfo();
                    }
                }

            }else{
                flag=false;
                displayConnectedAccountDialog(getResources().getString(R.string.error_some_prob));
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
        }
    }

    public void displayConnectedAccountDialog(String msg) {
        try {
            // Not cancelable, so the dialog stays until the OK button is pressed.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), 5);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(getResources().getString(R.string.alert));
            // Concatenating with "" shows a null message as the text "null" instead of failing.
            alertDialogBuilder.setMessage("" + msg);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialogBuilder.show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void errorConnectAccount(Object response) {
        // The base class sees the error before this fragment resets flag and reports the failure.
        super.errorCallBack(response);
        try {
            flag=false;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            displayConnectedAccountDialog(getResources().getString(R.string.error_some_prob));
        } catch (Resources.NotFoundException e) {
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Linkedin Login with Api  //
            if (requestCode == 3672) {
                liSessionManager.onActivityResult(getActivity(), requestCode, resultCode, data);
            }
            else {
                // Any other result only closes a pending progress dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

        } catch (Exception e) {
            if(CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the support-call request is handled; results for other request codes are
            // ignored.
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The call starts only when the first requested permission, CALL_PHONE, was
                    // granted; a denial does nothing.
                    callSupport();

                }
                return;
            }

        }
    }

    /**
     * Click listener for a settings row that opens HTMLFragment with a raw resource id, a web
     * address and a page title; one instance is built per row in initialiseUI and reused for every
     * click.
     */
    private class loadHTML implements View.OnClickListener {
        int htmlRes;
        String htmlResUrl;
        String pageName;
        public loadHTML(int htmlRes, String htmlResUrl, String pageName) {
            this.htmlRes = htmlRes;
            this.htmlResUrl = htmlResUrl;
            this.pageName = pageName;
        }

        @Override
        public void onClick(View v) {
            try {
                FragmentManager fragmentManager=getFragmentManager();
                FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                // A new HTMLFragment and argument bundle are built on each click, so repeated taps
                // each push another page onto the back stack.
                Bundle bundle=new Bundle();
                // HTMLFragment gets these values through its arguments under these three keys.
                bundle.putInt("BUNDLE_WEB_RES", htmlRes);
                bundle.putString("BUNDLE_WEB_ADDRESS", htmlResUrl);
                bundle.putString("BUNDLE_PAGE_NAME", pageName);
                HTMLFragment htmlFragment = new HTMLFragment();
                htmlFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.frame_main, htmlFragment);
                fragmentTransaction.addToBackStack("loadHTML");
                fragmentTransaction.commit();
            } catch (Exception e) {
                if(CommonUtil.isPrintDebug()){
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }
        }
    }
}
