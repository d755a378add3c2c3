/*
 * Carries the job search suggestion strings inside the inner Response. Status reports the result,
 * and getResponse stays null until a response is set.
 */
package com.zenletix.videointerview.model;

import java.util.ArrayList;

/**
 * Reply of getSearchSuggestions: the job search suggestions.
 */
public class SearchSuggestRes {
    private Status status;
    private Response response;

    public Status getStatus() {
        return status;
    }

    public Response getResponse() {
        return response;
    }

    public class Response {
        private ArrayList<String> suggestions;

        public ArrayList<String> getSuggestions() {
            return suggestions;
        }
    }
}
