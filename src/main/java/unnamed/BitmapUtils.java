/*
 * Static helpers for bitmaps: decoding from a file path or a content Uri, loading a drawable
 * resource with its bounds set, shrinking a bitmap to a target width, and reading the rotation
 * stored in a photo's EXIF data. Decoding failures return null and EXIF failures return 0, so none
 * of these throw to the caller.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    public static Bitmap getBitmapFromLocal(String photoPath) {
        // Null and empty paths return null before any decoding; an OutOfMemoryError while decoding
        // also ends in a null result.
        if (photoPath == null || "".equals(photoPath)){
            return null;
        }
        Bitmap bitmap=null;
        try {
            bitmap = BitmapFactory.decodeFile(photoPath);
        }catch (OutOfMemoryError outOfMemoryError){

        }
        return bitmap;
    }


    public static Drawable getDrawable(Context c,int resId) {
        Resources res = c.getResources();
        Drawable obj = res.getDrawable(resId);
        // Sets the bounds to the drawable's minimum size, so it has a nonzero drawing area even if
        // the caller never sets bounds.
        obj.setBounds(0, 0, obj.getMinimumWidth(), obj.getMinimumHeight());
        return obj;
    }

    public static Bitmap getBitmap(Context context,Uri imageUri){
        // 读取uri所在的图片
        ContentResolver contentResolver = context.getContentResolver();
        Bitmap bitmap = null;
        // try-with-resources closes the stream once decoding ends; on either exception the bitmap
        // stays null.
        try (InputStream in = contentResolver.openInputStream(imageUri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
             e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap origin, int newWidth) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        // Only shrinks: a bitmap narrower than newWidth is returned as the same object. Height
        // uses the same factor to keep the aspect ratio, so 1080x1920 with newWidth 540 gives a
        // factor of 0.5 and a 540x960 result.
        if (width<newWidth){
            return origin;
        }
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = scaleWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height,
                matrix, true);
        return newBM;
    }


    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Any orientation other than the three rotations, including the default and mirrored
            // ones, leaves degree at 0, as does an unreadable file.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
             e.printStackTrace();
        }
        return degree;
    }
}
