/*
 * Reports the active network's type using the context that DownloaderFactory.init stored, so it
 * returns -1 until init has run.
 */
package com.qq.component.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {
    /**
     * The connected network's type (ConnectivityManager.TYPE_*), or -1 when none is connected or
     * DownloaderFactory has no context yet.
     */
    public static int getNetworkType() {
        Context context = DownloaderFactory.getContext();
        if (context == null) {
            return -1;
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A network that is known but not connected also gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
