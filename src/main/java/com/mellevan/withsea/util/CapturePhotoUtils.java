package com.mellevan.withsea.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.mellevan.withsea.exception.WSException;

import java.io.OutputStream;

/**
 * Saves a picture into the device gallery (MediaStore), dated now so it sorts with new photos.
 */
public class CapturePhotoUtils {

    /**
     * Stores the bitmap as a JPEG and returns its content URI as text.
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) throws WSException {
        Uri url = null;
        try {
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, title);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
            values.put(MediaStore.Images.Media.DESCRIPTION, description);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
            values.put(MediaStore.Images.Media.DATE_TAKEN, now);

            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = cr.openOutputStream(url);
            try {
                source.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            return url.toString();
        } catch (Exception e) {
            // A half-written entry would show as a broken picture in the gallery.
            if (url != null) {
                cr.delete(url, null, null);
            }
            throw new WSException(e);
        }
    }
}
