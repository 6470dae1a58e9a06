/*
 * Single-method callback through which an LBS request hands back its result code and payload text.
 */
package com.tencent.stat.lbs;

/**
 * LBS请求的数据回调：code为0时data为服务器返回的数据，否则为错误信息
 */
public interface StatLbsCallback {

    void onReceive(int code, String data);

}
