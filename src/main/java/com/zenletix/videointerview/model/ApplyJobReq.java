package com.zenletix.videointerview.model;

/**
 * Request to apply for a job.
 * This class basically have getter and setter method of request data.
 */
public class ApplyJobReq {

	private String emailID;
	private String userSecurityToken;
	private String jobID;
	/**
	 * Null unless set; it is sent with the other fields only when given.
	 */
	private String accessCode;
	
	public String getEmailID() {
		return emailID;
	}
	public void setEmailID(String emailID) {
		this.emailID = emailID;
	}
	public String getUserSecurityToken() {
		return userSecurityToken;
	}
	public void setUserSecurityToken(String userSecurityToken) {
		this.userSecurityToken = userSecurityToken;
	}
	public String getJobID() {
		return jobID;
	}
	public void setJobID(String jobID) {
		this.jobID = jobID;
	}
	public String getAccessCode() {
		return accessCode;
	}
	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}
	
	
}
