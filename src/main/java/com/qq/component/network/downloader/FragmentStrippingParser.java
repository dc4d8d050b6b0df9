/*
 * Takes the path found by the plain parser and cuts it at the first '#' after index 0, so
 * "/a/b#top" becomes "/a/b".
 */
package com.qq.component.network.downloader;

import android.text.TextUtils;

class FragmentStrippingParser extends PlainPathParser {
    @Override
    public String parsePath(String url) {
        String path = super.parsePath(url);
        if (!TextUtils.isEmpty(path)) {
            int idx = path.indexOf('#');
            if (idx > 0) {
                path = path.substring(0, idx);
            }
        }
        return path;
    }
}
