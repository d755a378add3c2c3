/*
 * Shows the screen before a video interview: it reads the interview summary and job from the
 * fragment arguments, picks a layout by whether the job is a training job, fills in question
 * counts, time, data and instructions, and can add a strip of sample YouTube thumbnails.
 * Proceeding first checks estimated disk space, then five runtime permissions. When all five are
 * held it starts InterviewActivity and finishes the host; otherwise it requests them and continues
 * in onRequestPermissionsResult. dataInterview carries the summary across that asynchronous
 * request. The host is cast to PreInterviewActivity throughout, and thumbnail loaders gathered
 * during setup are released in onDestroyView.
 */
package com.zenletix.videointerview.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.InterviewActivity;
import com.zenletix.videointerview.activity.PreInterviewActivity;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.constants.WhiteLabelledConstants;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.PreInterviewData;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.MoEngageUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;

import java.util.ArrayList;

/**
 * Fragment showing information about the upcoming video interview.
 */
public class PreInterviewFragment extends SuperFragment {

    /**
     * Root view inflated in onCreateView; initializeUI, youtubeView and proceedToNextScreen look
     * up children in it, so they depend on onCreateView having run first.
     */
    View view;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_REQUEST = 897;
    /**
     * Request code for the app details settings screen opened from the permission dialog;
     * onActivityResult only forwards to super, so nothing here reacts to the return.
     */
    final int REQUEST_PERMISSION_SETTING = 222;
    /**
     * Summary saved whenever proceeding is attempted, so onRequestPermissionsResult can put it
     * into the interview intent once the permission prompt returns.
     */
    PreInterviewData dataInterview;
    /**
     * Loaders handed over by successful thumbnail initialization, kept so onDestroyView can
     * release each one.
     */
    ArrayList<YouTubeThumbnailLoader> thumbnailLoaders = new ArrayList<>();
    /**
     * Key used both to initialize thumbnails and to build the standalone player intent; it is
     * static and assigned on every onCreateView.
     */
    private static String YOU_TUBE_KEY;
    /**
     * Sample video ids from the job, set only when the strip is shown; youtubeView and the play
     * buttons index into it by position.
     */
    ArrayList<String> VideoID;
    /**
     * Job from the arguments. When it is null the non-training layout is used and the time and
     * data labels are never set.
     */
    JobRes.Response.Jobs jobs;
    /**
     * Analytics helper created in onStart; the proceed click checks it for null before tracking.
     */
    MoEHelper moEHelper;

    @Override
    public void onStart() {
        super.onStart();
        // Obtained again on every start rather than once at creation.
        moEHelper = new MoEngageUtil().getInstanceMoenge(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Display information about the video interview
        PreInterviewData preData = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // These two keys match the extras placed on the InterviewActivity intent, so the same
            // summary and job objects are passed along.
            preData = (PreInterviewData) arguments.getSerializable("pre_int_data");
            jobs = (JobRes.Response.Jobs) arguments.getSerializable("jobData");
        }

        // Only a non-null training job selects the prep layout; a missing job falls back to the
        // standard layout.
        if (jobs != null && jobs.isTraining()) {
            view = inflater.inflate(R.layout.fragment_pre_interview_prep, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_pre_interview, container, false);
        }

        // Assigned before youtubeView runs below, which reads it for both thumbnails and playback.
        YOU_TUBE_KEY = "YOUR_YOUTUBE_API_KEY";

        // Without arguments neither the labels nor the video strip are set up, so the layout stays
        // as inflated.
        if (arguments != null) {
            if (preData != null) {
                initializeUI(preData);
            }

            CardView horizontalScrollView = (CardView) view.findViewById(R.id.horizontal_youtube);
            // The sample video strip appears only when the job has at least one link and the
            // ZENLETIX_JOB_APP flag is on. In every other case it is hidden.
            if (jobs != null && jobs.getSampleVideoLinks() != null && jobs.getSampleVideoLinks().size()>0 && WhiteLabelledConstants.ZENLETIX_JOB_APP) {
                // Only the list reference is stored; youtubeView reads ids from it by index.
                VideoID = jobs.getSampleVideoLinks();
                horizontalScrollView.setVisibility(View.VISIBLE);
                // Adds one thumbnail item per link to the strip.
                youtubeView();
            } else {
                horizontalScrollView.setVisibility(View.GONE);
            }
        }

        //set analytics for pre interview
        ((PreInterviewActivity) getActivity()).trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_PRE_INTERVIEW);

        // Returns the same view stored in the field.
        return view;
    }

    /**
     * Fills the labels from the summary and wires the proceed button. It reads the view and jobs
     * fields, so it runs only after inflation and argument parsing.
     */
    private void initializeUI(final PreInterviewData preInterviewData) {
        ((PreInterviewActivity) getActivity()).updateActionBar(getResources().getString(R.string.title_activity_pre_interview));

        TextView txtQuestionCount = (TextView) view.findViewById(R.id.txt_pre_int_info_questions);
        TextView txtTime = (TextView) view.findViewById(R.id.txt_pre_int_info_time);
        TextView txtData = (TextView) view.findViewById(R.id.txt_pre_int_info_data);
        TextView txtOtherInfo = (TextView) view.findViewById(R.id.txt_pre_int_info_others);
        TextView btnProceed = (TextView) view.findViewById(R.id.text_pre_int_proceed_button);
        TextView memoryAvailable = (TextView) view.findViewById(R.id.txt_pre_int_low_memory);

        /*Cards for avg data and for proctoring during real interview*/
        CardView CardViewRealInterview = (CardView) view.findViewById(R.id.card_pre_interview_avg_data);
        // Both cards are looked up in whichever layout was inflated, which is why each is
        // null-checked before use.
        CardView card_pre_interview_avg_data_real_interview = (CardView) view.findViewById(R.id.card_pre_interview_avg_data_real_interview);

        // The average-data card is hidden in both branches; only the proctoring card differs,
        // hidden for training jobs and shown otherwise (including when jobs is null).
        if (jobs != null && jobs.isTraining()) {
            /*Hiding both avg data and proctoring text for training*/
            if (CardViewRealInterview != null)
                CardViewRealInterview.setVisibility(View.GONE);

            if (card_pre_interview_avg_data_real_interview != null)
                card_pre_interview_avg_data_real_interview.setVisibility(View.GONE);

        } else {
            /*Hiding text avg data for candidate show text for proctoring during real interview*/
            if (CardViewRealInterview != null)
                CardViewRealInterview.setVisibility(View.GONE);

            if (card_pre_interview_avg_data_real_interview != null)
                card_pre_interview_avg_data_real_interview.setVisibility(View.VISIBLE);
        }

        // For training jobs, each non-zero question type is added on its own line. Example: 3 MCQ,
        // 0 SCQ, 2 spoken and 0 written gives "3 Multiple Choice questions\n2 Spoken questions".
        // If every count is zero the label ends up empty.
        String temp_ques_count = "";
        if (jobs != null && jobs.isTraining()) {
            if (preInterviewData.getNoOfMCQ() != 0)
                temp_ques_count += preInterviewData.getNoOfMCQ() + " Multiple Choice questions";
            if (preInterviewData.getNoOfSCQ() != 0)
                temp_ques_count += "\n" + preInterviewData.getNoOfSCQ() + " Single Choice questions";
            if (preInterviewData.getNoOfSpokenQuestion() != 0)
                temp_ques_count += "\n" + preInterviewData.getNoOfSpokenQuestion() + " Spoken questions";
            if (preInterviewData.getNoOfWrittenQuestion() != 0)
                temp_ques_count += "\n" + preInterviewData.getNoOfWrittenQuestion() + " Written questions";
            // The trim removes the leading newline left when the MCQ count is zero; for example 0
            // MCQ and 4 written yields "4 Written questions".
            txtQuestionCount.setText(temp_ques_count.trim());
        } else {
            // Non-training jobs, or a null job, show only the total, for example "12 questions".
            txtQuestionCount.setText(preInterviewData.getQuestionCount() + " questions");
        }
        // Time and data are set only for a non-null, non-training job; otherwise those labels keep
        // their layout text.
        if (jobs != null && !jobs.isTraining()) {
            txtTime.setText(formatTime(preInterviewData.getAverageTime()));
            // An average of exactly zero is shown as "Less than 100 KB"; any other value is shown
            // as is with an MB suffix.
            if (preInterviewData.getAverageData() == 0) {
                txtData.setText("Less than 100 KB");
            } else {
                txtData.setText(preInterviewData.getAverageData() + " MB");
            }
        }
        txtOtherInfo.setText(preInterviewData.getOtherInstructions());
        CardView hideVideoAnswer = (CardView) view.findViewById(R.id.card_pre_int_video_info);
        // This call only ever makes the card visible; in other cases it keeps whatever visibility
        // the layout gives it.
        if (preInterviewData.isVideoAnswersPresent() && jobs != null && !jobs.isTraining()) {
            hideVideoAnswer.setVisibility(View.VISIBLE);
        }

        // The average is truncated toward zero before the space check; for example 2.7 becomes 2,
        // and anything below 1 becomes 0.
        Long videoDataSize = new Double(preInterviewData.getAverageData()).longValue();

        // If the check fails, the button gets no click listener at all and the low-memory notice
        // is shown instead.
        boolean hasEnoughSpace = CommonUtil.isDiscMemoryAvailabile(videoDataSize);
        if (hasEnoughSpace) {
            btnProceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stored before the permission check so the permission callback can still
                    // reach the summary after the request.
                    dataInterview = preInterviewData;
                    // Check for permissions
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {

                        //moenge event
                        PayloadBuilder payload = new PayloadBuilder();
                        // The payload holds the screen name, the current time, the stored login
                        // email, and the duration from the stored app start time to now, all read
                        // from "ES_preference". Missing entries are read as empty strings.
                        SharedPreferences prefs = getActivity().getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
                        payload.putAttrString("screen", EPConstants.GOOGLE_ANALYTICS_SCREEN_PRE_INTERVIEW);
                        payload.putAttrString("time", CommonUtil.getCurrentTime());
                        payload.putAttrString("user", prefs.getString("login_email", ""));
                        payload.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(prefs.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));
                        if (moEHelper != null) {
                            moEHelper.trackEvent("proceedInterview", payload.build());
                        }

                        ((PreInterviewActivity) getActivity()).trackEventData("proceedInterview", "Interview");

                        // The practice flag and job come from fields on the host activity, while
                        // the summary is the one this screen was built with.
                        Intent i = new Intent(getActivity(), InterviewActivity.class);
                        i.putExtra("practice_interview", ((PreInterviewActivity) getActivity()).isPracticeInt);
                        i.putExtra("jobData", ((PreInterviewActivity) getActivity()).jobs);
                        i.putExtra("pre_int_data", preInterviewData);
                        getActivity().startActivity(i);
                        // Finishing the host removes the pre-interview screen, so pressing back
                        // from the interview does not return to it.
                        getActivity().finish();

                    } else {
                        // All permissions at once
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Runtime requests exist only from API 23, so the request is made only
                            // there; the answer arrives in onRequestPermissionsResult under
                            // MY_PERMISSIONS_REQUEST.
                            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST);
                        }
                    }
                }
            });
        } else {
            // Shown in place of wiring the button when the space check fails.
            memoryAvailable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up touch listeners on the children of a view group that hide the soft keypad
     */
    private void hideKeypad(View v) {
        // Walks only the direct children of the group, not deeper descendants. Any exception is
        // caught and sent to Crashlytics.
        try {
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View innerView = ((ViewGroup) v).getChildAt(i);
                    setupUI(innerView);
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                ;
            // Sent to Crashlytics whether or not debug printing is on.
            Crashlytics.logException(e);
        }
    }

    /**
     * Attaches a keyboard-hiding touch listener to a single view.
     */
    private void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // EditText views are skipped, so tapping into a text box does not close the keyboard.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    CommonUtil.hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so the view still handles it
                    // after the keyboard is hidden.
                    return false;
                }
            });
        }
    }

    /**
     * Formats a time interval. Currently assumes that the input is in seconds.
     *
     * @param timeToFormat Input time interval
     * @return Formatted time string
     */
    private String formatTime(long timeToFormat) {
        // The input is split into whole minutes and the remaining seconds; for example 125 gives
        // "2 min 5 sec" and 59 gives "0 min 59 sec".
        return timeToFormat / 60 + " min " + timeToFormat % 60 + " sec";
    }

    /**
     * Starts the interview at once, without the space or permission checks. The practice flag
     * comes from the caller, but the job is still read from the host activity.
     */
    public void takeInterview(PreInterviewData preInterviewData, boolean isPracticeInterview) {
        Intent intent = new Intent(getActivity(), InterviewActivity.class);
        intent.putExtra("practice_interview", isPracticeInterview);
        intent.putExtra("jobData", ((PreInterviewActivity) getActivity()).jobs);
        intent.putExtra("pre_int_data", preInterviewData);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // chk counts grants, and deniedChk counts denials, among RECORD_AUDIO, CAMERA,
                // READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE. READ_PHONE_STATE changes
                // neither count.
                Integer chk = 0;
                int deniedChk = 0;
                // The loop indexes grantResults with the permissions index, so it relies on both
                // arrays having the same length.
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED && (Manifest.permission.RECORD_AUDIO.equals(permission) || Manifest.permission.CAMERA.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // On API 23 and later, both rationale branches below add one to
                                // deniedChk in the same way, so every denial of the four counted
                                // permissions is counted whatever the rationale answer is.
                                boolean showRationale = shouldShowRequestPermissionRationale(permission);
                                if (!showRationale) {
                                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.CAMERA.equals(permission) || Manifest.permission.RECORD_AUDIO.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission))
                                        deniedChk++;

                                } else {
                                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.CAMERA.equals(permission) || Manifest.permission.RECORD_AUDIO.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission))
                                        deniedChk++;
                                }
                            }
                        }
                        // A permission can be denied or granted in one result, so at most one of
                        // the two counters moves for each entry.
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                                chk = chk + 1;
                            }
                            if (Manifest.permission.CAMERA.equals(permission)) {
                                chk = chk + 1;
                            }
                            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                                chk = chk + 1;
                            }
                            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                                chk = chk + 1;
                            }
                        }
                    }
                    // One counted denial is enough to show the dialog that points to app settings.
                    if (deniedChk > 0) {
                        displayErrorForMarshmallow(getResources().getString(R.string.permission_interview));
                    }
                    // The interview starts once the four counted permissions are granted. For
                    // example, camera, audio and both storage permissions granted with phone state
                    // denied gives chk 4 and still launches.
                    if (chk >= 4) {
                        Intent i = new Intent(getActivity(), InterviewActivity.class);
                        i.putExtra("practice_interview", ((PreInterviewActivity) getActivity()).isPracticeInt);
                        i.putExtra("jobData", ((PreInterviewActivity) getActivity()).jobs);
                        // Uses the summary saved when the request was made, because this callback
                        // has no other access to it.
                        i.putExtra("pre_int_data", dataInterview);
                        getActivity().startActivity(i);
                        getActivity().finish();
                    }
                }
            }
            // Other request codes fall through to the default case and are ignored.
            break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to super; the return from the settings screen triggers nothing here.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Shows a dark dialog with the given message. The positive button opens this app's details in
     * system settings; the negative button finishes the host activity. Any exception while
     * building or showing it is logged instead of thrown.
     */
    public void displayErrorForMarshmallow(String message) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),
                    AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            dialogBuilder.setTitle(getResources().getString(R.string.alert));
            dialogBuilder.setMessage(message);
            dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Builds the package: URI for this app, which the details-settings action
                    // needs to know which app to open.
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    // Started with REQUEST_PERMISSION_SETTING, though the result is only passed to
                    // super in onActivityResult.
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);

                }
            });
            dialogBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getActivity().finish();

                }
            });
            dialogBuilder.show();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Adds one inflated thumbnail item per id in VideoID to linear_youtube. Each thumbnail loads
     * asynchronously after its own initialization, so VideoID must be set before this is called.
     */
    private void youtubeView(){


        LinearLayout linearYoutube = (LinearLayout) view.findViewById(R.id.linear_youtube);

        final int totalVideo = VideoID.size();

        for (int i=0; i < totalVideo; i++){

            // Inflated without a parent; the item is attached by addView at the end of each
            // iteration.
            View youTubeView = getActivity().getLayoutInflater().inflate(R.layout.layout_youtube,null);
            final ImageView btnYoutubePlayerOne = (ImageView) youTubeView.findViewById(R.id.btnYoutube_player_one);
            final RelativeLayout relativeLayoutOverYouTubeThumbnailViewOne = (RelativeLayout) youTubeView.findViewById(R.id.relativeLayout_over_youtube_thumbnail_one);

            YouTubeThumbnailView youTubeThumbnailViewOne = (YouTubeThumbnailView) youTubeView.findViewById(R.id.youtube_thumbnail_one);

            // The thumbnail and its overlay are made visible only once the image has loaded;
            // errors leave them as the layout defines.
            YouTubeThumbnailLoader.OnThumbnailLoadedListener onThumbnailLoadedListenerOne = new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                @Override
                public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {

                }

                @Override
                public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
                    // making visible after image is loaded
                    youTubeThumbnailView.setVisibility(View.VISIBLE);
                    relativeLayoutOverYouTubeThumbnailViewOne.setVisibility(View.VISIBLE);
                }

            };

            // A final copy of the loop index, captured by both callbacks so that each item loads
            // and plays its own id.
            final int position = i;
            youTubeThumbnailViewOne.initialize(YOU_TUBE_KEY, new YouTubeThumbnailView.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                    // Kept so onDestroyView can release it; loaders from failed initializations
                    // are never added.
                    thumbnailLoaders.add(youTubeThumbnailLoader);
                    // when initialization is successful, set the video id to thumbnail to load
                    youTubeThumbnailLoader.setVideo(VideoID.get(position));
                    // setting the listener to thumbnail loader
                    youTubeThumbnailLoader.setOnThumbnailLoadedListener(onThumbnailLoadedListenerOne);

                }

                @Override
                public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
                }
            });

            btnYoutubePlayerOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Plays this item's id starting at 100 ms, with autoplay on and lightbox mode
                    // off.
                    Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), YOU_TUBE_KEY, VideoID.get(position),100,true,false);

                  getActivity().startActivity(intent);
                }
            });
            linearYoutube.addView(youTubeView);

        }
    }


    /**
     * Does the same space and permission sequence as the proceed click, but without the analytics
     * event, for callers outside this fragment. It uses the view field, so it must run after
     * onCreateView.
     */
    public void proceedToNextScreen(PreInterviewData preInterviewData) {

        TextView memoryAvailable = (TextView) view.findViewById(R.id.txt_pre_int_low_memory);

        // Same truncation as in initializeUI; for example 0.8 becomes 0 before the space check.
        Long videoDataSize = new Double(preInterviewData.getAverageData()).longValue();

        boolean hasEnoughSpace = CommonUtil.isDiscMemoryAvailabile(videoDataSize);
        if (hasEnoughSpace) {

            // Saved so that onRequestPermissionsResult can launch with this summary after a
            // permission request.
            dataInterview = preInterviewData;
            // Check for permissions
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                Intent i = new Intent(getActivity(), InterviewActivity.class);
                i.putExtra("practice_interview", ((PreInterviewActivity) getActivity()).isPracticeInt);
                i.putExtra("jobData", ((PreInterviewActivity) getActivity()).jobs);
                i.putExtra("pre_int_data", preInterviewData);
                getActivity().startActivity(i);
                getActivity().finish();

            } else {
                // All permissions at once
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Same five-permission request as the click handler; the interview starts from
                    // the callback once the four counted permissions are granted.
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST);
                }
            }

        } else {
            // The low-memory notice is the only feedback when space is short; nothing is launched.
            memoryAvailable.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onDestroyView() {
        // Each collected loader is released before the view goes away, and the list is then
        // cleared so a later view creation starts empty.
        for (YouTubeThumbnailLoader thumbnailLoader : thumbnailLoaders)
            thumbnailLoader.release();
        thumbnailLoaders.clear();
        super.onDestroyView();
    }
}
