/*
 * Carries the codes a user bought, from the orderHistory call: Status reports the result, and the
 * OrderHistory holder lists PurchasedCodes. Each code ties an access code to a job, the buyer and
 * the candidate, the interview state, the price and the organisation. PurchasedCodes has setters
 * as well as getters, so the app can build codes itself. The order_history table holds these codes
 * keyed by jobID.
 */
package com.zenletix.videointerview.model;

import java.util.ArrayList;

/**
 * Reply of orderHistory. The response is the OrderHistory holder of the purchased codes. The
 * nested types are inner classes; callers create codes as
 * new OrderHistoryRes().new OrderHistory().new PurchasedCodes().
 */
public class OrderHistoryRes {
    private Status status;
    private OrderHistory response;

    public Status getStatus() {
        return status;
    }

    public OrderHistory getResponse() {
        return response;
    }

    public class OrderHistory {
        /**
         * Null until filled, so callers check for null as well as for an empty list.
         */
        private ArrayList<PurchasedCodes> purchasedCodes;

        public ArrayList<PurchasedCodes> getPurchasedCodes() {
            return purchasedCodes;
        }

        /**
         * One purchased access code. order_history stores one row per jobID.
         */
        public class PurchasedCodes {
            private String code;
            /**
             * Key of the stored row: order_history keeps one row per jobID, so two codes for the
             * same job cannot both be stored as separate rows.
             */
            private String jobID;
            private String modifiedTime;
            private String createdTime;
            private String purchasedEmailID;
            private String purchasedName;
            private String candidateEmailID;
            private String interviewStartedTime;
            private String profileApplied;
            /**
             * False until set. It is kept apart from interviewStartedTime, so the two can disagree
             * when only one of them is filled.
             */
            private boolean interviewStarted;
            /**
             * A whole number, 0 until set.
             */
            private int price;
            private String orgName;
            private String jobName;
            /**
             * This String status hides the enclosing OrderHistoryRes.status, which is a Status:
             * inside PurchasedCodes the bare name means this field, and the outer field is reached
             * as OrderHistoryRes.this.status.
             */
            private String status;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getJobID() {
                return jobID;
            }

            public void setJobID(String jobID) {
                this.jobID = jobID;
            }

            public String getModifiedTime() {
                return modifiedTime;
            }

            public void setModifiedTime(String modifiedTime) {
                this.modifiedTime = modifiedTime;
            }

            public String getCreatedTime() {
                return createdTime;
            }

            public void setCreatedTime(String createdTime) {
                this.createdTime = createdTime;
            }

            public String getPurchasedEmailID() {
                return purchasedEmailID;
            }

            public void setPurchasedEmailID(String purchasedEmailID) {
                this.purchasedEmailID = purchasedEmailID;
            }

            public String getPurchasedName() {
                return purchasedName;
            }

            public void setPurchasedName(String purchasedName) {
                this.purchasedName = purchasedName;
            }

            public String getCandidateEmailID() {
                return candidateEmailID;
            }

            public void setCandidateEmailID(String candidateEmailID) {
                this.candidateEmailID = candidateEmailID;
            }

            public String getInterviewStartedTime() {
                return interviewStartedTime;
            }

            public void setInterviewStartedTime(String interviewStartedTime) {
                this.interviewStartedTime = interviewStartedTime;
            }

            public String getProfileApplied() {
                return profileApplied;
            }

            public void setProfileApplied(String profileApplied) {
                this.profileApplied = profileApplied;
            }

            public boolean isInterviewStarted() {
                return interviewStarted;
            }

            public void setInterviewStarted(boolean interviewStarted) {
                this.interviewStarted = interviewStarted;
            }

            public int getPrice() {
                return price;
            }

            public void setPrice(int price) {
                this.price = price;
            }

            public String getOrgName() {
                return orgName;
            }

            public void setOrgName(String orgName) {
                this.orgName = orgName;
            }

            public String getJobName() {
                return jobName;
            }

            public void setJobName(String jobName) {
                this.jobName = jobName;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }
        }
    }
}
