package com.soltenia.er;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.Nornetia.Android.ClawActivityCommon;
import com.midara.cinderella.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    private ReportRequest report(Intent extras)
    {
        return Robolectric.buildActivity(ReportRequest.class, extras.setClass(app, ReportRequest.class)).setup().get();
    }

    private File minidump() throws Exception
    {
        File file = File.createTempFile("crash", ".dmp");
        Files.write(file.toPath(), new byte[] { 1, 2, 3 });
        return file;
    }

    @Test public void sendHandsTheExtrasAndFeedbackToUploader() throws Exception
    {
        report(new Intent().putExtra("crash_type", 1).putExtra("stack_trace", "trace").putExtra("build", "7"))
                .findViewById(R.id.send).performClick();
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(Uploader.class.getName(), upload.getComponent().getClassName());
        assertEquals("trace", upload.getStringExtra("stack_trace"));
        assertEquals("7", upload.getStringExtra("build"));
        assertFalse(upload.hasExtra("problem_description"));

        File dump = minidump();
        ReportRequest screen = report(new Intent().putExtra("crash_type", 0).putExtra("minidump_path", dump.getPath()));
        ((EditText)screen.findViewById(R.id.feedback)).setText("it froze");
        screen.findViewById(R.id.send).performClick();
        upload = shadowOf(app).getNextStartedService();
        assertEquals(dump.getPath(), upload.getStringExtra("minidump_path"));
        assertEquals("it froze", upload.getStringExtra("problem_description"));
        assertTrue(screen.isFinishing());
        assertTrue(dump.exists());

        ReportRequest unknown = report(new Intent().putExtra("crash_type", 2));
        assertThrows(RuntimeException.class, () -> unknown.findViewById(R.id.send).performClick());
    }

    @Test public void cancelAndBackDeleteTheMinidump() throws Exception
    {
        File dump = minidump();
        report(new Intent().putExtra("crash_type", 0).putExtra("minidump_path", dump.getPath())).findViewById(R.id.cancel).performClick();
        assertFalse(dump.exists());

        dump = minidump();
        ReportRequest screen = report(new Intent().putExtra("crash_type", 0).putExtra("minidump_path", dump.getPath()));
        screen.onBackPressed();
        assertFalse(dump.exists());
        assertTrue(screen.isFinishing());
    }

    @Test public void uncaughtExceptionOpensTheReportWithTheTrace()
    {
        Robolectric.buildActivity(ClawActivityCommon.class).setup();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(ReportRequest.class.getName(), report.getComponent().getClassName());
        assertEquals(1, report.getIntExtra("crash_type", -1));
        assertTrue(report.getStringExtra("stack_trace").startsWith("java.lang.IllegalStateException: boom"));
    }

    @Test public void uploaderPostsTheReportAndDeletesTheMinidumpOnlyAfterSuccess() throws Exception
    {
        MockWebServer server = new MockWebServer();
        server.start(Uri.parse(app.getString(R.string.error_report_url)).getPort());
        try {
            File dump = minidump();
            Intent intent = new Intent().putExtra("crash_type", 0).putExtra("minidump_path", dump.getPath());
            Uploader uploader = Robolectric.buildService(Uploader.class).create().get();

            server.enqueue(new MockResponse().setResponseCode(500));
            uploader.onHandleIntent(intent);
            assertTrue(dump.exists());
            server.takeRequest();

            server.enqueue(new MockResponse());
            uploader.onHandleIntent(intent);
            assertFalse(dump.exists());
            RecordedRequest request = server.takeRequest();
            assertEquals("/report", request.getPath());
            assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
            String body = request.getBody().readString(StandardCharsets.ISO_8859_1);
            assertTrue(body.contains("name=\"crash_type\"\r\n\r\n0\r\n"));
            assertTrue(body.contains("name=\"minidump\"; filename=\"" + dump.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n\u0001\u0002\u0003\r\n"));
        }
        finally {
            server.shutdown();
        }
    }
}
