package com.tencent.bridge.plugin.security;

public class KeyHolder {
    public static String key = "^&*Qd6";
    RandomHolder seeder = new RandomHolder();
}
