/*
 * Checks the photo preview screen. It shows a JPEG decoded at half size and turned by its EXIF
 * orientation. Its back button asks the gallery for another picture and then shows the one
 * returned. Confirm starts AddMessageActivity with that picture's path and finishes the screen.
 */
package com.evriza.photoflow;

import static com.evriza.photoflow.MainItemAdapterTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DisplayPhotoActivityTest {

    /**
     * Writes a blank JPEG of the given size and stores the orientation text in its EXIF tag. By
     * the EXIF standard, "6" means a quarter turn clockwise and "1" means upright.
     */
    private static File jpeg(String name, int width, int height, String orientation) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        return file;
    }

    private static Bitmap shown(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_preview)).getDrawable()).getBitmap();
    }

    @Test
    public void showsPhotoTurnedByExifThenBackPicksAnotherAndConfirmSendsItsPath() throws Exception {
        // The 80 by 40 picture with orientation 6 is halved to 40 by 20, then turned a quarter, so
        // it is shown 20 wide and 40 high.
        File turned = jpeg("turned.jpg", 80, 40, "6");
        File upright = jpeg("upright.jpg", 60, 100, "1");
        Intent start = new Intent().putExtra("pic_path", turned.getPath()).putExtra("source", 1);
        Activity activity = Robolectric.buildActivity(DisplayPhotoActivity.class, start).setup().get();
        // Idling the main looper lets the decoded picture be set before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("half size, turned a quarter", 20, shown(activity).getWidth());
        assertEquals(40, shown(activity).getHeight());

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btn_back).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The gallery returns the upright 60 by 100 file, which is shown halved as 30 by 50 with
        // no turn.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(upright)));
        assertEquals(30, shown(activity).getWidth());
        assertEquals(50, shown(activity).getHeight());

        activity.findViewById(R.id.button_confirm).performClick();
        // The started intent targets AddMessageActivity and carries the upright file's path as
        // pic_path.
        assertEquals(".AddMessageActivity pic_path=" + upright.getPath(), started(activity, "pic_path"));
        assertTrue(activity.isFinishing());
    }
}
