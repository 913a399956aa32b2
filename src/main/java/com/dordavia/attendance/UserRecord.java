/*
 * Lists the attendance log rows of one chosen month and year. The month and year live in fields;
 * each spinner selection updates one of them and calls fillRecord. fillRecord queries
 * DbHandler.GetUsers and binds each row's date, intime and outtime to the row layout. onCreate
 * starts both fields at the current month and year before the first load.
 */
package com.dordavia.attendance;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class UserRecord extends AppCompatActivity {
    Spinner spinnermonth;
    Spinner spinneryear;
    /**
     * Created as a field with the activity as context; the database opens on the first GetUsers
     * call.
     */
    final DbHandler dbHandler = new DbHandler(this);
    ListAdapter adapter;
    int month;
    int year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_record);
        getelements();
        monthspinner();
        // Calendar.MONTH counts from zero, so March gives 2. That value is used directly as the
        // spinner index, while month gets 3, the 1-based value GetUsers expects.
        int m = Calendar.getInstance().get(Calendar.MONTH);
        int yy = Calendar.getInstance().get(Calendar.YEAR);
        month = m + 1;
        year = yy;

        // Both spinners are set up before the first fillRecord so the list opens on the current
        // period.
        yearspinner(yy);
        spinnermonth.setSelection(m);

        fillRecord();
    }

    /**
     * Builds a new adapter on every call instead of changing the old one. The keys map in order to
     * lvDate, lvInTime and lvOutTime. service_time and user_id are fetched but not shown.
     */
    private void fillRecord() {
        ArrayList<HashMap<String, String>> LogList = dbHandler.GetUsers(month, year);
        ListView lv = findViewById(R.id.lvNewDevices);
        String[] keys = {"date", "intime", "outtime"};
        adapter = new SimpleAdapter(UserRecord.this, LogList, R.layout.user_adaptor_view, keys, new int[]{R.id.lvDate, R.id.lvInTime, R.id.lvOutTime});
        lv.setAdapter(adapter);
    }

    private void monthspinner() {
        ArrayList<String> montharrayList = new ArrayList<String>();
        montharrayList.add("January");
        montharrayList.add("February");
        montharrayList.add("March");
        montharrayList.add("April");
        montharrayList.add("May");
        montharrayList.add("June");
        montharrayList.add("July");
        montharrayList.add("August");
        montharrayList.add("September");
        montharrayList.add("October");
        montharrayList.add("November");
        montharrayList.add("December");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, montharrayList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnermonth.setAdapter(arrayAdapter);
        spinnermonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Spinner positions follow the list order, so position 0 (January) becomes month
                // 1.
                month = position + 1;
                fillRecord();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * Offers a fixed list of year labels. The current year is preselected by matching its text,
     * while the year field was already set from the calendar in onCreate.
     */
    private void yearspinner(int yy) {
        ArrayList<String> yeararrayList = new ArrayList<String>();
        yeararrayList.add("2020");
        yeararrayList.add("2021");
        yeararrayList.add("2022");
        yeararrayList.add("2023");
        yeararrayList.add("2024");
        yeararrayList.add("2025");
        yeararrayList.add("2026");
        yeararrayList.add("2027");
        yeararrayList.add("2028");
        yeararrayList.add("2029");
        yeararrayList.add("2030");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yeararrayList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinneryear.setAdapter(arrayAdapter);

        int spinnerPosition = arrayAdapter.getPosition(String.valueOf(yy));
        spinneryear.setSelection(spinnerPosition);
        spinneryear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the selected label and parses it, so "2024" becomes the year 2024 passed
                // to GetUsers.
                String selectedYear = adapterView.getItemAtPosition(position).toString();
                year = Integer.parseInt(selectedYear);
                fillRecord();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

    }
    private void getelements() {
        spinnermonth = findViewById(R.id.spinnermonth);
        spinneryear = findViewById(R.id.spinneryear);
    }

}
