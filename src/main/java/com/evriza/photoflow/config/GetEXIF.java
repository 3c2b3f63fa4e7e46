package com.evriza.photoflow.config;

import android.content.Context;
import android.media.ExifInterface;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads what the app needs of a picture file: its path and its EXIF orientation.
 */
public class GetEXIF {
    private Context context;

    public GetEXIF(Context context) {
        this.context = context;
    }

    /**
     * Returns "pic_path" (the path given) and "orientation", the quarter turns (0..3) that show the
     * picture upright; a file without EXIF data gives 0.
     */
    public HashMap<String, Object> getEXIF(String path, int index) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("pic_path", path);
        // Used when the file can't be read, so such a picture counts as upright.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            Logger.e("exif", e.toString());
        }
        int turns = 0;
        // Flips and any other values also give 0. Example: ORIENTATION_ROTATE_270 gives 3, which
        // PicNetUtil turns into 270 degrees.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            turns = 1;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            turns = 2;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            turns = 3;
        }
        info.put("orientation", turns);
        return info;
    }
}
