/*
 * Checks url strings: the string must parse with java.net.URL, use an http or https scheme in any
 * letter case, and have a non-empty host.
 */
package com.qq.component.network.util;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class NetUtils {
    /**
     * True for an http or https URL with a host.
     */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            URL parsed = new URL(url);
            String protocol = parsed.getProtocol();
            return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
                    && !TextUtils.isEmpty(parsed.getHost());
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
