/*
 * Drives the check-in and check-out screens end to end under Robolectric, then checks the stored
 * rows through DbHandler. The first test makes two rounds, each time building the next screen from
 * the intent the previous one started, and ends on the record list. The second test seeds rows
 * directly and checks that check-out closes only the open row and wraps past midnight.
 */
package com.dordavia.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/** Jobs 6, 7 and 8, started behind the licence check from Attendance_Activity. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    /**
     * The assertions rely on this handler seeing the rows the activities write.
     */
    private final DbHandler db = new DbHandler(RuntimeEnvironment.getApplication());

    @Test
    public void twoCheckInsAndOutsAreListedThisMonth() {
        Activity screen = Robolectric.buildActivity(Attendance_Activity.class).setup().get();
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.bt_checkin).performClick();
            assertTrue(screen.isFinishing());
            // The next screen is built only from the intent this one started, so a wrong target
            // fails inside open.
            screen = open(screen, Activity_Checkout.class);
            assertEquals(db.CheckIntime(), ((TextView) screen.findViewById(R.id.tv_intime)).getText().toString());
            screen.findViewById(R.id.bt_checkout).performClick();
            assertTrue(screen.isFinishing());
            screen = open(screen, Attendance_Activity.class);
        }

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so adding 1 gives the 1 to 12 month that GetUsers
        // takes.
        ArrayList<HashMap<String, String>> rows = db.GetUsers(now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));
        assertEquals(2, rows.size());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.getTime());
        for (HashMap<String, String> row : rows) {
            assertEquals(today, row.get("date"));
            assertTrue(row.get("intime").matches("\\d\\d:\\d\\d"));
            assertTrue(row.get("outtime").matches("\\d\\d:\\d\\d"));
            // Both clicks fall in the same run, so the duration is 00:00, or 00:01 if a minute
            // turns between them.
            assertTrue(row.get("service_time").matches("00:0[01]"));
        }

        screen.findViewById(R.id.bt_records).performClick();
        ListView list = open(screen, UserRecord.class).findViewById(R.id.lvNewDevices);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void checkoutClosesTheOpenCheckInPastMidnight() {
        // The closed row is seeded first; later asserts expect it at index 0 and the open row at
        // index 1.
        db.InsertUser("2024-03-14", "08:00", "16:00", "08:00");
        Calendar later = Calendar.getInstance();
        // An in-time one hour ahead makes the check-out time about 60 minutes earlier: -60 + 1440
        // = 1380 minutes, or "23:00", or "23:01" if a minute passes before the click.
        later.add(Calendar.HOUR_OF_DAY, 1);
        String intime = new SimpleDateFormat("HH:mm", Locale.US).format(later.getTime());
        // InsertUser returns the new row id, kept as text to compare with the "user_id" column.
        String id = String.valueOf(db.InsertUser("2024-03-14", intime, "Pending", null));

        Activity_Checkout screen = Robolectric.buildActivity(Activity_Checkout.class).setup().get();
        assertEquals(intime, ((TextView) screen.findViewById(R.id.tv_intime)).getText().toString());
        screen.findViewById(R.id.bt_checkout).performClick();

        ArrayList<HashMap<String, String>> rows = db.GetUsers(3, 2024);
        assertEquals(id, rows.get(1).get("user_id"));
        assertTrue(rows.get(1).get("service_time"), rows.get(1).get("service_time").matches("23:0[01]"));
        // The closed row's service time must stay as seeded.
        assertEquals("08:00", rows.get(0).get("service_time"));
    }

    /**
     * Fails if the screen started nothing, or started another activity than the one expected.
     */
    private <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
