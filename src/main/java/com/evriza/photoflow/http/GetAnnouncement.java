package com.evriza.photoflow.http;

import android.os.Bundle;
import android.os.Handler;

import com.evriza.photoflow.config.Logger;
import com.evriza.photoflow.http.api.HttpPost;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fetches the announcement. Sends the Handler Strings publishDate, subtitle, showImgBanner ("0"
 * hides the banner), bannerImageUrl (the banner picture's full URL) and bannerUrl; an empty Bundle
 * when the server can't be had.
 */
public class GetAnnouncement extends Thread {
    private static final String[] FIELDS = {"publishDate", "subtitle", "showImgBanner", "bannerImageUrl", "bannerUrl"};
    private Handler handler;
    private String deviceId;

    public GetAnnouncement(Handler handler, String deviceId) {
        this.handler = handler;
        this.deviceId = deviceId;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        try {
            Map<String, String> form = new LinkedHashMap<>();
            form.put("deviceId", deviceId);
            JSONObject reply = HttpPost.post("GetAnnouncement", form);
            if (reply.getBoolean("success")) {
                for (String field : FIELDS) {
                    // getString throws when a field is missing, so one absent field sends the
                    // empty Bundle rather than a partial one.
                    bundle.putString(field, reply.getString(field));
                }
            } else {
                // An unsuccessful reply also sends the empty Bundle.
                Logger.e("GetAnnouncement", reply.optString("result"));
            }
        } catch (Exception e) {
            Logger.e("GetAnnouncement", HttpPost.reason(e));
            // Drops fields already put before a later one failed, so the Handler gets all five or
            // none.
            bundle.clear();
        }
        HttpPost.send(handler, bundle);
    }
}
