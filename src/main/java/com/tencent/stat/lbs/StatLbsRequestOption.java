/*
 * Options for a neighbor lookup: result limit, an attribute filter, extra key-value conditions, a
 * GPS requirement level and an optional user to act as when requesting as a guest, plus the
 * default neighbor address.
 */
package com.tencent.stat.lbs;

import android.text.TextUtils;

import java.util.Map;

/**
 * 请求LBS服务的选项配置类
 */
public class StatLbsRequestOption extends Option {

	private int limit = 20;	//返回数量，默认20
	private StatUserAttr filterUserAttr = null;	//过滤器  
	private Map<String, String> ext = null;	//扩展字段  
	public static final int GPS_LEVEL_DEFAULT = 0; // 没有严格要求
	public static final int GPS_LEVEL_REQUEST = 1; // 请求打开
	public static final int GPS_LEVEL_NECESSARY = 2; //必须打开

	private int gpsLevel = GPS_LEVEL_DEFAULT;
	private StatUser statUserForGuest = null;	//以访客身份请求时的用户

	public StatUser getStatUserForGuest() {
		return statUserForGuest;
	}

	public void setStatUserForGuest(StatUser statUserForGuest) {
		this.statUserForGuest = statUserForGuest;
	}

	public StatUserAttr getFilterUserAttr() {
		return filterUserAttr;
	}

	public void setFilterUserAttr(StatUserAttr filterUserAttr) {
		this.filterUserAttr = filterUserAttr;
	}

	public Map<String, String> getExt() {
		return ext;
	}

	public void setExt(Map<String, String> ext) {
		this.ext = ext;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		// Negative limits are ignored and the previous value, 20 by default, is kept; zero is
		// accepted.
		if (limit >= 0) {
			this.limit = limit;
		}
	}

	/** 获取GPS级别 **/
	public int getGpsLevel() {
		return gpsLevel;
	}

	/**
	 * 设置GPS级别，取值GPS_LEVEL_DEFAULT、GPS_LEVEL_REQUEST或GPS_LEVEL_NECESSARY
	 */
	public void setGpsLevel(int gpsLevel) {
		// The value is stored as given; it is not checked against the three GPS_LEVEL constants
		// here.
		this.gpsLevel = gpsLevel;
	}

	public String getUrl() {
		// Null and empty url both select the default neighbor address.
		if (TextUtils.isEmpty(url)) {
			return "http://203.0.113.10:8080/lbs/neighbor/v1";	//返回默认地址	
		}else{
			return url;
		}
	}
	
	
}
