/*
 * post reads BASE_URL when it is called, so a later change of BASE_URL affects only later calls.
 * Each call gets its own thread, which adds tenantid and sends the form through call. The answer
 * must parse as one JSON object, and every exception from the connection, the status check or the
 * parsing ends in onFailure.
 */
package com.jalromex.web.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalromex.web.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Calls the app's server.
 */
public class DHotelRestClient {
    /** The server's address, ending in '/'; the system property dhotel.server sets it. */
    public static String BASE_URL = System.getProperty("dhotel.server", "http://localhost:8080/");
    /** The start-up call. */
    public static final String INIT = "web/app_init.do";

    /**
     * POSTs params with the common ones to BASE_URL + path off the UI thread; the JSON answer goes
     * to handler.onSuccess, any failure to handler.onFailure, both on the UI thread.
     */
    public static void post(Context context, final String path, final DHotelRequestParams params,
                            final DHotelResponseHandler handler) {
        final String url = BASE_URL + path;
        // The handler is bound to the main looper whatever thread calls post, so the callbacks
        // never run on the worker.
        final Handler ui = new Handler(Looper.getMainLooper());
        new Thread() {
            public void run() {
                try {
                    // An answer that is not a JSON object, such as an array or an HTML error page,
                    // throws JSONException here and goes to onFailure.
                    final JSONObject answer = new JSONObject(call(url, augmentParams(url, params).toString()));
                    ui.post(new Runnable() {
                        public void run() {
                            handler.onSuccess(answer);
                        }
                    });
                } catch (final Exception e) {
                    ui.post(new Runnable() {
                        public void run() {
                            handler.onFailure(e);
                        }
                    });
                }
            }
        }.start();
    }

    private static String call(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Each stage times out after 10000 ms, so an unresponsive server fails the call instead of
        // holding the thread.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // Any status other than 200, even another 2xx, becomes an IOException and so reaches
        // onFailure.
        if (conn.getResponseCode() != 200)
            throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            answer.write(buf, 0, n);
        in.close();
        return answer.toString("UTF-8");
    }

    /**
     * params, new ones when null, with the common parameters added.
     */
    public static DHotelRequestParams augmentParams(String url, DHotelRequestParams params) {
        // The caller's object is changed and returned, so a params object that is reused already
        // holds tenantid, and put overwrites it.
        if (params == null)
            params = new DHotelRequestParams();
        params.put("tenantid", Utils.channel);
        return params;
    }
}
