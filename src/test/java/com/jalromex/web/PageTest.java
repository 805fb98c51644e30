package com.jalromex.web;

import static com.jalromex.web.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.jalromex.web.activity.ActFlashPlay;
import com.jalromex.web.activity.MyActivity;
import com.jalromex.web.activity.SecondActivity;
import com.jalromex.web.util.Utils;
import com.ishow.web.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 5 to 13: the main page's links, JavaScript calls, intents, chooser, video, keys and menu. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
    private ActivityController<MyActivity> controller;
    private MyActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        reset();
        WXAPIFactory.installed = false;
        WXAPIFactory.lastReq = null;
        controller = start(true);
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        waitFor(() -> onMainPage(activity));
        shadowOf(webView).getWebViewClient().onPageStarted(webView, lastUrl(activity), null);
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheirApps() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, next().getAction());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@b.c"));
        assertEquals("mailto:a@b.c", next().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://h/vidoInfo.do?vidoid=3"));
        Intent video = next();
        assertEquals(ActFlashPlay.class.getName(), video.getComponent().getClassName());
        assertEquals("http://h/vidoInfo.do?vidoid=3", video.getStringExtra("url"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "intent://pay?alipays"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://dl"));
        assertEquals("weixin://dl", next().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://h/page"));
        assertNull(next());

        client.onLoadResource(webView, "http://m.baidu.com/cpro.php?x=1");
        Intent ad = next();
        assertEquals(SecondActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://m.baidu.com/cpro.php?x=1", ad.getStringExtra("url"));
        shadowOf(webView).getDownloadListener().onDownloadStart("http://h/f.zip", "", "", "", 1);
        assertEquals("http://h/f.zip", next().getDataString());
    }

    @Test
    public void uploadPicSendsThePickedPictureAndCallsThePageBack() throws Exception {
        File picture = new File(activity.getCacheDir(), "up.png");
        Files.write(picture.toPath(), "picture bytes".getBytes("UTF-8"));
        activity.uploadPic(server() + "upload.do");
        View chooser = activity.findViewById(R.id.select_pic_layout);
        assertTrue(chooser.isShown());
        activity.findViewById(R.id.select_pic_manager).performClick();
        assertFalse(chooser.isShown());
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> lastUrl(activity).startsWith("javascript:"));
        assertEquals("javascript:uldimgCallBack('/up.png')", lastUrl(activity));
        assertEquals("上传图片成功..", ShadowToast.getTextOfLatestToast());
        assertEquals("picture bytes", read("up.png"));
    }

    @Test
    public void uploadFailuresToast() throws Exception {
        activity.uploadPic(server() + "upload.do");
        activity.findViewById(R.id.select_pic_manager).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("http://h/p.png")));
        assertEquals("选择图片文件格式不正确!", ShadowToast.getTextOfLatestToast());

        activity.uploadPic(closedPort() + "upload.do");
        activity.findViewById(R.id.select_pic_cameara).performClick();
        Intent take = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        assertNotNull(take.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(activity).receiveResult(take, Activity.RESULT_OK, null);
        waitFor(() -> "上传异常,请重试..".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneCallsGiveTheDeviceFieldsAndSendSms() throws Exception {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860001");
        assertEquals("860001", activity.getImei());
        JSONObject info = new JSONObject(URLDecoder.decode(activity.getPhoneInfo(), "UTF-8"));
        assertEquals(Build.MANUFACTURER, info.getString("BRAND"));
        assertEquals(Build.MODEL, info.getString("MODEL"));
        assertEquals("860001", info.getString("IMEI"));
        assertEquals(Utils.screen, info.getString("RESOLUTION"));
        assertEquals(lastUrl(activity), info.getString("SOURCE_URL"));
        assertEquals("2", info.getString("OS"));

        activity.sendMessage("hello");
        Intent sms = next();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("hello", sms.getStringExtra("sms_body"));
    }

    @Test
    public void jsCallsAnswerOnlyTheAppsOwnPages() {
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://other.example/page", null);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860001");
        assertEquals("", activity.getImei());
        assertEquals("", activity.getPhoneInfo());
        activity.sendMessage("hello");
        assertNull(next());
        activity.uploadPic("http://other.example/up");
        assertFalse(activity.findViewById(R.id.select_pic_layout).isShown());
        activity.payByWechat("wxapp", "p", "pp", "n", "1", "v", "s", "k", "http://h/paid", "http://h/failed", "x");
        WXAPIFactory.installed = true;
        activity.shareByWeixin("wxapp", "c", 3, "t", "", "http://other.example/w");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(WXAPIFactory.lastReq);
    }

    @Test
    public void payByWechatSendsThePayReqAndLoadsTheResultsUrlOnReturn() {
        activity.payByWechat("wxapp", "partner", "prepay", "nonce", "123", "Sign=WXPay", "sig",
                "key", "http://h/paid", "http://h/failed", "secret");
        PayReq req = (PayReq) WXAPIFactory.lastReq;
        assertEquals("wxapp", req.appId);
        assertEquals("prepay", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("sig", req.sign);
        deliver(new Intent().putExtra(PayResp.ERR_CODE_EXTRA, 0));
        assertEquals("http://h/paid", lastUrl(activity));

        activity.payByWechat("wxapp", "partner", "prepay2", "nonce", "124", "Sign=WXPay", "sig",
                "key", "http://h/paid", "http://h/failed", "secret");
        deliver(new Intent().putExtra(PayResp.ERR_CODE_EXTRA, -2));
        assertEquals("http://h/failed", lastUrl(activity));
    }

    @Test
    public void shareByWeixinNeedsAnAppIdAndWeChat() {
        activity.shareByWeixin("", "c", 1, "t", "", "http://h/w");
        assertEquals(activity.getString(R.string.xml_share_no_open), ShadowToast.getTextOfLatestToast());
        activity.shareByWeixin("wxapp", "c", 1, "t", "", "http://h/w");
        assertEquals(activity.getString(R.string.share_no_weixin), ShadowToast.getTextOfLatestToast());
        assertNull(WXAPIFactory.lastReq);

        WXAPIFactory.installed = true;
        activity.shareByWeixin("wxapp", "c", 1, null, "", "http://h/w");
        waitFor(() -> activity.getString(R.string.share_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(WXAPIFactory.lastReq);
    }

    @Test
    public void shareByWeixinSendsAWebPageMessage() throws Exception {
        WXAPIFactory.installed = true;
        activity.shareByWeixin("wxapp", "<b>good</b> news", 1, "Title", "", "http://h/w");
        waitFor(() -> WXAPIFactory.lastReq != null);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Title", req.message.title);
        assertEquals("good news", req.message.description);
        assertTrue(req.message.thumbData.length > 0);
        assertEquals(server() + "web/info_shareDetail.do?tenantid=1", req.message.mediaObject.webpageUrl);

        WXAPIFactory.lastReq = null;
        picture("i.png");
        activity.shareByWeixin("wxapp", "c", 4, "", server() + "i.png", "http://h/w");
        waitFor(() -> WXAPIFactory.lastReq != null);
        req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(activity.getString(R.string.app_name), req.message.title);
        assertEquals("http://h/w", req.message.mediaObject.webpageUrl);
    }

    private void deliver(Intent intent) {
        controller.pause().newIntent(intent).resume();
    }

    @Test
    public void intentsLoadTheirPages() {
        deliver(new Intent().putExtra("type", 1).putExtra("url", "http://h/msg"));
        assertEquals("http://h/msg", lastUrl(activity));
        deliver(new Intent().putExtra("type", 1));
        assertEquals(server() + "web/info_makeList.do?tenantid=1&num=2", lastUrl(activity));
        deliver(new Intent().putExtra("type", 0));
        assertEquals(server() + "web/info_showWebInfo.do?tenantid=1", lastUrl(activity));
        deliver(new Intent().putExtra("resp.errCode", 0).putExtra("code", "abc"));
        assertTrue(lastUrl(activity).startsWith(server() + "webmall/appWeiXinLoginCallback.do?ErrCode=0&code=abc&"));
    }

    @Test
    public void geolocationIsGrantedOnlyWhenTheUserAllows() {
        Boolean[] allowed = {null};
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://h/",
                (origin, allow, retain) -> allowed[0] = allow);
        assertNull(allowed[0]);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(allowed[0]);
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileChooserReturnsTheChosenFile() {
        Uri[][] chosen = new Uri[1][];
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> chosen[0] = value, params));
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.txt")));
        assertArrayEquals(new Uri[]{Uri.parse("file:///sdcard/a.txt")}, chosen[0]);
    }

    @Test
    public void fullScreenVideoGoesInAndOutWithTheBackKey() {
        boolean[] hidden = {false};
        View video = new View(activity);
        shadowOf(webView).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        FrameLayout frame = activity.findViewById(R.id.framelayout);
        assertSame(video, frame.getChildAt(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        back();
        assertTrue(hidden[0]);
        assertSame(webView, frame.getChildAt(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backKeyHidesTheChooserGoesBackOrAsksASecondPress() throws Exception {
        activity.uploadPic("http://h/up");
        back();
        assertFalse(activity.findViewById(R.id.select_pic_layout).isShown());
        Thread.sleep(1100);
        ShadowWebView web = shadowOf(webView);
        web.setCanGoBack(true);
        back();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        web.setCanGoBack(false);
        back();
        assertEquals(activity.getString(R.string.logo_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    private void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void exitMenuAsksForConfirmation() {
        shadowOf(activity).clickMenuItem(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.confirm_exit), shadowOf(dialog).getMessage());
        assertEquals(activity.getString(R.string.xml_sure), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
