/*
 * Holds the referral rewards page. RewardResponse gives the point total, a description, the ways
 * to encash points and the people the user referred. Unlike most replies here it has no Status
 * field, so only the response can be read.
 */
package com.zenletix.videointerview.model;

import java.util.ArrayList;

/**
 * Reply of getMyReferrals: points, the options to encash them and the user's referrals.
 */
public class RewardsRes {
    private RewardResponse response;

    public RewardResponse getResponse() {
        return response;
    }

    public class RewardResponse {
        private int totalPoints;
        private String rewardsDescription;
        /**
         * Null until set. Each Reward in it is an inner class of RewardsRes, not of
         * RewardResponse.
         */
        private ArrayList<Reward> encashOptions;
        private ArrayList<Refers> referrals;

        public int getTotalPoints() {
            return totalPoints;
        }

        public String getRewardsDescription() {
            return rewardsDescription;
        }

        public ArrayList<Reward> getEncashOptions() {
            return encashOptions;
        }

        public ArrayList<Refers> getReferrals() {
            return referrals;
        }
    }

    /**
     * An encash option; code goes into EncashPointsReq.encashOptionCode.
     */
    public class Reward {
        private String code;
        private String name;
        private String imgUrl;
        private int points;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getPoints() {
            return points;
        }
    }

    /**
     * A person the user referred, with the latest event of that referral.
     */
    public class Refers {
        private String firstName;
        private String lastName;
        private String eventName;
        /**
         * Kept as the string the server sends. CommonUtil.getDisplayableDate turns an ISO or
         * "yyyy-MM-dd" value into "05 Mar 2017" and returns anything else unchanged.
         */
        private String date;
        private String orgName;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEventName() {
            return eventName;
        }

        public String getDate() {
            return date;
        }

        public String getOrgName() {
            return orgName;
        }
    }
}
