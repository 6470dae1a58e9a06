/*
 * Defines an event of type ADDITION whose body holds the configured QQ value under "qq", followed
 * by each caller-supplied property as a top-level key.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.common.Util;
import com.tencent.stat.StatConfig;

import java.util.Map;

import org.json.JSONObject;

public class AdditionEvent extends StatEvent {
	Map<String, ?> customProps = null;

	public AdditionEvent(Context context, int sessionId, Map<String, ?> props) {
		super(context, sessionId);
		this.customProps = props;
	}

	@Override
	public EventType getEventType() {
		return EventType.ADDITION;
	}

	@Override
	public boolean fillBody(JSONObject jsonObject) {
		Util.jsonPut(jsonObject, "qq", StatConfig.getQQ());
		//自定义属性
		if (customProps != null && customProps.size() > 0) {
			// A property named "qq" is put after the configured value and so replaces it.
			for (Map.Entry<String, ?> entry : customProps.entrySet()) {
				jsonObject.put(entry.getKey(), entry.getValue());
			}
		}

		return true;
	}

}
