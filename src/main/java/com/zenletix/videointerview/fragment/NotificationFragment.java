/*
 * Shows the user's notification list, taking it from the local database first and calling the
 * backend "getNotifications" request (30 items per page) only when nothing is stored. onStart
 * builds the adapter over notifArrayList, loads the data and installs a scroll listener that asks
 * for the next page when the list bottom is reached. requestCompleted either replaces the list
 * (first load, which is also saved to the database) or appends to it (pagination), and
 * errorCallBack undoes the page step. Tapping a row marks it read and opens a screen chosen by the
 * notification's screen string. The fields pageNumber, nextPageCheck, fromPagination, listSize and
 * isScroll link the scroll listener to the request callbacks, and onPause resets the paging state
 * and cancels the running task.
 */
package com.zenletix.videointerview.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.SuperActivity;
import com.zenletix.videointerview.adapter.NotificationAdapter;
import com.zenletix.videointerview.model.NotificationReq;
import com.zenletix.videointerview.model.NotificationRes;
import com.zenletix.videointerview.model.UserInfo;
import com.zenletix.videointerview.model.ViewProfileModel;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.util.MoEngageUtil;
import com.google.gson.Gson;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;

import java.util.ArrayList;

public class NotificationFragment extends SuperFragment {

    View view;
    /**
     * Gate that allows only one page request at a time: set false when a pagination request
     * starts, and set back to true in requestCompleted (non-null response), errorCallBack and
     * onPause.
     */
    boolean nextPageCheck = true;
    NotificationAdapter adapter;
    /**
     * The list the adapter renders; it is cleared and refilled in place rather than replaced, so
     * the adapter built on this same instance sees every change after notifyDataSetChanged.
     */
    ArrayList<NotificationRes.Response.Notifications> notifArrayList;
    /**
     * Holds the latest batch, either read from the database or taken from an API response, before
     * it is copied into notifArrayList.
     */
    ArrayList<NotificationRes.Response.Notifications> tempList;
    View footerView;
    BackendTask backendTask;
    /**
     * 1-based page index sent with each request; incremented before a pagination call, decremented
     * when that call fails, reset to 1 in onPause.
     */
    int pageNumber = 1;
    /**
     * Size of the last loaded batch (database rows or API items); the scroll listener reads it to
     * decide between loading another page and showing the "no more" text.
     */
    int listSize;
    /**
     * Becomes true on any scroll state change and is cleared only in errorCallBack, so after a
     * failed page the next request needs a fresh scroll gesture.
     */
    boolean isScroll;
    /**
     * Separates an append request from the first full load: it decides whether the full-screen
     * spinner is shown and whether the response replaces or extends the list.
     */
    boolean fromPagination;
    MoEHelper moEHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called and can hide the notification menu item.
        setHasOptionsMenu(true);

        view = inflater.inflate(R.layout.fragment_notification, container, false);
        // The footer is inflated without a parent and attached to the list here, before
        // populateScreen sets any adapter, so the list wraps its adapter and counts the footer as
        // a row.
        footerView =
                inflater.inflate(R.layout.layout_list_view_footer, null, false);
        ListView listView = (ListView)view.findViewById(R.id.list_notifications);
        listView.addFooterView(footerView);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // moEHelper must be set before MoEngageEvent runs, because that method skips tracking
        // while the helper is null.
        moEHelper = new MoEngageUtil().getInstanceMoenge(getActivity());
        //Moengage Event
        MoEngageEvent("clickNotification");
        try {
            ((MainActivity) getActivity()).trackEventData("clickNotification",
                    "Interview");
        } catch (Exception exception) {
            if (CommonUtil.isPrintDebug())
                exception.printStackTrace();
        }
        //hide keyboard
        CommonUtil.hideSoftKeyboard(getActivity());
        ((MainActivity)getActivity()).updateActionBar(getResources().getString(
                R.string.notification_screen));
        // Cleared so the first load of each start shows the full-screen spinner and replaces the
        // list instead of appending to it.
        fromPagination = false;
        // The footer stays hidden until the scroll listener decides to show the spinner or the "no
        // more" text.
        footerView.setVisibility(View.GONE);
        // The list is created only once, so it survives returning from the back stack; the
        // adapter, however, is rebuilt on every start over this same list.
        if(notifArrayList == null)
            notifArrayList = new ArrayList<NotificationRes.Response.Notifications>();
        //Initialize adapter
        adapter = new NotificationAdapter(getActivity(), notifArrayList);
        //Load notifications from the DB, or from the API if none are stored
        getDataFromDB();

        ListView listView = (ListView)view.findViewById(R.id.list_notifications);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // All three scroll states set the flag, so in effect it records that the user has
                // scrolled at least once since the last failed page.
                switch(scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        isScroll = true;
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        isScroll = true;
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        isScroll = true;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                TextView txtEmpty = (TextView)footerView.findViewById(R.id.txt_jobs_empty_view_footer);
                ProgressBar pdFooter = (ProgressBar) footerView.findViewById(R.id.progress_bar_footer);
                // Counts the rows that reach the bottom, footer included; e.g. firstVisibleItem 22
                // with 9 visible rows gives 31, which equals totalItemCount for 30 notifications
                // plus the footer.
                int lastItem = firstVisibleItem + visibleItemCount;
                // Paging is considered only at the bottom, with no request in flight and more than
                // 30 rows (one full page plus the footer); a first page of 30 gives 31 rows and
                // passes.
                if(lastItem == totalItemCount && nextPageCheck && totalItemCount > 30) {
                    // Loads more when the user has scrolled and the last batch was not empty, or
                    // when listSize is one less than the list size; an empty page sets listSize to
                    // 0 and leads to the "no more" branch.
                    if ((isScroll && listSize != 0) || listSize == notifArrayList.size() - 1) {
                        //Show the progress bar at the bottom of the list and load the next page
                        footerView.setVisibility(View.VISIBLE);
                        txtEmpty.setVisibility(View.GONE);
                        pdFooter.setVisibility(View.VISIBLE);
                        fromPagination = true;
                        // Advanced before the request so it carries the new page; errorCallBack
                        // steps it back if the request fails.
                        pageNumber = pageNumber + 1;
                        // onScroll keeps firing while the bottom stays visible, so closing the
                        // gate here stops duplicate requests for the same page.
                        nextPageCheck = false;
                        callAPINotification();
                    } else {
                        footerView.setVisibility(View.VISIBLE);
                        pdFooter.setVisibility(View.GONE);
                        txtEmpty.setText(getResources()
                                .getString(R.string.no_more_notification));
                        txtEmpty.setVisibility(View.VISIBLE);
                    }
                }else if(isScroll && lastItem == totalItemCount && nextPageCheck && listSize >= 6){
                    //Show the "no more notifications" text at the bottom of the list
                    footerView.setVisibility(View.VISIBLE);
                    pdFooter.setVisibility(View.GONE);
                    txtEmpty.setText(getResources()
                            .getString(R.string.no_more_notification));
                    txtEmpty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * listSize comes from the database count here, so paging after a database load depends on how
     * many rows were stored. With no stored rows, the API is called with the current pageNumber.
     */
    private void getDataFromDB(){
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        tempList = databaseHelper.getNotificationList();
        listSize = tempList.size();
        // Cleared before refilling so a repeated onStart does not add the same stored
        // notifications twice.
        notifArrayList.clear();
        if(tempList.size() > 0) {
            for(NotificationRes.Response.Notifications job:tempList){
                notifArrayList.add(job);
            }
            populateScreen();
        }else {
            callAPINotification();
        }
    }

    private void populateScreen(){
        try {
            ListView listView = (ListView)view.findViewById(R.id.list_notifications);
            TextView txtEmpty = (TextView)view.findViewById(R.id.txt_notif_no_data);

            if (notifArrayList != null && notifArrayList.size() > 0) {
                txtEmpty.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // The list's scroll state is saved and restored around setAdapter, so setting the
                // adapter again keeps the user's scroll position.
                Parcelable state = listView.onSaveInstanceState();
                listView.setAdapter(adapter);
                listView.onRestoreInstanceState(state);
                adapter.notifyDataSetChanged();

                // The click listener is installed again on each populate; it reads notifArrayList
                // at click time, so appended pages are covered too.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        try {

                            // Positions past the data are ignored; tapping the footer row gives
                            // position equal to notifArrayList.size(), which this check skips.
                            if (notifArrayList.size() > position) {
                                // Marks the row read in the database, keyed by its timeInMillis,
                                // before navigating, so the unread count is refreshed even if
                                // navigation fails.
                                storeReadNotification(notifArrayList.get(position).getTimeInMillis());
                                String screenName = notifArrayList.get(position).getScreen();

                                // Routing compares the screen string case-insensitively; "jobs"
                                // opens job details only when the job ID passes
                                // CommonUtil.checkNull, and otherwise falls through to the later
                                // branches.
                                if ("jobs".equalsIgnoreCase(screenName)
                                        && CommonUtil.checkNull(
                                        notifArrayList.get(position)
                                                .getJobID())) {
                                    Fragment fragment = new JobsDetailFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("BUNDLE_JOB_ID", notifArrayList.get(position)
                                            .getJobID());
                                    bundle.putString("BUNDLE_NAV_SHARE", "BUNDLE_NAV_SHARE");
                                    bundle.putBoolean("JOBS", true);
                                    bundle.putStringArrayList("job_tags", notifArrayList
                                            .get(position).getTags());
                                    goToFragment(fragment, bundle);
                                } else if ("myApplications".equalsIgnoreCase(screenName)) {
                                    Fragment fragment = new MyApplicationsFragment();
                                    goToFragment(fragment, null);
                                } else if ("referrals".equalsIgnoreCase(screenName)) {
                                    Fragment fragment = new RewardsFragment();
                                    goToFragment(fragment, null);
                                } else if ("tile".equalsIgnoreCase(screenName)) {
                                    Fragment fragment = new JobListFragment();
                                    Bundle bundle = new Bundle();
                                    // JobListFragment gets no job data here, only the
                                    // notification's tags.
                                    bundle.putSerializable("jobData", null);
                                    bundle.putStringArrayList("job_tags", notifArrayList
                                            .get(position).getTags());
                                    goToFragment(fragment, bundle);
                                } else if ("editProfile".equalsIgnoreCase(screenName)) {
                                    // The edit screen gets the profile currently stored in the
                                    // local database, not one fetched from the server.
                                    DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                                    ViewProfileModel viewProfileModel = databaseHelper.getProfileData();
                                    EditProfileFragment fragment = new EditProfileFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("profile_data", viewProfileModel);
                                    bundle.putBoolean("interview", false);
                                    goToFragment(fragment, bundle);
                                } else if ("settings"
                                        .equalsIgnoreCase(screenName)) {
                                    SettingsFragment fragment = new SettingsFragment();
                                    goToFragment(fragment, null);
                                } else  if ("myReview"
                                        .equalsIgnoreCase(screenName)) {
                                    Fragment fragment = new MyReviewFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("BUNDLE_JOB_ID"
                                            , notifArrayList.get(position).getJobID());
                                    goToFragment(fragment, bundle);
                                }
                                else if (CommonUtil.checkNull(notifArrayList.get(position).getJobID())) {
                                    Fragment fragment = new JobsDetailFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("BUNDLE_JOB_ID", notifArrayList.get(position)
                                            .getJobID());
                                    bundle.putString("BUNDLE_NAV_SHARE", "BUNDLE_NAV_SHARE");
                                    bundle.putBoolean("JOBS", true);
                                    goToFragment(fragment, bundle);
                                } else {
                                    Fragment fragment = new HomeTileFragment();
                                    goToFragment(fragment, null);
                                }
                            }
                        } catch (Exception exception) {
                            if (CommonUtil.isPrintDebug())
                                exception.printStackTrace();
                            //Crashlytics
                            Crashlytics.logException(exception);
                        }
                    }
                });
            } else {
                // With no notifications the adapter is still set, and the empty view makes the
                // list show the no-data text instead.
                txtEmpty.setVisibility(View.VISIBLE);
                listView.setAdapter(adapter);
                listView.setEmptyView(txtEmpty);
                adapter.notifyDataSetChanged();
            }
        }catch(Exception e){
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            //Crashlytics
            Crashlytics.logException(e);
        }
    }

    /*
        * (non-Javadoc)
        *
        * @see SuperFragment#onCreateOptionsMenu(android. view.Menu)
        */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The user is already on the notification screen, so its menu entry is hidden.
        menu.findItem(R.id.notification).setVisible(false);
    }

    /**
     * This method is used to store the notification and update
     * count in action bar
     */
    public void storeReadNotification(long readNotificationId) {
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
            databaseHelper.updateNotification(readNotificationId);
            ((MainActivity)getActivity()).populateUnreadMenuCount();

        } catch (Exception exception) {
            if (CommonUtil.isPrintDebug())
                exception.printStackTrace();
            //Crashlytics
            Crashlytics.logException(exception);
        }
    }

    /**
     * Call the API to fetch the notification list
     */
    public void callAPINotification() {
        NotificationReq req = new NotificationReq();
        if (getActivity() != null) {
            if(!fromPagination) {
                ((ListView) getActivity().findViewById(R.id.list_notifications)).setVisibility(View.GONE);
                ((LinearLayout) getActivity().findViewById(R.id.linear_notifications_pd)).setVisibility(View.VISIBLE);
            }

            UserInfo userInfo = ((MainActivity)getActivity()).getUserInfo();
            if (userInfo != null) {
                req.setEmailID(userInfo.getEmail());
                req.setUserSecurityToken(userInfo.getUserSecurityToken());
            }
            req.setPageNumber(pageNumber);
            // The page size of 30 matches the totalItemCount > 30 threshold in the scroll
            // listener.
            req.setItemsPerPage(30);
        }

        Gson gson = new Gson();
        backendTask = new BackendTask(this, getActivity());
        backendTask.getData(gson.toJson(req), "getNotifications");
    }

    /*
	 * (non-Javadoc)
	 * @see SuperFragment#requestCompleted(java.lang.Object)
	 */
    @Override
    public void requestCompleted(Object response) {
        // The list is shown again and the spinner hidden before parsing, so a response that fails
        // to parse does not leave the spinner on screen.
        super.requestCompleted(response);
        ListView listView = null;
        try {
            TextView txtError = null;
            if (getActivity() != null) {
                listView = (ListView) getActivity().findViewById(R.id.list_notifications);
                listView.setVisibility(View.VISIBLE);
                ((LinearLayout) getActivity().findViewById(R.id.linear_notifications_pd))
                        .setVisibility(View.GONE);
                txtError = (TextView) getActivity().findViewById(R.id.txt_notification_error);
            }

            if (response != null) {
                Gson gson = new Gson();
                // Any non-null response opens the gate again, whatever its resCode.
                nextPageCheck =true;
                NotificationRes notificationRes = gson.fromJson(
                        response.toString(), NotificationRes.class);
                if (notificationRes != null
                        && notificationRes.getStatus() != null) {
                    int resCode = notificationRes.getStatus().getResCode();
                    switch (resCode) {
                        // The resCode this code treats as success; any other code shows the error
                        // text, and only when the list has no visible rows.
                        case 10001:
                            if(notificationRes.getResponse() != null
                                    && notificationRes.getResponse().getNotifications() != null){
                                // Records the batch size for the scroll listener; an empty page
                                // sets 0, which stops further paging.
                                listSize = notificationRes.getResponse().getNotifications().size();
                                if (getActivity() != null ) {
                                    // First load: replace the list, mark every item read in
                                    // memory, store the whole list in the database, then rebuild
                                    // the screen.
                                    if(!fromPagination) {
                                        tempList = notificationRes.getResponse().getNotifications();
                                        notifArrayList.clear();
                                        for (NotificationRes.Response.Notifications job : tempList) {
                                            notifArrayList.add(job);
                                        }
                                        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                                       // The overload sets readMsg on each item in place; its
                                       // returned copy is ignored, but the items passed to
                                       // insertNotification are already marked read.
                                       storeReadNotification(notifArrayList);
                                        databaseHelper.insertNotification(
                                                notifArrayList);
                                        populateScreen();
                                    }else{
                                        tempList = notificationRes.getResponse().getNotifications();
                                        for (NotificationRes.Response.Notifications job : tempList) {
                                            notifArrayList.add(job);
                                        }
                                        if(adapter != null)
                                            adapter.notifyDataSetChanged();
                                        storeReadNotification(tempList);
                                    }
                                }
                            }
                            break;
                        default:
                            // txtError is null when the activity is gone, but in that case
                            // listView is also null, so this check keeps the error path from being
                            // reached.
                            if (listView != null && listView.getChildCount() == 0) {
                                txtError.setVisibility(View.VISIBLE);
                                ((SuperActivity) getActivity()).setErrorMsg(txtError, resCode);
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
        }
    }

    @Override
    public void errorCallBack(Object response) {
        super.errorCallBack(response);
        // Re-opens paging and clears isScroll, so a new scroll gesture is needed before the same
        // page is tried again.
        nextPageCheck = true;
        isScroll = false;
        // Undoes the page step of a failed pagination request; e.g. a failed page 2 sets
        // pageNumber back to 1, and the next trigger asks for page 2 again.
        if (fromPagination && pageNumber > 1)
            pageNumber = pageNumber - 1;

        try {
            ProgressBar pdFooter = (ProgressBar) footerView.findViewById(R.id.progress_bar_footer);
            if(pdFooter != null){
                pdFooter.setVisibility(View.GONE);
            }
            if (getActivity() != null) {
                ListView listView = (ListView) getActivity()
                        .findViewById(R.id.list_notifications);
                listView.setVisibility(View.VISIBLE);
                ((LinearLayout) getActivity().findViewById(R.id.linear_notifications_pd))
                        .setVisibility(View.GONE);
                TextView txtNoData = (TextView)getActivity()
                        .findViewById(R.id.txt_notif_no_data);
                TextView txtError = (TextView) getActivity()
                        .findViewById(R.id.txt_notification_error);
                // The error text replaces the list only when no rows are visible, so a failed next
                // page leaves the rows already loaded in place.
                if (listView.getChildCount() == 0) {
                    listView.setVisibility(View.GONE);
                    txtError.setVisibility(View.VISIBLE);
                    if(txtNoData != null) {
                        txtNoData.setVisibility(View.GONE);
                    }
                    txtError.setText(getResources().getString(
                            R.string.error_some_prob));
                }
            }
        } catch (Exception exception) {
            if (CommonUtil.isPrintDebug())
                exception.printStackTrace();
            //Crashlytics
            Crashlytics.logException(exception);
        }
    }

    /**
     * Replaces the main frame and adds the change to the back stack, so Back returns here and
     * onStart reloads the list from the database.
     */
    public void goToFragment(Fragment fragment, Bundle bundle){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        fragmentTransaction.replace(R.id.frame_main, fragment);
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.commit();
    }

    /**
     * Sets readMsg true on each given item in place and returns a new list holding the same
     * objects; if an item fails, the error is logged and the items handled so far are returned.
     */
    public ArrayList<NotificationRes.Response.Notifications> storeReadNotification(ArrayList<NotificationRes.Response.Notifications> notArrList){
        ArrayList<NotificationRes.Response.Notifications> arrayList = new
                ArrayList<NotificationRes.Response.Notifications>();
        try {
            //Mark all notifications as read
            for (NotificationRes.Response.Notifications job : notArrList) {
                job.setReadMsg(true);
                arrayList.add(job);
            }
        }catch (Exception exp){
            if (CommonUtil.isPrintDebug())
                exp.printStackTrace();
            //Crashlytics
            Crashlytics.logException(exp);
        }
        return arrayList;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paging starts over from page 1 on the next start, and the gate is reopened so it isn't
        // left closed by a request cancelled here.
        pageNumber = 1;
        nextPageCheck = true;
        if (backendTask != null) {
            // Cancels any request still running so its callback does not act on a paused screen.
            backendTask.cancelTask(true);
        }
    }

    /**
     MoEngage Event
     **/
    private void MoEngageEvent(String event){
        // The event payload holds the current time, the stored login email, and the duration from
        // the stored app start time to now; missing preference values default to an empty string.
        PayloadBuilder builder = new PayloadBuilder();
        SharedPreferences preferences = getActivity().getSharedPreferences("ES_preference",
                Context.MODE_PRIVATE);
        builder.putAttrString("time", CommonUtil.getCurrentTime());
        builder.putAttrString("user", preferences.getString("login_email",""));
        builder.putAttrLong("duration", CommonUtil.getTimeDurationBetweenDates(
                preferences.getString("PREF_APP_START_TIME",""), CommonUtil.getCurrentTime()));
        if (moEHelper != null)
            moEHelper.trackEvent(event, builder.build());
    }
}
