package com.zenletix.videointerview.model;

/**
 * Request to mark or unmark a job as favourite.
 * This class basically have getter and setter method of request data.
 */
public class FavouriteReq {
	private String emailID;
	private String userSecurityToken;
	private String jobID;
	/**
	 * A primitive boolean, so it is always sent and defaults to false, the unmarked state.
	 */
	private boolean isFavourite;
	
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
	public boolean isFavourite() {
		return isFavourite;
	}
	public void setIsFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	} 
	

}
