/*
 * Exercises DbHandler's attendance rows, name/value options and lr ids directly on the application
 * context. Each test builds its own state and, by its first asserts, expects to start with none,
 * then checks query results before and after updates and deletes.
 */
package com.dordavia.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DbHandlerTest {
    private final DbHandler db = new DbHandler(RuntimeEnvironment.getApplication());

    @Test
    public void attendanceRows() {
        long march = db.InsertUser("2024-03-15", "09:00", "17:30", "08:30");
        long april = db.InsertUser("2024-04-02", "08:00", "Pending", null);
        long open = db.InsertUser("2024-03-20", "10:15", "Pending", null);
        // A null outtime makes InsertUser return -1 instead of a row id.
        assertEquals(-1, db.InsertUser("2024-03-21", "10:00", null, null));

        // Only the March 2024 rows come back: the open "Pending" row is included, and the April
        // row is not.
        ArrayList<HashMap<String, String>> rows = db.GetUsers(3, 2024);
        assertEquals(2, rows.size());
        assertEquals(String.valueOf(march), rows.get(0).get("user_id"));
        assertEquals("08:30", rows.get(0).get("service_time"));
        assertEquals("2024-03-20", rows.get(1).get("date"));
        assertTrue(db.GetUsers(3, 2025).isEmpty());
        assertEquals(1, db.GetUsers(4, 2024).size());

        // The newest open row is the one a check-out closes.
        assertEquals(String.valueOf(open), db.CheckTimeout());
        assertEquals("10:15", db.CheckIntime());
        // UpdateTimeout returns the number of rows changed.
        assertEquals(1, db.UpdateTimeout(String.valueOf(open), "12:00", "01:45"));
        // Once the newer open row is closed, CheckTimeout falls back to the older open April row.
        assertEquals(String.valueOf(april), db.CheckTimeout());
        assertEquals("08:00", db.CheckIntime());

        // UpdateUser sets only date, intime and outtime; the stored service_time stays 08:30, and
        // the new date keeps the row in March.
        assertEquals(1, db.UpdateUser("2024-03-16", "09:05", "17:00", String.valueOf(march)));
        HashMap<String, String> row = db.GetUserById(String.valueOf(march)).get(0);
        assertEquals("2024-03-16", row.get("date"));
        assertEquals("09:05", row.get("intime"));
        assertEquals("17:00", row.get("outtime"));
        // GetUserById rows carry no "service_time" key, unlike GetUsers rows.
        assertFalse(row.containsKey("service_time"));
        assertEquals("08:30", db.GetUsers(3, 2024).get(0).get("service_time"));

        // An unknown id changes 0 rows, and GetUserById gives an empty list rather than null.
        assertEquals(0, db.UpdateUser("2024-03-16", "09:05", "17:00", "999"));
        assertTrue(db.GetUserById("999").isEmpty());
        db.DeleteUser(String.valueOf(march));
        assertTrue(db.GetUserById(String.valueOf(march)).isEmpty());
        db.DeleteUser(String.valueOf(april));
        // With one open row closed and the other deleted, both checks return null.
        assertNull(db.CheckTimeout());
        assertNull(db.CheckIntime());
    }

    @Test
    public void options() {
        long first = db.InsertOption("LICENSE_KEY", "first");
        // Duplicate names are accepted; GetOption returns the value inserted first.
        db.InsertOption("LICENSE_KEY", "second");
        long other = db.InsertOption("colour", "blue");
        assertEquals("first", db.GetOption("LICENSE_KEY"));
        assertNull(db.GetOption("missing"));

        // UpdateOption takes the row id first, then the name and the new value.
        assertEquals(1, db.UpdateOption(String.valueOf(other), "colour", "red"));
        assertEquals("red", db.GetOption("colour"));
        assertEquals(0, db.UpdateOption("999", "colour", "green"));

        db.DeleteOption(String.valueOf(first));
        assertEquals("second", db.GetOption("LICENSE_KEY"));
        // delete_options clears every name, not just one.
        db.delete_options();
        assertNull(db.GetOption("LICENSE_KEY"));
        assertNull(db.GetOption("colour"));
    }

    @Test
    public void lrIds() {
        // CheckLr_id gives null when empty and the latest inserted id otherwise.
        assertNull(db.CheckLr_id());
        db.Insertlr("lr-1");
        db.Insertlr("lr-2");
        assertEquals("lr-2", db.CheckLr_id());
        db.delete_lr_id();
        assertNull(db.CheckLr_id());
    }
}
