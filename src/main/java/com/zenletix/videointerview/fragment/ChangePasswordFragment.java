/*
 * Lets a signed-in user change their password. The submit button runs validateInputs, and only if
 * every check passes does callApi send the old and new passwords, with the user's email and
 * security token, as JSON to the changePassword call of a BackendTask. The task reports back
 * through requestCompleted or errorCallBack. Both restore the submit button that showProgress hid,
 * then show a message or, on success, a dialog whose OK button logs the user out and returns to
 * the login screen. The task is kept in a field so onPause can cancel it when the screen leaves
 * the foreground.
 */
package com.zenletix.videointerview.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.LoginActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.ChangePasswordReq;
import com.zenletix.videointerview.model.GenericRes;
import com.zenletix.videointerview.model.UserInfo;
import com.zenletix.videointerview.task.BackendTask;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.google.gson.Gson;

public class ChangePasswordFragment extends SuperFragment {

	View view;
	/**
	 * Holds the latest request so onPause can cancel it; each submit replaces it with a new task.
	 */
	BackendTask task;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_change_password, container, false);
		initialiseUI();
		((MainActivity) getActivity()).trackScreenData(EPConstants.GOOGLE_ANALYTICS_SCREEN_CHG_PASS);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The root is looked up on the activity rather than on view, so it relies on the fragment
		// layout being attached by the time onStart runs.
		hideKeypad(getActivity().findViewById(R.id.change_pwd_main));
	}

	private void initialiseUI() {
		TextView submitButton = (TextView) view.findViewById(R.id.txt_change_pass_submit_button);
		((MainActivity) getActivity()).updateActionBar(getResources().getString(R.string.title_change_pass));

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A failed validation leaves its error on the field and sends nothing.
				if (validateInputs()) {
					callApi();
				}
			}
		});
	}

	private boolean validateInputs() {
		boolean isSuccess = false;
		EditText oldPass = (EditText) view.findViewById(R.id.edit_change_pass_old);
		EditText newPass = (EditText) view.findViewById(R.id.edit_change_pass_new);
		EditText confirmPass = (EditText) view.findViewById(R.id.edit_change_pass_confirm);
		Resources r = getResources();
		// Clearing earlier errors first keeps a message from a previous tap from staying on a
		// field that is now valid.
		oldPass.setError(null);
		newPass.setError(null);
		confirmPass.setError(null);

		// Checks run in order and only the first failing one marks a field, e.g. a four-character
		// new password with an empty confirm field reports the length error, not the empty confirm
		// one.
		if (!CommonUtil.checkNull(oldPass.getText().toString())) {
			oldPass.setError(r.getString(R.string.error_empty_old_pass));
			oldPass.requestFocus();
		} else if (!CommonUtil.checkNull(newPass.getText().toString())) {
			newPass.setError(r.getString(R.string.error_empty_new_pass));
			newPass.requestFocus();
		} else if (newPass.getText().toString().length() < 5) {
			newPass.setError(r.getString(R.string.error_pass_length));
			newPass.requestFocus();
		} else if (!CommonUtil.checkNull(confirmPass.getText().toString())) {
			confirmPass.setError(r.getString(R.string.error_empty_confirm_pass));
			confirmPass.requestFocus();
		} else if (!confirmPass.getText().toString().equals(newPass.getText().toString())) {
			confirmPass.setError(r.getString(R.string.error_invalid_confirm_pass));
			confirmPass.requestFocus();
		} else if (CommonUtil.checkNull(newPass.getText().toString()) && newPass.getText().toString().contains(" ")) {
			newPass.setError(r.getString(R.string.error_pass_space));
			newPass.requestFocus();
		} else {
			isSuccess = true;
		}

		return isSuccess;
	}

	private void hideKeypad(View view) {
		try {
			if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					View innerView = ((ViewGroup) view).getChildAt(i);
					setupUI(innerView);
				}
		} catch (Exception e) {
			if (CommonUtil.isPrintDebug())
				;
			Crashlytics.logException(e);
		}

	}

	private void setupUI(View view) {
		if (!(view instanceof EditText)) {
			// EditText views are skipped so tapping a field still brings up the keyboard, and the
			// listener returns false so the touch is not consumed and the view still receives it.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					CommonUtil.hideSoftKeyboard(getActivity());
					return false;
				}
			});
		}
	}

	private void callApi() {
		// The progress view takes the submit button's place here and gives it back only in one of
		// the two callbacks, so no second submit can be tapped while the request runs.
		showProgress(true);
		EditText oldPass = (EditText) view.findViewById(R.id.edit_change_pass_old);
		EditText newPass = (EditText) view.findViewById(R.id.edit_change_pass_new);

		ChangePasswordReq changePasswordReq = new ChangePasswordReq();
		UserInfo userInfo = ((MainActivity) getActivity()).getUserInfo();
		changePasswordReq.setEmailID(userInfo.getEmail());
		changePasswordReq.setOldPassword(oldPass.getText().toString());
		changePasswordReq.setNewPassword(newPass.getText().toString());
		changePasswordReq.setUserSecurityToken(userInfo.getUserSecurityToken());
		Gson gson = new Gson();
		// The fragment passes itself as the callback target, so the task's result comes back
		// through requestCompleted or errorCallBack below.
		task = new BackendTask(this, getActivity());
		task.getData(gson.toJson(changePasswordReq), "changePassword");

	}

	@Override
	public void requestCompleted(Object response) {
		super.requestCompleted(response);
		showProgress(false);
		// With a null response the progress is hidden and nothing else is shown.
		if (response != null) {
			Gson gson = new Gson();
			GenericRes changePassRes = gson.fromJson((String) response, GenericRes.class);
			// Result code 10001 leads to the success dialog, 30004 to the invalid old password
			// message, 30005 to the same-password message, and any other code to the generic
			// error.
			if (changePassRes != null && changePassRes.getStatus().getResCode() == 10001) {
				displaySuccessDialog("Password changed successfully. PLease login again to continue.");
			} else if (changePassRes != null && changePassRes.getStatus().getResCode() == 30004) {
				Toast.makeText(getActivity(), getResources().getString(R.string.error_invalid_old_password), Toast.LENGTH_LONG)
				        .show();
			} else if (changePassRes != null && changePassRes.getStatus().getResCode() == 30005) {
				Toast.makeText(getActivity(), "The old and new passwords must be different.", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.error_some_prob), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void errorCallBack(Object response) {
		super.errorCallBack(response);
		showProgress(false);
		Toast.makeText(getActivity(), getResources().getString(R.string.error_some_prob), Toast.LENGTH_LONG).show();
	}

	/**
	 * 
	 * This method is used to hide the submit button and show progress
	 * at the same place
	 */

	private void showProgress(boolean val) {
		TextView updateProfile = (TextView) view.findViewById(R.id.txt_change_pass_submit_button);
		LinearLayout progress = (LinearLayout) view.findViewById(R.id.linear_change_password_progress);
		if (val) {
			updateProfile.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
		} else {
			updateProfile.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
	}

	private void displaySuccessDialog(String msg) {
		try {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			dialogBuilder.setTitle(getResources().getString(R.string.alert));
			dialogBuilder.setMessage(msg);
			// Not cancelable, so the OK button is the way out and the logout below follows the
			// successful change.
			dialogBuilder.setCancelable(false);
			dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					try {
						// Local session data is cleared before the login screen starts, and
						// finishing this activity removes it from the back stack.
						new DatabaseHelper(getActivity()).logout();
						Intent intentLogout = new Intent(getActivity(), LoginActivity.class);
						startActivity(intentLogout);
						getActivity().finish();
					} catch (Exception e) {
						Crashlytics.logException(e);
					}
				}
			});
			dialogBuilder.show();
		} catch (Exception e) {
			if (CommonUtil.isPrintDebug())
				e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (task != null) {
			// Stops the pending request when the screen pauses, since its reply would otherwise
			// update views of a screen no longer in front.
			task.cancelTask(true);
		}
	}

}
