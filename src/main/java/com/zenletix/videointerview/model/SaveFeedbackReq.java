/*
 * Carries a feedback submission: the user's security token, the interview ID, and a list of
 * answers that each pair a question ID with a response string.
 */
package com.zenletix.videointerview.model;

import java.util.ArrayList;

public class SaveFeedbackReq {

    private static final long serialVersionUID = 1L;


    private String userSecurityToken;
    private String interviewID;
    /**
     * Null until setAnswers is called. The getter returns the same list object, so changes made to
     * that list show in the request.
     */
    private ArrayList<FeedbackAnswers> answers;

    public String getUserSecurityToken() {
        return userSecurityToken;
    }

    public void setUserSecurityToken(String userSecurityToken) {
        this.userSecurityToken = userSecurityToken;
    }

    public String getInterviewID() {
        return interviewID;
    }

    public void setInterviewID(String interviewID) {
        this.interviewID = interviewID;
    }

    public ArrayList<FeedbackAnswers> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<FeedbackAnswers> answers) {
        this.answers = answers;
    }

    /**
     * This is a static nested class, so answers can be built without a SaveFeedbackReq instance.
     */
    public static class FeedbackAnswers {
        private String qID;
        private String response;

        public String getqID() {
            return qID;
        }

        public void setqID(String qID) {
            this.qID = qID;
        }

        public String getResponse() {
            return response;
        }

        public void setResponse(String response) {
            this.response = response;
        }
    }
}
