/*
 * Models a text-suggestion response made of a status and a Response. The Response holds string
 * lists for employCur, compCur and collegeName, the codes that RefDataAccess.getRefFieldName
 * labels as the current employer, company and institution names.
 * RefDataAccess.insertTextSuggestDataToDB takes the Response for storage.
 */
package com.zenletix.videointerview.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TextSuggestionRes implements Serializable {
    private Status status;
    private Response response;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    /**
     * This is an inner, non-static class, so each instance belongs to an enclosing
     * TextSuggestionRes.
     */
    public class Response {
        private ArrayList<String> employCur;

        public int getEmployCurCount() {
            return employCurCount;
        }

        public void setEmployCurCount(int employCurCount) {
            this.employCurCount = employCurCount;
        }

        private String fieldName;
        /**
         * Set separately from employCur. Nothing here derives it from that list's size, so the two
         * can differ unless whoever fills this object keeps them equal.
         */
        private int employCurCount;
        private ArrayList<String> compCur;
        private ArrayList<String> collegeName;


        public ArrayList<String> getEmployCur() {
            return employCur;
        }

        public void setEmployCur(ArrayList<String> employCur) {
            this.employCur = employCur;
        }

        public ArrayList<String> getCompCur() {
            return compCur;
        }

        public void setCompCur(ArrayList<String> compCur) {
            this.compCur = compCur;
        }

        public ArrayList<String> getCollegeName() {
            return collegeName;
        }

        public void setCollegeName(ArrayList<String> collegeName) {
            this.collegeName = collegeName;
        }



        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }
    }
}
