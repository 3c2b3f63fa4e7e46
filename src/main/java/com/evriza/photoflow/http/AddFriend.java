package com.evriza.photoflow.http;

import android.os.Bundle;
import android.os.Handler;

import com.evriza.photoflow.config.Logger;
import com.evriza.photoflow.http.api.HttpPost;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adds a friend to the device's list on the server. Sends the Handler int "Exist" (1 added, -2 no
 * such number, 0 failed) and String "NickName" (the friend's nickname when added, else "").
 */
public class AddFriend extends Thread {
    private String deviceId, number, remark;
    private Handler handler;

    public AddFriend(String deviceId, String number, String remark, Handler handler) {
        this.deviceId = deviceId;
        this.number = number;
        this.remark = remark;
        this.handler = handler;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        try {
            Map<String, String> form = new LinkedHashMap<>();
            form.put("deviceId", deviceId);
            form.put("number", number);
            form.put("remark", remark);
            // Any failure, including a reply without Exist, ends in the catch below.
            JSONObject reply = HttpPost.post("AddFriend", form);
            bundle.putInt("Exist", reply.getInt("Exist"));
            // optString gives "" when NickName is missing.
            bundle.putString("NickName", reply.optString("NickName", ""));
        } catch (Exception e) {
            Logger.e("AddFriend", HttpPost.reason(e));
            // After any failure the Handler still gets a reply: Exist 0 and an empty nickname.
            bundle.putInt("Exist", 0);
            bundle.putString("NickName", "");
        }
        // Sent once on every path, success or failure.
        HttpPost.send(handler, bundle);
    }
}
