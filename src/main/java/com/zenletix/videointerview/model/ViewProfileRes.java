/*
 * Serializable response that pairs a Status and a ViewProfileModel with a ProfileCompletion set of
 * weights for profile items. ProfileCompletion holds nullable Integer weights and sums them in
 * getTotalFromServer, counting any missing weight as zero. The totalFromServer field can be set,
 * but the getter ignores it and recomputes the sum on every call.
 */
package com.zenletix.videointerview.model;

import java.io.Serializable;

public class ViewProfileRes implements Serializable {

    private Status status;
    private ViewProfileModel response;
    /**
     * Null until set, so getProfileCompletionFormula can return null.
     */
    private ProfileCompletion profileCompletionFormula;

    public ViewProfileModel getResponse() {
        return response;
    }

    public void setResponse(ViewProfileModel response) {
        this.response = response;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ProfileCompletion getProfileCompletionFormula() {
        return profileCompletionFormula;
    }

    public void setProfileCompletionFormula(ProfileCompletion profileCompletionFormula) {
        this.profileCompletionFormula = profileCompletionFormula;
    }

    /**
     * Inner class, so each instance is bound to an enclosing ViewProfileRes.
     */
    public class ProfileCompletion implements Serializable{
        /**
         * Weights are boxed Integers so an absent value stays null; orZero turns null into 0 when
         * summing.
         */
        private Integer videoProfileURL;
        private Integer resumeURL;
        private Integer profileSummary;
        private Integer linkedinProfile;
        private Integer profilePic;
        private Integer profileMandatoryFields;
        private Integer skillsCountMax;
        private Integer skillsCountMin;
        private Integer skillsCount5;
        private Integer skillsCount2;
        private Integer preferredLocationID;
        private Integer currentDes;
        private Integer compCur;
        private Integer collegeName;
        private Integer specialization;
        private Integer expCTC;
        private Integer joinIn;
        /**
         * Written by setTotalFromServer but not read by getTotalFromServer.
         */
        private Integer totalFromServer;
        /**
         * Primitive int, unlike the other weights, so it defaults to 0 and is added to the total
         * without a null check.
         */
        private int isFresher;

        public Integer getVideoProfileURL() {
            return videoProfileURL;
        }

        public void setVideoProfileURL(Integer videoProfileURL) {
            this.videoProfileURL = videoProfileURL;
        }

        public Integer getResumeURL() {
            return resumeURL;
        }

        public void setResumeURL(Integer resumeURL) {
            this.resumeURL = resumeURL;
        }

        public Integer getProfileSummary() {
            return profileSummary;
        }

        public void setProfileSummary(Integer profileSummary) {
            this.profileSummary = profileSummary;
        }

        public Integer getLinkedinProfile() {
            return linkedinProfile;
        }

        public void setLinkedinProfile(Integer linkedinProfile) {
            this.linkedinProfile = linkedinProfile;
        }

        public Integer getProfilePic() {
            return profilePic;
        }

        public void setProfilePic(Integer profilePic) {
            this.profilePic = profilePic;
        }

        public Integer getProfileMandatoryFields() {
            return profileMandatoryFields;
        }

        public void setProfileMandatoryFields(Integer profileMandatoryFields) {
            this.profileMandatoryFields = profileMandatoryFields;
        }

        public Integer getSkillsCount2() {
            return skillsCount2;
        }

        public void setSkillsCount2(Integer skillsCount2) {
            this.skillsCount2 = skillsCount2;
        }

        public Integer getSkillsCount5() {
            return skillsCount5;
        }

        public void setSkillsCount5(Integer skillsCount5) {
            this.skillsCount5 = skillsCount5;
        }

        public Integer getSkillsCountMax() {
            return skillsCountMax;
        }

        public void setSkillsCountMax(Integer skillsCountMax) {
            this.skillsCountMax = skillsCountMax;
        }

        public Integer getSkillsCountMin() {
            return skillsCountMin;
        }

        public void setSkillsCountMin(Integer skillsCountMin) {
            this.skillsCountMin = skillsCountMin;
        }

        public Integer getPreferredLocationID() {
            return preferredLocationID;
        }

        public void setPreferredLocationID(Integer preferredLocationID) {
            this.preferredLocationID = preferredLocationID;
        }

        public Integer getCurrentDes() {
            return currentDes;
        }

        public void setCurrentDes(Integer currentDes) {
            this.currentDes = currentDes;
        }

        public Integer getCompCur() {
            return compCur;
        }

        public void setCompCur(Integer compCur) {
            this.compCur = compCur;
        }

        public Integer getCollegeName() {
            return collegeName;
        }

        public void setCollegeName(Integer collegeName) {
            this.collegeName = collegeName;
        }

        public Integer getSpecialization() {
            return specialization;
        }

        public void setSpecialization(Integer specialization) {
            this.specialization = specialization;
        }

        public Integer getExpCTC() {
            return expCTC;
        }

        public void setExpCTC(Integer expCTC) {
            this.expCTC = expCTC;
        }

        public Integer getJoinIn() {
            return joinIn;
        }

        public void setJoinIn(Integer joinIn) {
            this.joinIn = joinIn;
        }

        public int getIsFresher() {
            return isFresher;
        }

        public void setIsFresher(int isFresher) {
            this.isFresher = isFresher;
        }

        /**
         * Recomputes the total from the current weights on each call instead of returning the
         * stored field. It sums videoProfileURL, resumeURL, profileSummary, linkedinProfile,
         * profilePic, profileMandatoryFields, skillsCountMax, skillsCountMin, preferredLocationID,
         * currentDes, compCur, collegeName, specialization, joinIn and isFresher. skillsCount5,
         * skillsCount2 and expCTC are not included. Example: videoProfileURL 20, resumeURL null,
         * profilePic 10, isFresher 5 and the rest null gives 20 + 0 + 10 + 5 = 35. Integer
         * overflow wraps without error.
         */
        public Integer getTotalFromServer() {
            return orZero(getVideoProfileURL())+orZero(getResumeURL())+orZero(getProfileSummary())+orZero(getLinkedinProfile())+
                    orZero(getProfilePic())+orZero(getProfileMandatoryFields())+orZero(getSkillsCountMax())+orZero(getSkillsCountMin())+
                    orZero(getPreferredLocationID())+orZero(getCurrentDes())+orZero(getCompCur())+orZero(getCollegeName())+orZero(getSpecialization())
            +orZero(getJoinIn())+getIsFresher();
        }

        /**
         * Returns 0 for null, otherwise the value; unboxing null directly would throw
         * NullPointerException.
         */
        private int orZero(Integer value) {
            return value == null ? 0 : value;
        }

        /**
         * Only stores the value; it has no effect on getTotalFromServer.
         */
        public void setTotalFromServer(Integer totalFromServer) {
            this.totalFromServer = totalFromServer;
        }
    }
}
