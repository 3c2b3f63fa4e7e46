/*
 * Drives the send-to-friends screen against a test server. Each test builds the screen for one
 * user, with the given numbers in the local friend table, then clicks friend rows and buttons. It
 * then checks the toasts, whether the screen finishes, and the coins the server reports. The
 * expectations rest on the server's data: 100002 is 小红, while 999999 and 123456 are refused.
 * 100005 keeps 5 coins after an adrift-only send and 4 after paying one friend, and 100003 holds
 * 1.
 */
package com.evriza.photoflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evriza.photoflow.config.AppConstants;
import com.evriza.photoflow.config.Global;
import com.evriza.photoflow.db.ImportListBase;
import com.evriza.photoflow.http.VerificationBeforeSend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class ActivityUsersTest extends ServerTestBase {

    /** The send screen of a user whose local friend table holds the given numbers. */
    ActivityUsers users(String me, String... friends) throws Exception {
        myNumber(me);
        for (String friend : friends) {
            new ImportListBase(app).insertNewFriend("友" + friend, friend, "0", "");
        }
        Intent intent = new Intent(app, ActivityUsers.class)
                .putExtra(Global.PIC_PATH, jpeg()).putExtra(Global.LABEL_STR, "晚霞");
        return Robolectric.buildActivity(ActivityUsers.class, intent).setup().get();
    }

    /**
     * Clicks the check box of each listed friend row, with each row built afresh by the adapter
     * for its position, then clicks the button with the given id.
     */
    static void tap(ActivityUsers activity, int id, int... friendRows) {
        ListView list = activity.findViewById(R.id.friend_list);
        for (int row : friendRows) {
            list.getAdapter().getView(row, null, list).findViewById(R.id.chx_user).performClick();
        }
        activity.findViewById(id).performClick();
    }

    /** The user's coins as the server answers them. */
    String coins(String number) {
        // Calls VerificationBeforeSend with no receivers and an empty device id, so only the
        // balance of number matters, and reads the Money string from the bundle it sends.
        return reply(h -> new VerificationBeforeSend(app, "", number, new ArrayList<>(), h)).getString("Money");
    }

    static void addFriend(ActivityUsers activity, String number, String shown) {
        // Cancelling croutons first stops a message left over from an earlier add from being the
        // one this add's wait finds.
        Crouton.cancelAllCroutons();
        ((EditText) activity.findViewById(R.id.edt_buddy)).setText(number);
        tap(activity, R.id.btn_add);
        until(() -> shows(activity, shown));
    }

    @Test
    public void addFriendAddsAndListsButRefusesUnknownOwnAndRepeatedNumbers() throws Exception {
        ActivityUsers activity = users("100001");
        ListView list = activity.findViewById(R.id.friend_list);
        // The user's own number and an unknown number are both refused, so the list stays empty.
        addFriend(activity, "100001", "你输入的是自己的倍视亲号。");
        addFriend(activity, "999999", "此号不存在");
        assertEquals(0, list.getAdapter().getCount());
        addFriend(activity, "100002", "添加成功");
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.chx_user);
        assertEquals("小红", row.getText().toString());
        assertTrue(new ImportListBase(app).IsExistFriend("100002"));
        assertEquals("", ((EditText) activity.findViewById(R.id.edt_buddy)).getText().toString());
        addFriend(activity, "100002", "您已添加此人为好友。");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void sendToCheckedFriendsDropsNumbersTheServerRejectsAndPaysOneCoinEach() throws Exception {
        // The only checked friend is one the server refuses. The screen still finishes, and once
        // pending work has run, 已发送 is the latest toast.
        ActivityUsers onlyRejected = users("100005", "123456");
        tap(onlyRejected, R.id.button_send, 0);
        until(onlyRejected::isFinishing);
        settle();
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());

        // The table still holds 123456 from the first screen, so rows 0 and 1 check both friends;
        // paying only for 100002 leaves 4 coins.
        ActivityUsers activity = users("100005", "100002");
        tap(activity, R.id.button_send, 0, 1);
        until(activity::isFinishing);
        assertTrue(ShadowToast.showedToast("已发送"));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("finish", false));
        until(() -> ShadowToast.showedToast("发送成功"));
        assertEquals("4", coins("100005"));
    }

    @Test
    public void sendAndSetAdriftPaysForTheFriend() throws Exception {
        ActivityUsers activity = users("100005", "100002");
        tap(activity, R.id.chx_flow);
        tap(activity, R.id.button_send, 0);
        until(activity::isFinishing);
        assertTrue(ShadowToast.showedToast("已发送"));
        // The balance is polled rather than read once, because the screen finishes before the
        // payment shows.
        until(() -> coins("100005").equals("4"));
    }

    @Test
    public void adriftOnlyIsStored() throws Exception {
        ActivityUsers activity = users("100005", "100002");
        tap(activity, R.id.chx_flow);
        // With no friend checked and only adrift chosen, the screen finishes at once and no coin
        // is taken.
        tap(activity, R.id.button_send);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.showedToast("已发送"));
        until(() -> "漂流照片发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", coins("100005"));
    }

    @Test
    public void nothingCheckedOrTooFewCoinsSendsNothingAndUnlocksTheSend() throws Exception {
        ActivityUsers activity = users("100003", "100001", "100002");
        tap(activity, R.id.button_send);
        until(() -> shows(activity, "未选用户"));
        tap(activity, R.id.button_send, 0, 1);
        settle();
        assertFalse(activity.isFinishing());
        assertEquals("您的金币余额不足", ShadowToast.getTextOfLatestToast());
        tap(activity, R.id.chx_flow);
        tap(activity, R.id.button_send);
        settle();
        // There are two toasts in all: the shortage one, and one from the adrift-only send. That
        // second toast shows the refused send unlocked the button, and the balance stays 1.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("1", coins("100003"));
    }

    @Test
    public void unreachableServerFailsTheAddAndTheSendCheck() throws Exception {
        // With SERVER_URL set to DEAD, adding a friend fails with 添加失败. The coin check falls back
        // to 服务器获取失败, and the screen stays open.
        AppConstants.SERVER_URL = DEAD;
        ActivityUsers activity = users("100005", "100002");
        addFriend(activity, "100001", "添加失败");
        tap(activity, R.id.button_send, 0);
        settle();
        assertFalse(activity.isFinishing());
        assertEquals("服务器获取失败", ShadowToast.getTextOfLatestToast());
        tap(activity, R.id.button_send);
        settle();
        // The second tap gives a second toast with the same text, which shows the failed check
        // left the send usable.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("服务器获取失败", ShadowToast.getTextOfLatestToast());
    }
}
