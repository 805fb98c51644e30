/*
 * Creates notifications and reads what the shadow NotificationManager recorded, and launches the
 * small activities with hand-built intents. UploadUtil and HttpDownloadThread run against the
 * Fixture server. Pending-intent targets and extras are read back through getSavedIntent, and
 * layouts are checked by applying contentView to real views. Network tests call Fixture.reset
 * first and wait with Fixture.waitFor, because their results arrive through the main looper.
 */
package com.jalromex.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jalromex.web.activity.ActFlashPlay;
import com.jalromex.web.activity.CallActivity;
import com.jalromex.web.activity.MyActivity;
import com.jalromex.web.activity.SecondActivity;
import com.jalromex.web.net.HttpDownloadThread;
import com.jalromex.web.util.MsgNotification;
import com.jalromex.web.util.UpdateNotification;
import com.jalromex.web.util.UploadUtil;
import com.ishow.web.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Jobs 14 to 17: notifications, the three small activities, the upload utility; download messages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * JUnit makes a new instance for each test, so each test reads a fresh notification manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void browserNotificationOpensMyActivityWithItsLandPage() {
        // Expected: posted under id 5, opening MyActivity with type 1 and the land page as url,
        // and cleared on tap because the only flag is FLAG_AUTO_CANCEL.
        new MsgNotification(app, "Title", "Content", 0, 0, "id", 5, "http://h/land", "ad", "m", "w");
        Notification n = notifications.getNotification(5);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("type", -1));
        assertEquals("http://h/land", open.getStringExtra("url"));
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags);
        // apply inflates the RemoteViews into a real view tree, so the title and content TextViews
        // can be read.
        View view = n.contentView.apply(app, null);
        assertEquals("Title", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("Content", ((TextView) view.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void dialNotificationOpensCallActivityWithTheAdFields() {
        // With 1, 1 in place of 0, 0, the target becomes CallActivity with the ad fields as
        // extras, FLAG_ONGOING_EVENT is added, and the HTML content shows as plain text: Call us.
        new MsgNotification(app, "Title", "<b>Call</b> us", 1, 1, "id", 6, "10086", "ad", "m", "w");
        Notification n = notifications.getNotification(6);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CallActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("10086", open.getStringExtra("landPage"));
        assertEquals("ad", open.getStringExtra("adId"));
        assertEquals("w", open.getStringExtra("weight"));
        assertEquals("m", open.getStringExtra("materId"));
        assertEquals(Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT, n.flags);
        View view = n.contentView.apply(app, null);
        assertEquals("Title", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("Call us", ((TextView) view.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void notificationNeedsTitleAndContentOrABitmap() {
        // Without a bitmap, an empty title or empty content means nothing is posted; with a
        // bitmap, id 9 is posted even when both are empty.
        new MsgNotification(app, "", "Content", 0, 0, "id", 7, "http://h/land", "ad", "m", "w");
        new MsgNotification(app, "Title", "", 1, 0, "id", 8, "10086", "ad", "m", "w");
        assertNull(notifications.getNotification(7));
        assertNull(notifications.getNotification(8));

        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        new MsgNotification(app, "", "", 1, 0, "id", 9, "10086", bitmap, "ad", "m", "w");
        assertNotNull(notifications.getNotification(9).contentView.apply(app, null).findViewById(R.id.image));
    }

    @Test
    public void callActivityDialsItsLandPage() {
        Activity call = Robolectric.buildActivity(CallActivity.class,
                new Intent(app, CallActivity.class).putExtra("landPage", "10086")).setup().get();
        // getNextStartedActivity takes the dial intent that onCreate started.
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertTrue(call.isFinishing());
    }

    @Test
    public void videoAndAdActivitiesShowTheirUrl() {
        for (Class<? extends SecondActivity> type : java.util.Arrays.asList(ActFlashPlay.class, SecondActivity.class)) {
            Activity page = Robolectric.buildActivity(type,
                    new Intent(app, type).putExtra("url", "http://h/v")).setup().get();
            android.view.ViewGroup content = page.findViewById(android.R.id.content);
            // The WebView is the only child of android.R.id.content, because SecondActivity passes
            // it straight to setContentView.
            assertEquals("http://h/v", shadowOf((android.webkit.WebView) content.getChildAt(0)).getLastLoadedUrl());
        }
    }

    @Test
    public void updateNotificationKeepsResourceDefaultsWhereGivenNone() throws Exception {
        // Given texts are kept. An empty title and null content fall back to resources, and the
        // JSON form takes content from memo and apk_url from updateurl.
        UpdateNotification given = new UpdateNotification(app, "T", "C", "http://h/a.apk", true);
        assertEquals("T", field(given, "title"));
        assertEquals("C", field(given, "content"));
        UpdateNotification none = new UpdateNotification(app, "", null, "http://h/a.apk", true);
        assertEquals(app.getString(R.string.app_name) + app.getString(R.string.update_title), field(none, "title"));
        assertEquals(app.getString(R.string.update_content), field(none, "content"));
        UpdateNotification json = new UpdateNotification(app, new JSONObject("{\"memo\":\"M\",\"updateurl\":\"u\"}"));
        assertEquals("M", field(json, "content"));
        assertEquals("u", field(json, "apk_url"));
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so an inherited field throws
        // NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void uploadUtilSendsTheFileAndReportsTheAnswerOrTheError() throws Exception {
        Fixture.reset();
        File file = new File(app.getCacheDir(), "note.txt");
        Files.write(file.toPath(), "hello".getBytes("UTF-8"));
        Object[] done = new Object[2];
        UploadUtil upload = UploadUtil.getInstance();
        // The listener stores the message before the code, so once done[0] is non-null, done[1] is
        // already written.
        upload.setOnUploadProcessListener((code, message) -> {
            done[1] = message;
            done[0] = code;
        });
        // The parameter value holds a space, & and =, which need encoding in a request; the checks
        // are on the server's answer and on the stored file.
        upload.toUpLoadFile(file, Fixture.server() + "up.do", Collections.singletonMap("filename", "my note & more=1.txt"));
        Fixture.waitFor(() -> done[0] != null);
        assertEquals(UploadUtil.UPLOAD_SUCCESS_CODE, done[0]);
        assertEquals("/note.txt", done[1]);
        assertEquals("hello", Fixture.read("note.txt"));

        // Cleared so that the next waitFor waits for the second report, not the first.
        done[0] = null;
        // A closed port makes the connection fail, which must be reported as
        // UPLOAD_SERVER_ERROR_CODE, here with null parameters.
        upload.toUpLoadFile(file, Fixture.closedPort() + "up.do", null);
        Fixture.waitFor(() -> done[0] != null);
        assertEquals(UploadUtil.UPLOAD_SERVER_ERROR_CODE, done[0]);
    }

    @Test
    public void downloadThreadReportsProgressThenTheFile() throws Exception {
        Fixture.reset();
        // Five bytes fit in one read, so the test expects exactly one PROGRESS before DONE.
        Fixture.write("f.bin", "12345");
        java.util.List<Message> got = new java.util.ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original once
                // handleMessage returns.
                got.add(Message.obtain(msg));
            }
        };
        new HttpDownloadThread(app, Fixture.server() + "f.bin", app.getCacheDir().getPath(),
                app.getPackageName(), "dweb", "", handler, true).start();
        // A failed download sends nothing, so in that case this times out after ten seconds.
        Fixture.waitFor(() -> got.size() == 2);
        assertEquals(HttpDownloadThread.PROGRESS, got.get(0).what);
        assertEquals(5, got.get(0).getData().getInt("completed"));
        assertEquals(5, got.get(0).getData().getInt("total"));
        assertEquals(HttpDownloadThread.DONE, got.get(1).what);
        assertEquals(new File(app.getCacheDir(), "f.bin").getPath(), got.get(1).getData().getString("filename"));
    }
}
