package com.zenletix.videointerview.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.SuperActivity;
import com.zenletix.videointerview.adapter.MyApplicationsAdapter;
import com.zenletix.videointerview.eventbus.Event;
import com.zenletix.videointerview.eventbus.EventConstants;
import com.zenletix.videointerview.model.GetDataGenericReq;
import com.zenletix.videointerview.model.JobRes;
import com.zenletix.videointerview.model.MyApplicationsRes;
import com.zenletix.videointerview.model.UserInfo;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The jobs the user applied to. The list shown is the unfinished interviews kept on this device
 * (in progress, failed or pending upload) followed by the applications the server returns from
 * getMyApplications. The server list is backed up in the my_application table, so the last known
 * list shows at once and when offline.
 */
public class MyApplicationsFragment extends SuperFragment {

    /**
     * Tag string naming this fragment.
     */
    public static final String TAG = "My Applications Fragment";
    View view;
    ListView listView;
    BackendTask backendTask;
    MyApplicationsAdapter adapter;
    /**
     * What the adapter shows. It is refilled in place by initialiseUI.
     */
    ArrayList<JobRes.Response.Jobs> appliedJobsList;
    /**
     * The server list (or its backup), handed to the adapter so it can rebuild the screen after a
     * retry.
     */
    ArrayList<JobRes.Response.Jobs> jobsList;
    /**
     * True while the getMyApplications request has been sent and no answer has come back.
     */
    boolean requestPending;
    /**
     * True when a pending request was cancelled on pause and must be sent again on resume.
     */
    boolean restartOnResume;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setProfilePictureInDrawer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_applications, container, false);
        listView = (ListView) view.findViewById(R.id.list_my_applications);
        if (appliedJobsList == null)
            appliedJobsList = new ArrayList<JobRes.Response.Jobs>();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        try {
            CommonUtil.hideSoftKeyboard(getActivity());
            ((MainActivity) getActivity()).updateActionBar(getResources().getString(R.string.title_my_applications));
            getApplicationsFromDB();
            APIMyApplications();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * An upload service has finished: the rows are rebuilt from the local upload state and the
     * server's list is fetched again, so the row shows its final state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event != null && EventConstants.EVENT_INTERVIEW_SERVICE_DONE.equals(event.getEvent())) {
            initialiseUI(false, jobsList);
            APIMyApplications();
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Shows the backup of the last server list (non-training and training rows) together with the
     * local unfinished interviews.
     */
    private void getApplicationsFromDB() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        ArrayList<JobRes.Response.Jobs> backupList = new ArrayList<JobRes.Response.Jobs>();
        backupList.addAll(databaseHelper.getMyApplicationsBackup());
        backupList.addAll(databaseHelper.getMyApplicationsPracticeList());
        initialiseUI(false, backupList);
    }

    /**
     * Rebuilds the shown list from the local unfinished interviews and the given server list. A
     * job that is both unfinished here and in the server list is shown once, with its local upload
     * state. With fromServer the list is also written as the new my_application backup.
     * MyApplicationsAdapter calls this with false after restarting an upload.
     */
    public void initialiseUI(boolean fromServer, ArrayList<JobRes.Response.Jobs> jobsList) {
        try {
            if (jobsList == null)
                jobsList = new ArrayList<JobRes.Response.Jobs>();
            this.jobsList = jobsList;
            if (getActivity() == null || view == null)
                return;
            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
            if (fromServer) {
                // The backup only ever adds or updates rows, so it is cleared first to drop
                // applications the server no longer returns.
                databaseHelper.deleteTable("my_application");
                databaseHelper.backupMyApplications(jobsList);
            }

            HashSet<String> shownJobIDs = new HashSet<String>();
            appliedJobsList.clear();
            ArrayList<JobRes.Response.Jobs> unfinishedList = new ArrayList<JobRes.Response.Jobs>();
            unfinishedList.addAll(databaseHelper.getUnfinishedApplications());
            unfinishedList.addAll(databaseHelper.getUnfinishedApplicationsPracticeList());
            for (JobRes.Response.Jobs job : unfinishedList) {
                if (job != null && shownJobIDs.add(job.getJobID()))
                    appliedJobsList.add(job);
            }
            for (JobRes.Response.Jobs job : jobsList) {
                if (job != null && shownJobIDs.add(job.getJobID()))
                    appliedJobsList.add(job);
            }
            populateScreen();
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void populateScreen() {
        TextView txtEmpty = (TextView) view.findViewById(R.id.txt_my_applications_empty);
        TextView txtError = (TextView) view.findViewById(R.id.txt_my_applications_error);
        if (appliedJobsList.size() > 0) {
            txtEmpty.setVisibility(View.GONE);
            txtError.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A new adapter is needed whenever jobsList is replaced, because the adapter keeps
            // the list it was given. The scroll position is kept across the rebind.
            Parcelable state = listView.onSaveInstanceState();
            adapter = new MyApplicationsAdapter(getActivity(), this, appliedJobsList, jobsList);
            listView.setAdapter(adapter);
            listView.onRestoreInstanceState(state);
        } else {
            listView.setVisibility(View.GONE);
            if (txtError.getVisibility() != View.VISIBLE)
                txtEmpty.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Fetches the user's applications from the backend.
     */
    private void APIMyApplications() {
        try {
            LinearLayout pd = (LinearLayout) view.findViewById(R.id.linear_my_applications_pd);
            TextView txtError = (TextView) view.findViewById(R.id.txt_my_applications_error);
            txtError.setVisibility(View.GONE);
            // The spinner covers the screen only when nothing is listed yet.
            if (appliedJobsList.size() == 0) {
                view.findViewById(R.id.txt_my_applications_empty).setVisibility(View.GONE);
                pd.setVisibility(View.VISIBLE);
            }
            GetDataGenericReq req = new GetDataGenericReq();
            UserInfo userInfo = ((SuperActivity) getActivity()).getUserInfo();
            if (userInfo != null) {
                req.setEmailID(userInfo.getEmail());
                req.setUserSecurityToken(userInfo.getUserSecurityToken());
            }
            req.setPageNumber(0);
            Gson gson = new Gson();
            backendTask = new BackendTask(this, getActivity());
            backendTask.getData(gson.toJson(req), "getMyApplications");
            requestPending = true;
            restartOnResume = false;
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void requestCompleted(Object response) {
        super.requestCompleted(response);
        requestPending = false;
        if (getActivity() == null || view == null)
            return;
        try {
            view.findViewById(R.id.linear_my_applications_pd).setVisibility(View.GONE);
            Gson gson = new Gson();
            MyApplicationsRes res = gson.fromJson((String) response, MyApplicationsRes.class);
            if (res != null && res.getStatus() != null) {
                int resCode = res.getStatus().getResCode();
                if (resCode == 10001) {
                    ArrayList<JobRes.Response.Jobs> jobs = null;
                    if (res.getResponse() != null)
                        jobs = res.getResponse().getJobs();
                    initialiseUI(true, jobs);
                } else if (appliedJobsList.size() == 0) {
                    showError(resCode);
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
        requestPending = false;
        if (getActivity() == null || view == null)
            return;
        view.findViewById(R.id.linear_my_applications_pd).setVisibility(View.GONE);
        // The backup stays on screen after a failed refresh.
        if (appliedJobsList.size() == 0)
            showError(20001);
    }

    private void showError(int resCode) {
        TextView txtError = (TextView) view.findViewById(R.id.txt_my_applications_error);
        view.findViewById(R.id.txt_my_applications_empty).setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        txtError.setVisibility(View.VISIBLE);
        ((SuperActivity) getActivity()).setErrorMsg(txtError, resCode);
    }

    @Override
    public void onPause() {
        super.onPause();
        restartOnResume = requestPending;
        if (backendTask != null)
            backendTask.cancelTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (restartOnResume) {
            restartOnResume = false;
            APIMyApplications();
        }
    }
}
