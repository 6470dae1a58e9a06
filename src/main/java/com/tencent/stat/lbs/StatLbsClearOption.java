/*
 * Supplies the clear request's endpoint: the inherited url when it is non-empty, otherwise a fixed
 * default address.
 */
package com.tencent.stat.lbs;

import android.text.TextUtils;

/**
 * 注销LBS服务的选项配置类。
 */
public class StatLbsClearOption extends Option {

	public String getUrl() {
		if (TextUtils.isEmpty(url)) { 
			return "http://203.0.113.10:8080/lbs/cleargeo/v1";	//返回默认地址	
		}else{
			return url;
		}
	}

}
