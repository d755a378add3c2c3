package com.zenletix.videointerview.eventbus;

/**
 * 
 * This class has all the constants used for event passing in the event bus
 *
 */
public class EventConstants {

	/**
	 * This event will be broadcast when GCM token is received
	 */
	public static final String EVENT_GCM_TOKEN_RECEIVED = "EVENT_GCM_TOKEN_RECEIVED";

	/**
	 * This event will be broadcast when interview related service call is done
	 */
	public static final String EVENT_INTERVIEW_SERVICE_DONE = "EVENT_INTERVIEW_SERVICE_DONE";

	/**
	 * This event will be broadcast when SMS is received
	 */
	public static final String EVENT_SMS_RECEIVED = "EVENT_SMS_RECEIVED";
}
