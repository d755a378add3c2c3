/*
 * Holds a summary of an interview before it starts: how many questions there are, split by kind,
 * two average figures, free-text instructions, and four flags for which answer media appear. It is
 * a plain Serializable bean. Every field is written through a setter and read back unchanged, and
 * nothing computes one field from another. Every field is a primitive or a String, so an instance
 * can be passed whole wherever Java serialization is used.
 */
package com.zenletix.videointerview.model;

import java.io.Serializable;

public class PreInterviewData implements Serializable {
    /**
     * Total question count. No code here checks that it equals the sum of the per-kind counts
     * below, so callers that rely on that must keep them consistent themselves.
     */
    private int questionCount;
    private long averageTime;
    private double averageData;
    private int noOfMCQ;
    private int noOfSCQ;
    private int noOfWrittenQuestion;
    private int noOfSpokenQuestion;
    private String otherInstructions;
    /**
     * Each of the four flags is false until its setter is called. The accessors drop the is prefix
     * of the field, so the bean property is named textAnswersPresent, not isTextAnswersPresent.
     */
    private boolean isTextAnswersPresent;
    private boolean isChoiceAnswersPresent;
    private boolean isAudioAnswersPresent;
    private boolean isVideoAnswersPresent;

    public boolean isTextAnswersPresent() {
        return isTextAnswersPresent;
    }

    public void setTextAnswersPresent(boolean textAnswersPresent) {
        isTextAnswersPresent = textAnswersPresent;
    }

    public boolean isChoiceAnswersPresent() {
        return isChoiceAnswersPresent;
    }

    public void setChoiceAnswersPresent(boolean choiceAnswersPresent) {
        isChoiceAnswersPresent = choiceAnswersPresent;
    }

    public boolean isAudioAnswersPresent() {
        return isAudioAnswersPresent;
    }

    public void setAudioAnswersPresent(boolean audioAnswersPresent) {
        isAudioAnswersPresent = audioAnswersPresent;
    }

    public boolean isVideoAnswersPresent() {
        return isVideoAnswersPresent;
    }

    public void setVideoAnswersPresent(boolean videoAnswersPresent) {
        isVideoAnswersPresent = videoAnswersPresent;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public long getAverageTime() {
        return averageTime;
    }

    public void setAverageTime(long averageTime) {
        this.averageTime = averageTime;
    }

    public double getAverageData() {
        return averageData;
    }

    public void setAverageData(double averageData) {
        this.averageData = averageData;
    }

    public String getOtherInstructions() {
        return otherInstructions;
    }

    public void setOtherInstructions(String otherInstructions) {
        this.otherInstructions = otherInstructions;
    }

    public int getNoOfMCQ() {
        return noOfMCQ;
    }

    public void setNoOfMCQ(int noOfMCQ) {
        this.noOfMCQ = noOfMCQ;
    }

    public int getNoOfSCQ() {
        return noOfSCQ;
    }

    public void setNoOfSCQ(int noOfSCQ) {
        this.noOfSCQ = noOfSCQ;
    }

    public int getNoOfWrittenQuestion() {
        return noOfWrittenQuestion;
    }

    public void setNoOfWrittenQuestion(int noOfWrittenQuestion) {
        this.noOfWrittenQuestion = noOfWrittenQuestion;
    }

    public int getNoOfSpokenQuestion() {
        return noOfSpokenQuestion;
    }

    public void setNoOfSpokenQuestion(int noOfSpokenQuestion) {
        this.noOfSpokenQuestion = noOfSpokenQuestion;
    }
}
