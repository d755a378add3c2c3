/*
 * Defines the listener a ZenletixTask reports to, with one success or error method per API name it
 * routes. Because it is an interface, an implementing screen has to provide every method, even
 * ones its requests never trigger.
 */
package com.zenletix.videointerview.task;

/**
 * Receives ZenletixTask results. Which method fires depends on the task's apiName; unlisted names
 * use requestCompleted and errorCallBack. Responses arrive as JSON text strings.
 */
public interface IRequestCallback {
	
	public void requestCompleted(Object response);
    public void homeScreenCompleted(Object response);
    public void requestProfileCompleted(Object response);
    /**
     * ZenletixTask's routing never reaches imageUploadRes, imageUploadError, responseResumeUpload,
     * errorResumeUpload or callBackFromPaymentScreen.
     */
    public void imageUploadRes(Object response);
    public void imageUploadError(Object error);
    /**
     * Error methods receive the Volley error object itself, not JSON text.
     */
    public void errorCallBack(Object error);
    public void responseResumeUpload(Object response);
    public void errorResumeUpload(Object error);
    public void updateDeviceInfoCallback(Object response);
    public void errorProfileCallBack(Object error);
    public void errorConnectAccount(Object error);
    public void errorFav(Object error);
    public void responseConnectAccount(Object response);
    public void responseFav(Object response);
    public void responseFeedBack(Object response);
    public void errorFeedback(Object error);
    public void responseOrderHistory(Object response);
    public void errorOrderHistory(Object error);
    public void responseEncashCoupons(Object response);
    public void applyOpportunity(Object response);
	public void callBackFromPaymentScreen(String response);


}
