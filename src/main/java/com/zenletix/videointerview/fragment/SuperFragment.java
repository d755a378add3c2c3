package com.zenletix.videointerview.fragment;

import android.app.Fragment;

import com.zenletix.videointerview.task.IRequestCallback;

/**
 * SuperFragment is the dummy class which extends android.app.Fragment. Inside
 * this class have the declaration of functions which is a callback from one or
 * many class. When user want to use Fragment concept into his application then
 * user has to extend this class then there is no compulsion to override
 * functions.
 */
public class SuperFragment extends Fragment implements IRequestCallback {

    @Override
    public void requestCompleted(Object response) {
    }

    @Override
    public void errorCallBack(Object response) {
    }

    @Override
    public void imageUploadRes(Object response) {
    }

	/**
	 * As with the other callbacks here, this does nothing unless a subclass overrides it.
	 */
	@Override
	public void imageUploadError(Object response) {
	}

    @Override
    public void homeScreenCompleted(Object response) {
    }

    @Override
    public void callBackFromPaymentScreen(String accessCode) {
    }

	@Override
	public void applyOpportunity(Object response) {
	}

	@Override
	public void responseConnectAccount(Object response) {
	}

	@Override
	public void errorConnectAccount(Object response) {
	}

    @Override
    public void responseResumeUpload(Object response) {
    }

    @Override
    public void errorResumeUpload(Object response) {
    }

    @Override
    public void responseFav(Object response) {
    }
    @Override
    public void errorFav(Object response) {
    }
    @Override
    public void responseFeedBack(Object response) {
    }
    @Override
    public void errorFeedback(Object error) {
    }

	@Override
	public void requestProfileCompleted(Object response) {
	}

	@Override
	public void errorProfileCallBack(Object response) {
	}

	@Override
	public void responseOrderHistory(Object response) {
	}

	@Override
	public void errorOrderHistory(Object error) {
	}

	@Override
	public void responseEncashCoupons(Object response) {
	}

	@Override
	public void updateDeviceInfoCallback(Object response) {
	}

}
