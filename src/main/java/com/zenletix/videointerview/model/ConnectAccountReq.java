/*
 * Holds the fields of a request to connect another account to a user, as plain String properties
 * with getters and setters and no checks.
 */
package com.zenletix.videointerview.model;

/**
 * Request to connect another account to the user.
 * This class basically have getter and setter method of request data.
 */
public class ConnectAccountReq {
	/**
	 * Every field is a String that stays null until its setter is called; nothing here enforces
	 * which ones must be set together.
	 */
	private String userID;
	private String userSecurityToken;
	private String addAccountType;
	private String currentLoginType;
	private String newToken;
	private String emailID;
	private String linkedinProfile;
	private String action;
	
	/**
	 * Accessors are not in field order; each pair reads and writes only its own field.
	 */
	public String getCurrentLoginType() {
		return currentLoginType;
	}

	public void setCurrentLoginType(String currentLoginType) {
		this.currentLoginType = currentLoginType;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserSecurityToken() {
		return userSecurityToken;
	}

	public void setUserSecurityToken(String userSecurityToken) {
		this.userSecurityToken = userSecurityToken;
	}

	public String getAddAccountType() {
		return addAccountType;
	}

	public void setAddAccountType(String addAccountType) {
		this.addAccountType = addAccountType;
	}

	public String getNewToken() {
		return newToken;
	}

	public void setNewToken(String newToken) {
		this.newToken = newToken;
	}

	public String getEmailID() {
		return emailID;
	}

	public void setEmailID(String emailID) {
		this.emailID = emailID;
	}
	public String getLinkedinProfile() {
		return linkedinProfile;
	}

	public void setLinkedinProfile(String linkedinProfile) {
		this.linkedinProfile = linkedinProfile;
	}
	public String getAction() {
		return action;
	}

	/**
	 * Stores the value as given; no set of allowed values is checked here.
	 */
	public void setAction(String action) {
		this.action = action;
	}

	
}
