/*
 * Launcher screen with three buttons, each starting one of the callerdata, recordaudio and
 * schedulecall screens. opens attaches one click listener per button, so adding a screen takes one
 * more opens call in onCreate.
 */
package com.allenor.fakecall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: one button for each of the three screens.
 */
public class mainactivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any opens call, because opens finds its button in this
        // layout.
        setContentView(R.layout.activity_main);
        opens(R.id.callerdata_button, callerdata.class);
        opens(R.id.recordaudio_button, recordaudio.class);
        opens(R.id.schedulecall_button, schedulecall.class);
    }

    /**
     * screen is captured by the listener, and each click starts a new activity of that class from
     * this one.
     */
    private void opens(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mainactivity.this, screen));
            }
        });
    }
}
