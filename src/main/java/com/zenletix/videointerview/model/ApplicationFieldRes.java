/*
 * Carries one candidate's application field values as a serializable bean; each accessor reads or
 * writes a single field with no validation, and numeric values use boxed types so an unset value
 * stays null rather than 0.
 */
package com.zenletix.videointerview.model;

import java.io.Serializable;

/**
 * Application field values of a candidate.
 * This class basically have getter and setter method of server response.
 */
public class ApplicationFieldRes implements Serializable {
    private String employCur;
    private String joinIn;
    private String locationPrf;
    private String cert;
    /**
     * Boxed Long rather than long, so callers must check getTypingAcc and the other Long getters
     * for null before unboxing, or a NullPointerException follows.
     */
    private Long typingAcc;
    private Long typingSpd;
    private String sourceName;
    private String source;
    /**
     * Integer field shared by both setExpCTC overloads; getExpCTC returns null until one of them
     * is called.
     */
    private Integer expCTC;
    private String travelOp;
    private String testName;
    private Long testScore;
    private String shiftPref;
    private String compCur;
    private String curDesignation;
    private String collegeName;

    /**
     * Overload taking a boxed Integer; it is the one chosen for setExpCTC(null), since null cannot
     * convert to int, and it stores the value as given.
     */
    public void setExpCTC(Integer expCTC) {
        this.expCTC=expCTC;
    }

    public String getCurDesignation() {
        return curDesignation;
    }

    public void setCurDesignation(String curDesignation) {
        this.curDesignation = curDesignation;
    }


    public String getEmployCur() {
        return employCur;
    }

    public void setEmployCur(String employCur) {
        this.employCur = employCur;
    }

    public String getJoinIn() {
        return joinIn;
    }

    public void setJoinIn(String joinIn) {
        this.joinIn = joinIn;
    }

    public String getLocationPrf() {
        return locationPrf;
    }

    public void setLocationPrf(String locationPrf) {
        this.locationPrf = locationPrf;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public Long getTypingSpd() {
        return typingSpd;
    }

    public void setTypingSpd(Long typingSpd) {
        this.typingSpd = typingSpd;
    }

    public Long getTypingAcc() {
        return typingAcc;
    }

    public void setTypingAcc(Long typingAcc) {
        this.typingAcc = typingAcc;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    /**
     * Returns null, not 0, when no score was set.
     */
    public Long getTestScore() {
        return testScore;
    }

    public void setTestScore(Long testScore) {
        this.testScore = testScore;
    }

    public String getTravelOp() {
        return travelOp;
    }

    public void setTravelOp(String travelOp) {
        this.travelOp = travelOp;
    }

    public Integer getExpCTC() {
        return expCTC;
    }

    /**
     * Overload taking a primitive int, chosen for a call like setExpCTC(5) because an exact match
     * beats boxing; the value is autoboxed into the same field, so this path can never store null.
     */
    public void setExpCTC(int expCTC) {
        this.expCTC = expCTC;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getShiftPref() {
        return shiftPref;
    }

    public void setShiftPref(String shiftPref) {
        this.shiftPref = shiftPref;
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
}
