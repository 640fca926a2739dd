/*
 * Runs each GET on a new thread and reports the body or the error through a UnionCallBack. Both
 * callbacks run on that background thread, not on the caller's.
 */
package com.xy.plugin_core.utils;

import com.xy.core.interfaces.UnionCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    /**
     * Used for both the connect and the read timeout; the read limit applies to each wait for
     * data, not to the whole body.
     */
    private static final int TIMEOUT = 10000;

    /**
     * 在新线程中发出 GET 请求，响应体交给 onSuccess，出错或非 2xx 响应交给 onFailure
     */
    public static void getAsyn(final String url, final UnionCallBack<String> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    int code = connection.getResponseCode();
                    // Integer division keeps only the status class: 204 gives 2 and passes, 404
                    // gives 4 and fails, and the -1 returned for an invalid response also fails.
                    if (code / 100 != 2) {
                        throw new IOException("http code " + code);
                    }
                    try (InputStream in = connection.getInputStream()) {
                        body = FileUtils.readText(in);
                    }
                } catch (Exception e) {
                    callBack.onFailure(e.toString());
                    return;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Called after the finally block, so an exception thrown by onSuccess is not
                // turned into onFailure.
                callBack.onSuccess(body);
            }
        }).start();
    }
}
