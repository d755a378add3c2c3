/*
 * Serializable response that pairs a Status with a VideoUrlRes carrying a video URL and a qID,
 * filled and read through plain setters and getters.
 */
package com.zenletix.videointerview.model;

import java.io.Serializable;

public class UploadVideoResponse implements Serializable{

    private static final long serialVersionUID = 1L;

    private Status status;
    private VideoUrlRes response;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public VideoUrlRes getResponse() {
        return response;
    }

    public void setResponse(VideoUrlRes response) {
        this.response = response;
    }

    /**
     * Non-static inner class, so each VideoUrlRes is bound to an enclosing UploadVideoResponse and
     * cannot be created without one.
     */
    public class VideoUrlRes implements Serializable {

        private static final long serialVersionUID = 1L;

        private String videoURL;

        private String qID;

        public String getqID() {
            return qID;
        }

        public void setqID(String qID) {
            this.qID = qID;
        }

        public String getVideoURL() {
            return videoURL;
        }

        public void setVideoURL(String videoURL) {
            this.videoURL = videoURL;
        }
    }
}
