package com.evriza.photoflow.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.evriza.photoflow.config.Logger;
import com.evriza.photoflow.http.api.HttpPost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks the server, before a photo is sent to friends, whether the sender's coins cover the
 * receivers. Sends the Handler String "Money" (the balance, "您的金币余额不足" when it can't cover
 * the known receivers, "服务器获取失败" when the server can't tell) and ArrayList&lt;String&gt;
 * "Check" (the receiver numbers the server doesn't know).
 */
public class VerificationBeforeSend extends Thread {
    private String deviceId, myNumber, receivers;
    private Handler handler;

    /** The context is not needed; it stays in the signature the callers use. */
    public VerificationBeforeSend(Context context, String deviceId, String myNumber,
                                  ArrayList<HashMap<String, Object>> receivers, Handler handler) {
        this.deviceId = deviceId;
        this.myNumber = myNumber;
        this.receivers = HttpPost.numbers(receivers);
        this.handler = handler;
    }

    @Override
    public void run() {
        // Kept when the server fails, answers success false, or omits a field.
        String money = "服务器获取失败";
        ArrayList<String> check = new ArrayList<>();
        try {
            Map<String, String> form = new LinkedHashMap<>();
            form.put("deviceId", deviceId);
            form.put("myNumber", myNumber);
            form.put("receivers", receivers);
            JSONObject reply = HttpPost.post("VerificationBeforeSend", form);
            if (reply.getBoolean("success")) {
                // Check is read before Money, so a reply without Money leaves the default text in
                // place.
                JSONArray unknown = reply.getJSONArray("Check");
                for (int i = 0; i < unknown.length(); i++) {
                    check.add(unknown.getString(i));
                }
                // Assigned last, so once money holds the balance no later step can fail.
                money = reply.getString("Money");
            } else {
                Logger.e("VerificationBeforeSend", reply.optString("result"));
            }
        } catch (Exception e) {
            Logger.e("VerificationBeforeSend", HttpPost.reason(e));
            // Drops numbers added before a later failure, so Check is always empty when Money is
            // the failure text.
            check.clear();
        }
        // Both keys are always present, whatever happened above.
        Bundle bundle = new Bundle();
        bundle.putString("Money", money);
        bundle.putStringArrayList("Check", check);
        HttpPost.send(handler, bundle);
    }
}
