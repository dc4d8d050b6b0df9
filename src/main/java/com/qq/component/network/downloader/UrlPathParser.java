/*
 * Base for URL path parsers, with two shared instances: PLAIN keeps any fragment in the path, and
 * NO_FRAGMENT cuts the path at '#'. Callers use extractPath, which calls parsePath only for a
 * non-empty URL that NetUtils.isValidUrl accepts, and otherwise returns the input unchanged.
 */
package com.qq.component.network.downloader;

import android.text.TextUtils;

import com.qq.component.network.util.NetUtils;

public abstract class UrlPathParser {
    public static final UrlPathParser PLAIN = new PlainPathParser();
    public static final UrlPathParser NO_FRAGMENT = new FragmentStrippingParser();

    public abstract String parsePath(String url);

    static boolean startsWithIgnoreCase(String url, String prefix) {
        // The same reference, including both being null, counts as a match; case is ignored only
        // over the prefix's length.
        return url == prefix ? true :
                (url != null && prefix != null && url.regionMatches(true, 0, prefix, 0, prefix.length()));
    }

    public final String extractPath(String url) {
        String path = url;
        if (!TextUtils.isEmpty(url)) {
            if (NetUtils.isValidUrl(url)) {
                path = parsePath(url);
            }
        }
        return path;
    }
}
