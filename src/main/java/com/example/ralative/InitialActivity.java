/*
 * Shows the start screen and wires its two buttons to explicit intents: wifi_test starts
 * MainActivity and bt_test starts SecondActivity, neither with extras. This screen is not
 * finished, so it stays underneath on the back stack.
 */
package com.example.ralative;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Start screen: one button opens the WiFi RF test (MainActivity), the other the Bluetooth test
 * (SecondActivity).
 */
public class InitialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_initial);

        Button mbwifi = findViewById(R.id.wifi_test);
        Button mbbt = findViewById(R.id.bt_test);
        mbwifi.setOnClickListener(v -> startActivity(new Intent(InitialActivity.this, MainActivity.class)));
        mbbt.setOnClickListener(v -> startActivity(new Intent(InitialActivity.this, SecondActivity.class)));
    }
}
