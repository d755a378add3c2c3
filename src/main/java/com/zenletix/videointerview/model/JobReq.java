package com.zenletix.videointerview.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Request of getJobs and orderHistory. Serializable because FilterActivity hands the chosen
 * filters back to JobListFragment as the "jobData" extra. minSalary, itemsPerPage and pageNumber
 * are primitives, so they are always sent (0 when not set).
 */
public class JobReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private String emailID;
    private String userSecurityToken;
    private ArrayList<String> tags;
    private String searchText;
    private String location;
    private double minSalary;
    private int itemsPerPage;
    private int pageNumber;
    private String action;

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public void setUserSecurityToken(String userSecurityToken) {
        this.userSecurityToken = userSecurityToken;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getMinSalary() {
        return minSalary;
    }

    public void setMinSalary(double minSalary) {
        this.minSalary = minSalary;
    }

    public void setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
