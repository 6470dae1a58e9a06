/*
 * Mutable name and timestamp pair that starts as an empty name with timestamp -1 until its setters
 * are called.
 */
package com.tencent.stat.lbs;

public class NamedTimestamp {

    private String name = "";

    private long timestamp = -1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
