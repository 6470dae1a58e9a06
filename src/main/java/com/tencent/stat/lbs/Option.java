/*
 * Base for the request, query and report options, holding a service address and the callback that
 * receives results, while each subclass overrides getUrl to supply a default address.
 */
package com.tencent.stat.lbs;

/**
 * LBS服务选项的基类：服务地址及数据回调。
 */
public abstract class Option {

	protected String url = null;	//服务地址，为空时使用默认地址
	private StatLbsCallback callback = null;	//数据回调

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public StatLbsCallback getCallback() {
		return callback;
	}

	public void setCallback(StatLbsCallback callback) {
		this.callback = callback;
	}

}
