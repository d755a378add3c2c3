/*
 * Signs a user in with an email and password, Facebook, Google or LinkedIn, and sends the
 * resulting identity to the backend "authenticate" request. Every path ends in LoginAPI, which
 * tags the request with a one-letter login type ("E", "F", "G" or "L") and the stored device
 * token. The reply arrives in requestCompleted or errorCallBack. On success a first social login
 * goes to the initial-step screen, and any other login saves the email, records the login, starts
 * the profile and order-history requests and opens the main activity. onStart must run first: it
 * builds the Google client, the Facebook callback manager and the click listeners that the later
 * callbacks and onActivityResult rely on. The LinkedIn profile fields and the progress dialogs are
 * fields shared between these stages.
 */
package com.zenletix.videointerview.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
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
import com.zenletix.videointerview.model.AuthenticateReq;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.GetDataGenericReq;
import com.zenletix.videointerview.model.JobReq;
import com.zenletix.videointerview.model.LinkedinData;
import com.zenletix.videointerview.model.Status;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.util.AnalyticsHelper;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.util.LinkedinDialog;
import com.zenletix.videointerview.util.MoEngageUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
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
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;

import java.util.EnumSet;

import org.json.JSONObject;

/**
 * 
 * This class is used to do the login for the registered/unregistered user.
 */

public class LoginFragment extends SuperFragment {

	public static final String TAG = "LoginFragment";
	/**
	 * Rebuilt and connected by signInGoogle on every onStart and disconnected in onStop; signIn
	 * reads it to build the sign-in intent, so signIn only works between those two calls.
	 */
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Request code that signIn passes to startActivityForResult; onActivityResult matches it so
	 * that only a successful Google result reaches handleSignInResult.
	 */
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Replaced by every backend call, so it holds only the most recent request; each one is given
	 * this fragment as its owner.
	 */
	BackendTask backendTask;
	/**
	 * progressDialog belongs to the Google flow and is hidden rather than dismissed so it can be
	 * reused. loginProgressDialog covers server authentication and is dismissed in
	 * requestCompleted, errorCallBack and the cancel and error callbacks.
	 */
	ProgressDialog progressDialog, loginProgressDialog;
	/**
	 * "Please wait" dialog shown when the Facebook button is pressed; the Facebook callbacks
	 * dismiss it once a result arrives.
	 */
	AlertDialog alertDialog;
	/**
	 * Filled by the LinkedIn flows before LoginAPI("L", ...) and read back in requestCompleted on
	 * a first LinkedIn login. linkedinUserID starts empty, and the LinkedIn button reuses it only
	 * while a session is valid.
	 */
	String emailID, firstName, lastName, linkedinUserID = "", gcmToken;
	/**
	 * Created in handleFBLogin; onActivityResult forwards the Facebook result to it, which is what
	 * triggers the registered FacebookCallback.
	 */
	CallbackManager callbackManager;
	LinkedInApiClient client;
	LISessionManager liSessionManager;
	/**
	 * factory and accessToken serve the web-based LinkedIn flow: the verifier callback stores the
	 * exchanged token and builds client from this factory.
	 */
	final LinkedInApiClientFactory factory = LinkedInApiClientFactory.newInstance(EPConstants.LINKEDIN_CONSUMER_KEY, EPConstants.LINKEDIN_CONSUMER_SECRET);
	LinkedInAccessToken accessToken = null;
	final LinkedInOAuthService oAuthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(EPConstants.LINKEDIN_CONSUMER_KEY, EPConstants.LINKEDIN_CONSUMER_SECRET);
	/**
	 * MY_PERMISSIONS_REQUEST tags the GET_ACCOUNTS request from the Google button and
	 * SMS_PERMISSION tags the READ_SMS request from onStart; onRequestPermissionsResult switches
	 * on both.
	 */
	final int MY_PERMISSIONS_REQUEST = 12,SMS_PERMISSION=10;
	/**
	 * Holds the LinkedIn token and profile JSON; it is handed to SuperLoginActivity only on a
	 * first non-email login.
	 */
	LinkedinData linkedinData;
	/**
	 * Set in onStart; every use is null-checked because the server and click callbacks only see it
	 * after onStart has run.
	 */
	private MoEHelper moEHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failure while changing the thread policy is only reported to Crashlytics, so fragment
		// creation still continues.
		try {
			if (android.os.Build.VERSION.SDK_INT >= 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The SDK is initialised before inflating so that the Facebook LoginButton in this layout
		// finds it ready when it is inflated and then configured in onStart.
		FacebookSdk.sdkInitialize(getActivity());
		return inflater.inflate(R.layout.fragment_login, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		//Analytics
		moEHelper = new MoEngageUtil().getInstanceMoenge(getActivity());

		// The widgets are looked up through the activity on every start, so the Google client, the
		// button listeners and the Facebook callback are rebuilt each time the fragment becomes
		// visible.
		signInGoogle();
		hideKeypad(getActivity().findViewById(R.id.relative_login_main));

		TextView txtLogin = (TextView) getActivity().findViewById(R.id.txt_login);
		TextView txtForgotPwd = (TextView) getActivity().findViewById(R.id.txt_login_forgot_pwd);
		TextView txtRegister = (TextView) getActivity().findViewById(R.id.txt_login_signup);
		ImageView imgBack = (ImageView) getActivity().findViewById(R.id.img_login_back);
		ImageView liLoginBtn = (ImageView) getActivity().findViewById(R.id.btn_login_li);
		final SignInButton gPlusLoginBtn = (SignInButton) getActivity().findViewById(R.id.btn_login_gplus);
		setGooglePlusButtonText(gPlusLoginBtn, "Sign in with Google");
		EditText editEmail = (EditText) getActivity().findViewById(R.id.edit_txt_login_email);
		

		if (getSavedEmailFromPrefRegister() != null && !getSavedEmailFromPrefRegister().equals("")) {
			editEmail.setText(getSavedEmailFromPrefRegister());
		} else if (getSavedEmailFromPref() != null && !getSavedEmailFromPref().equals("")) {
			editEmail.setText(getSavedEmailFromPref());
		} else {
			editEmail.setText("");

		}
		Log.d(TAG, "email text: "+ editEmail.getText());
		// Each widget gets its own instance of the inner onClickListener, which dispatches on the
		// view id.
		txtLogin.setOnClickListener(new onClickListener());
		txtForgotPwd.setOnClickListener(new onClickListener());
		txtRegister.setOnClickListener(new onClickListener());
		imgBack.setOnClickListener(new onClickListener());
		liLoginBtn.setOnClickListener(new onClickListener());
		gPlusLoginBtn.setOnClickListener(new onClickListener());
		// Must run before any Facebook result can arrive, because it creates the callbackManager
		// that onActivityResult uses.
		handleFBLogin();

		// On API 23 and above READ_SMS is requested on every start; the answer is handled in the
		// SMS_PERMISSION case.
		if(Build.VERSION.SDK_INT >= 23)
			requestPermissions( new String[] {Manifest.permission.READ_SMS},SMS_PERMISSION);
		
	}

	/**
	 * Builds sign-in options that request an ID token and the email, because handleSignInResult
	 * rejects an account without a non-empty ID token. It then connects a new client and styles
	 * the Google button with the same options' scopes.
	 */
	public void signInGoogle() {
		// Configure sign-in to request the user's ID, email address, and basic profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com").requestEmail().build();

		// Build a GoogleApiClient with access to GoogleSignIn.API and the options above.
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
		// Connection is paired with the disconnect in onStop, since onStart calls this method on
		// every start.
		mGoogleApiClient.connect();

		// Set the dimensions of the sign-in button.
		SignInButton signInButton = (SignInButton) getActivity().findViewById(R.id.btn_login_gplus);
		signInButton.setSize(SignInButton.SIZE_STANDARD);
		signInButton.setScopes(gso.getScopeArray());
		signInButton.setColorScheme(SignInButton.COLOR_DARK);

	}

	@SuppressWarnings("deprecation")
	private void handleFBLogin() {
		final LoginButton fbLoginbtn = (LoginButton) getActivity().findViewById(R.id.btn_login_fb);
		// Only the "user_friends" read permission is requested; the Graph request later asks for
		// id, name and link.
		fbLoginbtn.setReadPermissions("user_friends");
		try {
			callbackManager = CallbackManager.Factory.create();
			// The extra click handler only shows the waiting dialog and tracks the event. This
			// happens when the Facebook app is installed and the button does not read "Log out",
			// meaning no Facebook session is active. Analytics failures are ignored.
			fbLoginbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isFBAppInstalled()) {
						if (!fbLoginbtn.getText().toString().equals("Log out")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0);
							builder.setMessage("\n" + "Please wait.." + "\n");
							alertDialog = builder.show();
							try {
								((LoginActivity) getActivity()).trackEventData(EPConstants.G_ANALYTICS_EVENT_LOGIN_FB, "Login and Registration");
							} catch (Exception e) {
							}
						}
					}

				}
			});
			// A "Log out" label at setup means a Facebook session already exists, so the locally
			// stored Facebook login data is cleared through DatabaseHelper.
			if (fbLoginbtn.getText().toString().equals("Log out")) {
				DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
				databaseHelper.logoutFromFB();
			}

			// Success swaps the waiting dialog for the authenticating dialog, then fetches the
			// user's Graph profile asynchronously. The Facebook user id goes in LoginAPI's email
			// slot and the access token in its password slot.
			fbLoginbtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(final LoginResult loginResult) {

					if (alertDialog != null)
						alertDialog.dismiss();
					Resources r = getResources();
					loginProgressDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
					loginProgressDialog = ProgressDialog.show(getActivity(), r.getString(R.string.label_please_wait), r.getString(R.string.label_authenticating), true);

					Log.d(TAG, "SUCCESS");
					GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
							Log.d(TAG, "fbLoginbtn completed> response" + jsonObject);
							try {
								if (alertDialog != null)
									alertDialog.dismiss();
								if (jsonObject != null) {
									Log.d(TAG, "id: " + jsonObject.getString("id"));
									// A null Graph result skips LoginAPI, so no authenticate
									// request is sent for this attempt.
									LoginAPI("F", jsonObject.getString("id"), loginResult.getAccessToken().getToken());
								}
							} catch (Exception e) {
								if (CommonUtil.isPrintDebug())
									e.printStackTrace();
								Crashlytics.logException(e);
							}
						}
					});
					Bundle parameters = new Bundle();
					parameters.putString("fields", "id,name,link");
					graphRequest.setParameters(parameters);
					graphRequest.executeAsync();
				}

				@Override
				public void onCancel() {
					Log.d(TAG, "CANCEL");
					if (alertDialog != null)
						alertDialog.dismiss();
					if (loginProgressDialog != null)
						loginProgressDialog.dismiss();
				}

				@Override
				public void onError(FacebookException exception) {
					// The error is shown through SuperLoginActivity.setErrorMsg with the code 102,
					// the same call requestCompleted makes with server response codes.
					Log.d(TAG, "ERROR: " + exception);
					if (alertDialog != null)
						alertDialog.dismiss();
					TextView txtError = (TextView) getActivity().findViewById(R.id.txt_login_error);
					((SuperLoginActivity) getActivity()).setErrorMsg(txtError, 102);
					if (loginProgressDialog != null)
						loginProgressDialog.dismiss();
				}
			});
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * This method is used to hide the keypad on touching anywhere apart from the edit text.
	 */
	private void hideKeypad(View view) {
		// Only the direct children of the given view get a touch listener. A child that is itself
		// a ViewGroup gets the listener, but its own children are not visited.
		try {
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					View innerView = ((ViewGroup) view).getChildAt(i);
					setupUI(innerView);
				}
			}
		} catch (Exception e) {
			if (CommonUtil.isPrintDebug())
				;
			Crashlytics.logException(e);
		}
	}

	/**
	 * This method is used to hide the keypad.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void setupUI(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			// Returning false leaves the touch unconsumed, so the view still gets its normal click
			// and scroll handling after the keyboard is hidden.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					CommonUtil.hideSoftKeyboard(getActivity());
					return false;
				}
			});
		}
	}

	/**
	 * This method is used to save the email of the user.
	 * 
	 * @param email
	 */
	private void saveEmail(String email){
		// The email is written under "login_email" in two preference files: Email_preference
		// prefills the field, and ES_preference feeds the "user" attribute of the analytics
		// payloads. Nothing is saved while the fragment is detached.
		if(getActivity() != null){
			SharedPreferences emailPreferences = getActivity().getSharedPreferences("Email_preference", Context.MODE_PRIVATE);
			emailPreferences.edit().putString("login_email", email).apply();
			SharedPreferences preferences = getActivity().getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
			preferences.edit().putString("login_email", email).apply();
		}

	}

	/**
	 * This method is used to get the saved email id of the registered user.
	 */
	private String getSavedEmailFromPref(){
		// Returns "" both when detached and when nothing is stored, so onStart's empty check
		// covers both cases.
		return getActivity() == null ? "" : getActivity().getSharedPreferences("Email_preference", Context.MODE_PRIVATE).getString("login_email","");
	}

	/**
	 * This method is used to get the email id saved from registration page
	 */
	private String getSavedEmailFromPrefRegister(){
		// Reads "register_email" from ES_preference, a different key from the "login_email" that
		// saveEmail writes to the same file.
		return getActivity() == null ? "" : getActivity().getSharedPreferences("ES_preference", Context.MODE_PRIVATE).getString("register_email","");
	}

	/**
	 * This method is used to check the validation of the email id and password.
	 */
	private boolean checkValidation(EditText editEmail, EditText editPwd) {
		// Only the first failing field gets an error. Example: a valid email with an empty
		// password clears the email error, focuses the password field and returns false. An
		// invalid email returns false without checking the password.
		boolean isValid = true;
		if (!CommonUtil.isEmailValid(editEmail.getText().toString())) { // Check for valid email address.
			isValid = false;
			editEmail.requestFocus();
			editEmail.setError(getResources().getString(R.string.login_validate_email));
		} else if (!CommonUtil.checkNull(editPwd.getText().toString())) { // Check for valid password.
			isValid = false;
			editEmail.setError(null);
			editPwd.requestFocus();
			editPwd.setError(getResources().getString(R.string.login_validate_pwd));
		}
		return isValid;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK results are routed by request code. Any other result closes the progress
		// dialogs, hides the Facebook background card and, for the LinkedIn code, shows a generic
		// alert. A cancelled Google or Facebook result therefore never reaches handleSignInResult
		// or callbackManager. The code 213 from the settings screen matches no branch.
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if(getActivity() != null){
				if (resultCode == Activity.RESULT_OK) {
					if (requestCode == 3672) { // LinkedIn authorization result.
						if (liSessionManager != null) {
							liSessionManager.onActivityResult(getActivity(), requestCode, resultCode, data);
						}
					} else if (requestCode == 64206) { // Facebook login result.
						callbackManager.onActivityResult(requestCode, resultCode, data);
					} else if (requestCode == RC_SIGN_IN) {
						GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
						handleSignInResult(result);
					}
				} else {
					if (progressDialog != null)
						progressDialog.dismiss();
					if (loginProgressDialog != null)
						loginProgressDialog.dismiss();
					// Stays null when the fragment has detached, which the following check relies
					// on.
					CardView fBView = null;
					if(getActivity() != null)
						fBView = (CardView) getActivity().findViewById(R.id.view_fb_background);
					if (fBView != null){
						fBView.setVisibility(View.GONE);
					}
					// The LinkedIn manager still receives the cancelled result before the generic
					// "some problem" alert is shown.
					if (requestCode == 3672) {
						liSessionManager.onActivityResult(getActivity(), requestCode, resultCode, data);
					}
					if (requestCode == 3672) {
						try {
							if (progressDialog != null)
								progressDialog.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
							builder.setTitle(getResources().getString(R.string.alert));
							builder.setMessage(getResources().getString(R.string.error_some_prob));
							builder.setCancelable(false);
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.show();
						} catch (Exception e) {
							if (CommonUtil.isPrintDebug())
								e.printStackTrace();
							Crashlytics.logException(e);
						}
					}
				}
			}

		} catch (Exception e) {
			if (CommonUtil.isPrintDebug())
				e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	private void handleSignInResult(GoogleSignInResult result) {
		// hide keeps the Google progress dialog instance for reuse. A failed result ends here with
		// nothing else shown.
		hideProgressDialog();
		if (result.isSuccess()) {
			GoogleSignInAccount acct = result.getSignInAccount();
			try {
				((SuperLoginActivity) getActivity()).trackEventData(EPConstants.G_ANALYTICS_EVENT_LOGIN_GOOGLE, "Login and Registration");
				if (acct != null) {
					String accessToken = acct.getIdToken();
					Log.d("%^$&^%$GMAIL", " email " + acct.getEmail() + " ID " + acct.getId());
					// The ID token is sent as the password and the account email as the user id
					// with type "G". A null account or an empty token leads to displayGoogleError
					// instead.
					if (accessToken != null && !accessToken.equals("")) {
						Resources res = getResources();
						loginProgressDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						loginProgressDialog = ProgressDialog.show(getActivity(), res.getString(R.string.label_please_wait), res.getString(R.string.label_authenticating), true);
						LoginAPI("G", acct.getEmail(), acct.getIdToken());
					} else {
						displayGoogleError();
					}
				} else {
					displayGoogleError();
				}
			} catch (Exception e) {
				if (CommonUtil.isPrintDebug())
					e.printStackTrace();
				Crashlytics.logException(e);
			}
		}
	}

	private void signIn() {
		// The progress dialog is shown before launching the sign-in activity; handleSignInResult
		// hides it when the RC_SIGN_IN result returns.
		showProgressDialog();
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	/**
	 * Represents a progress dialog spinning forever
	 */
	private void showProgressDialog() {
		// The dialog is created lazily once and then reused, because hideProgressDialog only hides
		// it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		progressDialog.setMessage("Loading");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}

	/**
	 * Hides the progress dialog if you have finished or wish to stop
	 */
	private void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.hide();
		}
	}
	
	/**
	 * Method to show an error message dialog that's called when you need to show an error message due to Google Sign in
	 */
	public void displayGoogleError() {
		// Dismisses the Google progress dialog before showing a non-cancelable alert whose OK
		// button only closes it.
		try {
			if (progressDialog != null)
				progressDialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setTitle(getResources().getString(R.string.alert));
			builder.setMessage(getResources().getString(R.string.error_g_login));
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		} catch (Exception e) {
			if (CommonUtil.isPrintDebug())
				e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * This method is used to check whether the facebook app is installed or not.
	 */
	private boolean isFBAppInstalled() {
		// Checks whether the Facebook app's package is installed; NameNotFoundException leaves the
		// result false, so the click handler shows no waiting dialog.
		PackageManager packageManager = getActivity().getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return app_installed;
	}

	/**
	 * This method is called to do the login of the user which is done through zenletix app, linked in, facebook or google.
	 * 
	 * @param loginType
	 *            : It is used to differentiate whether the user has logged in through zenletix app, linked in, facebook or google.
	 * @param email
	 *            : specifies the email id of user
	 * @param pwd
	 *            : specifies the password of user
	 */
	private void LoginAPI(String loginType, String email, String pwd){
		// Login types used by the callers are "E" for email, "F" for Facebook, "G" for Google and
		// "L" for LinkedIn. Only "L" tracks a LinkedIn event here, and only "E" swaps the login
		// text for the inline progress layout, which requestCompleted and errorCallBack restore.
		try {
			if ("L".equalsIgnoreCase(loginType)) {
				((SuperLoginActivity) getActivity()).trackEventData(EPConstants.G_ANALYTICS_EVENT_LOGIN_LINKEDIN, "Login and Registration");
			}
			if("E".equalsIgnoreCase(loginType) && getActivity()  != null){
				TextView txtLogin = (TextView)getActivity().findViewById(R.id.txt_login);
				if(txtLogin != null)
					txtLogin.setVisibility(View.GONE);
				LinearLayout pd  = (LinearLayout)getActivity().findViewById(R.id.linear_login_pd);
				if(pd != null)
					pd.setVisibility(View.VISIBLE);
			}
			String preferences = getString(R.string.notif_pref);
			gcmToken = getActivity().getSharedPreferences(preferences, Context.MODE_PRIVATE).getString("com.zenletix.videointerviewgcm_token", "");
			AuthenticateReq authenticateReq = new AuthenticateReq();
			authenticateReq.setLoginType(loginType);
			authenticateReq.setUserID(email);
			authenticateReq.setPassword(pwd);
			authenticateReq.setDeviceInfo(gcmToken);
			Gson gson = new Gson();
			String authentication = gson.toJson(authenticateReq);
			backendTask = new BackendTask(this, getActivity());
			backendTask.getData(authentication, "authenticate");
		} catch (Exception e) {
			// Exceptions here are only printed when debug output is on; nothing is reported to
			// Crashlytics.
			if (CommonUtil.isPrintDebug())
				e.printStackTrace();
		}
	}

	/**
	 * The completed response send by server is parsed and the further processing is done based on that.
	 * 
	 * @param details
	 *            : This is the response send by server
	 * 
	 */
	@Override
	public void requestCompleted(Object details) {
		// Closes the server progress dialog and the inline progress first, then parses the reply
		// as AuthenticateRes. A null reply or a null status leaves the remaining UI unchanged.
		super.requestCompleted(details);
		try {
			if(getActivity() != null){
				if (loginProgressDialog != null)
					loginProgressDialog.dismiss();
				TextView txtLogin = null;
				TextView txtError = null;
				LinearLayout pd = null;
				if(getActivity() != null){
					pd = (LinearLayout)getActivity().findViewById(R.id.linear_login_pd);
					txtLogin = (TextView)getActivity().findViewById(R.id.txt_login);
					txtError = (TextView)getActivity().findViewById(R.id.txt_login_error);
					if(pd != null)
						pd.setVisibility(View.INVISIBLE);
				}

				Gson gson = new Gson();
				// A non-String result fails the cast, and the outer catch logs the exception to
				// Crashlytics.
				String json = (String) details;
				AuthenticateRes authenticateRes = gson.fromJson(json, AuthenticateRes.class);
				if (authenticateRes != null && authenticateRes.getStatus() != null) {
					Status status = authenticateRes.getStatus();
					int resCode = status.getResCode();
					/**
					 * If the response code is 10001 then the login is successful which navigates the user to the main dashboard
					 * */
					if (resCode == 10001) {
						try {
							String preferences = getString(R.string.notif_pref);
							SharedPreferences sharedPreferences = getActivity().getSharedPreferences(preferences, Context.MODE_PRIVATE);
							if(moEHelper != null){
								// MoEngage gets the stored device token as the unique id and the
								// server-returned email; a failure here does not stop navigation.
								moEHelper.setUserAttribute("USER_ATTRIBUTE_UNIQUE_ID", sharedPreferences.getString("com.zenletix.videointerviewgcm_token", ""));
								moEHelper.setUserAttribute("USER_ATTRIBUTE_USER_EMAIL", authenticateRes.getResponse().getEmail());
							}
						} catch (Exception e) {
							if (CommonUtil.isPrintDebug())
								e.printStackTrace();
							Crashlytics.logException(e);
						}
						if(pd != null)
							pd.setVisibility(View.INVISIBLE);
						// The first-login check covers every social type; only LinkedIn also
						// copies the names and email captured from its profile into the response
						// before handing both objects to SuperLoginActivity.
						if (authenticateRes.getResponse().isFirstLogin() && !"E".equalsIgnoreCase(authenticateRes.getResponse().getLoginType())) {
							if (authenticateRes.getResponse().isFirstLogin() && "L".equalsIgnoreCase(authenticateRes.getResponse().getLoginType())) {
								authenticateRes.getResponse().setFirstName(firstName);
								authenticateRes.getResponse().setLastName(lastName);
								// emailID is assigned only by getLinkedInProfileInfo; the web
								// LinkedIn flow leaves whatever value it already had.
								if (CommonUtil.checkNull(emailID))
									authenticateRes.getResponse().setNewEmail(emailID);
							}
							((SuperLoginActivity) getActivity()).setAuthenticateRes(authenticateRes);
							((SuperLoginActivity) getActivity()).setLinkedinData(linkedinData);
							((SuperLoginActivity) getActivity()).goToInitialStepFragment();
						} else {
							// The login is persisted before navigation, so the main activity
							// starts with the saved email and the stored login record.
							saveEmail(authenticateRes.getResponse().getEmail()); // SAVE THE DETAIL OF EMAIL
							authenticateRes.setLoginStatus(true); // FLAG USED TO SET WHETHER THE LOGIN IS DONE OR NOT DONE OR USER HAS SIGNOUT. TRUE IS FOR LOGIN OF THE USER.
							DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
							databaseHelper.loginSuccess(authenticateRes);
							// The profile request is sent only when the server reports an existing
							// profile; the order-history request is always sent. Both use new
							// BackendTask instances with this fragment as owner.
							if (authenticateRes.getResponse() != null && authenticateRes.getResponse().isHasProfile()) {
								callViewProfileAPI(authenticateRes.getResponse());
							}
							callOrderHistoryAPI(authenticateRes.getResponse());
							((LoginActivity) getActivity()).goToMainActivity();
							// Finishing the login activity removes it from the back stack once the
							// main activity is started.
							getActivity().finish();
						}
					} else {
						if(pd != null)
							pd.setVisibility(View.GONE);
						if(txtLogin != null)
							txtLogin.setVisibility(View.VISIBLE);
						if(txtError != null)
							txtError.setVisibility(View.VISIBLE);
						((SuperLoginActivity) getActivity()).setErrorMsg(txtError, resCode);
					}
				}
			}
		} catch (Exception e) {
			if (CommonUtil.isPrintDebug())
				e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * This method is used to call the order history api
	 */
	private void callOrderHistoryAPI(AuthenticateRes.Response response) {
		// A null response still sends a JobReq, with no email or token set.
		JobReq jobReq = new JobReq();
		if (response != null) {
			jobReq.setEmailID(response.getEmail());
			jobReq.setUserSecurityToken(response.getUserSecurityToken());
		}
		Gson gson = new Gson();
		backendTask = new BackendTask(this, getActivity());
		backendTask.getData(gson.toJson(jobReq), "order_history_login");
	}

	/**
	 * Here we will setup the LinkedIn login and start the LinkedIn authentication procedure.
	 * Scope will have the user settings
	 */
	private void loginThroughLinkedIn(){
		// liSessionManager must already be assigned, as the LinkedIn button handler does. Auth
		// success loads the profile only when a session exists; an auth error only closes the
		// progress dialog.
		liSessionManager.init(getActivity(), buildScope(), new AuthListener() {
			@Override
			public void onAuthSuccess() {
				if (liSessionManager.getSession() != null) {
					getLinkedInProfileInfo();
				}
			}

			@Override
			public void onAuthError(LIAuthError error) {
				if (loginProgressDialog != null)
					loginProgressDialog.dismiss();
			}
		}, true);
	}

	/**
	 * We will hit  a request here to specify what we need to be retrieved of the user and put it in to the object/String which can be modified accordingly
	 */
	private void getLinkedInProfileInfo() {
		// Requests the id, names, headline, profile and picture URLs and email address in one
		// call. On success the id, names and email are stored in the fields, the full JSON and
		// token go into LinkedinData, and LoginAPI is called with the id as user id and the token
		// as password.
		String url = "https://api.linkedin.com/v1/people/~:(id,first-name,last-name,headline,public-profile-url,picture-url,email-address,picture-urls::(original))";
		APIHelper apiHelper = APIHelper.getInstance(getActivity());
		apiHelper.getRequest(getActivity(), url, new ApiListener() {
			@Override
			public void onApiSuccess(ApiResponse result) {
				Log.d(TAG, "getLinkedInProfileInfo()> response: " + result);
				JSONObject jsonObject = result.getResponseDataAsJson();
				if (jsonObject != null) {
					try {
						if (jsonObject.get("id") != null)
							linkedinUserID = jsonObject.get("id").toString();
						// getString throws when a key is absent, so a profile without one of these
						// fields is logged and no login request is sent.
						firstName = jsonObject.getString("firstName");
						lastName = jsonObject.getString("lastName");
						emailID = jsonObject.getString("emailAddress");
						linkedinData = new LinkedinData();
						linkedinData.setToken(liSessionManager.getSession().getAccessToken().getValue());
						linkedinData.setJsonObject(jsonObject);
						LoginAPI("L", jsonObject.getString("id"), liSessionManager.getSession().getAccessToken().getValue()); // Linked in login api with the id and token!
					} catch (Exception e) {
						if (CommonUtil.isPrintDebug())
							e.printStackTrace();
						Crashlytics.logException(e);
					}
				}
			}

			@Override
			public void onApiError(LIApiError error) {
				if (loginProgressDialog != null)
					loginProgressDialog.dismiss();
			}
		});
	}

	private static Scope buildScope() {
		// Requests basic profile, share and email address permissions from LinkedIn.
		return Scope.build(Scope.R_BASICPROFILE, Scope.W_SHARE, Scope.R_EMAILADDRESS);
	}


	/**
	 * In this method we have shown a webpage which will help in authenticating the user and bring the user back on to the app to get the info
	 */
	private void linkedInLoginWithWeb(){
		try{
			// The dialog is created but not shown here; it is handed to LinkedinDialog, and the
			// verifier callback dismisses it.
			loginProgressDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			loginProgressDialog.setMessage(getResources().getString(R.string.label_please_wait));
			loginProgressDialog.setTitle(getResources().getString(R.string.label_authenticating));
			LinkedinDialog dialog = new LinkedinDialog(getActivity(), loginProgressDialog);
			dialog.show();
			dialog.setVerifierListener(new LinkedinDialog.OnVerifyListener() {
				@SuppressLint("NewApi") public void onVerify(String verifier) {
					try {
						loginProgressDialog.dismiss();
						loginProgressDialog.cancel();
						// The verifier from the web page is exchanged for an access token using
						// LinkedinDialog's static OAuth service and request token; the profile
						// fetch that follows is a blocking call made inside this callback.
						accessToken = LinkedinDialog.oAuthService.getOAuthAccessToken(LinkedinDialog.liToken, verifier);
						LinkedinDialog.factory.createLinkedInApiClient(accessToken);
						client = factory.createLinkedInApiClient(accessToken);
						Log.i("$##%#%", "ln_access_token received");
						Person p = client.getProfileForCurrentUser(EnumSet.of(ProfileField.ID, ProfileField.FIRST_NAME, ProfileField.LAST_NAME, ProfileField.HEADLINE, ProfileField.INDUSTRY, ProfileField.PUBLIC_PROFILE_URL));

						if (p != null) {
							firstName = p.getFirstName();
							lastName = p.getLastName();

							// The JSON is built with the same keys the SDK flow receives, so
							// LinkedinData has the same shape on both paths. emailAddress comes
							// from the field, because these profile fields include no email.
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("firstName", firstName);
							jsonObject.put("lastName", lastName);
							jsonObject.put("emailAddress", emailID);
							jsonObject.put("id", p.getId());
							jsonObject.put("publicProfileUrl", p.getPublicProfileUrl());
							linkedinData = new LinkedinData();
							linkedinData.setToken(accessToken.getToken());
							linkedinData.setJsonObject(jsonObject);

							LoginAPI("L", p.getId(), accessToken.getToken());
						}
					} catch (Exception e) {
						// A failure anywhere in the exchange is only printed; no login request is
						// sent.
						Log.i("LinkedinSample", "error to get verifier");
						e.printStackTrace();
					}
				}

			});
		}catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * In case of error, the error message is displayed which is received as response from server.
	 * 
	 * @param details
	 *            : This is the error response send by server
	 * 
	 */

	@Override
	public void errorCallBack(Object details) {
		// A MoEngage event with the screen, time, saved login email, device token and time since
		// PREF_APP_START_TIME is tracked first, in its own try. An analytics failure therefore
		// still lets the UI be restored.
		super.errorCallBack(details);
		try{
			try{
				if(getActivity() != null){
					SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getString(R.string.notif_pref), Context.MODE_PRIVATE);
					SharedPreferences preferences = getActivity().getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
					PayloadBuilder builder = new PayloadBuilder();
					builder.putAttrString("screen", EPConstants.ANALYTICS_SCREEN_LOGIN);
					builder.putAttrString("time", CommonUtil.getCurrentTime());
					builder.putAttrString("jobID", "");
					builder.putAttrString("user", preferences.getString("login_email", ""));
					builder.putAttrString("deviceInfo", sharedPreferences.getString("com.zenletix.videointerviewgcm_token", ""));
					builder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(preferences.getString("PREF_APP_START_TIME", ""),CommonUtil.getCurrentTime()));
					if(moEHelper != null)
						moEHelper.trackEvent(EPConstants.ANALYTICS_EVENT_FIRST_LOGIN, builder.build());
					
				}
			}catch (Exception e) {
				if (CommonUtil.isPrintDebug())
					e.printStackTrace();
				Crashlytics.logException(e);
			}
			
			/**
			 * If user clicks on login, handle the error also for login.
			 * */
			if(loginProgressDialog != null)
				loginProgressDialog.dismiss();
			// Restores the email-login UI after a failed request: inline progress gone, login text
			// visible and the generic error message shown.
			if(getActivity() != null){
				LinearLayout pd = (LinearLayout)getActivity().findViewById(R.id.linear_login_pd);
				TextView txtLogin = (TextView)getActivity().findViewById(R.id.txt_login);
				TextView txtError = (TextView)getActivity().findViewById(R.id.txt_login_error);
				if(pd != null)
					pd.setVisibility(View.GONE);
				txtLogin.setVisibility(View.VISIBLE);
				txtError.setVisibility(View.VISIBLE);
				txtError.setText(getResources().getString(R.string.error_some_prob));
			}
		}catch (Exception e) {
			if (CommonUtil.isPrintDebug())
				e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * This method is used to call the view profile api
	 */
	private void callViewProfileAPI(AuthenticateRes.Response response) {
		// Expects a non-null response; requestCompleted checks this before calling. The request is
		// sent as "getProfile_login".
		GetDataGenericReq getDataGenericReq = new GetDataGenericReq();
		getDataGenericReq.setEmailID(response.getEmail());
		getDataGenericReq.setUserSecurityToken(response.getUserSecurityToken());
		Gson gson = new Gson();
		String viewProfile = gson.toJson(getDataGenericReq);
		backendTask = new BackendTask(this, getActivity());
		backendTask.getData(viewProfile, "getProfile_login");
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	/*
	 * Called when the fragment is no longer in use. This is called after onStop() and before onDetach().
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// All three dialogs are dismissed so that none stays attached to a window after the
		// fragment is destroyed.
		if (alertDialog != null)
			alertDialog.dismiss();

		if (progressDialog != null)
			progressDialog.dismiss();

		if (loginProgressDialog != null)
			loginProgressDialog.dismiss();

	}

	/**
	 * This code can be used to customize the google sign in button
	 */
	protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
		// Find the TextView that is inside of the SignInButton and set its text
		for (int i = 0; i < signInButton.getChildCount(); i++) {
			// Only the first TextView child gets the text; if the button has none, it is left
			// unchanged.
			View v = signInButton.getChildAt(i);

			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				tv.setText(buttonText);
				return;
			}
		}
	}

	/**
	 * One listener class serves every clickable view. A fragment transaction is started on every
	 * click but committed only for the forgot-password and sign-up cases.
	 */
	public class onClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			switch (v.getId()) {
			case R.id.img_login_back:
				CommonUtil.hideSoftKeyboard(getActivity());
				// Back closes the whole login activity rather than popping a fragment.
				getActivity().finish();
				break;
			case R.id.txt_login_forgot_pwd:
				CommonUtil.hideSoftKeyboard(getActivity());
				// The replacement goes on the back stack, so Back returns to this login screen.
				fragmentTransaction.replace(R.id.frame_login, new ForgotPasswordFragment());
				fragmentTransaction.addToBackStack("toForgotPassword");
				fragmentTransaction.commit();
				break;
			case R.id.txt_login:
				TextView txtError = (TextView) getActivity().findViewById(R.id.txt_login_error);
				// Clears the previous error, then validates. The analytics calls sit in their own
				// try blocks, so a failure there never blocks the LoginAPI("E", ...) call at the
				// end.
				txtError.setText("");
				EditText editEmail = (EditText) getActivity().findViewById(R.id.edit_txt_login_email);
				EditText editPwd = (EditText) getActivity().findViewById(R.id.edit_txt_pwd);
				if (checkValidation(editEmail, editPwd)) {
					CommonUtil.hideSoftKeyboard(getActivity());
					SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getString(R.string.notif_pref), Context.MODE_PRIVATE);
					try{
						AnalyticsHelper analyticsHelper = new AnalyticsHelper(getActivity());
						analyticsHelper.pushAnalyticsData("", EPConstants.ANALYTICS_EVENT_FIRST_LOGIN, "", EPConstants.ANALYTICS_SCREEN_LOGIN, "", "", "", "");
						((LoginActivity) getActivity()).trackEventData(EPConstants.G_ANALYTICS_EVENT_LOGIN_ZENLETIX, "Login and Registration");
					}catch (Exception e) {
					}
					

					try{
						SharedPreferences preferences = getActivity().getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
						PayloadBuilder builder = new PayloadBuilder();
						builder.putAttrString("screen", EPConstants.ANALYTICS_SCREEN_LOGIN);
						builder.putAttrString("time", CommonUtil.getCurrentTime());
						builder.putAttrString("jobID", "");
						builder.putAttrString("user", preferences.getString("login_email", ""));
						builder.putAttrString("deviceInfo", sharedPreferences.getString("com.zenletix.videointerviewgcm_token", ""));
						builder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(preferences.getString("PREF_APP_START_TIME", ""),CommonUtil.getCurrentTime()));
						if(moEHelper != null)
							moEHelper.trackEvent(EPConstants.ANALYTICS_EVENT_FIRST_LOGIN, builder.build());
						
					}catch (Exception e) {
						if (CommonUtil.isPrintDebug())
							e.printStackTrace();
						Crashlytics.logException(e);
					}
					
					LoginAPI("E", editEmail.getText().toString(), editPwd.getText().toString()); // Call authentication API.
				}
				break;
			case R.id.txt_login_signup:
				CommonUtil.hideSoftKeyboard(getActivity());
				fragmentTransaction.replace(R.id.frame_login, new RegisterFragment());
				fragmentTransaction.addToBackStack("toSignUp");
				fragmentTransaction.commit();
				break;
			case R.id.btn_login_gplus:
				// Without GET_ACCOUNTS the request can only be made on API 23 and above; a grant
				// resumes through onRequestPermissionsResult, which calls signIn.
				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS)
						!= PackageManager.PERMISSION_GRANTED) {
					if (Build.VERSION.SDK_INT >= 23) {
						requestPermissions( new String[] {Manifest.permission.GET_ACCOUNTS},
								MY_PERMISSIONS_REQUEST);
					}
				}else{
					signIn();
				}

				break;
			case R.id.btn_login_li:
				Resources r = getResources();
				// If the LinkedIn app is installed, the SDK flow is used: a valid session with a
				// known user id logs in directly, a valid session without an id is cleared and
				// re-authorised, and no session starts authorisation. Without the app, the web
				// dialog flow is used.
				if (((LoginActivity) getActivity()).appInstalledOrNot("com.linkedin.android")) {
					loginProgressDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
					loginProgressDialog = ProgressDialog.show(getActivity(), r.getString(R.string.label_please_wait), r.getString(R.string.label_authenticating), true);
					liSessionManager = LISessionManager.getInstance(getActivity());
					LISession liSession = liSessionManager.getSession();
					if (liSession != null && liSession.isValid()) {
						if (CommonUtil.checkNull(linkedinUserID)) {
							LoginAPI("L", linkedinUserID, liSessionManager.getSession().getAccessToken().getValue());
						} else {
							liSessionManager.clearSession();
							loginThroughLinkedIn();
						}
					} else {
						loginThroughLinkedIn();
					}
	    		} else {
    		    	linkedInLoginWithWeb();
	    		 }
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Callback received when a permissions request has been completed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// An empty grantResults array, which the platform returns when a request is cancelled,
		// counts as denial. A GET_ACCOUNTS grant starts signIn. A READ_SMS grant does nothing
		// further, and either denial shows the settings dialog. The SMS case is the last in the
		// switch, so it needs no return.
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults != null && grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				signIn();
			} else {
				// permission denied
				displayErrorForMarshmallow(getResources().getString(R.string.permission_get_accounts));
				
			}
			return;
		}
		case SMS_PERMISSION:{
			// If request is cancelled, the result arrays are empty.
			if (grantResults != null && grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				
			} else {
				// permission denied
				displayErrorForMarshmallow(getResources().getString(R.string.permission_sms));
				
			}
			
		}
			
		}
	}
	
	/**
	 * Method to display error dialog when a permission is denied
	 */
	public void displayErrorForMarshmallow(String permission){
		// Retry opens this app's settings page with request code 213. onActivityResult routes that
		// code to no branch, but a non-OK result still closes the progress dialogs and hides the
		// Facebook card. The "Yes" button only closes the dialog.
		try {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			dialogBuilder.setTitle(getResources().getString(R.string.alert));
			dialogBuilder.setMessage(permission);
			dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					//show the app settings so the permission can be granted
					Intent intent = new Intent(android .provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
					intent.setData(uri);
					startActivityForResult(intent, 213);
				}
			});
			dialogBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			dialogBuilder.show();
		} catch (Exception e) {
			if (CommonUtil.isPrintDebug())
				e.printStackTrace();
			Crashlytics.logException(e);
		}
	}


	@Override
	public void onStop() {
		super.onStop();		
		// Pairs with the connect in signInGoogle, which onStart calls every time, so a new client
		// is built and connected on the next start.
		mGoogleApiClient.disconnect();
	}
}
