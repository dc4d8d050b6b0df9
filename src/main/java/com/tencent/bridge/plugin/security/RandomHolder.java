/*
 * Holds an enabled flag and a Random instance, and defines no methods.
 */
package com.tencent.bridge.plugin.security;

import java.util.Random;

class RandomHolder {
    private boolean enabled = true;
    private Random random = new Random();
}
