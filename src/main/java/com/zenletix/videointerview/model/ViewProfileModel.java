/*
 * Serializable profile data: ViewProfileModel holds account and contact strings plus a few flags,
 * and nests a Profile with personal, career and education details that may list OtherDegrees
 * entries. Profile, HideFrom and OtherDegrees are inner classes, so each instance is bound to an
 * enclosing instance and is serialized along with it. Most accessors store and return fields
 * exactly as given. The exceptions are getProfile, which creates an empty Profile on first read,
 * and the Profile getters for years, months, lakhs and thousands, which derive their values from
 * expTot and curCTC instead of from their own fields.
 */
package com.zenletix.videointerview.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ViewProfileModel implements Serializable {

    /**
     * All fields start unset: the strings, profile, hideFrom and isSearchable are null, and the
     * two primitive booleans are false.
     */
    public ViewProfileModel() {
    }

    /**
     * Eleven String fields in one declaration, all null until set.
     */
    private String otp, userSecurityToken, firstName, lastName, emailID,newEmailId,resumeURL,videoProfileURL, action,linkedinProfile,
            profileSummary;
    /**
     * Created on demand by getProfile, so it is null only until that getter first runs or after
     * setProfile(null).
     */
    private Profile profile;
    private boolean initialSetup;
    private boolean unsubscribeMarketing;
    private String refCode;

    /**
     * Not initialised, so getHideFrom returns null until setHideFrom supplies a list; the list
     * passed in is stored as is.
     */
    private ArrayList<HideFrom> hideFrom;
    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getUserSecurityToken() {
        return userSecurityToken;
    }

    public void setUserSecurityToken(String userSecurityToken) {
        this.userSecurityToken = userSecurityToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailID() {
        return emailID;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public String getNewEmailId() {
        return newEmailId;
    }

    public void setNewEmailId(String newEmailId) {
        this.newEmailId = newEmailId;
    }

    /**
     * Creates and keeps an empty Profile the first time this is read while the field is null, so
     * this getter never returns null and edits made through the returned object stay on this
     * model.
     */
    public Profile getProfile() {
        if (profile == null)
            profile = new Profile();
        return profile;
    }

    public boolean isInitialSetup() {
        return initialSetup;
    }

    public void setInitialSetup(boolean initialSetup) {
        this.initialSetup = initialSetup;
    }

    public String getRefCode() {
        return refCode;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    /**
     * Accepts null; the next getProfile call then replaces it with a fresh empty Profile.
     */
    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public String getResumeURL() {
        return resumeURL;
    }

    public void setResumeURL(String resumeURL) {
        this.resumeURL = resumeURL;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getLinkedinProfile() {
        return linkedinProfile;
    }

    public void setLinkedinProfile(String linkedinProfile) {
        this.linkedinProfile = linkedinProfile;
    }

    public String getProfileSummary() {
        return profileSummary;
    }

    public void setProfileSummary(String profileSummary) {
        this.profileSummary = profileSummary;
    }

    public String getVideoProfileURL() {
        return videoProfileURL;
    }

    public void setVideoProfileURL(String videoProfileURL) {
        this.videoProfileURL = videoProfileURL;
    }

    /**
     * Boxed Boolean, unlike the other flags, so it stays null until set and unboxing it while null
     * throws NullPointerException.
     */
    private Boolean isSearchable;

    public Boolean getIsSearchable() {
        return isSearchable;
    }

    public void setIsSearchable(Boolean isSearchable) {
        this.isSearchable = isSearchable;
    }

    public boolean isUnsubscribeMarketing() {
        return unsubscribeMarketing;
    }

    public void setUnsubscribeMarketing(boolean unsubscribeMarketing) {
        this.unsubscribeMarketing = unsubscribeMarketing;
    }

    public ArrayList<HideFrom> getHideFrom() {
        return hideFrom;
    }

    public void setHideFrom(ArrayList<HideFrom> hideFrom) {
        this.hideFrom = hideFrom;
    }

    /**
     * Inner class holding one domain string; creating an entry needs an enclosing ViewProfileModel
     * instance.
     */
    public class HideFrom implements Serializable{

        private String domain;

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }
    }

    @Override
    public String toString() {
        // Prints only the names, email and profile. Profile is read from the field, not through
        // getProfile, so it shows null instead of creating one.
        return "ViewProfileModel{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", emailID='" + emailID + '\'' +
                ", profile=" + profile +
                '}';
    }

    /**
     * Inner class, so each Profile needs an enclosing ViewProfileModel; getProfile creates one
     * with the current model as the outer instance.
     */
    public class Profile implements Serializable{

        private String profilePic;
        private String gender;
        private String dob;
        private String mobCode;
        private String mobNum;
        /**
         * Total experience; getYears and getMonths treat it as a count of months.
         */
        private long expTot;
        /**
         * Current CTC as a plain number; getLakhs and getThousands split it into units of 100000
         * and 1000.
         */
        private long curCTC;
        /**
         * Written by setYears and setMonths but not read by getYears or getMonths, which derive
         * from expTot; only toString prints these stored values.
         */
        private long years;
        private long months;
        private ArrayList<String> skills;
        /**
         * Written by setLakhs and setThousands but not read by their getters, which derive from
         * curCTC; only toString prints these stored values.
         */
        private long lakhs;
        private long thousands;
        private String industry;
        private String currentDes;
        private String compCur;
        private String eduYear;
        private String gradeType;
        private String grade;
        private String eduAchieve;
        private String internship;
        private String cert;
        private boolean isFresher;
        private String collegeName;
        private String specialization;
        private String eduHi;
        /**
         * Primitive int, so it reads 0 until set.
         */
        private int eduScore;
        private String locationCur;
        private long expCTC;
        private String joinIn;
        private String preferredLocationID;
        /**
         * Null until setOtherDegrees supplies a list.
         */
        private ArrayList<OtherDegrees> otherDegrees;

        private String testName;

        public String getProfilePic() {
            return profilePic;
        }

        public void setProfilePic(String profilePic) {
            this.profilePic = profilePic;
        }

        public long getExpTot() {
            return expTot;
        }

        public void setExpTot(long expTot) {
            this.expTot = expTot;
        }

        public long getCurCTC() {
            return curCTC;
        }

        public void setCurCTC(long curCTC) {
            this.curCTC = curCTC;
        }

        public int getEduScore() {
            return eduScore;
        }

        public void setEduScore(int eduScore) {
            this.eduScore = eduScore;
        }

        public String getLocationCur() {
            return locationCur;
        }

        public void setLocationCur(String locationCur) {
            this.locationCur = locationCur;
        }

        public String getEduHi() {
            return eduHi;
        }

        public void setEduHi(String eduHi) {
            this.eduHi = eduHi;
        }

        public Profile() {
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getDob() {
            return dob;
        }

        public void setDob(String dob) {
            this.dob = dob;
        }

        public String getMobCode() {
            return mobCode;
        }

        public void setMobCode(String mobCode) {
            this.mobCode = mobCode;
        }

        public String getMobNum() {
            return mobNum;
        }

        public void setMobNum(String mobNum) {
            this.mobNum = mobNum;
        }

        /**
         * Whole years by integer division of expTot: 30 gives 30 / 12 = 2. Division truncates
         * toward zero, so -5 gives 0.
         */
        public long getYears() {
            return getExpTot() / 12;
        }

        /**
         * Only stores the field; getYears keeps deriving from expTot, so this call does not change
         * what getYears returns.
         */
        public void setYears(long years) {
            this.years = years;
        }

        /**
         * Months left after whole years: expTot 30 gives 30 % 12 = 6, which pairs with getYears' 2
         * to give 2 years 6 months. A negative total keeps its sign, so -5 gives -5.
         */
        public long getMonths() {
            return getExpTot() % 12;
        }

        /**
         * Only stores the field; getMonths keeps deriving from expTot.
         */
        public void setMonths(long months) {
            this.months = months;
        }

        public ArrayList<String> getSkills() {
            return skills;
        }

        public void setSkills(ArrayList<String> skills) {
            this.skills = skills;
        }

        /**
         * Whole lakhs in curCTC: 1250000 gives 1250000 / 100000 = 12.
         */
        public long getLakhs() {
            return getCurCTC() /100000;
        }

        /**
         * Only stores the field; getLakhs keeps deriving from curCTC.
         */
        public void setLakhs(long lakhs) {
            this.lakhs = lakhs;
        }

        /**
         * Thousands left after the whole lakhs: for 1250000, 1250000 % 100000 = 50000 and 50000 /
         * 1000 = 50. Anything under 1000 is dropped, so 1250999 also gives 50.
         */
        public long getThousands() {
            return (getCurCTC()% 100000)/1000;
        }

        /**
         * Only stores the field; getThousands keeps deriving from curCTC.
         */
        public void setThousands(long thousands) {
            this.thousands = thousands;
        }

        public String getIndustry() {
            return industry;
        }

        public void setIndustry(String industry) {
            this.industry = industry;
        }

        public String getCurrentDes() {
            return currentDes;
        }

        public void setCurrentDes(String currentDes) {
            this.currentDes = currentDes;
        }

        public String getCompCur() {
            return compCur;
        }

        public void setCompCur(String compCur) {
            this.compCur = compCur;
        }

        public String getCollegeName() {
            return collegeName;
        }

        public void setCollegeName(String collegeName) {
            this.collegeName = collegeName;
        }

        public String getSpecialization() {
            return specialization;
        }

        public void setSpecialization(String specialization) {
            this.specialization = specialization;
        }

        public long getExpCTC() {
            return expCTC;
        }

        public void setExpCTC(long expCTC) {
            this.expCTC = expCTC;
        }

        public String getJoinIn() {
            return joinIn;
        }

        public void setJoinIn(String joinIn) {
            this.joinIn = joinIn;
        }

        public String getPreferredLocationID() {
            return preferredLocationID;
        }

        public void setPreferredLocationID(String preferredLocationID) {
            this.preferredLocationID = preferredLocationID;
        }

        public String getTestName() {
            return testName;
        }

        public void setTestName(String testName) {
            this.testName = testName;
        }

        public String getEduYear() {
            return eduYear;
        }

        public void setEduYear(String eduYear) {
            this.eduYear = eduYear;
        }

        public String getGradeType() {
            return gradeType;
        }

        public void setGradeType(String gradeType) {
            this.gradeType = gradeType;
        }

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public String getEduAchieve() {
            return eduAchieve;
        }

        public void setEduAchieve(String eduAchieve) {
            this.eduAchieve = eduAchieve;
        }

        public String getInternship() {
            return internship;
        }

        public void setInternship(String internship) {
            this.internship = internship;
        }

        public String getCert() {
            return cert;
        }

        public void setCert(String cert) {
            this.cert = cert;
        }

        public boolean isFresher() {
            return isFresher;
        }

        public void setIsFresher(boolean isFresher) {
            this.isFresher = isFresher;
        }

        public ArrayList<OtherDegrees> getOtherDegrees() {
            return otherDegrees;
        }

        public void setOtherDegrees(ArrayList<OtherDegrees> otherDegrees) {
            this.otherDegrees = otherDegrees;
        }

        @Override
        public String toString() {
            // Prints the stored years, months, lakhs and thousands fields, not the values their
            // getters derive, so the two can differ.
            return "Profile{" +
                    "gender='" + gender + '\'' +
                    ", dob='" + dob + '\'' +
                    ", mobCode='" + mobCode + '\'' +
                    ", mobNum='" + mobNum + '\'' +
                    ", years=" + years +
                    ", months=" + months +
                    ", skills=" + skills +
                    ", lakhs=" + lakhs +
                    ", thousands=" + thousands +
                    ", industry='" + industry + '\'' +
                    ", eduHi='" + eduHi + '\'' +
                    ", curCTC='" + curCTC + '\'' +
                    ", eduScore='" + eduScore + '\'' +
                    ", eduYear='" + eduYear + '\'' +
                    ", locationCur='" + locationCur + '\'' +
                    ", expTot='" + expTot + '\'' +
                    '}';
        }

        /**
         * Inner class of Profile, so each entry needs an enclosing Profile, which is itself bound
         * to a ViewProfileModel.
         */
        public class OtherDegrees implements Serializable{

            /**
             * Seven String fields, all null until set.
             */
            private String otherDeg, otherCollege, otherYear, otherGradeType, otherGrade, otherAchieve,
            otherSpecialization;

            public String getOtherDeg() {
                return otherDeg;
            }

            public void setOtherDeg(String otherDeg) {
                this.otherDeg = otherDeg;
            }

            public String getOtherCollege() {
                return otherCollege;
            }

            public void setOtherCollege(String otherCollege) {
                this.otherCollege = otherCollege;
            }

            public String getOtherYear() {
                return otherYear;
            }

            public void setOtherYear(String otherYear) {
                this.otherYear = otherYear;
            }

            public String getOtherGradeType() {
                return otherGradeType;
            }

            public void setOtherGradeType(String otherGradeType) {
                this.otherGradeType = otherGradeType;
            }

            public String getOtherGrade() {
                return otherGrade;
            }

            public void setOtherGrade(String otherGrade) {
                this.otherGrade = otherGrade;
            }

            public String getOtherAchieve() {
                return otherAchieve;
            }

            public void setOtherAchieve(String otherAchieve) {
                this.otherAchieve = otherAchieve;
            }

            public String getOtherSpecialization() {
                return otherSpecialization;
            }

            public void setOtherSpecialization(String otherSpecialization) {
                this.otherSpecialization = otherSpecialization;
            }
        }
    }


}
