/*
 * Records a voice clip from the microphone and keeps a copy whose path is stored under "audiopath"
 * in the "FakeCaller_Pref" preferences. The record button switches between startRecording and
 * stopRecording on a working file, testfile.3gp, in the app's external files folder. The play
 * button plays that file or stops it. Save stops any recording, clears recorded_audio, copies the
 * working file there under a random name and finishes with RESULT_OK. The recording, has_recorded
 * and player_is_playing flags and the recorder and player fields carry state between these
 * handlers. Back shows a ready interstitial first and closes the screen when it is hidden.
 */
package com.allenor.fakecall;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class recordaudio extends AppCompatActivity implements MaxAdListener {
    public static final String TAG = "";
    /**
     * All three are requested together, and recording starts only when every one of them is
     * granted.
     */
    String[] PERMISSIONS_RECORD_CLICK = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    ImageButton recordbutton, playbutton;
    Button save;
    private MediaPlayer player = null;
    /**
     * Gates the play button; set after a stop that kept audio and cleared by stopRecording when
     * stop fails.
     */
    boolean has_recorded=false;

    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;

    int PERMISSION_ALL = 1;

    /**
     * Static, so it keeps its value across instances of this screen in the same process; save only
     * checks that it is non-null.
     */
    private static String fileName;
    public static final String MY_PREFS_NAME = "FakeCaller_Pref";
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    /**
     * Lets startPlaying toggle: false means the next press starts playback, true means it stops
     * it.
     */
    boolean player_is_playing = false;
    private MaxInterstitialAd interstitialAd;

    /**
     * audio_file_path is set by SaveAudio to the copy's path and is what gets stored under
     * "audiopath".
     */
    String audio_file_path,audiopath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordaudio);
        sharedPref = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        editor = sharedPref.edit();
        createInterstitialAd();
        recordbutton = findViewById(R.id.record_button);
        save = findViewById(R.id.save);

        recordbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Click is happening", Toast.LENGTH_SHORT).show();
                // After the prompt nothing is started, so the user presses record again once
                // permissions are granted.
                if (!hasPermissions(recordaudio.this, PERMISSIONS_RECORD_CLICK)) {
                    ActivityCompat.requestPermissions(recordaudio.this, PERMISSIONS_RECORD_CLICK, PERMISSION_ALL);
                    Log.d(TAG, "onClick: control is here");
                } else {
                    if (!recording) {
                        recordbutton.setImageResource(R.drawable.ic_mic_on_black_24dp);
                        // Each recording goes to the same working file, so a new take replaces the
                        // previous one.
                        fileName = getExternalFilesDir(null) + "/testfile.3gp";
                        onRecord(true);
                        // A null recorder means startRecording could not prepare; the icon is
                        // reset and recording stays false, so the next press tries to start again.
                        if (recorder == null) {
                            recordbutton.setImageResource(R.drawable.ic_mic_off_black_58dp);
                            return;
                        }
                        recording = true;
                        Toast.makeText(getApplicationContext(), "Mic is On", Toast.LENGTH_SHORT).show();
                    } else {
                        recording = false;
                        // Set before stopRecording, which clears it again if stop fails, so the
                        // value left after this branch comes from stopRecording.
                        has_recorded=true;
                        stopRecording();
                        recordbutton.setImageResource(R.drawable.ic_mic_off_black_58dp);
                        Toast.makeText(getApplicationContext(), "Mic is Off", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        playbutton = findViewById(R.id.playbutton);
        playbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running recording is finished first so the player reads a complete file.
                if (recording) {
                    recording = false;
                    recordbutton.setImageResource(R.drawable.ic_mic_off_black_58dp);
                    stopRecording();
                }
                if (has_recorded){
                    startPlaying();
                }else {
                    Toast.makeText(getApplicationContext(),"You haven't recorded anything",Toast.LENGTH_SHORT).show();
                }

            }
        });


        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null only while record has not been pressed in this process.
                if (fileName != null) {
                    // A running recording is stopped first, as play does, so the whole file is
                    // copied and the microphone is let go.
                    if (recording) {
                        recording = false;
                        recordbutton.setImageResource(R.drawable.ic_mic_off_black_58dp);
                        stopRecording();
                    }
                    // Clears recorded_audio before the copy so the folder holds only the newly
                    // saved clip.
                    deletefiles();
                    // If the copy fails, nothing is stored and the screen stays open.
                    if (!SaveAudio( )) {
                        Toast.makeText(getApplicationContext(), "Audio could not be saved", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reached only after SaveAudio returned true, so the stored path names a file
                    // that was copied.
                    editor.putString("audiopath",audio_file_path);
                    editor.apply();
                    Toast.makeText(getApplicationContext(),"Audio is saved successfully "+audio_file_path,Toast.LENGTH_SHORT).show();
                    // The empty result intent only signals success; the path itself is read from
                    // preferences.
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();


                } else {
                    Toast.makeText(getApplicationContext(), "You haven't recorded anything", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Returns false at the first permission not granted and true otherwise, so an empty list, a
     * null context or a null array all give true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;

                }
            }
            Log.d(TAG, "hasPermissions: control is in if block");
        }
        Log.d(TAG, "hasPermissions: control is out of if block");
        return true;
    }

    /**
     * start true begins a recording, false ends one.
     */
    private void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }





    /**
     * listFiles returns null when recorded_audio does not exist yet, so a first save deletes
     * nothing.
     */
    public void deletefiles() {
        File dir = new File(this.getExternalFilesDir(null).toString() + "/recorded_audio");
        File[] children = dir.listFiles();
        if (children != null)
            DeleteTempDir(children);

    }

    /**
     * Plain files are deleted directly; for a directory, its listing is passed back into this
     * method so files nested inside are deleted as well.
     */
    public void DeleteTempDir(File[] children) {

        for (File f : children) {
            if (f.isDirectory()) {
                System.out.println("Directory: " + f.getName());
                Log.d(TAG, "DeleteTempDir: deleted " + f.delete() + " length is " + f.length());
                File[] files = f.listFiles();
                if (files == null) {
                    System.out.println("This Directory Does not contain any file and it is null");
                } else {
                    System.out.println("This Directory length is not zero" + files.length);
                    f.delete();
                    DeleteTempDir(f.listFiles());

                }
            } else {
                f.delete();
                System.out.println("File: for deletion " + f.getName());
            }
        }
    }


    private void startPlaying() {

        // A fresh MediaPlayer is made for each play, since stopPlayer releases the previous one.
        if (!player_is_playing) {
            player = new MediaPlayer();
            try {
                playbutton.setImageResource(R.drawable.ic_pause_circle_outline_black_48dp);
                player.setDataSource(fileName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On Android 6.0 and later playback runs at 0.9 speed, so a 9-second clip
                    // lasts about 10 seconds; older versions play at normal speed.
                    player.setPlaybackParams(player.getPlaybackParams().setSpeed(0.9f));
                }
                player.prepare();
                player.start();
                player_is_playing = true;

                // Natural completion releases the player and clears the flag, the same as a stop
                // press.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlayer();
                        player_is_playing = false;
                    }

                });
            } catch (IOException e) {
                // The file is missing or can't be read: let the player go and show play again.
                stopPlayer();
                Toast.makeText(getApplicationContext(), "The recording could not be played", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Stopping releases the player, as natural completion does, so the next press plays.
            stopPlayer();
            player_is_playing = false;
        }
    }

    /**
     * Null check makes repeated calls harmless; releasing frees the player and the icon returns to
     * play.
     */
    private void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
            playbutton.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        }
    }

    /**
     * True between a recorder that started and the next stop; the record, play and save handlers
     * read and reset it.
     */
    boolean recording = false;

    private MediaRecorder recorder = null;

    /**
     * A recorder left from a previous start is released first so only one holds the microphone.
     */
    private void startRecording() {
        if (recorder != null){
            recorder.release();
            recorder = null;
        }
        // MediaRecorder needs this order: source, then output format, then encoder and output
        // file, then prepare before start.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // AAC_ELD audio written into a 3GPP container at the working file path.
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC_ELD);
        recorder.setOutputFile(fileName);

        try {
            recorder.prepare();
        } catch (IOException e) {
            // The output file can't be opened: a recorder that is not prepared can't start.
            recorder.release();
            recorder = null;
            Toast.makeText(getApplicationContext(), "The recording could not be started", Toast.LENGTH_SHORT).show();
            return;
        }

        recorder.start();
    }

    private void stopRecording() {
        if (recorder != null) {

            // stop() throws RuntimeException when no valid audio was captured, for example when
            // stopped right after start. The file is then unusable, so it goes.
            try {
                recorder.stop();
                has_recorded=true;
            } catch (RuntimeException e) {
                has_recorded = false;
                new File(fileName).delete();
            }
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Returns true once the working file has been copied into recorded_audio under a random name,
     * and false on any exception, in which case the caller stores nothing.
     */
    private boolean SaveAudio( ) {
        File myDir = new File(this.getExternalFilesDir(null) + "/recorded_audio");
        // mkdir returns true only when it creates the folder; an existing folder gives false, and
        // each branch ends with one more mkdir attempt.
        if (!myDir.mkdir()) {
            // create the folder here
            myDir.mkdir();
        } else {
            myDir = new File(this.getExternalFilesDir(null) + "/recorded_audio");
            if (!myDir.mkdir()) {
                myDir.mkdir();
            }
        }
        Random generator = new Random();
        // nextInt(10000) gives 0 to 9999, so a draw of 7 names the copy audiovoice7.3gp.
        int n = generator.nextInt(10000);

        String fname = "audiovoice" + n + ".3gp";
        File file = new File(this.getExternalFilesDir(null), fname);
        if (file.exists())
            file.delete();

        try {
            String inpath = this.getExternalFilesDir(null) + "/testfile.3gp";


            // Opening and closing a stream checks the working file exists and is readable; if not,
            // the exception makes this method return false before any copy.
            InputStream is = this.getContentResolver().openInputStream(Uri.fromFile(new File(fileName)));
            is.close();
            File out = new File(myDir + "/" + fname);
            // Assigned before the copy, but a failing copy returns false and the save handler then
            // stores nothing.
            audio_file_path= out.getPath();
            // inpath is built the same way the record button builds fileName, so it points at the
            // working file.
            copyFile(inpath, out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the whole source, from byte 0 through its size, into dst in one transferTo call and
     * closes both channels in finally, whether or not the transfer throws.
     */
    public static void copyFile(String src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(new File(src)).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }
    /**
     * Counts consecutive failed ad loads; onAdLoaded resets it and onAdLoadFailed uses it to
     * lengthen the retry delay.
     */
    private int retryAttempt;
    /**
     * Called from onCreate, so interstitialAd is set before onBackPressed reads it; load results
     * arrive at onAdLoaded or onAdLoadFailed.
     */
    void createInterstitialAd(){
        Log.d(TAG, "createInterstitialAd: Tapping away");
        interstitialAd = new MaxInterstitialAd( "YOUR_RECORDAUDIO_AD_UNIT_ID", this );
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
        // Delay is 2 to the power of min(6, retryAttempt) seconds: attempt 2 waits 4 s and attempt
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
        // Calls the superclass back handling directly, skipping this class's override, so
        // dismissing the ad closes the screen instead of showing the ad again.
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
