/*
 * Builds a register event that carries the package name, the location data from putGeoInfo and,
 * when a user is stored, that user's accounts, custom key-value pairs and attributes.
 */
package com.tencent.stat.lbs.event;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.tencent.stat.lbs.StatLbsAccount;
import com.tencent.stat.lbs.StatLbsHelper;
import com.tencent.stat.lbs.StatUser;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterEvent extends LbsEvent {

	private Location location = null;
	private StatUser user = null;

	@Override
	public EventType getEventType() {
		return EventType.LBS_REGISTER_EVENT;
	}
	
	public RegisterEvent(Context context, Location location) {
		super(context, 0, null);
		this.location = location;
		// The user is read when the event is built, so changes made to it afterwards are not sent.
		this.user = StatLbsHelper.getUser(context);
	}

	@Override
	public boolean fillJson(JSONObject json) throws JSONException {

		json.put("pkg", context.getPackageName());
		
		putGeoInfo(json, location);
		// 不管是哪种事件，一旦发现用户信息不为空，就上报，为空则不上报
		if (user != null) {
			List<StatLbsAccount> accountList = user.getAccountList();

			JSONObject accountJsonObject = new JSONObject();
			// Keys are account types turned into strings, and accounts with empty data are
			// skipped. account is still always sent once a user exists, possibly as {}. The
			// account list must be non-null.
			for (StatLbsAccount account : accountList) {
				String data = account.getAccount();
				if (!TextUtils.isEmpty(data)) {
					accountJsonObject.put(account.getAccountType() + "", data);
				}
			}
			json.put("account", accountJsonObject.toString());

			// 自定义信息
			Map<String, String> kvMap = user.getExt();
			if (kvMap != null && kvMap.size() > 0) {
				JSONObject extJsonObject = new JSONObject(kvMap);
				json.put("ext", extJsonObject.toString());
			}
			putUserAttr(json, user.getUserAttr());
		}
		
		return true;
	}
	

    @Override
    public String toString() {
        return toJsonString();
    }

}
