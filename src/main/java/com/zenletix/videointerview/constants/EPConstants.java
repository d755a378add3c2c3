/*
 * Every member is a static field that other classes compare with or send, so the value matters
 * more than the name. Static final ints and strings are compile-time constants and are copied into
 * each class that reads them, so a changed value takes effect only in code compiled against it.
 * Only the RINGER_MODE_* fields are read and written while the app runs.
 */
package com.zenletix.videointerview.constants;

/**
 * App-wide constants: server result codes, analytics event and screen names, LinkedIn OAuth
 * settings and bundle keys. The three RINGER_MODE_* fields are the exception: they are not final,
 * because SuperInterviewActivity stores the ringer mode it found in them and restores it later.
 */
public class EPConstants {

    // Server result codes (Status.getResCode()). The backend answers with the same values.
    public static final int INTERVIEW_ALREADY_TAKEN = 40001;
    /**
     * By value, the codes fall into a 400xx group and a 500xx group. A reply is told apart only by
     * which constant its int equals, so a new code must not reuse any number already here.
     */
    public static final int REGCODE_INVALID = 40002;
    public static final int REGCODE_EXPIRED = 40003;
    public static final int INVALID_ACCESS_CODE = 50001;
    public static final int USED_ACCESS_CODE = 50002;
    public static final int ACCESS_CODE_NOT_MATCHED = 50003;
    /**
     * This value sits outside both groups above. It is still matched by exact int equality, the
     * same as the others.
     */
    public static final int UNHOST_EXCEPTION = 20002;

    // LinkedIn OAuth (placeholders; fill in real app credentials to use the web flow)
    public static final String LINKEDIN_CONSUMER_KEY = "LINKEDIN_CONSUMER_KEY_PLACEHOLDER";
    public static final String LINKEDIN_CONSUMER_SECRET = "LINKEDIN_CONSUMER_SECRET_PLACEHOLDER";
    /**
     * The part before :// is a custom scheme rather than http, so the OAuth redirect reaches the
     * app only if something in it is set up to receive this scheme. Keep the two in step if either
     * changes.
     */
    public static final String OAUTH_CALLBACK_URL = "videointerview-linkedin://callback";

    // Bundle keys
    public static final String BUNDLE_FROM_MAIL = "BUNDLE_FROM_MAIL";

    /**
     * Saved ringer mode. Each starts at -1 (nothing saved), and checkPhoneVolumeState sets the
     * one matching the current mode to its android.media.AudioManager.RINGER_MODE_* value
     * (SILENT 0, VIBRATE 1, NORMAL 2) for setPhoneVolumeState to restore.
     */
    public static int RINGER_MODE_SILENT = -1;
    /**
     * These are static rather than per activity, so a stored mode outlives the activity that saved
     * it. It stays until it is overwritten or the process ends, which lets a later restore see an
     * earlier save.
     */
    public static int RINGER_MODE_VIBRATE = -1;
    public static int RINGER_MODE_NORMAL = -1;

    // Analytics events (AnalyticsHelper / MoEngage)
    public static final String ANALYTICS_EVENT_APP_INSTALL = "App Install";
    /**
     * The text of each string is the event's identity, so changing a text means it no longer
     * matches events already recorded under the old one.
     */
    public static final String ANALYTICS_EVENT_FIRST_LOGIN = "First Login";
    public static final String ANALYTICS_EVENT_REGISTER = "Register";
    public static final String ANALYTICS_EVENT_SHARE = "Share";
    public static final String ANALYTICS_EVENT_DATA_CONSUMED = "Data Consumed";
    public static final String ANALYTICS_EVENT_PROFILE_UPDATED = "Profile Updated";
    /**
     * These three have the same text as GOOGLE_ANALYTICS_EVENT_START_VIDEO_PROFILE and its two
     * neighbours, so both trackers report matching names. Change them together.
     */
    public static final String ANALYTICS_EVENT_START_VIDEO_PROFILE = "Start Video Profile";
    public static final String ANALYTICS_EVENT_UPLOADED_VIDEO_PROFILE = "Uploaded Video Profile";
    public static final String ANALYTICS_EVENT_ERROR_VIDEO_PROFILE = "Error Video Profile";
    public static final String ANALYTICS_EVENT_SUBMIT_REAL_INT = "Submit Real Interview";
    public static final String ANALYTICS_EVENT_RETAKE_PREP_INT = "Retake Practice Interview";

    // Analytics screens (AnalyticsHelper)
    public static final String ANALYTICS_SCREEN_WALK_THROUGH = "Walk Through";
    public static final String ANALYTICS_SCREEN_LOGIN = "Login";
    /**
     * This holds the same text as ANALYTICS_EVENT_REGISTER, but the two are separate constants, so
     * one can change without the other.
     */
    public static final String ANALYTICS_SCREEN_REGISTER = "Register";
    public static final String ANALYTICS_SCREEN_EDIT_PROFILE = "Edit Profile";
    public static final String ANALYTICS_SCREEN_VIDEO_PROFILE = "Video Profile";
    public static final String ANALYTICS_SCREEN_INTERVIEW = "Interview";
    public static final String ANALYTICS_SCREEN_PRACTICE_INTERVIEW = "Practice Interview";
    public static final String ANALYTICS_SCREEN_POST_INTERVIEW = "Post Interview";
    public static final String ANALYTICS_SCREEN_POST_PRACTICE_INTERVIEW = "Post Practice Interview";
    public static final String ANALYTICS_SCREEN_UPLOAD_INTERVIEW = "Upload Interview";
    public static final String ANALYTICS_SCREEN_INTREVIEW_RESPONSES = "Interview Responses";
    public static final String ANALYTICS_SCREEN_REFERRALS = "Referrals";

    // Screen names (trackScreenData)
    public static final String GOOGLE_ANALYTICS_SCREEN_LOGIN = "Login Screen";
    /**
     * Names in this group end in " Screen", unlike the plain ANALYTICS_SCREEN_* names; for example
     * "Login Screen" here against "Login" there.
     */
    public static final String GOOGLE_ANALYTICS_SCREEN_REGISTER = "Register Screen";
    public static final String GOOGLE_ANALYTICS_SCREEN_FGT_PASS = "Forgot Password Screen";
    public static final String GOOGLE_ANALYTICS_SCREEN_CHG_PASS = "Change Password Screen";
    public static final String GOOGLE_ANALYTICS_SCREEN_INITIAL_STEPS = "Initial Steps Screen";
    public static final String GOOGLE_ANALYTICS_SCREEN_INITIAL_STEPS_SKILLS_SET_UP = "Initial Steps Skills Set Up Screen";
    /**
     * The text sent is "Home Screen", and reports show this value whatever the constant is called.
     */
    public static final String GOOGLE_ANALYTICS_SCREEN_HOME_TILE = "Home Screen";
    public static final String GOOGLE_ANALYTICS_SCREEN_VIEW_OPPS = "View Opportunities Screen";
    public static final String GOOGLE_ANALYTICS_SCREEN_PROF_VIEW = "View Profile Screen";
    public static final String GOOGLE_ANALYTICS_SCREEN_PROF_EDIT = "Edit Profile Screen";
    public static final String GOOGLE_ANALYTICS_SCREEN_APP_FORM = "Application Form Screen";
    public static final String GOOGLE_ANALYTICS_SCREEN_PRE_INTERVIEW = "Pre Interview Screen";
    public static final String GOOGLE_ANALYTICS_SCREEN_POST_INTERVIEW = "Post Interview Screen";
    public static final String GOOGLE_ANALYTICS_SCREEN_PRACTICE_INTERVIEW_RESULTS = "Practice Interview Results Screen";
    public static final String GOOGLE_ANALYTICS_SCREEN_COURSE_CONTENT = "Course Content Screen";
    public static final String GOOGLE_ANALYTICS_SCREEN_FEEDBACK = "Feedback Screen";
    public static final String GOOGLE_ANALYTICS_SCREEN_MY_REWARDS = "My Rewards Screen";
    public static final String GOOGLE_ANALYTICS_SCREEN_ORDER_HISTORY = "Order History Screen";
    public static final String GOOGLE_ANALYTICS_SCREEN_SETTINGS = "Settings Screen";

    // Event names (trackEventData)
    public static final String GOOGLE_ANALYTICS_EVENT_START_VIDEO_PROFILE = "Start Video Profile";
    public static final String GOOGLE_ANALYTICS_EVENT_UPLOADED_VIDEO_PROFILE = "Uploaded Video Profile";
    public static final String GOOGLE_ANALYTICS_EVENT_ERROR_VIDEO_PROFILE = "Error Video Profile";
    public static final String GOOGLE_ANALYTICS_EVENT_SUBMIT_PREP_INTERVIEW = "Submit Practice Interview";
    public static final String GOOGLE_ANALYTICS_EVENT_RETAKE_QUESTION = "Retake Question";

    /**
     * In this group the text can differ from the constant name. ..._LOGIN_ZENLETIX sends "Login
     * Email", and _REGISTER_ZENLETIX and _ZENLETIX_LEAVE_REGISTER likewise say "Email".
     */
    public static final String G_ANALYTICS_EVENT_LOGIN_ZENLETIX = "Login Email";
    public static final String G_ANALYTICS_EVENT_LOGIN_FB = "Login Facebook";
    public static final String G_ANALYTICS_EVENT_LOGIN_GOOGLE = "Login Google";
    public static final String G_ANALYTICS_EVENT_LOGIN_LINKEDIN = "Login LinkedIn";
    public static final String G_ANALYTICS_EVENT_REGISTRATION_START = "Registration Start";
    public static final String G_ANALYTICS_EVENT_REGISTRATION_FAILURE = "Registration Failure";
    public static final String G_ANALYTICS_EVENT_REGISTER_ZENLETIX = "Register Email";
    public static final String G_ANALYTICS_EVENT_REGISTER_FB_START = "Register Facebook Start";
    public static final String G_ANALYTICS_EVENT_REGISTER_FB_SUCCESS = "Register Facebook Success";
    /**
     * The constants say G_PLUS, but the Google registration events send "Google" in their text.
     */
    public static final String G_ANALYTICS_EVENT_REGISTER_G_PLUS_START = "Register Google Start";
    public static final String G_ANALYTICS_EVENT_REGISTER_G_PLUS_SUCCESS = "Register Google Success";
    public static final String G_ANALYTICS_EVENT_REGISTER_LI_START = "Register LinkedIn Start";
    public static final String G_ANALYTICS_EVENT_REGISTER_LI_SUCCESS = "Register LinkedIn Success";
    public static final String G_ANALYTICS_EVENT_ZENLETIX_LEAVE_REGISTER = "Leave Email Register";
    public static final String G_ANALYTICS_EVENT_SOCIAL_LEAVE_REGISTER = "Leave Social Register";
    public static final String G_ANALYTICS_EVENT_FIRST_PROFILE_UPDATE_DONE = "First Profile Update Done";
    public static final String G_ANALYTICS_EVENT_FIRST_PROFILE_UPLOAD_COMPLETE = "First Profile Upload Complete";
    public static final String G_ANALYTICS_EVENT_LEAVE_PROFILE_UPDATE = "Leave Profile Update";
    public static final String G_ANALYTICS_EVENT_INTERVIEW_COMPLETE = "Interview Complete";
    public static final String G_ANALYTICS_EVENT_INTERVIEW_EXIT = "Interview Exit";
    public static final String G_ANALYTICS_EVENT_INTERVIEW_UPLOAD_COMPLETE = "Interview Upload Complete";
    public static final String G_ANALYTICS_EVENT_INTERVIEW_UPLOAD_FAIL = "Interview Upload Fail";
    public static final String G_ANALYTICS_EVENT_VIDEO_UPLOAD_FAIL = "Video Upload Fail";
    /**
     * MOCK in the name is sent as "Practice", the same wording as
     * GOOGLE_ANALYTICS_EVENT_SUBMIT_PREP_INTERVIEW.
     */
    public static final String G_ANALYTICS_EVENT_MOCK_VIDEO_UPLOAD_FAIL = "Practice Video Upload Fail";
    public static final String G_ANALYTICS_EVENT_HELP_BAR_CLOSED = "Help Bar Closed";
    public static final String G_ANALYTICS_EVENT_SUPPORT_CALL = "Support Call";
}
