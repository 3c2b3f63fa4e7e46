package com.evriza.photoflow.http;

import android.os.Handler;

import com.evriza.photoflow.http.api.HttpPost;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stops following a user: myNumber no longer follows followNumber. Sends the Handler a GetResponse.
 */
public class CancelFollowUser extends Thread {
    private String myNumber, followNumber;
    private Handler handler;

    public CancelFollowUser(String myNumber, String followNumber, Handler handler) {
        this.myNumber = myNumber;
        this.followNumber = followNumber;
        this.handler = handler;
    }

    @Override
    public void run() {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("myNumber", myNumber);
        form.put("followNumber", followNumber);
        HttpPost.send(handler, HttpPost.postForResponse("CancelFollowUser", form));
    }
}
