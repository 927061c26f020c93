/*
 * Asks the user whether to send a crash report, with optional feedback text. On send, it copies
 * the launching intent's extras into an intent for the Uploader service. It adds the feedback if
 * non-empty, plus either the minidump path or the stack trace, chosen by the crash_type extra.
 * Then it starts the service. Cancel and back both call cleanup, which deletes the minidump file
 * when crash_type is 0, and then finish.
 */
package com.soltenia.er;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.midara.cinderella.R;

import java.io.File;

public class ReportRequest extends Activity
{
    private static final String TAG = "ER::ReportRequest";

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_report);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                Log.d(TAG, "User canceled report send");
                cleanup();
                finish();
            }
        });
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                Log.d(TAG, "Sending report");
                EditText edit = findViewById(R.id.feedback);
                String feedback = null;
                // The feedback stays null when the field has no text object, and an empty string
                // is never forwarded.
                if (edit.getText() != null) feedback = edit.getText().toString();

                Intent intent = new Intent(ReportRequest.this, Uploader.class);
                // Every extra of the launching intent is passed on, so crash_type and the crash
                // details reach the service along with any added fields.
                intent.putExtras(getIntent().getExtras());
                if (feedback!=null && feedback.length()>0) intent.putExtra("problem_description", feedback);

                // crash type 0 is a native crash with a minidump, 1 a Java crash with a stack trace
                switch(getIntent().getIntExtra("crash_type", -1))
                {
                    case 0: intent.putExtra("minidump_path", getIntent().getStringExtra("minidump_path")); break;
                    case 1: intent.putExtra("stack_trace", getIntent().getStringExtra("stack_trace")); break;
                    // A missing or unknown crash_type (default -1) throws from inside the click
                    // handler, and no service is started.
                    default: throw new RuntimeException("Invalid crash code");
                }

                Log.d(TAG, "Starting upload service");
                ComponentName cn = startService(intent);
                // startService returns null when no matching service can be found, and this turns
                // that case into an exception.
                if (cn == null) throw new RuntimeException("Unable to start serice");
                Log.d(TAG, "Uploader started "+cn);

                finish();
            }
        });
    }

    @Override public void onBackPressed()
    {
        Log.d(TAG, "User canceled report send (back key)");
        cleanup();
        finish();
    }

    private void cleanup()
    {
        // Only a native crash (type 0) leaves a minidump file on disk. A Java crash carries its
        // stack trace as an extra, so there is nothing to delete.
        if (getIntent().getIntExtra("crash_type", -1) == 0)
            new File(getIntent().getStringExtra("minidump_path")).delete();
    }
}
