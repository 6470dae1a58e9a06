/*
 * Builds a request event: location data plus, from the request option, a result limit, filter
 * conditions under cd and a guest user's identity. For this event type, notifyResponse hands back
 * the reply's neighbors field.
 */
package com.tencent.stat.lbs.event;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.tencent.stat.common.Util;
import com.tencent.stat.lbs.StatLbsAccount;
import com.tencent.stat.lbs.StatLbsRequestOption;
import com.tencent.stat.lbs.StatUser;
import com.tencent.stat.lbs.StatUserAttr;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestEvent extends LbsEvent {

	private Location location = null;
	private StatLbsRequestOption requestOption = null;

	@Override
	public EventType getEventType() {
		return EventType.LBS_REQUEST_EVENT;
	}

	public RequestEvent(Context context, Location location,
			StatLbsRequestOption requestOption) {
		super(context, 0, null);
		this.location = location;
		this.requestOption = requestOption;
	}

	@Override
	public boolean fillJson(JSONObject json) throws JSONException {

		putGeoInfo(json, location);
		// With no option, only geo is sent.
		if (requestOption != null) {
			// 返回个数限制，以附近邻居为例
			json.put("lm", requestOption.getLimit());

			// cd groups the filters: com holds the attribute filter and ext holds the custom
			// key-value filter, each as a string. cd is left out when both are empty.
			JSONObject cdJsonObject = new JSONObject();
			// 属性过滤条件
			StatUserAttr userAttr = requestOption.getFilterUserAttr();
			if (userAttr != null) {
				JSONObject userAttrJsonObject = userAttr.toJsonObject();
				if (userAttrJsonObject != null
						&& userAttrJsonObject.length() > 0) {
					cdJsonObject.put("com", userAttrJsonObject.toString());
				}
			}

			// 自定义过滤条件,kv对
			Map<String, String> kvMap = requestOption.getExt();
			if (kvMap != null && kvMap.size() > 0) {
				JSONObject extJsonObject = new JSONObject(kvMap);
				if (extJsonObject != null && extJsonObject.length() > 0) {
					cdJsonObject.put("ext", extJsonObject.toString());
				}
			}
			if (cdJsonObject != null && cdJsonObject.length() > 0) {
				json.put("cd", cdJsonObject);
			}

			// The guest's accounts, ext and attributes go at the top level, so the guest's ext is
			// separate from the ext filter inside cd. uuid is also taken from the guest.
			StatUser guestUser = requestOption.getStatUserForGuest();
			if (guestUser != null) {
				List<StatLbsAccount> accountList = guestUser.getAccountList();

				JSONObject accountJsonObject = new JSONObject();
				for (StatLbsAccount account : accountList) {
					String data = account.getAccount();
					if (!TextUtils.isEmpty(data)) {
						accountJsonObject.put(account.getAccountType() + "",
								data);
					}
				}
				json.put("account", accountJsonObject.toString());

				// 自定义信息
				Map<String, String> guestKvMap = guestUser.getExt();
				if (guestKvMap != null && guestKvMap.size() > 0) {
					JSONObject extJsonObject = new JSONObject(guestKvMap);
					json.put("ext", extJsonObject.toString());
				}
				putUserAttr(json, guestUser.getUserAttr());

				Util.jsonPut(json, "uuid", guestUser.getUuid());
			}

		}

		// Returns false even after filling. fillCommonFields passes this on and toJsonString does
		// not check it, so the fields are still sent.
		return false;
	}

}
