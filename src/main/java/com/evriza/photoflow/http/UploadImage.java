/*
 * Encodes the picture named by the pic_info map into a Base64 string on the background thread. It
 * posts that string as an UploadImage form, together with the device id, the comma-joined receiver
 * numbers and the label. Whatever happens, the handler gets one GetResponse: either the server's
 * answer, or success false with the failure's text.
 */
package com.evriza.photoflow.http;

import android.os.Handler;

import com.evriza.photoflow.config.PicNetUtil;
import com.evriza.photoflow.http.api.GetResponse;
import com.evriza.photoflow.http.api.HttpPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends a photo to friends: the picture (Base64 JPEG, turned upright by pic_info's "orientation")
 * goes to the receivers, one coin each from the device's user. Sends the Handler a GetResponse.
 */
public class UploadImage extends Thread {
    private HashMap<String, Object> picInfo;
    private String deviceId, receivers, message;
    private Handler handler;

    public UploadImage(HashMap<String, Object> pic_info, String deviceId,
                       ArrayList<HashMap<String, Object>> receivers, String message, Handler handler) {
        this.picInfo = pic_info;
        this.deviceId = deviceId;
        // The numbers are joined once, on the constructing thread; for example, receivers with
        // user_number 100002 and 100003 become "100002,100003".
        this.receivers = HttpPost.numbers(receivers);
        this.message = message;
        this.handler = handler;
    }

    @Override
    public void run() {
        GetResponse response;
        try {
            Map<String, String> form = new LinkedHashMap<>();
            form.put("deviceId", deviceId);
            form.put("receivers", receivers);
            form.put("label", message);
            // If the map lacks either key, String.valueOf passes the text "null" on instead of a
            // null.
            form.put("image", PicNetUtil.bitmapToString(String.valueOf(picInfo.get("pic_path")),
                    String.valueOf(picInfo.get("orientation"))));
            response = HttpPost.postForResponse("UploadImage", form);
        } catch (Exception e) {
            response = new GetResponse(false, HttpPost.reason(e));
        }
        HttpPost.send(handler, response);
    }
}
