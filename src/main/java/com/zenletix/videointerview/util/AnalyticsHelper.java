/*
 * Builds one analytics record per call. An AnalyticsModel is filled with the current time, the
 * event name, an EventDetailsModel whose fields depend on the event, the user's e-mail, the stored
 * latitude and longitude, the screen, the job id and the time since app start, and is then
 * serialized with Gson. Everything it reads comes from two SharedPreferences files: one named
 * "ES_preference" and one whose name is a string resource. Both overloads wrap the whole build in
 * a catch that reports to Crashlytics, so exceptions are logged rather than thrown to the caller.
 */
package com.zenletix.videointerview.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.constants.EPConstants;
import com.zenletix.videointerview.model.AnalyticsModel;
import com.zenletix.videointerview.model.EventDetailsModel;
import com.zenletix.videointerview.model.Location;
import com.google.gson.Gson;
import com.logentries.android.AndroidLogger;

public class AnalyticsHelper {

	AndroidLogger logger;
	/**
	 * Used to open both preference files and to read the resource string; the eight-argument
	 * overload builds nothing when it is null.
	 */
	Context ctx;

	public AnalyticsHelper(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Event details depend on the event: first login and app install get the device token, share
	 * gets eventDetails as share text, data consumed gets eventDetails parsed as megabytes, and
	 * any other event gets no detail field except the camera cause below.
	 */
	public void pushAnalyticsData(String JobID, String event, String eventDetails, String screen) {

		try {
			AnalyticsModel analyticsModel = new AnalyticsModel();
			analyticsModel.setTime(CommonUtil.getCurrentTime());
			analyticsModel.setEvent(event);

			EventDetailsModel eventDetailsModel = new EventDetailsModel();

			String newUserRegisterEmail = "";
			String newUserLoginEmail = "";

			SharedPreferences pref = ctx.getSharedPreferences(
					"ES_preference", Context.MODE_PRIVATE);
			SharedPreferences notificationPref = ctx
					.getSharedPreferences(
							ctx.getString(R.string.notif_pref),
							Context.MODE_PRIVATE);

			// Empty string when no token has been stored.
			String deviceToken = notificationPref.getString(
					"com.zenletix.videointerviewgcm_token",
					"");

			if (EPConstants.ANALYTICS_EVENT_FIRST_LOGIN
					.equalsIgnoreCase(event)
					|| EPConstants.ANALYTICS_EVENT_APP_INSTALL
					.equalsIgnoreCase(event)) {

				eventDetailsModel.setDeviceInfo(deviceToken);
			}else if (EPConstants.ANALYTICS_EVENT_SHARE
					.equalsIgnoreCase(event)) {
				eventDetailsModel.setShareText(eventDetails);
			} else if(EPConstants.ANALYTICS_EVENT_DATA_CONSUMED.equalsIgnoreCase(event)){
				try {
					// For example "12.5" becomes 12.5, while a value such as "abc" throws, is
					// logged, and leaves the field unset; the rest of the record is still built.
					eventDetailsModel.setDataConsumedMB(Double.valueOf(eventDetails));
				} catch (NumberFormatException e) {
					Crashlytics.logException(e);
				}
			}

			analyticsModel.setEventDetail(eventDetailsModel);

			// Register events take the user from "register_email" and every other event from
			// "login_email"; a missing key gives an empty user.
			if (EPConstants.ANALYTICS_EVENT_REGISTER.equalsIgnoreCase(event)) {
				newUserRegisterEmail = pref.getString("register_email", "");
				analyticsModel.setUser(newUserRegisterEmail);
			} else {
				newUserLoginEmail = pref.getString("login_email", "");
				analyticsModel.setUser(newUserLoginEmail);
			}
			// Add additional custom field for camera error state
			if (EPConstants.ANALYTICS_EVENT_ERROR_VIDEO_PROFILE
					.equalsIgnoreCase(event)) {
				eventDetailsModel
						.setCause("noFrontCam");
			}

			Location loc = new Location();
			// A missing coordinate defaults to the string "0" before conversion.
			loc.setLat(CommonUtil.convertStringToDouble(pref.getString("PREF_USER_LAT", "0")));
			loc.setLng(CommonUtil.convertStringToDouble(pref.getString("PREF_USER_LNG", "0")));

			analyticsModel.setLocation(loc);
			analyticsModel.setScreen(screen);
			analyticsModel.setJobID(JobID);
			analyticsModel.setPrevScreen("Not set");

			// time elapsed since the app was started
			analyticsModel.setDuration(CommonUtil.getTimeDurationBetweenDates(pref.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));

			Gson gson = new Gson();
			// the model is serialized but not sent anywhere
			gson.toJson(analyticsModel);
		} catch (Exception e) {
			// Swallowed after logging, so the caller cannot tell whether the record was built.
			Crashlytics.logException(e);
		}

	}

	/**
	 * Builds the same record as the four-argument overload but adds campaign data. First login
	 * gets only the device token, app install gets the token plus share text, utm source, medium,
	 * term and referral code, and every other event gets those five fields without the token.
	 * Data-consumed events get no megabyte parsing here; their eventDetails go in as share text.
	 */
	public void pushAnalyticsData(String JobID, String event, String eventDetails, String screen, String utm_source, String utm_medium, String utm_term, String referralCode) {

		try {
			if (ctx != null) {
				AnalyticsModel analyticsModel = new AnalyticsModel();
				analyticsModel.setTime(CommonUtil.getCurrentTime());
				analyticsModel.setEvent(event);

				EventDetailsModel eventDetailsModel = new EventDetailsModel();

				String newUserRegisterEmail = "";
				String newUserLoginEmail = "";

				SharedPreferences pref = ctx.getSharedPreferences(
						"ES_preference", Context.MODE_PRIVATE);
				SharedPreferences notificationPref = ctx
						.getSharedPreferences(
								ctx.getString(R.string.notif_pref),
								Context.MODE_PRIVATE);

				String deviceToken = notificationPref.getString(
						"com.zenletix.videointerviewgcm_token",
						"");

				if (EPConstants.ANALYTICS_EVENT_FIRST_LOGIN
						.equalsIgnoreCase(event)) {

					eventDetailsModel.setDeviceInfo(deviceToken);
				} else if (EPConstants.ANALYTICS_EVENT_APP_INSTALL
						.equalsIgnoreCase(event)) {

					eventDetailsModel.setDeviceInfo(deviceToken);
					eventDetailsModel.setShareText(eventDetails);
					eventDetailsModel.setUtm_source(utm_source);
					eventDetailsModel.setUtm_medium(utm_medium);
					eventDetailsModel.setUtm_term(utm_term);
					eventDetailsModel.setReferralCode(referralCode);

				} else {
					eventDetailsModel.setShareText(eventDetails);
					eventDetailsModel.setUtm_source(utm_source);
					eventDetailsModel.setUtm_medium(utm_medium);
					eventDetailsModel.setUtm_term(utm_term);
					eventDetailsModel.setReferralCode(referralCode);
				}

				analyticsModel.setEventDetail(eventDetailsModel);

				if (EPConstants.ANALYTICS_EVENT_REGISTER.equalsIgnoreCase(event)) {
					newUserRegisterEmail = pref.getString("register_email",
							"");
					analyticsModel.setUser(newUserRegisterEmail);
				} else {
					newUserLoginEmail = pref.getString("login_email",
							"");
					analyticsModel.setUser(newUserLoginEmail);
				}
				// Add additional custom field for camera error state
				if (EPConstants.ANALYTICS_EVENT_ERROR_VIDEO_PROFILE
						.equalsIgnoreCase(event)) {
					eventDetailsModel
							.setCause("noFrontCam");
				}

				Location loc = new Location();
				loc.setLat(CommonUtil.convertStringToDouble(pref.getString("PREF_USER_LAT", "0")));
				loc.setLng(CommonUtil.convertStringToDouble(pref.getString("PREF_USER_LNG", "0")));

				analyticsModel.setLocation(loc);
				analyticsModel.setScreen(screen);
				analyticsModel.setJobID(JobID);
				analyticsModel.setPrevScreen("Not set");

				// time elapsed since the app was started
				analyticsModel.setDuration(CommonUtil.getTimeDurationBetweenDates(pref.getString("PREF_APP_START_TIME", ""), CommonUtil.getCurrentTime()));

				Gson gson = new Gson();
				// the model is serialized but not sent anywhere
				gson.toJson(analyticsModel);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

	}
}
