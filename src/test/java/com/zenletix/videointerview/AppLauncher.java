/*
 * Under Robolectric, resolves the launcher intent, creates and resumes its activity, and idles the
 * main looper so work posted during startup runs. If that activity finishes while starting
 * another, the other one is built the same way and shown instead. A system property can name a
 * view to click before output. The visible view tree under the content root is then printed as
 * indented lines with each view's id name and text.
 */
package com.zenletix.videointerview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Not a test (surefire's default includes don't match the name): does the host's part of starting
 * the app under Robolectric, i.e. launches the manifest's launcher activity as Android would and
 * prints the visible screen. Run through {@link StartApp#main}. -Dapp.click=<id name> clicks a view first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // getLaunchIntentForPackage gives null when no activity carries the launcher category.
        if (launch == null) throw new IllegalStateException("no launcher activity in the manifest");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through creation, start, resume and making it visible.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Runs messages posted during startup, such as handler posts, before anything is
        // inspected.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // the launcher may hand over to another screen (walkthrough, main screen): show that one
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // A screen that opened another but stayed alive is kept; only a finishing one is replaced.
        if (next != null && activity.isFinishing()) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextCls =
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(nextCls, next).setup().get();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        String click = System.getProperty("app.click");
        if (click != null && !click.isEmpty()) {
            // Resolves the id name within the app's own package.
            int id = ctx.getResources().getIdentifier(click, "id", ctx.getPackageName());
            activity.findViewById(id).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            System.out.println("clicked @id/" + click);
        }
        System.out.println("== " + activity.getClass().getName() + " (" + activity.getTitle() + ") on SDK "
                + android.os.Build.VERSION.SDK_INT);
        // Starting at the content root leaves the window decor out of the output.
        dump(activity.getWindow().getDecorView().findViewById(android.R.id.content), 0);
    }

    public static void dump(View v, int depth) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // Views whose id has no resource entry throw here and are printed without an id.
            try { line.append(" @id/").append(v.getResources().getResourceEntryName(v.getId())); }
            catch (RuntimeException ignored) { }
        }
        // EditText is a TextView subclass, so it must be tested first to get its hint as well.
        if (v instanceof EditText) {
            line.append(" text=\"").append(((EditText) v).getText()).append("\" hint=\"")
                .append(((EditText) v).getHint()).append('"');
        } else if (v instanceof TextView) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level adds two spaces of indent through depth + 1.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
