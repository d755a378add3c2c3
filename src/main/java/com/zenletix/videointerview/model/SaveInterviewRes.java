package com.zenletix.videointerview.model;

/**
 * Reply to updateAnswers and saveAnswer. Only the status is read.
 */
public class SaveInterviewRes extends GenericRes {
}
