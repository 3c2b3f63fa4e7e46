package com.evriza.photoflow.http;

import com.evriza.photoflow.config.Logger;
import com.evriza.photoflow.http.api.GetResponse;
import com.evriza.photoflow.http.api.HttpPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends an already encoded picture (Base64 JPEG) to friends, one coin each from the device's user,
 * alongside setting it adrift; no Handler, a failure is only logged.
 */
public class MultiUploadImage extends Thread {
    private String deviceId, receivers, message, imgStr;

    /** pic_info is not needed: imgStr is already turned upright. */
    public MultiUploadImage(String deviceId, HashMap<String, Object> pic_info,
                            ArrayList<HashMap<String, Object>> receivers, String message, String imgStr) {
        this.deviceId = deviceId;
        // The numbers are joined into one string here, so later changes to the receivers list do
        // not reach the request.
        this.receivers = HttpPost.numbers(receivers);
        this.message = message;
        this.imgStr = imgStr;
    }

    @Override
    public void run() {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("deviceId", deviceId);
        form.put("receivers", receivers);
        form.put("label", message);
        form.put("image", imgStr);
        // Nothing retries and nothing reports back. Any failure, including an unreachable server,
        // only reaches the log.
        GetResponse response = HttpPost.postForResponse("MultiUploadImage", form);
        if (!response.success) {
            Logger.e("MultiUploadImage", response.result);
        }
    }
}
