/*
 * Tells the Apache HTTP client how long an idle connection may stay pooled. It reads the "timeout"
 * parameter of the response's Keep-Alive header, given in seconds, and converts it to
 * milliseconds. When there is no usable value it falls back to a fixed default.
 */
package com.tencent.stat.lbs;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * 连接保持策略：使用响应Keep-Alive头的timeout，没有时使用默认时长
 */
class DispatcherKeepAliveStrategy implements ConnectionKeepAliveStrategy {

    /**
     * Thirty seconds in milliseconds, returned when no element named timeout parses.
     */
    private static final long DEFAULT_KEEP_ALIVE = 30 * 1000;

    final StatDispatcher dispatcher;

    DispatcherKeepAliveStrategy(StatDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
        HeaderElementIterator it = new BasicHeaderElementIterator(
                response.headerIterator(HTTP.CONN_KEEP_ALIVE));
        while (it.hasNext()) {
            HeaderElement element = it.nextElement();
            if ("timeout".equalsIgnoreCase(element.getName()) && element.getValue() != null) {
                try {
                    // "timeout=15" yields 15000 ms; a non-numeric value is logged and the loop
                    // moves on to the next header element instead of failing.
                    return Long.parseLong(element.getValue()) * 1000;
                } catch (NumberFormatException e) {
                    StatLbsClient.logger.w(e);
                }
            }
        }
        return DEFAULT_KEEP_ALIVE;
    }

}
