/*
 * Robolectric tests of the callerdata screen: saving a name and number, refusing a one-character
 * field, taking a picture through CropImageActivity, and finishing on back. Each test builds a
 * fresh activity through open. Results are checked in three places: the shared preferences named
 * by callerdata.MY_PREFS_NAME, toasts, and a second open that shows what the first one saved.
 */
package com.allenor.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;


import com.theartofdev.edmodo.cropper.CropImageActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class callerdataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private callerdata open() {
        return Robolectric.buildActivity(callerdata.class).setup().get();
    }

    /**
     * Fills both fields and clicks save. The checks that follow rely on the click handler running
     * within performClick.
     */
    private void save(callerdata screen, String name, String no) {
        ((EditText) screen.findViewById(R.id.name_et)).setText(name);
        ((EditText) screen.findViewById(R.id.phoneno_et)).setText(no);
        screen.findViewById(R.id.save).performClick();
    }

    @Test
    public void detailsAreSavedAndShownAgain() {
        save(open(), "Mom", "555123");

        callerdata reopened = open();
        assertEquals("Mom", ((EditText) reopened.findViewById(R.id.name_et)).getText().toString());
        assertEquals("555123", ((EditText) reopened.findViewById(R.id.phoneno_et)).getText().toString());
    }

    @Test
    public void oneCharacterFieldSavesNothing() {
        callerdata screen = open();
        // "M" has only one character, so the screen shows the toast, stays open and writes no
        // "name" key.
        save(screen, "M", "555123");

        assertEquals(" Please Enter both Caller Name & Caller Number", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(context.getSharedPreferences(callerdata.MY_PREFS_NAME, Context.MODE_PRIVATE).contains("name"));
    }

    // Native graphics: the host's legacy ImageDecoder can't open the file Uri that ImageView is given.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureGoesThroughTheCropperAndIsShownAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        callerdata screen = open();
        screen.findViewById(R.id.callerpic).performClick();
        // The picture click starts the crop request for a result. That request's intent is then
        // used to build a real CropImageActivity.
        Intent cropRequest = shadowOf(screen).getNextStartedActivityForResult().intent;

        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        // The cropper asks for an image with ACTION_GET_CONTENT. The test answers that request
        // itself with a file it writes to the cache.
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(context.getCacheDir(), "picked.jpg");
        // The image is a 400x300 JPEG written by the host JVM's ImageIO.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());

        // The cropper's result is delivered to the screen under the original crop request, as if
        // the cropper had returned.
        shadowOf(screen).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // From a 400x300 image the cropper takes the centred 300x300 square at offset (50, 0).
        // Both sides stay 300, so no scaling applied: any max size given is at least 300.
        assertEquals(300, shownPicture(screen).getWidth());
        assertEquals(300, shownPicture(screen).getHeight());
        String saved = context.getSharedPreferences(callerdata.MY_PREFS_NAME, Context.MODE_PRIVATE).getString("savedimagepath", null);
        // The stored path lies under a saved_picture directory, not at the cropper's cache file.
        assertTrue(saved, saved.contains("/saved_picture/"));

        // A new screen shows a bitmap equal to the file at the saved path, so the picture comes
        // back from preferences when the screen is created.
        assertTrue(shownPicture(open()).sameAs(BitmapFactory.decodeFile(saved)));
    }

    /**
     * Assumes the view holds a BitmapDrawable; any other drawable makes the cast throw.
     */
    private static Bitmap shownPicture(Activity screen) {
        CircleImageView callerpic = screen.findViewById(R.id.callerpic);
        return ((BitmapDrawable) callerpic.getDrawable()).getBitmap();
    }

    @Test
    public void backWithTheAdReadyLeavesThroughOnAdHidden() {
        callerdata screen = open();
        screen.onBackPressed();
        // The only check is that the screen is finishing as soon as onBackPressed returns.
        assertTrue(screen.isFinishing());
    }
}
