/*
 * Sends LBS events to the server as HTTP POSTs and hands the outcome to the StatLbsCallback held
 * by the Option. getInstance lazily builds one instance, and every call shares its single
 * DefaultHttpClient. sendRequest turns the event into JSON with toJsonString, gzips the UTF-8
 * bytes and passes them through Rc4Cipher.encrypt. It posts them to the option's URL, through a
 * proxy when NetworkManager reports one, and undoes whatever Content-Encoding the response names.
 * The four notify methods report no data, a non-200 status, a 200 reply or any throwable to the
 * callback.
 */
package com.tencent.stat.lbs;

import android.content.Context;

import com.tencent.stat.NetworkManager;
import com.tencent.stat.StatConfig;
import com.tencent.stat.common.StatCommonUtil;
import com.tencent.stat.common.StatLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.stat.lbs.event.LbsEvent;

/**
 * 分发器，负责LBS请求的分发。
 */
class StatDispatcher {
    private static StatLogger logger = StatCommonUtil.getLogger();
    /**
     * Shared by every sendRequest call. If the constructor throws it stays null, and each later
     * request then fails inside sendRequest's try block and is reported through notifyException.
     */
    DefaultHttpClient httpClient = null;
    private static volatile StatDispatcher instance = null;
    /**
     * Static, and set only from the context given to the first getInstance call; contexts passed
     * later are ignored. It is used to look up the proxy through NetworkManager.
     */
    private static Context appContext = null;

    /**
     * Keeps the application context instead of the caller's own context. The client is built with
     * stale-connection checking off and 15000 ms for both the connect and socket read timeouts,
     * and connections are kept alive by DispatcherKeepAliveStrategy. Any failure here is only
     * logged.
     */
    private StatDispatcher(Context context) {
        try {
            appContext = context.getApplicationContext();
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            HttpConnectionParams.setSoTimeout(httpParameters, 15000);

            httpClient = new DefaultHttpClient(httpParameters);
            httpClient.setKeepAliveStrategy(new DispatcherKeepAliveStrategy(this));
        } catch (Throwable throwable) {
            logger.e(throwable);
        }
    }

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance is
     * set, and the second null check inside the lock stops two threads from both building one.
     */
    static StatDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (StatDispatcher.class) {
                if (instance == null) {
                    instance = new StatDispatcher(context);
                }
            }
        }
        return instance;
    }


    // LBS服务返回的通用错误码：10002-网络返回数据为空，10003-网络异常发生

    /**
     * 将LBS事件发送给服务器端并获取数据给应用。
     * @param lbsEvent    LBS事件，如 {@link RegisterEvent}，{@link RequestEvent}
     * @param option        数据回调接收选项，{@link Option}
     */
    void sendRequest(LbsEvent lbsEvent, Option option) {

        // A null event returns without calling the callback. The option must be non-null, because
        // its callback is read next, outside the try. The callback may be null, in which case
        // every notify method does nothing.
        if (lbsEvent == null) {
            return;
        }
        HttpPost httpPost;
        final StatLbsCallback callback = option.getCallback();
        try {
            String encryptType = "rc4";
            String requestUrl = "";

            String content = lbsEvent.toJsonString();
            int contentLen = content.length();
            requestUrl = option.getUrl();

            if (StatConfig.isDebugEnable()) {
                logger.i("[" + requestUrl + "]Send request(" + contentLen + "bytes), content:" + content);
            }

            httpPost = new HttpPost(requestUrl);
            httpPost.addHeader("Accept-Encoding", "gzip");
            httpPost.setHeader("Connection", "Keep-Alive");
            httpPost.removeHeaders("Cache-Control");
            HttpHost httpHost = NetworkManager.getInstance(appContext).getHttpProxy();

            httpPost.addHeader("Content-Encoding", encryptType);

            // The client is shared, so the proxy parameter is set or removed on every request;
            // without the removal, a proxy from an earlier request would still be used. Through a
            // proxy the encoding is also sent as X-Content-Encoding, together with host, accept
            // and content-type headers.
            if (null == httpHost) {
                httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            } else {
                if (StatConfig.isDebugEnable()) {
                    logger.d("proxy:" + httpHost.toHostString());
                }
                httpPost.addHeader("X-Content-Encoding", encryptType);// 当有代理时，需要再使用X-Content-Encoding字段
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
                httpPost.addHeader("X-Online-Host", "api.mta.qq.com");
                httpPost.addHeader("Accept", "*/*");
                httpPost.addHeader("Content-Type", "json");
            }

            int ungzippedContentLen = 0;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(contentLen);
            GZIPOutputStream gzipOutputStream;
            byte[] ungzippedContent = null;
            byte[] gzippedContent = null;
            ungzippedContent = content.getBytes("UTF-8");
            ungzippedContentLen = ungzippedContent.length;
            // Replaces the plain rc4 header with rc4,gzip, because the body is now gzipped before
            // Rc4Cipher.encrypt. The proxy copy in X-Content-Encoding is replaced the same way, so
            // both headers carry the same value.
            httpPost.removeHeaders("Content-Encoding");

            encryptType += ",gzip";
            httpPost.addHeader("Content-Encoding", encryptType);
            if (httpHost != null) {
                httpPost.removeHeaders("X-Content-Encoding");
                httpPost.addHeader("X-Content-Encoding", encryptType);
            }

            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);

            gzipOutputStream.write(ungzippedContent);
            // Closing the gzip stream writes its trailer, so the buffer must not be read before
            // this or it would hold an incomplete gzip stream.
            gzipOutputStream.close();

            gzippedContent = byteArrayOutputStream.toByteArray();
            if (StatConfig.isDebugEnable()) {
                logger.d(
                        "before Gzip:" + ungzippedContentLen + " bytes, after Gzip:" + gzippedContent.length
                                + " bytes"
                        + "\uff0c content:"
                                + new String(gzippedContent));
            }

            // Encryption runs on the gzipped bytes, not on the JSON text, and its output is the
            // exact POST body.
            gzippedContent = Rc4Cipher.encrypt(gzippedContent);

            httpPost.setEntity(new ByteArrayEntity(gzippedContent));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            DataInputStream in = null;
            String responseText = "";
            long length = entity.getContentLength();
            if (StatConfig.isDebugEnable()) {
                logger.i("http recv response status code:" + statusCode + ", content length:" + length);
            }
            // getContentLength is negative when the length is unknown. A response without a
            // Content-Length therefore also takes this branch and is reported as no data, even
            // with status 200.
            if (length <= 0) {
                logger.e("Server response no data.");
                responseText = EntityUtils.toString(entity);
                notifyNoData(callback);
            } else if (length > 0) {
                InputStream is = entity.getContent();
                in = new DataInputStream(is);
                // The buffer is sized from Content-Length. readFully throws if the stream ends
                // sooner, which lands in the catch and in notifyException.
                byte[] responseContent = new byte[(int) entity.getContentLength()];
                in.readFully(responseContent);

                // 关闭流
                is.close();
                in.close();
                // Each accepted encoding is undone step by step: gzip,rc4 is gunzipped and then
                // decrypted, rc4,gzip is decrypted and then gunzipped, and a lone gzip or rc4
                // undoes just that step. Matching ignores case. Any other value, or no header at
                // all, leaves the bytes as received before they are read as UTF-8.
                Header header = response.getFirstHeader("Content-Encoding");
                if (header != null) {
                    if (header.getValue().equalsIgnoreCase("gzip,rc4")) {
                        responseContent = Rc4Cipher.decrypt(StatCommonUtil.decodeGZipContent(responseContent));
                    } else if (header.getValue().equalsIgnoreCase("rc4,gzip")) {
                        responseContent = StatCommonUtil.decodeGZipContent(Rc4Cipher.decrypt(responseContent));
                    } else if (header.getValue().equalsIgnoreCase("gzip")) {
                        responseContent = StatCommonUtil.decodeGZipContent(responseContent);
                    } else if (header.getValue().equalsIgnoreCase("rc4")) {
                        responseContent = Rc4Cipher.decrypt(responseContent);
                    }
                }
                responseText = new String(responseContent, "UTF-8");

                if (StatConfig.isDebugEnable()) {
                    logger.i("http get response data:" + responseText);
                }
                // Only status 200 counts as success. The body of any other status is still parsed
                // by notifyServerError for its msg field.
                if (statusCode == 200) {
                    notifyResponse(lbsEvent, callback, responseText);

                } else {
                    logger.error(
                            "Server response error code:" + statusCode + ", error:" + new String(
                                    responseContent, "UTF-8"));
                    notifyServerError(statusCode, callback, responseText);
                }
                is.close();
            }
            byteArrayOutputStream.close();

        } catch (Throwable e) {
            logger.error(e);
            // Every throwable, errors included, ends here. After an OutOfMemoryError a garbage
            // collection is requested before the callback gets code 10003.
            if (e instanceof OutOfMemoryError) {
                System.gc();
            }
            notifyException(callback);
        }
    }


    // 通知结果

    /**
     * 网络异常、请求流程发生异常时的回调
     *
     * @param callback 回调Callback，用户数据返回
     */
    private void notifyException(StatLbsCallback callback) {
        if (callback != null) {
            callback.onReceive(10003, "exception occurred.");
        }
    }

    /**
     * 完成请求，但返回无数据时的回调
     *
     * @param callback 回调Callback，用于返回错误信息
     */
    private void notifyNoData(StatLbsCallback callback) {

        if (callback != null) {
            callback.onReceive(10002, "http response no data error.");
        }
    }

    /**
     * 分发服务器返回错误时的回调
     *
     * @param errCode  服务器网络返回状态码
     * @param callback 回调Callback，用于返回错误数据
     * @param responseText 网络返回的JSON数据
     */
    private void notifyServerError(int errCode, StatLbsCallback callback, String responseText) {
        // The HTTP status, not a code from the body, is passed as the result. For example, a 500
        // with body {"msg":"busy"} gives onReceive(500, "busy"), while a body that is not JSON
        // gives onReceive(500, "http response error.").
        if (callback != null) {
            try {
                JSONObject jsonObject = new JSONObject(responseText);
                String errMsg = jsonObject.optString("msg", "http response error.");
                callback.onReceive(errCode, errMsg);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onReceive(errCode, "http response error.");
            }
        }
    }

    /**
     * 服务器网络返回200时的回调
     *
     * @param lbsEvent LBS事件
     * @param callback 回调Callback，用于返回正常数据
     * @param responseText 网络返回的JSON数据
     */
    private void notifyResponse(LbsEvent lbsEvent, StatLbsCallback callback, String responseText) {

        if (callback != null) {
            try {
                JSONObject jsonObject = new JSONObject(responseText);
                // A 200 reply is not success by itself; the ret field decides. A missing ret
                // counts as 10002, the same code as an unparsable body. When ret equals
                // StatLbsClient.OK, request events get the neighbors string, query events get the
                // track string (null if absent), and other events get msg or "ok". Otherwise the
                // ret value goes out with msg or a fixed error text.
                int result = jsonObject.optInt("ret", 10002);
                if (result == StatLbsClient.OK) {
                    switch (lbsEvent.getEventType()) {
                        case LBS_REQUEST_EVENT: {
                            String summary = jsonObject.optString("neighbors", null);
                            callback.onReceive(result, summary);
                            break;
                        }
                        case LBS_QUERY_EVENT: {
                            String track = jsonObject.optString("track", null);
                            callback.onReceive(result, track);
                            break;
                        }
                        default: {
                            callback.onReceive(result, jsonObject.optString("msg", "ok"));
                            break;
                        }
                    }

                } else {
                    callback.onReceive(result, jsonObject.optString("msg", "server response error."));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onReceive(10002, "server response error.");
            }
        }
    }


}
