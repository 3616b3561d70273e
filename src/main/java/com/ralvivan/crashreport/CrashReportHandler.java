/*
 * Puts an app-level uncaught-exception handler in front of whatever default handler the process
 * already had. attach installs it only once. On a crash the handler renders the stack trace to
 * text, opens CrashReportActivity with it, and then passes the exception on to the earlier
 * handler.
 */
package com.ralvivan.crashreport;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default uncaught-exception handler of the app: the stack trace of an uncaught exception is handed
 * to CrashReportActivity, which sends it to the server, and then to the handler that was there
 * before.
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "[WR]";
	private static final String TAG_NAME = "[CrashReportHandler] ";

	/**
	 * Installed once per process by the first attach; later calls keep it.
	 */
	private static CrashReportHandler handler = null;

	private final Context context;
	private final Thread.UncaughtExceptionHandler previousHandler;

	private CrashReportHandler(Context context, Thread.UncaughtExceptionHandler previousHandler) {
		this.context = context;
		this.previousHandler = previousHandler;
	}

	public static void attach(Context context) {
		if (handler == null) {
			// Keeping the application context means the handler holds no activity. The earlier
			// default is captured before it is replaced, so the chain is kept. Later attach calls
			// are ignored, even with a different context.
			handler = new CrashReportHandler(context.getApplicationContext(), Thread.getDefaultUncaughtExceptionHandler());
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	public void uncaughtException(Thread thread, Throwable e) {
		Log.e(TAG, TAG_NAME + "uncaughtException - " + e);

		StringWriter stackTrace = new StringWriter();
		// printStackTrace writes the cause chain as well, so the report carries every "Caused by"
		// section.
		e.printStackTrace(new PrintWriter(stackTrace));

		Intent crash = new Intent(context, CrashReportActivity.class);
		crash.putExtra(CrashReportActivity.EXTRA_STACKTRACE, stackTrace.toString());
		// Android requires this flag to start an activity from a context that is not an activity,
		// and the stored context is the application's.
		crash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(crash);

		// With no earlier default handler, nothing is handed on after the report activity is
		// started.
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, e);
		}
	}
}
