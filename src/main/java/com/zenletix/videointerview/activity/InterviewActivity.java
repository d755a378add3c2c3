/*
 * Runs a timed, recorded job interview on a single screen. It loads a common question set (1)
 * and/or a specific set (2) and any saved answers from DatabaseHelper, then takes each question
 * through a countdown, answer widgets and camera or microphone capture. Control loops between
 * checkSpokenQuestion, which stops the previous capture and lays out the next question, and
 * changeQuestions, which starts the answer, timer and recording and advances currentQuestionCount.
 * The timer's onFinish then calls checkSpokenQuestion again. Progress is written to the database
 * at each step so an interrupted session can resume. When the last set ends, the filled
 * SaveInterviewReq is stored and a result fragment or upload service takes over.
 */
package com.zenletix.videointerview.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.constants.WhiteLabelledConstants;
import com.zenletix.videointerview.fragment.EditProfileFragment;
import com.zenletix.videointerview.fragment.MyInterviewResponsesFragment;
import com.zenletix.videointerview.fragment.PostInterviewFragment;
import com.zenletix.videointerview.fragment.PostPracticeInterviewFragment;
import com.zenletix.videointerview.model.DataAfterInterview;
import com.zenletix.videointerview.model.InterviewQuestionRes;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.PreInterviewData;
import com.zenletix.videointerview.model.SaveInterviewReq;
import com.zenletix.videointerview.model.UserInfo;
import com.zenletix.videointerview.model.ViewProfileModel;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS3;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS31;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS32;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS33;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS34;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS35;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS36;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS37;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.ConnectionDetector;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.util.MoEngageUtil;
import com.zenletix.videointerview.views.CameraPreview;
import com.zenletix.videointerview.views.CustomTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.gson.Gson;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The fields below are shared by the lifecycle callbacks, the CountDownTimer, the recorder
 * listeners and the phone-call receiver, so one flag can change which branch several methods take.
 * The most important are currentQuestionCount, isRestarted, fromVideoCounter and lastQuestion.
 * Trace their writers before changing any of them.
 */
public class InterviewActivity extends SuperInterviewActivity {
    public static final String TAG = "Interview Activity ";
    /**
     * Holds one Answer per started question, appended by changeQuestions in question order. The
     * answer in progress is read at index currentQuestionCount - 1. It starts as the list returned
     * by saveInterviewReq.getAnswers() and is handed back through setAnswers before every save.
     */
    public ArrayList<SaveInterviewReq.Answer> answersList;
    /**
     * Set in onStart from initialiseVideoQuality(). When it is false, prepareVideoRecorder
     * replaces the camcorder profile's video bitrate with 32000.
     */
    boolean cameraQualityLow;
    /**
     * Every loader returned by YouTubeThumbnailView initialisation is kept here so that onDestroy
     * can release each one.
     */
    ArrayList<YouTubeThumbnailLoader> thumbnailLoaders = new ArrayList<>();
    InterviewQuestionRes.QuestionResponse commonQuestionsRes;
    boolean doneClicked;
    boolean firstScreen;
    boolean frontCameraAvailable;
    /**
     * hours, minutes and seconds hold a snapshot of the remaining time, taken when a call rings
     * during a Written or choice question. hrs, min and sec are rewritten on every timer tick, and
     * onResume rebuilds the countdown from them.
     */
    long hours;
    long hrs;
    String interviewID;
    String interviewStartTime;
    /**
     * Set by onPause and by onRestart (unless Done was pressed). It makes the next onResume
     * rebuild the current question instead of only opening the preview. onResume clears it at the
     * end.
     */
    boolean isRestarted;
    /**
     * Comes from the isFromRetakeVideo extra. When true, changeQuestions hands control to
     * retakeQuestionFlow, which re-records the single question named by the questionNumber extra
     * instead of running the whole set.
     */
    boolean isRetakeFromVideoInterview;
    JobRes.Response.Jobs jobs;
    /**
     * Set once the answer being started is the final one, or straight away in a retake. On the
     * fourth tick startCounter then shows Done (or Skip) in place of Next.
     */
    boolean lastQuestion;
    long min;
    long minutes;
    MoEHelper moEHelper;
    boolean practiceTest;
    /**
     * The height in pixels given to the Spoken video area. It is computed in onWindowFocusChanged
     * and applied by setVideoHeight.
     */
    int previewHeight;
    /**
     * Pause and Resume events for the current question. changeQuestions creates a new list for
     * each question, and updateProctoringInfo adds events and attaches the list to an answer.
     */
    ArrayList<SaveInterviewReq.ProctoringInfo> proctoringInfoList;
    /**
     * ID of the question whose answer is being captured. prepareAudioRecorder and
     * prepareVideoRecorder use it to name the output media file.
     */
    String qId;
    InterviewQuestionRes.Question questionData;
    ArrayList<InterviewQuestionRes.Question> questionList;
    SaveInterviewReq saveInterviewReq;
    long sec;
    long seconds;
    public InterviewQuestionRes.QuestionResponse specificQuestionsRes;
    /**
     * The single active countdown. startCounter cancels the old timer before creating a new one,
     * so at most one CountDownTimer started by this class updates the labels at a time.
     */
    CountDownTimer timer;
    /**
     * Milliseconds left at the last tick. onFinish resets it to 0.
     */
    int timerDuration;
    /**
     * Cleared by youtubeView when a video question is shown, and set when changeQuestions starts
     * an answer. onResume uses it to tell whether a video question was still waiting on its
     * prompt.
     */
    boolean videoQuestionStarted;
    /**
     * The camera id in use, toggled between 0 and 1. It picks the camcorder profile branch in
     * prepareVideoRecorder, and publish stores it as the camera-1 flag with each clip.
     */
    private int currentCameraId;
    private MediaRecorder mAudioRecorder;
    private Camera mCamera;
    private MoEHelper mHelper;
    private CameraPreview mPreview;
    private FrameLayout preview;
    /**
     * Set when the stored status shows a resumed session. While it is set, changeQuestions and
     * retakeQuestionFlow skip their own timer cancel for questions after the first.
     */
    private boolean isInterviewRestarted;
    /**
     * Set by Done, by a practice finish and by mediaUploading. Once it is true, onResume no longer
     * rebuilds questions or opens the preview.
     */
    private boolean interviewCompleted;
    /**
     * The result of checkBackCamera(), read once in onCreate. It decides between video capture and
     * audio-only capture in record(), showLayouts and startCamera.
     */
    private boolean cameraAvailable;
    private boolean isVideoRecording = false;
    /**
     * The output file of the most recent audio or video recorder. publish() stores its path, so it
     * must still point at the finished clip when publish runs.
     */
    private File videoFile = null;
    private boolean isAudioRecording = false;
    /**
     * True while a Spoken question sits on the record prompt set up by startVideoCounter; the
     * start buttons clear it. While it is true, changeQuestions and retakeQuestionFlow keep the
     * spinner hidden, updateProctoringInfo attaches no event to an answer, and onResume does not
     * step back a question.
     */
    private boolean fromVideoCounter = false;
    private boolean fromPracticeInterviewJobs;
    /**
     * Camera ids passed to Camera.open. 1 is treated as the front camera and 0 as the back camera.
     */
    private int frontCamera = 1;
    private int backCamera = 0;
    /**
     * Type of the question last laid out by checkSpokenQuestion. onPause and onResume branch on
     * whether it equals Spoken.
     */
    private String qType = "";
    /**
     * Installed on every camera that getCameraInstance opens. When the camera service dies, it
     * reopens the front camera, or the back camera if the job enables it. Either way startCamera
     * also rebuilds the preview.
     */
    Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
            if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
                if (frontCameraAvailable) {
                    startCamera(frontCamera);
                } else if (jobs.getEnableBackCamera() != null && jobs.getEnableBackCamera()) {
                    startCamera(backCamera);
                }
            }
        }
    };
    /**
     * Registered for phone-state broadcasts. A ringing call records a Pause event and freezes
     * timing. An idle or off-hook state records Resume and restarts the question as its type
     * requires.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                TextView txtInterviewTimer = (TextView) findViewById(R.id.txt_interview_timer);
                // A Spoken question loses its timer entirely (cancelled and set to null), so the
                // countdown is rebuilt on Resume. A Written or choice question keeps its timer
                // running; only the remaining hrs, min and sec are copied aside.
                if (intent != null && intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                        .equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    updateProctoringInfo("Pause", "incomingCall");
                    if (questionData != null && questionData.getqType() != null && "Spoken".equalsIgnoreCase(questionData.getqType())) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                    if (questionData != null && questionData.getqType() != null && ("Written".equalsIgnoreCase(questionData.getqType()) || "Multiple Choice".equalsIgnoreCase(questionData.getqType()) || "Single Choice".equalsIgnoreCase(questionData.getqType()))) {
                        // The snapshot is taken only when the seconds field of the last tick is
                        // above zero. With exactly 2:00 left, sec is 0 and nothing is copied.
                        if (sec > 0) {
                            hours = hrs;
                            seconds = sec;
                            minutes = min;
                        }
                    }
                } else if (intent != null && (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)
                        || intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK))) {
                    // Both the off-hook and idle states end the interruption. For Written and
                    // choice questions, the earlier snapshot is cleared, because their timer was
                    // never stopped.
                    updateProctoringInfo("Resume", "callEnd");
                    if (questionData != null && questionData.getqType() != null && ("Written".equalsIgnoreCase(questionData.getqType()) || "Multiple Choice".equalsIgnoreCase(questionData.getqType()) || "Single Choice".equalsIgnoreCase(questionData.getqType()))) {
                        if (seconds > 0) {
                            hours = 0;
                            minutes = 0;
                            seconds = 0;
                        }
                    } else if (questionData != null && questionData.getqType() != null && "Spoken".equalsIgnoreCase(questionData.getqType())) {
                        // sec is a long from the last tick, so it is at least 0 after any tick. A
                        // Spoken question without a video id restarts its countdown from the full
                        // time limit. A Spoken question with a video goes back through
                        // checkSpokenQuestion to its prompt.
                        if (sec >= 0) {
                            if (questionData != null && !CommonUtil.checkNull(questionData.getqVideoId())) {
                                startCounter(questionData.getTimeLimit() * 1000L);
                            } else {
                                checkSpokenQuestion();
                            }
                        }
                    } else {
                        // Any other case, including before any question has been shown, replays
                        // the intro. firstScreenVisibility does nothing unless firstScreen is
                        // still true.
                        firstScreenVisibility();
                    }
                }
            } catch (Exception e) {
                // Exceptions in the receiver, such as a missing state extra or a view not found,
                // are logged and swallowed so that the broadcast does not crash the activity.
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                logException(e);
            }

        }
    };
    /**
     * The latest text of the written-answer box, refreshed on every change by
     * writtenTypeQuestion's watcher. It is copied into the previous Written answer when the next
     * question is laid out or the set ends. An untouched box gives the empty string.
     */
    String editTextAnswer = "";
    /**
     * The video recorder. It is null when no video recording is prepared; releaseMediaRecorder and
     * the recorder's error listener both set it back to null.
     */
    MediaRecorder mMediaRecorder = null;
    /**
     * A deep copy of questionList, made at load time. Spoken time limits are read from it, so the
     * two seconds added in checkSpokenQuestion do not pile up when the same question is laid out
     * again.
     */
    ArrayList<InterviewQuestionRes.Question> copyOfQuestionList = new ArrayList<>();
    ObjectOutputStream oos = null;
    ObjectInputStream ois = null;
    /**
     * 1 for the common set and 2 for the specific set. These match the Common and Specific
     * interview types saved with the answers.
     */
    int currentInterview = 0;
    /**
     * Copied from currentInterview as each answer starts. checkSpecificInterview shows its first
     * question at once only when this is 1, which first happens after a common-set answer has
     * started.
     */
    int interviewType = 0;
    /**
     * The index in questionList of the next question to start. changeQuestions increments it right
     * after starting an answer, so the question in progress sits at currentQuestionCount - 1. That
     * is why publish and the stop paths index with - 1.
     */
    int currentQuestionCount = 0;
    /**
     * Stays 0 in this class, so singleTypeQuestion's size check only skips an empty choice list.
     */
    int choicesCount = 0;
    /**
     * The number of common-set questions counted as done. During the specific set it is added to
     * currentQuestionCount to give the overall question number shown on screen.
     */
    int totalCompletedQuestionCount = 0;
    /**
     * Counts ticks of the current countdown. The fourth tick enables Next or Done.
     */
    int delayTime = 0;
    /**
     * The index of the question most recently started, saved before the increment.
     * updateProctoringInfo uses it to pick which answer gets the events.
     */
    int copyOfCurrentQuestionCount = 0;
    /**
     * Read from the questionNumber extra. In a retake it replaces currentQuestionCount after the
     * question set has loaded.
     */
    int retakeQuestNumber = 0;
    int retakeQuesType = 0;


    /**
     * Order matters here. Fabric is set up before the Crashlytics calls, and setContentView runs
     * before getJobDetails looks up views. The camera flags are filled before onStart and the
     * camera code read them, and the call receiver is registered before the first question
     * appears.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The MoEHelper objects exist only when MOENGAGE_ENABLE is set. Every lifecycle forward
        // below checks the same flag, since mHelper stays null otherwise.
        if (WhiteLabelledConstants.MOENGAGE_ENABLE) {
            mHelper = new MoEHelper(this);

            // Suppress the SDK's default in-app messages on this screen
            mHelper.suppressInAppMessageHere(true);

            // getting the moengage instance

            moEHelper = new MoEngageUtil().getInstanceMoenge(this);
        }

        Fabric.with(this, new Crashlytics());

        String email = getUserEmailFromPref();
        Crashlytics.setUserEmail(email);
        // The identifier is the environment flag turned into text, so it is either "true" or
        // "false", not a user id.
        Crashlytics.setUserIdentifier(String.valueOf(CommonUtil.isProdEnv()));

        setContentView(R.layout.activity_interview);
        // Paired with setPhoneVolumeState, which this class calls in onPause, onStop, onDestroy,
        // onUserLeaveHint and when a set finishes.
        checkPhoneVolumeState();
        cameraAvailable = checkBackCamera();
        frontCameraAvailable = checkFrontCamera();
        // The retake extras are read first because the loaders inside getJobDetails use them to
        // override the starting question index.
        InitialiseUI();
        getJobDetails();
        acquireWakeLock();
        interviewStartTime = CommonUtil.getCurrentTime();
        registerCallService();
        hideKeypad(findViewById(R.id.relative_interview_main));
        // If the jobData extra was missing, jobs is null. The exception this throws is caught and
        // only the start analytics are skipped.
        try {
            if (!jobs.isTraining()) {
                trackEventData("startedRealInterview", "Interview");
                trackScreenData(EPConstants.ANALYTICS_SCREEN_INTERVIEW);
                moEngageEvents("startedRealInterview");
            } else {
                trackEventData("startedPrepInterview", "Interview");
                trackScreenData(EPConstants.ANALYTICS_SCREEN_PRACTICE_INTERVIEW);
                moEngageEvents("startedPrepInterview");
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Only the direct children of the given view get the keyboard-hiding listener; deeper views
     * are not walked. Exceptions are logged and swallowed.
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
            if (CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * The listener returns false, so the touch still reaches the view's normal handling. EditText
     * views are skipped so that tapping an answer box can still bring up the keyboard.
     */
    private void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    CommonUtil.hideSoftKeyboard(InterviewActivity.this);
                    return false;
                }
            });
        }
    }

    /**
     * Returns the login_email preference, or an empty string when it is absent or reading it
     * fails.
     */
    private String getUserEmailFromPref() {
        String loginEmailId = "";
        try {
            SharedPreferences shared = getSharedPreferences("ES_preference",
                    Context.MODE_PRIVATE);
            loginEmailId = (shared.getString("login_email", ""));
        } catch (Exception e) {
            logException(e);
            Crashlytics.logException(e);
        }
        return loginEmailId;
    }

    /**
     * The listeners are set on every start. Each setOnClickListener call replaces the previous
     * listener, so repeated starts do not stack handlers. The blank, gradient and prepare overlays
     * hidden here are shown again later by startVideoCounter or the layout.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (WhiteLabelledConstants.MOENGAGE_ENABLE) {
            mHelper.onStart(this);
        }
        cameraQualityLow = initialiseVideoQuality();
        TextView txtInterviewNext = (TextView) findViewById(R.id.txt_interview_next);
        TextView txtInterviewDone = (TextView) findViewById(R.id.txt_interview_done);
        TextView txtInterviewStartRecording = (TextView) findViewById(R.id.txt_interview_start_video_recording);
        RelativeLayout relativePrepareVideoRecording = (RelativeLayout) findViewById(R.id.relative_prepare_video_recording);
        View viewInterviewGradient = (View) findViewById(R.id.view_interview_gradient);
        TextView txtInterviewAudioRecording = (TextView) findViewById(R.id.txt_interview_recording_audio);
        View viewInterviewBlank = (View) findViewById(R.id.view_interview_blank);
        TextView txtStartInterview = (TextView) findViewById(R.id.txt_interview_start_interview);
        final RelativeLayout relativeLayoutOverYouTubeThumbnailViewOne = (RelativeLayout) findViewById(R.id.relative_interview_youtube);

        viewInterviewBlank.setVisibility(View.GONE);
        relativePrepareVideoRecording.setVisibility(View.GONE);
        viewInterviewGradient.setVisibility(View.GONE);
        final RelativeLayout relativeSwitchCam = (RelativeLayout) findViewById(R.id.relative_switch_camera);

        // The camera switch appears only when a front camera exists and the job explicitly enables
        // the back camera. A null getEnableBackCamera counts as disabled.
        if (frontCameraAvailable) {
            if (jobs.getEnableBackCamera() != null && jobs.getEnableBackCamera()) {
                relativeSwitchCam.setVisibility(View.VISIBLE);
            } else {
                relativeSwitchCam.setVisibility(View.GONE);
            }
        } else {
            relativeSwitchCam.setVisibility(View.GONE);
        }
        relativeSwitchCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the camera id between 0 and 1, for example 0 becomes 1. startCamera then
                // releases the old camera and attaches a new preview for that id.
                if (currentCameraId == 0) {
                    currentCameraId = 1;
                } else {
                    currentCameraId = 0;
                }
                startCamera(currentCameraId);
            }
        });

        // Next ends the current answer early. checkSpokenQuestion stops recording and the timer,
        // saves progress and lays out the following question.
        txtInterviewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSpokenQuestion();
            }
        });

        // Done is made visible only after lastQuestion is set. It marks the run finished before
        // calling changeQuestions, so a later onResume will not rebuild a question.
        txtInterviewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.hideSoftKeyboard(InterviewActivity.this);
                doneClicked = true;
                interviewCompleted = true;
                changeQuestions();
            }
        });

        // Pressed on a Spoken question's record prompt. Clearing fromVideoCounter lets
        // changeQuestions show the spinner and lets proctoring events attach to the answer. The
        // camera switch is hidden before recording begins.
        txtInterviewStartRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeSwitchCam.setVisibility(View.GONE);
                fromVideoCounter = false;
                relativeLayoutOverYouTubeThumbnailViewOne.setVisibility(View.GONE);
                changeQuestions();
            }
        });

        // Starts the answer from the audio-recording prompt the same way, without touching the
        // camera switch or the YouTube overlay.
        txtInterviewAudioRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromVideoCounter = false;
                changeQuestions();
            }
        });

        // Starts a non-Spoken video question after its thumbnail screen. It hides the thumbnail
        // and camera switch, then changeQuestions starts the answer and its countdown.
        txtStartInterview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeSwitchCam.setVisibility(View.GONE);
                fromVideoCounter = false;
                relativeLayoutOverYouTubeThumbnailViewOne.setVisibility(View.GONE);
                changeQuestions();
            }
        });
    }

    /**
     * Missing extras leave the defaults (false and 0), which gives a normal run that is not a
     * retake.
     */
    private void InitialiseUI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isRetakeFromVideoInterview = extras.getBoolean("isFromRetakeVideo");
            retakeQuestNumber = extras.getInt("questionNumber");
            retakeQuesType = extras.getInt("interviewType");
        }
    }

    /**
     * jobData is required. If it is absent, jobs is null and getOrgName throws, so the total, the
     * loading and the intro countdown are all skipped and only logged.
     */
    private void getJobDetails() {
        try {
            TextView txtOrganizationName = (TextView) findViewById(R.id.txt_interview_company_name);
            TextView txtTotalQuestion = (TextView) findViewById(R.id.txt_interview_total_questions);
            jobs = (JobRes.Response.Jobs) getIntent().getSerializableExtra("jobData");
            practiceTest = getIntent().getBooleanExtra("practice_interview", false);
            txtOrganizationName.setText(jobs.getOrgName());
            // getTotalQuestions adds both sets together; for example, 5 common and 8 specific
            // questions show 13.
            txtTotalQuestion.setText("" + getTotalQuestions());
            // checkInterview must finish before the countdown starts. It fills questionList,
            // answersList and currentQuestionCount, which checkSpokenQuestion reads when the intro
            // ends.
            checkInterview();
            if (jobs != null) {
                fromPracticeInterviewJobs = jobs.isTraining();
                firstScreen = true;
                firstScreenVisibility();
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Shows the intro overlay with a 4-second countdown. When it ends, onFinish hides the overlay
     * and calls checkSpokenQuestion for the first question. Calls made while firstScreen is false
     * do nothing.
     */
    private void firstScreenVisibility() {
        if (firstScreen) {
            RelativeLayout relativeFirstScreen = (RelativeLayout) findViewById(R.id.relative_interview_first_screen);
            RelativeLayout realativeMain = (RelativeLayout) findViewById(R.id.relative_interview_main);
            relativeFirstScreen.setVisibility(View.VISIBLE);
            realativeMain.setVisibility(View.GONE);
            startCounter(4000L);
        }
    }

    /**
     * Restarts the shared countdown for i milliseconds and resets Next and Done to disabled grey.
     * The same timer drives both the intro and each question; which label it writes to depends on
     * firstScreen.
     */
    private void startCounter(long i) {
        try {
            // n is a third of the total, the point at which the timer switches to its alert style.
            // For i = 90000, n = 30000, so the last 30 seconds are highlighted.
            final long n = i / 3;
            final TextView txtInterviewTimer = (TextView) findViewById(R.id.txt_interview_timer);
            final TextView txtInterviewNext = (TextView) findViewById(R.id.txt_interview_next);
            final TextView txtInterviewDone = (TextView) findViewById(R.id.txt_interview_done);
            final RelativeLayout relativeFirstScreen = (RelativeLayout) findViewById(R.id.relative_interview_first_screen);
            final RelativeLayout realativeMain = (RelativeLayout) findViewById(R.id.relative_interview_main);

            final TextView txtInterviewStartInterviewTimer = (TextView) findViewById(R.id.txt_interview_start_interview_timer);
            final LinearLayout linearLayoutInterviewTimer = (LinearLayout) findViewById(R.id.linear_interview_timer);
            final ImageView imageInterviewTimer = (ImageView) findViewById(R.id.img_interview_timer);

            // Next and Done stay disabled until the fourth tick. After that, onTick enables
            // whichever of them applies.
            txtInterviewNext.setClickable(false);
            txtInterviewNext.setVisibility(View.VISIBLE);
            txtInterviewNext.setBackgroundResource(R.drawable.background_button_grey);
            txtInterviewNext.setTextColor(getResources().getColor(R.color.black));

            txtInterviewDone.setClickable(false);
            txtInterviewDone.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_out));
            txtInterviewDone.setVisibility(View.GONE);
            txtInterviewDone.setBackgroundResource(R.drawable.background_button_grey);
            txtInterviewDone.setTextColor(getResources().getColor(R.color.black));

            // delayTime counts ticks of this timer only, so every new countdown starts again from
            // 0.
            delayTime = 0;
            try {
                if (timer != null) {
                    timer.cancel();
                }
            } catch (Exception e) {
                logException(e);
            }
            txtInterviewTimer.setTextColor(getResources().getColor(R.color.interview_timer));
            imageInterviewTimer.setImageResource(R.drawable.ic_timer_red_rel1_65);
            linearLayoutInterviewTimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_curved_white));

            timer = new CountDownTimer(i, 1000) {
                public void onTick(final long millisUntilFinished) {
                    delayTime++;
                    // On the fourth tick Next is enabled while questions remain. Once lastQuestion
                    // is set, Next is hidden and Done is shown. Its label is Skip only for a
                    // non-practice run by a user without a profile; every other case reads Done.
                    if (delayTime == 4) {
                        if (!lastQuestion) {
                            txtInterviewNext.setClickable(true);
                            txtInterviewNext.setBackgroundResource(R.drawable.background_button_orange);
                            txtInterviewNext.setTextColor(getResources().getColor(R.color.white));
                        } else if (lastQuestion) {
                            if (!practiceTest) {
                                if (getUserInfo().isHasProfile()) {
                                    if (!isRetakeFromVideoInterview) {
                                        txtInterviewNext.setVisibility(View.GONE);
                                        txtInterviewDone.setClickable(true);
                                        txtInterviewDone.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_in));
                                        txtInterviewDone.setVisibility(View.VISIBLE);
                                        txtInterviewDone.setText(getResources().getString(R.string.label_done));
                                        txtInterviewDone.setBackgroundResource(R.drawable.background_button_orange);
                                        txtInterviewDone.setTextColor(getResources().getColor(R.color.white));
                                    } else {
                                        txtInterviewNext.setVisibility(View.GONE);
                                        txtInterviewDone.setClickable(true);
                                        txtInterviewDone.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_in));
                                        txtInterviewDone.setVisibility(View.VISIBLE);
                                        txtInterviewDone.setText(getResources().getString(R.string.label_done));
                                        txtInterviewDone.setBackgroundResource(R.drawable.background_button_orange);
                                        txtInterviewDone.setTextColor(getResources().getColor(R.color.white));
                                    }
                                } else {
                                    txtInterviewNext.setVisibility(View.GONE);
                                    txtInterviewDone.setClickable(true);
                                    txtInterviewDone.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_in));
                                    txtInterviewDone.setVisibility(View.VISIBLE);
                                    txtInterviewDone.setText(getResources().getString(R.string.label_skip));
                                    txtInterviewDone.setBackgroundResource(R.drawable.background_button_orange);
                                    txtInterviewDone.setTextColor(getResources().getColor(R.color.white));

                                }
                            } else {
                                txtInterviewNext.setVisibility(View.GONE);
                                txtInterviewDone.setClickable(true);
                                txtInterviewDone.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_in));
                                txtInterviewDone.setVisibility(View.VISIBLE);
                                txtInterviewDone.setText(getResources().getString(R.string.label_done));
                                txtInterviewDone.setBackgroundResource(R.drawable.background_button_orange);
                                txtInterviewDone.setTextColor(getResources().getColor(R.color.white));
                            }
                        }
                    }
                    // The alert style is applied once, on the first tick with less than a third of
                    // the time left. The colour check stops it being reapplied on later ticks.
                    if (txtInterviewTimer.getCurrentTextColor() == getResources().getColor(R.color.interview_timer)) {
                        if (millisUntilFinished < n) {
                            txtInterviewTimer.setTextColor(getResources().getColor(R.color.white));
                            imageInterviewTimer.setImageResource(R.drawable.ic_timer_white_rel1_65);
                            linearLayoutInterviewTimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_curved_interview_timer));
                        }
                    }
                    // Splits the remaining time into parts. For 3,725,000 ms, hrs = 1, min = 62 -
                    // 60 = 2 and sec = 3725 - 62 * 60 = 5, shown as 01:02:05. These same fields
                    // are the snapshot that onResume and the call receiver use.
                    hrs = (millisUntilFinished / (1000 * 60 * 60));
                    min = (millisUntilFinished / (1000 * 60)) - ((millisUntilFinished / (1000 * 60 * 60)) * 60);
                    sec = (millisUntilFinished / 1000) - ((millisUntilFinished / (1000 * 60)) * 60);
                    String timerText;
                    // Hours are shown only when they are non-zero. The intro shows bare seconds
                    // instead; for example, 2,999 ms left gives sec 2 and the text 2.
                    if (hrs != 0) {
                        timerText = String.format("%02d:%02d:%02d", hrs, min, sec);
                    } else {
                        if (min != 0) {
                            timerText = String.format("%02d:%02d", min, sec);
                        } else {
                            timerText = String.format("%02d:%02d", min, sec);
                            if (firstScreen) {
                                timerText = String.format("%01d", sec);
                            }
                        }
                    }
                    timerDuration = (int) millisUntilFinished;

                    // The intro has its own timer label, so the same tick code writes to whichever
                    // screen is showing.
                    if (firstScreen) {
                        txtInterviewStartInterviewTimer.setText(timerText);
                    } else {
                        txtInterviewTimer.setText(timerText);
                    }
                }

                // The intro ends by hiding its overlay and showing the main layout. Every finish,
                // whether of the intro or a question, continues with checkSpokenQuestion, which
                // closes the answer and moves on.
                public void onFinish() {
                    if (firstScreen) {
                        if (relativeFirstScreen != null) {
                            relativeFirstScreen.setVisibility(View.GONE);
                        }
                        realativeMain.setVisibility(View.VISIBLE);
                        firstScreen = false;
                    }
                    timerDuration = 0;
                    checkSpokenQuestion();
                }
            };
            timer.start();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()){

            }
            logException(e);
        }
    }

    /**
     * For a question with a video, shows the YouTube thumbnail, and shows the start button only
     * for non-Spoken types. A Spoken question relies instead on the record prompt set up by
     * startVideoCounter.
     */
    public void displayVideoScreen(InterviewQuestionRes.Question interviewQuestionResData) {
        TextView txtStartInterview = (TextView) findViewById(R.id.txt_interview_start_interview);
        RelativeLayout relativeLayoutOverYouTubeThumbnailViewOne = (RelativeLayout) findViewById(R.id.relative_interview_youtube);
        txtStartInterview.setVisibility(View.GONE);
        if (interviewQuestionResData != null) {
            if ("Spoken".equals(interviewQuestionResData.getqType())) {
                txtStartInterview.setVisibility(View.GONE);
            } else {
                txtStartInterview.setVisibility(View.VISIBLE);
            }
            if (CommonUtil.checkNull(interviewQuestionResData.getqVideoId())) {
                relativeLayoutOverYouTubeThumbnailViewOne.setVisibility(View.VISIBLE);
                youtubeView(interviewQuestionResData.getqVideoId());
            } else {
                relativeLayoutOverYouTubeThumbnailViewOne.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Closes whatever is in progress and lays out questionList[currentQuestionCount]. It stops
     * capture and the timer, hides all answer widgets, updates the number, saves progress, and
     * then either waits on a prompt or starts the answer through changeQuestions. When the index
     * is past the end, changeQuestions takes its saving branch.
     */
    public void checkSpokenQuestion() {
        try {
            CommonUtil.hideSoftKeyboard(this);
            try {
                // stopVideoRecording and stopAudioRecording publish the clip under
                // currentQuestionCount - 1 before releasing the recorder. So they must run before
                // anything changes currentQuestionCount or videoFile.
                if (isVideoRecording) {
                    stopVideoRecording();
                } else if (isAudioRecording) {
                    stopAudioRecording();
                }
                if (timer != null) {
                    timer.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            if (questionList != null) {
                ImageView imgInterviewImage = (ImageView) findViewById(R.id.img_interview_image_type);
                TextView txtInterviewTimer = (TextView) findViewById(R.id.txt_interview_timer);
                LinearLayout linearLayoutInterviewTimer = (LinearLayout) findViewById(R.id.linear_interview_timer);
                ImageView imageInterviewTimer = (ImageView) findViewById(R.id.img_interview_timer);
                // The timer label is reset to its normal style, because the previous question may
                // have left it in the alert style.
                txtInterviewTimer.setTextColor(getResources().getColor(R.color.interview_timer));
                imageInterviewTimer.setImageResource(R.drawable.ic_timer_red_rel1_65);
                linearLayoutInterviewTimer.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_curved_white));

                TextView txtInterviewCompanyName = (TextView) findViewById(R.id.txt_interview_company_name);
                TextView txtProctoring = (TextView) findViewById(R.id.txt_proctoring);
                EditText editTextWrittenType = (EditText) findViewById(R.id.edit_interview_written);
                LinearLayout linearLayoutMultipleChoices = (LinearLayout) findViewById(R.id.linear_interview_multiple_choices);
                RadioGroup radioGroupSingleChoice = (RadioGroup) findViewById(R.id.radio_group_interview_single_choice);
                RelativeLayout relativeLayoutVideoNotAvailable = (RelativeLayout) findViewById(R.id.relative_interview_video_not_available);
                FrameLayout framelayoutRecordVideoProctoring = (FrameLayout) findViewById(R.id.frame_interview_video_proctoring);
                RelativeLayout relativeLayoutVideo = (RelativeLayout) findViewById(R.id.relative_interview_video);

                TextView txtInterviewNext = (TextView) findViewById(R.id.txt_interview_next);
                txtInterviewNext.setClickable(false);
                txtInterviewNext.setVisibility(View.VISIBLE);
                txtInterviewNext.setBackgroundResource(R.drawable.background_button_grey);
                txtInterviewNext.setTextColor(getResources().getColor(R.color.black));

                TextView txtInterviewQuestion = (TextView) findViewById(R.id.txt_interview_questions);
                txtInterviewCompanyName.setText(jobs.getOrgName());

                imgInterviewImage.setVisibility(View.GONE);
                editTextWrittenType.setVisibility(View.GONE);
                linearLayoutMultipleChoices.setVisibility(View.GONE);
                radioGroupSingleChoice.setVisibility(View.GONE);
                relativeLayoutVideoNotAvailable.setVisibility(View.GONE);
                framelayoutRecordVideoProctoring.setVisibility(View.GONE);
                relativeLayoutVideo.setVisibility(View.GONE);

                TextView txtCount = (TextView) findViewById(R.id.txt_interview_question_count);
                // Shows the 1-based number of the question about to start. In the common set,
                // index 2 shows 3. In the specific set, with 5 common questions done, index 2
                // shows 5 + 2 + 1 = 8. After a restart the + 1 is left out.
                if (currentInterview == 1) {
                    totalCompletedQuestionCount = currentQuestionCount;
                    if (!isRestarted) {
                        txtCount.setText(("" + (totalCompletedQuestionCount + 1)));
                    } else {
                        txtCount.setText(("" + totalCompletedQuestionCount));
                    }
                }
                if (currentInterview == 2) {
                    if (!isRestarted) {
                        txtCount.setText(("" + (totalCompletedQuestionCount + (currentQuestionCount + 1))));
                    } else {
                        txtCount.setText(("" + (totalCompletedQuestionCount + (currentQuestionCount))));
                    }
                }

                // qType is saved here so that onPause and onResume know the type before
                // changeQuestions sets questionData.
                if (questionList.size() > currentQuestionCount) {
                    qType = questionList.get(currentQuestionCount).getqType();
                    setQuestionType(questionList.get(currentQuestionCount).getqType());
                    // A question with a video gets the fixed prompt "Play the video below" instead
                    // of its body text.
                    if (!CommonUtil.checkNull(questionList.get(currentQuestionCount).getqVideoId())) {
                        txtInterviewQuestion.setText(questionList.get(currentQuestionCount).getqBody().trim());
                    } else {
                        txtInterviewQuestion.setText("Play the video below");
                    }
                    try {
                        // The text typed for the previous Written question is copied into its
                        // answer before progress is saved below. An untouched box stores an empty
                        // string.
                        if (currentQuestionCount != 0 && ("Written".equalsIgnoreCase(questionList.get(currentQuestionCount - 1).getqType()) && (answersList.size() > 0))) {
                            answersList.get(currentQuestionCount - 1).setTextAnswer("" + editTextAnswer);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        logException(e);
                    }
                    // Saves the answers with status 21 and the index to resume from. The loaders
                    // read status 21 as a session to resume. Retakes skip this save.
                    if (!isRetakeFromVideoInterview) {
                        DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());
                        databaseHelper.insertAnswers(jobs.getJobID(), currentInterview, saveInterviewReq, 21, currentQuestionCount);
                    }
                    // Spoken and video-required questions open the camera preview here, so a
                    // camera and preview surface exist before record() starts capture in
                    // changeQuestions.
                    if ("Spoken".equalsIgnoreCase(questionList.get(currentQuestionCount).getqType()) || questionList.get(currentQuestionCount).isRequireVideo()) {
                        preview();
                        if ("Spoken".equalsIgnoreCase(questionList.get(currentQuestionCount).getqType())) {
                            txtProctoring.setVisibility(View.GONE);
                            setVideoHeight();
                            // The limit is rebuilt from the untouched copy each time. A 60-second
                            // question becomes 62, and stays 62 rather than 64 on a second pass.
                            // The extended limit is what the countdown runs and what record()
                            // passes as the recording length.
                            int time = copyOfQuestionList.get(currentQuestionCount).getTimeLimit();
                            time += 2;
                            questionList.get(currentQuestionCount).setTimeLimit(time);
                            txtInterviewTimer.setText(CommonUtil.getTimeFormat(questionList.get(currentQuestionCount).getTimeLimit() * 1000));
                            // startVideoCounter only shows the record prompt. The question waits
                            // there until a start button calls changeQuestions.
                            startVideoCounter(60000L, questionList.get(currentQuestionCount).getqBody(), questionList.get(currentQuestionCount).getTimeLimit(), questionList.get(currentQuestionCount).getqType(), questionList.get(currentQuestionCount));
                        } else {
                            txtInterviewTimer.setText(CommonUtil.getTimeFormat(questionList.get(currentQuestionCount).getTimeLimit() * 1000));
                            // Video-required Written or choice questions show the proctoring
                            // notice, unless CAREER_CONNECT is set.
                            if (!(WhiteLabelledConstants.CAREER_CONNECT)) {
                                txtProctoring.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        txtInterviewTimer.setText(CommonUtil.getTimeFormat(questionList.get(currentQuestionCount).getTimeLimit() * 1000));
                        txtProctoring.setVisibility(View.GONE);
                    }
                } else {
                    // No question is left at this index, so changeQuestions stores the finished
                    // set.
                    txtProctoring.setVisibility(View.GONE);
                    changeQuestions();
                }
            } else {
                // Without a question list the interview cannot run. The main layout is hidden, and
                // the non-cancelable dialog's OK button closes the activity.
                RelativeLayout relativeLayoutMain = (RelativeLayout) findViewById(R.id.relative_interview);
                relativeLayoutMain.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle(getResources().getString(R.string.alert));
                builder.setMessage(getResources().getString(R.string.error_question_list_null));
                builder.setCancelable(false);
                builder.setPositiveButton(
                        getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });

                builder.show();
            }


            // Chooses how the question continues. A video question waits on displayVideoScreen's
            // button. A non-Spoken image question loads its picture, and displayImageQuestion then
            // starts the answer. Other non-Spoken questions start at once. Spoken questions wait
            // on the record prompt.
            if (CommonUtil.checkNull(questionList.get(currentQuestionCount).getqVideoId())) {
                displayVideoScreen(questionList.get(currentQuestionCount));
            } else if (CommonUtil.checkNull(questionList.get(currentQuestionCount).getqImageURL()) && !"Spoken".equals(questionList.get(currentQuestionCount).getqType())) {
                displayImageQuestion(questionList.get(currentQuestionCount));
            } else if (!"Spoken".equals(questionList.get(currentQuestionCount).getqType())) {
                changeQuestions();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logException(e);
        }
    }

    /**
     * Unknown or null types leave the label showing whatever the previous question set.
     */
    private void setQuestionType(String questionType) {
        TextView txtQuestionType = (TextView) findViewById(R.id.txt_question_type);
        if (questionType != null) {
            if ("Spoken".equalsIgnoreCase(questionType)) {
                txtQuestionType.setText("( Spoken" + " )");
            } else if ("Written".equalsIgnoreCase(questionType)) {
                txtQuestionType.setText("( Written" + " )");
            } else if ("Multiple Choice".equalsIgnoreCase(questionType)) {
                txtQuestionType.setText("( Multiple Choice" + " )");
            } else if ("Single Choice".equalsIgnoreCase(questionType)) {
                txtQuestionType.setText("( Single Choice" + " )");
            }
        }
    }

    /**
     * When the common set exists, both counts are added; with only a specific set, its count alone
     * is used; with neither, the result is 0. For example, 5 common and 8 specific give 13.
     */
    public int getTotalQuestions() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());
        boolean isCommonInterviewAvailable = databaseHelper.isInterviewAvailable(this.jobs.getJobID(), 1);
        boolean isSpecificInterviewAvailable = databaseHelper.isInterviewAvailable(this.jobs.getJobID(), 2);
        // jobs is read again from the same jobData extra that getJobDetails stored in the field.
        JobRes.Response.Jobs jobs = (JobRes.Response.Jobs) getIntent().getSerializableExtra("jobData");
        int commonQuestionsCount = databaseHelper.getTotalQuestionsCount(jobs.getJobID(), 1);
        int specificQuestionsCount = databaseHelper.getTotalQuestionsCount(jobs.getJobID(), 2);

        if (isCommonInterviewAvailable) {
            specificQuestionsCount = commonQuestionsCount + specificQuestionsCount;
        } else if (isSpecificInterviewAvailable) {
        } else {
            specificQuestionsCount = 0;
        }
        return specificQuestionsCount;
    }

    /**
     * The common set is loaded first when present. checkCommonInterview itself moves on to the
     * specific set when the common set's stored status is 23, 25 or -1.
     */
    private void checkInterview() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());
        boolean isCommonInterviewAvailable = databaseHelper.isInterviewAvailable(jobs.getJobID(), 1);
        boolean isSpecificInterviewAvailable = databaseHelper.isInterviewAvailable(jobs.getJobID(), 2);
        if (isCommonInterviewAvailable) {
            checkCommonInterview();
        } else if (isSpecificInterviewAvailable) {
            checkSpecificInterview();
        }
    }


    /**
     * Loads set 1 into questionList, answersList, interviewID and the resume index. Status 0
     * starts at the stored completed count. Status 21 also flags a resumed session and restores
     * the saved start time. Statuses 23, 25 and -1 hand over to checkSpecificInterview, which
     * replaces all of these fields.
     */
    private void checkCommonInterview() {
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());
            int STATUS = databaseHelper.getInterviewStatus(jobs.getJobID(), 1);
            int count = databaseHelper.getCompletedQuestionsCount(jobs.getJobID(), 1);
            // Reads the same completed count as count above. It becomes the question number offset
            // used by checkSpokenQuestion.
            totalCompletedQuestionCount = databaseHelper.getCompletedQuestionsCount(jobs.getJobID(), 1);
            commonQuestionsRes = databaseHelper.getInterviewData(jobs.getJobID(), 1);
            saveInterviewReq = databaseHelper.getAnswers(jobs.getJobID(), 1);
            answersList = saveInterviewReq.getAnswers();
            if (commonQuestionsRes != null) {
                questionList = commonQuestionsRes.getQuestions();
                // deep copy of the question list through serialization
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Writing the list out and reading it back gives independent Question objects, so
                // later setTimeLimit calls on questionList leave copyOfQuestionList unchanged.
                // This requires every object in the list to be Serializable.
                oos = new ObjectOutputStream(bos);
                oos.writeObject(questionList);
                oos.flush();
                ByteArrayInputStream bin = new ByteArrayInputStream(bos.toByteArray());
                ois = new ObjectInputStream(bin);
                copyOfQuestionList = (ArrayList<InterviewQuestionRes.Question>) ois.readObject();
                interviewID = commonQuestionsRes.getInterviewID();
            }
            if (STATUS == 0) {
                currentInterview = 1;
                currentQuestionCount = count;
            } else if (21 == STATUS) {
                isInterviewRestarted = true;
                currentInterview = 1;
                interviewStartTime = saveInterviewReq.getInterviewStartTime();
                currentQuestionCount = count;
            } else if (23 == STATUS || STATUS == -1) {
                checkSpecificInterview();
            } else if (25 == STATUS) {
                checkSpecificInterview();
            }
            // A retake jumps straight to the requested question, overriding the index that the
            // status chose.
            if (isRetakeFromVideoInterview) {
                currentQuestionCount = retakeQuestNumber;
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            logException(e);
        }
    }

    /**
     * Loads set 2 the same way as the common set. Statuses 0, 21, 23 and 25 each select set 2 at
     * the stored index, and 21, 23 and 25 also restore the saved start time. Any other status
     * leaves currentInterview and the index unchanged.
     */
    public void checkSpecificInterview() {
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());
            int STATUS = databaseHelper.getInterviewStatus(jobs.getJobID(), 2);
            int count = databaseHelper.getCompletedQuestionsCount(jobs.getJobID(), 2);
            specificQuestionsRes = databaseHelper.getInterviewData(jobs.getJobID(), 2);
            if (specificQuestionsRes != null) {
                questionList = specificQuestionsRes.getQuestions();
                // deep copy of the question list through serialization
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(bos);
                oos.writeObject(questionList);
                oos.flush();
                ByteArrayInputStream bin = new ByteArrayInputStream(bos.toByteArray());
                ois = new ObjectInputStream(bin);
                copyOfQuestionList = (ArrayList<InterviewQuestionRes.Question>) ois.readObject();
                interviewID = specificQuestionsRes.getInterviewID();
            }
            // The completed count comes from set 1, so specific questions are numbered after the
            // common ones. For example, with 5 done, the first specific question shows 6.
            totalCompletedQuestionCount = databaseHelper.getCompletedQuestionsCount(jobs.getJobID(), 1);
            saveInterviewReq = databaseHelper.getAnswers(jobs.getJobID(), 2);
            answersList = saveInterviewReq.getAnswers();
            if (STATUS == 0) {
                currentInterview = 2;
                currentQuestionCount = count;
            } else if (21 == STATUS) {
                isInterviewRestarted = true;
                currentInterview = 2;
                interviewStartTime = saveInterviewReq.getInterviewStartTime();
                currentQuestionCount = count;
            } else if (23 == STATUS) {
                isInterviewRestarted = true;
                currentInterview = 2;
                interviewStartTime = saveInterviewReq.getInterviewStartTime();
                currentQuestionCount = count;
            } else if (25 == STATUS) {
                isInterviewRestarted = true;
                currentInterview = 2;
                interviewStartTime = saveInterviewReq.getInterviewStartTime();
                currentQuestionCount = count;
            }
            // interviewType becomes 1 only after a common-set answer has started. So this branch
            // shows the first specific question at once when the common set finishes. On first
            // load the intro countdown does this instead.
            if (interviewType == 1) {
                checkSpokenQuestion();
            }
            if (isRetakeFromVideoInterview) {
                currentQuestionCount = retakeQuestNumber;
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            logException(e);
        }
    }

    /**
     * Starts the answer for questionList[currentQuestionCount]. It timestamps answers, saves
     * progress, starts the countdown and capture, builds the answer widgets, appends an Answer and
     * advances the index. Past the end of the list, it instead closes capture, completes and
     * stores the SaveInterviewReq, and moves to the specific set or the result screens. Retakes go
     * through retakeQuestionFlow.
     */
    private void changeQuestions() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());
        final View viewInterviewBlank = (View) findViewById(R.id.view_interview_blank);
        final View viewInterviewGradient = (View) findViewById(R.id.view_interview_gradient);
        final AVLoadingIndicatorView progressDelay = (AVLoadingIndicatorView) findViewById(R.id.progress_delay_start_interview);
        TextView txtStartInterview = (TextView) findViewById(R.id.txt_interview_start_interview);
        RelativeLayout relativeLayoutOverYouTubeThumbnailViewOne = (RelativeLayout) findViewById(R.id.relative_interview_youtube);
        relativeLayoutOverYouTubeThumbnailViewOne.setVisibility(View.GONE);
        txtStartInterview.setVisibility(View.GONE);
        if (!fromVideoCounter && progressDelay != null) {
            progressDelay.setVisibility(View.VISIBLE);
        }
        muteRecordSound(mCamera);
        // A new proctoring list for each question, so Pause and Resume events are grouped by
        // question.
        proctoringInfoList = new ArrayList<SaveInterviewReq.ProctoringInfo>();
        if (isRetakeFromVideoInterview) {
            retakeQuestionFlow();
        } else if (questionList != null && questionList.size() > currentQuestionCount) {
            videoQuestionStarted = true;
            // Answer is an inner class, so a throwaway SaveInterviewReq is created just to
            // construct it.
            SaveInterviewReq.Answer answerData = (new SaveInterviewReq()).new Answer();
            try {
                // The new answer begins now. For any question after the first, the previous answer
                // also ends now, at the same timestamp.
                if (currentQuestionCount == 0) {
                    answerData.setBeginTime(CommonUtil.getCurrentTime());
                } else {
                    answerData.setBeginTime(CommonUtil.getCurrentTime());
                    if (answersList != null) {
                        answersList.get(currentQuestionCount - 1).setEndTime(CommonUtil.getCurrentTime());
                    }
                }
            } catch (Exception e) {
                logException(e);
            }
            try {
                // Progress is saved with status 21 before this answer is appended, so the stored
                // index is that of the question being started.
                if (saveInterviewReq != null) {
                    saveInterviewReq.setAnswers(answersList);
                    saveInterviewReq.setInterviewStartTime(interviewStartTime);
                    databaseHelper.insertAnswers(jobs.getJobID(), currentInterview, saveInterviewReq, 21, currentQuestionCount);
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()){
                    e.printStackTrace();
                }
                logException(e);
            }
            try {
                EditText editTextWrittenType = (EditText) findViewById(R.id.edit_interview_written);
                TextView txtInterviewQuestion = (TextView) findViewById(R.id.txt_interview_questions);
                editTextWrittenType.setText("");
                questionData = questionList.get(currentQuestionCount);
                // For Spoken questions, the blank and gradient overlays and the spinner are
                // removed 2 seconds after this point.
                if ("Spoken".equalsIgnoreCase(questionData.getqType())) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            viewInterviewBlank.setVisibility(View.GONE);
                            viewInterviewGradient.setVisibility(View.GONE);
                            if (progressDelay != null) {
                                progressDelay.setVisibility(View.GONE);
                            }
                        }
                    }, 2000);
                }
                qId = questionData.getqID();
                answerData.setqLanguage(questionData.getqLanguage());
                answerData.setqID(questionData.getqID());
                if (questionData.getqBody() != null)
                    txtInterviewQuestion.setText(questionData.getqBody().trim());
                try {
                    if (currentQuestionCount != 0 && !isInterviewRestarted) {
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                } catch (Exception e) {
                    logException(e);
                }
                // The countdown runs for the question's limit in seconds; a limit of 62 gives
                // 62,000 ms. When it ends, onFinish calls checkSpokenQuestion, which closes this
                // answer.
                startCounter(questionData.getTimeLimit() * 1000L);
                // record() runs before the index advances. It stops the previous question's
                // capture, starts camera or audio capture as this question requires, and marks the
                // answer's video flag.
                answerData = record(answerData);
                // Only answers with a type value are appended. The choice builders return the same
                // answer object with their choice list attached.
                if (CommonUtil.checkNull(questionData.getqType())) {
                    if ("Written".equalsIgnoreCase(questionData.getqType())) {
                        showLayouts("Written");
                        answerData.setqType(questionData.getqType());
                        answerData.setRequireVideo(questionData.isRequireVideo());
                        writtenTypeQuestion();
                    } else if ("Multiple Choice".equalsIgnoreCase(questionData.getqType())) {
                        showLayouts("Multiple Choice");
                        answerData.setqType(questionData.getqType());
                        answerData.setRequireVideo(questionData.isRequireVideo());
                        answerData = multiTypeQuestion(answerData);
                    } else if ("Spoken".equalsIgnoreCase(questionData.getqType())) {
                        showLayouts("Spoken");
                        answerData.setqType(questionData.getqType());
                        answerData.setRequireVideo(questionData.isRequireVideo());
                    } else if ("Single Choice".equalsIgnoreCase(questionData.getqType())) {
                        showLayouts("Single Choice");
                        answerData.setqType(questionData.getqType());
                        answerData.setRequireVideo(questionData.isRequireVideo());
                        answerData = singleTypeQuestion(answerData);
                    }
                    answersList.add(answerData);
                }
                // The started index is kept before the increment. Afterwards currentQuestionCount
                // points at the next question.
                copyOfCurrentQuestionCount = currentQuestionCount;
                currentQuestionCount++;
                interviewType = currentInterview;
                // For the specific set, completedCount is the common questions done plus the
                // number started in this set. With 5 common done, starting the 8th of 8 specific
                // gives 5 + 8 = 13, which equals a total of 13. So lastQuestion is set and Done
                // appears on the fourth tick.
                int completedCount = 0;
                if (currentInterview == 1) {
                    completedCount = totalCompletedQuestionCount;
                } else if (currentInterview == 2) {
                    completedCount = totalCompletedQuestionCount + currentQuestionCount;
                }
                if (completedCount == getTotalQuestions()) {
                    try {
                        lastQuestion = true;
                    } catch (Exception e) {
                        if (CommonUtil.isPrintDebug()){

                        }
                        logException(e);
                    }
                }
                // The label shows the number of the question just started, the same value
                // checkSpokenQuestion displayed before the increment.
                TextView txtCount = (TextView) findViewById(R.id.txt_interview_question_count);
                if (currentInterview == 1) {
                    totalCompletedQuestionCount = currentQuestionCount;
                    txtCount.setText(("" + totalCompletedQuestionCount));
                }
                if (currentInterview == 2) {
                    txtCount.setText(("" + (totalCompletedQuestionCount + currentQuestionCount)));
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()){
                    e.printStackTrace();
                }
                logException(e);
            }
        } else {
            // This is the saving branch, reached with the index past the list. Each running
            // recording is published under the last question (currentQuestionCount - 1) before it
            // is stopped. The last answer then gets its end time and any written text.
            setPhoneVolumeState();
            try {
                if (isAudioRecording) {
                    publish(questionList.get(currentQuestionCount - 1).getqID());
                    stopAudioRecording();
                    isAudioRecording = false;
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()){

                }
                logException(e);
            }
            try {
                answersList.get(currentQuestionCount - 1).setEndTime(CommonUtil.getCurrentTime());
                if (questionList.get(currentQuestionCount - 1).getqType().equalsIgnoreCase("Written")) {
                    answersList.get(currentQuestionCount - 1).setTextAnswer("" + editTextAnswer);
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()){
                    e.printStackTrace();
                }
                logException(e);
            }
            try {
                if (isVideoRecording) {
                    publish(questionList.get(currentQuestionCount - 1).getqID());
                    stopVideoRecording();
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()){

                }
                logException(e);
            }

            // Completes the request with the answers, interview id, start and end times, and the
            // security token stored for this set. Paid jobs also carry the access code and job id.
            saveInterviewReq.setAnswers(answersList);
            saveInterviewReq.setInterviewID(interviewID);
            saveInterviewReq.setInterviewStartTime(interviewStartTime);
            saveInterviewReq.setInterviewEndTime(CommonUtil.getCurrentTime());

            saveInterviewReq.setSecurityToken(databaseHelper.getSecurityToken(jobs.getJobID(), currentInterview));
            if (jobs.isPaidInterview()) {
                saveInterviewReq.setAccessCode(databaseHelper.getAccessCode(jobs.getJobID(), currentInterview));
                saveInterviewReq.setJobID(jobs.getJobID());
            }

            if (1 == currentInterview) {
                saveInterviewReq.setInterviewType("Common");
            } else if (2 == currentInterview) {
                saveInterviewReq.setInterviewType("Specific");
            }

            UserInfo userInfo = getUserInfo();

            // Paid interview types 0 and 2 also send the user's email and the job id. A null type
            // skips this.
            if (jobs.getPaidInterviewType() != null && (jobs.getPaidInterviewType() == 2 || jobs.getPaidInterviewType() == 0) && userInfo != null) {
                saveInterviewReq.setEmailID(userInfo.getEmail());
                saveInterviewReq.setJobID(jobs.getJobID());
            }
            if (userInfo != null) {
                saveInterviewReq.setUserSecurityToken(userInfo.getUserSecurityToken());
            }
            // Status 23 is stored for the finished set, with one exception: the specific set of a
            // paid training job with a paid type above 2 stays at 21. The common-set loader moves
            // on to the specific set when its status is 23.
            try {
                if (!jobs.isTraining()) {
                    databaseHelper.insertAnswers(jobs.getJobID(), currentInterview, saveInterviewReq, 23, currentQuestionCount);
                } else if (jobs.isPaidInterview() && jobs.getPaidInterviewType() != null && jobs.getPaidInterviewType() > 2) {
                    if (currentInterview == 2) {
                        databaseHelper.insertAnswers(jobs.getJobID(), currentInterview, saveInterviewReq, 21, currentQuestionCount);
                    } else {
                        databaseHelper.insertAnswers(jobs.getJobID(), currentInterview, saveInterviewReq, 23, currentQuestionCount);
                    }
                } else {
                    databaseHelper.insertAnswers(jobs.getJobID(), currentInterview, saveInterviewReq, 23, currentQuestionCount);
                }
            } catch (Exception e) {
                // A failed save is logged only when debug printing is on.
                if (CommonUtil.isPrintDebug()) {
                    logException(e);
                }
            }
            try {
                if (timer != null) {
                    timer.cancel();
                }
            } catch (Exception e) {
                logException(e);
            }
            // After the common set, the specific set is loaded when one exists, and
            // checkSpecificInterview shows its first question because interviewType is 1. Without
            // a specific set nothing further happens here.
            if (currentInterview == 1) {
                boolean isSpecificInterviewAvailable = databaseHelper.isInterviewAvailable(jobs.getJobID(), 2);
                if (isSpecificInterviewAvailable) {
                    checkSpecificInterview();
                }
            } else if (currentInterview == 2) {
                try {
                    if (!jobs.isTraining()) {
                        trackEventData("realInterviewCompleted", "Interview");
                        moEngageEvents("realInterviewCompleted");
                    } else {
                        trackEventData("prepInterviewCompleted", "Interview");
                        moEngageEvents("prepInterviewCompleted");
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                // A practice run sets the practice-taken preference, hides the camera preview and
                // shows PostPracticeInterviewFragment with the start and end times. Any other run
                // continues in mediaUploading.
                if (practiceTest) {
                    interviewCompleted = true;
                    if (mPreview != null) {
                        mPreview.setVisibility(View.GONE);
                    }
                    if (preview != null) {
                        preview.setVisibility(View.GONE);
                    }
                    markPracticeInterviewTaken();
                    FrameLayout frameLayoutReview = (FrameLayout) findViewById(R.id.frame_interview);
                    RelativeLayout relativeLayoutInterview = (RelativeLayout) findViewById(R.id.relative_interview_main);
                    frameLayoutReview.setVisibility(View.VISIBLE);
                    relativeLayoutInterview.setVisibility(View.GONE);
                    Fragment fragment = new PostPracticeInterviewFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("BUNDLE_START_TIME", saveInterviewReq.getInterviewStartTime());
                    bundle.putSerializable("BUNDLE_END_TIME", saveInterviewReq.getInterviewEndTime());
                    if (getIntent() != null) {
                        bundle.putSerializable("pre_int_data", getIntent().getSerializableExtra("pre_int_data"));

                    }
                    fragment.setArguments(bundle);
                    transaction.replace(R.id.frame_interview, fragment);
                    try {
                        // commitAllowingStateLoss is used because this path can run from a timer
                        // callback after the activity's state has been saved, where commit() would
                        // throw IllegalStateException.
                        transaction.commitAllowingStateLoss();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                } else {
                    mediaUploading();
                }
            }
        }
    }

    /**
     * Caps input at the question's text limit and mirrors every change into editTextAnswer. Each
     * call adds one more watcher to the same EditText, and every watcher writes the same field.
     */
    private void writtenTypeQuestion() {
        EditText editTextWrittenType = (EditText) findViewById(R.id.edit_interview_written);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(questionData.getTextLimit());
        editTextWrittenType.setFilters(FilterArray);
        editTextWrittenType.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editTextAnswer = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                int count = s.length();
                int countRemaining = questionData.getTextLimit();
                countRemaining = countRemaining - count;
            }
        });
    }

    /**
     * Builds one row per choice, each a radio button plus a label, inside the RadioGroup. Returns
     * the answer with choiceList attached; the list fills as rows are selected.
     */
    private SaveInterviewReq.Answer singleTypeQuestion(SaveInterviewReq.Answer answerData) {
        final RadioGroup radioGroupSingleChoice = (RadioGroup) findViewById(R.id.radio_group_interview_single_choice);
        radioGroupSingleChoice.removeAllViews();
        final ArrayList<String> choiceList = new ArrayList<>();
        try {
            if (questionData.getChoices().size() > choicesCount) {
                for (int i = 0; i < questionData.getChoices().size(); i++) {
                    final LinearLayout linearLayoutHorizontal = new LinearLayout(getBaseContext());
                    linearLayoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams paramMatchWrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayoutHorizontal.setBackgroundResource(R.drawable.background_choice_unselected);
                    linearLayoutHorizontal.setLayoutParams(paramMatchWrap);
                    linearLayoutHorizontal.setMinimumHeight((int) CommonUtil.convertDpToPixel(getBaseContext(), 50));

                    LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    params0.weight = 1;
                    params0.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    params0.width = 0;
                    params0.gravity = Gravity.CENTER_VERTICAL;
                    final RadioButton radioButton = new RadioButton(getBaseContext());
                    radioButton.setPadding((int) getResources().getDimension(R.dimen.padding_interview_left),
                            (int) getResources().getDimension(R.dimen.padding_interview_top),
                            0,
                            (int) getResources().getDimension(R.dimen.padding_interview_top));
                    // Choice ids become the button ids, so each row's button can be identified by
                    // its choice.
                    radioButton.setId(questionData.getChoices().get(i).getChoiceID());
                    radioButton.setText("");
                    radioButton.setButtonDrawable(R.drawable.background_radio_button);
                    radioButton.setLayoutParams(params0);

                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    params1.weight = 9;
                    params1.gravity = Gravity.CENTER_VERTICAL;
                    final TextView txtView = new TextView(getBaseContext());
                    txtView.setPadding(0,
                            (int) getResources().getDimension(R.dimen.padding_interview_top),
                            (int) getResources().getDimension(R.dimen.margin_5),
                            (int) getResources().getDimension(R.dimen.padding_interview_top));

                    txtView.setText(questionData.getChoices().get(i).getChoiceText());
                    txtView.setTextColor(Color.BLACK);
                    txtView.setGravity(Gravity.CENTER_VERTICAL);
                    txtView.setLayoutParams(params1);
                    txtView.setTypeface(new CustomTextView(getBaseContext()).getTypeface(), Typeface.NORMAL);

                    linearLayoutHorizontal.addView(radioButton);
                    linearLayoutHorizontal.addView(txtView);

                    // Tapping a row selects its button only while the label is black, meaning not
                    // yet selected. Tapping an already selected row does nothing.
                    linearLayoutHorizontal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (txtView.getCurrentTextColor() == getResources().getColor(R.color.black)) {
                                radioButton.setChecked(true);
                            }
                        }
                    });
                    // Each button sits inside its own LinearLayout, so RadioGroup does not keep
                    // them exclusive; this listener does. clearDrawable unchecks and restyles
                    // every row, and the other buttons' listeners remove their text. This row is
                    // then styled, rechecked and its text added, so choiceList ends with one
                    // entry.
                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if (compoundButton.isChecked()) {
                                clearDrawable(radioGroupSingleChoice, txtView, linearLayoutHorizontal);
                                setDrawableSelected(txtView, linearLayoutHorizontal, true);
                                compoundButton.setChecked(true);
                                choiceList.add(txtView.getText().toString());
                            } else {
                                choiceList.remove(txtView.getText().toString());
                            }
                        }
                    });
                    // The same list object is passed for every row, and the listeners change it
                    // later.
                    answerData.setMultiChoiceAnswer(choiceList);
                    radioGroupSingleChoice.addView(linearLayoutHorizontal);
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        return answerData;
    }

    /**
     * Resets every row to the unselected background, black normal text and an unchecked button.
     * Every child of a row is cast to TextView, which holds because both the RadioButton and the
     * label are TextViews.
     */
    private void clearDrawable(RadioGroup radioGroupSingleChoice, TextView txtView, LinearLayout linearLayout) {
        try {
            if (radioGroupSingleChoice instanceof ViewGroup) {
                for (int i = 0; i < radioGroupSingleChoice.getChildCount(); i++) {
                    View linearHorizontal = radioGroupSingleChoice.getChildAt(i);
                    linearHorizontal.setBackgroundResource(R.drawable.background_choice_unselected);
                    LinearLayout layout = (LinearLayout) linearHorizontal;
                    for (int j = 0; j < layout.getChildCount(); j++) {
                        View view = layout.getChildAt(j);
                        ((TextView) view).setTextColor(getResources().getColor(R.color.black));
                        ((TextView) view).setTypeface(new CustomTextView(getBaseContext()).getTypeface(), Typeface.NORMAL);
                        if (view instanceof RadioButton) {
                            ((RadioButton) view).setChecked(false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Builds checkbox rows. Selections are kept in a map from choice id to label, and choiceList
     * is rebuilt from the map after each change. Checking ids 3 and 7 gives both labels;
     * unchecking 3 then leaves only 7's. The HashMap does not keep the order of checking.
     */
    private SaveInterviewReq.Answer multiTypeQuestion(SaveInterviewReq.Answer answerData) {
        LinearLayout linearLayoutMultipleChoices = (LinearLayout) findViewById(R.id.linear_interview_multiple_choices);
        linearLayoutMultipleChoices.removeAllViews();
        final ArrayList<String> choiceList = new ArrayList<>();
        final Map<Integer, CharSequence> choices = new HashMap<>();
        try {
            for (int i = 0; i < questionData.getChoices().size(); i++) {
                final LinearLayout linearLayoutHorizontal = new LinearLayout(getBaseContext());
                linearLayoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams paramMatchWrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayoutHorizontal.setBackgroundResource(R.drawable.background_choice_unselected);
                linearLayoutHorizontal.setLayoutParams(paramMatchWrap);
                linearLayoutHorizontal.setMinimumHeight((int) CommonUtil.convertDpToPixel(getBaseContext(), 50));

                LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params0.weight = 1;
                params0.height = LinearLayout.LayoutParams.MATCH_PARENT;
                params0.width = 0;
                params0.gravity = Gravity.CENTER_VERTICAL;
                final CheckBox checkBox = new CheckBox(getBaseContext());
                checkBox.setPadding((int) getResources().getDimension(R.dimen.padding_interview_left),
                        (int) getResources().getDimension(R.dimen.padding_interview_top),
                        0,
                        (int) getResources().getDimension(R.dimen.padding_interview_top));
                checkBox.setId(questionData.getChoices().get(i).getChoiceID());
                checkBox.setButtonDrawable(R.drawable.background_check_box);
                checkBox.setLayoutParams(params0);

                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params1.weight = 9;
                params1.gravity = Gravity.CENTER_VERTICAL;
                final TextView txtView = new TextView(getBaseContext());
                txtView.setPadding(0,
                        (int) getResources().getDimension(R.dimen.padding_interview_top),
                        (int) getResources().getDimension(R.dimen.margin_5),
                        (int) getResources().getDimension(R.dimen.padding_interview_top));

                txtView.setText(questionData.getChoices().get(i).getChoiceText());
                txtView.setTextColor(Color.BLACK);
                txtView.setGravity(Gravity.CENTER_VERTICAL);
                txtView.setLayoutParams(params1);
                txtView.setTypeface(new CustomTextView(getBaseContext()).getTypeface(), Typeface.NORMAL);

                linearLayoutHorizontal.addView(checkBox);
                linearLayoutHorizontal.addView(txtView);

                // A row tap toggles its checkbox: black text (unselected) checks it, any other
                // colour unchecks it.
                linearLayoutHorizontal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (txtView.getCurrentTextColor() == (getResources().getColor(R.color.black))) {
                            checkBox.setChecked(true);
                        } else {
                            checkBox.setChecked(false);
                        }
                    }
                });
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (compoundButton.isChecked()) {
                            setDrawableSelected(txtView, linearLayoutHorizontal, compoundButton.isChecked());
                            choices.put(compoundButton.getId(), txtView.getText());
                        } else {
                            choices.remove(compoundButton.getId());
                            setDrawableSelected(txtView, linearLayoutHorizontal, compoundButton.isChecked());
                        }
                        try {
                            choiceList.clear();
                        } catch (Exception e) {
                            logException(e);
                        }
                        Iterator<Map.Entry<Integer, CharSequence>> entries = choices.entrySet().iterator();
                        while (entries.hasNext()) {
                            Map.Entry<Integer, CharSequence> thisEntry = entries.next();
                            Object value = thisEntry.getValue();
                            choiceList.add(value.toString());
                        }
                    }
                });
                answerData.setMultiChoiceAnswer(choiceList);
                linearLayoutMultipleChoices.addView(linearLayoutHorizontal);
            }
        } catch (Exception e) {
            logException(e);
        }
        return answerData;
    }

    /**
     * Selected rows get the primary colour, bold text and the selected background. Unselected rows
     * go back to black, normal text and the plain background. The label colour is what the row tap
     * handlers test.
     */
    private void setDrawableSelected(TextView txtView, LinearLayout linearLayoutHorizontal, boolean isChecked) {
        if (isChecked) {
            txtView.setTextColor(getResources().getColor(R.color.primary));
            txtView.setTypeface(new CustomTextView(getBaseContext()).getTypeface(), Typeface.BOLD);
            linearLayoutHorizontal.setBackgroundResource(R.drawable.background_choice_selected);
        } else {
            txtView.setTextColor(getResources().getColor(R.color.black));
            txtView.setTypeface(new CustomTextView(getBaseContext()).getTypeface(), Typeface.NORMAL);
            linearLayoutHorizontal.setBackgroundResource(R.drawable.background_choice_unselected);
        }
    }

    /**
     * Shows the widget for the given type and hides the others. Spoken shows either the camera
     * area or the no-video notice, depending on cameraAvailable. Unknown or null types change
     * nothing.
     */
    public void showLayouts(String questionType) {
        EditText editTextWrittenType = (EditText) findViewById(R.id.edit_interview_written);
        LinearLayout linearLayoutMultipleChoices = (LinearLayout) findViewById(R.id.linear_interview_multiple_choices);
        RadioGroup radioGroupSingleChoice = (RadioGroup) findViewById(R.id.radio_group_interview_single_choice);

        RelativeLayout relativeLayoutPreVideoNotAvailable = (RelativeLayout) findViewById(R.id.relative_interview_pre_video_not_available);
        RelativeLayout relativeLayoutVideoNotAvailable = (RelativeLayout) findViewById(R.id.relative_interview_video_not_available);
        FrameLayout framelayoutRecordVideoProctoring = (FrameLayout) findViewById(R.id.frame_interview_video_proctoring);
        RelativeLayout relativeLayoutVideo = (RelativeLayout) findViewById(R.id.relative_interview_video);
        RelativeLayout relativePrepareVideoRecording = (RelativeLayout) findViewById(R.id.relative_prepare_video_recording);

        if (questionType != null) {
            if ("Written".equalsIgnoreCase(questionType)) {
                editTextWrittenType.setVisibility(View.VISIBLE);
                linearLayoutMultipleChoices.setVisibility(View.GONE);
                radioGroupSingleChoice.setVisibility(View.GONE);

                relativeLayoutPreVideoNotAvailable.setVisibility(View.GONE);
                relativeLayoutVideoNotAvailable.setVisibility(View.GONE);
                relativeLayoutVideo.setVisibility(View.GONE);
            } else if ("Multiple Choice".equalsIgnoreCase(questionType)) {
                editTextWrittenType.setVisibility(View.GONE);
                linearLayoutMultipleChoices.setVisibility(View.VISIBLE);
                radioGroupSingleChoice.setVisibility(View.GONE);

                relativeLayoutPreVideoNotAvailable.setVisibility(View.GONE);
                relativeLayoutVideoNotAvailable.setVisibility(View.GONE);
                relativeLayoutVideo.setVisibility(View.GONE);
            } else if ("Single Choice".equalsIgnoreCase(questionType)) {
                editTextWrittenType.setVisibility(View.GONE);
                linearLayoutMultipleChoices.setVisibility(View.GONE);
                radioGroupSingleChoice.setVisibility(View.VISIBLE);

                relativeLayoutPreVideoNotAvailable.setVisibility(View.GONE);
                relativeLayoutVideoNotAvailable.setVisibility(View.GONE);
                relativeLayoutVideo.setVisibility(View.GONE);
            } else if ("Spoken".equalsIgnoreCase(questionType)) {
                editTextWrittenType.setVisibility(View.GONE);
                linearLayoutMultipleChoices.setVisibility(View.GONE);
                radioGroupSingleChoice.setVisibility(View.GONE);
                if (cameraAvailable) {
                    relativeLayoutPreVideoNotAvailable.setVisibility(View.GONE);
                    relativeLayoutVideoNotAvailable.setVisibility(View.GONE);
                    relativeLayoutVideo.setVisibility(View.VISIBLE);
                    framelayoutRecordVideoProctoring.setVisibility(View.GONE);
                    relativePrepareVideoRecording.setVisibility(View.GONE);
                } else {
                    relativeLayoutPreVideoNotAvailable.setVisibility(View.GONE);
                    relativeLayoutVideoNotAvailable.setVisibility(View.VISIBLE);
                    relativeLayoutVideo.setVisibility(View.GONE);
                    framelayoutRecordVideoProctoring.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Prefers the downloaded image at qImagePath and falls back to loading qImageURL; checkNull
     * must hold for both the URL and the path. The answer then starts through changeQuestions.
     */
    private void displayImageQuestion(InterviewQuestionRes.Question questionData) {
        ImageView imageViewInterviewImage = (ImageView) findViewById(R.id.img_interview_image_type);
        RelativeLayout relativeLayoutOverYouTubeThumbnailViewOne = (RelativeLayout) findViewById(R.id.relative_interview_youtube);
        relativeLayoutOverYouTubeThumbnailViewOne.setVisibility(View.GONE);
        RelativeLayout relativeLayoutVideo = (RelativeLayout) findViewById(R.id.relative_interview_video);
        if (questionData != null) {
            if (CommonUtil.checkNull(questionData.getqImageURL()) && CommonUtil.checkNull(questionData.getqImagePath())) {
                imageViewInterviewImage.setVisibility(View.VISIBLE);
                File imgFile = new File(questionData.getqImagePath());
                if (imgFile.exists()) {
                    Picasso.with(this)
                            .load(imgFile)
                            .placeholder(R.drawable.img_placeholder_landscape)
                            .into(imageViewInterviewImage);
                } else {
                    Picasso.with(this)
                            .load(questionData.getqImageURL())
                            .placeholder(R.drawable.img_placeholder_landscape)
                            .into(imageViewInterviewImage);
                }
            } else {
                imageViewInterviewImage.setVisibility(View.GONE);
            }

            // A Spoken question shows the video area only when a camera is available; every other
            // type hides it.
            if ("Spoken".equals(questionData.getqType())) {
                if (cameraAvailable) {
                    relativeLayoutVideo.setVisibility(View.VISIBLE);
                }
            } else {
                relativeLayoutVideo.setVisibility(View.GONE);
            }
            changeQuestions();
        }
    }

    /**
     * Puts a Spoken question on its record prompt. It sets fromVideoCounter, hides Next, Done and
     * the answer widgets, stops the timer, and shows either the camera area with the prepare panel
     * or the no-camera panel. Nothing is recorded here; the prompt's buttons call changeQuestions.
     */
    private void startVideoCounter(long i, String question, int time, final String qType, final InterviewQuestionRes.Question questionData) {
        fromVideoCounter = true;
        try {
            final RelativeLayout relativeSwitchCam = (RelativeLayout) findViewById(R.id.relative_switch_camera);
            TextView txtInterviewNext = (TextView) findViewById(R.id.txt_interview_next);
            TextView txtInterviewDone = (TextView) findViewById(R.id.txt_interview_done);
            TextView txtInterviewTimer = (TextView) findViewById(R.id.txt_interview_timer);
            RelativeLayout relativeLayoutPreVideoNotAvailable = (RelativeLayout) findViewById(R.id.relative_interview_pre_video_not_available);
            RelativeLayout relativeLayoutVideoNotAvailable = (RelativeLayout) findViewById(R.id.relative_interview_video_not_available);
            FrameLayout framelayoutRecordVideoProctoring = (FrameLayout) findViewById(R.id.frame_interview_video_proctoring);
            RelativeLayout relativeLayoutVideo = (RelativeLayout) findViewById(R.id.relative_interview_video);
            TextView txtInterviewQuestion = (TextView) findViewById(R.id.txt_interview_questions);
            EditText editTextWrittenType = (EditText) findViewById(R.id.edit_interview_written);
            LinearLayout linearLayoutMultipleChoices = (LinearLayout) findViewById(R.id.linear_interview_multiple_choices);
            RadioGroup radioGroupSingleChoice = (RadioGroup) findViewById(R.id.radio_group_interview_single_choice);
            RelativeLayout relativePrepareVideoRecording = (RelativeLayout) findViewById(R.id.relative_prepare_video_recording);
            View viewInterviewGradient = (View) findViewById(R.id.view_interview_gradient);
            RelativeLayout relativeLayoutBlinking = (RelativeLayout) findViewById(R.id.relative_video_recording_blink);

            txtInterviewNext.setVisibility(View.GONE);
            txtInterviewDone.setVisibility(View.GONE);

            editTextWrittenType.setVisibility(View.GONE);
            linearLayoutMultipleChoices.setVisibility(View.GONE);
            radioGroupSingleChoice.setVisibility(View.GONE);
            // A question without a video shows its body text; one with a video shows the fixed
            // play prompt.
            if (questionData != null && !CommonUtil.checkNull(questionData.getqVideoId())) {
                txtInterviewQuestion.setText(question.trim());
            } else {
                txtInterviewQuestion.setText("Play the video below");
            }
            final AVLoadingIndicatorView progressDelay = (AVLoadingIndicatorView) findViewById(R.id.progress_delay_start_interview);
            progressDelay.setVisibility(View.GONE);

            // The timer is stopped, so no countdown runs while the user is on the prompt.
            try {
                if (timer != null) {
                    timer.cancel();
                }
            } catch (Exception e) {
                logException(e);
            }
            if (frontCameraAvailable) {
                if (jobs.getEnableBackCamera() != null && jobs.getEnableBackCamera()) {
                    relativeSwitchCam.setVisibility(View.VISIBLE);
                } else {
                    relativeSwitchCam.setVisibility(View.GONE);
                }
            } else {
                relativeSwitchCam.setVisibility(View.GONE);
            }
            // The prepare panel holds the start button and appears only with a camera. Otherwise
            // the pre-video notice is shown instead.
            if (cameraAvailable) {
                relativeLayoutBlinking.setVisibility(View.GONE);
                relativeLayoutPreVideoNotAvailable.setVisibility(View.GONE);
                relativeLayoutVideoNotAvailable.setVisibility(View.GONE);
                relativeLayoutVideo.setVisibility(View.VISIBLE);
                relativePrepareVideoRecording.setVisibility(View.VISIBLE);
                framelayoutRecordVideoProctoring.setVisibility(View.GONE);
            } else {
                relativeLayoutPreVideoNotAvailable.setVisibility(View.VISIBLE);
                relativeLayoutVideoNotAvailable.setVisibility(View.GONE);
                relativeLayoutVideo.setVisibility(View.GONE);
                framelayoutRecordVideoProctoring.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            logException(e);
        }
    }

    /**
     * Opens the camera preview when the question needs video. After a restart the index is taken
     * one step back, but not below 0, because currentQuestionCount already points past the
     * question that was in progress.
     */
    public void preview() {
        RelativeLayout relativeLayoutVideo = (RelativeLayout) findViewById(R.id.relative_interview_video);
        RelativeLayout relativeLayoutPreVideoNotAvailable = (RelativeLayout) findViewById(R.id.relative_interview_pre_video_not_available);
        RelativeLayout relativeLayoutVideoNotAvailable = (RelativeLayout) findViewById(R.id.relative_interview_video_not_available);
        FrameLayout framelayoutRecordVideoProctoring = (FrameLayout) findViewById(R.id.frame_interview_video_proctoring);
        RelativeLayout relativeLayoutVideoRecording = (RelativeLayout) findViewById(R.id.relative_video_recording_blink);
        RelativeLayout relativePrepareVideoRecording = (RelativeLayout) findViewById(R.id.relative_prepare_video_recording);
        int questionCount;
        if (isRestarted) {
            if (currentQuestionCount > 0) {
                questionCount = currentQuestionCount - 1;
            } else {
                questionCount = currentQuestionCount;
            }
        } else {
            questionCount = currentQuestionCount;
        }
        if (questionList != null && questionList.size() > questionCount) {
            if (questionList.get(questionCount).isRequireVideo() || "Spoken".equalsIgnoreCase(questionList.get(questionCount).getqType())) {
                // With cameraAvailable set, the front camera is opened, or the back camera when
                // there is no front camera and the job enables it.
                if (cameraAvailable) {
                    relativeLayoutVideoRecording.setVisibility(View.GONE);
                    relativeLayoutVideoNotAvailable.setVisibility(View.GONE);
                    relativeLayoutPreVideoNotAvailable.setVisibility(View.GONE);
                    if (frontCameraAvailable) {
                        startCamera(frontCamera);
                    } else if (jobs.getEnableBackCamera() != null && jobs.getEnableBackCamera()) {
                        startCamera(backCamera);
                    }
                } else {
                    if (frontCameraAvailable) {
                        relativeLayoutVideoRecording.setVisibility(View.GONE);
                        relativeLayoutVideoNotAvailable.setVisibility(View.GONE);
                        relativeLayoutPreVideoNotAvailable.setVisibility(View.GONE);
                        startCamera(frontCamera);
                    } else {
                        relativeLayoutVideoNotAvailable.setVisibility(View.VISIBLE);
                        relativeLayoutVideo.setVisibility(View.GONE);
                        framelayoutRecordVideoProctoring.setVisibility(View.GONE);
                        relativeLayoutPreVideoNotAvailable.setVisibility(View.GONE);
                    }
                }
            } else if (!questionList.get(questionCount).isRequireVideo()) {
                relativeLayoutVideo.setVisibility(View.GONE);
                framelayoutRecordVideoProctoring.setVisibility(View.GONE);
                relativeLayoutVideoNotAvailable.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts capture for the question in questionData and sets the answer's video flag. Questions
     * that neither need video nor are Spoken only stop any previous recording. With a camera, the
     * previous clip is closed and a new recording starts after 1 second: the full limit for
     * Spoken, or a 10,000 ms clip otherwise. Without a camera, audio is recorded for the limit.
     */
    public SaveInterviewReq.Answer record(SaveInterviewReq.Answer answerData) {
        final RelativeLayout relativeLayoutVideo = (RelativeLayout) findViewById(R.id.relative_interview_video);
        RelativeLayout relativeLayoutPreVideoNotAvailable = (RelativeLayout) findViewById(R.id.relative_interview_pre_video_not_available);
        RelativeLayout relativeLayoutVideoNotAvailable = (RelativeLayout) findViewById(R.id.relative_interview_video_not_available);
        final FrameLayout framelayoutRecordVideoProctoring = (FrameLayout) findViewById(R.id.frame_interview_video_proctoring);
        final RelativeLayout relativeLayoutVideoRecording = (RelativeLayout) findViewById(R.id.relative_video_recording_blink);
        RelativeLayout relativePrepareVideoRecording = (RelativeLayout) findViewById(R.id.relative_prepare_video_recording);
        RelativeLayout relativeLayoutAudioRecording = (RelativeLayout) findViewById(R.id.relative_audio_recording_blink);
        View viewInterviewAudioBlink = (View) findViewById(R.id.view_audio_blink);
        final View viewInterviewVideoBlink = (View) findViewById(R.id.view_video_blink);
        if (!questionData.isRequireVideo() && !"Spoken".equalsIgnoreCase(questionData.getqType())) {
            if (!questionData.isRequireVideo()) {
                relativeLayoutVideo.setVisibility(View.GONE);
                framelayoutRecordVideoProctoring.setVisibility(View.GONE);
                framelayoutRecordVideoProctoring.setVisibility(View.GONE);
                relativeLayoutVideoNotAvailable.setVisibility(View.GONE);
                answerData.setVideoAvailable(false);
                try {
                    // record runs before changeQuestions advances the index, so
                    // currentQuestionCount - 1 is the previous question, and this publishes that
                    // question's clip.
                    if (isAudioRecording) {
                        publish(questionList.get(currentQuestionCount - 1).getqID());
                        stopAudioRecording();
                    }
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug()){

                    }
                    logException(e);
                }
                try {
                    if (isVideoRecording) {
                        publish(questionList.get(currentQuestionCount - 1).getqID());
                        stopVideoRecording();
                    }
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug()){

                    }
                    logException(e);
                }
            }
        } else {
            if (cameraAvailable) {
                relativeLayoutVideoNotAvailable.setVisibility(View.GONE);
                relativeLayoutPreVideoNotAvailable.setVisibility(View.GONE);
                answerData.setVideoAvailable(true);
                if (mCamera != null) {
                    if (isVideoRecording) {
                        publish(questionList.get(currentQuestionCount - 1).getqID());
                        stopVideoRecording();
                    }
                    try {
                        Handler h = new Handler();
                        // Recording is posted 1 second later to a Handler on the calling thread.
                        // The runnable reads the questionData field at that later time.
                        h.postDelayed(new Runnable() {
                            public void run() {
                                relativeLayoutVideoRecording.setVisibility(View.VISIBLE);
                                if ("Spoken".equalsIgnoreCase(questionData.getqType())) {
                                    relativeLayoutVideo.setVisibility(View.VISIBLE);
                                    framelayoutRecordVideoProctoring.setVisibility(View.GONE);
                                    viewInterviewVideoBlink.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.recording_blink));
                                    recordVideo(questionData.getTimeLimit() * 1000);
                                } else {
                                    relativeLayoutVideo.setVisibility(View.GONE);
                                    framelayoutRecordVideoProctoring.setVisibility(View.VISIBLE);
                                    recordVideo(10000);
                                }
                            }
                        }, 1000);
                    } catch (Exception e) {
                        if (CommonUtil.isPrintDebug()){
                            e.printStackTrace();
                        }
                        logException(e);
                    }
                }
            } else {
                relativeLayoutAudioRecording.setVisibility(View.VISIBLE);
                relativeLayoutVideoNotAvailable.setVisibility(View.VISIBLE);
                relativeLayoutVideo.setVisibility(View.GONE);
                framelayoutRecordVideoProctoring.setVisibility(View.GONE);
                relativeLayoutPreVideoNotAvailable.setVisibility(View.GONE);

                viewInterviewAudioBlink.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.recording_blink));
                try {
                    if (isAudioRecording) {
                        publish(questionList.get(currentQuestionCount - 1).getqID());
                        stopAudioRecording();
                    }
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug()){

                    }
                    logException(e);
                }
                answerData.setVideoAvailable(false);
                // prepareAudioRecorder runs here and again inside recordAudio. The second call
                // releases the recorder built by the first before making a new one.
                prepareAudioRecorder(questionData.getTimeLimit() * 1000);
                recordAudio(questionData.getTimeLimit() * 1000);
            }
        }
        return answerData;
    }

    /**
     * Works as a toggle. A running recording is published and stopped. Otherwise a recorder is
     * prepared and started, and a failed prepare releases both recorders.
     */
    public void recordAudio(int duration) {
        if (isAudioRecording) {
            publish(questionList.get(currentQuestionCount - 1).getqID());
            stopAudioRecording();
            isAudioRecording = false;
        } else {
            if (prepareAudioRecorder(duration)) {
                try {
                    mAudioRecorder.start();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                isAudioRecording = true;
            } else {
                releaseMediaRecorder();
            }
        }

    }

    /**
     * Builds a fresh microphone recorder writing AAC in a 3GP container, capped at duration ms,
     * and returns false if prepare() fails. MediaRecorder requires this order: audio source, then
     * output format, then encoder.
     */
    public boolean prepareAudioRecorder(int duration) {
        if (mAudioRecorder != null) {
            mAudioRecorder.release();
        }
        mAudioRecorder = new MediaRecorder();
        mAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The output file path is built from the audio media type, the interview id and the current
        // qId. publish() later records this same path.
        videoFile = CommonUtil.getOutputMediaFile(CommonUtil.MEDIA_TYPE_AUDIO, interviewID, qId);
        mAudioRecorder.setOutputFile(videoFile.toString());
        mAudioRecorder.setMaxDuration(duration);
        mAudioRecorder.setOnInfoListener(new stopAudioRecordingListener());
        try {
            mAudioRecorder.prepare();
        } catch (IllegalStateException e) {
            if (CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            logException(e);
            return false;
        } catch (IOException e) {
            if (CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            logException(e);
            return false;
        }
        return true;
    }

    /**
     * Publishes the clip under the question in progress, then stops and releases the recorders.
     * isAudioRecording is cleared before releaseMediaRecorder, so that call does not stop the
     * audio a second time.
     */
    public void stopAudioRecording() {
        try {
            if (isAudioRecording) {
                publish(questionList.get(currentQuestionCount - 1).getqID());
                mAudioRecorder.stop();
            }
            isAudioRecording = false;
        } catch (IllegalStateException e) {
            if (CommonUtil.isPrintDebug()){
                logException(e);
            }
        }
        releaseMediaRecorder();
        isAudioRecording = false;
    }



    /**
     * When the audio recorder reaches its maximum duration, the clip is published and the
     * recording stopped. The other numeric info codes checked below also stop it.
     */
    public class stopAudioRecordingListener implements MediaRecorder.OnInfoListener {

        public void onInfo(MediaRecorder mr, int what, int extra) {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                publish(questionList.get(currentQuestionCount - 1).getqID());
                stopAudioRecording();
                if (CommonUtil.isPrintDebug()){

                }
                releaseMediaRecorder();
            }
            if (what == 100) {
                stopAudioRecording();
            }
            if (what == 1) {
                stopAudioRecording();
            }
            if (what == 1) {
                stopAudioRecording();
            }
        }
    }

    /**
     * Opens camera camId, releasing the old one, and attaches a new CameraPreview. Spoken
     * questions get the large video frame; other questions get the small proctoring frame. If the
     * camera cannot be opened, the user is told the interview continues with audio and
     * frontCameraAvailable is cleared. Touch-to-focus is wired only when the device reports
     * autofocus.
     */
    public void startCamera(int camId) {
        currentCameraId = camId;
        RelativeLayout relativeLayoutVideo = (RelativeLayout) findViewById(R.id.relative_interview_video);
        FrameLayout framelayoutRecordVideoProctoring = (FrameLayout) findViewById(R.id.frame_interview_video_proctoring);
        RelativeLayout relativePrepareVideoRecording = (RelativeLayout) findViewById(R.id.relative_prepare_video_recording);
        if (cameraAvailable) {
            try {
                mCamera = getCameraInstance(camId);
                muteRecordSound(mCamera);
                if (mCamera != null) {
                    int cameraQuestionCount;
                    cameraQuestionCount = currentQuestionCount;
                    if (questionList.size() > cameraQuestionCount) {
                        if (questionList.get(cameraQuestionCount).getqType().equalsIgnoreCase("Spoken")) {
                            framelayoutRecordVideoProctoring.setVisibility(View.GONE);
                            relativeLayoutVideo.setVisibility(View.VISIBLE);
                            preview = (FrameLayout) findViewById(R.id.frame_interview_video);
                            mPreview = new CameraPreview(this, mCamera, camId, R.id.frame_interview_video);
                        } else {
                            relativeLayoutVideo.setVisibility(View.GONE);
                            framelayoutRecordVideoProctoring.setVisibility(View.VISIBLE);
                            preview = (FrameLayout) findViewById(R.id.frame_interview_video_proctoring);
                            mPreview = new CameraPreview(this, mCamera, camId, R.id.frame_interview_video_proctoring);
                        }
                        preview.addView(mPreview);
                    }
                    // Touches on the preview are passed to focusOnTouch and then allowed to
                    // continue, since the listener returns false.
                    if (Build.VERSION.SDK_INT >= 14 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                        preview.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                mPreview.focusOnTouch(event);
                                return false;
                            }
                        });
                    }
                } else {
                    unsupportedDevice();
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()){
                    e.printStackTrace();
                }
                logException(e);
            }
        }
    }

    /**
     * The held camera is released first, because Camera.open fails while a camera is still open.
     * Returns null when opening fails. The error callback lets the camera be reopened if the
     * camera service dies.
     */
    public Camera getCameraInstance(int cameraID) {
        Camera c = null;
        try {
            releaseCamera();
            c = Camera.open(cameraID);
            c.setErrorCallback(errorCallback);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()){

            }
            logException(e);
        }
        return c;
    }

    /**
     * Detaches the preview's surface callback and its view, then releases the camera and sets
     * mCamera to null.
     */
    private void releaseCamera() {
        if (mPreview != null) {
            mPreview.getHolder().removeCallback(mPreview);
        }
        if (preview != null) {
            preview.removeView(mPreview);
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Warns that recording will be audio-only and clears frontCameraAvailable, so later camera
     * choices skip the front camera.
     */
    private void unsupportedDevice() {
        Toast toast = Toast.makeText(this, "Unable to Start Front Camera, Interview will proceed in Audio recording mode.", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
        frontCameraAvailable = false;
    }

    /**
     * Registered here from onCreate and again in every onResume; onPause unregisters it.
     */
    private void registerCallService() {
        IntentFilter callFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(receiver, callFilter);
    }

    /**
     * releaseMediaRecorder sees isVideoRecording still true, so it publishes the clip and stops
     * the recorder before releasing it; the flag is cleared afterwards. Camera.lock then takes the
     * camera back from MediaRecorder.
     */
    public void stopVideoRecording() {
        try {
            releaseMediaRecorder();
            isVideoRecording = false;
            if (mCamera != null) {
                mCamera.lock();
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()){
                logException(e);
            }
        }
    }

    /**
     * Stops and frees both recorders. Each is stopped, and its clip published, only when its
     * recording flag is set. reset() before release() returns the recorder to its idle state. Both
     * fields are null afterwards.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            if (isVideoRecording) {
                try {
                    publish(questionList.get(currentQuestionCount - 1).getqID());
                    mMediaRecorder.stop();
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug()){
                        e.printStackTrace();
                    }
                    logException(e);
                }
            }
            try {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()){
                    e.printStackTrace();
                }
                logException(e);
            }
        }
        if (mAudioRecorder != null) {
            try {
                if (isAudioRecording) {
                    publish(questionList.get(currentQuestionCount - 1).getqID());
                    mAudioRecorder.stop();
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()){

                }
                logException(e);
            }
            try {
                mAudioRecorder.reset();
                mAudioRecorder.release();
                mAudioRecorder = null;
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()){

                }
                logException(e);
            }
        }

    }

    public void publish(String qId) {
        DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());
        if (videoFile != null) {
            String path = videoFile.getAbsolutePath();
            String uri_path = "file://" + path;
            Uri uri = Uri.parse(uri_path);
            try {
                databaseHelper.insertVideoData(jobs.getJobID(), interviewID, qId, uri.toString(), false, (currentCameraId == 1));
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()){

                }
                logException(e);
            }
        }
    }

    /**
     * Works as a toggle like recordAudio. A running video is published and stopped; otherwise the
     * recorder is prepared and started, or released when preparation fails.
     */
    private void recordVideo(int duration) {
        try {
            if (isVideoRecording) {
                publish(questionList.get(currentQuestionCount - 1).getqID());
                stopVideoRecording();
            } else {
                if (prepareVideoRecorder(duration)) {
                    mMediaRecorder.start();
                    isVideoRecording = true;
                } else {
                    releaseMediaRecorder();
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            logException(e);
        }

    }

    /**
     * Configures mMediaRecorder in the order MediaRecorder requires: camera, sources, profile,
     * duration and listeners, output file, preview surface, orientation, then prepare(). Returns
     * false and releases everything when prepare fails. Earlier setup failures are only logged, so
     * they show up as a failed prepare().
     */
    private boolean prepareVideoRecorder(int duration) {
        mMediaRecorder = new MediaRecorder();
        try {
            // Two device models, matched by name, get the preview stopped first. Every camera is
            // unlocked, since MediaRecorder can only use an unlocked camera.
            if (getDeviceName().equalsIgnoreCase("Motorola XT920") || getDeviceName().equalsIgnoreCase("Samsung GT-S7562")) {
                mCamera.stopPreview();
            }
            if (mCamera != null) {
                mCamera.unlock();
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            logException(e);
        }
        try {
            if (mCamera != null) {
                mMediaRecorder.setCamera(mCamera);
            }
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            final CamcorderProfile camcorderProfile;
            // Camera 0 prefers 720p, then the high profile, then low. Other cameras prefer 480p,
            // then high, then 720p, then low. The first profile the device reports is the one
            // used.
            if (currentCameraId == 0) {
                if (CamcorderProfile.hasProfile(currentCameraId, CamcorderProfile.QUALITY_720P)) {
                    camcorderProfile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_720P);
                } else if (CamcorderProfile.hasProfile(currentCameraId, CamcorderProfile.QUALITY_HIGH)) {
                    camcorderProfile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_HIGH);
                } else {
                    camcorderProfile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_LOW);
                }

            } else {
                if (CamcorderProfile.hasProfile(currentCameraId, CamcorderProfile.QUALITY_480P)) {
                    camcorderProfile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_480P);
                } else if (CamcorderProfile.hasProfile(currentCameraId, CamcorderProfile.QUALITY_HIGH)) {
                    camcorderProfile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_HIGH);
                } else if (CamcorderProfile.hasProfile(currentCameraId, CamcorderProfile.QUALITY_720P)) {
                    camcorderProfile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_720P);
                } else {
                    camcorderProfile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_LOW);
                }
            }
            // The container and codecs are forced to MPEG-4, H.264 and AAC whatever profile was
            // chosen. Two models also get their frame rate or bitrate adjusted; halving a
            // 12,000,000 bps profile gives 6,000,000.
            camcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
            camcorderProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
            if (getDeviceName().equalsIgnoreCase("Motorola XT920")) {
                camcorderProfile.videoFrameRate = 12;
                camcorderProfile.videoBitRate = 200000;
            } else if (getDeviceName().equalsIgnoreCase("Samsung GT-N7100")) {
                camcorderProfile.videoBitRate /= 2;
            }
            mMediaRecorder.setProfile(camcorderProfile);
            mMediaRecorder.setMaxDuration(duration);
            mMediaRecorder.setOnInfoListener(new stopRecordingListener());
            // On a recorder error the recorder is released and the field nulled, so the later stop
            // paths skip it.
            mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    mr.release();
                    mMediaRecorder = null;
                }
            });
            // The file is named from interviewID and qId, and publish later stores this path.
            videoFile = CommonUtil.getOutputMediaFile(CommonUtil.MEDIA_TYPE_VIDEO, interviewID, qId);
            mMediaRecorder.setOutputFile(videoFile.toString());
            mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
            // The orientation hint comes from setCameraDisplayOrientation, so playback matches the
            // sensor and the current display rotation.
            mMediaRecorder.setOrientationHint(setCameraDisplayOrientation(this, currentCameraId));
            // Unless cameraQualityLow is set, the profile's bitrate is replaced with 32,000 bps.
            // This call comes after setProfile, so it overrides the profile's value.
            if (!cameraQualityLow) {
                mMediaRecorder.setVideoEncodingBitRate(32000);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            logException(e);
        }
        try {
            mMediaRecorder.prepare();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            releaseMediaRecorder();
            logException(e);
            return false;
        }
        return true;
    }

    /**
     * At the maximum duration the video is stopped (which also publishes it), the camera is
     * locked, and the clip is published again under the same question. The other numeric codes
     * only stop the recording.
     */
    public class stopRecordingListener implements MediaRecorder.OnInfoListener {

        public void onInfo(MediaRecorder mr, int what, int extra) {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                stopVideoRecording();
                mCamera.lock();
                publish(questionList.get(currentQuestionCount - 1).getqID());
            }
            if (what == 100) {
                stopVideoRecording();
            }
            if (what == 1) {
                stopVideoRecording();
            }
            if (what == 1) {
                stopVideoRecording();
            }
        }
    }

    /**
     * The rotation hint is the sensor orientation minus the display rotation, kept within 0 to
     * 359. A sensor at 270 on a display rotated 90 gives (270 - 90 + 360) % 360 = 180. Returns 0
     * when the camera info cannot be read.
     */
    public static int setCameraDisplayOrientation(Activity activity, int cameraId) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result = 0;
        try {
            android.hardware.Camera.getCameraInfo(cameraId, info);
            result = (info.orientation - degrees + 360) % 360;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return result;
    }

    /**
     * Adds an event to the current question's proctoring list and attaches the list to an answer.
     * That answer is the one at copyOfCurrentQuestionCount - 1, or index 0 when the count is 0.
     * While fromVideoCounter is set the event is listed but attached to no answer. Only the event
     * string is stored; reason is not read.
     */
    private void updateProctoringInfo(String event, String reason) {
        try {
            SaveInterviewReq.Answer answerObject = null;
            if (!fromVideoCounter) {
                if (answersList != null && answersList.size() > 0) {
                    if (copyOfCurrentQuestionCount != 0) {
                        answerObject = answersList.get(copyOfCurrentQuestionCount - 1);
                    } else {
                        answerObject = answersList.get(copyOfCurrentQuestionCount);
                    }
                }
            }
            SaveInterviewReq.ProctoringInfo proctoringInfo = (new SaveInterviewReq()).new ProctoringInfo();
            proctoringInfo.setEvent(event);
            if (proctoringInfoList != null) {
                proctoringInfoList.add(proctoringInfo);
            }
            if (answerObject != null) {
                answerObject.setProctoringInfo(proctoringInfoList);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            logException(e);
        }
    }


    /**
     * Closes any running capture under the last question. Then it uploads for real jobs, or shows
     * the responses screen for jobs loaded as practice interviews.
     */
    public void mediaUploading() {
        try {
            interviewCompleted = true;
            if (isVideoRecording) {
                publish(questionList.get(currentQuestionCount - 1).getqID());
                stopVideoRecording();
            } else if (isAudioRecording) {
                publish(questionList.get(currentQuestionCount - 1).getqID());
                stopAudioRecording();
                isAudioRecording = false;
            }
            if (!fromPracticeInterviewJobs) {
                uploadMedia();
            } else {
                goToMyResponses();
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()){

            }
            logException(e);
        }
    }

    /**
     * When the user has a profile, an upload service is started with the job id, this set's
     * security token and the paid flag, and PostInterviewFragment is shown. Otherwise
     * EditProfileFragment opens with the profile data and a DataAfterInterview bundle.
     */
    private void uploadMedia() {
        try {
            FrameLayout frameLayoutUpload = (FrameLayout) findViewById(R.id.frame_interview);
            RelativeLayout relativeLayoutInterview = (RelativeLayout) findViewById(R.id.relative_interview_main);
            frameLayoutUpload.setVisibility(View.VISIBLE);
            relativeLayoutInterview.setVisibility(View.GONE);
            FragmentManager fragmentManager1 = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager1.beginTransaction();
            DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());
            String secToken = databaseHelper.getSecurityToken(jobs.getJobID(), currentInterview);

            UserInfo userInfo = getUserInfo();
            if (userInfo.isHasProfile()) {
                // isMyServiceRunning returns false, so the first service class is the one started.
                // The later classes are reached only when it reports a service as running.
                if (!isMyServiceRunning(InterviewUploadServiceAmazonS3.class)) {
                    Intent in = new Intent(this, InterviewUploadServiceAmazonS3.class);
                    in.putExtra("BUNDLE_JOB_ID", jobs.getJobID());
                    in.putExtra("BUNDLE_SEC_TOKEN", secToken);
                    in.putExtra("BUNDLE_IS_PAID_INTERVIEW", jobs.isPaidInterview());
                    startService(in);
                } else if (!isMyServiceRunning(InterviewUploadServiceAmazonS31.class)) {
                    Intent in = new Intent(this, InterviewUploadServiceAmazonS31.class);
                    in.putExtra("BUNDLE_JOB_ID", jobs.getJobID());
                    in.putExtra("BUNDLE_SEC_TOKEN", secToken);
                    in.putExtra("BUNDLE_IS_PAID_INTERVIEW", jobs.isPaidInterview());
                    startService(in);
                } else if (!isMyServiceRunning(InterviewUploadServiceAmazonS32.class)) {
                    Intent in = new Intent(this, InterviewUploadServiceAmazonS32.class);
                    in.putExtra("BUNDLE_JOB_ID", jobs.getJobID());
                    in.putExtra("BUNDLE_SEC_TOKEN", secToken);
                    in.putExtra("BUNDLE_IS_PAID_INTERVIEW", jobs.isPaidInterview());
                    startService(in);
                } else if (!isMyServiceRunning(InterviewUploadServiceAmazonS33.class)) {
                    Intent in = new Intent(this, InterviewUploadServiceAmazonS33.class);
                    in.putExtra("BUNDLE_JOB_ID", jobs.getJobID());
                    in.putExtra("BUNDLE_SEC_TOKEN", secToken);
                    in.putExtra("BUNDLE_IS_PAID_INTERVIEW", jobs.isPaidInterview());
                    startService(in);
                } else if (!isMyServiceRunning(InterviewUploadServiceAmazonS34.class)) {
                    Intent in = new Intent(this, InterviewUploadServiceAmazonS34.class);
                    in.putExtra("BUNDLE_JOB_ID", jobs.getJobID());
                    in.putExtra("BUNDLE_SEC_TOKEN", secToken);
                    in.putExtra("BUNDLE_IS_PAID_INTERVIEW", jobs.isPaidInterview());
                    startService(in);
                } else if (!isMyServiceRunning(InterviewUploadServiceAmazonS35.class)) {
                    Intent in = new Intent(this, InterviewUploadServiceAmazonS35.class);
                    in.putExtra("BUNDLE_JOB_ID", jobs.getJobID());
                    in.putExtra("BUNDLE_SEC_TOKEN", secToken);
                    in.putExtra("BUNDLE_IS_PAID_INTERVIEW", jobs.isPaidInterview());
                    startService(in);
                } else if (!isMyServiceRunning(InterviewUploadServiceAmazonS36.class)) {
                    Intent in = new Intent(this, InterviewUploadServiceAmazonS36.class);
                    in.putExtra("BUNDLE_JOB_ID", jobs.getJobID());
                    in.putExtra("BUNDLE_SEC_TOKEN", secToken);
                    in.putExtra("BUNDLE_IS_PAID_INTERVIEW", jobs.isPaidInterview());
                    startService(in);
                } else if (!isMyServiceRunning(InterviewUploadServiceAmazonS37.class)) {
                    Intent in = new Intent(this, InterviewUploadServiceAmazonS37.class);
                    in.putExtra("BUNDLE_JOB_ID", jobs.getJobID());
                    in.putExtra("BUNDLE_SEC_TOKEN", secToken);
                    in.putExtra("BUNDLE_IS_PAID_INTERVIEW", jobs.isPaidInterview());
                    startService(in);
                }
                Fragment fragment = new PostInterviewFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("BUNDLE_START_TIME", saveInterviewReq.getInterviewStartTime());
                bundle.putSerializable("BUNDLE_END_TIME", saveInterviewReq.getInterviewEndTime());
                if (getIntent() != null) {
                    bundle.putSerializable("jobData", getIntent().getSerializableExtra("jobData"));
                    bundle.putSerializable("pre_int_data", getIntent().getSerializableExtra("pre_int_data"));
                }
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.frame_interview, fragment);
                try {
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

            } else {
                // Bundles the security token, start and end times, job, paid flag and
                // pre-interview data for EditProfileFragment.
                ViewProfileModel data = new DatabaseHelper(InterviewActivity.this).getProfileData();
                DataAfterInterview dataAfterInterview = new DataAfterInterview();

                dataAfterInterview.setSecurityToken(secToken);
                dataAfterInterview.setInterviewEndTime(saveInterviewReq.getInterviewEndTime());
                dataAfterInterview.setInterviewStartTime(saveInterviewReq.getInterviewStartTime());
                dataAfterInterview.setJobID(jobs.getJobID());

                if (getIntent() != null) {
                    JobRes.Response.Jobs jobs = (JobRes.Response.Jobs) getIntent().getSerializableExtra("jobData");
                    dataAfterInterview.setJob(jobs);
                    dataAfterInterview.setIsPaidInterview(jobs.isPaidInterview());
                    dataAfterInterview.setPreInterviewData((PreInterviewData) getIntent().getSerializableExtra("pre_int_data"));
                }


                Fragment fragment = new EditProfileFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("interview", true);
                bundle.putSerializable("profile_data", data);
                bundle.putSerializable("data_after_interview", dataAfterInterview);
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.frame_interview, fragment);
                try {
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            logException(e);
        }
    }

    /**
     * Hides the camera preview and shows MyInterviewResponsesFragment with the job id and job. A
     * failed commit is ignored.
     */
    public void goToMyResponses() {
        try {
            if (mPreview != null) {
                mPreview.setVisibility(View.GONE);
            }
            if (preview != null) {
                preview.setVisibility(View.GONE);
            }
            FrameLayout frameLayoutReview = (FrameLayout) findViewById(R.id.frame_interview);
            RelativeLayout relativeLayoutInterview = (RelativeLayout) findViewById(R.id.relative_interview_main);
            frameLayoutReview.setVisibility(View.VISIBLE);
            relativeLayoutInterview.setVisibility(View.GONE);
            android.app.FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = new MyInterviewResponsesFragment();
            Bundle bundle = new Bundle();
            bundle.putString("JOB_ID", jobs.getJobID());
            bundle.putSerializable("jobData", jobs);
            fragment.setArguments(bundle);
            transaction.replace(R.id.frame_interview, fragment);
            try {
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Reports every service as not running.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        return false;
    }

    /**
     * Rebuilds the interview after an interruption; on a plain first resume only the preview
     * opens. After a pause, a Spoken question left outside its prompt is stepped back one index
     * and its answer removed, so it is asked again. Spoken questions restart at the intro or
     * checkSpokenQuestion. Other types restart the countdown from the time saved in hrs, min and
     * sec.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerCallService();

        if (WhiteLabelledConstants.MOENGAGE_ENABLE) {
            mHelper.onResume(this);
        }

        // Any camera still held is released; preview() below opens a new one.
        if (mCamera != null) {
            mCamera.release();
        }
        try {
            if (isRestarted && !interviewCompleted) {
                if (!firstScreen) {
                    if (!fromVideoCounter) {
                        // Only Spoken questions are stepped back. currentQuestionCount already
                        // points past the interrupted question, so decrementing makes it current
                        // again.
                        if (currentQuestionCount > 0 && "Spoken".equals(qType)) {
                            currentQuestionCount--;
                        }
                    }
                    try {
                        if (!fromVideoCounter) {
                            if (currentQuestionCount > 0) {
                                if (answersList.size() > 0) {
                                    if (!isRetakeFromVideoInterview) {
                                        // The interrupted answer is removed so changeQuestions can
                                        // append a fresh one at the same position.
                                        if (answersList.size() > currentQuestionCount) {
                                            answersList.remove(currentQuestionCount);
                                        }
                                    }
                                }
                            } else {
                                if (answersList.size() > 0) {
                                    if (!isRetakeFromVideoInterview) {
                                        if (answersList.size() > currentQuestionCount) {
                                            answersList.remove(currentQuestionCount);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        logException(e);
                    }
                    if (!interviewCompleted) {
                        if ("Spoken".equals(qType)) {
                            if (questionList != null && questionList.size() > currentQuestionCount && questionList.get(currentQuestionCount) != null && !CommonUtil.checkNull(questionList.get(currentQuestionCount).getqVideoId())) {
                                firstScreen = true;
                                firstScreenVisibility();
                            } else {
                                isRestarted = false;
                                checkSpokenQuestion();
                            }
                        } else {
                            if (questionList != null && questionList.size() > currentQuestionCount && questionList.get(currentQuestionCount) != null && CommonUtil.checkNull(questionList.get(currentQuestionCount).getqImageURL())) {
                                // The remaining time is rebuilt from the last tick: hrs 0, min 1
                                // and sec 30 give 60,000 + 30,000 = 90,000 ms.
                                startCounter(hrs * 60 * 60 * 1000 + min * 60 * 1000 + sec * 1000);
                            }
                            // A video question that has not started goes back to its prompt.
                            // Otherwise the countdown restarts. When this and the image restart
                            // above both run, the second startCounter replaces the first timer.
                            if (questionList != null && questionList.size() > currentQuestionCount && questionList.get(currentQuestionCount) != null && CommonUtil.checkNull(questionList.get(currentQuestionCount).getqVideoId()) && !videoQuestionStarted) {
                                isRestarted = false;
                                checkSpokenQuestion();
                            } else {
                                startCounter(hrs * 60 * 60 * 1000 + min * 60 * 1000 + sec * 1000);
                            }
                            // Video-required questions reopen the camera preview, since onPause
                            // released it.
                            if (questionList != null && questionList.size() > currentQuestionCount && questionList.get(currentQuestionCount) != null && questionList.get(currentQuestionCount).isRequireVideo()) {
                                preview();
                            }
                        }
                    }
                } else {
                    // On the intro screen the same per-type restart runs, without stepping back or
                    // removing any answer.
                    if ("Spoken".equals(qType)) {
                        if (questionList != null && questionList.size() > currentQuestionCount && questionList.get(currentQuestionCount) != null && !CommonUtil.checkNull(questionList.get(currentQuestionCount).getqVideoId())) {
                            firstScreen = true;
                            firstScreenVisibility();
                        } else {
                            isRestarted = false;
                            checkSpokenQuestion();
                        }
                    } else {
                        if (questionList != null && questionList.size() > currentQuestionCount && questionList.get(currentQuestionCount) != null && CommonUtil.checkNull(questionList.get(currentQuestionCount).getqImageURL())) {
                            startCounter(hrs * 60 * 60 * 1000 + min * 60 * 1000 + sec * 1000);
                        }
                        if (questionList != null && questionList.size() > currentQuestionCount && questionList.get(currentQuestionCount) != null && CommonUtil.checkNull(questionList.get(currentQuestionCount).getqVideoId()) && !videoQuestionStarted) {
                            isRestarted = false;
                            checkSpokenQuestion();
                        } else {
                            startCounter(hrs * 60 * 60 * 1000 + min * 60 * 1000 + sec * 1000);
                        }
                        if (questionList != null && questionList.size() > currentQuestionCount && questionList.get(currentQuestionCount) != null && questionList.get(currentQuestionCount).isRequireVideo()) {
                            preview();
                        }
                    }
                }
            } else {
                // A first resume, or one after Done with no restart, only opens the camera preview
                // when the interview is unfinished.
                if (!interviewCompleted) {
                    preview();
                }
            }
        } catch (Exception e) {
            logException(e);
            e.printStackTrace();
        }
        // The Resume event joins the same proctoring list as the Pause logged in onPause.
        // isRestarted is cleared, so the next resume without a pause does not rebuild anything.
        try {
            if (isRestarted) {
                updateProctoringInfo("Resume", "appStart");
                isRestarted = false;
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            logException(e);
        }
    }

    /**
     * Back does nothing on this screen; leaving is handled through onPause and onUserLeaveHint.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Releases everything tied to the screen. Spoken timers are cancelled while other timers keep
     * running, the call receiver is unregistered, recorders and camera are released, and the
     * recording flags are cleared. isRestarted is set so onResume rebuilds the question, and a
     * Pause event is logged.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (WhiteLabelledConstants.MOENGAGE_ENABLE) {
            mHelper.onPause(this);
        }
        if ("Spoken".equals(qType)) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        if (receiver != null) {
            // Paired with the registration that onResume repeats on every resume.
            unregisterReceiver(receiver);
        }
        setPhoneVolumeState();
        if (mMediaRecorder != null) {
            releaseMediaRecorder();
        }
        if (preview != null) {
            preview.removeView(mPreview);
        }
        releaseCamera();
        isVideoRecording = false;
        isAudioRecording = false;
        isRestarted = true;

        // In a retake, lastQuestion is reset so that retakeQuestionFlow starts the question again
        // instead of saving.
        if (isRetakeFromVideoInterview) {
            lastQuestion = false;
        }
        updateProctoringInfo("Pause", "appStart");
    }

    /**
     * Stopping the activity also restores the phone volume state, as onPause did.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (WhiteLabelledConstants.MOENGAGE_ENABLE) {
            mHelper.onStop(this);
        }

        setPhoneVolumeState();
    }

    /**
     * Sends one analytics event with the given category, using the label as the action, then
     * enables advertising-id collection on the tracker.
     */
    public synchronized void trackEventData(String labelName, String category) {
        Tracker t = getAnalyticsTracker();
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(labelName).build());
        t.enableAdvertisingIdCollection(true);
    }

    /**
     * After Done, doneClicked keeps isRestarted false, so returning to the finished screen does
     * not rebuild questions.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        isRestarted = !doneClicked;
        if (isRetakeFromVideoInterview) {
            lastQuestion = false;
        }
    }

    /**
     * Releases each YouTube thumbnail loader that youtubeView kept.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        setPhoneVolumeState();
        for (YouTubeThumbnailLoader thumbnailLoader : thumbnailLoaders)
            thumbnailLoader.release();
    }

    /**
     * Logs which screen the user left: the profile editor, the responses list (also reported
     * through the fragment's MoEngageEvent) or the interview itself.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        setPhoneVolumeState();
        try {
            android.app.FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.frame_interview);
            if (fragment instanceof EditProfileFragment) {
                trackEventData(EPConstants.G_ANALYTICS_EVENT_LEAVE_PROFILE_UPDATE, "Profile");
            } else if (fragment instanceof MyInterviewResponsesFragment) {
                try {
                    trackEventData("exitFromMyResponses", "Interview");
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug()) {
                        e.printStackTrace();
                    }
                }
                ((MyInterviewResponsesFragment) fragment).MoEngageEvent("exitFromMyResponses");
            } else {
                trackEventData(EPConstants.G_ANALYTICS_EVENT_INTERVIEW_EXIT, "Interview");
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * previewHeight = (screen width - 15) * 4 / 3 in whole pixels, a 3:4 area. A width of 1080
     * gives 1065 * 4 / 3 = 1420. It stays 0 until the window first gets focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        previewHeight = (width - 15) * 4 / 3;
    }

    /**
     * Applies previewHeight to the video area. Its layout params are cast to
     * LinearLayout.LayoutParams, so the area must sit inside a LinearLayout.
     */
    private void setVideoHeight() {
        try {
            RelativeLayout relativeLayoutVideo = (RelativeLayout) findViewById(R.id.relative_interview_video);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayoutVideo.getLayoutParams();
            params.height = previewHeight;
            relativeLayoutVideo.setLayoutParams(params);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()){
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * The retake version of changeQuestions, run in two calls. The first call (lastQuestion false)
     * sets lastQuestion, reuses the stored answer at currentQuestionCount instead of appending,
     * and starts the countdown, capture and widgets. The next call, from Done or the timer's end,
     * saves the set with questionList.size() as the index and moves on as changeQuestions does.
     */
    public void retakeQuestionFlow() {
        final View viewInterviewBlank = (View) findViewById(R.id.view_interview_blank);
        final View viewInterviewGradient = (View) findViewById(R.id.view_interview_gradient);
        final AVLoadingIndicatorView progressDelay = (AVLoadingIndicatorView) findViewById(R.id.progress_delay_start_interview);
        if (!fromVideoCounter) {
            progressDelay.setVisibility(View.VISIBLE);
        }
        DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());
        if (!lastQuestion) {
            lastQuestion = true;
            // answersList must already hold an entry at the retaken index. The retake edits that
            // entry in place, so its position in the saved list does not change.
            SaveInterviewReq.Answer answerData = answersList.get(currentQuestionCount);
            if (answerData != null) {
                try {
                    if (currentQuestionCount == 0) {
                        answerData.setBeginTime(CommonUtil.getCurrentTime());
                    } else {
                        answerData.setBeginTime(CommonUtil.getCurrentTime());
                        answersList.get(currentQuestionCount - 1).setEndTime(CommonUtil.getCurrentTime());
                    }
                } catch (Exception e) {
                    logException(e);
                }
                try {
                    saveInterviewReq.setAnswers(answersList);
                    saveInterviewReq.setInterviewStartTime(interviewStartTime);
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug()){
                        e.printStackTrace();
                    }
                    logException(e);
                }
                try {
                    EditText editTextWrittenType = (EditText) findViewById(R.id.edit_interview_written);
                    TextView txtInterviewQuestion = (TextView) findViewById(R.id.txt_interview_questions);
                    editTextWrittenType.setText("");
                    questionData = questionList.get(currentQuestionCount);
                    if ("Spoken".equalsIgnoreCase(questionData.getqType())) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                viewInterviewBlank.setVisibility(View.GONE);
                                viewInterviewGradient.setVisibility(View.GONE);
                                progressDelay.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                    qId = questionData.getqID();
                    answerData.setqLanguage(questionData.getqLanguage());
                    answerData.setqID(questionData.getqID());
                    if (questionData.getqBody() != null) {
                        txtInterviewQuestion.setText(questionData.getqBody().trim());
                        txtInterviewQuestion.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    try {
                        if (currentQuestionCount != 0 && !isInterviewRestarted) {
                            if (timer != null) {
                                timer.cancel();
                            }
                        }
                    } catch (Exception e) {
                        logException(e);
                    }
                    startCounter(questionData.getTimeLimit() * 1000L);
                    answerData = record(answerData);
                    if (CommonUtil.checkNull(questionData.getqType())) {
                        if ("Written".equalsIgnoreCase(questionData.getqType())) {
                            showLayouts("Written");
                            answerData.setqType(questionData.getqType());
                            answerData.setRequireVideo(questionData.isRequireVideo());
                            writtenTypeQuestion();
                        } else if ("Multiple Choice".equalsIgnoreCase(questionData.getqType())) {
                            showLayouts("Multiple Choice");
                            answerData.setqType(questionData.getqType());
                            answerData.setRequireVideo(questionData.isRequireVideo());
                            // The return value is not reassigned here. multiTypeQuestion and
                            // singleTypeQuestion attach the choice list to the same answerData
                            // object they receive.
                            multiTypeQuestion(answerData);
                        } else if ("Spoken".equalsIgnoreCase(questionData.getqType())) {
                            showLayouts("Spoken");
                            answerData.setqType(questionData.getqType());
                            answerData.setRequireVideo(questionData.isRequireVideo());
                        } else if ("Single Choice".equalsIgnoreCase(questionData.getqType())) {
                            showLayouts("Single Choice");
                            answerData.setqType(questionData.getqType());
                            answerData.setRequireVideo(questionData.isRequireVideo());
                            singleTypeQuestion(answerData);
                        }
                        Log.d(TAG, " #$!%$@!$$!@ added " + answersList.size());
                    }
                    copyOfCurrentQuestionCount = currentQuestionCount;
                    currentQuestionCount++;
                    interviewType = currentInterview;
                    int completedCount = 0;
                    if (currentInterview == 1) {
                        completedCount = totalCompletedQuestionCount;
                    } else if (currentInterview == 2) {
                        completedCount = totalCompletedQuestionCount + currentQuestionCount;
                    }
                    if (completedCount == getTotalQuestions()) {
                        try {
                            lastQuestion = true;
                        } catch (Exception e) {
                            if (CommonUtil.isPrintDebug()){

                            }
                            logException(e);
                        }
                    }
                    TextView txtCount = (TextView) findViewById(R.id.txt_interview_question_count);
                    if (currentInterview == 1) {
                        totalCompletedQuestionCount = currentQuestionCount;
                        txtCount.setText(("" + totalCompletedQuestionCount));
                    }
                    if (currentInterview == 2) {
                        txtCount.setText(("" + (totalCompletedQuestionCount + currentQuestionCount)));
                    }
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug()){
                        e.printStackTrace();
                    }
                    logException(e);
                }
            }
        } else {
            // This is the retake's saving branch. It closes capture under the retaken question and
            // stamps its end time and any written text.
            setPhoneVolumeState();
            try {
                if (isAudioRecording) {
                    publish(questionList.get(currentQuestionCount - 1).getqID());
                    stopAudioRecording();
                    isAudioRecording = false;
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()){

                }
                logException(e);
            }
            try {
                answersList.get(currentQuestionCount - 1).setEndTime(CommonUtil.getCurrentTime());
                if (questionList.get(currentQuestionCount - 1).getqType().equalsIgnoreCase("Written")) {
                    answersList.get(currentQuestionCount - 1).setTextAnswer("" + editTextAnswer);
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()){
                    e.printStackTrace();
                }
                logException(e);
            }
            try {
                if (isVideoRecording) {
                    publish(questionList.get(currentQuestionCount - 1).getqID());
                    stopVideoRecording();
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()){

                }
                logException(e);
            }

            saveInterviewReq.setAnswers(answersList);
            saveInterviewReq.setInterviewID(interviewID);
            saveInterviewReq.setInterviewStartTime(interviewStartTime);
            saveInterviewReq.setInterviewEndTime(CommonUtil.getCurrentTime());

            saveInterviewReq.setSecurityToken(databaseHelper.getSecurityToken(jobs.getJobID(), currentInterview));
            if (jobs.isPaidInterview()) {
                saveInterviewReq.setAccessCode(databaseHelper.getAccessCode(jobs.getJobID(), currentInterview));
                saveInterviewReq.setJobID(jobs.getJobID());
            }

            if (1 == currentInterview) {
                saveInterviewReq.setInterviewType("Common");
            } else if (2 == currentInterview) {
                saveInterviewReq.setInterviewType("Specific");
            }

            UserInfo userInfo = getUserInfo();

            if (jobs.getPaidInterviewType() != null && (jobs.getPaidInterviewType() == 2 || jobs.getPaidInterviewType() == 0) && userInfo != null) {
                saveInterviewReq.setEmailID(userInfo.getEmail());
                saveInterviewReq.setJobID(jobs.getJobID());
            }

            if (userInfo != null) {
                saveInterviewReq.setUserSecurityToken(userInfo.getUserSecurityToken());
            }

            try {
                if (!jobs.isTraining()) {
                    // questionList.size() is stored as the index, so a later load of this set
                    // starts past its last question.
                    databaseHelper.insertAnswers(jobs.getJobID(), currentInterview, saveInterviewReq, 23, questionList.size());
                } else if (jobs.isPaidInterview() && jobs.getPaidInterviewType() != null && jobs.getPaidInterviewType() > 2) {
                    if (currentInterview == 2) {
                        databaseHelper.insertAnswers(jobs.getJobID(), currentInterview, saveInterviewReq, 21, questionList.size());
                    } else {
                        databaseHelper.insertAnswers(jobs.getJobID(), currentInterview, saveInterviewReq, 23, questionList.size());
                    }
                } else {
                    databaseHelper.insertAnswers(jobs.getJobID(), currentInterview, saveInterviewReq, 23, questionList.size());
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    logException(e);
                }
            }
            try {
                if (timer != null) {
                    timer.cancel();
                }
            } catch (Exception e) {
                logException(e);
            }

            if (currentInterview == 1) {
                boolean isSpecificInterviewAvailable = databaseHelper.isInterviewAvailable(jobs.getJobID(), 2);
                if (isSpecificInterviewAvailable) {
                    checkSpecificInterview();
                }
            } else if (currentInterview == 2) {
                try {
                    if (!jobs.isTraining()) {
                        // These analytics use the EPConstants event names, and no MoEHelper event
                        // is sent here.
                        trackEventData(EPConstants.G_ANALYTICS_EVENT_INTERVIEW_COMPLETE, "Interview");
                    } else {
                        trackEventData(EPConstants.GOOGLE_ANALYTICS_EVENT_SUBMIT_PREP_INTERVIEW, "Interview");
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                if (practiceTest) {
                    interviewCompleted = true;
                    if (mPreview != null) {
                        mPreview.setVisibility(View.GONE);
                    }
                    if (preview != null) {
                        preview.setVisibility(View.GONE);
                    }
                    markPracticeInterviewTaken();
                    FrameLayout frameLayoutReview = (FrameLayout) findViewById(R.id.frame_interview);
                    RelativeLayout relativeLayoutInterview = (RelativeLayout) findViewById(R.id.relative_interview_main);
                    frameLayoutReview.setVisibility(View.VISIBLE);
                    relativeLayoutInterview.setVisibility(View.GONE);
                    Fragment fragment = new PostPracticeInterviewFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("BUNDLE_START_TIME", saveInterviewReq.getInterviewStartTime());
                    bundle.putSerializable("BUNDLE_END_TIME", saveInterviewReq.getInterviewEndTime());
                    if (getIntent() != null) {
                        bundle.putSerializable("pre_int_data", getIntent().getSerializableExtra("pre_int_data"));

                    }
                    fragment.setArguments(bundle);
                    transaction.replace(R.id.frame_interview, fragment);
                    try {
                        transaction.commitAllowingStateLoss();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                } else {
                    mediaUploading();
                }
            }
        }
    }

    /**
     * Sets PracticeInterviewTaken in the preferences named by first_check_login, written
     * synchronously with commit(). The return value is false.
     */
    public Boolean markPracticeInterviewTaken() {
        SharedPreferences appPref = getSharedPreferences(getString(R.string.first_check_login), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appPref.edit();
        prefsEditor.putBoolean("PracticeInterviewTaken", true);
        prefsEditor.commit();

        return false;
    }

    /**
     * This and the next two overrides forward the saved-state and new-intent callbacks to
     * MoEHelper when MOENGAGE_ENABLE is set.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (WhiteLabelledConstants.MOENGAGE_ENABLE) {
            mHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (WhiteLabelledConstants.MOENGAGE_ENABLE) {
            mHelper.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (WhiteLabelledConstants.MOENGAGE_ENABLE) {
            mHelper.onNewIntent(this, intent);
        }
    }

    /**
     * Builds a payload with the screen, the current time, the login email and the duration since
     * PREF_APP_START_TIME. It is tracked only when moEHelper was created in onCreate.
     */
    public void moEngageEvents(String event) {

        PayloadBuilder builder = new PayloadBuilder();

        SharedPreferences preferences = getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
        builder.putAttrString("screen", EPConstants.ANALYTICS_SCREEN_INTERVIEW);
        builder.putAttrString("time", CommonUtil.getCurrentTime());
        builder.putAttrString("user", preferences.getString("login_email", ""));
        // Both times come from CommonUtil; a missing start-time preference is passed as an empty
        // string.
        builder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(preferences.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));

        if (moEHelper != null) {
            moEHelper.trackEvent(event, builder.build());
        }
    }

    /**
     * Loads the video's thumbnail and makes the play button open the standalone YouTube player.
     * videoQuestionStarted is cleared so that onResume knows the answer has not started. The
     * thumbnail and its overlay become visible only once it loads; errors leave them as they are.
     */
    private void youtubeView(final String videoID) {
        videoQuestionStarted = false;
        ImageView imageViewPlayButtonOne = (ImageView) findViewById(R.id.img_interview_youtube_play);
        final RelativeLayout relativeLayoutOverYouTubeThumbnailViewOne = (RelativeLayout) findViewById(R.id.relative_interview_youtube);
        YouTubeThumbnailView youTubeThumbnailViewOne = (YouTubeThumbnailView) findViewById(R.id.youtube_thumbnail_interview);

        final YouTubeThumbnailLoader.OnThumbnailLoadedListener onThumbnailLoadedListener = new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
            @Override
            public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
            }

            @Override
            public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
                youTubeThumbnailView.setVisibility(View.VISIBLE);
                relativeLayoutOverYouTubeThumbnailViewOne.setVisibility(View.VISIBLE);
            }
        };

        // The same API key string is used here and for the standalone player below.
        youTubeThumbnailViewOne.initialize("YOUR_YOUTUBE_API_KEY", new YouTubeThumbnailView.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                // Each loader is kept so that onDestroy can release it.
                thumbnailLoaders.add(youTubeThumbnailLoader);
                youTubeThumbnailLoader.setVideo(videoID);
                youTubeThumbnailLoader.setOnThumbnailLoadedListener(onThumbnailLoadedListener);
            }

            @Override
            public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
            }
        });

        imageViewPlayButtonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectionDetector connectionDetector = new ConnectionDetector(InterviewActivity.this);

                // Playback needs a data connection. The player starts at 50 ms, with autoplay and
                // lightbox mode on.
                if (connectionDetector.checkDataConnection()) {
                    Intent intent = YouTubeStandalonePlayer.createVideoIntent(InterviewActivity.this, "YOUR_YOUTUBE_API_KEY", videoID, 50, true, true);
                    startActivity(intent);
                } else {
                    Toast.makeText(getBaseContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
