/*
 * Flattens the reference-data groups of a server response into a single list and tags each item
 * with the name of the group it came from. processRefData walks sixteen fixed groups in a set
 * order and appends every item, so the result keeps that group order and each group's own order.
 * processTextSuggestData builds items from plain strings and gives them an existing group tag, so
 * they can sit alongside that group's entries.
 */
package com.zenletix.videointerview.util;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.model.RefDataRes;
import com.zenletix.videointerview.model.TextSuggestionRes;

import java.util.ArrayList;

public class RefDataHelper {

    /**
     * Returns a raw list of RefDataRes.Data; callers can tell the groups apart only through the
     * field type set here.
     */
    public static ArrayList processRefData(RefDataRes.Response refds) {
        // Created before the try, so a failure part-way still returns the groups added so far, and
        // a null response returns an empty list.
        ArrayList refdatas = new ArrayList();
        try {
            ArrayList<RefDataRes.Data> locationPrfs = refds.getLocationPrf();
            // A missing group is skipped. The same null check guards each group below, so any
            // subset of groups may be absent.
            if (locationPrfs != null) {
                for (RefDataRes.Data model : locationPrfs) {
                    // The tag is written onto the response's own objects, so this changes the
                    // response as well as filling the returned list.
                    model.setFieldType("locationPrf");
                    refdatas.add(model);
                }
            }

            ArrayList<RefDataRes.Data> joinIns = refds.getJoinIn();
            if (joinIns != null) {
                for (RefDataRes.Data model : joinIns) {
                    model.setFieldType("joinIn");
                    refdatas.add(model);
                }
            }

            ArrayList<RefDataRes.Data> certs = refds.getCert();
            if (certs != null) {
                for (RefDataRes.Data model : certs) {
                    model.setFieldType("cert");
                    refdatas.add(model);
                }
            }

            ArrayList<RefDataRes.Data> skills = refds.getSkills();
            if (skills != null) {
                for (RefDataRes.Data model : skills) {
                    model.setFieldType("skills");
                    refdatas.add(model);
                }
            }

            ArrayList<RefDataRes.Data> shiftPrefs = refds.getShiftPref();
            if (shiftPrefs != null) {
                for (RefDataRes.Data model : shiftPrefs) {
                    model.setFieldType("shiftPref");
                    refdatas.add(model);
                }
            }

            ArrayList<RefDataRes.Data> industries = refds.getIndustry();
            if (industries != null) {
                for (RefDataRes.Data model : industries) {
                    model.setFieldType("industry");
                    refdatas.add(model);
                }
            }

            ArrayList<RefDataRes.Data> locationCurs = refds.getLocationCur();
            if (locationCurs != null) {
                for (RefDataRes.Data model : locationCurs) {
                    model.setFieldType("locationCur");
                    refdatas.add(model);
                }
            }

            ArrayList<RefDataRes.Data> travelOps = refds.getTravelOp();
            if (travelOps != null) {
                for (RefDataRes.Data model : travelOps) {
                    model.setFieldType("travelOp");
                    refdatas.add(model);
                }
            }

            ArrayList<RefDataRes.Data> eduHis = refds.getEduHi();
            if (eduHis != null) {
                for (RefDataRes.Data model : eduHis) {
                    model.setFieldType("eduHi");
                    refdatas.add(model);
                }
            }

            ArrayList<RefDataRes.Data> sourceS = refds.getSource();
            if (sourceS != null) {
                for (RefDataRes.Data model : sourceS) {
                    model.setFieldType("source");
                    refdatas.add(model);
                }
            }

            ArrayList<RefDataRes.Data> testNamees = refds.getTestName();
            if (testNamees != null) {
                for (RefDataRes.Data model : testNamees) {
                    model.setFieldType("testName");
                    refdatas.add(model);
                }
            }

            // The job groups are read after all the profile groups, so they come last in the
            // returned list.
            ArrayList<RefDataRes.Data> jobCom = refds.getJobCompanies();
            if (jobCom != null) {
                for (RefDataRes.Data model : jobCom) {
                    model.setFieldType("jobCompanies");
                    refdatas.add(model);
                }
            }

            ArrayList<RefDataRes.Data> jobExpe = refds.getJobExperienceLevels();
            if (jobExpe != null) {
                for (RefDataRes.Data model : jobExpe) {
                    model.setFieldType("jobExperienceLevels");
                    refdatas.add(model);
                }
            }

            ArrayList<RefDataRes.Data> jobIndus = refds.getJobIndustries();
            if (jobIndus != null) {
                for (RefDataRes.Data model : jobIndus) {
                    model.setFieldType("jobIndustries");
                    refdatas.add(model);
                }
            }

            ArrayList<RefDataRes.Data> jobLoc = refds.getJobLocations();
            if (jobLoc != null) {
                for (RefDataRes.Data model : jobLoc) {
                    model.setFieldType("jobLocations");
                    refdatas.add(model);
                }
            }

            ArrayList<RefDataRes.Data> jobSal = refds.getJobSalary();
            if (jobSal != null) {
                for (RefDataRes.Data model : jobSal) {
                    model.setFieldType("jobSalary");
                    refdatas.add(model);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null element inside a group, stops processing, and the list
            // built up to that point is still returned.
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        }
        return refdatas;
    }

    /**
     * Each employCur text becomes an entry of that name. Entries are tagged "locationPrf", the
     * same tag processRefData gives preferred locations, so they mix with that group.
     */
    public static ArrayList processTextSuggestData(TextSuggestionRes.Response res) {
        ArrayList refSugPrf = new ArrayList();
        // There is no null check here: a null response or a null employCur list throws to the
        // caller, unlike in processRefData.
        ArrayList<String> employCurs = res.getEmployCur();
        for (String employCur : employCurs) {
            // Data is an inner class of RefDataRes, so a new outer instance is created just to
            // construct it.
            RefDataRes.Data model = new RefDataRes().new Data();
            // Only the name is set; every other Data field keeps its default.
            model.setName(employCur);
            model.setFieldType("locationPrf");
            refSugPrf.add(model);
        }
        return refSugPrf;
    }
}
