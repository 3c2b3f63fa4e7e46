/*
 * Keeps the user's stored drift-photo flow on screen and routes every way out of it. onCreate
 * loads the rows from FlowPhotobase into MainItemAdapter and wires the action sheet, the pick
 * buttons and the subtitle receiver. A pick or capture comes back through onActivityResult, whose
 * request code chooses the next screen. A subtitle broadcast may also start showBanner, which
 * downloads the banner image on a worker thread and shows the dialog back on the main thread. The
 * receiver registered in onCreate is removed in onDestroy.
 */
package com.evriza.photoflow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evriza.photoflow.adapter.MainItemAdapter;
import com.evriza.photoflow.config.Global;
import com.evriza.photoflow.config.Logger;
import com.evriza.photoflow.config.SetCache;
import com.evriza.photoflow.db.FlowPhotobase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The drift-photo flow: the stored flow list with its action sheet and whisper box, the
 * announcement's subtitle and banner, and the ways to a photo: gallery or camera to
 * DisplayPhotoActivity, gallery to ActivityUsers to send it to friends.
 */
public class MainActivity extends Activity {

    /** What a flow row opens. */
    public interface Callback {
        /**
         * Called with the row's sender number, name and follow flag, which are passed on as the
         * "number", "name" and "followed" extras of ViewSbFlowsActivity.
         */
        void openSbFlows(String number, String name, String followed);

        /**
         * Opens the picture at url in ViewWebPictureActivity, marked as coming from the flow
         * ("from_flow" true) and not from the top list ("from_top" false).
         */
        void viewWebPic(String url, String userName, String userNumber, String picId);
    }

    // Gallery and camera requests are DisplayPhotoActivity's "source" values.
    private static final int PIC_REQUEST = 1;
    /**
     * The request code is also passed on as the "source" extra, so a gallery pick arrives there as
     * 1 and a capture as 3.
     */
    private static final int TAKE_REQUEST = 3;
    /**
     * Gallery pick for sending to friends; it goes to ActivityUsers and never reaches
     * DisplayPhotoActivity.
     */
    private static final int SEND_REQUEST = 4;

    private MainItemAdapter mainItemAdapter;
    private FlowPhotobase flowPhotobase;
    private LinearLayout actionSheet;
    private TextView tv_subtitle;

    /**
     * Runs on the main thread, so the subtitle is set directly; the banner is shown only when the
     * intent carries "showImgBanner" as true.
     */
    private BroadcastReceiver subtitleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tv_subtitle.setText(intent.getStringExtra("subtitle"));
            if (intent.getBooleanExtra("showImgBanner", false)) {
                showBanner(intent.getStringExtra("bannerImage"), intent.getStringExtra("bannerUrl"));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tv_subtitle = (TextView) findViewById(R.id.tv_subtitle);
        actionSheet = (LinearLayout) findViewById(R.id.action_sheet);
        ListView listView = (ListView) findViewById(R.id.flow_list);
        SetCache setCache = new SetCache(this);
        flowPhotobase = new FlowPhotobase(this);
        // The adapter is handed the shared action sheet and reply views plus this activity's ids,
        // and its rows call back through the Callback below.
        mainItemAdapter = new MainItemAdapter(actionSheet, this, setCache.GetDeviceId(), setCache.GetNumber(),
                (LinearLayout) findViewById(R.id.reply_toolbar), (EditText) findViewById(R.id.reply_box),
                (Button) findViewById(R.id.btn_reply), new Callback() {
                    @Override
                    public void openSbFlows(String number, String name, String followed) {
                        Intent intent = new Intent(MainActivity.this, ViewSbFlowsActivity.class);
                        intent.putExtra("number", number);
                        intent.putExtra("name", name);
                        intent.putExtra("followed", followed);
                        startActivity(intent);
                    }

                    @Override
                    public void viewWebPic(String url, String userName, String userNumber, String picId) {
                        Intent intent = new Intent(MainActivity.this, ViewWebPictureActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("sender", userName);
                        intent.putExtra("sender_number", userNumber);
                        intent.putExtra("id", picId);
                        intent.putExtra("from_flow", true);
                        intent.putExtra("from_top", false);
                        startActivity(intent);
                    }
                });
        // The data is set before the adapter is attached, so the list's first layout already has
        // every row, including the closing marker row.
        mainItemAdapter.setData(loadFlowList());
        listView.setAdapter(mainItemAdapter);

        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet acts on the row the adapter holds as selected; its "pic_id" is the key
                // that removes the stored record.
                int index = mainItemAdapter.getSelectedIndex();
                HashMap<String, Object> item = (HashMap<String, Object>) mainItemAdapter.getItem(index);
                // The record is deleted from the database first and then from the adapter, so the
                // list and the store drop the same photo.
                flowPhotobase.DeleteRecord((String) item.get("pic_id"));
                mainItemAdapter.deleteItem(index);
                actionSheet.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.btn_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheet.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.btn_hottest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, RewardActivity.class));
            }
        });
        // A single listener serves three buttons: the camera button starts a capture with
        // TAKE_REQUEST, and each of the other two starts a gallery pick, with PIC_REQUEST for the
        // gallery button and SEND_REQUEST for send-to-friends.
        View.OnClickListener pickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_camera) {
                    startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), TAKE_REQUEST);
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                            v.getId() == R.id.btn_gallery ? PIC_REQUEST : SEND_REQUEST);
                }
            }
        };
        findViewById(R.id.btn_gallery).setOnClickListener(pickListener);
        findViewById(R.id.btn_camera).setOnClickListener(pickListener);
        findViewById(R.id.btn_send_friends).setOnClickListener(pickListener);

        // The receiver is registered before the banner service is started, and it stays registered
        // until onDestroy.
        registerReceiver(subtitleReceiver, new IntentFilter(ACTION.boardcast_subtitle));
        startService(new Intent(this, GetBannerService.class));
    }

    /** The stored photos, then an "isEnd" row; or the single "isEmpty" row when there are none. */
    private ArrayList<HashMap<String, Object>> loadFlowList() {
        // For example, three stored photos give four rows, the last holding only "isEnd"; no
        // stored photos give a single "isEmpty" row.
        ArrayList<HashMap<String, Object>> flist = flowPhotobase.GetAllImageItem();
        HashMap<String, Object> last = new HashMap<String, Object>();
        last.put(flist.isEmpty() ? "isEmpty" : "isEnd", "1");
        flist.add(last);
        return flist;
    }

    /** A picked or captured photo goes to DisplayPhotoActivity, or to ActivityUsers to send it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result that carries no content Uri, ends here and opens nothing.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String picPath = DisplayPhotoActivity.pathOf(this, data.getData());
        Intent intent;
        // Both branches use the key "pic_path", since Global.PIC_PATH holds the same text.
        if (requestCode == SEND_REQUEST) {
            intent = new Intent(this, ActivityUsers.class);
            intent.putExtra(Global.PIC_PATH, picPath);
        } else {
            intent = new Intent(this, DisplayPhotoActivity.class);
            intent.putExtra("pic_path", picPath);
            intent.putExtra("source", requestCode);
        }
        startActivity(intent);
    }

    /** BannerDialog shows a file, so the banner image is saved locally first. */
    private void showBanner(final String imageUrl, final String url) {
        // Made on the main thread, so whatever is posted to it runs there, where the dialog can be
        // created.
        final Handler handler = new Handler();
        // The download runs on its own thread because Android refuses network access on the main
        // thread.
        new Thread() {
            @Override
            public void run() {
                // A single cache file is used, so each banner overwrites the one before it.
                final File file = new File(getCacheDir(), "banner");
                try (InputStream in = new URL(imageUrl).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // The copy stops when read returns -1 at end of stream; each pass writes only
                    // the n bytes just read.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    Logger.e("banner", e.toString());
                    // On a failed download the error is only logged, and no dialog is shown.
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The download may finish after the user has left, so a finishing activity
                        // gets no dialog.
                        if (!isFinishing()) {
                            new BannerDialog(MainActivity.this, file.getPath(), url).showDialog();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(subtitleReceiver);
    }
}
