package com.evriza.photoflow.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Pictures travel to the server as Base64 JPEG text.
 */
public class PicNetUtil {

    /**
     * Decodes the file, turns it upright by its orientation (quarter turns) and returns it as
     * Base64 JPEG text; "" when the file can't be decoded.
     */
    public static String bitmapToString(String path, String orientation) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return "";
        }
        // orientation must hold an integer; anything else throws NumberFormatException.
        int turns = Integer.parseInt(orientation);
        if (turns > 0) {
            Matrix matrix = new Matrix();
            // Example: 3 turns rotate the picture 270 degrees clockwise.
            matrix.postRotate(turns * 90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 80; NO_WRAP keeps the Base64 text on a single line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
