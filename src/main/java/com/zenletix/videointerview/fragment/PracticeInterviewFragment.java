/*
 * Shows a paged list of practice-interview jobs, first from a local database cache and then from
 * the backend. onStart resets to page 1, fills the shared practiceInterviewList from
 * DatabaseHelper, displays it and sends a "getJobs" request. The fragment passes itself to
 * BackendTask, and requestCompleted then either replaces the list and the cache (first page) or
 * appends to the list (later pages), while errorCallBack restores the screen after a failed
 * request. Scrolling to the footer of a long list asks for the next page, and nextPageCheck blocks
 * a second request until a response or error arrives. processLocations adds readable location
 * names and an unfinished-practice recommendation to each job before display, and onPause cancels
 * outstanding requests.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.SuperActivity;
import com.zenletix.videointerview.adapter.JobsAdapter;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.JobReq;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.UserInfo;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class PracticeInterviewFragment extends SuperFragment {
    public static final String TAG = "Practice Interview Fragment";
    /**
     * Only results with this request code and RESULT_OK are read back in onActivityResult.
     */
    int REQ_CODE = 4342;
    View view, footerView;
    BackendTask backendTask;
    /**
     * nextPageCheck stays false while a page request is in flight, so repeated onScroll calls do
     * not send duplicates. fromPagination stays true after the first scroll load until onStart or
     * a database reload clears it.
     */
    boolean nextPageCheck = true, fromPagination = false,isScroll = false;
    /**
     * jobCount holds the size of the most recently loaded batch, from the cache or the backend,
     * not the total shown.
     */
    int pageNumber = 1, jobCount = 0;
    JobReq jobReq;
    JobsAdapter adapter;
    /**
     * practiceInterviewList is passed to JobsAdapter and changed in place, and
     * notifyDataSetChanged is called after each change. tempList only holds the latest batch while
     * it is copied in.
     */
    ArrayList<JobRes.Response.Jobs> tempList, practiceInterviewList;
    ArrayList<String> tags;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host activity must be a MainActivity, because of the casts here and in onStart.
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setProfilePictureInDrawer();
        //tracking google analytics for current screen
        ((MainActivity) getActivity()).trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_VIEW_OPPS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_job_list, container, false);
        // The footer is inflated without a parent and added before populateScreen sets any
        // adapter. It counts as an extra row in the list's totalItemCount and positions.
        footerView = inflater.inflate(R.layout.layout_list_view_footer, null, false);
        ListView listView = (ListView) view.findViewById(R.id.list_jobs);
        listView.addFooterView(footerView);
        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
        CommonUtil.hideSoftKeyboard(getActivity());
        // Every return to the screen starts again from page 1 with a hidden footer, and the list
        // object is reused so the adapter built next shares it.
        fromPagination = false;
        pageNumber = 1;
        footerView.setVisibility(View.GONE);
        if (practiceInterviewList == null) {
            practiceInterviewList = new ArrayList<>();
        }
        adapter = new JobsAdapter((MainActivity) getActivity(), practiceInterviewList, false, null, null);
        // Shows cached jobs at once and then always asks the backend for fresh data.
        getPracticeInterviewJobsFromDB();
        ((MainActivity) getActivity()).updateActionBar(getResources().getString(R.string.practice_interviews));
        ImageView imageFilter = (ImageView) view.findViewById(R.id.img_filter_opportunities);
        imageFilter.setVisibility(View.GONE);
        ListView listView = (ListView) view.findViewById(R.id.list_jobs);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Idle (0), touch scroll (1) and fling (2) all set isScroll, so any scroll state
                // change enables the paging check below.
                switch (scrollState) {
                    case 0:
                        isScroll = true;
                        break;
                    case 1:
                        isScroll = true;
                        break;
                    case 2:
                        isScroll = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)

            {
                TextView txtEmpty = (TextView) footerView.findViewById(R.id.txt_jobs_empty_view_footer);
                ProgressBar pdFooter = (ProgressBar) footerView.findViewById(R.id.progress_bar_footer);
                // Example: firstVisibleItem 25 plus visibleItemCount 7 gives lastItem 32. With 31
                // jobs plus the footer, totalItemCount is 32, so the bottom has been reached.
                int lastItem = firstVisibleItem + visibleItemCount;
                // The totalItemCount > 30 test matches the 30 items per page requested in
                // APIPracticeInterviewJobs, so a list shorter than one full page plus footer never
                // requests more.
                if ((isScroll && (lastItem == totalItemCount) && (nextPageCheck) && (totalItemCount > 30))) {
                    // The last batch was empty, so the footer shows the no-more-data text instead
                    // of a request. The second test only fails when the list holds exactly one
                    // job.
                    if (jobCount == 0 && jobCount != practiceInterviewList.size() - 1) {
                        footerView.setVisibility(View.VISIBLE);
                        pdFooter.setVisibility(View.GONE);
                        txtEmpty.setText(getResources().getString(R.string.job_no_more_data));
                        txtEmpty.setVisibility(View.VISIBLE);
                    } else {
                        footerView.setVisibility(View.VISIBLE);
                        txtEmpty.setVisibility(View.GONE);
                        pdFooter.setVisibility(View.VISIBLE);
                        fromPagination = true;
                        // pageNumber is raised before the call because APIPracticeInterviewJobs
                        // reads the field. errorCallBack lowers it again if this request fails.
                        pageNumber += 1;
                        nextPageCheck = false;
                        APIPracticeInterviewJobs(null, fromPagination, jobReq);
                    }
                } else if (((lastItem == totalItemCount) && (nextPageCheck) && (jobCount >= 6))) {
                    footerView.setVisibility(View.VISIBLE);
                    pdFooter.setVisibility(View.GONE);
                    txtEmpty.setText(getResources().getString(R.string.prep_interview_no_more_data));
                    txtEmpty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == REQ_CODE && resultCode == Activity.RESULT_OK) {
            // The stored request is used for later loads and makes APIPracticeInterviewJobs show
            // its loading view even when cached data exists.
            jobReq = (JobReq) data.getSerializableExtra("jobData");
        }

    }

    private void getPracticeInterviewJobsFromDB() {
        fromPagination = false;
        JobRes jobRes = new DatabaseHelper(getActivity()).getPracticeInterviewJobs();
        if (jobRes != null) {
            // Cached jobs replace the list contents rather than adding to them, so a reload never
            // shows duplicates.
            jobCount = jobRes.getResponse().getJobs().size();
            tempList = jobRes.getResponse().getJobs();
            practiceInterviewList.clear();
            for (JobRes.Response.Jobs jobs : tempList)
                practiceInterviewList.add(jobs);
            populateScreen();
        }
        // Passing the cached response tells APIPracticeInterviewJobs whether to hide the list
        // behind the loading view. With a cache and no jobReq, the cached list stays visible
        // during the refresh.
        APIPracticeInterviewJobs(jobRes, false, jobReq);
    }

    public void populateScreen() {
        try {
            if (getActivity() != null) {
                // Views are looked up through the activity, so the fragment's layout must already
                // be attached to it.
                ListView listView = (ListView) getActivity().findViewById(R.id.list_jobs);
                if (practiceInterviewList.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    processLocations(practiceInterviewList);
                    // The list state is saved before setAdapter and restored after it, so
                    // replacing the adapter keeps the scroll position.
                    Parcelable parcelable = listView.onSaveInstanceState();
                    listView.setAdapter(adapter);
                    listView.onRestoreInstanceState(parcelable);
                    adapter.notifyDataSetChanged();
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                            try {
                                // The footer row has position equal to the list size, so this
                                // check ignores taps on it.
                                if (position < practiceInterviewList.size()) {
                                    Fragment nextFrag = new JobsDetailFragment();
                                    FragmentManager fragmentManager = getFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("jobData", practiceInterviewList.get(position));
                                    bundle.putBoolean("JOBS", true);
                                    nextFrag.setArguments(bundle);
                                    // Replacing frame_main with a back-stack entry lets Back
                                    // return here, which runs onStart again and reloads from page
                                    // 1.
                                    fragmentTransaction.replace(R.id.frame_main, nextFrag);
                                    fragmentTransaction.addToBackStack("JobsDetailFragment");
                                    fragmentTransaction.commit();
                                }
                            } catch (Exception e) {
                                if (CommonUtil.isPrintDebug())
                                    e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                        }
                    });
                } else {
                    TextView txtView = (TextView) getActivity().findViewById(R.id.txt_jobs_empty_view);
                    txtView.setVisibility(View.VISIBLE);
                    listView.setAdapter(adapter);
                    // With no jobs, the empty text view stands in for the list.
                    listView.setEmptyView(txtView);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processLocations(ArrayList<JobRes.Response.Jobs> jobList) {
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
            // The map links job IDs of unfinished practice interviews to a value stored as the
            // job's recommendation.
            HashMap<String, Integer> jobIDList = databaseHelper.getUnfinishedPracticeJobIds();
            for (JobRes.Response.Jobs job : jobList) {
                StringBuilder stringBuilder = new StringBuilder();
                // Joins the names for the job's location codes with ", " and no trailing
                // separator, for example codes for three places give "A, B, C".
                for (int i = 0; i < job.getLocationCodes().size(); i++) {
                    String location = databaseHelper.getRefName("locationPrf", job.getLocationCodes().get(i));
                    stringBuilder.append(location);
                    if (i != job.getLocationCodes().size() - 1)
                        stringBuilder.append(", ");
                }
                job.setLocations(stringBuilder.toString());
                if (jobIDList.containsKey(job.getJobID())) {
                    job.setRecommendation(jobIDList.get(job.getJobID()));
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
        }
    }

    private void APIPracticeInterviewJobs(JobRes jobRes, boolean fromPagination, JobReq jobReq) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Tags from the fragment arguments are read again on every request and, when present,
            // sent with it.
            tags = bundle.getStringArrayList("job_tags");
        }
        try {
            // The loading view is shown when there is nothing cached or a jobReq from
            // onActivityResult is set. For a next-page request only the error text is hidden and
            // the list stays visible.
            if (jobRes == null || jobReq != null) {
                TextView txtError = (TextView) getActivity().findViewById(R.id.txt_jobs_error);
                LinearLayout pd = (LinearLayout) getActivity().findViewById(R.id.linear_jobs_pd);
                ListView listView = (ListView) getActivity().findViewById(R.id.list_jobs);
                if (!fromPagination) {
                    listView.setVisibility(View.GONE);
                    pd.setVisibility(View.VISIBLE);
                }
                txtError.setVisibility(View.GONE);
            }
            if (jobReq == null)
                jobReq = new JobReq();
            UserInfo userInfo = ((SuperActivity) getActivity()).getUserInfo();
            if (userInfo != null) {
                jobReq.setEmailID(userInfo.getEmail());
                jobReq.setUserSecurityToken(userInfo.getUserSecurityToken());
            }
            if (tags != null)
                jobReq.setTags(tags);
            // pageNumber comes from the field, not a parameter, so callers set it before calling.
            jobReq.setPageNumber(pageNumber);
            jobReq.setItemsPerPage(30);
            jobReq.setAction("getJobs");
            Gson gson = new Gson();
            // A new BackendTask is made for each request, and the field keeps only the latest one
            // for onPause to cancel.
            backendTask = new BackendTask(PracticeInterviewFragment.this, getActivity());
            backendTask.getData(gson.toJson(jobReq), "getJobs");

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void requestCompleted(Object response) {
        super.requestCompleted(response);
        TextView txtError = null;
        ListView listView = null;
        try {
            if (getActivity() != null) {
                LinearLayout pd = (LinearLayout) getActivity().findViewById(R.id.linear_jobs_pd);
                txtError = (TextView) getActivity().findViewById(R.id.txt_jobs_error);
                listView = (ListView) getActivity().findViewById(R.id.list_jobs);
                // Hides the loading view first, even when the response later turns out to be
                // unusable.
                pd.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        Gson gson = new Gson();
        JobRes jobRes = null;
        // Paging is allowed again as soon as any response arrives, whether or not it parses.
        nextPageCheck = true;
        try {
            jobRes = gson.fromJson((String) response, JobRes.class);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        if (jobRes != null) {
            try {
                if (jobRes.getStatus() != null) {
                    int resCode = jobRes.getStatus().getResCode();
                    // Only result code 10001 is handled as success. Any other code goes to the
                    // error branch below.
                    if (jobRes.getStatus().getResCode() == 10001) {
                        jobCount = jobRes.getResponse().getJobs().size();
                        // A first-page response replaces the list and overwrites the database
                        // cache, which the next onStart shows before its own request.
                        if (!fromPagination) {
                            tempList = jobRes.getResponse().getJobs();
                            practiceInterviewList.clear();
                            for (JobRes.Response.Jobs jobs : tempList)
                                practiceInterviewList.add(jobs);
                            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                            databaseHelper.insertPracticeInterviewJobs(jobRes);
                            populateScreen();
                        } else {
                            tempList = jobRes.getResponse().getJobs();
                            for (JobRes.Response.Jobs jobs : tempList)
                                practiceInterviewList.add(jobs);
                            // Locations are rebuilt for the whole list, not just the new page, and
                            // the existing adapter is refreshed without resetting it.
                            processLocations(practiceInterviewList);
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }

                    } else {
                        // The error text is shown only when the list has no child views, so a
                        // failed refresh does not cover jobs already on screen.
                        if (listView != null && listView.getChildCount() == 0) {
                            txtError.setVisibility(View.VISIBLE);
                            ((SuperActivity) getActivity()).setErrorMsg(txtError, resCode);
                        }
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
        // Clears both paging flags, so another page request needs a new scroll state change.
        nextPageCheck = true;
        isScroll = false;
        if (fromPagination) {
            // Undoes the increment from onScroll so a retry asks for the same page. For example, a
            // failed page 2 sets pageNumber back to 1, and the next scroll raises it to 2 again.
            pageNumber -= 1;
        }
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
        LinearLayout pd = null;
        ListView listView = null;
        TextView txtError = null;
        TextView txtView = null;
        if (getActivity() != null) {
            pd = (LinearLayout) getActivity().findViewById(R.id.linear_jobs_pd);
            listView = (ListView) getActivity().findViewById(R.id.list_jobs);
            txtError = (TextView) getActivity().findViewById(R.id.txt_jobs_error);
            txtView = (TextView) getActivity().findViewById(R.id.txt_jobs_empty_view);
        }
        if (pd != null) {
            pd.setVisibility(View.GONE);
        }
        // As in requestCompleted, the list is replaced by the generic error message only when it
        // shows no rows.
        if (listView != null && txtError != null && listView.getChildCount() == 0) {
            listView.setVisibility(View.GONE);
            txtError.setVisibility(View.VISIBLE);
            txtView.setVisibility(View.GONE);
            txtError.setText(getResources().getString(R.string.error_some_prob));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (backendTask != null) {
            // Cancels requests from this fragment and from the adapter when the fragment pauses.
            // The adapter exists here because onStart always creates it.
            backendTask.cancelTask(true);
        }
        if (adapter.backendTask != null) {
            adapter.backendTask.cancelTask(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
