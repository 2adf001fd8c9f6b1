package org.acra.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ei.vvm.App;
import com.ei.vvm.R;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Crash reports: ACRA hands an uncaught exception to EIOkHttpPostSender, which posts it as a form to
 * the collector at R.string.logcrash_url; a MockWebServer listening there stands in for it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private final MockWebServer collector = new MockWebServer();

    @After
    public void stop() throws Exception {
        collector.shutdown();
    }

    @Test
    public void anUncaughtExceptionIsPostedToTheCollector() throws Exception {
        // The collector listens on the host and port of the app's own crash URL, so the sender
        // reaches it without any change to the configuration.
        HttpUrl url = HttpUrl.get(RuntimeEnvironment.getApplication().getString(R.string.logcrash_url));
        // The response is queued before the start so that the single report gets an answer.
        collector.enqueue(new MockResponse());
        collector.start(InetAddress.getByName(url.host()), url.port());
        App.start();
        // Under Robolectric android.os.Build carries an instance field added by the instrumentation,
        // on which ACRA's BUILD collector fails and stops collecting; a device has none.
        List<ReportField> fields = new ArrayList<>(Arrays.asList(ACRA.getConfig().customReportContent()));
        fields.remove(ReportField.BUILD);
        ACRA.getConfig().setCustomReportContent(fields.toArray(new ReportField[0]));

        // The platform's handler, which ends the process once ACRA is done; ACRA took the JVM's
        // (none) when the host first created the application.
        List<Throwable> ended = new CopyOnWriteArrayList<>();
        // ACRA hands over to this handler once the report is done. Recording the throwable instead
        // of ending the process keeps the test JVM alive, and the recorded exception is checked at
        // the end.
        ReflectionHelpers.setField(ErrorReporter.getInstance(), "mDfltExceptionHandler",
                (Thread.UncaughtExceptionHandler) (thread, e) -> ended.add(e));

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();

        // The post may still be in flight after join, so this waits up to 20 seconds. A null
        // result means no report arrived.
        RecordedRequest report = collector.takeRequest(20, TimeUnit.SECONDS);
        assertNotNull(report);
        assertEquals("POST", report.getMethod());
        assertEquals(url.encodedPath(), report.getPath());
        Map<String, String> form = new HashMap<>();
        for (String pair : report.getBody().readUtf8().split("&")) {
            // The limit of 2 keeps any '=' inside a value. A pair with no '=' would throw here.
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals("Visual Voicemail(com.ei.vvm)", form.get("APP_NAME"));
        assertEquals("AN", form.get("OS"));
        assertEquals("java.lang.IllegalStateException : boom", form.get("DESCRIPTION"));
        assertTrue(form.get("STACK_TRACE").startsWith("java.lang.IllegalStateException: boom"));
        assertEquals("com.ei.vvm", form.get("PACKAGE_NAME"));
        // This polls for up to 100 × 100 ms = 10 s. If the handler never runs, ended.get(0)
        // throws.
        for (int i = 0; i < 100 && ended.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("boom", ended.get(0).getMessage());
    }
}
