/*
 * Holds a private string constant and a RandomHolder, and defines no methods.
 */
package com.tencent.bridge.plugin.security;

public class KeyHolder {
    private static final String key = "^&*Qd6";
    RandomHolder seeder = new RandomHolder();
}
