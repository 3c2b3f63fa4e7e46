/*
 * Posts a picture already held as a Base64 string, with its label, as a MultiFlowPhoto form on its
 * own thread. Nothing is handed back to a caller, and a failed reply only reaches the log.
 */
package com.evriza.photoflow.http;

import com.evriza.photoflow.config.Logger;
import com.evriza.photoflow.http.api.GetResponse;
import com.evriza.photoflow.http.api.HttpPost;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sets an already encoded picture (Base64 JPEG) adrift with its label; no Handler, a failure is
 * only logged.
 */
public class MultiFlowPhoto extends Thread {
    private String myNumber, message, imgStr;

    public MultiFlowPhoto(String myNumber, String message, String imgStr) {
        this.myNumber = myNumber;
        this.message = message;
        this.imgStr = imgStr;
    }

    @Override
    public void run() {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("myNumber", myNumber);
        form.put("label", message);
        form.put("image", imgStr);
        GetResponse response = HttpPost.postForResponse("MultiFlowPhoto", form);
        // postForResponse catches every failure, so an unreachable server also arrives here as
        // success false, with its reason in result.
        if (!response.success) {
            Logger.e("MultiFlowPhoto", response.result);
        }
    }
}
