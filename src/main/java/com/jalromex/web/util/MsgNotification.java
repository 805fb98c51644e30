/*
 * Builds and posts one notification right away: every constructor fills the fields and then calls
 * init, which does all the work. Type 0 opens MyActivity with the landing page as the "url" extra.
 * Type 1 picks a random ad icon and opens CallActivity with the landing page, ad, material and
 * weight ids as extras. For either type the content is a supplied bitmap, or else the title beside
 * the icon. The caller's notifyId decides which earlier notification from this app a new one
 * replaces.
 */
package com.jalromex.web.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.jalromex.web.activity.CallActivity;
import com.jalromex.web.activity.MyActivity;
import com.ishow.web.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MsgNotification {
    /**
     * Static, so every instance shares it; init adds the four ad icons only while the list is
     * empty, and nothing here removes them, so they are added once.
     */
    private static ArrayList<Integer> iconList = new ArrayList<>();
    private NotificationManager manager;
    private Notification notification;
    private Context context;
    private String title = "";
    private String content = "";
    private String adId = "";
    private int type = 0;                         // （0: 浏览器 1: 拨号）
    private String id = "";
    private int action_type = 0;                        // （0: 点击后自动清除 1: 同时设为常驻通知）
    private String packagename = "";
    private String landPage = "";
    private String materId = "";
    private String weight = "";
    private Bitmap bitmap = null;

    /**
     * Every constructor overwrites this default with notifyId; posting again under the same id
     * replaces the notification already shown with that id.
     */
    private int NF_ID =7777;

    /**
     * Bitmap form: a non-null bitmap becomes the whole content view, and the title is then used
     * only as ticker text.
     */
    public MsgNotification(Context context, String title, String content, int adv_type,
                         int action_type, String id,int notifyId,String landPage,Bitmap bitmap,String adId,
                         String materId,String weight) {
        this.context = context;
        this.title = title;
        this.content = content;
        this.type = adv_type;
        this.id = id;
        this.NF_ID = notifyId;
        this.landPage=landPage;
        this.action_type = action_type;
        this.bitmap=bitmap;
        this.adId=adId;
        this.materId =materId;
        this.weight=weight;
        init();
    }
    /**
     * Same as the bitmap form with the bitmap left null, so title and content must both be
     * non-empty or nothing is posted.
     */
    public MsgNotification(Context context, String title, String content, int adv_type,
                           int action_type, String id,int notifyId,String landPage,String adId,
                           String materId,String weight) {
        this.context = context;
        this.title = title;
        this.content = content;
        this.type = adv_type;
        this.id = id;
        this.NF_ID = notifyId;
        this.landPage=landPage;
        this.action_type = action_type;
        this.adId=adId;
        this.materId =materId;
        this.weight=weight;
        init();
    }

    /**
     * Absent keys keep the field defaults ("" or 0); landPage, adId, materId, weight and bitmap
     * are never read here, so a type 0 notification opens MyActivity with an empty url.
     */
    public MsgNotification(Context context, JSONObject jsonObject,int notifyId) {
        this.context = context;
        this.title = jsonObject.optString("title", title);
        this.content = jsonObject.optString("content", content);
        this.type = jsonObject.optInt("infotype", type);
        this.id = jsonObject.optString("infoid", id);
        this.NF_ID = notifyId;
        init();
    }

    /**
     * All steps share one try, so an exception is only printed and notify is never reached.
     */
    public void init() {
        try {
            if (iconList.isEmpty()) {
                iconList.add(R.drawable.ad1);
                iconList.add(R.drawable.ad2);
                iconList.add(R.drawable.ad3);
                iconList.add(R.drawable.ad4);
            }
            // RemoteViews needs this package name to find the layouts built below.
            packagename = context.getPackageName();
            if (this.type == 0) {
                this.notification = new Notification(R.drawable.icon, this.title,
                        System.currentTimeMillis());
                this.notification.icon = R.drawable.icon;
                Intent intent = new Intent(this.context, MyActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("url", this.landPage);
                // 允许为同一Activity开启多个任务
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // 从通知启动时需要新任务
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 这个是保证每一个通知弹窗打开的界面都是当时通知分配的WebView地址
                intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
                // Intents that differ only in extras match the same PendingIntent, so with request
                // code 0 and FLAG_UPDATE_CURRENT a later post would overwrite the earlier one's
                // url; the unique data URI set above keeps them apart.
                PendingIntent pi = PendingIntent.getActivity(this.context,
                        0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                this.notification.contentIntent = pi;

                // With a bitmap, an empty title or content is allowed. Without one, both are
                // required, or nothing is posted, and they are shown beside the icon.
                if (this.bitmap != null) {
                    // This layout gets only the image; no title or content text is set on it.
                    RemoteViews rv = new RemoteViews(this.packagename, R.layout.view);
                    rv.setImageViewBitmap(R.id.image, this.bitmap);
                    this.notification.contentView = rv;
                } else if ((TextUtils.isEmpty(this.title))
                        || (TextUtils.isEmpty(this.content))) {
                    return;
                } else {
                    RemoteViews rv = new RemoteViews(this.packagename, R.layout.view2);
                    rv.setImageViewResource(R.id.imageView, R.drawable.icon);
                    rv.setTextViewText(R.id.title, this.title);
                    // fromHtml parses the markup and toString drops the styling, so "<b>Hi</b>" is
                    // shown as plain "Hi".
                    rv.setTextViewText(R.id.content, Html.fromHtml(this.content).toString());
                    this.notification.contentView = rv;
                }
                // Action type 1 replaces the flags with both; any other value only adds auto cancel.
                if (this.action_type == 1)
                    this.notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
                else
                    this.notification.flags |= Notification.FLAG_AUTO_CANCEL;
            } else if (this.type == 1) {
                // The index is 0 to 3, which always falls inside the four icons added once at the
                // start of init.
                int iconId=iconList.get((int) Math.round(Math.random() * 3));
                // The random ad icon is both the status bar icon and, without a bitmap, the image
                // in the layout.
                this.notification = new Notification(iconId, this.title,
                        System.currentTimeMillis());
                // CallActivity receives the ad details as extras; unlike type 0, no task flags are
                // added.
                Intent intentTel = new Intent(this.context, CallActivity.class);
                intentTel.putExtra("landPage", this.landPage);
                intentTel.putExtra("adId", this.adId);
                intentTel.putExtra("weight", this.weight);
                intentTel.putExtra("materId", this.materId);

                if (this.bitmap != null) {
                    RemoteViews rv = new RemoteViews(this.packagename, R.layout.view);
                    rv.setImageViewBitmap(R.id.image, this.bitmap);
                    this.notification.contentView = rv;
                } else {
                    if ((TextUtils.isEmpty(this.title))
                            || (TextUtils.isEmpty(this.content))) {
                        return;
                    }
                    RemoteViews rv = new RemoteViews(this.packagename, R.layout.view2);
                    rv.setImageViewResource(R.id.imageView, iconId);
                    rv.setTextViewText(R.id.title, this.title);
                    Spanned htmlContent = Html.fromHtml(this.content);
                    rv.setTextViewText(R.id.content, htmlContent.toString());
                    this.notification.contentView = rv;
                }
                // As for type 0: action type 1 sets both flags, and any other value only adds auto
                // cancel.
                if (this.action_type == 1)
                    this.notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
                else {
                    this.notification.flags |= Notification.FLAG_AUTO_CANCEL;
                }
                // 这个是保证每一个通知弹窗打开的界面都是当时通知分配的WebView地址
                intentTel.setData(Uri.parse("custom://" + System.currentTimeMillis()));
                // Built after setData, so the PendingIntent holds the unique URI and does not
                // overwrite one made for an earlier notification.
                PendingIntent piTel = PendingIntent.getActivity(this.context,
                        0, intentTel, PendingIntent.FLAG_UPDATE_CURRENT);
                this.notification.contentIntent = piTel;
            }
            this.manager = ((NotificationManager) this.context
                    .getSystemService(Context.NOTIFICATION_SERVICE));
            // Reached only when no early return happened, i.e. a content view was set.
            this.manager.notify(NF_ID, this.notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
