/*
 * Shows the training videos attached to a job, passed in as the serialized jobData argument, and
 * leads on to the pre-interview screen. onCreateView reads the job and sets API_KEY. onStart then
 * logs a MoEngage screen event, builds the list through initializeUI and records in the
 * white_labelled_course_content preferences that this job's content was visited, so it relies on
 * jobs being set first. The proceed button logs its own events and calls continueToNextPage, which
 * swaps in PreInterviewFragment with the same arguments. showPopUp offers the same navigation from
 * a dialog and turns the visited flag into a shown flag.
 */
package com.zenletix.videointerview.fragment;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.PreInterviewActivity;
import com.zenletix.videointerview.adapter.Recycler_view_youtube_Adapter;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.MoEngageUtil;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;

/**
 * 
 * Thi class wil display the videos and text of the interview passed to the
 * corresponding job
 * 
 */
public class CourseContentFragment extends SuperFragment {
	private static final String TAG = "CourseContentFragment";
	View view;
	JobRes.Response.Jobs jobs;
	/**
	 * Static, so the value assigned in onCreateView is shared by every instance and read when the
	 * adapter is built.
	 */
	public static String API_KEY;
	ProgressDialog ringProgressDialog;
	/**
	 * Created in onStart and handed to the list adapter; the tracking calls in this class check it
	 * for null first.
	 */
	MoEHelper moEHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast fails if another activity hosts this fragment; the exception is only logged, so
		// the screen still opens.
		try {
			((PreInterviewActivity) getActivity()).trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_COURSE_CONTENT);

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_prep_video_youtube, container, false);
		try {
			((PreInterviewActivity) getActivity()).updateActionBar(getResources().getString(R.string.title_course_content));
			API_KEY = "YOUR_YOUTUBE_API_KEY";
			CommonUtil.hideSoftKeyboard(getActivity());
			// The caller must have put the job under jobData; if the lookup or cast throws, jobs
			// is left unset.
			jobs = (JobRes.Response.Jobs) getArguments().getSerializable("jobData");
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
		moEHelper = new MoEngageUtil().getInstanceMoenge(getActivity());

		// The payload carries the screen name, the current time, the login email from
		// ES_preference (empty if absent) and the time since PREF_APP_START_TIME, which CommonUtil
		// computes from an empty start string when that preference is missing.
		PayloadBuilder builder = new PayloadBuilder();
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"ES_preference", 0);
		builder.putAttrString("screen", EPConstants.GOOGLE_ANALYTICS_SCREEN_COURSE_CONTENT);
		builder.putAttrString("time", CommonUtil.getCurrentTime());
		builder.putAttrString("user", preferences.getString("login_email", ""));
		builder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(
				preferences.getString("PREF_APP_START_TIME", ""),
				CommonUtil.getCurrentTime()));

		if (moEHelper != null) {
			moEHelper.trackEvent(EPConstants.GOOGLE_ANALYTICS_SCREEN_COURSE_CONTENT, builder.build());
		}

		// Built on every start, so coming back from the back stack rebuilds the list with a new
		// adapter.
		initializeUI();

		// Mark the course content of this job as visited
		SharedPreferences pref = getActivity().getSharedPreferences("white_labelled_course_content",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Keyed by the job ID, so each job has its own flag; showPopUp later reads and clears it.
		editor.putBoolean(jobs.getJobID(), true);
		editor.apply();
	}

	/**
	 * 
	 * This method displays the training video list of the job, or a default
	 * message when there is none.
	 */

	private void initializeUI() {
		TextView courseContent = (TextView) view.findViewById(R.id.youtube_course_content);
		TextView proceedToPractice = (TextView) view.findViewById(R.id.text_pre_int_proceed_button_practice);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_youtube_view);
		TextView defaultMsg = (TextView) view.findViewById(R.id.youtube_links_not_available);

		// A null list and an empty list both lead to the default message instead of the video
		// list.
		if (jobs.getTrainingContent() != null && jobs.getTrainingContent().size() > 0) {
			courseContent.setVisibility(View.VISIBLE);
			defaultMsg.setVisibility(View.GONE);

			// Code for showing the recycler view of the videos
			recyclerView.setHasFixedSize(true);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
			linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(linearLayoutManager);
			// The adapter gets the activity twice, as context and as activity, along with the
			// current value of ringProgressDialog and the helper created in onStart.
			Recycler_view_youtube_Adapter recyclerview_adapter = new Recycler_view_youtube_Adapter(
					getActivity(), API_KEY, jobs.getTrainingContent(), getActivity(),
					ringProgressDialog, recyclerView, moEHelper);
			recyclerView.setAdapter(recyclerview_adapter);
		} else {
			// No training content: show the default message
			courseContent.setVisibility(View.GONE);
			defaultMsg.setVisibility(View.VISIBLE);

		}

		// Runs after the list branch, so for a non-training job the heading is hidden even when
		// videos exist, and the button shows the apply text.
		if (!jobs.isTraining()) {
			courseContent.setVisibility(View.GONE);
			((PreInterviewActivity) getActivity())
					.updateActionBar(getResources()
							.getString(R.string.title_course_content_real_interview));
			proceedToPractice.setText(getResources().getString(R.string.apply));

		}
		
		proceedToPractice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PayloadBuilder builder = new PayloadBuilder();
				SharedPreferences preferences = getActivity().getSharedPreferences(
						"ES_preference", 0);
				builder.putAttrString("screen", EPConstants.GOOGLE_ANALYTICS_SCREEN_COURSE_CONTENT);
				builder.putAttrString("time", CommonUtil.getCurrentTime());
				builder.putAttrString("user", preferences.getString("login_email", ""));
				builder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(
						preferences.getString("PREF_APP_START_TIME", ""),
						CommonUtil.getCurrentTime()));

				if (moEHelper != null) {
					// Besides this MoEngage event, the same click is sent to the activity's
					// analytics tracker before navigating.
					moEHelper.trackEvent("ProceedtoPractice", builder.build());
				}

				((PreInterviewActivity) getActivity()).trackEventData("ProceedtoPractice", "Interview");

				continueToNextPage();
			}
		});
	}

	/**
	 * 
	 * Replaces this screen with the PreInterview screen
	 */
	private void continueToNextPage() {
		try {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			PreInterviewFragment preInterviewFragment = new PreInterviewFragment();
			// Reusing this fragment's arguments passes the same jobData on to the next screen.
			preInterviewFragment.setArguments(getArguments());
			fragmentTransaction.replace(R.id.frame_interview, preInterviewFragment);
			// Adding to the back stack lets back return to this screen, whose onStart then runs
			// again and marks the job visited again.
			fragmentTransaction.addToBackStack("");
			fragmentTransaction.commit();
		} catch (Exception e) {
			if (CommonUtil.isPrintDebug()) {
				e.printStackTrace();
			}
			Crashlytics.logException(e);
		}
	}

	/**
	 * If this screen is paused, dismiss the progress dialog
	 */
	@Override
	public void onPause() {
		super.onPause();
		// The dialog may never have been created, hence the null check.
		if (ringProgressDialog != null) {
			ringProgressDialog.dismiss();
		}
	}

	public void showPopUp() {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

		View view = getActivity().getLayoutInflater().inflate(R.layout.layout_pop_up_course_content, null);

		alertDialogBuilder.setView(view);
		alertDialogBuilder.setCancelable(true);
		final AlertDialog dialog = alertDialogBuilder.show();
		TextView txtInterview = (TextView) view.findViewById(R.id.txt_course_mock_interview);
		TextView txtVideo = (TextView) view.findViewById(R.id.txt_course_videos_first);

		txtInterview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				continueToNextPage();
			}
		});

		// This option only closes the dialog, leaving the user on the video list.
		txtVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		// Record that the pop up has been shown for this job
		SharedPreferences pref = getActivity().getSharedPreferences("white_labelled_course_content",
				Context.MODE_PRIVATE);
		// Only a job whose visited flag is set is changed: the flag is reset to false and the job
		// ID plus Shown is set to true, e.g. job A1 gets A1 false and A1Shown true. The next
		// onStart sets A1 back to true.
		if (pref.getBoolean(jobs.getJobID(), false)) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(jobs.getJobID(), false);
			editor.putBoolean(jobs.getJobID() + "Shown", true);
			editor.apply();
		}

	}
}
