package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.*;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.ListView;
import android.widget.TextView;


/** Helpers for list rows: click a row, read a row's text, find a row by text. */
final class ListRows {

    private ListRows() {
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
