/*
 * Holds an interview's question set as a tree of plain value objects. The outer object pairs a
 * Status with a QuestionResponse, which carries the interview's details and an ArrayList of
 * Question; each Question may carry an ArrayList of Choice. Apart from the two toString methods,
 * which render a response together with all its questions, every method reads or writes a single
 * field. All three nested classes are inner, not static, so each instance is tied to an enclosing
 * InterviewQuestionRes.
 */
package com.zenletix.videointerview.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Because the nested classes are inner, serializing a Choice, Question or QuestionResponse also
 * writes the InterviewQuestionRes that encloses it, through the hidden outer reference.
 */
public class InterviewQuestionRes implements Serializable
{
    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Null until setStatus is called; nothing here ties it to response, so either one may be set
     * without the other.
     */
    private Status status;

    private QuestionResponse response;

    public QuestionResponse getResponse ()
    {
        return response;
    }

    public void setResponse (QuestionResponse response)
    {
        this.response = response;
    }

    /**
     * Can only be created through an existing outer object, as in outer.new Choice(); choiceID
     * starts at 0, choiceText at null and correct at false.
     */
    public class Choice implements Serializable
    {
        private int choiceID;

        private String choiceText;
        /**
         * Package-private rather than private, so other classes in this package can read or write
         * it without the accessor pair below.
         */
        boolean correct;

        public boolean isCorrect() {
            return correct;
        }

        public void setCorrect(boolean correct) {
            this.correct = correct;
        }

        public int getChoiceID ()
        {
            return choiceID;
        }

        public void setChoiceID (int choiceID)
        {
            this.choiceID = choiceID;
        }

        public String getChoiceText ()
        {
            return choiceText;
        }

        public void setChoiceText (String choiceText)
        {
            this.choiceText = choiceText;
        }

    }

    /**
     * The questions list is stored and returned by reference, so changes made through getQuestions
     * show up here and in anything else holding the same list.
     */
    public class QuestionResponse implements Serializable
    {
        private String availableUntil;

        private String interviewID;

        private String interviewName;

        private String companyName;

        private String averageTimeToComplete;

        private String securityToken;

        private ArrayList<Question> questions;

        /**
         * Builds the text by string concatenation, so null fields print as the word null;
         * questions is rendered by ArrayList.toString, which calls Question.toString on each
         * element, giving e.g. [Question{...}, Question{...}], or null when no list was set.
         */
        public String toString()
        {
            return "QuestionResponse{" +
                    "availableUntil='" + availableUntil + '\'' +
                    ", interviewID='" + interviewID + '\'' +
                    ", interviewName='" + interviewName + '\'' +
                    ", companyName='" + companyName + '\'' +
                    ", averageTimeToComplete='" + averageTimeToComplete + '\'' +
                    ", securityToken='" + securityToken + '\'' +
                    ", questions=" + questions +
                    '}';
        }

        public String getAvailableUntil ()
        {
            return availableUntil;
        }

        public void setAvailableUntil (String availableUntil)
        {
            this.availableUntil = availableUntil;
        }

        public String getInterviewID ()
        {
            return interviewID;
        }

        public void setInterviewID (String interviewID)
        {
            this.interviewID = interviewID;
        }

        public String getInterviewName ()
        {
            return interviewName;
        }

        public void setInterviewName (String interviewName)
        {
            this.interviewName = interviewName;
        }

        public String getCompanyName ()
        {
            return companyName;
        }

        public void setCompanyName (String companyName)
        {
            this.companyName = companyName;
        }

        public String getAverageTimeToComplete ()
        {
            return averageTimeToComplete;
        }

        public void setAverageTimeToComplete (String averageTimeToComplete)
        {
            this.averageTimeToComplete = averageTimeToComplete;
        }

        public String getSecurityToken ()
        {
            return securityToken;
        }

        public void setSecurityToken (String securityToken)
        {
            this.securityToken = securityToken;
        }

        public ArrayList<Question> getQuestions ()
        {
            return questions;
        }

        public void setQuestions (ArrayList<Question> questions)
        {
            this.questions = questions;
        }


    }

    /**
     * Both int limits default to 0 and requireVideo to false until set; choices stays null, not
     * empty, when no list is supplied.
     */
    public class Question implements Serializable
    {
        private String audioURL;

        private String qID;

        private boolean requireVideo;

        private int textLimit;

        private String qType;

        private String qBody;

        private int timeLimit;

        private String qImageURL;

        private String qVideoId;

        private String qImagePath;
        private String qLanguage;

        private ArrayList<Choice> choices;

        public String getqLanguage() {
            return qLanguage;
        }

        public void setqLanguage(String qLanguage) {
            this.qLanguage = qLanguage;
        }

        public String getqID ()
        {
            return qID;
        }

        public void setqID (String qID)
        {
            this.qID = qID;
        }


        public String getqType() {
            return qType;
        }

        public void setqType(String qType) {
            this.qType = qType;
        }

        public boolean isRequireVideo() {
            return requireVideo;
        }

        public void setRequireVideo(boolean requireVideo) {
            this.requireVideo = requireVideo;
        }

        public int getTimeLimit() {
            return timeLimit;
        }

        public void setTimeLimit(int timeLimit) {
            this.timeLimit = timeLimit;
        }

        public String getqBody() {
            return qBody;
        }

        public void setqBody(String qBody) {
            this.qBody = qBody;
        }

        public int getTextLimit() {
            return textLimit;
        }

        public void setTextLimit(int textLimit) {
            this.textLimit = textLimit;
        }

        public String getAudioURL ()
        {
            return audioURL;
        }

        public void setAudioURL (String audioURL)
        {
            this.audioURL = audioURL;
        }

        public ArrayList<Choice> getChoices() {
            return choices;
        }

        public void setChoices(ArrayList<Choice> choices) {
            this.choices = choices;
        }

        public String getqImageURL() {
            return qImageURL;
        }

        public void setqImageURL(String qImageURL) {
            this.qImageURL = qImageURL;
        }

        public String getqVideoId() {
            return qVideoId;
        }

        public void setqVideoId(String qVideoId) {
            this.qVideoId = qVideoId;
        }

        public String getqImagePath() {
            return qImagePath;
        }

        public void setqImagePath(String qImagePath) {
            this.qImagePath = qImagePath;
        }

        /**
         * Choice has no toString of its own, so each entry in the choices list prints in the
         * default Object form (class name, @, hash code) rather than as its text.
         */
        public String toString()
        {
            return "Question{" +
                    "qLanguage='" + qLanguage + '\'' +
                    ", qID='" + qID + '\'' +
                    ", qType='" + qType + '\'' +
                    ", requireVideo=" + requireVideo +
                    ", timeLimit=" + timeLimit +
                    ", qBody='" + qBody + '\'' +
                    ", textLimit=" + textLimit +
                    ", audioURL='" + audioURL + '\'' +
                    ", choices=" + choices +
                    ", qImageURL='" + qImageURL + '\'' +
                    ", qVideoId='" + qVideoId + '\'' +
                    ", qImagePath='" + qImagePath + '\'' +
                    '}';
        }
    }
}
