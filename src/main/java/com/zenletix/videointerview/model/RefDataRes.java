/*
 * Models a reference-data response made of a status and a Response that groups lists of Data
 * entries, each list named after a field code. Response is what RefDataAccess.insertRefDataToDB
 * passes on for storage, and Data is the element type that getRefDataListFromDB returns. Response
 * and Data are inner, non-static classes, so each of their instances is tied to an enclosing
 * RefDataRes and must be created through one.
 */
package com.zenletix.videointerview.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RefDataRes implements Serializable {

    /**
     * Both fields are null until they are set, and nothing here fills them in.
     */
    private Response response;
    private Status status;

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Serializing a Response also writes the enclosing RefDataRes through the implicit outer
     * reference. That works because the outer class is Serializable too.
     */
    public class Response implements Serializable {
        /**
         * These eleven lists use the same codes that RefDataAccess.getRefFieldName labels, such as
         * joinIn, travelOp and shiftPref. Each list is null until it is set.
         */
        ArrayList<Data> testName;
        ArrayList<Data> skills;
        ArrayList<Data> cert;
        ArrayList<Data> eduHi;
        ArrayList<Data> industry;
        ArrayList<Data> locationCur;
        ArrayList<Data> locationPrf;
        ArrayList<Data> joinIn;
        ArrayList<Data> travelOp;
        ArrayList<Data> shiftPref;
        ArrayList<Data> source;

        /**
         * The accessors for the job lists come before the fields they use. Java allows this,
         * because where a field is declared in a class does not affect access to it from methods.
         */
        public ArrayList<Data> getJobSalary() {
            return jobSalary;
        }

        public void setJobSalary(ArrayList<Data> jobSalary) {
            this.jobSalary = jobSalary;
        }

        public ArrayList<Data> getJobExperienceLevels() {
            return jobExperienceLevels;
        }

        public void setJobExperienceLevels(ArrayList<Data> jobExperienceLevels) {
            this.jobExperienceLevels = jobExperienceLevels;
        }

        public ArrayList<Data> getJobLocations() {
            return jobLocations;
        }

        public void setJobLocations(ArrayList<Data> jobLocations) {
            this.jobLocations = jobLocations;
        }

        public ArrayList<Data> getJobIndustries() {
            return jobIndustries;
        }

        public void setJobIndustries(ArrayList<Data> jobIndustries) {
            this.jobIndustries = jobIndustries;
        }

        public ArrayList<Data> getJobCompanies() {
            return jobCompanies;
        }

        public void setJobCompanies(ArrayList<Data> jobCompanies) {
            this.jobCompanies = jobCompanies;
        }

        /**
         * Five job-related lists that have no label in getRefFieldName. Like the other lists, they
         * are null by default.
         */
        ArrayList<Data> jobCompanies;
        ArrayList<Data> jobIndustries;
        ArrayList<Data> jobLocations;
        ArrayList<Data> jobExperienceLevels;
        ArrayList<Data> jobSalary;

        public ArrayList<Data> getLocationCur() {
            return locationCur;
        }

        public void setLocationCur(ArrayList<Data> locationCur) {
            this.locationCur = locationCur;
        }

        public ArrayList<Data> getLocationPrf() {
            return locationPrf;
        }

        public void setLocationPrf(ArrayList<Data> locationPrf) {
            this.locationPrf = locationPrf;
        }

        public ArrayList<Data> getIndustry() {
            return industry;
        }

        public void setIndustry(ArrayList<Data> industry) {
            this.industry = industry;
        }

        public ArrayList<Data> getEduHi() {
            return eduHi;
        }

        public void setEduHi(ArrayList<Data> eduHi) {
            this.eduHi = eduHi;
        }

        public ArrayList<Data> getSkills() {
            return skills;
        }

        public void setSkills(ArrayList<Data> skills) {
            this.skills = skills;
        }

        public ArrayList<Data> getCert() {
            return cert;
        }

        public void setCert(ArrayList<Data> cert) {
            this.cert = cert;
        }

        public ArrayList<Data> getJoinIn() {
            return joinIn;
        }

        public void setJoinIn(ArrayList<Data> joinIn) {
            this.joinIn = joinIn;
        }

        public ArrayList<Data> getTravelOp() {
            return travelOp;
        }

        public void setTravelOp(ArrayList<Data> travelOp) {
            this.travelOp = travelOp;
        }

        public ArrayList<Data> getTestName() {
            return testName;
        }

        public void setTestName(ArrayList<Data> testName) {
            this.testName = testName;
        }

        public ArrayList<Data> getShiftPref() {
            return shiftPref;
        }

        public void setShiftPref(ArrayList<Data> shiftPref) {
            this.shiftPref = shiftPref;
        }

        public ArrayList<Data> getSource() {
            return source;
        }

        public void setSource(ArrayList<Data> source) {
            this.source = source;
        }
    }

    /**
     * One reference entry made of the field type it belongs to, a display name and a code. Because
     * this is an inner class, a standalone instance needs an enclosing RefDataRes, as in outer.new
     * Data().
     */
    public class Data implements Serializable {
        private String fieldType;
        private String name;
        /**
         * RefDataAccess.getRefName takes the same kind of pair, a field type and a code, to fetch
         * a stored name.
         */
        private String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFieldType() {
            return fieldType;
        }

        public void setFieldType(String fieldType) {
            this.fieldType = fieldType;
        }
    }
}
