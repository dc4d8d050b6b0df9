package com.qq.component.network.downloader;

class PlainPathParser extends UrlPathParser {
    @Override
    public String parsePath(String url) {
        int idx;
        if (startsWithIgnoreCase(url, "http://")) {
            idx = url.indexOf("/", "http://".length());
        } else if (startsWithIgnoreCase(url, "https://")) {
            idx = url.indexOf("/", "https://".length());
        } else {
            idx = url.indexOf("/");
        }
        return (idx != -1) ? url.substring(idx) : null;
    }
}
