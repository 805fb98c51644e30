/*
 * Sends one file as multipart form data to a URL whose query string carries the given parameters,
 * on a new thread for each call. The outcome is passed to the single listener held by the lazily
 * created shared instance. sendMessage reads the listener when the upload ends, so it must be set
 * by then. The callback runs on the upload thread, not the caller's.
 */
package com.jalromex.web.util;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * <br>类描述: 上传文件<br>
 */
public class UploadUtil {

    private static final String CHARSET = "utf-8";
    /**
     * Passed to the listener with the response body as the message.
     */
    public static final int UPLOAD_SUCCESS_CODE = 1;
    /**
     * Used for both a non-200 status and an exception.
     */
    public static final int UPLOAD_SERVER_ERROR_CODE = 3;
    private static UploadUtil uploadUtil;
    private OnUploadProcessListener onUploadProcessListener;
    private int readTimeOut = 10 * 1000;
    private int connectTimeout = 10 * 1000;

    private UploadUtil() {}

    /**
     * Returns the same instance on every call after the first.
     */
    public static UploadUtil getInstance() {
        if (uploadUtil == null)
            uploadUtil = new UploadUtil();
        return uploadUtil;
    }

    public void toUpLoadFile(final File file, final String RequestURL, final Map<String, String> param) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Pairs are URL-encoded and joined as key=value&, so {a=1 2} gives "a=1%202&". A
                // null or empty map gives "".
                StringBuffer msb = new StringBuffer();
                if (param != null && param.size() > 0) {
                    Iterator<String> it = param.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = param.get(key);
                        msb.append(Uri.encode(key)).append("=");
                        msb.append(Uri.encode(value)).append("&");
                    }
                }
                String p = msb.toString();
                String url;
                if (!RequestURL.contains("?")) {
                    url = RequestURL + "?" + p;
                } else {
                    url = RequestURL + "&" + p;
                }

                HttpClient client = null;
                try {
                    HttpPost post = new HttpPost(url);

                    HttpParams httpParameters = new BasicHttpParams();
                    // Both limits are 10 s: one for connecting, one for waiting between reads.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
                    HttpConnectionParams.setSoTimeout(httpParameters, readTimeOut);
                    HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
                    HttpClientParams.setRedirecting(httpParameters, true);
                    HttpProtocolParams.setUserAgent(httpParameters, null);

                    client = new DefaultHttpClient(httpParameters);

                    client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

                    // The file is the only part, sent under the field name "uploadComment" with
                    // its own file name.
                    MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    entity.addPart("uploadComment", new FileBody(file));

                    post.setEntity(entity);

                    HttpResponse httpResponse = client.execute(post);

                    int res = httpResponse.getStatusLine().getStatusCode();

                    // Only status 200 counts as success; any other, e.g. 404, is reported as code
                    // 3 with the status in the message.
                    if (res == 200) {

                        InputStream is = httpResponse.getEntity().getContent();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is, CHARSET), 1024);
                        StringBuilder sb = new StringBuilder();
                        String data;

                        // readLine strips line breaks, so a multi-line body reaches the listener
                        // as one line joined without separators.
                        while ((data = br.readLine()) != null) {
                            sb.append(data);
                        }
                        is.close();
                        String result = sb.toString();
                        sendMessage(UPLOAD_SUCCESS_CODE, result);

                    } else {
                        sendMessage(UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + res);
                    }
                } catch (Exception e) {
                    // Timeouts and network errors land here; the message passed on may be null.
                    sendMessage(UPLOAD_SERVER_ERROR_CODE, e.getMessage());
                    e.printStackTrace();
                    return;
                } finally {
                    // Closes the connection, and with it the response stream.
                    if (client != null)
                        client.getConnectionManager().shutdown();
                }
            }
        }).start();
    }

    /**
     * Called on the upload thread, once per upload.
     */
    private void sendMessage(int responseCode, String responseMessage) {
        onUploadProcessListener.onUploadDone(responseCode, responseMessage);
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    public interface OnUploadProcessListener {
        void onUploadDone(int responseCode, String message);
    }
}
