package com.tencent.stat.common;

import android.util.Log;

/**
 * Logs to android.util.Log; debug and info lines only while debugging is enabled. Warnings and
 * errors take a message or a Throwable.
 */
public class StatLogger {
	private String tag = "StatSDK";
	private boolean debugEnable = false;

	public void setDebugEnable(boolean debugEnable) {
		this.debugEnable = debugEnable;
	}

	public void d(Object msg) {
		if (this.debugEnable) {
			Log.d(this.tag, String.valueOf(msg));
		}
	}

	public void i(Object msg) {
		if (this.debugEnable) {
			Log.i(this.tag, String.valueOf(msg));
		}
	}

	public void w(Object msg) {
		if (msg instanceof Throwable) {
			Log.w(this.tag, (Throwable) msg);
		} else {
			Log.w(this.tag, String.valueOf(msg));
		}
	}

	public void e(Object msg) {
		if (msg instanceof Throwable) {
			Log.e(this.tag, "", (Throwable) msg);
		} else {
			Log.e(this.tag, String.valueOf(msg));
		}
	}

	public void error(Object msg) {
		e(msg);
	}
}
