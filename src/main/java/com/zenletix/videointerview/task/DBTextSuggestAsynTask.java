/*
 * Saves text suggestions to the local database on a background thread and then starts
 * search-suggestion loading. The TextSuggestionRes.Response in params[0] holds three lists, stored
 * under the keys employCur, compCur and collegeName. onPostExecute then builds a
 * SearchSuggestionTask.
 */
package com.zenletix.videointerview.task;

import android.content.Context;
import android.os.AsyncTask;

import com.zenletix.videointerview.adapter.DBAdapter;
import com.zenletix.videointerview.model.TextSuggestionRes;

public class DBTextSuggestAsynTask extends AsyncTask {

    Context context;
    TextSuggestionRes.Response textSuggestData;

    public DBTextSuggestAsynTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        textSuggestData = (TextSuggestionRes.Response) params[0];
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            // All three inserts share one open adapter; if one throws IllegalAccessException, the
            // ones after it are skipped.
            dbAdapter.insertIntoTextSuggestData(textSuggestData.getEmployCur(), "employCur");
            dbAdapter.insertIntoTextSuggestData(textSuggestData.getCompCur(), "compCur");
            dbAdapter.insertIntoTextSuggestData(textSuggestData.getCollegeName(), "collegeName");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Runs after doInBackground whether or not the inserts succeeded, chaining the next load.
        new SearchSuggestionTask(context);
    }
}
