/*
 * Defines an error event whose body carries the error text under "er" and the code under "ea". One
 * constructor renders a throwable's stack trace to text, and the other takes text directly and
 * truncates it.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.common.Util;
import com.tencent.stat.StatConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public class ErrorEvent extends StatEvent {
	private int errorCode;
	private String errorText;
	private int maxStackDepth = 100;

	public ErrorEvent(Context context, int sessionId, int errorCode,
			Throwable throwable) {
		super(context, sessionId);
		if (throwable != null) {
			// The wrapper holds the original as its cause, so the printed text includes it as
			// "Caused by". Only the wrapper's own captured frames are cut to maxStackDepth.
			Throwable wrapper = new Throwable(throwable);
			try {
				StackTraceElement[] stackTrace = wrapper
						.getStackTrace();
				if ((stackTrace != null)
						&& (stackTrace.length > this.maxStackDepth)) {
					StackTraceElement[] truncated = new StackTraceElement[this.maxStackDepth];
					for (int i = 0; i < this.maxStackDepth; ++i) {
						truncated[i] = stackTrace[i];
					}

					wrapper.setStackTrace(truncated);
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}

			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			wrapper.printStackTrace(printWriter);
			this.errorText = stringWriter.toString();
			// When throwable is null, neither field is set: errorCode stays 0 and errorText stays
			// null.
			this.errorCode = errorCode;
			printWriter.close();
		}
	}

	public ErrorEvent(Context context, int sessionId, String errorText,
			int errorCode, int errorLength) {
		super(context, sessionId);
		if (errorText != null) {
			int maxLength;
			// If errorLength is 0, the limit falls back to StatConfig.getMaxReportEventLength().
			// If errorLength is 50 and the text has 80 characters, the first 50 are kept.
			if (errorLength > 0)
				maxLength = errorLength;
			else {
				maxLength = StatConfig.getMaxReportEventLength();
			}

			if (errorText.length() <= maxLength)
				this.errorText = errorText;
			else {
				this.errorText = errorText.substring(0, maxLength);
			}
		}
		this.errorCode = errorCode;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public EventType getEventType() {
		return EventType.ERROR;
	}

	@Override
	public boolean fillBody(JSONObject jsonObject) {
		Util.jsonPut(jsonObject, "er", this.errorText);
		jsonObject.put("ea", this.errorCode);
		return true;
	}
}
