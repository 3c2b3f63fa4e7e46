/*
 * Runs the app's local stores against a fresh application. Every list reader starts empty, and
 * ImportListBase keeps friends by their exact number text, in insertion order. The three message
 * stores share one check through method references.
 */
package com.evriza.photoflow.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class LocalTablesTest {
    private static final long MINUTE = 60 * 1000L;
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void everyTableExistsWhenTheFlowListOpensTheFileFirstAndFriendsAreKept() {
        // FlowPhotobase reads first; each later reader must still get an empty list rather than
        // fail on a missing table.
        assertTrue(new FlowPhotobase(app).GetAllImageItem().isEmpty());
        assertTrue(new FlowHottestPhotobase(app).GetAllImageItem().isEmpty());
        assertTrue(new FlowSbPhotobase(app).GetAllImageList().isEmpty());
        assertTrue(new FlowHottestMessagebase(app).GetMessageList("1").isEmpty());
        assertTrue(new FlowSbMessagebase(app).GetMessageList("1").isEmpty());

        ImportListBase friends = new ImportListBase(app);
        friends.insertNewFriend("Ann", "000042", "0", "");
        friends.insertNewFriend("Bob", "123456", "0", "");
        assertTrue(friends.IsExistFriend("123456"));
        // "000042" was stored, yet "42" is not found: numbers are matched as text, leading zeros
        // included.
        assertFalse(friends.IsExistFriend("42"));
        assertEquals(2, friends.GetFriendList().size());
        assertEquals("000042", friends.GetFriendList().get(0).get("user_number"));
        assertEquals("Bob", friends.GetFriendList().get(1).get("user_name"));
    }

    /**
     * Takes one store's insert, list and clear as functions, so one body checks each message class
     * with the same data.
     */
    private static void checkMessages(BiConsumer<HashMap<String, Object>, String> insert,
                                      Function<String, ArrayList<HashMap<String, Object>>> list, Consumer<String> clear) {
        long now = System.currentTimeMillis();
        // Messages dated 3, 150 and 0 minutes back. The first two go to picture "5" and the newest
        // to "6", so clearing "5" can be shown to spare "6".
        for (long minutes : new long[] {3, 150, 0}) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("message", "m" + minutes);
            item.put("create_time", now - minutes * MINUTE);
            item.put("sender", "Ann");
            insert.accept(item, minutes > 0 ? "5" : "6");
        }
        List<String> shown = new ArrayList<>();
        for (HashMap<String, Object> m : list.apply("5")) {
            shown.add(m.get("pic_id") + " " + m.get("message") + " " + m.get("create_time") + " " + m.get("sender"));
        }
        // Picture 5 lists oldest first, with create_time turned into relative text: 150 minutes
        // counts as 2 whole hours, and 3 minutes as 3 minutes.
        assertEquals(Arrays.asList("5 m150 2小时前 Ann", "5 m3 3分钟前 Ann"), shown);
        clear.accept("5");
        assertTrue(list.apply("5").isEmpty());
        assertEquals(1, list.apply("6").size());
    }

    @Test
    public void messagesAreKeptPerPictureOldestFirstAndClearedPerPicture() {
        FlowMessagebase flow = new FlowMessagebase(app);
        checkMessages(flow::InsertItem, flow::GetMessageList, flow::ClearTable);
        FlowHottestMessagebase hottest = new FlowHottestMessagebase(app);
        checkMessages(hottest::InsertItem, hottest::GetMessageList, hottest::ClearTable);
        FlowSbMessagebase sender = new FlowSbMessagebase(app);
        checkMessages(sender::InsertItem, sender::GetMessageList, sender::ClearTable);
    }
}
