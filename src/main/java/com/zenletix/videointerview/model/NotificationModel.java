/*
 * Holds one notification as plain fields: the job it concerns, the message text, an image address,
 * a time kept both as a string and as a long millisecond count, a read flag and a screen name.
 * Each field has exactly one getter and one setter and nothing more.
 */
package com.zenletix.videointerview.model;

public class NotificationModel
{
    private String jobID;

    private String notifMsg;

    private String notifImgURL;

    private String time;

    /**
     * Set separately from time; nothing here derives one from the other, so callers keep both in
     * step.
     */
    private long timeInMillis;

    /**
     * Defaults to false until setReadMsg(true) is called.
     */
    private boolean readMsg;

    private String screenName;

    public String getJobID() {
        return jobID;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public String getNotifMsg() {
        return notifMsg;
    }

    public void setNotifMsg(String notifMsg) {
        this.notifMsg = notifMsg;
    }

    public String getNotifImgURL() {
        return notifImgURL;
    }

    public void setNotifImgURL(String notifImgURL) {
        this.notifImgURL = notifImgURL;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public boolean isReadMsg() {
        return readMsg;
    }

    public void setReadMsg(boolean readMsg) {
        this.readMsg = readMsg;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}
