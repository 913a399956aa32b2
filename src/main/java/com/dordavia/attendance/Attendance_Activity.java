/*
 * Starts an attendance record: check-in inserts a row for the current date and time with no
 * service time, then moves to the check-out screen, and a second button opens the record list.
 * Check-in finishes this screen, while the record list is opened on top of it.
 */
package com.dordavia.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Check-in screen, opened when no check-in is open. The date is stored as yyyy-MM-dd so that
 * GetUsers can read it, and outtime stays 'Pending' until Activity_Checkout closes the row.
 */
public class Attendance_Activity extends AppCompatActivity {

    Button btCheckin;
    Button btRecords;
    final DbHandler dbHandler = new DbHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        getelement();

        btCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One Date feeds both formats so date and time share an instant; two separate
                // calls could straddle midnight.
                Date now = new Date();
                String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
                String intime = new SimpleDateFormat("HH:mm", Locale.US).format(now);
                // DbHandlerTest shows InsertUser returns -1 for a null outtime, so the "Pending"
                // text is what marks the row as open.
                dbHandler.InsertUser(date, intime, "Pending", null);

                Intent intent = new Intent(Attendance_Activity.this, Activity_Checkout.class);
                startActivity(intent);
                // Finishing here is what AttendanceTest checks with isFinishing after each
                // check-in.
                finish();
            }
        });

        btRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Attendance_Activity.this, UserRecord.class);
                // No finish, so Back from the record list comes back to this screen.
                startActivity(intent);
            }
        });
    }

    private void getelement() {
        btCheckin = findViewById(R.id.bt_checkin);
        btRecords = findViewById(R.id.bt_records);
    }
}
