/*
 * Models a job listing result: a Response carrying a list of Jobs and a feedback address,
 * alongside a Status. Jobs is a large record of strings, numbers, flags and lists describing one
 * posting, plus nested records for its two interviews, profile requirements, company message,
 * write-up, post-interview counts and training videos. Nearly every method reads or writes one
 * field; the exceptions are isCommonInterviewCompleted and isMainInterviewCompleted, which compute
 * their answer from the nested interview objects. All nested classes are inner, so a Jobs needs a
 * Response, which in turn needs a JobRes, to be built.
 */
package com.zenletix.videointerview.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every nested class here is Serializable too; writing any inner object also writes each enclosing
 * object reachable through its hidden outer reference, all the way up to this JobRes.
 */
public class JobRes implements Serializable
{
    /**
     * response and status are set independently, so either may be null while the other is filled.
     */
    private Response response;

    private Status status;

    public Response getResponse ()
    {
        return response;
    }

    public void setResponse (Response response)
    {
        this.response = response;
    }

    public Status getStatus ()
    {
        return status;
    }

    public void setStatus (Status status)
    {
        this.status = status;
    }

    /**
     * Inner class, so it is constructed through an existing JobRes, as in jobRes.new Response().
     */
    public class Response implements Serializable
    {
        /**
         * Null until setJobs is called; the list passed in is kept as is, and getJobs hands back
         * that same list rather than a copy.
         */
        private ArrayList<Jobs> jobs;

        public ArrayList<Jobs> getJobs() {
            return jobs;
        }

        public void setJobs(ArrayList<Jobs> jobs) {
            this.jobs = jobs;
        }

        /**
         * An ordinary field despite sitting between the accessors; it has no link to jobs.
         */
        private String expertFeedbackEmail;

        public String getExpertFeedbackEmail() {
            return expertFeedbackEmail;
        }

        public void setExpertFeedbackEmail(String expertFeedbackEmail) {
            this.expertFeedbackEmail = expertFeedbackEmail;
        }

        /**
         * Doubly nested, so a new instance needs a Response object, e.g. response.new Jobs();
         * MyApplicationsRes reuses this type for its own job list.
         */
        public class Jobs implements Serializable
        {
            private String postingDate;

            private String availableUntil;

            private String orgName;

            private String postedBy;

            /**
             * A long, so counts beyond the int range fit; it defaults to 0 when never set, as does
             * noOfInvites.
             */
            private long noOfApplicationsRecieved;

            private long noOfInvites;

            private String experienceLevel;

            /**
             * applicationFields, locationCodes, langCodesAvailable and sampleVideoLinks are all
             * held by reference, and a null list stays distinct from an empty one.
             */
            private ArrayList<String> applicationFields;

            private String industryCode;

            private String availableFrom;

            private String smallImageURL;

            /**
             * The field name starts with is, while its accessors are isAptitudeInterview and
             * setAptitudeInterview, so the field name and the property name differ.
             */
            private boolean isAptitudeInterview;

            /**
             * Package-private and boxed, like paidInterviewType below: it may be null, and
             * assigning a null Integer to an int unboxes it and throws NullPointerException.
             */
            Integer price;

            /**
             * minSalary and maxSalary are independent doubles that default to 0.0; nothing here
             * checks that min does not exceed max.
             */
            private double minSalary;

            private String jobID;

            private String endDate;

            private ArrayList<String> locationCodes;

            /**
             * A boxed Integer, as are premium and trainOppStatus, so null (never set) stays
             * distinct from 0.
             */
            private Integer recommendation;

            Integer paidInterviewType;

            /**
             * A single string held apart from locationCodes; no code here keeps the two in step.
             */
            private String locations;

            /**
             * Holds a single Details object with a write-up, whereas postInterviewInfo below is a
             * list of per-category counts.
             */
            private Details detail;

            private ArrayList<PostInterviewInfo> postInterviewInfo;

            private CompanyMessage companyMessage;

            private double maxSalary;

            private String title;

            private ArrayList<String> langCodesAvailable;

            private Integer premium;

            private Integer trainOppStatus;

            private boolean isTraining;

            private boolean isFavourite;

            private boolean commonInterviewCompleted;

            private boolean mainInterviewCompleted;

            /**
             * commonInterview and specificInterview feed the two completion checks further down;
             * leaving either one null makes its check return true.
             */
            private CommonInterview commonInterview;

            private SpecificInterview specificInterview;

            /**
             * Two separate ProfileDetails records, one for each action; each flag inside defaults
             * to false.
             */
            private ProfileDetails showInterestMandReq;

            private ProfileDetails giveInterviewMandReq;

            /**
             * Kept apart from paidInterviewType and price; nothing here derives any one of them
             * from the others.
             */
            private boolean isPaidInterview;

            private String coverVideoLink;

            private ArrayList<String> sampleVideoLinks;

            private ArrayList<TrainingContent> trainingContent;

            /**
             * A boxed Boolean with three states: true, false, or null when never set.
             */
            private Boolean enableBackCamera;

            public boolean isAptitudeInterview() {
                return isAptitudeInterview;
            }

            /**
             * Assigns the field without this., which works because the parameter name differs from
             * the field name.
             */
            public void setAptitudeInterview(boolean aptitudeInterview) {
                isAptitudeInterview = aptitudeInterview;
            }

            public String getPostingDate ()
            {
                return postingDate;
            }

            public void setPostingDate (String postingDate)
            {
                this.postingDate = postingDate;
            }

            public String getEndDate() {
                return endDate;
            }

            public void setEndDate(String endDate) {
                this.endDate = endDate;
            }

            public long getNoOfApplicationsRecieved() {
                return noOfApplicationsRecieved;
            }

            public void setNoOfApplicationsRecieved(long noOfApplicationsRecieved) {
                this.noOfApplicationsRecieved = noOfApplicationsRecieved;
            }

            public long getNoOfInvites() {
                return noOfInvites;
            }

            public void setNoOfInvites(long noOfInvites) {
                this.noOfInvites = noOfInvites;
            }

            public String getPostedBy() {
                return postedBy;
            }

            public void setPostedBy(String postedBy) {
                this.postedBy = postedBy;
            }

            public Integer getRecommendation() {
                return recommendation;
            }

            public void setRecommendation(Integer recommendation) {
                this.recommendation = recommendation;
            }

            public String getJobID ()
            {
                return jobID;
            }

            public void setJobID (String jobID)
            {
                this.jobID = jobID;
            }

            public String getOrgName ()
            {
                return orgName;
            }

            public void setOrgName (String orgName)
            {
                this.orgName = orgName;
            }

            public String getTitle ()
            {
                return title;
            }

            public void setTitle (String title)
            {
                this.title = title;
            }

            /**
             * May return null; check for null before comparing it to an int literal, since that
             * comparison unboxes it.
             */
            public Integer getPaidInterviewType() {
                return paidInterviewType;
            }

            public void setPaidInterviewType(Integer paidInterviewType) {
                this.paidInterviewType = paidInterviewType;
            }

            public Integer getPrice() {
                return price;
            }

            public void setPrice(Integer price) {
                this.price = price;
            }

            public String getIndustryCode() {
                return industryCode;
            }

            public void setIndustryCode(String industryCode) {
                this.industryCode = industryCode;
            }

            public String getExperienceLevel() {
                return experienceLevel;
            }

            public void setExperienceLevel(String experienceLevel) {
                this.experienceLevel = experienceLevel;
            }

            public double getMinSalary() {
                return minSalary;
            }

            public void setMinSalary(double minSalary) {
                this.minSalary = minSalary;
            }

            public double getMaxSalary() {
                return maxSalary;
            }

            public void setMaxSalary(double maxSalary) {
                this.maxSalary = maxSalary;
            }

            public String getAvailableFrom() {
                return availableFrom;
            }

            public void setAvailableFrom(String availableFrom) {
                this.availableFrom = availableFrom;
            }

            public String getAvailableUntil() {
                return availableUntil;
            }

            public void setAvailableUntil(String availableUntil) {
                this.availableUntil = availableUntil;
            }


            public ArrayList<String> getLocationCodes() {
                return locationCodes;
            }

            public void setLocationCodes(ArrayList<String> locationCodes) {
                this.locationCodes = locationCodes;
            }

            public String getLocations() {
                return locations;
            }

            public void setLocations(String locations) {
                this.locations = locations;
            }


            public String getSmallImageURL ()
            {
                return smallImageURL;
            }

            public void setSmallImageURL (String smallImageURL)
            {
                this.smallImageURL = smallImageURL;
            }

            /**
             * An ordinary private field despite being declared among the methods; it defaults to
             * null.
             */
            private String largeImageURL;

            public String getLargeImageURL ()
            {
                return largeImageURL;
            }

            public void setLargeImageURL (String largeImageURL)
            {
                this.largeImageURL = largeImageURL;
            }

            public boolean isFavourite() {
                return isFavourite;
            }

            public void setIsFavourite(boolean isFavourite) {
                this.isFavourite = isFavourite;
            }

            public Integer getPremium() {
                return premium;
            }

            public void setPremium(Integer premium) {
                this.premium = premium;
            }

            public boolean isTraining() {
                return isTraining;
            }

            public void setIsTraining(boolean isTraining) {
                this.isTraining = isTraining;
            }

            public Integer getTrainOppStatus() {
                return trainOppStatus;
            }

            public void setTrainOppStatus(Integer trainOppStatus) {
                this.trainOppStatus = trainOppStatus;
            }


            public ProfileDetails getShowInterestMandReq() {
                return showInterestMandReq;
            }

            public void setShowInterestMandReq(ProfileDetails showInterestMandReq) {
                this.showInterestMandReq = showInterestMandReq;
            }

            public ProfileDetails getGiveInterviewMandReq() {
                return giveInterviewMandReq;
            }

            public void setGiveInterviewMandReq(ProfileDetails giveInterviewMandReq) {
                this.giveInterviewMandReq = giveInterviewMandReq;
            }

            /**
             * Returns true when there is no common interview object or it has no interviewID, so a
             * missing interview counts as done; otherwise it returns that interview's completed
             * flag. For example, commonInterview null gives true, while an interviewID that is set
             * with completed false gives false. The result comes only from commonInterview.
             */
            public boolean isCommonInterviewCompleted() {
                return getCommonInterview() == null || getCommonInterview().getInterviewID() == null ? true : getCommonInterview().isCompleted();
            }

            public void setCommonInterviewCompleted(boolean commonInterviewCompleted) {
                this.commonInterviewCompleted = commonInterviewCompleted;
            }

            /**
             * Applies the same rule to specificInterview: no object or a null interviewID gives
             * true, otherwise the object's completed flag is returned; e.g. an interviewID that is
             * set with completed true gives true.
             */
            public boolean isMainInterviewCompleted() {
                return getSpecificInterview() == null || getSpecificInterview().getInterviewID() == null ? true : getSpecificInterview().isCompleted();
            }

            public void setMainInterviewCompleted(boolean mainInterviewCompleted) {
                this.mainInterviewCompleted = mainInterviewCompleted;
            }

            public CommonInterview getCommonInterview() {
                return commonInterview;
            }

            public void setCommonInterview(CommonInterview commonInterview) {
                this.commonInterview = commonInterview;
            }

            public SpecificInterview getSpecificInterview() {
                return specificInterview;
            }

            public void setSpecificInterview(SpecificInterview specificInterview) {
                this.specificInterview = specificInterview;
            }

            public ArrayList<String> getApplicationFields() {
                return applicationFields;
            }

            public void setApplicationFields(ArrayList<String> applicationFields) {
                this.applicationFields = applicationFields;
            }

            public ArrayList<String> getLangCodesAvailable() {
                return langCodesAvailable;
            }

            public void setLangCodesAvailable(ArrayList<String> langCodesAvailable) {
                this.langCodesAvailable = langCodesAvailable;
            }

            public Details getDetail() {
                return detail;
            }

            public void setDetail(Details detail) {
                this.detail = detail;
            }

            public ArrayList<PostInterviewInfo> getPostInterviewInfo() {
                return postInterviewInfo;
            }

            public void setPostInterviewInfo(ArrayList<PostInterviewInfo> postInterviewInfo) {
                this.postInterviewInfo = postInterviewInfo;
            }

            public CompanyMessage getCompanyMessage() {
                return companyMessage;
            }

            public void setCompanyMessage(CompanyMessage companyMessage) {
                this.companyMessage = companyMessage;
            }

            /**
             * Has the same fields and accessors as CommonInterview, but the two are separate
             * types, so one cannot be passed where the other is expected.
             */
            public class SpecificInterview implements Serializable
            {
                /**
                 * Read by isMainInterviewCompleted only when interviewID is not null.
                 */
                private boolean completed;

                private String interviewID;

                private String regCode;

                private String accessCode;

                public boolean isCompleted() {
                    return completed;
                }

                public void setCompleted(boolean completed) {
                    this.completed = completed;
                }

                public String getRegCode() {
                    return regCode;
                }

                public void setRegCode(String regCode) {
                    this.regCode = regCode;
                }

                public String getAccessCode() {
                    return accessCode;
                }

                public void setAccessCode(String accessCode) {
                    this.accessCode = accessCode;
                }

                public String getInterviewID() {
                    return interviewID;
                }

                public void setInterviewID(String interviewID) {
                    this.interviewID = interviewID;
                }
            }

            public class CommonInterview implements Serializable
            {
                /**
                 * Read by isCommonInterviewCompleted only when interviewID is not null; with a
                 * null interviewID this flag has no effect on that result.
                 */
                private boolean completed;

                private String interviewID;

                private String regCode;

                private String accessCode;

                public boolean isCompleted() {
                    return completed;
                }

                public void setCompleted(boolean completed) {
                    this.completed = completed;
                }

                public String getRegCode() {
                    return regCode;
                }

                public void setRegCode(String regCode) {
                    this.regCode = regCode;
                }

                public String getAccessCode() {
                    return accessCode;
                }

                public void setAccessCode(String accessCode) {
                    this.accessCode = accessCode;
                }

                public String getInterviewID() {
                    return interviewID;
                }

                public void setInterviewID(String interviewID) {
                    this.interviewID = interviewID;
                }
            }

            /**
             * Holds only a write-up string; a Jobs keeps one of these under detail.
             */
            public class Details implements Serializable
            {
                private String writeUp;

                public String getWriteUp ()
                {
                    return writeUp;
                }

                public void setWriteUp (String writeUp)
                {
                    this.writeUp = writeUp;
                }

            }

            /**
             * One entry of the postInterviewInfo list; questionCount defaults to 0 and category to
             * null.
             */
            public class PostInterviewInfo implements Serializable
            {
                private int questionCount;

                private String category;

                public int getQuestionCount() {
                    return questionCount;
                }

                public void setQuestionCount(int questionCount) {
                    this.questionCount = questionCount;
                }

                public String getCategory ()
                {
                    return category;
                }

                public void setCategory (String category)
                {
                    this.category = category;
                }

            }

            /**
             * Three strings, all null until set; a Jobs holds at most one of these under
             * companyMessage.
             */
            public class CompanyMessage implements Serializable
            {
                private String title;

                private String description;

                private String moreInfo;

                public String getTitle ()
                {
                    return title;
                }

                public void setTitle (String title)
                {
                    this.title = title;
                }

                public String getDescription ()
                {
                    return description;
                }

                public void setDescription (String description)
                {
                    this.description = description;
                }

                public String getMoreInfo ()
                {
                    return moreInfo;
                }

                public void setMoreInfo (String moreInfo)
                {
                    this.moreInfo = moreInfo;
                }

            }

            /**
             * Seven independent boolean flags, all false until set; no method here combines them,
             * so any check against them is written by the caller.
             */
            public class ProfileDetails implements Serializable
            {
                private boolean present;

                private boolean profileComplete;

                private boolean profileBasic;

                private boolean videoProfile;

                private boolean linkedinProfile;

                /**
                 * A boolean despite its name: it stores a flag, not an address.
                 */
                private boolean resumeURL;

                private boolean profileAppFields;

                public boolean isPresent() {
                    return present;
                }

                public void setPresent(boolean present) {
                    this.present = present;
                }

                public boolean isProfileComplete() {
                    return profileComplete;
                }

                public void setProfileComplete(boolean profileComplete) {
                    this.profileComplete = profileComplete;
                }

                public boolean isProfileBasic() {
                    return profileBasic;
                }

                public void setProfileBasic(boolean profileBasic) {
                    this.profileBasic = profileBasic;
                }

                public boolean isVideoProfile() {
                    return videoProfile;
                }

                public void setVideoProfile(boolean videoProfile) {
                    this.videoProfile = videoProfile;
                }

                public boolean isLinkedinProfile() {
                    return linkedinProfile;
                }

                public void setLinkedinProfile(boolean linkedinProfile) {
                    this.linkedinProfile = linkedinProfile;
                }

                public boolean isResumeURL() {
                    return resumeURL;
                }

                public void setResumeURL(boolean resumeURL) {
                    this.resumeURL = resumeURL;
                }

                public boolean isProfileAppFields() {
                    return profileAppFields;
                }

                public void setProfileAppFields(boolean profileAppFields) {
                    this.profileAppFields = profileAppFields;
                }
            }

            public boolean isPaidInterview() {
                return isPaidInterview;
            }

            public void setPaidInterview(boolean paidInterview) {
                isPaidInterview = paidInterview;
            }

            public String getCoverVideoLink() {
                return coverVideoLink;
            }

            public void setCoverVideoLink(String coverVideoLink) {
                this.coverVideoLink = coverVideoLink;
            }

            /**
             * Returns the stored list itself, so adding to it changes this Jobs object.
             */
            public ArrayList<String> getSampleVideoLinks() {
                return sampleVideoLinks;
            }

            public void setSampleVideoLinks(ArrayList<String> sampleVideoLinks) {
                this.sampleVideoLinks = sampleVideoLinks;
            }

            public ArrayList<TrainingContent> getTrainingContent() {
                return trainingContent;
            }

            public void setTrainingContent(ArrayList<TrainingContent> trainingContent) {
                this.trainingContent = trainingContent;
            }

            /**
             * Returns the boxed value as is, so writing if (getEnableBackCamera()) throws
             * NullPointerException when the value was never set.
             */
            public Boolean getEnableBackCamera() {
                return enableBackCamera;
            }

            public void setEnableBackCamera(Boolean enableBackCamera) {
                this.enableBackCamera = enableBackCamera;
            }

            /**
             * Entry type for the trainingContent list; title, videoLink and description are all
             * null until set.
             */
            public class TrainingContent implements Serializable
            {
                private String title;

                private String videoLink;

                private String description;

                public String getTitle ()
                {
                    return title;
                }

                public void setTitle (String title)
                {
                    this.title = title;
                }

                public String getVideoLink ()
                {
                    return videoLink;
                }

                public void setVideoLink (String videoLink)
                {
                    this.videoLink = videoLink;
                }

                public String getDescription ()
                {
                    return description;
                }

                public void setDescription (String description)
                {
                    this.description = description;
                }

            }
        }
    }
}
