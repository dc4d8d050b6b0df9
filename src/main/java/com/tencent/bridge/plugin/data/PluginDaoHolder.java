/*
 * Holds the single PluginFileDao, built when this class is first initialized.
 */
package com.tencent.bridge.plugin.data;

class PluginDaoHolder {
    public static final PluginFileDao instance = new PluginFileDao();
}
