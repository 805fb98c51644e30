/*
 * Holds the text, download url and update flag for an update prompt. Title and content default to
 * strings from the app's resources. init only records the package name, so nothing is built or
 * posted here.
 */
package com.jalromex.web.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.jalromex.web.MyApplication;
import com.ishow.web.R;

import org.json.JSONObject;

public class UpdateNotification {
    private Context context;
    private String apk_url = "";
    private boolean is_update = false;
    /**
     * Field initialisers run before the constructor body, so MyApplication's context must already
     * be available when any instance is made.
     */
    private String title = MyApplication.getContext().getString(R.string.app_name) + MyApplication.getContext().getString(R.string.update_title);
    private String content = MyApplication.getContext().getString(R.string.update_content);
    private Notification notification;
    private NotificationManager manager;
    private String packagename = "";

    private final int NF_ID = 8888;

    /**
     * A null or empty title or content keeps the resource default.
     */
    public UpdateNotification(Context context, String title, String content, String apk_url, boolean is_update) {
        this.context = context;
        if (title != null && (!title.equals("")))
            this.title = title;
        if (content != null && (!content.equals("")))
            this.content = content;
        this.apk_url = apk_url;
        this.is_update = is_update;
        init();
    }

    /**
     * Defaults are kept only for absent keys; a key present with an empty value replaces them with
     * "".
     */
    public UpdateNotification(Context context, JSONObject jsonObject) {
        this.context = context;
        this.title = jsonObject.optString("title", title);
        this.content = jsonObject.optString("memo", content);
        this.apk_url = jsonObject.optString("updateurl", "");
        this.is_update = jsonObject.optBoolean("updateflag", false);
        init();
    }

    public void init() {
        try {
            packagename = MyApplication.getContext().getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
