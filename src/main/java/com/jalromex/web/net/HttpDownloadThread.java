/*
 * run picks the target file, streams url into it with a User-Agent made of appName, a space and
 * agent, and reports each chunk and the end to handler. It can then open the package installer on
 * the file. The setters only take effect if they are called before start, because run reads
 * install, agent and context while it runs. Any exception is printed and dropped, so a failed
 * download sends no DONE and the handler hears nothing more.
 */
package com.jalromex.web.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into folder, sending the handler 10002 (completed, total, filename) as it goes and
 * 10006 (filename: the file's full path) when done.
 */
public class HttpDownloadThread extends Thread {
    public static final int PROGRESS = 10002;
    public static final int DONE = 10006;
    private final String url;
    private final String folder;
    private final String appName;
    private final String fileName;
    private final Handler handler;
    private final boolean sendProgress;
    /**
     * Not final, because setContext can replace it; it is used only to start the installer.
     */
    private Context context;
    /**
     * With the empty default, the User-Agent is appName followed by a single space.
     */
    private String agent = "";
    private boolean install = false;

    /**
     * @param packageName  the app's package
     * @param appName      the User-Agent's product, with the agent after it
     * @param fileName     the file's name in folder; empty: the URL's last segment
     * @param sendProgress whether 10002 messages are sent
     */
    public HttpDownloadThread(Context context, String url, String folder, String packageName,
                              String appName, String fileName, Handler handler, boolean sendProgress) {
        this.context = context;
        this.url = url;
        this.folder = folder;
        this.appName = appName;
        this.fileName = fileName;
        this.handler = handler;
        this.sendProgress = sendProgress;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            String name = fileName.length() > 0 ? fileName : Uri.parse(url).getLastPathSegment();
            File file = new File(folder, name);
            file.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("User-Agent", appName + " " + agent);
            // getContentLength gives -1 when the server sends no length, and progress messages
            // then carry total -1.
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int completed = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                completed += n;
                // One message is sent per read: a 5-byte body read in one chunk gives one PROGRESS
                // with completed 5 and total 5, then DONE.
                if (sendProgress) {
                    Bundle b = new Bundle();
                    b.putInt("completed", completed);
                    b.putInt("total", total);
                    b.putString("filename", file.getPath());
                    send(PROGRESS, b);
                }
            }
            out.close();
            in.close();
            Bundle b = new Bundle();
            b.putString("filename", file.getPath());
            send(DONE, b);
            // FLAG_ACTIVITY_NEW_TASK is required because context may be a non-Activity context,
            // which can only start an activity in a new task.
            if (install) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void send(int what, Bundle data) {
        Message msg = handler.obtainMessage(what);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
