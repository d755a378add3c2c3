/*
 * Shows the user's favourite jobs. It first shows a copy cached in the local database, then always
 * asks the backend for a fresh list with the action "getMyFavourites". When the backend answers
 * with result code 10001, the list is replaced, written back to the database and drawn again. Any
 * other code, or a failed request, shows an error text, but only while the list has no rows.
 * populateScreen fills in location names and recommendation values for each job before binding the
 * shared favJobList to the adapter. Tapping a row opens a job detail fragment, and onPause cancels
 * requests still pending in both the fragment and the adapter.
 */
package com.zenletix.videointerview.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.SuperActivity;
import com.zenletix.videointerview.adapter.JobsAdapter;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.FavouriteRes;
import com.zenletix.videointerview.model.JobReq;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.UserInfo;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.util.MoEngageUtil;
import com.google.gson.Gson;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is responsible for showing the interface related to MyFavouritesFragment.
 */
public class MyFavouritesFragment extends SuperFragment {

    public static final String TAG = "Favourites Fragment";
    ListView listView;
    /**
     * Backing list for the adapter. It is cleared and refilled in place, so it stays the same
     * object that was handed to JobsAdapter.
     */
    ArrayList<JobRes.Response.Jobs> favJobList;
    /**
     * Holds the jobs from the latest database or backend result. They are copied into favJobList
     * before the screen is drawn.
     */
    ArrayList<JobRes.Response.Jobs> tempList;
    JobsAdapter adapter;
    BackendTask backendTask;
    /**
     * When set, this request is reused by APIFavJobs instead of a new one, and the progress view
     * is forced even if cached jobs exist.
     */
    JobReq jobReq;    // this is for requests to backend
    /**
     * Request code that onActivityResult matches before it accepts a returned "jobData" request.
     */
    int REQ_CODE = 1123456;
    MoEHelper moEHelper;
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setProfilePictureInDrawer();
        ((MainActivity) getActivity()).trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_VIEW_OPPS); // This is for Fav Opp
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in a field because later callbacks, such as requestCompleted and
        // errorCallBack, look up widgets through it.
        view = inflater.inflate(R.layout.fragment_job_list, container, false);
        listView = (ListView) view.findViewById(R.id.list_jobs);
        // Fields outlive the view, for example when the user returns from the detail fragment
        // through the back stack. The null checks here keep the existing list and adapter instead
        // of replacing them.
        if (null == favJobList)
            favJobList = new ArrayList<JobRes.Response.Jobs>();
        moEHelper = new MoEngageUtil().getInstanceMoenge(getActivity());
        // The list must exist before this call. The call may draw the cached jobs, and
        // populateScreen may already build the adapter, so the check below avoids creating a
        // second one.
        getFavJobsFromDB();  // get data from Local DB
        if (null == adapter)
            adapter = new JobsAdapter((MainActivity) getActivity(), favJobList, true, this, moEHelper); //added true to handle favjob screen list
        ImageView imgViewFilter = (ImageView) view.findViewById(R.id.img_filter_opportunities);
        imgViewFilter.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        CommonUtil.hideSoftKeyboard(getActivity());
        ((MainActivity) getActivity()).updateActionBar(getResources().getString(R.string.my_favourites)); // Set Action Bar Title
    }

    /**
     * Stores the job request returned by a started activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null)
            if (requestCode == REQ_CODE)
                if (resultCode == Activity.RESULT_OK)
                    jobReq = (JobReq) data.getSerializableExtra("jobData");
    }

    /**
     * This method is for getting jobs from local db.
     */
    private void getFavJobsFromDB() {
        // Returns null when nothing is cached, and then only the backend request below fills the
        // screen.
        JobRes jobRes = new DatabaseHelper(getActivity()).getFavJobs();
        if (jobRes != null) {  // Data available in DB
            tempList = jobRes.getResponse().getJobs();
            favJobList.clear();
            for (JobRes.Response.Jobs jobs : tempList) {
                favJobList.add(jobs);
            }
            populateScreen();
        }
        // Runs whether or not cached data was found, so a cached list is always refreshed from the
        // backend.
        APIFavJobs(jobRes, jobReq);
    }

    /**
     * This method is populate the jobs in list.
     */
    public void populateScreen() {
        // The progress layout is shown for the duration of the redraw and hidden again in both
        // branches.
        LinearLayout pd = (LinearLayout) view.findViewById(R.id.linear_jobs_pd);
        pd.setVisibility(View.VISIBLE);
        try {
            if (favJobList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                // Location names and recommendation values are written into each job before the
                // adapter binds them.
                processLocations(favJobList);
                pd.setVisibility(View.GONE);
                // setAdapter resets the ListView scroll position, so the state saved here is
                // restored right after binding to keep the user's place.
                Parcelable state = listView.onSaveInstanceState();
                if (null == adapter)
                    adapter = new JobsAdapter((MainActivity) getActivity(), favJobList, true, this, moEHelper);
                listView.setAdapter(adapter);   // set the list of jobs in adapter
                listView.onRestoreInstanceState(state);
                adapter.notifyDataSetChanged();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        try {

                     /*
                      * Below method is used to open Jobs Details Screen.
                      */
                            Fragment fragment = new JobsDetailFragment();
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            Bundle bundle = new Bundle();
                            // position indexes favJobList directly, since the adapter was built
                            // from the same list.
                            bundle.putSerializable("jobData", favJobList.get(position));
                            bundle.putBoolean("JOBS", true);
                            // These flags tell JobsDetailFragment that it was opened from the
                            // favourites screen.
                            bundle.putBoolean("from_fav", true);
                            fragment.setArguments(bundle);
                            fragmentTransaction.replace(R.id.frame_main, fragment);
                            fragmentTransaction.addToBackStack("");
                            fragmentTransaction.commit();
                        } catch (Exception e) {
                            if (CommonUtil.isPrintDebug()) {
                                e.printStackTrace();
                            }
                            Crashlytics.logException(e);
                        }
                    }
                });
            }
            /* Below message is displayed when favourite jobs list is empty. */
            else {
                TextView txtView = (TextView) view.findViewById(R.id.txt_jobs_empty_view);
                txtView.setVisibility(View.VISIBLE);
                // The adapter is still bound so the list shows no rows, and setEmptyView then
                // shows the empty message instead.
                listView.setAdapter(adapter);
                listView.setEmptyView(txtView);
                pd.setVisibility(View.GONE);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills each job's display text for locations and, where one exists, its recommendation value
     * from the database of unfinished or pending jobs.
     */
    private void processLocations(ArrayList<JobRes.Response.Jobs> jobList) {
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
            HashMap<String, Integer> jobIDList = databaseHelper.getUnfinishedOrPendingJobDetailIds();
            for (JobRes.Response.Jobs job : jobList) {
                StringBuilder locationNames = new StringBuilder();
                // Joins the name of each location code with ", " between entries. For example,
                // codes [A, B, C] give "nameA, nameB, nameC", a single code gives just its name,
                // and an empty code list gives "".
                for (int it = 0; it < job.getLocationCodes().size(); it++) {
                    String refName = databaseHelper.getRefName("locationPrf", job.getLocationCodes().get(it));
                    locationNames.append(refName);
                    if (it != job.getLocationCodes().size() - 1) {
                        locationNames.append(", ");
                    }
                }
                job.setLocations(locationNames.toString());
                // Jobs without an entry in the unfinished or pending map keep the recommendation
                // value they already had.
                if (jobIDList.containsKey(job.getJobID())) {
                    job.setRecommendation(jobIDList.get(job.getJobID()));
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
        }
    }

    /*
     * This method is used for fetching my favourites jobs from backend.
     */
    private void APIFavJobs(JobRes jobRes, JobReq jobReq) {
        try {
            // The list is hidden behind the progress view only when nothing was cached or a
            // request was supplied. Otherwise cached rows stay visible while the refresh runs.
            if (jobRes == null || jobReq != null) {
                TextView txtError = (TextView) view.findViewById(R.id.txt_jobs_error);
                LinearLayout pd = (LinearLayout) view.findViewById(R.id.linear_jobs_pd);
                listView.setVisibility(View.GONE);
                pd.setVisibility(View.VISIBLE);
                txtError.setVisibility(View.GONE);
            }
            // Assigning here replaces only the parameter, so the field with the same name keeps
            // its value.
            if (jobReq == null)
                jobReq = new JobReq();
            UserInfo info = ((SuperActivity) getActivity()).getUserInfo();
            if (info != null) {
                jobReq.setEmailID(info.getEmail());
                jobReq.setUserSecurityToken(info.getUserSecurityToken());    // sets the user token required for login security
            }
            jobReq.setAction("getMyFavourites");
            Gson gson = new Gson();
            backendTask = new BackendTask(this, getActivity());
            // The answer arrives later through requestCompleted or errorCallBack on this fragment.
            backendTask.getData(gson.toJson(jobReq), "getJobs");
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }

    /**
     * Initialize UI after getting data from server.
     *
     * @param response
     */
    @Override
    public void requestCompleted(Object response) {
        super.requestCompleted(response);
        LinearLayout pd = null;
        // This local variable hides the field, and the ListView is looked up again from the stored
        // view.
        ListView listView = null;
        TextView txtError = null;
        try {
            // getActivity returns null once the fragment is detached. In that case no widgets are
            // touched and they stay null for the checks below.
            if (getActivity() != null) {
                pd = (LinearLayout) view.findViewById(R.id.linear_jobs_pd);
                listView = (ListView) view.findViewById(R.id.list_jobs);
                txtError = (TextView) view.findViewById(R.id.txt_jobs_error);
                pd.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

        Gson gson = new Gson();
        JobRes jobRes = gson.fromJson((String) response, JobRes.class);
        if (jobRes != null) {
            try {
                if (jobRes.getStatus() != null) {
                    int resCode = jobRes.getStatus().getResCode();
                    // 10001 is the only result code treated as success. The new list replaces the
                    // cache in the database before the screen is drawn.
                    if (jobRes.getStatus().getResCode() == 10001) {
                        tempList = jobRes.getResponse().getJobs();
                        favJobList.clear();
                        for (JobRes.Response.Jobs jobs : tempList) {
                            favJobList.add(jobs);
                        }
                        new DatabaseHelper(getActivity()).insertFavJobs(jobRes);
                        populateScreen();
                    } else if (listView != null && txtError != null && listView.getChildCount() == 0) {
                        txtError.setVisibility(View.VISIBLE);
                        ((SuperActivity) getActivity()).setErrorMsg(txtError, resCode);
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }


    @Override
    public void errorCallBack(Object response) {
        super.errorCallBack(response);
        LinearLayout pd = null;
        ListView listView = null;
        TextView txtError = null;
        TextView txtView = null;
        if (getActivity() != null) {
            pd = (LinearLayout) view.findViewById(R.id.linear_jobs_pd);
            listView = (ListView) view.findViewById(R.id.list_jobs);
            txtError = (TextView) view.findViewById(R.id.txt_jobs_error);
            txtView = (TextView) view.findViewById(R.id.txt_jobs_empty_view);
        }

        if (pd != null)
            pd.setVisibility(View.GONE);
        // As in requestCompleted, the generic error replaces the list only when it is showing no
        // rows. The empty-list message is hidden so the two texts never overlap.
        if (listView != null && txtError != null && listView.getChildCount() == 0) {
            listView.setVisibility(View.GONE);
            txtError.setVisibility(View.VISIBLE);
            txtView.setVisibility(View.GONE);
            txtError.setText(getResources().getString(R.string.error_some_prob));
        }
    }

    @Override
    public void responseFav(Object response) {  // this is used in case of click on favourites button
        super.responseFav(response);
        adapter.dismissProgressDialog();
        Gson gson = new Gson();
        FavouriteRes favRes = gson.fromJson((String) response, FavouriteRes.class);

        if (favRes != null) {
            if (favRes.getStatus().getResCode() == 10001)
                populateScreen();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both the fragment's own request and the adapter's favourite request are cancelled, so no
        // callback runs while the fragment is paused.
        if (backendTask != null)
            backendTask.cancelTask(true);
        if (adapter.backendTask != null)
            adapter.backendTask.cancelTask(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
