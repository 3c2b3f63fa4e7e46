/*
 * Installs CrashHandler over a recording default handler and lets a named thread die with an
 * exception. It then checks that the exception reaches the recorder exactly once, and that
 * files/crash holds a single .log naming the thread and the exception.
 */
package com.evriza.photoflow.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtCrashIsRecordedInFilesThenHandedOn() throws Exception {
        // Saved so the finally block can put the process-wide default handler back for later
        // tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Set before init, so this recorder is the handler that CrashHandler is expected to hand
        // the crash on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            Context app = RuntimeEnvironment.getApplication();
            CrashHandler.getInstance().init(app);
            RuntimeException crash = new IllegalStateException("boom 42");
            Thread worker = new Thread(() -> {
                throw crash;
            }, "worker-crash");
            worker.start();
            // The uncaught handler runs on the dying thread before it ends, so once join returns,
            // both the log file and the recorder are complete.
            worker.join();

            assertEquals(Collections.singletonList(crash), handedOn);
            File[] logs = new File(app.getFilesDir(), "crash").listFiles();
            assertEquals(1, logs.length);
            assertTrue(logs[0].getName().endsWith(".log"));
            String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(log, log.contains("worker-crash") && log.contains("IllegalStateException: boom 42"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
