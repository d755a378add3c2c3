/*
 * Gives the rest of the app one entry point to the locally stored reference data, text suggestions
 * and search suggestions. Each write creates a new task object and hands it a response object
 * through its execute call. Each read opens its own DBAdapter, queries it and closes it in a
 * finally block, so no adapter outlives a single call. Each read catches IllegalAccessException,
 * prints it and returns the value it started with, which is an empty list or an empty string.
 * getRefFieldName uses no database and maps a field code to a display label.
 */
package com.zenletix.videointerview.model;

import android.content.Context;

import com.zenletix.videointerview.adapter.DBAdapter;
import com.zenletix.videointerview.task.DBAsynTask;
import com.zenletix.videointerview.task.DBSearchSuggestAsynTask;
import com.zenletix.videointerview.task.DBTextSuggestAsynTask;

import java.util.ArrayList;

public class RefDataAccess {

    /**
     * Supplied once by the constructor and passed to every adapter and task this class creates.
     */
    Context context;

    public RefDataAccess(Context context) {
        this.context = context;
    }

    /**
     * A new task is created on every call. The method returns nothing, so callers get no result or
     * error for the insert through this class.
     */
    public void insertRefDataToDB(RefDataRes.Response refServiceData) {
        new DBAsynTask(context).execute(refServiceData);
    }

    public void insertTextSuggestDataToDB(TextSuggestionRes.Response textSuggestData) {
        new DBTextSuggestAsynTask(context).execute(textSuggestData);
    }

    public void insertSearchSuggestDataToDB(SearchSuggestRes.Response searchSuggestData) {
        new DBSearchSuggestAsynTask(context).execute(searchSuggestData);
    }

    /**
     * Passes fieldType to the adapter's getRefDataList and returns that list. If open or the query
     * throws IllegalAccessException, the empty list created beforehand is returned, so the caller
     * sees an empty list rather than an exception.
     */
    public ArrayList<RefDataRes.Data> getRefDataListFromDB(String fieldType) {
        DBAdapter dbAdapter = new DBAdapter(context);
        ArrayList<RefDataRes.Data> dataList = new ArrayList<RefDataRes.Data>();
        try {
            dbAdapter.open();
            dataList = dbAdapter.getRefDataList(fieldType);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            // Runs after both the normal path and the caught exception, so close is called once
            // per call. Any other exception still propagates, but only after this close has run.
            dbAdapter.close();
        }
        return dataList;
    }

    public ArrayList<String> getTextSuggestDataListFromDB(String fieldType) {
        DBAdapter dbAdapter = new DBAdapter(context);
        ArrayList<String> dataList = new ArrayList<String>();
        try {
            dbAdapter.open();
            dataList = dbAdapter.getTextSuggestDataList(fieldType);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return dataList;
    }
    /**
     * Follows the same open, query and close steps as the other readers, but passes no field type
     * to the adapter.
     */
    public ArrayList<String> getSearchSuggestDataListFromDB() {
        DBAdapter dbAdapter = new DBAdapter(context);
        ArrayList<String> dataList = new ArrayList<String>();
        try {
            dbAdapter.open();
            dataList = dbAdapter.getSearchSuggestDataList();

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return dataList;
    }


    /**
     * Returns the adapter's last-modified value for the reference data, or the empty string when
     * IllegalAccessException is caught. The next two methods do the same for text suggestions and
     * search suggestions.
     */
    public String getLastTimeModified() {
        String lastTimeModified = "";
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            lastTimeModified = dbAdapter.getLastModifiedDate();

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return lastTimeModified;
    }

    public String getTextSuggestLastTimeModified() {
        String lastTimeModified = "";
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            lastTimeModified = dbAdapter.getTextSuggestLastModifiedDate();

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return lastTimeModified;
    }

    public String getSearchSuggestLastTimeModified() {
        String lastTimeModified = "";
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            lastTimeModified = dbAdapter.getSearchSuggestLastModifiedDate();

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return lastTimeModified;
    }

    //Given field code, returns field name as String
    public String getRefFieldName(String fieldCode) {

        // Matching ignores case and the first matching branch wins, so expCTC, EXPCTC and expctc
        // all give Expected Salary. A null or unknown code matches no branch, because
        // equalsIgnoreCase returns false for null, so the empty string set here is returned.
        String fieldName = "";

        if ("joinIn".equalsIgnoreCase(fieldCode)) {
            fieldName = "Availability for joining";
        } else if ("cert".equalsIgnoreCase(fieldCode)) {
            fieldName = "Certifications";
        } else if ("expCTC".equalsIgnoreCase(fieldCode)) {
            fieldName = "Expected Salary";
        } else if ("employCur".equalsIgnoreCase(fieldCode)) {
            fieldName = "Current Employer Name";
        } else if ("compCur".equalsIgnoreCase(fieldCode)) {
            fieldName = "Company Name";
        } else if ("collegeName".equalsIgnoreCase(fieldCode)) {
            fieldName = "Institution Name";
        } else if ("locationCur".equalsIgnoreCase(fieldCode)) {
            fieldName = "Current Location";
        } else if ("locationPrf".equalsIgnoreCase(fieldCode)) {
            fieldName = "Preferred Location";
        } else if ("eduHi".equalsIgnoreCase(fieldCode)) {
            fieldName = "Highest Education";
        } else if ("industry".equalsIgnoreCase(fieldCode)) {
            fieldName = "Industry";
        } else if ("industry".equalsIgnoreCase(fieldCode)) {
            fieldName = "Industry";
        } else if ("travelOp".equalsIgnoreCase(fieldCode)) {
            fieldName = "Open to travel";
        } else if ("testScore".equalsIgnoreCase(fieldCode)) {
            fieldName = "Other test scores";
        } else if ("testName".equalsIgnoreCase(fieldCode)) {
            fieldName = "Other tests";
        } else if ("shiftPref".equalsIgnoreCase(fieldCode)) {
            fieldName = "Shift Preferences";
        } else if ("skills".equalsIgnoreCase(fieldCode)) {
            fieldName = "Skills";
        }else if ("source".equalsIgnoreCase(fieldCode)) {
            fieldName = "Source";
        }


        return fieldName;
    }


    //Given field type and code, returns the stored reference name as String
    public String getRefName(String fieldType, String fieldCode) {

        // Unlike getRefFieldName, this fetches the name through the adapter using both the field
        // type and the code. It falls back to the empty string if IllegalAccessException is
        // caught.
        String fieldName = "";
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
           fieldName = dbAdapter.getRefName( fieldType,fieldCode);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }

        return fieldName;
    }
}
