/*
 * Checks MainActivity's start with rows already stored, and its two photo-picking buttons; it also
 * provides flowRow, the row builder the other list and store tests import. Rows are written
 * through FlowPhotobase before the activity is built, so its list shows them at start. The picking
 * flows are driven through Robolectric's record of started activities, with picker results fed
 * back through receiveResult.
 */
package com.evriza.photoflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evriza.photoflow.config.Global;
import com.evriza.photoflow.db.FlowPhotobase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import de.keyboardsurfer.android.widget.crouton.Crouton;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A flow row as the app stores it through FlowPhotobase. */
    static HashMap<String, Object> flowRow(String picId, String sender, String number, String praises, long takeTime) {
        HashMap<String, Object> row = new HashMap<>();
        row.put("pic_id", picId);
        // Points the image address at port 1 on the local host, the same address as
        // ServerTestBase.DEAD, where nothing listens.
        row.put("pic_url", "http://127.0.0.1:1/" + picId + ".jpg");
        // Stores the take time as millisecond text; the list turns it into a label relative to
        // now.
        row.put("take_time", String.valueOf(takeTime));
        // The praise count goes in under z_num, yet rows read back from the stores carry it as
        // collect_num.
        row.put("z_num", praises);
        row.put("message", "label " + picId);
        row.put("sender", sender);
        row.put("sender_number", number);
        // New rows start neither praised nor followed.
        row.put("praised", "0");
        row.put("followed", "0");
        // Moneys is the only non-string value; a nonzero amount makes the row show its money
        // button.
        row.put("Moneys", 0);
        return row;
    }

    @After
    public void tearDown() {
        // Clears any Crouton messages still showing so they don't carry over into the next test.
        Crouton.cancelAllCroutons();
    }

    @Test
    public void startShowsStoredFlowRowsWithPraiseCountAndSender() {
        FlowPhotobase flowPhotobase = new FlowPhotobase(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // Inserted at positions 0 and 1, the rows still list newest first: Bob's later take_time
        // puts him ahead of Alice.
        flowPhotobase.InsertFlowItem(flowRow("11", "Alice", "42", "5", now - 60 * 60 * 1000L), 0);
        flowPhotobase.InsertFlowItem(flowRow("12", "Bob", "123456", "0", now), 1);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.flow_list);

        assertEquals("two rows and the end row", 3, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", ((TextView) newest.findViewById(R.id.from_sb)).getText().toString());
        View older = list.getAdapter().getView(1, null, list);
        assertEquals("Alice", ((TextView) older.findViewById(R.id.from_sb)).getText().toString());
        // The praise button text ends with the count, 5; a take time one hour before now shows as
        // 1小时前.
        assertTrue(((Button) older.findViewById(R.id.btn_praise)).getText().toString().endsWith(" 5"));
        assertEquals("1小时前", ((TextView) older.findViewById(R.id.send_time)).getText().toString());
    }

    @Test
    public void pickedPhotoOpensDisplayOrSendToFriends() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Writes a real 4×3 JPEG so the picked file exists and can be decoded.
        File jpeg = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent picked = new Intent().setData(Uri.fromFile(jpeg));

        // The gallery button opens the system image picker; a returned pick opens
        // DisplayPhotoActivity with the file path and source 1.
        activity.findViewById(R.id.btn_gallery).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked);
        Intent display = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayPhotoActivity.class.getName(), display.getComponent().getClassName());
        assertEquals(jpeg.getPath(), display.getStringExtra("pic_path"));
        assertEquals(1, display.getIntExtra("source", 0));

        // Send-to-friends uses the same picker, but the pick goes to ActivityUsers with the path
        // under Global.PIC_PATH.
        activity.findViewById(R.id.btn_send_friends).performClick();
        picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked);
        Intent users = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityUsers.class.getName(), users.getComponent().getClassName());
        assertEquals(jpeg.getPath(), users.getStringExtra(Global.PIC_PATH));

        activity.findViewById(R.id.btn_gallery).performClick();
        picker = shadowOf(activity).getNextStartedActivity();
        // A cancelled pick must start no further activity.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
