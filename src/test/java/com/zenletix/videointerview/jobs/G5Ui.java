package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.*;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.LoginActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.activity.SplashScreenActivity;

import java.io.File;

/** Helpers of group g5's tests: first run and login, table sizes, drawer and list rows. */
final class G5Ui {

    private G5Ui() {
    }

    /**
     * AppDriver.firstRun, except that Done is tapped only once the walkthrough's downloads
     * (reference data, then text and search suggestions) are stored. They are written by
     * background tasks, and DBAdapter keeps one database handle for all its instances, so the
     * login screen's own database use while they run can close the handle under them and leave
     * a transaction open that locks the database.
     */
    static LoginActivity firstRun() {
        backend().reset();
        assertTrue(launch() instanceof LoginActivity);
        SplashScreenActivity splash = next(SplashScreenActivity.class);
        for (int i = 0; i < 4; i++) click(splash, R.id.txt_walkthrough_skip);
        waitUntil("walkthrough Done", () -> splash.findViewById(R.id.txt_walkthrough_done).getVisibility() == View.VISIBLE);
        waitUntil("walkthrough downloads", () -> rows("text_suggestion") == 10 && rows("search_suggestion") == 5);
        click(splash, R.id.txt_walkthrough_done);
        LoginActivity login = next(LoginActivity.class);
        waitUntil("login screen", () -> login.findViewById(R.id.txt_login) != null);
        return login;
    }

    /** AppDriver.loginAs over the first run above. */
    static MainActivity login(String email, String password) {
        LoginActivity login = firstRun();
        submitLogin(login, email, password);
        MainActivity main = next(MainActivity.class);
        waitUntil("home screen", () -> fragment(main, R.id.frame_main) != null);
        return main;
    }

    /** Rows of an app table, read over a connection of its own that leaves the app's handle alone. */
    static long rows(String table) {
        File file = app().getDatabasePath("EP_db");
        if (!file.exists()) return 0;
        SQLiteDatabase read = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(read, table);
        } finally {
            read.close();
        }
    }

    /** Taps the drawer row with the given label, as the user does from the navigation drawer. */
    static void openDrawerItem(MainActivity main, int labelRes) {
        ListView drawer = main.findViewById(R.id.list_drawer);
        String label = main.getString(labelRes);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (label.equals(drawer.getAdapter().getItem(i))) {
                clickRow(drawer, i);
                return;
            }
        }
        fail("no drawer item " + label);
    }

    static void clickRow(ListView list, int position) {
        assertTrue(list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position)));
        idle();
    }

    /** Text of a view in the row the list shows at the position. */
    static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Position of the row whose view shows the text; fails when no row does. */
    static int rowWithText(ListView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(rowText(list, i, id))) return i;
        }
        fail("no row " + text);
        return -1;
    }
}
