/*
 * Checks the rows that MainActivity's list adapter builds from the flow table. It covers the
 * single placeholder row for an empty table, the end row after stored photos, the money button,
 * the screens a tap opens, and deletion through the action sheet. Each test stores rows through
 * FlowPhotobase first, then builds the activity and reads views straight from the adapter.
 */
package com.evriza.photoflow;

import static com.evriza.photoflow.MainActivityTest.flowRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evriza.photoflow.db.FlowPhotobase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainItemAdapterTest {
    private static final long HOUR = 60 * 60 * 1000L;
    private final FlowPhotobase store = new FlowPhotobase(RuntimeEnvironment.getApplication());

    /** The next screen started, as "ShortClassName key=value ...". */
    static String started(Activity activity, String... keys) {
        // Takes the next started activity Robolectric recorded, so each call consumes one intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        StringBuilder out = new StringBuilder(intent.getComponent().getShortClassName());
        for (String key : keys) {
            // Appends each requested extra through string concatenation, so a key that is absent
            // prints as null.
            out.append(' ').append(key).append('=').append(intent.getExtras().get(key));
        }
        return out.toString();
    }

    private static String firstText(View row) {
        // The placeholder and end rows are view groups whose first child is their label text.
        return ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString();
    }

    @Test
    public void noStoredPhotosGivesOnlyTheEmptyRow() {
        ListView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.flow_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("还没有漂流照片", firstText(list.getAdapter().getView(0, null, list)));
    }

    @Test
    public void rowsShowMoneyOnlyWhenNotZeroEndRowAndTapsOpenPictureAndSender() {
        long now = System.currentTimeMillis();
        // An empty sender name with number 7 shows 佚名 in place of the name and the number padded
        // to 000007.
        HashMap<String, Object> paid = flowRow("21", "", "7", "2", now);
        // A Moneys value of 5 shows the money button reading 5元; the row left at 0 has the button
        // INVISIBLE, which keeps its layout space.
        paid.put("Moneys", 5);
        paid.put("followed", "1");
        store.InsertFlowItem(paid, 0);
        store.InsertFlowItem(flowRow("20", "Carol", "123456", "0", now - HOUR), 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.flow_list);
        Adapter adapter = list.getAdapter();

        // Two stored rows plus the end row.
        assertEquals(3, adapter.getCount());
        assertEquals("没有更多了", firstText(adapter.getView(2, null, list)));
        View row = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_money).getVisibility());
        assertEquals("5元", ((TextView) row.findViewById(R.id.btn_money)).getText().toString());
        View unpaid = adapter.getView(1, null, list);
        assertEquals(View.INVISIBLE, unpaid.findViewById(R.id.btn_money).getVisibility());

        // A picture tap opens ViewWebPictureActivity with url, sender, number and id; a sender tap
        // opens ViewSbFlowsActivity with the followed flag, 1 here.
        row.findViewById(R.id.gridImageView).performClick();
        assertEquals(".ViewWebPictureActivity url=http://127.0.0.1:1/21.jpg sender=佚名 sender_number=000007 id=21",
                started(activity, "url", "sender", "sender_number", "id"));
        row.findViewById(R.id.from_sb).performClick();
        assertEquals(".ViewSbFlowsActivity number=000007 name=佚名 followed=1",
                started(activity, "number", "name", "followed"));
    }

    @Test
    public void actionSheetDeleteRemovesRowAndRecord() {
        long now = System.currentTimeMillis();
        store.InsertFlowItem(flowRow("30", "Ann", "1", "0", now), 0);
        store.InsertFlowItem(flowRow("31", "Bob", "2", "0", now - HOUR), 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.flow_list);

        // A long click on the older row at position 1 opens the action sheet; delete then leaves
        // two adapter items, the remaining row and the end row, and one stored record.
        list.getAdapter().getView(1, null, list).findViewById(R.id.gridImageView).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_sheet).getVisibility());
        activity.findViewById(R.id.btn_delete).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("30", ((Map<?, ?>) list.getAdapter().getItem(0)).get("pic_id"));
        assertEquals(1, store.GetAllImageItem().size());
        assertEquals("30", store.GetAllImageItem().get(0).get("pic_id"));
    }
}
