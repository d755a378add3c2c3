/*
 * Base activity for the login flow: onCreate stamps the app start time into the "ES_preference"
 * store, and its other methods swap LoginFragment or InitialStepsFragment into R.id.frame_login or
 * finish into MainActivity. Deep-link data, parsed either from a VIEW intent URL in
 * getUserNavigation or from a Branch session in getBranchIOData, lands in the shared shareObj
 * field. goToMainActivity forwards that field and storeJobIDAndRefCode saves it to the "Campaign"
 * preferences. First-launch flags share one preference file named by R.string.first_check_login.
 * The class also maps server result codes to error text and sends Google Analytics screen and
 * event hits.
 */
package com.zenletix.videointerview.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.fragment.InitialStepsFragment;
import com.zenletix.videointerview.fragment.LoginFragment;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.LinkedinData;
import com.zenletix.videointerview.model.ShareObject;
import com.zenletix.videointerview.util.CommonUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperLoginActivity extends Activity {

	/**
	 * Holds the LoginFragment created by the latest goToLoginScreen or openLoginFragment call; it
	 * stays null until one of them runs.
	 */
	LoginFragment loginFragment;
	private Branch branch;
	/**
	 * Deep-link data set by getUserNavigation or by the Branch callback; it stays null when no
	 * link was parsed, and each new parse overwrites the previous one.
	 */
	ShareObject shareObj;

	private String appStartTime;
	LinkedinData linkedinData;
	AuthenticateRes authenticateRes;

	public LinkedinData getLinkedinData() {
		return linkedinData;
	}

	public void setLinkedinData(LinkedinData linkedinData) {
		this.linkedinData = linkedinData;
	}

	public String getAppStartTime() {
		return appStartTime;
	}

	public void setAppStartTime(String appStartTime) {
		this.appStartTime = appStartTime;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		// The timestamp is kept both in the field and in preferences; apply() writes
		// asynchronously, so onCreate does not wait on disk.
		setAppStartTime(CommonUtil.getCurrentTime());
		SharedPreferences preferences = getSharedPreferences(
				"ES_preference", Context.MODE_PRIVATE);
		preferences.edit()
				.putString("PREF_APP_START_TIME", getAppStartTime())
				.apply();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Method to display login screen.
	 */
	public void goToLoginScreen() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		this.loginFragment = new LoginFragment();
		// replace removes whatever fragment currently occupies frame_login, so only the login
		// fragment remains there.
		fragmentTransaction.replace(R.id.frame_login, this.loginFragment);
		// commitAllowingStateLoss lets the swap run even after instance state was saved; any
		// exception is swallowed, and in that case the screen simply stays as it was.
		try {
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e) {
		}
	}

	/**
	 * Method to display login fragment.
	 */
	public void openLoginFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		this.loginFragment = new LoginFragment();
		Bundle bundle = new Bundle();
		// Unlike goToLoginScreen, this variant passes BUNDLE_IS_FROM_SIGN_UP = true as the
		// fragment's arguments.
		bundle.putBoolean("BUNDLE_IS_FROM_SIGN_UP", true);
		this.loginFragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.frame_login, this.loginFragment);
		try {
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e) {
		}
	}

	/**
	 * Method to return login fragment instance.
	 *
	 * @return login fragment instance.
	 */
	public LoginFragment getLoginFragmentInstance() {
		// Returns null if neither goToLoginScreen nor openLoginFragment has run yet.
		return this.loginFragment;
	}

	public void goToMainActivity() {
		Intent i = new Intent(this, MainActivity.class);
		// REDIRECT_DATA is attached only when a deep link was parsed earlier.
		if (shareObj != null) {
			i.putExtra("REDIRECT_DATA", shareObj);
		}
		startActivity(i);
		// finish() drops this activity, so pressing Back in MainActivity does not return here.
		finish();
	}

	public void goToMainActivity(Bundle bundle) {
		Intent i = new Intent(this, MainActivity.class);
		// With a null bundle, MainActivity gets no extras and shareObj is ignored. The screen name
		// is added only when this activity itself was launched with extras and the name passes
		// CommonUtil.checkNull.
		if (bundle != null) {
			if (getIntent().getExtras() != null) {
				if (shareObj != null && CommonUtil.checkNull(shareObj.getScreenName())) {
					bundle.putString(EPConstants.BUNDLE_FROM_MAIL, shareObj.getScreenName());
				}
			}
			i.putExtras(bundle);
		}
		startActivity(i);
		finish();
	}

	public void goToInitialStepFragment() {
		try {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			InitialStepsFragment initialStepsFragment = new InitialStepsFragment();
			fragmentTransaction.replace(R.id.frame_login,
					initialStepsFragment);
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e) {
			// The stack trace prints only when CommonUtil.isPrintDebug allows it, but the
			// exception is always reported to Crashlytics.
			if (CommonUtil.isPrintDebug())
				e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	public void getUserNavigation() {
		try {
			final Intent intent = getIntent();
			final String action = intent.getAction();
			String url;

			// Only VIEW intents are parsed; for any other action shareObj keeps its current value.
			if (Intent.ACTION_VIEW.equals(action)) {
				url = intent.getData().toString();
				shareObj = CommonUtil.checkRedirectURL(url);
			}
		} catch (Exception e) {
			if (CommonUtil.isPrintDebug())
				e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	public void getBranchIOData() {
		branch = Branch.getInstance();
		branch.initSession(new Branch.BranchReferralInitListener() {
			@Override
			public void onInitFinished(JSONObject referringParams,
									   BranchError error) {
				// shareObj is replaced only inside this listener and only when Branch reports no
				// error.
				if (error == null) {
					Log.i("^^^^^^^ ", referringParams.toString());
					// A fresh ShareObject replaces any one from getUserNavigation, even when none
					// of the keys below are present; each absent key leaves its field at the
					// ShareObject default.
					shareObj = new ShareObject();
					try {
						if (referringParams.has("screenName")) {
							shareObj.setScreenName(referringParams
									.getString("screenName"));
						}
						if (referringParams.has("referralCode")) {
							shareObj.setRefCode(referringParams
									.getString("referralCode"));
						}
						if (referringParams.has("jobID")) {
							shareObj.setJobID(referringParams
									.getString("jobID"));
						}
						if (referringParams.has("utm_term")) {
							shareObj.setUtm_term(referringParams
									.getString("utm_term"));
						}
						if (referringParams.has("utm_source")) {
							shareObj.setUtm_source(referringParams
									.getString("utm_source"));
						}

						if (referringParams.has("utm_medium")) {
							shareObj.setUtm_medium(referringParams
									.getString("utm_medium"));
						}

						// Runs only after every present key has been copied. A JSONException from
						// getString skips this save and leaves shareObj partly filled.
						storeJobIDAndRefCode();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, this.getIntent().getData(), this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// branch is set only by getBranchIOData, so no session is closed if that method never ran.
		if (branch != null) {
			branch.closeSession();
		}
	}

	/**
	 * Returns true while "firstSetUp" reads "true", which is also the default when the key is
	 * absent, and marks "firstLogin" true in that case. Example: on a fresh install there is no
	 * key, so the flag reads "true", firstLogin is set, and the method returns true. Any other
	 * stored value leads to setPrefs and a false result.
	 */
	public Boolean checkFirstTimeAccess() {
		final SharedPreferences appPref = getSharedPreferences(getString(R.string.first_check_login), Context.MODE_PRIVATE);
		final String firstSetUpFlag = appPref.getString("firstSetUp", "true").trim();
		if (firstSetUpFlag.equalsIgnoreCase("true")) {
			final SharedPreferences.Editor prefEditor = appPref.edit();
			prefEditor.putBoolean("firstLogin", true);
			prefEditor.commit();
			return true;
		} else {
			setPrefs();
		}
		return false;
	}

	public Boolean setPrefs() {
		final SharedPreferences appPref = getSharedPreferences(getString(R.string.first_check_login), Context.MODE_PRIVATE);
		final SharedPreferences.Editor prefEditor = appPref.edit();
		prefEditor.putString("firstSetUp", "false");
		prefEditor.commit();
		return false;
	}

	/**
	 * Does nothing when txtError is null. Example: 30004 shows authentication_failure. Codes
	 * 20001, 30002 and any unlisted code all show error_some_prob.
	 */
	public void setErrorMsg(TextView txtError, int resCode) {
		if(txtError!=null) {
		if (resCode == 30004) {
			txtError.setText(getResources().getString(
					R.string.authentication_failure));
		} else if (resCode == 20001) {
			txtError.setText(getResources().getString(
					R.string.error_some_prob));
		} else if (resCode == 30001) {
			txtError.setText(getResources().getString(
					R.string.user_not_found));
		}else if (resCode == 30003) {
			txtError.setText(getResources().getString(
					R.string.email_already_registered));
		} else if (resCode == 30002) {
			txtError.setText(getResources().getString(
					R.string.error_some_prob));
		} else if (resCode == 101) {
			txtError.setText(getResources().getString(
					R.string.error_gplus_login));
		} else if (resCode == 102) {
			txtError.setText(getResources().getString(
					R.string.error_fb_login));
		}
		else if (resCode == 20004) {
			txtError.setText(getResources().getString(
					R.string.error_register_invalid_email_id));
		}
		else if (resCode == 20005) {
			txtError.setText(getResources().getString(
					R.string.error_register_phone_num));
		}
		else if (resCode == 60001) {
			txtError.setText(getResources().getString(
					R.string.error_register_invalid_otp));
		}
		else {
			txtError.setText(getResources().getString(R.string.error_some_prob));

		}
	}
	}

	public boolean isFirstLogin() {
		final SharedPreferences appPref = getSharedPreferences(getString(R.string.first_check_login), Context.MODE_PRIVATE);
		// Defaults to false, so before checkFirstTimeAccess has marked it this reports no first
		// login.
		return appPref.getBoolean("firstLogin", false);
	}

	public void setFirstLoginDone() {
		final SharedPreferences appPref = getSharedPreferences(getString(R.string.first_check_login), Context.MODE_PRIVATE);
		final SharedPreferences.Editor prefEditor = appPref.edit();
		// Clears the flag that checkFirstTimeAccess sets; commit() writes synchronously before
		// returning.
		prefEditor.putBoolean("firstLogin", false);
		prefEditor.commit();
	}

	public AuthenticateRes getAuthenticateRes() {
		return authenticateRes;
	}

	public void setAuthenticateRes(AuthenticateRes authenticateRes) {
		this.authenticateRes = authenticateRes;
	}

	public synchronized void trackScreenData(String screenName) {
		Tracker t = getAnalyticsTracker();
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	public synchronized void trackEventData(String eventName,
                                            String categoryName) {
		GoogleAnalytics.getInstance(this);
		Tracker t = getAnalyticsTracker();
		t.send(new HitBuilders.EventBuilder().setCategory(categoryName)
				.setAction(eventName)
				.build());

		t.enableAdvertisingIdCollection(true);
	}

	/**
	 * Each call builds a new Tracker from the production or dev XML config, chosen by
	 * CommonUtil.isProdEnv, and sets the analytics logger to verbose. These methods are
	 * synchronized on the activity, so the tracking calls run one at a time.
	 */
	synchronized public Tracker getAnalyticsTracker() {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		Tracker t;
		if (CommonUtil.isProdEnv()) {
			t = analytics.newTracker(R.xml.global_tracker_production);
		} else {
			t = analytics.newTracker(R.xml.global_tracker_dev);
		}
		return t;
	}
	/**
	 * Saves every shareObj field to the "Campaign" preferences; putString with a null value
	 * removes that key. shared_pref_branch is always set to true, and shared_job_first is set only
	 * when the job ID passes checkNull and is never cleared here.
	 */
	public void storeJobIDAndRefCode(){
		if(shareObj!=null){
		final SharedPreferences appPref = getSharedPreferences("Campaign", Context.MODE_PRIVATE);
		final SharedPreferences.Editor prefEditor = appPref.edit();

		prefEditor.putString("SHARED_REFER_CODE", shareObj.getRefCode());
		prefEditor.putString("SHARED_JOB_ID", shareObj.getJobID());
		prefEditor.putString("app_or_job_or_tile", shareObj.getUtm_term());
		prefEditor.putString("utm_source", shareObj.getUtm_source());
		prefEditor.putString("utm_medium", shareObj.getUtm_medium());
		prefEditor.putString("shared_tile_name", shareObj.getJobTags());
		prefEditor.putBoolean("shared_pref_branch", true);
		if(CommonUtil.checkNull(shareObj.getJobID())) {
			prefEditor.putBoolean("shared_job_first", true);
		}
		prefEditor.apply();
		}
	}


}
