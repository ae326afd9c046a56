package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Image Cropper library's crop screen. It shows no editor: it takes the
 * largest centred part of the picture with the asked aspect ratio (upright by its EXIF
 * orientation, scaled up to the minimum result size if smaller), writes it as a JPEG in the
 * cache and returns its Uri. A picture it can't read gives RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Uri result = crop(getIntent());
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, result));
        } catch (IOException | RuntimeException e) {
            Log.w("CropImageActivity", "cannot crop", e);
            // Any failure comes back as RESULT_CANCELED with no data, so getActivityResult gives
            // null; the library reports an error with its own error result code and the error in
            // the result.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Uri crop(Intent intent) throws IOException {
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("not a picture: " + source);
        }
        int degrees = 0;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            Log.w("CropImageActivity", "no EXIF orientation", e);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        int aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, bitmap.getWidth());
        int aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, bitmap.getHeight());
        int width = bitmap.getWidth();
        int height = (int) ((long) width * aspectY / aspectX);
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = (int) ((long) height * aspectX / aspectY);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                Math.max(1, width), Math.max(1, height));
        float scale = Math.max((float) intent.getIntExtra(CropImage.EXTRA_MIN_WIDTH, 0) / cropped.getWidth(),
                (float) intent.getIntExtra(CropImage.EXTRA_MIN_HEIGHT, 0) / cropped.getHeight());
        // A crop smaller than the minimum is scaled up here, whereas in the library the minimum
        // size limits how small the user can make the crop window.
        if (scale > 1) {
            cropped = Bitmap.createScaledBitmap(cropped, Math.round(cropped.getWidth() * scale), Math.round(cropped.getHeight() * scale), true);
        }
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
