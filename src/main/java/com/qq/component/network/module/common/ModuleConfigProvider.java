/*
 * Hands out a single shared ModuleConfig. The context argument is ignored, so every caller gets
 * the same object.
 */
package com.qq.component.network.module.common;

import android.content.Context;

import com.qq.component.network.module.common.config.ModuleConfig;

public class ModuleConfigProvider {
    private static final ModuleConfig config = new ModuleConfig();

    /**
     * The one config of the module, whatever the context.
     */
    public static ModuleConfig get(Context context) {
        return config;
    }
}
