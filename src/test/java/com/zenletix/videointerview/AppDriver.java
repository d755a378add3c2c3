package com.zenletix.videointerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenletix.videointerview.activity.LoginActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.SplashScreenActivity;
import com.zenletix.videointerview.fragment.HomeTileFragment;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Drives the app the way a user and the Android host would: launches the manifest's launcher
 * activity, starts the activities and services the app asks for, types and taps, and waits for
 * the backend replacement's answers (Volley and AsyncTask deliver on the main looper).
 */
public final class AppDriver {

    /** The seeded user of stubs/backend/data.json with a complete profile. */
    public static final String USER = "test.user@mail.example";
    public static final String PASSWORD = "secret1";

    private AppDriver() {
    }

    public static BackendServer backend() {
        return BackendServer.ensureStarted();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails after 15 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.nanoTime() + 15_000_000_000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.nanoTime() > deadline) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * At a test's end, idles the main looper until it and the background tasks have been quiet
     * for 300 ms (at most 15 s): a server answer or task result still in flight would otherwise be
     * delivered while the host sets up the next test, when there is no application.
     */
    public static void settle() {
        long quietSince = System.nanoTime();
        long deadline = quietSince + 15_000_000_000L;
        while (System.nanoTime() - quietSince < 300_000_000L && System.nanoTime() < deadline) {
            if (!shadowOf(Looper.getMainLooper()).isIdle() || !backgroundTasksIdle()) {
                quietSince = System.nanoTime();
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether no AsyncTask of the app runs or waits to run. */
    private static boolean backgroundTasksIdle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
    }

    /** Launches the app from its launcher intent, as the home screen does. */
    public static Activity launch() {
        backend();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(launch);
    }

    /** The host's part of startActivity: creates, starts and resumes the activity of the intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app has asked for an activity of the given class and starts it. */
    public static <T extends Activity> T next(Class<T> expected) {
        final Intent[] found = {null};
        waitUntil("start of " + expected.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && expected.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return start(found[0]);
    }

    /** The host's part of startService: runs each service the app started since the last call. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
                idle();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * First run of a fresh install against a fresh backend: launcher → walkthrough (reference data
     * from the backend) → Done → login screen. Done is tapped once the walkthrough's downloads
     * (reference data, then text and search suggestions, the last link) are stored: they are
     * written by background tasks, and DBAdapter keeps one database handle for all its instances,
     * so the login screen's own database use while they run could close the handle under them.
     */
    public static LoginActivity firstRun() {
        // background work a previous test left running would write into this test's database
        waitUntil("previous background tasks", AppDriver::backgroundTasksIdle);
        backend().reset();
        Activity first = launch();
        assertTrue(first instanceof LoginActivity);
        SplashScreenActivity splash = next(SplashScreenActivity.class);
        for (int i = 0; i < 4; i++) click(splash, R.id.txt_walkthrough_skip);
        waitUntil("walkthrough Done", () -> splash.findViewById(R.id.txt_walkthrough_done).getVisibility() == View.VISIBLE);
        waitUntil("walkthrough downloads", () -> rows("search_suggestion") > 0);
        click(splash, R.id.txt_walkthrough_done);
        LoginActivity login = next(LoginActivity.class);
        waitUntil("login screen", () -> login.findViewById(R.id.txt_login) != null);
        return login;
    }

    /** Types the e-mail and password on the login screen and taps Log in. */
    public static void submitLogin(Activity login, String email, String password) {
        type(login, R.id.edit_txt_login_email, email);
        type(login, R.id.edit_txt_pwd, password);
        click(login, R.id.txt_login);
    }

    /**
     * From a fresh install to the main screen, logged in as the given user, once the main screen
     * has the AWS token it fetches on opening (uploads and question images need it).
     */
    public static MainActivity loginAs(String email, String password) {
        LoginActivity login = firstRun();
        submitLogin(login, email, password);
        MainActivity main = next(MainActivity.class);
        waitUntil("home screen", () -> fragment(main, R.id.frame_main) != null);
        waitUntil("AWS token", () -> rows("AWS_Token") > 0);
        return main;
    }

    public static MainActivity loginAsUser() {
        return loginAs(USER, PASSWORD);
    }

    /**
     * Rows of an app table, read over a connection of its own that leaves the app's handle alone;
     * 0 while the app's background work holds the database locked.
     */
    public static long rows(String table) {
        File file = app().getDatabasePath("EP_db");
        if (!file.exists()) return 0;
        SQLiteDatabase read = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(read, table);
        } catch (SQLiteDatabaseLockedException busy) {
            return 0;
        } finally {
            read.close();
        }
    }

    /** Taps the row of the main screen's navigation drawer with the label. */
    public static void openDrawerItem(MainActivity main, int labelRes) {
        ListView drawer = (ListView) main.findViewById(R.id.list_drawer);
        String label = main.getString(labelRes);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (label.equals(drawer.getItemAtPosition(i))) {
                drawer.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + label);
    }

    /** Waits for the home screen's section 1 job cards and returns their container. */
    public static ViewGroup homeCards(MainActivity main) {
        waitForFragment(main, R.id.frame_main, HomeTileFragment.class);
        ViewGroup cards = (ViewGroup) main.findViewById(R.id.linear_horizontal_section_1);
        waitUntil("section 1 cards", () -> cards.getChildCount() > 0);
        return cards;
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + name(id), view);
        assertTrue(name(id) + " not clickable", view.performClick());
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        TextView view = (TextView) activity.findViewById(id);
        assertNotNull("no view " + name(id), view);
        view.setText(text);
    }

    public static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        assertNotNull("no view " + name(id), view);
        return view.getText().toString();
    }

    public static void assertShown(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + name(id), view);
        assertEquals(name(id) + " shown", View.VISIBLE, view.getVisibility());
    }

    /** Waits until the latest alert dialog shows the message (a progress dialog may come first) and returns it. */
    public static AlertDialog waitForDialog(String message) {
        waitUntil("dialog \"" + message + "\"", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The fragment currently shown in the container. */
    public static Fragment fragment(Activity activity, int containerId) {
        return activity.getFragmentManager().findFragmentById(containerId);
    }

    /** Waits for the container to show a fragment of the given class and returns it. */
    public static <T extends Fragment> T waitForFragment(Activity activity, int containerId, Class<T> cls) {
        waitUntil(cls.getSimpleName(), () -> cls.isInstance(fragment(activity, containerId)));
        return cls.cast(fragment(activity, containerId));
    }

    private static String name(int id) {
        return app().getResources().getResourceEntryName(id);
    }
}
