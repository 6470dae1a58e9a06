/*
 * Supplies the register request's endpoint: the inherited url when it is non-empty, otherwise a
 * fixed default address.
 */
package com.tencent.stat.lbs;

import android.text.TextUtils;

/**
 * 注册LBS服务的选项配置类。
 */
public class StatLbsRegisterOption extends Option {

	public String getUrl() {
		if (TextUtils.isEmpty(url)) {
			return "http://203.0.113.10:8080/lbs/reginfo/v1";	//返回默认地址	
		}else{
			return url;
		}
	}

}
