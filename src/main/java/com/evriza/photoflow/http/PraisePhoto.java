package com.evriza.photoflow.http;

import android.os.Handler;

import com.evriza.photoflow.http.api.HttpPost;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Praises a photo: the server counts one more praise for it. Sends the Handler a GetResponse.
 */
public class PraisePhoto extends Thread {
    private String picId, myNumber;
    private Handler handler;

    public PraisePhoto(String pic_id, String myNumber, Handler handler) {
        this.picId = pic_id;
        this.myNumber = myNumber;
        this.handler = handler;
    }

    @Override
    public void run() {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("picId", picId);
        form.put("myNumber", myNumber);
        // A network failure arrives as success false with the reason in result, so a non-null
        // Handler always gets exactly one message.
        HttpPost.send(handler, HttpPost.postForResponse("PraisePhoto", form));
    }
}
