package com.zenletix.videointerview.model;

/**
 * Request to encash points with the chosen option.
 * This class basically have getter and setter method of request data.
 */
public class EncashPointsReq {
	
	private String emailID;
	private String userSecurityToken;
	/**
	 * This stays null until an option is set, so the request carries no option code by default.
	 */
	private String encashOptionCode;
	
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

	public String getEncashOptionCode() {
		return encashOptionCode;
	}
	public void setEncashOptionCode(String encashOptionCode) {
		this.encashOptionCode = encashOptionCode;
	}
}
