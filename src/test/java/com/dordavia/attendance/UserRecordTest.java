/*
 * Seeds four attendance rows around the current month and checks that UserRecord's list shows only
 * those of the month and year picked, first as it opens and then after another month is chosen.
 * Rows are compared in adapter order as "date intime outtime" text.
 */
package com.dordavia.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UserRecordTest {

    @Test
    public void listsOnlyThePickedMonthAndYear() {
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH) + 1;
        // The following month, wrapping: 12 % 12 + 1 = 1, so December pairs with January of the
        // same year.
        int other = month % 12 + 1;
        int year = now.get(Calendar.YEAR);
        DbHandler db = new DbHandler(RuntimeEnvironment.getApplication());
        db.InsertUser(day(year, month, 3), "09:00", "17:00", "08:00");
        // Same month one year earlier, to prove the year is filtered too.
        db.InsertUser(day(year - 1, month, 3), "09:30", "17:00", "07:30");
        // The open "Pending" row must still be listed.
        db.InsertUser(day(year, month, 12), "10:00", "Pending", null);
        db.InsertUser(day(year, other, 5), "11:00", "18:00", "07:00");

        UserRecord screen = Robolectric.buildActivity(UserRecord.class).setup().get();
        // Runs posted main-thread work, such as the spinner's first selection callback, before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.lvNewDevices);
        // The screen is expected to open on the current month and year.
        assertRows(list.getAdapter(), day(year, month, 3) + " 09:00 17:00", day(year, month, 12) + " 10:00 Pending");

        ((Spinner) screen.findViewById(R.id.spinnermonth)).setSelection(other - 1);
        // Lets the spinner's selection listener run so the list reloads for the new month.
        shadowOf(Looper.getMainLooper()).idle();
        assertRows(list.getAdapter(), day(year, other, 5) + " 11:00 18:00");
    }

    private static String day(int year, int month, int day) {
        // Zero-padded to match the yyyy-MM-dd dates the rows are stored with.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /**
     * Casts each item to HashMap<String, String>, so the adapter must hold the row maps that
     * GetUsers returns.
     */
    private static void assertRows(ListAdapter adapter, String... rows) {
        assertEquals(rows.length, adapter.getCount());
        for (int i = 0; i < rows.length; i++) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> row = (HashMap<String, String>) adapter.getItem(i);
            assertEquals(rows[i], row.get("date") + " " + row.get("intime") + " " + row.get("outtime"));
        }
    }
}
