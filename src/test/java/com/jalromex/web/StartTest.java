package com.jalromex.web;

import static com.jalromex.web.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.jalromex.web.activity.MyActivity;
import com.jalromex.web.net.DHotelRestClient;
import com.jalromex.web.view.SmartImageView;
import com.ishow.web.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4: the start, the splash pictures, the update and downloads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void grantedStartLoadsTheHomePage() {
        MyActivity activity = start(true).get();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)));
        assertFalse(onMainPage(activity));
        waitFor(() -> onMainPage(activity));
        assertEquals(server() + "web/info_showWebInfo.do?tenantid=1", lastUrl(activity));
    }

    @Test
    public void notificationUrlLoadsOnceThePermissionsAreGranted() {
        ActivityController<MyActivity> controller = start(new Intent().putExtra("type", 1).putExtra("url", "http://h/msg"), true);
        assertEquals(server() + "web/info_showWebInfo.do?tenantid=1", lastUrl(controller.get()));
        controller.pause().resume();
        assertEquals("http://h/msg", lastUrl(controller.get()));
    }

    @Test
    public void refusedStartOpensTheSettingsAndFinishes() {
        MyActivity activity = start(false).get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("应用缺少必要的权限"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:com.ishow.web", next.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkTheAlertOffersSettingsOrCancel() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MyActivity activity = start(true).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.net_pormpt), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());

        activity = start(true).get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedStartUpCallShowsTheMainPage() {
        DHotelRestClient.BASE_URL = server() + "missing/";
        MyActivity activity = start(true).get();
        waitFor(() -> onMainPage(activity));
    }

    @Test
    public void splashShowsTheServerPicturesAndSwipesToTheMainPage() throws Exception {
        picture("a.png");
        write("b.png", "not a picture");
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        MyActivity activity = start(true).get();
        ViewFlipper flipper = activity.findViewById(R.id.logo_viewflipper);
        waitFor(() -> flipper.getChildCount() == 2);
        SmartImageView first = flipper.getChildAt(0).findViewById(R.id.bs_logo);
        SmartImageView second = flipper.getChildAt(1).findViewById(R.id.bs_logo);
        waitFor(() -> shadowOf(((BitmapDrawable) first.getDrawable()).getBitmap()).getCreatedFromResId() != R.drawable.def_icon);
        assertEquals(R.drawable.def_icon, shadowOf(((BitmapDrawable) second.getDrawable()).getBitmap()).getCreatedFromResId());
        assertTrue(flipper.isShown());

        activity.onFling(swipe(300, 100), swipe(100, 100), 0, 0);
        assertEquals(1, flipper.getDisplayedChild());
        activity.onFling(swipe(100, 100), swipe(300, 100), 0, 0);
        assertEquals(0, flipper.getDisplayedChild());
        activity.onFling(swipe(300, 100), swipe(100, 100), 0, 0);
        activity.onFling(swipe(300, 100), swipe(100, 100), 0, 0);
        assertTrue(onMainPage(activity));
    }

    private static MotionEvent swipe(float x, float y) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0);
    }

    private static MyActivity startWithUpdate(String properties) throws Exception {
        write("new.apk", "apk bytes");
        write("update.properties", properties);
        MyActivity activity = start(true).get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    @Test
    public void updateNowDownloadsTheApkWithProgressAndInstaller() throws Exception {
        picture("a.png");
        MyActivity activity = startWithUpdate("forceupdate=false\nmemo=fixes");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("fixes", shadowOf(dialog).getMessage());
        assertEquals(app.getString(R.string.update_next), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(activity.isFinishing());

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(97777);
        waitFor(() -> shadowOf(n.contentIntent).getSavedIntent().getAction() != null);
        Intent install = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apk.getParentFile());
        assertEquals("apk bytes", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
        ProgressBar bar = n.contentView.apply(app, null).findViewById(R.id.progressBar1);
        assertEquals(100, bar.getProgress());
        waitFor(() -> Intent.ACTION_VIEW.equals(shadowOf(activity).getNextStartedActivity().getAction()));
    }

    @Test
    public void optionalUpdateLaterKeepsTheSplashUntilSkipped() throws Exception {
        picture("a.png");
        MyActivity activity = startWithUpdate("forceupdate=false");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        assertFalse(onMainPage(activity));
        clickText(activity, R.string.skip);
        assertTrue(onMainPage(activity));
    }

    @Test
    public void forcedUpdateHasNoSecondButtonAndClosingFinishes() throws Exception {
        MyActivity activity = startWithUpdate("forceupdate=true");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        Thread.sleep(2200);
        waitFor(() -> true);
        assertFalse(onMainPage(activity));
        dialog.dismiss();
        waitFor(activity::isFinishing);
    }

    @Test
    public void downloadSavesTheFileOrToastsWithoutNetwork() throws Exception {
        write("song.mp3", "music");
        MyActivity activity = start(true).get();
        activity.download(server() + "song.mp3", 2);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "song.mp3");
        waitFor(file::exists);

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.download(server() + "song.mp3", 1);
        assertEquals(app.getString(R.string.net_server_error), ShadowToast.getTextOfLatestToast());
    }

    static void clickText(android.app.Activity activity, int text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
