package com.lorrilix.nexgtv.imagecropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builder of a crop request: the picked image is cropped by CropImageActivity into the output
 * uri, and the caller gets request code 6709 back.
 */
public class Crop {
    /**
     * Callers match this code in onActivityResult; on success the result intent carries the output
     * uri under MediaStore.EXTRA_OUTPUT.
     */
    public static final int REQUEST_CROP = 6709;
    private final Intent cropIntent = new Intent();

    public Crop(Uri source) {
        cropIntent.setData(source);
    }

    public Crop output(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    public Crop asSquare() {
        cropIntent.putExtra(CropImageActivity.EXTRA_SQUARE, true);
        return this;
    }

    public void start(Activity activity) {
        // The same intent is reused, so every extra set before start is sent.
        activity.startActivityForResult(cropIntent.setClass(activity, CropImageActivity.class), REQUEST_CROP);
    }
}
