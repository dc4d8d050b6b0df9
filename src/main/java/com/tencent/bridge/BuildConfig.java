package com.tencent.bridge;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
