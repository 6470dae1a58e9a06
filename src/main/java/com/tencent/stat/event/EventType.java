package com.tencent.stat.event;

/**
 * Event types of the analytics envelope, each with its "et" value.
 */
public enum EventType {
	PAGE_VIEW(1),
	SESSION_ENV(2),
	ERROR(3),
	MONITOR_STAT(4),
	NETWORK_MONITOR(5),
	MTA_GAME_USER(6),
	ADDITION(7),
	NETWORK_DETECTOR(8),
	LBS_REGISTER_EVENT(3001),
	LBS_REQUEST_EVENT(3002),
	LBS_CLEAR_EVENT(3003);

	private int value;

	EventType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
