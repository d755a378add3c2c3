/*
 * Shows one job and the actions open to the user for it, and sends the getJobs and
 * applyOpportunity requests. onCreate reads the arguments. When only an id came, onStart takes a
 * cached copy from the database, asks the backend for the job and draws whatever it already has.
 * requestCompleted then redraws once the reply contains the job. The access code is state shared
 * across the screen: it comes from the arguments, the payment table or the payment callback, and
 * it decides whether pay or start interview shows and what applyOpportunity and
 * PreInterviewActivity receive. Both requests use the same backendTask field, and onPause cancels
 * the latest task and closes the progress dialog.
 */
package com.zenletix.videointerview.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.OverlayActivity;
import com.zenletix.videointerview.activity.PreInterviewActivity;
import com.zenletix.videointerview.activity.SuperActivity;
import com.zenletix.videointerview.model.ApplyJobReq;
import com.zenletix.videointerview.model.GenericRes;
import com.zenletix.videointerview.model.HomeTileRes;
import com.zenletix.videointerview.model.JobReq;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.UserInfo;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.views.Share;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Details of one job: title, organisation, locations, salary, write-up and, for a paid interview,
 * its price. From here the user applies (applyOpportunity), pays for a paid interview
 * (PaymentFragment), starts the interview (PreInterviewActivity) or shares the job.
 * <p>
 * Arguments: "jobData" (the job itself) or only "BUNDLE_JOB_ID" (from notifications, the home
 * banner, order history and shared links; the job is then looked up in the local caches and
 * fetched with getJobs, narrowed by "job_tags" when given), "access_code" (a purchased access
 * code) and "edit_profile" (back from EditProfileFragment after the profile was saved).
 */
public class JobsDetailFragment extends SuperFragment {

    /**
     * Tag string naming this fragment; also the back-stack name EditProfileFragment pops.
     */
    public static final String TAG = "JobsDetailFragment";
    /**
     * Request code given to PaymentFragment as target. onActivityResult redraws only for this
     * code.
     */
    private static final int PAYMENT_REQ_CODE = 2345;

    View view;
    /**
     * Null until it is passed in, found in a cache or returned by getJobs. populateScreen draws
     * nothing while it is null.
     */
    JobRes.Response.Jobs jobData;
    /**
     * Used for the cache lookup, the getJobs request and matching jobs in the reply.
     */
    String jobID;
    /**
     * Set from the arguments, from the payment screen's callback or from the payment table. The
     * payment callback arrives on the WebView's JavaScript thread, so it only stores the code.
     */
    volatile String accessCode = "";
    /**
     * Null when no tags were passed, and then the getJobs request carries none.
     */
    ArrayList<String> jobTags;
    /**
     * Replaced on every request, so only the latest one can be cancelled in onPause.
     */
    BackendTask backendTask;
    /**
     * Shown only while an apply runs. errorCallBack reads its showing state to tell an apply
     * failure from a fetch failure.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ((MainActivity) getActivity()).setProfilePictureInDrawer();
            Bundle bundle = getArguments();
            if (bundle != null) {
                jobData = (JobRes.Response.Jobs) bundle.getSerializable("jobData");
                jobID = bundle.getString("BUNDLE_JOB_ID");
                // The passed job's own id wins over BUNDLE_JOB_ID, so the id used for matching
                // always belongs to the job on screen.
                if (jobData != null)
                    jobID = jobData.getJobID();
                // Only a code accepted by checkNull replaces the empty default, so accessCode
                // never becomes null here.
                if (CommonUtil.checkNull(bundle.getString("access_code")))
                    accessCode = bundle.getString("access_code");
                jobTags = bundle.getStringArrayList("job_tags");
                // EditProfileFragment saved the profile (and hasProfile) in the database, so the
                // session user info is reloaded before the next apply.
                if (bundle.getString("edit_profile") != null)
                    ((SuperActivity) getActivity()).PopulateUserInfo();
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_jobs_detail, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            CommonUtil.hideSoftKeyboard(getActivity());
            ((MainActivity) getActivity()).updateActionBar(getResources().getString(R.string.title_job_detail));
            // Fetches only when no job object came but an id did. A cached hit is drawn at once by
            // populateScreen below and is replaced when the reply arrives. Once jobData is set,
            // later onStart calls redraw without fetching again.
            if (jobData == null && CommonUtil.checkNull(jobID)) {
                jobData = findCachedJob(jobID);
                APIGetJob();
            }
            populateScreen();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Looks for the job in the lists already stored on the device: favourites, practice
     * interviews and the home screen's recommended jobs. Returns null when none has it.
     */
    private JobRes.Response.Jobs findCachedJob(String id) {
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
            ArrayList<JobRes> cachedLists = new ArrayList<JobRes>();
            // The order of the lists is the search order: favourites, then practice interviews,
            // then recommended jobs. The first match wins.
            cachedLists.add(databaseHelper.getFavJobs());
            cachedLists.add(databaseHelper.getPracticeInterviewJobs());
            HomeTileRes homeTileRes = databaseHelper.getHomeTiles();
            // The recommended jobs are stored under section1's tile id, so that list is searched
            // only when the stored home tiles carry one.
            if (homeTileRes != null && homeTileRes.getResponse() != null && homeTileRes.getResponse().getSection1() != null
                    && homeTileRes.getResponse().getSection1().getTileData() != null) {
                cachedLists.add(databaseHelper.getJobs(homeTileRes.getResponse().getSection1().getTileData().getTileID()));
            }
            for (JobRes jobRes : cachedLists) {
                JobRes.Response.Jobs job = findJob(jobRes, id);
                if (job != null)
                    return job;
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        return null;
    }

    private JobRes.Response.Jobs findJob(JobRes jobRes, String id) {
        // A list or reply without jobs counts as no match.
        if (jobRes == null || jobRes.getResponse() == null || jobRes.getResponse().getJobs() == null)
            return null;
        for (JobRes.Response.Jobs job : jobRes.getResponse().getJobs()) {
            // Null entries and jobs with another id are skipped, and the first match is returned.
            // For example, jobs [x, null, id] return the third.
            if (job != null && id.equals(job.getJobID()))
                return job;
        }
        return null;
    }

    /*
     * Fetches the job with getJobs. The request carries the job's tags when the caller knows them
     * and the job id; the reply is searched for that id, so a reply listing more jobs still works.
     */
    private void APIGetJob() {
        try {
            // The spinner replaces the content only when no cached copy is available to show in
            // the meantime.
            if (jobData == null) {
                view.findViewById(R.id.scroll_job_detail).setVisibility(View.GONE);
                view.findViewById(R.id.linear_job_detail_pd).setVisibility(View.VISIBLE);
            }
            JobReq jobReq = new JobReq();
            UserInfo userInfo = ((SuperActivity) getActivity()).getUserInfo();
            if (userInfo != null) {
                jobReq.setEmailID(userInfo.getEmail());
                jobReq.setUserSecurityToken(userInfo.getUserSecurityToken());
            }
            if (jobTags != null)
                jobReq.setTags(jobTags);
            // Only the first page of 30 jobs is requested, and findJob searches just that page.
            jobReq.setItemsPerPage(30);
            jobReq.setPageNumber(1);
            jobReq.setAction("getJobs");
            Gson gson = new Gson();
            // The request becomes a JSON tree so that a jobID property can be added next to the
            // fields of JobReq before it is sent.
            JsonObject json = gson.toJsonTree(jobReq).getAsJsonObject();
            json.addProperty("jobID", jobID);
            backendTask = new BackendTask(this, getActivity());
            // The reply arrives in requestCompleted and a failure in errorCallBack.
            backendTask.getData(json.toString(), "getJobs");
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Reply of getJobs (job looked up by id).
     */
    @Override
    public void requestCompleted(Object response) {
        super.requestCompleted(response);
        // The fragment may have lost its activity or view while the request ran. In that case the
        // reply is dropped.
        if (getActivity() == null || view == null)
            return;
        try {
            view.findViewById(R.id.linear_job_detail_pd).setVisibility(View.GONE);
            JobRes jobRes = new Gson().fromJson((String) response, JobRes.class);
            if (jobRes != null && jobRes.getStatus() != null) {
                int resCode = jobRes.getStatus().getResCode();
                // Only resCode 10001 goes on to search the jobs. Any other code shows the
                // setErrorMsg text, and only when nothing is drawn yet.
                if (resCode == 10001) {
                    JobRes.Response.Jobs job = findJob(jobRes, jobID);
                    if (job != null) {
                        jobData = job;
                        populateScreen();
                    } else if (jobData == null) {
                        showError(getResources().getString(R.string.nothing_found));
                    }
                } else if (jobData == null) {
                    TextView txtError = (TextView) view.findViewById(R.id.txt_job_detail_error);
                    txtError.setVisibility(View.VISIBLE);
                    ((SuperActivity) getActivity()).setErrorMsg(txtError, resCode);
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void errorCallBack(Object response) {
        super.errorCallBack(response);
        // Read before the dialog is dismissed. Because the dialog shows only during an apply, this
        // tells whether the failed request was the apply.
        boolean applying = progressDialog != null && progressDialog.isShowing();
        dismissProgressDialog();
        if (getActivity() == null || view == null)
            return;
        if (applying)
            CommonUtil.showMessage(getActivity(), getResources().getString(R.string.error_some_prob));
        view.findViewById(R.id.linear_job_detail_pd).setVisibility(View.GONE);
        // A cached copy stays on screen when the refresh fails.
        if (jobData == null)
            showError(getResources().getString(R.string.error_some_prob));
    }

    private void showError(String msg) {
        // Hides the job content so that only the error text remains.
        view.findViewById(R.id.scroll_job_detail).setVisibility(View.GONE);
        TextView txtError = (TextView) view.findViewById(R.id.txt_job_detail_error);
        txtError.setVisibility(View.VISIBLE);
        txtError.setText(msg);
    }

    /**
     * Draws the job and decides which actions apply: apply for non-training jobs, pay for a paid
     * interview without an access code, start the interview otherwise unless it is completed.
     */
    private void populateScreen() {
        // Called from onStart, requestCompleted and onActivityResult, so any of these may find no
        // job, no view or no activity. In that case it does nothing.
        if (jobData == null || view == null || getActivity() == null)
            return;
        try {
            // A final copy for the listeners below, so that share uses the job drawn now even if
            // jobData is replaced later.
            final JobRes.Response.Jobs job = jobData;
            view.findViewById(R.id.txt_job_detail_error).setVisibility(View.GONE);
            view.findViewById(R.id.scroll_job_detail).setVisibility(View.VISIBLE);
            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());

            ImageView imgJob = (ImageView) view.findViewById(R.id.img_job_detail);
            // The large image is preferred and the small one is the fallback. When neither passes
            // checkNull, the placeholder is set directly.
            String imageURL = CommonUtil.checkNull(job.getLargeImageURL()) ? job.getLargeImageURL() : job.getSmallImageURL();
            if (CommonUtil.checkNull(imageURL))
                Picasso.with(getActivity()).load(imageURL).placeholder(R.drawable.img_placeholder_landscape).into(imgJob);
            else
                imgJob.setImageDrawable(getResources().getDrawable(R.drawable.img_placeholder_landscape));

            ((TextView) view.findViewById(R.id.txt_job_detail_title)).setText(job.getTitle());
            ((TextView) view.findViewById(R.id.txt_job_detail_org)).setText(job.getOrgName());

            RelativeLayout relativeLocation = (RelativeLayout) view.findViewById(R.id.relative_job_detail_location);
            RelativeLayout relativeSalary = (RelativeLayout) view.findViewById(R.id.relative_job_detail_salary);
            // Training jobs hide location and salary, and further down also the apply button.
            if (!job.isTraining()) {
                relativeLocation.setVisibility(View.VISIBLE);
                relativeSalary.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.txt_job_detail_location)).setText(getLocationNames(databaseHelper, job));
                TextView txtSalary = (TextView) view.findViewById(R.id.txt_job_detail_salary);
                // Same rule as the job list: both bounds 0 means no range is given.
                DecimalFormat decimalFormat = new DecimalFormat("0");
                if (job.getMinSalary() == 0 && job.getMaxSalary() == 0) {
                    txtSalary.setText(getResources().getString(R.string.label_industry_best));
                } else {
                    // DecimalFormat "0" rounds to whole numbers, half-even. For example, bounds
                    // 2.5 and 6.4 show as "2 - 6" between the rupee and lakhs strings.
                    txtSalary.setText(getResources().getString(R.string.rupee) + " "
                            + decimalFormat.format(job.getMinSalary()) + " - " + decimalFormat.format(job.getMaxSalary())
                            + " " + getResources().getString(R.string.lakhs_per_annum));
                }
            } else {
                relativeLocation.setVisibility(View.GONE);
                relativeSalary.setVisibility(View.GONE);
            }

            RelativeLayout relativePrice = (RelativeLayout) view.findViewById(R.id.relative_job_detail_price);
            // The null check comes before the comparison because getPrice returns a boxed value,
            // and unboxing a null would throw. A price of 0 hides the row.
            if (job.isPaidInterview() && job.getPrice() != null && job.getPrice() != 0) {
                relativePrice.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.txt_job_detail_price)).setText(
                        getResources().getString(R.string.rupee) + " " + job.getPrice());
            } else {
                relativePrice.setVisibility(View.GONE);
            }

            TextView txtDescription = (TextView) view.findViewById(R.id.txt_job_detail_description);
            // The write-up is HTML, and Html.fromHtml turns its markup into styled text. A missing
            // write-up clears any text from an earlier draw.
            if (job.getDetail() != null && CommonUtil.checkNull(job.getDetail().getWriteUp()))
                txtDescription.setText(Html.fromHtml(job.getDetail().getWriteUp()));
            else
                txtDescription.setText("");

            // A code bought earlier (payment table) counts like one passed in.
            if (job.isPaidInterview() && !CommonUtil.checkNull(accessCode)) {
                // Looked up only when no code is held, so a code passed in or just bought is never
                // overwritten by the table.
                String paidCode = databaseHelper.getPaymentAccessCode(job.getJobID());
                if (CommonUtil.checkNull(paidCode))
                    accessCode = paidCode;
            }

            TextView txtApply = (TextView) view.findViewById(R.id.txt_job_detail_apply);
            TextView txtPay = (TextView) view.findViewById(R.id.txt_job_detail_pay);
            TextView txtStartInterview = (TextView) view.findViewById(R.id.txt_job_detail_start_interview);

            // The listener is attached even while hidden. Visibility alone controls whether apply
            // can be tapped.
            txtApply.setVisibility(job.isTraining() ? View.GONE : View.VISIBLE);
            txtApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyForJob();
                }
            });

            // Pay and start interview exclude each other. A paid interview without a code shows
            // pay only; otherwise start interview shows unless the main interview is completed.
            boolean needsPayment = job.isPaidInterview() && !CommonUtil.checkNull(accessCode);
            txtPay.setVisibility(needsPayment ? View.VISIBLE : View.GONE);
            txtPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToPayment();
                }
            });

            txtStartInterview.setVisibility(!needsPayment && !job.isMainInterviewCompleted() ? View.VISIBLE : View.GONE);
            txtStartInterview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startInterview();
                }
            });

            ImageView imgShare = (ImageView) view.findViewById(R.id.img_job_detail_share);
            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Share(getActivity()).shareJob(job.getJobID(), TAG, job.getTitle(), job.getOrgName(), job.isTraining());
                }
            });

            // The first job shown gets the coach marks of this screen, as JobListFragment does
            // for the list.
            SharedPreferences prefs = getActivity().getSharedPreferences("FIRST_LAUNCH", Context.MODE_PRIVATE);
            // The flag is saved before the overlay starts, so the coach marks open at most once
            // while the preference holds, even if the overlay is closed at once.
            if (!prefs.getBoolean("FIRST_LAUNCH_DETAIL", false)) {
                prefs.edit().putBoolean("FIRST_LAUNCH_DETAIL", true).commit();
                startActivity(new Intent(getActivity(), OverlayActivity.class).putExtra("FIRST_LAUNCH_DETAIL", true));
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Location names from the reference data, e.g. codes [a, b] give "nameA, nameB". The job's
     * own locations text is used when it has no codes.
     */
    private String getLocationNames(DatabaseHelper databaseHelper, JobRes.Response.Jobs job) {
        // Without codes, the job's own locations text is shown, or an empty string when that is
        // null.
        if (job.getLocationCodes() == null || job.getLocationCodes().size() == 0)
            return job.getLocations() != null ? job.getLocations() : "";
        StringBuilder locationNames = new StringBuilder();
        for (int i = 0; i < job.getLocationCodes().size(); i++) {
            locationNames.append(databaseHelper.getRefName("locationPrf", job.getLocationCodes().get(i)));
            // A separator goes after every name except the last. For example, three codes give two
            // ", " separators.
            if (i != job.getLocationCodes().size() - 1)
                locationNames.append(", ");
        }
        return locationNames.toString();
    }

    /**
     * Applying needs a profile. Without one the profile editor opens for this job; after saving,
     * it comes back here with "edit_profile".
     */
    private void applyForJob() {
        try {
            UserInfo userInfo = ((SuperActivity) getActivity()).getUserInfo();
            // A null user info skips the profile check and sends the apply without email or token.
            if (userInfo != null && !userInfo.isHasProfile()) {
                EditProfileFragment fragment = new EditProfileFragment();
                Bundle bundle = new Bundle();
                // The job and the access code go along so the editor can come back to this job
                // with them.
                bundle.putSerializable("profile_data", new DatabaseHelper(getActivity()).getProfileData());
                bundle.putBoolean("interview", false);
                bundle.putSerializable("jobData", jobData);
                bundle.putString("access_code", accessCode);
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_main, fragment);
                fragmentTransaction.addToBackStack(TAG);
                fragmentTransaction.commit();
                return;
            }
            // Connectivity is checked only after the profile check, so the profile editor still
            // opens offline.
            if (!CommonUtil.checkInternetConnectivity(getActivity())) {
                CommonUtil.showNoConnectivityDialog(getActivity());
                return;
            }
            progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage(getResources().getString(R.string.label_please_wait));
            // Not cancelable, so a second apply cannot start while one runs. It closes in
            // applyOpportunity, errorCallBack or onPause.
            progressDialog.setCancelable(false);
            progressDialog.show();

            ApplyJobReq applyJobReq = new ApplyJobReq();
            if (userInfo != null) {
                applyJobReq.setEmailID(userInfo.getEmail());
                applyJobReq.setUserSecurityToken(userInfo.getUserSecurityToken());
            }
            applyJobReq.setJobID(jobData.getJobID());
            // The code is sent only when one is held. A free job's apply carries none.
            if (CommonUtil.checkNull(accessCode))
                applyJobReq.setAccessCode(accessCode);
            backendTask = new BackendTask(this, getActivity());
            backendTask.getData(new Gson().toJson(applyJobReq), "applyOpportunity");
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Reply of applyOpportunity, routed here by ZenletixTask.
     */
    @Override
    public void applyOpportunity(Object response) {
        super.applyOpportunity(response);
        // Dismissed before the activity check, so a reply that comes after detach still closes the
        // dialog.
        dismissProgressDialog();
        if (getActivity() == null)
            return;
        try {
            GenericRes res = new Gson().fromJson((String) response, GenericRes.class);
            if (res != null && res.getStatus() != null && res.getStatus().getResCode() == 10001) {
                if (view != null)
                    view.findViewById(R.id.txt_job_detail_apply).setVisibility(View.GONE);
                CommonUtil.showMessage(getActivity(), getResources().getString(R.string.label_applied_success));
            } else {
                // setErrorMsg writes into a TextView, so a throwaway one turns the result code
                // into message text. A missing status is passed as 20001.
                TextView txtMsg = new TextView(getActivity());
                ((SuperActivity) getActivity()).setErrorMsg(txtMsg, res != null && res.getStatus() != null ? res.getStatus().getResCode() : 20001);
                CommonUtil.showMessage(getActivity(), txtMsg.getText().toString());
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void goToPayment() {
        try {
            PaymentFragment fragment = new PaymentFragment();
            Bundle bundle = new Bundle();
            // Only the id is passed. The bought code comes back through callBackFromPaymentScreen.
            bundle.putString("BUNDLE_JOB_ID", jobData.getJobID());
            fragment.setArguments(bundle);
            // PaymentFragment reports the bought code to its target (callBackFromPaymentScreen)
            // and calls the target's onActivityResult when it closes.
            fragment.setTargetFragment(this, PAYMENT_REQ_CODE);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, fragment);
            fragmentTransaction.addToBackStack("PaymentFragment");
            fragmentTransaction.commit();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Called by the payment page's JavaScript bridge (not on the main thread) with the access code
     * it bought; the screen is redrawn when it becomes visible again.
     */
    @Override
    public void callBackFromPaymentScreen(String accessCode) {
        super.callBackFromPaymentScreen(accessCode);
        // Empty codes are ignored, so an earlier code is not cleared. Only the field is written
        // here; drawing waits for onActivityResult or onStart on the main thread.
        if (CommonUtil.checkNull(accessCode))
            this.accessCode = accessCode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The payment screen closed. When this view is still alive it is redrawn now; otherwise
        // onStart redraws it when the back stack returns here.
        if (requestCode == PAYMENT_REQ_CODE && resultCode == Activity.RESULT_OK && isVisible())
            populateScreen();
    }

    /**
     * Offers the built-in practice test once before the first real interview, unless it was taken
     * already (InterviewActivity sets PracticeInterviewTaken) or the offer was shown before.
     */
    private void startInterview() {
        try {
            final MainActivity mainActivity = (MainActivity) getActivity();
            // PracticeInterviewTaken is read from the preference file named by the
            // first_check_login string.
            boolean practiceTaken = mainActivity.getSharedPreferences(getString(R.string.first_check_login), Context.MODE_PRIVATE)
                    .getBoolean("PracticeInterviewTaken", false);
            // Training jobs never get the offer. The shown flag is set before the dialog appears,
            // so further taps go straight to the interview while the flag holds.
            if (!practiceTaken && !mainActivity.isPracticePopUpShown() && !jobData.isTraining()) {
                mainActivity.setPracticePopUpShown(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle(getResources().getString(R.string.alert));
                builder.setMessage(getResources().getString(R.string.label_practice_first));
                builder.setPositiveButton(getResources().getString(R.string.label_take_practice), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Accepting opens PreInterviewActivity in practice mode, and skipping
                        // opens it for this job. Both paths go through goToPreInterview.
                        goToPreInterview(true);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.label_skip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goToPreInterview(false);
                    }
                });
                builder.show();
            } else {
                goToPreInterview(false);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Sends the job, the practice choice and the access code. The code is an empty string when
     * none is held, never null.
     */
    private void goToPreInterview(boolean practiceInterview) {
        Intent intent = new Intent(getActivity(), PreInterviewActivity.class);
        intent.putExtra("jobData", jobData);
        intent.putExtra("practice_interview", practiceInterview);
        intent.putExtra("access_code", accessCode);
        startActivity(intent);
    }

    private void dismissProgressDialog() {
        // The dialog's window may already be gone when this runs late. Such a failure is only
        // logged.
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissProgressDialog();
        // Stops the latest request when the screen is left. progressDialog is dismissed first, so
        // an apply in flight does not leave a dialog that cannot be cancelled.
        if (backendTask != null)
            backendTask.cancelTask(true);
    }
}
