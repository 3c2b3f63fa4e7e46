/*
 * Worker thread that posts a whisper to the server request named "AddFlowCommend". It then hands
 * the handler whatever HttpPost.postForResponse returns.
 */
package com.evriza.photoflow.http;

import android.os.Handler;

import com.evriza.photoflow.http.api.HttpPost;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends a whisper (a short message) about a drift photo. Sends the Handler a GetResponse.
 */
public class AddFlowCommend extends Thread {
    private String myNumber, picId, message;
    private Handler handler;

    public AddFlowCommend(String myNumber, String picId, String message, Handler handler) {
        this.myNumber = myNumber;
        this.picId = picId;
        this.message = message;
        this.handler = handler;
    }

    @Override
    public void run() {
        // A LinkedHashMap keeps the fields in the order they are put: myNumber, picId, message.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("myNumber", myNumber);
        form.put("picId", picId);
        form.put("message", message);
        HttpPost.send(handler, HttpPost.postForResponse("AddFlowCommend", form));
    }
}
