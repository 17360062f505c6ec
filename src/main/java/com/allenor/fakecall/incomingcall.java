package com.allenor.fakecall;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

/**
 * The fake incoming call: shows the caller saved in "FakeCaller_Pref" and rings with the default
 * ringtone. Answer stops the ring and plays the recording saved under "audiopath"; end stops
 * both and closes the screen.
 */
public class incomingcall extends AppCompatActivity {
    Ringtone ringtone;
    /**
     * Null until answer is first pressed, and again once end releases it.
     */
    private MediaPlayer player = null;
    String audiopath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomingcall);
        SharedPreferences sharedPref = getSharedPreferences(callerdata.MY_PREFS_NAME, MODE_PRIVATE);

        // Shown the way callerdata shows it; with no saved picture the layout's placeholder stays.
        String imagepath = sharedPref.getString("savedimagepath", null);
        if (imagepath != null) {
            CircleImageView callerpic = findViewById(R.id.callerpic);
            callerpic.setImageURI(Uri.parse(imagepath));
        }
        ((TextView) findViewById(R.id.caller_name)).setText(sharedPref.getString("name", ""));
        ((TextView) findViewById(R.id.caller_no)).setText(sharedPref.getString("no", ""));
        // Null when nothing was recorded; answer then only stops the ring.
        audiopath = sharedPref.getString("audiopath", null);

        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        // A phone with no default ringtone gives none; the call shows all the same.
        if (ringtone != null) {
            ringtone.play();
        }

        findViewById(R.id.answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRinging();
                // A second press while a player exists does nothing, so at most one player is
                // made.
                if (player == null && audiopath != null) {
                    player = new MediaPlayer();
                    try {
                        player.setDataSource(audiopath);
                        player.prepare();
                        player.start();
                    } catch (IOException e) {
                        // A missing or unreadable file is only logged; the player stays set, so
                        // later presses don't retry.
                        e.printStackTrace();
                    }
                }
            }
        });

        findViewById(R.id.end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRinging();
                if (player != null) {
                    // Without release the recording would keep playing after the screen closes.
                    player.release();
                    player = null;
                }
                finish();
            }
        });
    }

    /**
     * Both buttons call this; with no ringtone it does nothing.
     */
    private void stopRinging() {
        if (ringtone != null) {
            ringtone.stop();
        }
    }
}
