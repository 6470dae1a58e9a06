/*
 * Holds location settings as plain fields with getters and setters. Within the client, only
 * minTime and minDistance are read, and both go straight to requestLocationUpdates.
 */
package com.tencent.stat.lbs;

/**
 * StatLbsOption：定位的选项设定类。
 */
public class StatLbsOption {

	private boolean needGps = false;	//用户是否要求需要gps
	private String lbsApiKey = null;	//lbs服务的API KEY
	private String account = null;		//用户账号
	/**
	 * In milliseconds and used as requestLocationUpdates' minTime; the default 180000 is 3
	 * minutes.
	 */
	private long minTime = 180000L;		//定位的时间间隔
	/**
	 * In meters and used as requestLocationUpdates' minDistance.
	 */
	private float minDistance = 20;		//定位的距离间隔
	private LocationtStrategy locationStrategy = LocationtStrategy.HIGHT_ACCURACY;	//默认定位策略

	public StatLbsOption() {

	}

	/** 返回用户是否要求需要GPS。 */
	public boolean isNeedGPS() {
		return needGps;
	}

	/** 设置是否需要GPS。 */
	public void setNeedGPS(boolean flag) {
		this.needGps = flag;
	}

	/** 获取Lbs平台API接入KEY **/
	public String getLbsApiKey() {
		return lbsApiKey;
	}

	/** 设置Lbs平台API接入KEY **/
	public void setLbsApiKey(String lbsApiKey) {
		this.lbsApiKey = lbsApiKey;
	}

	/** 获取用户账号 **/
	public String getAccount() {
		return account;
	}

	/** 设置用户账号 **/
	public void setAccount(String account) {
		this.account = account;
	}

	/** 获取定位的时间间隔 **/
	public long getMinTime() {
		return minTime;
	}

	/** 设置定位的时间间隔 **/
	public void setMinTime(long minTime) {
		this.minTime = minTime;
	}

	/** 获取定位的距离间隔 **/
	public float getMinDistance() {
		return minDistance;
	}

	/** 设置定位的距离间隔 **/
	public void setMinDistance(float minDistance) {
		this.minDistance = minDistance;
	}

	/** 获取定位策略 **/
	public LocationtStrategy getLocationStrategy() {
		return locationStrategy;
	}

	/** 设置定位策略 **/
	public void setLocationStrategy(LocationtStrategy locationStrategy) {
		this.locationStrategy = locationStrategy;
	}

	@Override
	public String toString() {
		// It labels itself StatLocationOption, which is the text that appears in the client's
		// debug logs.
		return "StatLocationOption [needGPS=" + needGps + ", lbsApiKey=" + lbsApiKey + ", account=" + account + ", minTime=" + minTime + ", minDistance=" + minDistance + ", locationStrategy=" + locationStrategy + "]";
	}

}
