/*
 * Sets up the process-wide statics that other code reads through the class. It then chains a crash
 * handler in front of whatever default handler was already installed, and only after that
 * initialises the ads interface. A later onCreate overwrites the statics with the newest activity.
 */
package com.Nornetia.Android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.midara.ads_interface.MidaraAdsInterface;
import com.soltenia.er.ReportRequest;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The launcher activity. It keeps the state that the JNI bridges read, registers the ads listener
 * before the engine's first call and opens the crash report dialog for an uncaught Java exception.
 */
public class ClawActivityCommon extends Activity
{
	/**
	 * Set on every onCreate, so it names the newest instance; CrashHandler takes its application
	 * context from it.
	 */
	public static Activity mActivity;
	public static File mFilesDir;
	public static String mExternalDir;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mActivity = this;
		mFilesDir = getFilesDir();
		File externalDir = getExternalFilesDir(null);
		// getExternalFilesDir gives null when shared storage is unavailable, and the empty string
		// is stored instead.
		mExternalDir = externalDir != null ? externalDir.getAbsolutePath() : "";
		// The handler is set once a process, however often the activity is created.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler))
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
		MidaraAdsInterface.init();
	}

	/**
	 * Opens ReportRequest with crash_type 1 and the stack trace, then hands the throwable on to the
	 * handler that was set before.
	 */
	static class CrashHandler implements Thread.UncaughtExceptionHandler
	{
		private final Thread.UncaughtExceptionHandler mPrevious;

		CrashHandler(Thread.UncaughtExceptionHandler previous) { mPrevious = previous; }

		@Override public void uncaughtException(Thread thread, Throwable throwable)
		{
			StringWriter trace = new StringWriter();
			throwable.printStackTrace(new PrintWriter(trace));
			// The application context outlives the crashing activity, and starting an activity
			// from a non-activity context needs the NEW_TASK flag added below.
			Context context = mActivity.getApplicationContext();
			Intent intent = new Intent(context, ReportRequest.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("crash_type", 1);
			intent.putExtra("stack_trace", trace.toString());
			context.startActivity(intent);
			// Calling the previous handler after startActivity keeps its behaviour; with none set,
			// this handler just returns.
			if (mPrevious != null) mPrevious.uncaughtException(thread, throwable);
		}
	}
}
