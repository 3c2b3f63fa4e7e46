/*
 * Shows the week's hottest photos from FlowHottestPhotobase through FlowItemAdapter. The adapter's
 * rows call back through ToolbarCallback to open the delete sheet or the whisper box. showTextBox
 * records which photo the whisper is about in replyPicId. sendWhisper later reads it and sends the
 * text on an AddFlowCommend thread, whose answer comes back to a main-thread Handler.
 */
package com.evriza.photoflow;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evriza.photoflow.adapter.FlowItemAdapter;
import com.evriza.photoflow.config.AppConstants;
import com.evriza.photoflow.config.SetCache;
import com.evriza.photoflow.config.UIToast;
import com.evriza.photoflow.db.FlowHottestPhotobase;
import com.evriza.photoflow.http.AddFlowCommend;
import com.evriza.photoflow.http.api.GetResponse;

/**
 * The week's hottest photos, with an action sheet and a whisper box.
 */
public class RewardActivity extends Activity {

    /** What a hottest row opens. */
    public interface ToolbarCallback {
        /**
         * Slides the delete sheet in; the adapter keeps track of which row is selected.
         */
        void showActionSheet(int position);

        /**
         * Opens the whisper box for picId, with the sender's name in its hint.
         */
        void showTextBox(String picId, String sender);
    }

    private FlowItemAdapter flowItemAdapter;
    private FlowHottestPhotobase flowHottestPhotobase;
    private LinearLayout actionSheet, replyToolbar;
    private EditText replyBox;
    /**
     * Set by showTextBox and read by sendWhisper, so a whisper always goes to the photo whose box
     * was opened last.
     */
    private String replyPicId;
    private String myNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        actionSheet = (LinearLayout) findViewById(R.id.action_sheet);
        replyToolbar = (LinearLayout) findViewById(R.id.reply_toolbar);
        replyBox = (EditText) findViewById(R.id.reply_box);
        SetCache setCache = new SetCache(this);
        myNumber = setCache.GetNumber();
        flowHottestPhotobase = new FlowHottestPhotobase(this);
        flowItemAdapter = new FlowItemAdapter(this, setCache.GetDeviceId(), myNumber, new ToolbarCallback() {
            @Override
            public void showActionSheet(int position) {
                // The slide-in animation plays only when the sheet is hidden, so a second tap does
                // not restart it.
                if (!actionSheet.isShown()) {
                    actionSheet.setAnimation(AnimationUtils.loadAnimation(RewardActivity.this, R.anim.slide_in_from_bottom));
                    actionSheet.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void showTextBox(String picId, String sender) {
                replyPicId = picId;
                replyBox.setText("");
                // An empty sender is shown as "佚名" in the hint.
                replyBox.setHint("给" + ("".equals(sender) ? "佚名" : sender) + "的悄悄话:");
                replyToolbar.setVisibility(View.VISIBLE);
                replyBox.requestFocus();
            }
        });
        flowItemAdapter.setData(flowHottestPhotobase.GetAllImageItem());
        ((ListView) findViewById(R.id.flow_list)).setAdapter(flowItemAdapter);

        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected row's "pic_id" names the record to delete, and the whole list is
                // then reloaded from the table instead of one row being removed.
                String picId = flowItemAdapter.getItem(flowItemAdapter.getSelectedIndex()).get("pic_id").toString();
                flowHottestPhotobase.DeleteRecord(picId);
                flowItemAdapter.setData(flowHottestPhotobase.GetAllImageItem());
                flowItemAdapter.notifyDataSetChanged();
                actionSheet.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.btn_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheet.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.btn_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWhisper();
            }
        });
    }

    private void sendWhisper() {
        String message = replyBox.getText().toString();
        // Empty text only raises a toast; nothing is sent, and the whisper box stays open.
        if (message.length() == 0) {
            UIToast.showToast(this, "输入不能为空", Gravity.CENTER, Toast.LENGTH_LONG);
            return;
        }
        // Created on the main thread, so handleMessage can touch the views; the result arrives as
        // a GetResponse under AppConstants.SOAP_RESPONSE.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                GetResponse response = (GetResponse) msg.getData().get(AppConstants.SOAP_RESPONSE);
                if (response.success) {
                    // The text is cleared only on success, so after a failure the user can reopen
                    // the box and find it still there.
                    replyBox.setText("");
                    UIToast.showToast(RewardActivity.this, "发送成功", Gravity.CENTER, Toast.LENGTH_LONG);
                } else {
                    UIToast.showToast(RewardActivity.this, "发送失败", Gravity.CENTER, Toast.LENGTH_LONG);
                }
            }
        };
        new AddFlowCommend(myNumber, replyPicId, message, handler).start();
        // The box closes as soon as the thread starts; the toast reports the result later.
        replyToolbar.setVisibility(View.GONE);
    }
}
