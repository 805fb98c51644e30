/*
 * Runs the app's main screen: a splash area that can turn into a swipeable picture flipper, then a
 * WebView that loads the server's info page and connects it to native features. At startup the
 * activity either requests runtime permissions or goes straight to getAppLogo, which fetches the
 * init config, and initviews, which builds the WebView. The config may queue an update dialog and
 * add flipper pages, and close() then swaps the splash for the main layout. Pages served from the
 * app's own host get an "injs" JavaScript object for photo upload, device info, SMS, WeChat pay
 * and WeChat share. Uploads, share preparation, downloads and the splash timer run off the main
 * thread and report back only through mHandler messages, which run on the main thread.
 */
package com.jalromex.web.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.ClientCertRequest;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.jalromex.web.MyApplication;
import com.jalromex.web.net.DHotelRequestParams;
import com.jalromex.web.net.DHotelResponseHandler;
import com.jalromex.web.net.DHotelRestClient;
import com.jalromex.web.net.HttpDownloadThread;
import com.jalromex.web.util.UploadUtil;
import com.jalromex.web.util.Utils;
import com.jalromex.web.view.PageControlView;
import com.jalromex.web.view.SmartImageView;
import com.jalromex.web.view.WebImage;
import com.ishow.web.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyActivity extends Activity implements
        Runnable, GestureDetector.OnGestureListener, IWXAPIEventHandler, UploadUtil.OnUploadProcessListener {
    /**
     * Item id of the single Exit entry that onCreateOptionsMenu adds and onOptionsItemSelected
     * matches.
     */
    private static final int MENU_ITEM_EXIT = 1;
    /**
     * Request code for the single-Uri file chooser path; onActivityResult passes that result to
     * mUploadMessage. mHandler uses the number 22 separately as the message code for a failed
     * share; the two never meet, because one is a request code and the other a Message.what.
     */
    private static final int FILECHOOSER_RESULTCODE = 22;
    protected static final String TAG = "MainActivity";
    /**
     * Appended to getFilesDir() to form the directory that initviews gives the WebView for its
     * database and app cache.
     */
    private static final String APP_CACHE_DIRNAME = "/webcache";
    /**
     * Message codes for mHandler.what: LOGO sets the logo background, SHOW_LIST and SHOW_MAIN both
     * reveal the main layout, and SHOW_UPDATE opens the update dialog from the Bundle data that
     * getAppLogo posts.
     */
    public static final int LOGO = 0;
    public static final int GET_LIST = 1;
    public static final int SHOW_LIST = 2;
    public static final int SHOW_UPDATE = 3;
    public static final int SHOW_MAIN = 4;
    /**
     * Request code for the Lollipop-style file chooser that WCClient.onShowFileChooser starts;
     * onActivityResult passes its result to uploadMessage.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    public static String shareurl = "";
    public static String server = "";
    public static String tenantid = "";
    public static String title = "";
    public static String desc = "";
    public static String showpic = "";
    public static String opt = "";
    public static int warn = 0;
    public static String phoneNum = "";
    public static String from_msg = "";
    public static boolean shopClose = false;
    /**
     * Overwritten by payByWechat with whatever appid the page passes, so it holds the id of the
     * most recent payment request.
     */
    public static String APP_ID = "";
    /**
     * Read in onResume as the redirect_uri parameter of the WeChat login callback URL, so it must
     * be set before that callback intent arrives.
     */
    public static String theUrl = "";
    /**
     * Set when the user opens wireless settings from the no-network dialog; onRestart checks it,
     * clears it and runs isNet again.
     */
    public static boolean openedNetSettings = false;

    private ImageView iv_logo;

    private WebView webView;
    private FrameLayout frameLayout = null;
    private ViewFlipper flipper;
    private PageControlView pcv;
    LinearLayout logoLayout;
    LinearLayout mainLayout;
    private GestureDetector detector;
    private ProgressDialog progressDialog;
    /**
     * Non-null only while a full-screen custom view (such as HTML5 video) replaces the WebView
     * inside frameLayout. The back key and onShowCustomView both check it.
     */
    private View myView = null;
    private WCClient mWCClient;
    private WebChromeClient.CustomViewCallback myCallback = null;
    /**
     * Callback of the older single-file chooser path; it is answered once in onActivityResult and
     * then cleared.
     */
    private ValueCallback<Uri> mUploadMessage;
    private static final int TO_UPLOAD_FILE = 6;
    /**
     * UPLOAD_FILE_DONE is the what-code that onUploadDone posts and the handler turns into a
     * JavaScript callback or an error toast.
     */
    private static final int UPLOAD_FILE_DONE = 5;// 上传文件完成
    /**
     * Upload target URL set by the page through uploadPic; toUploadFile does nothing while this is
     * still null.
     */
    private String requestURL = null;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 7;// 去相册取图片
    public static final int SELECT_IMG_FROM_CAMERA = 8;// 照相机加载
    private LinearLayout loadingLayout;
    private Dialog loadingDialog;
    /**
     * Time of the last "press again to exit" toast; onKeyDown finishes the activity on a second
     * back press within 5000 ms of it.
     */
    private long exitToastTime = 0;
    /**
     * Time of the last first back press while the WebView can still go back; a second press within
     * 1000 ms finishes the activity.
     */
    private long backPressTime = System.currentTimeMillis();
    private Button cameraBtn;
    private Button managerBtn;
    private String picPath;// 文件路径
    private LinearLayout selectLayout;// 选择图片框
    /**
     * MediaStore row created in takePhoto that the camera writes into. onActivityResult falls back
     * to the returned intent's Uri when it is null and clears it after use.
     */
    private Uri photoUri;// 照相后的uri
    /**
     * Share request built on the worker thread in shareByWeixin and sent on the main thread when
     * mHandler receives message 23.
     */
    private SendMessageToWX.Req req;
    private IWXAPI api;
    /**
     * SuccessUrl and FailUrl are the pages onResume loads after a WeChat payment, depending on
     * payErrCode; a non-empty SuccessUrl also changes how far the back key moves through history.
     */
    private String SuccessUrl = "";
    private String FailUrl = "";
    // 微信返回的支付结果，0为成功
    private int payErrCode = 0;
    /**
     * True from the moment payByWechat sends a request until the next onResume consumes it. While
     * it is true, further payByWechat calls are ignored.
     */
    private boolean wxPay = false;
    /**
     * Callback of the Lollipop file chooser; only one is kept at a time (see onShowFileChooser)
     * and it is cleared after its single delivery.
     */
    private ValueCallback<Uri[]> uploadMessage;
    /**
     * Set in onCreate; both run() and addLogoPages measure the two-second splash minimum from this
     * moment.
     */
    long startTime = 0;
    SharedPreferences mPreferences = null;
    private boolean showLogo = false;
    /**
     * Home page URL built in initviews. It is loaded first, reloaded for intent type 0, and its
     * host is one of the two that fromOwnPage accepts.
     */
    private String pdviewurl = "";
    private String messageUrl = "";
    // 当前页面地址，injs只对本应用服务器的页面开放
    private volatile String pageUrl = "";
    Cursor cursor;
    /**
     * Created while the activity is being constructed on the main thread, so every message below
     * runs on the UI thread and may touch views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 处理上传图片成功事件
                case UPLOAD_FILE_DONE:
                    // The same progressDialog that toUploadFile showed; it is dismissed whether
                    // the upload succeeded or failed.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    /* 解析对象 判断响应码 */
                    int responseCode = msg.arg1;
                    // Only responseCode 1 counts as success. The response text is trimmed and
                    // placed inside single quotes as the only argument of the page's
                    // uldimgCallBack function.
                    if (responseCode == 1) {
                        try {
                            String jsstr = msg.obj.toString().trim();
                            webView.loadUrl("javascript:uldimgCallBack('"
                                    + jsstr + "')");
                            Toast.makeText(getApplicationContext(),
                                    "上传图片成功..", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "上传异常,请重试..", Toast.LENGTH_LONG)
                                .show();
                    }
                    break;

                case SHOW_LIST:
                    // Posted by run() once the splash has been shown for at least two seconds.
                    Utils.Log(TAG, "showLogo=" + showLogo);
                    close();
                    break;
                case SHOW_UPDATE:
                    // Clearing any other queued SHOW_UPDATE messages keeps a repeated config
                    // response from stacking a second update dialog.
                    removeMessages(SHOW_UPDATE);
                    Bundle mbundle = msg.getData();
                    String memo = mbundle.getString("memo");
                    String updateurl = mbundle.getString("updateurl");
                    boolean forceupdate = mbundle.getBoolean("forceupdate",
                            false);
                    // For a forced update the "later" text is empty, so the dialog has no later
                    // option and its dismiss listener finishes the activity (see showWarnDialog).
                    if (forceupdate) {
                        showWarnDialog(updateurl, memo, "");
                    } else {
                        showWarnDialog(updateurl, memo,
                                getString(R.string.update_next));
                    }
                    break;
                case LOGO:
                    logoLayout.setBackgroundResource(R.drawable.logo);
                    break;
                case SHOW_MAIN:
                    mainLayout.setVisibility(LinearLayout.VISIBLE);
                    logoLayout.setVisibility(LinearLayout.GONE);
                    flipper.setVisibility(ViewFlipper.GONE);
                    break;
                // 22 and 23 are the results posted by the share worker thread: 22 means
                // preparation threw, and 23 means req is built and can be sent to WeChat from
                // here.
                case 22:
                    removeMessages(22);
                    pDialog.dismiss();
                    Toast.makeText(MyActivity.this, R.string.share_fail,
                            Toast.LENGTH_LONG).show();
                    pDialog.dismiss();
                    break;
                case 23:
                    removeMessages(23);
                    if (api != null && req != null) {
                        api.sendReq(req);
                    }
                    pDialog.dismiss();
                    break;
                // 下载进度
                case HttpDownloadThread.PROGRESS:
                    // Progress comes as completed and total counts and is converted to a
                    // percentage for the notification bar. For example, 512 of 2048 gives 25.
                    Bundle bundle = msg.getData();
                    int completed = bundle.getInt("completed");
                    int total = bundle.getInt("total");
                    int progress = getProgress(completed, total);
                    if (manager != null) {
                        if (notification != null) {
                            notification.contentView.setProgressBar(
                                    R.id.progressBar1, 100, progress, false);
                            manager.notify(NF_ID, notification);
                        }
                    }
                    break;
                // 下载完成
                case HttpDownloadThread.DONE:
                    // On completion the notification's tap action becomes an ACTION_VIEW of the
                    // saved file as an APK. FLAG_UPDATE_CURRENT with request code NF_ID replaces
                    // the PendingIntent that doupdate set.
                    notification.contentView.setProgressBar(R.id.progressBar1,
                            100, 100, false);
                    Bundle b = msg.getData();
                    String fn = b.getString("filename");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    notification.flags = Notification.FLAG_ONGOING_EVENT;
                    intent.setDataAndType(Uri.parse("file://" + fn),
                            "application/vnd.android.package-archive");
                    notification.icon = android.R.drawable.stat_sys_download_done;

                    PendingIntent contentIntent = PendingIntent.getActivity(
                            getApplicationContext(), NF_ID, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.contentIntent = contentIntent;
                    manager.notify(NF_ID, notification);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A default WeChat API is registered here; payByWechat and shareByWeixin later replace api
        // with one built from the appid the page supplies.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        MyApplication.ISRUNNING = true;
        setContentView(R.layout.activity_main);

        // Android 6.0及以上动态申请权限
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and above, getAppLogo and initviews run only once all three permissions
            // are held, possibly later in onRequestPermissionsResult, so webView can still be null
            // when onCreate returns.
            checkAndRequestPermission();
        } else {
            getAppLogo();
            initviews();
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // The resolution is kept as "width*height", for example "1080*1920". It is stored in the
        // DHotel preferences and reported as RESOLUTION by getPhoneInfo.
        Utils.screen = width + "*" + height;
        SharedPreferences settings = getSharedPreferences("DHotel",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =settings.edit();
        editor.putString("screen", Utils.screen);
        editor.commit();
        startTime = System.currentTimeMillis();
        mPreferences = getSharedPreferences("DHotelService",
                Context.MODE_PRIVATE);
        pcv = (PageControlView) this.findViewById(R.id.pageControl);
        pcv.setImgs(R.drawable.circle_011, R.drawable.circle_021);
        logoLayout = (LinearLayout) this.findViewById(R.id.logo_layout);
        logoLayout.setVisibility(LinearLayout.VISIBLE);
        flipper = (ViewFlipper) this.findViewById(R.id.logo_viewflipper);
        iv_logo = (ImageView) this.findViewById(R.id.iv_logo);
        flipper.setVisibility(ViewFlipper.GONE);
        // The activity is its own gesture listener; onTouchEvent feeds events to this detector so
        // that onFling can page the splash flipper.
        detector = new GestureDetector(this);

        // Checks connectivity and, if there is none, shows the dialog that offers network settings
        // or exits.
        isNet();

        Intent intent = getIntent();
        if (intent != null) {
            // from_msg is taken from the launching intent and stays in the static field until
            // another launch replaces it.
            from_msg = getIntent().getStringExtra("from_msg");
        }
        pcv.setVisibility(ViewFlipper.GONE);
        mainLayout = (LinearLayout) this.findViewById(R.id.main_layout);
        mainLayout.setVisibility(LinearLayout.GONE);

        Utils.Log(TAG, "------------------------" + pdviewurl);
        // 权限尚未授予时webView还未初始化
        if (savedInstanceState != null && webView != null)
            webView.restoreState(savedInstanceState);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initviews() {
        // Both URLs are built from BASE_URL at the moment initviews runs. addLogoPages may
        // reassign BASE_URL later, and that does not rebuild these strings.
        pdviewurl = DHotelRestClient.BASE_URL + "web/info_showWebInfo.do?"
                + DHotelRestClient.augmentParams("", null);
        messageUrl = DHotelRestClient.BASE_URL + "web/info_makeList.do?"
                + DHotelRestClient.augmentParams("", null) + "&num=2";
        frameLayout = (FrameLayout) findViewById(R.id.framelayout);
        webView = (WebView) this.findViewById(R.id.webView);
        selectLayout = (LinearLayout) findViewById(R.id.select_pic_layout);
        cameraBtn = (Button) findViewById(R.id.select_pic_cameara);
        managerBtn = (Button) findViewById(R.id.select_pic_manager);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The same directory serves as both the database path and the app cache path.
        String cacheDirPath = getFilesDir().getAbsolutePath()
                + APP_CACHE_DIRNAME;
        webView.getSettings().setDatabasePath(cacheDirPath);
        webView.getSettings().setAppCachePath(cacheDirPath);
        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // The app marker is appended to the WebView's default agent string rather than replacing
        // it.
        String USER_AGENT_STRING = webView.getSettings().getUserAgentString()
                + " Rong/2.0";
        WebSettings webSettings = webView.getSettings();
        webSettings.setUserAgentString(USER_AGENT_STRING);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("GBK");
        webSettings.setBlockNetworkImage(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 网页可以放大缩小
        webSettings.setSupportZoom(true);

        // 使用内置缩放机制
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDatabaseEnabled(true);

        String dir = getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        // 设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(dir);

        // This call replaces the GBK default set earlier, so UTF-8 is the default text encoding
        // that takes effect.
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setSoundEffectsEnabled(true);
        webView.requestFocusFromTouch();

        // 调用外部下载
        webView.setDownloadListener(new MyWebViewDownLoadListener());

        LinearLayout layout = (LinearLayout) this.getLayoutInflater().inflate(
                R.layout.progress_layout, null).findViewById(R.id.theme_loading_layout);

        // The client below routes non-web schemes to other apps, records the current page for the
        // JavaScript bridge, and refuses client-certificate and SSL-error cases.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                // Cancelling the request means no client certificate is ever sent.
                request.cancel();
            }

            // Returning true tells the WebView that the URL was handled here and must not be
            // loaded; branches that fall back to super leave the load to the WebView. An unknown
            // scheme is tried as a system ACTION_VIEW, and the WebView only gets it back if that
            // throws.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean rst = true;
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse(url));
                    startActivity(intent);
                } else if (url.startsWith("mailto:")
                        || url.startsWith("geo:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    startActivity(intent);
                } else if (url.contains("vidoInfo.do?vidoid")) {

                    Intent intent = new Intent(MyActivity.this,
                            ActFlashPlay.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else if (url.contains("alipays") && url.startsWith("intent")) {
                    // For an intent URL containing "alipays", the named package is launched by its
                    // launcher intent, not from the URL itself. If that package is missing, the
                    // WebView's default handling applies.
                    if (Utils.isAppInstall(getApplicationContext(),
                            "com.eg.android.AlipayGphone")) {
                        try {
                            PackageManager packageManager = getPackageManager();
                            Intent intent = packageManager
                                    .getLaunchIntentForPackage("com.eg.android.AlipayGphone");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        } catch (ActivityNotFoundException e) {
                        }
                    } else {
                        rst = super.shouldOverrideUrlLoading(view, url);
                    }
                } else if (!url.startsWith("http")) {
                    // Any remaining non-http scheme, for example "weixin:", is offered to the
                    // system; if no activity accepts it, the exception falls through to default
                    // WebView handling.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        rst = super.shouldOverrideUrlLoading(view, url);
                    }
                } else {
                    rst = super.shouldOverrideUrlLoading(view, url);
                }

                return rst;
            }

            @Override
            public void onLoadResource(WebView view, String url) {

                // Resources under these two fixed prefixes are opened in SecondActivity, and the
                // current load is stopped.
                if (url.startsWith("http://redirect.simba.taobao.com/")
                        || url.startsWith("http://m.baidu.com/cpro.php")) {
                    Intent intent = new Intent(MyActivity.this,
                            SecondActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    webView.stopLoading();
                }

                // The parent is given an empty URL rather than the one actually being loaded.
                super.onLoadResource(view, "");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start updates pageUrl, so fromOwnPage judges JavaScript calls by the
                // host of the page most recently started.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Turns automatic image loading back on after the first finished page on pre-19
                // devices, where initviews starts with it off.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }
        });

        // From API 11 the built-in zoom stays active but its on-screen buttons are hidden; older
        // releases go through the reflective getZoomButtonsController call.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        } else {
            getZoomButtonsController();
        }

        if (Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            // below it will be false
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        // The chrome client is kept in a field so that onKeyDown can call its onHideCustomView
        // directly.
        mWCClient = new WCClient();
        webView.setWebChromeClient(mWCClient);
        // The activity itself is exposed to page JavaScript as "injs". From API 17 only
        // @JavascriptInterface methods are reachable, and each of those starts with a fromOwnPage
        // check.
        webView.addJavascriptInterface(this, "injs");

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images start blocked; WCClient.onProgressChanged lifts the block once page
        // progress reaches 50.
        webView.getSettings().setBlockNetworkImage(true);

        webView.loadUrl(pdviewurl);
    }

    public void init() {
    }

    private void getZoomButtonsController() {
        try {
            // Looks up the public method by name and calls it on webView; any reflection failure
            // is only printed.
            Method method = WebView.class.getMethod("getZoomButtonsController");
            method.invoke(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void goHome(View view) {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves WebView history only when the view exists. onCreate restores it under the same
        // condition, so nothing is saved or restored before permissions allow initviews.
        if (webView != null)
            webView.saveState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 权限尚未授予时webView还未初始化，intent留到授权后的onResume处理
        if (webView == null)
            return;
        // After a WeChat payment, onNewIntent has passed the result to onResp, which sets
        // payErrCode. Code 0 loads SuccessUrl, and anything else loads FailUrl.
        if (wxPay) {
            wxPay = false;
            webView.loadUrl(payErrCode == 0 ? SuccessUrl : FailUrl);
        }
        if (getIntent() != null) {
            // An int extra "type" marks a launch that asks for a page: 0 reloads the home page,
            // and 1 loads the "url" extra if it is http or https, otherwise the message list.
            if (-1 != getIntent().getIntExtra("type", -1)) {
                int type = getIntent().getIntExtra("type", 0);
                if (type == 0) {
                    webView.loadUrl(pdviewurl);
                } else if (type == 1) {
                    String url = getIntent().getStringExtra("url");
                    if (url != null && isWebUrl(url))
                        webView.loadUrl(url);
                    else
                        webView.loadUrl(messageUrl);
                }
            } else if (999 != getIntent().getIntExtra("resp.errCode", 999)) {
                // A "resp.errCode" extra (999 is the absent marker) means a WeChat login result.
                // Its error code and "code" are forwarded to the server's login callback with
                // theUrl as the redirect and Utils.channel as tenantid.
                int errCode = getIntent().getIntExtra("resp.errCode", -2);//错误码
                String code = getIntent().getStringExtra("code");//code请求参数
                webView.loadUrl(DHotelRestClient.BASE_URL + "webmall/appWeiXinLoginCallback.do?ErrCode=" + errCode + "&code=" + code + "&redirect_uri=" + MyActivity.theUrl + "&tenantid=" + Utils.channel + "&from=0");
            }
        }

        // Clearing the intent stops the same extras from being handled again on the next resume;
        // onNewIntent installs a fresh one when another arrives.
        setIntent(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Three result paths are handled here: the older single-Uri chooser, the Lollipop chooser,
        // and camera or gallery picks for the native upload flow.
        if (requestCode == FILECHOOSER_RESULTCODE) {

            if (null == mUploadMessage)
                return;
            // A cancelled or empty result passes null, which still answers the page's file input.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            // Each chooser callback is answered exactly once, then dropped so that a stale
            // callback is not reused.
            mUploadMessage = null;
        } else if (requestCode == REQUEST_SELECT_FILE) {
            // FileChooserParams.parseResult turns the result code and intent into the Uri array,
            // or null when cancelled.
            if (null == uploadMessage) return;
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            uploadMessage = null;
        } else if (requestCode == SELECT_IMG_FROM_CAMERA
                || requestCode == SELECT_PIC_BY_PICK_PHOTO) {
            // The camera writes into the photoUri prepared in takePhoto; a gallery pick leaves
            // photoUri null and returns its Uri in the intent.
            if (photoUri == null && intent != null) {
                photoUri = intent.getData();
            }
            if (photoUri == null) {
                Toast.makeText(this, "选择图片出错", Toast.LENGTH_SHORT).show();
            } else {
                // Utils.getPath turns the content Uri into a file path. photoUri is cleared so
                // that the next pick starts empty.
                picPath = Utils.getPath(this, photoUri);
                photoUri = null;
                if (picPath != null)
                    toUploadFile();
                else
                    Toast.makeText(this, "选择图片文件格式不正确!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 根据相册返回的Uri获取图片路径并上传
     */

    private void getPhotoPath(Intent intent) {
        // Reads the MediaStore DATA column of the returned Uri as a file path; when the cursor is
        // null, picPath keeps its earlier value.
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String[] proj = {MediaStore.Images.Media.DATA};
                cursor = getContentResolver().query(uri, proj, null, null,
                        null);
                if (cursor != null) {
                    int column_index = cursor
                            .getColumnIndexOrThrow(proj[0]);
                    cursor.moveToFirst();
                    picPath = cursor.getString(column_index);
                    cursor.close();
                }
                Log.d("vvv", "picPath " + picPath);
                if (picPath != null)
                    toUploadFile();
                else
                    Toast.makeText(this, "选择图片文件格式不正确!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 上传服务器
     */
    private void toUploadFile() {
        // Needs both the target URL from uploadPic and a resolved picPath, and does nothing
        // otherwise.
        if (requestURL != null && picPath != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            // The progress dialog is created once and reused; its window is made half transparent
            // before it is shown.
            Window window = progressDialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.alpha = 0.5f;
            window.setAttributes(wl);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            // The shared UploadUtil instance reports back through onUploadDone, which posts
            // UPLOAD_FILE_DONE to mHandler.
            UploadUtil uploadUtil = UploadUtil.getInstance();
            uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

            File file = new File(picPath);
            // The only form field sent with the file is its bare name, for example "IMG_01.jpg"
            // for a path ending in that name.
            Map<String, String> params = new HashMap<String, String>();
            params.put("filename", file.getName());
            uploadUtil.toUpLoadFile(file, requestURL, params);
        }
    }

    /*
     * 物理按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here, in priority order: hide the picture selector, leave
        // full-screen video, go back in web history, or exit on a second press. Every back event
        // is consumed.
        boolean rst = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 如果选择图片框可见，则隐藏
            if (selectLayout.getVisibility() == View.VISIBLE) {
                // While the selector is open, back only closes it and leaves the page where it is.
                selectLayout.setVisibility(View.GONE);
            } else {
                if (myView == null) {

                    if (webView.canGoBack()) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN
                                && event.getRepeatCount() == 0) {
                            // A second back press within 1000 ms finishes the activity; the first
                            // press only records the time. The history step below still runs on
                            // both presses.
                            if (System.currentTimeMillis() - backPressTime > 1000) {
                                backPressTime = System.currentTimeMillis();
                            } else {
                                finish();
                            }
                        }
                        // While a payment return URL is set, back clears it and jumps three
                        // history entries back instead of one.
                        if (!"".equals(SuccessUrl)) {
                            SuccessUrl = "";
                            webView.goBackOrForward(-3);
                        } else {
                            webView.goBack();
                        }
                    } else {
                        if (event.getAction() == KeyEvent.ACTION_DOWN
                                && event.getRepeatCount() == 0) {
                            // With no history left, the first press shows the exit toast; a second
                            // press within 5000 ms of it finishes the activity.
                            if (System.currentTimeMillis() - exitToastTime > 5000) {
                                Toast.makeText(this, R.string.logo_exit,
                                        Toast.LENGTH_SHORT).show();
                                exitToastTime = System.currentTimeMillis();
                            } else {
                                finish();
                            }
                        }
                    }

                } else {
                    // With a full-screen custom view showing, back restores the WebView instead of
                    // navigating.
                    mWCClient.onHideCustomView();
                }
                rst = true;
            }
        } else {
            // All other keys keep the default Activity behaviour.
            rst = super.onKeyDown(keyCode, event);
        }
        return rst;
    }

    /**
     * Calls the hidden setOptionalIconsVisible method of the framework's MenuBuilder class by
     * reflection so that the menu shows icons. If the class or method cannot be found, the error
     * is printed and the menu shows without icons.
     */
    private void setIconEnable(Menu menu, boolean enable) {
        try {
            Class<?> clazz = Class.forName("com.android.internal.view.menu.MenuBuilder");
            Method m = clazz.getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            m.setAccessible(true);
            //MenuBuilder实现Menu接口，创建菜单时，传进来的menu其实就是MenuBuilder对象(java的多态特征)
            m.invoke(menu, enable);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Icons are switched on before the Exit item with its icon is added.
        setIconEnable(menu, true);

        menu.add(0, MENU_ITEM_EXIT, 0, getString(R.string.exit)).setIcon(
                getResources().getDrawable(R.drawable.exit_icon));
        return super.onCreateOptionsMenu(menu);

    }

    private AlertDialog exitDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_EXIT:
                // Exit asks for confirmation first; the cancel button only closes the dialog.
                exitDialog = Utils.createDefAlertDialog(this,
                        getString(R.string.confirm_exit),
                        getString(R.string.xml_sure),
                        getString(R.string.xml_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitDialog.dismiss();

                                finish();
                                // After finish, System.exit ends the whole process rather than
                                // only this activity.
                                System.exit(0);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitDialog.dismiss();
                            }
                        });
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void selectPic() {
        // Listeners are set again on every uploadPic call; setOnClickListener replaces the earlier
        // ones, so they never stack.
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        takePhoto();// 照相
                        selectLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
        managerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        pickPhoto();// 从相册选取
                        selectLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private void pickPhoto() {

        // The gallery result comes back under SELECT_PIC_BY_PICK_PHOTO with the chosen Uri in the
        // intent.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);

    }

    // 取图片
    private void takePhoto() {
        // The camera path needs mounted external storage, because the photo goes into a new row of
        // the external image store.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            // An empty MediaStore row is created first and passed as EXTRA_OUTPUT, so the camera
            // writes the full image there. onActivityResult reads photoUri instead of the returned
            // intent.
            photoUri = this.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, SELECT_IMG_FROM_CAMERA);
        } else {
            Toast.makeText(this, "内存卡不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 调用服务器上传
     *
     * @param url
     */
    @JavascriptInterface
    public void uploadPic(String url) {
        // Ignored unless the current page is from the app's own host.
        if (!fromOwnPage())
            return;
        Log.e("ddd", "uploadPic....." + url);
        // The URL is stored before the selector is shown; toUploadFile later posts the chosen
        // picture to it.
        requestURL = url;
        // Bridge calls arrive on a background thread, so the selector is shown through
        // runOnUiThread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                selectLayout.setVisibility(View.VISIBLE);
                selectPic();
            }
        });
    }

    /**
     * crl center getImei
     */
    @JavascriptInterface
    public String getImei() {
        // Returns an empty string for foreign pages or when the device id cannot be read; any
        // error is caught and never reaches the page.
        String imei = "";
        if (!fromOwnPage())
            return imei;
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return imei;
    }

    /**
     * crl center sendSMS
     */
    @JavascriptInterface
    public void sendMessage(String s) {
        if (!fromOwnPage())
            return;
        // Opens the messaging app with the text prefilled in sms_body; the page supplies no
        // recipient.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.putExtra("sms_body", s);
        i.setType("vnd.android-dir/mms-sms");
        startActivity(i);
    }

    /**
     * crl center phone info
     */
    @JavascriptInterface
    public String getPhoneInfo() {
        // Returns an empty string for foreign pages; otherwise the device fields are returned as
        // URL-encoded JSON.
        String pd = "";
        if (!fromOwnPage())
            return pd;
        try {
            try {
                // Called before the Utils fields are read into the map.
                Utils.getNumFromTel();
                HashMap map = new HashMap();
                map.put("UDID", Utils.uid);
                map.put("BRAND", Utils.manufacturer);
                map.put("MODEL", Utils.device);
                map.put("IMEI", Utils.imei);
                map.put("MAC", Utils.mac);
                // OS is always the string "2" and SOURCE_TYPE always "1". SOURCE_URL is the
                // WebView's current URL, or empty when it has none.
                map.put("OS", "2");
                map.put("SYSTEM_VERSION", Utils.version_release);
                map.put("RESOLUTION", Utils.screen);
                if (null != webView.getUrl()) {
                    map.put("SOURCE_URL", webView.getUrl());
                } else {
                    map.put("SOURCE_URL", "");
                }

                map.put("CITY", Utils.xylocation);
                map.put("SOURCE_TYPE", "1");
                JSONObject jsonObject = new JSONObject(map);
                // The JSON text is URL-encoded as UTF-8, so {"OS":"2"} would become
                // %7B%22OS%22%3A%222%22%7D. Key order follows the HashMap and is not fixed.
                pd = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return pd;
    }

    /**
     * Starts a WeChat payment for the current page. The result returns through onNewIntent and
     * onResp, and onResume then loads successurl or failurl.
     */
    @JavascriptInterface
    public void payByWechat(String appid, String partnerid, String prepayid,
                            String noncestr, String timestamp, String packagevalue, String sign, String appkey, String successurl, String failurl, String appsecret) {
        // A payment already waiting for onResume, or a page from another host, makes the call do
        // nothing.
        if (!wxPay && fromOwnPage()) {
            APP_ID = appid;
            // api is rebuilt for the page's appid, replacing the one registered in onCreate or by
            // an earlier share.
            api = WXAPIFactory.createWXAPI(this, appid);
            api.registerApp(appid);
            api.handleIntent(getIntent(), this);
            PayReq req = new PayReq();
            req.appId = appid;
            req.partnerId = partnerid;
            req.prepayId = prepayid;
            req.nonceStr = noncestr;
            req.timeStamp = String.valueOf(timestamp);
            req.packageValue = packagevalue;
            req.sign = sign;
            // wxPay and the two URLs must be set before sendReq, because the activity can be
            // paused and resumed as soon as WeChat opens.
            wxPay = true;
            SuccessUrl = successurl;
            FailUrl = failurl;
            // payErrCode starts at 0, so onResume loads SuccessUrl unless an onResp with a
            // non-zero code arrives first.
            payErrCode = 0;
            api.sendReq(req);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent replaces the current one so that onResume can read its extras; it is also
        // offered to the WeChat API so onResp can run.
        super.onNewIntent(intent);
        setIntent(intent);
        if (this.api != null)
            this.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq resp) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only payment responses change payErrCode; share and other responses are ignored.
        if (resp instanceof PayResp)
            payErrCode = resp.errCode;
    }

    /**
     * Shares a web page to WeChat. The thumbnail is fetched and shrunk on a worker thread, and the
     * request is sent from mHandler on the main thread.
     */
    @JavascriptInterface
    public void shareByWeixin(final String appId, final String content,
                              final int shareType, final String wxTitle, final String iconUrl,
                              final String wapUrl) {
        if (!fromOwnPage())
            return;
        try {
            // A fresh API is built and registered for the page's appId each time, replacing any
            // earlier one.
            api = WXAPIFactory.createWXAPI(this, appId, false);
            api.registerApp(appId);
            // An empty appId only shows the "share not open" toast.
            if (appId.length() > 0) {

                if (!api.isWXAppInstalled()) {
                    Toast.makeText(this, R.string.share_no_weixin,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The progress dialog is created once and reused; handler messages 22 and 23
                    // dismiss it.
                    if (this.pDialog == null) {
                        pDialog = new ProgressDialog(this);
                        pDialog.setCancelable(true);
                        pDialog.setIndeterminate(true);
                    }
                    pDialog.setMessage(getResources().getString(
                            R.string.share_weixin_msg));
                    pDialog.show();

                    // The icon download happens here, off the main thread. The finally block
                    // always posts the message, whose code is 23 when req is ready and 22 when
                    // preparation threw.
                    new Thread() {
                        public void run() {

                            Message msg = mHandler.obtainMessage();
                            try {

                                final Bitmap bmp;
                                String description = content;
                                // An empty or null icon URL falls back to the app icon resource.
                                if (iconUrl != null && !iconUrl.equals("")) {

                                    bmp = Utils.getBitmap(iconUrl);
                                } else {
                                    bmp = null;
                                }

                                Bitmap temp;
                                Bitmap thumbBmp;
                                if (bmp == null) {
                                    temp = BitmapFactory.decodeResource(
                                            getResources(), R.drawable.icon);
                                } else {
                                    temp = bmp;
                                }
                                // 缩放为150*150的缩略图
                                thumbBmp = Bitmap.createScaledBitmap(temp, 150,
                                        150, false);
                                // createScaledBitmap can return the same bitmap when its size
                                // already matches; recycling is skipped in that case so the
                                // thumbnail stays usable.
                                if (temp != null && temp != thumbBmp) {
                                    temp.recycle();
                                }

                                // 缩略图最大30KB
                                double maxSize = 30;
                                WXWebpageObject webpage = new WXWebpageObject();
                                // Share types 1 and 2 point to the server's share page for this
                                // tenant; every other type uses the page-supplied wapUrl.
                                if (shareType == 1 || shareType == 2) {

                                    String wapurl = DHotelRestClient.BASE_URL
                                            + "web/info_shareDetail.do?";
                                    webpage.webpageUrl = wapurl + "tenantid=" + Utils.channel;
                                } else {
                                    webpage.webpageUrl = wapUrl;

                                }
                                WXMediaMessage mediaMsg = new WXMediaMessage(webpage);

                                // An empty title falls back to the app name.
                                if (wxTitle.length() > 0) {
                                    mediaMsg.title = wxTitle;
                                } else {
                                    mediaMsg.title = getResources().getString(
                                            R.string.app_name);
                                }
                                // The description is cut to 500 characters before HTML tags are
                                // stripped, so the plain text can end up shorter than 500.
                                if (description.length() > 500) {
                                    description = description.substring(0, 500);
                                }

                                mediaMsg.description = Html.fromHtml(description).toString();

                                byte[] bys = Utils.bmpToByteArray(thumbBmp,
                                        false);

                                if (bys != null && bys.length > 0) {
                                    // The size is counted in whole KB by integer division: 45000
                                    // bytes gives 43, which is not below 30, so the thumbnail is
                                    // shrunk.
                                    int curlength = bys.length / 1024;
                                    if (curlength < maxSize) {
                                        mediaMsg.thumbData = bys;
                                        thumbBmp.recycle();
                                    } else {
                                        // The ratio is at least 2, and each side is divided by its
                                        // square root. For 43 KB the ratio 1.43 becomes 2, and 150
                                        // pixels shrink to about 106.
                                        double i = curlength / maxSize;

                                        if (i < 2) {
                                            i = 2;
                                        }
                                        thumbBmp = Utils.zoomImage(thumbBmp,
                                                thumbBmp.getWidth() / Math.sqrt(i),
                                                thumbBmp.getHeight() / Math.sqrt(i));
                                        bys = Utils.bmpToByteArray(thumbBmp,
                                                true);
                                        mediaMsg.thumbData = bys;

                                    }
                                    Utils.Log("test", "bys.length = " + bys.length / 1024);
                                } else {
                                    // If the byte conversion gave nothing, a scaled default icon
                                    // becomes the thumbnail.
                                    Bitmap b = BitmapFactory.decodeResource(
                                            getResources(), R.drawable.def_icon);

                                    thumbBmp = Bitmap.createScaledBitmap(b, 150,
                                            150, false);
                                    b.recycle();

                                    if (thumbBmp != null) {
                                        mediaMsg.thumbData = Utils.bmpToByteArray(
                                                thumbBmp, true);
                                    }
                                }
                                Utils.Log("test",
                                        "webpage.checkArgs() = "
                                                + webpage.checkArgs()
                                );
                                req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("webpage");
                                req.message = mediaMsg;
                                // Types 1 and 3 go to a chat and types 2 and 4 to the timeline;
                                // any other type leaves the request's default scene.
                                if (shareType == 1 || shareType == 3) {
                                    req.scene = SendMessageToWX.Req.WXSceneSession;
                                } else if (shareType == 2 || shareType == 4) {
                                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                }
                                msg.what = 23;
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg.what = 22;
                            } finally {
                                mHandler.sendMessage(msg);
                            }

                        }
                    }.start();
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        R.string.xml_share_no_open, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline, only an error toast is shown. Otherwise the type picks a subfolder name (1 image, 2
     * music, anything else video) that doupdate uses only when it has to create the downloads
     * folder.
     */
    public void download(String downloadUrl, int type) {
        if (!Utils.isNetWork(MyActivity.this)) {
            Toast.makeText(MyActivity.this, getString(R.string.net_server_error),
                    Toast.LENGTH_LONG).show();
        } else {

            String fileDirName;
            if (type == 1) {
                fileDirName = "/Image";
            } else if (type == 2) {
                fileDirName = "/music";
            } else {
                fileDirName = "/video";
            }
            doupdate(downloadUrl, fileDirName);
        }
    }

    private String buildTransaction(final String type) {
        // Gives each WeChat request a distinct transaction id: the type followed by the current
        // millisecond count, or just the count when type is null.
        return (type == null) ? String
                .valueOf(System.currentTimeMillis()) : (type
                + System.currentTimeMillis());
    }

    /**
     * 页面是否来自本应用服务器（BASE_URL或首页的主机）
     */
    private boolean fromOwnPage() {
        // An empty or unparsable pageUrl has no host and is rejected, so bridge calls fail until
        // the first page has started loading. Accepted hosts are the BASE_URL host and the home
        // page host.
        String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        return host != null && (host.equals(Uri.parse(DHotelRestClient.BASE_URL).getHost())
                || host.equals(Uri.parse(pdviewurl).getHost()));
    }

    private static boolean isWebUrl(String url) {
        // The scheme check ignores case, so "HTTPS" passes; a URL with no scheme has a null scheme
        // and fails.
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void openurl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // When the stock browser package is installed, its browser activity is named explicitly;
        // otherwise the system chooses a handler.
        if (Utils.isAppInstall(MyActivity.this.getApplicationContext(),
                "com.android.browser")) {
            intent.setClassName("com.android.browser",
                    "com.android.browser.BrowserActivity");
        }
        startActivity(intent);
    }

    // ----------------------------------------------extends
    // WebChromeClient----------------------
    class WCClient extends WebChromeClient implements
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        private VideoView mVideoView;
        private LinearLayout mContentView;
        private FrameLayout mCustomViewContainer;

        /**
         * Each origin's location request asks the user. Either button answers the WebView, with
         * retain false, so the choice is not remembered and the question comes back next time.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            // 由用户决定是否允许该网站定位
            DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
                }
            };
            new AlertDialog.Builder(MyActivity.this)
                    .setMessage(origin + getString(R.string.geo_prompt))
                    .setPositiveButton(R.string.xml_sure, answer)
                    .setNegativeButton(R.string.xml_cancel, answer)
                    .setCancelable(false).show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                            long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The quota is raised to twice the estimated size, so an estimate of 5 MB allows 10
            // MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 加载进度过半后才加载网络图片
            if (newProgress >= 50) {
                webView.getSettings().setBlockNetworkImage(false);
            } else {
                // Below 50 the block is switched back on, so every new page load starts with
                // network images held back again.
                webView.getSettings().setBlockNetworkImage(true);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

            // A second custom view is refused at once while one is already showing.
            if (myView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The WebView is taken out of frameLayout and the custom view put in its place, in
            // landscape. myView and myCallback keep what onHideCustomView needs to undo this.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            frameLayout.removeView(webView);
            frameLayout.addView(view);
            myView = view;
            myCallback = callback;
            Log.e("webview", "onShowCustomView");
        }

        @Override
        public void onHideCustomView() {
            // Does nothing when no custom view is shown, so the back key and the WebView can both
            // call it safely.
            if (myView == null)
                return;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            frameLayout.removeView(myView);
            myView = null;
            frameLayout.addView(webView);
            // The WebView is back in frameLayout and in portrait before the page is told that the
            // custom view is gone.
            myCallback.onCustomViewHidden();
            Log.e("webview", "onHideCustomView");
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.stop();
            mCustomViewContainer.setVisibility(View.GONE);
            onHideCustomView();
            MyActivity.this.setContentView(mContentView);
        }

        @Override
        public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
            MyActivity.this.setContentView(mContentView);
            return true;
        }

        public void onPrepared(MediaPlayer mp) {
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // An earlier pending chooser is answered with null before the new callback is stored,
            // so only one is ever kept.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            uploadMessage = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            try {
                // If no app can pick files, the callback is dropped and false is returned, which
                // tells the WebView that the chooser was not opened.
                startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                uploadMessage = null;
                Toast.makeText(MyActivity.this.getApplicationContext(), "Cannot open file chooser", Toast.LENGTH_LONG).show();
                return false;
            }

            return true;
        }
    }

    // ----------------------------------------------extends
    // DownLoadListener----------------------
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            try {
                // Downloads from the page are never fetched here; the URL is handed to openurl,
                // and any failure to start an activity is ignored.
                openurl(url);
            } catch (Exception e) {

            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void run() {
        // Runs on the thread that addLogoPages starts when there are no splash pictures. It polls
        // every 200 ms until two seconds have passed since startTime; with the config arriving at
        // 700 ms, about seven sleeps pass before SHOW_LIST is posted.
        try {
            // 启动页至少显示2秒
            while (true) {
                long curTimePassed = System.currentTimeMillis() - startTime;
                if (curTimePassed < 2000)
                    Thread.sleep(200);
                else
                    break;

            }
            // close() has to run on the UI thread, so this background thread posts SHOW_LIST
            // instead of calling it.
            Message message = new Message();
            message.what = SHOW_LIST;
            mHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AlertDialog updateDialog;

    private void showWarnDialog(final String url, String msg, final String laterText) {
        // "Update now" starts the download and finishes the activity; the later button only closes
        // the dialog.
        updateDialog = Utils.createDefAlertDialog(MyActivity.this, msg,
                getString(R.string.update_now), laterText,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                        doupdate(url, "");
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                    }
                });
        // Any dismissal finishes the activity when there is no later text, as in a forced update.
        // Otherwise the listener calls dismiss again on a dialog that is already closed.
        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (laterText == null || "".equals(laterText))
                    finish();
                else
                    updateDialog.dismiss();
            }
        });
    }

    private void doupdate(String apkUrl, String fileDirName) {
        // Builds an ongoing notification with a custom progress layout under NF_ID; mHandler then
        // updates it on PROGRESS and DONE.
        notification = new Notification(R.drawable.icon, getResources()
                .getString(R.string.update_ing),
                System.currentTimeMillis());
        notification.icon = R.drawable.icon;
        notification.contentView = new RemoteViews(MyActivity.this.getPackageName(), R.layout.update_notification);
        notification.contentView.setImageViewResource(R.id.update_notifi_icon, R.drawable.icon);
        notification.contentView.setTextViewText(
                R.id.update_notifi_title,
                MyApplication.getContext().getString(R.string.app_name)
                        + getResources().getString(R.string.update));
        notification.contentView.setProgressBar(R.id.progressBar1,100, 0,false);
        notification.contentIntent = PendingIntent.getActivity
                (MyActivity.this, 0, new Intent(MyActivity.this, MyActivity.class), 0);
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // manager and notification are kept in fields because the handler updates them after the
        // download thread reports progress.
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(NF_ID, notification);

        String sdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在

        // Without mounted external storage nothing is downloaded; the notification posted above
        // stays.
        if (Environment.MEDIA_MOUNTED.equals(sdCard)) {
            String filename = "";
            // The public Downloads folder is used when it exists; otherwise Downloads plus
            // fileDirName is created under external storage, and with the empty name from the
            // update path that is Downloads itself.
            if (Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).exists()) {
                Log.i("TAG", "SDCARD 存在 DOWNLOAD文件夹");

                filename = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).toString();

            } else {
                try {
                    String sdCardPath = Environment
                            .getExternalStorageDirectory().getPath();
                    Log.i("TAG",
                            "Environment.getExternalStorageDirectory().getPath() = "
                                    + sdCardPath);
                    File file = new File(sdCardPath + "/" + Environment.DIRECTORY_DOWNLOADS
                            + fileDirName + "/");
                    file.mkdirs();
                    filename = file.getPath();
                    Log.i("TAG", "sd卡中没有download文件夹，创建download文件夹");

                } catch (Exception e) {
                    Log.i("TAG", "Create download Exception . No SdCard, Can't Run!");

                }
            }
            // The download thread reports to mHandler and is told to install the file when it
            // finishes.
            HttpDownloadThread httpDownloadThread = new HttpDownloadThread(
                    MyActivity.this, apkUrl, filename,
                    getPackageName(), "dweb", "", mHandler, true);
            httpDownloadThread.setInstall(true);
            Utils.getNumFromTel();
            httpDownloadThread.setAgent(Utils.network_type);
            httpDownloadThread.setContext(MyActivity.this);

            httpDownloadThread.start();

            // The activity finishes right after the thread starts, for app updates and media
            // downloads alike.
            finish();

        } else {
            Log.i("TAG", "No SdCard, Can't update!");
        }
    }

    public void closeLogo(View view) {
        close();
    }

    // --------------------------------------------------advertise content change-----------------------------------
    private void addLogoPages(JSONObject jsonObject, boolean forceupdate) {
        try {
            // A non-empty serverhost from the config replaces BASE_URL with a trailing slash, and
            // every later request uses the new host.
            String serverhost = jsonObject.optString("serverhost", "").trim();
            if (serverhost != null && !serverhost.equals(""))
                DHotelRestClient.BASE_URL = serverhost + "/";
            // getJSONArray throws when picfile is missing; the catch below then calls close() and
            // the main page shows.
            JSONArray jsonArray = jsonObject.getJSONArray("picfile");
            if (jsonArray != null && jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    View view = LayoutInflater.from(this).inflate(
                            R.layout.business_logo, null);
                    ViewHolder vh = new ViewHolder();
                    TextView title = (TextView) view.findViewById(R.id.pop_title);
                    title.setVisibility(View.GONE);
                    TextView content = (TextView) view
                            .findViewById(R.id.pop_content);
                    content.setVisibility(View.GONE);
                    LinearLayout linearLayout1 = (LinearLayout) view
                            .findViewById(R.id.linearLayout1);
                    linearLayout1.setVisibility(View.GONE);
                    vh.smartImageView = (SmartImageView) view
                            .findViewById(R.id.bs_logo);
                    // The first character of each pic path is dropped before it is joined to
                    // BASE_URL, so "/img/a.jpg" becomes BASE_URL + "img/a.jpg".
                    vh.smartImageView.setImage(
                            new WebImage(DHotelRestClient.BASE_URL + jObject.optString("pic", "")
                                    .substring(1)), R.drawable.def_icon);
                    vh.smartImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    flipper.addView(view);
                }
                // With at least one picture, the splash stays up as a flipper and the user leaves
                // it by swiping past the last page (see onFling).
                logoLayout.setVisibility(LinearLayout.VISIBLE);
                mainLayout.setVisibility(LinearLayout.GONE);
                flipper.setVisibility(ViewFlipper.VISIBLE);
                flipper.startAnimation(AnimationUtils.loadAnimation(
                        MyApplication.getContext(), R.anim.slide_left_in));
                iv_logo.setVisibility(View.GONE);
                iv_logo.startAnimation(AnimationUtils.loadAnimation(
                        MyApplication.getContext(), R.anim.slide_left_out));
            } else {
                // 强制更新时保留启动页
                if (!forceupdate) {
                    // With no pictures and no forced update, the splash stays until two seconds
                    // have passed, through the run() thread, or closes at once if that time is
                    // already up.
                    if (System.currentTimeMillis() - startTime < 2000) {
                        new Thread(this).start();
                    } else {
                        close();
                    }
                }
            }

        } catch (Exception e) {
            close();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches on the activity go to the gesture detector, so only flings have any effect.
        return this.detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    class ViewHolder {
        SmartImageView smartImageView;
    }

    private void getAppLogo() {
        try {
            DHotelRequestParams dhotelrequestparam = new DHotelRequestParams();
            DHotelResponseHandler dhotelresponsehandler = new DHotelResponseHandler() {
                // A cached response goes through the same path as a fresh one, so the config can
                // be applied twice.
                public void onCacheSuccess(JSONObject jsonobject) {
                    onSuccess(jsonobject);
                }

                public void onSuccess(JSONObject jsonobject) {
                    try {
                        Utils.Log(TAG, jsonobject.toString());
                        boolean forceupdate = false;
                        // An update is offered only when the version block has a non-empty
                        // updateurl. forceupdate is parsed ignoring case: "TRUE" gives true, and
                        // "yes" or a missing value gives false.
                        if (jsonobject.has("version")) {
                            JSONObject job = jsonobject
                                    .getJSONObject("version");
                            String updateurl = job
                                    .optString("updateurl", "");
                            if (updateurl.length() > 0) {
                                String sforceupdate = job.optString(
                                        "forceupdate", "false");
                                forceupdate = Boolean.parseBoolean(sforceupdate);
                                String memo = job.optString("memo", "");
                                Bundle b = new Bundle();
                                b.putString("memo", memo);
                                b.putBoolean("forceupdate", forceupdate);
                                b.putString("updateurl", updateurl);
                                Message message = new Message();
                                message.setData(b);
                                message.what = SHOW_UPDATE;
                                // The update dialog is queued as a message before addLogoPages
                                // runs, so it opens on the main thread once this callback returns.
                                mHandler.sendMessage(message);
                            }
                        }
                        // forceupdate is passed on so that an empty picture list leaves the splash
                        // up behind a forced-update dialog.
                        addLogoPages(jsonobject, forceupdate);
                    } catch (Exception jsonexception) {
                        jsonexception.printStackTrace();
                    }
                }

                // A failed request skips the splash and goes straight to the main page.
                public void onFailure(Throwable throwable) {
                    Utils.Log(TAG, "onFailure");
                    MyActivity.this.close();
                }
            };
            DHotelRestClient.post(this, DHotelRestClient.INIT,
                    dhotelrequestparam, dhotelresponsehandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        boolean rst = false;
        // Once the flipper has no pages, flings are ignored.
        if (flipper == null || flipper.getChildCount() == 0)
            return rst;
        int d = flipper.getDisplayedChild();
        // Swipe direction comes from horizontal distance alone, with a 20 px threshold: from x 300
        // to x 250 is 50, a left swipe that shows the next page, or closes the splash when the
        // last page is showing.
        if (e1.getX() - e2.getX() > 20) {
            flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.slide_left_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.slide_left_out));

            if (d >= flipper.getChildCount() - 1) {
                close();
            } else {
                flipper.showNext();
                pcv.generatePageControl(d + 1);
            }
            rst = true;
        } else if (e1.getX() - e2.getX() < -20) {
            // A right swipe steps back a page unless the first page is showing; the page indicator
            // is updated only on forward swipes.
            flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.slide_right_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.slide_right_out));
            if (d > 0) {
                flipper.showPrevious();
            }
            rst = true;
        }
        return rst;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * close
     */
    private void close() {
        // Shows the WebView layout and hides both the logo area and the flipper; SHOW_MAIN does
        // the same from a message.
        mainLayout.setVisibility(LinearLayout.VISIBLE);
        logoLayout.setVisibility(LinearLayout.GONE);
        flipper.setVisibility(ViewFlipper.GONE);
    }

    public void isNet() {
        // Returns without doing anything when a network is available.
        if (Utils.isNetWork(this)) {
            Utils.Log(TAG, "当前网络可用");
        } else {
            alertNetError();
        }
    }

    private AlertDialog netErrorDialog = null;

    private void alertNetError() {
        // "Settings" opens wireless settings and sets openedNetSettings so that onRestart checks
        // again; "Cancel" finishes the activity.
        netErrorDialog = Utils.createAlertDialogWithTitle(MyActivity.this, getString(R.string.friend_warn),
                getString(R.string.net_pormpt), getString(R.string.net_setting),
                getString(R.string.xml_cancel),
                new View.OnClickListener() {
                    public void onClick(View v) {
                        netErrorDialog.dismiss();
                        startActivityForResult(new Intent(
                                Settings.ACTION_WIRELESS_SETTINGS), 0);
                        openedNetSettings = true;
                    }
                }, new View.OnClickListener() {
                    public void onClick(View v) {
                        netErrorDialog.dismiss();

                        finish();
                    }
                }, R.drawable.icon);

        // Back on this dialog dismisses it and finishes the activity.
        netErrorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    netErrorDialog.dismiss();
                    finish();
                }
                return false;
            }
        });
    }

    protected void onRestart() {
        super.onRestart();
        // The flag is cleared before checking, so the network is checked only once per visit to
        // the settings screen.
        if (openedNetSettings) {
            openedNetSettings = !openedNetSettings;
            isNet();
        }
    }

    @Override
    public void onUploadDone(int responseCode, String message) {
        // UploadUtil may call this from its own thread, so the result is passed to mHandler rather
        // than shown here.
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    /**
     * One notification id shared by doupdate and the PROGRESS and DONE handlers, so all of them
     * update the same notification.
     */
    private final int NF_ID = 97777;
    private Notification notification;
    private NotificationManager manager;

    private ProgressDialog pDialog;

    public int getProgress(int completed, int total) {
        int progress = 0;
        // Float division avoids integer truncation to 0; a total of zero or less gives 0. For
        // example, 3 of 8 gives 37, because 37.5 is truncated.
        if (total > 0)
            progress = (int) (100 * (((float) completed / total)));
        return progress;
    }

    @TargetApi(23)
    private void checkAndRequestPermission() {
        // Phone state, external storage and camera are checked; only the ones missing are
        // requested.
        List<String> lackedPermission = new ArrayList<>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.CAMERA);
        }

        // 权限都已经有了，直接初始化
        if (lackedPermission.size() == 0) {
            // With nothing missing, initialisation runs at once, as it does on pre-23 devices.
            getAppLogo();
            initviews();
        } else {
            // 请求权限方法
            String[] requestPermissions = new String[lackedPermission.size()];
            // The request code 1024 is what onRequestPermissionsResult matches.
            lackedPermission.toArray(requestPermissions);

            //这个触发下面onRequestPermissionsResult这个回调
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * 用户权限 申请 的回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1024 with every permission granted runs getAppLogo and initviews; the
        // next onResume then handles any pending intent.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 如果有不允许的权限,就用toast显示提示语
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            getAppLogo();
            initviews();
        } else {
            // Any denial sends the user to this app's settings page and finishes the activity, so
            // it never runs without the three permissions.
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // True unless some entry is PERMISSION_DENIED, which makes an empty array count as all
        // granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
