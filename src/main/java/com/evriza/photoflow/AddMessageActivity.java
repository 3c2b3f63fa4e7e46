/*
 * Lets the user edit a label and send the picture as a flow photo. The path and the initial label
 * come from the intent extras. The confirm button's text doubles as a busy flag: it is switched to
 * a sending label once SendFlowPhoto starts, and restored when the reply is not "1". A reply of
 * "1" records a new flow in SetCache and closes the screen.
 */
package com.evriza.photoflow;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evriza.photoflow.config.AppConstants;
import com.evriza.photoflow.config.GetEXIF;
import com.evriza.photoflow.config.Global;
import com.evriza.photoflow.config.Logger;
import com.evriza.photoflow.config.SetCache;
import com.evriza.photoflow.config.UIToast;
import com.evriza.photoflow.http.SendFlowPhoto;
import com.evriza.photoflow.http.api.GetResponse;
import com.rey.material.widget.EditText;

import java.util.HashMap;

//发送对话栏
public class AddMessageActivity extends Activity implements View.OnClickListener {

    private String label_str = "";
    private Button btn_cancel, btn_confirm;
    private EditText editText;
    private String pic_path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        Bundle extraBundle = getIntent().getExtras();
        if (!extraBundle.isEmpty()) {
            label_str = extraBundle.getString(Global.LABEL_STR);
            pic_path = extraBundle.getString("pic_path");
        }
        btn_cancel = (Button) findViewById(R.id.button_cancel);
        btn_confirm = (Button) findViewById(R.id.button_confirm);
        editText = (EditText) findViewById(R.id.edt_message);
        editText.setText(label_str);
        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    public void onClick(View view) {// 发送标签
        switch (view.getId()) {
            case R.id.button_cancel:
                this.finish();
                break;
            case R.id.button_confirm:
                // The button label acts as the in-progress flag. A tap while it shows the sending
                // text only toasts and starts no second upload.
                if (btn_confirm.getText().toString().equals("发送中...")) {
                    UIToast.showToast(AddMessageActivity.this, "正在发送中");
                } else {
                    // The label is read at tap time so edits made in the field are what gets sent.
                    label_str = editText.getText().toString();
                    shareToPhotoFlow();
                    btn_confirm.setText("发送中...");
                }
                break;
            default:
                break;
        }
    }

    private void shareToPhotoFlow() {
        // EXIF is read on the UI thread; only its "orientation" entry is used, passed to
        // SendFlowPhoto.
        final HashMap<String, Object> pic_info = new GetEXIF(getApplicationContext()).getEXIF(pic_path, 0);
        Handler handler_flow = new Handler() {
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                GetResponse response = (GetResponse) b.get(AppConstants.SOAP_RESPONSE);
                if (response.result.equals("1")) {
                    Logger.e("send", "photo success");
                    UIToast.showToast(AddMessageActivity.this, "漂流照片发送成功", Gravity.CENTER, Toast.LENGTH_LONG);
                    SetCache set = new SetCache(AddMessageActivity.this);
                    set.setHasNewFLow(true);
                    AddMessageActivity.this.finish();
                } else {
                    // Restoring the button text clears the busy state, so the user can tap again
                    // to retry.
                    btn_confirm.setText("发送");
                }
            }
        };
        String ori = pic_info.get("orientation").toString();
        SetCache setCache = new SetCache(this);
        SendFlowPhoto sendFlowPhoto = new SendFlowPhoto(setCache.GetNumber(), pic_path, label_str, ori, handler_flow);
        sendFlowPhoto.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back closes the screen and reports the key as handled; every other key returns false
        // without calling the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AddMessageActivity.this.finish();
            flag = true;
        }
        return flag;
    }
}
