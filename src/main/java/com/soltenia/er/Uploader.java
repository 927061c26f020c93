/*
 * Runs one upload per intent on the IntentService worker thread. It streams each extra and the
 * optional minidump as parts of one POST, then reads the status to decide whether the minidump may
 * go. Every failure is only logged, so a report that cannot be sent is dropped while its minidump
 * stays on disk.
 */
package com.soltenia.er;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.midara.cinderella.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the crash report that ReportRequest hands on as multipart/form-data to the URL in the
 * error_report_url setting: every extra as a text field and, for a native crash, the minidump as a
 * file part. The minidump is deleted once the server has taken it.
 */
public class Uploader extends IntentService
{
    private static final String TAG = "ER::Uploader";
    private static final String BOUNDARY = "ER-report-boundary";

    public Uploader()
    {
        super("Uploader");
    }

    @Override protected void onHandleIntent(Intent intent)
    {
        Bundle extras = intent.getExtras();
        // crash_type 0 marks a native crash whose minidump path comes as an extra; any other type,
        // or a missing one read as -1, sends text fields only.
        File minidump = intent.getIntExtra("crash_type", -1) == 0 ? new File(intent.getStringExtra("minidump_path")) : null;
        try {
            HttpURLConnection con = (HttpURLConnection)new URL(getString(R.string.error_report_url)).openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream os = con.getOutputStream();
            // Every extra goes out as text through String.valueOf, including crash_type and
            // minidump_path themselves, so crash_type 0 arrives as the field value 0.
            for (String key : extras.keySet())
                writePart(os, "name=\"" + key + "\"\r\n", String.valueOf(extras.get(key)).getBytes("UTF-8"));
            if (minidump != null)
                writePart(os, "name=\"minidump\"; filename=\"" + minidump.getName() + "\"\r\nContent-Type: application/octet-stream\r\n", readFile(minidump));
            os.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            os.close();

            int code = con.getResponseCode();
            // Integer division keeps the hundreds digit: 200 or 204 give 2 and pass, while 500
            // gives 5 and keeps the minidump.
            if (code / 100 != 2) {
                Log.e(TAG, "Report upload failed with HTTP " + code + ", minidump kept");
                return;
            }
            Log.d(TAG, "Report sent");
            if (minidump != null) minidump.delete();
        }
        catch (IOException e) {
            Log.e(TAG, "Report upload failed, minidump kept: " + e);
        }
    }

    private static void writePart(OutputStream os, String disposition, byte[] body) throws IOException
    {
        // The disposition already ends in CRLF, so the CRLF added here makes the blank line that
        // separates the part headers from the body.
        os.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; " + disposition + "\r\n").getBytes("UTF-8"));
        os.write(body);
        os.write("\r\n".getBytes("UTF-8"));
    }

    private static byte[] readFile(File file) throws IOException
    {
        InputStream is = new FileInputStream(file);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at end of file, which ends the loop; the whole file is held in memory
        // before it is written.
        for (int r; (r = is.read(buf)) > 0; ) bytes.write(buf, 0, r);
        is.close();
        return bytes.toByteArray();
    }
}
