/*
 * Static helpers for the downloader: URL checks, splitting a URL's authority, host and port
 * through java.net.URL, regex host matching, turning bytes into a Parcel, counting characters and
 * looking up the current process name. Parse and system-call failures are caught and give a
 * fallback value (false, null, -1 or an empty Parcel) instead of an exception.
 */
package com.qq.component.network.downloader.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.qq.component.network.module.log.Logger;
import com.qq.component.network.util.NetUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class DownloadUtils {
    public static boolean isValidUrl(String url) {
        boolean result = false;
        // A null or empty URL is rejected before NetUtils is consulted.
        if (!TextUtils.isEmpty(url)) {
            result = NetUtils.isValidUrl(url);
        }
        return result;
    }

    public static boolean isValidPort(int port) {
        // Accepts 1 to 65535; 0 and negative values are refused.
        return (port > 0) && (port <= 65535);
    }

    public static boolean matchesPattern(Pattern pattern, String host) {
        boolean result = false;
        try {
            // The whole string must match: pattern "a.*" matches "abc", but "xabc" fails.
            if (pattern != null && !TextUtils.isEmpty(host)) {
                result = pattern.matcher(host).matches();
            }
        } catch (Exception e) {
            Logger.error("Utils", "", e);
        }
        return result;
    }

    public static String getAuthority(String url) {
        String host = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                URL targetUrl = new URL(url);
                host = targetUrl.getAuthority();
            } catch (MalformedURLException e) {
            }
        }
        return host;
    }

    public static String getHost(String url) {
        String host = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                URL targetUrl = new URL(url);
                host = targetUrl.getAuthority();
                if (!TextUtils.isEmpty(host)) {
                    // Cuts at the first ':', so "h.com:8080" becomes "h.com"; without a colon the
                    // authority is returned as is.
                    int pos = host.indexOf(":");
                    if (pos >= 0 && pos < host.length()) {
                        host = host.substring(0, pos);
                    }
                }
            } catch (MalformedURLException e) {
            }
        }
        return host;
    }

    public static int getPort(String url) {
        // Stays -1 when the URL has no explicit port, fails to parse or has non-numeric port text.
        int port = -1;
        if (!TextUtils.isEmpty(url)) {
            try {
                URL targetUrl = new URL(url);
                String port_s = targetUrl.getAuthority();
                if (!TextUtils.isEmpty(port_s)) {
                    int _pos = port_s.indexOf(":");
                    if (_pos >= 0 && _pos < port_s.length()) {
                        try {
                            // "h.com:8080" yields 8080; a trailing ':' with nothing after it makes
                            // valueOf throw, leaving -1.
                            port = Integer.valueOf(port_s.substring(_pos + 1));
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (MalformedURLException e) {
            }
        }
        return port;
    }

    public static Parcel toParcel(byte[] data) {
        // The Parcel is returned even when data is null or unmarshalling fails, so the caller
        // always owns a Parcel to recycle.
        Parcel parcel = Parcel.obtain();
        if (data != null) {
            try {
                parcel.unmarshall(data, 0, data.length);
                // Rewinds so that reads start at the first byte that unmarshall wrote.
                parcel.setDataPosition(0);
            } catch (Exception e) {
            }
        }
        return parcel;
    }

    public static int countChar(String str, char key) {
        int count = 0;
        if (str != null) {
            int len = str.length();
            for (int i = 0; i < len; i++) {
                if (key == str.charAt(i)) {
                    count++;
                }
            }
        }
        return count;
    }

    public static String getProcessName(Context context) {
        // Scans the running processes for the one whose pid equals this process's; the result is
        // null when the manager or list is missing, the list is empty, nothing matches or the call
        // throws.
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            try {
                List list = activityManager.getRunningAppProcesses();
                if (list != null && list.size() > 0) {
                    Iterator i = list.iterator();
                    while (i.hasNext()) {
                        ActivityManager.RunningAppProcessInfo appProcess =
                                (ActivityManager.RunningAppProcessInfo) (i.next());
                        if (appProcess.pid == pid) {
                            processName = appProcess.processName;
                            break;
                        }
                    }
                }
            } catch (Throwable t) {
            }
        }
        return processName;
    }
}
