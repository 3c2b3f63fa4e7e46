/*
 * Drives the flow list (MainActivity) and the hottest list (RewardActivity) against the local
 * server that ServerTestBase starts for each test. The tests check that praise, follow and whisper
 * actions change three things: the list on screen, the local photo tables and the server's own
 * records. Each list is seeded with one row stamped with the shared now before its activity is
 * built, because the activity loads its table during setup. Row views are rebuilt from the adapter
 * on every call, so each assertion sees current adapter data rather than a stale view. The last
 * test follows the banner service's broadcast, the cached banner file and the dialog that shows
 * it.
 */
package com.evriza.photoflow;

import static android.os.Looper.getMainLooper;
import static com.evriza.photoflow.MainActivityTest.flowRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evriza.photoflow.config.AppConstants;
import com.evriza.photoflow.db.FlowHottestPhotobase;
import com.evriza.photoflow.db.FlowPhotobase;
import com.evriza.photoflow.http.AddFlowCommend;
import com.evriza.photoflow.http.CancelFollowUser;
import com.evriza.photoflow.http.PraisePhoto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

/** The flow list (MainActivity) and hottest list (RewardActivity) where they ask the server. */
public class FlowListsServerTest extends ServerTestBase {
    /**
     * One timestamp shared by the seeding helpers so seeded rows count as just taken; tests
     * subtract from it to make older rows.
     */
    final long now = System.currentTimeMillis();

    /**
     * Seeds picture 21 from sender number 100002 with five praises, passing 0 as InsertFlowItem's
     * second argument, before setup so the list already holds it at start.
     */
    MainActivity flowList() {
        new FlowPhotobase(app).InsertFlowItem(flowRow("21", "小红", "100002", "5", now), 0);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Same seeding for the hottest table with picture 31; in RewardActivity that row sits at
     * adapter position 1, behind the title row.
     */
    RewardActivity hottestList() {
        new FlowHottestPhotobase(app).InsertFlowItem(flowRow("31", "小红", "100002", "5", now));
        return Robolectric.buildActivity(RewardActivity.class).setup().get();
    }

    /**
     * Passing no recycled view makes the adapter build a new row, so its buttons reflect the
     * adapter's data at the time of the call.
     */
    static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.flow_list);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the praise count from the adapter's item map rather than a drawn view, so it changes
     * as soon as the list data is updated.
     */
    static String praises(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.flow_list);
        return ((Map<?, ?>) list.getAdapter().getItem(position)).get("collect_num").toString();
    }

    /** Whispers from the row's box: empty text refused, unreachable server failed, then stored. */
    void whisper(Activity activity, int position, String picId) {
        EditText box = activity.findViewById(R.id.reply_box);
        // Runs the whole sequence twice, first with the address pointed at DEAD so sending fails,
        // then at the live server so it succeeds.
        for (String url : new String[]{DEAD, server.getUrl()}) {
            AppConstants.SERVER_URL = url;
            // Opening the reply box from a row must show the toolbar with a hint naming that row's
            // sender.
            row(activity, position).findViewById(R.id.btn_commend).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.reply_toolbar).getVisibility());
            assertEquals("给小红的悄悄话:", box.getHint().toString());
            // An empty reply is refused with a toast before anything is sent.
            box.setText("");
            activity.findViewById(R.id.btn_reply).performClick();
            assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
            box.setText("真好看");
            activity.findViewById(R.id.btn_reply).performClick();
            // A non-empty reply hides the toolbar at once; the outcome toast comes later from the
            // request thread, hence the wait in until.
            assertEquals(View.GONE, activity.findViewById(R.id.reply_toolbar).getVisibility());
            until(() -> ShadowToast.getTextOfLatestToast().equals(url.equals(DEAD) ? "发送失败" : "发送成功"));
        }
        // A further comment on the same picture must answer result "2"; the test relies on this to
        // show the earlier whisper was stored.
        assertEquals("2", response(h -> new AddFlowCommend("100003", picId, "再看", h)).result);
    }

    @Test
    public void flowPraiseCountsOneMoreInListTableAndServer() {
        // An older row, one second earlier with three praises, at list position 1 shows that a
        // praise touches only the tapped row.
        new FlowPhotobase(app).InsertFlowItem(flowRow("20", "小红", "100002", "3", now - 1000), 1);
        MainActivity activity = flowList();
        row(activity, 0).findViewById(R.id.btn_praise).performClick();
        // A long click on the second row must not count as a praise; its count stays at 3.
        row(activity, 1).findViewById(R.id.gridImageView).performLongClick();
        // The count goes from 5 to 6 once the server's reply has been handled on the main looper.
        until(() -> praises(activity, 0).equals("6"));
        assertEquals("3", praises(activity, 1));
        assertTrue(((TextView) row(activity, 0).findViewById(R.id.btn_praise)).getText().toString().endsWith(" 6"));
        assertEquals("6", new FlowPhotobase(app).GetItemByPicID("21").get("collect_num"));
        // A second praise request for picture 21, this time from number 100003, must answer result
        // "2", showing the first praise reached the server.
        assertEquals("2", response(h -> new PraisePhoto("21", "100003", h)).result);
    }

    @Test
    public void flowWhisperIsStoredOnTheServer() {
        whisper(flowList(), 0, "21");
    }

    @Test
    public void hottestPraiseAndFollowReachListTablesAndServer() {
        // The same sender's row also goes into the flow table, so a follow made from the hottest
        // list can be seen marking it there as well.
        new FlowPhotobase(app).InsertFlowItem(flowRow("21", "小红", "100002", "5", now), 0);
        RewardActivity activity = hottestList();
        FlowHottestPhotobase hottest = new FlowHottestPhotobase(app);
        row(activity, 1).findViewById(R.id.btn_praise).performClick();
        until(() -> praises(activity, 1).equals("6"));
        assertTrue(((TextView) row(activity, 1).findViewById(R.id.btn_praise)).getText().toString().endsWith(" 6"));
        assertEquals("6", hottest.GetItemByPicID("31").get("collect_num"));
        assertEquals("2", response(h -> new PraisePhoto("31", "100003", h)).result);

        // Following from the hottest row sets followed to 1 in the hottest table for picture 31
        // and in the flow table for picture 21, since both rows share sender 100002.
        row(activity, 1).findViewById(R.id.btn_follow).performClick();
        until(() -> "1".equals(hottest.GetItemByPicID("31").get("followed")));
        assertEquals("1", new FlowPhotobase(app).GetItemByPicID("21").get("followed"));
        // Cancelling the follow from 100001, the number ServerTestBase stores, to 100002 must
        // succeed, showing the follow exists on the server.
        assertTrue(response(h -> new CancelFollowUser("100001", "100002", h)).success);
    }

    @Test
    public void hottestWhisperBoxIsStoredOnTheServer() {
        whisper(hottestList(), 1, "31");
    }

    @Test
    public void announcementIsBroadcastAndShownWithTheSavedBanner() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts GetBannerService during setup; Robolectric only records that start,
        // so the test builds and runs the service itself.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(GetBannerService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GetBannerService.class, started).create().startCommand(0, 1);
        // The banner dialog appearing marks that the service's reply has been handled.
        until(() -> ShadowDialog.getLatestDialog() != null);

        // The first broadcast the application sent must carry the announcement text, a publish
        // date in yyyy-MM-dd form, the banner flag and the banner image and link addresses.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(ACTION.boardcast_subtitle, sent.getAction());
        String subtitle = "欢迎来到照片漂流，今天也把好照片漂给陌生人吧！";
        assertEquals(subtitle, sent.getStringExtra("subtitle"));
        assertTrue(sent.getStringExtra("publishDate").matches("\\d{4}-\\d\\d-\\d\\d"));
        assertTrue(sent.getBooleanExtra("showImgBanner", false));
        assertEquals(server.getUrl() + "banner.png", sent.getStringExtra("bannerImage"));
        assertEquals("http://www.example.com/photoflow", sent.getStringExtra("bannerUrl"));
        // MainActivity received that broadcast and shows the same subtitle.
        assertEquals(subtitle, ((TextView) activity.findViewById(R.id.tv_subtitle)).getText().toString());

        // The banner image fetched from the server must be saved byte for byte as the file banner
        // in the cache directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/banner.png")),
                Files.readAllBytes(new File(activity.getCacheDir(), "banner").toPath()));
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        ImageView image = banner.findViewById(R.id.imageview);
        // Advances the main looper clock by 100 ms per pass so delayed work can load the image
        // into the dialog, until a BitmapDrawable is set.
        until(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() instanceof BitmapDrawable;
        });
    }
}
