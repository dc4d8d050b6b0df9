/*
 * Storage contract for plugin package and config files kept in named app subdirectories and
 * addressed by plugin id; callers get the single file-backed implementation through
 * PluginDaoProvider.
 */
package com.tencent.bridge.plugin.data;

import java.io.File;
import java.util.Map;

public interface PluginDao {
    void copyPluginCfg(String subDirSrc, String subDirDst, String pluginId);

    void copyPluginInfo(String subDirSrc, String subDirDst, String pluginId);

    void deleteAllPluginInfos(String subDir);

    void deleteInstalledPlugin(String pluginId);

    void deletePluginCfg(String subDir, String pluginId);

    void deletePluginFile(String subDir, String pluginId);

    /**
     * In the file implementation this returns null, not an empty map, when no .cfg entries exist.
     */
    Map getAllPluginInfos(String subDir);

    PluginInfo getPluginInfo(String subDir, String pluginId);

    File getPluginFile(String subDir, String fileName);

    boolean moveToInstallPath(String pluginId);

    void savePluginInfo(PluginInfo info, String subDir);
}
