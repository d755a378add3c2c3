/*
 * Carries the values sent when the app fetches interview questions: a registration or access code,
 * the interview and job it belongs to, and the user's name, phone, email and session token.
 */
package com.zenletix.videointerview.model;

/**
 * Request of updateAndFetchQuestions. regCodeType and jobID are set only for paid jobs; fields
 * left null are not sent.
 */
public class GetQuestionsReq {
    /**
     * Every field has a setter and no getter, so each value is read only when the object is
     * serialized. A setter that is never called leaves its field null.
     */
    private String regCode;
    private String regCodeType;
    private String interviewID;
    private String accessCode;
    private String jobID;
    private String emailID;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    /**
     * Set together with emailID so the server can tie the request to the logged-in user.
     */
    private String userSecurityToken;

    public void setRegCode(String regCode) {
        this.regCode = regCode;
    }

    public void setRegCodeType(String regCodeType) {
        this.regCodeType = regCodeType;
    }

    public void setInterviewID(String interviewID) {
        this.interviewID = interviewID;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setUserSecurityToken(String userSecurityToken) {
        this.userSecurityToken = userSecurityToken;
    }
}
