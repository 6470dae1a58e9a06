package com.tencent.mid.util;

/**
 * Stand-in for the device-id (mid) library's Util, which is not to be had: only the member the
 * events call. A mid is valid when it is not empty and not "0".
 */
public class Util {

    public static boolean isMidValid(String mid) {
        return mid != null && mid.trim().length() > 0 && !"0".equals(mid);
    }
}
