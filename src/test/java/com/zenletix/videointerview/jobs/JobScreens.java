package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.app;
import static com.zenletix.videointerview.AppDriver.idle;
import static com.zenletix.videointerview.AppDriver.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.model.JobRes;

import java.util.ArrayList;
import java.util.List;

/** Helpers for the job screens: home cards, job list rows, the drawer, started activities. */
final class JobScreens {

    private JobScreens() {
    }

    /** Waits until the job list (R.id.list_jobs) shows the number of jobs. */
    static ListView waitForRows(Activity activity, int count) {
        ListView list = (ListView) activity.findViewById(R.id.list_jobs);
        waitUntil(count + " rows", () -> list.isShown() && rows(list) == count);
        return list;
    }

    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static JobRes.Response.Jobs job(ListView list, int position) {
        return (JobRes.Response.Jobs) list.getItemAtPosition(position);
    }

    /** The row on screen for the position (scrolled into view). */
    static View row(ListView list, int position) {
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The activities the app asked the host to start since the last call, not started. */
    static List<Intent> startedActivities() {
        idle();
        List<Intent> intents = new ArrayList<Intent>();
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) intents.add(intent);
        return intents;
    }

    /** Waits until the app asked the host for an activity of the class, without starting it. */
    static Intent startedActivity(Class<? extends Activity> cls) {
        Intent[] found = {null};
        waitUntil("start of " + cls.getSimpleName(), () -> {
            for (Intent intent : startedActivities()) {
                if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
