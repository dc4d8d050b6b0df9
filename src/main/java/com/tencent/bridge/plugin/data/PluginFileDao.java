/*
 * Reads and writes plugin metadata and package files inside app-private directories that
 * Context.getDir returns, one directory per subDir name. Metadata is written as PluginInfo turned
 * into XML and then Base64-encoded, and read back through PluginBaseInfoHelper.createFromFile. The
 * "plugin_install_ext" directory holds a staged package, named by plugin id, and its config, which
 * moveToInstallPath copies to the install locations that PluginUtils gives. Every method resolves
 * its paths afresh, so no call order is required.
 */
package com.tencent.bridge.plugin.data;

import android.content.Context;

import com.tencent.bridge.BridgeLog;
import com.tencent.bridge.plugin.security.KeyHolder;
import com.tencent.bridge.util.FileCopier;
import com.tencent.mobileqq.pluginsdk.PluginBaseInfoHelper;
import com.tencent.mobileqq.pluginsdk.PluginUtils;
import com.tencent.qphone.base.util.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginFileDao implements PluginDao {
    private KeyHolder keyHolder = new KeyHolder();
    private Context context = BaseApplication.getContext();

    PluginFileDao() {
    }

    private PluginInfo parsePluginInfo(File file) {
        return (PluginInfo) PluginBaseInfoHelper.createFromFile(file, PluginInfo.class);
    }

    /**
     * Returns true only once the whole encoded payload has been written; null arguments or any
     * exception while encoding or writing give false, while a failure on close is logged and
     * leaves the result unchanged.
     */
    private boolean writePluginInfo(File file, PluginInfo info) {
        boolean ret = false;
        if (file == null || info == null) {
            BridgeLog.logWarning("PluginFileDao", "save to file but null, return");
        } else {
            FileOutputStream fos = null;
            try {
                // The XML text becomes bytes in the platform default charset before Base64
                // encoding.
                byte[] data = PluginBaseInfoHelper.Base64Helper.encode(PluginBaseInfoHelper.PluginInfoParser.pluginToXML(info)
                        .getBytes(), 0);
                fos = new FileOutputStream(file);
                fos.write(data);
                ret = true;
            } catch (Exception e) {
                BridgeLog.logError("PluginFileDao", "FileOutputStream write fail. ", e);
            } finally {
                if (fos != null){
                    try {
                        fos.close();
                    } catch (IOException e) {
                        BridgeLog.logError("PluginFileDao", "FileOutputStream close fail. ", e);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Lazy holder: PluginDaoHolder is initialized and the DAO built on the first call, and JVM
     * class-initialization locking makes that happen once.
     */
    static PluginFileDao getInstance() {
        return PluginDaoHolder.instance;
    }

    /**
     * Builds the path only and checks nothing; fileName is used as given, so passing a plugin id
     * addresses the package file named exactly by that id.
     */
    @Override
    public File getPluginFile(String subDir, String fileName) {
        return new File(this.context.getDir(subDir, Context.MODE_PRIVATE), fileName);
    }

    private File[] listCfgFiles(String subDir) {
        return this.context.getDir(subDir, Context.MODE_PRIVATE).listFiles(new CfgFileFilter(this));
    }

    @Override
    public PluginInfo getPluginInfo(String subDir, String pluginId) {
        return parsePluginInfo(getCfgFile(subDir, pluginId));
    }

    /**
     * A map can still come back empty when every entry fails to parse. Example: a.cfg parses to id
     * "a" and b.cfg fails, so the map holds only "a" and b.cfg is deleted from disk.
     */
    @Override
    public Map getAllPluginInfos(String subDir) {
        Map ret = null;
        File[] plugins = listCfgFiles(subDir);
        if (plugins != null && plugins.length > 0) {
            ret = new ConcurrentHashMap();
            for (File file : plugins) {
                if (file.isFile()) {
                    PluginInfo info = parsePluginInfo(file);
                    if (info != null) {
                        // Keyed by the parsed mID, not the file name, so when two files share an
                        // id only the one listed last remains.
                        ret.put(info.mID, info);
                    } else {
                        file.delete();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Any exception, including the one a null info raises at info.mID, is logged and swallowed;
     * the result of writePluginInfo is dropped, so callers cannot tell whether the save succeeded.
     */
    @Override
    public void savePluginInfo(PluginInfo info, String subDir) {
        File dir = this.context.getDir(subDir, Context.MODE_PRIVATE);
        try {
            File pluginCfg = PluginUtils.getPluginCfgFile(dir, info.mID);
            if (pluginCfg != null) {
                // The existing file is replaced by an empty one before encoding, so a failure
                // while encoding leaves an empty config rather than the old content.
                if (pluginCfg.isFile() && pluginCfg.exists()) {
                    pluginCfg.delete();
                    pluginCfg.createNewFile();
                }
                writePluginInfo(pluginCfg, info);
            }
        } catch (Exception e) {
            BridgeLog.logError("PluginFileDao", "savePluginInfoToPath Exception! ", e);
        }
    }

    /**
     * Removes both the staged package in "plugin_install_ext" and the installed package; config
     * files are kept.
     */
    @Override
    public void deleteInstalledPlugin(String id) {
        try {
            deletePluginFile("plugin_install_ext", id);
            File file = PluginUtils.getInstalledPluginPath(this.context, id);
            if (file != null && file.isFile() && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            BridgeLog.logError("PluginFileDao", "delete plugin package erro", e);
        }
    }

    @Override
    public void deletePluginFile(String subDir, String pluginId) {
        File file = getPluginFile(subDir, pluginId);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Copies the file named exactly by the id through getPluginFile, not the config; nothing
     * happens if the source is absent, and the copy result is ignored.
     */
    @Override
    public void copyPluginInfo(String subDirSrc, String subDirDst, String pluginId) {
        File from = getPluginFile(subDirSrc, pluginId);
        File to = getPluginFile(subDirDst, pluginId);
        if (from != null && from.exists()) {
            FileCopier.copyFile(from, to);
        }
    }

    /**
     * Returns false without copying unless both the staged package and its config exist. Both
     * copies are attempted even if the package copy fails, and true means both succeeded; the
     * staged files are left in place.
     */
    @Override
    public boolean moveToInstallPath(String id) {
        boolean ret = false;
        try {
            File apkFile = getPluginFile("plugin_install_ext", id);
            File cfgFile = getCfgFile("plugin_install_ext", id);
            if (apkFile != null && apkFile.exists() && cfgFile != null && cfgFile.exists()) {
                File dstApkFile = PluginUtils.getInstalledPluginPath(this.context, id);
                boolean apkCopied = FileCopier.copyFile(apkFile, dstApkFile);

                File dstCfgFile = PluginUtils.getPluginCfgFile(PluginUtils.getPluginInstallDir(this.context), id);
                ret = FileCopier.copyFile(cfgFile, dstCfgFile) && apkCopied;
            }
        } catch (Exception e) {
            BridgeLog.logError("PluginFileDao", "moveToRealInstallPath fail. ", e);
        }
        return ret;
    }

    @Override
    public void deleteAllPluginInfos(String subDir) {
        File[] files = listCfgFiles(subDir);
        if (files != null && files.length > 0) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    @Override
    public void deletePluginCfg(String subDir, String pluginId) {
        File file = getCfgFile(subDir, pluginId);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    @Override
    public void copyPluginCfg(String subDirSrc, String subDirDst, String pluginId) {
        File from = getCfgFile(subDirSrc, pluginId);
        File to = getCfgFile(subDirDst, pluginId);
        if (from != null && from.exists()) {
            FileCopier.copyFile(from, to);
        }
    }

    /**
     * Resolves the config path inside subDir through PluginUtils.getPluginCfgFile; it does not
     * check whether the file exists.
     */
    public File getCfgFile(String subDir, String pluginId) {
        return PluginUtils.getPluginCfgFile(this.context.getDir(subDir, Context.MODE_PRIVATE), pluginId);
    }
}
