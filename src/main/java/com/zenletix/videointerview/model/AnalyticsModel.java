package com.zenletix.videointerview.model;

/**
 * One analytics record built by AnalyticsHelper.
 * This class basically have setter method of the record data.
 */
public class AnalyticsModel {
    private String time;
    private String event;
    private EventDetailsModel eventDetail;
    private String user;
    private Location location;
    private String screen;
    private String jobID;
    private String prevScreen;
    /**
     * Time since the app was started, as CommonUtil.getTimeDurationBetweenDates returns it.
     */
    private long duration;

    public void setTime(String time) {
        this.time = time;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setEventDetail(EventDetailsModel eventDetail) {
        this.eventDetail = eventDetail;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public void setPrevScreen(String prevScreen) {
        this.prevScreen = prevScreen;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
