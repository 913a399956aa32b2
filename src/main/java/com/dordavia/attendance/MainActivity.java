/*
 * Acts as the licence gate at app start. onCreate first prompts to enable GPS if it is off, then
 * loads any saved licence key from DbHandler's options. With a saved key it verifies locally and
 * moves straight on. Otherwise the Done key or the Submit button sends the typed key and the
 * device's ANDROID_ID to the server in a GET request, and UserVerification_FirstTime compares the
 * key that comes back. After a match it opens Attendance_Activity when no shift is open, or
 * Activity_Checkout when CheckTimeout finds a 'Pending' row. Without a connection, both entry
 * points open Error_Activity instead.
 */
package com.dordavia.attendance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    EditText Licencekey_edittext;

    Button Submitbtn;
    String licencekey;

    TextView Contactus;
    String saved_license_key;

    private RequestQueue mQueue;
    String url;
    // The licence server's address; a test or a run points it at a local stand-in.
    static String server = "https://www.attendance-api.example";
    public static final int REQUEST_ACCESS_COARSE_LOCATION = 1;
    /**
     * Created as a field with the activity as context. The database is only opened by the first
     * GetOption call in onCreate.
     */
    final DbHandler dbHandler = new DbHandler(this);
    public static final int REQUEST_CODE_PERMISSIONS = 101;

    /**
     * Filled from the response's data object in getmethod. Of these fields, this class only reads
     * licensekey_from_server.
     */
    String licensekey_from_server;
    String license_id;
    String user_id;
    String ref_name;
    String location;
    String uid;
    String date_start;
    String date_end;
    String status;
    String date_added;
    String date_modified;


    /**
     * Sent to the server with the key so the licence check is tied to this device.
     */
    String m_androidId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getelement();


        // The GPS check runs before the saved key is loaded or anything is verified.
        statusCheck();
        // Null when no key has been stored yet; this decides whether the local shortcut below
        // runs.
        saved_license_key = dbHandler.GetOption("LICENSE_KEY");

        m_androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        Licencekey_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; any other action returns false so the default
                // handling continues.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (isNetworkAvailable()) {
                        getmethod();

                    }
                    else {
                        Intent intent=new Intent(MainActivity.this, Error_Activity.class);
                        startActivity(intent);

                    }

                    return true;
                }
                return false;
            }
        });


        Contactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact link comes from string resources and opens in whatever app handles
                // ACTION_VIEW.
                String url = getString(R.string.url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);


            }
        });

        // The field is set to the saved key and then compared with that same key, so this path
        // always matches. No server call is made, and the app goes straight to the attendance or
        // checkout screen.
        if(saved_license_key!=null){
            Licencekey_edittext.setText(saved_license_key);
            UserVerification_EveryTime();
        }

        Submitbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (isNetworkAvailable()) {
                    getmethod();

                }
                else {
                    Intent intent=new Intent(MainActivity.this, Error_Activity.class);
                    startActivity(intent);
                }



            }
        });
    }




    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows a toast, reads the key from the field at send time, and builds a new request queue on
     * every call.
     */
    private void getmethod() {
        message("Wait for a Second");
        licencekey = Licencekey_edittext.getText().toString();
        mQueue = Volley.newRequestQueue(this);
        // Uri.encode escapes the typed key, so a space becomes %20; the device id is appended
        // unencoded.
        url = server + "/project/attendence/api-verify?key=" + Uri.encode(licencekey) + "&uid=" + m_androidId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject jsonArray = null;
                        try {
                            // If data or one of its fields is missing, a JSONException is printed.
                            // Fields read before the missing one hold new values and the rest keep
                            // earlier ones. Verification still runs at the end.
                            jsonArray = new JSONObject(String.valueOf(response));
                            JSONObject jsonobject = jsonArray.getJSONObject("data");
                            licensekey_from_server = jsonobject.getString("license_key");
                            license_id = jsonobject.getString("license_id");
                            user_id = jsonobject.getString("user_id");
                            ref_name = jsonobject.getString("ref_name");
                            location = jsonobject.getString("location");
                            uid = jsonobject.getString("uid");
                            date_start = jsonobject.getString("date_start");
                            date_end = jsonobject.getString("date_end");
                            status = jsonobject.getString("status");
                            date_added = jsonobject.getString("date_added");
                            date_modified = jsonobject.getString("date_modified");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        UserVerification_FirstTime();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


            }

        });
        mQueue.add(request);
    }

    /**
     * Compares the field text with the key from the server. String.equals returns false when the
     * server key is null, so a failed parse ends in the invalid branch. Only the first verified
     * key is stored.
     */
    private void UserVerification_FirstTime() {

        licencekey = Licencekey_edittext.getText().toString();
        if (licencekey.equals(licensekey_from_server)) {
            message("Your Licence key is correct");
            String saved_license_key = dbHandler.GetOption("LICENSE_KEY");
            if (saved_license_key == null) {
                dbHandler.InsertOption("LICENSE_KEY", licensekey_from_server);
            }


            // A null from CheckTimeout means no 'Pending' row exists, so a new check-in starts.
            // Otherwise the open shift goes to checkout. Either way this activity finishes so Back
            // does not return to the licence screen.
            if (dbHandler.CheckTimeout() == null) {
                Intent intent = new Intent(this, Attendance_Activity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, Activity_Checkout.class);
                startActivity(intent);

                finish();
            }

        } else {
            message("Invalid License Key");
            dbHandler.DeleteOption("");
        }
    }

    /**
     * Follows the same steps as UserVerification_FirstTime but compares against the key loaded in
     * onCreate instead of the server's reply.
     */
    private void UserVerification_EveryTime() {
        licencekey = Licencekey_edittext.getText().toString();
        if (licencekey.equals(saved_license_key)) {

            // This local variable hides the field and re-reads the option from the database.
            String saved_license_key = dbHandler.GetOption("LICENSE_KEY");
            if (saved_license_key == null) {
                dbHandler.InsertOption("LICENSE_KEY", licensekey_from_server);
            }

            if (dbHandler.CheckTimeout() == null) {
                Intent intent = new Intent(this, Attendance_Activity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, Activity_Checkout.class);
                startActivity(intent);

                finish();
            }

        } else {
            message("Invalid License Key");
            dbHandler.DeleteOption("");
        }
    }

    /**
     * Only the GPS provider is checked; network-based location does not count as enabled here.
     */
    public void statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
    }

    /**
     * setCancelable(false) makes the user choose. Yes opens the system location settings without
     * waiting for a result. No closes the dialog and the app continues without GPS.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    protected void message(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Must run after setContentView, since the listeners in onCreate use these views.
     */
    private void getelement() {
        Licencekey_edittext = findViewById(R.id.Licencekey);
        Submitbtn = findViewById(R.id.Submitbtn);
        Contactus = findViewById(R.id.contact_us);
    }




}
