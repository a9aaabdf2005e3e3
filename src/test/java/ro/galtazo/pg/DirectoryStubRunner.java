/*
 * Test-side control of the HTTP directory stub: start launches it once per JVM and routes the app
 * through it as an HTTP proxy, useProxyPort re-routes requests to any port, and waitFor drives the
 * main looper while background requests finish. The port is kept in a static field, so later calls
 * to start only reset the proxy settings.
 */
package ro.galtazo.pg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/**
 * Starts stubs/DirectoryStub.java once for the test run, as its README line does by hand, and
 * points the app's requests at it through the JVM's http.proxyHost and http.proxyPort settings.
 */
final class DirectoryStubRunner {

    private static String port;

    private DirectoryStubRunner() {
    }

    static synchronized void start() throws Exception {
        if (port == null) {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            // Port 0 lets the stub pick a free port, which it reports on its first output line;
            // stderr is merged so that a startup error shows in the assertion message.
            final Process p = new ProcessBuilder(java, "stubs/DirectoryStub.java", "0").redirectErrorStream(true).start();
            // Kills the stub process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            assertTrue("stub did not start: " + line, line != null && line.startsWith("listening on "));
            port = line.substring("listening on ".length());
        }
        useProxyPort(port);
    }

    static void useProxyPort(String proxyPort) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", proxyPort);
    }

    /** Lets background requests and the main looper run until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs the callbacks that background work posted to the main thread, which the
            // condition usually depends on; the loop gives up after 20 seconds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
