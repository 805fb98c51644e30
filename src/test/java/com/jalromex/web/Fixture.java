/*
 * Helpers built around one HTTP server process that the nested Server class starts. reset clears
 * its folder and points DHotelRestClient at it, and write, read and picture manage the files
 * there. start drives MyActivity through launch and its permission request. waitFor lets
 * background threads finish by idling the main looper, where Robolectric holds posted callbacks
 * until it is idled.
 */
package com.jalromex.web;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.jalromex.web.activity.MyActivity;
import com.jalromex.web.net.DHotelRestClient;
import com.ishow.web.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The server stand-in of stubs/server on a free loopback port, serving a fresh folder, and the
 * app's start as a user makes it.
 */
public class Fixture {
    /** Started on first use, for the JVM's life. */
    static class Server {
        static final File folder;
        static final String url;

        static {
            try {
                folder = Files.createTempDirectory("stub-server").toFile();
                // Runs the server source file with the same java executable as the test JVM,
                // falling back to java on the PATH.
                String java = ProcessHandle.current().info().command().orElse("java");
                // Port 0 lets the server choose a free port, which it must print at the end of its
                // first output line.
                final Process process = new ProcessBuilder(java, "stubs/server/StubServer.java", "0",
                        folder.getPath()).redirectErrorStream(true).start();
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
                url = "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1) + "/";
            } catch (IOException e) {
                // The first test that touches Server fails with this error, and later uses get
                // NoClassDefFoundError.
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    public static String server() {
        return Server.url;
    }

    /** Empties the served folder and points the app at the server. */
    public static void reset() {
        // Only plain files are removed; a folder that is not empty stays.
        for (File f : Server.folder.listFiles())
            f.delete();
        DHotelRestClient.BASE_URL = Server.url;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public static File write(String name, String content) throws IOException {
        File f = new File(Server.folder, name);
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    public static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(Server.folder, name).toPath()), "UTF-8");
    }

    /** The address of a loopback port that nothing listens on. */
    public static String closedPort() throws IOException {
        // Binding to port 0 finds a free port, and try-with-resources closes it at once, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    public static void picture(String name) throws IOException {
        // Files.copy fails if name already exists, so reset must clear it first.
        Files.copy(new File("src/main/res/drawable/icon.png").toPath(), new File(Server.folder, name).toPath());
    }

    /** Launches MyActivity and answers its permission request as a user would. */
    public static ActivityController<MyActivity> start(boolean grant) {
        return start(null, grant);
    }

    /** The same, launched with the given intent, as a notification launches it. */
    public static ActivityController<MyActivity> start(Intent intent, boolean grant) {
        // setup runs create, start and resume, so a permission request made during startup is
        // already recorded.
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class, intent).setup();
        MyActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null)
            return controller;
        // results starts as all zeros, which equals PERMISSION_GRANTED. The grant branch keeps
        // that and also grants in the shadow application, so later permission checks agree.
        int[] results = new int[request.requestedPermissions.length];
        if (grant)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        else
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // Clears the activities started so far, so tests see only those that follow the answer.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return controller;
    }

    /** Runs the main looper until condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs the callbacks that worker threads posted, such as REST results or
            // download messages, before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static boolean onMainPage(Activity activity) {
        // isShown is true only when main_layout and all its ancestors are visible.
        return activity.findViewById(R.id.main_layout).isShown();
    }

    public static String lastUrl(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
