/*
 * Saves reference data to the local database off the main thread, then runs the next setup step.
 * doInBackground takes a RefDataRes.Response as params[0], converts it to rows through
 * RefDataHelper and inserts them through DBAdapter. onPostExecute then records the current time in
 * shared preferences and builds a TextSuggestionTask.
 */
package com.zenletix.videointerview.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.adapter.DBAdapter;
import com.zenletix.videointerview.model.RefDataRes;
import com.zenletix.videointerview.util.CommonUtil;
import com.zenletix.videointerview.util.DatabaseHelper;
import com.zenletix.videointerview.util.RefDataHelper;

import java.util.ArrayList;
import java.util.Date;

public class DBAsynTask extends AsyncTask {


    Context context;
    RefDataRes.Response refData;

    public DBAsynTask(Context context) {
        // Keeps the application context, so the task holds no reference to the calling activity
        // while it runs.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] must be a RefDataRes.Response; any other type throws ClassCastException on the
        // worker thread.
        refData = (RefDataRes.Response) params[0];
        ArrayList cvList = RefDataHelper.processRefData(refData);
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.open();
            dbAdapter.insertIntoRefData(cvList);
        } catch (IllegalAccessException e) {
            if (CommonUtil.isPrintDebug()) {
                e.printStackTrace();
            }
            Crashlytics.logException(e);
        } finally {
            // Closes in finally so the database is released even when the insert throws.
            dbAdapter.close();
        }
        return null;
    }


    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        new DatabaseHelper(context).getRefName("industry", "abcd");
        SharedPreferences mainPref = context.getSharedPreferences(context.getString(R.string.first_check_login), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mainPref.edit();
        // Stores the finish time in epoch milliseconds under "Time"; commit writes synchronously
        // on the main thread.
        edit.putLong("Time", new Date().getTime());
        edit.commit();
        // Built only for its constructor's side effect; it runs even when the insert above failed.
        new TextSuggestionTask(context);
    }
}
