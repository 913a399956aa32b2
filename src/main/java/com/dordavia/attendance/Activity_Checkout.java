/*
 * Shows when the open check-in started and, on a tap of check-out, stamps the current HH:mm as the
 * out time, stores the worked duration and returns to the check-in screen. CheckIntime supplies
 * the displayed start time and CheckTimeout the id of the row that UpdateTimeout writes.
 */
package com.dordavia.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Check-out screen, opened while a check-in is open. It closes the row that CheckTimeout finds.
 */
public class Activity_Checkout extends AppCompatActivity {

    TextView tvIntime;
    Button btCheckout;
    final DbHandler dbHandler = new DbHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        getelement();
        // Read once when the screen is built and reused in the click handler, so the duration is
        // measured from the time shown; it must be final for the anonymous listener to capture it.
        final String intime = dbHandler.CheckIntime();
        tvIntime.setText(intime);

        btCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same HH:mm pattern as the stored in-time, which is what minutes() parses.
                String outtime = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
                dbHandler.UpdateTimeout(dbHandler.CheckTimeout(), outtime, service_time(intime, outtime));

                Intent intent = new Intent(Activity_Checkout.this, Attendance_Activity.class);
                startActivity(intent);
                // Finishing drops this screen, so Back cannot return to a check-in that is already
                // closed.
                finish();
            }
        });
    }

    /**
     * Hours and minutes from intime to outtime, both HH:mm. An outtime before the intime is on
     * the next day.
     */
    private String service_time(String intime, String outtime) {
        // Example: in 22:30 and out 01:15 give 75 - 1350 = -1275, plus 1440 = 165 minutes,
        // formatted as "02:45"; equal times give "00:00", never "24:00".
        int minutes = minutes(outtime) - minutes(intime);
        if (minutes < 0) {
            minutes += 24 * 60;
        }
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private int minutes(String time) {
        // The text must hold a colon with whole numbers on both sides; without a colon parts[1]
        // throws, and non-digits make parseInt throw.
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private void getelement() {
        tvIntime = findViewById(R.id.tv_intime);
        btCheckout = findViewById(R.id.bt_checkout);
    }
}
