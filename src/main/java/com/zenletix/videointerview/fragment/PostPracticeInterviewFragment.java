/*
 * Shows the result of a practice interview: total time, time saved against the pre-interview
 * average, and playback of the first two recorded answers. With a usable front camera the
 * recordings play in two video views. Otherwise two MediaPlayers play them as audio, with seek
 * bars that two handlers refresh every second. The URIs come from the local database, which onStop
 * clears, so they are kept in fields for the done action; it deletes the files in a background
 * task and then ends the process. onDestroyView stops the refresh loops, and onDestroy then
 * releases the players.
 */
package com.zenletix.videointerview.fragment;

import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.InterviewActivity;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.PreInterviewData;
import com.zenletix.videointerview.model.QuestionModel;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.views.Share;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * This Fragment shows the information about the interview after it is completed
 */
public class PostPracticeInterviewFragment extends SuperFragment {
	
	/**
	 * Created only on the audio path; onDestroy releases them and sets them to null, which stops
	 * seekUpdation from using them.
	 */
	MediaPlayer audioPlayer, audioPlayer_2;
	/**
	 * Paths of the first and second recording, kept here because onStop deletes the database rows
	 * they came from; DeleteVideoTask skips null entries.
	 */
	String videoUri_1, videoUri_2;
	/**
	 * Each handler posts one seek bar's refresh, and onDestroyView removes their pending
	 * callbacks.
	 */
	Handler seekHandler = new Handler();
	Handler seekHandler_2 = new Handler();
	/**
	 * Root from onCreateView; initialiseUI and prepareAudioPlayer find their widgets in it, so
	 * they must run after inflation.
	 */
	View view;
	SeekBar seekBar, seekBar_2;
	ImageView playButton, playButton_2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_post_practice_interview, container, false);
		try {
			// initialiseUI catches its own failures, so this catch mainly covers the cast and the
			// analytics call below.
			initialiseUI();
			// Log for analytics
			((InterviewActivity) getActivity()).trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_PRACTICE_INTERVIEW_RESULTS);
		} catch (Exception e) {
			if (CommonUtil.isPrintDebug())
				e.printStackTrace();
			Crashlytics.logException(e);
		}
		return view;
	}

	private void initialiseUI() {

		try {
			/** Get the time data passed from previous fragment */
			Bundle bundle = getArguments();

			if (bundle != null) {
				/** Layout IDs */
				TextView totaltime = (TextView) view.findViewById(R.id.txt_post_pract_int_total_time);
				TextView time_saved = (TextView) view.findViewById(R.id.txt_post_pract_int_time_saved);
				final VideoView videoView = (VideoView) view.findViewById(R.id.video_post_pract_int);
				final VideoView videoView_2 = (VideoView) view.findViewById(R.id.video_post_pract_int_2);
				final ImageView play = (ImageView) view.findViewById(R.id.img_practice_int_video_play);
				final ImageView play_2 = (ImageView) view.findViewById(R.id.img_practice_int_video_play_2);

				PreInterviewData preInterviewData = (PreInterviewData) bundle.getSerializable("pre_int_data");
				String startTime = bundle.getString("BUNDLE_START_TIME");
				String endTime = bundle.getString("BUNDLE_END_TIME");

				/** Time difference between start and end times */
				String totalTime = CommonUtil.differenceInTime(startTime, endTime);
				totaltime.setText(totalTime);

				Resources r = this.getResources();
				// Example: an average of 300 and a duration of 175 give 125, shown as "2 min 5
				// sec". If pre_int_data is absent, this call throws and the outer catch skips the
				// rest of the setup, including the done, play and share listeners.
				String savedTime = formatTime(preInterviewData.getAverageTime()
						- CommonUtil.getTimeDurationBetweenDates(startTime, endTime));
				time_saved.setText(Html.fromHtml(r.getString(R.string.label_time_taken_part_one)
						+ " <b>" + savedTime + "</b> " + r.getString(R.string.label_time_taken_part_two)));

				// The video path is taken only if the device has a front camera and the host can
				// open camera 1; otherwise the video cards are hidden and the audio players are
				// used.
				if(CommonUtil.checkFrontCamera(getActivity()) && ((InterviewActivity)getActivity()).getCameraInstance(1) != null) {
					/** Get the video URIs from the db */
					ArrayList<QuestionModel> videoURIs = new DatabaseHelper(getActivity()).getPendingVideoURIs("practice_interview");
					if (videoURIs != null
							&& videoURIs.size() > 0) {
						play.setVisibility(View.VISIBLE);
						play_2.setVisibility(View.VISIBLE);
						try {
							// Only the first two URIs are used; with a single recording the second
							// view gets no path.
							if (videoURIs.size() > 0) {
								videoUri_1 = videoURIs.get(0).getURI();
								videoView.setVideoPath(videoURIs.get(0).getURI());
							}
							if (videoURIs.size() > 1) {
								videoUri_2 = videoURIs.get(1).getURI();
								videoView_2.setVideoPath(videoURIs.get(1).getURI());
							}
							videoView.seekTo(1);
							videoView_2.seekTo(1);
						} catch (Exception e) {
							if (CommonUtil.isPrintDebug())
								e.printStackTrace();
							Crashlytics.logException(e);
						}

						// On completion the play button comes back and the view rewinds, so the
						// next tap starts from the beginning.
						videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								play.setVisibility(View.VISIBLE);
								videoView.seekTo(0);
							}
						});

						videoView_2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								play_2.setVisibility(View.VISIBLE);
								videoView_2.seekTo(0);
							}
						});
					}
				} else {
					CardView videoCard = (CardView) view.findViewById(R.id.card_post_pract_int_video);
					CardView videoCard_2 = (CardView) view.findViewById(R.id.card_post_pract_int_video_2);
					videoCard.setVisibility(View.GONE);
					videoCard_2.setVisibility(View.GONE);
					
					CardView audioBase_1 = (CardView) view.findViewById(R.id.linear_post_pract_int_audio_base);
					audioBase_1.setVisibility(View.VISIBLE);
					
					CardView audioBase_2 = (CardView) view.findViewById(R.id.linear_post_pract_int_audio_base_2);
					audioBase_2.setVisibility(View.VISIBLE);
					
					TextView textView = (TextView) view.findViewById(R.id.txt_post_pract_int);
					textView.setText(getResources().getString(R.string.label_audio_info));
					
					prepareAudioPlayer();
                	
                	seekUpdation();
                	seekUpdation2();
				}

				/** Done Button Click Listener */
				ImageView done = (ImageView) view.findViewById(R.id.post_pract_int_done);
				done.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteVideoFile();
					}
				});

				// Tapping one video pauses and rewinds the other and restores its button, so only
				// one plays at a time.
				play.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						videoView_2.pause();
						videoView_2.seekTo(0);
						play_2.setVisibility(View.VISIBLE);

						play.setVisibility(View.GONE);
						videoView.start();
					}
				});

				play_2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						videoView.pause();
						videoView.seekTo(0);
						play.setVisibility(View.VISIBLE);

						play_2.setVisibility(View.GONE);
						videoView_2.start();
					}
				});

				TextView share = (TextView) view.findViewById(R.id.txt_practice_int_share);
				share.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Share share = new Share(getActivity());
						share.shareApp(EPConstants.ANALYTICS_SCREEN_POST_PRACTICE_INTERVIEW);
					}
				});
			}
		} catch (Exception e) {
			if (CommonUtil.isPrintDebug())
				e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

	@Override
	public void onStart() {
		// Posted so the scroll runs after the pending layout pass, leaving the result screen at
		// its top.
		final ScrollView scroller = (ScrollView) getActivity().findViewById(R.id.post_practice_scroll_view);
		scroller.post(new Runnable() {
			public void run() {
				scroller.fullScroll(ScrollView.FOCUS_UP);
			}
		});
		// This text view and the done image set in initialiseUI both call deleteVideoFile.
		super.onStart();

		/** Layout IDs */
		TextView textViewDone = (TextView) getActivity().findViewById(R.id.txt_post_practice_interview_done);

		/** Done Button Click Listener */
		textViewDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteVideoFile();
			}
		});
	}
	
	public void prepareAudioPlayer() {

		try {
			this.playButton = (ImageView) view.findViewById(R.id.img_post_pract_audio_play);
			this.seekBar = (SeekBar) view.findViewById(R.id.seek_post_pract);
			
			this.playButton_2 = (ImageView) view.findViewById(R.id.img_post_pract_audio_play_2);
			this.seekBar_2 = (SeekBar) view.findViewById(R.id.seek_post_pract_2);

			/** Get the video URIs from the db */
			ArrayList<QuestionModel> videoURIs = new DatabaseHelper(getActivity()).getPendingVideoURIs("practice_interview");

			// Needs at least two URIs: with one, get(1) throws and the inner catch logs it. The
			// players then stay unconfigured and the play buttons get no listeners.
			if (videoURIs != null
					&& videoURIs.size() > 0) {
				audioPlayer = new MediaPlayer();
				audioPlayer_2 = new MediaPlayer();
				audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				audioPlayer_2.setAudioStreamType(AudioManager.STREAM_MUSIC);
				try {
					videoUri_1 = videoURIs.get(0).getURI();
					Uri uri = Uri.parse(videoUri_1);
					videoUri_2 = videoURIs.get(1).getURI();
					Uri uri_2 = Uri.parse(videoUri_2);

					audioPlayer.setDataSource(getActivity(), uri);
					audioPlayer_2.setDataSource(getActivity(), uri_2);

					// prepare() blocks until each source is ready, so getDuration right after
					// gives the length in milliseconds, the same unit getCurrentPosition feeds to
					// the seek bar.
					audioPlayer.prepare();
					audioPlayer_2.prepare();
					seekBar.setMax(audioPlayer.getDuration());
					seekBar_2.setMax(audioPlayer_2.getDuration());

					playButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							try {
								// Each tap restarts this recording from 0 and pauses the other one
								// if it is playing, so only one is heard.
								audioPlayer.seekTo(0);
								audioPlayer.start();
								if (audioPlayer_2.isPlaying())
									audioPlayer_2.pause();
							} catch (IllegalStateException e) {
								Crashlytics.logException(e);
							}
						}
					});
					
					playButton_2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							try {
								if (audioPlayer.isPlaying())
									audioPlayer.pause();
								audioPlayer_2.seekTo(0);
								audioPlayer_2.start();
							} catch (Exception e) {
								Crashlytics.logException(e);
							}
						}
					});
				} catch (Exception e) {
					if (CommonUtil.isPrintDebug())
						e.printStackTrace();
					Crashlytics.logException(e);
				}
			}
		} catch (Exception e) {
			if (CommonUtil.isPrintDebug())
				e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * removeCallbacks in onDestroyView matches by instance, so these Runnables are held in fields
	 * rather than created for each post.
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() {
			seekUpdation();
		}
	};
	
	Runnable run2 = new Runnable() {

		@Override
		public void run() {
			seekUpdation2();
		}
	};

	/**
	 * Progress and max share millisecond units, so the thumb follows playback directly; any
	 * exception before postDelayed skips the repost and ends the loop.
	 */
	public void seekUpdation() {
		try {
			if (audioPlayer != null
					&& seekBar != null
					&& seekHandler != null) {
				seekBar.setProgress(audioPlayer
						.getCurrentPosition());
				// Reposts itself every 1000 ms, so the bar is refreshed once a second while the
				// player and bar exist, until the view is destroyed.
				seekHandler.postDelayed(run, 1000);
			}
		} catch (Exception e) {
			if (CommonUtil.isPrintDebug())
				e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	
	public void seekUpdation2() {
		try {
			// Same loop for the second player and seek bar, with its own handler and run2.
			if (audioPlayer_2 != null && seekBar_2 != null && seekHandler_2 != null) {
				seekBar_2.setProgress(audioPlayer_2.getCurrentPosition());
				seekHandler_2.postDelayed(run2, 1000);
			}
		} catch (Exception e) {
			if (CommonUtil.isPrintDebug())
				e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * returns time in minutes and seconds
	 * 
	 * @param timeInSeconds
	 * @return time formatted string
	 */
	private String formatTime(long timeInSeconds) {
		// Example: 125 gives minutes (125 - 5) / 60 = 2 and seconds 5, so "2 min 5 sec". Zero
		// gives "0 min 0 sec", and -65 gives "-1 min -5 sec", because Java's % keeps the sign of
		// the dividend.
		long minutes = (timeInSeconds - (timeInSeconds % 60)) / 60;
		long seconds = timeInSeconds % 60;
		return minutes + " min " + seconds + " sec";
	}

	/**
	 * Deletes the recorded video files and exits the app
	 */
	private void deleteVideoFile() {

		// Both fields are passed even when null, since the task skips null entries.
		try {

			// AsyncTask to delete video, so that the UI doesn't get affected
			new DeleteVideoTask().execute(videoUri_1, videoUri_2);
		} catch (Exception e) {
			if (CommonUtil.isPrintDebug())
				;
		}
	}

	public class DeleteVideoTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			// Each entry is parsed as a Uri and the file at its path is deleted; a failure on one
			// file is logged and the loop goes on to the next.
			for (int i = 0; i < params.length; i++) {
				if (params[i] == null)
					continue;
				try {
					Uri uri_1 = Uri.parse(params[i].toString());
					File file_1 = new File(uri_1.getPath());
					file_1.delete();
				} catch (Exception e) {
					if (CommonUtil.isPrintDebug())
						e.printStackTrace();
					Crashlytics.logException(e);
				}
			}
			return null;
		}

		/**
		 * Runs on the main thread after all deletions, and System.exit(0) ends the whole process,
		 * not just this screen.
		 */
		@Override
		protected void onPostExecute(Object result) {
			// Exit app
			System.exit(0);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Runs on every stop. Only IllegalStateException is caught here, so other failures
			// from the database call leave onStop.
			new DatabaseHelper(getActivity()).deleteInterviewFromDB("practice_interview");
			// The players are paused, not stopped, so their play buttons still work on return.
			if(audioPlayer != null && audioPlayer.isPlaying())
				audioPlayer.pause();
			if(audioPlayer_2 != null && audioPlayer_2.isPlaying())
				audioPlayer_2.pause();
		} catch (IllegalStateException e) {
			if (CommonUtil.isPrintDebug())
				e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	@Override
	public void onDestroyView() {
		// Pending refreshes are removed so the loops stop updating seek bars whose views are gone.
		seekHandler.removeCallbacks(run);
		seekHandler_2.removeCallbacks(run2);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Setting the fields to null after release keeps seekUpdation and onStop from using
		// released players.
		if (audioPlayer != null) {
			audioPlayer.release();
			audioPlayer = null;
		}
		if (audioPlayer_2 != null) {
			audioPlayer_2.release();
			audioPlayer_2 = null;
		}
		super.onDestroy();
	}
}
