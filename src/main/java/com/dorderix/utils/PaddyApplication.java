package com.dorderix.utils;

import android.app.Application;
import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * Holds what the screens share while the app runs, and the in-memory copies of the lists that the
 * call blocker reads.
 */
public class PaddyApplication extends Application {
    /**
     * The screen to show on the next start: 0 home, 1 whitelist, 2 time mode.
     */
    public static int FRAGMENT_INDEX = 0;
    public static Typeface MY_TYPEFACE_LIGHT = Typeface.create("sans-serif-light", Typeface.NORMAL);
    public static Typeface MY_TYPEFACE_BOLD = Typeface.create("sans-serif", Typeface.BOLD);
    /**
     * Set when a call has been handled; the contact observer then skips one change.
     */
    public static boolean isCall = false;
    /**
     * Standardized numbers, each between commas, as built by blackListToString and
     * whiteListToString.
     */
    public static String blackList = ",";
    public static String whiteList = ",";
    /**
     * The enabled time spans as {begin, end} in minutes after midnight.
     */
    public static ArrayList<int[]> timeList = new ArrayList<int[]>();

    @Override
    public void onCreate() {
        super.onCreate();
        MySQLiteManager manager = new MySQLiteManager(this);
        manager.blackListToString();
        manager.whiteListToString();
        manager.setTimeListApplication();
        manager.closeDB();
    }
}
