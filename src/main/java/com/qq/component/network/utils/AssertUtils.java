/*
 * Throws AssertionError on a false condition, whatever the JVM's -ea setting.
 */
package com.qq.component.network.utils;

public class AssertUtils {
    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError();
        }
    }
}
