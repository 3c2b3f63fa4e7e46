package com.evriza.photoflow.http;

import android.os.Handler;

import com.evriza.photoflow.config.PicNetUtil;
import com.evriza.photoflow.http.api.GetResponse;
import com.evriza.photoflow.http.api.HttpPost;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sets a photo adrift: sends the picture (Base64 JPEG, turned upright) with its label. Sends the
 * Handler a GetResponse whose result is "1" when the server stored it.
 */
public class SendFlowPhoto extends Thread {
    private String myNumber, picPath, label, orientation;
    private Handler handler;

    public SendFlowPhoto(String myNumber, String picPath, String label, String orientation, Handler handler) {
        this.myNumber = myNumber;
        this.picPath = picPath;
        this.label = label;
        this.orientation = orientation;
        this.handler = handler;
    }

    @Override
    public void run() {
        GetResponse response;
        try {
            Map<String, String> form = new LinkedHashMap<>();
            form.put("myNumber", myNumber);
            form.put("label", label);
            // Encoding sits inside the try, so if bitmapToString throws, the Handler still gets a
            // failed GetResponse carrying the reason.
            form.put("image", PicNetUtil.bitmapToString(picPath, orientation));
            response = HttpPost.postForResponse("SendFlowPhoto", form);
        } catch (Exception e) {
            response = new GetResponse(false, HttpPost.reason(e));
        }
        // Reached on every path, so the Handler always gets one message.
        HttpPost.send(handler, response);
    }
}
