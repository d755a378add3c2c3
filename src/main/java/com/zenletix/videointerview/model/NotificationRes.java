/*
 * Holds a page of notifications from getNotifications and also the notifications the app keeps
 * itself: Status tells whether the call worked, and the inner Response carries the list. The same
 * Notifications type serves the server reply and the rows DBAdapter rebuilds, so timeInMillis is
 * filled only on the app side while the other fields come from the reply or the stored row.
 */
package com.zenletix.videointerview.model;

import java.util.ArrayList;

/**
 * Reply of getNotifications. The nested types are inner classes; DBAdapter builds stored
 * notifications as new NotificationRes().new Response().new Notifications().
 */
public class NotificationRes {
    private Status status;
    private Response response;

    public Status getStatus() {
        return status;
    }

    public Response getResponse() {
        return response;
    }

    public class Response {
        /**
         * Null until filled, so a caller checks for null before it walks the list.
         */
        private ArrayList<Notifications> notifications;

        public ArrayList<Notifications> getNotifications() {
            return notifications;
        }

        /**
         * One notification. time is the date string from the server; timeInMillis is set only
         * by the app, from the stored time, and serves as the notification's key.
         */
        public class Notifications {
            private String jobID;
            private String message;
            private String imageURL;
            /**
             * Shown in a list through CommonUtil.convertLongToDisplayableString(String), which
             * returns an empty string when the value cannot be parsed.
             */
            private String time;
            /**
             * 0 until the app sets it, for example from CommonUtil.convertStringToLong(time),
             * which returns the current time when the string cannot be parsed.
             */
            private long timeInMillis;
            private String screen;
            private ArrayList<String> tags;
            private boolean readMsg;

            public String getJobID() {
                return jobID;
            }

            public void setJobID(String jobID) {
                this.jobID = jobID;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public String getImageURL() {
                return imageURL;
            }

            public void setImageURL(String imageURL) {
                this.imageURL = imageURL;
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

            public String getScreen() {
                return screen;
            }

            public void setScreen(String screen) {
                this.screen = screen;
            }

            public ArrayList<String> getTags() {
                return tags;
            }

            public void setTags(ArrayList<String> tags) {
                this.tags = tags;
            }

            public boolean isReadMsg() {
                return readMsg;
            }

            public void setReadMsg(boolean readMsg) {
                this.readMsg = readMsg;
            }
        }
    }
}
