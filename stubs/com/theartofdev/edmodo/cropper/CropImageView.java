/*
 * Small working replacement for the Android Image Cropper library, which the registry does not
 * serve: the guideline setting that the cropper is started with. No crop overlay is drawn.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        ON
    }
}
