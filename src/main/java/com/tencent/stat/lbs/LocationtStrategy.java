/*
 * Enumerates location strategies, of which only high accuracy is defined.
 */
package com.tencent.stat.lbs;

/**
 * 定位策略。
 */
public enum LocationtStrategy {
	HIGHT_ACCURACY
}
