/*
 * Lists job openings for a home tile, a tag set or a search query. It first shows the jobs cached
 * in the local database for the tile, then asks the backend's getJobs action for fresh ones in
 * pages of 30. onStart rebuilds the request from stored filter preferences, shows the cache and
 * wires up infinite scrolling. requestCompleted either replaces the whole list, caching it when no
 * filter or search is active, or appends the next page to it. Tile name, tags, scroll position,
 * filters and search text stay in SharedPreferences across a trip to the job detail screen and are
 * cleared on any other exit. A LinkedIn linking flow, through the native SDK or a web OAuth
 * dialog, sends a connectAccount request and records the result.
 */
package com.zenletix.videointerview.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.FilterActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.OverlayActivity;
import com.zenletix.videointerview.activity.SuperActivity;
import com.zenletix.videointerview.adapter.JobsAdapter;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.ConnectAccountReq;
import com.zenletix.videointerview.model.ConnectAccountRes;
import com.zenletix.videointerview.model.HomeTileRes;
import com.zenletix.videointerview.model.JobReq;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.RefDataAccess;
import com.zenletix.videointerview.model.SettingsData;
import com.zenletix.videointerview.model.Status;
import com.zenletix.videointerview.model.UserInfo;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.ConnectionDetector;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.util.LinkedinDialog;
import com.zenletix.videointerview.util.MoEngageUtil;
import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.schema.Person;
import com.google.gson.Gson;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Overrides SuperFragment's requestCompleted, errorCallBack, responseConnectAccount and
 * errorConnectAccount hooks to handle backend replies, and each override calls super first. Nearly
 * every method catches all exceptions and logs them to Crashlytics, so a failure stops the rest of
 * that method without stopping the screen.
 */
public class JobListFragment extends SuperFragment {

    /**
     * Root view inflated in onCreateView. setUpFilterData, populateScreen and the footer lookups
     * go through it, so they rely on onCreateView having run.
     */
    View view;
    /**
     * Rebuilt in every onStart over the same jobList object. onPause also cancels the adapter's
     * own backendTask.
     */
    JobsAdapter adapter;
    public static final String TAG = "Jobs Fragment";
    /**
     * Jobs from the latest cache read or server reply, copied item by item into jobList.
     */
    ArrayList<JobRes.Response.Jobs> tempList;
    /**
     * Tags from the arguments or from the "list_state" preferences. When non-null they go out with
     * every getJobs request.
     */
    ArrayList<String> tags;
    private LISessionManager liSessionManager;
    private ProgressDialog progressDialog;
    /**
     * Request code used to start FilterActivity. onActivityResult only takes filter data back when
     * the code matches.
     */
    int REQ_CODE = 123456;
    /**
     * True while another page may be requested. It is cleared when a page request goes out and set
     * again by requestCompleted and errorCallBack.
     */
    boolean nextPageCheck = true;
    /**
     * Set by any scroll state change and required by both branches of onScroll. errorCallBack
     * clears it.
     */
    boolean isScroll;
    BackendTask backendTask;
    String tileName;
    /**
     * One-based page number sent with each getJobs request. onPause and the filter chip taps reset
     * it to 1, and a failed page request moves it back by one.
     */
    int pageNumber = 1;
    String searchQuery;
    /**
     * Size of the latest cache read or successful reply, that is the last page only, not the
     * running total. onScroll uses it to decide whether the end of the list was reached.
     */
    int jobCount = 0;
    Menu menu;
    /**
     * The adapter's backing list. It survives onStart calls and is filled in place with clear and
     * add, so an adapter built over it sees every change.
     */
    ArrayList<JobRes.Response.Jobs> jobList;
    View footerView;
    /**
     * This field is what requestCompleted reads to choose between append and replace. APIJobs has
     * a parameter of the same name that shadows it.
     */
    boolean fromPagination;
    /**
     * fromOnItemClick is true only between a job tap and the next onStart, and onDestroy reads it
     * to decide whether stored state is kept. fromFilter and fromSearch are recomputed on each
     * APIJobs call.
     */
    boolean fromOnItemClick = false, fromFilter, fromSearch;
    /**
     * Ten-second timer that hides the pending-interview banner. It is cancelled in onPause and
     * onDestroy.
     */
    CountDownTimer timer;
    /**
     * Key for the cached jobs. It stays 0 unless the arguments carry a non-zero "tile_ID".
     */
    int tileID;
    /**
     * The LinkedIn prompt from displayLinkedInDialog, dismissed in onDestroy if it was ever shown.
     */
    AlertDialog dialog;
    /**
     * Tile-specific text shown in place of the generic "nothing found" message when the list is
     * empty.
     */
    String altMsg;
    /**
     * Request object reused across calls. onStart refills its location and salary from
     * preferences, a FilterActivity result replaces it, and the filter chip taps clear fields on
     * it.
     */
    JobReq jobReq;
    MoEHelper moEHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads tile name, alternate message, tags and search text from the arguments. The host
        // must be MainActivity, because the casts below throw otherwise and the catch skips the
        // remaining setup.
        super.onCreate(savedInstanceState);

        try {
            setHasOptionsMenu(true);
            try {
                if (Build.VERSION.SDK_INT >= 9) {
                    // permitAll lifts every StrictMode thread check, so disk and network work on
                    // the main thread raises no StrictMode penalty. StrictMode exists from API
                    // level 9, hence the version test.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            ((MainActivity) getActivity()).setProfilePictureInDrawer();
            ((MainActivity) getActivity()).trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_VIEW_OPPS);

            Bundle bundle = getArguments();
            // Only a non-null list replaces tags. Without "job_tags" in the arguments, tags stays
            // null until getTags reads the stored set.
            if (bundle != null && bundle.getStringArrayList("job_tags") != null) {
                tags = bundle.getStringArrayList("job_tags");
            }
            if (bundle != null && bundle.getSerializable("bundle_tile_data") != null) {

                HomeTileRes.Response.TileData tileData = (HomeTileRes.Response.TileData) bundle.getSerializable("bundle_tile_data");
                if (tileData != null) {
                    tileName = tileData.getDisplayName();
                    altMsg = tileData.getAltMsg();
                }
            }
            // saveTagsState must run before getTags. It stores the incoming tags and tile name, so
            // getTags reads back those same values; when none came in, getTags restores what an
            // earlier visit stored.
            saveTagsState(tags);
            getTags();
            // A search text passed by the caller overrides nothing yet; getFilterDataFromPref in
            // onStart may still replace it with the stored "filter_search" value when that is
            // non-empty.
            if (bundle != null && CommonUtil.checkNull(bundle.getString("bundle_search_text"))) {
                searchQuery = bundle.getString("bundle_search_text");
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The footer is added here, before populateScreen first calls setAdapter. It holds the
        // paging spinner and the end-of-list text used by onScroll and errorCallBack.
        view = inflater.inflate(R.layout.fragment_job_list, container, false);
        footerView = inflater.inflate(R.layout.layout_list_view_footer, null, false);
        ListView listView = view.findViewById(R.id.list_jobs);
        listView.addFooterView(footerView);
        return view;
    }

    private boolean isFirstLaunch() {
        // Returns the "FIRST_LAUNCH" preference, where true means the overlay was already shown.
        // When the fragment is detached, the key is missing or reading fails, it returns false.
        boolean isFirstLaunch = false;
        SharedPreferences prefs = null;
        try {
            if (getActivity() != null)
                prefs = getActivity().getSharedPreferences("FIRST_LAUNCH", Context.MODE_PRIVATE);
            if (prefs != null)
                isFirstLaunch = prefs.getBoolean("FIRST_LAUNCH", false);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return isFirstLaunch;
    }

    @Override
    public void onStart() {
        // Runs on every return to this screen. getFilterDataFromPref runs before getJobsFromDB, so
        // the first request already carries the stored filters and search text.
        super.onStart();
        try {
            moEHelper = new MoEngageUtil().getInstanceMoenge(getActivity());
            // Reset so that only a job tap made after this start keeps the stored state when
            // onDestroy runs.
            fromOnItemClick = false;
            jobReq = getFilterDataFromPref();
            CommonUtil.hideSoftKeyboard(getActivity());
            fromPagination = false;
            // The footer stays hidden until onScroll reaches the bottom of a long enough list.
            footerView.setVisibility(View.GONE);
            if (jobList == null)
                jobList = new ArrayList<>();
            // A new adapter is built each time, but over the same jobList, so jobs kept from the
            // last visit reappear.
            adapter = new JobsAdapter((MainActivity) getActivity(), jobList, false, null, moEHelper);
            getJobsFromDB();

            if (CommonUtil.checkNull(tileName)) {
                ((MainActivity) getActivity()).updateActionBar(tileName);
            } else {
                ((MainActivity) getActivity()).updateActionBar(getResources().getString(R.string.my_opportunities));
            }


            // Display Unfinished interview messages
            DatabaseHelper helper = new DatabaseHelper(getActivity());
            // The banner only appears when the database reports an unfinished interview.
            if (helper.isUnfinishedInterviewPresent())
                displayPendingMessage();


            //pagination
            ListView listView = view.findViewById(R.id.list_jobs);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Every scroll state sets isScroll to true, so any user scroll re-arms paging
                    // after errorCallBack cleared it.
                    switch (scrollState) {
                        case SCROLL_STATE_IDLE:
                            isScroll = true;
                            break;
                        case SCROLL_STATE_TOUCH_SCROLL:
                            isScroll = true;
                            break;
                        case SCROLL_STATE_FLING:
                            isScroll = true;
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    TextView txtEmpty = footerView.findViewById(R.id.txt_jobs_empty_view_footer);
                    ProgressBar pdFooter = footerView.findViewById(R.id.progress_bar_footer);
                    // lastItem is one past the last visible row. With firstVisibleItem 25 and 6
                    // visible rows it is 31, which equals a totalItemCount of 31, so the list is
                    // at its bottom.
                    int lastItem = firstVisibleItem + visibleItemCount;
                    // totalItemCount counts the footer row as well, so a full first page of 30
                    // jobs gives 31 and passes the test. The 30 matches the page size set in
                    // APIJobs, and a shorter first list never pages.
                    if (isScroll && lastItem == totalItemCount && nextPageCheck && totalItemCount > 30) {
                        // With more than 30 rows, jobList holds far more than one item, so the
                        // second test holds and the decision rests on jobCount. A jobCount of 0
                        // means the last page came back empty, so the end text is shown instead of
                        // another request.
                        if (jobCount == 0 && jobCount != jobList.size() - 1) {
                            footerView.setVisibility(View.VISIBLE);
                            pdFooter.setVisibility(View.GONE);
                            txtEmpty.setText(getResources().getString(R.string.job_no_more_data));
                            txtEmpty.setVisibility(View.VISIBLE);
                        } else {
                            footerView.setVisibility(View.VISIBLE);
                            txtEmpty.setVisibility(View.GONE);
                            pdFooter.setVisibility(View.VISIBLE);
                            fromPagination = true;
                            // Incremented before the request goes out. errorCallBack moves it back
                            // by one if this page fails.
                            pageNumber = pageNumber + 1;
                            // Blocks further page requests until requestCompleted or errorCallBack
                            // sets nextPageCheck back to true. Without it, every scroll callback at the
                            // bottom would fire another request.
                            nextPageCheck = false;
                            // The null cache argument makes APIJobs enter its visibility block.
                            // Because fromPagination is true, that block keeps the list visible
                            // and only hides the error and empty views.
                            APIJobs(null, fromPagination, jobReq);

                        }
                    } else if (isScroll && lastItem == totalItemCount && nextPageCheck && jobCount >= 6) {
                        footerView.setVisibility(View.VISIBLE);
                        pdFooter.setVisibility(View.GONE);
                        txtEmpty.setText(getResources().getString(R.string.job_no_more_data));
                        txtEmpty.setVisibility(View.VISIBLE);
                    }
                }
            });

            final RelativeLayout relativeLayoutHelpBar = view.findViewById(R.id.linear_help_bar);

            // The help bar follows a flag kept by MainActivity, so a close made on an earlier
            // visit stays in effect.
            if (((MainActivity) getActivity()).isHelpBarVisibilityFlag()) {
                relativeLayoutHelpBar.setVisibility(View.VISIBLE);
            } else {
                relativeLayoutHelpBar.setVisibility(View.GONE);
            }

            relativeLayoutHelpBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Collapses the search box and empties searchQuery before opening help on the
                    // back stack.
                    if (menu != null) {
                        menu.findItem(R.id.search).collapseActionView();
                    }
                    searchQuery = "";
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frame_main, new HelpFragment());
                    fragmentTransaction.addToBackStack("HelpFragment");
                    fragmentTransaction.commit();
                }
            });

            // The close button is looked up through the activity rather than this fragment's view.
            // A failure in the analytics call is ignored so the bar still closes.
            TextView textViewHelpClose = getActivity().findViewById(R.id.txt_job_help_close);
            textViewHelpClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    relativeLayoutHelpBar.setVisibility(View.GONE);
                    ((MainActivity) getActivity()).setHelpBarVisibilityFlag(false);
                    try {
                        ((MainActivity) getActivity()).trackEventData(EPConstants.G_ANALYTICS_EVENT_HELP_BAR_CLOSED, "Help and Support");
                    } catch (Exception ignore) {
                    }
                }
            });

            ImageView imageFilter = view.findViewById(R.id.img_filter_opportunities);
            imageFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FilterActivity.class);
                    // Filter choices come back through onActivityResult under REQ_CODE.
                    startActivityForResult(intent, REQ_CODE);
                    // Animation
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                }
            });

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only a RESULT_OK reply with data for REQ_CODE replaces jobReq. No request is sent
            // here.
            if (data != null && requestCode == REQ_CODE
                    && resultCode == Activity.RESULT_OK) {

                jobReq = (JobReq) data.getSerializableExtra("jobData");
            } else if (requestCode == 3672) {
                liSessionManager.onActivityResult(getActivity(), requestCode, resultCode, data);
            } else {
                // Any other result dismisses a progress dialog left open by the LinkedIn flows.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void displayPendingMessage() {

        try {
            // The banner is looked up through the activity. A tap on it opens My Applications, and
            // it hides itself after 10000 ms, which is 10 seconds.
            LinearLayout linearLayout = getActivity().findViewById(R.id.linear_job_msg);
            linearLayout.setVisibility(View.VISIBLE);
            startCounter(10000);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToMyApplicationFragment();

                }
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void goToMyApplicationFragment() {
        try {
            // Switches the drawer to My Applications, but only while the fragment is still
            // attached.
            if (getActivity() != null)
                CommonUtil.drawerSelectionItem(CommonUtil.DRAWER_MY_APPLICATIONS, getFragmentManager().beginTransaction(), getActivity());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void startCounter(int time) {
        try {
            // time is in milliseconds and the tick interval is one second. onTick does nothing, so
            // only onFinish matters.
            timer = new CountDownTimer(time, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // The attachment check stops the timer from touching the view after the
                    // fragment has left its activity.
                    if (getActivity() != null) {
                        LinearLayout linearLayout = view.findViewById(R.id.linear_job_msg);
                        if (linearLayout != null) {
                            linearLayout.setVisibility(View.GONE);
                        }
                    }
                }
            };
            timer.start();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void getJobsFromDB() {
        try {
            Bundle bundle = getArguments();
            // A missing or zero "tile_ID" leaves tileID unchanged, which is 0 on a new fragment.
            if (bundle != null && bundle.getInt("tile_ID") != 0) {
                tileID = bundle.getInt("tile_ID");
            }

            fromPagination = false;
            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
            // When the cache is empty nothing is drawn yet, and APIJobs, given a null jobRes,
            // shows the full-screen spinner.
            JobRes jobRes = databaseHelper.getJobs(tileID);
            if (jobRes != null) {
                // jobCount takes the size of the cached page so onScroll can judge the end of the
                // list before the server replies.
                jobCount = jobRes.getResponse().getJobs().size();
                tempList = jobRes.getResponse().getJobs();
                jobList.clear();
                for (JobRes.Response.Jobs lastJobs : tempList) {
                    jobList.add(lastJobs);
                }
                populateScreen();
            }
            // A request goes out on every start. Passing the cached result lets APIJobs skip the
            // spinner and keep the cached list on screen while the refresh runs.
            APIJobs(jobRes, false, jobReq);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void populateScreen() {
        try {

            ListView listView = view.findViewById(R.id.list_jobs);

            // A non-empty list is shown with location text filled in. An empty list shows the
            // empty view with the tile's alternate message if it has one.
            if (jobList.size() > 0) {
                listView.setVisibility(View.VISIBLE);

                // Location names and recommendation flags are filled in on every call, before the
                // adapter draws the rows.
                processLocations(jobList);

                // The saved scroll state is restored after setAdapter, then setSelection jumps to
                // the position stored by saveListState, which is 0 when none was stored.
                Parcelable state = listView.onSaveInstanceState();
                listView.setAdapter(adapter);
                int index = getListState();

                listView.onRestoreInstanceState(state);
                listView.setSelection(index);
                adapter.notifyDataSetChanged();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {

                            fromOnItemClick = true;
                            // The tapped position is stored so that populateScreen can scroll back
                            // to it after returning from the detail screen.
                            saveListState(position);
                            if (menu != null) {
                                menu.findItem(R.id.search).collapseActionView();
                            }

                            // The current search text is stored so that getFilterDataFromPref can
                            // restore it on return.
                            if (CommonUtil.checkNull(searchQuery))
                                storeSearchDataToPref();

                            // The footer row sits at position jobList.size(), so with 30 jobs a
                            // tap at position 30 is ignored.
                            if (position < jobList.size()) {
                                Fragment fragment = new JobsDetailFragment();
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("jobData", jobList.get(position));
                                bundle.putBoolean("JOBS", true);
                                fragment.setArguments(bundle);
                                fragmentTransaction.replace(R.id.frame_main, fragment);
                                fragmentTransaction.addToBackStack("JobsDetailFragment");
                                fragmentTransaction.commit();
                            }
                        } catch (Exception e) {
                            if (CommonUtil.isPrintDebug()) e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                });
                // The overlay is shown only while the flag is unset, and the flag is stored before
                // starting it, so it appears once per installation.
                if (!isFirstLaunch() && getActivity() != null) {
                    Intent intent = new Intent(getActivity(), OverlayActivity.class);
                    SharedPreferences prefs = getActivity().getSharedPreferences("FIRST_LAUNCH", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edt = prefs.edit();
                    edt.putBoolean("FIRST_LAUNCH", true);
                    // commit writes synchronously, so the flag is already stored before the
                    // overlay starts.
                    edt.commit();
                    startActivity(intent);
                }
            } else {

                try {
                    if (getActivity() != null) {
                        TextView txtError = getActivity().findViewById(R.id.txt_jobs_error);
                        if (txtError != null)
                            txtError.setVisibility(View.GONE);

                        LinearLayout linearLayoutError = getActivity().findViewById(R.id.linear_jobs_empty_view);
                        TextView  txtTileMsg = getActivity().findViewById(R.id.txt_tile_jobs_msg);
                        TextView txtNoResultsFound = getActivity().findViewById(R.id.txt_no_search_results_found_jobs);
                        linearLayoutError.setVisibility(View.VISIBLE);
                        // A tile's alternate message replaces the generic text and hides the "no
                        // search results" line.
                        if(CommonUtil.checkNull(altMsg)){
                            txtTileMsg.setText(""+altMsg);
                            txtNoResultsFound.setVisibility(View.GONE);
                        } else{
                            txtTileMsg.setText(getResources().getString(R.string.nothing_found));
                            txtNoResultsFound.setVisibility(View.VISIBLE);
                        }

                        listView.setAdapter(adapter);
                        // The empty view takes over whenever the adapter has no items.
                        listView.setEmptyView(linearLayoutError);
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

            }

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void processLocations(ArrayList<JobRes.Response.Jobs> jobList) {
        // For each job, joins the location names looked up in the "locationPrf" table and marks
        // jobs that appear in the database's map of unfinished or pending interviews.
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
            HashMap<String, Integer> map = databaseHelper.getUnfinishedOrPendingJobDetailIds();


            for (JobRes.Response.Jobs jobs : jobList) {
                StringBuilder builder = new StringBuilder();
                // Location codes for A and B give "A, B"; the separator is left out after the last
                // name, and a job with no codes gets an empty string.
                for (int i = 0; i < jobs.getLocationCodes().size(); i++) {
                    String location = databaseHelper.getRefName("locationPrf", jobs.getLocationCodes().get(i));
                    builder.append(location);
                    if (i != jobs.getLocationCodes().size() - 1)
                        builder.append(", ");
                }
                jobs.setLocations(builder.toString());
                // The map is keyed by job ID, and its value becomes the job's recommendation
                // value.
                if (map.containsKey(jobs.getJobID()))
                    jobs.setRecommendation(map.get(jobs.getJobID()));
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void APIJobs(JobRes jobRes, boolean fromPagination, JobReq jobReq) {
        // Builds the getJobs request from jobReq, search text, tags, user credentials and page
        // number, then sends it as JSON through a new BackendTask that reports back to this
        // fragment.
        try {

            // fromFilter here still holds the value set by the previous request. The spinner
            // appears when there is no cache, the last request was filtered, or a search is
            // active.
            if (jobRes == null || fromFilter || CommonUtil.checkNull(searchQuery)) {
                TextView txtError = getActivity().findViewById(R.id.txt_jobs_error);
                LinearLayout pd = getActivity().findViewById(R.id.linear_jobs_pd);
                ListView listView = getActivity().findViewById(R.id.list_jobs);
                TextView view = getActivity().findViewById(R.id.txt_jobs_empty_view);
                LinearLayout linearLayoutEmptyView = getActivity().findViewById(R.id.linear_jobs_empty_view);

                // A page request keeps the current list visible, so only the footer spinner shows
                // progress.
                if (!fromPagination) {
                    listView.setVisibility(View.GONE);
                    pd.setVisibility(View.VISIBLE);
                }
                txtError.setVisibility(View.GONE);
                linearLayoutEmptyView.setVisibility(View.GONE);
            }

            // Setting filter data
            if (jobReq != null && (CommonUtil.checkNull(jobReq.getLocation()) || jobReq.getMinSalary() != 0d)) {
                fromFilter = true;
            } else {
                fromFilter = false;
                jobReq = new JobReq();
            }

            // fromSearch follows whether search text is present for this request.
            if (CommonUtil.checkNull(searchQuery)) {
                fromSearch = true;
                jobReq.setSearchText(searchQuery);
            } else {
                fromSearch = false;
                jobReq.setSearchText(null);
            }

            // When tags is null the request keeps whatever tags the object already had.
            if (tags != null)
                jobReq.setTags(tags);

            UserInfo userInfo = ((SuperActivity) getActivity()).getUserInfo();
            if (userInfo != null) {
                jobReq.setEmailID(userInfo.getEmail());
                jobReq.setUserSecurityToken(userInfo.getUserSecurityToken());
            }
            // Thirty items per page, which is what the totalItemCount > 30 test in onScroll relies
            // on.
            jobReq.setItemsPerPage(30);
            jobReq.setPageNumber(pageNumber);
            jobReq.setAction("getJobs");

            Gson gson = new Gson();
            String authentication = gson.toJson(jobReq);
            // Each call replaces backendTask, so onPause can cancel only the most recent request.
            backendTask = new BackendTask(this, getActivity());
            backendTask.getData(authentication, "getJobs");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void requestCompleted(Object obj) {
        // obj is expected to be the JSON text of a JobRes.
        super.requestCompleted(obj);
        TextView txtError = null;
        ListView listView = null;
        try {
            // When the fragment is detached, txtError and listView stay null, and the error branch
            // below checks listView before using them.
            if (getActivity() != null) {
                LinearLayout pd = getActivity().findViewById(R.id.linear_jobs_pd);
                txtError = getActivity().findViewById(R.id.txt_jobs_error);
                listView = getActivity().findViewById(R.id.list_jobs);
                if (pd != null)
                    pd.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }

        try {
            Gson gson = new Gson();
            JobRes jobRes = gson.fromJson((String) obj, JobRes.class);
            // Paging is re-enabled once any reply has been parsed, successful or not.
            nextPageCheck = true;
            if (jobRes != null && jobRes.getStatus() != null) {
                int resCode = jobRes.getStatus().getResCode();
                // 10001 is the code this file treats as success. Any other code becomes an error
                // message through setErrorMsg.
                if (jobRes.getStatus().getResCode() == 10001) {
                    // jobCount becomes this reply's size. For example, a third page with 0 jobs
                    // makes the next bottom scroll show the end text.
                    jobCount = jobRes.getResponse().getJobs().size();


                    // Reads the field, which onScroll set to true for page requests and the other
                    // paths set to false.
                    if (!fromPagination) {

                        tempList = jobRes.getResponse().getJobs();
                        jobList.clear();
                        for (JobRes.Response.Jobs lastJobs : tempList) {
                            jobList.add(lastJobs);
                        }

                        // Storing jobs to DB when there is no search text/filter data
                        if (!fromFilter && !fromSearch) {
                            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                            databaseHelper.insertJobs(jobRes, tileID);
                        }
                        populateScreen();

                    } else {
                        // The page is appended to jobList, then location text is recomputed over
                        // the whole list before the adapter is told about the change.
                        tempList = jobRes.getResponse().getJobs();
                        for (JobRes.Response.Jobs lastJobs : tempList) {
                            jobList.add(lastJobs);
                        }

                        processLocations(jobList);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    }
                    // The expert feedback email from each successful reply is stored under
                    // "pref_expert_email_id" in the "ES_preference" preferences.
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("ES_preference", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("pref_expert_email_id", jobRes.getResponse().getExpertFeedbackEmail());
                    editor.apply();

                    Log.d("&&&&&&&&&&& ",jobRes.getResponse().getExpertFeedbackEmail());

                } else {   // Display error
                    // The error text is shown only when the list has no child rows, so a failure
                    // over existing rows leaves them on screen.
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

    @Override
    public void errorCallBack(Object obj) {
        super.errorCallBack(obj);
        try {
            // Hides the footer spinner left visible by a page request.
            ProgressBar pdFooter = footerView.findViewById(R.id.progress_bar_footer);
            if (pdFooter != null)
                pdFooter.setVisibility(View.GONE);
            // A failed page request re-enables paging and the same page is requested next time.
            nextPageCheck = true;
            // For example, if page 3 fails, pageNumber goes back to 2 and the next bottom scroll
            // asks for page 3 again. Page 1 is never decremented.
            if (fromPagination && pageNumber > 1)
                pageNumber = pageNumber - 1;
            // Waits for the user's next scroll, so the footer's own layout pass doesn't retry at once.
            isScroll = false;
            LinearLayout pd = null;
            ListView listView = null;
            TextView txtError = null;
            LinearLayout linearLayoutEmptyView = null;

            if (getActivity() != null) {
                pd = getActivity().findViewById(R.id.linear_jobs_pd);
                listView = getActivity().findViewById(R.id.list_jobs);
                txtError = getActivity().findViewById(R.id.txt_jobs_error);
                linearLayoutEmptyView = getActivity().findViewById(R.id.linear_jobs_empty_view);
            }

            if (pd != null)
                pd.setVisibility(View.GONE);

            // The full-screen error replaces the list only when it shows no rows. Otherwise the
            // rows stay and only the spinners are hidden.
            if (listView != null && txtError != null && listView.getChildCount() == 0) {
                listView.setVisibility(View.GONE);
                txtError.setVisibility(View.VISIBLE);
                if (linearLayoutEmptyView != null)
                    linearLayoutEmptyView.setVisibility(View.GONE);
                txtError.setText(getResources().getString(R.string.error_some_prob));
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        try {

            this.menu = menu;
            menu.findItem(R.id.search).setVisible(true);
            ((MainActivity) getActivity()).setupSearchView();

            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(
                    getActivity().getComponentName()));
            // Runs after the current UI pass. It expands the search item and fills it with
            // searchQuery; passing false to setQuery fills the box without submitting it.
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    if (CommonUtil.checkNull(searchQuery)) {
                        if (menu != null) {
                            menu.findItem(R.id.search).expandActionView();
                        }
                        searchView.setQuery(searchQuery, false);
                    }
                }
            });

            super.onCreateOptionsMenu(menu, inflater);
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.search:
                    ((MainActivity) getActivity()).setupSearchView();
                    return true;
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
        }

        return super.onOptionsItemSelected(item);
    }

    public void storeSearchDataToPref() {
        // Stores searchQuery under "filter_search". A job tap stores the live query, and onDestroy
        // stores "" to clear it.
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("Filter_Data", Context.MODE_PRIVATE);
            SharedPreferences.Editor edt = prefs.edit();
            edt.putString("filter_search", searchQuery);
            // commit writes synchronously before the detail screen replaces this fragment.
            edt.commit();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    public JobReq getFilterDataFromPref() {
        // Fills jobReq with the stored location and minimum salary and returns it. An existing
        // object is updated in place; a new one is created only when jobReq is null.
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("Filter_Data", Context.MODE_PRIVATE);
            String location = prefs.getString("filter_location", "");
            String minSalary = prefs.getString("filter_min_salary", "");

            if (jobReq == null)
                jobReq = new JobReq();

            // A stored location that CommonUtil.checkNull rejects is written as "", which APIJobs
            // treats as no location filter.
            if (CommonUtil.checkNull(location)) {
                jobReq.setLocation(location);
            } else {
                jobReq.setLocation("");
            }
            // A stored salary of 0 counts as unset. A value that does not parse throws
            // NumberFormatException, which also skips setUpFilterData. Empty stored values clear
            // the jobReq field.
            if (CommonUtil.checkNull(minSalary) && Double.parseDouble(minSalary) != 0d) {
                jobReq.setMinSalary(Double.parseDouble(minSalary));
            } else {
                jobReq.setMinSalary(0d);
            }

            // Stored search text replaces searchQuery only when non-empty, so text from the
            // arguments survives otherwise.
            if (CommonUtil.checkNull(prefs.getString("filter_search", "")))
                searchQuery = prefs.getString("filter_search", "");

            // Needs view to exist, which holds because onStart runs after onCreateView.
            setUpFilterData();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return jobReq;
    }

    public void setUpFilterData() {
        // Shows the filter bar with a chip for each active filter and hides the help bar while any
        // filter is set. Tapping a chip clears that filter and reloads page 1.
        try {

            RelativeLayout relativeHelpBar = view.findViewById(R.id.linear_help_bar);
            RelativeLayout relativeFilterBar = view.findViewById(R.id.relative_filter_bar);

            final RelativeLayout linearFilterLocation = view.findViewById(R.id.linear_filter_location);
            final RelativeLayout linearFilterSalary = view.findViewById(R.id.linear_filter_salary);
            final TextView txtFilterLocation = view.findViewById(R.id.txt_filter_location);
            final TextView txtFilterSalary = view.findViewById(R.id.txt_filter_salary);
            ImageView imgFilterLocationClose = view.findViewById(R.id.img_filter_location_close);
            ImageView imgFilterSalaryClose = view.findViewById(R.id.img_filter_salary_close);

            // Filter bar stays hidden unless filter data is set
            relativeFilterBar.setVisibility(View.GONE);

            RefDataAccess refDataAccess = new RefDataAccess(getActivity());
            // Any active filter turns the activity's help-bar flag off, so the help bar stays
            // closed on later visits too.
            if (CommonUtil.checkNull(jobReq.getLocation()) || jobReq.getMinSalary() != 0d) {
                ((MainActivity) getActivity()).setHelpBarVisibilityFlag(false);
                relativeHelpBar.setVisibility(View.GONE);
                relativeFilterBar.setVisibility(View.VISIBLE);

                // Location
                if (CommonUtil.checkNull(jobReq.getLocation())) {
                    linearFilterLocation.setVisibility(View.VISIBLE);
                    // Chip text uses the "locationCur" reference table, while list rows use
                    // "locationPrf" in processLocations.
                    String locationName = refDataAccess.getRefName("locationCur", jobReq.getLocation());
                    txtFilterLocation.setText(locationName);

                } else {
                    linearFilterLocation.setVisibility(View.GONE);
                }
                // MinSalary
                if (jobReq.getMinSalary() != 0d) {
                    linearFilterSalary.setVisibility(View.VISIBLE);
                    // The salary is rounded to a whole number for display, so 7.6 shows as "8
                    // Lakh(s)/annum" and 4.4 as "4 Lakh(s)/annum".
                    txtFilterSalary.setText(Math.round(jobReq.getMinSalary()) + " Lakh(s)/annum");


                } else {
                    linearFilterSalary.setVisibility(View.GONE);
                }
            }



            // Listeners are attached on every call, even while the chips are hidden.
            linearFilterLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linearFilterLocation.setVisibility(View.GONE);
                    jobReq.setLocation("");
                    clearLocationFromPref();
                    fromPagination = false;
                    pageNumber = 1;
                    // A null cache makes APIJobs show the spinner. The other filter stays in
                    // jobReq, so fromFilter may still be true for this request.
                    APIJobs(null, false, jobReq);
                }
            });

            linearFilterSalary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linearFilterSalary.setVisibility(View.GONE);
                    jobReq.setMinSalary(0d);
                    clearSalaryFromPref();
                    fromPagination = false;
                    pageNumber = 1;
                    APIJobs(null, false, jobReq);
                }
            });


            // Disable relativefilterBar, set helpbar visibility
            if ((relativeFilterBar.getVisibility() == View.GONE) ||
                    (linearFilterLocation.getVisibility() == View.GONE
                            && linearFilterSalary.getVisibility() == View.GONE)) {
                relativeFilterBar.setVisibility(View.GONE);
                if (((MainActivity) getActivity()).isHelpBarVisibilityFlag()) {
                    ((MainActivity) getActivity()).setHelpBarVisibilityFlag(true);
                } else {
                    ((MainActivity) getActivity()).setHelpBarVisibilityFlag(false);
                }

            }


        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void clearLocationFromPref() {

        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("Filter_Data", Context.MODE_PRIVATE);
            SharedPreferences.Editor edt = prefs.edit();
            edt.putString("filter_location", "");
            edt.putInt("IndexLocation", -1);
            edt.commit();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void clearSalaryFromPref() {
        // Clears the stored minimum salary and stores -1 under "IndexMinSalary". The in-memory
        // jobReq is not touched here.
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("Filter_Data", Context.MODE_PRIVATE);
            SharedPreferences.Editor edt = prefs.edit();
            edt.putString("filter_min_salary", "");
            edt.putInt("IndexMinSalary", -1);
            edt.commit();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    public void saveListState(int position) {
        // Stores tags, tapped position and tile name under "list_state" so the list can be rebuilt
        // after returning from the detail screen.
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("list_state", Context.MODE_PRIVATE);
            SharedPreferences.Editor edt = prefs.edit();

            if (tags != null) {
                Set<String> set = new HashSet<>();
                // A HashSet drops duplicates and order, so tags read back later may come in a
                // different order.
                set.addAll(tags);
                edt.putStringSet("TAGS", set);
            }
            // Position 0 is not written, so an earlier stored position stays. For example, tapping
            // the first row after 12 was stored keeps 12.
            if (position != 0)
                edt.putInt("LIST_STATE", position);

            if (CommonUtil.checkNull(tileName))
                edt.putString("TILE_NAME", tileName);
            edt.apply();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public void saveTagsState(ArrayList<String> tags) {
        // Same storage as saveListState, without the position.
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("list_state", Context.MODE_PRIVATE);
            SharedPreferences.Editor edt = prefs.edit();

            if (tags != null) {
                Set<String> set = new HashSet<>();
                set.addAll(tags);
                edt.putStringSet("TAGS", set);
            }
            if (CommonUtil.checkNull(tileName))
                edt.putString("TILE_NAME", tileName);
            edt.apply();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public int getListState() {
        // Returns the stored row position, or 0 when nothing is stored, the fragment is detached
        // or reading fails.
        int position = 0;
        try {
            if (getActivity() != null) {
                SharedPreferences prefs = getActivity().getSharedPreferences("list_state", Context.MODE_PRIVATE);
                position = prefs.getInt("LIST_STATE", 0);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
        return position;
    }

    public void getTags() {
        // Replaces tags only when a stored set exists, and tileName only when the stored name is
        // non-empty, so values taken from the arguments survive otherwise.
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("list_state", Context.MODE_PRIVATE);
            Set<String> set = prefs.getStringSet("TAGS", null);
            if (set != null)
                tags = new ArrayList<>(set);
            if (CommonUtil.checkNull(prefs.getString("TILE_NAME", "")))
                tileName = prefs.getString("TILE_NAME", "");
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public void clearListPref() {
        // Resets the stored position to 0 and the tile name to "". A null string set removes the
        // "TAGS" key. The in-memory tileName and tags are cleared as well.
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("list_state", Context.MODE_PRIVATE);
            SharedPreferences.Editor edt = prefs.edit();

            edt.putInt("LIST_STATE", 0);
            edt.putString("TILE_NAME", "");
            edt.putStringSet("TAGS", null);
            tileName = "";
            tags = null;
            edt.apply();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onPause() {
        // Cancels running requests and resets paging, so the next start begins again at page 1.
        super.onPause();
        try {
            pageNumber = 1;

            if (adapter.backendTask != null) {
                adapter.backendTask.cancelTask(true);
            }

            // backendTask is set after the first request of this instance. From then on, each
            // pause cancels it, hides the spinner and redraws from jobList.
            if (backendTask != null) {
                backendTask.cancelTask(true);
                if (getActivity() != null) {
                    LinearLayout pd = getActivity().findViewById(R.id.linear_jobs_pd);
                    pd.setVisibility(View.GONE);
                    populateScreen();
                }
            }
            if (timer != null)
                timer.cancel();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        // Hides the search item, dismisses dialogs, cancels the timer and, unless a job tap led
        // here, clears every stored list, filter and search value.
        super.onDestroy();
        try {

            if (timer != null)
                timer.cancel();

            // Hides the search item so other screens that share this menu do not show it.
            if (menu != null) {
                if (menu.findItem(R.id.search) != null)
                    menu.findItem(R.id.search).setVisible(false);
            }

            // Leaving through a job tap keeps the stored tile, tags, scroll position, filters and
            // search text, so the list comes back the same way. Any other exit clears them.
            if (!fromOnItemClick) {
                clearListPref();
                clearLocationFromPref();
                clearSalaryFromPref();
                searchQuery = "";
                storeSearchDataToPref();
            }

            if (dialog != null)
                dialog.dismiss();

            // The campaign preferences are cleared on every destroy, job tap or not.
            if (getActivity() != null)
                ((MainActivity) getActivity()).clearCampaignPref();

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public void displayLinkedInDialog() {
        // Shows a non-cancellable prompt. "Skip" closes it; "Connect" checks the data connection,
        // then uses the native SDK when the LinkedIn app is installed and the web OAuth dialog
        // otherwise.
        try {

            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                LayoutInflater inflater = getActivity().getLayoutInflater();

                View view = inflater.inflate(R.layout.layout_linked_in_pop_up, null);
                builder.setView(view);
                builder.setCancelable(false);
                dialog = builder.show();

                TextView txtSkipNow = view.findViewById(R.id.linked_in_skip_now);
                txtSkipNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                ImageView imageView = view.findViewById(R.id.img_linked_in_connect);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                        if (connectionDetector.checkDataConnection()) {
                            // The native flow is chosen only when the "com.linkedin.android"
                            // package is installed.
                            if (((MainActivity) getActivity()).appInstalledOrNot("com.linkedin.android")) {
                                loginWithLinkedIn();
                            } else {
                                linkedInLoginWithWeb();
                            }
                        } else {
                            CommonUtil.showNoConnectivityDialog(getActivity());
                        }
                    }
                });
            }

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void loginWithLinkedIn() {

        try {

            progressDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setTitle(getResources().getString(R.string.label_please_wait));
            progressDialog.setMessage(getResources().getString(R.string.label_authenticating));
            progressDialog.setCancelable(true);
            progressDialog.show();


            liSessionManager = LISessionManager.getInstance(getActivity());

            liSessionManager.init(getActivity(), buildScope(), new AuthListener() {
                @Override
                public void onAuthSuccess() {
                    // The profile request runs only when a session exists.
                    if (liSessionManager.getSession() != null) {
                        getLinkedInProfileInfo();
                    }
                }

                @Override
                public void onAuthError(LIAuthError error) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }, true);

        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private static Scope buildScope() {
        // Requests basic profile, share and email address permissions.
        return Scope.build(Scope.R_BASICPROFILE, Scope.W_SHARE, Scope.R_EMAILADDRESS);
    }

    private void getLinkedInProfileInfo() {
        // Fetches the member's id, names, headline, public profile URL, email and pictures with a
        // field selector on the people endpoint, then forwards id, access token and profile URL to
        // connectAccountAPI.
        try {
            String topCardUrl = "https://api.linkedin.com/v1/people/~:" + "(id,first-name,last-name,headline,public-profile-url," +
                    "picture-url,email-address,picture-urls::(original))";
            APIHelper apiHelper = APIHelper.getInstance(getActivity());
            apiHelper.getRequest(getActivity(), topCardUrl, new ApiListener() {
                @Override
                public void onApiSuccess(ApiResponse apiResponse) {
                    JSONObject json = apiResponse.getResponseDataAsJson();
                    if (json != null) {
                        // Getting linked in values
                        try {
                            // The JSON keys are camelCase, such as "publicProfileUrl", even though
                            // the selector uses hyphenated names. A missing key throws, which
                            // dismisses the dialog.
                            connectAccountAPI("L", json.getString("id"), liSessionManager.getSession().getAccessToken().getValue(), json.getString("publicProfileUrl"));
                        } catch (Exception e) {
                            if (CommonUtil.isPrintDebug()) e.printStackTrace();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Crashlytics.logException(e);
                        }
                    }
                }

                @Override
                public void onApiError(LIApiError error) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void linkedInLoginWithWeb() {
        // Web flow: LinkedinDialog collects an OAuth verifier, which is exchanged for an access
        // token; the profile is then read with that token and sent to connectAccountAPI.
        try {

            LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(EPConstants.LINKEDIN_CONSUMER_KEY, EPConstants.LINKEDIN_CONSUMER_SECRET);

            progressDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage(getResources().getString(R.string.label_please_wait));
            progressDialog.setCancelable(true);

            LinkedinDialog linkedinDialog = new LinkedinDialog(getActivity(), progressDialog);
            linkedinDialog.show();


            linkedinDialog.setVerifierListener(new LinkedinDialog.OnVerifyListener() {
                @Override
                @SuppressLint("NewApi")
                public void onVerify(String verifier) {
                    try {
                        // The wait dialog handed to LinkedinDialog is closed once the verifier
                        // arrives.
                        progressDialog.dismiss();
                        progressDialog.cancel();

                        final LinkedInApiClientFactory factory = LinkedInApiClientFactory.newInstance
                                (EPConstants.LINKEDIN_CONSUMER_KEY, EPConstants.LINKEDIN_CONSUMER_SECRET);

                        // Uses the request token and OAuth service held as static fields on
                        // LinkedinDialog, so this relies on that dialog having created them.
                        final LinkedInAccessToken accessToken = LinkedinDialog.oAuthService.getOAuthAccessToken(LinkedinDialog.liToken, verifier);
                        LinkedinDialog.factory.createLinkedInApiClient(accessToken);
                        final LinkedInApiClient client = factory.createLinkedInApiClient(accessToken);

                        // Only the ID and the public profile URL from this profile are used.
                        Person p = client.getProfileForCurrentUser(EnumSet.of(
                                ProfileField.ID, ProfileField.FIRST_NAME, ProfileField.LAST_NAME,
                                ProfileField.HEADLINE, ProfileField.INDUSTRY,
                                ProfileField.PUBLIC_PROFILE_URL
                        ));

                        if (p != null) {
                            connectAccountAPI("L", p.getId(), accessToken.getToken(), p.getPublicProfileUrl());
                        }
                    } catch (Exception e) {
                        Log.i("LinkedinSample", "error to get verifier");
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void connectAccountAPI(String loginTypeLI, String id, String token, String url) {
        // Sends an "add" connectAccount request, with the LinkedIn ID, token and profile URL,
        // under the current user's login type, email and security token. Nothing is sent when
        // there is no user info.
        try {
            ConnectAccountReq connectAccountReq = new ConnectAccountReq();
            UserInfo userInfo = ((MainActivity) getActivity()).getUserInfo();
            if (userInfo != null) {
                connectAccountReq.setCurrentLoginType(userInfo.getLoginType());
                connectAccountReq.setEmailID(userInfo.getEmail());
                connectAccountReq.setUserSecurityToken(userInfo.getUserSecurityToken());
                connectAccountReq.setAddAccountType(loginTypeLI);
                connectAccountReq.setUserID(id);
                connectAccountReq.setNewToken(token);
                connectAccountReq.setLinkedinProfile(url);
                connectAccountReq.setAction("add");
                Gson gson = new Gson();
                String authentication = gson.toJson(connectAccountReq);
                // BackendTask receives this fragment so that the reply reaches it.
                new BackendTask(this, getActivity())
                        .getData(authentication,
                                "connectAccount");
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void responseConnectAccount(Object obj) {
        super.responseConnectAccount(obj);
        try {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            Gson gson = new Gson();
            // obj is parsed from its toString form as a ConnectAccountRes.
            ConnectAccountRes connectAccountRes = gson.fromJson(obj.toString(), ConnectAccountRes.class);

            if (connectAccountRes != null) {
                ConnectAccountRes.Request request = connectAccountRes.getRequest();
                Status status = connectAccountRes.getStatus();

                // Uses the same 10001 success code as the job requests.
                if (status != null && status.getResCode() == 10001) {

                    SettingsData settingsData = new SettingsData();

                    AuthenticateRes authenticateRes = new AuthenticateRes();
                    AuthenticateRes.Response authResponse = (new AuthenticateRes()).new Response();

                    // The reply echoes the request body, and only an "L" account type triggers the
                    // connected-state updates and saveSettings.
                    if (request != null && request.getBody() != null && request.getBody().getAddAccountType() != null &&
                            request.getBody().getAddAccountType().equalsIgnoreCase("L")) {

                        if (request.getBody().getAction() != null && request.getBody().getAction().equalsIgnoreCase("add")) {
                            authResponse.setLinkedInProfileConnected(true);
                            settingsData.setLinkedConnectEnabled(true);
                            ((MainActivity) getActivity()).updateToConnected(true);

                            // The success message is shown only for the "add" action.
                            displayConnectedAccountDialog("You are successfully connected to linkedin");
                        } else {
                            authResponse.setLinkedInProfileConnected(false);
                            settingsData.setLinkedConnectEnabled(false);
                        }
                        ((MainActivity) getActivity()).saveSettings(settingsData);
                    }
                    authenticateRes.setResponse(authResponse);
                    DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                    // The social flags are written for the current user's email on every
                    // successful reply.
                    databaseHelper.updateSocialFlags(((MainActivity) getActivity()).getUserInfo().getEmail(), authenticateRes);
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).PopulateUserInfo();
                } else {
                    displayConnectedAccountDialog(getResources().getString(R.string.error_some_prob));
                }
            } else {
                displayConnectedAccountDialog(getResources().getString(R.string.error_some_prob));
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void errorConnectAccount(Object obj) {
        super.errorConnectAccount(obj);
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            displayConnectedAccountDialog(getResources().getString(R.string.error_some_prob));
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public void displayConnectedAccountDialog(String msg) {
        // Shows a non-cancellable alert with the given message and an OK button that only closes
        // it. The "" prefix turns a null message into the text "null".
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(getResources().getString(R.string.alert));
            alertDialogBuilder.setMessage("" + msg);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialogBuilder.show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
