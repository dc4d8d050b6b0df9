package com.qq.component.network.module.common.config;

/**
 * Settings of the network module, handed by Downloader to its resume transfer.
 */
public class ModuleConfig {
}
