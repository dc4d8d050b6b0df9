/*
 * The three outcomes a RequestFilter can return for a request.
 */
package com.qq.component.network.downloader.strategy;

public enum StrategyState {
    ENABLE,
    DISABLE,
    IGNORE;
}
