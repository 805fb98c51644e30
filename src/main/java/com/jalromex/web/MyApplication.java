/*
 * Keeps the application context in a static field once onCreate runs, so static helpers such as
 * Utils can reach it; getContext returns null before then.
 */
package com.jalromex.web;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: keeps its context for the classes that have none of their own.
 */
public class MyApplication extends Application {
    /** Set when MyActivity is created. */
    public static boolean ISRUNNING = false;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
