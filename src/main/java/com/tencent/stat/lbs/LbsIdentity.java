/*
 * Plain holder for an app's key and numeric id, which stay null and 0 until their setters are
 * called.
 */
package com.tencent.stat.lbs;

/**
 * 应用的LBS身份：lbsKey及lbsId。
 */
public class LbsIdentity {

	private String key = null;
	private long id = 0;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

}
