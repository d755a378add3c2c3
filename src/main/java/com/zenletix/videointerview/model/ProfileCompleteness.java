/*
 * Collects one integer score per profile element, such as video, summary, picture, resume and
 * skills, and reports their sum through getTotal. Each component is set on its own by its setter.
 * getTotal rebuilds the sum from the component getters on every call, so it reflects the latest
 * values set.
 */
package com.zenletix.videointerview.model;

public class ProfileCompleteness {


    /**
     * Every component is an int that starts at 0, so an element that is never set adds nothing to
     * the total.
     */
    private int profileVideo;
    private int profileSummary;
    private int profilePicture;
    private int linkedInAttached;
    private int resumeUploaded;
    private int profileSkills;
    private int preferredLocation;
    private int currentDesignation;
    private int currentCompany;
    private int collegeOfGraduation;
    private int specialization;
    private int expectedCTC;
    private int availabilityOfJoining;
    /**
     * This is an int like the other components rather than a boolean, so it adds its value to the
     * total in the same way.
     */
    private int isFresher;
    private int profileMandatoryFields;

    /**
     * Written by setTotal but not read by getTotal.
     */
    private int total;

    public int getProfileVideo() {
        return profileVideo;
    }

    public void setProfileVideo(int profileVideo) {
        this.profileVideo = profileVideo;
    }

    public int getProfileSummary() {
        return profileSummary;
    }

    public void setProfileSummary(int profileSummary) {
        this.profileSummary = profileSummary;
    }

    public int getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(int profilePicture) {
        this.profilePicture = profilePicture;
    }

    public int getLinkedInAttached() {
        return linkedInAttached;
    }

    public void setLinkedInAttached(int linkedInAttached) {
        this.linkedInAttached = linkedInAttached;
    }

    public int getResumeUploaded() {
        return resumeUploaded;
    }

    public void setResumeUploaded(int resumeUploaded) {
        this.resumeUploaded = resumeUploaded;
    }

    public int getProfileSkills() {
        return profileSkills;
    }

    public void setProfileSkills(int profileSkills) {
        this.profileSkills = profileSkills;
    }

    public int getPreferredLocation() {
        return preferredLocation;
    }

    public void setPreferredLocation(int preferredLocation) {
        this.preferredLocation = preferredLocation;
    }

    public int getCurrentDesignation() {
        return currentDesignation;
    }

    public void setCurrentDesignation(int currentDesignation) {
        this.currentDesignation = currentDesignation;
    }

    public int getCurrentCompany() {
        return currentCompany;
    }

    public void setCurrentCompany(int currentCompany) {
        this.currentCompany = currentCompany;
    }

    public int getCollegeOfGraduation() {
        return collegeOfGraduation;
    }

    public void setCollegeOfGraduation(int collegeOfGraduation) {
        this.collegeOfGraduation = collegeOfGraduation;
    }

    public int getSpecialization() {
        return specialization;
    }

    public void setSpecialization(int specialization) {
        this.specialization = specialization;
    }

    public int getExpectedCTC() {
        return expectedCTC;
    }

    public void setExpectedCTC(int expectedCTC) {
        this.expectedCTC = expectedCTC;
    }

    public int getAvailabilityOfJoining() {
        return availabilityOfJoining;
    }

    public void setAvailabilityOfJoining(int availabilityOfJoining) {
        this.availabilityOfJoining = availabilityOfJoining;
    }

    public int getIsFresher() {
        return isFresher;
    }

    public void setIsFresher(int isFresher) {
        this.isFresher = isFresher;
    }


    /**
     * Rebuilds the sum from the fourteen component getters in the expression on every call, rather
     * than reading the total field. For example, profileVideo 20, profileSummary 10,
     * resumeUploaded 15 and every other summed field 0 gives 45. The addition is done in int, so
     * very large components would wrap around.
     */
    public int getTotal() {


        return getProfileVideo() + getProfileSummary() + getProfilePicture() + getLinkedInAttached() + getResumeUploaded() + getProfileSkills() + getPreferredLocation() + getCurrentDesignation() + getCurrentCompany() + getCollegeOfGraduation() + getSpecialization() + getAvailabilityOfJoining() + getProfileMandatoryFields() + getIsFresher();
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * This field counts toward getTotal like the other components, even though its accessors come
     * after that method.
     */
    public int getProfileMandatoryFields() {
        return profileMandatoryFields;
    }

    public void setProfileMandatoryFields(int profileMandatoryFields) {
        this.profileMandatoryFields = profileMandatoryFields;
    }

}
