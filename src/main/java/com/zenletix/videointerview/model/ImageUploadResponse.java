package com.zenletix.videointerview.model;

/**
 * Reply to a profile picture upload: the stored picture's URL.
 */
public class ImageUploadResponse {
    private Status status;
    private Response response;

    public Status getStatus() {
        return status;
    }

    public Response getResponse() {
        return response;
    }

    public class Response {
        private String profilePicURL;

        public String getProfilePicURL() {
            return profilePicURL;
        }
    }
}
