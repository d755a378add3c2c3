package com.zenletix.videointerview.eventbus;

/**
 * 
 * This class is used to send object through event bus
 */
public class Event {
	/**
	 * This field indicates the type of event passed
	 */
	String event;

	/**
	 * This field indicates the jobID passed with the event
	 */
	String jobID;

	/**
	 * Leaves jobID null; use the two-argument form when the receiver needs to know which job the
	 * event is about.
	 */
	public Event(String event) {
		setEvent(event);
	}

	public Event(String event, String jobID) {
		setEvent(event);
		setJobID(jobID);
	}

	public String getJobID() {
		return jobID;
	}

	public void setJobID(String jobID) {
		this.jobID = jobID;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}
}
