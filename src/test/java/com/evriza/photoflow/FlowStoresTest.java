/*
 * Runs one shared scenario against the flow, hottest and sender photo tables. Each table's
 * operations are passed in as method references, so the same inserts, praise, follow, delete and
 * clear steps and the same expected summaries apply to all three.
 */
package com.evriza.photoflow;

import static com.evriza.photoflow.MainActivityTest.flowRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evriza.photoflow.db.FlowHottestPhotobase;
import com.evriza.photoflow.db.FlowPhotobase;
import com.evriza.photoflow.db.FlowSbPhotobase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class FlowStoresTest {
    private static final long HOUR = 60 * 60 * 1000L;
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Expects rows newest first; inserting a second row with the existing picture id 1 is ignored,
     * because the original row for picture 1 survives unchanged.
     */
    private static void check(Consumer<HashMap<String, Object>> insert, Supplier<List<? extends Map<String, ?>>> list,
                              BiConsumer<String, Integer> praise, BiConsumer<String, Boolean> follow,
                              Consumer<String> delete, Runnable clear) {
        long now = System.currentTimeMillis();
        insert.accept(flowRow("1", "Ann", "42", "3", now - 2 * HOUR));
        // A seven-digit number is kept as is, while number 42 reads back padded to six digits as
        // 000042.
        insert.accept(flowRow("2", "Bob", "1234567", "0", now));
        insert.accept(flowRow("1", "Dup", "9", "9", now));
        // One praise on picture 2 takes its count from 0 to 1 and its praised flag to 1.
        praise.accept("2", 1);
        // Following by sender number marks followed on every row from that sender, here only
        // picture 1.
        follow.accept("42", true);
        // take_time reads back relative to now: a current time gives 刚刚, and two hours earlier
        // gives 2小时前.
        assertEquals(Arrays.asList("2 Bob 1234567 刚刚 1 1 0", "1 Ann 000042 2小时前 3 0 1"), summary(list.get()));
        delete.accept("2");
        assertEquals(Arrays.asList("1 Ann 000042 2小时前 3 0 1"), summary(list.get()));
        clear.run();
        assertTrue(list.get().isEmpty());
    }

    /**
     * One space-separated line per row: id, sender, number, time label, praises, praised flag and
     * followed flag.
     */
    private static List<String> summary(List<? extends Map<String, ?>> rows) {
        List<String> out = new ArrayList<>();
        for (Map<String, ?> r : rows) {
            out.add(r.get("pic_id") + " " + r.get("sender") + " " + r.get("sender_number") + " " + r.get("take_time")
                    + " " + r.get("collect_num") + " " + r.get("praised") + " " + r.get("followed"));
        }
        return out;
    }

    @Test
    public void flowList() {
        FlowPhotobase db = new FlowPhotobase(app);
        // The flow table's insert takes a second argument, fixed to 0 here.
        check(row -> db.InsertFlowItem(row, 0), db::GetAllImageItem, db::UpdatePraiseNumber, db::UpdateFollowState,
                db::DeleteRecord, db::ClearTable);
    }

    @Test
    public void hottestList() {
        FlowHottestPhotobase db = new FlowHottestPhotobase(app);
        check(db::InsertFlowItem, db::GetAllImageItem, db::UpdatePraiseNumber, db::UpdateFollowState,
                db::DeleteRecord, db::ClearTable);
    }

    @Test
    public void senderList() {
        FlowSbPhotobase db = new FlowSbPhotobase(app);
        // The sender table's insert takes string values only, so every value, including the
        // Integer Moneys, is converted to text first.
        check(row -> {
            HashMap<String, String> text = new HashMap<>();
            row.forEach((key, value) -> text.put(key, String.valueOf(value)));
            db.InsertFlowItem(text);
        }, db::GetAllImageList, db::UpdatePraiseNumber, db::UpdateFollowState, db::DeleteRecord, db::ClearTable);
    }
}
