/*
 * On each start command, asks for the current announcement with the stored device id and
 * rebroadcasts the reply as an intent on ACTION.boardcast_subtitle. A fresh Handler is built per
 * start, and GetAnnouncement delivers the reply through it as a Bundle. The broadcast carries the
 * subtitle, banner image url, banner link, publish date and a showImgBanner flag.
 */
package com.evriza.photoflow;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.evriza.photoflow.config.Global;
import com.evriza.photoflow.http.GetAnnouncement;

public class GetBannerService extends Service {

    private String SETTING_PREF = "Setting_Pref";
    private String set_androidId = "my_androidId";
    private String set_Announce_date = "annonce_date";
    private SharedPreferences sharedPreferences;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but not bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                String pDate = b.getString("publishDate");
                String subtitle = b.getString("subtitle");
                String showBanner = b.getString("showImgBanner");
                Intent intent = new Intent(ACTION.boardcast_subtitle);

                intent.putExtra("subtitle", subtitle);
                // In debug builds the banner is always shown; otherwise only the exact string "0"
                // hides it, so a null or any other value shows it.
                if (Global.isDebug) {
                    intent.putExtra("showImgBanner", true);

                } else {
                    if ("0".equals(showBanner)) {
                        intent.putExtra("showImgBanner", false);
                    } else {
                        intent.putExtra("showImgBanner", true);
                    }
                }

                intent.putExtra("bannerImage", b.getString("bannerImageUrl"));
                intent.putExtra("bannerUrl", b.getString("bannerUrl"));
                intent.putExtra("publishDate", pDate);

                sendBroadcast(intent);

            }
        };

        sharedPreferences = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
        // Falls back to an empty string when no id has been saved.
        String mID = sharedPreferences.getString(set_androidId, "");
        GetAnnouncement getAnnouncement = new GetAnnouncement(handler, mID);
        getAnnouncement.start();

        return super.onStartCommand(intent, flags, startId);
    }


}
