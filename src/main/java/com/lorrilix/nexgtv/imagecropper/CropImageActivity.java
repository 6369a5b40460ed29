/*
 * onCreate decodes the source at a reduced size, crops it once and keeps the result in cropped,
 * which onClick later compresses to the output uri. Any failure before the save ends the screen
 * with a toast and no result. Both buttons finish the activity, and only a save that completes
 * without an exception sets RESULT_OK with the output uri attached.
 */
package com.lorrilix.nexgtv.imagecropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.utils.AppUtils;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the crop of the source image (intent data): the centred square of 4/5 of its shorter side
 * when EXTRA_SQUARE is set, otherwise the whole image. "Save" writes it as JPEG to the
 * MediaStore.EXTRA_OUTPUT uri and returns RESULT_OK; "Cancel" returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    static final String EXTRA_SQUARE = "aspect_square";
    /** Longest side the source is decoded at, to keep the bitmap small. */
    private static final int MAX_SIDE = 1024;
    /**
     * Either a new square bitmap or the decoded source itself; onClick reads it when saving.
     */
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        findViewById(R.id.btn_crop_save).setOnClickListener(this);
        findViewById(R.id.btn_crop_cancel).setOnClickListener(this);
        try {
            Bitmap source = decode(getIntent().getData());
            // Multiplying before dividing keeps the integer math exact: a 1000x800 source gives
            // side 800*4/5 = 640 and offsets (1000-640)/2 = 180 and (800-640)/2 = 80.
            int side = Math.min(source.getWidth(), source.getHeight()) * 4 / 5;
            cropped = getIntent().getBooleanExtra(EXTRA_SQUARE, false)
                    ? Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side)
                    : source;
            ((ImageView) findViewById(R.id.iv_crop)).setImageBitmap(cropped);
        } catch (Exception e) {
            // Any failure while opening, decoding or cropping ends here; finish runs with no
            // setResult, so the caller gets RESULT_CANCELED.
            e.printStackTrace();
            AppUtils.showToast(this, getString(R.string.ob_crop_failed));
            finish();
        }
    }

    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and uses up the stream, so the second pass
        // opens the uri again.
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side divided by it is at most MAX_SIDE: a
        // 3000-pixel side gives 3000, 1500, then 750, so the loop stops at 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IllegalArgumentException("Not an image: " + uri);
            }
            return bitmap;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_crop_save) {
            Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // Reached only if opening the stream and compressing did not throw.
                setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(this, getString(R.string.ob_crop_failed));
            }
        }
        // Runs for Cancel and after a failed save as well; in those cases the caller gets
        // RESULT_CANCELED.
        finish();
    }
}
