/*
 * Shows the summary screen after a real interview. On start it reads the start and end times, the
 * job and the pre-interview averages from the arguments, fills the total-time and time-saved
 * labels, and wires three taps. Refer shares the job. Feedback swaps a FeedbackFragment into the
 * interview frame, using the interview ID and security token held by the host InterviewActivity.
 * Done relaunches MainActivity and finishes the host. The progress dialog opened by done is the
 * only state kept between callbacks, and onDestroy dismisses it.
 */
package com.zenletix.videointerview.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.InterviewActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.constants.WhiteLabelledConstants;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.PreInterviewData;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.views.Share;

/**
 *
 * This Fragment shows the details of the interview after it is completed
 *
 */
public class PostInterviewFragment extends Fragment {

	/**
	 * Created only when done is tapped and null until then, which onDestroy checks for.
	 */
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The host must be an InterviewActivity; the cast below throws otherwise, and nothing here
		// catches it.
		super.onCreate(savedInstanceState);

		// Log for analytics
		((InterviewActivity) getActivity())
				.trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_POST_INTERVIEW);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_post_interview, container,
				false);
	}

	@Override
	public void onStart() {
		// Views are found through the activity rather than the fragment root; by onStart the
		// inflated layout is already in the host's hierarchy.
		super.onStart();

		// Layout IDs
		TextView txtViewTotalTime = (TextView) getActivity().findViewById(
				R.id.txt_post_interview_total_time);
		TextView txtViewTotalTimeDiff = (TextView) getActivity().findViewById(
				R.id.txt_post_interview_total_time_value);

		TextView txtViewRefer = (TextView) getActivity().findViewById(
				R.id.txt_post_interview_refer);

		// Any exception in the setup below, such as a missing view, is swallowed here, and
		// listeners after the failing step are then never attached.
		try {
			if (WhiteLabelledConstants.JOB_REFERRAL_ENABLED) {
				txtViewRefer.setVisibility(View.VISIBLE);
			} else {
				txtViewRefer.setVisibility(View.GONE);
			}

			// Get the time data passed from previous fragment
			Bundle bundle = getArguments();

			// Without arguments the labels stay unset and only the done button gets a listener.
			if (bundle != null) {

				String startTime = bundle.getString("BUNDLE_START_TIME");
				String endTime = bundle.getString("BUNDLE_END_TIME");

				// Time difference between start and end times
				String totalTime = CommonUtil.differenceInTime(startTime,
						endTime);
				txtViewTotalTime.setText(totalTime);

				// Get the jobData
				final JobRes.Response.Jobs job = (JobRes.Response.Jobs) bundle
						.getSerializable("jobData");

				Resources r = this.getResources();
				String savedTime = "";

				// Get the time data for the job
				PreInterviewData preInterviewData = (PreInterviewData) bundle
						.getSerializable("pre_int_data");
				// Without pre-interview data savedTime stays empty and the comparison line is
				// hidden.
				if (preInterviewData != null) {

					// The saved time is the difference between the average time
					// taken for the video interview and the time taken by this
					// user

					savedTime = formatTime(preInterviewData.getAverageTime()
							- CommonUtil.getTimeDurationBetweenDates(startTime,
									endTime));
				}

				// Example: an average of 300 and a duration of 180 give 120, which formatTime
				// turns into "2 min 0 sec", shown in bold between the two label parts; the line is
				// shown only when checkNull accepts savedTime.
				if (CommonUtil.checkNull(savedTime)) {
					txtViewTotalTimeDiff.setVisibility(View.VISIBLE);
					txtViewTotalTimeDiff.setText(Html
							.fromHtml(r
									.getString(R.string.label_time_taken_part_one)
									+ " <b>"
									+ savedTime
									+ "</b> "
									+ r.getString(R.string.label_time_taken_part_two)));
				} else {
					txtViewTotalTimeDiff.setVisibility(View.GONE);
				}

				// Refer - share the job
				txtViewRefer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Share share = new Share(getActivity());
						// job is captured from the arguments at setup; if jobData was absent, job
						// is null and this tap throws instead.
						share.shareJob(job.getJobID(),
								EPConstants.ANALYTICS_SCREEN_POST_INTERVIEW,
								job.getTitle(), job.getOrgName(),
								job.isTraining());

					}
				});

				TextView feedbackButton = (TextView) getActivity()
						.findViewById(R.id.txt_post_interview_feedback_button);

				feedbackButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Go to Feedback Fragment
						FragmentManager fragmentManager = getActivity()
								.getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager
								.beginTransaction();

						FeedbackFragment feedbackFragment = new FeedbackFragment();

						Bundle bundle = new Bundle();
						// The ID and token are read from the host's specificQuestionsRes at tap
						// time, not from this fragment's arguments.
						bundle.putString(
								"BUNDLE_INTERVIEW_ID",
								((InterviewActivity) getActivity()).specificQuestionsRes
										.getInterviewID());

						bundle.putString(
								"BUNDLE_SEC_TOKEN",
								((InterviewActivity) getActivity()).specificQuestionsRes
										.getSecurityToken());

						feedbackFragment.setArguments(bundle);

						fragmentTransaction.replace(R.id.frame_interview,
								feedbackFragment);
						// Added to the back stack so Back returns to this summary.
						fragmentTransaction.addToBackStack("toFeedbackScreen");

						try {
							// Lets the commit go through even after the host saved its state, and
							// any failure is logged to Crashlytics.
							fragmentTransaction.commitAllowingStateLoss();
						} catch (Exception e) {
							Crashlytics.logException(e);
						}

					}
				});

			}

			TextView txtView = (TextView) getActivity().findViewById(
					R.id.txt_post_interview_done);
			txtView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Show progress dialog

					progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
					progressDialog.setMessage(getResources().getString(
							R.string.label_please_wait));
					progressDialog.setCancelable(true);

					progressDialog.show();

					Intent i = new Intent(getActivity(), MainActivity.class);
					// MainActivity comes forward with the activities above it cleared, and
					// finish() then closes the interview host.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					getActivity().finish();
				}
			});

		} catch (Exception e) {
			if (CommonUtil.isPrintDebug())
				e.printStackTrace();
		}
	}

	/**
	 * returns time in minutes and seconds
	 * 
	 * @param timeInSeconds
	 * @return time formatted string
	 */
	private String formatTime(long timeInSeconds) {
		long minutes = 0;
		long seconds = 0;

		// Minutes are set only for at least one whole minute, and seconds only when under a
		// minute. Example: 125 gives "2 min 5 sec", 45 gives "0 min 45 sec", and 0 or any negative
		// value gives "".
		if (timeInSeconds / 60 > 0) {
			minutes = timeInSeconds / 60;
		} else {
			if (timeInSeconds % 60 > 0) {
				seconds = timeInSeconds % 60;
			}
		}

		// If total time is 0 min 0 sec
		if (minutes == 0 && seconds == 0) {

			if (minutes == 0) {

				return "";
			} else if (seconds == 0) {

				return "";
			}

			return "";
		} else {

			return (timeInSeconds / 60) + " min " + (timeInSeconds % 60)
					+ " sec";
		}
	}

	@Override
	public void onDestroy() {
		// Dismissed here so the dialog does not outlive the host window once finish() destroys it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
