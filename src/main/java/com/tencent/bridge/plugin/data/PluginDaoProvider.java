/*
 * Public entry point that returns the shared PluginFileDao as a PluginDao.
 */
package com.tencent.bridge.plugin.data;

public class PluginDaoProvider {
    public static PluginDao getPluginDao() {
        return PluginFileDao.getInstance();
    }
}
