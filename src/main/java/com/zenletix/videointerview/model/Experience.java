package com.zenletix.videointerview.model;

/**
 * Holds nothing. DBAdapter creates one and drops it; a job's experience level is the String
 * JobRes.Response.Jobs.experienceLevel.
 */
public class Experience {
}
