/*
 * Entry screen that sets up crash reporting, the Facebook SDK and, when MOENGAGE_ENABLE is set,
 * MoEngage tracking. It starts the message-receiving service and then sends the user to one of
 * three places. First-time users go to SplashScreenActivity. Returning, logged-in users may get a
 * reference-data refresh and a retry of failed interview uploads, then go to the main screen.
 * Everyone else goes to the login screen. With a data connection, each route first waits for a
 * Branch session callback, which copies a clicked deep link's fields into the inherited shareObj
 * and stores them before navigating.
 */
package com.zenletix.videointerview.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Fragment;
import android.app.FragmentManager.BackStackEntry;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.constants.WhiteLabelledConstants;
import com.zenletix.videointerview.fragment.InitialStepsFragment;
import com.zenletix.videointerview.fragment.RegisterFragment;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.ShareObject;
import com.zenletix.videointerview.notification.MessageReceivingService;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS3;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS31;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS32;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS33;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS34;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS35;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS36;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS37;
import com.zenletix.videointerview.task.RefDataTask;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.ConnectionDetector;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.facebook.FacebookSdk;
import com.linkedin.platform.LISessionManager;
import com.logentries.android.AndroidLogger;
import com.moe.pushlibrary.MoEHelper;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Implements LocationListener with empty callbacks, so any location updates delivered to this
 * activity have no effect.
 */
public class LoginActivity extends SuperLoginActivity implements
		LocationListener {

	/**
	 * Assigned only when a data connection exists at launch; it stays null otherwise.
	 */
	Branch branch;
	/**
	 * Stays null if creating the logger throws, because that exception is only reported to
	 * Crashlytics.
	 */
	AndroidLogger logger;
	/**
	 * Null unless MOENGAGE_ENABLE is set, so every use below is guarded by the same flag.
	 */
	private MoEHelper mHelper;
	/**
	 * Milliseconds elapsed since the timestamp returned by getTime(); computed only on the
	 * returning-user path.
	 */
	long time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash reporting is set up first so that exceptions from the later setup steps can be
		// passed to Crashlytics.logException.
		Fabric.with(this, new Crashlytics());
		FacebookSdk.sdkInitialize(this);
		if(WhiteLabelledConstants.MOENGAGE_ENABLE){
			mHelper = new MoEHelper(this);
			mHelper.suppressInAppMessageHere(true);
		}
		
		try {
			logger = AndroidLogger.getLogger(getApplicationContext(),"YOUR_LOGENTRIES_TOKEN", /* useHttpPost */false);
		}catch (Exception e){
			Crashlytics.logException(e);
		}
		// Started on every launch, before any routing decision.
		Intent service = new Intent(this, MessageReceivingService.class);
		startService(service);
		ConnectionDetector conn = new ConnectionDetector(getBaseContext());
		// Three routes follow: first-time user, returning logged-in user, and returning user who
		// is not logged in.
		if(checkFirstTimeAccess()){ // for first time user
			
			if(WhiteLabelledConstants.MOENGAGE_ENABLE){
				// set the app existing user to false
				mHelper.setExistingUser(false);
			}
			
			// Without a connection the Branch session is skipped and the splash screen opens at
			// once, with no share data.
			if(conn.checkDataConnection()){
				
				branch = Branch.getInstance();
				
				// Passes the launching intent's data URI so Branch can resolve the link that
				// opened the app; navigation for this route happens only inside the callback.
				branch.initSession(new Branch.BranchReferralInitListener() {
				    @Override
				    public void onInitFinished(JSONObject referringParams, BranchError error) {
				        // params are the deep linked params associated with the link that the user clicked before showing up
				    	try{
				        // A link counts as clicked only when there is no error and
				        // +clicked_branch_link is present and true; a plain launch takes the else
				        // branch and opens the splash screen with no share data.
				        if (error == null && referringParams.has("+clicked_branch_link") && referringParams.getBoolean("+clicked_branch_link")) {
				            Log.i("^^^^^^^ ", referringParams.toString());
				            
				            // A new ShareObject replaces any earlier one, and each key is copied
				            // only if present, so absent keys leave that field at its default.
				            shareObj=new ShareObject();
							try {
								
								if(referringParams.has("screenName")){
									shareObj.setScreenName(referringParams.getString("screenName"));
								}
								if(referringParams.has("referralCode")){
									shareObj.setRefCode(referringParams.getString("referralCode"));
								}
								if(referringParams.has("jobID")){
									shareObj.setJobID(referringParams.getString("jobID"));
								}
								if(referringParams.has("utm_term")){
									shareObj.setUtm_term(referringParams.getString("utm_term"));
								}
								if(referringParams.has("utm_source")){
									shareObj.setUtm_source(referringParams.getString("utm_source"));
								}
								if(referringParams.has("utm_medium")){
									shareObj.setUtm_medium(referringParams.getString("utm_medium"));
								}
								if (referringParams.has("jobTags")) {
									shareObj.setJobTags((String)referringParams.getString("jobTags"));
								}
								// Called after every field has been set, so it sees the complete
								// share object.
								storeJobIDAndRefCode();
								
								Intent i = new Intent(LoginActivity.this,
										SplashScreenActivity.class);
								startActivity(i);
								// This open screen according to screen name on splash screnn.
								finish();
							} catch (Exception e) {
								// If copying or storing throws, the exception is logged and no
								// navigation happens, so this screen stays open.
								if(CommonUtil.isPrintDebug())
									e.printStackTrace();
								Crashlytics.logException(e);
							}
				        } else {
				        	Intent i = new Intent(LoginActivity.this,
									SplashScreenActivity.class);
							startActivity(i);
							finish();
				        }
				    	}catch(Exception e){
				    		// Catches failures in the click check itself, such as getBoolean on a
				    		// non-boolean value; again, no navigation follows.
				    		if(CommonUtil.isPrintDebug())
				    			e.printStackTrace();
				    		Crashlytics.logException(e);
				    	}
				    }
				}, this.getIntent().getData(), this);
				
			}else{
				Intent i = new Intent(LoginActivity.this,
						SplashScreenActivity.class);
				startActivity(i);
				// This open screen according to screen name on splash screnn.
				finish();
				
			}
		} else { // for returning user
			if(WhiteLabelledConstants.MOENGAGE_ENABLE){
				
//			 set the app exixing user true
					mHelper.setExistingUser(true);
			
			}
			// Example: a stored time 10 minutes ago gives 600000 ms, below the 900000 ms
			// threshold, so there is no refresh. With nothing stored, getTime() returns 0 and the
			// difference is the full epoch time, so the refresh runs.
			time = new Date().getTime();
			time = time - getTime();
			if (checkLoginStatus()) {
				// Sets the FIRST_LAUNCH preference to true for every logged-in returning user.
				setFirstLaunch(true);
				trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_LOGIN);

				// refresh reference data if at least 15 minutes have passed
				if (time >= 900000L) {
					// Only constructed here; no method is called on the instance.
					new RefDataTask(getBaseContext());

				}
				
				// Retried before navigation on every logged-in launch, whether or not a connection
				// is present.
				uploadFailedInterviews();
				
				if(conn.checkDataConnection()){
					
					branch = Branch.getInstance();
					
					// Same link parsing as the first-time route, but the destination is the main
					// screen, which receives the launching intent's extras.
					branch.initSession(new Branch.BranchReferralInitListener() {
					    @Override
					    public void onInitFinished(JSONObject referringParams, BranchError error) {
					        // params are the deep linked params associated with the link that the user clicked before showing up
					    	try{
					            
					        if (error == null && referringParams.has("+clicked_branch_link") && referringParams.getBoolean("+clicked_branch_link")) {
					            Log.i("^^^^^^^ ", referringParams.toString());
					            shareObj=new ShareObject();
								try {
									
									if(referringParams.has("screenName")){
										shareObj.setScreenName(referringParams.getString("screenName"));
									}
									if(referringParams.has("referralCode")){
										shareObj.setRefCode(referringParams.getString("referralCode"));
									}
									if(referringParams.has("jobID")){
										shareObj.setJobID(referringParams.getString("jobID"));
									}
									if(referringParams.has("utm_term")){
										shareObj.setUtm_term(referringParams.getString("utm_term"));
									}
									if(referringParams.has("utm_source")){
										shareObj.setUtm_source(referringParams.getString("utm_source"));
									}
									if(referringParams.has("utm_medium")){
										shareObj.setUtm_medium(referringParams.getString("utm_medium"));
									}
									if (referringParams.has("jobTags")) {
										shareObj.setJobTags((String)referringParams.getString("jobTags"));
									}
									storeJobIDAndRefCode();
									
									// The original extras are forwarded, so the main screen gets
									// whatever data the launch carried.
									goToMainActivity(getIntent()
											.getExtras());
									
								} catch (Exception e) {
									if(CommonUtil.isPrintDebug())
										e.printStackTrace();
									Crashlytics.logException(e);
								}
					        } else {
					        	goToMainActivity(getIntent()
										.getExtras());
					        }
					    	}catch(Exception e){
					    		if(CommonUtil.isPrintDebug())
					    			e.printStackTrace();
					    		Crashlytics.logException(e);
					    	}
					    }
					}, this.getIntent().getData(), this);
					
				}else{
					goToMainActivity(getIntent()
							.getExtras());
					
					
				}
				
				

			} else {

				// Not logged in: the same deep-link handling, but every outcome ends at the login
				// screen.
				if(conn.checkDataConnection()){
					
					branch = Branch.getInstance();
					
					branch.initSession(new Branch.BranchReferralInitListener() {
					    @Override
					    public void onInitFinished(JSONObject referringParams, BranchError error) {
					        // params are the deep linked params associated with the link that the user clicked before showing up
					    	try{
					            
					        if (error == null && referringParams.has("+clicked_branch_link") && referringParams.getBoolean("+clicked_branch_link")) {
					            Log.i("^^^^^^^ ", referringParams.toString());
					            
					            shareObj=new ShareObject();
								try {
									
									if(referringParams.has("screenName")){
										shareObj.setScreenName(referringParams.getString("screenName"));
									}
									if(referringParams.has("referralCode")){
										shareObj.setRefCode(referringParams.getString("referralCode"));
									}
									if(referringParams.has("jobID")){
										shareObj.setJobID(referringParams.getString("jobID"));
									}
									if(referringParams.has("utm_term")){
										shareObj.setUtm_term(referringParams.getString("utm_term"));
									}
									if(referringParams.has("utm_source")){
										shareObj.setUtm_source(referringParams.getString("utm_source"));
									}
									if(referringParams.has("utm_medium")){
										shareObj.setUtm_medium(referringParams.getString("utm_medium"));
									}
									if (referringParams.has("jobTags")) {
										shareObj.setJobTags((String)referringParams.getString("jobTags"));
									}
									storeJobIDAndRefCode();
									
									goToLoginScreen();
									
								} catch (Exception e) {
									if(CommonUtil.isPrintDebug())
										e.printStackTrace();
									Crashlytics.logException(e);
								}
					        } else {
					        	goToLoginScreen();
					        }
					    	}catch(Exception e){
					    		if(CommonUtil.isPrintDebug())
					    			e.printStackTrace();
					    		Crashlytics.logException(e);
					    	}
					    }
					}, this.getIntent().getData(), this);
					
				}else{
					goToLoginScreen();
					
				}

			}

		}
		// Runs after the routing above on every path, including the offline first-time path, which
		// has already called finish().
		setContentView(R.layout.activity_login);
		updateStatusBar();

	}

	/**
	 * Writes synchronously with commit(), so the value is stored before the method returns.
	 */
	private void setFirstLaunch(boolean firstLaunch) {
		SharedPreferences appPref = getSharedPreferences("FIRST_LAUNCH",
				MODE_PRIVATE);
		Editor prefEditor = appPref.edit();
		prefEditor.putBoolean("FIRST_LAUNCH", firstLaunch);
		prefEditor.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(WhiteLabelledConstants.MOENGAGE_ENABLE){
			mHelper.onStart(LoginActivity.this);
		}
		
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		// Replaces the stored intent so that later getIntent() calls, including those inside
		// pending Branch callbacks, see the newest launch data and extras.
		setIntent(intent);
		if(WhiteLabelledConstants.MOENGAGE_ENABLE){
			mHelper.onNewIntent(this, intent);
		}
	}

	/**
	 * Status bar colouring exists only from API 21, so older devices keep the default colour.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void updateStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		Window window = getWindow();

		// This flag is needed for setStatusBarColor to take effect.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
		
		}
	}

	/**
	 * Reads the login state from the local database on each call; nothing is cached in the
	 * activity.
	 */
	private boolean checkLoginStatus() {
		return new DatabaseHelper(this).checkLoginStatus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(WhiteLabelledConstants.MOENGAGE_ENABLE){
			mHelper.onResume(LoginActivity.this);
		}
		try{
		SharedPreferences pref=getSharedPreferences("Campaign",Context.MODE_PRIVATE);
		String SHARED_REFER_CODE=pref.getString("SHARED_REFER_CODE","");
		}catch(Exception e){
			if(CommonUtil.isPrintDebug())
				e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(WhiteLabelledConstants.MOENGAGE_ENABLE){
			mHelper.onSaveInstanceState(outState);
		}
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(WhiteLabelledConstants.MOENGAGE_ENABLE){
			mHelper.onRestoreInstanceState(savedInstanceState);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(WhiteLabelledConstants.MOENGAGE_ENABLE){
			mHelper.onPause(LoginActivity.this);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Compares the fully qualified class name with every running service the system reports, and
	 * returns false if none match.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * For content URIs, reads the MediaStore DATA column of the first row; for any other scheme,
	 * returns the URI's path component.
	 */
	public String getPath(Uri uri) {
        String path = null;
        if( "content".equals(uri.getScheme())) {
            String [] proj={MediaStore.Images.Media.DATA};
            // managedQuery ties the cursor's lifecycle to this activity.
            Cursor cursor = managedQuery( uri,
                            proj, // Which columns to return
                            null,       // WHERE clause; which rows to return (all rows)
                            null,       // WHERE clause selection arguments (none)
                            null);      // Order-by clause (ascending by name)
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } else {
            path = uri.getPath();
        }
        return( path );
}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the fragment from getLoginFragmentInstance(); failures there are swallowed
		// and printed only when debug printing is on.
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("LoginActivity","requstCode: "+requestCode+" Data: "+data);
			try {
				getLoginFragmentInstance().onActivityResult(requestCode,
						resultCode, data);
			} catch (Exception e) {
				if(CommonUtil.isPrintDebug())
				e.printStackTrace();
			}
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Returns 0 when no Time value has been saved in that preferences file, which makes the
	 * elapsed time in onCreate very large.
	 */
	public long getTime() {

		return getSharedPreferences(getString(R.string.first_check_login),
				Context.MODE_PRIVATE).getLong("Time", 0);
	}
	// Hands each failed interview to the first upload service that is not already running.
	public void uploadFailedInterviews(){
		try{
			// Job IDs come from the database list of failed uploads; an empty list starts no
			// service.
			ArrayList<String> jobIDArray=new DatabaseHelper(getBaseContext()).getJobIdForFailedService();
			for(String jobID : jobIDArray){
				boolean isPaidInterview=new DatabaseHelper(getBaseContext()).isPaidInterviewType(jobID,2);
				// The services read the training flag from practice_training (practice answers go to
				// saveAnswer and stay on the device); the failed practice uploads are listed here.
				boolean isTraining=false;
				// The |= keeps the flag true once any practice job matches, so later non-matching
				// entries cannot reset it.
				for(JobRes.Response.Jobs job : new DatabaseHelper(getBaseContext()).getUnfinishedApplicationsPracticeList())
					isTraining|=jobID.equals(job.getJobID());
				
				// Services are tried in the fixed order S3, S31 through S37, and the first one not
				// running takes this job. For example, if S3 and S31 are running, S32 gets it. If
				// all eight are running, no service is started for the job in this call.
				if(!isMyServiceRunning(InterviewUploadServiceAmazonS3.class)){
					Intent intent = new Intent(LoginActivity.this,
							InterviewUploadServiceAmazonS3.class);
							// Every service receives the same three extras: job ID, paid flag and
							// training flag.
							intent.putExtra("BUNDLE_JOB_ID", jobID);
							intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", isPaidInterview);
							intent.putExtra("practice_training", isTraining);
							startService(intent);
				}else{
					if (!isMyServiceRunning(InterviewUploadServiceAmazonS31.class)) {
					Intent intent = new Intent(LoginActivity.this,
							InterviewUploadServiceAmazonS31.class);
							intent.putExtra("BUNDLE_JOB_ID", jobID);
							intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", isPaidInterview);
							intent.putExtra("practice_training", isTraining);
							startService(intent);
					}else{
						if (!isMyServiceRunning(InterviewUploadServiceAmazonS32.class)) {
							Intent intent = new Intent(LoginActivity.this,
									InterviewUploadServiceAmazonS32.class);
									intent.putExtra("BUNDLE_JOB_ID", jobID);
									intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", isPaidInterview);
									intent.putExtra("practice_training", isTraining);
									startService(intent);
							}else{
								if (!isMyServiceRunning(InterviewUploadServiceAmazonS33.class)) {
									Intent intent = new Intent(LoginActivity.this,
											InterviewUploadServiceAmazonS33.class);
									intent.putExtra("BUNDLE_JOB_ID", jobID);
									intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", isPaidInterview);
									intent.putExtra("practice_training", isTraining);
									startService(intent);
									}else{
										if (!isMyServiceRunning(InterviewUploadServiceAmazonS34.class)) {
											Intent intent = new Intent(LoginActivity.this,
													InterviewUploadServiceAmazonS34.class);
											intent.putExtra("BUNDLE_JOB_ID", jobID);
											intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", isPaidInterview);
											intent.putExtra("practice_training", isTraining);
											startService(intent);
											}else{
												if (!isMyServiceRunning(InterviewUploadServiceAmazonS35.class)) {
													Intent intent = new Intent(LoginActivity.this,
															InterviewUploadServiceAmazonS35.class);
													intent.putExtra("BUNDLE_JOB_ID", jobID);
													intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", isPaidInterview);
													intent.putExtra("practice_training", isTraining);
													startService(intent);
													}else{
														
														if (!isMyServiceRunning(InterviewUploadServiceAmazonS36.class)) {
															Intent intent = new Intent(LoginActivity.this,
																	InterviewUploadServiceAmazonS36.class);
															intent.putExtra("BUNDLE_JOB_ID", jobID);
															intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", isPaidInterview);
															intent.putExtra("practice_training", isTraining);
															startService(intent);
															} else {
																if (!isMyServiceRunning(InterviewUploadServiceAmazonS37.class)) {
																	Intent intent = new Intent(LoginActivity.this,
																			InterviewUploadServiceAmazonS37.class);
																	intent.putExtra("BUNDLE_JOB_ID", jobID);
																	intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", isPaidInterview);
																	intent.putExtra("practice_training", isTraining);
																	startService(intent);
																}
													}

												}

									}

							}
						
					}
				}
			}
			}
		}catch(Exception e){
			// Any exception ends the whole loop, so the remaining jobs in the list are not handed
			// to a service.
			if(CommonUtil.isPrintDebug())
				e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// When the user switches away from the app, records which registration fragment was
		// showing; exceptions are ignored.
		try {
			Fragment fragment = null;
			fragment = getFragmentManager().findFragmentById(R.id.frame_login);
			if (fragment instanceof RegisterFragment) {
				trackEventData(EPConstants.G_ANALYTICS_EVENT_ZENLETIX_LEAVE_REGISTER,
						"Login and Registration");

			}else if (fragment instanceof InitialStepsFragment) {
				trackEventData(EPConstants.G_ANALYTICS_EVENT_SOCIAL_LEAVE_REGISTER,
						"Login and Registration");
			}
		} catch (Exception e) {

		}
	}
	
	
	
	@Override
	public void onBackPressed() {
		try{
		String name="";
		// Only the top back-stack entry's name is checked; with an empty stack the name stays
		// empty and no event is sent.
		if(getFragmentManager().getBackStackEntryCount()>0){
			BackStackEntry backEntry = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount()-1);
			name=backEntry.getName();
		}
		
		
		if(name.equals("toSignUp")){
			trackEventData(EPConstants.G_ANALYTICS_EVENT_ZENLETIX_LEAVE_REGISTER,
					"Login and Registration");
		}
		
		// Clears the LinkedIn session on every back press, before the default back handling runs.
		LISessionManager liSessionManager = LISessionManager.getInstance(this);
		liSessionManager.clearSession();
		super.onBackPressed();
		
		
		
		}catch(Exception e){
			if(CommonUtil.isPrintDebug())
				e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	/**
	 * Returns true when the package manager finds the package. A NameNotFoundException returns
	 * false, and other exceptions propagate.
	 */
	public boolean appInstalledOrNot(String packageName) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(WhiteLabelledConstants.MOENGAGE_ENABLE){
			mHelper.onStop(LoginActivity.this);
		}
		
	}

	

}
