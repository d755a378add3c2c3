/*
 * Wraps a Status and a MyApplicationsResponse whose only content is a list of
 * JobRes.Response.Jobs, reusing the job type from JobRes. Unlike the JobRes classes, none of these
 * classes is Serializable.
 */
package com.zenletix.videointerview.model;

import java.util.ArrayList;

public class MyApplicationsRes
{
    private MyApplicationsResponse response;

    private Status status;

    public MyApplicationsResponse getResponse ()
    {
        return response;
    }

    public void setResponse (MyApplicationsResponse response)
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

    public class MyApplicationsResponse
    {
        private ArrayList<JobRes.Response.Jobs> jobs;

        public ArrayList<JobRes.Response.Jobs> getJobs() {
            return jobs;
        }

        public void setJobs(ArrayList<JobRes.Response.Jobs> jobs) {
            this.jobs = jobs;
        }
    }
}
