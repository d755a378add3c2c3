/*
 * Identifies one interview question together with its URI, a security token and a front-camera
 * flag. It is a Serializable bean, so it can be passed whole between components through Java
 * serialization. The fields are set and read independently, and nothing here validates them or
 * links them to each other.
 */
package com.zenletix.videointerview.model;

import java.io.Serializable;

public class QuestionModel implements Serializable {
    private String interviewID;
    private String questionID;
    private String URI;
    private String interviewSecurityToken;
    /**
     * False until setFrontCamRec(true) is called.
     */
    private boolean isFrontCamRec;

    public String getInterviewSecurityToken() {
        return interviewSecurityToken;
    }

    public void setInterviewSecurityToken(String interviewSecurityToken) {
        this.interviewSecurityToken = interviewSecurityToken;
    }

    public String getInterviewID() {
        return interviewID;
    }

    public void setInterviewID(String interviewID) {
        this.interviewID = interviewID;
    }

    public String getQuestionID() {
        return questionID;
    }

    public void setQuestionID(String questionID) {
        this.questionID = questionID;
    }

    public String getURI() {
        return URI;
    }

    public void setURI(String URI) {
        this.URI = URI;
    }

    public boolean isFrontCamRec() {
        return isFrontCamRec;
    }

    public void setFrontCamRec(boolean frontCamRec) {
        isFrontCamRec = frontCamRec;
    }
}
