package com.evriza.photoflow.http;

import android.os.Handler;

import com.evriza.photoflow.http.api.HttpPost;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Follows a user: myNumber starts following followNumber. Sends the Handler a GetResponse. The
 * request is named after the class, so CancelFollowUser posts the same form as its own request.
 */
public class FollowUser extends Thread {
    private String myNumber, followNumber;
    private Handler handler;

    public FollowUser(String myNumber, String followNumber, Handler handler) {
        this.myNumber = myNumber;
        this.followNumber = followNumber;
        this.handler = handler;
    }

    @Override
    public void run() {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("myNumber", myNumber);
        form.put("followNumber", followNumber);
        // The request name is read at run time, so renaming this class or a subclass changes the
        // path it posts to. The form keeps insertion order.
        HttpPost.send(handler, HttpPost.postForResponse(getClass().getSimpleName(), form));
    }
}
