package com.zenletix.videointerview.model;

import java.io.Serializable;

/**
 * Application field id together with the candidate's response to it.
 * This class basically have getter and setter methods.
 */
public class ApplicationField implements Serializable {
    private String fieldID;
    private String candidateResponse;

    public String getFieldID() {
        return fieldID;
    }

    public void setFieldID(String fieldID) {
        this.fieldID = fieldID;
    }

    public String getCandidateResponse() {
        return candidateResponse;
    }

    public void setCandidateResponse(String candidateResponse) {
        this.candidateResponse = candidateResponse;
    }
}
