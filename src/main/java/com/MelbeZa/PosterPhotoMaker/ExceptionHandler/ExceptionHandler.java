/*
 * Handles uncaught exceptions by logging the stack trace and then relaunching HomeActivity in a
 * fresh task, with the report in the "error" extra and "is_error" set to true. It then ends the
 * current process.
 */
package com.MelbeZa.PosterPhotoMaker.ExceptionHandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.MelbeZa.PosterPhotoMaker.Activity.HomeActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Activity myContext;
	private final String LINE_SEPARATOR = "\n";
	public ExceptionHandler(Activity context) {
		myContext = context;
	}

	public void uncaughtException(Thread thread, Throwable exception) {
		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));
		StringBuilder errorReport = new StringBuilder();
		errorReport.append("***** CAUSE OF ERROR ******\n");
		errorReport.append(stackTrace.toString());
		Log.e("@@@@@@@",errorReport.toString());
		
		Intent intent = new Intent (myContext, HomeActivity.class);
		intent.putExtra("error", errorReport.toString());
		intent.putExtra("is_error", true);
		// NEW_TASK lets the start work from this handler, and CLEAR_TASK is added only on API
		// levels where it exists, leaving HomeActivity as the task's only activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
		}
		myContext.startActivity(intent);
		// The crashed process is killed right after the launch, and System.exit follows in case
		// control returns.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}
}
