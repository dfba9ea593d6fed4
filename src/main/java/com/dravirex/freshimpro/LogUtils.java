package com.dravirex.freshimpro;

import android.util.Log;

public class LogUtils {

    /**
     * Every helper logs under this single tag, so one logcat filter shows all of them.
     */
    private static final String TAG = "Chat"; // Tag for Logs

    /**
     * Logs debug messages.
     */
    public static void printLogD(String message) {
        Log.d(TAG, message);
    }

    /**
     * Logs error messages.
     *
     * @param message Message to put in log
     */
    public static void printLogE(String message) {
        Log.e(TAG, message);
    }

    /**
     * Logs warning messages.
     */
    public static void printLogW(String message) {
        Log.w(TAG, message);
    }

    /**
     * Logs information messages.
     */
    public static void printLogI(String message) {
        Log.i(TAG, message);
    }

    /**
     * Logs verbose messages.
     */
    public static void printLogV(String message) {
        Log.v(TAG, message);
    }
}
