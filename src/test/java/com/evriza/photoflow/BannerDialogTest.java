/*
 * Checks BannerDialog with a real image file. The dialog's ImageView ends up showing that file,
 * and a tap opens the given URL with ACTION_VIEW. With an empty URL, the tap starts nothing.
 */
package com.evriza.photoflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerDialogTest {

    /**
     * Shows a new dialog and returns the image view of the latest dialog, which is the one just
     * shown.
     */
    private static ImageView show(Activity activity, String path, String url) {
        new BannerDialog(activity, path, url).showDialog();
        return ShadowDialog.getLatestDialog().findViewById(R.id.imageview);
    }

    @Test
    public void showsTheImageFileAndATapOpensTheUrlUnlessEmpty() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "banner-test.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 36 by 12 PNG gives the width of 36 that is checked below.
            Bitmap.createBitmap(36, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView image = show(activity, file.getPath(), "http://banner.example/page");
        // The image is not set at once. The loop therefore sleeps 20 ms and runs the main looper,
        // up to 250 times (about five seconds of sleeping), until a BitmapDrawable appears.
        for (int i = 0; i < 250 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertEquals(36, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        image.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://banner.example/page", opened.getDataString());

        // A second dialog has an empty URL, so clicking its image starts no activity.
        show(activity, file.getPath(), "").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
