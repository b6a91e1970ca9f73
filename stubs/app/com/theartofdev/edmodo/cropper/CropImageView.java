// Stand-in for Android-Image-Cropper's CropImageView (the library is not served). Only its
// Guidelines enum is used (by the CropImage builder); the crop screen is CropImageActivity.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }
}
