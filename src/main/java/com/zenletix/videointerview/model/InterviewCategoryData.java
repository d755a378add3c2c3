package com.zenletix.videointerview.model;

/**
 * One arc of ArcView: a question category and how many questions it has.
 */
public class InterviewCategoryData {
    private String category;
    private int questionCount;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }
}
