/*
 * Holds a server response made of a nested token-details object and a status, exposed only through
 * plain getters and setters with no checks or conversion.
 */
package com.zenletix.videointerview.model;

/**
 * Server response holding the AWS token details.
 * This class basically have getter and setter method of server response.
 */
public class AWSTokenRes {
	private Response response;
	private Status status;
	
	/**
	 * Non-static inner class, so building one directly in Java code needs an enclosing instance,
	 * as in outer.new Response().
	 */
	public class Response {
		/**
		 * Primitive long, so it reads 0 when never set, unlike the String fields here, which read
		 * null.
		 */
		private long awsTime;
		private String awsToken;
		private String identityPoolId;
		private String s3BucketName;
		private String identityId;
		private String developerProviderName;
		
		public String getAwsToken() {
			return awsToken;
		}
		
		public void setAwsToken(String awsToken) {
			this.awsToken = awsToken;
		}
		
		public String getIdentityPoolId() {
			return identityPoolId;
		}
		
		public void setIdentityPoolId(String identityPoolId) {
			this.identityPoolId = identityPoolId;
		}
		
		public String getS3BucketName() {
			return s3BucketName;
		}
		
		public void setS3BucketName(String s3BucketName) {
			this.s3BucketName = s3BucketName;
		}
		
		public long getAwsTime() {
			return awsTime;
		}
		
		public void setAwsTime(long awsTime) {
			this.awsTime = awsTime;
		}

		public String getIdentityId() {
			return identityId;
		}

		public void setIdentityId(String identityId) {
			this.identityId = identityId;
		}

		public String getDeveloperProviderName() {
			return developerProviderName;
		}

		public void setDeveloperProviderName(String developerProviderName) {
			this.developerProviderName = developerProviderName;
		}
	}

	/**
	 * Returns the nested object as stored, which is null if it was never set.
	 */
	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
