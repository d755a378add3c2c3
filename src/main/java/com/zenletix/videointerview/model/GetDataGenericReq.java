package com.zenletix.videointerview.model;

/**
 * Generic request for paged data of the user.
 * This class basically have getter and setter method of request data.
 */
public class GetDataGenericReq {
	private String emailID;
	private String userSecurityToken;
	private String jobID;
	/**
	 * A primitive int, so it is always sent and is 0 when never set.
	 */
	private int pageNumber;
	
	
	public int getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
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
}
