package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.*;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.MainActivity;

/** Helpers of group g5's tests: drawer and list rows. */
final class G5Ui {

    private G5Ui() {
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
