package com.tencent.stat.lbs;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户信息类<br>
 * 用户信息类用户保存用户的详细信息,注册接口，查找接口都用到<br>
 */
public class StatUser implements Serializable {
	/** 用户手机位置信息。 **/
	private StatLocationInfo location = null;

	/** 用户自定义信息。 **/
	private Map<String, String> ext = new HashMap<String, String>();

	/** 此用户的手机uuid **/
	private String uuid = "";

	/** 用户的序号 **/
	private int index = -1;

	private int distance = -1;

	private List<StatLbsAccount> accountList = new ArrayList<StatLbsAccount>(3);

	private long lastUpdateTime = System.currentTimeMillis();

	private StatUserAttr userAttr = null;

	public StatLocationInfo getLocation() {
		return location;
	}

	public StatUser(String uuid){
		this.uuid = uuid;
	}
	
	StatUser(int one, String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			this.uuid = jsonObject.optString("uuid");
			this.location = new StatLocationInfo(jsonObject.optString("geo", null));
			String account = jsonObject.optString("account");
			if (!TextUtils.isEmpty(account)) {
				JSONObject object = new JSONObject(account);
				Iterator<String> it = object.keys();
				while (it.hasNext()) {
					String key = it.next();
					this.addAccount(object.getString(key), Integer.valueOf(key));
				}
			}
			String extString = jsonObject.optString("ext");
			if (!TextUtils.isEmpty(extString)) {
				JSONObject object = new JSONObject(extString);
				Iterator<String> it = object.keys();
				while (it.hasNext()) {
					String key = it.next();
					this.ext.put(key, object.getString(key));
				}
			}
			String userAttr = jsonObject.optString("com");
			if (!TextUtils.isEmpty(userAttr)) {
				this.userAttr = new StatUserAttr(userAttr);
			}
			this.index = jsonObject.optInt("index", -1);
			this.distance = jsonObject.optInt("distance", -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Map<String, String> getExt() {
		return ext;
	}

	public void setExt(Map<String, String> ext) {
		this.ext = ext;
	}

	public StatUserAttr getUserAttr() {
		return userAttr;
	}

	public void setUserAttr(StatUserAttr userAttr) {
		this.userAttr = userAttr;
	}

	/** 获取LBS最近刷新的时间 **/
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getUuid() {
		return uuid;
	}

	public List<StatLbsAccount> getAccountList() {
		return accountList;
	}

	public void addAccount(StatLbsAccount account) {
		if (account != null && !this.accountList.contains(account)) {
			this.accountList.add(account);
		}
	}

	public void addAccount(String account, int accountType) {
		if (!TextUtils.isEmpty(account)) {
			this.addAccount(new StatLbsAccount(account, accountType));
		}
	}

	public void removeAccount(StatLbsAccount account) {
		if (account != null) {
			this.accountList.remove(account);
		}
	}

	public void removeAccount(String account, int accountType) {
		if (!TextUtils.isEmpty(account)) {
			this.removeAccount(new StatLbsAccount(account, accountType));
		}
	}

	public void clearAccountList() {
		this.accountList.clear();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((accountList == null) ? 0 : accountList.hashCode());
		result = prime * result + ((userAttr == null) ? 0 : userAttr.hashCode());
		result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StatUser other = (StatUser) obj;
		if (accountList == null) {
			if (other.accountList != null)
				return false;
		} else if (!accountList.equals(other.accountList))
			return false;
		if (userAttr == null) {
			if (other.userAttr != null)
				return false;
		} else if (!userAttr.equals(other.userAttr))
			return false;
		if (uuid == null) {
			if (other.uuid != null)
				return false;
		} else if (!uuid.equals(other.uuid))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "StatUser [location=" + location + ", ext=" + ext + ", uuid=" + uuid + ", index=" + index + ", distance=" + distance + ", accountList=" + accountList + ", lastUpdateTime=" + lastUpdateTime
				+ ", userAttr=" + userAttr + "]";
	}

}
