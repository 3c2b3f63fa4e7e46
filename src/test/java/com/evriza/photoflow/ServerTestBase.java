package com.evriza.photoflow;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evriza.photoflow.config.AppConstants;
import com.evriza.photoflow.http.api.GetResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import server.PhotoFlowServer;

/** Each test gets its own stand-in server, with the app's server address pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /** An address where nothing listens: the server unreachable. */
    static final String DEAD = "http://127.0.0.1:1/";
    final Application app = RuntimeEnvironment.getApplication();
    PhotoFlowServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, so servers of different tests never clash.
        server = PhotoFlowServer.start(0, "stubs/server/users.txt");
        // SERVER_URL is static and outlives a test, so each test sets it again.
        AppConstants.SERVER_URL = server.getUrl();
        // The signed-in user's own number, which the app reads from the "Setting_Pref"
        // preferences.
        myNumber("100001");
    }

    @After
    public void stopServer() {
        Crouton.cancelAllCroutons();
        server.stop();
    }

    void myNumber(String number) {
        // commit() writes at once, so the value is there before any activity reads it.
        app.getSharedPreferences("Setting_Pref", 0).edit().putString("my_number", number).commit();
    }

    /** Lets the main looper handle the app's replies until done holds (at most 10 s). */
    static void until(BooleanSupplier done) {
        // At most 500 turns of 20 ms, that is 10 s. Replies come from other threads, so the test
        // sleeps between turns. idle() runs only messages already due.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(20_000_000L);
            shadowOf(getMainLooper()).idle();
        }
        // The check runs once more after the loop, so a reply that came on the last turn still
        // counts.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for the app's running http threads to end, then handles their replies. */
    static void settle() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only threads whose class is in the app's http package are joined, each for up to 10
            // s. One still running after that is left.
            if (t.getClass().getName().startsWith("com.evriza.photoflow.http.")) {
                t.join(10000);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Runs one of the app's http requests and returns what it hands its Handler. */
    static Bundle reply(Function<Handler, Thread> request) {
        // An array, so the anonymous Handler can store the data.
        Bundle[] got = new Bundle[1];
        request.apply(new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every message overwrites the slot. The one handled last before the check is what
                // gets returned.
                got[0] = msg.getData();
            }
        }).start();
        until(() -> got[0] != null);
        return got[0];
    }

    static GetResponse response(Function<Handler, Thread> request) {
        // The reply must hold a GetResponse under SOAP_RESPONSE, or the cast throws.
        return (GetResponse) reply(request).getSerializable(AppConstants.SOAP_RESPONSE);
    }

    /** A small real JPEG file. */
    String jpeg() throws IOException {
        // createTempFile gives a new name on each call, so jpeg() files never overwrite each
        // other.
        File file = File.createTempFile("pic", ".jpg", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** Whether the window shows the text; a Crouton is a TextView added to it. */
    static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches part of a view's text, ignoring case.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
