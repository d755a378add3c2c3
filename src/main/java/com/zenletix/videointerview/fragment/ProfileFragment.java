/*
 * Shows the signed-in user's profile. The screen is filled at once from the profile and account
 * data stored in the local database. If the user has a profile, a fresh copy is then requested
 * from the backend and the screen is redrawn. initialiseUI fills every field from one
 * ViewProfileModel, using DatabaseHelper.getRefName to turn stored codes into display names, with
 * displayExperience, displayCTC and showSkills formatting parts of it. The reply arrives in
 * requestProfileCompleted, which redraws and saves the profile back to the database when it
 * differs from the stored copy. onPause cancels a pending request.
 */
package com.zenletix.videointerview.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.SuperActivity;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.GetDataGenericReq;
import com.zenletix.videointerview.model.UserInfo;
import com.zenletix.videointerview.model.ViewProfileModel;
import com.zenletix.videointerview.model.ViewProfileRes;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.views.CustomTextView;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The hosting activity must be a MainActivity, since the code casts it to SuperActivity and to
 * MainActivity, and a ClassCastException would follow otherwise.
 */
public class ProfileFragment extends SuperFragment {

    /**
     * Root of the inflated layout, set in onCreateView; every helper looks up its widgets through
     * it, so none of them may run before onCreateView.
     */
    View view;
    /**
     * Holds the last request started by callViewProfileAPI so onPause can cancel it; stays null
     * when no request was made.
     */
    BackendTask backendTask;
    UserInfo userInfo;
    DatabaseHelper databaseHelper;
    /**
     * Profile as read from the database at creation, or null when nothing is stored;
     * requestProfileCompleted compares the reply against it to decide whether to save.
     */
    ViewProfileModel viewProfileModelDB = null;
    String TAG = "ProfilePage";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        databaseHelper = new DatabaseHelper(getActivity());
        // The stored profile is read before initialiseUI so cached data appears immediately,
        // without waiting for the network.
        viewProfileModelDB = databaseHelper.getProfileData();
        userInfo = ((SuperActivity) getActivity()).getUserInfo();
        initialiseUI(viewProfileModelDB);
        ((MainActivity) getActivity()).trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_PROF_VIEW);
        // Without a profile no request is sent and the screen keeps only what initialiseUI drew
        // from stored data.
        if (userInfo.isHasProfile()) {
            callViewProfileAPI();
        }
        return view;
    }

    /**
     * Can run twice, first with the cached model and then with the backend reply. Most fields are
     * only written when the new value passes CommonUtil.checkNull, so a missing value in the
     * second call leaves the earlier text in place, while eduYear, eduScore, experience, CTC and
     * the name and email lines are written unconditionally.
     */
    private void initialiseUI(final ViewProfileModel viewProfileModel) {
        if (getActivity() != null)
            ((MainActivity) getActivity()).updateActionBar(getResources().getString(R.string.title_profile));
        ImageView profilePic = (ImageView) view.findViewById(R.id.img_profile_picture);
        CustomTextView email = (CustomTextView) view.findViewById(R.id.txt_profile_email);
        TextView name = (TextView) view.findViewById(R.id.txt_profile_name);
        CustomTextView DOB = (CustomTextView) view.findViewById(R.id.txt_profile_dob);
        ImageView genderIcon = (ImageView) view.findViewById(R.id.img_profile_gender);
        CustomTextView gender = (CustomTextView) view.findViewById(R.id.txt_profile_gender);
        CustomTextView currentLoc = (CustomTextView) view.findViewById(R.id.txt_profile_current_location);
        CustomTextView countryCode = (CustomTextView) view.findViewById(R.id.txt_profile_country_code);
        CustomTextView phone = (CustomTextView) view.findViewById(R.id.txt_profile_phone);
        CustomTextView industry = (CustomTextView) view.findViewById(R.id.txt_profile_industry);
        CustomTextView education = (CustomTextView) view.findViewById(R.id.txt_profile_education);
        TextView editProfile = (TextView) view.findViewById(R.id.txt_profile_edit);
        TextView eduYear = (TextView) view.findViewById(R.id.txt_profile_graduation_year);
        TextView eduScore = (TextView) view.findViewById(R.id.txt_profile_education_score);
        TextView txtDesignation = (TextView) view.findViewById(R.id.txt_profile_designation);
        TextView txtEmployer = (TextView) view.findViewById(R.id.txt_profile_employer);
        TextView txtCollegeName = (TextView) view.findViewById(R.id.txt_profile_college);
        TextView CTC = (CustomTextView) view.findViewById(R.id.txt_profile_current_ctc);
        TextView txtSpecialization = (TextView) view.findViewById(R.id.txt_profile_specialization);
        TextView txtExpectedCTC = (TextView) view.findViewById(R.id.txt_profile_expected_ctc);
        TextView txtAvailability = (TextView) view.findViewById(R.id.txt_profile_available_in);
        TextView txtPreferredLocation = (TextView) view.findViewById(R.id.txt_profile_pref_location);
        TextView txtSummary = (TextView) view.findViewById(R.id.txt_profile_summary);
        try {
            // Account data from login is applied first so name, email, phone and country code show
            // even with no stored profile; the profile values below overwrite them when present.
            AuthenticateRes.Response authenticationResponse = databaseHelper.getUserData();
            if (authenticationResponse != null) {
                name.setText(authenticationResponse.getFirstName() + " " + authenticationResponse.getLastName());
                email.setText(authenticationResponse.getEmail());
                phone.setText(authenticationResponse.getMobileNo());
                countryCode.setText(authenticationResponse.getCountryCode());
            }
            if (viewProfileModel != null) {
                // When a model is given, its email and name replace the account values even if
                // they are empty.
                email.setText(viewProfileModel.getEmailID());
                name.setText(viewProfileModel.getFirstName() + " " + viewProfileModel.getLastName());
                if (CommonUtil.checkNull(viewProfileModel.getProfileSummary()))
                    txtSummary.setText("" + viewProfileModel.getProfileSummary());
            }

            if (viewProfileModel != null && viewProfileModel.getProfile() != null) {
                // Own try block so a failure while starting the image load is logged without
                // skipping the remaining fields.
                try {
                    if (getActivity() != null && CommonUtil.checkNull(viewProfileModel.getProfile().getProfilePic())) {
                        // The placeholder drawable shows until the download finishes, and the
                        // image is scaled to 500 by 500 pixels.
                        Picasso.with(getActivity())
                                .load(viewProfileModel.getProfile().getProfilePic())
                                .placeholder(getResources().getDrawable(R.drawable.img_profile_placeholder_portrait))
                                .resize(500, 500)
                                .into(profilePic);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                if (CommonUtil.checkNull(viewProfileModel.getProfile().getDob())) {
                    DOB.setText(CommonUtil.getDisplayableDate(viewProfileModel.getProfile().getDob()));
                }

                if (CommonUtil.checkNull(viewProfileModel.getProfile().getGender())) {
                    // Only the codes "F", "O" and "M" are mapped; any other value leaves the icon
                    // and text as the layout defines them.
                    if (viewProfileModel.getProfile().getGender().equals("F")) {
                        genderIcon.setImageResource(R.drawable.ic_female);
                        gender.setText("Female");
                    } else if (viewProfileModel.getProfile().getGender().equals("O")) {
                        genderIcon.setImageResource(R.drawable.ic_gender_other);
                        gender.setText("Other");
                    } else if (viewProfileModel.getProfile().getGender().equals("M")) {
                        genderIcon.setImageResource(R.drawable.ic_male);
                        gender.setText("Male");
                    }
                }

                // getRefName maps a stored code to its display name within the named category,
                // here "locationCur"; the same lookup serves industry, eduHi, joinIn, locationPrf
                // and skills.
                if (CommonUtil.checkNull(viewProfileModel.getProfile().getLocationCur()))
                    currentLoc.setText(databaseHelper.getRefName("locationCur",viewProfileModel.getProfile().getLocationCur()));
                if (CommonUtil.checkNull(viewProfileModel.getProfile().getMobCode()))
                    countryCode.setText(viewProfileModel.getProfile().getMobCode());
                if (CommonUtil.checkNull(viewProfileModel.getProfile().getMobNum()))
                    phone.setText(viewProfileModel.getProfile().getMobNum());
                if (CommonUtil.checkNull(viewProfileModel.getProfile().getIndustry()))
                    industry.setText(databaseHelper.getRefName("industry",viewProfileModel.getProfile().getIndustry()));
                // Called without a check, so zero years and zero months still write "0 Month(s)".
                displayExperience(viewProfileModel.getProfile().getYears(), viewProfileModel.getProfile().getMonths());
                if (CommonUtil.checkNull(viewProfileModel.getProfile().getEduHi()))
                    education.setText(databaseHelper.getRefName("eduHi",viewProfileModel.getProfile().getEduHi()));
                // Current CTC is stored as separate lakhs and thousands, while expected CTC below
                // is a single amount split by the other overload.
                displayCTC(viewProfileModel.getProfile().getLakhs(), viewProfileModel.getProfile().getThousands(), CTC);
                // Concatenating with "" turns the number into text; the score gets a percent sign,
                // so a score of 72 shows as "72%".
                eduYear.setText("" + viewProfileModel.getProfile().getEduYear());
                eduScore.setText(viewProfileModel.getProfile().getEduScore() + "%");
                if (viewProfileModel.getProfile().getSkills() != null)
                    showSkills(viewProfileModel.getProfile().getSkills());
                if (CommonUtil.checkNull(viewProfileModel.getProfile().getCompCur()))
                    txtEmployer.setText("" + viewProfileModel.getProfile().getCompCur());
                if (CommonUtil.checkNull(viewProfileModel.getProfile().getCurrentDes()))
                    txtDesignation.setText("" + viewProfileModel.getProfile().getCurrentDes());
                if (CommonUtil.checkNull(viewProfileModel.getProfile().getCollegeName()))
                    txtCollegeName.setText("" + viewProfileModel.getProfile().getCollegeName());
                if (CommonUtil.checkNull(viewProfileModel.getProfile().getSpecialization()))
                    txtSpecialization.setText("" + viewProfileModel.getProfile().getSpecialization());
                displayCTC(viewProfileModel.getProfile().getExpCTC(), txtExpectedCTC);
                if (CommonUtil.checkNull(viewProfileModel.getProfile().getJoinIn()))
                    txtAvailability.setText(databaseHelper.getRefName("joinIn",viewProfileModel.getProfile().getJoinIn()));
                if (CommonUtil.checkNull(viewProfileModel.getProfile().getPreferredLocationID()))
                    txtPreferredLocation.setText(databaseHelper.getRefName("locationPrf",viewProfileModel.getProfile().getPreferredLocationID()));
            }

            // The listener captures the model passed to this call; each redraw installs a new
            // listener, so after a successful reply the edit screen receives the fresh model. With
            // no cached profile and no reply it passes null.
            editProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    EditProfileFragment editProfileFragment = new EditProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("profile_data", viewProfileModel);
                    // "interview" false tells EditProfileFragment it was opened from this screen;
                    // the model travels under "profile_data".
                    bundle.putBoolean("interview", false);
                    editProfileFragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.frame_main, editProfileFragment);
                    // Adding to the back stack lets Back return to this profile screen.
                    fragmentTransaction.addToBackStack("toEditProfile");
                    fragmentTransaction.commit();
                }
            });
        } catch (Exception e) {
            // Any exception stops filling the remaining fields; the stack trace is printed only in
            // debug builds, while Crashlytics always gets the exception.
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Example: 2 and 3 give "2 Year(s) 3 Month(s)", 0 and 5 give "5 Month(s)", 4 and 0 give "4
     * Year(s)". Both zero take the second branch and give "0 Month(s)".
     */
    private void displayExperience(long year, long month) {
        CustomTextView experience = (CustomTextView) view.findViewById(R.id.txt_profile_experience);
        if (year != 0 && month != 0)
            experience.setText(year + " Year(s) " + month + " Month(s)");
        else if (year == 0)
            experience.setText(month + " Month(s)");
        else if (month == 0)
            experience.setText(year + " Year(s)");
    }

    /**
     * Splits one amount into lakhs (100000) and thousands. Example: 1250000 gives 12 lakhs,
     * remainder 50000, hence 50 thousand and "12 Lakhs 50 Thousand"; anything below 1000 in the
     * remainder is dropped, so 1250999 shows the same.
     */
    private void displayCTC(long ctc, TextView txtView) {
        try {
            long lakhs = ctc / 100000;
            long thousands = (ctc - (lakhs * 100000)) / 1000;
            displayCTC(lakhs, thousands, txtView);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void displayCTC(long lakhs, long thousands, TextView CTC) {
        // Same branching as displayExperience: both zero take the second branch and show "0
        // Thousand".
        if (lakhs != 0 && thousands != 0)
            CTC.setText(lakhs + " Lakhs " + thousands + " Thousand");
        else if (lakhs == 0)
            CTC.setText(thousands + " Thousand");
        else if (thousands == 0)
            CTC.setText(lakhs + " Lakhs");
    }

    // Skills are shown two per row; an odd last skill hides the second block.
    private void showSkills(ArrayList<String> skills) {
        try {
            LinearLayout skillsContainer = (LinearLayout) view.findViewById(R.id.linear_profile_skills);
            if (getActivity() != null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Shadows the field and carries the current row across iterations: an even index
                // inflates a new row and fills its first block, the next odd index fills the
                // second block of that same row and adds it. Example with three skills: row one
                // holds skills 0 and 1, row two holds skill 2 with its second block hidden.
                View view = null;
                // Clearing first keeps a second initialiseUI call from appending duplicate rows;
                // an empty list leaves the container empty.
                removeAllViews(skillsContainer);
                for (int i = 0; i < skills.size(); i++) {
                    if (i % 2 == 0) {
                        view = inflater.inflate(R.layout.layout_skills, null);
                        TextView skillBlockOne = (TextView) view.findViewById(R.id.txt_skill_block_one);
                        skillBlockOne.setText(databaseHelper.getRefName("skills",skills.get(i)));
                        // A row is added here only when an even-index skill is the last one, since
                        // otherwise the following odd index adds it.
                        if (i == skills.size() - 1) {
                            RelativeLayout skillBlockTwoBase = (RelativeLayout) view.findViewById(R.id.relative_skill_block_two);
                            skillsContainer.addView(view);
                            // INVISIBLE rather than GONE keeps the empty half's space so the lone
                            // skill stays in the left column.
                            skillBlockTwoBase.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        TextView skillBlockTwo = (TextView) view.findViewById(R.id.txt_skill_block_two);
                        skillBlockTwo.setText(databaseHelper.getRefName("skills",skills.get(i)));
                        skillsContainer.addView(view);
                    }
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void removeAllViews(LinearLayout linearLayout) {
        // Only clears when there are children, so an empty container is left untouched.
        if (linearLayout.getChildCount() > 0)
            linearLayout.removeAllViews();
    }

    /**
     * The request carries the stored email and security token. The reply arrives in
     * requestProfileCompleted.
     */
    private void callViewProfileAPI() {
        GetDataGenericReq getDataGenericReq = new GetDataGenericReq();
        getDataGenericReq.setEmailID(userInfo.getEmail());
        getDataGenericReq.setUserSecurityToken(userInfo.getUserSecurityToken());
        // The request is sent as JSON with "getProfile" as the operation name passed to
        // BackendTask.
        Gson gson = new Gson();

        // This fragment is passed as the callback receiver, and the task is kept in the field so
        // onPause can cancel it.
        backendTask = new BackendTask(this, getActivity());
        backendTask.getData(gson.toJson(getDataGenericReq), "getProfile");
    }

    @Override
    public void requestProfileCompleted(Object response) {
        // A null response is ignored without any message.
        super.requestProfileCompleted(response);
        if (response != null) {
            try {
                Gson gson = new Gson();
                // The response must be a JSON string; any other type or malformed JSON throws and
                // is logged below.
                ViewProfileRes viewProfileRes = gson.fromJson((String) response, ViewProfileRes.class);
                // Only a non-null body together with result code 10001 counts as success; a
                // missing status throws and is caught.
                if (viewProfileRes.getResponse() != null && viewProfileRes.getStatus().getResCode() == 10001) {
                    initialiseUI(viewProfileRes.getResponse());
                    // Saves when nothing was cached or when the toString forms differ, avoiding a
                    // rewrite of identical data. viewProfileModelDB is not refreshed afterwards,
                    // so a later reply in this instance is still compared with the originally
                    // loaded copy.
                    if(viewProfileModelDB == null || !viewProfileModelDB.toString().equals(viewProfileRes.getResponse().toString()))
                        databaseHelper.updateProfileData(userInfo.getEmail(), viewProfileRes.getResponse());

                } else {
                    // Any other result code, or a missing body, only shows a short toast and
                    // leaves the cached screen as drawn.
                    Toast.makeText(getActivity(), "RequestFailed", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                if (CommonUtil.isPrintDebug()) e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling on pause keeps a late reply from redrawing a screen the user has left.
        if (backendTask != null)
            backendTask.cancelTask(true);
    }
}
