/*
 * Receives a broadcast whose "referrer" extra holds a URL-style query string, parses it into
 * key-value pairs and saves campaign data to the "Campaign" preferences. The utm_term value,
 * compared case-insensitively, picks the branch: JOB and TILE split utm_campaign at "#" into a job
 * id or tile name and a referral code, APP keeps the whole campaign as the code, and any other or
 * absent term saves nothing. Each branch saves only when utm_campaign is present, and also stores
 * utm_source, utm_medium and the term itself; failures are reported to Crashlytics, never thrown.
 */
package com.zenletix.videointerview.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomReceiver extends BroadcastReceiver {
    public static String TAG = "CustomReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Crashlytics is set up first because every error path in handleIntent reports through it.
        Fabric.with(context, new Crashlytics());
        handleIntent(context, intent);
    }

    public void handleIntent(Context context, Intent intent) {
        try {

            // A missing extras bundle or referrer ends in the outer catch with nothing saved.
            Bundle extras = intent.getExtras();

            String referrerString = extras.getString("referrer");

            HashMap<String, String> getParams = getHashMapFromQuery(referrerString);
            String appOrJobOrTile = getParams.get("utm_term");
            if (CommonUtil.checkNull(appOrJobOrTile) && appOrJobOrTile.equalsIgnoreCase("JOB")) {

                String referrerCode = getParams.get("utm_campaign");
                if (referrerCode != null) {
                    String referCode = "";
                    String job_ID = "";

                    // campaign has the form "<jobId>#<referralCode>"
                    if (referrerCode.contains("#")) {
                        // For example "123#ABC" gives job id "123" and code "ABC", and "#ABC"
                        // gives an empty job id. "123#" gives no code because split drops trailing
                        // empty strings, and a campaign without "#" leaves both empty.
                        String[] split = referrerCode.split("#");
                        if (split.length > 0) {
                            job_ID = split[0];
                        }
                        if (split.length > 1) {
                            referCode = split[1];
                        }
                    }

                    String utm_source = "";
                    String utm_medium = "";
                    try {
                        // HashMap.get returns null for a missing key rather than throwing, so an
                        // absent source or medium is passed to the editor as null.
                        utm_source = getParams.get("utm_source");
                        utm_medium = getParams.get("utm_medium");
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    SharedPreferences appPref = context.getSharedPreferences("Campaign", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefEditor = appPref.edit();
                    prefEditor.putString("SHARED_REFER_CODE", referCode);
                    prefEditor.putString("SHARED_JOB_ID", job_ID);
                    prefEditor.putString("app_or_job_or_tile", appOrJobOrTile);
                    prefEditor.putString("utm_source", utm_source);
                    prefEditor.putString("utm_medium", utm_medium);
                    // Only the JOB and TILE branches set this flag; APP leaves it as it was.
                    prefEditor.putBoolean("shared_job_first", true);
                    prefEditor.apply();
                }
            } else if (CommonUtil.checkNull(appOrJobOrTile) && appOrJobOrTile.equalsIgnoreCase("APP")) {

                String utm_source = "";
                String utm_medium = "";
                try {
                    utm_source = getParams.get("utm_source");
                    utm_medium = getParams.get("utm_medium");
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                String referrerCode = getParams.get("utm_campaign");
                if (referrerCode != null) {

                    SharedPreferences appPref = context.getSharedPreferences("Campaign", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefEditor = appPref.edit();
                    // The whole campaign, "#" included, becomes the referral code, and no job id
                    // is written.
                    prefEditor.putString("SHARED_REFER_CODE", referrerCode);
                    prefEditor.putString("app_or_job_or_tile", appOrJobOrTile);
                    prefEditor.putString("utm_source", utm_source);
                    prefEditor.putString("utm_medium", utm_medium);
                    prefEditor.apply();
                }
            } else if (CommonUtil.checkNull(appOrJobOrTile) && appOrJobOrTile.equalsIgnoreCase("TILE")) {

                try {
                    String referrerCode = getParams.get("utm_campaign");
                    if (referrerCode != null) {

                        String referCode = "";
                        String tile = "";

                        // campaign has the form "<tileName>#<referralCode>"
                        if (referrerCode.contains("#")) {
                            // Same split as the JOB branch: "design#XYZ" gives tile "design" and
                            // code "XYZ".
                            String[] split = referrerCode.split("#");
                            if (split.length > 0) {
                                tile = split[0];
                            }
                            if (split.length > 1) {
                                referCode = split[1];
                            }
                        }

                        String utm_source = "";
                        String utm_medium = "";
                        try {
                            utm_source = getParams.get("utm_source");
                            utm_medium = getParams.get("utm_medium");
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        SharedPreferences appPref = context.getSharedPreferences("Campaign", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefEditor = appPref.edit();
                        prefEditor.putString("SHARED_REFER_CODE", referCode);
                        prefEditor.putString("shared_tile_name", tile);
                        prefEditor.putString("app_or_job_or_tile", appOrJobOrTile);
                        prefEditor.putString("utm_source", utm_source);
                        prefEditor.putString("utm_medium", utm_medium);
                        prefEditor.putBoolean("shared_job_first", true);
                        prefEditor.apply();
                    }
                } catch (Exception e) {
                    if (CommonUtil.isPrintDebug())
                        e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Splits the query at "&" and each pair at its first "=", URL-decoding both sides as UTF-8, so
     * "utm_term=JOB&utm_campaign=12%23AB" yields utm_term JOB and utm_campaign 12#AB. A later
     * duplicate key replaces the earlier value, and the LinkedHashMap keeps insertion order; the
     * cast to HashMap holds because LinkedHashMap extends it.
     */
    private HashMap<String, String> getHashMapFromQuery(String referrerString) {
        Map<String, String> query_pairs = null;
        try {
            query_pairs = new LinkedHashMap<String, String>();
            // A string lacking either "&" or "=" gives an empty map, so a lone pair such as
            // "utm_term=APP" is not parsed; a null referrer throws here and also leaves the map
            // empty.
            if (referrerString.contains("&") && referrerString.contains("=")) {
                String[] pairs = referrerString.split("&");
                for (String pair : pairs) {
                    // A pair with no "=" has index -1, so substring throws and only that pair is
                    // skipped.
                    int idx = pair.indexOf("=");
                    try {
                        query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
        // Never null, because the map is created before anything that can throw.
        return (HashMap) query_pairs;
    }
}
