/*
 * Adds tag-and-message shortcuts for each log level to the base logger. Each forwards to the
 * inherited method with the extra argument 2, but only when QLog.isColorLevel() returns true, so
 * nothing is logged otherwise.
 */
package com.tencent.bridge;

import com.tencent.qphone.base.util.QLog;

public class MyLog extends QLog {

    public static void d(String tag, String msg) {
        if (QLog.isColorLevel()) {
            d(tag, 2, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (QLog.isColorLevel()) {
            d(tag, 2, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (QLog.isColorLevel()) {
            i(tag, 2, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (QLog.isColorLevel()) {
            i(tag, 2, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (QLog.isColorLevel()) {
            w(tag, 2, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (QLog.isColorLevel()) {
            w(tag, 2, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (QLog.isColorLevel()) {
            e(tag, 2, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (QLog.isColorLevel()) {
            e(tag, 2, msg, tr);
        }
    }

    /**
     * Verbose calls go to the debug method, so their output appears at debug level.
     */
    public static void v(String tag, String msg) {
        if (QLog.isColorLevel()) {
            d(tag, 2, msg);
        }
    }

}
