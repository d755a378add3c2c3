/*
 * Holds a single last-modified time as a string, with one getter and one setter.
 */
package com.zenletix.videointerview.model;

public class LastModifiedTimeReq
{
    private String lastModifiedTime;

    public String getLastModifiedTime ()
    {
        return lastModifiedTime;
    }

    public void setLastModifiedTime (String lastModifiedTime)
    {
        this.lastModifiedTime = lastModifiedTime;
    }
}
