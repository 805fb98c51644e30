/*
 * Static device strings are filled by getNumFromTel from Build and system services. Alongside them
 * sit stateless helpers for connectivity, installed packages, content URIs, dialogs, HTTP pictures
 * and bitmaps. channel is read from resources when the class loads, so MyApplication.onCreate must
 * already have run, or getContext returns null and class initialisation fails. getBitmap blocks on
 * the network and belongs on a worker thread, as SmartImageView uses it.
 */
package com.jalromex.web.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.jalromex.web.MyApplication;
import com.ishow.web.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's helpers and the device fields that its pages and downloads report.
 */
public class Utils {
    /**
     * The device fields start empty, never null. getNumFromTel always overwrites manufacturer,
     * device, version_release and network_type, while uid, imei and mac keep their previous value
     * when their lookup throws.
     */
    public static String uid = "";
    public static String manufacturer = "";
    public static String device = "";
    public static String imei = "";
    public static String mac = "";
    public static String version_release = "";
    public static String network_type = "";
    /** width*height, set by MyActivity. */
    public static String screen = "";
    /** The city, empty until something sets it. */
    public static String xylocation = "";
    /** The tenant id that the app's URLs carry. */
    public static String channel = MyApplication.getContext().getString(R.string.channel);

    public static void Log(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    /**
     * Fills the device fields. A value that the device refuses stays as it was.
     */
    public static void getNumFromTel() {
        Context context = MyApplication.getContext();
        manufacturer = Build.MANUFACTURER;
        device = Build.MODEL;
        version_release = Build.VERSION.RELEASE;
        // Each lookup has its own try, so a refused permission for one of them, such as phone
        // state for getDeviceId, leaves the others filled.
        try {
            uid = orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            imei = orEmpty(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mac = orEmpty(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkInfo info = activeNetwork(context);
        // With no active network, network_type becomes empty; otherwise it is the type name, for
        // example WIFI or MOBILE.
        network_type = info == null ? "" : info.getTypeName();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetWork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network can be active and still connecting, so isConnected is checked too.
        return info != null && info.isConnected();
    }

    public static boolean isAppInstall(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The file path of a file: uri, or the MediaStore DATA column of a content: uri; null where
     * there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        if (!"content".equals(uri.getScheme()))
            return null;
        String path = null;
        // Only the first row's DATA column is used; a null or empty cursor leaves path null.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }

    public static AlertDialog createDefAlertDialog(Activity activity, CharSequence message,
                                                   CharSequence okText, CharSequence cancelText,
                                                   View.OnClickListener okListener,
                                                   View.OnClickListener cancelListener) {
        return show(new AlertDialog.Builder(activity).setMessage(message), okText, cancelText,
                okListener, cancelListener);
    }

    public static AlertDialog createAlertDialogWithTitle(Activity activity, CharSequence title,
                                                         CharSequence message, CharSequence okText,
                                                         CharSequence cancelText,
                                                         View.OnClickListener okListener,
                                                         View.OnClickListener cancelListener,
                                                         int icon) {
        return show(new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setIcon(icon), okText, cancelText, okListener, cancelListener);
    }

    /**
     * Shows the dialog with its buttons calling the listeners; an empty cancelText shows no cancel
     * button. The listeners dismiss the dialog themselves.
     */
    private static AlertDialog show(AlertDialog.Builder builder, CharSequence okText,
                                    CharSequence cancelText, View.OnClickListener okListener,
                                    View.OnClickListener cancelListener) {
        // The buttons get null listeners here and real ones after show. A builder listener always
        // dismisses the dialog on click, whereas a View.OnClickListener set on the button leaves
        // the dialog open.
        builder.setPositiveButton(okText, null);
        // Example: a null or empty cancelText makes hasCancel false, so no negative button is
        // added or looked up.
        boolean hasCancel = cancelText != null && cancelText.length() > 0;
        if (hasCancel)
            builder.setNegativeButton(cancelText, null);
        // getButton gives the buttons only once the dialog exists, so show must come before the
        // listeners are set.
        AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(okListener);
        if (hasCancel)
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(cancelListener);
        return dialog;
    }

    /**
     * The picture at url, or null when it can't be had.
     */
    public static Bitmap getBitmap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 returns null without reading the body; decodeStream also
            // returns null for data that is not an image.
            if (conn.getResponseCode() != 200)
                return null;
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 is ignored. With needRecycle true, the caller must
        // not use bmp after this call.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle)
            bmp.recycle();
        return out.toByteArray();
    }

    public static Bitmap zoomImage(Bitmap bmp, double newWidth, double newHeight) {
        Matrix matrix = new Matrix();
        // Each axis scales by target size over source size: a 200x100 bitmap zoomed to 100x100
        // gets 0.5 and 1.0. The float cast makes the division a floating-point one.
        matrix.postScale((float) newWidth / bmp.getWidth(), (float) newHeight / bmp.getHeight());
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }
}
