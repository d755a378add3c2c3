/*
 * Shows and edits the signed-in user's job profile: personal details, education, experience,
 * skills, summary, profile picture and video profile, with a completeness meter and checklist on
 * top. onCreateView either fetches the profile through BackendTask, whose reply reaches
 * requestProfileCompleted and then initialiseUI, or, with no connection, builds the screen at once
 * from the ViewProfileModel passed in the arguments. Pickers, ListActivity results and dialogs all
 * write straight into the shared viewProfileModel field, which UpdateProfile validates, fills from
 * the text fields and hands to callAPI. BackendTask replies come back to requestCompleted or
 * errorCallBack, where the fromDelete flag tells a video delete apart from a profile save. The
 * fromInterview flag decides the host activity cast, the dialog theme, and whether a save goes to
 * the server or to the local database and upload services.
 */
package com.zenletix.videointerview.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.InterviewActivity;
import com.zenletix.videointerview.activity.ListActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.PreVideoProfileActivity;
import com.zenletix.videointerview.activity.SuperActivity;
import com.zenletix.videointerview.activity.SuperInterviewActivity;
import com.zenletix.videointerview.activity.VideoPlayActivity;
import com.zenletix.videointerview.adapter.CountryCodeListAdapter;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.DataAfterInterview;
import com.zenletix.videointerview.model.GenericRes;
import com.zenletix.videointerview.model.GetDataGenericReq;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.ProfileCompleteness;
import com.zenletix.videointerview.model.RefDataRes;
import com.zenletix.videointerview.model.UserInfo;
import com.zenletix.videointerview.model.ViewProfileModel;
import com.zenletix.videointerview.model.ViewProfileRes;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.task.ImageUploadAsynTask;
import com.zenletix.videointerview.task.ImageUploadTask;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS3;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS31;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS32;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS33;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS34;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS35;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS36;
import com.zenletix.videointerview.task.InterviewUploadServiceAmazonS37;
import com.zenletix.videointerview.util.AnalyticsHelper;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.ConnectionDetector;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.util.MoEngageUtil;
import com.zenletix.videointerview.views.CircleTransform;
import com.google.gson.Gson;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

/**
 * Extends SuperFragment and overrides its callbacks: requestProfileCompleted and
 * errorProfileCallBack for the initial fetch, requestCompleted and errorCallBack for saves and
 * deletes, imageUploadRes and imageUploadError for the picture upload. BackendTask and
 * ImageUploadTask receive this fragment as their listener, so every reply runs here.
 */
public class EditProfileFragment extends SuperFragment {

    /**
     * Theme arguments passed to AlertDialog.Builder and ProgressDialog. The date picker, its
     * validation alert and the number picker choose DARK inside the interview flow and LIGHT
     * elsewhere; displayErrorForMarshmallow uses DARK in both flows, and the remaining dialogs use
     * LIGHT.
     */
    private static final int ALERT_DIALOG_DARK = 4;
    private static final int ALERT_DIALOG_LIGHT = 5;
    /**
     * Request code for PreVideoProfileActivity; onActivityResult reads the URL and URI extras only
     * when the reply carries this code, RESULT_OK and a non-null intent.
     */
    private static final int VIDEO_PROFILE_REQ_CODE = 456;
    /**
     * Request code for the camera capture intent; onActivityResult takes the thumbnail Bitmap from
     * the 'data' extra of the reply that carries this code.
     */
    static int TAKE_PICTURE = 1;
    /**
     * Set by OnClickListener just before displayList opens ListActivity, so the result handlers
     * know which TextView asked. Reference equality with the main education or college view
     * decides whether the main profile field or the other-degree slots are written.
     */
    TextView txtEducation = null, txtCollege = null;
    View view;
    /**
     * Field type of the last displayList call. setData switches on it when the ListActivity reply
     * comes back, because for those types the reply carries only the chosen item and not which
     * field asked for it.
     */
    String fieldType = "";
    /**
     * Year of the date last accepted in datePicker. It stays 0 until a date is picked on this
     * screen, and validateInputs rejects any value above the current year minus 5.
     */
    int dobYear;
    AlertDialog alertDialog;
    /**
     * Profile being edited. It is replaced on a successful getProfile reply, mutated by every
     * picker and result handler, and serialised whole by Gson for the updateProfile request.
     */
    ViewProfileModel viewProfileModel;
    DatabaseHelper databaseHelper;
    /**
     * Shared by the initial load in callProfileAPI and the video delete in deleteAPI;
     * requestProfileCompleted, errorProfileCallBack, the delete branch of requestCompleted and
     * errorCallBack dismiss it.
     */
    ProgressDialog progressDialog;
    ImageView imageView;
    /**
     * Request code for the gallery pick intent; onActivityResult resolves the picked content URI
     * to a file path through getPath.
     */
    int request_code_gallery = 101;
    String TAG = "EditProfileFragment";
    DataAfterInterview dataAfterInterview;

    JobRes.Response.Jobs jobData;

    /**
     * True when the fragment runs inside the interview flow; it drives activity casts, dialog
     * themes, the visibility of the top view and the save path chosen in callAPI.
     */
    boolean fromInterview;
    AuthenticateRes.Response authenticationResponse;
    /**
     * After showSkills runs this is the same list object as the profile's skills, carrying a
     * trailing 'Add More' marker while the screen is shown; the remove buttons edit it by index.
     */
    ArrayList<String> skills;

    MoEHelper moEHelper;
    String utm_source, utm_medium, utm_term;
    String sharedJobID, sharedReferralCode;
    ImageUploadTask imageUploadTask;
    /**
     * Last BackendTask started by callProfileAPI or callAPI, which onPause cancels. Tasks started
     * in imageUploadRes, imageUploadError and deleteAPI are local variables and are not tracked
     * here.
     */
    BackendTask task;
    /**
     * Path of a newly chosen profile picture from the gallery or the camera. When it is set,
     * callAPI uploads the picture before the profile itself is saved.
     */
    Uri uri;
    /**
     * File written from the camera thumbnail; onActivityResult uses it for the Picasso preview.
     */
    File profilePictureFile;
    EditText editDesignation;
    /**
     * Local file URI of a video just recorded, from the PreVideoProfileActivity reply.
     * getUriFromPref overwrites it with the stored URI_PROFILE_VIDEO value each time fileName
     * runs.
     */
    String uri_path = "";
    /**
     * Tells requestCompleted and errorCallBack which request answered: deleteAPI sets it to true,
     * and UpdateProfile resets it to false before a save.
     */
    boolean fromDelete = false;
    /**
     * Request codes for the three permission prompts handled in onRequestPermissionsResult (take
     * picture, record video profile, pick from gallery) and for the app settings screen that
     * displayErrorForMarshmallow opens.
     */
    final int MY_PERMISSIONS_REQUEST = 132;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 234;
    final int MY_PERMISSIONS_REQUEST_GALLERY = 352;
    final int REQUEST_PERMISSION_SETTING = 3232;
    /**
     * Empty unless passed in the arguments; showSuccessDialog hands it on to JobsDetailFragment.
     */
    String accessCode = "";
    /**
     * Copy of profile.isFresher. initialiseUI sets it from the profile, the fresher checkbox keeps
     * both in step, and validateInputs and UpdateProfile read this copy.
     */
    boolean isFresher = false;
    /**
     * One flag per other-degree slot. A ListActivity reply for eduHi or collegeName coming from a
     * view other than the main one is written into every slot whose flag is 1.
     */
    int[] visibilityCheckForDegree = new int[4];
    /**
     * Other-degree entries filled by setData and onActivityResult. Each needs its own outer
     * ViewProfileModel and Profile instance because OtherDegrees is declared as an inner class.
     */
    ViewProfileModel.Profile.OtherDegrees otherDegreesOne = new ViewProfileModel().new Profile().new OtherDegrees();
    ViewProfileModel.Profile.OtherDegrees otherDegreesTwo = new ViewProfileModel().new Profile().new OtherDegrees();
    ViewProfileModel.Profile.OtherDegrees otherDegreesThree = new ViewProfileModel().new Profile().new OtherDegrees();
    ViewProfileModel.Profile.OtherDegrees otherDegreesFour = new ViewProfileModel().new Profile().new OtherDegrees();

    /**
     * The framework needs a public no-argument constructor to recreate a fragment; data comes in
     * through setArguments and is read in onCreateView.
     */
    public EditProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        // Reads 'profile_data', 'jobData', the 'interview' flag, 'data_after_interview' and
        // 'access_code'; with no bundle every one keeps its field default.
        Bundle bundle = getArguments();
        if (bundle != null) {
            viewProfileModel = (ViewProfileModel) bundle.getSerializable("profile_data");
            jobData = (JobRes.Response.Jobs) bundle.getSerializable("jobData");
            fromInterview = bundle.getBoolean("interview");
            dataAfterInterview = (DataAfterInterview) bundle.getSerializable("data_after_interview");
            accessCode = bundle.getString("access_code", "");
        }

        databaseHelper = new DatabaseHelper(getActivity());
        // Login data from the local database supplies the email and security token for every
        // request and prefills name, email and phone before the profile values are applied.
        authenticationResponse = databaseHelper.getUserData();

        View topView = view.findViewById(R.id.view_top_edit);
        // The top view is hidden inside the interview flow, shown otherwise.
        if (fromInterview) {
            topView.setVisibility(View.GONE);
        } else {
            topView.setVisibility(View.VISIBLE);
        }

        final ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
        // Online, the UI is built only after the getProfile reply reaches requestProfileCompleted;
        // offline, it is built now from the argument profile, which may be null and is then
        // replaced by an empty one.
        if (connectionDetector.checkDataConnection()) {
            callProfileAPI();
        } else {
            initialiseUI();
        }
        // The analytics calls cast the host to MainActivity or InterviewActivity depending on
        // fromInterview; a host of the other type throws ClassCastException, which is caught here.
        try {
            if (!fromInterview) {
                ((MainActivity) getActivity()).trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_PROF_EDIT);
                ((MainActivity) getActivity()).trackEventData(EPConstants.G_ANALYTICS_EVENT_FIRST_PROFILE_UPDATE_DONE, "Profile");
            } else {
                ((InterviewActivity) getActivity()).trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_PROF_EDIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void callProfileAPI() {
        // It cannot be cancelled, and it is dismissed in requestProfileCompleted or
        // errorProfileCallBack.
        progressDialog = new ProgressDialog(getActivity(), ALERT_DIALOG_LIGHT);
        progressDialog.setMessage("Please wait");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The request body holds only the email and security token; without login data it is sent
        // with both unset.
        GetDataGenericReq getDataGenericReq = new GetDataGenericReq();
        if (authenticationResponse != null) {
            getDataGenericReq.setEmailID(authenticationResponse.getEmail());
            getDataGenericReq.setUserSecurityToken(authenticationResponse.getUserSecurityToken());
        }
        Gson gson = new Gson();
        String viewProfile = gson.toJson(getDataGenericReq);
        // Kept in the task field so onPause can cancel it. The string 'getProfile' selects the
        // request inside BackendTask, and the reply comes back to requestProfileCompleted or
        // errorProfileCallBack.
        task = new BackendTask(this, getActivity());
        task.getData(viewProfile, "getProfile");
    }

    /**
     * Runs after onCreateView and again each time the fragment returns from ListActivity, a picker
     * activity or the camera, so the meter and checklist are recomputed from the current
     * viewProfileModel on every start.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onStart() {
        super.onStart();
        // Gives each direct child of the root layout a touch listener that hides the keyboard;
        // deeper descendants are not visited, and EditText children are skipped by setupUI.
        hideKeypad(getActivity().findViewById(R.id.edit_profile_main));

        try {
            // moEHelper may stay null if this throws; every later use of it in this class checks
            // for null first.
            moEHelper = new MoEngageUtil().getInstanceMoenge(getActivity());
            if (!fromInterview) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).updateActionBar("My Profile");
                }
            }
            // On the first start with a connection, the fetch has not answered yet, so these run
            // on the argument profile or on none.
            displayProfileCompleteness();
            displayProfileCompletenessDropDown();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        try {

            LinearLayout linearEditProfileVideo = (LinearLayout) view.findViewById(R.id.relative_edit_profile_video);
            // Video profile entry point. Both CAMERA and RECORD_AUDIO must be granted; then
            // checkFrontCamera picks between recording and an error dialog. Without them the
            // request goes out, and the answer arrives in onRequestPermissionsResult under
            // MY_PERMISSIONS_REQUEST_CAMERA; below API 23 nothing happens.
            linearEditProfileVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        if (checkFrontCamera()) {
                            Intent intent = new Intent(getActivity(), PreVideoProfileActivity.class);
                            startActivityForResult(intent, VIDEO_PROFILE_REQ_CODE);
                        } else {
                            displayNoFrontCamera();
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                            requestPermissions(permissions, MY_PERMISSIONS_REQUEST_CAMERA);
                        }
                    }
                }
            });
            EditText editTextSummary = (EditText) view.findViewById(R.id.edit_profile_summary);
            final TextView txtRemaining = (TextView) view.findViewById(R.id.txt_char_remaining_profile);
            InputFilter[] FilterArray = new InputFilter[1];
            // The length filter stops input beyond 140 characters, so the remaining count computed
            // below stays between 0 and 140.
            FilterArray[0] = new InputFilter.LengthFilter(140);
            editTextSummary.setFilters(FilterArray);
            editTextSummary.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Remaining characters after each edit; for example, 30 characters typed show
                    // '110 / 140'.
                    int count = s.length();
                    int countRemaining = 140 - count;
                    txtRemaining.setText(countRemaining + " / " + 140);
                }
            });
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Fills every field from login data, then from viewProfileModel, falling back to values cached
     * in ES_preference by saveApplicationForm, and wires all click handlers. It is called from
     * onCreateView when offline and from requestProfileCompleted after a fetch; a repeated call
     * replaces the listeners, since each setter keeps only the newest one.
     */
    private void initialiseUI() {
        try {
            if (!fromInterview) {
                if (getActivity() != null)
                    ((MainActivity) getActivity()).updateActionBar(getResources().getString(R.string.title_edit_profile));
            }
            displayProfileCompleteness();
            displayProfileCompletenessDropDown();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        // Views are looked up once here and captured by the listeners below, so the listeners keep
        // working on this view tree.
        final EditText firstName = (EditText) view.findViewById(R.id.edit_profile_first_name);
        final EditText lastName = (EditText) view.findViewById(R.id.edit_profile_last_name);
        final TextView email = (TextView) view.findViewById(R.id.edit_profile_email);
        final TextView txtDOB = (TextView) view.findViewById(R.id.edit_profile_dob);
        final TextView genderMale = (TextView) view.findViewById(R.id.edit_profile_gender_male);
        final TextView genderFemale = (TextView) view.findViewById(R.id.edit_profile_gender_female);
        final TextView genderOther = (TextView) view.findViewById(R.id.edit_profile_gender_other);
        final LinearLayout genderMaleBase = (LinearLayout) view.findViewById(R.id.linear_profile_gender_male);
        final LinearLayout genderFemaleBase = (LinearLayout) view.findViewById(R.id.linear_profile_gender_female);
        final LinearLayout genderOtherBase = (LinearLayout) view.findViewById(R.id.linear_profile_gender_other);
        final TextView currentLoc = (TextView) view.findViewById(R.id.edit_profile_current_location);
        final TextView phone = (TextView) view.findViewById(R.id.edit_profile_phone);
        final TextView countryCode = (TextView) view.findViewById(R.id.txt_profile_country_code);
        final TextView industry = (TextView) view.findViewById(R.id.edit_profile_industry);
        final TextView experience = (TextView) view.findViewById(R.id.edit_profile_experience);
        final TextView education = (TextView) view.findViewById(R.id.edit_profile_education);
        final TextView updateProfile = (TextView) view.findViewById(R.id.text_edit_profile_update);
        final ImageView profilePic = (ImageView) view.findViewById(R.id.img_edit_profile_picture);
        final TextView eduYear = (TextView) view.findViewById(R.id.edit_profile_graduation_year);
        final TextView addSkills = (TextView) view.findViewById(R.id.editTxt_profile_skills);
        final TextView txtEditProfileHeading = (TextView) view.findViewById(R.id.text_edit_profile_margin);
        editDesignation = (EditText) view.findViewById(R.id.edit_profile_designation);
        final TextView txtCompany = (TextView) view.findViewById(R.id.edit_profile_company);
        final TextView txtCollegeName = (TextView) view.findViewById(R.id.txt_edit_profile_college);
        final EditText editSpecialization = (EditText) view.findViewById(R.id.edit_profile_specialization);
        final TextView txtAvailability = (TextView) view.findViewById(R.id.edit_profile_available_in);
        RelativeLayout eduYearLayout = (RelativeLayout) view.findViewById(R.id.edit_profile_graduation_relative);
        final TextView txtPreferredLocation = (TextView) view.findViewById(R.id.edit_profile_preferred_location);
        final TextView txtRemaining = (TextView) view.findViewById(R.id.txt_char_remaining_profile);

        final LinearLayout editdob = (LinearLayout) view.findViewById(R.id.layout_edit_profile_dob);
        final LinearLayout edithomelocation = (LinearLayout) view.findViewById(R.id.layout_edit_profile_homelacation);
        final LinearLayout editpreflocation = (LinearLayout) view.findViewById(R.id.layout_edit_profile_preferred_location);
        final LinearLayout editcurrindustry = (LinearLayout) view.findViewById(R.id.layout_edit_profile_current_industry);
        final LinearLayout editcurrcompany = (LinearLayout) view.findViewById(R.id.layout_edit_profile_current_company);
        final LinearLayout editexperience = (LinearLayout) view.findViewById(R.id.layout_edit_profile_experience);
        final LinearLayout editeducation = (LinearLayout) view.findViewById(R.id.layout_edit_profile_education);
        final LinearLayout editcollege = (LinearLayout) view.findViewById(R.id.layout_edit_profile_college);
        final LinearLayout editavailability = (LinearLayout) view.findViewById(R.id.layout_edit_profile_availability);

        final LinearLayout linearFirstName = (LinearLayout) view.findViewById(R.id.linear_edit_profile_first_name);
        final LinearLayout linearLastName = (LinearLayout) view.findViewById(R.id.linear_edit_profile_last_name);
        final LinearLayout linearDesignation = (LinearLayout) view.findViewById(R.id.linear_edit_profile_designation);
        final LinearLayout linearSpecialization = (LinearLayout) view.findViewById(R.id.linear_edit_profile_specialization);
        final TextView txtName = (TextView) view.findViewById(R.id.name_edit_profile);
        final ImageView imgQuestionMark = (ImageView) view.findViewById(R.id.img_edit_profile_question_mark);
        final LinearLayout linearExperienced = (LinearLayout) view.findViewById(R.id.linear_edit_profile_experienced);
        CheckBox checkBoxFresher = (CheckBox) view.findViewById(R.id.check_box_fresher_edit_profile);

        try {
            // Login data first; the profile values further down overwrite the same fields when
            // they exist, so the server copy wins.
            if (authenticationResponse != null) {
                firstName.setText(authenticationResponse.getFirstName());
                lastName.setText(authenticationResponse.getLastName());
                email.setText(authenticationResponse.getEmail());
                // Shows the login country code, a space and the number in one view; UpdateProfile
                // strips that prefix again before saving.
                phone.setText(authenticationResponse.getCountryCode() + " " + authenticationResponse.getMobileNo());
                txtName.setText((authenticationResponse.getFirstName() + " " + authenticationResponse.getLastName()));
            }
            // The heading shows inside the interview flow or when a job led here; outside the
            // interview flow the profile picture is loaded as well.
            if (fromInterview) {
                txtEditProfileHeading.setVisibility(View.VISIBLE);
            } else {
                if (jobData != null) {
                    txtEditProfileHeading.setVisibility(View.VISIBLE);
                } else {
                    txtEditProfileHeading.setVisibility(View.GONE);
                }
                // Picasso loads the remote picture, cropped by CircleTransform, with the
                // placeholder until it arrives; a missing or empty URL shows the placeholder
                // alone.
                if (getActivity() != null && viewProfileModel != null && viewProfileModel.getProfile() != null
                        && viewProfileModel.getProfile().getProfilePic() != null && !viewProfileModel.getProfile().getProfilePic().equals("")) {
                    Picasso.with(getActivity()).load(viewProfileModel.getProfile().getProfilePic())
                            .placeholder(getResources().getDrawable(R.drawable.img_profile_placeholder_portrait))
                            .transform(new CircleTransform())
                            .into(profilePic);
                } else {
                    profilePic.setImageDrawable(getResources().getDrawable(R.drawable.img_profile_placeholder_portrait));
                }
            }


            if (viewProfileModel != null) {
                if (viewProfileModel.getProfile() != null) {
                    // Read once here; afterwards the checkbox listener keeps isFresher and the
                    // profile in step.
                    isFresher = viewProfileModel.getProfile().isFresher();
                }
                // The counter shows the stored summary's length against 140 at first; the onStart
                // watcher switches it to the remaining count on the next edit.
                if (CommonUtil.checkNull(viewProfileModel.getProfileSummary())) {
                    txtRemaining.setText(viewProfileModel.getProfileSummary().length() + " / 140");
                }
                firstName.setText(viewProfileModel.getFirstName());
                lastName.setText(viewProfileModel.getLastName());
                email.setText(viewProfileModel.getEmailID());
                // Each value shown is also sent to MoEHelper as a user attribute; the attribute
                // calls are skipped when moEHelper is null.
                if (moEHelper != null) {
                    moEHelper.setUserAttribute("USER_ATTRIBUTE_USER_FIRST_NAME", viewProfileModel.getFirstName());
                    moEHelper.setUserAttribute("USER_ATTRIBUTE_USER_LAST_NAME", viewProfileModel.getLastName());
                    moEHelper.setUserAttribute("USER_ATTRIBUTE_USER_NAME", viewProfileModel.getFirstName() + viewProfileModel.getLastName());
                }
                if (CommonUtil.checkNull(viewProfileModel.getProfile().getDob())) {
                    txtDOB.setText(CommonUtil.getDisplayableDate(viewProfileModel.getProfile().getDob()));
                }
                // The primary colour marks the chosen gender. An unknown code highlights male
                // without storing anything new, and a null code leaves all three black, which
                // validateInputs then rejects.
                if (viewProfileModel.getProfile().getGender() != null) {
                    if (viewProfileModel.getProfile().getGender().equals("M")) {
                        genderMale.setTextColor(getResources().getColor(R.color.primary));
                        genderFemale.setTextColor(getResources().getColor(R.color.black));
                        genderOther.setTextColor(getResources().getColor(R.color.black));
                        if (moEHelper != null) {
                            moEHelper.setUserAttribute("USER_ATTRIBUTE_USER_GENDER", viewProfileModel.getProfile().getGender());
                        }
                    } else if (viewProfileModel.getProfile().getGender().equals("F")) {
                        genderFemale.setTextColor(getResources().getColor(R.color.primary));
                        genderMale.setTextColor(getResources().getColor(R.color.black));
                        genderOther.setTextColor(getResources().getColor(R.color.black));
                        if (moEHelper != null) {
                            moEHelper.setUserAttribute("USER_ATTRIBUTE_USER_GENDER", viewProfileModel.getProfile().getGender());
                        }
                    } else if (viewProfileModel.getProfile().getGender().equals("O")) {
                        genderOther.setTextColor(getResources().getColor(R.color.primary));
                        genderMale.setTextColor(getResources().getColor(R.color.black));
                        genderFemale.setTextColor(getResources().getColor(R.color.black));
                        if (moEHelper != null) {
                            moEHelper.setUserAttribute("USER_ATTRIBUTE_USER_GENDER", viewProfileModel.getProfile().getGender());
                        }
                    } else {
                        genderMale.setTextColor(getResources().getColor(R.color.primary));
                        genderFemale.setTextColor(getResources().getColor(R.color.black));
                        genderOther.setTextColor(getResources().getColor(R.color.black));
                    }
                } else {
                    genderMale.setTextColor(getResources().getColor(R.color.black));
                    genderFemale.setTextColor(getResources().getColor(R.color.black));
                    genderOther.setTextColor(getResources().getColor(R.color.black));
                }
                // Reference codes are turned into display names with DatabaseHelper.getRefName;
                // the model keeps the code and only the text shows the name.
                if (CommonUtil.checkNull(viewProfileModel.getProfile().getLocationCur())) {
                    String currentLocation = databaseHelper.getRefName("locationCur", viewProfileModel.getProfile().getLocationCur());
                    currentLoc.setText(currentLocation);
                    if (moEHelper != null) {
                        moEHelper.setUserAttribute("Current Location", currentLocation);
                    }
                }
                if (viewProfileModel.getProfile().getEduYear() != null) {
                    eduYear.setText(viewProfileModel.getProfile().getEduYear() + "");
                }
                // A server number replaces the combined login text with the number alone; its code
                // moves to the separate code view, which is hidden when the server holds none.
                if (CommonUtil.checkNull(viewProfileModel.getProfile().getMobNum())) {
                    phone.setText(viewProfileModel.getProfile().getMobNum());
                    if (CommonUtil.checkNull(viewProfileModel.getProfile().getMobCode())) {
                        countryCode.setText(viewProfileModel.getProfile().getMobCode());
                    } else {
                        countryCode.setVisibility(View.GONE);
                    }
                    if (moEHelper != null) {
                        // The mobile attribute joins code and number with no separator, or is
                        // empty when the code is null.
                        moEHelper.setUserAttribute("USER_ATTRIBUTE_USER_MOBILE", viewProfileModel.getProfile().getMobCode() != null ? (viewProfileModel.getProfile().getMobCode() + viewProfileModel.getProfile().getMobNum()) : "");
                    }
                }
                // The industry name is not shown for freshers even when the profile holds an
                // industry code.
                if (CommonUtil.checkNull(viewProfileModel.getProfile().getIndustry())) {
                    String industryVal = databaseHelper.getRefName("industry", viewProfileModel.getProfile().getIndustry());
                    if (!viewProfileModel.getProfile().isFresher()) {
                        industry.setText(industryVal);
                        if (moEHelper != null) {
                            moEHelper.setUserAttribute("Industry", industryVal);
                        }
                    }
                }
                // Experience text comes from the years and months fields; displayExperience picks
                // the format.
                displayExperience(viewProfileModel.getProfile().getYears(), viewProfileModel.getProfile().getMonths());
                if (CommonUtil.checkNull(viewProfileModel.getProfile().getEduHi())) {
                    String edu = databaseHelper.getRefName("eduHi", viewProfileModel.getProfile().getEduHi());
                    education.setText(edu);
                    if (moEHelper != null) {
                        moEHelper.setUserAttribute("Education", edu);
                    }
                }

                // ES_preference holds values cached by saveApplicationForm on earlier saves.
                // Below, each empty profile field falls back to its cached value, which is also
                // copied into the model, so the next save sends it.
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "ES_preference", Context.MODE_PRIVATE);

                if (viewProfileModel.getProfile() != null && CommonUtil.checkNull(viewProfileModel.getProfile().getSpecialization())) {
                    editSpecialization.setText(viewProfileModel.getProfile().getSpecialization());
                    if (moEHelper != null) {
                        moEHelper.setUserAttribute("Specialization", viewProfileModel.getProfile().getSpecialization());
                    }
                }
                // College has no fresher check, so a cached college fills in for everyone.
                if (viewProfileModel.getProfile() != null && CommonUtil.checkNull(viewProfileModel.getProfile().getCollegeName())) {
                    txtCollegeName.setText(viewProfileModel.getProfile().getCollegeName());
                    if (moEHelper != null) {
                        moEHelper.setUserAttribute("College Of Graduation", viewProfileModel.getProfile().getCollegeName());
                    }
                } else {
                    String currentCollege = prefs.getString("collegeName", "");
                    if (CommonUtil.checkNull(currentCollege)) {
                        txtCollegeName.setText(currentCollege);
                        viewProfileModel.getProfile().setCollegeName(currentCollege);
                    }
                }
                if (viewProfileModel.getProfile() != null && CommonUtil.checkNull(viewProfileModel.getProfile().getCurrentDes())) {
                    editDesignation.setText(viewProfileModel.getProfile().getCurrentDes());
                    if (moEHelper != null) {
                        moEHelper.setUserAttribute("Current Designation", viewProfileModel.getProfile().getCurrentDes());
                    }
                } else {
                    String currentDesignation = prefs.getString("currentDes", "");
                    // Cached designation and company are applied only for non-freshers.
                    if (CommonUtil.checkNull(currentDesignation) && !isFresher) {
                        editDesignation.setText(currentDesignation);
                        viewProfileModel.getProfile().setCurrentDes(currentDesignation);
                    }
                }
                if (viewProfileModel.getProfile() != null && CommonUtil.checkNull(viewProfileModel.getProfile().getCompCur())) {
                    txtCompany.setText(viewProfileModel.getProfile().getCompCur());
                    if (moEHelper != null) {
                        moEHelper.setUserAttribute("Current Company", viewProfileModel.getProfile().getCompCur());
                    }
                } else {
                    String currentEmployer = prefs.getString("compCur", "");
                    if (CommonUtil.checkNull(currentEmployer) && !isFresher) {
                        txtCompany.setText(currentEmployer);
                        viewProfileModel.getProfile().setCompCur(currentEmployer);
                    }
                }
                // The joinIn and locationPrf caches hold codes, so each is turned into a name for
                // display while the code itself goes into the model.
                if (viewProfileModel.getProfile() != null && CommonUtil.checkNull(viewProfileModel.getProfile().getJoinIn())) {
                    String avail = databaseHelper.getRefName("joinIn", viewProfileModel.getProfile().getJoinIn());
                    txtAvailability.setText(avail);
                    if (moEHelper != null) {
                        moEHelper.setUserAttribute("Availability Of Joining", avail);
                    }
                } else {
                    String availabilableIn = prefs.getString("joinIn", "");
                    if (CommonUtil.checkNull(availabilableIn)) {
                        String joinIn = databaseHelper.getRefName("joinIn", availabilableIn);
                        txtAvailability.setText(joinIn);
                        viewProfileModel.getProfile().setJoinIn(availabilableIn);
                    }
                }
                if (viewProfileModel.getProfile() != null && CommonUtil.checkNull(viewProfileModel.getProfile().getPreferredLocationID())) {
                    String prefLoc = databaseHelper.getRefName("locationPrf", viewProfileModel.getProfile().getPreferredLocationID());
                    txtPreferredLocation.setText(prefLoc);
                    if (moEHelper != null) {
                        moEHelper.setUserAttribute("Preferred Location", prefLoc);
                    }
                } else {
                    String prefLocation = prefs.getString("locationPrf", "");
                    if (CommonUtil.checkNull(prefLocation)) {
                        String prefferedLocation = databaseHelper.getRefName("locationPrf", prefLocation);
                        txtPreferredLocation.setText(prefferedLocation);
                        viewProfileModel.getProfile().setPreferredLocationID(prefLocation);
                    }
                }

                try {
                    // The play button is made visible here; whether there is a video to play is
                    // shown by displayVideo swapping the panels.
                    ImageView imagePlay = (ImageView) view.findViewById(R.id.img_video_view_play);
                    imagePlay.setVisibility(View.VISIBLE);
                    imagePlay.setOnClickListener(new View.OnClickListener() {
                        @SuppressWarnings("NullableProblems")
                        @Override
                        public void onClick(View v) {
                            // Play source choice: the local recording plays only when uri_path is
                            // set, the file reports non-zero total space (0 when the path names no
                            // partition, as for a missing file) and fileName finds its name in the
                            // profile URL; every other case streams getVideoProfileURL. new
                            // File(URI) needs uri_path to be a file: URI.
                            if (CommonUtil.checkNull(uri_path)) {
                                URI uri = URI.create(uri_path);
                                File videoFile = new File(uri);
                                if (videoFile.getTotalSpace() != 0) {
                                    // fileName also reloads uri_path from the URI_PROFILE_VIDEO
                                    // preference as a side effect, though the path opened here was
                                    // read before the call.
                                    if (fileName(viewProfileModel.getVideoProfileURL())) {
                                        Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                                        intent.putExtra("URI", uri_path);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                                        intent.putExtra("URI", viewProfileModel.getVideoProfileURL());
                                        startActivity(intent);
                                    }
                                } else {
                                    Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                                    intent.putExtra("URI", viewProfileModel.getVideoProfileURL());
                                    startActivity(intent);
                                }

                            } else {
                                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                                intent.putExtra("URI", viewProfileModel.getVideoProfileURL());
                                startActivity(intent);
                            }
                        }
                    });
                    // Reports to MoEHelper whether a video URL is present.
                    if (CommonUtil.checkNull(viewProfileModel.getVideoProfileURL())) {
                        if (moEHelper != null) {
                            moEHelper.setUserAttribute("Video Profile", true);
                        }
                    } else {
                        if (moEHelper != null) {
                            moEHelper.setUserAttribute("Video Profile", false);
                        }
                    }
                    // Starts DisplayVideoTask for a non-empty URL, and its onPostExecute swaps the
                    // add-video panel for the thumbnail; an empty URL shows the add-video panel
                    // straight away.
                    displayVideo(viewProfileModel.getVideoProfileURL());
                    EditText editTextSummary = (EditText) view.findViewById(R.id.edit_profile_summary);
                    if (CommonUtil.checkNull(viewProfileModel.getProfileSummary())) {
                        editTextSummary.setText(viewProfileModel.getProfileSummary());
                    }

                    TextView txtAddVideo = (TextView) view.findViewById(R.id.txt_add_video_edit_profile);
                    // Retake and delete both go through OnClickListener to
                    // confirmationDeleteDialog, passing false for retake and true for delete.
                    txtAddVideo.setOnClickListener(new OnClickListener());
                    view.findViewById(R.id.txt_delete_video_edit_profile).setOnClickListener(new OnClickListener());
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug()) {
                        e.printStackTrace();
                    }
                    Crashlytics.logException(e);
                }
            } else {
                // With no profile at all, an empty profile with an empty skills list is created so
                // the code below and every picker can write into it.
                viewProfileModel = new ViewProfileModel();
                ViewProfileModel.Profile profile = new ViewProfileModel().new Profile();
                viewProfileModel.setProfile(profile);
                ArrayList<String> arrayList = new ArrayList<>();
                viewProfileModel.getProfile().setSkills(arrayList);

            }
            // showSkills appends the 'Add More' marker to this same list and stores it back on the
            // profile; UpdateProfile strips the marker before sending.
            showSkills(viewProfileModel.getProfile().getSkills());

            // Marks the model as past its initial setup before any save is built from it.
            viewProfileModel.setInitialSetup(false);

            //Hiding experienced view if fresher
            try {
                // Checking the box hides the experienced block and updates the profile flag and
                // isFresher together; unchecking reverses all three.
                if (isFresher) {
                    linearExperienced.setVisibility(View.GONE);
                    checkBoxFresher.setChecked(true);
                } else {
                    linearExperienced.setVisibility(View.VISIBLE);
                    checkBoxFresher.setChecked(false);
                }

                checkBoxFresher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            linearExperienced.setVisibility(View.GONE);
                            viewProfileModel.getProfile().setIsFresher(true);
                            isFresher = true;

                        } else {
                            linearExperienced.setVisibility(View.VISIBLE);
                            viewProfileModel.getProfile().setIsFresher(false);
                            isFresher = false;
                        }
                    }
                });
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }


            //Onclick listener
            genderMaleBase.setOnClickListener(new OnClickListener());
            // Each view gets its own instance of the inner OnClickListener, which dispatches on
            // the view id; the profile picture uses profilePicOnClickListener instead.
            genderFemaleBase.setOnClickListener(new OnClickListener());
            genderOtherBase.setOnClickListener(new OnClickListener());
            currentLoc.setOnClickListener(new OnClickListener());
            txtPreferredLocation.setOnClickListener(new OnClickListener());
            eduYearLayout.setOnClickListener(new OnClickListener());
            addSkills.setOnClickListener(new OnClickListener());
            industry.setOnClickListener(new OnClickListener());
            experience.setOnClickListener(new OnClickListener());
            education.setOnClickListener(new OnClickListener());
            profilePic.setOnClickListener(new profilePicOnClickListener());
            txtAvailability.setOnClickListener(new OnClickListener());
            txtCollegeName.setOnClickListener(new OnClickListener());
            txtCompany.setOnClickListener(new OnClickListener());

            // The question mark reuses the video entry point's click handler, so it goes through
            // the same permission and front camera checks.
            imgQuestionMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout linearEditProfileVideo = (LinearLayout) view.findViewById(R.id.relative_edit_profile_video);
                    linearEditProfileVideo.performClick();
                }
            });


            // UpdateProfile validates the inputs, copies field text into the model and calls
            // callAPI.
            updateProfile.setOnClickListener(new UpdateProfile());

            editdob.setOnClickListener(new OnClickListener());
            edithomelocation.setOnClickListener(new OnClickListener());
            editpreflocation.setOnClickListener(new OnClickListener());
            editcurrindustry.setOnClickListener(new OnClickListener());
            editcurrcompany.setOnClickListener(new OnClickListener());
            editexperience.setOnClickListener(new OnClickListener());
            editeducation.setOnClickListener(new OnClickListener());
            editcollege.setOnClickListener(new OnClickListener());
            editavailability.setOnClickListener(new OnClickListener());

            linearFirstName.setOnClickListener(new OnClickListener());
            linearLastName.setOnClickListener(new OnClickListener());
            linearSpecialization.setOnClickListener(new OnClickListener());
            editDesignation.setOnClickListener(new OnClickListener());
            linearDesignation.setOnClickListener(new OnClickListener());

            firstName.setOnClickListener(new OnClickListener());
            lastName.setOnClickListener(new OnClickListener());

            // Sent after displayExperience has set the text, so the attribute is the formatted
            // years and months string, or empty.
            if (moEHelper != null) {
                moEHelper.setUserAttribute("Experience", experience.getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Focus comes first, so the input method has a focused view to attach to when showSoftInput
     * runs.
     */
    void openKeyboard(EditText editText) {
        editText.requestFocus();
        displayKeyboard(editText);
    }

    /**
     * Wires the expand and collapse arrows of the checklist and ticks its six items: optional
     * profile fields, skills, summary, video, resume and LinkedIn. This method only shows ticks
     * and never hides one, so a tick stays visible until the view is rebuilt.
     */
    private void displayProfileCompletenessDropDown() {
        final LinearLayout linearProfileCompletenessDropDown = (LinearLayout) view.findViewById(R.id.linear_profile_completeness_drop_down);
        final ImageView imgDownArrow = (ImageView) view.findViewById(R.id.img_profile_completeness_down);
        final ImageView imgUpArrow = (ImageView) view.findViewById(R.id.img_profile_completeness_up);
        ImageView imgOne = (ImageView) view.findViewById(R.id.img_profile_completeness_tick_one);
        ImageView imgTwo = (ImageView) view.findViewById(R.id.img_profile_completeness_tick_two);
        ImageView imgThree = (ImageView) view.findViewById(R.id.img_profile_completeness_tick_three);
        ImageView imgFour = (ImageView) view.findViewById(R.id.img_profile_completeness_tick_four);
        ImageView imgFive = (ImageView) view.findViewById(R.id.img_profile_completeness_tick_five);
        ImageView imgSix = (ImageView) view.findViewById(R.id.img_profile_completeness_tick_six);

        imgDownArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding plays the drop animation and shows the panel; collapsing hides it
                // first and then plays the move-up animation.
                linearProfileCompletenessDropDown.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_drop_from_top));
                linearProfileCompletenessDropDown.setVisibility(View.VISIBLE);
                imgUpArrow.setVisibility(View.VISIBLE);
                imgDownArrow.setVisibility(View.GONE);
            }
        });
        imgUpArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearProfileCompletenessDropDown.setVisibility(View.GONE);
                linearProfileCompletenessDropDown.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_move_up));
                imgDownArrow.setVisibility(View.VISIBLE);
                imgUpArrow.setVisibility(View.GONE);
            }
        });
        if (viewProfileModel != null) {
            // Item one needs picture, college, availability, preferred location and
            // specialization; non-freshers also need company and designation. For example, an
            // experienced user with no designation gets no tick.
            if (!viewProfileModel.getProfile().isFresher()) {
                if (viewProfileModel.getProfile() != null
                        && CommonUtil.checkNull(viewProfileModel.getProfile().getProfilePic())
                        && CommonUtil.checkNull(viewProfileModel.getProfile().getCollegeName())
                        && CommonUtil.checkNull(viewProfileModel.getProfile().getCompCur())
                        && CommonUtil.checkNull(viewProfileModel.getProfile().getJoinIn())
                        && CommonUtil.checkNull(viewProfileModel.getProfile().getCurrentDes())
                        && CommonUtil.checkNull(viewProfileModel.getProfile().getPreferredLocationID())
                        && CommonUtil.checkNull(viewProfileModel.getProfile().getSpecialization())) {
                    imgOne.setVisibility(View.VISIBLE);
                }
            } else {
                if (viewProfileModel.getProfile() != null
                        && CommonUtil.checkNull(viewProfileModel.getProfile().getProfilePic())
                        && CommonUtil.checkNull(viewProfileModel.getProfile().getCollegeName())
                        && CommonUtil.checkNull(viewProfileModel.getProfile().getJoinIn())
                        && CommonUtil.checkNull(viewProfileModel.getProfile().getPreferredLocationID())
                        && CommonUtil.checkNull(viewProfileModel.getProfile().getSpecialization())) {
                    imgOne.setVisibility(View.VISIBLE);
                }
            }

            if (viewProfileModel.getProfile() != null && viewProfileModel.getProfile().getSkills() != null) {
                // Needs more than one entry; once showSkills has run the list also holds the 'Add
                // More' marker, so one chosen skill plus the marker counts as two.
                if (viewProfileModel.getProfile().getSkills().size() > 1) {
                    imgTwo.setVisibility(View.VISIBLE);
                }
            }

            if (CommonUtil.checkNull(viewProfileModel.getProfileSummary())) {
                imgThree.setVisibility(View.VISIBLE);
            }
            if (CommonUtil.checkNull(viewProfileModel.getVideoProfileURL())) {
                if (moEHelper != null) {
                    moEHelper.setUserAttribute("Video Profile", true);
                }
                imgFour.setVisibility(View.VISIBLE);
            }

            if (CommonUtil.checkNull(viewProfileModel.getResumeURL())) {
                imgFive.setVisibility(View.VISIBLE);
            }

            if (moEHelper != null) {
                // Sends whether a resume URL is present, true or false, on every call with a
                // profile.
                moEHelper.setUserAttribute("Resume Uploaded", CommonUtil.checkNull(viewProfileModel.getResumeURL()));
            }
        }

        // The LinkedIn tick comes from the login data, not from the profile.
        if (authenticationResponse != null && authenticationResponse.isLinkedInProfileConnected()) {
            imgSix.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Computes completeness as the points earned by the current profile over the formula's total
     * from getTotalFromServer, shown as a percentage text and as two weighted bars. The formula
     * comes from the local database; when none is stored, a built-in sample reply is parsed and
     * its formula saved for this user.
     */
    private void displayProfileCompleteness() {
        try {
            if (databaseHelper != null && view != null) {
                // Needs databaseHelper and the inflated view; when either is missing the method
                // does nothing.
                ViewProfileRes.ProfileCompletion profileCompletion = databaseHelper.getProfileCompletionFormula();
                TextView txtProfileCompleteness = (TextView) view.findViewById(R.id.txt_profile_completeness_value);

                View viewFilled = view.findViewById(R.id.view_profile_completeness_filled);
                View viewEmpty = view.findViewById(R.id.view_profile_completeness_not_filled);

                ProfileCompleteness profileCompletenessInternal = new ProfileCompleteness();
                if (profileCompletion == null) {
                    Gson gson = new Gson();
                    // Fallback sample response used only for its completion formula
                    final String json = "{\"status\":{\"resMessage\":\"SUCCESS\",\"resCode\":10001},\"response\":{\"emailID\":\"sample.user@mail.example\",\"firstName\":\"sample\",\"lastName\":\"user\",\"created\":\"2016-08-01T04:09:12.158Z\",\"profile\":{\"collegeName\":\"ABV- Indian Institute of Information Technology and Management,Gwalior\",\"compCur\":\"\",\"currentDes\":\"\",\"eduHi\":\"BEONLY\",\"gender\":\"F\",\"industry\":\"ITPROD\",\"internship\":\"\",\"joinIn\":\"2WK\",\"locationCur\":\"MUM\",\"mobCode\":\"+91\",\"mobNum\":\"5550100000\",\"preferredLocationID\":\"CCU\",\"profilePic\":\"https://storage.example/demo-public/profile_pic.jpg\",\"skills\":[\"VOICE\",\"INBOUND\",\"OUTBOUND\",\"CUSTOMERSERVICE\",\"NONVOICE\",\"DATAENTRY\"],\"specialization\":\"hff\",\"curCTC\":0,\"expCTC\":0,\"expTot\":0,\"lakhs\":0,\"months\":0,\"thousands\":0,\"years\":0,\"eduScore\":0,\"isFresher\":true},\"resumeURL\":\"https://storage.example/demo-public/resume.jpg\",\"linkedinProfile\":\"\",\"videoProfileURL\":\"https://storage.example/demo-public/profile_video.mp4\",\"profileSummary\":\"hdjdjdjjd\\njdjdkjdjjdjjdjdjdjxjdnndjdnnr bdujdiridk\",\"hideFrom\":[],\"unsubscribeMarketing\":true},\"profileCompletionFormula\":{\"videoProfileURL\":25,\"resumeURL\":10,\"profileSummary\":5,\"linkedinProfile\":10,\"profilePic\":5,\"profileMandatoryFields\":15,\"skillsCount2\":5,\"skillsCount5\":8,\"skillsCountMax\":10,\"skillsCountMin\":0,\"preferredLocationID\":3,\"currentDes\":3,\"compCur\":3,\"collegeName\":3,\"specialization\":3,\"expCTC\":3,\"joinIn\":3,\"isFresher\":6},\"request\":{\"headers\":{\"host\":\"demojobs.example:3005\",\"accept\":\"*/*\",\"accept-encoding\":\"gzip, deflate\",\"accept-language\":\"en-US,en;q=0.8\",\"appkey\":\"YOUR_APP_KEY\",\"content-type\":\"application/json\",\"cookie\":\"YOUR_COOKIE\",\"origin\":\"chrome-extension://aejoelaoggembcahagimdiliamlcdmfm\",\"user-agent\":\"Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.103 Safari/537.36\",\"x-forwarded-for\":\"203.0.113.10\",\"x-forwarded-port\":\"3005\",\"x-forwarded-proto\":\"http\",\"content-length\":\"106\",\"connection\":\"keep-alive\"},\"body\":{\"userSecurityToken\":\"YOUR_USER_SECURITY_TOKEN\",\"emailID\":\"sample.user@mail.example\"}}}";
                    // Only the reply's completion formula is used; the rest of the parsed reply is
                    // dropped.
                    ViewProfileRes viewProfileRes = gson.fromJson(json, ViewProfileRes.class);
                    profileCompletion = viewProfileRes.getProfileCompletionFormula();
                    // Stores the fallback formula under the login email, so later calls read it
                    // from the database; this needs authenticationResponse to be non-null,
                    // otherwise the exception is logged and the meter is left unchanged.
                    databaseHelper.updateProfileCompletionFormula(authenticationResponse.getEmail(), profileCompletion);
                }
                int percentage = 0;
                // Each present field earns the formula's weight for it through a
                // ProfileCompleteness setter, and getTotal sums what was set.
                if (viewProfileModel != null && profileCompletion != null) {

                    if (CommonUtil.checkNull(viewProfileModel.getProfileSummary())) {
                        profileCompletenessInternal.setProfileSummary(profileCompletion.getProfileSummary());
                    }

                    if (viewProfileModel.getProfile() != null && CommonUtil.checkNull(viewProfileModel.getProfile().getProfilePic())) {
                        profileCompletenessInternal.setProfilePicture(profileCompletion.getProfilePic());
                    }

                    if (CommonUtil.checkNull(viewProfileModel.getVideoProfileURL())) {
                        profileCompletenessInternal.setProfileVideo(profileCompletion.getVideoProfileURL());
                    }

                    if (CommonUtil.checkNull(viewProfileModel.getResumeURL())) {
                        profileCompletenessInternal.setResumeUploaded(profileCompletion.getResumeURL());
                    }

                    if (viewProfileModel.getProfile() != null && viewProfileModel.getProfile().getSkills() != null) {
                        if (viewProfileModel.getProfile().getSkills().size() < 0) {
                            profileCompletenessInternal.setProfileSkills(profileCompletion.getSkillsCountMin());
                        } else if (viewProfileModel.getProfile().getSkills().size() > 1) {
                            profileCompletenessInternal.setProfileSkills(profileCompletion.getSkillsCountMax());
                        }
                    }

                    if (viewProfileModel.getProfile() != null && CommonUtil.checkNull(viewProfileModel.getProfile().getPreferredLocationID())) {
                        profileCompletenessInternal.setPreferredLocation(profileCompletion.getPreferredLocationID());
                    }
                    if (viewProfileModel.getProfile() != null && CommonUtil.checkNull(viewProfileModel.getProfile().getCollegeName())) {
                        profileCompletenessInternal.setCollegeOfGraduation(profileCompletion.getCollegeName());
                    }

                    if (viewProfileModel.getProfile() != null && CommonUtil.checkNull(viewProfileModel.getProfile().getSpecialization())) {
                        profileCompletenessInternal.setSpecialization(profileCompletion.getSpecialization());
                    }
                    if (viewProfileModel.getProfile() != null && CommonUtil.checkNull(viewProfileModel.getProfile().getJoinIn())) {
                        profileCompletenessInternal.setAvailabilityOfJoining(profileCompletion.getJoinIn());
                    }

                    if (viewProfileModel.getProfile() != null) {
                        // Mandatory fields are credited whenever a profile object exists, without
                        // checking their values.
                        profileCompletenessInternal.setProfileMandatoryFields(profileCompletion.getProfileMandatoryFields());
                    }

                    // The fresher, designation and company weights are credited without any check
                    // on the profile.
                    profileCompletenessInternal.setIsFresher(profileCompletion.getIsFresher());
                    profileCompletenessInternal.setCurrentDesignation(profileCompletion.getCurrentDes());
                    profileCompletenessInternal.setCurrentCompany(profileCompletion.getCompCur());
                }

                // LinkedIn points depend on the login data's connection flag, as with the
                // checklist tick.
                if (authenticationResponse != null && authenticationResponse.isLinkedInProfileConnected() && profileCompletion != null) {
                    profileCompletenessInternal.setLinkedInAttached(profileCompletion.getLinkedinProfile());
                }

                if (profileCompletion != null) {
                    float f1 = profileCompletenessInternal.getTotal();
                    float f2 = profileCompletion.getTotalFromServer().intValue();
                    // For example, 30 points earned of a server total of 120 gives (int)(100 × 30
                    // / 120) = 25; the cast truncates, so 99.9 shows as 99.
                    percentage = (int) (100.0F * f1 / f2);
                }

                txtProfileCompleteness.setText(percentage + "%");
                // Layout weights of percentage and 100 − percentage split the bar; at 25 the
                // filled part takes a quarter of the width and the empty part the rest.
                viewFilled.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, percentage));
                viewEmpty.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 100 - percentage));
                // Only exactly 100 gets the completed background.
                if (percentage == 100) {
                    viewFilled.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_profile_complete));
                } else {
                    viewFilled.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_profile_completeness_enabled));
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }


    }

    /**
     * Only the immediate children of the given view are handed to setupUI; a nested view without a
     * listener of its own does not hide the keyboard.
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
            if (CommonUtil.isPrintDebug()) {
            }
            Crashlytics.logException(e);
        }
    }

    public void displayKeyboard(EditText editText) {
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the input method may decline.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Returning false leaves the touch event to the view's own handling, so clicks and
            // scrolling still work after the keyboard is hidden.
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
     * Clears the error as soon as the text is non-blank. Every call adds another watcher, so each
     * tap on the field stacks one more. errorMessage is not read.
     */
    private void ValidationCheck(final EditText editText, String errorMessage) {

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence text, int start,
                                          int before, int count) {
                if (text.toString().trim().length() > 0) {
                    editText.setError(null);
                }
            }

            @Override
            public void onTextChanged(CharSequence text, int start,
                                      int before, int count) {
                if (text.toString().trim().length() > 0) {
                    editText.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0) {
                    editText.setError(null);
                }
            }

        });
    }

    /**
     * Shows a DatePicker in a dialog. On Done the chosen date is checked with
     * CommonUtil.isBeforeToday before it reaches the text view, the model's dob and dobYear.
     */
    public void datePicker(final TextView txtDob) {
        try {
            final DatePicker datePicker = new DatePicker(getActivity());
            // The picker opens at a fixed default date, not at the stored date of birth.
            datePicker.updateDate(1988, Calendar.JANUARY, 1);
            datePicker.setCalendarViewShown(false);
            AlertDialog.Builder dateSelectorDialog;
            if (fromInterview) {
                dateSelectorDialog = new AlertDialog.Builder(getActivity(), ALERT_DIALOG_DARK);
            } else {
                dateSelectorDialog = new AlertDialog.Builder(getActivity(), ALERT_DIALOG_LIGHT);
            }
            dateSelectorDialog.setView(datePicker);
            dateSelectorDialog.setCancelable(true);
            dateSelectorDialog.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    txtDob.setError(null);

                    // DatePicker months count from zero, hence the +1; the day-month-year string
                    // is converted by CommonUtil.getDOBDate.
                    String date = CommonUtil.getDOBDate(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear());
                    boolean properDOB = CommonUtil.isBeforeToday(date);
                    // A false result from CommonUtil.isBeforeToday rejects the date. The
                    // picker closes, an alert explains, and the alert's OK reopens the picker, so
                    // this repeats until a date is accepted or a dialog is cancelled.
                    if (!properDOB) {
                        validateDOB(dialog);
                    } else {
                        // On acceptance the string is built again for the display text and for the
                        // model, each time reading the picker, and dobYear takes the picker's
                        // year.
                        txtDob.setText(CommonUtil.getDisplayableDate(CommonUtil.getDOBDate(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear())));
                        viewProfileModel.getProfile().setDob(CommonUtil.getDOBDate(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear()));
                        dobYear = datePicker.getYear();
                    }
                }
            });
            dateSelectorDialog.show();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismisses the date dialog and shows the rule; its OK reopens the picker, which the comment
     * inside datePicker describes.
     */
    private void validateDOB(DialogInterface dialog) {
        try {
            dialog.dismiss();
            AlertDialog.Builder builder;
            if (fromInterview) {
                builder = new AlertDialog.Builder(getActivity(), ALERT_DIALOG_DARK);
            } else {
                builder = new AlertDialog.Builder(getActivity(), ALERT_DIALOG_LIGHT);
            }
            builder.setTitle(getResources().getString(R.string.alert));
            builder.setMessage(getActivity().getResources().getString(R.string.dob_validate));
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The date of birth view is looked up through the activity so the reopened
                    // picker writes into the same field.
                    TextView txtDOB = (TextView) getActivity().findViewById(R.id.edit_profile_dob);
                    datePicker(txtDOB);
                }
            });
            builder.show();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * One dialog with up to two NumberPickers for graduation year, experience and CTC. The title
     * string selects the extra set-up and what OK does, so a caller must pass exactly 'Graduation
     * Year', or text equal to 'Experience', 'Current CTC' or 'Expected CTC' ignoring case; any
     * other title closes without writing anything.
     */
    public void showPicker(final String title, String txt1, String txt2, final int max1, final int min1, final int max2, final int min2, final TextView txtView) {
        try {
            AlertDialog.Builder builder;
            if (fromInterview) {
                builder = new AlertDialog.Builder(getActivity(), ALERT_DIALOG_DARK);
            } else {
                builder = new AlertDialog.Builder(getActivity(), ALERT_DIALOG_LIGHT);
            }
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_number_picker, null);
            final NumberPicker numberPicker1 = (NumberPicker) view.findViewById(R.id.numberPicker1);
            TextView txtView1 = (TextView) view.findViewById(R.id.txt_picker_1);
            txtView1.setText(txt1);
            numberPicker1.setMaxValue(max1);
            numberPicker1.setMinValue(min1);
            numberPicker1.setWrapSelectorWheel(true);
            // FOCUS_BLOCK_DESCENDANTS keeps the picker's inner text field from taking focus and
            // opening the keyboard.
            numberPicker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            final NumberPicker numberPicker2 = (NumberPicker) view.findViewById(R.id.numberPicker2);
            TextView txtView2 = (TextView) view.findViewById(R.id.txt_picker_2);
            // Graduation year uses one wheel: max2 and min2 are ignored and the second wheel's
            // block is hidden.
            if (!title.equals("Graduation Year")) {
                txtView2.setText(txt2);
                numberPicker2.setMaxValue(max2);
                numberPicker2.setMinValue(min2);
                numberPicker2.setWrapSelectorWheel(true);
                numberPicker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                // The experience dialog opens at 4 years and 6 months instead of the minimums.
                if ("Experience".equalsIgnoreCase(title)) {
                    numberPicker1.setValue(4);
                    numberPicker2.setValue(6);
                }
            } else {
                LinearLayout linearBase = (LinearLayout) view.findViewById(R.id.lin_picker_2_base);
                linearBase.setVisibility(View.GONE);
            }

            if (title.equalsIgnoreCase("Current CTC") || title.equalsIgnoreCase("Expected CTC")) {
                // The CTC second wheel displays tens of thousands: a stored value of 5 shows as
                // 50.
                numberPicker2.setFormatter(new NumberPicker.Formatter() {

                    @Override
                    public String format(int value) {

                        return String.valueOf(value * 10);
                    }
                });
                // The CTC first wheel opens at 8.
                numberPicker1.setValue(8);
            }

            builder.setView(view);
            builder.setTitle(title);
            builder.setPositiveButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // For example, 4 years and 6 months show '4 Year(s) 6 Month(s)' and store
                        // expTot = 4 × 12 + 6 = 54 months.
                        if (title.equalsIgnoreCase("Experience")) {
                            long month = numberPicker2.getValue();
                            displayExperience(numberPicker1.getValue(), numberPicker2.getValue());
                            viewProfileModel.getProfile().setExpTot(numberPicker1.getValue() * 12 + month);
                        } else if (title.equalsIgnoreCase("Current CTC")) {
                            // For example, wheels at 8 and 5 show '8 Lakhs 50 Thousand' and store
                            // 8 × 100000 + 5 × 10 × 1000 = 850000.
                            displayCTC(numberPicker1.getValue(), numberPicker2.getValue() * 10, txtView);
                            viewProfileModel.getProfile().setCurCTC(numberPicker1.getValue() * 100000 + numberPicker2.getValue() * 10 * 1000);
                        } else if (title.equalsIgnoreCase("Expected CTC")) {
                            displayCTC(numberPicker1.getValue(), numberPicker2.getValue() * 10, txtView);
                            viewProfileModel.getProfile().setExpCTC(numberPicker1.getValue() * 100000 + numberPicker2.getValue() * 10 * 1000);
                        } else if (title.equals("Graduation Year")) {
                            // The graduation year goes only into the text view; UpdateProfile
                            // copies that text into the model on save.
                            txtView.setText(String.valueOf(numberPicker1.getValue()));
                        }
                        dialog.dismiss();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });
            builder.setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Lists country labels in a dialog and writes the chosen dialling code into the given view.
     */
    public void displayCountryCode(final TextView textView) {
        try {
            // A TreeMap keeps the labels sorted alphabetically, so the list appears in name order
            // whatever the put order.
            Map<String, String> map = new TreeMap<>();
            map.put("Algeria, +213", "+213");
            map.put("Argentina, +54", "+54");
            map.put("Australia, +61", "+61");
            map.put("Austria, +43", "+43");
            map.put("Bahamas, +1-242", "+1-242");
            map.put("Bahrain, +973", "+973");
            map.put("Bangladesh, +880", "+880");
            map.put("Belarus, +375", "+375");
            map.put("Belgium, +32", "+32");
            map.put("Bhutan, +975", "+975");
            map.put("Brazil, +55", "+55");
            map.put("Brunei Darussalam, +673", "+673");
            map.put("Cambodia, +855", "+855");
            map.put("Canada, +1", "+1");
            map.put("Chile, +56", "+56");
            map.put("China (PRC), +86", "+86");
            map.put("Colombia, +57", "+57");
            map.put("Costa Rica, +506", "+506");
            map.put("Cuba, +53", "+53");
            map.put("Cyprus, +357", "+357");
            map.put("Czech Republic, +420", "+420");
            map.put("Denmark, +45", "+45");
            map.put("Ecuador, +593", "+593");
            map.put("Egypt, +20", "+20");
            map.put("Fiji Islands, +679", "+679");
            map.put("Finland, +358", "+358");
            map.put("France, +33", "+33");
            map.put("Germany, +49", "+49");
            map.put("Greece, +30", "+30");
            map.put("Hong Kong, +852", "+852");
            map.put("Hungary, +36", "+36");
            map.put("Iceland, +354", "+354");
            map.put("India, +91", "+91");
            map.put("Indonesia, +62", "+62");
            map.put("Iran, +98", "+98");
            map.put("Iraq, +964", "+964");
            map.put("Ireland, +353", "+353");
            map.put("Israel, +972", "+972");
            map.put("Italy, +39", "+39");
            map.put("Jamaica, +1-876", "+1-876");
            map.put("Japan, +81", "+81");
            map.put("Jordan, +962", "+962");
            map.put("Kenya, +254", "+254");
            map.put("Korea (South), +82", "+82");
            map.put("Kuwait, +965", "+965");
            map.put("Lebanon, +961", "+961");
            map.put("Libya, +218", "+218");
            map.put("Malaysia, +60", "+60");
            map.put("Maldives, +960", "+960");
            map.put("Malta, +356", "+356");
            map.put("Mauritius, +230", "+230");
            map.put("Mexico, +52", "+52");
            map.put("Mongolia, +976", "+976");
            map.put("Morocco, +212", "+212");
            map.put("Nepal, +977", "+977");
            map.put("Netherlands, +31", "+31");
            map.put("New Zealand, +64", "+64");
            map.put("Nicaragua, +505", "+505");
            map.put("Norway, +47", "+47");
            map.put("Oman, +968", "+968");
            map.put("Pakistan, +92", "+92");
            map.put("Palestinian Settlements, +970", "+970");
            map.put("Panama, +507", "+507");
            map.put("Paraguay, +595", "+595");
            map.put("Peru, +51", "+51");
            map.put("Philippines, +63", "+63");
            map.put("Poland, +48", "+48");
            map.put("Portugal, +351", "+351");
            map.put("Qatar, +974", "+974");
            map.put("Romania, +40", "+40");
            map.put("Russia, +7", "+7");
            map.put("Saudi Arabia, +966", "+966");
            map.put("Seychelles Republic, +248", "+248");
            map.put("Singapore, +65", "+65");
            map.put("South Africa, +27", "+27");
            map.put("Spain, +34", "+34");
            map.put("Sri Lanka, +94", "+94");
            map.put("Sudan, +249", "+249");
            map.put("Sweden, +46", "+46");
            map.put("Switzerland, +41", "+41");
            map.put("Syria, +963", "+963");
            map.put("Taiwan, +886", "+886");
            map.put("Thailand, +66", "+66");
            map.put("Tunisia, +216", "+216");
            map.put("Turkey, +90", "+90");
            map.put("Ukraine, +380", "+380");
            map.put("United Arab Emirates, +971", "+971");
            map.put("United Kingdom, +44", "+44");
            map.put("United States of America, +1", "+1");
            map.put("Uruguay, +598", "+598");
            map.put("Venezuela, +58", "+58");
            map.put("Vietnam, +84", "+84");
            map.put("Yemen, +967", "+967");
            final ArrayList<String> countryList_key = new ArrayList<>();
            final ArrayList<String> countryCode_value = new ArrayList<>();
            // Keys and values are copied from the same map in the same iteration order, so list
            // position i holds label i and its code; the adapter's position indexes both lists.
            countryList_key.addAll(map.keySet());
            countryCode_value.addAll(map.values());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ALERT_DIALOG_LIGHT);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_country_code, null);
            builder.setTitle("Country code");
            builder.setView(view);
            final AlertDialog dialog = builder.show();
            ListView listView = (ListView) view.findViewById(R.id.country_code_list);
            listView.setAdapter(new CountryCodeListAdapter(getActivity(), countryList_key));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    dialog.dismiss();
                    textView.setText(countryCode_value.get(position));
                    imageView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Remembers fieldType for setData, then opens ListActivity with request code 123; the reply
     * comes back to onActivityResult.
     */
    public void displayList(String fieldType) {
        try {
            this.fieldType = fieldType;
            Intent intent = new Intent(getActivity(), ListActivity.class);
            intent.putExtra("field_type", fieldType);
            startActivityForResult(intent, 123);
            // Replaces the default activity transition with the slide animations.
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Handles four replies: ListActivity (123) by field type, the video recorder, the gallery and
     * the camera. For ListActivity, skills come back as a list to merge, company and college as
     * plain strings, and every other field as one RefDataRes.Data handed to setData.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looked up before the try, so this needs the inflated view.
        final ImageView profilepicture = (ImageView) view.findViewById(R.id.img_edit_profile_picture);
        try {
            if (requestCode == 123 && resultCode == Activity.RESULT_OK && data != null) {
                if (data.getStringExtra("field_type").equals("skills")) {
                    TextView addSkills = (TextView) view.findViewById(R.id.editTxt_profile_skills);
                    ArrayList<RefDataRes.Data> dataRes = (ArrayList<RefDataRes.Data>) data.getSerializableExtra("RefData");
                    if (dataRes.size() > 0) {
                        addSkills.setError(null);
                    }
                    // Union through a HashSet: duplicates collapse and the order is lost. For
                    // example, existing [A, B] plus chosen [B, C] gives the three codes A, B and C
                    // in hash order; an earlier 'Add More' marker passes through and showSkills
                    // moves it back to the end.
                    HashSet<String> skillsSet = new HashSet<>();
                    if (viewProfileModel.getProfile().getSkills() == null) {
                        viewProfileModel.getProfile().setSkills(new ArrayList<String>());
                    }
                    skillsSet.addAll(viewProfileModel.getProfile().getSkills());
                    for (RefDataRes.Data data1 : dataRes) {
                        skillsSet.add(data1.getCode());
                    }
                    // The profile's own list is cleared and refilled rather than replaced, so the
                    // skills field and the model keep sharing one list.
                    viewProfileModel.getProfile().getSkills().clear();
                    viewProfileModel.getProfile().getSkills().addAll(skillsSet);

                    showSkills(viewProfileModel.getProfile().getSkills());
                } else if (data.getStringExtra("field_type").equals("compCur") && CommonUtil.checkNull(data.getStringExtra("RefData"))) {
                    TextView txtCompany = (TextView) view.findViewById(R.id.edit_profile_company);
                    // The text 'null' counts as no value; the company goes to both the view and
                    // the model.
                    if (CommonUtil.checkNull(data.getStringExtra("RefData")) && !data.getStringExtra("RefData").equalsIgnoreCase("null")) {
                        txtCompany.setText(data.getStringExtra("RefData") + "");
                        viewProfileModel.getProfile().setCompCur(data.getStringExtra("RefData") + "");

                    } else {
                        txtCompany.setText("");
                    }
                } else if (data.getStringExtra("field_type").equals("collegeName") && CommonUtil.checkNull(data.getStringExtra("RefData"))) {
                    TextView txtCollegeName = (TextView) view.findViewById(R.id.txt_edit_profile_college);
                    if (CommonUtil.checkNull(data.getStringExtra("RefData")) && !data.getStringExtra("RefData").equalsIgnoreCase("null")) {
                        // txtCollege is set by the click that opened the list, so the text lands
                        // on the view that asked.
                        if (txtCollege != null) {
                            txtCollege.setText(data.getStringExtra("RefData"));
                        }
                        // Reference equality with the main college view decides between the main
                        // profile and the other-degree slots.
                        if (txtCollegeName == txtCollege) {
                            viewProfileModel.getProfile().setCollegeName(data.getStringExtra("RefData") + "");

                        } else {
                            if (visibilityCheckForDegree[0] == 1)
                                otherDegreesOne.setOtherCollege(data.getStringExtra("RefData") + "");
                            if (visibilityCheckForDegree[1] == 1)
                                otherDegreesTwo.setOtherCollege(data.getStringExtra("RefData") + "");
                            if (visibilityCheckForDegree[2] == 1)
                                otherDegreesThree.setOtherCollege(data.getStringExtra("RefData") + "");
                            if (visibilityCheckForDegree[3] == 1)
                                otherDegreesFour.setOtherCollege(data.getStringExtra("RefData") + "");

                        }
                    } else {
                        txtCollege.setText("");
                    }
                } else if (data.getSerializableExtra("RefData") instanceof RefDataRes.Data) {
                    // Every remaining field type sends the selected item; an item with an empty
                    // name is ignored.
                    RefDataRes.Data dataRes = (RefDataRes.Data) data.getSerializableExtra("RefData");
                    if (CommonUtil.checkNull(dataRes.getName())) {
                        setData(dataRes);
                    }
                }
            }
            // URL is the uploaded video's address stored on the profile; URI is the local
            // recording kept in uri_path for playback and deletion.
            if (requestCode == VIDEO_PROFILE_REQ_CODE && resultCode == Activity.RESULT_OK && data != null) {
                String url = data.getStringExtra("URL");
                uri_path = data.getStringExtra("URI");
                viewProfileModel.setVideoProfileURL(url);
                displayVideo(url);
            }

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }


        try {//profile pic
            // Gallery reply: the content URI is resolved to a file path through getPath, and the
            // path is kept in uri for callAPI and previewed with Picasso. A null path skips both.
            if ((resultCode == Activity.RESULT_OK) && (requestCode == request_code_gallery) && (data != null)) {
                Uri uriRaw = data.getData();
                if (uriRaw != null) {
                    String path = getPath(uriRaw);
                    if (path != null) {
                        uri = Uri.parse(path);
                        try {
                            if (uri != null) {
                                File file = new File(uri.getPath());
                                if (getActivity() != null) {
                                    Picasso.with(getActivity()).load(file).placeholder(getResources().getDrawable(R.drawable.img_profile_placeholder_portrait))
                                            .transform(new CircleTransform())
                                            .into(profilepicture);
                                }
                            }

                        } catch (Exception e) {
                            if (CommonUtil.isPrintDebug()) {
                                Crashlytics.logException(e);
                            }
                            Crashlytics.logException(e);
                        }
                    }
                }
            } else if ((resultCode == Activity.RESULT_OK) && (requestCode == TAKE_PICTURE) && (data != null)) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bitMap = (Bitmap) extras.get("data");
                    String s = CommonUtil.saveBitmap(bitMap);
                    profilePictureFile = new File(s);
                    uri = Uri.parse(s);
                    if (getActivity() != null) {
                        Picasso.with(getActivity()).load(profilePictureFile).placeholder(getResources().getDrawable(R.drawable.img_profile_placeholder_portrait))
                                .transform(new CircleTransform())
                                .into(profilepicture);
                    }
                }
            }

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

    }

    /**
     * Returns a file path: for content URIs by querying MediaStore's DATA column, for other
     * schemes the raw path, and an empty string on any error.
     */
    public String getPath(Uri uri) {
        String string = "";
        try {
            if ("content".equals(uri.getScheme())) {
                String[] projection = {MediaStore.Images.Media.DATA};
                @SuppressWarnings("deprecation") Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read; a content URI names one image.
                cursor.moveToFirst();
                string = cursor.getString(column_index);
            } else {
                string = uri.getPath();
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
            string = "";
        }
        return string;
    }

    /**
     * Shows either the video thumbnail, via DisplayVideoTask for a non-empty URL, or the add-video
     * panel; both the initial build and the recorder reply come through here.
     */
    private void displayVideo(String url) {
        try {
            LinearLayout linearEditProfileVideo = (LinearLayout) view.findViewById(R.id.relative_edit_profile_video);
            RelativeLayout relativeVideoView = (RelativeLayout) view.findViewById(R.id.relative_edit_profile_video_view);
            if (CommonUtil.checkNull(url)) {
                new DisplayVideoTask().execute(url);
            } else {
                linearEditProfileVideo.setVisibility(View.VISIBLE);
                relativeVideoView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies a ListActivity selection to the field named by fieldType: the name goes into the
     * text view, the code into the model. Types not listed here are ignored.
     */
    private void setData(RefDataRes.Data dataRes) {
        try {
            if (fieldType.equalsIgnoreCase("industry")) {
                // Industry selections are dropped for freshers, matching initialiseUI, which does
                // not show the industry for them.
                if (!viewProfileModel.getProfile().isFresher()) {
                    TextView txtIndustry = (TextView) getActivity().findViewById(R.id.edit_profile_industry);
                    txtIndustry.setText(dataRes.getName());
                    viewProfileModel.getProfile().setIndustry(dataRes.getCode());

                }
            } else if (fieldType.equalsIgnoreCase("locationCur")) {
                TextView txtCurrentLocation = (TextView) getActivity().findViewById(R.id.edit_profile_current_location);
                txtCurrentLocation.setText(dataRes.getName());
                viewProfileModel.getProfile().setLocationCur(dataRes.getCode());
            } else if (fieldType.equalsIgnoreCase("eduHi")) {
                TextView txtEducationTemp = (TextView) getActivity().findViewById(R.id.edit_profile_education);
                // Needs txtEducation to have been set by the click that opened the list; the text
                // goes to that view whichever slot it belongs to.
                txtEducation.setText(dataRes.getName());

                if (txtEducation == txtEducationTemp) {
                    viewProfileModel.getProfile().setEduHi(dataRes.getCode());
                } else {
                    if (visibilityCheckForDegree[0] == 1)
                        otherDegreesOne.setOtherDeg(dataRes.getCode());
                    if (visibilityCheckForDegree[1] == 1)
                        otherDegreesTwo.setOtherDeg(dataRes.getCode());
                    if (visibilityCheckForDegree[2] == 1)
                        otherDegreesThree.setOtherDeg(dataRes.getCode());
                    if (visibilityCheckForDegree[3] == 1)
                        otherDegreesFour.setOtherDeg(dataRes.getCode());
                }
            } else if (fieldType.equalsIgnoreCase("joinIn")) {
                // These two fields are looked up in the fragment's own view; the others above go
                // through the activity.
                TextView txtAvailability = (TextView) view.findViewById(R.id.edit_profile_available_in);
                txtAvailability.setText(dataRes.getName());
                viewProfileModel.getProfile().setJoinIn(dataRes.getCode());
            } else if (fieldType.equalsIgnoreCase("locationPrf")) {
                TextView txtPreferredLocation = (TextView) view.findViewById(R.id.edit_profile_preferred_location);
                txtPreferredLocation.setText(dataRes.getName());
                viewProfileModel.getProfile().setPreferredLocationID(dataRes.getCode());
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * For example, (2, 3) shows '2 Year(s) 3 Month(s)', (0, 3) shows '3 Month(s)', (2, 0) shows '2
     * Year(s)', and (0, 0) empties the text.
     */
    private void displayExperience(long years, long months) {
        try {
            TextView experience = (TextView) view.findViewById(R.id.edit_profile_experience);
            if (years != 0 && months != 0) {
                experience.setText(years + " Year(s) " + months + " Month(s)");
            } else if (years == 0 && months != 0) {
                experience.setText(months + " Month(s)");
            } else if (months == 0 && years != 0) {
                experience.setText(years + " Year(s)");
            } else {
                experience.setText("");
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Splits an amount into lakhs and thousands: 850000 gives 8 and 50, and anything under 1000
     * left over is dropped.
     */
    private void displayCTC(long ctc, TextView txtView) {
        try {
            long lakhs = ctc / 100000;
            long thousands = (ctc - (lakhs * 100000)) / 1000;
            displayCTC(lakhs, thousands, txtView);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

    }

    /**
     * When both parts are zero none of the branches runs and the text is left as it was.
     */
    private void displayCTC(long lakhs, long thousands, TextView CTC) {
        if (lakhs != 0 && thousands != 0) {
            CTC.setText(lakhs + " Lakhs " + thousands + " Thousand");
        } else if (lakhs == 0 && thousands != 0) {
            CTC.setText(thousands + " Thousand");
        } else if (thousands == 0 && lakhs != 0) {
            CTC.setText(lakhs + " Lakhs");
        }
    }

    /**
     * Redraws the skills grid two per row from skillsList, adopting that list as skills and as the
     * profile's list, with one 'Add More' tile at the end. For example, [A, B, C] becomes rows (A,
     * B) and (C, Add More), and [A, B] becomes (A, B) and (Add More, blank); a null list shows the
     * 'Add More' tile alone.
     */
    private void showSkills(ArrayList<String> skillsList) {
        try {
            if (skillsList == null)
                skillsList = new ArrayList<>();
            this.skills = skillsList;

            // The old marker is removed before a new one is appended, so the marker sits last when
            // the list is redrawn repeatedly.
            if (skills.contains("Add More"))
                skills.remove("Add More");

            skills.add("Add More");
            LinearLayout skillsContainer = (LinearLayout) this.view.findViewById(R.id.linear_edit_profile_skills);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final TextView addSkills = (TextView) this.view.findViewById(R.id.editTxt_profile_skills);
            View view = null;
            // The container is emptied first, so each call rebuilds the whole grid.
            removeAllViews(skillsContainer);
            for (int i = 0; i < skills.size(); i++) {
                final int index = i;
                // Even indices inflate a new row and fill its first block; odd indices fill the
                // second block of that row and add the row to the container.
                if (i % 2 == 0) {
                    view = inflater.inflate(R.layout.layout_skills, null);
                    final TextView skillBlockOne = (TextView) view.findViewById(R.id.txt_skill_block_one);
                    final ImageView removeSkillOne = (ImageView) view.findViewById(R.id.img_remove_skill_one);
                    RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_skill_block_one);
                    ImageView imgPlus = (ImageView) view.findViewById(R.id.img_add_more_skill);
                    if (!skills.get(i).equalsIgnoreCase("Add More")) {
                        imgPlus.setVisibility(View.GONE);
                        removeSkillOne.setVisibility(View.VISIBLE);
                        relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_skill_block));
                        // Skill codes are shown by their reference names; the list keeps the
                        // codes.
                        skillBlockOne.setText(databaseHelper.getRefName("skills", skills.get(i)));
                        skillBlockOne.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_skill_block));
                        skillBlockOne.setTextColor(getResources().getColor(R.color.white));
                        skillBlockOne.setTypeface(null, Typeface.NORMAL);
                    } else {
                        imgPlus.setVisibility(View.VISIBLE);
                        removeSkillOne.setVisibility(View.GONE);
                        relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_skill_add_more));
                        skillBlockOne.setText("Add More");
                        skillBlockOne.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_skill_add_more));
                        skillBlockOne.setTextColor(getResources().getColor(R.color.dark_grey));
                        skillBlockOne.setTypeface(null, Typeface.BOLD);
                        // The 'Add More' tile forwards its click to the skills view, which opens
                        // ListActivity for skills.
                        skillBlockOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addSkills.performClick();
                            }
                        });
                    }

                    // index is fixed per tile; removing it and redrawing rebuilds every tile, so
                    // the later indices shift along with the list.
                    removeSkillOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            skills.remove(index);
                            showSkills(skills);
                        }
                    });
                    // A row started at the last index is added here with its second block
                    // invisible, since no odd index follows to add it.
                    if (i == skills.size() - 1) {
                        RelativeLayout skillBlockTwoBase = (RelativeLayout) view.findViewById(R.id.relative_skill_block_two);
                        skillsContainer.addView(view);
                        skillBlockTwoBase.setVisibility(View.INVISIBLE);
                    }
                } else {
                    final TextView skillBlockTwo = (TextView) view.findViewById(R.id.txt_skill_block_two);
                    ImageView removeSkillTwo = (ImageView) view.findViewById(R.id.img_remove_skill_two);
                    RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_skill_block_two);
                    ImageView imgPlus = (ImageView) view.findViewById(R.id.img_add_more_skill_two);
                    if (!skills.get(i).equalsIgnoreCase("Add More")) {
                        imgPlus.setVisibility(View.GONE);
                        removeSkillTwo.setVisibility(View.VISIBLE);
                        skillBlockTwo.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_skill_block));
                        relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_skill_block));
                        skillBlockTwo.setText(databaseHelper.getRefName("skills", skills.get(i)));
                        skillBlockTwo.setTypeface(null, Typeface.NORMAL);
                    } else {
                        imgPlus.setVisibility(View.VISIBLE);
                        removeSkillTwo.setVisibility(View.GONE);
                        skillBlockTwo.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_skill_add_more));
                        relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_skill_add_more));
                        skillBlockTwo.setText("Add More");
                        skillBlockTwo.setTypeface(null, Typeface.BOLD);
                        skillBlockTwo.setTextColor(getResources().getColor(R.color.dark_grey));
                        skillBlockTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addSkills.performClick();
                            }
                        });
                    }
                    removeSkillTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            skills.remove(index);
                            showSkills(skills);
                        }
                    });
                    skillsContainer.addView(view);
                }
            }

            // Keeps the model pointing at the list that now carries the marker.
            if (viewProfileModel != null && viewProfileModel.getProfile() != null) {
                viewProfileModel.getProfile().setSkills(skills);
            }

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

    }

    private void removeAllViews(LinearLayout linearLayout) {
        if (linearLayout.getChildCount() > 0)
            linearLayout.removeAllViews();
    }

    /**
     * Checks the required fields in a fixed order and stops at the first failure: it sets that
     * field's error, focuses it and, 5 ms later, asks its parent to bring it into view. Order:
     * first name, last name, gender, DOB text, birth year, current location, education, college,
     * graduation year, experience, company, designation, availability.
     */
    private boolean validateInputs() {
        final EditText firstName = (EditText) view.findViewById(R.id.edit_profile_first_name);
        final EditText lastName = (EditText) view.findViewById(R.id.edit_profile_last_name);
        final TextView currentLoc = (TextView) view.findViewById(R.id.edit_profile_current_location);
        final TextView txtExperience = (TextView) getActivity().findViewById(R.id.edit_profile_experience);
        final TextView txtHighestEducation = (TextView) view.findViewById(R.id.edit_profile_education);
        final TextView txtCollegeGraduation = (TextView) view.findViewById(R.id.txt_edit_profile_college);
        final TextView eduYear = (TextView) view.findViewById(R.id.edit_profile_graduation_year);
        TextView addSkills = (TextView) view.findViewById(R.id.editTxt_profile_skills);
        final TextView txtDOB = (TextView) view.findViewById(R.id.edit_profile_dob);
        final TextView editCurCompany = (TextView) view.findViewById(R.id.edit_profile_company);
        final TextView txtAvailability = (TextView) view.findViewById(R.id.edit_profile_available_in);
        final TextView genderError = (TextView) getActivity().findViewById(R.id.edit_profile_gender_other);

        // All errors are cleared first, so only the current failure is marked.
        firstName.setError(null);
        lastName.setError(null);
        txtDOB.setError(null);
        currentLoc.setError(null);
        eduYear.setError(null);
        txtExperience.setError(null);
        txtHighestEducation.setError(null);
        genderError.setError(null);
        addSkills.setError(null);
        txtCollegeGraduation.setError(null);
        editCurCompany.setError(null);
        editDesignation.setError(null);
        txtAvailability.setError(null);
        final Handler handler = new Handler();
        try {
            if (!CommonUtil.checkNull(firstName.getText().toString())) {
                firstName.requestFocus();
                firstName.setError(getResources().getString(R.string.error_empty_first_name));
                handler.postDelayed(new Runnable() {
                    public void run() {
                        firstName.getParent().requestChildFocus(firstName, firstName);
                    }
                }, 5);
                return false;
            } else if (!CommonUtil.checkNull(lastName.getText().toString())) {
                lastName.setError(getResources().getString(R.string.error_empty_last_name));
                lastName.requestFocus();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        lastName.getParent().requestChildFocus(lastName, lastName);
                    }
                }, 5);
                return false;
            } else if (viewProfileModel.getProfile().getGender() == null) {
                genderError.requestFocus();
                genderError.setError(getResources().getString(R.string.error_empty_gender));
                handler.postDelayed(new Runnable() {
                    public void run() {
                        genderError.getParent().requestChildFocus(genderError, genderError);
                    }
                }, 5);
                return false;
            } else if (!CommonUtil.checkNull(txtDOB.getText().toString())) {
                txtDOB.requestFocus();
                txtDOB.setError(getResources().getString(R.string.error_empty_dob));
                handler.postDelayed(new Runnable() {
                    public void run() {
                        txtDOB.getParent().requestChildFocus(txtDOB, txtDOB);
                    }
                }, 5);
                return false;
            } else if (dobYear > (Calendar.getInstance().get(Calendar.YEAR) - 5)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.error_empty_dob), Toast.LENGTH_LONG).show();
                txtDOB.setError(getResources().getString(R.string.error_empty_dob));
                txtDOB.requestFocus();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        txtDOB.getParent().requestChildFocus(txtDOB, txtDOB);
                    }
                }, 5);
                return false;
            } else if (!CommonUtil.checkNull(currentLoc.getText().toString())) {
                currentLoc.setError(getResources().getString(R.string.error_empty_cur_loc));
                currentLoc.requestFocus();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        currentLoc.getParent().requestChildFocus(currentLoc, currentLoc);
                    }
                }, 5);
                return false;
            } else if (!CommonUtil.checkNull(txtHighestEducation.getText().toString())) {
                txtHighestEducation.setError(getResources().getString(R.string.error_empty_education));
                txtHighestEducation.requestFocus();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        txtHighestEducation.getParent().requestChildFocus(txtHighestEducation, txtHighestEducation);
                    }
                }, 5);
                return false;
            } else if (!CommonUtil.checkNull(txtCollegeGraduation.getText().toString()) || txtCollegeGraduation.getText().toString().equalsIgnoreCase("null")) {
                txtCollegeGraduation.requestFocus();
                txtCollegeGraduation.setError(getResources().getString(R.string.error_empty_graduation));
                handler.postDelayed(new Runnable() {
                    public void run() {
                        txtCollegeGraduation.getParent().requestChildFocus(txtCollegeGraduation, txtCollegeGraduation);
                    }
                }, 5);
                return false;
            } else if (!CommonUtil.checkNull(eduYear.getText().toString()) || eduYear.getText().toString().equalsIgnoreCase("null")) {
                eduYear.requestFocus();
                eduYear.setError(getResources().getString(R.string.error_empty_graduation));
                handler.postDelayed(new Runnable() {
                    public void run() {
                        eduYear.getParent().requestChildFocus(eduYear, eduYear);
                    }
                }, 5);
                return false;
            } else if (!isFresher && !CommonUtil.checkNull(txtExperience.getText().toString()) && viewProfileModel.getProfile().getExpTot() == 0) {
                txtExperience.setError(getResources().getString(R.string.error_empty_exp));
                txtExperience.requestFocus();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        txtExperience.getParent().requestChildFocus(txtExperience, txtExperience);
                    }
                }, 5);
                return false;
            } else if ((!isFresher && !CommonUtil.checkNull(editCurCompany.getText().toString())) || editCurCompany.getText().toString().equalsIgnoreCase("null")) {
                editCurCompany.setError(getResources().getString(R.string.error_empty_cur_company));
                editCurCompany.requestFocus();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        editCurCompany.getParent().requestChildFocus(editCurCompany, editCurCompany);
                    }
                }, 5);
                return false;
            } else if (!isFresher && !CommonUtil.checkNull(editDesignation.getText().toString())) {
                editDesignation.setError(getResources().getString(R.string.error_empty_cur_designation));
                editDesignation.requestFocus();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        editDesignation.getParent().requestChildFocus(editDesignation, editDesignation);
                    }
                }, 5);
                return false;
            } else if (!CommonUtil.checkNull(txtAvailability.getText().toString())) {
                txtAvailability.setError(getResources().getString(R.string.error_empty_availability));
                txtAvailability.requestFocus();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        txtAvailability.getParent().requestChildFocus(txtAvailability, txtAvailability);
                    }
                }, 5);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return true;
    }

    /**
     * Alert saying a video profile is needed; OK runs the same permission and front camera checks
     * as the video entry point.
     */
    private void displayError() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), ALERT_DIALOG_LIGHT);
            dialogBuilder.setTitle(getResources().getString(R.string.alert));
            dialogBuilder.setMessage("Video profile is mandatory to proceed");
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        if (checkFrontCamera()) {
                            Intent intent = new Intent(getActivity(), PreVideoProfileActivity.class);
                            startActivityForResult(intent, VIDEO_PROFILE_REQ_CODE);
                        } else {
                            displayNoFrontCamera();
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                            requestPermissions(permissions, MY_PERMISSIONS_REQUEST_CAMERA);
                        }
                    }

                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.show();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Save path, with the inline progress row shown. Outside the interview a chosen picture is
     * uploaded first, and the profile update follows in imageUploadRes or imageUploadError.
     * Without a picture the model goes to updateProfile when online; inside the interview it is
     * stored in the database, an upload service is started and PostInterviewFragment replaces this
     * fragment.
     */
    private void callAPI() {
        showProgress(true);
        try {
            // A picture chosen in the gallery or camera leaves a path in uri; without one the
            // profile is sent on its own.
            if (uri != null && CommonUtil.checkNull(uri.getPath())) {
                if (!fromInterview) {
                    // ImageUploadTask reports back to this fragment through imageUploadRes or
                    // imageUploadError.
                    imageUploadTask = new ImageUploadTask(getActivity(), this, uri, "Image", "");
                } else {
                    new ImageUploadAsynTask(getActivity(), viewProfileModel, uri, dataAfterInterview,
                            authenticationResponse);
                    // Inside the interview with a picture, PostInterviewFragment takes over with
                    // the interview's start and end times, job and pre-interview data.
                    final Fragment fragment = new PostInterviewFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("BUNDLE_START_TIME", dataAfterInterview.getInterviewStartTime());
                    bundle.putSerializable("BUNDLE_END_TIME", dataAfterInterview.getInterviewEndTime());
                    bundle.putSerializable("jobData", dataAfterInterview.getJob());
                    bundle.putSerializable("pre_int_data", dataAfterInterview.getPreInterviewData());
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.frame_interview, fragment);
                    fragmentTransaction.commit();
                }
            } else {
                if (!fromInterview) {
                    Gson gson = new Gson();
                    ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                    if (connectionDetector.checkDataConnection()) {
                        task = new BackendTask(this, getActivity());
                        task.getData(gson.toJson(viewProfileModel), "updateProfile");
                    } else {
                        // Offline outside the interview, only a toast appears and nothing is sent.
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_no_connectivity), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // Interview saves are stored locally under the login email before the upload
                    // service starts.
                    new DatabaseHelper(getActivity()).updateProfileData(authenticationResponse.getEmail(), viewProfileModel);

                    // The chain starts the first of the upload service classes for which
                    // isMyServiceRunning returns false, passing the job ID, the training flag and
                    // the paid flag when interview data exists.
                    if (!isMyServiceRunning(InterviewUploadServiceAmazonS3.class)) {
                        Intent intent = new Intent(getActivity(), InterviewUploadServiceAmazonS3.class);
                        if (dataAfterInterview != null) {
                            intent.putExtra("BUNDLE_JOB_ID", dataAfterInterview.getJobID());
                            intent.putExtra("practice_training", dataAfterInterview.getJob().isTraining());
                            intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", dataAfterInterview.isPaidInterview());
                        }
                        getActivity().startService(intent);
                    } else if (!isMyServiceRunning(InterviewUploadServiceAmazonS31.class)) {
                        Intent intent = new Intent(getActivity(), InterviewUploadServiceAmazonS31.class);
                        if (dataAfterInterview != null) {
                            intent.putExtra("BUNDLE_JOB_ID", dataAfterInterview.getJobID());
                            intent.putExtra("practice_training", dataAfterInterview.getJob().isTraining());
                            intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", dataAfterInterview.isPaidInterview());
                        }
                        getActivity().startService(intent);
                    } else if (!isMyServiceRunning(InterviewUploadServiceAmazonS32.class)) {
                        Intent intent = new Intent(getActivity(), InterviewUploadServiceAmazonS32.class);
                        if (dataAfterInterview != null) {
                            intent.putExtra("BUNDLE_JOB_ID", dataAfterInterview.getJobID());
                            intent.putExtra("practice_training", dataAfterInterview.getJob().isTraining());
                            intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", dataAfterInterview.isPaidInterview());
                        }
                        getActivity().startService(intent);
                    } else if (!isMyServiceRunning(InterviewUploadServiceAmazonS33.class)) {
                        Intent intent = new Intent(getActivity(), InterviewUploadServiceAmazonS33.class);
                        if (dataAfterInterview != null) {
                            intent.putExtra("BUNDLE_JOB_ID", dataAfterInterview.getJobID());
                            intent.putExtra("practice_training", dataAfterInterview.getJob().isTraining());
                            intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", dataAfterInterview.isPaidInterview());
                        }
                        getActivity().startService(intent);
                    } else if (!isMyServiceRunning(InterviewUploadServiceAmazonS34.class)) {
                        Intent intent = new Intent(getActivity(), InterviewUploadServiceAmazonS34.class);
                        if (dataAfterInterview != null) {
                            intent.putExtra("BUNDLE_JOB_ID", dataAfterInterview.getJobID());
                            intent.putExtra("practice_training", dataAfterInterview.getJob().isTraining());
                            intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", dataAfterInterview.isPaidInterview());
                        }
                        getActivity().startService(intent);
                    } else if (!isMyServiceRunning(InterviewUploadServiceAmazonS35.class)) {
                        Intent intent = new Intent(getActivity(), InterviewUploadServiceAmazonS35.class);
                        if (dataAfterInterview != null) {
                            intent.putExtra("BUNDLE_JOB_ID", dataAfterInterview.getJobID());
                            intent.putExtra("practice_training", dataAfterInterview.getJob().isTraining());
                            intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", dataAfterInterview.isPaidInterview());
                        }
                        getActivity().startService(intent);
                    } else if (!isMyServiceRunning(InterviewUploadServiceAmazonS36.class)) {
                        Intent intent = new Intent(getActivity(), InterviewUploadServiceAmazonS36.class);
                        if (dataAfterInterview != null) {
                            intent.putExtra("BUNDLE_JOB_ID", dataAfterInterview.getJobID());
                            intent.putExtra("practice_training", dataAfterInterview.getJob().isTraining());
                            intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", dataAfterInterview.isPaidInterview());
                        }
                        getActivity().startService(intent);
                    } else if (!isMyServiceRunning(InterviewUploadServiceAmazonS37.class)) {
                        Intent intent = new Intent(getActivity(), InterviewUploadServiceAmazonS37.class);
                        if (dataAfterInterview != null) {
                            intent.putExtra("BUNDLE_JOB_ID", dataAfterInterview.getJobID());
                            intent.putExtra("practice_training", dataAfterInterview.getJob().isTraining());
                            intent.putExtra("BUNDLE_IS_PAID_INTERVIEW", dataAfterInterview.isPaidInterview());
                        }
                        getActivity().startService(intent);
                    }

                    // Both interview branches end on PostInterviewFragment in frame_interview with
                    // the same four arguments; dataAfterInterview must be non-null here.
                    Fragment fragment = new PostInterviewFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("BUNDLE_START_TIME", dataAfterInterview.getInterviewStartTime());
                    bundle.putSerializable("BUNDLE_END_TIME", dataAfterInterview.getInterviewEndTime());
                    bundle.putSerializable("jobData", dataAfterInterview.getJob());
                    bundle.putSerializable("pre_int_data", dataAfterInterview.getPreInterviewData());
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.frame_interview, fragment);
                    fragmentTransaction.commit();
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        return false;
    }

    /**
     * BackendTask reply for updateProfile. fromDelete separates a video delete from a profile
     * save, and in both a result code of 10001 leads to the success handling.
     */
    @Override
    public void requestCompleted(Object response) {
        super.requestCompleted(response);
        try {
            if (!fromDelete) {
                // Hides the inline progress row that callAPI showed.
                showProgress(false);
                if (response != null) {
                    Gson gson = new Gson();
                    GenericRes updateProfileRes = gson.fromJson((String) response, GenericRes.class);
                    // On success: analytics, the success dialog, the local database update, the
                    // hasProfile flag and a refresh of the host's user info.
                    if (updateProfileRes != null && updateProfileRes.getStatus().getResCode() == 10001) {

                        ((MainActivity) getActivity()).trackEventData(EPConstants.G_ANALYTICS_EVENT_FIRST_PROFILE_UPLOAD_COMPLETE, "Edit profile");
                        showSuccessDialog();
                        try {
                            SharedPreferences preferences = getActivity().getSharedPreferences("ES_preference", Context.MODE_PRIVATE);

                            // The event payload holds the screen, current time, optional job ID,
                            // login email and the time since PREF_APP_START_TIME.
                            PayloadBuilder builder = new PayloadBuilder();
                            builder.putAttrString("screen", EPConstants.ANALYTICS_SCREEN_EDIT_PROFILE);
                            builder.putAttrString("time", CommonUtil.getCurrentTime());
                            if (jobData != null && CommonUtil.checkNull(jobData.getJobID())) {
                                builder.putAttrString("jobID", jobData.getJobID());
                            }
                            builder.putAttrString("user", preferences.getString("login_email", ""));
                            builder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(preferences.getString("PREF_APP_START_TIME", ""),
                                    CommonUtil.getCurrentTime()));
                            if (moEHelper != null) {
                                moEHelper.trackEvent(EPConstants.ANALYTICS_EVENT_PROFILE_UPDATED, builder.build());
                            }

                        } catch (Exception e) {
                            if (CommonUtil.isPrintDebug()) {
                                e.printStackTrace();
                            }
                            Crashlytics.logException(e);
                        }
                        UserInfo userInfo;

                        // The email comes from the host's user info, SuperActivity or
                        // SuperInterviewActivity depending on fromInterview; the same UserInfo is
                        // reused for updateHasProfile.
                        databaseHelper.updateProfileData(
                                !fromInterview ? (userInfo = ((SuperActivity) getActivity()).getUserInfo()).getEmail() : (userInfo = ((SuperInterviewActivity) getActivity()).getUserInfo()).getEmail(), viewProfileModel);
                        databaseHelper.updateHasProfile(true, userInfo.getEmail());

                        if (!fromInterview)
                            ((SuperActivity) getActivity()).PopulateUserInfo();
                        else
                            ((SuperInterviewActivity) getActivity()).PopulateUserInfo();
                    } else {
                        if (getActivity() != null)
                            showErrorDialog();
                    }
                } else {
                    showErrorDialog();
                }
            } else {
                // Delete reply: the dialog shown by deleteAPI is dismissed before the reply is
                // parsed.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (response != null) {
                    Gson gson = new Gson();

                    GenericRes genericRes = gson.fromJson((String) response, GenericRes.class);
                    if (genericRes != null && genericRes.getStatus().getResCode() == 10001) {
                        if (moEHelper != null) {
                            moEHelper.setUserAttribute("Video Profile", false);
                        }
                        // A successful delete shows the add-video panel again and clears the video
                        // URL in the model and, through the database helper's email-and-string
                        // update, locally.
                        LinearLayout linearEditProfileVideo = (LinearLayout) view.findViewById(R.id.relative_edit_profile_video);
                        RelativeLayout relativeVideoView = (RelativeLayout) view.findViewById(R.id.relative_edit_profile_video_view);
                        linearEditProfileVideo.setVisibility(View.VISIBLE);
                        relativeVideoView.setVisibility(View.GONE);
                        viewProfileModel.setVideoProfileURL("");
                        new DatabaseHelper(getActivity()).updateProfileData(
                                (authenticationResponse.getEmail()), "");
                    } else {
                        // A failed delete offers a retry through deleteErrorDialog.
                        deleteErrorDialog();
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * OK with a job pops any stacked 'JobsDetailFragment' entry inclusive and opens a new
     * JobsDetailFragment in frame_main with the job, access code and edit_profile marker; without
     * a job it pops the back stack immediately.
     */
    private void showSuccessDialog() {
        try {
            if (getActivity() != null) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), ALERT_DIALOG_LIGHT);
                dialogBuilder.setTitle(getResources().getString(R.string.alert));
                dialogBuilder.setMessage("Thank you for updating your profile.");
                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (jobData != null) {
                            Fragment fragment = new JobsDetailFragment();
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            Bundle bundle = new Bundle();
                            bundle.putString("BUNDLE_JOB_ID", jobData.getJobID());
                            bundle.putString("edit_profile", "edit_profile");
                            bundle.putBoolean("JOBS", true);
                            bundle.putString("access_code", accessCode);
                            bundle.putSerializable("jobData", jobData);
                            fragment.setArguments(bundle);
                            fragmentManager.popBackStack("JobsDetailFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            fragmentTransaction.replace(R.id.frame_main, fragment);
                            fragmentTransaction.commit();
                        } else {
                            if (getActivity() != null)
                                getFragmentManager().popBackStackImmediate();
                        }
                    }
                });

                dialogBuilder.show();
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Failure of an updateProfile request: a save shows the error dialog and hides the progress
     * row, a delete dismisses its dialog and offers a retry.
     */
    @Override
    public void errorCallBack(Object response) {
        super.errorCallBack(response);
        if (!fromDelete) {
            showErrorDialog();
            showProgress(false);
        } else {
            if (progressDialog != null)
                progressDialog.dismiss();
            deleteErrorDialog();
        }
    }

    /**
     * Try Again calls deleteAPI again, which shows a new progress dialog and sends the request
     * once more.
     */
    public void deleteErrorDialog() {
        try {
            if (getActivity() != null) {
                Resources r = getResources();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), ALERT_DIALOG_LIGHT);
                dialogBuilder.setTitle(r.getString(R.string.alert));
                dialogBuilder.setMessage("Unable to delete video please try again");
                dialogBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteAPI();
                    }
                });
                dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.show();
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Swaps the update button for the progress row; while hidden, the button cannot be tapped
     * again during a save.
     */
    private void showProgress(boolean show) {
        try {
            TextView updateProfile = (TextView) view.findViewById(R.id.text_edit_profile_update);
            LinearLayout progress = (LinearLayout) view.findViewById(R.id.linear_edit_profile_progress);
            if (show) {
                updateProfile.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            } else {
                updateProfile.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Called by ImageUploadTask with the uploaded picture's address, which becomes profilePic
     * before the profile is sent. The task started here is a local variable, so onPause does not
     * cancel it.
     */
    @Override
    public void imageUploadRes(Object response) {
        super.imageUploadRes(response);
        try {
            Gson gson = new Gson();
            // A response that is not a String throws ClassCastException here, which ends in the
            // error dialog.
            viewProfileModel.getProfile().setProfilePic((String) response);
            BackendTask task = new BackendTask(this, getActivity());
            task.getData(gson.toJson(viewProfileModel), "updateProfile");
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog();
        }
    }

    private void showErrorDialog() {
        try {
            if (getActivity() != null) {
                Resources r = getResources();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), ALERT_DIALOG_LIGHT);
                dialogBuilder.setTitle(r.getString(R.string.alert));
                dialogBuilder.setMessage(r.getString(R.string.error_edit_profile_failed));
                dialogBuilder.setPositiveButton(r.getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgress(false);
                    }
                });
                dialogBuilder.show();
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * A failed upload clears profilePic and still saves the rest of the profile.
     */
    @Override
    public void imageUploadError(Object response) {
        super.imageUploadError(response);
        Gson gson = new Gson();
        viewProfileModel.getProfile().setProfilePic("");
        BackendTask task = new BackendTask(this, getActivity());
        task.getData(gson.toJson(viewProfileModel), "updateProfile");
    }

    /**
     * Caches the non-empty company, college, availability code, preferred location code, expected
     * CTC and designation in ES_preference; initialiseUI reads them back when the server profile
     * lacks them. An empty value leaves the older cached value in place.
     */
    public void saveApplicationForm() {
        SharedPreferences applicationformPrefs = getActivity().getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = applicationformPrefs.edit();
        try {
            if (viewProfileModel.getProfile() != null
                    && CommonUtil.checkNull(viewProfileModel.getProfile().getCompCur())) {
                editor.putString("compCur", viewProfileModel.getProfile().getCompCur());
            }

            if (viewProfileModel.getProfile() != null
                    && CommonUtil.checkNull(viewProfileModel.getProfile().getCollegeName())) {
                editor.putString("collegeName", viewProfileModel.getProfile().getCollegeName());
            }

            if (viewProfileModel.getProfile() != null
                    && CommonUtil.checkNull(viewProfileModel.getProfile().getJoinIn())) {
                editor.putString("joinIn", viewProfileModel.getProfile().getJoinIn());
            }

            if (viewProfileModel.getProfile() != null
                    && CommonUtil.checkNull(viewProfileModel.getProfile().getPreferredLocationID())) {
                editor.putString("locationPrf", viewProfileModel
                        .getProfile().getPreferredLocationID());
            }

            if (viewProfileModel.getProfile() != null
                    && viewProfileModel.getProfile().getExpCTC() != 0) {
                // Stored as an int: intValue keeps the low 32 bits of the long amount.
                editor.putInt("expCTC", Long.valueOf(viewProfileModel.getProfile().getExpCTC()).intValue());
            }

            if (viewProfileModel.getProfile() != null
                    && CommonUtil.checkNull(viewProfileModel.getProfile().getCurrentDes())) {
                editor.putString("currentDes", viewProfileModel.getProfile().getCurrentDes());
            }
            // apply writes in the background; the in-memory values are visible to readers of the
            // same preferences at once.
            editor.apply();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Reads URI_PROFILE_VIDEO from the preference file named by R.string.first_check_login,
     * keeping the current uri_path when the key is absent, and stores the result in the field.
     */
    public String getUriFromPref() {
        try {
            SharedPreferences appPref = getActivity().getSharedPreferences(getString(R.string.first_check_login), Context.MODE_PRIVATE);
            uri_path = appPref.getString("URI_PROFILE_VIDEO", uri_path);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

        return uri_path;
    }

    /**
     * True when URL is non-empty and contains the file name of the stored local recording; for
     * example, a local path ending in 'abc.mp4' matches any URL containing 'abc.mp4'.
     */
    public boolean fileName(String URL) {
        boolean isExist = false;
        String uri_path = getUriFromPref();
        File file = new File(uri_path);
        if ((CommonUtil.checkNull(URL)) && (URL.contains(file.getName())))
            isExist = true;

        return isExist;
    }

    /**
     * Deletes the local recording on a background thread through DeleteVideoTask.
     */
    private void deleteVideoFile(String uri_path) {
        try {
            new DeleteVideoTask().execute(uri_path);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
            }
        }
    }

    /**
     * Clears the video by sending a fresh model holding only the action 'videoUpload', the email,
     * the token and an empty video URL to updateProfile; fromDelete routes the reply. The local
     * variable shadows the field, so the edited profile is not part of this request.
     */
    private void deleteAPI() {
        try {
            fromDelete = true;
            progressDialog = new ProgressDialog(getActivity(), ALERT_DIALOG_LIGHT);
            progressDialog.setMessage("Please Wait..");
            progressDialog.setIndeterminate(false);
            progressDialog.show();

            ViewProfileModel viewProfileModel = new ViewProfileModel();
            viewProfileModel.setAction("videoUpload");
            viewProfileModel.setEmailID(authenticationResponse.getEmail());
            viewProfileModel.setUserSecurityToken(authenticationResponse
                    .getUserSecurityToken());
            viewProfileModel.setVideoProfileURL("");
            Gson gson = new Gson();
            BackendTask task = new BackendTask(this, getActivity());
            task.getData(gson.toJson(viewProfileModel), "updateProfile");
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Requires both the camera and the front camera system features, then confirms by opening a
     * camera; any exception gives false.
     */
    protected boolean checkFrontCamera() {
        boolean available = false;
        try {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                available = checkFrontCameraForHardWareIssues();
            } else
                available = false;
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
        return available;
    }

    /**
     * Opens camera index 1 and releases it in finally, so the camera is free again for the
     * recorder; a failure to open counts as unavailable.
     */
    private boolean checkFrontCameraForHardWareIssues() {
        boolean frontCameraAvailable;
        Camera cam = null;
        try {
            cam = Camera.open(1);
            frontCameraAvailable = cam != null;
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            CommonUtil.isPrintDebug();
            frontCameraAvailable = false;
        } finally {
            if (cam != null) {
                cam.release();
            }
        }
        return frontCameraAvailable;
    }

    /**
     * Logs the missing camera to the host's tracker, to AnalyticsHelper (with campaign fields when
     * a referral code is stored) and to MoEHelper, then tells the user. Failures in the analytics
     * part do not stop the alert.
     */
    public void displayNoFrontCamera() {
        try {
            if (!fromInterview) {
                ((MainActivity) getActivity()).trackEventData(EPConstants.GOOGLE_ANALYTICS_EVENT_ERROR_VIDEO_PROFILE, "Edit profile");
                ((MainActivity) getActivity()).trackScreenData("Edit profile screen");
            } else {
                ((InterviewActivity) getActivity()).trackEventData(EPConstants.GOOGLE_ANALYTICS_EVENT_ERROR_VIDEO_PROFILE, "Edit profile");
            }

            try {
                // Loads the campaign fields used just below.
                getCampaignSharedPref();
                AnalyticsHelper analyticsHelper = new AnalyticsHelper(getActivity());
                SharedPreferences preferences = getActivity().getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
                PayloadBuilder builder = new PayloadBuilder();
                builder.putAttrString("screen", EPConstants.ANALYTICS_SCREEN_EDIT_PROFILE);
                builder.putAttrString("time", CommonUtil.getCurrentTime());
                builder.putAttrString("cause", "noFrontCam");
                if (jobData != null && CommonUtil.checkNull(jobData.getJobID())) {
                    builder.putAttrString("jobID", jobData.getJobID());
                }
                builder.putAttrString("user", preferences.getString("login_email", ""));
                builder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(preferences.getString("PREF_APP_START_TIME", ""),
                        CommonUtil.getCurrentTime()));
                // With a stored referral code the shared job ID and campaign values are sent;
                // otherwise the current job's ID, or an empty string, is sent without them.
                if (CommonUtil.checkNull(sharedReferralCode)) {
                    analyticsHelper.pushAnalyticsData(sharedJobID, EPConstants.ANALYTICS_EVENT_ERROR_VIDEO_PROFILE, "", EPConstants.ANALYTICS_SCREEN_EDIT_PROFILE,
                            utm_source, utm_medium, utm_term, sharedReferralCode);
                    builder.putAttrString("utm_source", utm_source);
                    builder.putAttrString("utm_medium", utm_medium);
                    builder.putAttrString("utm_term", utm_term);
                    builder.putAttrString("referralCode", sharedReferralCode);
                } else {
                    analyticsHelper.pushAnalyticsData(jobData != null ? jobData.getJobID() : "", EPConstants.ANALYTICS_EVENT_ERROR_VIDEO_PROFILE, "", EPConstants.ANALYTICS_SCREEN_EDIT_PROFILE
                    );
                }
                if (moEHelper != null) {
                    moEHelper.trackEvent(EPConstants.ANALYTICS_EVENT_ERROR_VIDEO_PROFILE, builder.build());
                }

            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ALERT_DIALOG_LIGHT);
            builder.setTitle(getResources().getString(R.string.alert));
            builder.setMessage(getActivity().getResources().getString(R.string.need_front_cam));
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

    }

    /**
     * Reads referral code, shared job ID and the three campaign values from the 'Campaign'
     * preferences into fields, each defaulting to an empty string.
     */
    public void getCampaignSharedPref() {
        try {
            SharedPreferences appPref = getActivity().getSharedPreferences("Campaign", Context.MODE_PRIVATE);
            sharedReferralCode = appPref.getString("SHARED_REFER_CODE", "");
            sharedJobID = appPref.getString("SHARED_JOB_ID", "");
            utm_source = appPref.getString("utm_source", "");
            utm_medium = appPref.getString("utm_medium", "");
            utm_term = appPref.getString("app_or_job_or_tile", "");
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * true asks to delete the video, false asks to record a new one; OK then deletes through
     * deleteAPI or starts the recorder after the permission and camera checks.
     */
    private void confirmationDeleteDialog(final boolean flag) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ALERT_DIALOG_LIGHT);
            builder.setTitle(getResources().getString(R.string.alert));
            if (flag) {
                builder.setMessage(getResources().getString(R.string.confirm_delete_video));
            } else {
                builder.setMessage(getResources().getString(R.string.confirm_retake_video));
            }
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (flag) {
                        // The local file is deleted only when it is the recording that the profile
                        // URL points at; the server delete runs either way.
                        if (CommonUtil.checkNull(uri_path) && fileName(viewProfileModel.getVideoProfileURL())) {
                            deleteVideoFile(uri_path);
                        }
                        deleteAPI();
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                            if (checkFrontCamera()) {
                                Intent intent = new Intent(getActivity(), PreVideoProfileActivity.class);
                                startActivityForResult(intent, VIDEO_PROFILE_REQ_CODE);
                            } else {
                                displayNoFrontCamera();
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                                requestPermissions(permissions, MY_PERMISSIONS_REQUEST_CAMERA);
                            }
                        }
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Reply to the getProfile request from callProfileAPI. The progress dialog is dismissed first,
     * and nothing more happens if the fragment has lost its activity or the reply is null.
     */
    @Override
    public void requestProfileCompleted(Object response) {
        super.requestProfileCompleted(response);
        if (progressDialog != null)
            progressDialog.dismiss();
        try {
            if (getActivity() != null) {
                if (response != null) {
                    Gson gson = new Gson();
                    ViewProfileRes viewProfileRes = gson.fromJson((String) response, ViewProfileRes.class);
                    Log.d(TAG, "@#$%%^%^&: " + viewProfileRes.toString());
                    // Success replaces the model, caches it locally and builds the UI; any other
                    // reply shows an error dialog whose OK leaves the screen.
                    if (viewProfileRes.getResponse() != null && viewProfileRes.getStatus().getResCode() == 10001) {
                        viewProfileModel = viewProfileRes.getResponse();
                        databaseHelper.updateProfileData(authenticationResponse.getEmail(), viewProfileRes.getResponse());
                        initialiseUI();
                    } else {
                        displayErrorCallback();
                    }
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * A failed fetch dismisses the dialog and shows the same error dialog as an unsuccessful
     * reply.
     */
    @Override
    public void errorProfileCallBack(Object response) {
        super.errorProfileCallBack(response);
        if (progressDialog != null)
            progressDialog.dismiss();
        displayErrorCallback();
    }

    /**
     * OK presses back through the activity, so the screen is left without a loaded profile.
     */
    private void displayErrorCallback() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), ALERT_DIALOG_LIGHT);
            dialogBuilder.setTitle(getResources().getString(R.string.alert));
            dialogBuilder.setMessage(getResources().getString(R.string.error_some_prob));
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getActivity().onBackPressed();
                }
            });
            dialogBuilder.show();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Handles the answers to the three permission prompts: the camera opens for a picture, the
     * recorder opens for a video, or the gallery opens; a denial shows displayErrorForMarshmallow
     * with a message for that prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        int chk = 0;
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults != null && grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent intent = new Intent(
                                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        // start the image capture Intent
                        startActivityForResult(intent, TAKE_PICTURE);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                } else {
                    // chk counts denied CAMERA or WRITE_EXTERNAL_STORAGE entries; both rationale
                    // branches count the same way, so any such denial shows the settings dialog.
                    int len = permissions.length;
                    for (int i = 0; i < len; i++) {
                        String permission = permissions[i];
                        if (grantResults != null && grantResults[i] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean showRationale = shouldShowRequestPermissionRationale(permission);
                            if (!showRationale) {
                                // user also CHECKED "never ask again"
                                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
                                    chk++;
                                else if (Manifest.permission.CAMERA.equals(permission))
                                    chk++;
                            } else {
                                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
                                    chk++;
                                else if (Manifest.permission.CAMERA.equals(permission))
                                    chk++;
                            }
                        }

                    }
                    if (chk > 0) {
                        displayErrorForMarshmallow(getResources().getString(R.string.permission_take_picture));
                    }
                }
                return;
            }

            case MY_PERMISSIONS_REQUEST_CAMERA: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults != null && grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        if (checkFrontCamera()) {
                            Intent intent = new Intent(getActivity(), PreVideoProfileActivity.class);
                            startActivityForResult(intent, VIDEO_PROFILE_REQ_CODE);
                        } else {
                            displayNoFrontCamera();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                } else {
                    // chk counts denied CAMERA or WRITE_EXTERNAL_STORAGE entries as above; a
                    // denied RECORD_AUDIO alone leaves chk at 0 and shows no dialog.
                    int len = permissions.length;
                    for (int i = 0; i < len; i++) {
                        String permission = permissions[i];
                        if (grantResults != null && grantResults[i] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean showRationale = shouldShowRequestPermissionRationale(permission);
                            if (!showRationale) {
                                // user also CHECKED "never ask again"
                                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
                                    chk++;
                                else if (Manifest.permission.CAMERA.equals(permission))
                                    chk++;
                            } else {
                                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
                                    chk++;
                                else if (Manifest.permission.CAMERA.equals(permission))
                                    chk++;
                            }
                        }

                    }
                    if (chk > 0) {
                        displayErrorForMarshmallow(getResources().getString(R.string.permission_video_profile));
                    }
                }
                return;
            }

            case MY_PERMISSIONS_REQUEST_GALLERY: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults != null && grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickPhoto, request_code_gallery);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                } else {
                    // A denied WRITE_EXTERNAL_STORAGE shows the settings dialog; a denied
                    // READ_EXTERNAL_STORAGE alone shows nothing.
                    int len = permissions.length;
                    for (int i = 0; i < len; i++) {
                        String permission = permissions[i];
                        if (grantResults != null && grantResults[i] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean showRationale = shouldShowRequestPermissionRationale(permission);
                            if (!showRationale) {
                                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
                                    displayErrorForMarshmallow(getResources().getString(R.string.permission_gallery));
                            } else {
                                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
                                    displayErrorForMarshmallow(getResources().getString(R.string.permission_gallery));
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Retry opens this app's details screen in the system settings so permissions can be granted
     * by hand; the other button only closes the alert.
     */
    public void displayErrorForMarshmallow(String msg) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), ALERT_DIALOG_DARK);
            dialogBuilder.setTitle(getResources().getString(R.string.alert));
            dialogBuilder.setMessage(msg);
            dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                }
            });
            dialogBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.show();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Cancels the tracked BackendTask and restores the update button, so a save interrupted by
     * pausing shows no progress row on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (task != null) {
            task.cancelTask(true);

        }
        showProgress(false);

    }

    /**
     * Hides the keyboard as the fragment goes away, while the activity is still reachable.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null)
            CommonUtil.hideSoftKeyboard(getActivity());
    }

    /**
     * One click handler shared by most editable rows. It dispatches on the view id to keyboard
     * focus, gender selection, pickers or ListActivity; list clicks clear the field's error first
     * and, for education and college, set txtEducation or txtCollege.
     */
    public class OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // These two lookups use the fragment's view field; the local named view declared
                // below only hides the field from its declaration on, which is why the later
                // lookups spell out EditProfileFragment.this.view.
                final EditText firstName = (EditText) view.findViewById(R.id.edit_profile_first_name);
                final EditText lastName = (EditText) view.findViewById(R.id.edit_profile_last_name);
                final TextView view = (TextView) EditProfileFragment.this.view.findViewById(R.id.edit_profile_phone);
                final EditText editSpecialization = (EditText) EditProfileFragment.this.view.findViewById(R.id.edit_profile_specialization);
                final TextView genderError = (TextView) getActivity().findViewById(R.id.edit_profile_gender_other);
                final TextView currentLoc = (TextView) EditProfileFragment.this.view.findViewById(R.id.edit_profile_current_location);
                final TextView editCurCompany = (TextView) EditProfileFragment.this.view.findViewById(R.id.edit_profile_company);
                final TextView txtAvailability = (TextView) EditProfileFragment.this.view.findViewById(R.id.edit_profile_available_in);
                switch (v.getId()) {
                    case R.id.txt_add_video_edit_profile:
                        confirmationDeleteDialog(false);
                        break;
                    case R.id.txt_delete_video_edit_profile:
                        confirmationDeleteDialog(true);
                        break;
                    case R.id.linear_edit_profile_first_name:
                        // Tapping the row only focuses the field; tapping the field also attaches
                        // a watcher that clears its error once text is entered.
                        openKeyboard(firstName);
                        break;
                    case R.id.edit_profile_first_name:
                        openKeyboard(firstName);
                        ValidationCheck(firstName, getResources().getString(R.string.error_empty_first_name));
                        break;
                    case R.id.linear_edit_profile_last_name:
                        openKeyboard(lastName);
                        break;
                    case R.id.edit_profile_last_name:
                        openKeyboard(lastName);
                        ValidationCheck(lastName, getResources().getString(R.string.error_empty_last_name));
                        break;
                    case R.id.linear_profile_gender_male:
                        final TextView txtFemale1 = (TextView) getActivity().findViewById(R.id.edit_profile_gender_female);
                        final TextView txtMale1 = (TextView) getActivity().findViewById(R.id.edit_profile_gender_male);
                        final TextView txtOthers1 = (TextView) getActivity().findViewById(R.id.edit_profile_gender_other);
                        txtMale1.setTextColor(getResources().getColor(R.color.primary));
                        txtFemale1.setTextColor(getResources().getColor(R.color.black));
                        txtOthers1.setTextColor(getResources().getColor(R.color.black));
                        genderError.setError(null);
                        // Gender is stored as M, F or O; validateInputs only checks that one of
                        // them is set.
                        viewProfileModel.getProfile().setGender("M");
                        break;
                    case R.id.linear_profile_gender_female:
                        final TextView txtMale = (TextView) getActivity().findViewById(R.id.edit_profile_gender_male);
                        final TextView txtFemale = (TextView) getActivity().findViewById(R.id.edit_profile_gender_female);
                        final TextView txtOthers = (TextView) getActivity().findViewById(R.id.edit_profile_gender_other);
                        txtFemale.setTextColor(getResources().getColor(R.color.primary));
                        txtMale.setTextColor(getResources().getColor(R.color.black));
                        txtOthers.setTextColor(getResources().getColor(R.color.black));
                        genderError.setError(null);
                        viewProfileModel.getProfile().setGender("F");
                        break;
                    case R.id.linear_profile_gender_other:
                        final TextView txtFemale2 = (TextView) getActivity().findViewById(R.id.edit_profile_gender_female);
                        final TextView txtMale2 = (TextView) getActivity().findViewById(R.id.edit_profile_gender_male);
                        final TextView txtOthers2 = (TextView) getActivity().findViewById(R.id.edit_profile_gender_other);
                        txtMale2.setTextColor(getResources().getColor(R.color.black));
                        txtFemale2.setTextColor(getResources().getColor(R.color.black));
                        txtOthers2.setTextColor(getResources().getColor(R.color.primary));
                        genderError.setError(null);
                        viewProfileModel.getProfile().setGender("O");
                        break;
                    case R.id.layout_edit_profile_dob:
                        // The DOB view is found through the activity and handed to the date picker
                        // as its target.
                        datePicker((TextView) getActivity().findViewById(R.id.edit_profile_dob));
                        break;
                    case R.id.layout_edit_profile_homelacation:
                        currentLoc.setError(null);
                        displayList("locationCur");
                        break;
                    case R.id.edit_profile_current_location:
                        currentLoc.setError(null);
                        displayList("locationCur");
                        break;
                    case R.id.layout_edit_profile_preferred_location:
                        displayList("locationPrf");
                        break;
                    case R.id.edit_profile_preferred_location:
                        Log.d(TAG, "on click");
                        displayList("locationPrf");
                        break;
                    case R.id.layout_edit_profile_education:
                        txtEducation = (TextView) getActivity().findViewById(R.id.edit_profile_education);
                        txtEducation.setError(null);
                        displayList("eduHi");
                        break;
                    case R.id.edit_profile_education:
                        txtEducation = (TextView) getActivity().findViewById(v.getId());
                        txtEducation.setError(null);
                        displayList("eduHi");
                        break;
                    case R.id.linear_edit_profile_specialization:
                        openKeyboard(editSpecialization);
                        break;
                    case R.id.layout_edit_profile_college:
                        txtCollege = (TextView) EditProfileFragment.this.view.findViewById(R.id.txt_edit_profile_college);
                        txtCollege.setError(null);
                        displayList("collegeName");
                        break;
                    case R.id.txt_edit_profile_college:
                        txtCollege = (TextView) EditProfileFragment.this.view.findViewById(v.getId());
                        txtCollege.setError(null);
                        displayList("collegeName");
                        break;
                    case R.id.edit_profile_graduation_relative:
                        TextView txtEduYear = (TextView) getActivity().findViewById(R.id.edit_profile_graduation_year);
                        int year = (Calendar.getInstance().get(Calendar.YEAR));
                        // Graduation years run from 30 years back to 4 ahead; in year Y the wheel
                        // spans Y − 30 to Y + 4.
                        showPicker("Graduation Year", getResources().getString(R.string.year), "", year + 4, year - 30, 0, 0, txtEduYear);
                        break;
                    case R.id.layout_edit_profile_experience:
                        final TextView txtViewEx = (TextView) getActivity().findViewById(R.id.edit_profile_experience);
                        txtViewEx.setError(null);
                        // Experience wheels run 0 to 30 years and 0 to 11 months; the title comes
                        // from R.string.experience, which showPicker must match.
                        showPicker(getResources().getString(R.string.experience), getResources().getString(R.string.years), getResources().getString(R.string.months), 30, 0, 11, 0, txtViewEx);
                        break;
                    case R.id.edit_profile_experience:
                        final TextView txtView = (TextView) getActivity().findViewById(v.getId());
                        txtView.setError(null);
                        showPicker(getResources().getString(R.string.experience), getResources().getString(R.string.years), getResources().getString(R.string.months), 30, 0, 11, 0, txtView);
                        break;
                    case R.id.layout_edit_profile_current_company:
                        editCurCompany.setError(null);
                        displayList("compCur");
                        break;
                    case R.id.edit_profile_company:
                        editCurCompany.setError(null);
                        displayList("compCur");
                        break;
                    case R.id.linear_edit_profile_designation:
                        openKeyboard(editDesignation);
                        break;
                    case R.id.edit_profile_designation:
                        openKeyboard(editDesignation);
                        ValidationCheck(editDesignation, getResources().getString(R.string.error_empty_cur_designation));
                        break;
                    case R.id.layout_edit_profile_current_industry:
                        displayList("industry");
                        break;
                    case R.id.edit_profile_industry:
                        displayList("industry");
                        break;
                    case R.id.layout_edit_profile_availability:
                        txtAvailability.setError(null);
                        displayList("joinIn");
                        break;
                    case R.id.edit_profile_available_in:
                        txtAvailability.setError(null);
                        displayList("joinIn");
                        break;
                    case R.id.editTxt_profile_skills:
                        // Skills open ListActivity too; the reply comes back as a list and is
                        // merged in onActivityResult.
                        displayList("skills");
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Deletes the file at the path of the given URI string off the main thread; the result of
     * delete is not checked.
     */
    public class DeleteVideoTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                Uri uri = Uri.parse(params[0].toString());
                File file = new File(uri.getPath());
                file.delete();
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {

                }
            }
            return null;
        }
    }

    /**
     * Builds a thumbnail for a video URL off the main thread and shows it, or the add-video panel,
     * on completion.
     */
    public class DisplayVideoTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            Drawable drawable;
            try {
                if (CommonUtil.checkNull(params[0].toString())) {
                    // Takes the last path segment of the URL and asks CommonUtil.isFileExists for
                    // a local copy with that name; a local file gets a mini thumbnail from
                    // ThumbnailUtils.
                    String fileName = params[0].toString().substring(params[0].toString().lastIndexOf('/') + 1);
                    File file = CommonUtil.isFileExists(fileName);
                    if (file != null) {
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
                                MediaStore.Video.Thumbnails.MINI_KIND);
                        drawable = new BitmapDrawable(bitmap);
                    } else {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            // Otherwise the remote URL is read with an empty header map.
                            // getFrameAtTime takes microseconds, so 100000 is 0.1 s, and
                            // OPTION_PREVIOUS_SYNC picks the nearest sync frame at or before it;
                            // release in finally frees the retriever either way.
                            retriever.setDataSource(params[0].toString(), new HashMap<String, String>());
                            Bitmap bitmap = retriever.getFrameAtTime(100000,
                                    MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                            drawable = new BitmapDrawable(getResources(), bitmap);
                        } finally {
                            retriever.release();
                        }
                    }
                } else {
                    drawable = null;
                }

            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                drawable = null;
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                Drawable drawable = (Drawable) o;
                LinearLayout linearEditProfileVideo = (LinearLayout) view.findViewById(R.id.relative_edit_profile_video);
                RelativeLayout relativeVideoView = (RelativeLayout) view.findViewById(R.id.relative_edit_profile_video_view);
                if (drawable != null) {
                    linearEditProfileVideo.setVisibility(View.GONE);
                    relativeVideoView.setVisibility(View.VISIBLE);
                    ImageView imgVideo = (ImageView) view.findViewById(R.id.img_video_edit_profile);
                    imgVideo.setBackgroundDrawable(drawable);
                } else {
                    linearEditProfileVideo.setVisibility(View.VISIBLE);
                    relativeVideoView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Opens the picture source dialog; its two options are handled by
     * profilePicOperationDialogOnClickListener.
     */
    private class profilePicOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), 0);
                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.menu_picselect, null);
                dialog.setView(dialogView);
                // The dialog is kept in alertDialog so the option handler can dismiss it, and its
                // views are looked up only after show() has created the content.
                alertDialog = dialog.create();
                alertDialog.show();
                TextView takepic = (TextView) alertDialog
                        .findViewById(R.id.takepic);
                TextView txtLoadFromGallery = (TextView) alertDialog
                        .findViewById(R.id.txt_loadfromgallery);


                takepic.setOnClickListener(new profilePicOperationDialogOnClickListener());
                txtLoadFromGallery.setOnClickListener(new profilePicOperationDialogOnClickListener());
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Save button: validates, caches the form, copies the text fields into the model, applies the
     * fresher rules and calls callAPI. Nothing is sent when validation fails.
     */
    private class UpdateProfile implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            final EditText firstName = (EditText) view.findViewById(R.id.edit_profile_first_name);
            final EditText lastName = (EditText) view.findViewById(R.id.edit_profile_last_name);
            final TextView phone = (TextView) view.findViewById(R.id.edit_profile_phone);
            final TextView email = (TextView) view.findViewById(R.id.edit_profile_email);
            final EditText editSpecialization = (EditText) view.findViewById(R.id.edit_profile_specialization);
            final EditText editTextSummary = (EditText) view.findViewById(R.id.edit_profile_summary);
            final TextView eduYear = (TextView) view.findViewById(R.id.edit_profile_graduation_year);
            try {
                if (validateInputs()) {
                    saveApplicationForm();
                    // Reset so the reply is treated as a profile save and not a delete.
                    fromDelete = false;
                    viewProfileModel.setFirstName(firstName.getText().toString());
                    viewProfileModel.setLastName(lastName.getText().toString());
                    viewProfileModel.setEmailID(email.getText().toString());
                    // The graduation year is taken as the text shown, which showPicker or the
                    // loaded profile put there.
                    viewProfileModel.getProfile().setEduYear(eduYear.getText().toString());
                    // phone holds whatever initialiseUI put there. That is the server number
                    // alone, or, when the server had none, the login data's country code, a space
                    // and the number. The login country code prefix is removed before saving.
                    String mobNum = phone.getText().toString();
                    String loginCodePrefix = authenticationResponse.getCountryCode() + " ";
                    if (mobNum.startsWith(loginCodePrefix)) {
                        mobNum = mobNum.substring(loginCodePrefix.length());
                    }
                    viewProfileModel.getProfile().setMobNum(mobNum);
                    viewProfileModel.setUserSecurityToken(authenticationResponse.getUserSecurityToken());
                    viewProfileModel.getProfile().setCurrentDes("" + editDesignation.getText().toString());
                    viewProfileModel.getProfile()
                            .setSpecialization(
                                    "" + editSpecialization.getText().toString());
                    viewProfileModel.setProfileSummary(editTextSummary.getText().toString());
                    // Freshers send zero experience and CTC with an empty company and designation;
                    // others send an empty internship.
                    if (isFresher) {
                        viewProfileModel.getProfile().setExpTot(0);
                        viewProfileModel.getProfile().setCompCur("");
                        viewProfileModel.getProfile().setCurrentDes("");
                        viewProfileModel.getProfile().setCurCTC(0);
                    } else {
                        viewProfileModel.getProfile().setInternship("");
                    }

                    final Handler handler = new Handler();
                    // Brings the save button back into view after the layout changes.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            v.getParent().requestChildFocus(v, v);
                        }
                    }, 5);

                    // The marker added by showSkills is removed so it is not sent as a skill; the
                    // grid still shows its tile until the next redraw.
                    if (viewProfileModel.getProfile().getSkills().contains("Add More")) {
                        viewProfileModel.getProfile().getSkills().remove("Add More");
                    }

                    // Every save sends the unsubscribe flag as true.
                    viewProfileModel.setUnsubscribeMarketing(true);
                    callAPI();
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) {
                    e.printStackTrace();
                }
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Handles the two picture options. Each checks its permissions and either starts the intent or
     * asks for them, with the answer arriving in onRequestPermissionsResult; the choice dialog is
     * closed in both cases.
     */
    private class profilePicOperationDialogOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.takepic:
                        if (getActivity() != null) {
                            // The camera needs CAMERA and both storage permissions; below API 23 a
                            // missing one does nothing.
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                Intent intent = new Intent(
                                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                // start the image capture Intent
                                startActivityForResult(intent, TAKE_PICTURE);
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                                    requestPermissions(permissions, MY_PERMISSIONS_REQUEST);
                                }
                            }
                        }
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        break;

                    case R.id.txt_loadfromgallery:
                        if (getActivity() != null) {
                            // The gallery needs both storage permissions; the picked image comes
                            // back under request_code_gallery.
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                                Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(pickPhoto, request_code_gallery);

                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                                    requestPermissions(permissions, MY_PERMISSIONS_REQUEST_GALLERY);
                                }
                            }

                        }
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

}
