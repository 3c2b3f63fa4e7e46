package com.evriza.photoflow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evriza.photoflow.config.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import server.PhotoFlowServer;

/**
 * The app's start under Robolectric, its host here (README: the start command): starts the server
 * stand-in, signs in as a user of its users.txt, launches MainActivity, runs the service it starts, lets the app work for a few
 * seconds, saves screenshots under target/ and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 picks a free port, and the app's address is pointed at it.
        PhotoFlowServer server = PhotoFlowServer.start(0, "stubs/server/users.txt");
        AppConstants.SERVER_URL = server.getUrl();
        // Sign-in stand-in: sign-in isn't part of this app, so the user's own number that SetCache
        // reads is set to 小明's, a user of stubs/server/users.txt.
        RuntimeEnvironment.getApplication().getSharedPreferences("Setting_Pref", 0).edit()
                .putString("my_number", "100001").commit();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The service MainActivity started is not run by Robolectric, so it is built and given
            // one start command here.
            Intent service = shadowOf(activity).getNextStartedService();
            Robolectric.buildService(GetBannerService.class, service).create().startCommand(0, 1);
            // 150 turns of 20 ms give about 3 s of real time for the network threads. The same 3 s
            // of looper clock lets delayed posts run.
            for (int i = 0; i < 150; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            // FileOutputStream creates no folders, so target/ must already exist.
            save(activity.getWindow().getDecorView(), "target/screenshot.png");
            printTexts(activity.getWindow().getDecorView());
            // The banner dialog has its own window outside the activity's view tree, so it is
            // saved separately.
            Dialog banner = ShadowDialog.getLatestDialog();
            if (banner != null && banner.isShowing()) {
                save(banner.getWindow().getDecorView(), "target/screenshot-banner.png");
                System.out.println("banner dialog shown: target/screenshot-banner.png");
            }
            System.out.println("screenshot: target/screenshot.png");
        } finally {
            // The server is stopped even when the run fails.
            server.stop();
        }
    }

    private static void save(View view, String path) throws Exception {
        // A view not laid out has zero size, and createBitmap throws on that. The NATIVE graphics
        // mode is what makes draw() paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // Hidden views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
