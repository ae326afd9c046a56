/*
 * Saves and loads bitmaps in the app-private "imageDir" directory. It also builds a map marker by
 * cropping the default profile picture into a circle and drawing it onto a marker drawable.
 * createAndSaveUserMarker writes both profile.jpg and markerImage.jpg through
 * saveToInternalStorage, while getProfileImageAsBitmap and deleteProfileImage work on the same
 * profile.jpg path. I/O errors are printed and not thrown.
 */
package com.norlazo.clientLibrary.Managers;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.norlazo.clientLibrary.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocateGeneralInfo {


    /**
     * Returns null when profile.jpg does not exist. The finally block closes the stream after the
     * decoded bitmap has been produced.
     */
    public static Bitmap getProfileImageAsBitmap(Context context) {
        File mypath;
        FileInputStream fis = null;
        try {
            mypath = new File(new ContextWrapper(context).getDir("imageDir", Context.MODE_PRIVATE), "profile.jpg");
            fis = new FileInputStream(mypath);
            return BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void deleteProfileImage(Context context) {

        if (context == null)   return;

        File mypath = new File(new ContextWrapper(context).getDir("imageDir", Context.MODE_PRIVATE), "profile.jpg");
        // The result of delete() is not checked, so a missing file causes no error.
        mypath.delete();
    }

    public static void createAndSaveUserMarker(Context context) {
        if (context == null)   return;

        Bitmap defaultProfileBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile_image);

        LocateGeneralInfo.saveToInternalStorage(context, defaultProfileBitmap, "profile");

        // Bitmaps decoded from resources are immutable. The mutable ARGB_8888 copy is what lets a
        // Canvas draw onto it.
        Bitmap markerOverlay = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_01).copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(markerOverlay);

        // The avatar's side is half the marker's height, for example 60 px on a 120 px marker.
        Bitmap resized = getCroppedBitmap(defaultProfileBitmap, canvas.getHeight()/2);



        resized =  getCroppedBitmap(resized, canvas.getHeight()/2);

        //Place avatar centered horizontally, in the upper part of the marker
        canvas.drawBitmap(resized, (canvas.getWidth() / 2) - (resized.getWidth() / 2), (canvas.getHeight() / 2) - (resized.getWidth() / 2) - (canvas.getHeight() / 10), null);

        LocateGeneralInfo.saveToInternalStorage(context, markerOverlay, "markerImage");

    }

    /**
     * Writes the bitmap as imageFileName plus ".jpg" under imageDir, replacing any earlier file of
     * that name. It returns the directory path, not the file path, even when writing failed, and
     * returns an empty string only for a null context.
     */
    public static String saveToInternalStorage(Context context, Bitmap bitmapImage, String imageFileName) {

        ContextWrapper cw;

        if (context == null) {
            return "";
        }

        cw = new ContextWrapper(context);
        // path to /data/data/yourapp/app_imageDir
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, imageFileName + ".jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitmapImage object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }


    /**
     * Scales the input to a width-by-width square, stretching non-square images, then keeps only
     * the pixels inside the inscribed circle. For width 60, the circle is centered at 30,30 with
     * radius 30, and the corners are transparent.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmapimg, int width) {
        Bitmap output = null;
        Bitmap circleImag = Bitmap.createScaledBitmap(bitmapimg, width, width, true);
        output = Bitmap.createBitmap(circleImag.getWidth(),
                circleImag.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, circleImag.getWidth(),
                circleImag.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(circleImag.getWidth() / 2,
                circleImag.getHeight() / 2, circleImag.getWidth() / 2, paint);
        // With SRC_IN, the image is drawn only where the circle was painted, so the circle's grey
        // color never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(circleImag, rect, rect, paint);

        return output;
    }


}
