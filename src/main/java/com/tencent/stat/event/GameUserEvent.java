/*
 * Records a game user's world name, account and level as an MTA_GAME_USER event. It works from a
 * clone taken when the event is built, not from the caller's object.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.common.Util;
import com.tencent.stat.StatGameUser;

import org.json.JSONObject;

public class GameUserEvent extends StatEvent {
	private StatGameUser gameUser = null;

	public GameUserEvent(Context context, int sessionId,
			StatGameUser user) {
		super(context, sessionId);
		// A null user throws here; the null check in fillBody only guards a null clone result.
		this.gameUser = user.clone();
	}

	@Override
	public boolean fillBody(JSONObject jsonObject) {
		// Without a user, no fields are written and false is returned.
		if (this.gameUser == null) {
			return false;
		}
		Util.jsonPut(jsonObject, "wod", this.gameUser.getWorldName());
		Util.jsonPut(jsonObject, "gid", this.gameUser.getAccount());
		Util.jsonPut(jsonObject, "lev", this.gameUser.getLevel());
		return true;
	}

	@Override
	public EventType getEventType() {
		return EventType.MTA_GAME_USER;
	}
}
