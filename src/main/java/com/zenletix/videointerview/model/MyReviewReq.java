package com.zenletix.videointerview.model;

/**
 * Request of getMyReview, and of feedbackResponse with action "trainingReviewFeedback" and an
 * answer. Fields left null are not sent.
 */
public class MyReviewReq {
    private String emailID;
    private String userSecurityToken;
    private String jobID;
    private String action;
    private String answer;

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public void setUserSecurityToken(String userSecurityToken) {
        this.userSecurityToken = userSecurityToken;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
