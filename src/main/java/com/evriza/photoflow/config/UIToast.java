/*
 * Toast helpers: the short form is shown briefly at the bottom and the long-time form longer and
 * centred, both through the four-argument method.
 */
package com.evriza.photoflow.config;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class UIToast {
    public static void showToast(Context context, String text) {
        showToast(context, text, Gravity.BOTTOM, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text, int gravity, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        // Zero offsets place the toast exactly at the given gravity.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void showToastLongTime(Context context, String text) {
        showToast(context, text, Gravity.CENTER, Toast.LENGTH_LONG);
    }
}
