/*
 * Event types, each with the numeric code that fillCommonFields sends as et.
 */
package com.tencent.stat.lbs.event;

public enum EventType {
	LBS_REGISTER_EVENT(3001),
	LBS_REQUEST_EVENT(3002),
	LBS_CLEAR_EVENT(3003),
	LBS_REPORT_EVENT(3004),
	LBS_QUERY_EVENT(3005);
	private int code;
	EventType(int code){
		this.code = code;
	}
	public int getCode(){
		return this.code;
	}
}
