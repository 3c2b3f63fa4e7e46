/*
 * Lets the user choose saved friends as receivers of a picture, optionally also "flow" it, and add
 * new friends by number. The picture path and label come from the launching intent, and SendPhoto
 * picks one of three send paths from the checked receivers and the flow checkbox. Sending to
 * people first runs VerificationBeforeSend. Its reply drops the numbers it lists from receiver,
 * starts the upload threads, and closes the screen with a result. Is_sent is shared by sendPhoto
 * and SendAndFlowPhoto so that only one verification runs at a time. Worker threads report back
 * through Handlers built on the UI thread, so each reply updates views on that thread.
 */
package com.evriza.photoflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evriza.photoflow.adapter.ListUserAdapter;
import com.evriza.photoflow.config.AppConstants;
import com.evriza.photoflow.config.GetEXIF;
import com.evriza.photoflow.config.Global;
import com.evriza.photoflow.config.Logger;
import com.evriza.photoflow.config.PicNetUtil;
import com.evriza.photoflow.config.SetCache;
import com.evriza.photoflow.config.UIToast;
import com.evriza.photoflow.db.ImportListBase;
import com.evriza.photoflow.http.AddFriend;
import com.evriza.photoflow.http.MultiFlowPhoto;
import com.evriza.photoflow.http.MultiUploadImage;
import com.evriza.photoflow.http.SendFlowPhoto;
import com.evriza.photoflow.http.UploadImage;
import com.evriza.photoflow.http.VerificationBeforeSend;
import com.evriza.photoflow.http.api.GetResponse;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ListView;
import com.rey.material.widget.SnackBar;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * 发送照片
 *
 */
public class ActivityUsers extends Activity {

    private TextView btn_add, btn_back, btn_send;
    private ListView listView;
    private EditText field_number, field_message;
    private CheckBox chx_flow_photo;

    /**
     * message is the label from the intent extras and is passed unchanged to whichever send path
     * runs; picPath is the picture file read for EXIF and upload.
     */
    private String message, picPath;
    /**
     * Mirrors the flow checkbox and is written only by its listener.
     */
    private boolean is_flow;

    private ListUserAdapter listUserAdapter;
    /**
     * Friend entries to send to, taken fresh from the adapter on each send tap and then trimmed by
     * removeSender; each map is matched on its "user_number" key.
     */
    private ArrayList<HashMap<String, Object>> receiver;
    /**
     * EXIF data of picPath, read once per send tap in SendPhoto; the flow paths read its
     * "orientation" entry.
     */
    private HashMap<String, Object> pic_info = null;

    /**
     * Local friend list, used for the duplicate check before adding a friend and for storing a
     * newly confirmed one.
     */
    private ImportListBase importListBase;
    private SetCache setCache;
    private SnackBar mSnackBar;

    /**
     * Guards against repeated taps: cleared when a send starts, set again when the send ends, has
     * nothing left to send, or the server reports low balance or a failed lookup.
     */
    private boolean Is_sent = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);
        Bundle extraBundle = getIntent().getExtras();
        // The label and path are read only when the launching intent carried extras.
        if (!extraBundle.isEmpty()) {
            picPath = extraBundle.getString(Global.PIC_PATH);
            message = extraBundle.getString(Global.LABEL_STR);
        }
        field_message = (EditText) findViewById(R.id.edt_message);
        field_number = (EditText) findViewById(R.id.edt_buddy);
        listView = (ListView) findViewById(R.id.friend_list);
        btn_add = (TextView) findViewById(R.id.btn_add);
        btn_back = (TextView) findViewById(R.id.button_back);
        btn_send = (TextView) findViewById(R.id.button_send);
        chx_flow_photo = (CheckBox) findViewById(R.id.chx_flow);
        mSnackBar = (SnackBar) findViewById(R.id.main_sn);
        /**
         *  数据库
         */
        importListBase = new ImportListBase(getApplicationContext());//好友列表数据库
        // 缓存
        setCache = new SetCache(getApplicationContext());// 用户设置
        if (!setCache.GetAddMessage()) {
            field_message.setVisibility(View.GONE);// 隐藏标签
        }
        // The adapter supplies the list that SendPhoto reads through getSender, and addData
        // appends a friend after the server confirms it.
        listUserAdapter = new ListUserAdapter(getApplicationContext()
                , setCache.GetDeviceId(), false, setCache.GetNumber());
        listView.setAdapter(listUserAdapter);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddUser();
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 发送按钮监听
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendPhoto();
            }
        });
        // 发送并漂流
        chx_flow_photo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                is_flow = isChecked;
            }
        });
        field_message.setVisibility(View.GONE);
    }

    // 增添好友
    private void AddUser() {
        // Captured as final so the reply handler stores the same number that was sent to the
        // server, even if the field is edited meanwhile.
        final String add_number = field_number.getText().toString();
        // Created on the UI thread, so AddFriend's reply runs here. "Exist" is 1 when the number
        // was found (with "NickName"), 0 on failure and -2 when no such number exists; any other
        // value shows nothing.
        Handler myHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                Bundle b = msg.getData();
                int result = b.getInt("Exist");
                switch (result) {
                    case 1:
                        String nickName = b.getString("NickName");
                        // 将好友加入本地数据库
                        importListBase.insertNewFriend(nickName, add_number, "0", "");
                        listUserAdapter.addData(nickName, add_number);// 数据刷新
                        listUserAdapter.notifyDataSetChanged();
                        field_number.setText("");
                        Crouton.makeText(ActivityUsers.this, "添加成功", Style.CONFIRM).show();
                        // Scrolls to the end, where addData placed the new row.
                        listView.smoothScrollToPosition(listUserAdapter.getCount());
                        break;
                    case 0:
                        Crouton.makeText(ActivityUsers.this, "添加失败", Style.ALERT).show();
                        break;
                    case -2:
                        Crouton.makeText(ActivityUsers.this, "此号不存在", Style.ALERT).show();
                        break;
                }
            }
        };
        // 好友添加操作
        if (add_number.equals(setCache.GetNumber())) {
            Logger.e("click", "addFri1");
            Crouton.makeText(this, "你输入的是自己的倍视亲号。", Style.INFO).show();
        } else if (importListBase.IsExistFriend(add_number)) {
            Crouton.makeText(this, "您已添加此人为好友。", Style.INFO).show();
        } else {
            // 到服务器端检测号码是否存在
            AddFriend addFriend = new AddFriend(setCache.GetDeviceId(), add_number, "", myHandler);
            addFriend.start();
        }
    }

    /**
     * If a snackbar is already showing, a call only dismisses it and the new text is not shown;
     * the text appears only when none is visible.
     */
    private void showSnackBar(String message) {
        if (mSnackBar.getState() == SnackBar.STATE_SHOWN) {
            // dismiss previous snackbar.
            mSnackBar.dismiss();
        } else
            // create new snackbar.
            mSnackBar.applyStyle(R.style.SnackBarSingleLine)
                    .text(message)
                    .actionText(null)
                    .duration(2000)
                    .show();
    }

    /**
     * 发送照片 判断发送方式
     */
    private void SendPhoto() {
        // Re-read on every tap, so checks changed since the last attempt take effect.
        receiver = listUserAdapter.getSender();
        boolean select_person;// 是否有选用户
        // Path choice, traced: 2 checked and flow off goes to sendPhoto; 2 checked and flow on
        // goes to SendAndFlowPhoto; 0 checked and flow on goes to FlowPhoto; 0 checked and flow
        // off shows an alert and sends nothing.
        if (receiver.size() > 0 || is_flow) {
            select_person = true;
        } else {
            select_person = false;
        }
        if (!select_person) {
            Crouton.makeText(this, "未选用户", Style.ALERT).show();
        } else {
            pic_info = new GetEXIF(getApplicationContext()).getEXIF(picPath, 0);
            if (receiver.size() > 0) {
                if (is_flow) {
                    SendAndFlowPhoto(message);
                } else
                    sendPhoto(message);
            } else {
                if (is_flow) {
                    FlowPhoto(message);
                }
            }

        }
    }

    /**
     * 发送照片
     */
    private void sendPhoto(final String message) {
        Log.e("send", "photo");
        // Handles the VerificationBeforeSend reply. "Money" carries the server text, and "Check"
        // lists the numbers to drop before uploading.
        Handler checkHandler = new Handler() {
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                String money = (String) b.get("Money");
                Logger.e("money", money);
                // Either server text means sending cannot go ahead: it is shown and the send lock
                // is released.
                if (money.contains("您的金币余额不足") ||
                        money.contains("服务器获取失败")) {
                    Is_sent = true;// 解除锁定状态
                    UIToast.showToast(ActivityUsers.this, money, Gravity.CENTER, Toast.LENGTH_LONG);
                } else {
                    // Each listed number is removed from receiver. For example, with receivers A,
                    // B, C and a "Check" list of [B], the upload goes to A and C only.
                    ArrayList<String> list = b.getStringArrayList("Check");
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            String number = list.get(i);
                            removeSender(number);
                        }
                    }
                    // 发送
                    if (receiver.size() > 0) {
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Bundle b = msg.getData();
                                GetResponse response = (GetResponse) b.get(AppConstants.SOAP_RESPONSE);
                                String res_str = "发送成功";
                                if (!response.success) {
                                    res_str = response.result;
                                }
                                Is_sent = true;// 解除锁定状态
                                UIToast.showToast(ActivityUsers.this, res_str, Gravity.CENTER, Toast.LENGTH_LONG);
                            }
                        };
                        // The upload runs on its own thread. Its reply releases the lock and shows
                        // either a success toast or the server's result text.
                        UploadImage uimg = new UploadImage(pic_info, setCache.GetDeviceId(), receiver, message, handler);
                        uimg.start();
                    } else {
                        Is_sent = true;// 解除锁定状态
                    }
                    // This toast is shown as soon as the upload thread starts, before its outcome
                    // is known.
                    UIToast.showToast(ActivityUsers.this, "已发送", Gravity.CENTER, Toast.LENGTH_SHORT);

                    // Result code 0 with a "finish" extra of true is handed back to the launching
                    // activity.
                    Intent intent = new Intent();
                    intent.putExtra("finish", true);
                    ActivityUsers.this.setResult(0, intent);
                    ActivityUsers.this.finish();
                }
            }
        };
        // Verification starts only while Is_sent is true, and the flag is cleared right after. A
        // second tap before the reply arrives only shows a toast.
        if (Is_sent) {
            VerificationBeforeSend vs = new VerificationBeforeSend(getApplicationContext()
                    , setCache.GetDeviceId()
                    , setCache.GetNumber()
                    , receiver, checkHandler);
            vs.start();
            Is_sent = false;// 锁定状态
        } else {
            UIToast.showToast(this, "点击太频繁了", Gravity.CENTER, Toast.LENGTH_LONG);
        }
    }

    /**
     * Removes only the first entry whose "user_number" equals number and then stops; a number not
     * in the list leaves it unchanged.
     */
    private void removeSender(String number) {
        for (int i = 0; i < receiver.size(); i++) {
            if (receiver.get(i).get("user_number").equals(number)) {
                receiver.remove(i);
                break;
            }
        }
    }

    /**
     * 发送并且漂流
     */
    private void SendAndFlowPhoto(final String message) {//带漂流
        // Handles the same verification reply as sendPhoto, but then starts the flow upload
        // alongside the friend upload.
        Handler checkHandler = new Handler() {
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                String money = (String) b.get("Money");
                Logger.e("money", money);
                if (money.contains("您的金币余额不足") ||
                        money.contains("服务器获取失败")) {
                    Is_sent = true;// 解锁
                    UIToast.showToast(ActivityUsers.this, money, Gravity.CENTER, Toast.LENGTH_LONG);
                } else {
                    ArrayList<String> list = b.getStringArrayList("Check");
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            String number = list.get(i);
                            removeSender(number);
                        }
                    }
                    //发送漂流
                    String imgStr = new PicNetUtil().bitmapToString(
                            picPath, pic_info.get("orientation").toString());
                    // The friend upload runs only if receivers remain after verification; the flow
                    // upload always runs.
                    if (receiver.size() > 0) {
                        MultiUploadImage multiUploadImage = new MultiUploadImage(setCache.GetDeviceId()
                                , pic_info, receiver, message, imgStr);
                        multiUploadImage.start();
                    }
                    // 上传漂流图片线程
                    MultiFlowPhoto multiFlowPhoto = new MultiFlowPhoto(setCache.GetNumber(), message, imgStr);
                    multiFlowPhoto.start();
                    // The lock is released as soon as both threads start, because neither thread
                    // is given a handler to report back through.
                    Is_sent = true;// 解锁

                    UIToast.showToast(ActivityUsers.this, "已发送", Gravity.CENTER, Toast.LENGTH_LONG);

                    Intent intent = new Intent();
                    intent.putExtra("finish", true);
                    ActivityUsers.this.setResult(0, intent);
                    ActivityUsers.this.finish();
                }
            }
        };
        // Same one-at-a-time guard as in sendPhoto, sharing the same Is_sent flag.
        if (Is_sent) {
            VerificationBeforeSend vs = new VerificationBeforeSend(getApplicationContext()
                    , setCache.GetDeviceId()
                    , setCache.GetNumber()
                    , receiver, checkHandler);
            vs.start();
            Is_sent = false;// 锁定状态
        } else {
            UIToast.showToast(ActivityUsers.this, "Click slowly", Gravity.CENTER, Toast.LENGTH_LONG);
        }
    }

    /**
     * 只发送漂流
     */
    private void FlowPhoto(String message) {
        // A toast appears only when the reply's result is "1"; any other result shows nothing.
        Handler handler_flow = new Handler() {
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                GetResponse response = (GetResponse) b.get(AppConstants.SOAP_RESPONSE);
                if (response.result.equals("1")) {
                    Logger.e("send", "photo success");
                    UIToast.showToast(ActivityUsers.this, "漂流照片发送成功", Gravity.CENTER, Toast.LENGTH_LONG);
                }
            }
        };
        String ori = pic_info.get("orientation").toString();
        SendFlowPhoto sendFlowPhoto = new SendFlowPhoto(setCache.GetNumber(), picPath, message, ori, handler_flow);
        sendFlowPhoto.start();
        // SendPhoto calls this only with no receivers and flow on, so on that path the screen
        // always closes with the same result as the other send paths.
        boolean Only_flow = false;// 只漂流
        if (receiver.size() == 0 && is_flow) {
            Only_flow = true;
        }
        if (Only_flow) {
            UIToast.showToast(this, "已发送", Gravity.CENTER, Toast.LENGTH_LONG);
            Intent intent = new Intent();
            intent.putExtra("finish", true);
            ActivityUsers.this.setResult(0, intent);
            ActivityUsers.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears queued and visible croutons so none try to appear on this activity after it is
        // destroyed.
        super.onDestroy();
        //取消所有弹出
        Crouton.cancelAllCroutons();
    }
}
