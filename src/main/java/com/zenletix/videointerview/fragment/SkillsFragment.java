package com.zenletix.videointerview.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.ListActivity;
import com.zenletix.videointerview.activity.LoginActivity;
import com.zenletix.videointerview.activity.SuperLoginActivity;
import com.zenletix.videointerview.adapter.SkillsAdapter;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.GenericRes;
import com.zenletix.videointerview.model.ImageUploadResponse;
import com.zenletix.videointerview.model.RefDataRes;
import com.zenletix.videointerview.model.ViewProfileModel;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.task.ImageUploadTask;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

/**
 * SkillsFragment provides the functionality of the skills screen in which
 * user have to select skills from suggested list.For skill selection user have
 * to click suggest skill button this will open other activity &
 * select Skill from there.
 */

public class SkillsFragment extends SuperFragment {
    public static final String TAG = "Skills Fragment";

    ViewProfileModel updateProfileReq;
    Uri uri;
    /**
     * Starts empty, so Finish is refused until a result comes back from ListActivity. Each result
     * replaces the whole list rather than adding to it.
     */
    ArrayList<RefDataRes.Data> list = new ArrayList<RefDataRes.Data>();
    /**
     * Kept in a field only so onPause can cancel it.
     */
    BackendTask task;

    /**
     * onCreateView() override method on View of fragment created
     *
     * @param LayoutInflater inflater
     * @param ViewGroup      container
     * @param Bundle         savedInstanceState
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((LoginActivity) getActivity())
                .trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_INITIAL_STEPS_SKILLS_SET_UP);
        return inflater.inflate(R.layout.fragment_skills, container, false);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the arguments are read again and the click listeners are set
        // again each time the fragment becomes visible.
        initializeUI();
    }

    private void initializeUI() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The arguments must carry "profile_data". Without it updateProfileReq stays null and
            // the later upload steps cannot fill it.
            updateProfileReq = (ViewProfileModel) bundle
                    .getSerializable("profile_data");
            uri = bundle.getParcelable("URI");
        }

        // The views are looked up through the activity, which works because the fragment layout is
        // attached by onStart.
        TextView txtFinish = (TextView) getActivity().findViewById(
                R.id.txt_skills_finish);
        TextView txtSkills = (TextView) getActivity().findViewById(
                R.id.txt_skills_suggestion);

        txtFinish.setOnClickListener(new OnClickListener());
        txtSkills.setOnClickListener(new OnClickListener());
    }

    /**
     * User will click on suggest skills button this will open other activity &
     * select Skill from there.
     */
    public void skillsSuggestions() {
        Intent intent = new Intent(getActivity(), ListActivity.class);
        intent.putExtra("field_type", "skills");
        // 123 must match the request code checked in onActivityResult, or the picked skills are
        // ignored.
        startActivityForResult(intent, 123);
        getActivity().overridePendingTransition(R.anim.slide_in_bottom,
                R.anim.slide_out_top);
    }

    /**
     * onActivityResult() method hit when suggest Skill activity is closed then
     * it returns the list of skill which the user selected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && resultCode == Activity.RESULT_OK
                && data != null) {
            // The extra is cast without a check and must be an ArrayList of RefDataRes.Data.
            list = (ArrayList<RefDataRes.Data>) data.getSerializableExtra("RefData");
            setData(list);
        }
    }

    /**
     * All the selected skills will set on UI.
     *
     * @param list
     *            selected skills
     */
    public void setData(ArrayList<RefDataRes.Data> list) {
        ListView listView = (ListView) getActivity().findViewById(
                R.id.linear_skills_list);

        // A new adapter is made on each call, so the list shows exactly the latest selection.
        SkillsAdapter adapter = new SkillsAdapter(getActivity(), list);
        listView.setAdapter(adapter);
    }

    /**
     * This method performs validation of data enter by user.
     *
     * @return boolean value
     */
    private boolean checkValidation() {
        boolean proceed = false;
        if (list.size() > 0) {
            proceed = true;
        } else {
            // On an empty list, the error is set on the suggestion button, which is focused so the
            // user sees where to act.
            TextView txtView = (TextView) getActivity().findViewById(
                    R.id.txt_skills_suggestion);
            txtView.requestFocus();
            txtView.setError(getResources().getString(
                    R.string.error_empty_skills));
        }
        return proceed;
    }

    /**
     * APIUpdateProfile is calling API to upload data. With the help of
     * BackendTask user data will sent to the server.
     */
    private void APIUpdateProfile() {
        // Only the skill codes are sent, in selection order; duplicates are kept.
        ArrayList<String> skillsArray = new ArrayList<String>();
        for (RefDataRes.Data data : list) {
            skillsArray.add(data.getCode());
        }
        updateProfileReq.getProfile().setSkills(skillsArray);
        showProgress(true, false);

        // With a picture URI the profile update waits until imageUploadRes, so the new picture URL
        // goes out in the same request. Without one, the update is sent directly.
        if (uri != null && CommonUtil.checkNull(uri.getPath())) {
            try {
                File file = new File(uri.getPath());
                new ImageUploadTask(getActivity(), this, uri, "Image", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Gson gson = new Gson();
            task = new BackendTask(this, getActivity());
            task.getData(gson.toJson(updateProfileReq), "updateProfile");
        }
    }

    /**
     * requestCompleted() method hit when API call against data upload is
     * successfully completed.
     */
    @Override
    public void requestCompleted(Object response) {
        super.requestCompleted(response);
        // A null response leaves the progress view as it is.
        if (response != null) {
            Gson gson = new Gson();
            GenericRes updateProfileRes = gson.fromJson((String) response,
                    GenericRes.class);
            if (updateProfileRes != null
                    && updateProfileRes.getStatus() != null) {
                int resCode = updateProfileRes.getStatus().getResCode();
                // Only resCode 10001 completes the login. Any other code hides the progress, shows
                // the form and passes the code to setErrorMsg for the message.
                if (updateProfileRes.getStatus().getResCode() == 10001) {
                    showProgress(false, false);
                    AuthenticateRes authenticateRes = ((SuperLoginActivity) getActivity())
                            .getAuthenticateRes();
                    // If the activity has no AuthenticateRes, the progress is hidden and nothing
                    // more happens.
                    if (authenticateRes != null) {
                        ((SuperLoginActivity) getActivity())
                                .setFirstLoginDone();
                        authenticateRes.setLoginStatus(true);
                        authenticateRes.setViewProfileModel(updateProfileReq);
                        // The stored mobile number is code then number with no separator, for
                        // example "91" + "9800000000" gives "919800000000".
                        authenticateRes.getResponse().setMobileNo(
                                updateProfileReq.getProfile().getMobCode()
                                        + updateProfileReq.getProfile()
                                        .getMobNum());
                        DatabaseHelper databaseHelper = new DatabaseHelper(
                                getActivity());
                        // The login is saved before moving to the main screen, so it is already
                        // stored when this activity finishes.
                        databaseHelper.loginSuccess(authenticateRes);
                        ((LoginActivity) getActivity()).goToMainActivity();
                        getActivity().finish();
                    }
                } else {
                    showProgress(false, true);
                    TextView txtError = (TextView) getActivity().findViewById(
                            R.id.txt_skills_error);
                    txtError.setVisibility(View.VISIBLE);
                    ((SuperLoginActivity) getActivity()).setErrorMsg(txtError,
                            resCode);

                }
            }
        }
    }

    /**
     * errorCallBack()method will call when API call is unsuccessful.
     */
    @Override
    public void errorCallBack(Object response) {
        super.errorCallBack(response);
        showProgress(false, true);
        // The callback can arrive after the fragment is detached; the UI is only touched while an
        // activity is present.
        if (getActivity() != null) {
            TextView txtError = (TextView) getActivity().findViewById(
                    R.id.txt_skills_error);
            txtError.setVisibility(View.VISIBLE);
            txtError.setText(getResources().getString(R.string.error_some_prob));
        }
    }

    /**
     * showProgress() method show the progress bar on Activity.
     *
     * @param boolean show this flag basically used to show or hide progress
     *                bar.
     * @param boolean errorDisplayed this flag check the Error whether it is
     *                Displaying or not.
     */
    public void showProgress(boolean show, boolean errorDisplayed) {
        LinearLayout pd = null;
        RelativeLayout relativeLayout = null;
        if (getActivity() != null) {
            pd = (LinearLayout) getActivity().findViewById(
                    R.id.linear_skills_pd);
            relativeLayout = (RelativeLayout) getActivity().findViewById(
                    R.id.relative_skills);
        }
        if (show) {
            if (pd != null && relativeLayout != null) {
                pd.setVisibility(View.VISIBLE);
                relativeLayout.setVisibility(View.GONE);
            }
        } else {
            // hide progress bar
            if (errorDisplayed) {
                if (pd != null && relativeLayout != null) {
                    pd.setVisibility(View.GONE);
                    relativeLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (pd != null) {
                    pd.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * imageUploadRes() this will call when image upload service success to
     * upload the user image.
     */
    @Override
    public void imageUploadRes(Object response) {
        super.imageUploadRes(response);
        try {

            Gson gson = new Gson();
            ImageUploadResponse imageUploadResponse = gson.fromJson(
                    (String) response, ImageUploadResponse.class);
            // A null status, or success with a null response body, ends here with no request sent
            // and no UI change.
            if (imageUploadResponse.getStatus() != null) {
                if (imageUploadResponse.getStatus().getResCode() == 10001) {
                    if (imageUploadResponse.getResponse() != null) {
                        String imageUrl = imageUploadResponse.getResponse()
                                .getProfilePicURL();
                        updateProfileReq.getProfile().setProfilePic(imageUrl);
                        task = new BackendTask(this, getActivity());
                        task.getData(gson.toJson(updateProfileReq),
                                "updateProfile");
                    }
                } else {
                    showProgress(false, true);
                    TextView txtError = (TextView) getActivity().findViewById(
                            R.id.txt_skills_error);
                    txtError.setVisibility(View.VISIBLE);
                    txtError.setText(getResources().getString(
                            R.string.error_some_prob));
                }

            }

        } catch (Exception e) {
            // Any exception during parsing or the chained update is printed and shown as an error.
            e.printStackTrace();
            errorCallBack(response);
        }

    }

    /**
     * onPause() will call when user click back button or when application go to
     * background this will stop currently running task.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Only the BackendTask is cancelled; the image upload is not kept in a field.
        if (task != null) {
            task.cancelTask(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * One listener type serves both buttons and picks the action by view id.
     */
    public class OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_skills_suggestion:
                    skillsSuggestions();
                    break;
                case R.id.txt_skills_finish:
                    if (checkValidation()) {
                        APIUpdateProfile();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
