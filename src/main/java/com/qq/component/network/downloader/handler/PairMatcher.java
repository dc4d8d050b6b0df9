/*
 * Tests whether two strings match, under a rule the implementation chooses.
 */
package com.qq.component.network.downloader.handler;

/**
 * 字符串对匹配器
 */
public interface PairMatcher {

    boolean matches(String first, String second);
}
