/*
 * Lets the user set the fake caller's name, number and picture, and keeps them in the
 * "FakeCaller_Pref" preferences under the keys "name", "no" and "savedimagepath". onCreate fills
 * the fields and picture from those keys. Tapping the picture asks for storage permissions or,
 * once they are held, opens the crop screen; onActivityResult shows the crop and SaveImage writes
 * it as a JPEG and stores its path. The save button stores name and number only when both are long
 * enough, then closes the screen. Back shows a ready interstitial ad first, and the screen closes
 * when that ad is hidden or when none is ready.
 */
package com.allenor.fakecall;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Implements MaxAdListener so the interstitial created in onCreate reports its load and hide
 * events back to this activity.
 */
public class callerdata extends AppCompatActivity implements MaxAdListener {
    public static final String TAG = "";
    EditText callername, callerno;
    String name, no;
    Button save;
    SharedPreferences sharedPref;
    public static final String MY_PREFS_NAME = "FakeCaller_Pref";
    SharedPreferences.Editor editor;
    CircleImageView callerpic;
    String imagepath;
    /**
     * Request code for the permission prompt; the picture tap runs getimage only when the
     * permissions are already held, so a tap that triggers the prompt opens no cropper and the
     * user taps again.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS_GALLERY_CLICK = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Set by SaveImage only after the JPEG has been flushed and closed, at the same moment the
     * path is written to preferences.
     */
    String saved_image_path = null;
    private MaxInterstitialAd interstitialAd;
    /**
     * Counts consecutive failed ad loads; onAdLoaded resets it and onAdLoadFailed uses it to
     * lengthen the retry delay.
     */
    private int retryAttempt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callerdata);
        callername = findViewById(R.id.name_et);
        callerno = findViewById(R.id.phoneno_et);
        sharedPref = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        editor = sharedPref.edit();
        callerpic = findViewById(R.id.callerpic);

        createInterstitialAd();

        // The stored value is the plain file path written by SaveImage, so it is parsed as a URI
        // with no scheme; with no saved picture the layout's own image stays.
        imagepath = sharedPref.getString("savedimagepath", null);
        if (imagepath != null) {
            Uri mImageUri = Uri.parse(imagepath);
            callerpic.setImageURI(mImageUri);
        }

        callerpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both storage permissions must be granted; one missing permission is enough to
                // show the prompt instead of the cropper.
                if (!hasPermissions(v.getContext(), PERMISSIONS_GALLERY_CLICK)) {
                    ActivityCompat.requestPermissions(callerdata.this, PERMISSIONS_GALLERY_CLICK, PERMISSION_ALL);
                } else {
                    getimage();
                }
            }
        });

        // Empty defaults mean a first run shows blank fields rather than null text.
        name = sharedPref.getString("name", "");
        no = sharedPref.getString("no", "");
        save = findViewById(R.id.save);
        callername.setText(name);
        callerno.setText(no);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = callername.getText().toString();
                String no = callerno.getText().toString();
                boolean namestate = false, noState = false;

                // Length must exceed one: "A" or "" is rejected, "Al" passes, and the same rule
                // applies to the number.
                if (name.length() > 1) {
                    namestate = true;
                }

                if (no.length() > 1) {
                    noState = true;
                }

                if (namestate && noState) {
                    editor.putString("name", name);
                    editor.putString("no", no);
                    // The editor is shared with SaveImage, so the picture path and these values go
                    // through the same Editor; apply writes in the background.
                    editor.apply();
                    Log.d(TAG, "onClick: DATA IS SAVED");
                    Toast.makeText(v.getContext(), " Data is saved", Toast.LENGTH_LONG).show();
                    callername.setText(name);
                    callerno.setText(no);
                    // Closing here only happens on a valid save; the invalid branch keeps the
                    // screen open with a toast.
                    finish();
                } else {
                    Toast.makeText(v.getContext(), " Please Enter both Caller Name & Caller Number", Toast.LENGTH_LONG).show();
                    Log.d(TAG, "onClick: Toast didn't poped up");
                }
            }
        });
    }

    /**
     * Opens the cropper with guidelines on and limits the cropped result to between 200x200 and
     * 3000x3000 pixels; the result comes back to onActivityResult under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void getimage() {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMinCropResultSize(200, 200)
                .setMaxCropResultSize(3000, 3000)
                .start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only cropper results are handled here; every request still reaches super afterwards.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The crop is shown at once, then decoded and written again by SaveImage; if
                // decoding throws IOException the picture is shown but the stored path keeps its
                // old value.
                Uri resultUri = result.getUri();
                callerpic.setImageURI(resultUri);
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                    SaveImage(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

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
        }
        return true;
    }


    private Uri getOutputMediaFileUri() {
        return FileProvider.getUriForFile(this, "com.allenor.diary.provider", getOutputMediaFile());
    }

    /**
     * Builds a file in saved_picture named IMG_ plus the current time formatted as
     * yyyyMMdd_HHmmss, creating the folder first if needed.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(this.getExternalFilesDir(null) + "/saved_picture");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        return new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
    }

    /**
     * Clears saved_picture, writes the bitmap as a JPEG at quality 70 under a random name, and
     * records the new path in preferences only if the write and close succeed.
     */
    private void SaveImage(Bitmap finalBitmap) {

        File myDir = new File(this.getExternalFilesDir(null) + "/saved_picture");

        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        // Runs before the new file is written, so the folder ends up holding only this picture;
        // swapping the order would delete the new one too.
        deletefiles();
        Random generator = new Random();
        // nextInt(10000) gives 0 to 9999, so a draw of 42 names the file image42.jpg.
        int n = generator.nextInt(10000);

        String fname = "image" + n + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();

        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);

            try {
                out.flush();
                out.close();

                // A FileNotFoundException or a failed flush or close skips this, leaving the
                // previous path in preferences.
                saved_image_path = file.getPath();
                editor.putString("savedimagepath", saved_image_path);
                editor.apply();
                Log.d(TAG, "SaveImage path is " + saved_image_path);

            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * listFiles returns null when saved_picture does not exist yet, so a first run deletes
     * nothing.
     */
    public void deletefiles() {
        File dir = new File(this.getExternalFilesDir(null).toString() + "/saved_picture");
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


    /**
     * Called from onCreate, so interstitialAd is set before onBackPressed reads it; the first load
     * starts here and its outcome arrives at onAdLoaded or onAdLoadFailed.
     */
    void createInterstitialAd(){
        Log.d(TAG, "createInterstitialAd: Tapping away");
        interstitialAd = new MaxInterstitialAd( "YOUR_CALLERDATA_AD_UNIT_ID", this );
        interstitialAd.setListener(this);
        interstitialAd.loadAd();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // A successful load restarts the backoff from its shortest delay.
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, int errorCode) {
        retryAttempt++;
        // Delay is 2 to the power of min(6, retryAttempt) seconds: attempt 1 waits 2 s, attempt 3
        // waits 8 s, and attempt 6 and later wait 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        // The reload is posted with a delay instead of run immediately, so repeated failures are
        // spaced out by the backoff above.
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
        // dismissing the ad closes the screen instead of trying to show the ad again.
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
