/*
 * Checks under Robolectric that the app's crash handler, which is installed as the default
 * uncaught-exception handler, writes exactly one timestamped log into the files directory's crash
 * folder. That log holds the version name and the exception, and the handler then passes the same
 * throwable on to the handler it replaced.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void anUncaughtExceptionLeavesACrashLogAndReachesThePreviousHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CrashHandler handler = CrashHandler.instance;
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        AtomicReference<Throwable> previous = new AtomicReference<>();
        // Swapping the saved previous handler for a recorder keeps the chained call away from the
        // real default handler, and lets the test check it got the very same exception.
        handler.defaultHandler = (thread, e) -> previous.set(e);

        RuntimeException crash = new IllegalStateException("the microphone went away");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // Joining waits until the handler has run on the dying thread, so the log is written
        // before the folder is listed.
        thread.join();

        File[] logs = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("crash-\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.log"));
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(log.contains("versionName=1.0"));
        assertTrue(log.contains("IllegalStateException: the microphone went away"));
        assertSame(crash, previous.get());
    }
}
