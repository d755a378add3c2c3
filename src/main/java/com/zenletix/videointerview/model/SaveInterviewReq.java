/*
 * Gathers one interview take for upload: the ids and tokens of the interview and the user, its
 * start and end times, device and form data, the reviewers, and one Answer per question. Each
 * Answer holds its times, the text or chosen choices, the key of the recording and the pause and
 * resume events.
 */
package com.zenletix.videointerview.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Body of updateAnswers and saveAnswer: one interview take with its answers. The app also keeps
 * it in the database as JSON while the interview is recorded and uploaded. Answer and
 * ProctoringInfo are inner classes, created as new SaveInterviewReq().new Answer().
 */
public class SaveInterviewReq implements Serializable {

    /**
     * Fixed, so Java serialization of this class keeps working after changes that leave its fields
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String interviewID;
    /**
     * "Common" or "Specific".
     */
    private String interviewType;
    /**
     * Meant to be a CommonUtil.getCurrentTime string. CommonUtil.differenceInTime turns the start
     * and end into text: a start at 04:00:00.000Z and an end at 04:12:05.000Z give "12 min 5 sec".
     */
    private String interviewStartTime;
    private String interviewEndTime;
    /**
     * Security token of the interview, from InterviewQuestionRes; also sent as a header.
     */
    private String securityToken;
    private String userSecurityToken;
    private String accessCode;
    private String jobID;
    private String emailID;
    /**
     * A String, not a number, so it is written to the JSON as a quoted value.
     */
    private String takeNumber;
    private SystemInfo systemInfo;
    private ApplicationFieldRes applicationFieldsResponse;
    private ArrayList<String> reviewers;
    /**
     * Null until setAnswers is called. getAnswers hands out this same list, so a change to the
     * returned list changes this request.
     */
    private ArrayList<Answer> answers;

    public void setInterviewID(String interviewID) {
        this.interviewID = interviewID;
    }

    public void setInterviewType(String interviewType) {
        this.interviewType = interviewType;
    }

    public String getInterviewStartTime() {
        return interviewStartTime;
    }

    public void setInterviewStartTime(String interviewStartTime) {
        this.interviewStartTime = interviewStartTime;
    }

    public String getInterviewEndTime() {
        return interviewEndTime;
    }

    public void setInterviewEndTime(String interviewEndTime) {
        this.interviewEndTime = interviewEndTime;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setUserSecurityToken(String userSecurityToken) {
        this.userSecurityToken = userSecurityToken;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public void setTakeNumber(String takeNumber) {
        this.takeNumber = takeNumber;
    }

    public void setSystemInfo(SystemInfo systemInfo) {
        this.systemInfo = systemInfo;
    }

    public void setApplicationFieldsResponse(ApplicationFieldRes applicationFieldsResponse) {
        this.applicationFieldsResponse = applicationFieldsResponse;
    }

    public void setReviewers(ArrayList<String> reviewers) {
        this.reviewers = reviewers;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<Answer> answers) {
        this.answers = answers;
    }

    /**
     * The answer to one question. videoURL is the S3 object key of the recording (a single space
     * when there is none); timeTaken is the seconds between beginTime and endTime.
     */
    public class Answer implements Serializable {

        /**
         * Answer is a non-static inner class, so serializing it also writes its hidden reference
         * to the enclosing SaveInterviewReq. That works only because SaveInterviewReq is
         * Serializable too.
         */
        private static final long serialVersionUID = 1L;

        private String qID;
        private String qType;
        private String qLanguage;
        private boolean requireVideo;
        private boolean videoAvailable;
        private String beginTime;
        private String endTime;
        /**
         * Seconds as text, for example from CommonUtil.getTimeDurationInSec(beginTime, endTime): a
         * begin at 04:09:12.158Z and an end at 04:10:02.158Z give 50, and an end before the begin
         * gives 0.
         */
        private String timeTaken;
        private String textAnswer;
        /**
         * Texts of the chosen choices, not their ids.
         */
        private ArrayList<String> multiChoiceAnswer;
        /**
         * For a file made by CommonUtil.getOutputMediaFile, the key is the file name, such as
         * VID_<interviewID>_<qID>_<time>.mp4. Any character other than a letter, digit, dot,
         * underscore or dash becomes an underscore.
         */
        private String videoURL;
        /**
         * ProctoringInfo, like Answer, is an inner class, so each entry is created from an
         * enclosing SaveInterviewReq.
         */
        private ArrayList<ProctoringInfo> proctoringInfo;

        public String getqID() {
            return qID;
        }

        public void setqID(String qID) {
            this.qID = qID;
        }

        public void setqType(String qType) {
            this.qType = qType;
        }

        public void setqLanguage(String qLanguage) {
            this.qLanguage = qLanguage;
        }

        public void setRequireVideo(boolean requireVideo) {
            this.requireVideo = requireVideo;
        }

        public void setVideoAvailable(boolean videoAvailable) {
            this.videoAvailable = videoAvailable;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setTimeTaken(String timeTaken) {
            this.timeTaken = timeTaken;
        }

        public String getTextAnswer() {
            return textAnswer;
        }

        public void setTextAnswer(String textAnswer) {
            this.textAnswer = textAnswer;
        }

        public ArrayList<String> getMultiChoiceAnswer() {
            return multiChoiceAnswer;
        }

        public void setMultiChoiceAnswer(ArrayList<String> multiChoiceAnswer) {
            this.multiChoiceAnswer = multiChoiceAnswer;
        }

        public void setVideoURL(String videoURL) {
            this.videoURL = videoURL;
        }

        public void setProctoringInfo(ArrayList<ProctoringInfo> proctoringInfo) {
            this.proctoringInfo = proctoringInfo;
        }
    }

    /**
     * An interruption while a question was answered: event is "Pause" or "Resume".
     */
    public class ProctoringInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Only the event name is kept; no time of the pause or resume is stored.
         */
        private String event;

        public void setEvent(String event) {
            this.event = event;
        }
    }
}
