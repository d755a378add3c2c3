/*
 * Shows the signed-in user's reward points, redeemable coupons and referral list, and lets the
 * user redeem a coupon. onCreateView inflates the layout, shows a loader and sends the referrals
 * request through BackendTask; requestCompleted then fills the score, coupon rows and referral
 * rows from the parsed RewardsRes. Tapping a coupon row opens a confirmation dialog whose Yes
 * button sends an encashPoints request, answered in responseEncashCoupons with a result dialog.
 * The loader field and the initialResponseReceived flag are shared by both requests, and onPause
 * and onResume use them to cancel and resend a fetch that was cut off.
 */
package com.zenletix.videointerview.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.SuperActivity;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.AuthenticateRes;
import com.zenletix.videointerview.model.EncashPointsReq;
import com.zenletix.videointerview.model.GenericRes;
import com.zenletix.videointerview.model.GetDataGenericReq;
import com.zenletix.videointerview.model.RewardsRes;
import com.zenletix.videointerview.model.UserInfo;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.views.CustomTextView;
import com.zenletix.videointerview.views.Share;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RewardsFragment extends SuperFragment {

    /**
     * Root view of the inflated layout, read by every populate method; the row loops declare a
     * local named view that hides this field inside them.
     */
    View view;
    /**
     * Only the rewards fetch is kept here, so onPause can cancel it; redeem requests use a local
     * task.
     */
    BackendTask task;
    /**
     * One loader field serves both requests: a redeem call replaces it, and each response or error
     * callback dismisses whichever loader is current.
     */
    ProgressDialog ringProgressDialog;
    //Whether the initial API response has been received
    boolean initialResponseReceived;
    /**
     * Set in onPause when the first fetch was still waiting, so that onResume knows to send it
     * again.
     */
    boolean rewardsRequestCancelled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view must exist before initialiseUI and the response handlers look up child views in
        // it.
        view = inflater.inflate(R.layout.fragment_reward, container, false);

        initialiseUI();
        // The loader is shown in initialiseUI before this request goes out, so requestCompleted
        // and errorCallBack can always dismiss it.
        callRewardsAPI();
        ((MainActivity) getActivity()).trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_MY_REWARDS);// track screen
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    private void initialiseUI() {

        ((MainActivity) getActivity()).updateActionBar(getResources().getString(R.string.title_rewards));//Update Action bar Title

        // Indeterminate loader with fixed text, dismissed by requestCompleted or errorCallBack.
        ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Fetching information ...", true);//Show loader

        TextView inviteButton = (TextView) view.findViewById(R.id.text_reward_invite);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Referral sharing is handed to Share with the referrals screen tag, and this
                // fragment does no further work for it.
                Share share = new Share((MainActivity) getActivity());
                share.shareApp(EPConstants.ANALYTICS_SCREEN_REFERRALS);
            }
        });
    }

    /**
     * Call web service to get Rewards data & Referrals
     */
    private void callRewardsAPI() {
        Gson gson = new Gson();
        // The email and security token identify the user to the backend; the redeem request
        // instead takes them from DatabaseHelper.
        UserInfo userInfo = ((SuperActivity) getActivity()).getUserInfo();
        GetDataGenericReq myRefersReq = new GetDataGenericReq();
        myRefersReq.setEmailID(userInfo.getEmail());
        myRefersReq.setUserSecurityToken(userInfo.getUserSecurityToken());
        task = new BackendTask(this, getActivity());
        // The request is sent as JSON under the method name getMyReferrals, and its answer arrives
        // in requestCompleted or errorCallBack.
        task.getData(gson.toJson(myRefersReq), "getMyReferrals");
    }

    /**
     * Web service response listener method
     */
    public void requestCompleted(Object response) {
        super.requestCompleted(response);
        // The loader is dismissed before parsing, so it closes even when the response is null and
        // nothing else happens.
        ringProgressDialog.dismiss();//dismiss loader

        Gson gson = new Gson();
        if (response != null) {
            // Gson returns null here when the response string holds no JSON value, and that sends
            // the code to the GenericRes branch below.
            RewardsRes rewardsRes = gson.fromJson((String) response, RewardsRes.class);

            if (rewardsRes != null) {
                RewardsRes.RewardResponse rewardResponse = rewardsRes.getResponse();
                // view is checked because the response may arrive after the layout is gone; the
                // flag below is still set in that case.
                if (rewardResponse != null && view != null) {

                    CustomTextView score = (CustomTextView) view.findViewById(R.id.txt_reward_score);
                    // Prefixing an empty string turns the numeric points value into text, so
                    // setText takes a string rather than a resource id.
                    score.setText("" + rewardResponse.getTotalPoints());

                    TextView txtRewards = (TextView) view.findViewById(R.id.txt_rewards_credits);
                    txtRewards.setText("" + rewardResponse.getRewardsDescription());

                    TextView refcode = (TextView) view.findViewById(R.id.refcode);
                    if (refcode != null) {
                        // Assumes the user info holds at least one referral code; only the first
                        // one is shown.
                        refcode.setText(((SuperActivity) getActivity()).getUserInfo().getRefCodes().get(0).getRefCode());
                    }

                    showRewardCoupons(rewardResponse.getEncashOptions());
                    showMyRefers(rewardResponse.getReferrals());
                }
                // Once this is set, later error callbacks are treated as redeem failures in
                // errorCallBack rather than as a failed first load.
                initialResponseReceived = true;

            } else {

                GenericRes genericRes = gson.fromJson((String) response, GenericRes.class);
                // Status code 10001 maps to the success dialog and 30008 to the insufficient
                // balance dialog; any other code, or a missing status, gives the generic error
                // dialog.
                if (genericRes != null && genericRes.getStatus() != null && genericRes.getStatus().getResCode() == 10001) {
                    showRewardResponseDialog(true, false);
                } else if (genericRes != null && genericRes.getStatus() != null && genericRes.getStatus().getResCode() == 30008) {
                    showRewardResponseDialog(false, true);
                } else {
                    showRewardResponseDialog(false, false);
                }
            }
        }
    }

    /**
     * Web service error call back method
     */
    public void errorCallBack(Object response) {
        super.errorCallBack(response);
        ringProgressDialog.dismiss();
        // Before the first answer an error means the screen never loaded, so a toast is shown;
        // after it the error must come from a redeem request, so the redeem error dialog is shown.
        if (initialResponseReceived)
            showRewardResponseDialog(false, false);
        else
            Toast.makeText(getActivity(), getResources().getString(R.string.error_some_prob), Toast.LENGTH_LONG).show();
    }

    /**
     * populate Rewards data
     *
     * @param rewards
     */
    private void showRewardCoupons(final ArrayList<RewardsRes.Reward> rewards) {
        if (getActivity() != null) {

            LinearLayout rewardsContainer = (LinearLayout) view.findViewById(R.id.linear_reward_vouchers_base);
            LinearLayout linearRedeem = (LinearLayout) view.findViewById(R.id.linear_rewards_redeem);
            TextView message = (TextView) view.findViewById(R.id.txt_reward_message);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            try {
                // With no coupons the redeem section is hidden and the message explains why; with
                // at least one, the message is hidden and one row is added per coupon.
                if (rewards != null && rewards.size() > 0) {
                    message.setVisibility(View.GONE);
                    linearRedeem.setVisibility(View.VISIBLE);
                    for (int i = 0; i < rewards.size(); i++) {
                        // The loop counter changes each pass, so a final copy is needed for the
                        // click listener to capture.
                        final int index = i;
                        // The row is inflated without a parent and attached later by addView, so
                        // its layout params come from rewardsContainer.
                        View view = inflater.inflate(R.layout.layout_reward_coupons, null);

                        TextView rewardBlockOne = (TextView) view.findViewById(R.id.txt_reward_coupon_one);
                        TextView rewardsPoints = (TextView) view.findViewById(R.id.txt_reward_points);
                        ImageView logo = (ImageView) view.findViewById(R.id.img_reward);
                        rewardBlockOne.setText(rewards.get(i).getName());
                        rewardsPoints.setText(rewards.get(i).getPoints() + " " + getResources().getString(R.string.label_credits));
                        if (rewards.get(i).getImgUrl() != null) {
                            Picasso.with(getActivity())
                                    .load(rewards.get(i).getImgUrl())
                                    .into(logo);
                        }

                        // Only the last row loses its divider; with 3 coupons, just the row at
                        // index 2 has it hidden.
                        if (i == rewards.size() - 1)
                            view.findViewById(R.id.divider_line).setVisibility(View.GONE);
                        // The click opens the confirmation dialog for the coupon at this row's
                        // index.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                createRedeemCouponAlert(rewards.get(index));
                            }
                        });
                        // Rows are appended without clearing the container first, so each call
                        // adds to any rows already shown.
                        rewardsContainer.addView(view);
                    }
                } else {
                    message.setText(getResources().getString(R.string.error_no_rewards));
                    linearRedeem.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // A failure in any row stops the remaining rows from being added, but the screen
                // stays up.
                e.printStackTrace();
            }
        }
    }

    /**
     * Populate referrals data
     *
     * @param refers
     */
    private void showMyRefers(ArrayList<RewardsRes.Refers> refers) {
        if (getActivity() != null) {
            LinearLayout ReferContainer = (LinearLayout) view.findViewById(R.id.linear_my_refers_base);
            TextView message = (TextView) view.findViewById(R.id.txt_refers_message);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            if (refers != null && refers.size() > 0) {
                message.setVisibility(View.GONE);
                for (int i = 0; i < refers.size(); i++) {
                    // One row per referral, built the same way as the coupon rows above.
                    View view = inflater.inflate(R.layout.layout_my_refers, null);

                    TextView referName = (TextView) view.findViewById(R.id.txt_my_refer_name);
                    TextView referStatus = (TextView) view.findViewById(R.id.txt_my_refer_status);

                    referName.setText(refers.get(i).getFirstName() + " " + refers.get(i).getLastName());

                    // The backend event name is shown as the referral status text as received.
                    String status = refers.get(i).getEventName();

                    referStatus.setText(status);

                    // Every status gets the same in-process style, whatever the event name is.
                    referStatus.setBackgroundResource(R.drawable.background_indicator_inprocess);
                    referStatus.setTextColor(getResources().getColor(R.color.indicator_in_process));

                    // As with coupons, the divider is hidden only under the last referral.
                    if (i == refers.size() - 1) {
                        View divider = view.findViewById(R.id.divider_line);
                        divider.setVisibility(View.GONE);
                    }
                    ReferContainer.addView(view);

                }
            } else {
                // The empty message stays visible because it was not hidden in this branch.
                message.setText(getResources().getString(R.string.error_no_referals));
            }
        }
    }

    /**
     * Remove all views
     *
     * @param linearLayout
     */
    private void removeAllViews(LinearLayout linearLayout) {
        // Children are removed only when the layout has some.
        if (linearLayout.getChildCount() > 0) {
            linearLayout.removeAllViews();
        }
    }

    /**
     * Show redeem coupon dialog
     *
     * @param reward
     */

    private void createRedeemCouponAlert(final RewardsRes.Reward reward) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), 5);
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_redeem_voucher, null, false);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setCancelable(true);
        // show() both builds and displays the dialog, and the returned dialog is captured so the
        // Yes and No handlers can close it.
        final AlertDialog alertDialog = alertDialogBuilder.show();
        // Resize mode makes the dialog window shrink rather than be covered when the soft keyboard
        // opens.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ImageView logo = (ImageView) view.findViewById(R.id.img_redeem_logo);
        TextView txt = (TextView) view.findViewById(R.id.txt_redeem_voucher);
        Picasso.with(getActivity())
                .load(reward.getImgUrl())
                .into(logo);
        txt.setText(reward.getName());
        TextView txtYes = (TextView) view.findViewById(R.id.txt_redeem_pop_up_yes);
        TextView txtNo = (TextView) view.findViewById(R.id.txt_redeem_pop_up_no);
        txtYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This closes the confirmation dialog and sends the redeem request.
                alertDialog.dismiss();
                // The reward's code, not its name, is sent as the encash option.
                redeemCoupon(reward.getCode());
            }
        });
        txtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Call Web service to redeem the coupon
     *
     * @param couponId
     */
    public void redeemCoupon(String couponId) {
        // Replaces the loader field, so responseEncashCoupons dismisses this dialog rather than
        // the first one.
        ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Sending request ...", true);//show loader
        EncashPointsReq encashPointsReq = new EncashPointsReq();
        // Credentials come from the local database here; if getUserData returns no row, the next
        // line cannot read an email.
        AuthenticateRes.Response userData = new DatabaseHelper(getActivity()).getUserData();
        encashPointsReq.setEmailID(userData.getEmail());
        encashPointsReq.setUserSecurityToken(userData.getUserSecurityToken());
        encashPointsReq.setEncashOptionCode(couponId);
        Gson gson = new Gson();
        // A new task that is not kept in the field, so onPause does not cancel it.
        BackendTask backendTask = new BackendTask(this, getActivity());
        backendTask.getData(gson.toJson(encashPointsReq), "encashPoints");
    }

    /**
     * Coupon Redemption web service response call back method
     *
     * @param response
     */


    public void responseEncashCoupons(Object response) {
        super.responseEncashCoupons(response);
        Gson gson = new Gson();
        // The loader is dismissed first so it closes even when the response is null and no dialog
        // follows.
        ringProgressDialog.dismiss();//Dismiss loader
        Log.d("!!#@#@#$@", "responseEncashCoupons: " + response);
        if (response != null) {
            // Uses the same status code mapping as the fallback branch in requestCompleted.
            GenericRes genericRes = gson.fromJson((String) response, GenericRes.class);
            if (genericRes != null && genericRes.getStatus() != null && genericRes.getStatus().getResCode() == 10001) {
                showRewardResponseDialog(true, false);
            } else if (genericRes != null && genericRes.getStatus() != null && genericRes.getStatus().getResCode() == 30008) {
                showRewardResponseDialog(false, true);
            } else {
                showRewardResponseDialog(false, false);
            }
        }
    }

    /**
     * Show alert dialog after Redeem Coupon web service called
     * Either Success or Error message will be shown
     *
     * @param success
     */
    private void showRewardResponseDialog(boolean success, boolean insufficientBalance) {
        try {
            if (getActivity() != null) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), 5);
                String title, message;
                Resources r = getResources();
                // success takes priority, so insufficientBalance is read only when success is
                // false.
                if (success) {
                    title = r.getString(R.string.label_success);
                    message = r.getString(R.string.label_redeem_voucher_success);
                } else if (!insufficientBalance) {
                    title = r.getString(R.string.label_error);
                    message = r.getString(R.string.label_redeem_voucher_error);
                } else {
                    title = r.getString(R.string.label_error);
                    message = r.getString(R.string.label_redeem_voucher_insufficient_balance);
                }

                dialogBuilder.setTitle(title);
                dialogBuilder.setMessage(message);
                dialogBuilder.setPositiveButton(r.getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // getActivity is checked above because the callback can arrive after the fragment
                // has left its activity; any other failure while building the dialog is only
                // logged.
                dialogBuilder.show();
            }
        } catch (Exception e) {
            // The exception is reported to Crashlytics instead of crashing the screen.
            Crashlytics.logException(e);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the rewards fetch is cancelled when the screen pauses, and onResume sends it again
        // when no answer had come. A redeem request already sent still completes.
        rewardsRequestCancelled = !initialResponseReceived && ringProgressDialog != null && ringProgressDialog.isShowing();
        if (task != null)
            task.cancelTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the new request so that a second resume does not send the
        // fetch again.
        if (rewardsRequestCancelled) {
            rewardsRequestCancelled = false;
            callRewardsAPI();
        }
    }
}
