/*
 * Gives the system's default HTTP proxy as an HttpHost. A single lazily created instance keeps the
 * application context and reads the proxy from ConnectivityManager on every call.
 */
package com.tencent.stat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;

import org.apache.http.HttpHost;

/**
 * 网络管理：提供系统设置的HTTP代理
 */
public class NetworkManager {

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile NetworkManager instance = null;
    private Context context = null;

    private NetworkManager(Context context) {
        // Keeps the application context, so a short-lived context that is passed in is not
        // retained.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static NetworkManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 系统的HTTP代理，没有时返回null
     */
    public HttpHost getHttpProxy() {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ProxyInfo proxy = manager == null ? null : manager.getDefaultProxy();
        // With no proxy, no host, or a port of zero or below (for example -1), this returns null
        // rather than an unusable host.
        if (proxy == null || proxy.getHost() == null || proxy.getPort() <= 0) {
            return null;
        }
        return new HttpHost(proxy.getHost(), proxy.getPort());
    }
}
