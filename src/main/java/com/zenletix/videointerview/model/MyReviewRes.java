package com.zenletix.videointerview.model;

/**
 * Reply of getMyReview. response is the review as an HTML string. trainingReviewFeedback is null
 * until the user rated the review (0 sad, 1 happy).
 */
public class MyReviewRes {
    private Status status;
    private String response;
    private Integer trainingReviewFeedback;

    public Status getStatus() {
        return status;
    }

    public String getResponse() {
        return response;
    }

    public Integer getTrainingReviewFeedback() {
        return trainingReviewFeedback;
    }
}
