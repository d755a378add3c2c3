/*
 * Saves search suggestions to the local database on a background thread. It takes a
 * SearchSuggestRes.Response as params[0], opens a DBAdapter, inserts its suggestion list and
 * closes the adapter.
 */
package com.zenletix.videointerview.task;

import android.content.Context;
import android.os.AsyncTask;

import com.zenletix.videointerview.adapter.DBAdapter;
import com.zenletix.videointerview.model.SearchSuggestRes;

public class DBSearchSuggestAsynTask extends AsyncTask {


    SearchSuggestRes.Response searchSuggestData;
    Context context;

    public DBSearchSuggestAsynTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params[0] cast throws if the caller passes another type.
        searchSuggestData = (SearchSuggestRes.Response) params[0];
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            dbAdapter.insertIntoSearchSuggestData(searchSuggestData.getSuggestions());
        } catch (IllegalAccessException e) {
            // Only printed; unlike DBAsynTask, it is not reported to Crashlytics.
            e.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return null;
    }


    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }
}
