/*
 * Checks RewardActivity's hottest list built from FlowHottestPhotobase: a title row, the photos
 * newest first, a rules header, then a rules row whose button opens a browser intent. Photo rows
 * open the same picture and sender screens as the flow list, and delete through the action sheet
 * removes both the row and the stored record.
 */
package com.evriza.photoflow;

import static com.evriza.photoflow.MainActivityTest.flowRow;
import static com.evriza.photoflow.MainItemAdapterTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evriza.photoflow.db.FlowHottestPhotobase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardActivityTest {

    /**
     * Returns the text of one child view of a row, found by id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void photosSitBetweenTitleAndRulesWhoseRowsAndTapsOpenTheirScreens() {
        FlowHottestPhotobase store = new FlowHottestPhotobase(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        store.InsertFlowItem(flowRow("41", "Dan", "88", "6", now - 60 * 60 * 1000L));
        store.InsertFlowItem(flowRow("42", "Eve", "4321", "1", now));
        RewardActivity activity = Robolectric.buildActivity(RewardActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.flow_list);
        Adapter adapter = list.getAdapter();

        // With two photos the layout is title at 0, photos at 1 and 2, rules header at 3 and rules
        // row at 4, so the count is photos plus three.
        assertEquals(5, adapter.getCount());
        assertEquals("热门漂流照", text(adapter.getView(0, null, list), R.id.textView));
        assertEquals("Eve", text(adapter.getView(1, null, list), R.id.from_sb));
        assertEquals("Dan", text(adapter.getView(2, null, list), R.id.from_sb));
        assertEquals("奖赏规则", text(adapter.getView(3, null, list), R.id.textView));

        // The rules row's button opens an ACTION_VIEW intent for the rewards page address.
        adapter.getView(4, null, list).findViewById(R.id.gotoHomepage).performClick();
        Intent rules = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rules.getAction());
        assertEquals("http://www.rewards.example/", rules.getDataString());

        // Number 88 shows padded to 000088, and followed is 0 as flowRow stores it.
        View dan = adapter.getView(2, null, list);
        dan.findViewById(R.id.gridImageView).performClick();
        assertEquals(".ViewWebPictureActivity url=http://127.0.0.1:1/41.jpg sender=Dan sender_number=000088 id=41",
                started(activity, "url", "sender", "sender_number", "id"));
        dan.findViewById(R.id.from_sb).performClick();
        assertEquals(".ViewSbFlowsActivity number=000088 name=Dan followed=0", started(activity, "number", "name", "followed"));

        dan.findViewById(R.id.gridImageView).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_sheet).getVisibility());
        // Deleting the older photo drops the count from 5 to 4, and the remaining photo stays at
        // position 1.
        activity.findViewById(R.id.btn_delete).performClick();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Eve", text(list.getAdapter().getView(1, null, list), R.id.from_sb));
        assertEquals(1, store.GetAllImageItem().size());
    }
}
