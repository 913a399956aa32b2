/*
 * Shows a retry screen for when there is no connection. Pressing the button checks the active
 * network again. If connected, it starts MainActivity and finishes itself so Back does not come
 * back here; if not, it shows a short toast and stays.
 */
package com.dordavia.attendance;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Error_Activity extends AppCompatActivity {

    Button btTryagain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_);

        btTryagain=findViewById(R.id.bt_try_again);
        btTryagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isNetworkAvailable()) {
                    Intent intent = new Intent(Error_Activity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(Error_Activity.this, "Internet not available", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * The device counts as online only when there is an active network that reports connected.
     * getActiveNetworkInfo returns null when there is no network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
