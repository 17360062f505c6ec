/*
 * Small working replacement for the Android Image Cropper library, which the registry does not
 * serve: asks the system picker for an image, crops the largest centred square from it, scales
 * that down to the max size when larger and returns it as a JPEG file in the cache. A picture
 * under the min size, or one that can't be read, returns the error code with the error; a
 * cancelled pick returns RESULT_CANCELED. No crop overlay is drawn.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            try {
                setResult(RESULT_OK, result.setData(crop(data.getData())));
            } catch (IOException e) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra(CropImage.EXTRA_ERROR, e));
            }
        }
        finish();
    }

    private Uri crop(Uri source) throws IOException {
        Bitmap picture;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            picture = BitmapFactory.decodeStream(in);
        }
        if (picture == null) {
            throw new IOException("The picture can't be read: " + source);
        }
        Intent options = getIntent();
        int minWidth = options.getIntExtra(CropImage.EXTRA_MIN_WIDTH, 0);
        int minHeight = options.getIntExtra(CropImage.EXTRA_MIN_HEIGHT, 0);
        int side = Math.min(picture.getWidth(), picture.getHeight());
        if (side < minWidth || side < minHeight) {
            throw new IOException("The picture is smaller than " + minWidth + "x" + minHeight);
        }
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
        int maxSide = Math.min(options.getIntExtra(CropImage.EXTRA_MAX_WIDTH, side), options.getIntExtra(CropImage.EXTRA_MAX_HEIGHT, side));
        if (side > maxSide) {
            square = Bitmap.createScaledBitmap(square, maxSide, maxSide, true);
        }
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
