/*
 * Keeps one application context for the download library and hands out a new Downloader for each
 * task. init must run before getDownloader, or each downloader is built with a null context.
 */
package com.qq.component.network;

import android.content.Context;

import com.qq.component.network.downloader.Downloader;
import com.qq.component.network.downloader.impl.DownloaderImpl;

/**
 * Entry of the download library: init gives it the application context, then each task gets its
 * own Downloader.
 */
public class DownloaderFactory {
    private static Context context;

    public static void init(Context ctx) {
        // Stores the application context, not ctx itself, so a passed Activity is not held by this
        // static field.
        context = ctx.getApplicationContext();
    }

    static Context getContext() {
        return context;
    }

    public static Downloader getDownloader(String taskName) {
        return new DownloaderImpl(context, taskName);
    }
}
