/*
 * Schedules the fake call. Picking a delay in the spinner sets an alarm that sends a broadcast to
 * BroadCastReviever after that many seconds. The spinner shows a blank first entry followed by 10,
 * 20 and 30 seconds and 1 minute. Each pick sets timeInSec and calls startAlert, and the spinner
 * is reset to the blank entry. Back shows a ready interstitial first and closes the screen when it
 * is hidden.
 */
package com.allenor.fakecall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class schedulecall extends AppCompatActivity implements MaxAdListener {
    Context context;
    public static final String TAG = "";
    Spinner minutes;
    final ArrayList<String> timelist = new ArrayList<>();
    ArrayAdapter adapter;
    /**
     * Delay in seconds for the next alarm, set by the spinner listener just before startAlert
     * reads it.
     */
    int timeInSec;
    private MaxInterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedulecall);
        context = this;
        createInterstitialAd();

        minutes = findViewById(R.id.time_spinner);

        // The blank entry at position 0 is the starting selection, so the selection callback made
        // when the adapter is attached matches no branch and schedules nothing.
        timelist.add("");
        timelist.add("10 Sec");
        timelist.add("20 Sec");
        timelist.add("30 Sec");
        timelist.add("1 Minute");

        adapter = new ArrayAdapter<>(this, R.layout.spinner_item, timelist);
        minutes.setAdapter(adapter);

        minutes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String selectedItem = timelist.get(position);
                // Back to the blank entry, which schedules nothing, so that picking the same
                // entry again gives a new callback.
                minutes.setSelection(0, false);
                // Matching is on the exact label text, so a label changed in timelist must be
                // changed here too or that pick schedules nothing.
                if (selectedItem.equals("10 Sec")) {
                    timeInSec = 10;
                    startAlert();
                } else if (selectedItem.equals("20 Sec")) {
                    timeInSec = 20;
                    startAlert();
                } else if (selectedItem.equals("30 Sec")) {
                    timeInSec = 30;
                    startAlert();
                } else if (selectedItem.equals("1 Minute")) {
                    timeInSec = 60;
                    startAlert();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }


    public void startAlert() {


        Intent intent = new Intent(this, BroadCastReviever.class);
        // Request code 234 with the same intent yields the same PendingIntent each time, so a new
        // pick replaces an alarm still pending instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // RTC_WAKEUP wakes the device and setExactAndAllowWhileIdle fires on time even when
            // idle; the trigger is now plus timeInSec times 1000 ms, so a 30-second pick fires
            // 30000 ms later.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (timeInSec * 1000), pendingIntent);
            Log.d(TAG, "startAlert: above lolipop");
        } else {
            // Before Android 6.0 a plain set is used, which from Android 4.4 on may be delivered
            // later than requested.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (timeInSec * 1000), pendingIntent);
            Log.d(TAG, "startAlert: below lolipop");
        }
        Toast.makeText(this, "You will recieve call in " + (timeInSec) + " seconds", Toast.LENGTH_LONG).show();
    }

    /**
     * Counts consecutive failed ad loads; onAdLoaded resets it and onAdLoadFailed uses it to
     * lengthen the retry delay.
     */
    private int retryAttempt;
    /**
     * Called from onCreate, so interstitialAd is set before onBackPressed reads it.
     */
    void createInterstitialAd(){
        Log.d(TAG, "createInterstitialAd: Tapping away");
        interstitialAd = new MaxInterstitialAd( "YOUR_SCHEDULECALL_AD_UNIT_ID", this );
        interstitialAd.setListener(this);
        interstitialAd.loadAd();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, int errorCode) {
        retryAttempt++;
        // Delay is 2 to the power of min(6, retryAttempt) seconds: attempt 1 waits 2 s and attempt
        // 6 and later wait 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        new Handler().postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                interstitialAd.loadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // Calls the superclass back handling directly, so dismissing the ad closes the screen
        // instead of showing the ad again.
        super.onBackPressed();
    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, int errorCode) {

    }

    @Override
    public void onBackPressed() {
        // When an ad is ready, closing waits until onAdHidden; otherwise the screen closes at
        // once.
        if ( interstitialAd.isReady() )
        {
            interstitialAd.showAd();

        }else {
            super.onBackPressed();
        }
    }
}
