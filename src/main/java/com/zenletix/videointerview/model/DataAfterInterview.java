/*
 * Bundles an interview's job, pre-interview data, timing and paid flag into one Serializable
 * object with plain accessors.
 */
package com.zenletix.videointerview.model;

import java.io.Serializable;

/**
 * Data of an interview kept after it has been taken.
 * This class basically have getter and setter methods.
 */
public class DataAfterInterview implements Serializable{
 
	private String securityToken;
	private String	jobID;	
	/**
	 * When Java serialization writes this object, a non-null job or preInterviewData value must
	 * itself be Serializable, or a NotSerializableException is thrown.
	 */
	private JobRes.Response.Jobs job;
	private PreInterviewData preInterviewData;
	/**
	 * Start and end times are kept as raw strings; no parsing or ordering check happens here.
	 */
	private String interviewStartTime;
	private String interviewEndTime;
	/**
	 * Defaults to false; read through isPaidInterview() and written through setIsPaidInterview().
	 */
	private boolean isPaidInterview;
	
	public boolean isPaidInterview() {
		return isPaidInterview;
	}
	public void setIsPaidInterview(boolean isPaidInterview) {
		this.isPaidInterview = isPaidInterview;
	}
	public String getSecurityToken() {
		return securityToken;
	}
	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}
	
	public String getInterviewStartTime() {
		return interviewStartTime;
	}
	public void setInterviewStartTime(String interviewStartTime) {
		this.interviewStartTime = interviewStartTime;
	}
	public String getInterviewEndTime() {
		return interviewEndTime;
	}
	public void setInterviewEndTime(String interviewEndTime) {
		this.interviewEndTime = interviewEndTime;
	}
	public JobRes.Response.Jobs getJob() {
		return job;
	}
	public void setJob(JobRes.Response.Jobs job) {
		this.job = job;
	}
	public PreInterviewData getPreInterviewData() {
		return preInterviewData;
	}
	public void setPreInterviewData(PreInterviewData preInterviewData) {
		this.preInterviewData = preInterviewData;
	}
	public String getJobID() {
		return jobID;
	}
	public void setJobID(String jobID) {
		this.jobID = jobID;
	}
	
	
}
