/*
 * Shows the signed-in user's purchased codes as a paged list: cached orders from the local
 * database appear first, then a backend request refreshes page 1 and further pages are fetched as
 * the user scrolls to the bottom. onStart loads the cache through getOrdersFromDB, which then
 * calls APIOrderHistory. The BackendTask answers through responseOrderHistory or
 * errorOrderHistory. Those callbacks share the paging fields pageNumber, fromPagination,
 * nextPageCheck, isScroll and orderCount with the scroll listener, which decides when to request
 * the next page and when to show the end-of-list footer. Tapping a row opens the job detail screen
 * for that order's job ID.
 */
package com.zenletix.videointerview.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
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
import com.zenletix.videointerview.adapter.OrderHistoryAdapter;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.constants.WhiteLabelledConstants;
import com.zenletix.videointerview.model.JobReq;
import com.zenletix.videointerview.model.OrderHistoryRes;
import com.zenletix.videointerview.model.UserInfo;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

public class OrderHistoryFragment extends SuperFragment {

    /**
     * Request in flight, kept so onPause can cancel it.
     */
    BackendTask backendTask;
    View view;
    OrderHistoryAdapter adapter;
    /**
     * Set by onScrollStateChanged and cleared by errorOrderHistory, so a failed page request is
     * not retried until the user scrolls again.
     */
    boolean isScroll;
    /**
     * Number of orders in the latest cache load or backend page, not the total shown; the scroll
     * listener reads it to decide whether more pages can exist.
     */
    int orderCount = 0;
    /**
     * The list shown by the adapter; it is always cleared and refilled or appended to in place
     * rather than reassigned after creation.
     */
    ArrayList<OrderHistoryRes.OrderHistory.PurchasedCodes> purchasedCodesList;
    ArrayList<OrderHistoryRes.OrderHistory.PurchasedCodes> tempList;
    /**
     * Footer row under the list, holding a progress bar for page loads and a text for the end of
     * the list.
     */
    View footerView;
    /**
     * 1-based page requested from the backend; reset to 1 in onPause and stepped back by
     * errorOrderHistory when a later page fails.
     */
    int pageNumber = 1;
    /**
     * True while the request in flight is for a later page, so the response is appended instead of
     * replacing the list.
     */
    boolean fromPagination;
    /**
     * Gate against duplicate page requests: cleared when a page request starts, and set again by
     * any backend response or by a failed page request.
     */
    boolean nextPageCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MainActivity) getActivity()).trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_ORDER_HISTORY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(
                R.layout.fragment_order_history, container, false);
        // Inflated with a null parent because it is attached with addFooterView, not to the layout
        // tree.
        footerView = inflater.inflate(
                R.layout.layout_order_list_view_footer, null, false);

        ListView listView = ((ListView) view.findViewById(R.id.list_order_history));
        // The footer is added before any adapter is set, so it is in place for every later
        // setAdapter in populateScreen.
        listView.addFooterView(footerView);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        CommonUtil.hideSoftKeyboard(getActivity());
        // A visit always starts from the first page, so the next response replaces the list rather
        // than appending to it.
        fromPagination = false;
        footerView.setVisibility(View.GONE);

        if (purchasedCodesList == null) {
            purchasedCodesList = new ArrayList<OrderHistoryRes.OrderHistory.PurchasedCodes>();
        }

        // A new adapter is built on each start around the same purchasedCodesList instance, which
        // survives between starts.
        adapter = new OrderHistoryAdapter((MainActivity) getActivity(), purchasedCodesList);
        getOrdersFromDB();

        ((MainActivity) getActivity()).updateActionBar(getResources().getString(R.string.order_history));
        final ListView listView = (ListView) getActivity().findViewById(R.id.list_order_history);
        // Replaces any listener set on an earlier start; it drives the paging.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every listed state sets isScroll, so any scroll activity re-arms paging after
                // errorOrderHistory cleared it.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        isScroll = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        isScroll = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        isScroll = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                final TextView txtEmpty = (TextView) footerView.findViewById(R.id.txt_orders_empty_view_footer);
                final ProgressBar pdFooter = (ProgressBar) footerView.findViewById(R.id.progress_bar_footer);
                // Index just past the last visible row; it equals totalItemCount when the footer
                // or last row is on screen.
                final int lastItem = firstVisibleItem + visibleItemCount;

                // Next page only when the bottom is reached, no request is pending, and the list
                // holds more than one full page of 30. For example, 30 orders plus the footer row
                // give 31.
                if (isScroll && lastItem == totalItemCount && nextPageCheck && totalItemCount > 30) {
                    // The last page came back empty, so the end-of-list text is shown instead of
                    // another request; the size check keeps this off when exactly one order is
                    // shown.
                    if (orderCount == 0 && orderCount != purchasedCodesList.size() - 1) {
                        footerView.setVisibility(View.VISIBLE);
                        pdFooter.setVisibility(View.GONE);
                        txtEmpty.setText(getResources().getString(R.string.order_history_last));
                        txtEmpty.setVisibility(View.VISIBLE);
                    } else {
                        footerView.setVisibility(View.VISIBLE);
                        txtEmpty.setVisibility(View.GONE);
                        pdFooter.setVisibility(View.VISIBLE);

                        fromPagination = true;
                        // Advances the page before the request is built so APIOrderHistory sends
                        // the new number; errorOrderHistory undoes this step if the request fails.
                        pageNumber = pageNumber + 1;
                        nextPageCheck = false;
                        APIOrderHistory(null, fromPagination);
                    }
                } else if (isScroll && lastItem == totalItemCount && nextPageCheck && orderCount >= 6) {
                    footerView.setVisibility(View.VISIBLE);
                    pdFooter.setVisibility(View.GONE);
                    txtEmpty.setText(getResources().getString(R.string.order_history_last));
                    txtEmpty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void getOrdersFromDB() {
        try {
            fromPagination = false;
            // Cached orders from the last successful first-page response, which
            // responseOrderHistory stores.
            tempList = new DatabaseHelper(getActivity()).getOrderHistory();

            if (tempList != null) {
                orderCount = tempList.size();
                // Copies into the existing list instead of assigning tempList, so the adapter
                // built in onStart keeps seeing the current data.
                purchasedCodesList.clear();
                for (OrderHistoryRes.OrderHistory.PurchasedCodes purchasedCodes : tempList) {
                    purchasedCodesList.add(purchasedCodes);
                }
                populateScreen();
            }

            // A non-null cached list tells APIOrderHistory to keep the cached rows visible instead
            // of hiding the list behind the spinner.
            APIOrderHistory(tempList, false);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void populateScreen() {
        try {
            final ListView listView = (ListView) view.findViewById(R.id.list_order_history);

            if (purchasedCodesList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                // setAdapter resets the scroll position, so the state is saved first and restored
                // afterwards to keep the user's place.
                Parcelable state = listView.onSaveInstanceState();
                listView.setAdapter(adapter);
                listView.onRestoreInstanceState(state);
                adapter.notifyDataSetChanged();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // Positions at or past the data size belong to the footer row, so
                            // tapping the footer opens nothing.
                            if (position < purchasedCodesList.size()) {
                                Fragment fragment = new JobsDetailFragment();
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager
                                        .beginTransaction();
                                Bundle bundle = new Bundle();
                                bundle.putString("BUNDLE_JOB_ID", purchasedCodesList.get(position).getJobID());
                                bundle.putString("BUNDLE_NAV_SHARE", "BUNDLE_NAV_SHARE");
                                bundle.putBoolean("JOBS", true);
                                fragment.setArguments(bundle);
                                // Added to the back stack so Back returns to this list, where
                                // onStart reloads it.
                                fragmentTransaction.replace(R.id.frame_main, fragment);
                                fragmentTransaction
                                        .addToBackStack("OrderHistoryFragment");
                                fragmentTransaction.commit();
                            }
                        } catch (Exception e) {
                            if (CommonUtil.isPrintDebug()) {
                                e.printStackTrace();
                            }
                            Crashlytics.logException(e);
                        }
                    }
                });
            } else {
                // No orders: the error text is hidden and the empty text is attached as the list's
                // empty view.
                try {
                    ((TextView) getActivity().findViewById(R.id.txt_order_history_error)).setVisibility(View.GONE);
                    TextView txtEmptyView = (TextView) getActivity().findViewById(R.id.txt_order_history_empty_view);
                    txtEmptyView.setVisibility(View.VISIBLE);
                    listView.setAdapter(adapter);
                    listView.setEmptyView(txtEmptyView);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Crashlytics.logException(e);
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
     * The parameter fromPagination shadows the field, so only the argument decides whether the
     * list is hidden behind the spinner.
     */
    private void APIOrderHistory(ArrayList<OrderHistoryRes.OrderHistory.PurchasedCodes> cachedList, boolean fromPagination) {
        try {
            if (WhiteLabelledConstants.DRAWER_ORDER_HISTORY_ENABLE) {
                // With no cached rows on screen, the list and any previous error or empty text are
                // cleared. A first-page load without cache also hides the list and shows the
                // full-screen spinner.
                if (cachedList == null) {
                    final TextView txtError = (TextView) getActivity().findViewById(R.id.txt_order_history_error);
                    final LinearLayout pd = (LinearLayout) getActivity().findViewById(R.id.linear_order_history_pd);
                    final ListView listView = (ListView) getActivity().findViewById(R.id.list_order_history);
                    final TextView txtEmptyView = (TextView) getActivity().findViewById(R.id.txt_order_history_empty_view);

                    if (!fromPagination) {
                        listView.setVisibility(View.GONE);
                        pd.setVisibility(View.VISIBLE);
                    }
                    txtError.setVisibility(View.GONE);
                    txtEmptyView.setVisibility(View.GONE);
                }

                JobReq jobReq = new JobReq();
                UserInfo userInfo = ((SuperActivity) getActivity()).getUserInfo();
                if (userInfo != null) {
                    jobReq.setEmailID(userInfo.getEmail());
                    jobReq.setUserSecurityToken(userInfo.getUserSecurityToken());
                }
                // Page size 30 matches the more-than-30 test in the scroll listener.
                jobReq.setItemsPerPage(30);
                jobReq.setPageNumber(pageNumber);
                Gson gson = new Gson();

                backendTask = new BackendTask(this, getActivity());
                // The result arrives later on responseOrderHistory or errorOrderHistory.
                backendTask.getData(gson.toJson(jobReq), "orderHistory");
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void responseOrderHistory(Object response) {
        super.requestCompleted(response);
        TextView txtError = null;
        ListView listView = null;

        try {
            // The activity may already be gone when the response arrives, so view lookups are
            // guarded and may leave txtError and listView null.
            if (getActivity() != null) {
                final LinearLayout pd = (LinearLayout) getActivity().findViewById(R.id.linear_order_history_pd);
                txtError = (TextView) getActivity().findViewById(R.id.txt_order_history_error);
                listView = (ListView) getActivity().findViewById(R.id.list_order_history);
                if (pd != null) {
                    pd.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }

        try {
            Gson gson = new Gson();
            OrderHistoryRes orderHistoryRes = gson.fromJson((String) response,
                    OrderHistoryRes.class);

            // Re-arms paging on any parsed response, whether or not it succeeded.
            nextPageCheck = true;

            if (orderHistoryRes != null && orderHistoryRes.getStatus() != null) {
                int resCode = orderHistoryRes.getStatus().getResCode();
                // Result code 10001 is treated as success; any other code falls through to the
                // error text.
                if (orderHistoryRes.getStatus().getResCode() == 10001) {
                    // Size of this page only. An empty later page leaves it at 0, which the scroll
                    // listener turns into the end-of-list footer.
                    orderCount = orderHistoryRes.getResponse().getPurchasedCodes().size();
                    if (!fromPagination) {
                        tempList = orderHistoryRes.getResponse().getPurchasedCodes();
                        purchasedCodesList.clear();
                        for (OrderHistoryRes.OrderHistory.PurchasedCodes purchasedCodes : tempList) {
                            purchasedCodesList.add(purchasedCodes);
                        }
                        // Only first-page results are cached, so the next visit's getOrdersFromDB
                        // shows page 1 immediately.
                        new DatabaseHelper(getActivity()).insertOrderHistory(purchasedCodesList);
                        populateScreen();
                    } else {
                        tempList = orderHistoryRes.getResponse().getPurchasedCodes();
                        for (OrderHistoryRes.OrderHistory.PurchasedCodes purchasedCodes : tempList) {
                            purchasedCodesList.add(purchasedCodes);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Error text only when no rows are on screen, so a failure does not cover
                    // cached or earlier pages.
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
    public void errorOrderHistory(Object response) {
        super.errorCallBack(response);
        try {
            // Undoes the page increment from the scroll listener so the same page is asked for
            // again on the next scroll. isScroll is cleared so the current scroll event cannot
            // retry at once.
            if (fromPagination && pageNumber > 1) {
                pageNumber = pageNumber - 1;
                nextPageCheck = true;
                isScroll = false;
            }
            final ProgressBar pdFooter = (ProgressBar) footerView.findViewById(R.id.progress_bar_footer);
            if (pdFooter != null) {
                pdFooter.setVisibility(View.GONE);
            }

            LinearLayout pd = null;
            ListView listView = null;
            TextView txtError = null;
            TextView txtView = null;

            if (getActivity() != null) {
                pd = (LinearLayout) getActivity().findViewById(R.id.linear_order_history_pd);
                listView = (ListView) getActivity().findViewById(R.id.list_order_history);
                txtError = (TextView) getActivity().findViewById(R.id.txt_order_history_error);
                txtView = (TextView) getActivity().findViewById(R.id.txt_order_history_empty_view);
            }

            if (pd != null) {
                pd.setVisibility(View.GONE);
            }

            if (listView != null && txtError != null) {
                // Error text replaces the list only when it shows no rows; otherwise earlier pages
                // stay visible.
                if (listView.getChildCount() == 0) {
                    listView.setVisibility(View.GONE);
                    txtError.setVisibility(View.VISIBLE);
                    if (txtView != null) {
                        txtView.setVisibility(View.GONE);
                    }
                    txtError.setText(getResources().getString(R.string.error_some_prob));
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Resets paging so the next start requests page 1 again.
            pageNumber = 1;
            if (backendTask != null) {
                // Cancels the request in flight, then hides the spinner and shows whatever is
                // already in the list, since no callback will hide it.
                backendTask.cancelTask(true);
                if (getActivity() != null) {
                    final LinearLayout pd = (LinearLayout) getActivity().findViewById(R.id.linear_order_history_pd);
                    pd.setVisibility(View.GONE);
                    populateScreen();
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
    }
}
